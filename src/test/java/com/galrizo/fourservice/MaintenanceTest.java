/*
 * These tests cover the maintenance screen and the maintenance and repair bookings against the
 * Backend's stored customer data. Each test either edits the customer's "vehicle"/"maintain" map
 * and "switches" map before opening the screen, or reads them after an action. The screen's due
 * mileage, days left, colour, push switch and rule table are then compared with values worked out
 * from those edits. Booking tests look at the Backend's "bookings" records to see what was sent.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.start.AppStart.next;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galrizo.fourservice.activity.subActivity.MaintainAndOBDOrderDialogActivity;
import com.galrizo.fourservice.activity.subActivity.MaintainceActivity;
import com.galrizo.fourservice.activity.subActivity.NotificationActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.view.SlipButton;
import com.galrizo.fourservice.view.datepicker.WheelView;

import standin.backend.Backend;

/** V1 maintenance and V2 booking (notes/service.md J1–J5). */
public class MaintenanceTest extends ServiceSupport {
	/**
	 * The map is nested customer → "vehicle" → "maintain"; edits made before the screen opens
	 * change what it shows.
	 */
	static Map<String, Object> maintain(String login) {
		return map(map(Backend.customer(login), "vehicle"), "maintain");
	}

	/** The rule table: mileages of column 0, the header of each column, and the marks of one column. */
	static String column(int col, boolean head) {
		// The header grid GridView1 holds one item per column and the body grid holds the rows
		// laid out row-major, so a column is every cols-th item from col. With 15 columns, column
		// 0 is items 0, 15, 30 and so on, joined by commas.
		ListAdapter a = ((GridView) find(head ? R.id.GridView1 : R.id.GridView)).getAdapter();
		// The column count always comes from the header adapter, even when the body is being read.
		int cols = ((GridView) find(R.id.GridView1)).getAdapter().getCount();
		StringBuilder b = new StringBuilder();
		for (int i = col; i < a.getCount(); i += cols)
			b.append(b.length() > 0 ? "," : "").append(a.getItem(i));
		return b.toString();
	}

	/** J1–J4: status worked out from the car's mileage and the rule, push switch, next cycle, the rule table. */
	@Test
	public void maintenanceScreenShowsTheDueServiceSwitchesPushAndShowsTheRuleTable() {
		MaintainceActivity m = open("zhangsan", "123456", R.id.radio_car, R.id.tabcar_maitaince, MaintainceActivity.class);
		waitIdle();
		// The expected figures are built from the mileage the screen itself received, not from a
		// fixed number.
		double mileage = SysModel.VEHICLEINFO.getGpsInfo().getMileage();
		assertEquals(String.valueOf(SysModel.VEHICLEINFO.getGpsInfo().getMileage()) + "公里", text(m, R.id.maintain_count_tv));
		// three services done: the fourth is due at 5000 + 2 × 5000 km, and 180 days after the last one (150 days ago)
		assertEquals(CommonTool.formateDouble(15000 - mileage) + " 公里", text(m, R.id.maintain_mile_left_tv));
		String days = text(m, R.id.maintain_date_left_tv);
		// 180 days after a service done 150 days ago leaves about 30 days; a half-day tolerance
		// absorbs the time of day.
		assertTrue(days, days.endsWith("天") && Math.abs(Double.parseDouble(days.replace("天", "")) - 30) < 0.5);
		// This grey is the not-overdue colour; the overdue test expects red.
		assertEquals(Color.rgb(96, 96, 96), ((TextView) m.findViewById(R.id.maintain_date_left_tv)).getCurrentTextColor());

		SlipButton push = (SlipButton) m.findViewById(R.id.notice_slip_butn);
		assertTrue(push.NowChoose);
		push.performClick();
		// Turning push off is stored by the Backend as 1, which is why the next test's stored 1
		// opens with the switch off.
		until(() -> ((Number) map(Backend.customer("zhangsan"), "switches").get("maintain")).intValue() == 1);

		m.findViewById(R.id.maintain_next_cycle_btn).performClick();
		alert("完成了本次保养").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("设置成功");
		// Confirming the completed service raises the stored count from three to four.
		assertEquals(4, ((Number) maintain("zhangsan").get("count")).intValue());

		m.findViewById(R.id.maintain_cycle_view_btn).performClick();
		until(() -> find(R.id.GridView) != null && ((GridView) find(R.id.GridView)).getAdapter() != null);
		String heads = column(0, true) + "," + column(1, true);
		// The header has 15 columns, and the first is the mileage column.
		assertTrue(heads, heads.startsWith("公里数(KM),") && ((GridView) find(R.id.GridView1)).getAdapter().getCount() == 15);
		assertTrue(column(0, false).startsWith("3000,5000,10000,15000,20000,"));
		// With three services done the table has 23 rows.
		assertEquals(23, column(0, false).split(",").length);
		for (int c = 1; c < 15; c++)
			if (column(c, true).equals("空气滤清器")) // "2,2": every second service
				assertEquals("--,⊙,--,⊙,--,⊙,--", column(c, false).substring(0, 17));
		alert("此保养周期表仅供参考").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button of the hint alert stores the hint flag as false, which the wait
		// polls for.
		until(() -> !PreferenceManager.getDefaultSharedPreferences(m).getBoolean("com.galrizo.fourservice.view.VintagePopupView.ShowHintFlag", true));
	}

