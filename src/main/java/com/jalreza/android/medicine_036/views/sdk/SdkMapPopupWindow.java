/*
 * Shows one map entry's details in a popup window and lets the user store that entry as a device
 * contact. The constructor picks the entry: for map type 35 it takes the single item from
 * BeratersucheView, otherwise the element at position in FurMitgliederConcreteView's list, then
 * inflates a layout and fills the text views from that map. show measures the inflated root and
 * places the window above the given point. Tapping save runs insertContact, which writes one batch
 * to the contacts provider, and a confirmation dialog follows only on success. For type 35 the
 * photo is fetched on a background thread and posted back to ivPhoto.
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Popup bound at construction to one entry map; anchor, window and preShow are inherited from
 * CustomPopupWindow.
 */
public class SdkMapPopupWindow extends CustomPopupWindow implements View.OnClickListener {	
	// MAP
	private RelativeLayout rlMapPopup;
	private TextView tvName;
	private TextView tvAddress;
	private TextView tvTel;
	private TextView tvFax;
	private ImageView ivPhoto;
	private TextView tvFaxLabel;
	private TextView tvEmail;
	// BUTTONS
	private Button btSpeichern;
	
	private Point showPoint;
    private Rect markerRect;
	/**
	 * Values are read by key: a missing key gives null text in a TextView, but shows up as the
	 * text "null" inside the concatenated name and address. For type 35 "id" must be present,
	 * because equalsIgnoreCase on null throws NullPointerException.
	 */
	private HashMap<String,String> item   = new HashMap<String,String>();
	/**
	 * Only the non-35 path fills this list; the constructor's position indexes into it.
	 */
	private List<HashMap<String,String>> items = new ArrayList<HashMap<String,String>>();
	
	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Inflated content that show measures and positions, while getRootView returns the inner
	 * rlMapPopup instead.
	 */
	private final View root; 
	
	public SdkMapPopupWindow(View anchor, int position, int mapViewType){
		super(anchor);
		this.context = anchor.getContext();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// For type 35 the item's "id" chooses the layout: "-1" inflates sdk_map_popup and any
		// other value inflates berater_map_popup; the later branch on the same test must match
		// this choice.
		if(mapViewType == 35) {
			item = BeratersucheView.getBeraterItem();
			if(item.get("id").equalsIgnoreCase("-1")){
				this.root = inflater.
				inflate(MedicineActivity.getLayoutId("sdk_map_popup"), null);
			}else{
				this.root = inflater.
				inflate(MedicineActivity.getLayoutId("berater_map_popup"), null);
			}
		}else{
			items = FurMitgliederConcreteView.getAllVerwalts();
			// position must be a valid index into the list, or get throws
			// IndexOutOfBoundsException.
			item = items.get(position);
			this.root = inflater.inflate(MedicineActivity.getLayoutId("sdk_map_popup"), null);
		}
		rlMapPopup = (RelativeLayout)root.findViewById(R.id.rlMapPopup);
		rlMapPopup.setClickable(true);
		tvName = (TextView)root.findViewById(R.id.tvPopupVorname);
		tvAddress = (TextView)root.findViewById(R.id.tvAdresseText);
		tvTel = (TextView)root.findViewById(R.id.tvTelNumber);
		tvFax = (TextView)root.findViewById(R.id.tvFaxNumber);
		tvFaxLabel = (TextView)root.findViewById(R.id.tvPopupFax);
		String name , address ;
		if(mapViewType == 35){
			// ivPhoto is assigned before setDocPhoto starts its thread, because that thread reads
			// the field; the non-35 path neither sets ivPhoto nor loads a photo.
			ivPhoto = (ImageView)root.findViewById(R.id.ivDocPhoto);
			name = item.get("vorname")+ " "+item.get("nachname");
			// Example: strasse "Hauptweg", nummer "5", plz "12345", ort "Musterort" give "Hauptweg
			// 5, 12345 Musterort"; this text becomes tvAddress's content, which insertContact
			// later stores as the formatted address.
			address = item.get("strasse") + " " + 
			item.get("nummer") +", "+item.get("plz") + " " + item.get("ort");
			setDocPhoto(item.get("url"));
			if(item.get("id").equalsIgnoreCase("-1")){
				tvEmail = (TextView)root.findViewById(R.id.tvEmailText);
				tvEmail.setText(item.get("email"));
				tvFax.setText(item.get("fax"));
			}else{
				// In the berater layout the fax row is reused: its label switches to
				// R.string.mobil and tvFax shows the "mobil" value.
				tvFaxLabel.setText(R.string.mobil);
				tvFax.setText(item.get("mobil"));
			}
		}else{
			name = item.get("vorname");
			address = item.get("adresse");
			tvFax.setText(item.get("fax"));
		}
		tvName.setText(name);
		tvAddress.setText(address);
		tvTel.setText(item.get("telefon"));
		
		btSpeichern = (Button)root.findViewById(R.id.btnPopupSpeichern);
		btSpeichern.setOnClickListener(this);
	}
	
