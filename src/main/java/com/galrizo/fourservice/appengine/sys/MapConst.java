/*
 * Holds constants for the map screens: a config key, the Chinese labels for driving, bus and
 * walking routes, locate-change modes 0 to 2, and a mutable WebSocket-online flag.
 */
package com.galrizo.fourservice.appengine.sys;

/**
 * 地图用到的常量
 */
public class MapConst {

    public static final String MAP_CONFIG = "mapConfig";
    public static final String DRIVER = "驾车";
    public static final String BUS = "公交";
    public static final String WALK = "步行";

    public static final int LOCATE_CHANGE_AUTO = 0;

    public static final int LOCATE_CHANGE_TO_NAV = 1;

    public static final int LOCATE_CHANGE_TO_SURFING = 2;

    public static boolean isWebSocketOnline =false;//WebSocket是否在线

    public static void generateCar(){

    }
}
