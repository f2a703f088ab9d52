/*
 * Exercises the settings screen and the screens it opens, logging in through the real login screen
 * so that preferences are written the way the app writes them. The helpers drive what those
 * screens pop up: edit types into the latest popup window, pick clicks a line of the list dialog a
 * row raises, and date sets a date picker. Each helper reads the latest popup or alert, so it has
 * to run right after the click that opens it. Assertions compare the screens with what the backend
 * stores for the customer, and several tests log in a second time to see the stored values shown
 * again.
 */
package com.galrizo.fourservice;

import static com.galrizo.fourservice.LoginTest.alert;
import static com.galrizo.fourservice.LoginTest.loginScreen;
import static com.galrizo.fourservice.LoginTest.prefs;
import static com.galrizo.fourservice.LoginTest.splash;
import static com.galrizo.fourservice.LoginTest.submit;
import static com.galrizo.fourservice.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.QuitActivity;
import com.galrizo.fourservice.activity.subActivity.LoginActivity;
import com.galrizo.fourservice.activity.subActivity.PwdModifyActivity;
import com.galrizo.fourservice.activity.subActivity.SettingActivity;
import com.galrizo.fourservice.activity.subActivity.SettingCarInfoAct;
import com.galrizo.fourservice.activity.subActivity.SettingNotiAct;
import com.galrizo.fourservice.activity.subActivity.SettingPersonInfoAct;
import com.galrizo.fourservice.activity.subActivity.WelcomeActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.UserInfo;
import com.galrizo.fourservice.bgservice.MainThreadBgService;
import com.galrizo.fourservice.view.SlipButton;

import standin.backend.Backend;

