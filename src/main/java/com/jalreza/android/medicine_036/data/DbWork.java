package com.jalreza.android.medicine_036.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalreza.android.medicine_036.MedicineActivity;

/**
 * The app's database: DataBaseHelper copies the shipped file on the first start, then all work
 * goes through one writable handle.
 */
public class DbWork {

	public static final String DB_NAME = "gesund.db";
	public static final String DB_PATH = "/.MedicineData/";

	private SQLiteDatabase db;

	public DbWork(Context context) throws Exception {
		DataBaseHelper helper = new DataBaseHelper(context, DB_PATH, DB_NAME);
		helper.createDataBase();
		helper.close();
		// Opened directly: the helper's own version (1) is below the file's, so its writable
		// handle would refuse the file.
		db = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public void closeDB() {
		db.close();
	}

	public Cursor executeQuery(String sql) {
		try {
			return db.rawQuery(sql, null);
		} catch (SQLException e) {
			Log.e("DbWork", "query failed: " + sql, e);
			return null;
		}
	}

	public void executeDDL(String sql) {
		db.execSQL(sql);
	}

	/**
	 * The twelve main-menu items: id, title, ordered by id.
	 */
	public Cursor getMainMenuItems() {
		return executeQuery("select id, title from menu where " + MedicineActivity.getWhereLocaleQ() + "order by id");
	}

	/**
	 * The items of the bottom bar: id, title, barPosition, ordered by bar position.
	 */
	public Cursor getNaviBarItems() {
		return executeQuery("select m.id, m.title, v.barPosition from menu m join menu_val v on m.id = v.id where v.barPosition >= 0 and m."
				+ MedicineActivity.getWhereLocaleQ() + "order by v.barPosition");
	}

	/**
	 * Puts the item into the bar slot; the item that held the slot takes the item's old place.
	 */
	public void setNaviBarItem(int barPosition, int itemId) {
		db.execSQL("update menu_val set barPosition = (select barPosition from menu_val where id = ?) where barPosition = ?",
				new Object[] { itemId, barPosition });
		db.execSQL("update menu_val set barPosition = ? where id = ?", new Object[] { barPosition, itemId });
	}

	/**
	 * All topics: id, title, ordered by title.
	 */
	public Cursor getTopics() {
		return executeQuery("select id, title from topics where " + MedicineActivity.getWhereLocaleQ() + "order by title");
	}

	public Article getArticle(int topicId) {
		Cursor c = db.rawQuery("select id, title, description from topics where id = ? and "
				+ MedicineActivity.getWhereLocaleQ(), new String[] { Integer.toString(topicId) });
		Article article = c.moveToFirst() ? new Article(c.getInt(0), c.getString(1), c.getString(2)) : null;
		c.close();
		return article;
	}

	/**
	 * The chapters of a topic: id, title.
	 */
	public Cursor getChapters(int topicId) {
		return db.rawQuery("select id, title from glossary where topic = ? and " + MedicineActivity.getWhereLocaleQ()
				+ "order by id", new String[] { Integer.toString(topicId) });
	}

	/**
	 * The images of a gallery: img_path, img_descr.
	 */
	public Cursor getGalleryImages(int galleryId) {
		return db.rawQuery("select img_path, img_descr from gallery_image where gallery_id = ?",
				new String[] { Integer.toString(galleryId) });
	}

	/**
	 * Bookmarks a chapter of a topic; glossaryId -1 is the sources page.
	 */
	public void addBookmark(int topicId, int glossaryId) {
		db.execSQL("insert into bookmarks (tid, date_creation, gid) values (?, datetime('now', 'localtime'), ?)",
				new Object[] { topicId, glossaryId });
	}

	/**
	 * The video categories: id, title.
	 */
	public Cursor getVideoCategories() {
		return executeQuery("select id, title from video_category order by title");
	}

	/**
	 * The videos of a category, or all for -1: id, title, video_url, image_path, description,
	 * shrt_teaser, ordered by title.
	 */
	public Cursor getVideos(int categoryId) {
		String query = "select id, title, video_url, image_path, description, shrt_teaser from video";
		if (categoryId == -1) {
			return db.rawQuery(query + " order by title", null);
		}
		return db.rawQuery(query + " where category_id = ? order by title", new String[] { Integer.toString(categoryId) });
	}
}
