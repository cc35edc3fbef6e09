package com.jalreza.android.medicine_036.views.arztsuche;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalreza.android.medicine_036.views.ArztsucheView;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * The categories wheel of the nearby search: "keine Auswahl", then the Fachgebiet and Fachklinik
 * rows under their headings. A heading (no orient id) is grey and bold: it can't be chosen.
 */
public class ArztsucheArzteWheelAdapter extends AbstractWheelTextAdapter {

	private final ArrayList<String[]> rows;

	public ArztsucheArzteWheelAdapter(Context context, ArrayList<String[]> rows) {
		super(context);
		this.rows = rows;
	}

	public int getItemsCount() {
		return rows.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return rows.get(index)[ArztsucheView.KEY_CATEGORY];
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getItem(index, convertView, parent);
		if (view != null && index > 0 && rows.get(index)[ArztsucheView.KEY_ORIENT_ID].trim().length() <= 2) {
			view.setTextColor(Color.GRAY);
			view.setTypeface(null, Typeface.BOLD);
		}
		return view;
	}
}
