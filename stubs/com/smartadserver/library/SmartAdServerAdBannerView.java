/*
 * Stand-in (stubs/): part of a plain stand-in for the SmartAdServer ad library, which no registry
 * serves. It serves no ad and never reports a click.
 */
package com.smartadserver.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A banner area of a layout; it stays empty.
 */
public class SmartAdServerAdBannerView extends SmartAdServerAdView {

	public SmartAdServerAdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reset() {
	}
}
