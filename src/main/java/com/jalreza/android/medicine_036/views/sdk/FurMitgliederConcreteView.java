/*
 * Builds one member page, chosen by the index stored under the key "33" in params, which picks
 * both the title and the body text. Only page 2 also fills a list of offices from the
 * VERWALTUNGSSTELLEN table. Tapping an office stores its map in the static verwaltItem and opens
 * screen 36, which can read it through getVerwaltItem. getAllVerwalts turns the table into fresh
 * maps on each call, and the list here, the tap and SdkMapListContainer all rely on its row order.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A page for members (33): Adressänderung, Bankverbindung, Verwaltungsstellen, Gesundheitstelefon,
 * 24-Stunden-Notruf, Bescheinigung. The Verwaltungsstellen page lists the offices; an office
 * opens on the map (36).
 */
public class FurMitgliederConcreteView extends MiddleViewTemplate {

	/**
	 * The index of the Verwaltungsstellen page in TITLES and in the fur_mitglieder_texts array.
	 */
	private static final int PAGE_VERWALTUNGSSTELLEN = 2;
	private static final int[] TITLES = { R.string.topPanelLabelSDKMitgliederAdressanderung,
			R.string.topPanelLabelSDKMitgliederAnderungBankverbindung, R.string.topPanelLabelSDKMitgliederVerwaltungsstellen,
			R.string.topPanelLabelSDKMitgliederGesundheitstelefon, R.string.topPanelLabelSDKMitgliederStundenNotrufservice,
			R.string.topPanelLabelSDKMitgliederBescheinigung };
	/** The offices: id, name, address, phone, fax, latitude, longitude. Office 4 is MH Plus. */
	private static final String[][] VERWALTUNGSSTELLEN = {
			{ "0", "Hauptverwaltung", "Musterstrasse 1, 12345 Musterstadt", "0123 4567-0000", "0123 4567-0001", "48.820792", "9.270154" },
			{ "1", "Verwaltungsstelle Stuttgart", "Königstraße 20, 70173 Stuttgart", "0711 998877-0", "0711 998877-1", "48.7784", "9.1800" },
			{ "2", "Verwaltungsstelle Ulm", "Münsterplatz 3, 89073 Ulm", "0731 445566-0", "0731 445566-1", "48.3984", "9.9916" },
			{ "3", "Verwaltungsstelle Heilbronn", "Kaiserstraße 8, 74072 Heilbronn", "07131 33221-0", "07131 33221-1", "49.1427", "9.2109" },
			{ "4", "MH Plus Verwaltungsstelle", "Bahnhofstraße 12, 72764 Reutlingen", "07121 55443-0", "07121 55443-1", "48.4914", "9.2043" } };

	/**
	 * Static so that it outlives this view when screen 36 takes over. It stays null until a row is
	 * tapped.
	 */
	private static HashMap<String, String> verwaltItem;

	private final int page;

	public FurMitgliederConcreteView(MedicineActivity act, HashMap<String, Object> params) {
		// params must hold an Integer under "33", in the range 0 to 5, the length of TITLES.
		super(act, TITLES[(Integer) params.get("33")], true, R.string.topPanelLabelMenuBack, -1);
		page = (Integer) params.get("33");
		trackingName = "/SDKService/FürMitglieder/" + page;
		EasyTracker.getTracker().trackPageView(trackingName);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_fur_mitglieder"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((TextView) mActivity.findViewById(R.id.tvMitgliederText))
				.setText(mActivity.getResources().getStringArray(R.array.fur_mitglieder_texts)[page]);
		if (page == PAGE_VERWALTUNGSSTELLEN) {
			ListView list = (ListView) mActivity.findViewById(R.id.lvVerwaltungsstellen);
			// Rows show the office name (the "vorname" key) above its address.
			list.setAdapter(new SimpleAdapter(mActivity, getAllVerwalts(), android.R.layout.simple_list_item_2,
					new String[] { "vorname", "adresse" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list was built from the same table, so position n of the list is office
					// n here.
					verwaltItem = getAllVerwalts().get(position);
					// saveState runs before navigating, so that this page index can be restored
					// when the user comes back from the map.
					saveState();
					mActivity.handleMenuItemSelection(36);
				}
			});
		}
		mActivity.updateNaviItemsHihglighting(11);
	}

	/**
	 * Each office becomes a map with the same keys. Latitude, column 5, is stored under "locy" and
	 * longitude, column 6, under "locx".
	 */
	public static List<HashMap<String, String>> getAllVerwalts() {
		List<HashMap<String, String>> all = new ArrayList<HashMap<String, String>>();
		for (String[] office : VERWALTUNGSSTELLEN) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("id", office[0]);
			item.put("vorname", office[1]);
			item.put("adresse", office[2]);
			item.put("telefon", office[3]);
			item.put("fax", office[4]);
			item.put("locy", office[5]);
			item.put("locx", office[6]);
			all.add(item);
		}
		return all;
	}

	/**
	 * The office chosen last.
	 */
	public static HashMap<String, String> getVerwaltItem() {
		return verwaltItem;
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_SDK_FUR_MITGLIEDER;
	}

	@Override
	public void saveState() {
		savedState = new HashMap<String, Object>();
		savedState.put("GLOBAL_KEY_VIEW_ID", 33);
		// The page index goes under the same key "33" that the constructor reads.
		savedState.put("33", page);
	}

	@Override
	public void handleBackBtn() {
		// Back always leads to screen 32, whatever page is shown.
		mActivity.handleMenuItemSelection(32);
	}
}
