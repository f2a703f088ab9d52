// Stand-in for the Baidu map SDK 2.x offline catalogue record (size in bytes).
package com.baidu.mapapi.map;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int size;
}
