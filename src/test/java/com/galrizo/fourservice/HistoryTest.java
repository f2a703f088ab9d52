package com.galrizo.fourservice;

import static com.galrizo.fourservice.MapTest.idle;
import static com.galrizo.fourservice.MapTest.login;
import static com.galrizo.fourservice.MapTest.overlay;
import static com.galrizo.fourservice.MapTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.dialog;
import static standin.start.AppStart.next;
import static standin.start.AppStart.shot;
import static standin.start.AppStart.waitFor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import com.baidu.mapapi.map.MapView;
import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.CarUseInfoActivity;
import com.galrizo.fourservice.activity.subActivity.MobileMapActivity;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.NewWholeLineOverLay;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.datepicker.WheelView;

import standin.backend.Backend;

/** Track history: the range dialog and its checks, pages from the stand-in, the player, the end, empty ranges. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest extends TestSupport {
	@Before
	public void resetMapState() {
		SysModel.isFenceOn = false;
		SysModel.fenceBean = null;
		MobileMapActivity.map_His_Real_Mode = MobileMapActivity.map_Real_Mode;
	}

	/** The map the activity starts, with its lifecycle in the test's hands. */
	static ActivityController<MobileMapActivity> openMap(Activity from) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MobileMapActivity.class, started[0]).setup();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root))
			found.add((T) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views(((ViewGroup) root).getChildAt(i), type, found);
		return found;
	}

	/** Taps a time field of the range dialog and picks, in the slider, today + days at hour:00. */
	static void pick(Dialog range, int field, int days, int hour) {
		range.findViewById(field).performClick();
		View slider = dialog().getWindow().getDecorView();
		List<WheelView> wheels = views(slider, WheelView.class, new ArrayList<>());
		wheels.get(0).setCurrentItem(365 + days);
		wheels.get(1).setCurrentItem(hour);
		wheels.get(2).setCurrentItem(0);
		for (Button b : views(slider, Button.class, new ArrayList<>()))
			if (b.getText().toString().equals("确定"))
				b.performClick();
	}

	/** 历史 on the live map, "是" in the task dialog: the range dialog. */
	static Dialog rangeDialog(MobileMapActivity map) {
		map.findViewById(R.id.histroyBtn).performClick();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog();
	}

	/** Asks for a range ten days ago, where the stand-in holds no track, and waits for the answer. */
	static void askEmptyRange(Dialog range) {
		pick(range, R.id.from, -10, 10);
		pick(range, R.id.to, -10, 12);
		range.findViewById(R.id.positiveButton).performClick();
		waitFor(() -> toast("对不起，没有轨迹记录，请重新选择查询时间"));
	}

	static String day(int days, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		return new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(c.getTime());
	}

	/** Track points the stand-in stores between the two times. */
	@SuppressWarnings("unchecked")
	static int stored(String from, String to) {
		int n = 0;
		for (Map<String, Object> p : (List<Map<String, Object>>) ((Map<String, Object>) Backend.customer("zhangsan").get("vehicle")).get("track"))
			n += p.get("gpsTime").toString().compareTo(from) >= 0 && p.get("gpsTime").toString().compareTo(to) <= 0 ? 1 : 0;
		return n;
	}

	static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	static void seek(SeekBar bar, int to) {
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		idle(300);
		l.onStartTrackingTouch(bar);
		bar.setProgress(to);
		l.onProgressChanged(bar, to, true);
		l.onStopTrackingTouch(bar);
		idle(300);
	}

	/** Frames the player draws next, as seek bar positions. */
	static int nextFrame(SeekBar bar) {
		int at = bar.getProgress();
		waitFor(() -> bar.getProgress() != at);
		return bar.getProgress();
	}

	/**
	 * A trip of the trip list replayed: its stored points on the map, the car moving 3 points a frame, pause, play,
	 * faster and slower, a seek to the end, "播放完毕.", and the ended replay kept while the screen is away.
	 */
	@Test
	public void tripIsReplayedWithThePlayer() {
		MainActivity main = login("zhangsan", "123456");
		main.findViewById(R.id.radio_postion).performClick();
		main.findViewById(R.id.his_butn).performClick();
		CarUseInfoActivity trips = next(main, CarUseInfoActivity.class);
		ListView list = (ListView) trips.findViewById(R.id.list_view);
		android.widget.Adapter trip = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> trip.getCount() > 0);
		View row = trip.getView(0, null, list);
		int rows = stored(text(row, R.id.fireontime), text(row, R.id.fireofftime));
		row.findViewById(R.id.car_detail_butn).performClick();
		ActivityController<MobileMapActivity> controller = openMap(trips);
		MobileMapActivity map = controller.get();
		MapView mv = (MapView) map.findViewById(R.id.map_view);
		SeekBar bar = (SeekBar) map.findViewById(R.id.seekbar);
		waitFor(() -> bar.getMax() == rows); // a seek bar's max is 100 until the first page sets it
		assertNotNull(overlay(mv, NewWholeLineOverLay.class));
		assertTrue(text(map, R.id.freshText).endsWith("时间：" + text(row, R.id.fireontime)));
		assertEquals(3, nextFrame(bar));
		shot(map, "p2-replay");

		View play = map.findViewById(R.id.palyBtn);
		play.performClick();
		idle(0);
		int paused = bar.getProgress();
		map.findViewById(R.id.avanceBtn).performClick();
		map.findViewById(R.id.avanceBtn).performClick();
		play.performClick();
		assertEquals(paused + 1, nextFrame(bar));
		assertEquals(paused + 6, nextFrame(bar));
		for (int i = 0; i < 4; i++)
			map.findViewById(R.id.backBtn).performClick();
		nextFrame(bar);
		assertEquals(paused + 8, nextFrame(bar));

		seek(bar, rows - 2);
		waitFor(() -> toast("播放完毕."));
		assertEquals(0, bar.getProgress());
		controller.pause().stop().restart().start().resume();
		assertNotNull(overlay(mv, NewWholeLineOverLay.class));
		play.performClick();
		assertEquals(1, nextFrame(bar));
	}

	static java.util.Set<Thread> playerThreads() {
		java.util.Set<Thread> found = new java.util.HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getClass().getName().endsWith("$HisCarPlayThread"))
				found.add(t);
		return found;
	}

	/** 历史 → range dialog: its checks, a 12 h range of two pages (150 + the rest), then an empty range and its messages. */
	@Test
	public void rangeDialogChecksAndPagesAndEmptyRange() throws Exception {
		MobileMapActivity map = MapTest.openFromPositionTab(login("zhangsan", "123456"));
		Dialog range = rangeDialog(map);
		assertEquals("提示:您的查询请不要超过3天", text(range.getWindow().getDecorView(), R.id.tipinfo));
		pick(range, R.id.from, -2, 12);
		pick(range, R.id.to, -2, 10);
		range.findViewById(R.id.positiveButton).performClick();
		assertTrue(toast("对不起，开始时间不能晚于结束时间，请重新选择查询时间！"));
		pick(range, R.id.from, -5, 10);
		pick(range, R.id.to, -1, 10);
		range.findViewById(R.id.positiveButton).performClick();
		assertTrue(toast("对不起，查询跨度不能超过3天，请重新选择查询时间！"));
		assertTrue(range.isShowing());

		pick(range, R.id.from, -4, 8);
		pick(range, R.id.to, -4, 20);
		range.findViewById(R.id.positiveButton).performClick();
		assertFalse(range.isShowing());
		SeekBar bar = (SeekBar) map.findViewById(R.id.seekbar);
		int rows = stored(day(-4, 8), day(-4, 20));
		assertTrue(rows > 150 && rows <= 300);
		waitFor(() -> bar.getMax() == rows);
		assertEquals(150, bar.getSecondaryProgress());
		idle(100);
		waitFor(() -> bar.getSecondaryProgress() == rows);
		map.findViewById(R.id.palyBtn).performClick();

		map.findViewById(R.id.realSurvBtn).performClick();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		askEmptyRange(rangeDialog(map));
		assertEquals("对不起," + day(-10, 10) + "至" + day(-10, 12) + "没有历史记录.", text(map, R.id.freshText));
		java.util.Set<Thread> before = playerThreads();
		map.findViewById(R.id.palyBtn).performClick();
		idle(0);
		assertTrue(toast("没有数据"));
		Thread.sleep(100);
		assertTrue(before.containsAll(playerThreads()));
	}

	/**
	 * Paging: a page lost to a failed request is asked again once its time-out check has run, the car then plays it
	 * at its place on the seek bar, and a seek from the short last page back into the first page plays there. A new
	 * range picked while the car plays ends the player without an error.
	 */
	@Test
	public void lostPageIsAskedAgainAndSeeksFindTheirPage() {
		MobileMapActivity map = MapTest.openFromPositionTab(login("zhangsan", "123456"));
		Dialog range = rangeDialog(map);
		pick(range, R.id.from, -4, 8);
		pick(range, R.id.to, -4, 20);
		range.findViewById(R.id.positiveButton).performClick();
		SeekBar bar = (SeekBar) map.findViewById(R.id.seekbar);
		waitFor(() -> bar.getMax() > 150);

		Backend.reset(); // the session is gone: the prefetch of page 2 fails
		idle(100);
		waitFor(() -> toast("没有历史数据"));
		AtomicReference<String> reply = new AtomicReference<>();
		NetRequestTools.sendLoginCommand(RuntimeEnvironment.getApplication(), recorder(reply), "zhangsan", "123456");
		waitFor(() -> reply.get() != null);
		NetRequestTools.parseLoginJson(reply.get());
		idle(350000);

		seek(bar, 149);
		waitFor(() -> bar.getProgress() == 150);
		assertEquals(bar.getMax(), bar.getSecondaryProgress());
		seek(bar, 100);
		assertEquals(103, nextFrame(bar));

		map.subMenuEvent(1); // the map menu's query entry
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		askEmptyRange(dialog());
		assertTrue(ShadowLog.getLogsForTag("CatchHandler").isEmpty());
	}
}
