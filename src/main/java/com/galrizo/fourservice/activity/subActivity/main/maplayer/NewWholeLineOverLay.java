/*
 * Draws a red track on the map from GPS records that a shared concurrent map groups by integer
 * key. getGeoPoints sorts the keys in ascending order and turns each key's record array into a
 * point array. drawLine makes one opaque red line of width 4 per array, adds each line as overlay
 * data, attaches the overlay to the map only if it is absent, and refreshes the view. The
 * no-argument drawLine uses the map given at construction.
 */
package com.galrizo.fourservice.activity.subActivity.main.maplayer;

import android.graphics.Paint;
import android.util.Log;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galrizo.fourservice.bean.GPSINFO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NewWholeLineOverLay extends GraphicsOverlay {
	ConcurrentHashMap<Integer, GPSINFO[]> cach;
	private MapView mapView;

	public boolean needRfresh;
	Paint paint;

	public NewWholeLineOverLay(MapView mapView,
			ConcurrentHashMap<Integer, GPSINFO[]> cach) {
		super(mapView);
		this.mapView = mapView;
		this.cach = cach;

	}

	public ArrayList<GeoPoint[]> getGeoPoints(
			ConcurrentHashMap<Integer, GPSINFO[]> cach) {
		ArrayList<Integer> keyList = new ArrayList<Integer>();
		Set<Integer> keySet = cach.keySet();
		for (Integer key : keySet) {
			keyList.add(key);
		}

		// Sorting the copied keys fixes the segment order, so keys 3, 1, 2 become segments 1, 2,
		// 3; because the keys are copied first, keys added during the loop are not drawn on this
		// pass.
		Collections.sort(keyList);
		ArrayList<GeoPoint[]> geoList = new ArrayList<GeoPoint[]>();
		for (Integer key : keyList) {
			GPSINFO[] gpsinfos = cach.get(key);
			GeoPoint[] geoPoints = new GeoPoint[gpsinfos.length];

			for (int i = 0; i < gpsinfos.length; i++) {
				try {
					geoPoints[i] = gpsinfos[i].getBaiduGeoPoint();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("seg", ";i==" + i + ";geoPoints Size = "
							+ geoPoints.length + ";");
				}
			}

			geoList.add(geoPoints);

		}

		return geoList;
	}

	public void drawLine() {
		drawLine(cach);
	}

	public void drawLine(ConcurrentHashMap<Integer, GPSINFO[]> cach) {

		// 创建一个当前几何型的符号。
		Symbol lineSymbol = new Symbol();
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 255;
		lineColor.green = 0;
		lineColor.blue = 0;
		lineColor.alpha = 255;
		lineSymbol.setLineSymbol(lineColor, 4);

		ArrayList<GeoPoint[]> geoPointList = getGeoPoints(cach);// 获取坐标点
		for (GeoPoint[] geoPoints : geoPointList) {

			// 用于构建折线的几何对象。
			Geometry lineGeometry = new Geometry();
			// 设定轨迹点
			lineGeometry.setPolyLine(geoPoints);

			// 生成一个Graphic对象
			Graphic lineGraphic;
			try {
				lineGraphic = new Graphic(lineGeometry, lineSymbol);
				// 添加到轨迹图层中。
				setData(lineGraphic);// 加载数据

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 将几何图层添加
		if (!mapView.getOverlays().contains(this)) {
			mapView.getOverlays().add(this);
		}

		// 刷新地图
		mapView.refresh();
	}

}