	/** Push off as stored, overdue by time in red, rows past the current one after the fifth service, and a switch the backend refuses (session gone) flips back. */
	@Test
	public void overdueStoredSwitchLongerTableAndRefusals() {
		map(Backend.customer("zhangsan"), "switches").put("maintain", 1);
		// Eight services done and a last date far in the past make the due date lie behind today.
		maintain("zhangsan").put("count", 8);
		maintain("zhangsan").put("lastDate", "2020-01-01 10:00:00");
		MaintainceActivity m = open("zhangsan", "123456", R.id.radio_car, R.id.tabcar_maitaince, MaintainceActivity.class);
		waitIdle();
		SlipButton push = (SlipButton) m.findViewById(R.id.notice_slip_butn);
		assertFalse(push.NowChoose);
		assertTrue(text(m, R.id.maintain_date_left_tv).endsWith("天(保养到期)")); // 180 days after 2020-01-01
		assertEquals(Color.rgb(255, 65, 65), ((TextView) m.findViewById(R.id.maintain_date_left_tv)).getCurrentTextColor());

		m.findViewById(R.id.maintain_cycle_view_btn).performClick();
		until(() -> find(R.id.GridView) != null && ((GridView) find(R.id.GridView)).getAdapter() != null);
		// 28 rows here against 23 at three services: five more rows for five more services.
		assertEquals(28, column(0, false).split(",").length);
		find(R.id.title_back_butn).performClick();

		// A session id the Backend does not accept makes the switch request fail, so the switch
		// flips back and the stored value stays 1.
		SysModel.USERINFO.setSessionId("expired");
		push.performClick();
		waitToast("设置未成功,请稍后重试。");
		until(() -> !push.NowChoose);
		assertEquals(1, ((Number) map(Backend.customer("zhangsan"), "switches").get("maintain")).intValue());
	}

	/** J5 from the maintenance screen: tomorrow 10:00 by default, the booking stored by the stand-in. */
	@Test
	public void maintenanceBookingIsStored() {
		MaintainceActivity m = open("lisi", "654321", R.id.radio_car, R.id.tabcar_maitaince, MaintainceActivity.class);
		m.findViewById(R.id.maintain_appoint_btn).performClick();
		MaintainAndOBDOrderDialogActivity b = next(m, MaintainAndOBDOrderDialogActivity.class);
		assertEquals("保养预约", text(b, R.id.car_custome_appoint_service));
		// The default time is read before sending so that it can be compared with the stored
		// booking.
		String time = text(b, R.id.appint_time);
		((EditText) b.findViewById(R.id.appint_noti)).setText("顺便检查空调");
		b.findViewById(R.id.order_send).performClick();
		waitToast("预约成功");
		assertTrue(b.isFinishing());
		Map<String, Object> stored = Backend.records("bookings").get(0);
		// kind, unitNumber and orderContent are joined into one string so that a single assertion
		// checks all three.
		assertEquals("maintain 861000000000002 顺便检查空调", stored.get("kind") + " " + stored.get("unitNumber") + " " + stored.get("orderContent"));
		assertEquals(time, stored.get("orderTime"));
		assertTrue(time.endsWith(" 10:00:00"));
	}

	/** J5 from a car-condition notification: a repair booking; a time gone by is refused. */
	@Test
	public void repairBookingFromANotificationRefusesAPastTime() {
		main("zhangsan", "123456");
		NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class, new Intent()
				.putExtra(NotificationActivity.NOTI_EXTRA, "您的爱车检测到故障：1缸检测到失火").putExtra(NotificationActivity.NOTI_TITLE, "车况提醒")).setup().get();
		n.findViewById(R.id.noti_order_obd).performClick();
		MaintainAndOBDOrderDialogActivity b = next(n, MaintainAndOBDOrderDialogActivity.class);
		assertEquals("维修预约", text(b, R.id.car_custome_appoint_service));
		// The first pass moves the year wheel back one and is refused as a past time; the second
		// pass moves it forward one before sending again.
		for (int step : new int[] {-1, 1}) {
			b.findViewById(R.id.appint_time).performClick();
			WheelView year = (WheelView) find(R.id.year);
			year.setCurrentItem(year.getCurrentItem() + step);
			find(R.id.positive_butn).performClick();
			b.findViewById(R.id.order_send).performClick();
			if (step < 0)
				waitToast("预约时间已过去");
		}
		waitToast("预约成功");
		// Only one booking is stored, so the refused attempt left no record.
		assertEquals(1, Backend.records("bookings").size());
		assertEquals("repair", Backend.records("bookings").get(0).get("kind"));
	}
}
