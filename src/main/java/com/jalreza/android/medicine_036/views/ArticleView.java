/*
 * Replaces the activity's content with the article layout and renders topics in a WebView.
 * showTopic loads the article and its chapters and adds a button for each chapter, plus a sources
 * button when there is a description. showChapter then builds the page through GlossaryGetter and
 * highlights the button whose tag matches. Links are caught in handleLink, so the WebView never
 * loads a page itself. The state of the screen that opened the article is kept for back.
 */
package com.jalreza.android.medicine_036.views;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.MiddleViewTemplate;
import com.jalreza.android.medicine_036.VideoViewer;
import com.jalreza.android.medicine_036.data.Article;
import com.jalreza.android.medicine_036.data.DbWork;
import com.jalreza.android.medicine_036.data.GlossaryGetter;
import com.jalreza.android.medicine_036.views.sdk.Settings;

import java.util.HashMap;
import java.util.HashSet;

/**
 * An article: one button per chapter (and one for the sources) above the chapter's page. Links in
 * the page open another topic, play a video or show a gallery. The green button bookmarks the
 * chapter shown; back returns to the screen that opened the article, with its saved state.
 */
public class ArticleView extends MiddleViewTemplate {

	/**
	 * FIRST_CHAPTER tells showTopic to use the first chapter row's id. SOURCES marks the sources
	 * button and page.
	 */
	public static final int FIRST_CHAPTER = -2;
	private static final int SOURCES = -1;

	private final HashMap<String, Object> prevState;
	private final DbWork db;
	private final GlossaryGetter glossaryGetter;
	/**
	 * These two sets live as long as the view and are passed to every GlossaryGetter call, across
	 * all chapters and linked topics shown here.
	 */
	private final HashSet<Integer> existingTopics = new HashSet<Integer>();
	private final HashSet<Integer> missingTopics = new HashSet<Integer>();
	private final WebView wvArticle;
	private final LinearLayout llChapters;

	private Article article;
	private int shownGlossaryId;

	public ArticleView(MedicineActivity act, int topicId, int glossaryId) {
		super(act, -1, false, R.string.topPanelLabelMenuBack, R.string.topPanelBtnBookmark);
		// Read before the content is replaced. It is null when there was no middle view.
		prevState = act.getMiddleView() != null ? act.getMiddleView().savedState : null;
		db = act.getDB();
		glossaryGetter = new GlossaryGetter(act);

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mActivity.getLinearLayoutContent().removeAllViews();
		mActivity.getLinearLayoutContent().addView(inflater.inflate(MedicineActivity.getLayoutId("content_article"), null), 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		llChapters = (LinearLayout) mActivity.findViewById(R.id.llArticleChapters);
		wvArticle = (WebView) mActivity.findViewById(R.id.wvArticle);
		wvArticle.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// handleLink always returns true, so every link is handled here and none is loaded
				// by the WebView.
				return handleLink(url);
			}
		});
		showTopic(topicId, glossaryId);
	}

	@Override
	public int getSmartAdPageID() {
		return getCurrentSmartAdPageID();
	}

	private void showTopic(int topicId, int glossaryId) {
		article = db.getArticle(topicId);
		mActivity.setTopLabel(article.title);
		llChapters.removeAllViews();
		Cursor c = db.getChapters(topicId);
		while (c.moveToNext()) {
			addChapterButton(c.getInt(0), c.getString(1));
			// Only the first row replaces FIRST_CHAPTER, because glossaryId then holds a real id.
			// With no chapter rows, FIRST_CHAPTER is passed on unchanged to showChapter.
			if (glossaryId == FIRST_CHAPTER) {
				glossaryId = c.getInt(0);
			}
		}
		c.close();
		// The sources button comes after all chapter buttons, and only when the description is
		// non-empty.
		if (article.description != null && article.description.length() > 0) {
			addChapterButton(SOURCES, mActivity.getString(R.string.quellen));
		}
		showChapter(glossaryId);
	}

	private void addChapterButton(final int glossaryId, String title) {
		Button button = new Button(mActivity);
		button.setText(title);
		button.setTag(glossaryId);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showChapter(glossaryId);
			}
		});
		llChapters.addView(button);
	}

	private void showChapter(int glossaryId) {
		shownGlossaryId = glossaryId;
		// SOURCES builds the page from the article's description; any other id builds the glossary
		// of that chapter.
		String page = glossaryId == SOURCES
				? glossaryGetter.getDescriptionGlossaryText(article, db, existingTopics, missingTopics)
				: glossaryGetter.getGlossary(article, glossaryId, db, existingTopics, missingTopics, true);
		// A null page still gets the header, so the WebView shows an empty page instead of stale
		// content.
		showPage(page == null ? "</body></html>" : page);
		for (int i = 0; i < llChapters.getChildCount(); i++) {
			View button = llChapters.getChildAt(i);
			// Compares boxed values against the Integer tag set in addChapterButton. Example:
			// showing chapter 12 gives the button tagged 12 the active background and every other
			// button the plain one.
			button.setBackgroundResource(Integer.valueOf(glossaryId).equals(button.getTag())
					? R.drawable.tab_view_active_background : R.drawable.tab_view_background);
		}
	}

	private void showPage(String body) {
		// Each body gets the header built from the current Settings; a null base URL is used.
		wvArticle.loadDataWithBaseURL(null, GlossaryGetter.getHeader(Settings.getInstance(mActivity)) + body,
				"text/html", "utf-8", null);
	}

	/**
	 * The links that GlossaryGetter writes: http://topic, video://url without "http://",
	 * gallery://id.
	 */
	private boolean handleLink(String url) {
		if (url.startsWith("video://")) {
			VideoViewer.showVideo(mActivity, "http://" + url.substring("video://".length()));
		} else if (url.startsWith("gallery://")) {
			showGallery(Integer.parseInt(url.substring("gallery://".length()).replace("/", "")));
		} else if (url.startsWith("http://")) {
			showTopic(Integer.parseInt(url.substring("http://".length()).replace("/", "")), FIRST_CHAPTER);
		}
		return true;
	}

	private void showGallery(int galleryId) {
		// Each gallery row gives an image: column 0 as the src and column 1 as the caption below
		// it.
		StringBuilder page = new StringBuilder("<h3>" + mActivity.getString(R.string.bildergalerie) + "</h3>");
		Cursor c = db.getGalleryImages(galleryId);
		while (c.moveToNext()) {
			page.append("<p><img src=\"").append(c.getString(0)).append("\"/><br/>").append(c.getString(1)).append("</p>");
		}
		c.close();
		showPage(page.append("</body></html>").toString());
	}

	@Override
	public void handleTopBtn() {
		// Saves the current article with the chapter id last shown, which is SOURCES (-1) while
		// the sources page is shown.
		db.addBookmark(article.id, shownGlossaryId);
		Toast.makeText(mActivity, R.string.bookmarkSaved, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void handleBackBtn() {
		// Only a saved view id rebuilds the previous screen, with its saved state passed as
		// params; otherwise the default back applies.
		if (prevState != null && prevState.get("GLOBAL_KEY_VIEW_ID") != null) {
			mActivity.handleMenuItemSelection((Integer) prevState.get("GLOBAL_KEY_VIEW_ID"), prevState);
		} else {
			super.handleBackBtn();
		}
	}
}
