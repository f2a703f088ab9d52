package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static standin.start.AppStart.dialog;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galrizo.fourservice.activity.subActivity.ChartActivity;
import com.galrizo.fourservice.activity.subActivity.EnergyConsuptionActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.view.datepicker.WheelView;

import standin.backend.Backend;

public class ChartsTest extends CarDataSupport {
	static final SimpleDateFormat MONTH = new SimpleDateFormat("yyyy-MM"), DAY = new SimpleDateFormat("yyyy-MM-dd");

	static XYSeries bars(View page) {
		GraphicalView chart = (GraphicalView) ((ViewGroup) page.findViewById(R.id.monthchart)).getChildAt(0);
		return chart == null ? new XYSeries("") : chart.getChart().getDataset().getSeriesAt(0);
	}

	static double two(double v) {
		return Double.valueOf(new DecimalFormat(".00").format(v));
	}

	/** Per day of the month up to today: the sum of a trip field over the trips that started that day. */
	static List<Double> daily(Calendar month, String field) {
		List<Double> r = new ArrayList<>();
		Calendar d = (Calendar) month.clone(), now = Calendar.getInstance();
		for (d.set(Calendar.DAY_OF_MONTH, 1); d.get(Calendar.MONTH) == month.get(Calendar.MONTH) && !d.after(now); d.add(Calendar.DAY_OF_MONTH, 1))
			r.add(Math.round(trips(DAY.format(d.getTime()), DAY.format(d.getTime()), field) * 100) / 100.0);
		return r;
	}