/** The settings screen the main screen opens: passwords, car and person data, switches, feedback, log off. */
public class SettingsTest extends TestSupport {
	/** Logs in on the real login screen (which saves the preferences) and opens the settings screen. */
	static SettingActivity settings(String name, String pwd) {
		LoginActivity login = loginScreen();
		// The checks that login finishes and starts MainActivity confirm the login worked before
		// the settings screen is built on its own.
		submit(login, name, pwd);
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	static <T extends Activity> T open(SettingActivity s, int row, Class<T> screen) {
		// next returns the screen of the given class that this row click started.
		s.findViewById(row).performClick();
		return next(s, screen);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Unlike a direct ShadowToast read, this waits, so it also catches toasts that come after a
	 * backend reply.
	 */
	static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types into the edit pop-up a row opens and presses "完成". */
	static void edit(Activity a, int row, String value) {
		a.findViewById(row).performClick();
		// The row opens a PopupWindow, not a dialog; the application shadow's latest popup window
		// is the one just opened.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.input_edt)).setText(value);
		pop.findViewById(R.id.title_right_butn).performClick();
	}

	/** Picks a line of the list dialog a row opens. */
	static void pick(Activity a, int row, int line) {
		a.findViewById(row).performClick();
		ListView list = (ListView) shadowOf(alert()).getView();
		// Idling fills the dialog's list, because getChildAt(line) needs rows that have been laid
		// out.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(line), line, line);
	}

	static void date(Activity a, int row, int year, int month, int day) {
		a.findViewById(row).performClick();
		DatePickerDialog d = (DatePickerDialog) alert();
		// updateDate takes a zero-based month, as Calendar does.
		d.updateDate(year, month, day);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the dialog's dismissal and any posted work finish before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every check of the login-password change; success forces the login screen at the next start, where the new password logs in. */
	@Test
	public void changeLoginPassword() {
		PwdModifyActivity p = open(settings("zhangsan", "123456"), R.id.setting_privacy, PwdModifyActivity.class);
		assertEquals("隐私设置", text(p, R.id.title_center_tv));
		p.findViewById(R.id.pwd_mody_view).performClick();
		assertEquals("登录密码修改", text(p, R.id.title_center_tv));
		// Each case gives the current, new and confirm entries and the toast expected. Spaces are
		// dropped before the checks: in the third case new and confirm differ only by a space, yet
		// the same-as-old toast shows, and later "abc 123" is stored as abc123.
		String[][] cases = { { "123456", "", "" , "请添加完整的密码信息" }, { "123456", "abc", "abd", "两次输入新密码不一致，请重新输入" },
				{ "123456", "123456", "12 3456", "新密码不能和旧密码一样哦" }, { "111111", "abc", "abc", "当前密码不正确" },
				{ "123456", "abcdefghijklmnopqr", "abcdefghijklmnopqr", "新密码太长" } };
		for (String[] c : cases) {
			type(p, R.id.pwd_curr_edt, c[0]);
			type(p, R.id.pwd_new_edt, c[1]);
			type(p, R.id.pwd_new_confirm_edt, c[2]);
			p.findViewById(R.id.pwd_submit).performClick();
			// The toast is read straight after the click, so each refusal must already show when
			// the click returns.
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// All five refusals leave the backend's password unchanged.
		assertEquals("123456", Backend.customer("zhangsan").get("password"));
		// pwd_curr_edt still holds 123456 from the last case, so only the new fields are typed.
		type(p, R.id.pwd_new_edt, "abc 123");
		type(p, R.id.pwd_new_confirm_edt, "abc123");
		p.findViewById(R.id.pwd_submit).performClick();
		toast("密码修改成功");
		// On success the screen goes back to the privacy menu instead of finishing.
		assertEquals("隐私设置", text(p, R.id.title_center_tv));
		assertEquals("abc123", Backend.customer("zhangsan").get("password"));

		// Even with auto-login and a saved password, the next start asks for the new one.
		prefs(p).edit().putBoolean("FIRST_LOGIN", false).putBoolean("AUTO_LOGIN", true)
				.putBoolean("REMIND_USER_INFO", true).commit();
		// The static user is cleared so that the splash routes from the preferences, as it does at
		// a fresh start.
		SysModel.USERINFO = null;
		LoginActivity login = splash(null, LoginActivity.class);
		// Even with REMIND_USER_INFO set, the field is empty: there is no saved password left to
		// fill in.
		assertEquals("", text(login, R.id.pwdEditText));
		submit(login, "zhangsan", "abc123");
		next(login, MainActivity.class);
	}

	/** A wrong current service password gives flag 14; the right one changes it. */
	@Test
	public void changeServicePassword() {
		PwdModifyActivity p = open(settings("zhangsan", "123456"), R.id.setting_privacy, PwdModifyActivity.class);
		// After this click the same screen's three fields serve the service password.
		p.findViewById(R.id.service_pwd_mody).performClick();
		assertEquals("服务密码修改", text(p, R.id.title_center_tv));
		type(p, R.id.pwd_curr_edt, "0000");
		type(p, R.id.pwd_new_edt, "1234");
		type(p, R.id.pwd_new_confirm_edt, "1234");
		p.findViewById(R.id.pwd_submit).performClick();
		toast("服务密码错误");
		// Only the current field is retyped; the new and confirm fields keep 1234.
		type(p, R.id.pwd_curr_edt, "8888");
		p.findViewById(R.id.pwd_submit).performClick();
		toast("修改成功");
		assertEquals("1234", Backend.customer("zhangsan").get("servicePwd"));
		// The first back returns from the form to the privacy menu, and the second finishes the
		// screen.
		p.findViewById(R.id.title_back_butn).performClick();
		assertEquals("隐私设置", text(p, R.id.title_center_tv));
		p.findViewById(R.id.title_back_butn).performClick();
		assertTrue(p.isFinishing());
	}

	/** The car's data is shown, an unset item blocks the submit, a submit is stored and shown at the next login. */
	@SuppressWarnings("unchecked")
	@Test
	public void editCarInfo() {
		((Map<String, Object>) Backend.customer("zhangsan").get("vehicle")).put("registerTime", "");
		// registerTime was blanked at the backend before login, so the date row shows empty and
		// the submit is refused.
		SettingCarInfoAct car = open(settings("zhangsan", "123456"), R.id.setting_car_profile, SettingCarInfoAct.class);
		assertEquals("京A12345", text(car, R.id.car_license_value_tv));
		assertEquals("华通A6 2.0T", text(car, R.id.car_model_value_tv));
		assertEquals("7.67", text(car, R.id.car_oil_value_tv));
		assertEquals("93#", text(car, R.id.car_oil_type_tv));
		assertEquals("2.0", text(car, R.id.car_displacement_value_tv));
		assertEquals("", text(car, R.id.car_regist_date_value_tv));
		car.findViewById(R.id.subMit_butn).performClick();
		assertEquals("您还有未设置的项哦，暂时不能提交", ShadowToast.getTextOfLatestToast());

		// Month 5 is June, which is why the value is stored and shown as 2015-06-01 00:00:00.
		date(car, R.id.set_regist_date, 2015, 5, 1);
		// Surrounding spaces are trimmed, so " 7.9 " is stored as 7.9.
		edit(car, R.id.setting_oil_price, " 7.9 ");
		// An empty displacement does not block the submit and leaves 2.0 in place, as checked
		// below.
		edit(car, R.id.set_displace, "");
		// The entry at index 2 is stored as oil_97 and shown as 97#.
		pick(car, R.id.setting_oil_type, 2);
		car.findViewById(R.id.subMit_butn).performClick();
		toast("修改成功");
		Map<String, Object> v = (Map<String, Object>) Backend.customer("zhangsan").get("vehicle");
		assertEquals("2015-06-01 00:00:00", v.get("registerTime"));
		assertEquals("oil_97", v.get("oilType"));
		// String.valueOf lets the check pass whether the backend keeps a number or a string.
		assertEquals("7.9", String.valueOf(v.get("oilPrice")));
		assertEquals("2.0", String.valueOf(v.get("displacement")));

		// A second login reloads the profile, so the values shown come from the backend and not
		// from the earlier screen.
		car = open(settings("zhangsan", "123456"), R.id.setting_car_profile, SettingCarInfoAct.class);
		assertEquals("2015-06-01 00:00:00", text(car, R.id.car_regist_date_value_tv));
		assertEquals("97#", text(car, R.id.car_oil_type_tv));
		assertEquals("7.9", text(car, R.id.car_oil_value_tv));
	}

	/** The person's data is shown, an unset item blocks the submit, a submit is stored and shown at the next login; the SIM edit leaves the unit alone. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void editPersonInfo() {
		// With driveType blanked, the license-type row starts empty and blocks the submit until an
		// entry is picked.
		Backend.customer("lisi").put("driveType", "");
		SettingPersonInfoAct me = open(settings("lisi", "654321"), R.id.setting_person, SettingPersonInfoAct.class);
		assertEquals("李四", text(me, R.id.user_name_value_tv));
		assertEquals("861000000000002", text(me, R.id.user_sim_value_tv));
		assertEquals("女", text(me, R.id.user_sexual_value_tv));
		assertEquals("2011-09-01 00:00:00", text(me, R.id.user_driver_license_date_tv));
		assertEquals("", text(me, R.id.user_car_type_value_tv));
		me.findViewById(R.id.person_submit_butn).performClick();
		assertEquals("您还有未设置的项哦，暂时不能提交", ShadowToast.getTextOfLatestToast());

		edit(me, R.id.set_user_name, "李小四");
		// Index 0 of the sex list stores 男, and index 4 of the license list stores B2.
		pick(me, R.id.set_sexual, 0);
		pick(me, R.id.set_license_type, 4);
		// 4 characters × 12 + 2 = 50.
		String sign = "一路顺风".repeat(12) + "平安"; // the 50 characters allowed
		edit(me, R.id.set_sign, sign);
		edit(me, R.id.set_sim_num, "13912345678");
		me.findViewById(R.id.person_submit_butn).performClick();
		toast("修改成功");
		Map<String, Object> c = Backend.customer("lisi");
		assertEquals("李小四", c.get("customerName"));
		assertEquals("男", c.get("sex"));
		assertEquals("B2", c.get("driveType"));
		assertEquals(sign, c.get("signature"));
		// Checked on SysModel.USERINFO's vehicle once the submit has succeeded.
		assertEquals("861000000000002", SysModel.USERINFO.getVehicle().getUnitNumber());

		me = open(settings("lisi", "654321"), R.id.setting_person, SettingPersonInfoAct.class);
		assertEquals("李小四", text(me, R.id.user_name_value_tv));
		assertEquals("男", text(me, R.id.user_sexual_value_tv));
		assertEquals("B2", text(me, R.id.user_car_type_value_tv));
		assertEquals(sign, text(me, R.id.user_signature_value_tv));
		TextView shown = me.findViewById(R.id.user_signature_value_tv);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass
		// The signature wraps onto several lines, and the layout's height fits inside the view, so
		// no line is clipped.
		assertTrue(shown.getLineCount() > 1);
		assertTrue(shown.getLayout().getHeight() <= shown.getHeight()); // every line shows
	}

	/** The switches show the stand-in's state; a toggle is kept; a refused one flips back; the master drives the others. */
	@SuppressWarnings("unchecked")
	@Test
	public void pushSwitches() {
		SettingActivity s = settings("lisi", "654321");
		SettingNotiAct n = open(s, R.id.setting_notice_zone, SettingNotiAct.class);
		SlipButton all = n.findViewById(R.id.notice_all_slip_butn), obd = n.findViewById(R.id.notice_obd),
				maintain = n.findViewById(R.id.notice_maintain), alarm = n.findViewById(R.id.notice_illege_drive),
				service = n.findViewById(R.id.notice_service);
		// obd starts off for lisi at the backend, so waiting for it shows the states have loaded;
		// the other switches are on.
		waitFor(() -> !obd.NowChoose);
		assertTrue(all.NowChoose && maintain.NowChoose && alarm.NowChoose && service.NowChoose);
		// sw is the backend's live map, so each change the app sends can be read from it; 1 is
		// stored for off and 0 for on.
		Map<String, Object> sw = (Map<String, Object>) Backend.customer("lisi").get("switches");

		maintain.performClick();
		waitFor(() -> sw.get("maintain").equals(1));
		assertFalse(maintain.NowChoose);

		// With an invalid session id the backend refuses the toggle: the switch flips back on, the
		// stored 0 stays, and the real id is put back afterwards.
		String session = SysModel.USERINFO.getSessionId();
		SysModel.USERINFO.setSessionId("expired");
		alarm.performClick();
		toast("设置未成功,请稍后重试。");
		assertTrue(alarm.NowChoose);
		assertEquals(0, sw.get("alarm"));
		SysModel.USERINFO.setSessionId(session);

		// maintain is turned back on at the backend before reopening, so the new screen has to
		// read it afresh.
		sw.put("maintain", 0);
		SettingNotiAct again = open(s, R.id.setting_notice_zone, SettingNotiAct.class);
		SlipButton all2 = again.findViewById(R.id.notice_all_slip_butn), obd2 = again.findViewById(R.id.notice_obd),
				maintain2 = again.findViewById(R.id.notice_maintain);
		waitFor(() -> maintain2.NowChoose);
		// Turning the master off turns every switch off and stores 1 for all four.
		all2.performClick();
		waitFor(() -> !maintain2.NowChoose);
		assertEquals(java.util.Arrays.asList(1, 1, 1, 1), java.util.Arrays.asList(sw.get("maintain"), sw.get("obd"), sw.get("alarm"), sw.get("service")));
		// obd can still be toggled on its own; the check reads right after the click.
		obd2.performClick();
		assertFalse(obd2.NowChoose);
		// Turning the master on again brings obd and maintain back on and stores 0 for obd.
		all2.performClick();
		waitFor(() -> obd2.NowChoose && maintain2.NowChoose);
		assertEquals(0, sw.get("obd"));
	}

	/** Empty feedback refused; sent text is stored and the pop-up closes with the thanks. */
	@Test
	public void sendFeedback() {
		SettingActivity s = settings("zhangsan", "123456");
		s.findViewById(R.id.setting_feed_back).performClick();
		// The feedback row opens a PopupWindow, and send is that popup's title button.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View send = pop.getContentView().findViewById(R.id.title_right_butn);
		// Sending with no text is refused on the screen, so the toast is read without waiting.
		send.performClick();
		assertEquals("请先输入反馈内容哦", ShadowToast.getTextOfLatestToast());
		((TextView) pop.getContentView().findViewById(R.id.feed_content_edt)).setText("希望增加夜间模式");
		send.performClick();
		toast("意见反馈成功，感谢您的参与!");
		assertFalse(pop.isShowing());
		assertEquals("希望增加夜间模式", Backend.records("feedback").get(0).get("suggest"));
		// Reading through Number lets the check pass whether the id is stored as an Integer or a
		// Long.
		assertEquals(10001L, ((Number) Backend.records("feedback").get(0).get("customerId")).longValue());
	}

	/** Log off sends the next start to the login screen even with auto-login on; back twice on the main screen quits. */
	@Test
	public void logOffAndQuit() {
		LoginActivity login = loginScreen();
		// FIRST_LOGIN false skips the terms, and the auto-login box is ticked before the submit so
		// that it is saved.
		prefs(login).edit().putBoolean("FIRST_LOGIN", false).commit();
		((CheckBox) login.findViewById(R.id.autoLoginCheckBox)).setChecked(true);
		submit(login, "zhangsan", "123456");
		MainActivity main = next(login, MainActivity.class);
		// The title's right button starts the settings screen.
		main.findViewById(R.id.title_right_img_butn).performClick();
		new Instrumentation().callActivityOnUserLeaving(main); // as the system does when a tap opens a screen
		// Leaving the main screen starts MainThreadBgService; PushTest.started returns that
		// start's Intent.
		PushTest.started(MainThreadBgService.class);
		SettingActivity s = next(main, SettingActivity.class);
		// Log off finishes settings and starts MainActivity, which finishes itself, clears
		// SysModel.USERINFO, stops the service and starts WelcomeActivity.
		s.findViewById(R.id.log_off).performClick();
		assertTrue(s.isFinishing());
		MainActivity closing = next(s, MainActivity.class);
		assertTrue(closing.isFinishing());
		assertEquals(null, SysModel.USERINFO);
		assertEquals(MainThreadBgService.class.getName(), shadowOf(closing).getNextStoppedService().getComponent().getClassName());
		Intent start = shadowOf(closing).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), start.getComponent().getClassName());
		// Auto-login was on, yet the splash opens the login screen.
		login = splash(start, LoginActivity.class);

		submit(login, "zhangsan", "123456");
		main = next(login, MainActivity.class);
		new Instrumentation().callActivityOnUserLeaving(main);
		// After the second login, the service's start carries the new session id in its
		// SysModel.USERINFO extra.
		assertEquals(SysModel.USERINFO.getSessionId(), ((UserInfo) PushTest.started(MainThreadBgService.class).getSerializableExtra("SysModel.USERINFO")).getSessionId());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a warning toast; the second starts QuitActivity and
		// marks the process killed.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		next(main, QuitActivity.class);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
