package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.waitFor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.QuitActivity;
import com.galrizo.fourservice.appengine.Connect;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.GPSINFO;

public class PollingTest extends TestSupport {
	/** The pollers started since the given set was taken. */
	private static Set<Thread> pollersSince(Set<Thread> before) {
		Set<Thread> r = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("lastGpsinfoThread") && t.isAlive())
				r.add(t);
		r.removeAll(before);
		return r;
	}

	/** The vehicle poll comes 15 s after the position: wait up to twice waitFor's time. */
	private static void waitLong(BooleanSupplier condition) {
		try {
			waitFor(condition);
		}
		catch (AssertionError e) {
			waitFor(condition);
		}
	}

	/** Polling after login reaches the map and the main screen; one poller a login; restart; logout at the end. */
	@Test
	@SuppressWarnings("unchecked")
	public void pollingRefreshesTheAppUntilItEnds() throws Throwable {
		Set<Thread> before = pollersSince(new HashSet<>());
		MainActivity main = PushTest.loginToMain();
		Set<Thread> first = pollersSince(before);
		assertEquals(1, first.size());

		// The first round: the last position, saved and sent to the map.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> i.getAction().equals("com.galrizo.map.refreshPosition") && i.hasExtra("SysModel.LASTGPSINFO")));
		GPSINFO position = SysModel.LASTGPSINFO;

		// A fault found on the car shows on the car tab after the next vehicle poll.
		TextView faults = (TextView) main.findViewById(R.id.tabcar_examination_count_tv);
		waitFor(() -> faults.getText().toString().equals("2"));
		Map<String, Object> fault = new HashMap<>(Map.of("obdId", 3, "obdCode", "P0420", "obdExplain", "三元催化效率低",
				"obdSystem", "发动机系统", "firstObdTime", "", "lastObdTime", "", "status", 0));
		((List<Map<String, Object>>) PushTest.car().get("faults")).add(fault);
		waitLong(() -> faults.getText().toString().equals("3"));

		// Another login stops the poller of the first one.
		PushTest.loginToMain();
		waitFor(() -> first.stream().noneMatch(Thread::isAlive));
		Set<Thread> second = pollersSince(before);
		assertEquals(1, second.size());

		// The process starts again: the saved user comes back on the main screen, the saved position with it.
		SysModel.USERINFO = null;
		SysModel.VEHICLEINFO = null;
		SysModel.LASTGPSINFO = null;
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> PushTest.text(again, R.id.title_center_tv).equals("京A12345"));
		assertEquals(position.getLon(), YUCHAIApp.sysApp.getGpsInfo().getLon(), 0.1);

		// The app ends: logout, and the polling stops.
		String session = SysModel.USERINFO.getSessionId(), url = again.getString(R.string.fsLastGpsinfoURL);
		Robolectric.buildActivity(QuitActivity.class, new Intent()).setup();
		waitFor(() -> Connect.getFromCipherConnectionSession(url, "{\"unitNumber\":\"861000000000001\"}", session)
				.contains("\"flag\":1"));
		waitFor(() -> second.stream().noneMatch(Thread::isAlive));
	}
}
