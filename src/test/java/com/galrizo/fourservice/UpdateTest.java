package com.galrizo.fourservice;

import static com.galrizo.fourservice.LoginTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.waitFor;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.galrizo.fourservice.activity.subActivity.SettingActivity;
import com.galrizo.fourservice.activity.subActivity.WelcomeActivity;
import com.galrizo.fourservice.bgservice.NewVersionUpdateService;
import com.galrizo.fourservice.view.ProgressManager;

/** Version check by hand and at a later start, the download of the new package, the update description. */
public class UpdateTest extends TestSupport {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the update service the last start asked for, as the system would. */
	private NewVersionUpdateService runStartedService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NewVersionUpdateService.class.getName(), started.getComponent().getClassName());
		shadowOf(app).clearStartedServices();
		return Robolectric.buildService(NewVersionUpdateService.class, started).create().startCommand(0, 1).get();
	}

	/** The service's own dialog (a plain Dialog on a system-alert window) once it shows. */
	private static Dialog serviceDialog(int textId, String text) {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(textId) != null
					&& ((TextView) d.findViewById(textId)).getText().toString().contains(text);
		});
		return ShadowDialog.getLatestDialog();
	}

	/** By hand: a newer version offers the update and downloads the package from the stand-in; the same version says so. */
	@Test
	public void checkByHandAndDownload() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.setting_check_update).performClick();
		runStartedService();
		Dialog offer = serviceDialog(R.id.describe, "新版本更新内容:\n1.轨迹回放更流畅。2.新增违章查询。");
		assertEquals("《车圣助手》版本更新", ((TextView) offer.findViewById(R.id.title)).getText().toString());
		assertFalse(ProgressManager.isProgressShowing());

		File apk = new File(Environment.getExternalStorageDirectory(), "carsafeNew.apk");
		apk.delete();
		offer.findViewById(R.id.positiveButton).performClick();
		Intent[] started = new Intent[1];
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
		});
		Intent install = started[0];
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "tempcarsafeNew.apk").exists());

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		s.findViewById(R.id.setting_check_update).performClick();
		runStartedService();
		Dialog same = serviceDialog(R.id.dialog_message, "当前应用为最新版，不需要更新");
		assertEquals("版本信息", ((TextView) same.findViewById(R.id.dialog_title)).getText().toString());
	}

	/** At start: checked silently at a later start only (the first start skips it); a newer version shows the offer. */
	@Test
	public void automaticCheckAtLaterStart() {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		NewVersionUpdateService first = runStartedService();
		splash.pause().stop();
		waitFor(() -> shadowOf(first).isStoppedBySelf());
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertTrue(d instanceof AlertDialog);

		app.getSharedPreferences("PREFERENCE", 0).edit().putBoolean("FIRST_LOGIN", false).commit();
		ShadowDialog.reset();
		splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		runStartedService();
		splash.pause().stop();
		serviceDialog(R.id.describe, "新版本更新内容");
	}

	/** The update description: the running version and the release notes, no request. */
	@Test
	public void updateDescription() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.setting_update_desc).performClick();
		AlertDialog d = alert();
		assertEquals("更新说明", shadowOf(d).getTitle().toString());
		assertEquals("当前版本:1.0\n" + s.getString(R.string.update_info), shadowOf(d).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
