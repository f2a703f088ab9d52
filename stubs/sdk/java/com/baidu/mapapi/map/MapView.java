// Stand-in for the Baidu map SDK 2.x map view: a ViewGroup keeping centre, zoom level, satellite
// and traffic flags and its overlay list; it draws a plain background with the overlays' markers
// and graphics on a Web-Mercator projection (256 px world at level 0), shows a PopupOverlay's view
// as a child, and turns touches into overlay taps and MKMapTouchListener calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Centre and zoom are plain fields that the Projection, the MapController and the gesture handlers
 * all read, and every change goes through moveTo or zoomTo, which keep zoom within 3–19 and call
 * refresh to lay out and redraw. Overlays paint first to last over one background colour, and
 * layout pins the shown popup view just above its point.
 */
public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(39915333, 116404333);
	private float zoom = 12;
	private boolean satellite;
	private boolean traffic;
	private MKMapTouchListener touchListener;
	private PopupOverlay popup;
	private GestureDetector gestures;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double world = worldSize();
			out.x = (int) Math.round((mercX(in) - mercX(center)) * world + getWidth() / 2.0);
			out.y = (int) Math.round((mercY(in) - mercY(center)) * world + getHeight() / 2.0);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double world = worldSize();
			double mx = mercX(center) + (x - getWidth() / 2.0) / world;
			double my = mercY(center) + (y - getHeight() / 2.0) / world;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
			return new GeoPoint((int) Math.round(lat * 1E6),
					(int) Math.round((mx * 360 - 180) * 1E6));
		}
	};

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return tap(e.getX(), e.getY());
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (touchListener != null) {
					touchListener.onMapDoubleClick(projection.fromPixels((int) e.getX(), (int) e.getY()));
				}
				controller.zoomIn();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (touchListener != null) {
					touchListener.onMapLongClick(projection.fromPixels((int) e.getX(), (int) e.getY()));
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				moveTo(projection.fromPixels((int) (getWidth() / 2f + dx),
						(int) (getHeight() / 2f + dy)));
				return true;
			}
		});
	}

	private double worldSize() {
		return 256 * Math.pow(2, zoom);
	}

	private static double mercX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360;
	}

	private static double mercY(GeoPoint p) {
		double lat = Math.max(-85, Math.min(85, p.getLatitudeE6() / 1E6));
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	double metersPerPixel(GeoPoint at) {
		return Math.cos(Math.toRadians(at.getLatitudeE6() / 1E6)) * 40075016.686 / worldSize();
	}

	void moveTo(GeoPoint point) {
		if (point == null) {
			return;
		}
		center = point;
		refresh();
	}

	boolean zoomTo(float level) {
		float old = zoom;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		refresh();
		return zoom != old;
	}

	/** A tap the popup view did not take: item markers first, top overlay first, then the map. */
	private boolean tap(float x, float y) {
		GeoPoint p = projection.fromPixels((int) x, (int) y);
		List<Overlay> list = new ArrayList<Overlay>(overlays);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) instanceof ItemizedOverlay) {
				ItemizedOverlay<?> o = (ItemizedOverlay<?>) list.get(i);
				int hit = o.hitItem(x, y, this);
				if ((hit >= 0 && o.onTap(hit)) || o.onTap(p, this)) {
					return true;
				}
			}
		}
		if (touchListener != null) {
			touchListener.onMapClick(p);
		}
		if (isClickable()) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestures.onTouchEvent(event);
		return true;
	}

	public MapController getController() {
		return controller;
	}

	/** The live overlay list, drawn first to last. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/** Safe from any thread: a call off the main thread is posted to it. */
	public void refresh() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
			return;
		}
		requestLayout();
		invalidate();
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public float getZoomLevel() {
		return zoom;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	/**
	 * The traffic flag is stored and invalidates the view, but no drawing code reads it, so no
	 * traffic layer ever appears, unlike the SDK.
	 */
	public void setTraffic(boolean traffic) {
		this.traffic = traffic;
		invalidate();
	}

	/** The stand-in has no built-in zoom controls to show. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	/**
	 * Empty here, while the SDK's map view pauses and resumes its rendering in these calls, so
	 * calling them changes nothing.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle out) {
		out.putInt("mapview.lat", center.getLatitudeE6());
		out.putInt("mapview.lon", center.getLongitudeE6());
		out.putFloat("mapview.zoom", zoom);
		out.putBoolean("mapview.satellite", satellite);
	}

	public void onRestoreInstanceState(Bundle in) {
		if (in != null && in.containsKey("mapview.lat")) {
			center = new GeoPoint(in.getInt("mapview.lat"), in.getInt("mapview.lon"));
			zoom = in.getFloat("mapview.zoom");
			satellite = in.getBoolean("mapview.satellite");
			refresh();
		}
	}

	public void destroy() {
		if (popup != null) {
			popup.hidePop();
		}
		overlays.clear();
		touchListener = null;
	}

	void showPopup(PopupOverlay p) {
		if (popup != null && popup != p) {
			popup.hidePop();
		}
		popup = p;
		addView(p.getShownView());
	}

	void hidePopup(PopupOverlay p, View view) {
		removeView(view);
		if (popup == p) {
			popup = null;
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View popupView = popup != null ? popup.getShownView() : null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (child == popupView) {
				Point p = projection.toPixels(popup.getShownPoint(), null);
				int top = p.y - popup.getYOffset() - h;
				child.layout(p.x - w / 2, top, p.x - w / 2 + w, top + h);
			} else {
				child.layout(0, 0, w, h);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The SDK draws map tiles from its native engine; this stub paints only a flat colour in
		// their place, a darker one when satellite is on.
		canvas.drawColor(satellite ? Color.rgb(46, 71, 56) : Color.rgb(238, 234, 222));
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this);
		}
	}
}
