/*
 * Drives the alarm list screen, opened from the car tab's state line, and checks what it shows for
 * each day. The shown helper reads the progress bar, the date label, the no-data hint and every
 * group and child of the expandable list into plain strings, and day builds the yyyy-MM-dd labels
 * relative to today. The test clears SysModel.alarmInfoList and moves the app's clock to the real
 * date before logging in, because the expected rows are keyed by day offsets from today.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.dialog;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.AlarmListActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.view.datepicker.WheelView;

public class AlarmListTest extends TestSupport {
	/**
	 * The offset is in days from now, so day(-1) is yesterday; Calendar.add rolls the month or
	 * year when the offset crosses one. The format is the one the screen's date label uses, which
	 * shown compares against.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Waits for the day's reply; the groups shown as "name count: times", or "no data". */
	private static List<String> shown(AlarmListActivity list, String day) {
		// The progress bar going GONE marks the end of the day's query; reading the list earlier
		// would pick up the previous day's rows.
		waitFor(() -> list.findViewById(R.id.title_progress_bar).getVisibility() == View.GONE);
		// The header date is checked first, so a reply for the wrong day fails here rather than as
		// a row mismatch.
		assertEquals(day, PushTest.text(list, R.id.curr_date_tv));
		List<String> r = new ArrayList<>();
		// The hint and the groups are both collected, so an empty day equals a list holding only
		// "no data" just when the adapter also has no groups.
		if (list.findViewById(R.id.alarm_no_data_hint).getVisibility() == View.VISIBLE)
			r.add("no data");
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.alarm_explist);
		ExpandableListAdapter a = view.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Group and child views are built fresh from the adapter (convertView null) rather
			// than read from the laid-out list, so children of collapsed groups are still read.
			View group = a.getGroupView(g, false, null, view);
			String s = ((TextView) group.findViewById(R.id.alarm_type)).getText() + " "
					+ ((TextView) group.findViewById(R.id.alarm_count)).getText() + ":";
			// Each child appends its time after a space: a group with type A, count 1 and one
			// child at time t gives "A 1: t".
			for (int c = 0; c < a.getChildrenCount(g); c++)
				s += " " + ((TextView) a.getChildView(g, c, false, null, view).findViewById(R.id.alarm_time)).getText();
			r.add(s);
		}
		return r;
	}

	/** The car tab's state line opens today's alarms; days back and forth, the date picker, opening again. */
	@Test
	public void stateLineOpensTheAlarmsByDay() {
		// Clearing the kept alarm list makes the first opening query afresh; the last block relies
		// on that first reply being the list that later openings reuse.
		SysModel.alarmInfoList = null;
		// the app's clock on today's date, as on a phone: the screen keeps today's list
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystem.currentTimeMillis()));
		MainActivity main = PushTest.loginToMain();
		ListView head = (ListView) main.findViewById(R.id.carinfo_top_list);
		// Row 1 of the header list is the vehicle state line; clicking its built view opens the
		// alarm list.
		head.getAdapter().getView(1, null, head).performClick();
		AlarmListActivity list = next(main, AlarmListActivity.class);
		List<String> today = shown(list, day(0));

		list.findViewById(R.id.cost_prevoius_butn).performClick();
		List<String> yesterday = shown(list, day(-1));
		// Yesterday has two groups, in this order, each with one alarm at the time given.
		assertEquals("震动报警 1: " + day(-1) + " 02:40:00", yesterday.get(0));
		assertEquals("超速报警 1: " + day(-1) + " 19:05:00", yesterday.get(1));
		list.findViewById(R.id.cost_prevoius_butn).performClick();
		// Two days back has no alarms, so only the hint shows.
		assertEquals(List.of("no data"), shown(list, day(-2)));
		list.findViewById(R.id.cost_next_butn).performClick();
		// Going forward again must give yesterday's rows exactly as before, group for group.
		assertEquals(yesterday, shown(list, day(-1)));

		list.findViewById(R.id.curr_date_tv).performClick();
		Dialog picker = dialog();
		// The wheels are zero-based: the year index is the year minus 2000, and the month and day
		// indexes are the value minus 1.
		String[] ymd = day(-3).split("-");
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(Integer.parseInt(ymd[0]) - 2000);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(Integer.parseInt(ymd[1]) - 1);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(Integer.parseInt(ymd[2]) - 1);
		// Confirming the dialog starts the query for the picked day.
		picker.findViewById(R.id.positive_butn).performClick();
		assertEquals(List.of("震动报警 1: " + day(-3) + " 02:10:00"), shown(list, day(-3)));

		// Opened again, it shows today's list (kept from the first query), not the last day looked at, even after a day
		// looked at on a screen that showed the kept list.
		head.getAdapter().getView(1, null, head).performClick();
		AlarmListActivity again = next(main, AlarmListActivity.class);
		// Compared with the list read at the very start, so the screen must not show the day last
		// looked at.
		assertEquals(today, shown(again, day(0)));
		again.findViewById(R.id.cost_prevoius_butn).performClick();
		assertEquals(yesterday, shown(again, day(-1)));
		head.getAdapter().getView(1, null, head).performClick();
		assertEquals(today, shown(next(main, AlarmListActivity.class), day(0)));
	}
}
