package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.dialog;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.LoginActivity;
import com.galrizo.fourservice.activity.subActivity.MaintainAndOBDOrderDialogActivity;
import com.galrizo.fourservice.activity.subActivity.NotificationActivity;
import com.galrizo.fourservice.activity.subActivity.WelcomeActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bgservice.BgService;
import com.galrizo.fourservice.tools.NetRequestTools;

import standin.backend.Backend;

public class PushTest extends TestSupport {
	/** Logs in on the login screen; the main screen once it shows the plate. */
	static MainActivity loginToMain() {
		return loginToMain("zhangsan", "123456", "京A12345");
	}

	static MainActivity loginToMain(String name, String pwd, String plate) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userNameEditText)).setText(name);
		((EditText) login.findViewById(R.id.pwdEditText)).setText(pwd);
		login.findViewById(R.id.loginBtn).performClick();
		MainActivity main = next(login, MainActivity.class);
		waitFor(() -> text(main, R.id.title_center_tv).equals(plate));
		return main;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static String lastNotified() {
		List<Notification> all = shadowOf(notifications()).getAllNotifications();
		return all.isEmpty() ? "" : shadowOf(all.get(0)).getContentText().toString();
	}

	/** Logs in without the login screen. */
	static void quickLogin() {
		AtomicReference<String> reply = new AtomicReference<>();
		NetRequestTools.sendLoginCommand(RuntimeEnvironment.getApplication(), recorder(reply), "zhangsan", "123456");
		waitFor(() -> reply.get() != null);
		assertEquals(0, NetRequestTools.parseLoginJson(reply.get()));
	}

	/** The next service of that class the app started. */
	static Intent started(Class<?> service) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& i[0].getComponent().getClassName().equals(service.getName()));
		return i[0];
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> car() {
		return (Map<String, Object>) Backend.customer("zhangsan").get("vehicle");
	}

	/** The screen a notification opens after the login, with its message. */
	private static NotificationActivity open(String title, String text) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class);
		return Robolectric.buildActivity(NotificationActivity.class,
				i.putExtra(NotificationActivity.NOTI_TITLE, title).putExtra(NotificationActivity.NOTI_EXTRA, text)).setup().get();
	}

	private static void assertStarted(Activity from, Class<?> expected) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
	}

	@After
	public void noPendingMessage() {
		SysModel.IFINTENTTONOTIFICATION = false;
	}

	/** The push service binds after login, messages become notifications, opened at once or at the next login. */
	@Test
	public void pushedMessageIsNotifiedAndShownAtTheNextLogin() {
		loginToMain();
		ServiceController<BgService> push = Robolectric.buildService(BgService.class, started(BgService.class)).create()
				.startCommand(0, 1);
		try {
			// The login binds the channel to the user; the car is outside its fence, so that message comes at once.
			NotificationManager nm = notifications();
			waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
			Notification fence = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("车况提醒", shadowOf(fence).getContentTitle());
			assertEquals("您的爱车京A12345已越出设定的电子围栏", shadowOf(fence).getContentText());
			// Tapped while logged in, it opens the message at once; its splash routes nowhere else once the splash wait (3 s)
			// and a login would be over.
			WelcomeActivity tapped = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(fence.contentIntent).getSavedIntent())
					.setup().get();
			NotificationActivity now = next(tapped, NotificationActivity.class);
			assertEquals("您的爱车京A12345已越出设定的电子围栏，在您尚未关闭的情况下，我们将每小时为您提醒一次。", text(now, R.id.noti_content));
			long over = System.currentTimeMillis() + 5000;
			waitFor(() -> System.currentTimeMillis() > over);
			assertNull(shadowOf(tapped).getNextStartedActivity());

			// Logged off (settings clear SysModel), a maintenance reminder comes in and is confirmed.
			SysModel.initSysInfo();
			Backend.push("zhangsan", "maintain", "您的爱车京A12345即将到达保养里程，请及时预约保养");
			waitFor(() -> lastNotified().contains("保养"));
			waitFor(() -> ((Map<?, ?>) car().get("maintain")).get("pushConfirmed") != null);

			// The notification starts the app, which logs in with the saved name and password and shows the message.
			Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
			NotificationActivity noti = next(Robolectric.buildActivity(WelcomeActivity.class, tap).setup().get(),
					NotificationActivity.class);
			assertEquals("保养提醒", text(noti, R.id.noti_type));
			assertEquals("您的爱车京A12345即将到达保养里程，请及时预约保养", text(noti, R.id.noti_content));
			assertEquals(View.GONE, noti.findViewById(R.id.noti_option_view).getVisibility());
			assertFalse(SysModel.IFINTENTTONOTIFICATION);
		}
		finally {
			push.destroy();
		}
	}

	/** A later login as another user binds the channel to that user (their car is outside its fence: that message comes). */
	@Test
	@SuppressWarnings("unchecked")
	public void pushChannelFollowsTheUserLoggedIn() {
		loginToMain();
		ServiceController<BgService> push = Robolectric.buildService(BgService.class, started(BgService.class)).create()
				.startCommand(0, 1);
		try {
			waitFor(() -> lastNotified().contains("电子围栏"));
			SysModel.initSysInfo();
			((Map<String, Object>) Backend.customer("lisi").get("vehicle")).put("fence",
					new HashMap<>(Map.of("lon", 116.0, "lat", 39.0, "radius", 500)));
			loginToMain("lisi", "654321", "京B67890");
			push.withIntent(started(BgService.class)).startCommand(0, 2);
			waitFor(() -> lastNotified().equals("您的爱车京B67890已越出设定的电子围栏"));
		}
		finally {
			push.destroy();
		}
	}

	/** Fence reminder: "不再提醒" closes the fence, "稍后提醒" goes to the main screen, a refusal asks to look. */
	@Test
	public void fenceReminderClosesTheFenceOrWaits() {
		quickLogin();
		NotificationActivity noti = open("车况提醒", "您的爱车京A12345已越出设定的电子围栏");
		assertEquals("车况提醒", text(noti, R.id.noti_type));
		assertEquals("您的爱车京A12345已越出设定的电子围栏，在您尚未关闭的情况下，我们将每小时为您提醒一次。", text(noti, R.id.noti_content));
		assertEquals("不再提醒", text(noti, R.id.noti_order_obd));
		noti.findViewById(R.id.noti_order_obd).performClick();
		waitFor(() -> "围栏已关闭".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(car().containsKey("fence"));
		assertFalse(SysModel.isFenceOn);

		assertEquals("稍后提醒", text(noti, R.id.noti_callservice));
		noti.findViewById(R.id.noti_callservice).performClick();
		assertStarted(noti, MainActivity.class);

		// The backend refuses (session gone): "确定" leads into the app.
		SysModel.USERINFO.setSessionId("ended");
		NotificationActivity refused = open("车况提醒", "您的爱车京A12345已越出设定的电子围栏");
		refused.findViewById(R.id.noti_order_obd).performClick();
		AlertDialog ask = (AlertDialog) dialog();
		assertEquals("电子围栏关闭失败，是否进入程序查看?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertStarted(refused, MainActivity.class);
	}

	/** Alarm reminders only inform; others call the dealer's OBD line or book a repair; back goes to the main screen. */
	@Test
	public void otherRemindersCallTheDealerOrBookARepair() {
		quickLogin();
		NotificationActivity alarm = open("警情提醒", "您的爱车京A12345发生震动报警，请留意警情");
		assertEquals("警情提醒", text(alarm, R.id.noti_type));
		assertEquals(View.GONE, alarm.findViewById(R.id.noti_option_view).getVisibility());

		NotificationActivity other = open("车况提醒", "您的爱车京A12345检测到发动机故障码");
		assertEquals("车况提醒", text(other, R.id.noti_type));
		assertEquals("您的爱车京A12345检测到发动机故障码", text(other, R.id.noti_content));
		other.findViewById(R.id.noti_callservice).performClick();
		dialog().findViewById(R.id.positiveButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent dial = shadowOf(other).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		other.findViewById(R.id.noti_order_obd).performClick();
		Intent book = shadowOf(other).getNextStartedActivity();
		assertEquals(MaintainAndOBDOrderDialogActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(2, book.getIntExtra("dialog_type_extra", 0));

		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertStarted(other, MainActivity.class);
		assertTrue(other.isFinishing());
	}
}
