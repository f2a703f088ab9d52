// Stand-in for the Baidu map SDK 2.x reverse-geocode result.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public String strAddr;
}
