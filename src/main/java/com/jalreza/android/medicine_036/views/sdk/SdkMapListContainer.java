/*
 * Fills a full-size ListView with the offices from FurMitgliederConcreteView.getAllVerwalts,
 * showing name and address per row. Row positions match that list's indices.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

/**
 * The list of the Verwaltungsstellen beside the large-screen map; its rows are their entries.
 */
public class SdkMapListContainer extends LinearLayout {

	private final ListView mapList;

	public SdkMapListContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mapList = new ListView(context);
		mapList.setAdapter(new SimpleAdapter(context, FurMitgliederConcreteView.getAllVerwalts(),
				android.R.layout.simple_list_item_2, new String[] { "vorname", "adresse" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		addView(mapList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The owner attaches its own listeners here; this class adds none.
	 */
	public ListView getMapList() {
		return mapList;
	}
}
