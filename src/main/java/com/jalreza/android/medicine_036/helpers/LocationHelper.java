package com.jalreza.android.medicine_036.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.jalreza.android.medicine_036.MedicineActivity;

/**
 * One shared helper that listens on the GPS and network providers, stops after the first fix and
 * passes it to the activity.
 */
public class LocationHelper implements LocationListener {
	MedicineActivity context;
	LocationManager locationManager;
	static final String tag = "LocationHelper";
	private Location lastLocation;

	/**
	 * 10 * 60 * 1000 = 600000 ms.
	 */
	static final long TIME_OUT = 10*60*1000; // 10 min in ms
	private static LocationHelper instance;

	public static void clearInstance() {

		if (instance != null) {
			instance.removeRequest();
			instance = null;
		}

	}

	public static void clearInstanceIfTimeout() {

		// Drops the helper, and its pending updates, when there is no fix yet or the fix is older
		// than ten minutes. The next getInstance then builds a new one without a location.
		if (instance != null
				&& (instance.lastLocation == null || System
						.currentTimeMillis()
						- instance.lastLocation.getTime() > TIME_OUT)) {

			instance.removeRequest();
			instance = null;

		}

	}

	/**
	 * The activity is used only when creating the helper. Later calls return the existing one,
	 * bound to the first activity.
	 */
	public static LocationHelper getInstance(MedicineActivity activity) {

		instance = (instance == null) ? new LocationHelper(activity)
				: instance;

		return instance;
	}

	private LocationHelper(MedicineActivity cntx) {
		context = cntx;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

	}

	public Location getLastKnownLocation() {
		return lastLocation;
	}

	public void requestLocation() {
		
		// Updates start only when at least one location permission is granted. Otherwise both
		// permissions are requested in one request unless a rationale should be shown, and the
		// method returns either way, so it must be called again after a grant.
		if (ActivityCompat.checkSelfPermission(instance.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(instance.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				if(!ActivityCompat.shouldShowRequestPermissionRationale(instance.context,Manifest.permission.ACCESS_FINE_LOCATION))
				{
					
					ActivityCompat.requestPermissions(instance.context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
					return;
			}
			else
			{
				return;
			}
		}
		// Both providers are polled every 1000 ms or 10 m, GPS only with the fine permission.
		// Whichever reports first ends the request, because onLocationChanged removes updates.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					1000l, 10.0f, this);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000l, 10.0f, this);
		
	}

	public void removeRequest() {
		
		  // Exceptions are swallowed so clearing the helper never throws.
		  try{ 
			  if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
			  { 
				  return; 
				  } locationManager.removeUpdates(this); } catch (Exception e) {
				  
				  }
				 
		
	}

	public void onLocationChanged(Location location) {
		Log.i(tag, "Location Changed");
		// The fix is stored before updates are removed, so getLastKnownLocation already returns it
		// during the activity callback.
		lastLocation = location;
		removeRequest();
		
			context.locationUpdated(lastLocation);
		

	}

	public void onProviderDisabled(String provider) {
		Log.i(tag, "Disabled");
	}

	public void onProviderEnabled(String provider) {
		Log.i(tag, "Enabled");
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			Log.i(tag, "Status Changed: Out of Service");
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			Log.i(tag, "Status Changed: Temporarily Unavailable");
			break;
		case LocationProvider.AVAILABLE:
			Log.i(tag, "Status Changed: Available");
			break;
		}
	}

}
