package com.jalreza.android.medicine_036.views.test;

import android.database.Cursor;

/**
 * An answer of a test question, from the current row of DbWork.getAnsvers; checked when the
 * user chose it.
 */
public class Answer {

	public int question_id;
	public int number;
	public String text;
	public int score;
	public String result_description;
	public boolean checked = false;

	public Answer(Cursor c) {
		question_id = c.getInt(c.getColumnIndex("question_id"));
		number = c.getInt(c.getColumnIndex("number"));
		text = c.getString(c.getColumnIndex("text"));
		score = c.getInt(c.getColumnIndex("score"));
		result_description = c.getString(c.getColumnIndex("result_description"));
	}
}
