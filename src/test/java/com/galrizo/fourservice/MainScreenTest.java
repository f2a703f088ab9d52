package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.dialog;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.QuitActivity;
import com.galrizo.fourservice.activity.subActivity.SettingActivity;
import com.galrizo.fourservice.activity.subActivity.LoginActivity;
import com.galrizo.fourservice.activity.subActivity.WelcomeActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.view.CustomViewPager;

public class MainScreenTest extends MainSupport {
	/** Where the tab indicator ends its last slide (its layout stays at tab 0; the animation moves it). */
	static float indicatorX(Activity main) {
		Animation a = main.findViewById(R.id.img_tab_now).getAnimation();
		Transformation t = new Transformation();
		a.initialize(0, 0, 0, 0);
		a.setStartTime(0);
		a.getTransformation(10000, t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		return v[Matrix.MTRANS_X];
	}

	static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** Login → main screen: plate, rank pop-up, tabs by tap and swipe, dealer call, settings, back twice. */
	@Test
	public void mainScreenFromLogin() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userNameEditText)).setText("zhangsan");
		((EditText) login.findViewById(R.id.pwdEditText)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		MainActivity main = next(login, MainActivity.class);
		TextView title = (TextView) main.findViewById(R.id.title_center_tv);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("京A12345", title.getText().toString());

		// The rank pop-up from the stand-in's ranking (zhangsan 9.26 L/100 km, first of two: 100 - (1 * 100 - 50) / 2 = 75 %).
		assertEquals("您的车辆在本周平均百公里油耗为9.26L|您的平均百公里油耗击败了全国75%同车型用户", pop(main));
		assertEquals(3.75f, ((RatingBar) main.findViewById(R.id.ratingBar)).getRating(), 0.05f);
		assertEquals("击败了全国75%同类型汽车", ((TextView) tab(main, 0).findViewById(R.id.tabcar_rating_descib_tv)).getText().toString());
		main.findViewById(R.id.pop_close_butn).performClick();
		idle(1200);
		assertEquals(View.GONE, main.findViewById(R.id.start_pop_view).getVisibility());

		CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.tabpager);
		int w = main.findViewById(R.id.img_tab_now).getWidth();
		main.findViewById(R.id.radio_news).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2f * w, indicatorX(main), 0.5f);
		swipe(pager, pager.getWidth() * 0.8f, pager.getWidth() * 0.1f);
		idle(500);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_service)).isChecked());
		assertEquals(3f * w, indicatorX(main), 0.5f);

		main.findViewById(R.id.title_back_img_butn).performClick();
		Dialog call = dialog();
		assertEquals("您是否拨打4S店的专业咨询电话?", ((TextView) call.findViewById(R.id.describe)).getText().toString());
		idle(100); // wide enough for the question and the buttons' words
		assertTrue(((TextView) call.findViewById(R.id.describe)).getLineCount() <= 2);
		assertEquals(1, ((TextView) call.findViewById(R.id.positiveButton)).getLineCount());
		call.findViewById(R.id.positiveButton).performClick();
		idle(600);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01065432100", dial.getDataString());

		main.findViewById(R.id.title_right_img_butn).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		poll(); // a position to keep
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(QuitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("" + SysModel.LASTGPSINFO.getLat(), PreferenceManager.getDefaultSharedPreferences(main).getString("SysModel.LASTGPSINFO.LAT", null));
	}

	/** The rank pop-up's two lines, once it has slid in. */
	static String pop(MainActivity main) {
		View pop = main.findViewById(R.id.start_pop_view);
		waitFor(() -> {
			idle(200);
			return pop.getVisibility() == View.VISIBLE;
		});
		return ((TextView) main.findViewById(R.id.fuelConsumptionNum)).getText() + "|" + ((TextView) main.findViewById(R.id.pop_text)).getText();
	}

	/** "fromMap" (MobileMapActivity.backToMain) opens the position tab; "finish" (log off in Settings) relaunches the app and drops the user. */
	@Test
	public void backFromMapAndLogOffExtras() {
		main("zhangsan", "123456");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromMap", true)).setup();
		assertEquals(1, ((CustomViewPager) c.get().findViewById(R.id.tabpager)).getCurrentItem());
		assertTrue(((RadioButton) c.get().findViewById(R.id.radio_postion)).isChecked());

		SysModel.initSysInfo();
		c.newIntent(new Intent().putExtra("finish", true));
		Intent launch = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, launch.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
		assertTrue(SysModel.ISNEEDAUTO);
		assertNull(SysModel.USERINFO);
		assertTrue(c.get().isFinishing());
	}

	/** When the background poll's vehicle reply comes, the car and position tabs show the stand-in's new data. */
	@Test
	public void tabsReloadWhenThePollReturns() {
		MainActivity main = main("zhangsan", "123456");
		car("zhangsan").put("locked", false);
		trips("zhangsan").get(trips("zhangsan").size() - 1).put("brakeTime", 9);
		poll();
		assertEquals("车辆熄火,车门没上锁", CarTabTest.line(tab(main, 0), 1).getText().toString());
		assertEquals("9", ((TextView) tab(main, 1).findViewById(R.id.break_time)).getText().toString());
	}

	/** Come in from the quick map with the user, car and position as extras (nothing in memory): the plate shows at once. */
	@Test
	public void plateFromIntentExtras() {
		main("zhangsan", "123456");
		Intent in = new Intent().putExtra("SysModel.VEHICLEINFO", SysModel.VEHICLEINFO).putExtra("SysModel.USERINFO", SysModel.USERINFO)
				.putExtra("SysModel.LASTGPSINFO", SysModel.LASTGPSINFO);
		SysModel.initSysInfo();
		ShadowToast.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, in).setup().get();
		assertEquals("京A12345", ((TextView) main.findViewById(R.id.title_center_tv)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.title_progress_bar).getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}

	/** The screen saves SysModel and restores it when re-created after the process died. */
	@Test
	public void stateRestoredOnRecreation() {
		ActivityController<MainActivity> c = open("zhangsan", "123456");
		pop(c.get());
		Bundle saved = new Bundle();
		c.saveInstanceState(saved).pause().stop().destroy();
		String gps = SysModel.LASTGPSINFO.getGpsTime();
		SysModel.initSysInfo();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		waitFor(() -> SysModel.LASTGPSINFO != null && SysModel.myOilRankDetalBean != null);
		assertEquals(gps, SysModel.LASTGPSINFO.getGpsTime());
		assertEquals("北京", SysModel.currentCity);
		assertEquals(75, SysModel.myOilRankDetalBean.getRankPourcentage());
		car("zhangsan").put("locked", false);
		poll();
		// The poll reaches the tabs shown after the re-creation.
		assertEquals("车辆熄火,车门没上锁", CarTabTest.line(tab(again, 0), 1).getText().toString());
	}

	/** The rank is kept for the day, per customer: a fresh start reads it back; another day or another customer asks the stand-in. */
	@Test
	public void rankKeptForTheDayPerCustomer() {
		assertEquals("您的车辆在本周平均百公里油耗为9.26L|您的平均百公里油耗击败了全国75%同车型用户", pop(main("zhangsan", "123456")));
		long zhangsan = SysModel.USERINFO.getUser().getCustomerId();
		SysModel.initSysInfo();
		assertEquals("您的车辆在本周平均百公里油耗为10.78L|您的平均百公里油耗击败了全国25%同车型用户", pop(main("lisi", "654321")));

		// lisi now drives more thriftily: asked again, zhangsan would rank second of two.
		for (Map<String, Object> t : trips("lisi"))
			t.put("oil", 0.1);
		SysModel.initSysInfo();
		assertTrue(pop(main("zhangsan", "123456")).endsWith("击败了全国75%同车型用户"));

		// The kept rank dates from another day of this month: it is stale.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0);
		String key = "CUSTOM" + zhangsan + "oilrank1", kept = prefs.getString(key, "");
		Calendar other = Calendar.getInstance();
		other.set(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		prefs.edit().putString(key, kept.substring(0, kept.lastIndexOf(';') + 1) + CommonTool.convertDate2String(other.getTime())).commit();
		SysModel.initSysInfo();
		assertTrue(pop(main("zhangsan", "123456")).endsWith("击败了全国25%同车型用户"));
	}
}
