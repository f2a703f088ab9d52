package com.galrizo.fourservice.activity.subActivity.main.maplayer;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * Item overlay for the car's heading mark. Taps go straight to the base class.
 */
public class CarNavDirectionOverlay extends ItemizedOverlay<OverlayItem> {

	public CarNavDirectionOverlay(Drawable marker, MapView mapView) {
		super(marker, mapView);
	}

	@Override
	public int size() {
		return this.getAllItem().size();
	}

}
