package com.jalreza.android.medicine_036.views.test;

import android.database.Cursor;

/**
 * A bio parameter of a set, from the current row of DbWork.getBioparams: its slot pos in the
 * set, its label and range, and the user's value (-1 unset; for a text parameter 0 male,
 * 1 female).
 */
public class BioParameter {

	public int id;
	public int pos;
	public String text;
	public boolean is_text;
	public int min_value;
	public int max_value;
	public int value;

	public BioParameter(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		pos = c.getInt(c.getColumnIndex("pos"));
		text = c.getString(c.getColumnIndex("text"));
		is_text = c.getInt(c.getColumnIndex("is_text")) == 1;
		min_value = c.getInt(c.getColumnIndex("min_value"));
		max_value = c.getInt(c.getColumnIndex("max_value"));
		value = c.getInt(c.getColumnIndex("value"));
	}
}
