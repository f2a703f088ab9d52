/*
 * Holds marker items for a car's position history on the map, as an item overlay that the map
 * library draws and hit-tests. Each of the three constructors stores the marker, map view, popup
 * overlay and map controller and builds a green, fully opaque, anti-aliased paint. They differ in
 * the owner they keep (a map activity or a little map view), in the stroke width (1.5 or 3 px) and
 * in the car-track flag. The item count comes from the library's own item list, and both kinds of
 * tap are passed to the library unchanged.
 */
package com.galrizo.fourservice.activity.subActivity.main.maplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galrizo.fourservice.activity.subActivity.LittleMapView;
import com.galrizo.fourservice.activity.subActivity.MobileMapActivity;

public class CarHistoryPostionOverlay extends ItemizedOverlay<OverlayItem> {
	private Drawable itemDrawable;
	private MobileMapActivity parent;
	private MapView mMapView;
	private boolean isCarOverlay;
	private Paint paint;// 画轨迹线路的画笔
	private MapController mMapCtrl;
	private PopupOverlay popOverlay;

	public CarHistoryPostionOverlay(Drawable maker, Context context,
			MapView mapView, PopupOverlay popOverLay, MapController mapCtrl) {
		super(maker, mapView);
		itemDrawable = maker;
		// The context is cast to the map activity type, so passing any other kind of context
		// throws ClassCastException here.
		parent = (MobileMapActivity) context;// 所在的活动
		mMapView = mapView;// 地图视图
		popOverlay = popOverLay;// 弹出层
		mMapCtrl = mapCtrl;
		isCarOverlay = false;// 是否是车的轨迹

		paint = new Paint();

		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(1.5f); // 单位px
		paint.setAlpha(255);
	}

	/**
	 * Differs from the first constructor only in taking the car-track flag from the caller and in
	 * using a 3 px stroke instead of 1.5 px.
	 */
	public CarHistoryPostionOverlay(Drawable maker, Context context,
			MapView mapView, PopupOverlay popOverLay, MapController mapCtrl,
			boolean isCarOverlay) {
		super(maker, mapView);
		itemDrawable = maker;
		parent = (MobileMapActivity) context;// 所在的活动
		mMapView = mapView;// 地图视图
		popOverlay = popOverLay;// 弹出层
		mMapCtrl = mapCtrl;
		this.isCarOverlay = isCarOverlay;

		paint = new Paint();

		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(3f); // 单位px
		paint.setAlpha(255);
	}

	public CarHistoryPostionOverlay(Drawable maker, LittleMapView parent1,
			MapView mapView, PopupOverlay popOverLay, MapController mapCtrl) {
		super(maker, mapView);
		itemDrawable = maker;
		this.parent1 = parent1;// 所在的活动
		mMapView = mapView;// 地图视图
		popOverlay = popOverLay;// 弹出层
		mMapCtrl = mapCtrl;
		isCarOverlay = false;// 是否是车的轨迹

		paint = new Paint();

		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(1.5f); // 单位px
		paint.setAlpha(255);
	}

	@Override
	public int size() {
		// Reads the base overlay's own item list, so the count follows the items added through the
		// library.
		return this.getAllItem().size();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView arg1) {
		return super.onTap(p, arg1);
	}

	@Override
	protected boolean onTap(int i) {
		return super.onTap(i);
	}
	private LittleMapView parent1;

}
