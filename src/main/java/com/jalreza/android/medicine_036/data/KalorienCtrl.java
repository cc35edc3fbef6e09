package com.jalreza.android.medicine_036.data;

import android.database.Cursor;

import com.jalreza.android.medicine_036.MedicineActivity;

import java.util.ArrayList;

/**
 * The calorie calculator's data: foods with their kcal, and activities with the kcal they burn
 * in ten minutes.
 */
public class KalorienCtrl {

	private final ArrayList<String> foods = new ArrayList<String>();
	private final ArrayList<Integer> foodKalories = new ArrayList<Integer>();
	private final ArrayList<String[]> activities = new ArrayList<String[]>();

	public KalorienCtrl(MedicineActivity activity) {
		DbWork db = activity.getDB();
		Cursor c = db.executeQuery("select name, kcal from foods order by id");
		while (c.moveToNext()) {
			foods.add(c.getString(0));
			foodKalories.add(c.getInt(1));
		}
		c.close();
		c = db.executeQuery("select name, kcal_per_10min from activities order by id");
		while (c.moveToNext()) {
			activities.add(new String[] { c.getString(0), c.getString(1) });
		}
		c.close();
	}

	public String[] getFoodsList() {
		return foods.toArray(new String[0]);
	}

	/**
	 * The kcal of a food, or -1 (no result) when none is chosen.
	 */
	public int getFoodKalories(int foodIndex) {
		return foodIndex >= 0 ? foodKalories.get(foodIndex) : -1;
	}

	/**
	 * Each activity: its name and the kcal it burns in ten minutes.
	 */
	public ArrayList<String[]> getActivityList() {
		return activities;
	}
}
