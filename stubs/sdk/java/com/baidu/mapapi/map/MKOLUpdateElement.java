// Stand-in for the Baidu map SDK 2.x offline download record: ratio 0-100; status 1 downloading,
// 3 paused, 4 finished; update true when a newer package exists (here: a finished package of an
// older catalogue version, see MKOfflineMap).
package com.baidu.mapapi.map;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public int ratio;
	public int status;
	public boolean update;
}
