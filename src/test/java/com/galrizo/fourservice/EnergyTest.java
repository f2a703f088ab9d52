/*
 * Exercises EnergyConsuptionActivity through its three pager pages: oil prices with today's cost
 * figures, the environment readings, and the score. The page, item, text, toast and num helpers
 * come from CarDataSupport, and the expected mileage and litres are summed from the car's trips by
 * ChartsTest.trips. The oil test edits the prices and checks the two rejection toasts before a
 * valid save reaches the backend customer record. The city test picks a city in CityList and
 * checks that it shows after a pause and resume. It also checks that a newly built activity asks
 * for that city's prices.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrizo.fourservice.activity.citylist.CityList;
import com.galrizo.fourservice.activity.subActivity.EnergyConsuptionActivity;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.OilRingView;

import standin.backend.Backend;

public class EnergyTest extends CarDataSupport {
	/**
	 * Reads the value text of one OilRingView found by id inside a pager page.
	 */
	private static String ring(View oil, int id) {
		return ((OilRingView) oil.findViewById(id)).getValueText();
	}

	/** The oil tab shows today's figures and the prices, the user's own over the province's; editing them. */
	@Test
	@SuppressWarnings("unchecked")
	public void oilTabFiguresAndPrices() {
		EnergyConsuptionActivity a = Robolectric.buildActivity(EnergyConsuptionActivity.class).setup().get();
		View oil = page(a, R.id.chart_enery_pager, 0);
		// The prices arrive asynchronously, so the first two rings are polled before the other two
		// are read directly.
		waitFor(() -> ring(oil, R.id.priceView0).equals("7.2") && ring(oil, R.id.priceView1).equals("7.5"));
		assertEquals("8.16", ring(oil, R.id.priceView2));
		assertEquals("7.32", ring(oil, R.id.priceView3));
		assertEquals("北京", text(a, R.id.title_right_butn));
		// Today's totals: both bounds are day(0), so only today's trips are summed, once for
		// "mile" and once for "oil".
		double mile = ChartsTest.trips(ChartsTest.day(0), ChartsTest.day(0), "mile"), litres = ChartsTest.trips(ChartsTest.day(0), ChartsTest.day(0), "oil");
		// Today's cost is the price shown in priceView1 times today's litres, computed in float as
		// the screen does; e.g. 4 litres give formateDouble(30.0).
		waitFor(() -> item(oil, R.id.total_currday_money).equals("" + CommonTool.formateDouble(7.5f * litres)));
		assertEquals("" + CommonTool.formateDouble(mile), item(oil, R.id.total_curr_day_millege));
		assertEquals("" + CommonTool.formateDouble(litres), item(oil, R.id.total_currday_oil_item));
		// Consumption per hundred is litres / mile * 100, e.g. 6 L over 80 gives 7.5; with no
		// mileage today the screen shows "--" instead of dividing by zero.
		assertEquals(mile == 0 ? "--" : "" + CommonTool.formateDouble(litres / mile * 100), item(oil, R.id.oilCostPerHundredView));

		// Tapping the ring area switches the page to edit mode, which turns the title's right
		// button into the save button.
		oil.findViewById(R.id.oil_show_view).performClick();
		assertEquals("保存", text(a, R.id.title_right_butn));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass
		int[] at = new int[2];
		a.findViewById(R.id.title_right_butn).getLocationInWindow(at);
		assertTrue(at[0] > a.getWindow().getDecorView().getWidth() / 2); // at the right of the title bar, away from 取消
		EditText[] edits = { oil.findViewById(R.id.oilValue0), oil.findViewById(R.id.oilValue1), oil.findViewById(R.id.oilValue2),
				oil.findViewById(R.id.oilValue3) };
		// The edit fields open prefilled with the current prices.
		assertEquals("7.5", edits[1].getText().toString());
		// With every field empty, saving must give the "no price entered" toast and not the
		// "invalid" one.
		for (EditText e : edits)
			e.setText("");
		a.findViewById(R.id.title_right_butn).performClick();
		assertEquals("您还未输入任何油价信息哦", toast());
		// A value with a unit suffix is rejected as an invalid price.
		edits[1].setText("7.8元");
		a.findViewById(R.id.title_right_butn).performClick();
		assertEquals("油价无效，请重新输入", toast());
		// "7.80" parses to 7.8, which is what the ring then shows and the backend stores under
		// "oil_93".
		edits[1].setText("7.80");
		a.findViewById(R.id.title_right_butn).performClick();
		waitFor(() -> ring(oil, R.id.priceView1).equals("7.8"));
		// The zero delta demands an exact match of the stored double.
		assertEquals(7.8, num((Map<String, Object>) Backend.customer("zhangsan").get("oilPrice"), "oil_93"), 0);
		// After a successful save the edit panel is hidden and the right button shows the city
		// again.
		assertEquals(View.GONE, oil.findViewById(R.id.oil_edit_view).getVisibility());
		assertEquals("北京", text(a, R.id.title_right_butn));
	}

	/** The environment tab (parked car: the engine readings read 0) and the score tab (rank and car check). */
	@Test
	public void environmentAndScoreTabs() {
		// What the start leaves in memory: last position and vehicle (polling), oil rank (main screen), OBD systems (login).
		YUCHAIApp app = (YUCHAIApp) RuntimeEnvironment.getApplication();
		NetRequestTools.sendGetLastGPSInfoCommand(app, null, false);
		NetRequestTools.sendGetVehicleInfoCommand(app, app, false);
		NetRequestTools.sendObdSystemCommand(app, app, true);
		waitFor(() -> SysModel.LASTGPSINFO != null && SysModel.VEHICLEINFO != null && SysModel.oBDSysResponseBean != null);
		// The oil rank is fetched synchronously here, since its response object is returned
		// directly.
		SysModel.myOilRankDetalBean = NetRequestTools.sendOilRankCommand(app, 1).getData();

		EnergyConsuptionActivity a = Robolectric.buildActivity(EnergyConsuptionActivity.class).setup().get();
		// Each tab click both switches the pager page and sets the title, so the title tells which
		// tab is shown.
		a.findViewById(R.id.chat_enviro_check).performClick();
		assertEquals("环境检查", text(a, R.id.title_center_tv));
		View env = page(a, R.id.chart_enery_pager, 1);
		// With the engine off the water temperature reads 0.0.
		assertEquals("0.0", item(env, R.id.item_water_temp));
		// The long-term oil revision is shown exactly as the last-position record's value
		// converted to a string.
		assertEquals("" + SysModel.LASTGPSINFO.getOilRevice(), item(env, R.id.item_long_oil_rev));
		assertTrue(text(env.findViewById(R.id.update_time_tv)).startsWith("更新时间："));

		a.findViewById(R.id.chat_all_estimate).performClick();
		assertEquals("综合评分", text(a, R.id.title_center_tv));
		View score = page(a, R.id.chart_enery_pager, 2);
		// Average speed is miles * 600 / minutes, rounded and then divided by 10, which keeps one
		// decimal; e.g. 120 over 90 minutes gives 800, so 80.0 Km/h.
		double ave = Math.round(ChartsTest.trips("", "9", "mile") * 600 / ChartsTest.trips("", "9", "minutes")) / 10.0;
		waitFor(() -> text(score.findViewById(R.id.aver_speed_tv)).equals("平均车速:" + ave + "Km/h"));
		// The top speed depends on live data, so only its format is checked.
		assertTrue(text(score.findViewById(R.id.top_speed_at_time_tv)).matches("最高瞬时:[0-9.]+Km/h"));
		// The score is the rank percentage raised halfway to 100; e.g. a percentage of 60 gives
		// 80分.
		assertEquals((SysModel.myOilRankDetalBean.getRankPourcentage() + 100) / 2 + "分", text(score.findViewById(R.id.rank_state_tv)));
	}

	/** A city picked in the list shows on return and its province's prices are asked next time. */
	@Test
	public void cityChoice() {
		// The controller is kept so the first activity can be paused and resumed after the city
		// list closes.
		ActivityController<EnergyConsuptionActivity> c = Robolectric.buildActivity(EnergyConsuptionActivity.class).setup();
		EnergyConsuptionActivity a = c.get();
		waitFor(() -> "北京".equals(text(a, R.id.title_right_butn)));
		a.findViewById(R.id.title_right_butn).performClick();
		// The right button starts CityList, and next builds that started activity for the test.
		Activity cities = next(a, CityList.class);
		ListView list = cities.findViewById(R.id.city_listview);
		int i = 0;
		// A linear search of the adapter for the city's row; it runs past the end of the list if
		// the city is missing.
		while (!"深圳".equals(list.getAdapter().getItem(i)))
			i++;
		// The row view is built by the adapter itself, so the click carries the same position and
		// id the list would pass.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// Picking a city makes the list activity finish itself.
		assertTrue(cities.isFinishing());
		// The new city is checked only after a pause and resume, the path a return from CityList
		// takes.
		c.pause().resume();
		assertEquals("深圳", text(a, R.id.title_right_butn));

		// A newly built activity must ask for the chosen city's province prices, which the first
		// ring then shows.
		View oil = page(Robolectric.buildActivity(EnergyConsuptionActivity.class).setup().get(), R.id.chart_enery_pager, 0);
		waitFor(() -> ring(oil, R.id.priceView0).equals("7.28"));
	}
}
