/*
 * Shows a checklist table as a multiple-choice list and stores each tick at once. Cursor columns
 * are used as 0 item id, 1 text and 2 checked flag, where 1 means ticked. itemIds maps a list
 * position to its database id, and the click listener uses it to call setChecklistState.
 */
package com.jalreza.android.medicine_036.views.tools;

import android.content.Context;
import android.database.Cursor;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A checklist of the tools: 28 Reiseapotheke, 29 Hausapotheke. Each item's tick is kept in the
 * list's _val table.
 */
public class ChecklistView extends MiddleViewTemplate {

	private final String table;
	private final int pageId;
	private final ArrayList<Integer> itemIds = new ArrayList<Integer>();

	public ChecklistView(MedicineActivity act, HashMap<String, Object> params, int screenId) {
		// Only 28 selects the Reiseapotheke; any other screenId gets the Hausapotheke texts, table
		// and ad page.
		super(act, screenId == 28 ? R.string.toolReiseapotheke : R.string.toolHausapotheke, true,
				R.string.topPanelLabelMenuBack, -1);
		table = screenId == 28 ? "tools_reiseapo" : "tools_hausapo";
		pageId = screenId == 28 ? SmartAdServerHelper.PAGE_ID_TOOLS_REISEAPOTHEKE : SmartAdServerHelper.PAGE_ID_TOOLS_HAUSAPOTHEKE;
		trackingName = screenId == 28 ? "/Tools/Reiseapotheke" : "/Tools/Hausapotheke";
		EasyTracker.getTracker().trackPageView(trackingName);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		// This reuses the tests layout for its list.
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_tests"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ListView list = (ListView) mActivity.findViewById(R.id.listViewTests);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_multiple_choice);
		list.setAdapter(adapter);
		Cursor c = mActivity.getDB().getChecklist(table);
		while (c.moveToNext()) {
			// Rows are appended in cursor order starting at 0, so c.getPosition() equals the
			// adapter index and the index into itemIds.
			itemIds.add(c.getInt(0));
			adapter.add(c.getString(1));
			list.setItemChecked(c.getPosition(), c.getInt(2) == 1);
		}
		c.close();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In multiple-choice mode the ListView toggles the item before calling this
				// listener, so isItemChecked returns the new state that gets stored.
				mActivity.getDB().setChecklistState(table, itemIds.get(position),
						((ListView) parent).isItemChecked(position));
			}
		});
		// Highlights the tools section (99910), which is also where Back leads.
		mActivity.updateNaviItemsHihglighting(99910);
	}

	@Override
	public int getSmartAdPageID() {
		return pageId;
	}

	@Override
	public void handleBackBtn() {
		mActivity.handleMenuItemSelection(99910);
	}
}
