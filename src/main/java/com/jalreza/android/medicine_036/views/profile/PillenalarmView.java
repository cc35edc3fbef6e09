/*
 * Shows the user's pill alarms from the schedule table as a list whose first row opens a blank
 * entry form, while each other row shows one alarm with an active toggle and a two-step delete.
 * The constructor loads the rows and then reads savedState: after a return from the input screen
 * it either reloads or merges the edited fields with an insert or update; otherwise it takes the
 * previous screen id from saved state, an intent extra or a default of 3. startEditing puts three
 * field descriptors (name, day flags, time) and the row position into savedState and hands control
 * to menu item 22, so the round trip depends on the keys written there. When the tab bar is shown
 * or the screen is large, a second panel lists the alarms for one weekday and lets the user step
 * the date back and forth.
 */
package com.jalreza.android.medicine_036.views.profile;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.InputFieldDescriptor;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.DataInputScreen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class PillenalarmView extends MiddleViewTemplate{

	/**
	 * Row 0 of this adapter is the add row, and rows 1..n map to items[0..n-1].
	 */
	PillenDataAdapter adapter;
	
	/**
	 * Replaced, not cleared, by each loadAlarms call; the adapter reads this field on every call,
	 * so a reload shows after notifyDataSetChanged.
	 */
	ArrayList<PillenData> items;
	private LayoutInflater inflater;
	private ListView lvResults;
	private LinearLayout lvTager;
	private ImageButton btnArrowLeft;
	private ImageButton btnArrowRight;
	private String[] months;
	private LinearLayout llTages;
	private TextView tvDate;
	private LinearLayout llTab;
	/**
	 * Shared calendar: changeDate moves it a day at a time and getFormattedDate overwrites its
	 * time, so the label and the day panel both follow this one instance.
	 */
	private Calendar c;
	DbWork db;
	/**
	 * mTabBarListener parses the clicked tab button's tag and passes it to setupState, so those
	 * tags must parse to these two values.
	 */
	final int STATE_PILLENLISTE = 0;
	final int STATE_TAGER = 1;
	private int state;
	private ListView lvCalend;
	private SimpleAdapter calendarAdapter;
	/**
	 * Day offset of the day panel from the start-up date: 0 is today, negative values are past
	 * days.
	 */
	private int today;
	/**
	 * True only when prevScreen is 99910; chooses the tab bar and the ad page id.
	 */
	private boolean bTabVisible;
	private final String dayShort[];	
	/**
	 * Adapter position being edited: 0 means a new alarm, n >= 1 means items[n-1].
	 */
	protected int editedPos;
	protected int inputType;
	private int prevScreen;
	/**
	 * Alarm id from the launching intent whose row is scrolled to and opened for editing; -1 means
	 * none.
	 */
	private int alarm_id_to_hl;
	
	public PillenalarmView(final MedicineActivity activity, HashMap<String, Object> savedState) 
	{
		super(activity, R.string.profilPillenalarm, true, R.string.topPanelLabelMenuBack, -1);
		// Ordered Monday..Sunday so that index i matches days[i] from parseDays.
		dayShort = new String[]{
			mActivity.getString(R.string.alarm_day_mo),
			mActivity.getString(R.string.alarm_day_di),
			mActivity.getString(R.string.alarm_day_mi),
			mActivity.getString(R.string.alarm_day_do),
			mActivity.getString(R.string.alarm_day_fr),
			mActivity.getString(R.string.alarm_day_sa),
			mActivity.getString(R.string.alarm_day_so),
		};
		
		this.trackingName = "/Tools/Pillenliste";
		EasyTracker.getTracker().trackPageView(trackingName);
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // setupView's findViewById calls depend on this layout being inflated into the content
	    // area first.
	    mActivity.getLinearLayoutContent().removeAllViews();
	    mActivity.getLinearLayoutContent()
				.addView(inflater.inflate(MedicineActivity.getLayoutId("content_tests"), null), 0, 
						new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		db = mActivity.getDB();
		
		months = mActivity.getResources().getStringArray(R.array.months_short2);
		c = Calendar.getInstance();
		
		// Must run before the savedState branch, because mergeAlarms looks up items.get(editedPos
		// - 1) for an edit.
		loadAlarms();
		
		if (savedState != null && savedState.containsKey("PILLEN_ITEM_POS"))
		{			
			// The keys are removed so that a later use of the same map does not replay the merge.
			editedPos = (Integer) savedState.remove("PILLEN_ITEM_POS");
			
			// True means the user left the form without confirming, so the rows are only reloaded.
			boolean bReturnViaBack = (Boolean) savedState.remove(DataInputScreen.KEY_RETURN_VIA_BACK);
			
			if (bReturnViaBack)
			{
				loadAlarms();
			}
			else
			{
				mergeAlarms(savedState);
			}
			
			prevScreen = (Integer) savedState.remove("PREV_SCREEN_ID");
		}
		else if (savedState != null && savedState.containsKey("GLOBAL_KEY_AD_PARAM_PREVIOUS")) {
			prevScreen = (Integer) savedState.remove("GLOBAL_KEY_AD_PARAM_PREVIOUS");
		}
		else
		{
			alarm_id_to_hl = -1;
			Bundle b = mActivity.getIntent().getExtras();
			if (b != null && b.containsKey(MedicineActivity.EXTRA_PILLEN_ALARM_ID)) {
				alarm_id_to_hl = mActivity.getIntent().getIntExtra(MedicineActivity.EXTRA_PILLEN_ALARM_ID, -1);
				// The extra is removed so that building this view again from the same intent does
				// not reopen the editor.
				mActivity.getIntent().removeExtra(MedicineActivity.EXTRA_PILLEN_ALARM_ID);
				
				prevScreen = 99910;
			}
			else if (mActivity.getMiddleView() != null && mActivity.getMiddleView().savedState != null )
			{
				prevScreen = (Integer) mActivity.getMiddleView().savedState.get("GLOBAL_KEY_VIEW_ID");
			}
			else {
				prevScreen = 3;
			}
			
		}
		
		bTabVisible = (prevScreen == 99910);
		
		// -1 matches neither state, so the first setupState(STATE_PILLENLISTE) always applies
		// backgrounds and visibility.
		state = -1;
		
		// Runs after the rows and alarm_id_to_hl are set, because it maps the alarm id to a list
		// position.
		setupView();
		
		mActivity.updateNaviItemsHihglighting(prevScreen);
		
		invalidateAdapter();
	}
	
	@Override
	public int getSmartAdPageID() {
		
		return bTabVisible ? SmartAdServerHelper.PAGE_ID_TOOLS_PILLENALARM : SmartAdServerHelper.PAGE_ID_MEIN_PROFIL_PILLENALARM;
		
	}
	
	@Override
	public String getKeyword() 
	{
		return "pillenalarm";
	}
	
	private void setupView()
	{
		lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
		lvResults.setCacheColorHint(0);
		
		adapter = new PillenDataAdapter();
		
		lvResults.setAdapter(adapter);
		lvResults.setOnItemClickListener(onItemClickListener);
		
		// Without the tab bar or a large screen, only the alarm list is wired; the tab, date and
		// day-panel fields stay null.
		if (!bTabVisible && !MedicineActivity.is_large_screen)
		{
			return;
		}
		
		llTab = (LinearLayout) mActivity.findViewById(R.id.llTopBar);
		llTab.findViewById(R.id.btnTab0).setOnClickListener(mTabBarListener);
		llTab.findViewById(R.id.btnTab1).setOnClickListener(mTabBarListener);
		
		llTages = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTages);
		btnArrowLeft = (ImageButton) mActivity.findViewById(R.id.btnTagesLeft);
		btnArrowRight = (ImageButton) mActivity.findViewById(R.id.btnTagesRight);
		tvDate = (TextView) mActivity.findViewById(R.id.tvTagesDate);

		// getFormattedDate also sets c to this same instant, so c keeps the current time.
		Long lToday = c.getTimeInMillis();
		String currentDate = getFormattedDate(lToday, "yy-MM-dd");
		
		today = 0;
		
		String[] curDate = currentDate.split("-");
		String dayText = mActivity.getResources().getString(R.string.heute);
		String year = curDate[0];
		// month comes from "MM" as 1..12 and indexes months directly, so the array needs an entry
		// at index 12; for example "24-03-07" shows day 7, months[3] and year "24".
		int month = Integer.parseInt(curDate[1]);
		int dayOfMonth = Integer.parseInt(curDate[2]);
		
		tvDate.setText(dayText + " " + dayOfMonth + ". " + months[month] + " " + year);
		
		lvTager = (LinearLayout) mActivity.findViewById(R.id.linearLayoutTages);
		lvCalend = (ListView) mActivity.findViewById(R.id.listViewTagesuber);
		lvCalend.setCacheColorHint(0);
		
		lvCalend.setAdapter(calendarAdapter);
		
		// Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7.
		loadAlarmsForDayOfWeek(c.get(Calendar.DAY_OF_WEEK));

		if (bTabVisible && !MedicineActivity.is_large_screen)
		{
			llTab.setVisibility(View.VISIBLE);
			setupState(STATE_PILLENLISTE);
		}
		
		if (MedicineActivity.is_large_screen)
		{
			lvTager.setVisibility(View.VISIBLE);
			((TextView) mActivity.findViewById(R.id.tvPillenListLabel)).setVisibility(View.VISIBLE);
		}
		
		// getPosForAlarm returns the adapter position (list index + 1) or -1; only a real row, pos
		// >= 1, is opened, 200 ms later through a Handler on this thread.
		if (alarm_id_to_hl >= 0)
		{
			final int pos = adapter.getPosForAlarm(alarm_id_to_hl);			
			alarm_id_to_hl = -1;
			
			lvResults.setSelection(pos);
			if (pos >= 1)
			{
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startEditing(pos);
					}
				}, 200);
			}
		}
		
		if (btnArrowLeft != null)
		{
			btnArrowLeft.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeDate(false);
				}
			});
		}
		
		if (btnArrowRight != null)
		{
			btnArrowRight.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					changeDate(true);
				}
			});
		}
	}

	/**
	 * Swaps the highlighted tab and which list is visible; a call with the current state does
	 * nothing.
	 */
	private void setupState(int state)
	{
		if (this.state != state)
		{
			this.state = state;
			
			View panel0 = llTab.findViewById(R.id.btnTab0);
			View panel1 = llTab.findViewById(R.id.btnTab1);
			
			if (state == STATE_PILLENLISTE)
			{
				panel0.setBackgroundResource(R.drawable.tab_view_active_background);
				panel1.setBackgroundResource(R.drawable.tab_view_background);
				
				lvResults.setVisibility(View.VISIBLE);
				lvTager.setVisibility(View.GONE);
			}
			else 
			{
				panel0.setBackgroundResource(R.drawable.tab_view_background);
				panel1.setBackgroundResource(R.drawable.tab_view_active_background);
				
				lvResults.setVisibility(View.GONE);
				lvTager.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Moves c one day, reloads the day panel for the new weekday and relabels it; offsets -2..2
	 * get a relative word, e.g. two steps forward give today = 2 and the ubermorgen text, while a
	 * third step (today = 3) shows only the date.
	 */
	private void changeDate(boolean bForward)
	{
		 SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

		if (bForward)
		{
			c.add(Calendar.DAY_OF_MONTH, 1);
			today++;
		}
		else
		{
			c.add(Calendar.DAY_OF_MONTH, -1);
			today--;
		}
		
		String currentDate = sdf.format(c.getTime());
		
		loadAlarmsForDayOfWeek(c.get(Calendar.DAY_OF_WEEK));
		
		String[] curDate = currentDate.split("-");
		Resources res = mActivity.getResources();
		String dayText = "";
		
		if (today == 0)
		{
			dayText = res.getString(R.string.heute);
			dayText += " ";
		}
		else if (today == -2)
		{
			dayText = res.getString(R.string.vorgestern);
			dayText += " ";
		}
		else if (today == -1)
		{
			dayText = res.getString(R.string.gestern);
			dayText += " ";
		}
		else if (today == 1)
		{
			dayText = res.getString(R.string.morgen);
			dayText += " ";
		}
		else if (today == 2)
		{
			dayText = res.getString(R.string.ubermorgen);
			dayText += " ";
		}
		
		String year = curDate[0];
		int month = Integer.parseInt(curDate[1]);
		int dayOfMonth = Integer.parseInt(curDate[2]);
		
		tvDate.setText(dayText + dayOfMonth + ". " + months[month] + " " + year);
	}
	/**
	 * Besides formatting, this sets the shared calendar c to milliSeconds.
	 */
	private String getFormattedDate(long milliSeconds, String dateFormat)
    {
        
        DateFormat formatter = new SimpleDateFormat(dateFormat);
        c.setTimeInMillis(milliSeconds);
        return formatter.format(c.getTime());
    }
	OnClickListener mConfirmButtonClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			System.out.println("confirm button is clicked");
		}
	};
	
	View.OnClickListener mTabBarListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			setupState(Integer.parseInt(tag.toString()));
		}
	};
	
	/**
	 * One schedule row; secondLine is computed once in the constructor, so a later change to
	 * daysOfWeek or hours does not update it.
	 */
	private class PillenData
	{
		private int id;
		public boolean isActive;
		public String potion;
		public int daysOfWeek;
		public String hours;
		public int[] days;
		
		public PillenData(int id, String isActive, String potion, int daysOfWeek, String hours)
		{
			this.id = id;
			// is_active arrives as text, and only "1" (any case) counts as active.
			this.isActive = isActive.equalsIgnoreCase("1");
			this.potion = potion;
			this.daysOfWeek = daysOfWeek;
			this.hours = hours;
			
			parseDays();
		}
		
		// Unpacks the mask into Monday..Sunday flags; bit 0 is Sunday, bits 1-6 are Monday..Saturday
		private void parseDays()
		{
			days = new int[7];
			
			// Example: mask 3 (bits 0 and 1) gives days[0] = 2 for Monday and days[6] = 1 for
			// Sunday; the loop below turns every non-zero flag into 1.
			days[0] = daysOfWeek & 2;
			days[1] = daysOfWeek & 4;
			days[2] = daysOfWeek & 8;
			days[3] = daysOfWeek & 16;
			days[4] = daysOfWeek & 32;
			days[5] = daysOfWeek & 64;
			days[6] = daysOfWeek & 1;
			
			boolean bAll = true;
			
			for (int i = 0; i < 7; ++i)
			{
				if (days[i] == 0)
				{
					bAll = false;
				}				
				else
				{
					days[i] = 1;
				}
			}
			
			secondLine = "";
			
			if (bAll)
			{
				// When all seven flags are set, the taglich text replaces the day list.
				secondLine = mActivity.getString(R.string.taglich);
			}				
			else
			{
				for (int i = 0; i < 7; ++i)
				{
					if (days[i] > 0)
					{
						secondLine += dayShort[i] + ". ";
					}
				}
			}
			
			// E.g. Monday and Friday with hours "08:00" give dayShort[0] + ". " + dayShort[4] + ".
			// " followed by " 08:00 " and the uhrezeit_cut text.
			secondLine += " " + hours + " " + mActivity.getString(R.string.uhrezeit_cut);
		}
		
		private String secondLine;
		
		public String getsecondLine() 
		{
			return this.secondLine;
		}
		
		/**
		 * Asks SQLite's strftime for the year, month and day of datetime; the 1-based month picks
		 * from months_short at monthNum-1, and an empty string is returned when no row comes back.
		 */
		private String parceTime(String datetime) {
			String ret = "";

			// Doubling single quotes keeps the value inside its SQL string literal.
			String quoted = datetime.replace("'", "''");
			String query = "SELECT strftime('%Y', '" + quoted + "'), strftime('%m', '" + quoted + "'), strftime('%d', '" + quoted + "')";
			Cursor c = db.executeQuery(query);
			if (c != null) {
				if (c.moveToFirst()) {
					String year = c.getString(0);
					int monthNum = c.getInt(1);
					String month = mActivity.getResources().getStringArray(R.array.months_short)[monthNum-1];
					String day = c.getString(2);
					c.close();
					ret = String.format("%s. %s %s, ", day, month, year);
				}
			}
			return ret;
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			System.out.println("Start edit");
			
			startEditing(position);
		}
	
	};
	
	View.OnClickListener mDeleteBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			System.out.println("Delete clicked!!!!");
			
		    // The tag is the alarm id set in getView; the day panel is refreshed only in layouts
		    // where it was set up.
		    Integer tag = (Integer) v.getTag();
		    
		    deleteAlarm(tag);
		    
			if (bTabVisible || MedicineActivity.is_large_screen)
			{
				loadAlarmsForDayOfWeek(c.get(Calendar.DAY_OF_WEEK));
			}
		}
	};
	
	View.OnClickListener mSwitchActiveListener = new View.OnClickListener() {
		public void onClick(View v) {
			System.out.println("switch clicked!!!!");
		    
		    Integer id = (Integer) v.getTag();

		    switchActive(id);
		   
			if (bTabVisible || MedicineActivity.is_large_screen)
			{
				loadAlarmsForDayOfWeek(c.get(Calendar.DAY_OF_WEEK));
			}
		}
	};
	
	/**
	 * Takes the three descriptors from the input screen, d[0] name, d[1] day flags and d[2] "h:m"
	 * time, pads the time to two-digit parts (e.g. "8:5" becomes "08:05"), then inserts when
	 * editedPos is 0 or updates items[editedPos-1].
	 */
	private void mergeAlarms(HashMap<String, Object> savedState)
	{
		InputFieldDescriptor[] d = (InputFieldDescriptor[]) savedState.remove(DataInputScreen.KEY_ITEMS);
		
		String[] splits = d[2].value.split(":");
		
		if (splits[0].length() == 1)
		{
			splits[0] = "0" + splits[0];
		}
		if (splits[1].length() == 1)
		{
			splits[1] = "0" + splits[1];
		}
		if (splits[0].length() == 1)
		{
			splits[0] = "0" + splits[0];
		}
		if (splits[1].length() == 1)
		{
			splits[1] = "0" + splits[1];
		}
		
		String time = splits[0] + ":" + splits[1];
		
		if (editedPos == 0)
		{
			int mask = packDays(d[1].days);

			// A new alarm with no day selected is not stored.
			if (mask == 0)
			{
				System.out.println("Empty....");
			}
			else
			{
				String potion;
				
				// Names shorter than two characters are replaced by the hint text.
				if (d[0].value.length() < 2)
				{
					potion = mActivity.getString(R.string.alarm_medikament_hint);
				}
				else
				{
					potion = d[0].value;
				}
				
				EasyTracker.getTracker().trackEvent("PilleAdd", this.trackingName, potion, -1);
				
				// New rows start active; quotes are doubled so the values stay inside their SQL
				// literals.
				String query = String.format("insert into schedule(alarm_time, potion, day_of_week_mask, is_active) values('%s', '%s', %d, 1)", 
						time.replace("'", "''"), potion.replace("'", "''"), mask);
				
				System.out.println("Query: " + query);
				
				db.executeDDL(query);
				
				loadAlarms();
			}
		}
		else
		{
			int mask = packDays(d[1].days);
			
			PillenData item = items.get(editedPos - 1);
			
			String potion;
			
			if (d[0].value.length() < 2)
			{
				potion = mActivity.getString(R.string.alarm_medikament_hint);
			}
			else
			{
				potion = d[0].value;
			}
			
			EasyTracker.getTracker().trackEvent("PilleEdit", this.trackingName, potion, -1);
			
			String query = String.format("update schedule set alarm_time = '%s', potion = '%s', day_of_week_mask = '%d' where alarm_id == %d", time.replace("'", "''"), potion.replace("'", "''"), mask, item.id);
			
			db.executeDDL(query);
			
			loadAlarms();
		}
	}
	
	/**
	 * Delete icon of the row whose delete button is currently shown, so opening another row first
	 * closes this one.
	 */
	View lastV = null;
	
	/**
	 * Finds the alarm by id, flips its flag both in memory and in the table, then reloads; an
	 * unknown id changes nothing.
	 */
	private void switchActive(int id)
	{
		PillenData item = null;
		
		for (int i = items.size() - 1; i >= 0; --i)
		{
			if (items.get(i).id == id)
			{
				item = items.get(i);
				break;
			}
		}		
		
		if (item != null)
		{
			item.isActive = !item.isActive;
			
			db.executeDDL("update schedule set is_active =" + (item.isActive ? "1" : "0") + " where alarm_id =" + item.id);
			
			loadAlarms();
		}
	}
	
	/**
	 * Rebuilds items from every schedule row; the column order must match the PillenData
	 * constructor. Errors are only printed, and the adapter is not notified here.
	 */
	private void loadAlarms()
	{
		try 
		{
			Cursor c = db.executeQuery("select alarm_id, is_active, potion, day_of_week_mask, alarm_time from schedule");
			
			items = new ArrayList<PillenData>();
			
			if (c != null)
			{
				while(c.moveToNext())
				{
					PillenData item = new PillenData(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4));
					
					items.add(item);
				}
				
				c.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds a new SimpleAdapter for the day panel on each call; the cursor must give the same
	 * column order as loadAlarms because it feeds the same constructor.
	 */
	private void loadAlarmsForDayOfWeek(int dayNumber)
	{
		String[] from = new String[] {"firstLine", "secondLine" };
		int[] to = new int[] {R.id.firstLine, R.id.secondLine};

		ArrayList<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();

		Cursor c = db.getAlarmsForDayOfWeek(dayNumber);
		
		if (c != null)
		{
			while(c.moveToNext())
			{
				PillenData item = new PillenData(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4));

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("firstLine", item.potion);
				map.put("secondLine", item.getsecondLine());
				fillMaps.add(map);
			}
			
			c.close();
		}
		
		calendarAdapter = new SimpleAdapter(mActivity, fillMaps, 
				MedicineActivity.getLayoutId("calendar_alarm_list_item"), from, to);
		
		calendarAdapter.notifyDataSetChanged();
		lvCalend.setAdapter(calendarAdapter);
	}
	
	private void invalidateAdapter()
	{
		adapter.notifyDataSetChanged();
	}
	
	private void deleteAlarm(final int itemId)
	{
		NotificationManager	mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// alarm notifications use a fixed base id plus the alarm id
		mNotificationManager.cancel(2130837811 + itemId);
		
		// The row is deleted after its notification is cancelled, then the list is reloaded and
		// redrawn.
		db.executeDDL("delete from schedule where alarm_id = " + itemId);
		
		loadAlarms();
		
		invalidateAdapter();
	}
	
	
	
	private class PillenDataAdapter extends BaseAdapter
	{
		
		public PillenDataAdapter()
		{
			
		}

		@Override
		public int getCount() 
		{
			// One extra for the add row, so an empty table still shows one row.
			return items.size() + 1;
		}

		@Override
		public Object getItem(int position) 
		{
			return position == 0 ? null : items.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Searches from the end and returns the adapter position, i.e. list index + 1, or -1 when
		 * the id is absent.
		 */
		public int getPosForAlarm(int alarmID)
		{
			for (int i = items.size() - 1; i >= 0; --i)
			{
				if (items.get(i).id == alarmID)
				{
					return i + 1;
				}
			}
			
			return -1;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View v;
			// convertView is not reused, so each call inflates a new row.
			if(pos == 0){
				 v = inflater.inflate(MedicineActivity.getLayoutId("alarm_first_list_item"), null);
			}
			else
			{
				final PillenData item = (PillenData) getItem(pos);
				
				v = inflater.inflate(MedicineActivity.getLayoutId("alarm_list_item"), parent, false);
				
				((TextView) v.findViewById(R.id.firstLine)).setText(item.potion);
				((TextView) v.findViewById(R.id.secondLine)).setText(item.getsecondLine());	
				
				// Both the delete icon and the real delete button carry the alarm id that
				// mDeleteBtnListener and deleteAlarm use.
				v.findViewById(R.id.deleteIcon).setTag(item.id);
				
				final Button btnRealDel = (Button) v.findViewById(R.id.buttonRealDelete);
				btnRealDel.setTag(item.id);
				
				final View fv = v;
				
				v.findViewById(R.id.deleteIcon).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Clicking the other row's icon runs its closing branch; lastV is cleared
						// first so that nested click does not try to close a row again.
						if (lastV != null && lastV != v)
						{
							View temp = lastV;
							
							lastV = null;
							
							temp.performClick();
						}
						
						lastV = v;
						
						// Hidden button means open: the toggle is hidden, the delete button slides
						// in from its own width over 500 ms, and the icon turns -90 degrees.
						if (btnRealDel.getVisibility() == View.GONE)
						{
							
							fv.findViewById(R.id.toggleButton1).setVisibility(View.GONE);
							btnRealDel.setVisibility(View.VISIBLE);
							btnRealDel.setOnClickListener(mDeleteBtnListener);
							
							TranslateAnimation tanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, 
									Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
							
							tanim.setDuration(500);
							tanim.setFillAfter(true);
							btnRealDel.startAnimation(tanim);
							
							RotateAnimation ranim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							ranim.setDuration(500);
							ranim.setFillAfter(true);
							
							v.startAnimation(ranim);
						}
						else
						{
							// A row that closes is no longer the open one.
							lastV = null;
							// Closing slides the button out over 700 ms; the button is hidden and
							// the toggle shown again only when the animation ends.
							TranslateAnimation tanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
									Animation.RELATIVE_TO_SELF, 1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
							
							tanim.setDuration(700);							
							btnRealDel.startAnimation(tanim);
							
							tanim.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									btnRealDel.setOnClickListener(null);
									btnRealDel.setVisibility(View.GONE);
									fv.findViewById(R.id.toggleButton1).setVisibility(View.VISIBLE);
								}
							});
							
							RotateAnimation ranim = new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							ranim.setDuration(700);
							ranim.setFillAfter(true);
							
							v.startAnimation(ranim);
						}
					}
				});
				
				ToggleButton toggled = (ToggleButton) v.findViewById(R.id.toggleButton1);
				
				toggled.setTag(item.id);
				toggled.setOnClickListener(mSwitchActiveListener);
				toggled.setChecked(item.isActive);
 				v.setClickable(true);
				
				final int position = pos;

				// Tapping anywhere else on the row opens the editor for that row.
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startEditing(position);
					}
				});
			}

			return v;
		}
		
	}
	
	private void startEditing(int pos)
	{
		InputFieldDescriptor[] descriptor = new InputFieldDescriptor[3];
		
		if (pos == 0)
		{
			descriptor[0] = new InputFieldDescriptor(0, mActivity.getString(R.string.alarm_medikament_hint), "");
			// Type 3 carries the seven day flags; a new alarm starts with every day selected.
			descriptor[1] = new InputFieldDescriptor(3, null, null, new int[]{1,1,1,1,1,1,1});
			descriptor[2] = new InputFieldDescriptor(0, mActivity.getString(R.string.uhrezeit), "");
		}
		else
		{
			// Positions past the last row are ignored.
			if (pos >= adapter.getCount())
			{
				return;
			}
			
			PillenData item = (PillenData) adapter.getItem(pos);
			
			descriptor[0] = new InputFieldDescriptor(0, null, item.potion);
			descriptor[1] = new InputFieldDescriptor(3, null, null, item.days);
			descriptor[2] = new InputFieldDescriptor(0, mActivity.getString(R.string.uhrezeit), item.hours);
		}
		
		inputType = DataInputScreen.TYPE_ALARM_INPUT;
		
		// saveState replaces savedState with a fresh map, so the keys below must be added after
		// it.
		saveState();
		
		savedState.put("PILLEN_ITEM_POS", pos);
		savedState.put(DataInputScreen.KEY_ITEMS, descriptor);
		savedState.put(DataInputScreen.KEY_TITLE, "");
		savedState.put(DataInputScreen.KEY_TYPE, inputType);
		savedState.put(DataInputScreen.KEY_RETURN_VIA_BACK, false);
		
		// Menu item 22 receives the map; on return the constructor reads PILLEN_ITEM_POS,
		// KEY_ITEMS and KEY_RETURN_VIA_BACK from it.
		mActivity.handleMenuItemSelection(22, savedState);
	}
	
	// Packs Monday..Sunday flags into a mask; bit 0 is Sunday, bits 1-6 are Monday..Saturday
	private int packDays(int[] days)
	{
		int daysOfWeek = 0;
		daysOfWeek |= (days[6] << 0);
		daysOfWeek |= (days[0] << 1);
		daysOfWeek |= (days[1] << 2);
		daysOfWeek |= (days[2] << 3);
		daysOfWeek |= (days[3] << 4);
		daysOfWeek |= (days[4] << 5);
		daysOfWeek |= (days[5] << 6);
		
		return daysOfWeek;
	}
	
	@Override
	public void saveState() 
	{
		// Only the view id 20 and prevScreen are kept; the constructor reads PREV_SCREEN_ID back
		// after the input screen.
		savedState = new HashMap<String, Object>(4);
		this.savedState.put("GLOBAL_KEY_VIEW_ID", 20);
		this.savedState.put("PREV_SCREEN_ID", prevScreen);
	}

	@Override
	public void handleBackBtn() 
	{
		// Returns to the screen recorded in prevScreen.
		mActivity.handleMenuItemSelection(prevScreen);
	}
}
