/*
 * Checks the main screen's position tab: the last trip's times, places, fuel, distance and brake
 * count, the small map centred on the last GPS position with one car marker, and the buttons that
 * start trip history, navigation, the traffic map and the live map. A second test covers the
 * fallbacks: "-" for a terminal without a brake count, a toast when no position is known yet, and
 * an install offer when no activity can take the navigation intent.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.dialog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.CarUseInfoActivity;
import com.galrizo.fourservice.activity.subActivity.MobileMapActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;

public class PositionTabTest extends MainSupport {
	/**
	 * Reads any TextView under the given view, such as a tab's root.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The last trip (from the stand-in) and its L/100 km; the small map on the car; trip list, navigation, traffic and live map. */
	@Test
	public void positionTabShowsTheLastTrip() throws Exception {
		MainActivity main = main("zhangsan", "123456");
		main.findViewById(R.id.radio_postion).performClick();
		// Tab index 1 is the position tab.
		View pos = tab(main, 1);
		// The last entry of the user's trip list is the trip the tab shows.
		Map<String, Object> last = trips("zhangsan").get(trips("zhangsan").size() - 1);
		// substring(5, 16) of a "yyyy-MM-dd HH:mm:ss" time keeps "MM-dd HH:mm".
		assertEquals(last.get("start").toString().substring(5, 16), text(pos, R.id.fireontime));
		assertEquals(last.get("from"), text(pos, R.id.fireAdress));
		assertEquals(last.get("end").toString().substring(5, 16), text(pos, R.id.fireofftime));
		assertEquals(last.get("to"), text(pos, R.id.enginOffAdress));
		assertEquals("4.2|52.8|6", text(pos, R.id.oilCurrCostValue) + "|" + text(pos, R.id.milageCastEdit) + "|" + text(pos, R.id.break_time));
		// The per-100 km figure is shown with one decimal, so 7.95 rounds up to 8.0.
		assertEquals("8.0", text(pos, R.id.oilCKCastValue)); // 4.2 L * 100 / 52.8 km = 7.95

		idle(2100); // the small map is centred 2 s after the tab resumes
		MapView map = (MapView) pos.findViewById(R.id.main_map_view);
		assertEquals(SysModel.LASTGPSINFO.getBaiduGeoPoint().getLatitudeE6(), map.getMapCenter().getLatitudeE6());
		// Overlay 0 holds the car marker: one item at the last position's longitude.
		ItemizedOverlay<?> car = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(1, car.size());
		assertEquals(SysModel.LASTGPSINFO.getBaiduGeoPoint().getLongitudeE6(), car.getItem(0).getPoint().getLongitudeE6());
		shot(main, "m3-position");

		pos.findViewById(R.id.his_butn).performClick();
		assertEquals(CarUseInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		pos.findViewById(R.id.guide_btn).performClick();
		Intent navi = shadowOf(main).getNextStartedActivity();
		// Navigation goes straight to the map app by its package and URI scheme.
		assertEquals("com.baidu.BaiduMap|bdapp", navi.getPackage() + "|" + navi.getScheme());
		pos.findViewById(R.id.road_state_butn).performClick();
		assertEquals("show", shadowOf(main).getNextStartedActivity().getStringExtra("showtraffic"));
		pos.findViewById(R.id.locate_btn).performClick();
		Intent live = shadowOf(main).getNextStartedActivity();
		// The live map opens with type 3 and the class to return to, and the main screen finishes.
		assertEquals(MobileMapActivity.class.getName() + "|3|" + MainActivity.class.getName(),
				live.getComponent().getClassName() + "|" + live.getIntExtra("type", 0) + "|" + live.getStringExtra("className"));
		assertTrue(main.isFinishing());
	}

	/** A TG50 terminal counts no brakes; the live map waits for a position; without the map app navigation offers to install it. */
	@Test
	public void brakesPositionAndNavigationFallbacks() {
		MainActivity main = main("lisi", "654321");
		View pos = tab(main, 1);
		// This terminal counts no brakes, so the brake count reads "-".
		assertEquals("-", text(pos, R.id.break_time));
		// Without a last position the live map button only toasts and starts nothing.
		SysModel.LASTGPSINFO = null;
		pos.findViewById(R.id.locate_btn).performClick();
		assertEquals("正在加载数据,请稍后", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// With checkActivities(true) a start with no matching activity throws, so the navigation
		// intent fails and the install dialog appears; false lets the store intent be recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		pos.findViewById(R.id.guide_btn).performClick();
		AlertDialog install = (AlertDialog) dialog();
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(install).getMessage().toString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // an app store is there
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle(0) runs the main-looper work queued by the button before the started intent is
		// read.
		idle(0);
		assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
