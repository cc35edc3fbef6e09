/*
 * Shows the profile screen, whose four entry layouts share one click listener. The listener turns
 * a layout's tag into an index into screensToStart, saves this view's state, opens the mapped
 * screen and reports the choice to analytics.
 */
package com.jalreza.android.medicine_036;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.HashMap;

public class MeinProfilView extends MiddleViewTemplate {

	/**
	 * Screen numbers indexed by the integer tag of each entry layout.
	 */
	private final int[] screensToStart = { 18, 19, 20, 21 };
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Object o = v.getTag();
			if (o != null) {
				// The tag's string form is parsed as an integer, and values outside 0..3 are
				// ignored.
				final int tag = Integer.parseInt(o.toString());
				if (tag >= 0 && tag < screensToStart.length){
					// State is saved before switching, so it records this view as the one to
					// return to.
					saveState();
					mActivity.handleMenuItemSelection(screensToStart[tag]);
					// Tag 0 keeps this default label, and tags 1 to 3 replace it.
					String actionName = "Favoriten pressed.";
					if (tag == 1) {
						actionName = "Notfalldaten pressed.";
					} else if (tag == 2) {
						actionName = "Pillenliste pressed.";
					} else if (tag == 3) {
						actionName = "BMIRechner pressed.";
					}
					EasyTracker.getTracker().trackEvent("MeinProfilElementSelected", trackingName, actionName, -1 );
					// Reports a page view for the middle view current after the selection, not for
					// this one.
					EasyTracker.getTracker().trackPageView(mActivity.getMiddleView().trackingName);
				}
			}
		}
	};

	public MeinProfilView(MedicineActivity act, HashMap<String, Object> params) {
		super(act, R.string.topPanelLabelMyProfile, true, R.string.topPanelButtonMenu, -1);
		trackingName = "/MeinProfil";
		EasyTracker.getTracker().trackPageView(trackingName);
		final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);					
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_mein_profil"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mActivity.findViewById(R.id.linearLayoutFav).setOnClickListener(listener);
		mActivity.findViewById(R.id.linearLayoutNotfalldaten).setOnClickListener(listener);
		mActivity.findViewById(R.id.linearLayoutPillenalarm).setOnClickListener(listener);
		mActivity.findViewById(R.id.linearLayoutBMIVerlauf).setOnClickListener(listener);
		// The value 3 also appears as the view id stored by saveState.
		mActivity.updateNaviItemsHihglighting(3);
	}
	
	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_MEIN_PROFIL_START;
	}
	@Override
	public void saveState() {		
		savedState = new HashMap<String, Object>();
		// Only the view id is kept, because this screen has no other state to restore.
		savedState.put("GLOBAL_KEY_VIEW_ID", Integer.valueOf(3));
	}
}
