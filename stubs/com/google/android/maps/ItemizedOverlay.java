/*
 * Stand-in (stubs/): part of a plain stand-in for the com.google.android.maps map renderer, which
 * no registry serves. It keeps overlays, centre and zoom and hands taps on. It draws no tiles.
 */
package com.google.android.maps;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items, each drawn with its marker; a tap near an item goes to onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private static final int TAP_RADIUS = 24;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	int getItemCount() {
		return items.size();
	}

	Drawable getMarkerOf(int position) {
		Drawable marker = items.get(position).getMarker(0);
		return marker != null ? marker : defaultMarker;
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
		this.lastFocusedIndex = lastFocusedIndex;
	}

	public int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Hands the tap to onTap(index) of the nearest item within a small radius.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		int best = -1;
		long bestDistance = (long) TAP_RADIUS * TAP_RADIUS;
		for (int i = 0; i < items.size(); i++) {
			Point at = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
			long dx = at.x - tap.x;
			long dy = at.y - tap.y;
			if (dx * dx + dy * dy <= bestDistance) {
				bestDistance = dx * dx + dy * dy;
				best = i;
			}
		}
		return best >= 0 && onTap(best);
	}
}
