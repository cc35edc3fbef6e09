package com.jalreza.android.medicine_036.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalreza.android.medicine_036.AlarmService.AlarmData;
import com.jalreza.android.medicine_036.MedicineActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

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

	/**
	 * A bio parameter of the user (0 age, 1 weight, 2 height, 5 sex), -1 when unset.
	 */
	public int getBioparameterValue(int id) {
		Cursor c = db.rawQuery("select value from bioparams_val where id = ?", new String[] { Integer.toString(id) });
		int value = c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : -1;
		c.close();
		return value;
	}

	public void setBioparameterValue(int id1, int value1, int id2, int value2, int id3, int value3) {
		String sql = "insert or replace into bioparams_val (id, value) values (?, ?)";
		db.execSQL(sql, new Object[] { id1, value1 });
		db.execSQL(sql, new Object[] { id2, value2 });
		db.execSQL(sql, new Object[] { id3, value3 });
	}

	public void addBMIVerlauf(float bmi, int age, int weight, int height, int resultId) {
		db.execSQL("insert into bmi_verlauf (bmi, age, weight, height, result_id, date)"
				+ " values (?, ?, ?, ?, ?, strftime('%d.%m.%Y', 'now', 'localtime'))",
				new Object[] { bmi, age, weight, height, resultId });
	}

	/**
	 * Deletes all bookmarks of a topic.
	 */
	public void clearBookmarks(int topicId) {
		db.execSQL("delete from bookmarks where tid = ?", new Object[] { topicId });
	}

	/**
	 * The active alarms of a weekday (Calendar.DAY_OF_WEEK, 1 = Sunday): alarm_id, is_active,
	 * potion, day_of_week_mask, alarm_time, ordered by time.
	 */
	public Cursor getAlarmsForDayOfWeek(int dayOfWeek) {
		return db.rawQuery("select alarm_id, is_active, potion, day_of_week_mask, alarm_time from schedule"
				+ " where is_active = 1 and (day_of_week_mask & ?) != 0 order by alarm_time",
				new String[] { Integer.toString(1 << (dayOfWeek - 1)) });
	}

	/**
	 * The active alarms of today whose time ("HH:mm") came after lastAlarmTime ("HH:mm:ss") and
	 * by now, or null when there are none. A last time after now is from the day before.
	 */
	public AlarmData getTabbletAlarm(String lastAlarmTime) {
		Date now = new Date();
		String nowTime = new SimpleDateFormat("HH:mm:ss").format(now);
		if (lastAlarmTime.compareTo(nowTime) > 0) {
			lastAlarmTime = "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		Cursor c = db.rawQuery("select alarm_id, potion from schedule where is_active = 1 and (day_of_week_mask & ?) != 0"
				+ " and alarm_time > ? and alarm_time <= ? order by alarm_time", new String[] {
				Integer.toString(1 << (calendar.get(Calendar.DAY_OF_WEEK) - 1)), lastAlarmTime, nowTime });
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<String> potions = new ArrayList<String>();
		while (c.moveToNext()) {
			ids.add(c.getInt(0));
			potions.add(c.getString(1));
		}
		c.close();
		if (ids.isEmpty()) {
			return null;
		}
		int[] alarmIds = new int[ids.size()];
		for (int i = 0; i < alarmIds.length; i++) {
			alarmIds[i] = ids.get(i);
		}
		return new AlarmData(potions.toArray(new String[0]), alarmIds);
	}

	/**
	 * A self-test: info_title, info_text, left_tab_text, tracking_name.
	 */
	public Cursor getTest(int testId) {
		return db.rawQuery("select info_title, info_text, left_tab_text, tracking_name from tests where id = ? and "
				+ MedicineActivity.getWhereLocaleQ(), new String[] { Integer.toString(testId) });
	}

	/**
	 * The numbered questions (steps) of a test.
	 */
	public Cursor getAllQuestions(int testId) {
		return db.rawQuery("select id from questions where test_id = ? and number >= 0 and "
				+ MedicineActivity.getWhereLocaleQ(), new String[] { Integer.toString(testId) });
	}

	/**
	 * A question of a test by its number: id, multichoose, bioparamsset_id, text.
	 */
	public Cursor getQuestion(int testId, int number) {
		return db.rawQuery("select id, multichoose, bioparamsset_id, text from questions where test_id = ? and number = ? and "
				+ MedicineActivity.getWhereLocaleQ(), new String[] { Integer.toString(testId), Integer.toString(number) });
	}

	/**
	 * The answers of a question, in their order.
	 */
	public Cursor getAnsvers(int questionId) {
		return db.rawQuery("select question_id, number, text, score, result_description from answers where question_id = ? and "
				+ MedicineActivity.getWhereLocaleQ() + "order by number", new String[] { Integer.toString(questionId) });
	}

	/**
	 * The parameters of a bio parameter set with the user's values (-1 unset), by their slot.
	 */
	public Cursor getBioparams(int setId) {
		return db.rawQuery("select p.id, i.pos, p.text, p.is_text, p.min_value, p.max_value, ifnull(v.value, -1) as value"
				+ " from bioparamsset_items i join bioparams p on p.id = i.param_id left join bioparams_val v on v.id = p.id"
				+ " where i.set_id = ? order by i.pos", new String[] { Integer.toString(setId) });
	}

	public String getBioparamsSetButton(int setId) {
		Cursor c = db.rawQuery("select button_text from bioparamssets where id = ?", new String[] { Integer.toString(setId) });
		String text = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return text;
	}

	/**
	 * The result band of a test that holds the score: title, text, image.
	 */
	public Cursor getResults(int testId, int score) {
		return db.rawQuery("select title, text, image from results where test_id = ? and min_score <= ? and max_score >= ? and "
				+ MedicineActivity.getWhereLocaleQ(), new String[] { Integer.toString(testId), Integer.toString(score),
				Integer.toString(score) });
	}

	/**
	 * The items of a tools checklist: id, name, state (1 ticked).
	 */
	public Cursor getChecklist(String table) {
		return executeQuery("select t.id, t.name, ifnull(v.state, 0) from " + table + " t left join " + table
				+ "_val v on v.id = t.id order by t.id");
	}

	public void setChecklistState(String table, int id, boolean ticked) {
		db.execSQL("insert or replace into " + table + "_val (id, state) values (?, ?)", new Object[] { id, ticked ? 1 : 0 });
	}
}
