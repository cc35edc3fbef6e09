/*
 * Builds the app's frame, then runs the screen switch that the rest of the app calls back into.
 * onCreate finds the panels, picks the side bar or the bottom bar by screen size, opens the
 * database, schedules the minute-by-minute alarm check and opens the screen named by EXTRA_START.
 * handleMenuItemSelection maps an integer id to a MiddleViewTemplate, and setMiddleView makes it
 * current, then updates the top panel and the ad banner. The bottom bar's slots carry screen ids
 * as tags that are filled from the database, so their clicks route back through the same switch.
 * The top buttons and the system back key all forward to whatever middleView holds.
 */
package com.jalreza.android.medicine_036;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.google.android.maps.MapView;
import com.jalreza.android.medicine_036.AlarmService.RepeatingAlarmService;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.DataInputScreen;
import com.jalreza.android.medicine_036.helpers.LargeScreenNaviBar;
import com.jalreza.android.medicine_036.helpers.LocationHelper;
import com.jalreza.android.medicine_036.views.ArticleView;
import com.jalreza.android.medicine_036.views.ArztsucheView;
import com.jalreza.android.medicine_036.views.SectionView;
import com.jalreza.android.medicine_036.views.StartView;
import com.jalreza.android.medicine_036.views.TourActivity;
import com.jalreza.android.medicine_036.views.profile.BMIView;
import com.jalreza.android.medicine_036.views.profile.FavoritenView;
import com.jalreza.android.medicine_036.views.profile.NotfalldatenView;
import com.jalreza.android.medicine_036.views.profile.PillenalarmView;
import com.jalreza.android.medicine_036.views.sdk.AuslandsKranken;
import com.jalreza.android.medicine_036.views.sdk.BeratersucheView;
import com.jalreza.android.medicine_036.views.sdk.FurMitgliederConcreteView;
import com.jalreza.android.medicine_036.views.sdk.FurMitgliederView;
import com.jalreza.android.medicine_036.views.sdk.SdkMapView;
import com.jalreza.android.medicine_036.views.test.TestView;
import com.jalreza.android.medicine_036.views.tools.ChecklistView;
import com.jalreza.android.medicine_036.views.tools.Icd10View;
import com.jalreza.android.medicine_036.views.tools.PromilleRechnerView;

import java.util.HashMap;

/**
 * The one activity: a top panel, a content area where one screen (a MiddleViewTemplate) at a
 * time puts its layout, and a navigation bar, at the bottom on phones and at the side
 * (LargeScreenNaviBar) on large screens.
 */
public class MedicineActivity extends Activity {

	/**
	 * Set in onCreate before the layout is chosen; showBottomPanel reads it so the bottom bar
	 * stays hidden on large screens.
	 */
	public static boolean is_large_screen = false;

	/** Int extras of an alarm's intent: the screen to open (20) and the alarm, -1 for none. */
	public static final String EXTRA_START = "EXTRA_START";
	public static final String EXTRA_PILLEN_ALARM_ID = "EXTRA_PILLEN_ALARM_ID";

	/** The tools that are articles. */
	private static final int POLLENFLUGKALENDER_TOPIC = 601;
	private static final int SAISONTABELLE_TOPIC = 602;
	private static final int FUR_INTERESSIERTE_TOPIC = 603;

	/**
	 * One minute in milliseconds, used both to round the first check up to a whole minute and as
	 * the repeat period.
	 */
	private static final long ALARM_CHECK_INTERVAL = 60 * 1000L;

	/**
	 * Slot backgrounds: NAVI_COLOR is the resting colour, NAVI_COLOR_CURRENT marks the open
	 * screen's slot, and NAVI_COLOR_DROP marks a drop target while dragging.
	 */
	private static final int NAVI_COLOR = Color.rgb(0x1F, 0x4E, 0x79);
	private static final int NAVI_COLOR_CURRENT = Color.rgb(0x63, 0xA3, 0x28);
	private static final int NAVI_COLOR_DROP = Color.rgb(0xF0, 0xB0, 0x30);

