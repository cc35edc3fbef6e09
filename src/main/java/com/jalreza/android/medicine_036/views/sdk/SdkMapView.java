/*
 * Replaces the activity's content with a map screen for type 35 or another view type and places
 * one marker per entry. The constructor chooses the entries: all of FurMitgliederConcreteView's
 * list on large screens, otherwise the single current item. It then inflates content_map_view and
 * calls setupView, which attaches the activity's MapView and runs initMap to build the markers.
 * Large screens get a list that can be toggled, and picking an entry recenters the map; small
 * screens get one entry's details with hide, save-as-contact and dial buttons. onGone detaches the
 * map, and handleBackBtn returns to a screen that depends on the type.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 	SDK - map view
 *  
 */

public class SdkMapView extends MiddleViewTemplate{
    
	/**
	 * Fallback marker position, used when an entry's locy or locx is an empty string.
	 */
	private static final float HAUPTVERWALTUNG_LAT =  48.820793f;
	private static final float HAUPTVERWALTUNG_LON =  9.270154f;
	private static final int ZOOM_LARGE_SCREEN = 8;
	/**
	 * GeoPoint takes microdegrees, so these two values are 48.5° latitude and 9.7° longitude: the
	 * fixed large-screen center, shown at zoom 8.
	 */
	private static final int LAT_CENTER_LARGE_SCREEN = 48500000;
	private static final int LON_CENTER_LARGE_SCREEN = 9700000;
	private static final int ZOOM = 16;
	
	private  LayoutInflater inflater;
	private  List<Overlay> mapOverlays;
    private  SdkItemizedOverlay itemizedOverlay;
    private  List<OverlayItem> overlayItems;

	// map
	private  FrameLayout flMap ;
	private  MapView mapView;
	private  MapController mapController;
	private  RelativeLayout rlMapInfo ;
	private  LinearLayout llSdkMapListContainer ;
	private  SdkMapListContainer listContainer;
	private  ListView lvMapList;
	private  TextView tvBarText ;
	private  TextView tvName ;
	private  TextView tvAddress ;
	private  TextView tvTel;
	private  TextView tvFax;
	private  ImageView ivPhoto;
	// layout	
	private  ImageButton btHideArrow;
	// buttons
	private  Button btSpeichern;
	private  Button btAnrufen; 
	private  Button btAuswahlen; 
	
	GeoPoint sdkGeoPoint = null;
	/**
	 * Set in initMap when a type-36 entry has id "4" on a small screen; once it is set, every
	 * marker uses pin_mhplus.
	 */
	private  boolean mhplus = false;
	private int mapViewType;
	/**
	 * On large screens item stays this empty map and only items is used; the buttons that read
	 * item are wired only on small screens.
	 */
	private HashMap<String,String> item  = new HashMap<String,String>();
	private List<HashMap<String,String>> items = new ArrayList<HashMap<String,String>>();
	