	/** The day so many days before today, "yyyy-MM-dd". */
	static String day(int ago) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -ago);
		return DAY.format(c.getTime());
	}

	/** The sum of a trip field over the trips that started from day f to day t (both included). */
	static double trips(String f, String t, String field) {
		double sum = 0;
		for (Map<String, Object> trip : list(car(), "trips")) {
			String day = String.valueOf(trip.get("start")).substring(0, 10);
			sum += day.compareTo(f) >= 0 && day.compareTo(t) <= 0 ? num(trip, field) : 0;
		}
		return sum;
	}

	private static String one(double v) {
		return "" + Double.valueOf(new DecimalFormat(".0").format(v));
	}

	/** Reached from the energy screen; five pages; yesterday's and this week's totals from the stand-in's trips. */
	@Test
	public void statisticsTotals() {
		EnergyConsuptionActivity energy = Robolectric.buildActivity(EnergyConsuptionActivity.class).setup().get();
		waitFor(() -> SysModel.oilPrice != 0);
		energy.findViewById(R.id.oil_his_data_butn).performClick();
		ChartActivity a = next(energy, ChartActivity.class);
		assertEquals(5, ((ViewPager) a.findViewById(R.id.chart_view_pager)).getAdapter().getCount());
		View all = page(a, R.id.chart_view_pager, 0);
		waitFor(() -> !item(all, R.id.item_currmilleg).isEmpty());
		double mile = trips(day(1), day(1), "mile"), oil = trips(day(1), day(1), "oil"), minutes = trips(day(1), day(1), "minutes");
		assertEquals(one(mile), item(all, R.id.item_currmilleg));
		assertEquals(one(oil), item(all, R.id.item_day_oil_cost));
		assertEquals((minutes >= 60 ? (int) minutes / 60 + "时" : "") + (int) minutes % 60 + "分", item(all, R.id.item_driver_time_length));
		assertEquals(one(oil / mile * 100), item(all, R.id.item_hundredkmoil));
		assertEquals(one(oil * 7.5f), item(all, R.id.item_todaymoney));

		all.findViewById(R.id.statistics_week).performClick();
		double week = trips(day(6), day(0), "mile");
		waitFor(() -> item(all, R.id.item_currmilleg).equals(one(week)));
		assertEquals("本周总油耗(L)", text(all.findViewById(R.id.item_day_oil_cost).findViewById(R.id.display_name)));
	}

	/** The mileage chart of this month, the no-data month after it, and a month picked with the wheels. */
	@Test
	public void monthChartsAndPicker() {
		ChartActivity a = Robolectric.buildActivity(ChartActivity.class).setup().get();
		a.findViewById(R.id.chat_millege_page).performClick();
		View p = page(a, R.id.chart_view_pager, 1);
		Calendar month = Calendar.getInstance();
		List<Double> miles = daily(month, "mile");
		waitFor(() -> bars(p).getItemCount() == miles.size());
		double sum = 0;
		for (int i = 0; i < miles.size(); i++) {
			assertEquals(miles.get(i), bars(p).getY(i), 0.001);
			sum += miles.get(i);
		}
		assertEquals("月总里程:" + two(sum) + "KM", text(p.findViewById(R.id.value_show_1)));
		assertEquals("日平均里程:" + two(sum / miles.size()) + "KM", text(p.findViewById(R.id.value_show_2)));

		p.findViewById(R.id.nextMonth).performClick();
		month.add(Calendar.MONTH, 1);
		toastShows("没有找到" + MONTH.format(month.getTime()) + "数据");
		assertEquals(30, bars(p).getItemCount());
		assertEquals("日平均里程:0.0KM", text(p.findViewById(R.id.value_show_2)));

		// A month with data, then the empty one: the averages of the oil pages fall back to 0.
		for (int pos : new int[] { 2, 3 }) {
			View q = page(a, R.id.chart_view_pager, pos);
			waitFor(() -> !text(q.findViewById(R.id.value_show_1)).contains(":0.0L"));
			q.findViewById(R.id.nextMonth).performClick();
			toastShows("没有找到" + MONTH.format(month.getTime()) + "数据");
			waitFor(() -> text(q.findViewById(pos == 2 ? R.id.value_show_1 : R.id.value_show_2)).endsWith(":0.0L"));
		}

		p.findViewById(R.id.dateshow).performClick();
		View picker = dialog().findViewById(R.id.date_picker);
		month.add(Calendar.MONTH, -2);
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(month.get(Calendar.YEAR) - 2000);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(month.get(Calendar.MONTH));
		dialog().findViewById(R.id.positive_butn).performClick();
		List<Double> last = daily(month, "mile");
		waitFor(() -> text(p.findViewById(R.id.dateshow)).equals(MONTH.format(month.getTime())));
		assertEquals(last.size(), bars(p).getItemCount());
	}

	/** On a phone whose language writes a decimal comma: the pages open and show their figures. */
	@Test
	public void chartsUnderADecimalComma() {
		List<Double> miles = daily(Calendar.getInstance(), "mile");
		double sum = 0;
		for (double m : miles)
			sum += m;
		String total = "月总里程:" + two(sum) + "KM";
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			ChartActivity a = Robolectric.buildActivity(ChartActivity.class).setup().get();
			View p = page(a, R.id.chart_view_pager, 1);
			waitFor(() -> bars(p).getItemCount() == miles.size());
			assertEquals(total, text(p.findViewById(R.id.value_show_1)));
		}
		finally {
			Locale.setDefault(before);
		}
	}

	/** With no price known (the car's set price is 0) the cost chart asks: the user's own price wins, else the province's. */
	@Test
	@SuppressWarnings("unchecked")
	public void costChartPrices() {
		SysModel.oilPrice = 0;
		SysModel.currentSelectCity = "上海";
		List<Double> oil = daily(Calendar.getInstance(), "oil");
		for (float price : new float[] { 7.5f, 7.62f }) {
			ChartActivity a = Robolectric.buildActivity(ChartActivity.class).setup().get();
			a.findViewById(R.id.chat_fee_page).performClick();
			View p = page(a, R.id.chart_view_pager, 4);
			waitFor(() -> bars(p).getItemCount() == oil.size());
			double sum = 0;
			for (int i = 0; i < oil.size(); i++) {
				assertEquals(oil.get(i) * price, bars(p).getY(i), 0.001);
				sum += oil.get(i) * price;
			}
			assertEquals("总花费:" + two(sum) + "元", text(p.findViewById(R.id.value_show_1)));
			// Without the user's own price for the car's grade the province's counts.
			((Map<String, Object>) Backend.customer("zhangsan").get("oilPrice")).put("oil_93", "0");
			SysModel.oilPrice = 0;
			SysModel.selectProVince = null;
		}
	}
}
