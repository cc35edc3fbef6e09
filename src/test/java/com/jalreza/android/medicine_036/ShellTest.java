/*
 * Robolectric tests of the main screen shell. Each test starts an activity through App.start,
 * checks the main-menu tiles, the top bar and the bottom bar, then drives them with clicks, back
 * presses and synthetic touch events. The helpers read a tile's title, fetch a bar slot by child
 * index and send single MotionEvents, so the tests rely on the bottom panel's child order and on
 * TILES matching tile indices. A second App.start within a test checks what the database keeps
 * across starts.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	private static final int[] TILES = App.TILES;

	private static MedicineActivity start() {
		return App.start();
	}

	/**
	 * tile is an index into TILES; the tile view is found by that id, then its label is read.
	 */
	private static String tileTitle(MedicineActivity activity, int tile) {
		View item = activity.findViewById(TILES[tile]);
		return ((TextView) item.findViewById(R.id.MainMenuButtonTextView)).getText().toString();
	}

	/**
	 * Slots are the bottom panel's children in order; in the default bar slot 0 holds Start, slot
	 * 1 Suchen and slot 4 the menu.
	 */
	private static TextView slot(MedicineActivity activity, int slot) {
		return (TextView) ((LinearLayout) activity.findViewById(R.id.bottomPanel)).getChildAt(slot);
	}

	/**
	 * Down time and event time are both now, and meta state is 0; the event goes back to the pool
	 * it was obtained from after dispatch.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void startCopiesTheDatabaseAndShowsTheMainMenu() {
		MedicineActivity activity = start();

		assertTrue(new File(activity.getDatabasePath("gesund.db").getPath()).exists());
		assertTrue(activity.getMiddleView() instanceof MainMenuView);
		assertEquals("Hauptmenü", ((TextView) activity.findViewById(R.id.topBarLabel)).getText().toString());
		assertEquals("Start", tileTitle(activity, 0));
		assertEquals("Videos", tileTitle(activity, 9));
		assertEquals("Arztsuche", tileTitle(activity, 11));
		assertEquals(View.GONE, activity.findViewById(R.id.topBarBtnBack).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.topBarBtnSearch).getVisibility());
		// The menu slot is the current one.
		assertEquals(0xFF63A328, ((ColorDrawable) slot(activity, 4).getBackground()).getColor());
		assertEquals("Start", slot(activity, 0).getText().toString());
	}

	@Test
	public void greenButtonTogglesEditModeAndADraggedTileStaysInTheBar() {
		MedicineActivity activity = start();
		View green = activity.findViewById(R.id.topBarBtnGreen);
		green.performClick();

		assertTrue(((MainMenuView) activity.getMiddleView()).isInEditMode());
		assertEquals("Fertig", ((TextView) green).getText().toString());
		assertEquals("Menü bearbeiten", ((TextView) activity.findViewById(R.id.topBarLabel)).getText().toString());
		// In edit mode the content area takes the same colour that marks the current slot.
		assertEquals(0xFF63A328, ((ColorDrawable) activity.getLinearLayoutContent().getBackground()).getColor());

		// Drag the Arztsuche icon below the menu, into the second of five zones, and let go.
		View icon = activity.findViewById(TILES[11]).findViewById(R.id.MainMenuButtonImageView);
		View frame = activity.findViewById(R.id.frameLayoutAll);
		int[] at = new int[2];
		frame.getLocationOnScreen(at);
		// Five pixels below the frame's bottom edge on screen, so the drop lands in the bar and
		// not on the menu.
		float dropY = at[1] + frame.getHeight() + 5;
		// Five equal zones are each 2/10 of the width, so 3/10 lies inside the second one, index
		// 1: for a 480 px frame x is 144, within 96 to 192.
		float dropX = frame.getWidth() * 3 / 10f;
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_MOVE, dropX, dropY);
		touch(icon, MotionEvent.ACTION_UP, dropX, dropY);

		assertEquals("Arztsuche", slot(activity, 1).getText().toString());
		// The item that held the slot moved out of the bar.
		assertEquals("Start", slot(activity, 0).getText().toString());

		green.performClick();
		assertFalse(((MainMenuView) activity.getMiddleView()).isInEditMode());
		assertEquals("Bearbeiten", ((TextView) green).getText().toString());

		// A new start keeps the database, so the bar still holds the item.
		MedicineActivity again = start();
		assertEquals("Arztsuche", slot(again, 1).getText().toString());
		// The new activity reads the item back from the database as tag 12, while the tile index
		// used above was 11.
		assertEquals(12, slot(again, 1).getTag());
	}

	@Test
	public void outsideEditModeADragChangesNothing() {
		MedicineActivity activity = start();
		View icon = activity.findViewById(TILES[11]).findViewById(R.id.MainMenuButtonImageView);
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		// Without edit mode, even an up far below every view leaves slot 1 with its default
		// Suchen.
		touch(icon, MotionEvent.ACTION_UP, 10, 5000);
		assertEquals("Suchen", slot(activity, 1).getText().toString());
	}

	@Test
	public void barSlotsOpenTheirScreensAndBackReturnsOrFinishes() {
		MedicineActivity activity = start();
		slot(activity, 1).performClick();
		assertTrue(activity.getMiddleView() instanceof SearchView);
		// Slot 1 now carries the current-slot colour and the menu slot 4 has dropped to the other
		// one.
		assertEquals(0xFF63A328, ((ColorDrawable) slot(activity, 1).getBackground()).getColor());
		assertEquals(0xFF1F4E79, ((ColorDrawable) slot(activity, 4).getBackground()).getColor());
		activity.onBackPressed();
		assertTrue(activity.getMiddleView() instanceof MainMenuView);

		slot(activity, 3).performClick();
		activity.findViewById(R.id.topBarBtnSearch).performClick();
		assertTrue(activity.getMiddleView() instanceof SearchView);
		activity.findViewById(R.id.topBarBtnBack).performClick();
		assertTrue(activity.getMiddleView() instanceof MainMenuView);
		// A back press on the main menu finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenShowsTheSideBar() {
		MedicineActivity activity = start();
		// The large qualifier sets the static flag and swaps the bottom bar for the side bar.
		assertTrue(MedicineActivity.is_large_screen);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.largeNaviBar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bottomPanel).getVisibility());
		activity.findViewById(R.id.MenuItemButton5).performClick();
		assertTrue(activity.getMiddleView() instanceof KrankheitenView);
		activity.findViewById(R.id.MenuItemButton11).performClick();
		assertTrue(activity.getMiddleView() instanceof SDKView);
	}
}
