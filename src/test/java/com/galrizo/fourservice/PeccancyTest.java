/*
 * Drives the traffic-violation screen: texts() joins several TextViews' text with "|" for one
 * assertion, and edit() opens a form row's input screen, types a value and confirms it with the
 * title's right button. One test leaves the screen while its query runs, then reopens it and
 * checks the form filled from the car, the two listed violations and a violation's detail. The
 * other checks that the plate is required, that an empty entry keeps the old value, and the
 * answers for a car without violations and for wrong car data.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.PeccancyActivity;

import standin.backend.Backend;

/** V4 traffic violations (notes/service.md J8) from the violation-service stand-in. */
public class PeccancyTest extends ServiceSupport {
	static String texts(android.view.View root, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
		return b.toString();
	}

	/**
	 * Clicking the row opens the input screen; find() looks it up as the current screen.
	 */
	static void edit(PeccancyActivity p, int row, String value) {
		p.findViewById(row).performClick();
		((EditText) find(R.id.input_edt)).setText(value);
		find(R.id.title_right_butn).performClick();
	}

	/** Left while its query runs, the screen shows no answer; opened again, the query fills from the car and lists its violations. */
	@Test
	public void queryFilledFromTheCarListsItsViolationsWithDetail() {
		MainActivity main = main("zhangsan", "123456");
		PeccancyActivity left = open(main, R.id.radio_service, R.id.peccancy_butn, PeccancyActivity.class);
		left.findViewById(R.id.pecc_query_butn).performClick();
		// Back while the query runs, then waitIdle lets its answer arrive: no list may appear for
		// the closed screen.
		left.findViewById(R.id.title_back_butn).performClick();
		waitIdle();
		assertNull(find(R.id.pecca_list));

		PeccancyActivity p = open(main, R.id.radio_service, R.id.peccancy_butn, PeccancyActivity.class);
		// Plate, engine number, frame number and phone come from the logged-in user's car.
		assertEquals("京A12345|EA2013520|LHT1A2B3C4D500001|13800000001",
				texts(p.getWindow().getDecorView(), R.id.perc_license, R.id.pecc_enginnum, R.id.pecc_car_frame_tv, R.id.pecc_phone_num));
		p.findViewById(R.id.pecc_query_butn).performClick();
		until(() -> find(R.id.pecca_list) != null);
		ListView list = (ListView) find(R.id.pecca_list);
		assertEquals(2, list.getAdapter().getCount());
		int[] row = {R.id.pecca_name, R.id.pecca_money, R.id.pecca_state};
		assertEquals("机动车违反禁令标志指示的|罚100元|未处理", texts(list.getAdapter().getView(0, null, list), row));
		assertEquals("机动车不按规定车道行驶的|罚100元|已处理", texts(list.getAdapter().getView(1, null, list), row));

		// Tapping row 0 opens that violation's detail, read through any of its views' root.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("100|北四环中路健翔桥|机动车违反禁令标志指示的|1101080011223344|1344|北京|未处理|3分", texts(find(R.id.pecc_score).getRootView(),
				R.id.perc_money_tv, R.id.pecc_address, R.id.pecc_reason, R.id.pecc_archev, R.id.pecc_code, R.id.pecc_belong_to, R.id.pecc_state, R.id.pecc_score));
		// Only the time of day is fixed; the date part is matched by pattern.
		assertTrue(text(R.id.pecc_time).matches("\\d{4}-\\d\\d-\\d\\d 08:32:00"));
	}

	/** A car without a plate: the plate is required; a query for a clean car, and one the service refuses. */
	@Test
	public void queryNeedsThePlateAndShowsTheServicesAnswers() {
		// The plate is blanked in the backend before login, so the form starts without one.
		map(Backend.customer("lisi"), "vehicle").put("plateNumber", "");
		PeccancyActivity p = open("lisi", "654321", R.id.radio_service, R.id.peccancy_butn, PeccancyActivity.class);
		p.findViewById(R.id.pecc_query_butn).performClick();
		waitToast("请先填写必要的查询条件");

		// The backend and the form both get the plate the violation service answers for.
		map(Backend.customer("lisi"), "vehicle").put("plateNumber", "京B67890"); // the plate the violation service knows
		edit(p, R.id.car_license_view, "京B67890");
		// Confirming an empty input leaves the previous plate in place.
		edit(p, R.id.car_license_view, ""); // an empty entry keeps the value
		assertEquals("京B67890", text(p, R.id.perc_license));
		p.findViewById(R.id.pecc_query_butn).performClick();
		waitToast("未查询到违章信息");

		// Wrong engine and frame numbers make the violation service refuse the query.
		edit(p, R.id.engin_num_view, "EA0000000");
		edit(p, R.id.carfram_view, "LHT0000000000000");
		p.findViewById(R.id.pecc_query_butn).performClick();
		waitToast("车辆信息有误，请核对车牌号、车架号和发动机号");
	}
}
