/*
 * Shows the tests list and sends each row click to the activity as a menu item code. The
 * constructor inflates the layout, fills the list through setupView, then scrolls back to the row
 * stored in a saved state, so setupView must come first. Only the BMI row calls saveState, just
 * before leaving for that screen.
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
 * Custom view for `TESTS` mode.
 */
public class TestsView extends MiddleViewTemplate {

	
	private ListView lvResults;
	
	/**
	 * Row index of the BMI entry in test_names_array; both the click handler and saveState use it,
	 * so the array order and this value must agree.
	 */
	private static final int BMI_POSITION = 5;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("clicked position: " + position);
			
			// Row 5 saves state and opens code 21, row 13 opens code 24, and any other row opens
			// code 23 with its position under GLOBAL_KEY_AD_PARAM_CHILD, so row 2 passes 2.
			if (position == BMI_POSITION) {
				// "BMI"
				saveState();
				mActivity.handleMenuItemSelection(21);
			} 
			else 
			if (position == 13) {
				mActivity.handleMenuItemSelection(24);
			}
			else {
				mActivity.handleMenuItemSelection(23, new HashMap<String, Object>() {
				
					{ put("GLOBAL_KEY_AD_PARAM_CHILD", position); }
				});
			}
		}
	};
	
	public TestsView(MedicineActivity activity, HashMap<String, Object> params) 
	{
		super(activity, R.string.topPanelLabelTests, true, R.string.topPanelButtonMenu, -1);

		trackingName = "/Gesundheitstests";
		EasyTracker.getTracker().trackPageView(trackingName);

		LayoutInflater vi = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		mActivity.getLinearLayoutContent().removeAllViews();
		View view = vi.inflate(MedicineActivity.getLayoutId("content_tests"), null);
		mActivity.getLinearLayoutContent().addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setupView();
		
		// TEST_ID is read from the saved state of the view returned by getMiddleView(); when the
		// state or the key is absent the list keeps its first position.
		if (mActivity.getMiddleView()!=null && mActivity.getMiddleView().savedState!=null) {
			// restore the position scroll
			Integer val = (Integer)mActivity.getMiddleView().savedState.get("TEST_ID");
			if (val!=null)
				lvResults.setSelection(val);
		}
		// highlight the matching navigation item
		mActivity.updateNaviItemsHihglighting( 8 );
	}
	
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_TESTS;
	}
	@Override
	public String getKeyword() {
		return "hometest";
	}
	
	private void setupView() {
		lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
		lvResults.setCacheColorHint(0);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, MedicineActivity.getLayoutId("test_list_item"), R.id.testName);
		String[] strings = mActivity.getResources().getStringArray(R.array.test_names_array);
		
		// Notifications stay off while items are added one by one and are turned back on before
		// the adapter is attached.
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
		// The map is replaced on every call and holds view id 8 and the BMI row's position, the
		// one row that saves the state, so the list comes back to it.
		savedState = new HashMap<String, Object>(4);
		savedState.put("GLOBAL_KEY_VIEW_ID", 8);
		savedState.put("TEST_ID", BMI_POSITION);
	}
}
