package com.jalreza.android.medicine_036.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layer over a whole screen that takes taps outside a confirm button.
 */
public class AbsoluteLayout extends FrameLayout {

	public AbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
