package com.jalreza.android.medicine_036.data;

/**
 * A topic: its title and its sources text (the "Quellen" page).
 */
public class Article {

	public int id;
	public String title;
	public String description;

	public Article(int id, String title, String description) {
		this.id = id;
		this.title = title;
		this.description = description;
	}
}
