/*
 * Checks the splash screen's routing in three cases: the first start, through the terms dialog,
 * what's new, login and the main screen; refusing the terms; and a splash that is covered during
 * its countdown or started with the k extra. Each test builds WelcomeActivity through a controller
 * and follows the activities it starts with next. FIRST_LOGIN in the PREFERENCE preferences
 * decides whether the terms appear. Once the splash has handed off, it is paused and stopped, as
 * it would be when the next screen covers it.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.dialog;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.LoginActivity;
import com.galrizo.fourservice.activity.subActivity.WelcomeActivity;
import com.galrizo.fourservice.activity.subActivity.Whatsnew;
import com.galrizo.fourservice.appengine.sys.SysModel;

public class StartTest extends TestSupport {
	/** Splash, terms accepted, what's new, login by hand, main screen with the car's plate. */
	@Test
	public void firstStartLeadsThroughTermsToLoginAndMainScreen() {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the terms leads to Whatsnew.
		Activity whatsnew = next(splash.get(), Whatsnew.class);
		splash.pause().stop();
		whatsnew.findViewById(R.id.whatsnew_start_butn).performClick();
		// The start button writes FIRST_LOGIN false, which keeps the terms from showing again.
		assertFalse(whatsnew.getSharedPreferences("PREFERENCE", 0).getBoolean("FIRST_LOGIN", true));

		Activity login = next(whatsnew, LoginActivity.class);
		((EditText) login.findViewById(R.id.userNameEditText)).setText("zhangsan");
		((EditText) login.findViewById(R.id.pwdEditText)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		MainActivity main = next(login, MainActivity.class);
		TextView title = (TextView) main.findViewById(R.id.title_center_tv);
		// The plate arrives with the car's data after the screen opens, so the test waits for a
		// non-empty title.
		waitFor(() -> title.getText().length() > 0);
		assertEquals("京A12345", title.getText().toString());

		// The terms show only at the first start: the next one (no auto-login) opens the login screen.
		SysModel.USERINFO = null;
		// A new splash must route straight to LoginActivity.
		LoginTest.splash(null, LoginActivity.class);
	}

	/** Refusing the terms quits the app; the terms come again at the next start. */
	@Test
	public void refusedTermsQuit() {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		WelcomeActivity welcome = splash.get();
		AlertDialog terms = (AlertDialog) dialog();
		assertEquals("软件服务条款", shadowOf(terms).getTitle().toString());
		terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the negative button's work finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(welcome.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// No screen is started and FIRST_LOGIN is still unset, so it reads its default of true and
		// the terms will show again.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertTrue(welcome.getSharedPreferences("PREFERENCE", 0).getBoolean("FIRST_LOGIN", true));
		splash.pause().stop();
	}

	/** A splash covered during its countdown (home key) and shown again still routes on; one started with "k" routes without waiting. */
	@Test
	public void splashRoutesAfterBeingCovered() {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// FIRST_LOGIN is set false before the countdown ends, so the terms are skipped.
		splash.get().getSharedPreferences("PREFERENCE", 0).edit().putBoolean("FIRST_LOGIN", false).commit();
		// The splash is stopped, restarted and resumed in the middle of its countdown, and it
		// still starts the login screen.
		splash.pause().stop().restart().resume();
		next(splash.get(), LoginActivity.class);
		splash.pause().stop();

		// With k set true, login starts without the countdown.
		Intent skip = new Intent(splash.get(), WelcomeActivity.class).putExtra("k", true);
		ActivityController<WelcomeActivity> quick = Robolectric.buildActivity(WelcomeActivity.class, skip).setup();
		next(quick.get(), LoginActivity.class);
		quick.pause().stop();
	}
}
