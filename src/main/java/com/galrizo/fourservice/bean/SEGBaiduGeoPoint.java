/*
 * Baidu map GeoPoint subclass that adds Serializable, passing latitude and longitude integers
 * unchanged to the GeoPoint constructor.
 */
package com.galrizo.fourservice.bean;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.Serializable;

public class SEGBaiduGeoPoint extends GeoPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	public SEGBaiduGeoPoint(int latitude, int longitude) {
		super(latitude, longitude);
	}

}
