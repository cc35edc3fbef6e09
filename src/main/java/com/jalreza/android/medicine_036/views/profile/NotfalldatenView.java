/*
 * Shows three groups of emergency data, each read from Settings under its key prefix, and opens
 * screen 22 to edit a group. edit puts the group's type and prefilled fields into savedState and
 * navigates. When this view is built again with KEY_ITEMS in its params, store writes the edited
 * values back and saves Settings before the rows are drawn, so the texts show the new data.
 * prevScreen decides where Back leads, which navigation item is highlighted and which ad page is
 * used.
 */
package com.jalreza.android.medicine_036.views.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.InputFieldDescriptor;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.DataInputScreen;
import com.jalreza.android.medicine_036.views.sdk.Settings;

import java.util.HashMap;

/**
 * Emergency data (19): notes, the user's own data and a contact person, each edited through
 * DataInputScreen (22) with its type and kept in Settings.
 */
public class NotfalldatenView extends MiddleViewTemplate {

	/** Settings keys per DataInputScreen type: single string, Meine Daten, Kontaktperson. */
	private static final String[] KEYS = { "NOTFALL_HINWEISE_", "NOTFALL_MEINE_DATEN_", "NOTFALL_KONTAKT_" };
	/**
	 * ROW_IDS and TEXT_IDS are indexed by the same type number as KEYS.
	 */
	private static final int[] ROW_IDS = { R.id.llNotfall0, R.id.llNotfall1, R.id.llNotfall2 };
	private static final int[] TEXT_IDS = { R.id.tvNotfall0, R.id.tvNotfall1, R.id.tvNotfall2 };

	private final Settings settings;
	private final int prevScreen;

	public NotfalldatenView(MedicineActivity act, HashMap<String, Object> params) {
		super(act, R.string.profilNotfalldaten, true, R.string.topPanelLabelMenuBack, -1);
		trackingName = "/MeinProfil/Notfalldaten";
		EasyTracker.getTracker().trackPageView(trackingName);
		settings = Settings.getInstance(act);
		// The returned params are expected to carry PREV_SCREEN_ID, the key saveState writes
		// before screen 22 opens. The next branch takes the id of the screen shown before, and 3
		// is the default.
		if (params != null && params.containsKey(DataInputScreen.KEY_ITEMS)) {
			store((Integer) params.get(DataInputScreen.KEY_TYPE), (InputFieldDescriptor[]) params.get(DataInputScreen.KEY_ITEMS));
			prevScreen = (Integer) params.get("PREV_SCREEN_ID");
		} else if (act.getMiddleView() != null && act.getMiddleView().savedState != null) {
			prevScreen = (Integer) act.getMiddleView().savedState.get("GLOBAL_KEY_VIEW_ID");
		} else {
			prevScreen = 3;
		}

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_notfalldaten"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for (int type = 0; type < KEYS.length; type++) {
			StringBuilder text = new StringBuilder();
			// Entries are read as prefix + 0, 1, 2 and so on up to the first missing key. Empty
			// values are skipped and the others are joined by newlines: "A", "", "B" shows as
			// "A\nB". With no text at all, the row shows the eintragen string.
			for (int i = 0; settings.getObject(KEYS[type] + i) != null; i++) {
				String value = (String) settings.getObject(KEYS[type] + i);
				if (value.length() > 0) {
					text.append(text.length() > 0 ? "\n" : "").append(value);
				}
			}
			((TextView) mActivity.findViewById(TEXT_IDS[type])).setText(text.length() > 0 ? text
					: mActivity.getString(R.string.eintragen));
			// The loop variable is copied into a final local so that the click listener can
			// capture it.
			final int inputType = type;
			mActivity.findViewById(ROW_IDS[type]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					edit(inputType);
				}
			});
		}
		mActivity.updateNaviItemsHihglighting(prevScreen);
	}

	@Override
	public int getSmartAdPageID() {
		// Screen 9 selects the PAGE_ID_ERSTE_NOTFALLDATEN ad page; any other previous screen
		// selects the profile page.
		return prevScreen == 9 ? SmartAdServerHelper.PAGE_ID_ERSTE_NOTFALLDATEN : SmartAdServerHelper.PAGE_ID_MEIN_PROFIL_NOTFALLDATEN;
	}

	private void store(int type, InputFieldDescriptor[] fields) {
		for (int i = 0; i < fields.length; i++) {
			// Field i goes to prefix + i and is written into the dictionary directly. Keys with an
			// index past fields.length keep their old values. save() then writes the whole
			// dictionary to its file.
			settings.dict.put(KEYS[type] + i, fields[i].value);
		}
		settings.save();
	}

	private void edit(int type) {
		// Any type other than the first two takes the contact prompts. The number of prompts sets
		// the number of fields.
		String[] prompts = mActivity.getResources().getStringArray(type == DataInputScreen.TYPE_SINGLE_STRING
				? R.array.notfall_prompts_hinweise : type == DataInputScreen.TYPE_MEINE_DATEN
						? R.array.notfall_prompts_meine_daten : R.array.notfall_prompts_kontakt);
		InputFieldDescriptor[] fields = new InputFieldDescriptor[prompts.length];
		for (int i = 0; i < fields.length; i++) {
			String value = (String) settings.getObject(KEYS[type] + i);
			fields[i] = new InputFieldDescriptor(type, prompts[i], value != null ? value : "");
		}
		// saveState replaces savedState with a new map, so it has to run before the puts below, or
		// they would be lost.
		saveState();
		savedState.put(DataInputScreen.KEY_TYPE, type);
		savedState.put(DataInputScreen.KEY_ITEMS, fields);
		// The first prompt also serves as the screen title, and the blood groups array feeds the
		// input screen's spinner.
		savedState.put(DataInputScreen.KEY_TITLE, prompts[0]);
		savedState.put(DataInputScreen.KEY_SPINNER_DATA, mActivity.getResources().getStringArray(R.array.blutgruppen));
		mActivity.handleMenuItemSelection(22, savedState);
	}

	@Override
	public void saveState() {
		savedState = new HashMap<String, Object>();
		savedState.put("GLOBAL_KEY_VIEW_ID", 19);
		savedState.put("PREV_SCREEN_ID", prevScreen);
	}

	@Override
	public void handleBackBtn() {
		mActivity.handleMenuItemSelection(prevScreen);
	}
}
