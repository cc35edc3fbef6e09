package com.jalreza.android.medicine_036.views.video;

import java.util.ArrayList;

/**
 * The video lists. The article pages use its items for their video and gallery links.
 */
public class VideoTableView {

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
}
