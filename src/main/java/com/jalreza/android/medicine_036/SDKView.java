/*
 * Lists service entries taken from a string array resource and opens another screen for the tapped
 * row. A row's position selects the target through the KEY_ constants, so their order must match
 * the array's order, and positions past 3 do nothing. The screen reuses the tests layout and its
 * list view.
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

public class SDKView extends MiddleViewTemplate {
		
	/**
	 * Row positions in the list, in the same order as the string array resource.
	 */
	public static final int KEY_BERATERSUCHE = 0;
	public static final int KEY_FUR_INTERESSIERTE = 1;
	public static final int KEY_FUR_MITGLIEDER = 2;
	public static final int KEY_AUSLANDSKRANKENVERSICHERUNG = 3;
	
	private ListView lvResults;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("clicked position: " + position);
			switch (position) {
			case KEY_BERATERSUCHE:
				// Two of the rows pass a second argument of null when selecting, and the other two
				// use the one-argument form.
				mActivity.handleMenuItemSelection(34, null);
				break;
			case KEY_FUR_INTERESSIERTE:
				// The article goes back to the screen whose state its opener saved.
				saveState();
				mActivity.handleMenuItemSelection(30, null);
				break;
			case KEY_FUR_MITGLIEDER:
				mActivity.handleMenuItemSelection(32);
				break;
			case KEY_AUSLANDSKRANKENVERSICHERUNG:
				mActivity.handleMenuItemSelection(37);
				break;
			default:
				break;
			}
		}
	};

	public SDKView(MedicineActivity act, HashMap<String, Object> params) {
		super(act, R.string.topPanelLabelSDKService, true, R.string.topPanelButtonMenu, -1);
		trackingName = "/SDKService";
		EasyTracker.getTracker().trackPageView(trackingName);
		final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
		mActivity.getLinearLayoutContent().removeAllViews();
		// Inflates the shared tests layout; setupView then finds that layout's list view by id.
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_tests"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setupView();
		// Highlights the same value that saveState stores as this view's id.
		mActivity.updateNaviItemsHihglighting(11);

	}
	
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_SDK;
	}
	@Override
	public String getKeyword() {
		// Fixed keyword returned to callers of getKeyword for this screen.
		return "homesdkservice";
	}

	private void setupView() {
		lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
		// A transparent cache colour hint stops the list painting a solid background while it
		// scrolls over the content background.
		lvResults.setCacheColorHint(0x00000000);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, MedicineActivity.getLayoutId("test_list_item"), R.id.testName);
		
		String[] strings = mActivity.getResources().getStringArray(R.array.sdk_names_array); 
		// Change notifications are off while rows are added one by one, then turned back on before
		// the adapter is attached.
		adapter.setNotifyOnChange(false);
		for (int i = 0; i < strings.length; ++i) {
			adapter.add(strings[i]);
		}
		adapter.setNotifyOnChange(true);
		lvResults.setAdapter(adapter);
		lvResults.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public void saveState() {		
		savedState = new HashMap<String, Object>(4);
		// The capacity of 4 only sizes the map; just the view id is stored.
		savedState.put("GLOBAL_KEY_VIEW_ID", Integer.valueOf(11));
	}
	
}
