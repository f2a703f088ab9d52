/*
 * These tests drive the login flow of a Robolectric-run app: typing and sending credentials,
 * auto-login from the splash, finding a password by SMS code or e-mail, and quitting from the
 * login screen. Small helpers build screens, fill fields, wait for dialogs and hand back the next
 * started screen. The Backend's customer and code records supply the server's answers. The
 * "PREFERENCE" shared preferences and SysModel's static fields carry state from one step to the
 * next, so each test keeps its steps in order, for example clearing SysModel.USERINFO before a
 * splash start so that a new login can be seen.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.QuitActivity;
import com.galrizo.fourservice.activity.subActivity.LoginActivity;
import com.galrizo.fourservice.activity.subActivity.PwdFindActivity;
import com.galrizo.fourservice.activity.subActivity.WelcomeActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.tools.CipherTool;

import standin.backend.Backend;

/** Auto-login, login by hand, forgotten password, quit from the login screen. */
public class LoginTest extends TestSupport {
	/** The alert dialog on top, once one shows (the wait dialog aside). */
	static AlertDialog alert() {
		// During a request the latest dialog can still be the wait dialog, so the poll needs both
		// the instanceof check and isShowing before the cast below is sound.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Idling the main looper after the click runs whatever the button posted, such as finishing
	 * the screen or starting the next one, before the caller asserts.
	 */
	static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the app at its splash and launches the screen it routes to; the splash is then stopped as the system
	 * stops a covered screen (a splash left running keeps counting down the shared wait of the next one).
	 */
	static <T extends Activity> T splash(Intent intent, Class<T> expected) {
		// setup() runs create, start and resume, so the splash has already decided where to route
		// when next looks for the expected screen.
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
		T shown = next(c.get(), expected);
		c.pause().stop();
		return shown;
	}

	/**
	 * Each call builds a new LoginActivity, so it reads the saved preferences afresh, as the
	 * prefill check at the end of the first test needs.
	 */
	static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Both fields are overwritten before the click, so a leftover value from an earlier submit
	 * never leaks into the next attempt.
	 */
	static void submit(LoginActivity login, String name, String pwd) {
		type(login, R.id.userNameEditText, name);
		type(login, R.id.pwdEditText, pwd);
		login.findViewById(R.id.loginBtn).performClick();
	}

	/**
	 * Mode 0 is MODE_PRIVATE; this is the file whose LOGIN_NAME, PASSWORD, REMIND_USER_INFO and
	 * AUTO_LOGIN keys the tests assert on.
	 */
	static SharedPreferences prefs(Activity a) {
		return a.getSharedPreferences("PREFERENCE", 0);
	}

	/** Empty fields refused, a wrong password shows the server's reason, success saves the preferences and opens the main screen. */
	@Test
	public void loginByHandChecksAndSavesPreferences() throws Exception {
		LoginActivity login = loginScreen();
		// An empty password is refused on the spot with a toast, checked synchronously, before any
		// request is sent.
		submit(login, "zhangsan", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		submit(login, "zhangsan", "000000");
		// The wrong password goes to the Backend, so the error dialog comes back asynchronously
		// and alert() waits for it.
		AlertDialog error = alert();
		assertEquals("用户名或密码错误", shadowOf(error).getMessage().toString());
		assertEquals("登录错误", shadowOf(error).getTitle().toString());
		// Dismissing the error dialog leaves nothing covering the screen for the next submit.
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// Back on the wait dialog gives the button back and drops the late reply.
		submit(login, "zhangsan", "123456");
		// The button stays disabled while the request is outstanding.
		assertFalse(login.findViewById(R.id.loginBtn).isEnabled());
		// Here the latest dialog is the wait dialog shown for the pending request.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
		// The sleep gives the reply time to arrive and the idle delivers it; no started activity
		// and a screen that is not finishing show the reply was ignored.
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		((CheckBox) login.findViewById(R.id.savePwdChkBox)).setChecked(true);
		submit(login, "zhangsan", "123456");
		next(login, MainActivity.class);
		SharedPreferences p = prefs(login);
		assertEquals("zhangsan", p.getString("LOGIN_NAME", null));
		assertTrue(p.getBoolean("REMIND_USER_INFO", false));
		// Only the remember box was ticked, so auto-login is stored as false.
		assertFalse(p.getBoolean("AUTO_LOGIN", true));
		// The password is stored encoded rather than as typed, and CipherTool's reverse function
		// gives back the original.
		assertNotEquals("123456", p.getString("PASSWORD", "123456"));
		assertEquals("123456", CipherTool.getOriginStringForPerference(p.getString("PASSWORD", "")));
		assertTrue(login.isFinishing());
		// The saved box prefills the password on the next login screen.
		assertEquals("123456", ((EditText) loginScreen().findViewById(R.id.pwdEditText)).getText().toString());
	}

	/** The next start (also without a mobile radio) logs in with the saved name and password; a refused auto-login shows why and opens the login screen. */
	@Test
	public void autoLoginAtStart() {
		LoginActivity login = loginScreen();
		// FIRST_LOGIN is written to the same PREFERENCE file before the saving login, so the two
		// splash starts below begin from a non-first start.
		prefs(login).edit().putBoolean("FIRST_LOGIN", false).commit();
		((CheckBox) login.findViewById(R.id.autoLoginCheckBox)).setChecked(true);
		submit(login, "zhangsan", "123456");
		next(login, MainActivity.class);

		// On a tablet with Wi-Fi and no mobile radio as on a phone.
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The arguments are detailed state, network type Wi-Fi, subtype 0, available, and state
		// connected.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		// A null mobile entry stands for a device with no mobile radio, while Wi-Fi is the active
		// network.
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		net.setActiveNetworkInfo(wifi);
		// Clearing the user beforehand means a non-null USERINFO afterwards can only come from the
		// splash's own login.
		SysModel.USERINFO = null;
		splash(null, MainActivity.class);
		assertEquals("zhangsan", SysModel.USERINFO.getLoginName());

		SysModel.USERINFO = null;
		// Changing the Backend password makes the saved one stale, so the splash's auto-login is
		// refused and it routes to the login screen.
		Backend.customer("zhangsan").put("password", "999999");
		splash(null, LoginActivity.class);
		assertEquals("自动登录失败！原因:用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	/** SMS code with its countdown, unregistered number, submit checks, wrong code, success; the new password logs in. */
	@Test
	public void findPasswordBySmsCode() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.forget_pwd).performClick();
		// The forgotten-password link opens a popup window, taken from the application shadow as
		// the latest popup.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.pwd_find_by_msg).performClick();
		PwdFindActivity find = next(login, PwdFindActivity.class);
		// The SMS choice shows the findByMsg section; the e-mail test expects it GONE.
		assertEquals(View.VISIBLE, find.findViewById(R.id.findByMsg).getVisibility());
		Button code = (Button) find.findViewById(R.id.cert_phone_btn);

		// "12345" fails the phone-number check locally, so its toast is read at once; the
		// well-formed but unregistered number needs the Backend's reply and is waited for.
		type(find, R.id.edt_phone_num, "12345");
		code.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.edt_phone_num, "13812345678");
		code.performClick();
		waitFor(() -> "该手机号码尚未注册".equals(ShadowToast.getTextOfLatestToast()));

		type(find, R.id.edt_phone_num, "13800000001");
		// Ten seconds of looper time, as long as the countdown checked below, pass before the
		// registered number is tried.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		code.performClick();
		waitFor(() -> "验证码正在发送到您的手机，请稍候...".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(code.isEnabled());
		assertEquals("9S", code.getText().toString());
		// The single "codes" record is the code just sent, read back so that the test can type it
		// later.
		assertEquals(1, Backend.records("codes").size());
		String sent = (String) Backend.records("codes").get(0).get("code");
		// After ten more seconds of looper time the countdown has ended and the button is enabled
		// again with the resend label.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
		assertTrue(code.isEnabled());
		assertEquals("重新发送", code.getText().toString());

		View ok = find.findViewById(R.id.forget_submit);
		ok.performClick();
		assertEquals("请输入您收到的验证码", ShadowToast.getTextOfLatestToast());
		// The wrong code is chosen to differ from the sent one: "111111" if the sent code happens
		// to be "000000", otherwise "000000".
		type(find, R.id.edt_verycode, "000000".equals(sent) ? "111111" : "000000");
		ok.performClick();
		// The checks run in order, code first, then an empty new password, then the confirmation
		// match; only then does the request go to the Backend.
		assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
		type(find, R.id.edt_new_pwd, "abc123");
		type(find, R.id.edt_comfirm_pwd, "abc124");
		ok.performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(find, R.id.edt_comfirm_pwd, "abc123");
		ok.performClick();
		waitFor(() -> "手机验证码无效，请检查验证码是否输入有误".equals(ShadowToast.getTextOfLatestToast()));
		type(find, R.id.edt_verycode, sent);
		ok.performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// After success the submit button stays disabled.
		assertFalse(ok.isEnabled());

		find.findViewById(R.id.cancel_butn).performClick();
		assertTrue(find.isFinishing());
		// The login screen under the finished find screen accepts the new password.
		submit(login, "zhangsan", "abc123");
		next(login, MainActivity.class);
	}

	/** By e-mail: invalid address refused, unknown address, known address. */
	@Test
	public void findPasswordByEmail() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.forget_pwd).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pwd_find_by_email).performClick();
		PwdFindActivity find = next(login, PwdFindActivity.class);
		// The e-mail choice hides the SMS section.
		assertEquals(View.GONE, find.findViewById(R.id.findByMsg).getVisibility());
		View send = find.findViewById(R.id.pwd_email_submit);
		// "zhangsan@" fails the address format check locally, without a request.
		type(find, R.id.edt_email, "zhangsan@");
		send.performClick();
		assertEquals("请输入有效的邮箱地址", ShadowToast.getTextOfLatestToast());
		type(find, R.id.edt_email, "nobody@example.com");
		send.performClick();
		// The button coming back enabled marks the Backend's reply for the unknown address, so the
		// toast can be read afterwards.
		waitFor(() -> send.isEnabled());
		assertEquals("您的邮箱信息未录入，暂不能使用邮箱找回功能，您可以致电客服协助完善邮箱信息。", ShadowToast.getTextOfLatestToast());
		type(find, R.id.edt_email, "zhangsan@example.com");
		send.performClick();
		waitFor(() -> "请求成功，请在邮箱中查收重置密码邮件".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("zhangsan@example.com", Backend.records("codes").get(0).get("to"));
	}

	/** Back on the login screen asks, "否" stays, "是" quits the app. */
	@Test
	public void quitFromLoginScreen() {
		LoginActivity login = loginScreen();
		// onKeyDown is called directly on the screen rather than dispatched through a view.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = alert();
		assertEquals("亲，您是否要退出系统？", shadowOf(ask).getMessage().toString());
		// The negative button only closes the question, so the screen keeps running.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(login.isFinishing());
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// press() idles the looper, so the positive button's finish and quit start have run before
		// the asserts.
		press(alert(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
		next(login, QuitActivity.class);
		// ShadowProcess records the kill of this process, which shows the app ended its own
		// process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
