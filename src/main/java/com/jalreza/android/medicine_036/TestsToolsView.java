/*
 * Shows one list screen that switches between a tests list and a tools list according to the
 * `tools` flag. The constructor reads the starting mode from params and inflates the layout. It
 * then calls showCurrentMode, which styles the two tab buttons and has setupView fill the list
 * from the string array for that mode. The tab bar listener flips the flag, repeats that path and
 * refreshes the ad banner, because getSmartAdPageID and getKeyword both depend on the flag. Row
 * clicks become menu item codes for the activity.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

/**
 * Custom view for `TESTS` and `TOOLS` modes.
 */
public class TestsToolsView extends MiddleViewTemplate {

	/**
	 * True when Tools functionality is enabled.
	 * Otherwise the view is shown in `TESTS` mode.
	 */
	private boolean tools = false;
	
	/**
	 * Assigned in setupView, so it stays null until showCurrentMode has run; the constructor's
	 * selection restore relies on that order.
	 */
	private ListView lvResults;


	/**
	 * Each constant is a row index in the tools list, so its value must equal the tool's position
	 * in tools_names_array; the click switch compares the clicked position against them.
	 */
	public static final int KEY_TOOL_ICD_10_SUCHE = 1;
	public static final int KEY_TOOL_PROMILLERECHNER = 4;
	public static final int KEY_TOOL_SAISONTABELLE = 6;
	public static final int KEY_TOOL_PILLENALARM = 2;
	public static final int KEY_TOOL_REISEAPOTHEKE = 5;
	public static final int KEY_TOOL_HAUSAPOTHEKE = 0;
	public static final int KEY_TOOL_POLLENFLUGKALENDER = 3;
	/**
	 * Reads `tools` at click time, so the same listener follows tab switches without being
	 * attached again.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("clicked position: " + position);
			
			if (tools) {
				// Positions with no matching constant fall through and do nothing; only the
				// KEY_TOOL_PILLENALARM and KEY_TOOL_PROMILLERECHNER rows call saveState before
				// leaving.
				switch (position) {
					case KEY_TOOL_PILLENALARM: {
						saveState();
						mActivity.handleMenuItemSelection(20, null);
					} break;
					case KEY_TOOL_ICD_10_SUCHE: {
						mActivity.handleMenuItemSelection(25, null);
					} break;
					case KEY_TOOL_PROMILLERECHNER: {
						saveState();
						mActivity.handleMenuItemSelection(38, null);
					} break;
					case KEY_TOOL_REISEAPOTHEKE: {
						mActivity.handleMenuItemSelection(28, null);
					} break;
					case KEY_TOOL_HAUSAPOTHEKE: {
						mActivity.handleMenuItemSelection(29, null);
					} break;
					case KEY_TOOL_SAISONTABELLE: {
						mActivity.handleMenuItemSelection(27, null);
					} break;
					case KEY_TOOL_POLLENFLUGKALENDER: {
						mActivity.handleMenuItemSelection(26, null);
					} break;
				}
			} else if (position == 5) {
				// "BMI"
				saveState();
				mActivity.handleMenuItemSelection(21);
			} else if (position == 13) {
				mActivity.handleMenuItemSelection(24);
			} else {
				// Every other tests row opens code 23 with its position in the params, so row 3
				// passes GLOBAL_KEY_AD_PARAM_CHILD = 3.
				mActivity.handleMenuItemSelection(23, new HashMap<String, Object>() {
				
					{ put("GLOBAL_KEY_AD_PARAM_CHILD", position); }
				});
			}
		}
	};

	public TestsToolsView(MedicineActivity activity, HashMap<String, Object> params) 
	{
		// The label id is -1 here because the mode, and with it the label, is only known once
		// params have been read below.
		super(activity, -1, true, R.string.topPanelButtonMenu, -1);
		
		trackingName = "/Gesundheitstests";
		EasyTracker.getTracker().trackPageView(trackingName);
		
		LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		mActivity.getLinearLayoutContent().removeAllViews();
		View view = vi.inflate(MedicineActivity.getLayoutId("content_test_tools"), null);
		mActivity.getLinearLayoutContent().addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (params != null) {
			if (params.containsKey("MENU_ITEM_TYPE_TOOLS")) {
				// Mode comes only from MENU_ITEM_TYPE_TOOLS; null params or a missing key leave
				// the view in tests mode, and the value must be a Boolean for the cast.
				tools = (boolean)params.get("MENU_ITEM_TYPE_TOOLS");
			}
		}
		iLabelResId = tools ? R.string.topPanelLabelTools : R.string.topPanelLabelTests;
		
		// Must run before the restore below, because it is what assigns lvResults.
		showCurrentMode();
		
		if (!tools) {
			// Only tests mode restores a position, taken from TEST_ID in the saved state of the
			// view returned by getMiddleView(); after a BMI click that entry is 5, so the list
			// comes back at row 5.
			if (mActivity.getMiddleView()!=null && mActivity.getMiddleView().savedState!=null) {
				// restore the position scroll
				Integer val = (Integer)mActivity.getMiddleView().savedState.get("TEST_ID");
				if (val!=null)
					lvResults.setSelection(val);
				tools = false;
			}
		}
		// highlight the matching navigation item
		mActivity.updateNaviItemsHihglighting( 8 );
	}
	
	/**
	 * Switches the current layout state based on current mode.
	 * Called when the `tools` flag is set.
	 */
	private void showCurrentMode() {
		View btnPanel0 = mActivity.findViewById(R.id.btnTab0);
		View btnPanel1 = mActivity.findViewById(R.id.btnTab1);
		
		btnPanel0.setOnClickListener( mTabBarListener );
		btnPanel1.setOnClickListener( mTabBarListener );
		
		mActivity.setTopLabel(tools ? mActivity.getString(R.string.topPanelLabelTools) : mActivity.getString(R.string.topPanelLabelTests));
		
		if (!tools) {
			btnPanel0.setBackgroundResource(R.drawable.tab_view_active_background); 
			btnPanel1.setBackgroundResource(R.drawable.tab_view_background); 
		} else {
			btnPanel0.setBackgroundResource(R.drawable.tab_view_background); 
			btnPanel1.setBackgroundResource(R.drawable.tab_view_active_background); 
		}
		setupView();
	}
	
