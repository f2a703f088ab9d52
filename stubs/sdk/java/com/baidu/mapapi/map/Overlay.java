// Stand-in for the Baidu map SDK 2.x overlay base type: an entry of MapView.getOverlays() that the
// view draws in list order.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
	void draw(Canvas canvas, MapView mapView) {
	}
}
