/*
 * Stand-in (stubs/): part of a plain stand-in for the com.google.android.maps map renderer, which
 * no registry serves. It keeps overlays, centre and zoom and hands taps on. It draws no tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain grey map area: it keeps its overlays, centre and zoom, draws the items' markers where
 * they stand and hands a tap to the overlays.
 */
public class MapView extends FrameLayout {

	public enum ReticleDrawMode { DRAW_RETICLE_OVER, DRAW_RETICLE_UNDER, DRAW_RETICLE_NEVER }

	static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 1;

	public MapView(Context context, String apiKey) {
		this(context, (AttributeSet) null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xD0));
	}

	static double pixelsPerDegree(int zoom) {
		return 256.0 * (1 << zoom) / 360.0;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	int setZoom(int zoom) {
		zoomLevel = Math.max(1, Math.min(MAX_ZOOM, zoom));
		invalidate();
		return zoomLevel;
	}

	public void setSatellite(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	public void setReticleDrawMode(ReticleDrawMode mode) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * Draws each item's marker with its bottom centre on the item's point.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			if (overlay instanceof ItemizedOverlay) {
				ItemizedOverlay<?> itemized = (ItemizedOverlay<?>) overlay;
				for (int i = 0; i < itemized.getItemCount(); i++) {
					Drawable marker = itemized.getMarkerOf(i);
					if (marker != null) {
						Point at = projection.toPixels(itemized.getItem(i).getPoint(), null);
						int w = Math.max(1, marker.getIntrinsicWidth());
						int h = Math.max(1, marker.getIntrinsicHeight());
						marker.setBounds(at.x - w / 2, at.y - h, at.x + w / 2, at.y);
						marker.draw(canvas);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(point, this)) {
					return true;
				}
			}
		}
		return true;
	}
}
