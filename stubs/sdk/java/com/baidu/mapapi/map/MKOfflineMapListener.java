// Stand-in for the Baidu map SDK 2.x offline map callback: type 0 = download progress of the city
// id in state, type 6 = state new packages found by scan().
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
