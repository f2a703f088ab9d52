/*
 * Item overlay for points of interest on the little map view. It keeps the marker, map view,
 * popup, map controller and owning view it was built with, and passes taps to the library
 * unchanged. Its size is the count of items the base overlay holds.
 */
package com.galrizo.fourservice.activity.subActivity.main.maplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galrizo.fourservice.activity.subActivity.LittleMapView;

public class LittlePoiItemOverLay extends ItemizedOverlay<OverlayItem> {
	private MapView mMapView;

	private String desc = "";

	private Drawable itemDrawable;
	private Context context;

	private LittleMapView parent;

	private MapController mMapCtrl;

	private CustomePopOverlay mPopView;

	public LittlePoiItemOverLay(Drawable marker, Context ctx, MapView mapview,
			CustomePopOverlay popView, MapController mapCtrl,
			LittleMapView parent) {
		super(marker, mapview);
		itemDrawable = marker;
		this.parent = parent;
		this.mMapView = mapview;
		this.mPopView = popView;
		this.mMapCtrl = mapCtrl;
		this.parent = parent;
		setContext(ctx);

	}

	@Override
	public int size() {
		// Reads the base overlay's own item list, so adding items through the library is enough to
		// change the count.
		return this.getAllItem().size();
	}

	@Override
	public boolean onTap(GeoPoint arg0, MapView arg1) {
		return super.onTap(arg0, arg1);
	}

	@Override
	protected boolean onTap(int i) {

		return super.onTap(i);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
