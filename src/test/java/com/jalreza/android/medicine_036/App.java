package com.jalreza.android.medicine_036;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gesund.android.medicine_036.R;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Starts the app as a user does and drives it: tiles, list rows, the main looper.
 */
final class App {

	/** Answers every position with the addresses that a test sets. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		public List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	static final int[] TILES = { R.id.MainMenuButton1, R.id.MainMenuButton2, R.id.MainMenuButton3,
			R.id.MainMenuButton4, R.id.MainMenuButton5, R.id.MainMenuButton6, R.id.MainMenuButton7,
			R.id.MainMenuButton8, R.id.MainMenuButton9, R.id.MainMenuButton10, R.id.MainMenuButton11,
			R.id.MainMenuButton12 };

	private App() {
	}

	static MedicineActivity start() {
		// Background work of AsyncTasks runs at once; their results arrive when the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MedicineActivity activity = Robolectric.buildActivity(MedicineActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Grants the location, lets the device report a fix and the geocoder find its postcode.
	 */
	static void locate(MedicineActivity activity, String postcode) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.7784);
		fix.setLongitude(9.18);
		fix.setTime(System.currentTimeMillis());
		Address address = new Address(Locale.GERMANY);
		address.setPostalCode(postcode);
		address.setAddressLine(0, "Königstraße 1, " + postcode + " Stuttgart");
		FixedGeocoder.addresses.clear();
		FixedGeocoder.addresses.add(address);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Taps the main-menu tile of the item with this id (1-12).
	 */
	static void openTile(MedicineActivity activity, int id) {
		activity.findViewById(TILES[id - 1]).findViewById(R.id.MainMenuBtnLLImage).performClick();
		idle();
	}

	/**
	 * Taps the menu slot of the bottom bar.
	 */
	static void menu(MedicineActivity activity) {
		((ViewGroup) activity.findViewById(R.id.bottomPanel)).getChildAt(4).performClick();
		idle();
	}

	static void click(MedicineActivity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		idle();
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	static String rowText(ListView list, int position) {
		return list.getAdapter().getItem(position).toString();
	}

	static void topBack(MedicineActivity activity) {
		click(activity, R.id.topBarBtnBack);
	}

	static boolean visible(MedicineActivity activity, int viewId) {
		return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
	}
}
