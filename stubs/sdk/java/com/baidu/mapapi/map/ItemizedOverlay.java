// Stand-in for the Baidu map SDK 2.x marker overlay. The MapView hands a tap that hits an item's
// marker to onTap(index), and any tap it does not consume to onTap(point, mapView).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(T item) {
		items.add(item);
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	/** The live item list. */
	public ArrayList<T> getAllItem() {
		return items;
	}

	public T getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	/** Where the item's marker is drawn, or null when it has none. */
	Rect markerBounds(OverlayItem item, MapView mapView) {
		Drawable m = item.getMarker() != null ? item.getMarker() : defaultMarker;
		if (m == null) {
			return null;
		}
		int w = m.getIntrinsicWidth() > 0 ? m.getIntrinsicWidth() : 24;
		int h = m.getIntrinsicHeight() > 0 ? m.getIntrinsicHeight() : 24;
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		int top = item.getAnchor() == 1 ? p.y - h : p.y - h / 2;
		return new Rect(p.x - w / 2, top, p.x - w / 2 + w, top + h);
	}

	/** Index of the topmost item whose marker covers (x, y), or -1. */
	int hitItem(float x, float y, MapView mapView) {
		for (int i = items.size() - 1; i >= 0; i--) {
			Rect r = markerBounds(items.get(i), mapView);
			if (r != null && r.contains((int) x, (int) y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (T item : new ArrayList<T>(items)) {
			Rect r = markerBounds(item, mapView);
			if (r != null) {
				Drawable m = item.getMarker() != null ? item.getMarker() : defaultMarker;
				m.setBounds(r);
				m.draw(canvas);
			}
		}
	}
}
