/*
 * Stand-in (stubs/): part of a plain stand-in for the com.google.android.maps map renderer, which
 * no registry serves. It keeps overlays, centre and zoom and hands taps on. It draws no tiles.
 */
package com.google.android.maps;

/**
 * Moves the centre and the zoom of its MapView.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/**
	 * Takes the largest zoom at which both spans fit into the view.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (pixelsFor(lonSpanE6, zoom) > mapView.getWidth() || pixelsFor(latSpanE6, zoom) > mapView.getHeight())) {
			zoom--;
		}
		mapView.setZoom(zoom);
	}

	private static double pixelsFor(int spanE6, int zoom) {
		return spanE6 / 1e6 * MapView.pixelsPerDegree(zoom);
	}
}
