package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.dialog;
import static standin.start.AppStart.next;
import static standin.start.AppStart.shot;
import static standin.start.AppStart.waitFor;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.DashBoardActivity;
import com.galrizo.fourservice.activity.subActivity.LoginActivity;
import com.galrizo.fourservice.activity.subActivity.MobileMapActivity;
import com.galrizo.fourservice.activity.subActivity.SettingNotiAct;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.CarLocationOverlay;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.NewWholeLineOverLay;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.TapMapAdrrInfoOverlay;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.MapModel;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.receiver.ScreenReceiver;
import com.galrizo.fourservice.view.SlipButton;

import standin.backend.Backend;

/** Live map, fence, address of a point, layers and zoom (MobileMapActivity in live mode). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends TestSupport {
	@Before
	public void resetMapState() {
		SysModel.isFenceOn = false;
		SysModel.fenceBean = null;
		SysModel.lastPosition = null;
		MapModel.isSatelliteView = false;
		MobileMapActivity.map_His_Real_Mode = MobileMapActivity.map_Real_Mode;
	}

	/** Logs in through the login screen (which starts the app's position polling) and returns the main screen. */
	static MainActivity login(String name, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userNameEditText)).setText(name);
		((EditText) login.findViewById(R.id.pwdEditText)).setText(pwd);
		login.findViewById(R.id.loginBtn).performClick();
		MainActivity main = next(login, MainActivity.class);
		// The first poll round: the position, then the vehicle (without it the main screen drops the position when it opens again).
		waitFor(() -> SysModel.LASTGPSINFO != null && SysModel.VEHICLEINFO != null);
		return main;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger on the view at (x, y) held for the given time; the map confirms a single tap after ~300 ms. */
	static void touch(View v, float x, float y, long holdMs) {
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(holdMs);
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(400);
	}

	@SuppressWarnings("unchecked")
	static <T extends Overlay> T overlay(MapView map, Class<T> type) {
		for (Overlay o : map.getOverlays())
			if (type.isInstance(o))
				return (T) o;
		return null;
	}

	static GeoPoint carMark(MapView map) {
		ItemizedOverlay<?> car = overlay(map, CarLocationOverlay.class);
		return car == null || car.size() == 0 ? null : car.getItem(0).getPoint();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The car's stored newest position moves: the terminal reports a new point now. */
	@SuppressWarnings("unchecked")
	static void moveCar(double lon, double lat) {
		Map<String, Object> v = (Map<String, Object>) Backend.customer("zhangsan").get("vehicle");
		List<Map<String, Object>> track = (List<Map<String, Object>>) v.get("track");
		Map<String, Object> p = new java.util.HashMap<>(track.get(track.size() - 1));
		p.put("lon", lon);
		p.put("lat", lat);
		p.put("time", System.currentTimeMillis());
		p.put("gpsTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		track.add(p);
	}

	/** Wakes the map's 30 s position poller so that it takes the newest fix now. */
	static void pollNow() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().equals(MobileMapActivity.class.getName() + "$TcpClient")
					&& t.getClass().getClassLoader() == MobileMapActivity.class.getClassLoader())
				t.interrupt();
	}

	static MobileMapActivity openFromPositionTab(MainActivity main) {
		main.getSharedPreferences("PREFERENCE", 0).edit().putInt("REMIND_REFRESH_INTERVALE", 2).commit();
		main.findViewById(R.id.radio_postion).performClick();
		main.findViewById(R.id.locate_btn).performClick();
		return next(main, MobileMapActivity.class);
	}

	/** Position tab → live map: the car at its last position, the countdown, its bubble, a new fix moving it. */
	@Test
	public void liveMapFollowsTheCar() {
		MobileMapActivity map = openFromPositionTab(login("zhangsan", "123456"));
		MapView mv = (MapView) map.findViewById(R.id.map_view);
		GeoPoint last = SysModel.LASTGPSINFO.getBaiduGeoPoint();
		waitFor(() -> last.equals(carMark(mv)));
		assertEquals(last, mv.getMapCenter());
		assertEquals("京A12345", text(map, R.id.selectCarText));
		waitFor(() -> text(map, R.id.freshText).matches("刷新时间:\\d秒"));
		assertTrue(map.findViewById(R.id.freshText).isShown());

		android.graphics.Point at = mv.getProjection().toPixels(last, null);
		touch(mv, at.x, at.y - 4, 0);
		TextView bubble = (TextView) mv.findViewById(R.id.map_bubbleText);
		assertTrue(bubble.getText().toString().startsWith("开始监控:" + SysModel.LASTGPSINFO.getReferencePosition()));

		moveCar(116.4074, 39.9042);
		YUCHAIApp.sysApp.queryLastGpsInfo();
		waitFor(() -> SysModel.LASTGPSINFO.getLat() == 39.9042);
		pollNow();
		GeoPoint moved = new GeoPoint(39904200, 116407400);
		waitFor(() -> moved.equals(carMark(mv)));
		assertEquals(moved, mv.getMapCenter());
		assertTrue(text(map, R.id.freshPositionText).startsWith("最新记录:" + SysModel.LASTGPSINFO.toRealOneCarString()));
		at = mv.getProjection().toPixels(moved, null);
		touch(mv, at.x, at.y - 4, 0);
		assertEquals("开始监控:" + SysModel.LASTGPSINFO.toRealOneCarString(),
				((TextView) mv.findViewById(R.id.map_bubbleText)).getText().toString());
		shot(map, "p1-live-map");
	}

	/** The live map from the dashboard before any fix is known: the map waits for the first one; back returns to the dashboard. */
	@Test
	public void liveMapFromDashboardWaitsForTheFirstFix() throws Exception {
		MainActivity main = login("zhangsan", "123456");
		main.findViewById(R.id.dashboard_butn).performClick();
		DashBoardActivity dash = next(main, DashBoardActivity.class);
		SysModel.LASTGPSINFO = null;
		dash.getSharedPreferences("PREFERENCE", 0).edit().remove("gpsinfo").commit();
		dash.findViewById(R.id.map_butn).performClick();
		MobileMapActivity map = next(dash, MobileMapActivity.class);
		MapView mv = (MapView) map.findViewById(R.id.map_view);
		Thread.sleep(500);
		idle(0);
		assertNull(carMark(mv));

		YUCHAIApp.sysApp.queryLastGpsInfo();
		waitFor(() -> SysModel.LASTGPSINFO != null);
		pollNow();
		waitFor(() -> SysModel.LASTGPSINFO.getBaiduGeoPoint().equals(carMark(mv)));
		map.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(next(map, DashBoardActivity.class).getIntent().getBooleanExtra("fromMap", false));
	}

	static SlipButton fenceSwitch(MobileMapActivity map) {
		View box = map.findViewById(R.id.fence_butn);
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		return (SlipButton) dialog().findViewById(R.id.fence_switcher);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> storedFence() {
		return (Map<String, Object>) ((Map<String, Object>) Backend.customer("zhangsan").get("vehicle")).get("fence");
	}

	/** One fence circle drawn: graphics overlays other than the track hold one graphic in all. */
	static boolean circleShown(MapView mv) {
		int n = 0;
		for (Overlay o : mv.getOverlays())
			if (o instanceof GraphicsOverlay && !(o instanceof NewWholeLineOverLay))
				n += ((GraphicsOverlay) o).getAllGraphics().size();
		return n == 1;
	}

	/**
	 * A fence the stand-in stores is drawn when the map knows it is on; switching it off and on again
	 * (500 m round the car) is stored and drawn, and shown again when the map reopens.
	 */
	@Test
	public void fenceIsSwitchedOffAndOnAndShownAgain() {
		MainActivity main = login("zhangsan", "123456");
		SysModel.isFenceOn = true; // as the settings screen leaves it after reading the switch states
		MobileMapActivity map = openFromPositionTab(main);
		MapView mv = (MapView) map.findViewById(R.id.map_view);
		waitFor(() -> circleShown(mv));
		assertEquals(new GeoPoint(39938500, 116455100), SysModel.fenceBean.getBaiduPoin());
		assertTrue(((CheckBox) map.findViewById(R.id.fence_butn)).isChecked());

		SlipButton slip = fenceSwitch(map);
		assertTrue(slip.NowChoose);
		slip.performClick();
		waitFor(() -> "电子围栏已关闭".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(storedFence());
		assertFalse(circleShown(mv));
		assertFalse(((CheckBox) map.findViewById(R.id.fence_butn)).isChecked());

		slip.performClick();
		waitFor(() -> "电子围栏已启动".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(SysModel.LASTGPSINFO.getLon(), (Double) storedFence().get("lon"), 1e-9);
		assertEquals(SysModel.LASTGPSINFO.getLat(), (Double) storedFence().get("lat"), 1e-9);
		assertEquals(500, storedFence().get("radius"));
		assertTrue(circleShown(mv));
		assertEquals(SysModel.LASTGPSINFO.getBaiduGeoPoint(), SysModel.fenceBean.getBaiduPoin());

		map.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		MapView again = (MapView) openFromPositionTab(next(map, MainActivity.class)).findViewById(R.id.map_view);
		waitFor(() -> circleShown(again));
		assertTrue(SysModel.fenceBean.getBaiduPoin().equals(SysModel.LASTGPSINFO.getBaiduGeoPoint()));
	}

	/** The live map from settings: the fence switch there shows the stand-in's state, flips back when refused; switched on (500 m round the car) it offers the live map. */
	@Test
	public void fenceSwitchedOnInSettingsOpensTheLiveMap() {
		login("zhangsan", "123456");
		SettingNotiAct set = Robolectric.buildActivity(SettingNotiAct.class).setup().get();
		SlipButton fence = set.findViewById(R.id.notice_fence);
		waitFor(() -> fence.NowChoose);
		// Refused (the session has ended): the switch goes back to the state the backend holds.
		String session = SysModel.USERINFO.getSessionId();
		SysModel.USERINFO.setSessionId("ended");
		fence.performClick();
		waitFor(() -> "电子围栏操作失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fence.NowChoose);
		SysModel.USERINFO.setSessionId(session);
		fence.performClick();
		waitFor(() -> "围栏已关闭".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(storedFence());

		fence.performClick();
		AlertDialog go = LoginTest.alert();
		assertEquals(500, storedFence().get("radius"));
		go.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MapView mv = (MapView) next(set, MobileMapActivity.class).findViewById(R.id.map_view);
		waitFor(() -> SysModel.LASTGPSINFO.getBaiduGeoPoint().equals(carMark(mv)));
	}

	/** A long press asks the search stand-in for the address of the point and shows it in a bubble there. */
	@Test
	public void longPressShowsTheAddressOfThePoint() {
		MobileMapActivity map = openFromPositionTab(login("zhangsan", "123456"));
		MapView mv = (MapView) map.findViewById(R.id.map_view);
		waitFor(() -> carMark(mv) != null);
		touch(mv, mv.getWidth() / 2f, mv.getHeight() / 2f, 700);
		GeoPoint pressed = mv.getProjection().fromPixels(mv.getWidth() / 2, mv.getHeight() / 2);
		TapMapAdrrInfoOverlay mark = overlay(mv, TapMapAdrrInfoOverlay.class);
		assertEquals(pressed, mark.getItem(0).getPoint());
		String address = ((TextView) mv.findViewById(R.id.map_bubbleText)).getText().toString();
		assertTrue(address, address.matches("北京市天安门附近（约[0-9.]+公里）"));

		touch(mv, 10, 10, 0);
		assertNull(mv.findViewById(R.id.map_bubbleText));
		assertEquals(0, mark.size());
	}

	/** The layer button switches the satellite view both ways; zoom stops at levels 19 and 3. */
	@Test
	public void layerAndZoomLimits() {
		MobileMapActivity map = openFromPositionTab(login("zhangsan", "123456"));
		MapView mv = (MapView) map.findViewById(R.id.map_view);
		View layer = map.findViewById(R.id.layer), up = map.findViewById(R.id.zoomUp), down = map.findViewById(R.id.zoomDown);
		layer.performClick();
		assertTrue(mv.isSatellite() && MapModel.isSatelliteView);
		layer.performClick();
		assertFalse(mv.isSatellite() || MapModel.isSatelliteView);

		assertEquals(15, (int) mv.getZoomLevel());
		for (int i = 0; i < 4; i++) {
			assertTrue(up.isEnabled());
			up.performClick();
			idle(400);
		}
		assertEquals(19, (int) mv.getZoomLevel());
		assertFalse(up.isEnabled());
		for (int i = 0; i < 16; i++) {
			assertTrue(down.isEnabled());
			down.performClick();
			idle(400);
		}
		assertEquals(3, (int) mv.getZoomLevel());
		assertFalse(down.isEnabled());
		assertTrue(up.isEnabled());
	}

	static long screenReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getBroadcastReceiver() instanceof ScreenReceiver).count();
	}

	/** The map's position pollers still running. */
	static long pollers(MobileMapActivity map) {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> {
			try {
				java.lang.reflect.Field outer = t.getClass().getDeclaredField("this$0");
				outer.setAccessible(true);
				return t.getClass().getName().endsWith("$TcpClient") && outer.get(t) == map;
			} catch (ReflectiveOperationException e) {
				return false;
			}
		}).count();
	}

	static long carOverlays(MapView mv) {
		return mv.getOverlays().stream().filter(o -> o instanceof CarLocationOverlay).count();
	}

	/**
	 * The map registers its receiver at every start; going away and back shows one car marker and keeps one
	 * position poller, and closing leaves no receiver and no poller behind.
	 */
	@Test
	public void mapLeavesNoReceiverBehind() {
		MainActivity main = login("zhangsan", "123456");
		main.findViewById(R.id.radio_postion).performClick();
		main.findViewById(R.id.locate_btn).performClick();
		long before = screenReceivers();
		ActivityController<MobileMapActivity> map = Robolectric.buildActivity(MobileMapActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		assertEquals(before + 1, screenReceivers());
		MapView mv = (MapView) map.get().findViewById(R.id.map_view);
		waitFor(() -> carMark(mv) != null);
		CarLocationOverlay first = overlay(mv, CarLocationOverlay.class);
		map.pause().stop().restart().start().resume();
		waitFor(() -> mv.getOverlays().stream().anyMatch(o -> o instanceof CarLocationOverlay && o != first));
		assertEquals(1, carOverlays(mv));
		pollNow();
		waitFor(() -> pollers(map.get()) == 1);
		map.pause().stop().destroy();
		assertEquals(before, screenReceivers());
		pollNow();
		waitFor(() -> pollers(map.get()) == 0);
	}
}
