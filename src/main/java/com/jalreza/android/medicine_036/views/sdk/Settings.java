/*
 * Keeps one shared Settings whose dictionary is read from settings.dat by Java deserialization and
 * written back in full by save().
 */
package com.jalreza.android.medicine_036.views.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * The user's settings: a dictionary that save() keeps across restarts with its Java types.
 */
public class Settings {

	private static final String FILE_NAME = "settings.dat";
	private static final int DEFAULT_FONT_HEIGHT = 16;

	private static Settings instance;

	public Hashtable<String, Object> dict = new Hashtable<String, Object>();

	private final File file;

	/**
	 * If the file is missing or cannot be read, the error is printed and the dictionary stays
	 * empty.
	 */
	@SuppressWarnings("unchecked")
	private Settings(Context context) {
		file = new File(context.getFilesDir(), FILE_NAME);
		if (file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				dict = (Hashtable<String, Object>) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized Settings getInstance(Context context) {
		// A context with a different files directory replaces the instance and reloads from that
		// directory. The application context is kept, not the caller's.
		if (instance == null || !instance.file.getParentFile().equals(context.getFilesDir())) {
			instance = new Settings(context.getApplicationContext());
		}
		return instance;
	}

	public Object getObject(String key) {
		return dict.get(key);
	}

	/**
	 * Each call overwrites the whole file. A failure is only printed, and the data in memory
	 * remains.
	 */
	public void save() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(dict);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The font size of the article pages in pixels.
	 */
	public int getFontHeight() {
		Object height = dict.get("fontHeight");
		// Missing or non-Integer values give 16.
		return height instanceof Integer ? (Integer) height : DEFAULT_FONT_HEIGHT;
	}
}
