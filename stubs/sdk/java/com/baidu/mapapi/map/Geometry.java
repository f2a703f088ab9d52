// Stand-in for the Baidu map SDK 2.x shape of a Graphic: a circle (radius in metres) or a polyline.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	GeoPoint center;
	int radius;
	GeoPoint[] points;

	public void setCircle(GeoPoint center, int radius) {
		this.center = center;
		this.radius = radius;
		points = null;
	}

	/** Null entries are skipped. */
	public void setPolyLine(GeoPoint[] points) {
		this.points = points;
		center = null;
	}
}
