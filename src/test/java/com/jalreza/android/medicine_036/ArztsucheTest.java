/*
 * Drives the doctor search on tile 12 end to end under Robolectric. Tiles and rows are tapped
 * through App, a fix in Stuttgart is simulated with App.locate, and the assertions read back the
 * result list, the map pins, dialogs and started intents. StubServer is started once for the
 * class, and fine location is granted before each test; located() combines start, tile and fix for
 * the tests that need a position from the outset. Each test builds its own activity.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.jalreza.android.medicine_036.helpers.LocationHelper;
import com.jalreza.android.medicine_036.views.ArztsucheView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import kankan.wheel.widget.WheelView;
import stubserver.StubServer;

/**
 * Registering FixedGeocoder makes every reverse geocoding return the address that App.locate put
 * in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.FixedGeocoder.class)
public class ArztsucheTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start(StubServer.PORT);
	}

	/**
	 * Granted again before every test; aLocationPermissionGrantedOnFirstUseStartsTheUpdates
	 * withdraws it to take the request path.
	 */
	@Before
	public void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private static String text(MedicineActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListView results(MedicineActivity activity) {
		return (ListView) activity.findViewById(R.id.lvArztsucheList);
	}

	/**
	 * The map is the frame's first child; backStepsOutAndASecondSearchWorks checks that the frame
	 * keeps exactly one.
	 */
	private static MapView map(MedicineActivity activity) {
		return (MapView) ((FrameLayout) activity.findViewById(R.id.flArztsucheMap)).getChildAt(0);
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The Arztsuche with a location fix in Stuttgart. */
	private static MedicineActivity located() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 12);
		App.locate(activity, "70173");
		return activity;
	}

	@Test
	public void nearbySearchFindsTheSpecialtyAroundTheLocation() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 12);
		assertTrue(activity.getMiddleView() instanceof ArztsucheView);
		App.click(activity, R.id.btnArztsucheArzte);
		// The row is tapped before any fix exists, so the search cannot start and the no-location
		// dialog appears instead.
		App.clickRow((ListView) activity.findViewById(R.id.lvArztsucheArzteList), 0);
		assertEquals(activity.getString(R.string.arztsuche_msg_no_location), latestMessage());

		App.locate(activity, "70173");
		// The shown text is the prefix followed by the address line that App.locate gave the
		// geocoder.
		assertEquals("Ihr Standort: Königstraße 1, 70173 Stuttgart", text(activity, R.id.tvArztsucheStandort));
		App.clickRow((ListView) activity.findViewById(R.id.lvArztsucheArzteList), 0);
		assertEquals(2, results(activity).getAdapter().getCount());
		// The list and the first map overlay both hold 2 entries, one pin per result.
		assertEquals(2, ((ItemizedOverlay<?>) map(activity).getOverlays().get(0)).size());
		View first = results(activity).getAdapter().getView(0, null, results(activity));
		assertEquals("Maier", ((TextView) first.findViewById(R.id.arztsucheLastName)).getText().toString());
	}

	@Test
	public void aLocationPermissionGrantedOnFirstUseStartsTheUpdates() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MedicineActivity activity = App.start();
		App.openTile(activity, 12);
		// Both permissions in one request, so neither is cancelled by the other.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION },
				request.requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		// The shadow only records the request, so the test grants both permissions and reports the
		// result itself with the recorded request code.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

		App.locate(activity, "70173");
		assertEquals("Ihr Standort: Königstraße 1, 70173 Stuttgart", text(activity, R.id.tvArztsucheStandort));
		App.click(activity, R.id.btnArztsucheArzte);
		App.clickRow((ListView) activity.findViewById(R.id.lvArztsucheArzteList), 0);
		assertEquals(2, results(activity).getAdapter().getCount());
	}

	@Test
	public void moreCategoriesWheelSearchesTheChosenCategory() {
		MedicineActivity activity = located();
		App.click(activity, R.id.btnArztsucheArzte);
		App.click(activity, R.id.tableArztsucheWeitere);
		assertTrue(App.visible(activity, R.id.llArztsucheArzteWheelAndPanel));
		WheelView wheel = (WheelView) activity.findViewById(R.id.wheelArzteKategorien);
		// Item 11 is expected to leave the Auswählen button disabled, while item 12 enables it and
		// yields the single result Becker.
		assertEquals(16, wheel.getViewAdapter().getItemsCount());
		wheel.setCurrentItem(11);
		// Child 2 of the wheel holds the text of the current item.
		assertEquals("Fachklinik", ((TextView) wheel.getChildAt(2)).getText().toString());
		assertFalse(activity.findViewById(R.id.btnArztsucheArzteAuswahlen).isEnabled());
		wheel.setCurrentItem(12);
		App.click(activity, R.id.btnArztsucheArzteAuswahlen);
		assertEquals(1, results(activity).getAdapter().getCount());
		View only = results(activity).getAdapter().getView(0, null, results(activity));
		assertEquals("Becker", ((TextView) only.findViewById(R.id.arztsucheLastName)).getText().toString());

		// Entered a second time, a tap on the wheel's entry starts one search.
		App.topBack(activity);
		App.topBack(activity);
		App.click(activity, R.id.btnArztsucheArzte);
		App.click(activity, R.id.tableArztsucheWeitere);
		wheel.setCurrentItem(12);
		// A one-element array lets the lambda change the count.
		int[] searches = { 0 };
		// Each AsyncTask still runs at once but is counted, so a second search started by the tap
		// would make the count 2.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			searches[0]++;
			task.run();
		});
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down and up at the same moment and at half the wheel's height form a tap on the
			// centred entry.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, wheel.getHeight() / 2f, 0));
		}
		App.idle();
		assertEquals(1, searches[0]);
		assertEquals(1, results(activity).getAdapter().getCount());
	}

	@Test
	public void aHelperDroppedBeforeItsFixStopsListening() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 12);
		ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		// Opening the tile registers a listener with the location manager even before any fix has
		// come.
		assertFalse(locations.getLocationUpdateListeners().isEmpty());
		LocationHelper.clearInstanceIfTimeout();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void detailSearchTakesItsFieldsAndReportsNoMatch() {
		MedicineActivity activity = located();
		App.click(activity, R.id.btnArztsucheDetail);
		// Suchen stays disabled until a Fachgebiet has been chosen.
		assertFalse(activity.findViewById(R.id.btnArztsucheDetailSuchen).isEnabled());
		// Focusing the field is what brings up the wheel, not a click.
		activity.findViewById(R.id.etArztsucheFachgebiet).requestFocus();
		assertTrue(App.visible(activity, R.id.llArztsucheDetailWheelAndPanel));
		((WheelView) activity.findViewById(R.id.wheelDetailArzteKategorien)).setCurrentItem(1);
		// EditNext writes the wheel's current entry into the field; entry 1 is Allgemeinmedizin.
		App.click(activity, R.id.btnArztsucheEditNext);
		assertEquals("Allgemeinmedizin", text(activity, R.id.etArztsucheFachgebiet));
		App.click(activity, R.id.btnArztsucheDetailAuswahlen);
		assertFalse(App.visible(activity, R.id.llArztsucheDetailWheelAndPanel));
		assertTrue(activity.findViewById(R.id.btnArztsucheDetailSuchen).isEnabled());
		((EditText) activity.findViewById(R.id.etArztsuchePlzOrt)).setText("Stuttgart");
		App.click(activity, R.id.btnArztsucheDetailSuchen);
		assertEquals(2, results(activity).getAdapter().getCount());

		// Back returns to the filled form, so only the name needs to change for the second search.
		App.topBack(activity);
		((EditText) activity.findViewById(R.id.etArztsucheName)).setText("Niemand");
		App.click(activity, R.id.btnArztsucheDetailSuchen);
		assertEquals(activity.getString(R.string.arztsuche_msg_no_results), latestMessage());
	}

	@Test
	public void resultsShowADoctorsDetailsFromTheListOrAPinAndDial() {
		MedicineActivity activity = located();
		App.click(activity, R.id.btnArztsucheArzte);
		App.clickRow((ListView) activity.findViewById(R.id.lvArztsucheArzteList), 0);
		// Tab 0 shows the list and hides the map; tapping a result at 470 switches back to the map
		// with that doctor's details.
		App.click(activity, R.id.btnArztsucheTab0);
		assertTrue(App.visible(activity, R.id.llArztsucheList));
		assertFalse(App.visible(activity, R.id.llArztsucheMap));

		App.clickRow(results(activity), 0);
		assertTrue(App.visible(activity, R.id.llArztsucheMap));
		assertEquals("Dr. med. Thomas Maier", text(activity, R.id.tvArztsucheMapVorname));
		assertEquals("Königstraße 1, 70173 Stuttgart", text(activity, R.id.tvArztsucheAdresseText));
		assertEquals("0711 112234", text(activity, R.id.tvArztsucheFaxNumber));
		assertEquals("www.praxis-maier.example", text(activity, R.id.tvArztsucheWebsiteUrl));
		TableLayout week = (TableLayout) activity.findViewById(R.id.tlSchedule);
		// Row 0 joins two intervals with "; ", row 5 has one interval, and row 6 is hidden because
		// that day has no hours.
		assertEquals("08:00 - 12:00; 15:00 - 18:00", ((TextView) week.getChildAt(0).findViewById(R.id.trContent)).getText().toString());
		assertEquals("09:00 - 12:00", ((TextView) week.getChildAt(5).findViewById(R.id.trContent)).getText().toString());
		assertEquals(View.GONE, week.getChildAt(6).getVisibility());

		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map(activity).getOverlays().get(0);
		// Tapping at the point of pin 1 selects the second result; the looper must idle before its
		// details appear.
		pins.onTap(pins.getItem(1).getPoint(), map(activity));
		App.idle();
		assertEquals("Dr. med. Julia Schneider", text(activity, R.id.tvArztsucheMapVorname));
		// She gives no opening hours, so none show.
		assertEquals(View.GONE, week.getChildAt(0).getVisibility());
		assertFalse(App.visible(activity, R.id.tvScheduleCaption));
		App.click(activity, R.id.btnArztsucheMapAnrufen);
		// The dial intent carries the selected doctor's number as a tel: URI, with the space kept.
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0711 445566", dial.getDataString());
	}

	@Test
	public void backStepsOutAndASecondSearchWorks() {
		MedicineActivity activity = located();
		App.click(activity, R.id.btnArztsucheArzte);
		ListView specialties = (ListView) activity.findViewById(R.id.lvArztsucheArzteList);
		App.clickRow(specialties, 0);
		// One back from the results returns to the specialty list, whose rows still respond.
		App.topBack(activity);
		assertTrue(App.visible(activity, R.id.llArztsucheArzte));
		App.clickRow(specialties, 1);
		assertEquals(1, results(activity).getAdapter().getCount());
		// A second search reuses the map, so the frame still holds a single child.
		assertEquals(1, ((FrameLayout) activity.findViewById(R.id.flArztsucheMap)).getChildCount());
		App.topBack(activity);
		App.topBack(activity);
		assertTrue(App.visible(activity, R.id.llArztsucheMain));
		// From the search's main panel, back leaves the module for the main menu.
		App.topBack(activity);
		assertTrue(activity.getMiddleView() instanceof MainMenuView);
	}
}
