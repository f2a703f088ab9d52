// Stand-in for the Baidu map SDK 2.x base-map POI (the stand-in map shows none).
package com.baidu.mapapi.map;

public class MapPoi {
}