	/**
	 * Refreshed with the new screen on each setMiddleView.
	 */
	public SmartAdServerHelper mSmartAdServerHelper;

	/**
	 * The body part whose symptoms screen 16 lists.
	 */
	public int symptomeOverviewType;

	/** The done panel of the edit tables: back, next, done. */
	public Button btnDonePanelBack;
	public Button btnDonePanelNext;
	public Button btnDonePanelDone;

	/**
	 * Opened in onCreate and closed in onDestroy; screens reach it through getDB.
	 */
	private DbWork db;
	/**
	 * Null until the first handleMenuItemSelection with a known id.
	 */
	private MiddleViewTemplate middleView;
	/**
	 * Created lazily by getMap and reused for the activity's lifetime.
	 */
	private MapView mapView;

	private LinearLayout llTop;
	private LinearLayout llContent;
	private LinearLayout llBottomPanel;
	private View progressLayout;
	private TextView tvTopLabel;
	private Button btnTopBack;
	private Button btnTopGreen;
	private View btnTopSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The size bits of screenLayout are masked out and compared, so xlarge counts as large
		// too; a normal-size phone gets the bottom bar.
		is_large_screen = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// The layout must be set before any findViewById below, or those calls would find nothing.
		setContentView(R.layout.main);

		llTop = (LinearLayout) findViewById(R.id.topPanel);
		llContent = (LinearLayout) findViewById(R.id.linearLayoutContent);
		llBottomPanel = (LinearLayout) findViewById(R.id.bottomPanel);
		progressLayout = findViewById(R.id.ProgressLayout);
		tvTopLabel = (TextView) findViewById(R.id.topBarLabel);
		btnTopBack = (Button) findViewById(R.id.topBarBtnBack);
		btnTopGreen = (Button) findViewById(R.id.topBarBtnGreen);
		btnTopSearch = findViewById(R.id.topBarBtnSearch);
		btnDonePanelBack = (Button) findViewById(R.id.btnDonePanelBack);
		btnDonePanelNext = (Button) findViewById(R.id.btnDonePanelNext);
		btnDonePanelDone = (Button) findViewById(R.id.btnDonePanelDone);

