/*
 * Runs a search screen that looks up Berater entries by postal code, typed into inputTextPLZ or
 * taken from the last known location through Geocoder. An AsyncTask calls
 * ConnectionManager.requestSearch, stores the map in the shared results field and, on the UI
 * thread, branches on its "status" and "array" entries. One hit becomes the static beraterItem,
 * several are listed by showList, and other outcomes switch to the DEFAULT block. A chosen item
 * goes to processResult, which pins it on the activity's MapView through animateMap on large
 * screens or switches menu items otherwise.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.gesund.android.medicine_036.R;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.jalreza.android.medicine_036.ConnectionManager;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.LocationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * This class shows BeratersucheView view
 */
public class BeratersucheView extends MiddleViewTemplate {
	
	/**
	 * View Types
	 */
	public static final int MAIN = 0;
	/**
	 * View types held in current_view; showCurrentView shows llBeraterMain only for MAIN and
	 * linearLayoutDefault only for DEFAULT, so MAP or any other value hides both blocks.
	 */
	public static final int MAP = 1;
	public static final int DEFAULT = 2;

	/**
	 * Overview center in microdegrees, the unit GeoPoint takes, used by initMap when no last known
	 * location is available.
	 */
	private static final int LAT_CENTER_OVERVIEW = 48500000;
	private static final int LON_CENTER_OVERVIEW = 9700000;
	/**
	 * Zoom level that initMap sets on the map.
	 */
	private static final int ZOOM_LARGE_SCREEN = 6;

	/**
	 * Fallback coordinates in degrees that animateMap uses when the chosen entry has an empty
	 * "locy" or "locx".
	 */
	private static final float HAUPTVERWALTUNG_LAT = 48.820793F;
	private static final float HAUPTVERWALTUNG_LON = 9.270154F;
	
	/**
	 * Read only by showCurrentView, onShowKeyboard and onHideKeyboard, so each change is followed
	 * by a showCurrentView call to keep the blocks in step.
	 */
	private int current_view;

	MedicineActivity mActivity;

	// result parsed
	private static HashMap<String, String> beraterItem = new HashMap<String, String>();
	/**
	 * Written by doInBackground on a worker thread and read afterwards in onPostExecute, showList
	 * and processChoosen; its "status" is compared as text and "array" is cast to a list of
	 * HashMap entries.
	 */
	private Map<String, Object> results;
	// The results that the list shows, which a newer search does not replace under it.
	private ArrayList<Object> listedResults;
	GeoPoint sdkGeoPoint = null;
	
	private LinearLayout llBeraterMain;
	private LinearLayout linearLayoutDefault;
	private LinearLayout llDocListContainer;
	private EditText inputTextPLZ;
	private ListView listViewDocs;
	private LinearLayout linearLayout3;
	private Button buttonDefault1;
	private Button buttonDefault2;
	private Button btnSDKGetLocation;
	private FrameLayout flMap;

	// Map
	private MapView mapView;
	private MapController mapController;
	private List<Overlay> mapOverlays;
	private List<OverlayItem> overlayItems;
	private SdkItemizedOverlay itemizedOverlay;
	private Drawable marker;
	private LocationHelper locationHelper;

