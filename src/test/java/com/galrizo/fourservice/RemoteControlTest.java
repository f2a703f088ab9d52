/*
 * Drives the remote-control screen from login through the car tab's remote button to taps on its
 * command list, then checks toasts, the commands the backend records and the dial intent. Each
 * test starts with SysModel.isTG50S cleared, so waitFor can tell when the screen has set it after
 * loading the terminal type. The helpers chain in order: open logs in and returns the launched
 * screen, row taps a list entry, and password fills and confirms the dialog that tap raised.
 */
package com.galrizo.fourservice;

import static com.galrizo.fourservice.HistoryTest.toast;
import static com.galrizo.fourservice.MapTest.idle;
import static com.galrizo.fourservice.MapTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.dialog;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.RemoteControlActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;

import standin.backend.Backend;

/** Remote control: terminal type, service password, commands, the oil-close call. */
public class RemoteControlTest extends TestSupport {
	@Before
	public void unknownTerminal() {
		// The field is static and outlives a test, so it is cleared here; the first test waits for
		// it to turn true as its sign that the terminal type has loaded.
		SysModel.isTG50S = false;
	}

	static RemoteControlActivity open(String name, String pwd) {
		MainActivity main = login(name, pwd);
		// The click must come before next, which returns the activity this click started.
		main.findViewById(R.id.tabcar_remote_butn).performClick();
		return next(main, RemoteControlActivity.class);
	}

	/** Taps row i of the list. */
	static void row(RemoteControlActivity rc, int i) {
		ListView list = (ListView) rc.findViewById(R.id.check_result_item_list);
		// A fresh row view is built from the adapter and passed with position and id both set to
		// i, as a real tap would pass them, so the list needs no layout.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	static void password(String pwd) {
		// dialog() is the dialog the preceding row tap opened, so password only works right after
		// row.
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.pwd_0)).setText(pwd);
		d.findViewById(R.id.butn_postive).performClick();
	}

	/** Car tab → 遥控: a wrong service password sends nothing (flag 14), the right one sends the row's command; 关闭油路 calls the dealer. */
	@Test
	public void commandsNeedTheServicePassword() {
		RemoteControlActivity rc = open("zhangsan", "123456");
		waitFor(() -> SysModel.isTG50S);

		row(rc, 0);
		// A blank entry is refused on the screen itself, so the toast is read at once without
		// waiting.
		password(" ");
		assertTrue(toast("请输入有效的服务密码"));
		// A wrong password is refused only after the request returns, so the test waits for the
		// toast and then checks that no command was stored.
		password("0000");
		waitFor(() -> toast("服务密码错误"));
		assertTrue(Backend.records("commands").isEmpty());

		row(rc, 1);
		password("8888");
		waitFor(() -> toast("指令发送成功"));
		// Only the accepted password stores a record, carrying the row's command number and the
		// logged-in account's terminal type and unit number.
		List<Map<String, Object>> sent = Backend.records("commands");
		assertEquals(1, sent.size());
		assertEquals("59", sent.get(0).get("commandNum"));
		assertEquals(50, sent.get(0).get("unitType"));
		assertEquals("861000000000001", sent.get(0).get("unitNumber"));

		// This row sends no command; it opens a confirmation dialog whose positive button dials a
		// number instead.
		row(rc, 3);
		Dialog call = dialog();
		assertEquals("为保证您的行车安全，需致电客户服务中心协助操作！", ((TextView) call.findViewById(R.id.describe)).getText().toString());
		call.findViewById(R.id.positiveButton).performClick();
		// Lets delayed main-looper work run before the started activity is read.
		idle(500);
		Intent dial = shadowOf(rc).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01065432100", dial.getDataString());
		// Still one record, so the call path adds nothing to the backend's commands.
		assertEquals(1, Backend.records("commands").size());
	}

	/** A terminal the stand-in reports without remote control (unitType 0): every row is refused. */
	@Test
	public void terminalWithoutRemoteControlIsRefused() {
		RemoteControlActivity rc = open("lisi", "654321");
		// For this account the refusal toast shows as soon as the terminal type is known, before
		// any tap; a later row tap brings a second refusal.
		waitFor(() -> toast("很抱歉，您的终端不支持遥控功能，您目前不能继续进行操作"));
		row(rc, 2);
		assertTrue(toast("很抱歉您的终端型号不支持遥控功能，不能继续操作"));
	}
}