		// The listeners read middleView at click time, so they act on whichever screen is current
		// then.
		btnTopBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				middleView.handleBackBtn();
			}
		});
		btnTopGreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				middleView.handleTopBtn();
			}
		});
		btnTopSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Screen 2 is SearchView, opened with no params.
				handleMenuItemSelection(2);
			}
		});

		// The helper holds the activity that asked for the location.
		LocationHelper.clearInstance();
		// Without the database no screen can work, so a failure here ends onCreate with an
		// unchecked exception.
		try {
			db = new DbWork(this);
		} catch (Exception e) {
			throw new RuntimeException("database not available", e);
		}
		mSmartAdServerHelper = new SmartAdServerHelper();

		// On large screens setupNaviPanel is not called, so the bottom slots get no tags or
		// listeners.
		if (is_large_screen) {
			findViewById(R.id.largeNaviBar).setVisibility(View.VISIBLE);
			llBottomPanel.setVisibility(View.GONE);
			new LargeScreenNaviBar(this);
		} else {
			setupNaviPanel();
		}
		// The same request code and FLAG_UPDATE_CURRENT give the same PendingIntent on each
		// onCreate, so setRepeating replaces the earlier schedule instead of adding a second one.
		scheduleAlarmChecks();
		// Without an EXTRA_START extra the app opens screen 13, the main menu.
		handleMenuItemSelection(getIntent().getIntExtra(EXTRA_START, 13));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Kept so that later getIntent calls see the new extras.
		setIntent(intent);
		// Intents without EXTRA_START leave the current screen in place.
		if (intent.hasExtra(EXTRA_START)) {
			handleMenuItemSelection(intent.getIntExtra(EXTRA_START, 13));
		}
	}

	/**
	 * RepeatingAlarmService looks every minute for pill alarms that are due.
	 */
	private void scheduleAlarmChecks() {
		PendingIntent check = PendingIntent.getBroadcast(this, 0, new Intent(this, RepeatingAlarmService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Integer division floors to the current minute; for example 125000 ms gives 125000 /
		// 60000 = 2, then (2 + 1) * 60000 = 180000, the next whole minute.
		long nextMinute = (System.currentTimeMillis() / ALARM_CHECK_INTERVAL + 1) * ALARM_CHECK_INTERVAL;
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, nextMinute,
				ALARM_CHECK_INTERVAL, check);
	}

	/**
	 * A location permission granted on request starts the location updates that waited for it.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked; an empty array, such as from a cancelled request,
		// starts nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			LocationHelper.getInstance(this).requestLocation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.closeDB();
	}

	@Override
	public void onBackPressed() {
		// The screen decides what back does; the base template opens the main menu, and super is
		// not called here.
		middleView.handleBackBtn();
	}

	public static int getLayoutId(String name) {
		try {
			// Looks up the static int field of R.layout by name through reflection; an unknown
			// name logs and returns 0.
			return R.layout.class.getField(name).getInt(null);
		} catch (Exception e) {
			Log.e("MedicineActivity", "no layout " + name);
			return 0;
		}
	}

	/**
	 * The locale condition of the content tables, without a table alias.
	 */
	public static String getWhereLocaleQ() {
		// The trailing space lets callers append "order by" directly, and callers that join tables
		// put their alias in front, as getNaviBarItems does with "m.".
		return "locale='de' ";
	}

	public void handleMenuItemSelection(int id) {
		handleMenuItemSelection(id, null);
	}

	/**
	 * Switches the screen: the old one is told it is gone, the new one is built while
	 * getMiddleView() still returns the old one, then it becomes current.
	 */
	public void handleMenuItemSelection(int id, HashMap<String, Object> params) {
		// The old screen is told it is gone before the new one is built, and the new screen's
		// constructor reads getMiddleView() for the old screen's ad page and savedState.
		if (middleView != null) {
			middleView.onGone();
		}
		MiddleViewTemplate view;
		switch (id) {
		case 1:
			view = new StartView(this);
			break;
		case 2:
			view = new SearchView(this, params);
			break;
		case 3:
			view = new MeinProfilView(this, params);
			break;
		case 4:
			view = new SymptomeView(this, params);
			break;
		case 5:
			view = new KrankheitenView(this, params);
			break;
		case 6:
		case 7:
		case 9:
			view = new SectionView(this, params, id);
			break;
		case 8:
			view = new TestsToolsView(this, params);
			break;
		// The tools variant of TestsToolsView, built from a fresh map with the tools flag; the
		// caller's params are not passed.
		case 99910:
			HashMap<String, Object> tools = new HashMap<String, Object>();
			tools.put("MENU_ITEM_TYPE_TOOLS", true);
			view = new TestsToolsView(this, tools);
			break;
		case 10:
			// Params are passed only when they name a child screen; otherwise the screen opens
			// with null.
			view = new VideoModuleView(this, hasChild(params) ? params : null);
			break;
		case 11:
			view = new SDKView(this, params);
			break;
		case 12:
			view = new ArztsucheView(this, params);
			break;
		case 13:
			view = new MainMenuView(this);
			break;
		case 14:
			view = new TourActivity(this, params);
			break;
		case 16:
			view = new SymptomeOverviewView(this, params, symptomeOverviewType);
			break;
		case 18:
			view = new FavoritenView(this, params);
			break;
		case 19:
			view = new NotfalldatenView(this, params);
			break;
		case 20:
			view = new PillenalarmView(this, params);
			break;
		case 21:
			view = new BMIView(this, params);
			break;
		case 22:
			view = new DataInputScreen(this, params);
			break;
		case 23:
			// Needs params holding an Integer under GLOBAL_KEY_AD_PARAM_CHILD; with null params
			// this line throws.
			view = new TestView(this, (Integer) params.get("GLOBAL_KEY_AD_PARAM_CHILD"));
			break;
		case 24:
			view = new KalorienView(this);
			break;
		case 25:
			view = new Icd10View(this);
			break;
		case 26:
			view = new ArticleView(this, POLLENFLUGKALENDER_TOPIC, ArticleView.FIRST_CHAPTER);
			break;
		case 27:
			view = new ArticleView(this, SAISONTABELLE_TOPIC, ArticleView.FIRST_CHAPTER);
			break;
		case 28:
		case 29:
			view = new ChecklistView(this, params, id);
			break;
		case 30:
			view = new ArticleView(this, FUR_INTERESSIERTE_TOPIC, ArticleView.FIRST_CHAPTER);
			break;
		case 32:
			view = new FurMitgliederView(this, params);
			break;
		case 33:
			view = new FurMitgliederConcreteView(this, params);
			break;
		case 34:
			view = new BeratersucheView(this, params);
			break;
		case 35:
		case 36:
			view = new SdkMapView(this, params, id);
			break;
		case 37:
			view = new AuslandsKranken(this, params);
			break;
		case 38:
			view = new PromilleRechnerView(this, params);
			break;
		default:
			Log.w("MedicineActivity", "no screen " + id);
			// An unknown id logs and returns with middleView unchanged.
			return;
		}
		// setupCurrentTest runs only after the test screen is current.
		setMiddleView(view);
		if (id == 23) {
			((TestView) view).setupCurrentTest();
		}
	}

	/**
	 * Whether an ad link names a child screen; -1 names none.
	 */
	private static boolean hasChild(HashMap<String, Object> params) {
		// A missing key gives null, which is not equal to -1, so it counts as a child; for example
		// {child: 5} gives true, {child: -1} false, and null params false.
		return params != null && !Integer.valueOf(-1).equals(params.get("GLOBAL_KEY_AD_PARAM_CHILD"));
	}

	private void setMiddleView(MiddleViewTemplate view) {
		// Assigned first because the top panel and the banner read the new screen.
		middleView = view;
		updateTopPanelLabelsAndVisibility(view);
		mSmartAdServerHelper.refreshOrSetBanner(view);
	}

	public void showArticleView(int topicId) {
		showArticleView(topicId, false, ArticleView.FIRST_CHAPTER);
	}

	/**
	 * Opens a topic at one chapter; glossaryId -1 is its sources page.
	 */
	public void showArticleView(int topicId, boolean b, int glossaryId) {
		// Bypasses handleMenuItemSelection, so a current screen must already exist.
		middleView.onGone();
		setMiddleView(new ArticleView(this, topicId, glossaryId));
	}

	public MiddleViewTemplate getMiddleView() {
		return middleView;
	}

	public DbWork getDB() {
		return db;
	}

	public LinearLayout getLinearLayoutContent() {
		return llContent;
	}

	public View getLinearLayoutTop() {
		return llTop;
	}

	/**
	 * The one map of the app, taken off the screen that showed it last.
	 */
	public MapView getMap() {
		if (mapView == null) {
			mapView = new MapView(this, "");
		}
		// A view can have only one parent, so adding the shared map to a new screen would throw
		// unless it is detached first.
		if (mapView.getParent() != null) {
			((ViewGroup) mapView.getParent()).removeView(mapView);
		}
		return mapView;
	}

	public void showGlobalProgressBar() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	public void hideGlobalProgressBar() {
		progressLayout.setVisibility(View.GONE);
	}

	public void hideEditPanel() {
		findViewById(R.id.llDonePanel).setVisibility(View.GONE);
	}

	/**
	 * A new location fix from LocationHelper, for the screen that waits for it.
	 */
	public void locationUpdated(Location location) {
		// Only ArztsucheView reacts to fixes; other screens ignore them.
		if (middleView instanceof ArztsucheView) {
			((ArztsucheView) middleView).locationWasUpdated();
		}
	}

	public void showBottomPanel() {
		llBottomPanel.setVisibility(is_large_screen ? View.GONE : View.VISIBLE);
	}

	public void hideBottomPanel() {
		llBottomPanel.setVisibility(View.GONE);
	}

	public void setTopLabel(String label) {
		tvTopLabel.setText(label);
	}

	public void updateTopLabel(int resId) {
		tvTopLabel.setText(resId);
	}

	public void updateTopBtnLabel(int resId) {
		btnTopGreen.setText(resId);
	}

	/**
	 * The top panel follows the screen: its title (left alone when it has none), the back
	 * button, the green button, and the search button where the screen enables it and has no
	 * green button.
	 */
	public void updateTopPanelLabelsAndVisibility(MiddleViewTemplate v) {
		// A label of -1 keeps the previous screen's title.
		if (v.iLabelResId != -1) {
			tvTopLabel.setText(v.iLabelResId);
		}
		showTopButton(btnTopBack, v.iBackBtnLabelResId);
		showTopButton(btnTopGreen, v.iTopBtnLabelResId);
		// For example, search enabled together with a green button label hides the search button.
		btnTopSearch.setVisibility(v.bIsTopSearchEnabled && v.iTopBtnLabelResId == -1 ? View.VISIBLE : View.GONE);
	}

	private void showTopButton(Button button, int labelResId) {
		if (labelResId != -1) {
			button.setText(labelResId);
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the first four slots of the bottom bar from the database; the fifth is the menu.
	 */
	private void setupNaviPanel() {
		// Clearing first removes stale tags and titles from slots that lost their item.
		for (int slot = 0; slot < 4; slot++) {
			llBottomPanel.getChildAt(slot).setTag(null);
			((TextView) llBottomPanel.getChildAt(slot)).setText("");
		}
		// Slot 4 always opens the main menu, screen 13.
		llBottomPanel.getChildAt(4).setTag(Integer.valueOf(13));
		Cursor c = db.getNaviBarItems();
		if (c != null) {
			while (c.moveToNext()) {
				// Column 2, barPosition, is used directly as the child index.
				TextView slot = (TextView) llBottomPanel.getChildAt(c.getInt(2));
				slot.setTag(Integer.valueOf(c.getInt(0)));
				slot.setText(c.getString(1));
			}
			c.close();
		}
		// Runs on each rebuild; setOnClickListener replaces the previous listener, and untagged
		// slots ignore clicks.
		for (int slot = 0; slot < 5; slot++) {
			llBottomPanel.getChildAt(slot).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (v.getTag() != null) {
						handleMenuItemSelection((Integer) v.getTag());
					}
				}
			});
		}
	}

	/**
	 * Highlights the bar slot that holds the screen; screens not in the bar highlight none.
	 */
	public void updateNaviItemsHihglighting(int screenId) {
		for (int slot = 0; slot < llBottomPanel.getChildCount(); slot++) {
			View item = llBottomPanel.getChildAt(slot);
			// Tags are Integers, so equals matches the screen id; untagged slots (null) get the
			// resting colour.
			item.setBackgroundColor(Integer.valueOf(screenId).equals(item.getTag()) ? NAVI_COLOR_CURRENT : NAVI_COLOR);
		}
	}

	/**
	 * Marks the slot that a dragged main-menu item would be dropped on.
	 */
	public void highlighNaviItemBackground(int slot, boolean on) {
		// Turning it off restores the resting colour even on the current screen's slot.
		llBottomPanel.getChildAt(slot).setBackgroundColor(on ? NAVI_COLOR_DROP : NAVI_COLOR);
	}

	public void insertItemIntoNaviPanel(int slot, int itemId) {
		// For example, item 7 at bar position 2 dropped on slot 0 held by item 3: item 3 moves to
		// 2 and item 7 takes 0; an item outside the bar hands its position to the displaced item.
		// Backgrounds are not recoloured by the rebuild.
		db.setNaviBarItem(slot, itemId);
		setupNaviPanel();
	}
}
