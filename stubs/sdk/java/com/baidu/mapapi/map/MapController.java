// Stand-in for the Baidu map SDK 2.x map controller: moves the MapView's centre and zoom level
// (animateTo jumps at once; zoom stays within MapView's minimum and maximum levels).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point);
	}

	public void animateTo(GeoPoint point) {
		mapView.moveTo(point);
	}

	public void setZoom(float level) {
		mapView.zoomTo(level);
	}

	/** True when the level changed. */
	public boolean zoomIn() {
		return mapView.zoomTo(mapView.getZoomLevel() + 1);
	}

	public boolean zoomOut() {
		return mapView.zoomTo(mapView.getZoomLevel() - 1);
	}
}
