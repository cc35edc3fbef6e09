/*
 * Robolectric tests of how start-up treats a database file already on disk. installDatabase unzips
 * the shipped asset into the database path, stamps a user_version, and adds user rows plus a
 * changed menu title. After App.start, the title shows whether the file was replaced and the user
 * rows show whether they were carried over. A third test gives DataBaseHelper a zip that is cut
 * off, then checks that the failed copy leaves no file and that the next start copies again.
 */
package com.jalreza.android.medicine_036;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalreza.android.medicine_036.data.DataBaseHelper;
import com.jalreza.android.medicine_036.data.DbWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/** Installs the shipped database at a version, with a BMI entry, a bookmark, an alarm and an old menu title. */
	private static void installDatabase(int version) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getDatabasePath("gesund.db");
		file.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open("gesund.db.zip");
				ZipInputStream zip = new ZipInputStream(in);
				FileOutputStream out = new FileOutputStream(file)) {
			// The first zip entry's bytes become the database file.
			zip.getNextEntry();
			zip.transferTo(out);
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// 29 counts as older and 30 as current in the tests below.
		db.setVersion(version);
		db.execSQL("insert into bmi_verlauf (bmi, age, weight, height, result_id, date) values (22.9, 30, 70, 175, 1, '01.03.2012')");
		db.execSQL("insert into bookmarks (tid, date_creation, gid) values (102, '2012-03-01 10:00:00', 4)");
		db.execSQL("insert into schedule (alarm_time, potion, day_of_week_mask, is_active) values ('08:30', 'Aspirin', 127, 1)");
		// The changed title marks the old file: it survives only if the file is not replaced.
		db.execSQL("update menu set title = 'Alter Titel' where id = 1");
		db.close();
	}

	private static String one(MedicineActivity activity, String query) {
		Cursor c = activity.getDB().executeQuery(query);
		assertTrue(c.moveToFirst());
		String value = c.getString(0);
		c.close();
		return value;
	}

	@Test
	public void anOlderDatabaseIsReplacedAndKeepsTheUsersRows() throws Exception {
		installDatabase(29);
		MedicineActivity activity = App.start();
		// Start instead of Alter Titel shows the shipped file replaced the old one. The following
		// checks show that the BMI, bookmark and alarm rows were carried over and the version
		// raised to 30.
		assertEquals("Start", one(activity, "select title from menu where id = 1"));
		assertEquals("22.9", one(activity, "select bmi from bmi_verlauf"));
		assertEquals("2012-03-01 10:00:00", one(activity, "select date_creation from bookmarks where tid = 102 and gid = 4"));
		assertEquals("Aspirin", one(activity, "select potion from schedule where alarm_time = '08:30'"));
		assertEquals("30", one(activity, "pragma user_version"));
	}

	@Test
	public void aCurrentDatabaseIsLeftAsItIs() throws Exception {
		installDatabase(30);
		MedicineActivity activity = App.start();
		assertEquals("Alter Titel", one(activity, "select title from menu where id = 1"));
		assertEquals("Aspirin", one(activity, "select potion from schedule"));
	}

	@Test
	public void aCopyThatBreaksOffIsMadeAgainOnTheNextStart() throws Exception {
		// Assets whose zipped database ends halfway.
		Context context = RuntimeEnvironment.getApplication();
		byte[] zipped;
		try (InputStream in = context.getAssets().open("gesund.db.zip")) {
			zipped = in.readAllBytes();
		}
		File apk = new File(context.getCacheDir(), "cut.apk");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			out.putNextEntry(new ZipEntry("assets/gesund.db.zip"));
			// Only half of the zipped bytes go into the entry, so the database inside ends early.
			out.write(zipped, 0, zipped.length / 2);
		}
		AssetManager cutAssets = AssetManager.class.getDeclaredConstructor().newInstance();
		cutAssets.addAssetPath(apk.getPath());
		// Only getAssets is replaced; the database path still comes from the real application
		// context.
		Context cut = new ContextWrapper(context) {
			@Override
			public AssetManager getAssets() {
				return cutAssets;
			}
		};
		try {
			// createDataBase must throw with this message, and the exists check below confirms no
			// partial file is left.
			new DataBaseHelper(cut, DbWork.DB_PATH, DbWork.DB_NAME).createDataBase();
			fail();
		} catch (Exception e) {
			assertEquals("Error copying database", e.getMessage());
		}
		assertFalse(context.getDatabasePath("gesund.db").exists());

		// With the real assets the next start makes a full copy.
		MedicineActivity activity = App.start();
		assertEquals("Start", one(activity, "select title from menu where id = 1"));
	}
}