	public SdkMapView(MedicineActivity activity, HashMap<String, Object> pageInfo, int mapViewType) {
		super(activity, -1, true, R.string.topPanelLabelMenuBack, -1);
		
		// The current middle view's saved state is taken over before this view replaces the
		// content, and handleBackBtn later reads GLOBAL_KEY_VIEW_ID from it.
		savedState = mActivity.getMiddleView().savedState;
		this.mapViewType = mapViewType;
		if (mapViewType == 35) {
			iLabelResId = R.string.topPanelLabelSDKBeratersuche;
			if(MedicineActivity.is_large_screen){
				// On large screens both types list every entry from getAllVerwalts, so type 35
				// shows the same list as the other types.
				items = FurMitgliederConcreteView.getAllVerwalts();
			}else{
				item = BeratersucheView.getBeraterItem();
				// Wrapping the single item in a one-element list lets initMap loop over items the
				// same way for both screen sizes.
				items.add(item);
			}
		} else {			
			iLabelResId = R.string.topPanelLabelSDKMitgliederVerwaltungsstellen;
			if(MedicineActivity.is_large_screen){
				items = FurMitgliederConcreteView.getAllVerwalts();
			}else{
				item = FurMitgliederConcreteView.getVerwaltItem();
				items.add(item);
			}
		}

		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clearing the content first leaves the map layout as its only child, so the activity-wide
		// findViewById calls in setupView do not find views from the previous screen.
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(
				inflater.inflate(MedicineActivity.getLayoutId("content_map_view"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setupView();
	}
	
	@Override
	public int getSmartAdPageID() {
		return getCurrentSmartAdPageID();
	}
	
	public void setupView() {

		flMap = (FrameLayout)mActivity.findViewById(R.id.flSdkMap);
		rlMapInfo = (RelativeLayout)mActivity.findViewById(R.id.rlMapInfo);
		llSdkMapListContainer = (LinearLayout)mActivity.findViewById(R.id.llSdkMapListContainer);
		tvBarText = (TextView)mActivity.findViewById(R.id.tvBarText);
		tvName = (TextView)mActivity.findViewById(R.id.tvMapVorname);
		tvAddress = (TextView)mActivity.findViewById(R.id.tvAdresseText);
		tvTel = (TextView)mActivity.findViewById(R.id.tvTelNumber);
		tvFax = (TextView)mActivity.findViewById(R.id.tvFaxNumber);
		ivPhoto = (ImageView)mActivity.findViewById(R.id.ivDocPhoto);
        
		// The MapView is the activity's own instance and is reused between screens. It is added
		// here and removed in onGone because a view can have only one parent at a time.
		mapView = mActivity.getMap();
		mapController = mapView.getController();
		flMap.addView(mapView, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		
		// initMap depends on mapView and mapController, which are assigned just above.
		initMap();
		
		if(MedicineActivity.is_large_screen){
			listContainer = (SdkMapListContainer)mActivity.
				findViewById(R.id.sdkMapListContainer);
			lvMapList = listContainer.getMapList();
			lvMapList.setOnItemClickListener(onItemClickListener);
			btAuswahlen = (Button)mActivity.findViewById(R.id.btnMapAuswahlen);
			btAuswahlen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(llSdkMapListContainer.getVisibility()== View.VISIBLE){
						llSdkMapListContainer.setVisibility(View.GONE);
					}else{
						llSdkMapListContainer.setVisibility(View.VISIBLE);
					}
				}
			});
		}else{
			String name;
			String address;

			// Type 35 with an id other than "-1" shows R.string.SDK_Berater, vorname plus
			// nachname, a strasse nummer, plz ort address and the photo. Every other item shows
			// its stored vorname and adresse under the screen label.
			if(mapViewType == 35 && 
					!item.get("id").equalsIgnoreCase("-1")){
				tvBarText.setText(R.string.SDK_Berater);
				name = item.get("vorname")+ " "+item.get("nachname");
				address = item.get("strasse") + " " +
				item.get("nummer") +", "+item.get("plz") + " " + 
				item.get("ort");
				setDocPhoto(item.get("url"));
			}else{
				tvBarText.setText(iLabelResId);
				name = item.get("vorname");
				address = item.get("adresse");
			}
			 
			tvName.setText(name);
			tvAddress.setText(address);
			tvTel.setText(item.get("telefon"));
			tvFax.setText(item.get("fax"));
			//buttons
			btHideArrow = (ImageButton)mActivity.findViewById(R.id.hideArrow);
			// The arrow toggles the details panel between visible and gone, so the map can be seen
			// in full.
			btHideArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(rlMapInfo.getVisibility() == View.VISIBLE){
						rlMapInfo.setVisibility(View.GONE);
					}else{
						rlMapInfo.setVisibility(View.VISIBLE);
					}
					
				}
			});
			btSpeichern = (Button)mActivity.findViewById(R.id.btnMapSpeichern);
			btSpeichern.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog confirms only a contact that was stored.
					if (!insertContact())
						return;
				    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				    builder.setMessage(R.string.speichernDialogMsg)
				           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				                   dialog.dismiss();
				               }
				           });
				    // Create the AlertDialog object and show it
				    AlertDialog alert = builder.create();
				    alert.show();
					
				}
			});
			btAnrufen = (Button)mActivity.findViewById(R.id.btnMapAnrufen);
			btAnrufen.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The URI scheme comes from the tel_small string joined with ":" and telefon.
					// ACTION_DIAL opens the dialer with the number filled in and places no call.
					String url = mActivity.getString(R.string.tel_small)+":"+item.get("telefon");
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
					mActivity.startActivity(intent);
					
				}
			});
		}
	}	
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The marker popup is closed before the list entry is shown, so the screen shows one
			// entry at a time.
			itemizedOverlay.dismissPopup();
			llSdkMapListContainer.setVisibility(View.GONE);
			HashMap<String,String> verwaltItem = 
			(HashMap<String, String>) parent.getItemAtPosition(position);
			// Only the name and address views change; item is left as it was.
			tvName.setText(verwaltItem.get("vorname"));
			tvAddress.setText(verwaltItem.get("adresse"));
			// Unlike in initMap, there is no fallback here: an empty locy or locx makes parseFloat
			// throw NumberFormatException.
			float lat = Float.parseFloat(verwaltItem.get("locy"));
			float lon = Float.parseFloat(verwaltItem.get("locx"));
			// Degrees are scaled by 1E6 and truncated, so 48.5 becomes 48500000; this local hides
			// the sdkGeoPoint field.
			GeoPoint sdkGeoPoint = new GeoPoint((int)(lat*1E6), (int)(lon*1E6));
			mapController.animateTo(sdkGeoPoint);
			mapController.setZoom(ZOOM);
			
		}
	};
	@Override
	public void onGone() {
		// Detaching the shared MapView lets the next screen add it to its own container.
		flMap.removeAllViews();
		itemizedOverlay.dismissPopup();
	}
	
	@Override
	public void handleBackBtn(){
		if(mapViewType == 35){
			mActivity.handleMenuItemSelection(34);
		}else{
			// Unboxing throws NullPointerException if savedState has no GLOBAL_KEY_VIEW_ID entry.
			int key = (Integer) savedState.get("GLOBAL_KEY_VIEW_ID");
			mActivity.handleMenuItemSelection(key, savedState);
		}
	}
	
	private void initMap() {
		int centerLat;
		float lat,lon ;
		lat = lon = 0;
		
		Drawable marker = mActivity.getResources().getDrawable(R.drawable.pin_sdk);

		mapView.setSatellite(false);
		mapView.setStreetView(false);
		mapView.setTraffic(false);
		
		mapView.setKeepScreenOn(true);
		mapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_NEVER);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		
		// create the overlay and add it to the map
		itemizedOverlay = new SdkItemizedOverlay(marker, mapView, 
				MedicineActivity.is_large_screen, mapViewType);
		overlayItems = new ArrayList<OverlayItem>();
		mapOverlays = mapView.getOverlays();
		// The shared MapView may still carry overlays from an earlier screen, so they are dropped
		// and only this screen's overlay remains.
		mapOverlays.clear();
		mapOverlays.add(itemizedOverlay);
		
		for(HashMap<String,String>verwalt: items){
			
			// locy and locx must be present, since a missing key throws NullPointerException; an
			// empty string falls back to the HAUPTVERWALTUNG coordinates.
			if(verwalt.get("locy").equalsIgnoreCase("") || verwalt.get("locx").equalsIgnoreCase("")){
				lat=HAUPTVERWALTUNG_LAT;
				lon=HAUPTVERWALTUNG_LON;
			}else{				
				lat = Float.parseFloat(verwalt.get("locy"));
				lon = Float.parseFloat(verwalt.get("locx"));
			}

			GeoPoint sdkGeoPoint = new GeoPoint((int)(lat*1E6), (int)(lon*1E6));
			OverlayItem sightItem = new OverlayItem(sdkGeoPoint, "", "");
			overlayItems.add(sightItem);
			if(mapViewType == 36 && 
					verwalt.get("id").equalsIgnoreCase("4") && 
					!MedicineActivity.is_large_screen){
				mhplus = true;
			}			
		}
		
		if(MedicineActivity.is_large_screen){
			mapView.setBuiltInZoomControls(true);
			mapController.setCenter(new GeoPoint(LAT_CENTER_LARGE_SCREEN, LON_CENTER_LARGE_SCREEN));
			mapController.setZoom(ZOOM_LARGE_SCREEN);
		}else{
			// After the loop, lat and lon hold the last entry's values, which on small screens
			// means the only entry. Example: lat 50.0 gives 50000000 - 3500 = 49996500, a center
			// 0.0035° south of the marker. With no entries both stay 0.
			centerLat = (int)(lat*1E6)-3500;// verlagert das Suchraster nach unten
			mapController.setCenter(new GeoPoint(centerLat, (int)(lon*1E6)));
			mapController.setZoom(ZOOM);
		}
		
		for(int i=0; i<overlayItems.size();i++){
			// marker is overwritten and never reset, so index 4 and every later index get
			// pin_mhplus; when mhplus is set, every marker does.
			if(mhplus || i==4){
				marker = mActivity.getResources().getDrawable(R.drawable.pin_mhplus);
			}
			itemizedOverlay.addOverlay(overlayItems.get(i), marker);
		}		
	}
	/**
	 * Builds the same batch as the popup's version but without a mobile row. Index 0 is the raw
	 * contact and every later row refers back to it. The address is tvAddress's current text. Only
	 * the small-screen save button calls this method.
	 */
	private boolean insertContact(){
		   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		   int rawContactInsertIndex = ops.size();
		   ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
		           .withValue(RawContacts.ACCOUNT_TYPE, null)
		           .withValue(RawContacts.ACCOUNT_NAME, null).build());

		   ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		           .withValueBackReference(Phone.RAW_CONTACT_ID,
		                   rawContactInsertIndex)
		           .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
		           .withValue(Phone.TYPE, Phone.TYPE_WORK)
		           .withValue(Phone.NUMBER, item.get("telefon")).build());
		   
		   ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		           .withValueBackReference(Phone.RAW_CONTACT_ID,
		                   rawContactInsertIndex)
		           .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
		           .withValue(Phone.TYPE, Phone.TYPE_FAX_WORK)
		           .withValue(Phone.NUMBER, item.get("fax")).build());
		   
		   ops.add(ContentProviderOperation
		           .newInsert(Data.CONTENT_URI)
		           .withValueBackReference(Phone.RAW_CONTACT_ID,
		                   rawContactInsertIndex)
		           .withValue(
		                   Data.MIMETYPE,
		                   ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
		           .withValue(StructuredName.GIVEN_NAME, item.get("vorname"))
		           .withValue(StructuredName.FAMILY_NAME, item.get("nachname")).build());
		   
		   ops.add(ContentProviderOperation
		           .newInsert(Data.CONTENT_URI)
		           .withValueBackReference(Phone.RAW_CONTACT_ID,
		                   rawContactInsertIndex)            
		           .withValue(
		                   Data.MIMETYPE,
		                   ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
		           .withValue(StructuredPostal.FORMATTED_ADDRESS, tvAddress.getText().toString()).build());

		   try {
			   // Operations apply in list order, so the raw contact exists before the rows that
			   // reference index 0; either exception is printed and turns into false.
			   mActivity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			   return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Works like the popup's loader, off the main thread, but sizes the image to 100 px. Failures
	 * are swallowed and leave ivPhoto unchanged.
	 */
	private void setDocPhoto(final String url){
		new Thread(new Runnable() {
		public void run() {
		URL ulrn;
		HttpURLConnection con = null;
		try {

		    //URL of the image  
		   ulrn = new URL(url);
		   con = (HttpURLConnection) ulrn.openConnection();
		   InputStream is = con.getInputStream();
		   final Bitmap bmp = BitmapFactory.decodeStream(is);
		   
		   if (null != bmp){
		       // post hands the bitmap to ivPhoto's UI thread. ivPhoto was found in setupView
		       // before this thread started, so the field is set by the time the thread reads it.
		       ivPhoto.post(new Runnable() {
		       public void run() {
		       ivPhoto.setImageBitmap(bmp);
		       ivPhoto.getLayoutParams().width=100;
		       ivPhoto.getLayoutParams().height=100;
		       }
		       });
		       
		   }else{
			   System.out.println("The Bitmap is NULL");
		   }
		  

		} catch (Exception e) {	
		}finally{
			// The connection is released whether decoding succeeded or an exception was swallowed.
			if(con!=null)
				con.disconnect();
		}
		}
		}).start();
	}
}
