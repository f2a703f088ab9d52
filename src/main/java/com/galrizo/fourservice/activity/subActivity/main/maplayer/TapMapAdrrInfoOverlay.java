package com.galrizo.fourservice.activity.subActivity.main.maplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * 由长按得到的地址解析插入的标注图标。The popup holds the address that the reverse geocode wrote, so
 * a tap on the mark shows that popup again.
 */
public class TapMapAdrrInfoOverlay extends ItemizedOverlay<OverlayItem> {
	private MapView mMapView;

	private CustomePopOverlay popOverLay;

	public TapMapAdrrInfoOverlay(Drawable marker, Context ctx, MapView mapview,
			CustomePopOverlay popOverlay, MapController mapCtrl) {
		super(marker, mapview);
		this.mMapView = mapview;
		this.popOverLay = popOverlay;
	}

	@Override
	public int size() {
		return this.getAllItem().size();
	}

	@Override
	protected boolean onTap(int i) {
		OverlayItem item = getItem(i);
		// Same offset as when the mark was placed: half the item's own marker, 0 without one.
		Drawable marker = item.getMarker();
		popOverLay.showPopWindow(item.getPoint(),
				marker != null ? marker.getIntrinsicHeight() / 2 : 0);
		mMapView.refresh();
		return true;
	}

}
