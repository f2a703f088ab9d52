// Stand-in for the Baidu map SDK 2.x popup: showPopup puts the given view into the MapView above
// the point (raised by yOffset pixels); one popup shows at a time. A click on the view's own
// background reaches the PopupClickListener as index 0.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private View shownView;
	private GeoPoint shownPoint;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		hidePop();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (listener != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickedPopup(0);
				}
			});
		}
		shownView = view;
		shownPoint = point;
		this.yOffset = yOffset;
		mapView.showPopup(this);
	}

	public void hidePop() {
		if (shownView != null) {
			View view = shownView;
			shownView = null;
			shownPoint = null;
			mapView.hidePopup(this, view);
		}
	}

	/** The view on show, or null when hidden. */
	public View getShownView() {
		return shownView;
	}

	/** The point the shown view stands on, or null when hidden. */
	public GeoPoint getShownPoint() {
		return shownPoint;
	}

	int getYOffset() {
		return yOffset;
	}
}
