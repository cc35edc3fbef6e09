/*
 * Builds the start screen. It inflates content_start, picks a topic by the day of the year as the
 * tip, and wires the tip to open its article and the tour button to open menu item 14. saveState
 * records only the view id, so returning from an article rebuilds this screen.
 */
package com.jalreza.android.medicine_036.views;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.Calendar;
import java.util.HashMap;

/**
 * The start page (1): the tip of the day, a topic of the database that changes daily, and the
 * way into the Tour (14).
 */
public class StartView extends MiddleViewTemplate {

	/**
	 * Stays -1 when no topic is found, and taps on the tip are ignored then.
	 */
	private int tipTopicId = -1;

	public StartView(MedicineActivity act) {
		super(act, R.string.topPanelLabelStart, true, R.string.topPanelButtonMenu, -1);
		trackingName = "/Start/Startseite";
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_start"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView tvTip = (TextView) mActivity.findViewById(R.id.tvStartTip);
		Cursor c = mActivity.getDB().getTopics();
		// The count check avoids a modulo by zero. Example: with 50 topics on day 123, position
		// 123 % 50 = 23, so the tip stays the same all day and moves to the next row the next day.
		if (c.getCount() > 0 && c.moveToPosition(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % c.getCount())) {
			tipTopicId = c.getInt(0);
			tvTip.setText(c.getString(1));
		}
		c.close();
		tvTip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (tipTopicId >= 0) {
					// Saves state first so that ArticleView's back rebuilds the start screen
					// through view id 1.
					saveState();
					mActivity.showArticleView(tipTopicId);
				}
			}
		});
		mActivity.findViewById(R.id.btnStartTour).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.handleMenuItemSelection(14);
			}
		});
		mActivity.showBottomPanel();
		mActivity.updateNaviItemsHihglighting(1);
		EasyTracker.getTracker().trackPageView(trackingName);
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_START;
	}

	@Override
	public void saveState() {
		savedState = new HashMap<String, Object>();
		savedState.put("GLOBAL_KEY_VIEW_ID", 1);
	}
}
