package com.jalreza.android.medicine_036;

import android.app.Application;

/**
 * The application. It knows whether the app's data lives on the SD card, as DataBaseHelper
 * reads it from the same preference.
 */
public class GesundApp extends Application {

	private static GesundApp instance;

	public boolean isSDCardPresent;

	public static GesundApp getApplication() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		isSDCardPresent = getSharedPreferences("gesundapp.data", 0).getBoolean("GESUNDAPP.KEY.ISSDCARD", false);
	}
}
