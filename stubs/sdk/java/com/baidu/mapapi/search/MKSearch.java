// Stand-in for the Baidu map SDK 2.x search: reverseGeocode answers onGetAddrResult on the main
// thread with the nearest place of standin.sdk.Places and its distance, or the point's coordinates
// when no place lies within 100 km.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

import standin.sdk.Places;

public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return manager != null && listener != null;
	}

	/** 0 when the request is sent, -1 without a listener or a point. */
	public int reverseGeocode(final GeoPoint point) {
		final MKSearchListener l = listener;
		if (l == null || point == null) {
			return -1;
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.strAddr = address(point);
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	private static String address(GeoPoint p) {
		Places.Place near = Places.nearest(p.getLatitudeE6(), p.getLongitudeE6());
		double km = Places.distanceKm(p.getLatitudeE6(), p.getLongitudeE6(), near.latE6, near.lonE6);
		if (km > 100) {
			return String.format(Locale.US, "纬度%.5f，经度%.5f", p.getLatitudeE6() / 1E6,
					p.getLongitudeE6() / 1E6);
		}
		return String.format(Locale.US, "%s%s%s附近（约%.1f公里）", near.province, near.city,
				near.landmark, km);
	}
}
