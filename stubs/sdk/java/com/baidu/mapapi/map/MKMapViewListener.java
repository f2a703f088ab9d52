// Stand-in for the Baidu map SDK 2.x map view state callbacks.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onGetCurrentMap(Bitmap bitmap);

	void onMapAnimationFinish();

	void onMapLoadFinish();

	void onClickMapPoi(MapPoi poi);

	void onMapMoveFinish();
}
