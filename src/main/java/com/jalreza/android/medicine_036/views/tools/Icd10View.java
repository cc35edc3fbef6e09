/*
 * Lists every ICD-10 code through an anonymous CustomTableView subclass. setArticleType ignores
 * its argument and reloads all codes, sorted by code. Calling it with 0 right after the table is
 * built does the first load.
 */
package com.jalreza.android.medicine_036.views.tools;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.CustomTableView;

/**
 * ICD-10-Suche (25): the codes whose code or name holds the text typed.
 */
public class Icd10View extends MiddleViewTemplate {

	public Icd10View(MedicineActivity act) {
		super(act, R.string.toolIcd10, true, R.string.topPanelLabelMenuBack, -1);
		trackingName = "/Tools/ICD10";
		EasyTracker.getTracker().trackPageView(trackingName);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("custom_table_view"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		new CustomTableView(mActivity) {
			@Override
			public void setArticleType(int type) {
				clearRows();
				Cursor c = mActivity.getDB().executeQuery("select code, name from icd10 order by code");
				while (c.moveToNext()) {
					// The code is the row key, and the label reads "code  name", so both parts can
					// be matched.
					addRow(c.getString(0), c.getString(0) + "  " + c.getString(1));
				}
				c.close();
				// Runs after loading so that the rows pass through the table's filter.
				applyFilter();
			}

			@Override
			protected void onRowClick(Object row) {
			}
		}.setArticleType(0);
		mActivity.updateNaviItemsHihglighting(99910);
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_TOOLS_ICD10_SUCHE;
	}

	@Override
	public void handleBackBtn() {
		mActivity.handleMenuItemSelection(99910);
	}
}
