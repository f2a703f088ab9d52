/*
 * Checks the car check screen against the fault list held by the Backend customer's vehicle. A
 * battery fault is added to that list before login, so the first check sees one more faulty group;
 * it is removed before a second check, whose history comparison must then list both scores. check
 * opens the screen from the car tab, rows flattens a list's texts with "|" between them, and click
 * fires an item click on a freshly built row view.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.ExaminationActivity;

import standin.backend.Backend;

/** V3 the car check and its history (notes/service.md J6, J7). */
public class CarCheckTest extends ServiceSupport {
	static ExaminationActivity check(MainActivity main) {
		ExaminationActivity e = open(main, R.id.radio_car, R.id.tabcar_examination_butn, ExaminationActivity.class);
		// The result view becomes visible once the score and the item list are filled.
		until(() -> e.findViewById(R.id.exam_result_view).getVisibility() == View.VISIBLE);
		return e;
	}

	/** Each row's text of a list, one view per row. */
	static String rows(ListView list, int textId) {
		StringBuilder b = new StringBuilder();
		// Each row view is built anew from the adapter, so rows outside the visible area count
		// too; two rows a and b give "a|b".
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			b.append(i > 0 ? "|" : "").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText());
		return b.toString();
	}

	static void click(ListView list, int row) {
		// The row index is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void carCheckGroupsTheCarsFaultsScoresThemAndComparesWithTheLastCheck() {
		// This is the live fault list of the customer's vehicle; changing it changes what later
		// checks are given.
		List<Map<String, Object>> faults = (List<Map<String, Object>>) map(Backend.customer("zhangsan"), "vehicle").get("faults");
		// Map.of maps refuse changes, so the fault is wrapped in a HashMap, which can be changed.
		Map<String, Object> battery = new HashMap<>(Map.of("obdId", 3, "obdCode", "B1318", "obdExplain", "蓄电池电压过低", "obdSystem", "车身电气系统",
				"firstObdTime", "2024-01-01 08:00:00", "lastObdTime", "2024-01-01 08:00:00", "status", 0));
		faults.add(battery);
		// Login comes after the fault is added, so the first check includes it.
		MainActivity main = main("zhangsan", "123456");
		ExaminationActivity e = check(main);

		// engine, brake and body-electric faults: three groups
		assertEquals("40", text(e, R.id.exam_ratting_tv));
		assertEquals("车辆状况糟糕", text(e, R.id.exam_car_state_tv));
		// A score of 40 shows as two stars.
		assertEquals(2f, ((RatingBar) e.findViewById(R.id.exam_rattingbar)).getRating(), 0);
		ListView result = (ListView) e.findViewById(R.id.check_result_item_list);
		assertEquals("发动机系统|变速箱系统|安全系统|刹车系统|其它事项", rows(result, R.id.item_name_tv));
		// The battery's body-electric fault lands in row 4, as the click below checks.
		assertEquals("1个异常|正常|正常|1个异常|1个异常", rows(result, R.id.item_value_tv));

		// Row 0 opens a detail list with one sentence per fault, built from the plate, the reason
		// and the system.
		click(result, 0);
		assertEquals("您的爱车京A12345检测到故障。故障原因：1缸检测到失火;故障系统为：发动机系统", rows((ListView) find(R.id.error_list), R.id.item_value_tv));
		find(R.id.title_back_butn).performClick();
		click(result, 4);
		String other = rows((ListView) find(R.id.error_list), R.id.item_value_tv);
		// The absence of "|" means the detail list has exactly one row.
		assertTrue(other, !other.contains("|") && other.contains("蓄电池电压过低") && other.endsWith("故障系统为：车身电气系统"));
		find(R.id.title_back_butn).performClick();
		click(result, 1);
		// A group without faults opens no list and only shows a toast.
		waitToast("本项体检正常");

		// the battery is seen to; the next check compares with this one
		faults.remove(battery);
		// Going back and checking again makes a second check, which becomes the newest history
		// entry.
		e.findViewById(R.id.title_back_butn).performClick();
		ExaminationActivity again = check(main);
		// With one faulty group fewer the score goes from 40 to 60.
		assertEquals("60", text(again, R.id.exam_ratting_tv));
		again.findViewById(R.id.exam_his_compare_butn).performClick();
		until(() -> again.findViewById(R.id.top_pop_window_view).getVisibility() == View.VISIBLE);
		// The history lists the older check first: 40, then 60.
		assertEquals("40|60", rows((ListView) again.findViewById(R.id.pop_his_list), R.id.exame_hist_ratting_value_tv));
	}
}
