// Stand-in for the Baidu map SDK 2.x coordinate converter. The stand-in map draws on the WGS-84
// datum itself, so the conversion to "Baidu" coordinates is the identity (a new equal point).
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
	public static GeoPoint fromWgs84ToBaidu(GeoPoint wgs84) {
		return new GeoPoint(wgs84.getLatitudeE6(), wgs84.getLongitudeE6());
	}
}
