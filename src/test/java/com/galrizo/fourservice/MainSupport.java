package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.waitFor;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.VehicleInfo;
import com.galrizo.fourservice.tools.NetRequestTools;

import standin.backend.Backend;
import standin.start.AppStart;

/** The main screen's tests: a fresh SysModel, a customer logged in and saved as LoginActivity does, the screen opened. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MainSupport extends TestSupport {
	@Before
	public void freshModel() {
		SysModel.initSysInfo();
	}

	/** Logs in without the login screen (no background poll) and opens the main screen once the plate shows. */
	static ActivityController<MainActivity> open(String login, String pwd) {
		AtomicReference<String> reply = new AtomicReference<>();
		NetRequestTools.sendLoginCommand(RuntimeEnvironment.getApplication(), recorder(reply), login, pwd);
		waitFor(() -> reply.get() != null);
		assertEquals(0, NetRequestTools.parseLoginJson(reply.get()));
		try {
			YUCHAIApp.sysApp.Write_Data(SysModel.USERINFO);
		}
		catch (Throwable e) {
			throw new AssertionError(e);
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		TextView title = (TextView) c.get().findViewById(R.id.title_center_tv);
		waitFor(() -> SysModel.VEHICLEINFO != null && title.getText().length() > 0);
		poll();
		return c;
	}

	static MainActivity main(String login, String pwd) {
		return open(login, pwd).get();
	}

	/** One round of the background poll LoginActivity starts: last position, then vehicle info (which broadcasts refreshvehicle). */
	static void poll() {
		SysModel.LASTGPSINFO = null;
		NetRequestTools.sendGetLastGPSInfoCommand(YUCHAIApp.sysApp, YUCHAIApp.sysApp, false);
		waitFor(() -> SysModel.LASTGPSINFO != null);
		VehicleInfo before = SysModel.VEHICLEINFO;
		NetRequestTools.sendGetVehicleInfoCommand(YUCHAIApp.sysApp, YUCHAIApp.sysApp, false);
		waitFor(() -> SysModel.VEHICLEINFO != before);
		idle(0);
	}

	/** The stand-in's stored car of a login: edits show in its next replies. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> car(String login) {
		return (Map<String, Object>) Backend.customer(login).get("vehicle");
	}

	/** The car's trips, oldest first. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> trips(String login) {
		return (List<Map<String, Object>>) car(login).get("trips");
	}

	/** The view of tab i (0 car, 1 position, 2 news, 3 self-service). */
	static View tab(MainActivity main, int i) {
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabpager + ":" + i).getView();
	}

	/** Lets the main looper's clock run on (delayed messages, animations). */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The screen once the rank pop-up has come and gone (the clock runs view animations), saved under target/start/. */
	static void shot(MainActivity main, String name) throws InterruptedException {
		idle(6000);
		Thread.sleep(500); // images still on their way from the stand-in
		idle(0);
		AppStart.shot(main, name);
	}
}
