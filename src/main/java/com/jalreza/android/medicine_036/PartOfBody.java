package com.jalreza.android.medicine_036;

/**
 * A tap area of the body figure, in percent of the image size. id is the body part (index into
 * body_part_names_array), pos the number of its highlight image.
 */
public class PartOfBody {

	public int id;
	public int pos;
	private float x;
	private float width;
	private float y;
	private float height;

	public PartOfBody(int id, int pos, float x, float width, float y, float height) {
		this.id = id;
		this.pos = pos;
		this.x = x;
		this.width = width;
		this.y = y;
		this.height = height;
	}

	public boolean isInBorder(float x, float y) {
		return x >= this.x && x <= this.x + width && y >= this.y && y <= this.y + height;
	}
}