	@Override
	public int getSmartAdPageID() {
		return ( tools ? SmartAdServerHelper.PAGE_ID_TOOLS : SmartAdServerHelper.PAGE_ID_TESTS );
	}
	@Override
	public String getKeyword() {
		return (tools ? "hometools" : "hometest");
	}
	
	/**
	 * Builds a new adapter on each call, so a tab switch replaces the list contents instead of
	 * appending to them; notifications stay off while items are added and are turned back on
	 * before setAdapter.
	 */
	private void setupView() {
		lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
		lvResults.setCacheColorHint(0);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, MedicineActivity.getLayoutId("test_list_item"), R.id.testName);
		String[] strings = mActivity.getResources().getStringArray(tools ? R.array.tools_names_array : R.array.test_names_array);
		
		adapter.setNotifyOnChange(false);
		for (int i=0; i<strings.length; i++) {
			adapter.add(strings [i]);
		}
		adapter.setNotifyOnChange(true);
		lvResults.setAdapter(adapter);
		lvResults.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public void saveState() {
		// The map is replaced on every call and holds the view id: 99910 in tools mode, 8 in tests
		// mode, where only the BMI row (position 5) saves the state, and its position with it.
		savedState = new HashMap<String, Object>(4);

		if (tools) {
			savedState.put("GLOBAL_KEY_VIEW_ID", 99910);
		} else {
			savedState.put("GLOBAL_KEY_VIEW_ID", 8);
			savedState.put("TEST_ID", 5);
		}
	}

	// "Tests | Tools" tab bar click listener
	View.OnClickListener mTabBarListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Tag 1 selects tools and any other integer selects tests; the tag must parse as an
			// integer. Clicking the tab that is already active rebuilds nothing and leaves the
			// banner alone.
			Object o = v.getTag();
			boolean is_tools = (Integer.parseInt(o.toString()) == 1 ? true : false);
			
			// update the view only if required
			if (is_tools != tools) {
				tools = is_tools;
				
				showCurrentMode();		
				mActivity.mSmartAdServerHelper.refreshOrSetBanner(TestsToolsView.this);
			}
		}
	};
}