	/**
	 * The content layout is inflated into the activity first because setupView finds every widget
	 * through mActivity.findViewById; locationHelper is assigned only after setupView, so the
	 * initMap call inside it sees null and centers on the overview point.
	 */
	public BeratersucheView(MedicineActivity activity, HashMap<String, Object> content) {
		super(activity, R.string.topPanelLabelSDKBeratersuche, true, R.string.topPanelLabelMenuBack, -1);
		trackingName = "/SDKService/Beratersuche";
		EasyTracker.getTracker().trackPageView(trackingName);
		mActivity = activity;
		current_view = MAIN;
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(
				inflater.inflate(MedicineActivity.getLayoutId("content_sdk_beratersuche_viev"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// One drawable serves both as the default marker of SdkItemizedOverlay and as the marker
		// of each added item.
		marker = mActivity.getResources().getDrawable(R.drawable.pin_sdk);

		setupView();
		showCurrentView();
		locationHelper = LocationHelper.getInstance(mActivity);
		locationHelper.requestLocation();
		mActivity.updateNaviItemsHihglighting(11);
	}
	
	/**
	 * Exposes the item last chosen on this screen; its "id" holds the list position as text, "0"
	 * for a single hit and "-1" for the entry built in processNotFound.
	 */
	public static HashMap<String, String> getBeraterItem() {
		return beraterItem;
	}

	@Override
	public int getSmartAdPageID() {
		return SmartAdServerHelper.PAGE_ID_SDK_BERATERSUCHE;
	}

	@Override
	public String getKeyword() {
		return "beratersuche";
	}

	@Override
	public void handleBackBtn() {
		mActivity.handleMenuItemSelection(11);
	}
	
	/**
	 * Pre-activity initialisations
	 */
	private void setupView() {
		llBeraterMain = (LinearLayout) mActivity.findViewById(R.id.llBeraterMain);
		inputTextPLZ = (EditText) mActivity.findViewById(R.id.inputTextPLZ);
		// Enter in the field starts a search; the add button below reuses this listener with a
		// null view and a synthetic ACTION_DOWN Enter event.
		inputTextPLZ.setOnKeyListener(searchOnKeyListener);
		Button addBtnSearch = (Button) mActivity.findViewById(R.id.addBtnSearch);
		addBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String hint = mActivity.getString(R.string.eintragen);
				// search only if the field doesn't just show the hint
				if(!hint.equalsIgnoreCase(inputTextPLZ.getEditableText().toString()))
					searchOnKeyListener.onKey(null, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			}
		});
		
		btnSDKGetLocation = (Button) mActivity.findViewById(R.id.btnSDKGetLocation);
		btnSDKGetLocation.setOnClickListener(btnGetLocationClickListener);
		
		flMap = (FrameLayout) mActivity.findViewById(R.id.flBeraterMap);
		// Large screens attach the activity's shared MapView to flMap and configure it now; small
		// screens have no map here and instead make the input table focus the field and force the
		// soft keyboard open.
		if (MedicineActivity.is_large_screen) {
			mapView = mActivity.getMap();
			mapController = mapView.getController();
			flMap.addView(mapView, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			initMap();
		} else {
			View table = mActivity.findViewById(R.id.tableDataInput);			
			table.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					inputTextPLZ.requestFocus();
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(inputTextPLZ, InputMethodManager.SHOW_FORCED);
				}
			});
		}
		
		llDocListContainer = (LinearLayout) mActivity.findViewById(R.id.llDocListContainer);
		listViewDocs = (ListView) mActivity.findViewById(R.id.listViewDocs);
		listViewDocs.setOnItemClickListener(itemDoctorClickListener);
		// A cache color hint of 0 makes the scrolling cache transparent so rows are not drawn over
		// a solid color.
		listViewDocs.setCacheColorHint(0);
		listViewDocs.setSelector(R.drawable.answer_mid_selected);

