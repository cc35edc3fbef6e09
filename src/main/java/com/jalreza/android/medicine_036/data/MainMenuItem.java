package com.jalreza.android.medicine_036.data;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tile of the main menu: its database row and the views it is bound to.
 */
public class MainMenuItem {

	public int id;
	public String title;

	public ViewGroup viewGroupItem;
	public LinearLayout llImageLayout;
	public ImageView imgIcon;
	public TextView tvLabel;

	public MainMenuItem(int id, String title) {
		this.id = id;
		this.title = title;
	}
}
