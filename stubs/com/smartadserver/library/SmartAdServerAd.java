/*
 * Stand-in (stubs/): part of a plain stand-in for the SmartAdServer ad library, which no registry
 * serves. It serves no ad and never reports a click.
 */
package com.smartadserver.library;

import android.app.Activity;
import android.util.Log;

/**
 * Asks for an ad; it serves none and tells the view's delegate that the download failed.
 */
public class SmartAdServerAd {

	public void init(SmartAdServerAdView view, Activity activity, String siteId, String pageId, String formatId,
			String master, String keyword, Object target) {
		refresh(view, activity, siteId, pageId, formatId, master, keyword, target);
	}

	public void refresh(SmartAdServerAdView view, Activity activity, String siteId, String pageId, String formatId,
			String master, String keyword, Object target) {
		Log.d("SmartAdServerAd", "no ad for page " + pageId + " format " + formatId);
		if (view != null && view.getDelegate() != null) {
			view.getDelegate().onAdDownloadFailed(view);
		}
	}
}
