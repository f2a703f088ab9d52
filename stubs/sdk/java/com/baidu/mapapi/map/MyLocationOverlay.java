// Stand-in for the Baidu map SDK 2.x "my location" overlay (only held as a field by the app).
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(MapView mapView) {
	}
}
