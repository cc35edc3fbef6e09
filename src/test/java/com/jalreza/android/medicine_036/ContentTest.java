/*
 * Drives the content modules through their views: search, Krankheiten, articles in a WebView, the
 * body map, the symptom tabs, an ad click and the video player. The helpers read back what the app
 * rendered, such as the HTML last handed to the WebView, the resource a drawable came from, or the
 * text of an adapter row. A link is followed by calling the page's WebViewClient directly, and
 * showChapter writes a topic into the database to render arbitrary chapter markup. Each test
 * starts its own activity with App.start, except the video test, which builds VideoViewer from an
 * intent.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.views.ArticleView;
import com.smartadserver.library.SmartAdServerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	private static String topLabel(MedicineActivity activity) {
		return ((TextView) activity.findViewById(R.id.topBarLabel)).getText().toString();
	}

	private static ListView tableList(MedicineActivity activity) {
		return (ListView) activity.findViewById(R.id.lvTableArticles);
	}

	/**
	 * The row is built through the adapter, so its text can be read without any layout.
	 */
	private static String searchRow(ListView list, int position, int textId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	private static void search(MedicineActivity activity, String term) {
		((EditText) activity.findViewById(R.id.editTextSearchFilter)).setText(term);
		App.click(activity, R.id.editBtnSearch);
	}

	/**
	 * The HTML of the latest loadDataWithBaseURL call, that is, the chapter now shown.
	 */
	private static String page(MedicineActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.wvArticle)).getLastLoadDataWithBaseURL().data;
	}

	private static void followLink(MedicineActivity activity, String url) {
		WebView webView = (WebView) activity.findViewById(R.id.wvArticle);
		// The method must return true, meaning the app handles the URL itself rather than letting
		// the WebView load it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
		App.idle();
	}

	/**
	 * Finds the chapter button by its text and throws AssertionError if there is none.
	 */
	private static void chapter(MedicineActivity activity, String title) {
		LinearLayout chapters = (LinearLayout) activity.findViewById(R.id.llArticleChapters);
		for (int i = 0; i < chapters.getChildCount(); i++) {
			if (((Button) chapters.getChildAt(i)).getText().toString().equals(title)) {
				chapters.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no chapter " + title);
	}

	/** Opens a new topic whose one chapter holds this text. */
	private static void showChapter(MedicineActivity activity, String text) {
		activity.getDB().executeDDL("insert into topics values (902, 'Probe', '', 'de')");
		// The text sits between single quotes in the SQL, so it must not contain one; id 902 and
		// locale de make it a German topic.
		activity.getDB().executeDDL("insert into glossary values (902, 902, 'Überblick', '" + text + "', 'de')");
		activity.showArticleView(902);
		App.idle();
	}

	private static int shownFigure(MedicineActivity activity) {
		ImageView figure = (ImageView) activity.findViewById(R.id.imageViewVideoSplash);
		return shadowOf(figure.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Coordinates are percentages of the view's size: on a 200-pixel-wide view, xPercent 45 gives
	 * x 90.
	 */
	private static void touch(View v, int action, float xPercent, float yPercent) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, v.getWidth() * xPercent / 100,
				v.getHeight() * yPercent / 100, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void searchListsTopicsWithTheirChaptersAndComesBackFromAnArticle() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 2);
		assertTrue(activity.getMiddleView() instanceof SearchView);

		// The lowercase term matches Armschmerzen, so matching ignores case and finds words that
		// contain it.
		search(activity, "schmerz");
		ListView results = (ListView) activity.findViewById(R.id.listViewSearchResults);
		// Seven topics and the web row.
		assertEquals(8, results.getAdapter().getCount());
		assertEquals("Armschmerzen", searchRow(results, 0, R.id.firstLineTopic));
		// Either order of the two chapter names is accepted.
		assertTrue(searchRow(results, 0, R.id.secondLineModules).matches("(Überblick, Notfall|Notfall, Überblick)"));
		assertEquals("Bauchschmerzen", searchRow(results, 1, R.id.firstLineTopic));

		App.clickRow(results, 1);
		assertTrue(activity.getMiddleView() instanceof ArticleView);
		assertEquals("Bauchschmerzen", topLabel(activity));

		// Back restores the search term and the full result list without a new search.
		App.topBack(activity);
		assertTrue(activity.getMiddleView() instanceof SearchView);
		assertEquals("schmerz", ((EditText) activity.findViewById(R.id.editTextSearchFilter)).getText().toString());
		results = (ListView) activity.findViewById(R.id.listViewSearchResults);
		assertEquals(8, results.getAdapter().getCount());
	}

	@Test
	public void searchMatchesChapterTitlesAndAWordWithoutHitsOffersTheWeb() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 2);

		search(activity, "Behandlung");
		ListView results = (ListView) activity.findViewById(R.id.listViewSearchResults);
		// The term matches chapter titles, and row 0 names the matching chapter rather than all
		// chapters.
		assertEquals(4, results.getAdapter().getCount());
		assertEquals("Arthrose", searchRow(results, 0, R.id.firstLineTopic));
		assertEquals("Behandlung", searchRow(results, 0, R.id.secondLineModules));

		// A topic of another locale matches by its title but stays out.
		activity.getDB().executeDDL("insert into topics values (901, 'Asthma bronchial', '', 'en')");
		activity.getDB().executeDDL("insert into glossary values (901, 901, 'Overview', '', 'en')");
		search(activity, "asthma");
		// One German topic plus the web row; the English topic with the same title adds nothing.
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("Asthma", searchRow(results, 0, R.id.firstLineTopic));

		search(activity, "Xylophon");
		// The web row sits at position 1, and its text view starts a VIEW intent whose URL ends
		// with the term.
		assertEquals(2, results.getAdapter().getCount());
		View webRow = results.getAdapter().getView(1, null, results);
		webRow.findViewById(R.id.textView1).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().endsWith("Xylophon"));
	}

	@Test
	public void krankheitenTabsListTheirSubsetsAndBackReturnsToTheTab() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 5);
		ListView list = tableList(activity);
		// All 8 topics show first; the Kinder tab shows 3 and Häufigste shows 4.
		assertEquals(8, list.getAdapter().getCount());

		App.click(activity, R.id.btnKinder);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Grippe", App.rowText(list, 0));

		App.click(activity, R.id.btnHaufigste);
		assertEquals(4, list.getAdapter().getCount());
		((EditText) activity.findViewById(R.id.edtTableFilter)).setText("blut");
		assertEquals(1, list.getAdapter().getCount());

		App.clickRow(list, 0);
		assertEquals("Bluthochdruck", topLabel(activity));
		App.topBack(activity);
		assertTrue(activity.getMiddleView() instanceof KrankheitenView);
		assertEquals("blut", ((EditText) activity.findViewById(R.id.edtTableFilter)).getText().toString());
		((EditText) activity.findViewById(R.id.edtTableFilter)).setText("");
		// Clearing the filter gives 4 rows, not 8, so going back kept the Häufigste tab as well.
		assertEquals(4, tableList(activity).getAdapter().getCount());
	}

	@Test
	public void articleFollowsItsLinksAndBookmarksTheShownChapter() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 5);
		App.clickRow(tableList(activity), 1);
		assertEquals("Asthma", topLabel(activity));
		assertTrue(page(activity).contains("chronische Entzündung der Atemwege"));

		chapter(activity, "Behandlung");
		assertTrue(page(activity).contains("video://videos.example/asthma_spray.mp4"));
		followLink(activity, "video://videos.example/asthma_spray.mp4");
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewer.class.getName(), video.getComponent().getClassName());
		assertEquals("http://videos.example/asthma_spray.mp4", video.getStringExtra("videofilename"));

		// The bookmark stores topic 101 with the Behandlung chapter, the one on screen, not the
		// topic's first chapter.
		App.click(activity, R.id.topBarBtnGreen);
		Cursor c = activity.getDB().executeQuery("select b.tid, g.title from bookmarks b join glossary g on b.gid = g.id");
		assertTrue(c.moveToFirst());
		assertEquals(101, c.getInt(0));
		assertEquals("Behandlung", c.getString(1));
		c.close();
	}

	@Test
	public void internalAndGalleryLinksOpenTheirContent() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 5);
		App.clickRow(tableList(activity), 2);
		assertEquals("Bluthochdruck", topLabel(activity));
		chapter(activity, "Ursachen");
		assertTrue(page(activity).contains("<a href=\"http://103\">Diabetes mellitus</a>"));

		// An http link whose host is a number opens that topic, here 103, inside the app.
		followLink(activity, "http://103");
		assertEquals("Diabetes mellitus", topLabel(activity));
		chapter(activity, "Quellen");
		assertTrue(page(activity).contains("Leitlinien"));

		activity.showArticleView(106);
		chapter(activity, "Bilder");
		assertTrue(page(activity).contains("gallery://1"));
		followLink(activity, "gallery://1");
		assertTrue(page(activity).contains("windpocken.jpg"));
		assertTrue(page(activity).contains("Nesselsucht"));
	}

	@Test
	public void eachObjectOfALineRendersInPlaceAndWordsKeepTheirLetters() {
		MedicineActivity activity = App.start();
		// %d takes the video id, so ids 1 and 2 resolve to two different video URLs.
		String video = "<onmeda_object type=\"video_link\"><param type=\"id\" >%d</param></onmeda_object>";
		String gallery = "<onmeda_object type=\"img_gallery_link\"><param type=\"galleryid\" >1</param></onmeda_object>";
		showChapter(activity, "<p>Erst " + String.format(video, 1) + " dann " + String.format(video, 2)
				+ ". Copyright Gesund. " + gallery + " und " + gallery + "</p>");
		String page = page(activity);
		assertTrue(page.contains("video://videos.example/asthma_spray.mp4"));
		assertTrue(page.contains(" dann "));
		assertTrue(page.contains("video://videos.example/rueckenuebungen.mp4"));
		// Splitting counts occurrences: a page with two gallery links splits into three pieces,
		// and 3 - 1 gives 2.
		assertEquals(2, page.split("gallery://1").length - 1);
		assertTrue(page.contains(" und "));
		assertTrue(page.contains("Copyright Gesund"));
	}

	@Test
	@Config(qualifiers = "large")
	public void aSelfClosingImageIsWrappedOnALargeScreen() {
		MedicineActivity activity = App.start();
		showChapter(activity, "<p>Das Knie im Bild: <img src=\"knie.jpg\" /> mit Knorpel.</p>");
		assertTrue(page(activity).contains("mit Knorpel"));
		// The image path gets the image host in front, and the wrap sits right after the preceding
		// text.
		assertTrue(page(activity).contains("Bild: <div class=\"immmg\"><img src=\"http://images.example/knie.jpg\""));
	}

	@Test
	public void bodyMapOpensThePartsSymptomsAndBackKeepsTheFigure() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 4);
		// The symptom list is hidden while the figure shows, and the figure starts as the male
		// front view.
		assertFalse(App.visible(activity, R.id.include1));
		assertEquals(R.drawable.symptome_ml_00, shownFigure(activity));

		App.click(activity, R.id.anatomy_btn_switch);
		assertEquals(R.drawable.symptome_fm_00, shownFigure(activity));
		// Rotation is animated, so the back view only appears once 2000 ms of looper time have
		// passed.
		App.click(activity, R.id.anatomy_btn_rotate);
		App.idleFor(2000);
		assertEquals(R.drawable.symptome_fm_10, shownFigure(activity));

		// The head on the back view of the female figure.
		View figure = activity.findViewById(R.id.imageViewVideoSplash);
		// Touching down at 45 % across and 7 % down highlights the head before any navigation.
		touch(figure, MotionEvent.ACTION_DOWN, 45, 7);
		assertEquals(R.drawable.symptome_anatomy_fm_13, shownFigure(activity));
		touch(figure, MotionEvent.ACTION_UP, 45, 7);
		App.idle();
		assertTrue(activity.getMiddleView() instanceof SymptomeView);
		// SymptomeView shows first, and the overview for Kopf follows only after 1000 ms.
		App.idleFor(1000);
		assertTrue(activity.getMiddleView() instanceof SymptomeOverviewView);
		assertEquals("Kopf", topLabel(activity));
		ListView list = tableList(activity);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Kopfschmerzen", App.rowText(list, 0));

		App.topBack(activity);
		assertTrue(activity.getMiddleView() instanceof SymptomeView);
		// Back returns to the female back view that was last shown, not the starting figure.
		assertEquals(R.drawable.symptome_fm_10, shownFigure(activity));
	}

	@Test
	public void symptomTabsListTheirSubsets() {
		MedicineActivity activity = App.start();
		App.openTile(activity, 4);
		App.click(activity, R.id.btnSympt1);
		assertTrue(App.visible(activity, R.id.include1));
		// Tabs 1 to 3 show 12, 5 and 2 symptoms, and tab 0 hides the list again.
		assertEquals(12, tableList(activity).getAdapter().getCount());
		App.click(activity, R.id.btnSympt2);
		assertEquals(5, tableList(activity).getAdapter().getCount());
		App.click(activity, R.id.btnSympt3);
		assertEquals("Hautausschlag", App.rowText(tableList(activity), 0));
		assertEquals(2, tableList(activity).getAdapter().getCount());
		App.click(activity, R.id.btnSympt0);
		assertFalse(App.visible(activity, R.id.include1));
	}

	@Test
	public void adClickOpensKrankheitenOnTheHaeufigsteTab() {
		MedicineActivity activity = App.start();
		SmartAdServerAdView banner = (SmartAdServerAdView) activity.findViewById(R.id.banner);
		// This URL opens Krankheiten on the Häufigste tab, whose 4 rows match the count in the
		// Krankheiten test.
		activity.mSmartAdServerHelper.onClick(banner, "http://internal.krankheiten.articleha.de");
		App.idle();
		assertTrue(activity.getMiddleView() instanceof KrankheitenView);
		assertEquals(4, tableList(activity).getAdapter().getCount());

		// The footer banner shows once its image has come.
		activity.mSmartAdServerHelper.showFooterBanner(activity);
		SmartAdServerAdView footer = (SmartAdServerAdView) activity.findViewById(R.id.bannerSmallFooter);
		// The true flag reports a successful download, and only then does the footer become
		// visible.
		activity.mSmartAdServerHelper.onAdImageDownloadComplete(footer, true);
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void videoViewerPlaysRepeatsAndCloses() {
		Intent intent = new Intent().putExtra("videofilename", "http://videos.example/asthma_spray.mp4");
		ActivityController<VideoViewer> controller = Robolectric.buildActivity(VideoViewer.class, intent).setup();
		VideoViewer viewer = controller.get();
		VideoView video = (VideoView) viewer.findViewById(R.id.videoView1);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals("http://videos.example/asthma_spray.mp4", shadow.getVideoPath());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		// Completion shows the controls; Repeat hides them and starts the video again, and Close
		// finishes the activity.
		shadow.getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.llControl).getVisibility());
		viewer.findViewById(R.id.btnRepeat).performClick();
		assertEquals(View.GONE, viewer.findViewById(R.id.llControl).getVisibility());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		viewer.findViewById(R.id.btnClose).performClick();
		assertTrue(viewer.isFinishing());
	}
}
