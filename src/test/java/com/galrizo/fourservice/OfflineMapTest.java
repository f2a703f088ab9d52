/*
 * Robolectric tests of the offline city maps and the hint about them. The first test opens
 * OfflineManagerActivity from the settings screen over a mobile network and mounted storage. It
 * then checks the city catalogue and its search filter, and follows one city through the traffic
 * warning, download, pause and resume to its removal. Along the way it checks another city's
 * update and the warning shown on leaving during a download. The second test opens the live map
 * twice through MapTest's helpers and checks the hint dialog.
 */
package com.galrizo.fourservice;

import static com.galrizo.fourservice.HistoryTest.toast;
import static com.galrizo.fourservice.MapTest.idle;
import static com.galrizo.fourservice.MapTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.dialog;
import static standin.start.AppStart.next;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.MobileMapActivity;
import com.galrizo.fourservice.activity.subActivity.OfflineManagerActivity;
import com.galrizo.fourservice.activity.subActivity.SettingActivity;

/** Offline city maps (OfflineManagerActivity over the map stand-in's catalogue and downloads). */
public class OfflineMapTest extends TestSupport {
	/**
	 * Builds a new row view through the adapter each call, without a recycled view. A view kept
	 * from an earlier call does not change, so the test fetches rows again after each step.
	 */
	static View row(OfflineManagerActivity offline, int listId, int i) {
		ListView list = (ListView) offline.findViewById(listId);
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * "是" and "确定" press the positive button, and any other label presses the negative one.
	 * idle(0) then runs the main-looper work the click posted.
	 */
	static void choose(String button) {
		AlertDialog d = (AlertDialog) dialog();
		d.getButton(button.equals("是") || button.equals("确定") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
				.performClick();
		idle(0);
	}

	@Test
	public void cityMapsAreDownloadedPausedUpdatedAndRemoved() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.getSharedPreferences("baidu_offline_map", 0).edit().putString("2", "100,4,1").commit();
		ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A mobile connection, not wifi, is what makes the download ask about traffic costs first.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings.findViewById(R.id.setting_offline_map_manager).performClick();
		OfflineManagerActivity offline = next(settings, OfflineManagerActivity.class);
		assertEquals("离线地图", text(offline, R.id.title_center_tv));

		// Row 0 of the catalogue is a category header, so cities start at row 1.
		assertEquals("热门城市", text(row(offline, R.id.city_list, 0), R.id.category_name));
		View beijing = row(offline, R.id.city_list, 1);
		assertEquals("北京市", text(beijing, R.id.city_name));
		assertEquals("19.6M", text(beijing, R.id.city_map_size_tv));
		assertEquals("已下载     ", text(row(offline, R.id.city_list, 2), R.id.download_butn));
		assertFalse(row(offline, R.id.city_list, 2).findViewById(R.id.download_butn).isEnabled());

		EditText search = (EditText) offline.findViewById(R.id.city_search_edt);
		search.setText("杭州");
		assertEquals("杭州市", text(row(offline, R.id.city_list, 0), R.id.city_name));
		// This search text leaves no rows, and the empty list shows the hint text instead.
		search.setText("州");
		assertEquals(0, ((ListView) offline.findViewById(R.id.city_list)).getAdapter().getCount());
		assertTrue(offline.findViewById(R.id.hint_text).isShown());
		search.setText("");

		beijing.findViewById(R.id.download_butn).performClick();
		assertEquals("使用当前网络下载可能产生较多的流量费用，建议连接wifi后下载离线地图，继续下载吗？",
				shadowOf((AlertDialog) dialog()).getMessage().toString());
		choose("是");
		assertTrue(toast("开始下载离线地图: 北京市"));
		// Confirming switches the pager to page 1, the download list.
		assertEquals(1, ((android.support.v4.view.ViewPager) offline.findViewById(R.id.offline_viewpager)).getCurrentItem());
		// In 300 ms the download reaches 5%.
		idle(300);
		View bj = row(offline, R.id.download_list, 0);
		assertEquals("北京市", text(bj, R.id.title));
		assertEquals("5%", text(bj, R.id.ratio));
		assertEquals("暂停", text(bj, R.id.display));
		bj.findViewById(R.id.display).performClick();
		// After the pause, 600 ms more leave the ratio at 5%.
		idle(600);
		bj = row(offline, R.id.download_list, 0);
		assertEquals("5%", text(bj, R.id.ratio));
		assertEquals("继续", text(bj, R.id.display));

		View sh = row(offline, R.id.download_list, 1);
		assertEquals("可更新", text(sh, R.id.update));
		assertEquals("点击更新", text(sh, R.id.display));
		// That row's view, shown again for the paused download, says nothing of an update.
		ListView downloads = (ListView) offline.findViewById(R.id.download_list);
		assertEquals("", text(downloads.getAdapter().getView(0, row(offline, R.id.download_list, 1), downloads), R.id.update));
		sh.findViewById(R.id.display).performClick();
		idle(300);
		assertEquals("暂停", text(row(offline, R.id.download_list, 1), R.id.display));

		// Leaving with a download running asks first, and cancelling keeps the activity open.
		offline.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您当前有下载中的离线地图任务，退出后将暂停下载，是否继续退出？", shadowOf((AlertDialog) dialog()).getMessage().toString());
		choose("取消");
		assertFalse(offline.isFinishing());

		// Clicks the button of the row view fetched before the pause, which resumes the download.
		bj.findViewById(R.id.display).performClick();
		// The test's rate of 5% per 300 ms means twenty such spans cover the rest of the way to
		// 100%.
		idle(300 * 20);
		bj = row(offline, R.id.download_list, 0);
		assertEquals("最新", text(bj, R.id.update));
		assertEquals(View.GONE, bj.findViewById(R.id.display).getVisibility());
		// After removal, Beijing can be downloaded again and one download entry remains.
		bj.findViewById(R.id.remove).performClick();
		assertEquals("下载", text(row(offline, R.id.city_list, 1), R.id.download_butn));
		assertEquals(1, ((ListView) offline.findViewById(R.id.download_list)).getAdapter().getCount());
	}

	/** The map shows the offline-map hint a second after it starts, once per login name. */
	@Test
	public void offlineHintShowsOnceOnTheMap() {
		MobileMapActivity map = MapTest.openFromPositionTab(MapTest.login("zhangsan", "123456"));
		// The hint appears a second after the map starts.
		idle(1000);
		Dialog hint = dialog();
		hint.findViewById(R.id.confirm_butn).performClick();
		assertFalse(hint.isShowing());
		map.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		MapTest.openFromPositionTab(next(map, MainActivity.class));
		idle(1000);
		// On the second opening no new dialog is shown, so the latest dialog is still the first
		// hint.
		assertEquals(hint, ShadowDialog.getLatestDialog());
	}
}
