/*
 * Shows car positions as tappable markers and ties each marker tap to the shared popup bubble.
 * Tapping a marker clears the tapped-address overlay if it is on the map, fills the popup with the
 * item's snippet, shows it at the item's point offset by half the marker's height, and redraws the
 * map. Tapping anywhere else clears that same overlay before the library handles the tap. Every
 * item must be a CustomOverlayItem, since the marker tap casts to that type.
 */
package com.galrizo.fourservice.activity.subActivity.main.maplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CarLocationOverlay extends ItemizedOverlay<OverlayItem> implements
		View.OnTouchListener {
	private MapView mMapView;

	private TapMapAdrrInfoOverlay tapMapOverlay;// 点击某个位置获取的地址覆盖层。
	private Context context;

	private CustomePopOverlay popOverLay;

	public CarLocationOverlay(Drawable marker, Context ctx, MapView mapview,
			CustomePopOverlay popOverlay, TapMapAdrrInfoOverlay tapOverlay) {

		super(marker, mapview);
		this.mMapView = mapview;

		setContext(ctx);

		this.popOverLay = popOverlay;

		this.tapMapOverlay = tapOverlay;
	}

	@Override
	public int size() {
		return this.getAllItem().size();
	}

	@Override
	public boolean onTap(GeoPoint arg0, MapView arg1) {
		// The address overlay is cleared only while it is attached to this map view, so a detached
		// overlay keeps its items.
		if (mMapView != null && tapMapOverlay != null
				&& mMapView.getOverlays().contains(tapMapOverlay)) {
			tapMapOverlay.removeAll();
		}

		mMapView.refresh();

		return super.onTap(arg0, arg1);
	}

	@Override
	protected boolean onTap(int i) {
		// 移除其它弹出
		super.onTap(i);
		if (mMapView != null && tapMapOverlay != null
				&& mMapView.getOverlays().contains(tapMapOverlay)) {
			tapMapOverlay.removeAll();
		}

		CustomOverlayItem item = (CustomOverlayItem) getItem(i);

		popOverLay.setText(item.getSnippet());

		try {
			popOverLay.showPopWindow(item.getPoint(),
					item.getOverlayHeight() / 2);

		} catch (Exception e) {
			e.printStackTrace();
		}

		mMapView.refresh();

		// Returns true to mark the tap as handled, even when showing the popup threw.
		return true;

	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		return false;
	}

}
