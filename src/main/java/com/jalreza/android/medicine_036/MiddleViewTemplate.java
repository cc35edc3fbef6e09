package com.jalreza.android.medicine_036;

import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

/**
 * Base of every screen that MedicineActivity shows in its content area. The constructor
 * arguments tell the top panel what to show; -1 means none.
 */
public class MiddleViewTemplate {

	protected MedicineActivity mActivity;

	/**
	 * Filled by saveState; the next screen reads it through getMiddleView() while it is built.
	 */
	public HashMap<String, Object> savedState;

	public String trackingName;

	public int iLabelResId;
	public boolean bIsTopSearchEnabled;
	public int iBackBtnLabelResId;
	public int iTopBtnLabelResId;

	/**
	 * Ad page of the screen that was current when this one was built.
	 */
	private int previousSmartAdPageID;

	public MiddleViewTemplate(MedicineActivity act, int labelResId, boolean bIsTopSearchEnabled,
			int backBtnLabelResId, int topBtnLabelResId) {
		mActivity = act;
		this.iLabelResId = labelResId;
		this.bIsTopSearchEnabled = bIsTopSearchEnabled;
		this.iBackBtnLabelResId = backBtnLabelResId;
		this.iTopBtnLabelResId = topBtnLabelResId;
		MiddleViewTemplate previous = act.getMiddleView();
		previousSmartAdPageID = previous != null ? previous.getSmartAdPageID() : SmartAdServerHelper.PAGE_ID_NONE;
	}

	public MedicineActivity getActivity() {
		return mActivity;
	}

	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_NONE;
	}

	public int getCurrentSmartAdPageID() {
		return previousSmartAdPageID;
	}

	public String getKeyword() {
		return "";
	}

	public void saveState() {
	}

	public void clearSavedState() {
		savedState = null;
	}

	public void handleBackBtn() {
		mActivity.handleMenuItemSelection(13);
	}

	public void handleTopBtn() {
	}

	public void onGone() {
	}

	public boolean isInsideEditTableView() {
		return false;
	}
}
