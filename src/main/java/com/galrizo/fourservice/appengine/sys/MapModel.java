/*
 * Keeps shared map state in mutable static fields: a start flag, a Handler, a four-entry config
 * array, the located and map-center points, destination coordinates as ints, and the
 * satellite-view switch.
 */
package com.galrizo.fourservice.appengine.sys;

import android.os.Handler;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 地图用到的Model
 *
 */
public class MapModel {

    public static int startFlag = 0;

    public static Handler handler;

    public static String[] mapConfig = new String[] { "1", "0", "0", "1" };

    public static GeoPoint locatePoint;

    public static GeoPoint currentMapCenterPoint;

    public static int destinationLatitude;

    public static int destinationLongitude;

    public static boolean isSatelliteView = false;
}
