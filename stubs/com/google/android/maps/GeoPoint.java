/*
 * Stand-in (stubs/): part of a plain stand-in for the com.google.android.maps map renderer, which
 * no registry serves. It keeps overlays, centre and zoom and hands taps on. It draws no tiles.
 */
package com.google.android.maps;

/**
 * A point in micro-degrees.
 */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
