/*
 * Shows a fixed list of six member-service labels from string resources in the activity's content
 * area, reusing the tests layout. Tapping a row passes its position to menu item 33 under the key
 * "33".
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

/**
 * 
 * This class shows the F\u00fcr Mitglieder view
 */
public class FurMitgliederView extends MiddleViewTemplate {

	private ListView lvResults;
	/**
	 * The position is declared final so the anonymous HashMap's initializer can capture it; the
	 * row order built in setupView therefore decides what the target receives, with position 0
	 * being the address-change label.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
			System.out.println("clicked position: " + position);
			mActivity.handleMenuItemSelection(33,
			new HashMap<String, Object>() {{ put("33", position); }});
		}
	};

	/**
	 * The content area is replaced before setupView, which finds its list through
	 * mActivity.findViewById.
	 */
	public FurMitgliederView(MedicineActivity activity, HashMap<String, Object> content) {
		super(activity, R.string.topPanelLabelSDKMitglieder, true, R.string.topPanelLabelMenuBack, -1);
		trackingName = "/SDKService/F\u00fcrMitglieder";

		EasyTracker.getTracker().trackPageView(trackingName);
		
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_tests"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setupView();
		mActivity.updateNaviItemsHihglighting(11);
	}
	
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_SDK_FUR_MITGLIEDER;
	}
	
	@Override
	public String getKeyword() {
		return "mitglieder";
	}

	@Override
	public void saveState() {
		// Saves only the view id 32 under GLOBAL_KEY_VIEW_ID; no list position or scroll state is
		// kept.
		savedState = new HashMap<String, Object>(4);
		savedState.put("GLOBAL_KEY_VIEW_ID", 32);
	}
	
	@Override
	public void handleBackBtn() {
		mActivity.handleMenuItemSelection(11);
	}
	
	/**
	 * Pre-activity initialisations
	 */
	private void setupView() {
		// The tests layout's background is removed and the list gets its own border, a transparent
		// cache hint and 15-pixel padding on its parent.
		mActivity.findViewById(R.id.testAllContentAbsolute).setBackgroundDrawable(null);
		
		lvResults = (ListView) mActivity.findViewById(R.id.listViewTests);
		lvResults.setCacheColorHint(0x00000000);
		lvResults.setBackgroundResource(R.drawable.article_gallery_item_border);
		((View) lvResults.getParent()).setPadding(15, 15, 15, 15);
		
		ArrayAdapter<String> lvAdapter = new ArrayAdapter<String>(
				mActivity, MedicineActivity.getLayoutId("test_list_item"), R.id.testName);

		String[] data = { mActivity.getString(R.string.topPanelLabelSDKMitgliederAdressanderung),
				mActivity.getString(R.string.topPanelLabelSDKMitgliederAnderungBankverbindung),
				mActivity.getString(R.string.topPanelLabelSDKMitgliederVerwaltungsstellen),
				mActivity.getString(R.string.topPanelLabelSDKMitgliederGesundheitstelefon),
				mActivity.getString(R.string.topPanelLabelSDKMitgliederStundenNotrufservice),
				mActivity.getString(R.string.topPanelLabelSDKMitgliederBescheinigung) };

		// Change notifications are off while the six labels are added one by one and back on
		// before the adapter is attached, so each add does not signal a refresh.
		lvAdapter.setNotifyOnChange(false);
		for (int i = 0; i < data.length; i++) {
			lvAdapter.add(data[i]);
		}

		lvAdapter.setNotifyOnChange(true);
		lvResults.setAdapter(lvAdapter);
		lvResults.setOnItemClickListener(onItemClickListener);
	}
}
