/*
 * Drives a doctor-search screen with four substates (main menu, near-by category list, detail
 * form, and a map/list of results), switching between them by layout visibility in setupState. The
 * constructor inflates the content layout and loads the category lists from ArzteKategorienCtrl.
 * It then starts a SpottingTask, which reads the last known location, reverse-geocodes it into
 * addresses and shows them in tvStandort. Near-by searches need those addresses for a postcode,
 * while detail searches use the form fields; both run ArzteSearchTask, which stores the server
 * answer in results and, when its "Array" list is non-empty, enters the map state, where
 * addMapOverlays turns that list into markers and list rows. Fields such as myLocation, addresses,
 * results and spanishResults are written on background threads and read on the UI thread.
 */
package com.jalreza.android.medicine_036.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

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
import com.jalreza.android.medicine_036.data.ArzteKategorienCtrl;
import com.jalreza.android.medicine_036.data.ArztsucheItemizedOverlay;
import com.jalreza.android.medicine_036.data.helpers.SmartAdServerHelper;
import com.jalreza.android.medicine_036.helpers.LocationHelper;
import com.jalreza.android.medicine_036.helpers.TextProgressBar;
import com.jalreza.android.medicine_036.views.arztsuche.ArztsucheArzteWheelAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class ArztsucheView extends MiddleViewTemplate 
{
	/**
	 * Substate values: they index llMain and are held in mState, which is -1 until the first
	 * setupState call.
	 */
	final int STATE_MAIN    = 0;
	final int STATE_ARZTE   = 1;
	final int STATE_DETAIL  = 2;
	final int STATE_KARTE   = 3;
	
	final int MSG_ADD_DOCTOR = 30;
	final int MSG_HIDE_PROGRESS = 31;
	final String MSG_KEY_DOCTOR = "doctor";
	
	/**
	 * Column indexes into each String[] row returned by ArzteKategorienCtrl: the display name and
	 * the orient ID.
	 */
	public static final int KEY_CATEGORY = 0;
	public static final int KEY_ORIENT_ID = 2;
	
	/**
	 * Fallback coordinates in degrees, used by addOverlayItem when a result lacks latitude or
	 * longitude, so that such a result still gets a marker.
	 */
	private final static float HAUPTVERWALTUNG_LAT = 48.820797f;
	private final static float HAUPTVERWALTUNG_LON = 9.270146f;
	
	/**
	 * Map center used by initMap when myLocation is null, given in microdegrees as GeoPoint
	 * expects.
	 */
	private final static int LAT_CENTER_OVERVIEW = 48500000;
	private final static int LON_CENTER_OVERVIEW = 9700000;
	private final static int LAT_CENTER_OVERVIEW_ESP = 4042186;
	private final static int LON_CENTER_OVERVIEW_ESP = -3697815;
	
	/**
	 * Zoom level applied by initMap whether or not a location is known.
	 */
	private final static int ZOOM_OVERVIEW         = 16;
	private final static int ZOOM_OVERVIEW_SPANISH = 7;
	
	private TextView tvDoctoraliaLabel;
	
	/**
	 * Current substate; -1 means nothing has been set up yet, so disposePreviousState has no
	 * layout to hide.
	 */
	private int mState;
	/**
	 * Substate that handleBackBtn returns to from the map. The map state keeps the state it was
	 * entered from, while every other state stores itself here.
	 */
	private int mArztsuchePrevSubstate;
	
	/**
	 * Raw answer of the last ArzteSearchTask; its "Array" entry holds the hit maps read by
	 * ArzteSearchTask.onPostExecute and addMapOverlays.
	 */
	private Map<String, Object> results;
	private ArrayList<HashMap<String, Object>> spanishResults;
	
	
	private ArzteKategorienCtrl arzteKategorienCtrl;
	private TextView           tvStandort;
	
	/**
	 * Names shown on the near-by wheel; allCategoriesOrientIDs maps the same wheel position to its
	 * orient ID.
	 */
	private String[] allCategories;
	private Map<Integer, Object> allCategoriesOrientIDs;
	
	private String[] fachgebietCategories;
	/**
	 * Maps a Fachgebiet name to its orient ID, so the search button can turn the field text back
	 * into an ID.
	 */
	private Map<String, Object> fachgebietOrientIDs;
	/**
	 * Last confirmed wheel position, used to preselect the wheel when the field is focused again.
	 */
	private int fachgebietPosition = 0;       // used to preselect the wheel
	
	private String[] fachklinikCategories;
	private Map<String, Object> fachklinikOrientIDs;
	private int fachklinikPosition = 0;       // used to preselect the wheel
	
	/**
	 * One layout per substate, indexed by the STATE constants and filled by setupGenericView.
	 */
	private LinearLayout[] llMain;
	private FrameLayout flMap;
	private RelativeLayout rlMapBottomBar;
	private View rlMapInfo;
	private RelativeLayout rlMapTransparentBar;
	private LinearLayout llListe;
	private LinearLayout llKarte;
	private View         vDummyFocus;
	  
	private LinearLayout  llArzteWheelAndPanel;
	private LinearLayout  llDetailWheelAndPanel;
	private TextView      tvPlzOrt;
	private TextView      tvFachgebiet;
	private EditText      etName;
	private EditText      etPlzOrt;
	private EditText      etFachgebiet;
	private EditText      etFachklinik;
	private Button        btnMainArzte;
	private Button        btnMainDetail;
	private Button        btnArzteAuswahlen;
	private Button        btnDetailAuswahlen;
	private Button        btnDetailZuruck;
	private Button        btnDetailWeiter;
	private Button        btnSuchen;
	private ListView      lvArzte;
	private ListView      lvListe;
	private TableLayout   tableWeitere;
	TextProgressBar       progressBarArztsuche;	
	  
	private WheelView       wheelArzte;
	private WheelView       wheelDetail;
	
	/**
	 * Parallel resource arrays: the near-by list shows arzte[i], and a tap on row i searches with
	 * arzte_ids[i].
	 */
	private String[] arzte;
	private String[] arzte_ids;
	private LayoutInflater inflater;
	private View[] tabButtons;
	private ImageButton btHideArrow;
	/**
	 * Set by SpottingTask. It is reset to null on each run, while addresses is only replaced after
	 * a successful geocode, so addresses can outlive a lost fix.
	 */
	private Location myLocation;
	private LocationHelper locationHelper;
	private List<OverlayItem>  overlayItems;
	private List<Address>      addresses = null;
	/**
	 * Result maps in the order their markers were added. They are shared with the overlay and the
	 * list adapter, so list row i and overlay item i are the same doctor.
	 */
	private List<Map<String, ?>> entries;
	private ArztsucheItemizedOverlay itemizedOverlay;
	
	
	
	private MapView            mapView;
	private List<Overlay>      mapOverlays;
	private MapController      mapController;
	/**
	 * True for a near-by search and false for a detail search; it is handed to the overlay when
	 * the map state is set up.
	 */
	private boolean bConsiderUserCoords;
	
	
	/**
	 * The order of the steps matters: the categories must be loaded before any wheel is filled,
	 * tvStandort and llMain must be set before setupState uses them, and SpottingTask(false) asks
	 * the helper for a fresh location before reading one.
	 */
	public ArztsucheView(MedicineActivity activity, HashMap<String, Object> bundle)
	{
		super(activity, R.string.topPanelLabelArztsuche, true, R.string.topPanelLabelMenuBack, -1);	    		
		
		mState = -1;
		mArztsuchePrevSubstate = 0;
		
		
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The shared content container is emptied so that only this screen's layout stays in it.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_arztsuche"), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		Resources res            = mActivity.getResources();
		this.arzte               = res.getStringArray(R.array.arzte_array);
		this.arzte_ids           = res.getStringArray(R.array.arzte_keys);
		this.arzteKategorienCtrl = new ArzteKategorienCtrl(mActivity);
		getAllCategories();
		this.tvStandort  = (TextView) mActivity.findViewById(R.id.tvArztsucheStandort);
		
		setupGenericView();
		setupState(STATE_MAIN);
		
		new SpottingTask(false).execute();
		
		mActivity.updateNaviItemsHihglighting(12);
	}
	
	
	@Override
	public int getSmartAdPageID()
	{
		return SmartAdServerHelper.PAGE_ID_ARZTSUCHE;
	}
	
	
	@Override
	public String getKeyword()
	{
		return "";
	}
	
	
	/**
	 * Repeats the spotting without requesting a new location: it reads the helper's last known
	 * location and geocodes it again, refreshing tvStandort and addresses.
	 */
	public void locationWasUpdated()
	{
		new SpottingTask(true).execute();
	}

	
	/**
	 * Must run before setupState, which indexes llMain by state.
	 */
	private void setupGenericView()
	{
		// 0 - Main View
		// 1 - Arzte View
		// 2 - Detail View
		// 3 - Karte/Liste View
		this.llMain = new LinearLayout[4];
		this.llMain[STATE_MAIN] = (LinearLayout) mActivity.findViewById(R.id.llArztsucheMain);
		this.llMain[STATE_ARZTE] = (LinearLayout) mActivity.findViewById(R.id.llArztsucheArzte);
		this.llMain[STATE_DETAIL] = (LinearLayout) mActivity.findViewById(R.id.llArztsucheDetail);
		this.llMain[STATE_KARTE] = (LinearLayout) mActivity.findViewById(R.id.llArztsucheKarteAndListe);
	}
	
	
	/**
	 * Hides the old layout, looks up and wires the new state's widgets, shows the new layout and
	 * only then records mState, so code in a case still sees the old state in mState. Asking for
	 * the current state again does nothing.
	 */
	private void setupState(int state)
	{
		if(state == mState)
			System.out.println("Tries to setup for an existing state, so return");
		else
		{		
			disposePreviousState(state);
					
			switch(state)
			{
				case STATE_MAIN:
					trackingName = "/Arztsuche";
					EasyTracker.getTracker().trackPageView(trackingName);
					LinearLayout ll0 = this.llMain[STATE_MAIN];
					this.tvStandort.setVisibility(View.VISIBLE);
					this.btnMainArzte = (Button)ll0.findViewById(R.id.btnArztsucheArzte);
					this.btnMainArzte.setOnClickListener(mBtnMainArzteListener);
					this.btnMainDetail = (Button)ll0.findViewById(R.id.btnArztsucheDetail);
					this.btnMainDetail.setOnClickListener(mBtnMainDetailListener);
					this.mArztsuchePrevSubstate = state;
					ll0.setVisibility(View.VISIBLE);
					break;
				
				case STATE_ARZTE:
					trackingName = "/Arztsuche/Nahsuche";
					EasyTracker.getTracker().trackPageView(trackingName);
					LinearLayout ll1 = this.llMain[STATE_ARZTE];
					this.tvStandort.setVisibility(View.VISIBLE);
					this.lvArzte = (ListView) mActivity.findViewById(R.id.lvArztsucheArzteList);
					// A transparent cache color hint keeps the list's background drawable visible
					// while the list scrolls.
					this.lvArzte.setCacheColorHint(0);
					this.lvArzte.setBackgroundResource(R.drawable.article_gallery_item_border);
					View viewBorder = (View)this.lvArzte.getParent();
					viewBorder.setPadding(15, 15, 15, 15);
					this.tableWeitere = (TableLayout)ll1.findViewById(R.id.tableArztsucheWeitere);
					this.tableWeitere.setOnClickListener(onArzteWeitereClickListener);
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, MedicineActivity.getLayoutId("test_list_item"), R.id.testName);
					// Notifications are off while the items are added, so the adapter does not
					// signal a change after each add; they are switched back on once all items are
					// in.
					adapter.setNotifyOnChange(false);
					for(int i=0; i<this.arzte.length; i++)
					{
						adapter.add(this.arzte[i]);
					}
					adapter.setNotifyOnChange(true);
					
					this.lvArzte.setAdapter(adapter);
					this.lvArzte.setOnItemClickListener(onArzteItemClickListener);		
					
					this.btnArzteAuswahlen = (Button)mActivity.findViewById(R.id.btnArztsucheArzteAuswahlen);
					this.btnArzteAuswahlen.setOnClickListener(onArzteAuswahlenListener);
					
					this.llArzteWheelAndPanel = (LinearLayout) mActivity.findViewById(R.id.llArztsucheArzteWheelAndPanel);
					this.wheelArzte           = (WheelView)mActivity.findViewById(R.id.wheelArzteKategorien);
					// Taken off first, so entering the state again does not add them twice.
					this.wheelArzte.removeChangingListener(wheelArzteChangeListener);
					this.wheelArzte.removeScrollingListener(wheelArzteScrollListener);
					this.wheelArzte.removeClickingListener(wheelArzteClickListener);
					this.wheelArzte.addChangingListener(wheelArzteChangeListener);
					this.wheelArzte.addScrollingListener(wheelArzteScrollListener);
					this.wheelArzte.addClickingListener(wheelArzteClickListener);
					
					this.mArztsuchePrevSubstate = state;
					ll1.setVisibility(View.VISIBLE);
					break;
					
				case STATE_DETAIL:
					trackingName = "/Arztsuche/Detailsuche";
					EasyTracker.getTracker().trackPageView(trackingName);
					LinearLayout ll2 = this.llMain[STATE_DETAIL];
					this.tvStandort.setVisibility(View.VISIBLE);
					this.vDummyFocus      = ll2.findViewById(R.id.view2);
					this.etName           = (EditText)ll2.findViewById(R.id.etArztsucheName);
					this.tvPlzOrt         = (TextView)ll2.findViewById(R.id.tvArztsuchePlzOrt);
					this.etPlzOrt         = (EditText)ll2.findViewById(R.id.etArztsuchePlzOrt);
					this.tvFachgebiet     = (TextView)ll2.findViewById(R.id.tvArztsucheFachgebiet);
					this.etFachgebiet     = (EditText)ll2.findViewById(R.id.etArztsucheFachgebiet);
					this.etFachgebiet.setOnFocusChangeListener(onFachgebietFocusChangeListener);
					this.etFachklinik     = (EditText)ll2.findViewById(R.id.etArztsucheFachklinik);
					this.etFachklinik.setOnFocusChangeListener(onFachklinikFocusChangeListener);
					
					this.etName.addTextChangedListener(textChangedListener);
					this.etPlzOrt.addTextChangedListener(textChangedListener);
					this.etFachgebiet.addTextChangedListener(textChangedListener);
					this.etFachklinik.addTextChangedListener(textChangedListener);
					  
					this.llDetailWheelAndPanel = (LinearLayout) mActivity.findViewById(R.id.llArztsucheDetailWheelAndPanel);
					this.wheelDetail  = (WheelView)mActivity.findViewById(R.id.wheelDetailArzteKategorien);
					this.wheelDetail.removeChangingListener(wheelDetailChangeListener);
					this.wheelDetail.removeScrollingListener(wheelDetailScrollListener);
					this.wheelDetail.removeClickingListener(wheelDetailClickListener);
					this.wheelDetail.addChangingListener(wheelDetailChangeListener);
					this.wheelDetail.addScrollingListener(wheelDetailScrollListener);
					this.wheelDetail.addClickingListener(wheelDetailClickListener);
					
					this.btnDetailAuswahlen         = (Button)mActivity.findViewById(R.id.btnArztsucheDetailAuswahlen);
					this.btnDetailAuswahlen.setOnClickListener(onDetailAuswahlenListener);
					this.btnDetailZuruck = (Button)this.llDetailWheelAndPanel.findViewById(R.id.btnArztsucheEditBack);
					this.btnDetailZuruck.setOnClickListener(onDetailEditBackListener);
					this.btnDetailWeiter = (Button)this.llDetailWheelAndPanel.findViewById(R.id.btnArztsucheEditNext);
					this.btnDetailWeiter.setOnClickListener(onDetailEditNextListener);
					this.btnSuchen                  = (Button)ll2.findViewById(R.id.btnArztsucheDetailSuchen);
					this.btnSuchen.setOnClickListener(mBtnSuchenListener);
					
					this.mArztsuchePrevSubstate = state;
					ll2.setVisibility(View.VISIBLE);
					
					// Focus goes to a dummy view so that neither wheel-backed field gets focus on
					// entry (focus on one of them opens the wheel). The keyboard is hidden, and
					// the search button is set from the current field text.
					vDummyFocus.requestFocus();
					hideKeyboard();
					updateSearchButton();
					
					break;
					
				case STATE_KARTE:
					trackingName = "/Arztsuche/Liste";
					EasyTracker.getTracker().trackPageView(trackingName);
					// Both page views are tracked on entry, since the Karte tab is marked active
					// below.
					EasyTracker.getTracker().trackPageView("/Arztsuche/Karte");
					LinearLayout ll3 = this.llMain[STATE_KARTE];
					this.tvStandort.setVisibility(View.GONE);
					
					this.llListe = (LinearLayout) mActivity.findViewById(R.id.llArztsucheList);
					this.llKarte = (LinearLayout) mActivity.findViewById(R.id.llArztsucheMap);
					progressBarArztsuche = (TextProgressBar)ll3.findViewById(R.id.progressBarArztsuche);
					View tabs = mActivity.findViewById(R.id.llArztsucheTabs);
					
					lvListe           = (ListView) mActivity.findViewById(R.id.lvArztsucheList);
					// Keys of each result map, bound in order to the seven text views of a list
					// row.
					String[] from = new String[] {"L_Title", "L_FirstName", "L_LastName", "L_AdditionalName", "L_Street", "L_ZipCode", "L_Place"};
					
					
					tabButtons = new View[2];
					tabButtons[0] = tabs.findViewById(R.id.btnArztsucheTab0);
					tabButtons[1] = tabs.findViewById(R.id.btnArztsucheTab1);
					tabButtons[0].setOnClickListener(tabButtonsListener);
					tabButtons[1].setOnClickListener(tabButtonsListener);
					tabButtons[1].setBackgroundResource(R.drawable.tab_view_active_background); // Karte
					
					flMap                   = (FrameLayout) mActivity.findViewById(R.id.flArztsucheMap);
					rlMapBottomBar 			= (RelativeLayout) ll3.findViewById(R.id.rlArztsucheBottomBar);
					rlMapInfo	   			= ll3.findViewById(R.id.rlArztsucheMapInfo);
					rlMapTransparentBar	    = (RelativeLayout) ll3.findViewById(R.id.rlArztsucheTransparentBar);
					mapView 				= mActivity.getMap();
					mapController           = mapView.getController();
					flMap.addView(mapView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					// Must precede the SimpleAdapter below: addMapOverlays creates the new entries
					// list and fills it, and the adapter has to get that list rather than an
					// earlier one.
					this.initMap();
					
					SimpleAdapter adapter1 = new SimpleAdapter(mActivity, entries, MedicineActivity.getLayoutId("arztsuche_list_item"), from, new int[] {R.id.arztsucheTitle, R.id.arztsucheFirstName, R.id.arztsucheLastName, R.id.arztsucheAdditionalName, R.id.arztsucheStrasse , R.id.arztsuchePlz , R.id.arztsucheOrt});
					lvListe.setAdapter(adapter1);
					// A tap on a row switches to the map tab and highlights the marker at the same
					// index, which works because entries and overlay items are added in the same
					// order.
					lvListe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)	{
							tabButtons[1].performClick();
							ArztsucheView.this.itemizedOverlay.highlightItem(position);
						}
					});
					
					btHideArrow = (ImageButton) mActivity.findViewById(R.id.ibtArztsucheHideArrow); 
					btHideArrow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The hide arrow toggles the info panel between VISIBLE and GONE.
							if(rlMapInfo.getVisibility() == View.VISIBLE)
							{
								rlMapInfo.setVisibility(View.GONE);
							}
							else
							{
								rlMapInfo.setVisibility(View.VISIBLE);
							}
						}
					});
					
					// mState still holds the state this map was entered from (it is updated at the
					// end of setupState). That state becomes the back target, so back from a
					// detail search returns to STATE_DETAIL.
					this.mArztsuchePrevSubstate = this.mState;
					ll3.setVisibility(View.VISIBLE);
					
					// itemizedOverlay was just rebuilt by initMap, so the flag from the last
					// search is applied to the new overlay.
					this.itemizedOverlay.setConsiderUserCoords(bConsiderUserCoords);
					break;
			}
			
			this.mState = state;
		}
	}
	
	/**
	 * Tapping an item selects it and, if its position is clickable, acts as pressing the choose
	 * button. Tapping an item that is not clickable neither selects it nor searches.
	 */
	OnWheelClickedListener wheelArzteClickListener = new OnWheelClickedListener() {
        public void onItemClicked(WheelView wheel, int itemIndex) {
            if(isClickableArztsuchePosition(itemIndex)) {
            	wheel.setCurrentItem(itemIndex);
            	btnArzteAuswahlen.performClick();
            }
        }
    };
	
    /**
     * On the detail wheel a tap only selects. The choice is committed by the choose, back or next
     * buttons.
     */
    OnWheelClickedListener wheelDetailClickListener = new OnWheelClickedListener() {
        public void onItemClicked(WheelView wheel, int itemIndex) {
            wheel.setCurrentItem(itemIndex);
        }
    };
	  
	    
	/**
	 * bChanged is true only when the tapped tab's panel was hidden before, so a page view is
	 * tracked only on a real switch. For example, tapping Liste while the list is already visible
	 * tracks nothing, but still reapplies the visibility and backgrounds.
	 */
	OnClickListener tabButtonsListener = new OnClickListener() {			
		@Override
		public void onClick(View v) {

			boolean bChanged =
			(v.getId() == R.id.btnArztsucheTab0 && llListe.getVisibility() == View.GONE) ||
			(v.getId() == R.id.btnArztsucheTab1 && llKarte.getVisibility() == View.GONE);
			
			llListe.setVisibility(v.getId() == R.id.btnArztsucheTab0 ? View.VISIBLE : View.GONE);
			llKarte.setVisibility(v.getId() == R.id.btnArztsucheTab1 ? View.VISIBLE : View.GONE);			
			tabButtons[0].setBackgroundResource(v.getId() == R.id.btnArztsucheTab0 ? R.drawable.tab_view_active_background : R.drawable.tab_view_background); // Liste
			tabButtons[1].setBackgroundResource(v.getId() == R.id.btnArztsucheTab1 ? R.drawable.tab_view_active_background : R.drawable.tab_view_background); // Karte
			
			if(bChanged) {
				EasyTracker.getTracker().trackPageView(v.getId() == R.id.btnArztsucheTab0 ? "/Arztsuche/Liste"  : "/Arztsuche/Karte");
			}
		}
	};	
	
    /**
     * Reads three category lists, copies the names into arrays for the wheels and the orient IDs
     * into maps. Must run before any wheel adapter or ID lookup uses these fields.
     */
    private void getAllCategories() {
    	ArrayList<String[]> categories;

    	categories = this.arzteKategorienCtrl.getAllLists();
    	this.allCategories = new String[categories.size()];
    	this.allCategoriesOrientIDs = new HashMap<Integer, Object>();
	    for(int i=0; i<categories.size();i++) {
    		// Column KEY_CATEGORY of each row is the display name and column KEY_ORIENT_ID the
    		// orient ID. allCategories is keyed by wheel position; the two lists below are keyed by
    		// name, so a repeated name keeps only its last ID.
    		this.allCategories[i]                                     = categories.get(i)[KEY_CATEGORY];
    		this.allCategoriesOrientIDs.put(i, categories.get(i)[KEY_ORIENT_ID]);
    	}
	    
    	// Keying by name lets mBtnSuchenListener turn the field text into an ID. Text that matches
    	// no name gives null.
    	categories = this.arzteKategorienCtrl.getFachgebietList();
    	this.fachgebietCategories = new String[categories.size()];
    	this.fachgebietOrientIDs = new HashMap<String, Object>();
	    for(int i=0; i<categories.size();i++) {
    		this.fachgebietCategories[i]                                     = categories.get(i)[KEY_CATEGORY];
    		this.fachgebietOrientIDs.put(categories.get(i)[KEY_CATEGORY], categories.get(i)[KEY_ORIENT_ID]);
	    }
	    
    	categories = this.arzteKategorienCtrl.getFachklinikList();
    	this.fachklinikCategories = new String[categories.size()];
    	this.fachklinikOrientIDs = new HashMap<String, Object>();
	    for(int i=0; i<categories.size();i++) {
    		this.fachklinikCategories[i]                                     = categories.get(i)[KEY_CATEGORY];
    		this.fachklinikOrientIDs.put(categories.get(i)[KEY_CATEGORY], categories.get(i)[KEY_ORIENT_ID]);
    	}
    }
    
    /**
     * Any edit in the four detail fields re-evaluates whether searching is allowed.
     */
    private TextWatcher textChangedListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			updateSearchButton();
		}
	};
	
    
    /**
     * Focus on Fachgebiet opens the wheel instead of the keyboard. The wheel is loaded with the
     * Fachgebiet names and preselected at the last confirmed position. Zuruck is disabled because
     * this is the first of the two wheel fields, and Weiter leads on to Fachklinik. Losing focus
     * only refreshes the search button.
     */
    private OnFocusChangeListener onFachgebietFocusChangeListener = new OnFocusChangeListener() {			
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				hideKeyboard();
				
				btnDetailZuruck.setEnabled(false);
				btnDetailWeiter.setEnabled(true);
				
				// Names are left-aligned on one line, and long ones are cut with an ellipsis at
				// the end.
				ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mActivity, fachgebietCategories) {
                	@Override
                	protected void configureTextView(TextView view) {
        				super.configureTextView(view);
        				view.setGravity(Gravity.LEFT);
        				view.setSingleLine();
        				view.setEllipsize(TextUtils.TruncateAt.END);
        			}
                };
				adapter.setTextSize(24);
				wheelDetail.setViewAdapter(adapter); 
				wheelDetail.setCurrentItem(fachgebietPosition);
				
				llDetailWheelAndPanel.setVisibility(View.VISIBLE);
				// The bottom panel stays hidden while the wheel panel is open. Confirming, or
				// pressing back, shows it again.
				mActivity.hideBottomPanel();
			} else {
				updateSearchButton();
			}
		} 
	};
	
	/**
	 * Mirror of the Fachgebiet listener for the second field: Weiter is disabled because this is
	 * the last wheel field, and Zuruck leads back to Fachgebiet.
	 */
	private OnFocusChangeListener onFachklinikFocusChangeListener = new OnFocusChangeListener() {			
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				hideKeyboard();
				
				btnDetailZuruck.setEnabled(true);
				btnDetailWeiter.setEnabled(false);
				
				ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mActivity, fachklinikCategories) {
                	@Override
                	protected void configureTextView(TextView view) {
        				super.configureTextView(view);
        				view.setGravity(Gravity.LEFT);
        				view.setSingleLine();
        				view.setEllipsize(TextUtils.TruncateAt.END);
        			}
                };
				adapter.setTextSize(24);
				wheelDetail.setViewAdapter(adapter); 
				wheelDetail.setCurrentItem(fachklinikPosition);
				
				llDetailWheelAndPanel.setVisibility(View.VISIBLE);
				mActivity.hideBottomPanel();
			} else {
				updateSearchButton();
			}
		} 
	};
	
    private OnWheelChangedListener wheelDetailChangeListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
        }
    };	
    
    /**
     * Requires the detail state to have been set up at least once, since llDetailWheelAndPanel is
     * only assigned there.
     */
    public void ensureWheelClosed() {
    	this.llDetailWheelAndPanel.setVisibility(View.GONE);
    }
    
    /**
     * False while either wheel-backed field has focus, which is when the detail wheel panel is
     * open. It has the same precondition as ensureWheelClosed.
     */
    public boolean bShowBottomPanel() {
    	return !etFachgebiet.isFocused() && !etFachklinik.isFocused();
    }
    
    
    private AdapterView.OnItemClickListener onSpanishArzteItemClickListener = new AdapterView.OnItemClickListener() {			
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each row map carries its category under "id" as an Integer, which is passed to the
			// near-by search.
			Integer categoryId = (Integer)((HashMap<String, Object>)parent.getItemAtPosition(position)).get("id");
			performSpanishNearBySearch(categoryId);
		}
	};
    
    
	private OnClickListener onArzteWeitereClickListener = new OnClickListener() {			
		@Override
		public void onClick(View v) {
			// The wheel gets the full category list and is reset to position 0 each time the table
			// is tapped.
			ArztsucheArzteWheelAdapter adapter = new ArztsucheArzteWheelAdapter(mActivity, arzteKategorienCtrl.getAllLists());
			adapter.setTextSize(24);
			wheelArzte.setViewAdapter(adapter); 
			wheelArzte.setCurrentItem(0);
			llArzteWheelAndPanel.setVisibility(View.VISIBLE);
			mActivity.hideBottomPanel();
		}
	};
	
	private OnWheelChangedListener wheelArzteChangeListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // While the wheel scrolls, the button is left alone; onScrollingFinished checks the
            // final position instead of each item passed on the way.
            if(!wheelScrolled) {
                btnArzteAuswahlen.setEnabled(isClickableArztsuchePosition(newValue));
            }
        }
    };
	   
    /**
     * Position 0 is always accepted, and choosing it closes the panel without a search. Any other
     * position needs an orient ID longer than two characters: an ID "12" gives false, "123" gives
     * true, and a missing ID gives false.
     */
    private boolean isClickableArztsuchePosition(int pos) {
		boolean clickable = true;
		if(pos != 0) {
			String orientID = (String)allCategoriesOrientIDs.get(pos);
			if(orientID == null || !(orientID.length() > 2)) 
				clickable = false;
		}
		
		return clickable;
	}
    
    /**
     * Shared by the scroll listeners of both wheels, but only the near-by wheel's change listener
     * reads it.
     */
    private boolean wheelScrolled = false;
    
    OnWheelScrollListener wheelArzteScrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            btnArzteAuswahlen.setEnabled(isClickableArztsuchePosition(wheel.getCurrentItem()));
        }
    };
    
    OnWheelScrollListener wheelDetailScrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            wheelScrolled = true;
        }
        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
        }
    };
    
    private AdapterView.OnItemClickListener onArzteItemClickListener = new AdapterView.OnItemClickListener() {            
    	@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		// Row positions match arzte_ids because the adapter was filled from arzte in the same
    		// order.
    		perfomSearchArtze(arzte_ids[position], null);
    	}
    };
    
    private OnClickListener onArzteAuswahlenListener = new OnClickListener() {			
		@Override
		public void onClick(View v) {
			// The panel is closed and the bottom bar restored before the search starts, and also
			// when position 0 is chosen and no search is made.
			mActivity.showBottomPanel();
			llArzteWheelAndPanel.setVisibility(View.GONE);
			int pos = wheelArzte.getCurrentItem();
			if(pos != 0) {
				String orientID = (String)allCategoriesOrientIDs.get(pos);
				perfomSearchArtze(orientID, null);
			}
		}
	};
    
	private OnClickListener onDetailAuswahlenListener = new OnClickListener() {			
		@Override
		public void onClick(View v) {
			// The wheel choice is written into whichever wheel field has focus; position 0 clears
			// the field instead of naming a category. The position is kept to preselect the wheel
			// next time, and focus then moves to the dummy view, so the field does not reopen the
			// wheel.
			int currentWheelPosition = wheelDetail.getCurrentItem();
			if(etFachgebiet.isFocused()) {
				if(currentWheelPosition == 0)
					etFachgebiet.setText("");
				else
					etFachgebiet.setText(fachgebietCategories[currentWheelPosition].toString());
				fachgebietPosition = currentWheelPosition;
				etFachgebiet.clearFocus();
			} else if(etFachklinik.isFocused()) {
				if(currentWheelPosition == 0)
					etFachklinik.setText("");
				else
					etFachklinik.setText(fachklinikCategories[currentWheelPosition].toString());
				fachklinikPosition = currentWheelPosition;
				etFachklinik.clearFocus();
			}
			
			vDummyFocus.requestFocus();
			hideKeyboard();
			
			llDetailWheelAndPanel.setVisibility(View.GONE);
			mActivity.showBottomPanel();
		}
	};
	
	private OnClickListener onDetailEditBackListener = new OnClickListener() {			
		@Override
		public void onClick(View view) {
			// Commits the Fachklinik choice before focus moves. The focus change on etFachgebiet
			// swaps the wheel's adapter, so the order of these steps matters.
			int currentWheelPosition = wheelDetail.getCurrentItem();
			if(currentWheelPosition == 0)
				etFachklinik.setText("");
			else
				etFachklinik.setText(fachklinikCategories[currentWheelPosition].toString());
			fachklinikPosition = currentWheelPosition;
			etFachgebiet.requestFocus();
		}
	};
	
	private OnClickListener onDetailEditNextListener = new OnClickListener() {			
		@Override
		public void onClick(View view) {
			// Commits the Fachgebiet choice, then moves focus to Fachklinik, whose listener
			// reloads the wheel with the Fachklinik names.
			int currentWheelPosition = wheelDetail.getCurrentItem();
			if(currentWheelPosition == 0)
				etFachgebiet.setText("");
			else
				etFachgebiet.setText(fachgebietCategories[currentWheelPosition].toString());
			fachgebietPosition = currentWheelPosition;
			etFachklinik.requestFocus();			
		}
	};
	
	private OnClickListener mBtnSuchenListener = new OnClickListener() {			
		@Override
		public void onClick(View v) {
			
			// Empty name and postcode/place fields are passed as null. The six parameters select
			// the six-argument server call in ArzteSearchTaskWorker. bConsiderUserCoords is
			// cleared because this search is built from the form, not from the device location.
			String lastName = null;
			String plzOrt   = null;
			if(etName.getText().length() > 0)   lastName = etName.getText().toString();
			if(etPlzOrt.getText().length() > 0) plzOrt = etPlzOrt.getText().toString();
			bConsiderUserCoords = false;
			
			String fachgebietOrientID = (String)fachgebietOrientIDs.get(etFachgebiet.getText().toString());
			String fachgebiet = etFachgebiet.getText().toString();
			String fachklinikOrientID = (String)fachklinikOrientIDs.get(etFachklinik.getText().toString());
			String fachklinik = etFachklinik.getText().toString();
			new ArzteSearchTask().execute(lastName, plzOrt, fachgebietOrientID, fachgebiet, fachklinikOrientID, fachklinik);
		}
	};
	
	private OnClickListener mBtnMainDetailListener = new OnClickListener() {			
		@Override
		public void onClick(View v) {
			setupState(STATE_DETAIL);
		}
	};
	
	private OnClickListener mBtnMainArzteListener = new OnClickListener() {			
		@Override
		public void onClick(View v) {
			setupState(STATE_ARZTE);
		}
	};
	
	
	/**
	 * Takes the first geocoded address that has a postal code: if the first address lacks one, the
	 * second's code is used, and so on. No addresses, or none with a code, shows the location
	 * dialog. The four parameters select the four-argument server call.
	 */
	private void perfomSearchArtze(String orientID, String provinceQuery) {
		if(addresses != null) {
			String postCode = null;
			for(int i=0; i<addresses.size(); i++) {
				if(addresses.get(i).getPostalCode() != null) {
					postCode = addresses.get(i).getPostalCode();
					break;
				}
			}
			
			if(postCode == null) {
				showLocationNotFoundDialog();
				return;
			}
			
	        bConsiderUserCoords = true;
			new ArzteSearchTask().execute(null, orientID, null, postCode);
		}
		else {
			showLocationNotFoundDialog();
		}
	}
	
	/**
	 * Needs addresses from a past spotting. The server call also needs myLocation; without it,
	 * spanishResults stays null and the no-results dialog is shown.
	 */
	private void performSpanishNearBySearch(Integer categoryId) {
		if(addresses == null) {
			showLocationNotFoundDialog();
			return;
	    }
	    new AsyncTask<Void, Void, Void>() {
			
	    	boolean bShowProgressBar = false;

	    	@Override
			protected void onPreExecute() {	
	    		mActivity.showGlobalProgressBar();
				bShowProgressBar = true;
				
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				spanishResults = null;
				if (myLocation != null)
				{
					spanishResults = ConnectionManager.getInstance(mActivity).getSpanishArztsucheNearBy(myLocation.getLatitude(), myLocation.getLongitude(), categoryId);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if(bShowProgressBar) {
					mActivity.hideGlobalProgressBar();
					bShowProgressBar = false;
				}
				// Null and empty answers both end in the no-results dialog; any other answer opens
				// the map state.
				if(spanishResults == null || spanishResults.size() <= 0) {
					showResultsNotFoundDialog();
					return;
				}
				
				setupState(STATE_KARTE);
			}
		}.execute();
	}
	
	private void performSpanishFreeSearch(final String text) {
	    new AsyncTask<Void, Void, Void>() {			
	    	boolean bShowProgressBar = false;

	    	@Override
			protected void onPreExecute() {	
	    		mActivity.showGlobalProgressBar();
				bShowProgressBar = true;
				
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				spanishResults = null;
				// Unlike the near-by variant, this search runs without a location check.
				spanishResults = ConnectionManager.getInstance(mActivity).getSpanishArztsucheFree(text);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if(bShowProgressBar) {
					mActivity.hideGlobalProgressBar();
					bShowProgressBar = false;
				}
				if(spanishResults == null || spanishResults.size() <= 0) {
					showResultsNotFoundDialog();
					return;
				}
				
				setupState(STATE_KARTE);
			}
		}.execute();
	}
	
	private ArrayList<Map<String, Object>> spanishCategories;
	
	
	/**
	 * onPreExecute runs on the UI thread to get the helper and, for a full spotting, to request a
	 * location. doInBackground reads the last known location and reverse-geocodes up to five
	 * addresses. onPostExecute writes the label.
	 */
	private class SpottingTask extends AsyncTask<Void, Void, Void> {			
		
		private boolean bJustUseLastLocation;
		
		public SpottingTask(boolean bJustUseLastLocation) {
			this.bJustUseLastLocation = bJustUseLastLocation;
		}

    	@Override
		protected void onPreExecute() {	
    		locationHelper = LocationHelper.getInstance(mActivity);
    		if(!this.bJustUseLastLocation) {
    			locationHelper.requestLocation();
    		}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
            // myLocation is cleared first so that a missing fix does not leave an old one in
            // place. If geocoding throws, addresses keeps its earlier value.
            myLocation = null;
            if (locationHelper != null) {
            	myLocation = locationHelper.getLastKnownLocation();
            }

			if (myLocation != null) {
				Geocoder geoCoder = new Geocoder(mActivity);
				try {
					addresses = geoCoder.getFromLocation(myLocation.getLatitude(),
							myLocation.getLongitude(), 5);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			String address = mActivity.getString(R.string.arztsuche_address);
			if (addresses != null && !addresses.isEmpty()) {
				for(int i=0; i<=addresses.get(0).getMaxAddressLineIndex(); i++) {
					address += " " + addresses.get(0).getAddressLine(i);
				}
			}
			// A failure while setting the label is caught and printed, so the task ends without
			// throwing.
			try {
				tvStandort.setText(address);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}


	/**
	 * Shows the global progress bar and runs the server call off the UI thread. It then opens the
	 * map state or shows the no-results dialog, depending on the "Array" list in results.
	 */
	private class ArzteSearchTask extends AsyncTask<String, Void, Void> 	{
		
		boolean bShowProgressBar = false;
		
		@Override
		protected void onPreExecute() {	
    		mActivity.showGlobalProgressBar();
			bShowProgressBar = true;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			ArztsucheView.this.ArzteSearchTaskWorker(params);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 		{
			
			// results can be null, and "Array" can be missing or empty; each of these cases leads
			// to the dialog.
			ArrayList<Object> items = null;
			if(results != null)
				items = (ArrayList<Object>)results.get("Array");
			if(bShowProgressBar) {
				mActivity.hideGlobalProgressBar();
				bShowProgressBar = false;
			}
			if(items != null && items.size() > 0) {
				System.out.println("We have numEntries: " + items.size());
				setupState(STATE_KARTE);
			}
			else {
				showResultsNotFoundDialog();
			}
		}
	};
	
	/**
	 * Shows a cancelable message with an OK button; any exception while building or showing it is
	 * caught and printed.
	 */
	public void showResultsNotFoundDialog() {
		try {
			AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
			String message = mActivity.getString(R.string.arztsuche_msg_no_results);
			dialog.setMessage(message);
			dialog.setCancelable(true);
			dialog.setButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same dialog pattern, with the location message; shown when no address or postal code is
	 * available for a near-by search.
	 */
	private void showLocationNotFoundDialog() {
		try {
			AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
			String message = mActivity.getString(R.string.arztsuche_msg_no_location);
			dialog.setMessage(message);
			dialog.setCancelable(true);
			dialog.setButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks the overload by parameter count. Four parameters (null, orient ID, null, postcode)
	 * come from perfomSearchArtze, and six (name, postcode/place, Fachgebiet ID and text,
	 * Fachklinik ID and text) come from the search button. Only these two counts are passed by the
	 * callers here.
	 */
	private void ArzteSearchTaskWorker(String ...params) {
		if(params.length == 4)
			results = ConnectionManager.getInstance(mActivity).arztsucheSearchForLastName(params[0], params[1], params[2], params[3]);
		else
			results = ConnectionManager.getInstance(mActivity).arztsucheSearchForLastName(params[0], params[1], params[2], params[3], params[4], params[5]);
	}
	
	
	/**
	 * Enabled as soon as any of the four detail fields holds text; with all four empty, searching
	 * is disabled.
	 */
	private void updateSearchButton() {
		btnSuchen.setEnabled(etName.getText().length()>0 || etPlzOrt.getText().length()>0 || etFachgebiet.getText().length()>0 || etFachklinik.getText().length()>0);
	}
	
	/**
	 * Requires the detail state to have been set up, since etName and etPlzOrt are assigned there;
	 * handleBackBtn calls it only in STATE_DETAIL.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.etName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(this.etPlzOrt.getWindowToken(), 0);
	}
	/**
	 * Turns off the extra map layers and the reticle, adds the overlays, then centers and zooms.
	 * Without a location it centers on the overview point; with one it converts degrees to
	 * microdegrees.
	 */
	private void initMap() {

		mapView.setSatellite(false);
		mapView.setStreetView(false);
		mapView.setTraffic(false);
		mapView.setKeepScreenOn(true);
		mapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_NEVER);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		this.addMapOverlays();

		// Read once: a spotting task may clear the field meanwhile.
		Location location = myLocation;
		if( location == null )
		{
			mapController.setCenter(new GeoPoint(LAT_CENTER_OVERVIEW, LON_CENTER_OVERVIEW));
		}
		else
		{
			// Truncation to int microdegrees: 48.5 times 1E6 gives 48500000.
			int latitude = (int) (location.getLatitude() * 1E6);
			int longitude = (int) (location.getLongitude() * 1E6);
			mapController.setCenter(new GeoPoint(latitude, longitude));
		}
		mapController.setZoom(ZOOM_OVERVIEW);
		
	}
	
	/**
	 * Builds a new overlay and entries list on every call, and clears the map's overlays so that
	 * markers from an earlier search are gone. It reads results directly, so a search must have
	 * stored results first. A missing "Array" entry leaves the map with an empty overlay.
	 */
	private void addMapOverlays() {

		Drawable marker = mActivity.getResources().getDrawable(R.drawable.pin_arztsuche_inactiv);
		ArrayList<Object> items = (ArrayList<Object>)results.get("Array");
		entries = new ArrayList<Map<String, ?>>();
		
		// entries is passed to the overlay while still empty; items added below become visible to
		// it through the same list.
		this.itemizedOverlay = new ArztsucheItemizedOverlay(mActivity, this, marker, mapView, llMain[STATE_KARTE], entries, MedicineActivity.is_large_screen);
		this.overlayItems = new ArrayList<OverlayItem>();
		
		this.mapOverlays = mapView.getOverlays();
		this.mapOverlays.clear();
		this.mapOverlays.add(this.itemizedOverlay);
		if (items != null) {
			for (Object item : items) {
				HashMap<String, Object> itemMap = (HashMap<String, Object>)item;
				this.addOverlayItem(itemMap);
			}
		}
	}
	
	/**
	 * Adds one marker, titled with the entry's L_EntryId, and appends the map to entries, keeping
	 * marker and list indexes aligned. If either coordinate is missing, the fallback point is
	 * used; otherwise both are parsed from their string form.
	 */
	private void addOverlayItem(HashMap<String, Object> itemMap) {
		
		Drawable marker = mActivity.getResources().getDrawable(R.drawable.pin_arztsuche_inactiv);
		String entryID = itemMap.get("L_EntryId").toString();
		float lat, lon;
		if(itemMap.get("L_GeoLongitude") == null || itemMap.get("L_GeoLatitude") == null) {
			lat = HAUPTVERWALTUNG_LAT;
			lon = HAUPTVERWALTUNG_LON;
		}
		else {
		    lat = Float.parseFloat(itemMap.get("L_GeoLatitude").toString());
		    lon = Float.parseFloat(itemMap.get("L_GeoLongitude").toString());
		}
		
		// Degrees are converted to the microdegree ints GeoPoint takes, truncated toward zero.
		GeoPoint sdkGeoPoint = new GeoPoint( (int)(lat * 1E6), (int)(lon * 1E6));             
	    OverlayItem sightItem = new OverlayItem(sdkGeoPoint, entryID, "");
	    this.overlayItems.add(sightItem);
	    this.itemizedOverlay.addOverlay(sightItem, marker);
	    entries.add(itemMap);
	}
	
	private void disposePreviousState(int newState) {
		// On the first setupState call mState is -1, so no layout is hidden.
		if(this.mState >= 0) {
			this.llMain[this.mState].setVisibility(View.GONE);
		}
	}
	
	@Override
	public void handleTopBtn() {
		
	}
	

	@Override
	public void onGone()
	{
		super.onGone();
	}
	
	/**
	 * Restores the bottom panel first. In the near-by or detail state, back closes an open wheel
	 * panel, or returns to the main menu when no panel is open. From the map, it returns to the
	 * state the map was entered from. In the main state it hands control to the activity's menu
	 * selection.
	 */
	@Override
	public void handleBackBtn() {
		mActivity.showBottomPanel();
		if(this.mState == STATE_ARZTE || this.mState == STATE_DETAIL) {
			if(this.mState == STATE_DETAIL)
				hideKeyboard();
			
			if(this.mState == STATE_ARZTE && this.llArzteWheelAndPanel.getVisibility() == View.VISIBLE) {
				this.llArzteWheelAndPanel.setVisibility(View.GONE);
			} else if(this.mState == STATE_DETAIL && this.llDetailWheelAndPanel.getVisibility() == View.VISIBLE) {
				this.llDetailWheelAndPanel.setVisibility(View.GONE);
			} else {
				setupState(STATE_MAIN);
			}
		} else if(this.mState == STATE_KARTE) {
			setupState(mArztsuchePrevSubstate);
		} else {
			mActivity.handleMenuItemSelection(13);
		}
	}
	
	/**
	 * Fetches categories in the background and, if any arrive, replaces lvArzte's adapter and
	 * click listener with rows built from them. lvArzte is only assigned in the near-by state,
	 * which must have been set up before this runs.
	 */
	private class SpanishCategoriesTask extends AsyncTask<String, Void, Void> {
		
		boolean bShowProgressBar = false;
		
		@Override
		protected void onPreExecute() {	
			mActivity.showGlobalProgressBar();
			bShowProgressBar = true;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			spanishCategories = ConnectionManager.getInstance(mActivity).getSpanishArztsucheCategories();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			if(bShowProgressBar) {
				mActivity.hideGlobalProgressBar();
				bShowProgressBar = false;
			}
			if(spanishCategories != null && spanishCategories.size() > 0) {
	            // SimpleAdapter binds only as many keys as there are view ids, so just "name" is
	            // shown. "id" stays in each row map for onSpanishArzteItemClickListener to read.
	            String[] from = {"name", "id"};
	            int[] to = {R.id.testName};
	            SimpleAdapter adapter = new SimpleAdapter(mActivity, spanishCategories, MedicineActivity.getLayoutId("test_list_item"), from, to);
	            lvArzte.setAdapter(adapter);
	            lvArzte.setOnItemClickListener(onSpanishArzteItemClickListener);
	            lvArzte.setVisibility(View.VISIBLE);
			}
		}
	};
}
