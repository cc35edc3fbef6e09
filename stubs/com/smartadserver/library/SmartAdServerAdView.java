/*
 * Stand-in (stubs/): part of a plain stand-in for the SmartAdServer ad library, which no registry
 * serves. It serves no ad and never reports a click.
 */
package com.smartadserver.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An ad area; it stays empty.
 */
public class SmartAdServerAdView extends View {

	public interface SmartAdServerAdViewDelegate {
		void onAdImageDownloadComplete(SmartAdServerAdView bannerView, boolean isReady);

		void onAdImageDownloadFailed(SmartAdServerAdView bannerView, boolean isReady);

		void onClick(SmartAdServerAdView bannerView, String url);

		void onAdDownloadComplete(SmartAdServerAdView bannerView);

		void onAdDownloadFailed(SmartAdServerAdView bannerView);
	}

	private SmartAdServerAdViewDelegate delegate;

	public SmartAdServerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDelegate(SmartAdServerAdViewDelegate delegate) {
		this.delegate = delegate;
	}

	public SmartAdServerAdViewDelegate getDelegate() {
		return delegate;
	}
}
