// Stand-in for the Baidu map SDK 2.x marker item: a point with title, snippet, optional marker and
// anchor (1 puts the marker's bottom centre on the point, any other value its centre).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;
	private int anchor;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** Null unless setMarker was called; the overlay's default marker is drawn then. */
	public Drawable getMarker() {
		return marker;
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	int getAnchor() {
		return anchor;
	}
}
