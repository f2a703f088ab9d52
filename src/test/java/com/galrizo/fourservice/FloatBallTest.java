/*
 * Tests the floating ball that MainThreadBgService adds as a window once the user leaves the app.
 * onTop fakes the running-task list through the ActivityManager shadow, and ball finds the ball
 * among the windows the WindowManager shadow holds. The first test starts the service from the
 * intent MainActivity sends on leaving, and checks that the ball shows only while the launcher is
 * on top. It then drives the quick map opened by a tap through its hide, exit and detail buttons,
 * the last of which leads back into a working MainActivity. Two back presses quit the app and stop
 * the service. The second test starts the service with no user, and the quick map sends the user
 * to login.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.QuitActivity;
import com.galrizo.fourservice.activity.subActivity.AlarmListActivity;
import com.galrizo.fourservice.activity.subActivity.LittleMapView;
import com.galrizo.fourservice.activity.subActivity.LoginActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.UserInfo;
import com.galrizo.fourservice.bgservice.MainThreadBgService;

public class FloatBallTest extends TestSupport {
	/**
	 * The application context shared by every helper, used for the system services and for
	 * activities started outside an activity.
	 */
	private static final Context APP = RuntimeEnvironment.getApplication();

	/** The home screen (or the app) on top of the task list the ball looks at. */
	private static void onTop(String activity) {
		// The task list holds only this one task, so the given class name alone decides what the
		// service sees on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("x", activity);
		shadowOf((ActivityManager) APP.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	private static View ball() {
		// The WindowManager shadow lists every view added as a window; the ball is the one holding
		// float_image, and get() throws if none was added.
		ShadowWindowManagerImpl wm = Shadow.extract(APP.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews().stream().filter(v -> v.findViewById(R.id.float_image) != null).findFirst().get();
	}

	/** The quick map opened by a tap on the ball; its buttons are "详情", "隐藏", "退出". */
	private static LittleMapView tapBall() {
		// The ball lives outside any activity, so the quick map is started from the application
		// context.
		ball().findViewById(R.id.float_image).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LittleMapView.class.getName(), open.getComponent().getClassName());
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The map is built from the very intent the ball sent, so any extras it carries reach the
		// activity.
		return Robolectric.buildActivity(LittleMapView.class, open).setup().get();
	}

	private static View button(LittleMapView map, int index) {
		// The buttons are picked by position among jumpCtrl's children: 0 is 详情, 1 is 隐藏, 2 is 退出.
		return ((ViewGroup) map.findViewById(R.id.jumpCtrl)).getChildAt(index);
	}

	/** Leaving the app (home) starts the ball, shown on the home screen only; the quick map, "detail" back into the live app, quitting ends it. */
	@Test
	@SuppressWarnings("unchecked")
	public void ballOpensTheQuickMapAndLeadsBackIntoTheApp() {
		MainActivity main = PushTest.loginToMain();
		waitFor(() -> SysModel.LASTGPSINFO != null);
		// Simulates pressing home: leaving MainActivity makes it start the service, and the test
		// then takes that start intent.
		new Instrumentation().callActivityOnUserLeaving(main);
		Intent start = PushTest.started(MainThreadBgService.class);
		UserInfo user = SysModel.USERINFO;
		// Clearing the user makes the later assertion prove that the service restores it from its
		// start intent.
		SysModel.USERINFO = null;
		onTop(MainActivity.class.getName());
		// startCommand takes flags 0 and start id 1.
		ServiceController<MainThreadBgService> service = Robolectric.buildService(MainThreadBgService.class, start).create()
				.startCommand(0, 1);
		assertEquals(user.getVehicle().getPlateNumber(), SysModel.USERINFO.getVehicle().getPlateNumber());
		// While MainActivity is on top the ball stays hidden.
		waitFor(() -> ball().getVisibility() == View.GONE);
		onTop("com.android.launcher3.Launcher");
		// The ball shows once the launcher is the top activity, which is seen only when the
		// service next looks at the task list, hence the polling.
		waitFor(() -> ball().getVisibility() == View.VISIBLE);

		LittleMapView map = tapBall();
		MapView view = (MapView) map.findViewById(R.id.map_view);
		// The quick map is centred on the last known position.
		assertEquals(SysModel.LASTGPSINFO.getBaiduGeoPoint(), view.getMapCenter());
		map.findViewById(R.id.zoomUp).performClick();
		// One zoom-in step must land on level 16.
		assertEquals(16, (int) view.getZoomLevel());
		map.findViewById(R.id.layer).performClick();
		// The layer button switches the map to satellite.
		assertTrue(view.isSatellite());

		button(map, 1).performClick();
		// 隐藏 only closes the quick map; the service keeps running.
		assertTrue(map.isFinishing());
		button(tapBall(), 2).performClick();
		// 退出 makes the service stop itself.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

		LittleMapView last = tapBall();
		button(last, 0).performClick();
		// 详情 starts MainActivity and passes the last position as a serializable extra.
		Intent back = shadowOf(last).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(SysModel.LASTGPSINFO, back.getSerializableExtra("SysModel.LASTGPSINFO"));
		assertTrue(last.isFinishing());

		// The session lives on: the car's state and today's alarm come from the backend.
		MainActivity detail = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		// The first tab's second line shows the car's state, here engine off, armed and doors
		// locked, which proves the session still works.
		waitFor(() -> CarTabTest.line(MainSupport.tab(detail, 0), 1).getText().toString().equals("车辆熄火,车辆设防,车门已上锁"));
		// Clearing the cached alarm list makes the alarm screen ask the backend, which now holds
		// an alarm stamped now.
		SysModel.alarmInfoList = null;
		((List<Map<String, Object>>) PushTest.car().get("alarms")).add(new HashMap<>(Map.of("name", "越界报警", "stamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))));
		CarTabTest.line(MainSupport.tab(detail, 0), 1).performClick();
		AlarmListActivity alarms = next(detail, AlarmListActivity.class);
		// The alarm list has loaded once the title's progress bar is gone, and a hidden no-data
		// hint shows the new alarm was listed.
		waitFor(() -> alarms.findViewById(R.id.title_progress_bar).getVisibility() == View.GONE);
		assertEquals(View.GONE, alarms.findViewById(R.id.alarm_no_data_hint).getVisibility());

		// Back twice quits, and the ball goes with the app.
		for (int i = 0; i < 2; i++)
			detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second back press opens QuitActivity.
		next(detail, QuitActivity.class);
		// Quitting also stops the ball's service.
		assertEquals(MainThreadBgService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	/** Started without a user, the quick map has nothing to show and asks for a new login. */
	@Test
	public void quickMapWithoutUserAsksToLogIn() {
		onTop("com.android.launcher3.Launcher");
		// An empty intent starts the service with no user to restore.
		Robolectric.buildService(MainThreadBgService.class, new Intent()).create().startCommand(0, 1);
		LittleMapView map = tapBall();
		assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		// Without a user the map shows nothing, starts LoginActivity with this toast and finishes
		// itself.
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(map.isFinishing());
	}
}
