// Stand-in for the Baidu map SDK 2.x graphics overlay: holds Graphics (each setData adds one) and
// draws their circles and polylines.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints each held graphic on the MapView's own projection. A circle's radius in metres becomes
 * pixels through metersPerPixel at its centre, and it is filled only when surfaceStatus is 1. A
 * polyline leaves out null points.
 */
public class GraphicsOverlay extends Overlay {
	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
	}

	/** Adds the graphic; returns its id. */
	public long setData(Graphic graphic) {
		graphics.add(graphic);
		return graphics.size();
	}

	public void removeAll() {
		graphics.clear();
	}

	public List<Graphic> getAllGraphics() {
		return graphics;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (Graphic g : new ArrayList<Graphic>(graphics)) {
			Symbol s = g.symbol;
			Geometry geo = g.geometry;
			if (geo.center != null) {
				Point c = mapView.getProjection().toPixels(geo.center, null);
				float r = (float) (geo.radius / mapView.metersPerPixel(geo.center));
				if (s.surfaceColor != null && s.surfaceStatus == 1) {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(s.surfaceColor.argb());
					canvas.drawCircle(c.x, c.y, r, paint);
				}
				if (s.stroke != null) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(s.stroke.width);
					paint.setColor(s.stroke.color.argb());
					canvas.drawCircle(c.x, c.y, r, paint);
				}
			} else if (geo.points != null && s.lineColor != null) {
				Path path = new Path();
				boolean first = true;
				for (GeoPoint gp : geo.points) {
					if (gp != null) {
						Point p = mapView.getProjection().toPixels(gp, null);
						if (first) {
							path.moveTo(p.x, p.y);
						} else {
							path.lineTo(p.x, p.y);
						}
						first = false;
					}
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(s.lineWidth);
				paint.setColor(s.lineColor.argb());
				canvas.drawPath(path, paint);
			}
		}
	}
}
