/*
 * Shows the tools list and turns each row click into a menu item code for the activity. The
 * constructor inflates the layout, fills the list from tools_names_array in setupView, and
 * highlights navigation item 99910. The click handler calls saveState only for the two tools that
 * come back to this screen.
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

public class ToolsView extends MiddleViewTemplate {

	private ListView lvResults;
	
	/**
	 * Each value is a row index, so it must equal that tool's position in tools_names_array; the
	 * click switch compares the clicked position against them.
	 */
	public static final int KEY_TOOL_ICD_10_SUCHE = 1;
	public static final int KEY_TOOL_PROMILLERECHNER = 4;
	public static final int KEY_TOOL_SAISONTABELLE = 6;
	public static final int KEY_TOOL_PILLENALARM = 2;
	public static final int KEY_TOOL_REISEAPOTHEKE = 5;
	public static final int KEY_TOOL_HAUSAPOTHEKE = 0;
	public static final int KEY_TOOL_POLLENFLUGKALENDER = 3;
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("clicked position: " + position);
			
			// Constants cover rows 0 to 6, so a click at position 7 or higher matches no case and
			// does nothing.
			switch (position) {
				// Only this case and KEY_TOOL_PROMILLERECHNER save state before handing over to
				// the activity.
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
		}
	};
	
	public ToolsView(MedicineActivity activity, HashMap<String, Object> params) 
	{
		super(activity, R.string.topPanelLabelTools, true, R.string.topPanelButtonMenu, -1);

		trackingName = "/Tools";
		EasyTracker.getTracker().trackPageView(trackingName);

		LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		mActivity.getLinearLayoutContent().removeAllViews();
		// Uses the content_tests layout, so setupView finds the same listViewTests list that the
		// tests screen uses.
		View view = vi.inflate(MedicineActivity.getLayoutId("content_tests"), null);
		mActivity.getLinearLayoutContent().addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setupView();
		
		// highlight the matching navigation item
		mActivity.updateNaviItemsHihglighting( 99910 );
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_TOOLS;
	}
	@Override
	public String getKeyword() {
		return "hometools";
	}
	
	private void setupView() {
		lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
		lvResults.setCacheColorHint(0);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, MedicineActivity.getLayoutId("test_list_item"), R.id.testName);
		String[] strings = mActivity.getResources().getStringArray(R.array.tools_names_array);
		
		// Notifications stay off while items are added and are turned back on before the adapter
		// is attached.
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
		// The map is replaced on each call and holds only view id 10; no list position is kept,
		// and the constructor restores none.
		savedState = new HashMap<String, Object>(4);
		savedState.put("GLOBAL_KEY_VIEW_ID", 10);
	}
}
