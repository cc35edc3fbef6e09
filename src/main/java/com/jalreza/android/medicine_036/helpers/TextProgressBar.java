package com.jalreza.android.medicine_036.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress bar of the doctor-search results.
 */
public class TextProgressBar extends ProgressBar {

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
