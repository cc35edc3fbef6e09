/*
 * Draws the BMI history as a line of points, spaced evenly across the width and placed on a fixed
 * 15 to 40 scale. setCursor fills two parallel lists, ids and values, and then redraws. onDraw and
 * onTouchEvent both place points through pointX and pointY, so a tap hits the same spot that was
 * drawn. The selected id is shared state: scrollToButton sets it, onDraw falls back to
 * buttonToScrollAtStart while it is still negative, and a tap also reports the id to the BMIView
 * given to setCallBack.
 */
package com.jalreza.android.medicine_036.views.profile;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalreza.android.medicine_036.data.DbWork;

import java.util.ArrayList;

/**
 * The BMI history as a chart: one point per entry of bmi_verlauf, oldest left. Tapping a point
 * selects its entry in BMIView; scrollToButton selects one from outside.
 */
public class GraphicView extends View {

	private static final float MIN_BMI = 15f;
	private static final float MAX_BMI = 40f;
	private static final float TAP_DISTANCE = 40f;

	/** The entry selected when the chart is first drawn. */
	public int buttonToScrollAtStart = -1;

	private BMIView callBack;
	/**
	 * ids and values share their indices: index i is the i-th row of the query, in ascending id
	 * order.
	 */
	private final ArrayList<Integer> ids = new ArrayList<Integer>();
	private final ArrayList<Float> values = new ArrayList<Float>();
	private int selectedId = -1;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.rgb(0x2E, 0x75, 0xB6));
		linePaint.setStrokeWidth(3);
	}

	public void setCallBack(BMIView cb) {
		callBack = cb;
	}

	public void setCursor(DbWork db) {
		ids.clear();
		values.clear();
		Cursor c = db.executeQuery("select id, bmi from bmi_verlauf order by id");
		// A null cursor leaves both lists empty, so the chart shows no points.
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(c.getInt(0));
				values.add(c.getFloat(1));
			}
			c.close();
		}
		invalidate();
	}

	public void scrollToButton(int id) {
		selectedId = id;
		invalidate();
	}

	/**
	 * For n points the slots split the width into n + 1 equal gaps. With 3 points and a width of
	 * 400, x is 100, 200 and 300.
	 */
	private float pointX(int index) {
		return getWidth() * (index + 1f) / (ids.size() + 1f);
	}

	/**
	 * Values are clamped so that each point stays inside the view. BMI 40 is at y 0, BMI 15 at the
	 * full height, and 27.5 at half height ((40 - 27.5) / 25 = 0.5).
	 */
	private float pointY(int index) {
		float value = Math.max(MIN_BMI, Math.min(MAX_BMI, values.get(index)));
		return getHeight() * (MAX_BMI - value) / (MAX_BMI - MIN_BMI);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// buttonToScrollAtStart is read only while nothing has been selected; changing it later
		// has no effect.
		if (selectedId < 0) {
			selectedId = buttonToScrollAtStart;
		}
		for (int i = 0; i < ids.size(); i++) {
			if (i > 0) {
				canvas.drawLine(pointX(i - 1), pointY(i - 1), pointX(i), pointY(i), linePaint);
			}
			pointPaint.setColor(ids.get(i) == selectedId ? Color.rgb(0xD7, 0x54, 0x10) : Color.rgb(0x1F, 0x4E, 0x79));
			canvas.drawCircle(pointX(i), pointY(i), ids.get(i) == selectedId ? 12 : 8, pointPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = 0; i < ids.size(); i++) {
				// Only the horizontal distance is checked, and the first point within 40 px wins.
				if (Math.abs(event.getX() - pointX(i)) <= TAP_DISTANCE) {
					scrollToButton(ids.get(i));
					if (callBack != null) {
						callBack.setSelectedID(ids.get(i));
					}
					break;
				}
			}
		}
		// Returning true for every event, ACTION_DOWN included, keeps the gesture with this view,
		// so the ACTION_UP still arrives.
		return true;
	}
}
