/*
 * Stand-in (stubs/): a plain stand-in for the Google Analytics EasyTracker, which no registry
 * serves. It sends nothing and only logs what it is given.
 */
package com.google.android.apps.analytics.easytracking;

import android.util.Log;

public class EasyTracker {

	private static final EasyTracker tracker = new EasyTracker();

	public static EasyTracker getTracker() {
		return tracker;
	}

	public void trackPageView(String page) {
		Log.d("EasyTracker", "page view " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d("EasyTracker", "event " + category + " " + action + " " + label + " " + value);
	}
}
