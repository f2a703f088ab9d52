/*
 * Stores a fence centre as integer latitude and longitude scaled by one million, plus a radius. It
 * hands the centre out as a GeoPoint, either raw or converted from WGS84 to Baidu coordinates.
 */
package com.galrizo.fourservice.bean;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.Serializable;

/**
 * 围栏设置 点
 */
public class FenceBean implements Serializable {

    private static final long serialVersionUID = -9126183666489324470L;
    private int lontiE6;
    private int latiE6;
    public int radiu;
    private static final double lon = 0.0;

    /**
     * Longitude comes first in this constructor, but GeoPoint takes latitude first; both getters
     * pass the values in GeoPoint's order.
     */
    public FenceBean(int lon, int lat, int radiu) {
        this.lontiE6 = lon;
        this.latiE6 = lat;
        this.radiu = radiu;
    }

    public GeoPoint getGpsPoint() {
        return new GeoPoint(latiE6, lontiE6);
    }

    public GeoPoint getBaiduPoin() {
        GeoPoint p = null;
        try {
            // If the conversion throws, the method returns GeoPoint(1, 1) instead of propagating
            // the error.
            p = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(latiE6, lontiE6));
        } catch (Exception e) {
            p = new GeoPoint(1, 1);
        }
        return p;
    }

    public int getRadiu() {
        return this.radiu;
    }
}
