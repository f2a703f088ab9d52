/*
 * Robolectric tests of the news tab on the main screen. Each test logs in through main(), picks
 * the news radio button and takes the tab's view at index 2, then waits for the list to fill. The
 * tests then drive the list, banner, detail panel and dealer panel with synthetic touches and
 * clicks and read back the texts. They also change shared state that later requests see: the
 * Backend's news records, the session id in SysModel.USERINFO and the app's request_cache.db
 * table.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.dialog;
import static standin.start.AppStart.waitFor;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.FsNews;

import standin.backend.Backend;

public class NewsTabTest extends MainSupport {
	/**
	 * Counts only the news rows: the adapter's total minus header and footer views. A list with no
	 * adapter yet gives 0, so waitFor can poll it before the first reply arrives.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String row(ListView list, int i) {
		// Reads position i + 1 because one header view sits ahead of the news, so row 0 is the
		// first news.
		return ((FsNews) list.getItemAtPosition(i + 1)).getTitle();
	}

	/**
	 * A drag at x = 50: DOWN at fromY, ten MOVE steps 20 ms apart, each a tenth of the way, then
	 * UP at 250 ms. For drag(list, 300, 20) the moves run 272, 244, … 20. Dragging up at the end
	 * of the list pulls up for the next page; dragging down at the top pulls down to reload.
	 */
	static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 12 news from the stand-in, top news first, 10 a page: banner, pull up / pull down, a detail, the dealer and its call. */
	@Test
	public void newsAndDealerTab() throws Exception {
		MainActivity main = main("zhangsan", "123456");
		main.findViewById(R.id.radio_news).performClick();
		View news = tab(main, 2);
		ListView list = (ListView) news.findViewById(R.id.list_view);
		ViewFlipper banner = (ViewFlipper) news.findViewById(R.id.mViewFliper_vf);
		// The first page holds ten of the twelve news.
		waitFor(() -> rows(list) == 10);
		assertEquals("夏季空调免费检测|新车上市品鉴会|雨季行车安全提示", row(list, 0) + "|" + row(list, 1) + "|" + row(list, 2));
		idle(100); // page 1 is asked for twice on the first show; the banner is built once per reply, not added to
		assertEquals(10, banner.getChildCount());
		assertEquals("1/10", text(banner.getChildAt(0), R.id.indicator));
		shot(main, "m4-news");

		// A fling to the left turns the banner on.
		int shown = banner.getDisplayedChild();
		// A fling on the shown page from x 250 to x 50 within 40 ms.
		View page = banner.getCurrentView();
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 50, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 50, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 50, 0));
		// The banner wraps around its ten children, so from the last child it returns to 0.
		assertEquals((shown + 1) % 10, banner.getDisplayedChild());

		// Scrolls to the end first, so the upward drag counts as a pull-up.
		list.setSelection(rows(list));
		idle(100);
		drag(list, 300, 20);
		// The second page adds the two remaining news, 10 + 2 = 12.
		waitFor(() -> rows(list) == 12);
		assertEquals("积分兑换开启", row(list, 11));
		drag(list, 300, 20);
		idle(100);
		assertEquals(12, rows(list)); // the last page: pull up asks no more

		// Banner child 1 opens the same news as list row 1.
		banner.getChildAt(1).performClick();
		waitFor(() -> news.findViewById(R.id.news_detail).getVisibility() == View.VISIBLE);
		assertEquals("新车上市品鉴会", text(news, R.id.news_detail_title));
		assertEquals("全新车型将于本周末在本店举办品鉴会|到店客户可参与试驾并领取精美礼品", text(news, R.id.first_phrase) + "|" + text(news, R.id.rest_phrase));
		news.findViewById(R.id.newsshowbtn).performClick();
		assertEquals(View.GONE, news.findViewById(R.id.news_detail).getVisibility());

		// Back at the top, a downward drag reloads page 1 and the list shrinks from 12 to 10 rows.
		list.setSelection(0);
		idle(100);
		drag(list, 20, 500);
		waitFor(() -> rows(list) == 10);
		idle(100);
		assertEquals(10, rows(list));
		assertEquals("雨季行车安全提示", row(list, 2));

		// Position 3 is row 2, one past the header.
		list.performItemClick(null, 3, 0);
		waitFor(() -> news.findViewById(R.id.news_detail).getVisibility() == View.VISIBLE);
		assertEquals("雨季行车安全提示", text(news, R.id.news_detail_title));

		news.findViewById(R.id.foursshowbtn).performClick();
		assertEquals(View.VISIBLE, news.findViewById(R.id.fs_detail).getVisibility());
		assertEquals("北京华通汽车4S店|4S店|华通|010-6543-2100|北京市朝阳区东四环中路88号", text(news, R.id.fsnamevalue) + "|" + text(news, R.id.fstypevalue) + "|"
				+ text(news, R.id.fsmainActivityvalue) + "|" + text(news, R.id.fstelvalue) + "|" + text(news, R.id.fsadressvalue));
		shot(main, "m4-dealer");
		// The call needs the confirm dialog's positive button, and the idle lets the posted start
		// of the dial activity run.
		news.findViewById(R.id.fscallbtn).performClick();
		Dialog call = dialog();
		call.findViewById(R.id.positiveButton).performClick();
		idle(600);
		// The dashes of the shown number are gone from the tel: URI.
		assertEquals("tel:01065432100", shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** A one-sentence news, then a news gone from the stand-in (placeholder, no image), then a two-sentence one: its first sentence and image show again. */
	@Test
	public void shortAndMissingNewsDetails() {
		MainActivity main = main("zhangsan", "123456");
		main.findViewById(R.id.radio_news).performClick();
		View news = tab(main, 2);
		ListView list = (ListView) news.findViewById(R.id.list_view);
		waitFor(() -> rows(list) == 10);
		list.setSelection(rows(list));
		idle(100);
		drag(list, 300, 20);
		waitFor(() -> rows(list) == 12);

		// Position 11 is row 10, the eleventh news, which comes from the second page.
		list.performItemClick(null, 11, 0);
		waitFor(() -> "新服务顾问上岗".equals(text(news, R.id.news_detail_title)));
		assertEquals(View.GONE, news.findViewById(R.id.first_phrase).getVisibility());
		assertEquals("本店新一批服务顾问已完成培训并上岗", text(news, R.id.rest_phrase));
		// Takes the record with id 3 out of the Backend's news, so the next detail asked for is no
		// longer found.
		Backend.records("news").removeIf(n -> n.get("id").equals(3));
		list.performItemClick(null, 3, 0);
		waitFor(() -> "暂无新闻".equals(text(news, R.id.news_detail_title)));
		assertEquals("暂无数据,敬请关注", text(news, R.id.rest_phrase));
		assertEquals(View.GONE, news.findViewById(R.id.first_image).getVisibility());
		// A two-sentence news opened after the placeholder must show its image and first sentence
		// again.
		list.performItemClick(null, 1, 0);
		waitFor(() -> "夏季空调免费检测".equals(text(news, R.id.news_detail_title)));
		assertEquals(View.VISIBLE, news.findViewById(R.id.first_image).getVisibility());
		assertEquals(View.VISIBLE, news.findViewById(R.id.first_phrase).getVisibility());
		assertEquals("炎炎夏日，空调是否给力关系到行车舒适", text(news, R.id.first_phrase));
	}

	/** A refusal is not kept: pulled down after the session has ended, the news list comes again after the next login. */
	@Test
	public void refusedListIsNotServedAfterANewLogin() {
		MainActivity main = main("zhangsan", "123456");
		main.findViewById(R.id.radio_news).performClick();
		ListView list = (ListView) tab(main, 2).findViewById(R.id.list_view);
		waitFor(() -> rows(list) == 10);
		SQLiteDatabase db = main.openOrCreateDatabase("request_cache.db", Context.MODE_PRIVATE, null);
		db.execSQL("UPDATE cache SET time = time - ?", new Object[] { 600000 }); // ten minutes pass
		db.close();
		// An ended session makes the Backend refuse the pull-down's request.
		SysModel.USERINFO.setSessionId("ended");
		list.setSelection(0);
		idle(100);
		drag(list, 20, 500);
		CountDownLatch asked = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in the order given, so this task runs only
		// after the tasks queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(asked::countDown); // runs once the pull-down's request has its reply
		waitFor(() -> asked.getCount() == 0);

		MainActivity again = main("zhangsan", "123456");
		again.findViewById(R.id.radio_news).performClick();
		ListView fresh = (ListView) tab(again, 2).findViewById(R.id.list_view);
		// Also stops on the error view, so a refused list fails the assertion below and does not
		// time out.
		waitFor(() -> rows(fresh) == 10 || tab(again, 2).findViewById(R.id.error).getVisibility() == View.VISIBLE);
		assertEquals(10, rows(fresh));
	}
}
