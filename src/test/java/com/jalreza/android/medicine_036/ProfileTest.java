/*
 * Drives the profile area of MedicineActivity under Robolectric: favourites, emergency data, pill
 * alarms and the BMI screens. Each test starts its own activity through App.start and moves with
 * the helpers openProfileEntry, click and topBack, then reads results from the views and from the
 * activity's database. List rows are checked through row(), which builds a fresh row view from the
 * adapter, so clicks on it run the listeners that the adapter attaches in getView. The alarm test
 * also calls the alarm receiver directly and follows the intents it starts, first into the alarm
 * dialog and then back into MedicineActivity.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.AlarmService.PillenAlarmDialog;
import com.jalreza.android.medicine_036.AlarmService.RepeatingAlarmService;
import com.jalreza.android.medicine_036.data.BMIWheelCtrl;
import com.jalreza.android.medicine_036.helpers.DataInputScreen;
import com.jalreza.android.medicine_036.views.ArticleView;
import com.jalreza.android.medicine_036.views.profile.BMIView;
import com.jalreza.android.medicine_036.views.profile.FavoritenView;
import com.jalreza.android.medicine_036.views.profile.NotfalldatenView;
import com.jalreza.android.medicine_036.views.profile.PillenalarmView;
import com.jalreza.android.medicine_036.views.sdk.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Goes through the menu and tile 3 only when the profile screen is not already in the middle,
	 * so the helper can be called again after topBack has returned there; the entry is then
	 * clicked on that screen.
	 */
	private static void openProfileEntry(MedicineActivity activity, int entryId) {
		if (!(activity.getMiddleView() instanceof MeinProfilView)) {
			App.menu(activity);
			App.openTile(activity, 3);
		}
		App.click(activity, entryId);
	}

	/**
	 * Every input row uses the same id for its text field, so the field is looked up inside the
	 * TableRow found by the row id.
	 */
	private static EditText input(MedicineActivity activity, int rowId) {
		return (EditText) ((TableRow) activity.findViewById(rowId)).findViewById(R.id.inputText);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Passing null as convertView makes the adapter build a new row view on each call; the tests
	 * take rows again after the list has changed instead of reusing an earlier one.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static WheelView wheel(MedicineActivity activity, int id) {
		return (WheelView) activity.findViewById(id);
	}

	@Test
	public void eachProfileEntryOpensItsScreenAndBackReturns() {
		MedicineActivity activity = App.start();
		// The two arrays are parallel: the entry at index i must open the screen class at the same
		// index, and back must return to the profile screen before the next entry is opened.
		int[] entries = { R.id.linearLayoutFav, R.id.linearLayoutNotfalldaten, R.id.linearLayoutPillenalarm,
				R.id.linearLayoutBMIVerlauf };
		Class<?>[] screens = { FavoritenView.class, NotfalldatenView.class, PillenalarmView.class, BMIView.class };
		for (int i = 0; i < entries.length; i++) {
			openProfileEntry(activity, entries[i]);
			assertEquals(screens[i], activity.getMiddleView().getClass());
			App.topBack(activity);
			assertTrue(activity.getMiddleView() instanceof MeinProfilView);
		}
	}

	@Test
	public void favouritesListBookmarksOpenTheChapterAndDeleteInEditMode() {
		MedicineActivity activity = App.start();
		// Article 102 is opened and its second chapter selected; the green top button on that
		// chapter then creates the bookmark that the favourites list shows below.
		activity.showArticleView(102);
		((LinearLayout) activity.findViewById(R.id.llArticleChapters)).getChildAt(1).performClick();
		App.click(activity, R.id.topBarBtnGreen);

		openProfileEntry(activity, R.id.linearLayoutFav);
		ListView list = (ListView) activity.findViewById(R.id.listViewTests);
		View bookmark = row(list, 0);
		assertEquals("Bluthochdruck", text(bookmark, R.id.firstLine));
		String year = new SimpleDateFormat("yyyy").format(new Date());
		// The second line has a two-digit day with a dot, a month word, the current year and the
		// chapter title after a comma; the month is matched by any non-blank word.
		assertTrue(text(bookmark, R.id.secondLine).matches("\\d\\d\\. \\S+ " + year + ", Ursachen"));

		App.clickRow(list, 0);
		assertTrue(activity.getMiddleView() instanceof ArticleView);
		WebView page = (WebView) activity.findViewById(R.id.wvArticle);
		// The chapter opens through loadDataWithBaseURL, and the shadow keeps the last call so its
		// HTML can be searched for the chapter text.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Übergewicht, Bewegungsmangel"));
		App.topBack(activity);
		assertTrue(activity.getMiddleView() instanceof FavoritenView);

		// On the favourites screen the green button switches the list into edit mode, in which
		// each row shows its delete icon.
		App.click(activity, R.id.topBarBtnGreen);
		list = (ListView) activity.findViewById(R.id.listViewTests);
		bookmark = row(list, 0);
		assertEquals(View.VISIBLE, bookmark.findViewById(R.id.deleteIcon).getVisibility());
		// Deleting takes two clicks: the icon reveals buttonRealDelete, and only that button
		// removes the bookmark.
		bookmark.findViewById(R.id.deleteIcon).performClick();
		assertEquals(View.VISIBLE, bookmark.findViewById(R.id.buttonRealDelete).getVisibility());
		bookmark.findViewById(R.id.buttonRealDelete).performClick();
		// With the only bookmark gone, the adapter answers position 0 with null rather than
		// throwing.
		assertNull(list.getAdapter().getItem(0));
	}

	@Test
	public void emergencyDataIsEnteredThroughTheInputScreenAndKeptAfterARestart() throws Exception {
		MedicineActivity activity = App.start();
		openProfileEntry(activity, R.id.linearLayoutNotfalldaten);
		assertEquals("Bitte eintragen", ((TextView) activity.findViewById(R.id.tvNotfall1)).getText().toString());

		App.click(activity, R.id.llNotfall1);
		assertTrue(activity.getMiddleView() instanceof DataInputScreen);
		input(activity, R.id.row0).setText("Erika Muster");
		input(activity, R.id.row1).setText("12.08.1964");
		// Focusing the third row ties wheel1 to it, so the wheel's selection is written into that
		// field as text; item 2 gives the value asserted next.
		input(activity, R.id.row2).requestFocus();
		wheel(activity, R.id.wheel1).setCurrentItem(2);
		assertEquals("A Rh+", input(activity, R.id.row2).getText().toString());
		// buttonGoBack leaves the input screen and keeps the three values for this entry.
		App.click(activity, R.id.buttonGoBack);

		App.click(activity, R.id.llNotfall2);
		input(activity, R.id.row0).setText("Max Muster");
		input(activity, R.id.row1).setText("Ehemann");
		input(activity, R.id.row2).setText("0711 123456");
		App.click(activity, R.id.buttonGoBack);
		assertTrue(activity.getMiddleView() instanceof NotfalldatenView);

		// A new process: the settings come from their file.
		Field instance = Settings.class.getDeclaredField("instance");
		// The field is written through reflection; setAccessible allows this whatever its
		// visibility, and the null target works because the field is static.
		instance.setAccessible(true);
		instance.set(null, null);
		// With instance null, the restarted activity builds Settings anew from its file; each
		// entry's values come back joined by newlines in the order they were entered.
		MedicineActivity again = App.start();
		openProfileEntry(again, R.id.linearLayoutNotfalldaten);
		assertEquals("Erika Muster\n12.08.1964\nA Rh+", ((TextView) again.findViewById(R.id.tvNotfall1)).getText().toString());
		assertEquals("Max Muster\nEhemann\n0711 123456", ((TextView) again.findViewById(R.id.tvNotfall2)).getText().toString());
	}

	@Test
	public void pillAlarmsAreAddedEditedSwitchedAndDeleted() {
		MedicineActivity activity = App.start();
		// As the tools link opens it: with the day view.
		activity.mSmartAdServerHelper.bHandledCustomURL(activity, "http://internal.tools.pillenalarm.de");
		// Handling the link posts the navigation, so the looper has to run before the alarm list
		// can be looked up.
		App.idle();
		ListView list = (ListView) activity.findViewById(R.id.listViewTests);
		// Row 0 opens the screen for a new alarm and saved alarms follow from row 1, which is why
		// the count goes from 1 to 2 and back to 1.
		App.clickRow(list, 0);
		assertTrue(activity.getMiddleView() instanceof DataInputScreen);
		input(activity, R.id.row0).setText("Aspirin");
		LinearLayout days = (LinearLayout) activity.findViewById(R.id.linearLayout2);
		// Children 5 and 6 of the day strip act as toggles: after these clicks the summary lists
		// only Mo. to Fr., and clicking child 5 again while editing brings back Sa.
		days.getChildAt(5).performClick();
		days.getChildAt(6).performClick();
		input(activity, R.id.row2).requestFocus();
		// With row2 focused, the two wheels give hours and minutes by item index, so items 8 and
		// 30 read 08:30.
		wheel(activity, R.id.wheel1).setCurrentItem(8);
		wheel(activity, R.id.wheel2).setCurrentItem(30);
		assertEquals("08:30", input(activity, R.id.row2).getText().toString());
		App.click(activity, R.id.buttonGoBack);

		assertTrue(activity.getMiddleView() instanceof PillenalarmView);
		list = (ListView) activity.findViewById(R.id.listViewTests);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Aspirin", text(row(list, 1), R.id.firstLine));
		assertEquals("Mo. Di. Mi. Do. Fr.  08:30 Uhr", text(row(list, 1), R.id.secondLine));

		// Clicking a saved alarm's row opens it again in the input screen; idle lets that change
		// of screen finish.
		row(list, 1).performClick();
		App.idle();
		input(activity, R.id.row0).setText("Aspirin 100");
		((LinearLayout) activity.findViewById(R.id.linearLayout2)).getChildAt(5).performClick();
		App.click(activity, R.id.buttonGoBack);
		list = (ListView) activity.findViewById(R.id.listViewTests);
		assertEquals("Aspirin 100", text(row(list, 1), R.id.firstLine));
		assertEquals("Mo. Di. Mi. Do. Fr. Sa.  08:30 Uhr", text(row(list, 1), R.id.secondLine));

		App.click(activity, R.id.btnTab1);
		ListView day = (ListView) activity.findViewById(R.id.listViewTagesuber);
		int todayCount = day.getAdapter().getCount();
		// Switching the alarm off writes is_active 0 to its schedule row and removes it from the
		// day overview of tab 1, which then has no entries; switching it on again restores the
		// count taken before.
		row(list, 1).findViewById(R.id.toggleButton1).performClick();
		Cursor c = activity.getDB().executeQuery("select is_active from schedule");
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		c.close();
		assertEquals(0, ((ListView) activity.findViewById(R.id.listViewTagesuber)).getAdapter().getCount());
		row(list, 1).findViewById(R.id.toggleButton1).performClick();
		assertEquals(todayCount, ((ListView) activity.findViewById(R.id.listViewTagesuber)).getAdapter().getCount());

		View alarm = row(list, 1);
		// The same two-step delete as for favourites, here on the alarm row.
		alarm.findViewById(R.id.deleteIcon).performClick();
		alarm.findViewById(R.id.buttonRealDelete).performClick();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void aDueAlarmNotifiesAndItsDialogOpensTheAlarm() {
		MedicineActivity activity = App.start();
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Starting the app schedules the next alarm; the saved intent behind its PendingIntent
		// must target RepeatingAlarmService.
		assertEquals(RepeatingAlarmService.class.getName(),
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		String now = new SimpleDateFormat("HH:mm").format(new Date());
		// The row's alarm_time is the current HH:mm and is_active is 1, so the receiver called
		// next finds it due.
		activity.getDB().executeDDL("insert into schedule (alarm_time, potion, day_of_week_mask, is_active) values ('" + now + "', 'Ibuprofen', 127, 1)");
		// The receiver is called directly with an empty intent instead of waiting for the
		// AlarmManager to fire.
		new RepeatingAlarmService().onReceive(app, new Intent());

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		// Besides the notification, the receiver starts PillenAlarmDialog; this intent is used
		// below to launch that activity.
		Intent dialogIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(PillenAlarmDialog.class.getName(), dialogIntent.getComponent().getClassName());

		PillenAlarmDialog dialog = Robolectric.buildActivity(PillenAlarmDialog.class, dialogIntent).setup().get();
		// Choosing the first item in the dialog's list finishes the dialog and starts
		// MedicineActivity with an intent leading to the alarm.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent open = shadowOf(dialog).getNextStartedActivity();
		assertTrue(dialog.isFinishing());

		MedicineActivity opened = Robolectric.buildActivity(MedicineActivity.class, open).setup().get();
		// idleFor(500) advances the clock so that delayed navigation in the opened activity has
		// run before its screen is checked.
		App.idleFor(500);
		assertTrue(opened.getMiddleView() instanceof DataInputScreen);
		assertEquals("Ibuprofen", input(opened, R.id.row0).getText().toString());

		// The same alarm does not fire twice.
		new RepeatingAlarmService().onReceive(app, new Intent());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bmiIsComputedSavedToTheHistoryAndTheChartSelectsIt() {
		MedicineActivity activity = App.start();
		openProfileEntry(activity, R.id.linearLayoutBMIVerlauf);
		App.click(activity, R.id.tableBMIInput);
		int[] rows = { R.id.row0, R.id.row1, R.id.row2 };
		// Each wheel item is the value minus the wheel's lowest value (19 for age, 30 for weight,
		// 100 for height), giving age 30, weight 70 kg and height 175 cm.
		int[] items = { 30 - 19, 70 - 30, 175 - 100 };
		View input = activity.findViewById(R.id.llMBIInput);
		for (int i = 0; i < 3; i++) {
			// Clicking a row ties the shared wheel1 to it, so the item set next lands in that row;
			// rows and items must stay in the same order.
			input.findViewById(rows[i]).performClick();
			((WheelView) input.findViewById(R.id.wheel1)).setCurrentItem(items[i]);
		}
		App.click(activity, R.id.topBarBtnGreen);
		assertEquals("70", ((TextView) activity.findViewById(R.id.tvDMIWeight)).getText().toString());
		// Weight is stored as bioparameter 1; age is bioparameter 0, as the large-screen test
		// checks.
		assertEquals(70, activity.getDB().getBioparameterValue(1));

		App.click(activity, R.id.btnBMI_berechnen);
		// 70 / 1.75² = 22.86, shown with one decimal as 22.9.
		assertEquals("22.9 kg/m²", ((TextView) activity.findViewById(R.id.firstLine)).getText().toString());
		assertEquals("Normalgewicht", ((TextView) activity.findViewById(R.id.secondLine)).getText().toString());
		// The range is 20 × 3.0625 = 61.25, shown as 61.3, up to 25 × 3.0625 = 76.56, shown as
		// 76.6 kg.
		assertTrue(((TextView) activity.findViewById(R.id.tvBMIResult)).getText().toString().contains("61.3 bis 76.6 kg"));
		App.click(activity, R.id.btnBMI_im_verlauf_speichern);
		// Once the result is saved, its button is disabled.
		assertFalse(activity.findViewById(R.id.btnBMI_im_verlauf_speichern).isEnabled());

		App.click(activity, R.id.btnTab1);
		ListView history = (ListView) activity.findViewById(R.id.listVerlaufs);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("22.9 kg/m²", text(row(history, 0), R.id.tvBMI));
		View chart = activity.findViewById(R.id.graphicVerlauf);
		long t = SystemClock.uptimeMillis();
		// The touch is a lone ACTION_UP at the chart's horizontal middle, 10 px from the top, with
		// down time and event time both set to the current uptime.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, chart.getWidth() / 2f, 10, 0));
		App.idleFor(200);
		// The selected history row is marked with a blue ColorDrawable background, which is set by
		// the posted work that idleFor(200) lets run.
		assertEquals(Color.BLUE, ((ColorDrawable) row(history, 0).getBackground()).getColor());

		App.click(activity, R.id.btnTab2);
		assertEquals("file:///android_asset/bmi_info.html", shadowOf((WebView) activity.findViewById(R.id.wv1)).getLastLoadedUrl());
		assertNotNull(activity.getAssets());
	}

	/**
	 * The large qualifier loads the large-screen resources, in which the BMI screen has its own
	 * BMIWheelCtrl and a bmiAccept button.
	 */
	@Test
	@Config(qualifiers = "large")
	public void aValueAcceptedOnALargeScreenShowsInTheSummary() {
		MedicineActivity activity = App.start();
		openProfileEntry(activity, R.id.linearLayoutBMIVerlauf);
		// Clicking row0 ties the inline wheel control to age, and item 30 − 19 gives age 30, as in
		// the test above.
		activity.findViewById(R.id.row0).performClick();
		((BMIWheelCtrl) activity.findViewById(R.id.bmiWheelControl)).getWheelView().setCurrentItem(30 - 19);
		App.click(activity, R.id.bmiAccept);
		assertEquals("30", ((TextView) activity.findViewById(R.id.tvDMIAge)).getText().toString());
		assertEquals(30, activity.getDB().getBioparameterValue(0));
	}
}
