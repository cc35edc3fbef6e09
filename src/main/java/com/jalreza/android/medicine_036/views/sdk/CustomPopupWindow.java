package com.jalreza.android.medicine_036.views.sdk;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup beside an anchor view. Its content is the subclass's root view.
 */
public class CustomPopupWindow {

	protected final View anchor;
	protected final PopupWindow window;

	public CustomPopupWindow(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		window.setTouchable(true);
		window.setOutsideTouchable(true);
	}

	/**
	 * The view the popup shows.
	 */
	public View getRootView() {
		return null;
	}

	protected void preShow() {
		window.setContentView(getRootView());
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void dismiss() {
		window.dismiss();
	}
}
