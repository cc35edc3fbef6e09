/*
 * Stand-in (stubs/): part of a plain stand-in for the SmartAdServer ad library, which no registry
 * serves. It serves no ad and never reports a click.
 */
package com.smartadserver.library;

import android.app.Activity;

/**
 * A full-screen ad; it never shows.
 */
public class SmartAdServerAdInterstitialView extends SmartAdServerAdView {

	public SmartAdServerAdInterstitialView(Activity activity) {
		super(activity, null);
	}

	public void onAdTimerTicked() {
	}
}
