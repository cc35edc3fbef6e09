/*
 * Stand-in (stubs/): part of a plain stand-in for the com.google.android.maps map renderer, which
 * no registry serves. It keeps overlays, centre and zoom and hands taps on. It draws no tiles.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Turns points into view pixels around the map's centre, one plain degree grid per zoom level.
 */
public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = MapView.pixelsPerDegree(mapView.getZoomLevel());
		GeoPoint centre = mapView.getMapCenter();
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - centre.getLongitudeE6()) / 1e6 * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - centre.getLatitudeE6()) / 1e6 * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = MapView.pixelsPerDegree(mapView.getZoomLevel());
		GeoPoint centre = mapView.getMapCenter();
		return new GeoPoint((int) Math.round(centre.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / scale * 1e6),
				(int) Math.round(centre.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / scale * 1e6));
	}

}
