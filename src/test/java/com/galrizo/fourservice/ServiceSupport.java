package com.galrizo.fourservice;

import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.LoginActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.view.ProgressManager;

/** Service screens: log in, open the main screen, and reach a screen through its tab button. */
abstract class ServiceSupport extends TestSupport {
	/** Logs in on the login screen and opens the main screen once the car's status is in. */
	static MainActivity main(String login, String pwd) {
		SysModel.initSysInfo();
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.userNameEditText)).setText(login);
		((EditText) screen.findViewById(R.id.pwdEditText)).setText(pwd);
		screen.findViewById(R.id.loginBtn).performClick();
		MainActivity main = next(screen, MainActivity.class);
		waitFor(() -> SysModel.VEHICLEINFO != null);
		return main;
	}

	/** Logs in, clicks the tab, then the button on it, and launches the screen it starts. */
	static <T extends Activity> T open(String login, String pwd, int tab, int button, Class<T> screen) {
		return open(main(login, pwd), tab, button, screen);
	}

	static <T extends Activity> T open(MainActivity main, int tab, int button, Class<T> screen) {
		main.findViewById(tab).performClick();
		main.findViewById(button).performClick();
		return next(main, screen);
	}

	/** The view with this id in the topmost window that has one (popups and dialogs included). */
	static View find(int id) {
		ShadowLooper.idleMainLooper();
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View v = wm.getRootView(names[i]).findViewById(id);
			if (v != null && v.isShown())
				return v;
		}
		return null;
	}

	static String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Map<String, Object> m, String key) {
		return (Map<String, Object>) m.get(key);
	}

	/** The alert dialog showing now whose message holds the text. */
	static AlertDialog alert(String text) {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits as AppStart.waitFor does, letting the main looper's clock run on so that delayed messages arrive. */
	static void until(BooleanSupplier condition) {
		waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	static void waitIdle() {
		waitFor(() -> !ProgressManager.isProgressShowing());
	}

	static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