		linearLayoutDefault = (LinearLayout) mActivity.findViewById(R.id.linearLayoutDefault);
		buttonDefault1 = (Button) mActivity.findViewById(R.id.btnDefault1);
		// Returns from the DEFAULT block to the input block.
		buttonDefault1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				current_view = MAIN;
				showCurrentView();
			}
		});

		buttonDefault2 = (Button) mActivity.findViewById(R.id.btnDefault2);
		// Shows the fixed fallback entry; on large screens processNotFound pins it on the embedded
		// map and the input block is shown again, while on small screens processResult has already
		// switched to another menu item.
		buttonDefault2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processNotFound();
				if (MedicineActivity.is_large_screen) {
					current_view = MAIN;
					showCurrentView();
				}
			}
		});
	}
	
	private void showCurrentView() {
		llBeraterMain.setVisibility((current_view == MAIN) ? View.VISIBLE : View.GONE);
		linearLayoutDefault.setVisibility((current_view == DEFAULT) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Both branches read the static beraterItem, so it must be set before this is called.
	 */
	private void processResult() {
		if (MedicineActivity.is_large_screen)
			animateMap();
		else
			mActivity.handleMenuItemSelection(35);
	}
	
	AdapterView.OnItemClickListener itemDoctorClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
			// The list index doubles as the index into the listed results, so both lists must keep
			// the same order. showList builds its adapter from that array. The index is stored as
			// text under "id".
			Integer position = index;
			ArrayList<Object> arrResults = listedResults;
			beraterItem = (HashMap<String, String>) arrResults.get(position);
			// The map is the element held in listedResults itself, so the "id" written here stays
			// in it for later clicks.
			beraterItem.put("id", position.toString());
			
			// Hides the list; it only appears again through the next showList.
			llDocListContainer.setVisibility(View.GONE);
			processResult();
		}
	};
	
	View.OnKeyListener searchOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean doSearch = false;
			// Only the down event of Enter searches, so the up event of the same key press does
			// not start a second search; other keys return false and keep their normal handling.
			if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					doSearch = true;
					break;
				}
			}

			// An empty field returns false even for Enter, so no request is made.
			if (doSearch && inputTextPLZ.getText().length() > 0) {
				hideSoftKeyboard();
				performSearch(inputTextPLZ.getText().toString());
				
				return true;
			}
			
			return false;
		}

	};
	
	private View.OnClickListener btnGetLocationClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			hideSoftKeyboard();
			
			// A null helper or no fix both lead to the dialog below instead of a search.
			Location location = null;
			if (locationHelper != null) {
				location = locationHelper.getLastKnownLocation();
			}
			
			if(location == null){ // Location not found
				
				AlertDialog alert_dialog = new AlertDialog.Builder(mActivity).create();
				alert_dialog.setMessage(mActivity.getString(R.string.arztsuche_msg_no_location));
				alert_dialog.setCancelable(true);
				alert_dialog.setButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { dialog.cancel(); } });
				alert_dialog.show();
			} else { // Location found
				//search the location with Address Class
				new AsyncTask<Location, Void, Void>( ) {
					
					@Override protected void onPreExecute() {
						mActivity.showGlobalProgressBar();
					}

					@Override
					protected Void doInBackground(Location... params) {
						
						Geocoder g = new Geocoder(mActivity);
						String plz = null;
						List<Address> adresses = null;
						try {
							// Asks for up to five addresses and keeps the postal code of the first
							// one that has one; an IOException leaves adresses null, and no postal
							// code sets results to null, which onPostExecute shows as the DEFAULT
							// block.
							adresses = g.getFromLocation(params[0].getLatitude(), params[0].getLongitude(), 5);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						if(adresses != null){
							for (int i = 0; i < adresses.size(); i++) {
								if(adresses.get(i).getPostalCode() != null){
									plz = adresses.get(i).getPostalCode();
									break;
								}
							}
						}
						
						// Get the results search from PLZ
						results = (plz == null) ? null : 
							ConnectionManager.getInstance(mActivity).requestSearch(plz);
						return null;
					}

					@Override
					protected void onPostExecute(Void object) {
						mActivity.hideGlobalProgressBar();
						if (BeratersucheView.this.results == null) {
							current_view = DEFAULT;
							showCurrentView();
						}
						else if (BeratersucheView.this.results.get("status").toString().equals("200")) {
							ArrayList<Object> arrResults = (ArrayList<Object>) BeratersucheView.this.results.get("array");
							
							if (arrResults.size() == 1) {
								beraterItem = (HashMap<String, String>) arrResults.get(0);
								beraterItem.put("id", "0");
								processResult();
							} else {
								showList();	
							}
						} else {
							// show default block
							current_view = DEFAULT;
							showCurrentView();
						}

					}
					
				}.execute(location);
			}
		}
	};


	/**
	 * Perform the search on the SDK web service<br>
	 * 
	 * @param command
	 *            the postal code to search for
	 */
	private void performSearch(final String command) {
		// Each call starts its own task writing the same results field, so the task that finishes
		// last decides what onPostExecute of both tasks reads.
		new AsyncTask<String, Void, Void>( ) {
			
			@Override protected void onPreExecute() {
				mActivity.showGlobalProgressBar();
			}

			@Override
			protected Void doInBackground(String... params) {
				results = ConnectionManager.getInstance(mActivity).requestSearch(params[0]);
				return null;
			}

			@Override
			protected void onPostExecute(Void object) {
				mActivity.hideGlobalProgressBar();
				// A null result only hides the progress bar and leaves the current block
				// unchanged.
				if (BeratersucheView.this.results != null) {
					if (BeratersucheView.this.results.get("status").toString().equals("200")) {
						ArrayList<Object> arrResults = (ArrayList<Object>) BeratersucheView.this.results.get("array");
						if (arrResults.size() == 1) {
							beraterItem = (HashMap<String, String>) arrResults.get(0);
							beraterItem.put("id", "0");
							// Both coordinates must be non-empty to show a pin; for example locy
							// "48.5" with locx "" shows the DEFAULT block.
							if(!beraterItem.get("locy").equalsIgnoreCase("") && !beraterItem.get("locx").equalsIgnoreCase("")) {
								processResult();
							} else {
								current_view = DEFAULT;
								showCurrentView();
							}
						} else {
							showList();
						}
					} else if (BeratersucheView.this.results.get("status").toString().equals("205")) {
						AlertDialog alert_dialog = new AlertDialog.Builder(mActivity).create();
						alert_dialog.setTitle(R.string.beraterMainDefaultTitle);
						alert_dialog.setMessage(mActivity.getString(R.string.in_dem_von_ihnen_gewahlten));
						alert_dialog.setCancelable(true);
						alert_dialog.setButton(mActivity.getResources().getStringArray(R.array.answers)[0],
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								processChoosen(0);
								dialog.cancel();
							}
						});
						alert_dialog.setButton2(mActivity.getResources().getStringArray(R.array.answers)[1],
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								processChoosen(1);
								dialog.cancel();
							}
						});
						alert_dialog.show();
					} else {
						// show default block
						current_view = DEFAULT;
						showCurrentView();
					}
				}
			}
			
		}.execute(command);
	}

	private void showList() {		
		try {
			// A failure to hide the keyboard is only logged so the list still appears.
			hideSoftKeyboard();
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		ArrayList<Map<String, Object>> arrayList = (ArrayList<Map<String, Object>>) results.get("array");
		// Keeps the same list the adapters are built from, so item click indices match rows.
		listedResults = (ArrayList<Object>) results.get("array");
		if (MedicineActivity.is_large_screen) {
			// from and the id array pair up by position, e.g. "plz" fills R.id.beraterPlz.
			String[] from = { "vorname", "nachname", "strasse", "nummer", "plz", "ort" };
			SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity, arrayList,
					MedicineActivity.getLayoutId("berater_map_list_item"), from, new int[] { R.id.beraterVorname, R.id.beraterNachname,
							R.id.beraterStrasse, R.id.beraterNummer, R.id.beraterPlz, R.id.beraterOrt });

			listViewDocs.setAdapter(simpleAdapter);
		} else {
			// Small screens show one text row per entry, e.g. vorname "A" and nachname "B" give "A
			// B"; a missing key becomes "null" through string concatenation.
			String[] array = new String[arrayList.size()];
			int i = 0;
			for (Map<String, Object> dictResult : arrayList) {
				array[i] = (String) dictResult.get("vorname") + " " + (String) dictResult.get("nachname");
				++i;
			}

			ArrayAdapter<String> arayadapter = new ArrayAdapter<String>(mActivity,
					MedicineActivity.getLayoutId("article_view_content_list_item"), array);
			listViewDocs.setAdapter(arayadapter);
		}
		llDocListContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Process the choosen case
	 */
	private void processChoosen(int buttonIndex) {
		// The wanted "volksbank" value is 1 - buttonIndex, so index 0 looks for "1" and index 1
		// for "0"; processResult runs for every matching entry, and the last match stays in
		// beraterItem with "id" "0".
		ArrayList<HashMap<String, String>> arrayList = (ArrayList<HashMap<String, String>>) results.get("array");
		for (HashMap<String, String> dictResult : arrayList) {
			if (dictResult.get("volksbank").equalsIgnoreCase(new Integer(1 - buttonIndex).toString())) {
				beraterItem = dictResult;
				beraterItem.put("id", "0");
				processResult();
			}

		}
	}

	/**
	 * Process the not found case
	 */
	private void processNotFound() {
		// Replaces beraterItem with a new map instead of editing the one taken from the results,
		// fills it with fixed address and coordinate values and id "-1", then shows it through
		// processResult.
		beraterItem = new HashMap<String, String>();
		beraterItem.put("vorname", "Hauptverwaltung");
		beraterItem.put("nachname", "Beispielkasse");
		beraterItem.put("adresse", "Musterstrasse 1, 12345 Musterstadt");
		beraterItem.put("strasse", "Musterstrasse");
		beraterItem.put("nummer", "1");
		beraterItem.put("plz", "12345");
		beraterItem.put("ort", "Musterstadt");
		beraterItem.put("telefon", "0123 4567-0000");
		beraterItem.put("mobil", "");
		beraterItem.put("fax", "0123 4567-0001");
		beraterItem.put("email", "info@beispielkasse.example");
		beraterItem.put("locy", "48.820792");
		beraterItem.put("locx", "9.270154");
		beraterItem.put("id", "-1");
		processResult();
	}

	/**
	 * Clears the field only while it holds the hint text, so typed input survives; large screens
	 * and the DEFAULT block are left alone.
	 */
	public void onShowKeyboard() {
		if (!MedicineActivity.is_large_screen && current_view == MAIN) {
			String hint = mActivity.getString(R.string.eintragen);
			if(hint.equalsIgnoreCase(inputTextPLZ.getEditableText().toString()))
				inputTextPLZ.setText("");
		}
	}
	
	/**
	 * Puts the hint back into an empty field with the cursor after it, the counterpart of
	 * onShowKeyboard; the add button compares against the same hint to skip a search.
	 */
	public void onHideKeyboard() {
		if (!MedicineActivity.is_large_screen && current_view == MAIN) {
			String hint = mActivity.getString(R.string.eintragen);
			if("".equalsIgnoreCase(inputTextPLZ.getEditableText().toString())) {
				inputTextPLZ.setText(hint);
				inputTextPLZ.setSelection(hint.length());
			}
		}
	}

	
	/**
	 * Needs inputTextPLZ from setupView for its window token.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputTextPLZ.getWindowToken(), 0);
	}

	// ///////////////////////////////
	//
	// Implementaion of Map
	//
	// ///////////////////////////////
	/**
	 * Prepare the map before show
	 */
	private void initMap() {
		mapView.setSatellite(false);
		mapView.setStreetView(false);
		mapView.setTraffic(false);
		mapView.setKeepScreenOn(true);
		mapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_NEVER);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapView.setBuiltInZoomControls(true);
		
		Location location = null;
		if (locationHelper != null) {
			location = locationHelper.getLastKnownLocation();
		}
			
		// Without a fix the map centers on the overview point; otherwise degrees are scaled by 1E6
		// and truncated to int, e.g. 48.820793 becomes 48820793.
		if(location == null) {
			mapController.setCenter(new GeoPoint(LAT_CENTER_OVERVIEW, LON_CENTER_OVERVIEW));	
		} else {
			mapController.setCenter(new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6)));
		}
		
		mapController.setZoom(ZOOM_LARGE_SCREEN);
		// Clears the overlays of the activity-provided MapView before this screen adds its own.
		overlayItems = new ArrayList<OverlayItem>();
		mapOverlays = mapView.getOverlays();
		mapOverlays.clear();
	}

	/**
	 * Processes the results
	 */
	private void animateMap() {
		// Rebuilds the pin each time: both lists are emptied, the single SdkItemizedOverlay is
		// created once and later only cleared, then added back, so overlayItems ends with one
		// item.
		overlayItems.clear();
		mapOverlays = mapView.getOverlays();
		mapOverlays.clear();

		if (itemizedOverlay != null) {
			itemizedOverlay.clear();
		} else {
			itemizedOverlay = new SdkItemizedOverlay(marker, mapView, MedicineActivity.is_large_screen, 35);
		}

		mapOverlays.add(itemizedOverlay);
		
		double lat;
		double lon;
		
		// Coordinates are parsed as float before the 1E6 scaling, e.g. locy "48.5" gives 48500000
		// microdegrees.
		if (!beraterItem.get("locy").equalsIgnoreCase("") && !beraterItem.get("locx").equalsIgnoreCase("")) {
			lat = Float.parseFloat(beraterItem.get("locy"));
			lon = Float.parseFloat(beraterItem.get("locx"));
		} else {
			lat = HAUPTVERWALTUNG_LAT;
			lon = HAUPTVERWALTUNG_LON;
		}
		
		GeoPoint beraterGeoPoint = new GeoPoint((int)(lat * 1E6), (int) (lon * 1E6));
		OverlayItem sightItem = new OverlayItem(beraterGeoPoint, "", "");
		overlayItems.add(sightItem);

		for (int i = 0; i < overlayItems.size(); i++)
			itemizedOverlay.addOverlay(overlayItems.get(i), marker);

		itemizedOverlay.showBeraterPopup();
		// postInvalidate schedules a redraw so the new overlay is drawn.
		mapView.postInvalidate();
	}
	
	@Override
	public void onGone() {
		// Detaches the shared MapView from flMap and dismisses the overlay popup on large screens;
		// the keyboard is hidden on every screen size.
		if (MedicineActivity.is_large_screen) {
			if (flMap != null) {
				flMap.removeAllViews();
			}

			if (itemizedOverlay != null) {
				itemizedOverlay.dismissPopup();
			}
		}
		
		hideSoftKeyboard();
	}
}
