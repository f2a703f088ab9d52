/*
 * Covers the main screen's car tab: its three-line header, the entry buttons, pull-to-refresh, the
 * maintenance-due dialog and the weather city lookup. Expected values come from the Backend
 * customers (through car() and maintain()) and from the same weather address the app fetches, read
 * with Connect.getContent, so the test compares with whatever that service returns. Several tests
 * change shared SysModel fields (COMFIRMED_MAINTAN, currentCity) and then log in or poll again, so
 * the order of steps inside each test matters.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.DashBoardActivity;
import com.galrizo.fourservice.activity.subActivity.EnergyConsuptionActivity;
import com.galrizo.fourservice.activity.subActivity.ExaminationActivity;
import com.galrizo.fourservice.activity.subActivity.MaintainceActivity;
import com.galrizo.fourservice.activity.subActivity.RemoteControlActivity;
import com.galrizo.fourservice.appengine.Connect;
import com.galrizo.fourservice.appengine.sys.SysModel;

public class CarTabTest extends MainSupport {
	/** Row i of the header: 0 weather, 1 vehicle state, 2 position. */
	static TextView line(View car, int i) {
		// The adapter's items are the TextViews themselves, so getItem is cast directly.
		return (TextView) ((ListView) car.findViewById(R.id.carinfo_top_list)).getAdapter().getItem(i);
	}

	static String weather(MainActivity main, String code) throws Exception {
		// Builds the string the header should show: city X with temp1 a and temp2 b gives "X,a~b".
		JSONObject w = new JSONObject(Connect.getContent(main.getString(R.string.weather_prefix) + code + ".html")).getJSONObject("weatherinfo");
		return w.getString("city") + "," + w.getString("temp1") + "~" + w.getString("temp2");
	}

	/** Weather of the phone's city, vehicle state, position, time, fault badge; the five entries open their screens. */
	@Test
	public void carTabShowsTheCar() throws Exception {
		MainActivity main = main("zhangsan", "123456");
		View car = tab(main, 0);
		// The weather line shows a waiting text until the reply comes, so the wait is for the city
		// name before the whole text is compared.
		waitFor(() -> line(car, 0).getText().toString().startsWith("北京,"));
		assertEquals(weather(main, "101010100"), line(car, 0).getText().toString());
		// The weather line carries a left icon.
		assertNotNull(line(car, 0).getCompoundDrawables()[0]);
		assertEquals("车辆熄火,车辆设防,车门已上锁", line(car, 1).getText().toString());
		assertEquals("怀柔区雁栖湖", line(car, 2).getText().toString());
		assertEquals(SysModel.LASTGPSINFO.getGpsTime(), ((TextView) car.findViewById(R.id.info_time_tv)).getText().toString());
		assertEquals(View.VISIBLE, car.findViewById(R.id.tabcar_examination_count_tv).getVisibility());
		// The examination badge shows 2 for this customer, while the maintenance badge stays
		// hidden.
		assertEquals("2", ((TextView) car.findViewById(R.id.tabcar_examination_count_tv)).getText().toString());
		assertEquals(View.GONE, car.findViewById(R.id.tabcar_maintainCountTv).getVisibility());
		shot(main, "m2-car");

		car.findViewById(R.id.dashboard_butn).performClick();
		next(main, DashBoardActivity.class);
		car.findViewById(R.id.tabcar_examination_butn).performClick();
		next(main, ExaminationActivity.class);
		// Opening the examination screen hides its badge.
		assertEquals(View.GONE, car.findViewById(R.id.tabcar_examination_count_tv).getVisibility());
		car.findViewById(R.id.tabcar_butn_energy_consuption).performClick();
		next(main, EnergyConsuptionActivity.class);
		car.findViewById(R.id.tabcar_maitaince).performClick();
		next(main, MaintainceActivity.class);
		car.findViewById(R.id.tabcar_remote_butn).performClick();
		next(main, RemoteControlActivity.class);
	}

	/** Pulling the header down asks the stand-in again; the new state shows and the header tells the time. */
	@Test
	public void pullDownRefreshesTheCar() {
		MainActivity main = main("zhangsan", "123456");
		View car = tab(main, 0), root = car.findViewById(R.id.refresh_root);
		// The car is unlocked in the Backend data before the pull, so the refreshed state line
		// must differ from the first one.
		car("zhangsan").put("locked", false);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 in steps of 30 up to 390, then a lift at 400, is long enough to start
		// the refresh.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 400; y += 30)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
		// The locked part of the line gives way to the new state.
		waitFor(() -> line(car, 1).getText().toString().equals("车辆熄火,车门没上锁"));
		assertTrue(texts(root).contains("上次刷新时间："));
	}

	/**
	 * Joins the text of every TextView under v, depth first, each followed by "|".
	 */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> maintain() {
		// The maintenance record of the second customer, lisi, whose last maintenance the test
		// sets.
		return (Map<String, Object>) car("lisi").get("maintain");
	}

	static Object answered() {
		// The answer the app stored: 2, 0 or 1, according to the button used below.
		return maintain().get("iscomfirmed");
	}

	/** Maintenance due — the badge, the dialog and its three answers, each stored by the stand-in. */
	@Test
	public void maintenanceDueDialogAnswers() {
		// The last maintenance a year (the rule's 365 days) less 12 hours ago: due within a day.
		maintain().put("lastDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 365 * 86400000L + 43200000L)));
		MainActivity main = main("lisi", "654321");
		assertEquals(View.VISIBLE, tab(main, 0).findViewById(R.id.tabcar_maintainCountTv).getVisibility());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog message includes the remaining mileage followed by the kilometre unit.
		assertTrue(shadowOf(d).getMessage().toString().contains(SysModel.VEHICLEINFO.getMaintenanceInfo().getRemainMileage() + "公里"));
		// The neutral answer stores 2 and sets COMFIRMED_MAINTAN.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> Integer.valueOf(2).equals(answered()));
		assertTrue(SysModel.COMFIRMED_MAINTAN);

		// With the flag cleared, poll() brings up a new dialog for the next answer.
		SysModel.COMFIRMED_MAINTAN = false;
		poll();
		AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
		d2.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> Integer.valueOf(0).equals(answered()));
		// The negative answer stores 0 and also starts a dial intent to the service number.
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals("tel:01065432100", dial.getDataString());

		SysModel.COMFIRMED_MAINTAN = false;
		poll();
		AlertDialog d3 = ShadowAlertDialog.getLatestAlertDialog();
		d3.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> Integer.valueOf(1).equals(answered()));

		SysModel.COMFIRMED_MAINTAN = false;
		poll();
		// After the positive answer (1), clearing the flag and polling again brings no new dialog:
		// the latest one is still d3.
		assertSame(d3, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The weather city comes through the raw city-code file; a city the weather service does not know is told. */
	@Test
	public void weatherCityThroughCityCodes() throws Exception {
		idle(0); // the location stand-in's fix at the app's start
		// currentCity, set before login, decides which city code the weather request uses.
		SysModel.currentCity = "上海";
		MainActivity main = main("zhangsan", "123456");
		waitFor(() -> line(tab(main, 0), 0).getText().toString().startsWith("上海,"));
		assertEquals(weather(main, "101020100"), line(tab(main, 0), 0).getText().toString());

		// The weather service has no data for this city: a toast says so and the line keeps its
		// waiting text.
		SysModel.currentCity = "天津";
		MainActivity other = main("zhangsan", "123456");
		waitFor(() -> "未获取到天气信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("正在获取天气信息...", line(tab(other, 0), 0).getText().toString());
	}
}
