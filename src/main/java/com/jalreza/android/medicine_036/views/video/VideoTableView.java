/*
 * Fills a list from the database according to the article type and hands a tapped row back to the
 * owning module view. setArticleType rebuilds every row from one cursor: category rows carry their
 * integer id, and video rows carry a VideoItem built from six columns. onRowClick tells the two
 * kinds apart by the class of the row object. setVideoCategory must run before setArticleType(2),
 * because only type 2 reads mCategory; saveState and restoreState carry that category alongside
 * the superclass state.
 */
package com.jalreza.android.medicine_036.views.video;

import android.database.Cursor;

import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.VideoModuleView;
import com.jalreza.android.medicine_036.helpers.CustomTableView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The video lists: 0 all videos A-Z, 1 the categories, 2 the videos of one category. A row goes
 * to the owner. The article pages use its items for their video and gallery links.
 */
public class VideoTableView extends CustomTableView {

	/**
	 * Built by setArticleType from cursor columns 0 to 5 in field order; its title also serves as
	 * the row's label.
	 */
	public static class VideoItem {
		public int id;
		public String title;
		public String video_url;
		public String image_path;
		public String description;
		public String shrt_teaser;
	}

	public static class GalleryItem {
		public int id;
		public String title;
		public String preview_img;
		public String preview_headline;
		public String preview_descr;
		public ArrayList<GalleryImageItem> galleryImageItems;
	}

	public static class GalleryImageItem {
		public String img_path;
		public String img_descr;
	}

	private static final String KEY_CATEGORY = "VIDEO_CATEGORY";

	private final VideoModuleView mOwner;
	/**
	 * Stays -1 until setVideoCategory runs, and types 0 and 1 never read it for their query.
	 */
	private int mCategory = -1;

	public VideoTableView(MedicineActivity activity, VideoModuleView owner) {
		super(activity);
		mOwner = owner;
	}

	public void setVideoCategory(int catId) {
		mCategory = catId;
	}

	@Override
	public void setArticleType(int type) {
		mArticleType = type;
		clearRows();
		// Types 0 and 2 share one query. With mCategory 5, type 0 still asks for -1 and only type
		// 2 passes 5.
		Cursor c = type == 1 ? mActivity.getDB().getVideoCategories() : mActivity.getDB().getVideos(type == 2 ? mCategory : -1);
		while (c.moveToNext()) {
			if (type == 1) {
				// The row object is the id boxed as an Integer, which onRowClick casts back.
				addRow(c.getInt(0), c.getString(1));
			} else {
				VideoItem item = new VideoItem();
				item.id = c.getInt(0);
				item.title = c.getString(1);
				item.video_url = c.getString(2);
				item.image_path = c.getString(3);
				item.description = c.getString(4);
				item.shrt_teaser = c.getString(5);
				addRow(item, item.title);
			}
		}
		c.close();
		// Runs after the rebuild so that any filter already set is applied to the new rows.
		applyFilter();
	}

	@Override
	protected void onRowClick(Object row) {
		if (row instanceof VideoItem) {
			mOwner.onListItemClick(mArticleType, mCategory, (VideoItem) row);
		} else {
			// Any row that is not a VideoItem is a category row holding its boxed id, so the cast
			// holds; no item is passed.
			mOwner.onListItemClick(mArticleType, (Integer) row, null);
		}
	}

	@Override
	public void saveState(HashMap<String, Object> state) {
		super.saveState(state);
		state.put(KEY_CATEGORY, mCategory);
	}

	@Override
	public void restoreState(HashMap<String, Object> state) {
		// Unboxing throws a NullPointerException if the map lacks this key, so the map must come
		// from saveState.
		mCategory = (Integer) state.get(KEY_CATEGORY);
		super.restoreState(state);
	}
}
