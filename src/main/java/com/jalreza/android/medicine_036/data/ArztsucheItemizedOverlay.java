/*
 * Shows search results as map pins and, when a pin is tapped, fetches that entry's details in the
 * background and fills an info panel inside the supplied layout with name, category, address,
 * phone, fax, website and weekly opening hours. The pin list and the results list are read at the
 * same position, so pins must be added in the same order as the results. The tapped pin takes a
 * shared active marker and the previously highlighted pin gets the default marker back; oldItem
 * tracks this and decides when the panel bars first appear. On large screens a save button writes
 * the shown details into the device contacts, otherwise a call button opens the dialer with the
 * shown phone number. centreResults fits the map around every result with coordinates, optionally
 * including the user's last known location.
 */
package com.jalreza.android.medicine_036.data;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.jalreza.android.medicine_036.ConnectionManager;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.helpers.LocationHelper;
import com.jalreza.android.medicine_036.views.ArztsucheView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArztsucheItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
	/**
	 * Minimum zoom level after a highlight: the map zooms in to 18 when it is further out and is
	 * never zoomed out.
	 */
	private static final int ZOOM = 18;
	
	/**
	 * Pins served to ItemizedOverlay through size() and createItem(); index i must describe the
	 * same entry as results.get(i).
	 */
	private ArrayList<OverlayItem> myOverlays;
	private LinearLayout llKarte;
	private Drawable marker;
	private Drawable activeMarker;
	private ArztsucheView parentView;
	private MapView map;
	private Context context;
	/**
	 * Currently highlighted pin. It is null until the first successful fetch, which is what
	 * reveals the panel bars.
	 */
	private OverlayItem oldItem = null;
	private boolean is_large_screen;
	private boolean bConsiderUserLocation = true;
		
	/**
	 * Raw result maps read by key ("L_GeoLatitude", "L_GeoLongitude", "L_EntryId"), cast unchecked
	 * from the List<?> argument.
	 */
	private ArrayList<Object> results;
	
	private RelativeLayout rlMapBottomBar;
	private View rlMapInfo;
	private RelativeLayout rlMapTransparentBar;
	private TextView tvName;
	private TextView tvDocCategory;
	private TextView tvAddress;
	private TextView tvTel;
	private TextView tvFaxCaption;
	private TextView tvFax;
	private TextView tvWebsite;
	private TextView tvScheduleCaption;
	private TableLayout tlSchedule;
	private Button btnSpeichern;
	private Button btnAnrufen;
	
	
	public ArztsucheItemizedOverlay(Context _context, ArztsucheView arzthSucheView, Drawable defaultMarker, MapView mapView, LinearLayout _llKarte, List<?> _results, boolean _is_large_screen)
	{
		super(defaultMarker);
		
		context = _context;
		parentView = arzthSucheView;
		map = mapView;
		myOverlays = new ArrayList<OverlayItem>();
		marker = defaultMarker;
		// One drawable shared by whichever pin is highlighted, so only one pin at a time can show
		// it.
		this.activeMarker = parentView.getActivity().getResources().getDrawable(R.drawable.pin_arztsuche);
		llKarte = _llKarte;
		results = (ArrayList<Object>) _results;
		is_large_screen = _is_large_screen;
		
		rlMapBottomBar = (RelativeLayout) llKarte.findViewById(R.id.rlArztsucheBottomBar);
		rlMapInfo = llKarte.findViewById(R.id.rlArztsucheMapInfo);
		rlMapTransparentBar = (RelativeLayout) llKarte.findViewById(R.id.rlArztsucheTransparentBar);
		tvName = (TextView) llKarte.findViewById(R.id.tvArztsucheMapVorname);
		tvDocCategory = (TextView) llKarte.findViewById(R.id.tvArztsucheMapDocCategory);
		tvAddress = (TextView) llKarte.findViewById(R.id.tvArztsucheAdresseText);
		tvTel = (TextView) llKarte.findViewById(R.id.tvArztsucheTelNumber);
		tvFaxCaption = (TextView) llKarte.findViewById(R.id.tvArztsucheMapFax);
		tvFax = (TextView) llKarte.findViewById(R.id.tvArztsucheFaxNumber);
		tvWebsite = (TextView) llKarte.findViewById(R.id.tvArztsucheWebsiteUrl);
		
		tvScheduleCaption = (TextView) llKarte.findViewById(R.id.tvScheduleCaption);
		tlSchedule = (TableLayout) llKarte.findViewById(R.id.tlSchedule);
		
		// Only the button for the current screen size is looked up and wired; the other button
		// field stays null.
		if(is_large_screen)
		{
			btnSpeichern = (Button) llKarte.findViewById(R.id.btnArztsucheMapSpeichern);
			btnSpeichern.setOnClickListener(onBtnSpeichernListener);
		}
		else
		{
			btnAnrufen = (Button) llKarte.findViewById(R.id.btnArztsucheMapAnrufen);
			btnAnrufen.setOnClickListener(onBtnAnrufenListener);
		}

		// populate() makes ItemizedOverlay re-read size() and createItem(). Resetting the focused
		// index first keeps it from pointing into the old list. Every mutator below repeats this
		// pair.
		setLastFocusedIndex(-1);
		populate();
	}
	
	public void setConsiderUserCoords(boolean bConsider)
	{
		// Changing the flag re-fits the map at once.
		bConsiderUserLocation = bConsider;
		
		centreResults();
	}
	
	/**
	 * Builds a bounding box over all results with coordinates. The ±300 start values lie outside
	 * any valid coordinate, so the first point replaces them. When the user location is used and
	 * known, the box starts as that point instead.
	 */
	public void centreResults()
	{
		double fLatMin			= 300.0f;		// 300 degree of latitude is 'very large'
		double fLonMin			= 300.0f;		// 300 degree of longitude is 'very large'
		double fLatMax			= -300.0f;		// 300 degree of latitude is 'very large' on the other side (negative)
		double fLonMax			= -300.0f;		// 300 degree of longitude is 'very large' on the other side (negative)
		int 		iResultsCount	= 0;		// Number of results which have a valid latitude-longitude
		
		// Include the user position on the map
		if(bConsiderUserLocation)
		{
			// The constructor's context must be a MedicineActivity for this cast to succeed.
			Location loc = LocationHelper.getInstance((MedicineActivity) context).getLastKnownLocation();
			if(loc != null)
			{
				fLatMin = loc.getLatitude();
				fLonMin = loc.getLongitude();
				fLatMax = loc.getLatitude();
				fLonMax = loc.getLongitude();
			}		
		}
		
		for (int i = 0; i < results.size(); i++) 
		{
			Map<String, Object> item = (Map<String, Object>) results.get(i);
			Object latO = item.get("L_GeoLatitude");
			Object lonO = item.get("L_GeoLongitude");
			
			if(latO == null || lonO == null)
				continue;
			
			// Values are parsed from toString(), so both strings and numbers are accepted.
			// Non-numeric text throws NumberFormatException.
			float fLat = Float.parseFloat(latO.toString());
			float fLon = Float.parseFloat(lonO.toString());
			
			iResultsCount++;
			
			if(fLat < fLatMin)
				fLatMin = fLat;
			if(fLat > fLatMax)
				fLatMax = fLat;

			if(fLon < fLonMin)
				fLonMin = fLon;
			if(fLon > fLonMax)
				fLonMax = fLon;
		}
		
		// At least one item with coordinates?
		if(iResultsCount > 0)
		{
			// Add some border area so the outermost items are not at the map edge
			double fBorderWidth = 0.001;
			// The border also keeps the span above zero. A single result at 48.1/11.5 gives a box
			// of 48.099–48.101 by 11.499–11.501, which is 2000 microdegrees per side instead of 0.
			fLatMin -= fBorderWidth;
			fLonMin -= fBorderWidth;
			fLatMax += fBorderWidth;
			fLonMax += fBorderWidth;
			
			// Convert to microdegrees
			fLatMin *= 1E6;
			// zoomToSpan and GeoPoint take integer microdegrees. If only the user location is
			// known and no result has coordinates, this block is skipped and the map does not
			// move.
			fLonMin *= 1E6;
			fLatMax *= 1E6;
			fLonMax *= 1E6;

			// Set the best possible span - to view all results
			map.getController().zoomToSpan((int)(fLatMax - fLatMin), (int)(fLonMax - fLonMin));

			// Move to centre
			map.getController().animateTo(new GeoPoint((int)((fLatMax+fLatMin) / 2), (int)((fLonMax+fLonMin) / 2)));
		}
		
	}

	/**
	 * Dials the number of the last highlighted entry as shown in tvTel. An empty number does
	 * nothing, and ACTION_DIAL opens the dialer without placing the call.
	 */
	private View.OnClickListener onBtnAnrufenListener = new View.OnClickListener() {
		public void onClick(View v) {
			final String tel = tvTel.getText().toString();
			if(!tel.equalsIgnoreCase(""))
			{
				String url = "tel:" + tel;
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				context.startActivity(intent);
			}
		}
	};
	
	/**
	 * The confirmation dialog appears after insertContact returns, whether or not the batch
	 * succeeded, because insertContact only prints its exceptions.
	 */
	private View.OnClickListener onBtnSpeichernListener = new View.OnClickListener() {
		public void onClick(View v) {
			insertContact();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.speichernDialogMsg)
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.dismiss();
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	
	/**
	 * Builds one raw contact with no account, then four data rows that point to it. The rows are a
	 * work phone (type 3), a work fax (type 4), a name whose given part holds the shown name and
	 * whose family part holds the category, and a postal address.
	 */
	private void insertContact()
	{
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Index 0, the raw-contact insert. withValueBackReference replaces it with the id created
		// by that first operation, so the raw contact must stay first in the list.
		int rawContactInsertIndex = ops.size();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());

		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						RawContacts.Data.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2")
				.withValue("data2", 3)
				.withValue("data1", tvTel.getText())
				.build());
		
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						RawContacts.Data.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2")
				.withValue("data2", 4)
				.withValue("data1", tvFax.getText())
				.build());
		
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						RawContacts.Data.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name")
				.withValue("data2", tvName.getText())
				.withValue("data3", tvDocCategory.getText())
				.build());
		
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						RawContacts.Data.RAW_CONTACT_ID,
						rawContactInsertIndex)
				.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/postal-address_v2")
				.withValue("data1", tvAddress.getText())
				.build());
		
		try {
			// All five inserts go through one applyBatch call. Errors are only printed.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
	
   public void clear()
	{
		myOverlays.clear();
		setLastFocusedIndex(-1);
		populate();
	}
	
	public void addOverlay(OverlayItem overlay, Drawable marker)
	{
		// Anchors the drawable 23 px right of its left edge with its bottom edge on the point. For
		// example, a 40×50 drawable gets bounds (-23, -50, 17, 0).
		marker.setBounds(-23, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth()-23, 0);
		overlay.setMarker(marker);
		myOverlays.add(overlay);
		setLastFocusedIndex(-1);
		populate();
	}
	
	public void removeOverlay(OverlayItem overlay)
	{
		// Later pins shift down by one position while results is left unchanged, so callers must
		// keep the two lists aligned.
		myOverlays.remove(overlay);
		setLastFocusedIndex(-1);
		populate();
	}
	
	@Override
	protected OverlayItem createItem(int i)
	{
		// Called by populate() for each index below size().
		return myOverlays.get(i);
	}
	
	public void removeItem(int i)
	{
		// A negative index removes nothing, but the list is still repopulated.
		if(i >= 0)
			myOverlays.remove(i);
		setLastFocusedIndex(-1);
		populate();
	}
	
	@Override
	protected boolean onTap(int index)
	{
		highlightItem(index);
	    // Returning true marks the tap as handled.
	    return true;
	}
	
	/**
	 * The position indexes both myOverlays and results. Tapping the already highlighted pin does
	 * nothing. oldItem changes only after a successful fetch, so a failed fetch lets the same pin
	 * be tried again.
	 */
	public void highlightItem(final int position)
	{
		final OverlayItem curItem = myOverlays.get(position);
		
		GeoPoint geoPoint = curItem.getPoint();
		Map<String, Object> itemMap = (Map<String, Object>) results.get(position);
		
		if(oldItem != curItem)
		{
			final String entryID = itemMap.get("L_EntryId").toString();
			
			new AsyncTask<Void, Void, Map<String, Object>>()
			{
				@Override
				protected void onPreExecute()
				{
					parentView.getActivity().showGlobalProgressBar(); 
				}
				
				@Override
				protected Map<String, Object> doInBackground(Void... params) 
				{
					// Runs off the UI thread. Only the nested "Dict" map of the reply is handed to
					// onPostExecute.
					Map<String, Object> dictResult = (Map<String, Object>) ConnectionManager.getInstance(parentView.getActivity()).arztsucheSearchForEntryID(entryID);
					
					dictResult = (Map<String, Object>) dictResult.get("Dict");
					
					return dictResult;
				}
				
				@Override
				protected void onPostExecute(Map<String, Object> result)
				{
					// The progress bar is hidden before either early return, so every path clears
					// it.
					parentView.getActivity().hideGlobalProgressBar(); 
					
					if(result == null)
					{
						parentView.showResultsNotFoundDialog();
						return; 
					}
					
					String error = (String) result.get("ErrorCode");
					// A missing, empty or "0" ErrorCode counts as success.
					if(error != null && error.length() > 0 && !error.equalsIgnoreCase("0"))
					{
						parentView.showResultsNotFoundDialog();
						return;
					}


					// Joins title, first name and last name with single spaces, skipping an empty
					// title or first name. For example, "Dr." + "Anna" + "Berg" gives "Dr. Anna
					// Berg". A missing last name still appends a space, giving "Dr. Anna ".
					String str;
					String docName = "";

					if(result.containsKey("D_Title")) docName = result.get("D_Title").toString();
					
					str = "";
					if(result.containsKey("D_FirstName")) str = result.get("D_FirstName").toString();
					if (str.length() != 0) 
					{
						if (docName.length() == 0) 
						{
							docName = str;
						} 
						else
						{
							docName += " " + str;
						}
					}

					str = "";
					if(result.containsKey("D_LastName")) str = result.get("D_LastName").toString();
					if (docName.length() == 0)
					{
						docName = str;
					} 
					else
					{
						docName += " " + str;
					}
					
					String docCategory = "";
					if(result.containsKey("D_AdditionalName")) docCategory = result.get("D_AdditionalName").toString();
					
					String docStreet = "";
					if(result.containsKey("D_Street")) docStreet = result.get("D_Street").toString();
					
					String docZipcode = "";
					if(result.containsKey("D_ZipCode")) docZipcode = result.get("D_ZipCode").toString();
					
					String docPlace = "";
					if(result.containsKey("D_Place")) docPlace = result.get("D_Place").toString();
					
					// The separators are always added, so "Main St 1", "12345" and "Town" give
					// "Main St 1, 12345 Town", and missing parts leave bare separators.
					String docAddress = docStreet + ", " + docZipcode + " " + docPlace;
					
					String docTel = "";
					if(result.containsKey("D_Phone1")) docTel = result.get("D_Phone1").toString();

					String docFax = "";
					if(result.containsKey("D_Fax1")) docFax = result.get("D_Fax1").toString();
					
					String docWebsite = "";
					if(result.containsKey("D_Homepage1")) docWebsite = result.get("D_Homepage1").toString();
					
					tvName.setText(docName);
					tvDocCategory.setText(docCategory);
					tvAddress.setText(docAddress);
					tvTel.setText(docTel);
					tvFax.setText(docFax);
					tvWebsite.setText(docWebsite);
					
					// The non-short-circuit |= makes every weekday call run, so each of the seven
					// rows is shown or hidden even after an earlier day has already set the flag.
					boolean bScheduleVisible = false;
					// Without D_OpenTimes, the rows and caption are hidden.
					if(result.containsKey("D_OpenTimes"))
					{
						Map<String, Object> schedule = (Map<String, Object>) result.get("D_OpenTimes");
						bScheduleVisible |= setWeekdayText(0, schedule, "D_MondayMoFrom",    "D_MondayMoTill",    "D_MondayAfFrom",    "D_MondayAfTill");
						bScheduleVisible |= setWeekdayText(1, schedule, "D_TuesdayMoFrom",   "D_TuesdayMoTill",   "D_TuesdayAfFrom",   "D_TuesdayAfTill");
						bScheduleVisible |= setWeekdayText(2, schedule, "D_WednesdayMoFrom", "D_WednesdayMoTill", "D_WednesdayAfFrom", "D_WednesdayAfTill");
						bScheduleVisible |= setWeekdayText(3, schedule, "D_ThursdayMoFrom",  "D_ThursdayMoTill",  "D_ThursdayAfFrom",  "D_ThursdayAfTill");
						bScheduleVisible |= setWeekdayText(4, schedule, "D_FridayMoFrom",    "D_FridayMoTill",    "D_FridayAfFrom",    "D_FridayAfTill");
						bScheduleVisible |= setWeekdayText(5, schedule, "D_SaturdayMoFrom",  "D_SaturdayMoTill",  "D_SaturdayAfFrom",  "D_SaturdayAfTill");
						bScheduleVisible |= setWeekdayText(6, schedule, "D_SundayMoFrom",    "D_SundayMoTill",    "D_SundayAfFrom",    "D_SundayAfTill");
	
						// Check again if any of them was non-empty so that we could display the box-caption
						tvScheduleCaption.setVisibility(bScheduleVisible ? View.VISIBLE : View.GONE);
					}
					else
					{
						// With a null schedule, setWeekdayText only hides the row, so every other
						// argument may be null.
						for (int day = 0; day < 7; day++)
							setWeekdayText(day, null, null, null, null, null);
						tvScheduleCaption.setVisibility(View.GONE);
					}
					
					if(oldItem != null)
					{
						// Gives the previous pin its default marker back, with the same anchor
						// bounds that addOverlay uses.
						marker.setBounds(-23, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() - 23, 0);
						oldItem.setMarker(marker);
					}
					else
					{	// first tap
						// The panel bars are revealed on the first successful highlight and stay
						// visible afterwards.
						rlMapBottomBar.setVisibility(View.VISIBLE);
						rlMapInfo.setVisibility(View.VISIBLE);
						rlMapTransparentBar.setVisibility(View.VISIBLE);					
					}

					// Copies the current marker's bounds so the active marker keeps the same
					// anchor before it replaces the old one.
					Drawable oldMarker = curItem.getMarker(1);
					activeMarker.setBounds(oldMarker.getBounds());
					curItem.setMarker(activeMarker);
					
					// Redraws the map so the swapped markers appear.
					map.postInvalidate();
					
					MapController mapController = map.getController();
					mapController.animateTo(geoPoint);
					
					if(map.getZoomLevel() < ZOOM)
						mapController.setZoom(ZOOM);
					
					oldItem = curItem;					
				}
				
			}.execute();
		}
	}
	
	/**
	 * Shows the value's text, or empty text when the key is absent or maps to null.
	 */
	private void safeSetText(TextView tv, Map<String, Object> map, String key)
	{
		if(map.containsKey(key) && map.get(key) != null)
			tv.setText(map.get(key).toString());
		else
			tv.setText("");
	}

	/**
	 * Sets the text of the schedule row for one weekday.
	 * @param weekday Is 0 for Monday through 6 for Sunday.
	 * @param schedule Arztsuche map with opening hours Mo-So.
	 * @param moFrom Key for morning from, e.g. D_MondayMoFrom.
	 * @param moTill Key for morning till, e.g. D_MondayMoTill.
	 * @param afFrom Key for afternoon from, e.g. D_MondayAfFrom.
	 * @param afTill Key for afternoon till, e.g. D_MondayAfTill.
	 * @return True if at least one text was set for this weekday, false if no text set because the whole row is empty.
	 */
	private boolean setWeekdayText(int weekday, Map<String, Object> schedule, String moFrom, String moTill, String afFrom, String afTill)
	{
		// The table's children must be seven rows in Monday-to-Sunday order, each holding a
		// trContent text view.
		TableRow tr = (TableRow) tlSchedule.getChildAt(weekday);
		
		if(schedule == null)
		{
			tr.setVisibility(View.GONE);
			return false;
		} 
		else
		{
			// Assume nothing set in the field
			String str = null;

			// Morning entry set? (need at least 2 chars to accept)
			Object obj = schedule.get(moFrom);
			if(obj != null && obj.toString().length() > 1)
			{
				// Add or set initial
				str = String.format("%s - %s", obj.toString(), schedule.get(moTill).toString());
			}
			
			// Afternoon entry set?
			obj = schedule.get(afFrom);
			if(obj != null && obj.toString().length() > 1)
			{
				// Add or set initial?
				if(str != null)
					str = String.format("%s; %s - %s", str, obj.toString(), schedule.get(afTill).toString());
				else
					str = String.format("%s - %s", obj.toString(), schedule.get(afTill).toString());
			}
			
			// A day with neither period set hides its row, and the false result helps keep the
			// caption hidden.
			if(str != null)
			{
				TextView tv = (TextView) tr.findViewById(R.id.trContent);
				tv.setText(str);
				
				tr.setVisibility(View.VISIBLE);
				return true;
			}
			else
			{
				tr.setVisibility(View.GONE);
				return false;
			}
		}
	}
	
	@Override
	public int size(){
		// Together with createItem, this defines the items that populate() reads.
		return myOverlays.size();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
        // Only the non-shadow pass draws, so pins have no shadow. Each draw also repopulates and
        // posts another invalidate, so the map keeps redrawing.
        if(!shadow)
        {
            super.draw(canvas, mapView, false);
    		setLastFocusedIndex(-1); 
    		populate();
            map.postInvalidate();
        }
	}
}
