/*
 * Shows a table for one body-part category, titled from body_part_names_array at index catType.
 * The constructor either restores the table, category and previous state from a bundle, or starts
 * fresh and keeps the saved state of the view that was current before it. saveState writes those
 * values plus the table's own keys, and handleBackBtn passes the previous state back to the
 * activity's menu selection.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.CustomTableView;

import java.util.HashMap;

public class SymptomeOverviewView extends MiddleViewTemplate{
	
	private CustomTableView mTableView;	
	private HashMap<String,Object> prevState;
	private int catType;
	
	public SymptomeOverviewView(MedicineActivity context, HashMap<String,Object> bundle, int categoryType) {
		super(context, -1, true, R.string.topPanelLabelMenuBack, -1);
		
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();		
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_krankheiten"), null),
				0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		 mTableView = new CustomTableView(mActivity);
		 mActivity.findViewById(R.id.krankheitenLLTopBar).setVisibility(View.GONE);
		 
		// Both branches must set catType before it is used below as an index into the name array;
		// an index outside the array throws.
		if (bundle != null){
			restoreFromState(bundle);
		}
		else{
			catType = categoryType;
			// The table's article type is the category plus 12, so category 2 gives type 14.
			mTableView.setArticleType(categoryType + 12);
			// Taken from the activity's middle view at construction time, and handed back on back
			// navigation so that screen can rebuild itself.
			prevState = mActivity.getMiddleView().savedState;
		}
				
		String label  = mActivity.getResources().getStringArray(R.array.body_part_names_array)[catType];
		System.out.println(String.format("categoryType: %d \t label: \"%s\"", catType, label));
		mActivity.updateTopPanelLabelsAndVisibility(this);
		mActivity.setTopLabel(label);
		
	}
	
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_SYMPTOME_ANATOMICUS;
	}
	

	public void onGone() {		
		mTableView.hideSoftKeyboard();				
	}
	
	@Override
	public void saveState() {
		
		// Writes the same keys that restoreFromState reads, then lets the table add its own state
		// to the same map.
		savedState = new HashMap<String, Object>();
		
		savedState.put("GLOBAL_KEY_VIEW_ID", 16);
		savedState.put("SYMPT_OWERVIEW_CATEGORY", catType);
		savedState.put("SYMPT_OWERVIEW_PREV_STATE", prevState);
		
		mTableView.saveState(savedState);
	}
	
	private void restoreFromState(HashMap<String,Object> bundle) {
		mTableView.restoreState(bundle);
		catType = (Integer) bundle.get("SYMPT_OWERVIEW_CATEGORY");
		prevState = (HashMap<String, Object>) bundle.get("SYMPT_OWERVIEW_PREV_STATE");
	}

	@Override
	public void handleBackBtn() {		
		mActivity.handleMenuItemSelection(4, prevState);
	}
	
}
