// Stand-in for the Baidu map SDK 2.x search result type MKTransitRouteResult (the stand-in search never delivers one).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
