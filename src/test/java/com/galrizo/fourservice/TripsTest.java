/*
 * Tests the trip list screen against the trips the backend holds for the car: paging and refresh,
 * the calendar day filter, deleting, the detail table, and the mileage and oil correction. open
 * builds the screen, stores it and its list in the fields, and waits until trips are listed; every
 * test calls it first. rows counts adapter items less header and footer views, so it counts trips
 * alone. newest is the last trip in the backend's list, which the screen shows as its first row.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrizo.fourservice.activity.subActivity.CarUseInfoActivity;
import com.galrizo.fourservice.activity.subActivity.CarUserInfoDetailActivity;
import com.galrizo.fourservice.activity.subActivity.OilCorrectActivity;
import com.galrizo.fourservice.view.CalendarView;

import standin.backend.Backend;

public class TripsTest extends CarDataSupport {
	/**
	 * The day prefix is used both to build start times and to match them against a chosen day.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
	private CarUseInfoActivity a;
	private ListView list;

	private void open() {
		a = Robolectric.buildActivity(CarUseInfoActivity.class).setup().get();
		list = a.findViewById(R.id.list_view);
		waitFor(() -> rows() > 0);
	}

	private int rows() {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Map<String, Object> newest() {
		return list(car(), "trips").get(list(car(), "trips").size() - 1);
	}

	/** The list pages by 35 over the stand-in's trips, newest first; load more adds page 2; a pull reloads page 1. */
	@Test
	public void tripListPagesAndRefreshes() {
		// Thirty copies of the first trip, each a day earlier and with ids from 1000, go to the
		// front as older trips. The later counts show 9 existing trips: 30 + 9 = 39, so page 1
		// lists 35 and page 2 adds the other 4.
		List<Map<String, Object>> trips = list(car(), "trips");
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 30; i++) {
			Map<String, Object> t = new HashMap<>(trips.get(0));
			c.add(Calendar.DAY_OF_MONTH, -1);
			t.put("id", 1000 + i);
			t.put("start", DAY.format(c.getTime()) + " 01:00:00");
			trips.add(0, t);
		}
		open();
		assertEquals(35, rows());
		View first = row(list, 0);
		assertEquals(newest().get("start"), text(first.findViewById(R.id.fireontime)));
		assertEquals(newest().get("to"), text(first.findViewById(R.id.enginOffAdress)));
		double oil = num(newest(), "oil"), mile = num(newest(), "mile");
		assertEquals(oil + "L", text(first.findViewById(R.id.oilCast)));
		assertEquals(mile + "KM", text(first.findViewById(R.id.milageCastEdit)));
		// Litres per 100 km to one decimal: 4 L over 50 km gives round(4000 / 50) = 80, then /
		// 10.0 = 8.0L.
		assertEquals(Math.round(oil * 1000 / mile) / 10.0 + "L", text(first.findViewById(R.id.ckOilCastEdit)));

		// The last adapter item is the footer, and its first child is the load-more button.
		View more = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		assertEquals("查看更多", text(more));
		more.performClick();
		waitFor(() -> rows() == 39);
		// After the last page, the button is gone.
		assertEquals(View.GONE, more.getVisibility());

		list.setSelection(0);
		// A downward pull from the top reloads page 1, back to 35 rows.
		swipe(list, 100, 10, 400);
		waitFor(() -> rows() == 35);
	}

	/** The calendar refuses a future day and lists the trips of a past one. */
	@Test
	public void dayFilterListsOneDay() {
		open();
		a.findViewById(R.id.title_right_butn).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		CalendarView calendar = pop.getContentView().findViewById(R.id.calendar);
		Calendar day = Calendar.getInstance();
		// A day one month ahead is tapped after paging the calendar forward once.
		day.add(Calendar.MONTH, 1);
		pop.getContentView().findViewById(R.id.calendarRight).performClick();
		tapDay(calendar, day);
		assertEquals("不能查询今天后的信息哦", toast());

		// calendarLeft returns to the current month; a second press is needed when yesterday falls
		// in the previous month, on the 1st.
		pop.getContentView().findViewById(R.id.calendarLeft).performClick();
		day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH))
			pop.getContentView().findViewById(R.id.calendarLeft).performClick();
		tapDay(calendar, day);
		List<Object> expected = new ArrayList<>();
		for (Map<String, Object> t : list(car(), "trips"))
			if (String.valueOf(t.get("start")).startsWith(DAY.format(day.getTime())))
				expected.add(0, t.get("start"));
		waitFor(() -> rows() == expected.size());
		for (int i = 0; i < expected.size(); i++)
			assertEquals(expected.get(i), text(row(list, i).findViewById(R.id.fireontime)));
		// Picking a day closes the popup.
		assertFalse(pop.isShowing());
	}

	/** Taps the cell of the day in the shown month (row 0 holds the week names). */
	private static void tapDay(CalendarView calendar, Calendar day) {
		// The layout gives seven 50 px columns. The grid is Sunday-first, so cell is the 1st's
		// weekday offset plus day - 1. For a month starting on a Wednesday (4), day 10 is cell 4 -
		// 2 + 10 = 12, which is column 5 at x = 275 and day row 1 at y = 2.5 h, below the week
		// names.
		calendar.layout(0, 0, 350, 350);
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int cell = first.get(Calendar.DAY_OF_WEEK) - 2 + day.get(Calendar.DAY_OF_MONTH);
		float w = 50, h = Math.min(w, 44 * calendar.getResources().getDisplayMetrics().density);
		float x = w * (cell % 7 + 0.5f), y = h * (cell / 7 + 1.5f);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point make a tap.
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static boolean deleting() {
		// A running thread whose class name ends in $DelThread means the delete request is still
		// in flight.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith("$DelThread"));
	}

	/** A confirmed delete removes the trip at the stand-in and from the list, and stays gone on reload; a failed one is reported. */
	@Test
	public void deleteTrip() throws Exception {
		open();
		int before = rows();
		row(list, 0).findViewById(R.id.delete_butn).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The list is scrolled to its end while the answer comes: its rows change only when it is told.
		while (!deleting() && list.getAdapter().getCount() == list.getCount())
			shadowOf(Looper.getMainLooper()).runOneTask();
		// Waits for the delete thread to end.
		while (deleting())
			Thread.sleep(10);
		// Scrolling half a height fifty times reaches the end of the list.
		for (int i = 0; i < 50; i++)
			list.scrollListBy(list.getHeight() / 2);
		toastShows("删除成功");
		assertEquals(before - 1, rows());
		// The backend has lost the same trip.
		assertEquals(before - 1, list(car(), "trips").size());
		list.setSelection(0);
		swipe(list, 100, 10, 400);
		waitFor(() -> rows() == before - 1);

		// Gone at the stand-in already: the delete fails and the row stays.
		list(car(), "trips").remove(newest());
		// newest was already removed at the backend, so this delete targets a trip it no longer
		// has.
		row(list, 0).findViewById(R.id.delete_butn).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toastShows("删除失败");
		assertEquals(before - 1, rows());
	}

	/** A tap on a trip row opens its detail table (by the trip's id). */
	@Test
	public void tripDetailTable() {
		open();
		row(list, 0).performClick();
		ListView table = next(a, CarUserInfoDetailActivity.class).findViewById(R.id.listView1);
		Map<String, String> shown = new HashMap<>();
		// Rows are rebuilt on each poll until the brake-count cell is filled, which shows the
		// detail data has arrived.
		waitFor(() -> {
			for (int i = 0; i < table.getAdapter().getCount(); i++) {
				View r = table.getAdapter().getView(i, null, table);
				shown.put(text(r.findViewById(R.id.column)), text(r.findViewById(R.id.column1)));
			}
			return !shown.get("急刹车次数").isEmpty();
		});
		assertEquals(12, shown.size());
		assertEquals(String.valueOf(newest().get("brakeTime")), shown.get("急刹车次数"));
		// Average speed is mile × 600 / minutes, rounded, then / 10.0; 30 km in 40 minutes gives
		// round(450) / 10.0 = 45.0.
		assertEquals("" + Math.round(num(newest(), "mile") * 600 / num(newest(), "minutes")) / 10.0, shown.get("平均速度(KM/H)"));
	}

	/** A long press on a trip opens the correction; its checks, then the stand-in stores the trip's id and the values. */
	@Test
	public void correctTripMileageAndOil() {
		open();
		row(list, 0).performLongClick();
		// The long press raises a confirmation before the correction screen opens.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OilCorrectActivity c = next(a, OilCorrectActivity.class);
		assertEquals("上报里程：" + num(newest(), "mile") + "公里", text(c, R.id.reported_millege_tv));
		assertEquals("上报油耗：" + num(newest(), "oil") + "升", text(c, R.id.reported_oil_tv));
		// each label once: the row holds the text alone
		assertEquals(1, ((ViewGroup) c.findViewById(R.id.reported_millege_tv).getParent()).getChildCount());
		assertEquals(1, ((ViewGroup) c.findViewById(R.id.reported_oil_tv).getParent()).getChildCount());
		EditText mile = c.findViewById(R.id.correct_millege_edt), oil = c.findViewById(R.id.correct_oil_edt);
		c.findViewById(R.id.modify_save_butn).performClick();
		assertEquals("请先输入校准后的值", toast());
		// "5o" is not a number, so the values are refused and nothing is stored.
		mile.setText("5o");
		oil.setText("4.0");
		c.findViewById(R.id.modify_save_butn).performClick();
		assertEquals("校准值无效，请重新输入", toast());
		assertTrue(Backend.records("corrections").isEmpty());

		// Only the mileage is retyped and the oil keeps 4.0; the values are stored with one
		// decimal, so 55 becomes 55.0.
		mile.setText("55");
		c.findViewById(R.id.modify_save_butn).performClick();
		waitFor(() -> !Backend.records("corrections").isEmpty());
		Map<String, Object> stored = Backend.records("corrections").get(0);
		// Compared as strings so that the check holds whatever type each side uses for the id.
		assertEquals(String.valueOf(newest().get("id")), String.valueOf(stored.get("id")));
		assertEquals("55.0", stored.get("realMileage"));
		assertEquals("4.0", stored.get("realOil"));
	}
}