	public ViewGroup getRootView() { return rlMapPopup; }

    public void show(View anchor, int x, int y) {
		
		preShow();
		 
		// measure the root view to get its real dimensions
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measuring before the window is shown gives the height needed to lift the popup above the
		// target point.
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
	 
		root.getMeasuredWidth();
		int rootHeight= root.getMeasuredHeight();
		int[] location = new int[] {0, 0};
	
		this.anchor.getLocationOnScreen(location);

		// Worked example: anchor at screen (0, 100), x = 200, y = 300 and a measured height of 150
		// give (164, 250). The popup's bottom edge therefore sits at anchor top plus y, and its
		// left edge sits 36 px left of x.
		location[0] += x - 36;
		location[1] += y -rootHeight;        
		// With NO_GRAVITY the two coordinates are taken as absolute screen positions of the
		// window's top-left corner.
		window.showAtLocation(anchor,Gravity.NO_GRAVITY, location[0], location[1]);
	}
	
    public void setMarkerRect(Rect r) { 
    	markerRect = r;
    }
	
	public void setPoint(Point point){
		showPoint = point;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPopupSpeichern:
			// The dialog confirms only a contact that was stored.
			if (!insertContact())
				break;
		    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		    builder.setMessage(R.string.speichernDialogMsg)
		           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   dialog.dismiss();
		               }
		           });
		    // Create the AlertDialog object and show it
		    AlertDialog alert = builder.create();
		    alert.show();
			break;
		default:
			break;
		}		
	}
	
	private boolean insertContact() {
	   ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

	   // The raw contact sits at index 0 of the batch. Each later withValueBackReference resolves
	   // RAW_CONTACT_ID to the id that this insert produces, so all rows attach to the same new
	   // contact.
	   int rawContactInsertIndex = ops.size();
	   // A null account type and name create a contact that is not tied to any sync account.
	   ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
	           .withValue(RawContacts.ACCOUNT_TYPE, null)
	           .withValue(RawContacts.ACCOUNT_NAME, null).build());

	   // The telefon and fax rows are added even when their value is null.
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
	   
	   // Advisors show a mobile number in place of the fax.
	   if (item.get("mobil") != null)
		   ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
		           .withValueBackReference(Phone.RAW_CONTACT_ID,
		                   rawContactInsertIndex)
		           .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
		           .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
		           .withValue(Phone.NUMBER, item.get("mobil")).build());
	   
	   ops.add(ContentProviderOperation
	           .newInsert(Data.CONTENT_URI)
	           .withValueBackReference(Phone.RAW_CONTACT_ID,
	                   rawContactInsertIndex)
	           .withValue(
	                   Data.MIMETYPE,
	                   ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
	           .withValue(StructuredName.GIVEN_NAME, item.get("vorname"))
	           .withValue(StructuredName.FAMILY_NAME, item.get("nachname")).build());
	   
	   // The address comes from tvAddress, so it is the text the constructor built (the joined
	   // street line for type 35), not a map value.
	   ops.add(ContentProviderOperation
	           .newInsert(Data.CONTENT_URI)
	           .withValueBackReference(Phone.RAW_CONTACT_ID,
	                   rawContactInsertIndex)            
	           .withValue(
	                   Data.MIMETYPE,
	                   ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
	           .withValue(StructuredPostal.FORMATTED_ADDRESS, tvAddress.getText().toString()).build());

	   // Failures are printed and answered with false.
	   try {
		// applyBatch runs the operations in list order. This keeps the raw contact insert ahead of
		// every row that refers back to it.
		this.context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		return true;
	} catch (RemoteException e) {
		e.printStackTrace();
	} catch (OperationApplicationException e) {
		e.printStackTrace();
	}
	return false;
	}
	/**
	 * Downloads and decodes the image on a thread of its own, as the main thread may not use the
	 * network, and shows it on the main thread. A null or malformed URL, an I/O error or any
	 * other exception is swallowed. A response that does not decode to a bitmap is logged. In both
	 * cases the image view keeps its inflated content.
	 */
	private void setDocPhoto(final String url) {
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
		       // bmp is final so the posted Runnable can capture it; setting width and height to
		       // 90 px after the bitmap replaces the size from the inflated layout.
		       ivPhoto.post(new Runnable() {
		       public void run() {
		       ivPhoto.setImageBitmap(bmp);
		       ivPhoto.getLayoutParams().width=90;
		       ivPhoto.getLayoutParams().height=90;
		       }
		       });
		       
		   }else{
			   System.out.println("The Bitmap is NULL");
		   }
		  

		} catch (Exception e) {	
		}finally{
			// Disconnect runs after success and after any swallowed exception; con stays null when
			// new URL or openConnection fails first.
			if(con!=null)
				con.disconnect();
		}
		}
		}).start();
	}
}
