/*
 * One class serves three screens chosen by screenId: 6, 7, and any other id builds the Erste Hilfe
 * variant. The arrays mTabTypes, mPageIds and mTrackNames are indexed by tab. A non-negative type
 * is handed to a CustomTableView; a negative one saves state and leaves for another screen.
 * mCurrentTab drives the highlighting, the ad page id and the tracking name. saveState stores it
 * with the view id and the table's type and filter, so coming back restores the same tab.
 */
package com.jalreza.android.medicine_036.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.CustomTableView;

import java.util.HashMap;

/**
 * An article section with its tabs, hosted the way KrankheitenView hosts its list: 6 Behandlung,
 * 7 Fit & Aktiv (Sportarten, Vorbeugen, Rücken, Fit im Büro), 9 Erste Hilfe (Erste Maßnahmen,
 * Notruf, Notfalldaten). A tab lists an article type of CustomTableView, opens an article or
 * opens a screen.
 */
public class SectionView extends MiddleViewTemplate {

	/** Tab actions below 0: open the article NOTRUF_TOPIC, open the emergency data (19). */
	private static final int OPEN_NOTRUF = -1;
	private static final int OPEN_NOTFALLDATEN = -2;
	private static final int NOTRUF_TOPIC = 401;

	private final int mScreenId;
	private final int[] mTabTypes;
	private final int[] mPageIds;
	private final String[] mTrackNames;
	private final CustomTableView mTableView;
	private final LinearLayout llTabs;
	/**
	 * Stays -1 until a list tab is set; the Math.max reads below fall back to tab 0 then.
	 */
	private int mCurrentTab = -1;

	public SectionView(MedicineActivity act, HashMap<String, Object> params, int screenId) {
		super(act, screenId == 6 ? R.string.topPanelLabelBehandlung : screenId == 7 ? R.string.topPanelLabelFitAktiv
				: R.string.topPanelLabelErsteHilfe, true, R.string.topPanelButtonMenu, -1);
		mScreenId = screenId;
		String[] tabNames;
		if (screenId == 6) {
			// Screen 6 builds no tab buttons but still has one list type, used as tab 0.
			tabNames = new String[0];
			mTabTypes = new int[] { 0 };
			mPageIds = new int[] { SmartAdServerHelper.PAGE_ID_BEHANDLUNG };
			mTrackNames = new String[] { "/Behandlung" };
		} else if (screenId == 7) {
			tabNames = mActivity.getResources().getStringArray(R.array.fit_aktiv_tabs);
			mTabTypes = new int[] { 5, 6, 7, 8 };
			mPageIds = new int[] { SmartAdServerHelper.PAGE_ID_FIT_AKTIV_SPORTARTEN, SmartAdServerHelper.PAGE_ID_FIT_AKTIV_VORBEUGEN,
					SmartAdServerHelper.PAGE_ID_FIT_AKTIV_RUCKEN, SmartAdServerHelper.PAGE_ID_FIT_AKTIV_FIT_IM_BURO };
			mTrackNames = new String[] { "/FitAktiv/Sportarten", "/FitAktiv/Vorbeugen", "/FitAktiv/Ruecken", "/FitAktiv/Buero" };
		} else {
			tabNames = mActivity.getResources().getStringArray(R.array.erste_hilfe_tabs);
			mTabTypes = new int[] { 1, OPEN_NOTRUF, OPEN_NOTFALLDATEN };
			mPageIds = new int[] { SmartAdServerHelper.PAGE_ID_ERSTE_MABNAHMEN, SmartAdServerHelper.PAGE_ID_ERSTENOTRUF,
					SmartAdServerHelper.PAGE_ID_ERSTE_NOTFALLDATEN };
			mTrackNames = new String[] { "/ErsteHilfe/Massnahmen", "/ErsteHilfe/Notruf", "/ErsteHilfe/Notfalldaten" };
		}

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_section"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mTableView = new CustomTableView(mActivity);
		llTabs = (LinearLayout) mActivity.findViewById(R.id.llSectionTabs);
		for (int i = 0; i < tabNames.length; i++) {
			Button tab = (Button) inflater.inflate(MedicineActivity.getLayoutId("section_tab"), llTabs, false);
			tab.setText(tabNames[i]);
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setTab(index);
				}
			});
			llTabs.addView(tab);
		}
		mActivity.updateNaviItemsHihglighting(screenId);

		// On restore the saved tab and table state are reused without calling setTab, so a leaving
		// tab's action doesn't fire again.
		if (params != null && params.containsKey("SECTION_CURR_TAB")) {
			mCurrentTab = (Integer) params.get("SECTION_CURR_TAB");
			mTableView.restoreState(params);
			highlightTab();
		} else {
			Integer child = params != null ? (Integer) params.get("GLOBAL_KEY_AD_PARAM_CHILD") : null;
			// The child param picks the starting tab; a missing or negative value gives tab 0.
			final int tab = child != null && child >= 0 ? child : 0;
			// For a leaving tab the list first shows tab 0. Example: Erste Hilfe with child 2
			// first lists type 1, then the posted setTab(2) opens screen 19.
			setTab(mTabTypes[tab] >= 0 ? tab : 0);
			if (mTabTypes[tab] < 0) {
				// A tab that leaves the screen is taken once the screen is current.
				llTabs.post(new Runnable() {
					public void run() {
						setTab(tab);
					}
				});
			}
		}
		// Tracks the tab that is current after setup.
		trackingName = mTrackNames[Math.max(0, mCurrentTab)];
		EasyTracker.getTracker().trackPageView(trackingName);
	}

	@Override
	public int getSmartAdPageID() {
		return mPageIds[Math.max(0, mCurrentTab)];
	}

	private void setTab(int tab) {
		// The state is saved first because ArticleView keeps it and uses it to rebuild this screen
		// on back.
		if (mTabTypes[tab] == OPEN_NOTRUF) {
			saveState();
			mActivity.showArticleView(NOTRUF_TOPIC);
		} else if (mTabTypes[tab] == OPEN_NOTFALLDATEN) {
			saveState();
			mActivity.handleMenuItemSelection(19);
		} else if (tab != mCurrentTab) {
			// The first call comes from the constructor, which tracks the page itself; only later
			// switches track the page and refresh the banner.
			boolean first = mCurrentTab < 0;
			mCurrentTab = tab;
			mTableView.setArticleType(mTabTypes[tab]);
			highlightTab();
			// Hides the keyboard after each list tab switch.
			mTableView.hideSoftKeyboard();
			if (!first) {
				trackingName = mTrackNames[tab];
				EasyTracker.getTracker().trackPageView(trackingName);
				mActivity.mSmartAdServerHelper.refreshOrSetBanner(this);
			}
		}
	}

	private void highlightTab() {
		for (int i = 0; i < llTabs.getChildCount(); i++) {
			llTabs.getChildAt(i).setBackgroundResource(i == mCurrentTab ? R.drawable.tab_view_active_background
					: R.drawable.tab_view_background);
		}
	}

	@Override
	public void onGone() {
		mTableView.hideSoftKeyboard();
	}

	@Override
	public void saveState() {
		savedState = new HashMap<String, Object>();
		// ArticleView's back reads this view id and reopens the screen with this map as params,
		// which takes the restore branch.
		savedState.put("GLOBAL_KEY_VIEW_ID", mScreenId);
		savedState.put("SECTION_CURR_TAB", mCurrentTab);
		mTableView.saveState(savedState);
	}
}
