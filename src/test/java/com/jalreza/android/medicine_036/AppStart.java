/*
 * Boots the app once under Robolectric, optionally switches to the menu item named by the screen
 * system property, and renders the window into a PNG. After the looper idles, the decor view is
 * measured and laid out at 480 by 800 pixels, drawn onto a bitmap of the same size, and the class
 * name of the middle view is printed.
 */
package com.jalreza.android.medicine_036;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command (README): starts the stub server and MedicineActivity under Robolectric and
 * leaves what it shows in target/screenshot.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start(StubServer.PORT);
		MedicineActivity activity = Robolectric.buildActivity(MedicineActivity.class).setup().get();
		// The property must be an integer, or Integer.parseInt throws; without the property the
		// first screen is drawn.
		String screen = System.getProperty("screen");
		if (screen != null) {
			activity.handleMenuItemSelection(Integer.parseInt(screen));
		}
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The decor view has no size of its own here, so it gets one before drawing, matching the
		// bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + activity.getMiddleView().getClass().getSimpleName() + " in target/screenshot.png");
	}
}
