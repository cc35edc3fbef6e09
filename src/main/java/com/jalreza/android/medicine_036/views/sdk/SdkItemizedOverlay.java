package com.jalreza.android.medicine_036.views.sdk;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The pins of the SDK maps: an advisor (35) or the Verwaltungsstellen (36). On large screens a
 * tapped pin shows its popup; small screens show the pin's data in their own panel.
 */
public class SdkItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private final MapView mapView;
	private final boolean isLargeScreen;
	private final int mapViewType;
	private SdkMapPopupWindow popup;

	public SdkItemizedOverlay(Drawable defaultMarker, MapView mapView, boolean isLargeScreen, int mapViewType) {
		super(defaultMarker);
		this.mapView = mapView;
		this.isLargeScreen = isLargeScreen;
		this.mapViewType = mapViewType;
		populate();
	}

	public void addOverlay(OverlayItem item, Drawable marker) {
		item.setMarker(marker);
		items.add(item);
		populate();
	}

	public void clear() {
		dismissPopup();
		items.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int index) {
		if (isLargeScreen) {
			showPopup(index);
		}
		return true;
	}

	/**
	 * The advisor's popup at the first pin.
	 */
	public void showBeraterPopup() {
		showPopup(0);
	}

	private void showPopup(int index) {
		dismissPopup();
		popup = new SdkMapPopupWindow(mapView, index, mapViewType);
		Point at = mapView.getProjection().toPixels(items.get(index).getPoint(), null);
		popup.setPoint(at);
		popup.show(mapView, at.x, at.y);
	}

	public void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}
}
