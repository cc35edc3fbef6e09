/*
 * Walks through section screens opened from main menu tiles: the video module, Behandlung, the Fit
 * Aktiv tabs, Erste Hilfe and the start screen with its tour. Each test starts an activity with
 * App.start, opens a tile by index and reads rows from lvTableArticles or the top bar label. Most
 * tests also check that topBack returns to the list, tab or screen the user came from, with its
 * row count unchanged.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.views.ArticleView;
import com.jalreza.android.medicine_036.views.SectionView;
import com.jalreza.android.medicine_036.views.StartView;
import com.jalreza.android.medicine_036.views.TourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

	private static ListView list(MedicineActivity activity) {
		return (ListView) activity.findViewById(R.id.lvTableArticles);
	}

	private static String topLabel(MedicineActivity activity) {
		return ((TextView) activity.findViewById(R.id.topBarLabel)).getText().toString();
	}

	/**
	 * Tabs are children of llSectionTabs, addressed by index; idle lets the list reload for the
	 * chosen tab.
	 */
	private static void tab(MedicineActivity activity, int index) {
		((LinearLayout) activity.findViewById(R.id.llSectionTabs)).getChildAt(index).performClick();
		App.idle();
	}

	@Test
	public void videosByNameAndByCategoryPlayThroughTheViewer() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 10);
		assertTrue(activity.getMiddleView() instanceof VideoModuleView);
		assertEquals(4, list(activity).getAdapter().getCount());

		// btnHaufigste switches from the four videos by name to a list of three categories, and a
		// category row opens that category's videos.
		App.click(activity, R.id.btnHaufigste);
		assertEquals(3, list(activity).getAdapter().getCount());
		assertEquals("Fitness", App.rowText(list(activity), 1));
		App.clickRow(list(activity), 1);
		assertEquals(2, list(activity).getAdapter().getCount());
		assertEquals("Dehnen nach dem Laufen", App.rowText(list(activity), 0));
		// Clicking a video starts a separate viewer activity and passes the file URL in the
		// videofilename extra.
		App.clickRow(list(activity), 1);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://videos.example/rueckenuebungen.mp4", video.getStringExtra("videofilename"));

		// Back goes first to the category list with its three rows, then to the main menu.
		App.topBack(activity);
		assertTrue(activity.getMiddleView() instanceof VideoModuleView);
		assertEquals(3, list(activity).getAdapter().getCount());
		App.topBack(activity);
		assertTrue(activity.getMiddleView() instanceof MainMenuView);
	}

	@Test
	public void videoAdLinkWithoutChildShowsAllVideos() {
		MedicineActivity activity = App.start();
		// A video link with no child path opens the module listing all four videos, as the tile
		// does.
		activity.mSmartAdServerHelper.bHandledCustomURL(activity, "http://internal.video.de");
		App.idle();
		assertTrue(activity.getMiddleView() instanceof VideoModuleView);
		assertEquals(4, list(activity).getAdapter().getCount());
	}

	@Test
	public void behandlungListsItsArticlesAndBackReturns() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 6);
		assertEquals("Behandlung", topLabel(activity));
		assertEquals(3, list(activity).getAdapter().getCount());
		App.clickRow(list(activity), 0);
		assertEquals("Akupunktur", topLabel(activity));
		App.topBack(activity);
		assertTrue(activity.getMiddleView() instanceof SectionView);
		assertEquals(3, list(activity).getAdapter().getCount());
	}

	@Test
	public void fitAktivListsEachTabAndBackReturnsToTheTab() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 7);
		// Expected first and second row titles for each of the four tabs, in tab order.
		String[][] tabs = { { "Joggen", "Schwimmen" }, { "Gesund essen", "Impfungen für Erwachsene" },
				{ "Rückenschule", "Starker Rücken im Alltag" }, { "Bewegte Pause", "Richtig sitzen im Büro" } };
		// The loop ends on the last tab, so the article opened below comes from it, and back must
		// return to that same tab.
		for (int i = 0; i < tabs.length; i++) {
			tab(activity, i);
			assertEquals(2, list(activity).getAdapter().getCount());
			assertEquals(tabs[i][0], App.rowText(list(activity), 0));
			assertEquals(tabs[i][1], App.rowText(list(activity), 1));
		}
		App.clickRow(list(activity), 1);
		assertTrue(activity.getMiddleView() instanceof ArticleView);
		App.topBack(activity);
		assertEquals("Richtig sitzen im Büro", App.rowText(list(activity), 1));
		assertEquals(2, list(activity).getAdapter().getCount());
	}

	@Test
	public void ersteHilfeListsItsArticlesAndTheNotrufTabOpensTheEmergencyArticle() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 9);
		assertEquals(4, list(activity).getAdapter().getCount());
		App.clickRow(list(activity), 0);
		assertEquals("Herz-Lungen-Wiederbelebung", topLabel(activity));
		App.topBack(activity);
		assertTrue(activity.getMiddleView() instanceof SectionView);

		// The Notruf tab opens its article directly instead of showing a list, and back returns to
		// the section list.
		tab(activity, 1);
		assertEquals("Notruf 112", topLabel(activity));
		App.topBack(activity);
		assertEquals(4, list(activity).getAdapter().getCount());
	}

	@Test
	public void startShowsTheTipAndTheTourPagesAndReturns() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 1);
		assertTrue(activity.getMiddleView() instanceof StartView);
		String tip = ((TextView) activity.findViewById(R.id.tvStartTip)).getText().toString();
		assertTrue(tip.length() > 0);
		App.click(activity, R.id.tvStartTip);
		// Clicking the tip opens an article whose title is the tip's text.
		assertEquals(tip, topLabel(activity));
		App.topBack(activity);
		assertTrue(activity.getMiddleView() instanceof StartView);

		App.click(activity, R.id.btnStartTour);
		assertTrue(activity.getMiddleView() instanceof TourActivity);
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		// The tour gallery has eight pages, and setCurrent moves the gallery's selection to the
		// given position.
		assertEquals(8, gallery.getAdapter().getCount());
		((TourActivity) activity.getMiddleView()).setCurrent(5);
		assertEquals(5, gallery.getSelectedItemPosition());
		App.click(activity, R.id.TourViewBackButton);
		assertTrue(activity.getMiddleView() instanceof StartView);
	}
}
