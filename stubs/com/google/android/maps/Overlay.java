/*
 * Stand-in (stubs/): part of a plain stand-in for the com.google.android.maps map renderer, which
 * no registry serves. It keeps overlays, centre and zoom and hands taps on. It draws no tiles.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something laid over the map.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
