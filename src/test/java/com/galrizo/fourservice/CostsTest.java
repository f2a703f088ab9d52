/*
 * Tests the cost report opened from the statistics' cost page, the per-type detail, and adding a
 * record, all against the Backend customer's cost list. NAMES and TYPES are parallel, so row i of
 * the report has type TYPES[i]; the order is the report's, not numeric (006 comes before 005). sum
 * recomputes totals from the same records by type and by a period prefix, and showsPeriod checks
 * each row's amount, share and bar weight against those sums. Records added to costs() go into the
 * live list, so they count in every later sum in the same test.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.galrizo.fourservice.activity.subActivity.AccountAddActivity;
import com.galrizo.fourservice.activity.subActivity.ChartActivity;
import com.galrizo.fourservice.activity.subActivity.CostDetailActivity;
import com.galrizo.fourservice.activity.subActivity.CostReportActivity;

import standin.backend.Backend;

public class CostsTest extends CarDataSupport {
	/** Report rows in their order, with the fee type of each. */
	private static final String[] NAMES = { "加油", "洗车", "停车", "保养", "维修", "违章", "车险", "过路", "车贷", "装饰", "用品", "其它" };
	/**
	 * Same length and order as NAMES, with "000" as the last row.
	 */
	private static final String[] TYPES = { "001", "002", "003", "004", "006", "005", "007", "009", "010", "008", "011", "000" };

	private static List<Map<String, Object>> costs() {
		// The live list: records the app saves show up here, and records added here reach the app.
		return list(Backend.customer("zhangsan"), "costs");
	}

	/** The stand-in's records of a type (null: all) whose time starts with the period ("yyyy-MM" or "yyyy"). */
	private static double sum(String type, String period) {
		// Matching is by stamp prefix, so a "yyyy" period takes the whole year, since stamps start
		// "yyyy-MM-dd"; two fuel records of 10 and 5 in the month give 15.0 for "001".
		double r = 0;
		for (Map<String, Object> c : costs())
			if ((type == null || type.equals(c.get("type"))) && String.valueOf(c.get("stamp")).startsWith(period))
				r += num(c, "fee");
		return r;
	}

	/** The report as the statistics' cost page opens it (tap on the month's total). */
	private static ActivityController<CostReportActivity> report() {
		// Switches the chart to page 4 (costs) and taps the month total, which starts the report.
		ChartActivity chart = Robolectric.buildActivity(ChartActivity.class).setup().get();
		chart.findViewById(R.id.chat_fee_page).performClick();
		page(chart, R.id.chart_view_pager, 4).findViewById(R.id.value_show_1).performClick();
		// Robolectric records the started intent instead of launching it, so it is replayed into a
		// controller to build the report with the same extras.
		Intent i = shadowOf(chart).getNextStartedActivity();
		assertEquals(CostReportActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(CostReportActivity.class, i).setup();
	}

	private static void showsPeriod(CostReportActivity a, String period) {
		// The total label is the double's text plus the yuan sign, e.g. 25.9 + 10.0 gives "35.9元".
		waitFor(() -> text(a, R.id.month_or_year_type_total_cost_tv).equals(sum(null, period) + "元"));
		ListView list = a.findViewById(R.id.cost_report_list_view);
		// Starts at 1, so when every type is 0 the weights are divided by 1 and not by 0, and all
		// bars have weight 0.
		double largest = 1;
		for (String type : TYPES)
			largest = Math.max(largest, sum(type, period));
		for (int i = 0; i < NAMES.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			double fee = sum(TYPES[i], period);
			// The type label and the amount are read together, the amount in double form, e.g.
			// "0.0" for an empty type.
			assertEquals(NAMES[i] + "  (元)   ：" + fee, text(row.findViewById(R.id.item_type_tv)) + text(row.findViewById(R.id.item_cost_value)));
			// The share is rounded to two decimals: a fee of 25 out of 75 gives 3333.33, which
			// rounds to 3333, shown as "33.33%".
			assertEquals(Math.round(fee / sum(null, period) * 10000) / 100.00 + "%", text(row.findViewById(R.id.item_value_proportion)));
			// each bar against the period's largest item
			assertEquals(fee / largest, ((LinearLayout.LayoutParams) row.findViewById(R.id.item_color_view).getLayoutParams()).weight, 1e-6);
		}
	}

	/** The report of this month (by type, 其它 its own), the month before, this year, and the ring. */
	@Test
	public void costReportByMonthYearAndRing() {
		// A type 000 record stamped now, so this month's last row has at least 25.9.
		costs().add(new java.util.HashMap<>(Map.of("type", "000", "fee", 25.9, "stamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))));
		CostReportActivity a = report().get();
		Calendar now = Calendar.getInstance();
		showsPeriod(a, new SimpleDateFormat("yyyy-MM").format(now.getTime()));
		assertEquals("本月总支付", text(a, R.id.month_or_year_type_tv));

		// The previous button moves one month back, and the label shows the new month as yyyy-MM.
		a.findViewById(R.id.cost_prevoius_butn).performClick();
		now.add(Calendar.MONTH, -1);
		assertEquals(new SimpleDateFormat("yyyy-MM").format(now.getTime()), text(a, R.id.curr_date_tv));
		showsPeriod(a, new SimpleDateFormat("yyyy-MM").format(now.getTime()));

		// The year page totals over the stamp's year prefix.
		a.findViewById(R.id.chat_year_page).performClick();
		assertEquals("本年总支付", text(a, R.id.month_or_year_type_tv));
		// The year comes from today, not from the month moved back to.
		showsPeriod(a, new SimpleDateFormat("yyyy").format(new Date()));

		a.findViewById(R.id.type_circle).performClick();
		ViewFlipper flipper = a.findViewById(R.id.content_type_view_flipper);
		assertEquals(R.id.cost_report_circle_view, flipper.getCurrentView().getId());
		// The ring gives the item at its pointer the list's share, to the cent.
		View ring = a.findViewById(R.id.circle_view);
		// Measuring, laying out and drawing at 300 by 300 makes the ring pick the item at its
		// pointer; itemName and percentTxt are private fields, read by reflection.
		ring.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		ring.layout(0, 0, 300, 300);
		ring.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		ListView list = a.findViewById(R.id.cost_report_list_view);
		// The position of the ring's item name in NAMES gives the report row of the same type.
		View row = list.getAdapter().getView(Arrays.asList(NAMES).indexOf(ReflectionHelpers.getField(ring, "itemName")), null, list);
		assertEquals(text(row.findViewById(R.id.item_value_proportion)), ReflectionHelpers.getField(ring, "percentTxt"));

		// the month again: its bars against its own largest item
		a.findViewById(R.id.chat_month_page).performClick();
		// The month label still holds the month chosen before the switch to the year page.
		showsPeriod(a, text(a, R.id.curr_date_tv));
	}

	/** A report row opens that type's records of the period, newest first. */
	@Test
	public void costDetailOfAType() {
		CostReportActivity a = report().get();
		// On the year page, row 0 is the fuel row, type 001.
		a.findViewById(R.id.chat_year_page).performClick();
		ListView list = a.findViewById(R.id.cost_report_list_view);
		list.getAdapter().getView(0, null, list).performClick();
		CostDetailActivity d = next(a, CostDetailActivity.class);
		assertEquals("加油账目明细", text(d, R.id.title_center_tv));
		List<Map<String, Object>> oil = new ArrayList<>();
		for (Map<String, Object> c : costs())
			if (c.get("type").equals("001") && String.valueOf(c.get("stamp")).startsWith(text(a, R.id.curr_date_tv)))
				oil.add(c);
		// Newest first: for "yyyy-MM-dd HH:mm:ss" stamps, string order matches time order.
		oil.sort((x, y) -> String.valueOf(y.get("stamp")).compareTo(String.valueOf(x.get("stamp"))));
		ListView rows = d.findViewById(R.id.cost_detail_list);
		// Requiring at least one fuel record keeps an empty match from passing without checking
		// any row.
		waitFor(() -> rows.getAdapter().getCount() == oil.size() && oil.size() > 0);
		for (int i = 0; i < oil.size(); i++) {
			View r = rows.getAdapter().getView(i, null, rows);
			assertEquals(oil.get(i).get("fee") + "元", text(r.findViewById(R.id.cost_value)));
			assertEquals(oil.get(i).get("stamp"), text(r.findViewById(R.id.cost_time)));
		}
	}

	/** Adding a record from the report: the amount checks, the type grid, the stand-in stores it and the report shows it on return. */
	@Test
	public void addCostRecord() {
		ActivityController<CostReportActivity> rc = report();
		CostReportActivity a = rc.get();
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		waitFor(() -> text(a, R.id.month_or_year_type_total_cost_tv).equals(sum(null, month) + "元"));
		a.findViewById(R.id.title_right_butn).performClick();
		AccountAddActivity add = next(a, AccountAddActivity.class);
		EditText amount = add.findViewById(R.id.account_num_edt);
		// The save action is the view with the title bar's progress bar id.
		View save = add.findViewById(R.id.title_progress_bar);
		// Each bad amount is paired with its toast: empty, zero, and an amount with a decimal
		// comma, which the save refuses.
		String[] bad = { "", "0", "1,5" };
		String[] says = { "请先新增账单的数值", "账单的数值要大于0", "新增账单失败" };
		for (int i = 0; i < bad.length; i++) {
			amount.setText(bad[i]);
			save.performClick();
			assertEquals(says[i], toast());
		}
		GridView grid = add.findViewById(R.id.account_add_grid_view);
		// The grid cell at position 4 shows the ic_6_illgal image.
		assertEquals(R.drawable.ic_6_illgal, shadowOf(((ImageView) row(grid, 4).findViewById(R.id.item_img1)).getDrawable()).getCreatedFromResId());
		// Cell 11, the last type, is picked before saving; the saved record's type is checked as
		// 000 below.
		row(grid, 11).findViewById(R.id.item1).performClick();
		int before = costs().size();
		amount.setText("12.5");
		save.performClick();
		// The new record is appended, so it sits at the old size as index.
		waitFor(() -> costs().size() == before + 1);
		assertEquals("000", costs().get(before).get("type"));
		assertEquals(12.5, num(costs().get(before), "fee"), 0);
		// The cell shows the added amount with a plus sign.
		waitFor(() -> "+12.5".equals(text(row(grid, 11).findViewById(R.id.itme_count1))));

		add.finish();
		// Running the report through stop, restart and resume makes it query again on return, so
		// the total includes the 12.5.
		rc.pause().stop().restart().start().resume();
		waitFor(() -> text(a, R.id.month_or_year_type_total_cost_tv).equals(sum(null, month) + "元"));
		ListView list = a.findViewById(R.id.cost_report_list_view);
		// Row 11 is the 000 row and is expected to hold just the new record's 12.5.
		assertEquals("12.5", text(list.getAdapter().getView(11, null, list).findViewById(R.id.item_cost_value)));
	}
}
