/*
 * Drives the service-package screen end to end, each test changing Backend records before opening
 * it so the screen reads the changed data. packages() logs in, opens the screen from the service
 * tab and waits for its first query to finish; click() and child() read rows of the lists the
 * screens build. The tests cover the current package with its expiry reminder, ordering a package
 * and a payment that leaves the order unpaid, the monthly order history with cancelling, and the
 * cases of no package, nothing for sale and a car without a type.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.next;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrizo.fourservice.activity.subActivity.AlipayChargeActivity;
import com.galrizo.fourservice.activity.subActivity.CouponActivity;
import com.galrizo.fourservice.activity.subActivity.OrderPayActivity;
import com.galrizo.fourservice.activity.subActivity.PicScanActivity;
import com.galrizo.fourservice.activity.subActivity.TradeRecordActivity;
import com.galrizo.fourservice.appengine.Connect;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.view.ProgressManager;

import standin.backend.Backend;

/** V5 service packages, orders and paying (notes/service.md J10–J17, §2): billing stays unpaid. */
public class PackageTest extends ServiceSupport {
	/**
	 * The title progress bar turning GONE marks the package query as answered, so every text view
	 * read afterwards already holds its result.
	 */
	static CouponActivity packages(String login, String pwd) {
		CouponActivity c = open(login, pwd, R.id.radio_service, R.id.butn_suit_center, CouponActivity.class);
		until(() -> c.findViewById(R.id.title_progress_bar).getVisibility() == View.GONE);
		return c;
	}

	static void click(ListView list, int row) {
		// The row view comes fresh from the adapter (null convertView), and the row index doubles
		// as the item id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	static String child(ExpandableListView list, int i) {
		// Only group 0, the first month, is read; its children are maps, joined as "title |
		// state", e.g. "…×1 | ￥699.0  待付款".
		Map<?, ?> row = (Map<?, ?>) list.getExpandableListAdapter().getChild(0, i);
		return row.get("title") + " | " + row.get("state");
	}

	/** J10, J11: the current package, ending within the week, with its reminder. */
	@Test
	public void currentPackageWithItsExpiryReminder() {
		CouponActivity c = packages("zhangsan", "123456");
		// The expiry is taken from the customer's record, so the expected reminder text follows
		// whatever date the backend holds.
		String expire = String.valueOf(map(Backend.customer("zhangsan"), "package").get("expire"));
		assertEquals("尊敬的张三|华通|华通A6 2.0T", text(c, R.id.user_tv) + "|" + text(c, R.id.coupon_car_model_tv) + "|" + text(c, R.id.coupon_carinfo));
		assertEquals("您购买的套餐将于" + expire + "到期，为了不影响您的正常使用，建议您提前续费！", text(c, R.id.user_conpon_info_tv));
		assertEquals("基础套餐全部服务，另含远程体检和警情推送。", text(c, R.id.coupon_hint_tv));
		// The expiry reminder dialog must be up as well as the text.
		alert("您的车圣套餐马上就要过期了");
	}

	/** J12–J16: browse, a package's detail and picture, order the one shown, pay on the billing stand-in's page: unpaid. */
	@Test
	public void orderTheChosenPackageAndPayingLeavesItUnpaid() throws Exception {
		CouponActivity c = packages("zhangsan", "123456");
		// The reminder raised on opening is closed before buying.
		alert("马上就要过期").dismiss();
		c.findViewById(R.id.coupon_buy_butn).performClick();
		until(() -> find(R.id.coupone_list_view) != null);
		ListView list = (ListView) find(R.id.coupone_list_view);
		// Three packages are offered, the first priced at 199.0.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("￥199.0", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.coupon_value_tv)).getText().toString());

		// Row 0 opens the first package's detail; back closes it before row 1 is opened.
		click(list, 0);
		assertTrue(text(R.id.counpon_title_tv).startsWith("车圣基础套餐"));
		find(R.id.title_back_butn).performClick();
		click(list, 1);
		assertEquals("车圣安心套餐\n价格：￥399.0", text(R.id.counpon_title_tv));
		find(R.id.pop_title_img).performClick();
		// Tapping the detail's picture opens the picture screen on that package's first image
		// path.
		PicScanActivity pic = next(c, PicScanActivity.class);
		assertTrue(pic.getIntent().getStringExtra("picPath").endsWith("/img/pkg2.png"));
		until(() -> ((ImageView) pic.findViewById(R.id.pic_scan_img)).getDrawable() != null);

		// The buy button of the open detail orders the package shown, so the order holds serviceId
		// 2 once.
		find(R.id.coupon_buy_butn).performClick();
		OrderPayActivity pay = next(c, OrderPayActivity.class);
		// The new order is the first record in orders.
		Map<String, Object> order = Backend.records("orders").get(0);
		assertEquals("[{serviceId=2, serviceNum=1}]", order.get("items").toString());
		ListView items = (ListView) pay.findViewById(R.id.order_item_list);
		assertEquals("车圣安心套餐", ((TextView) items.getAdapter().getView(0, null, items).findViewById(R.id.coupon_name_tv)).getText().toString());
		assertEquals("￥399.0", text(pay, R.id.coupon_pay_count));
		// The first picture of the package's list (pkg2.png,pkg2b.png) shows.
		until(() -> items.getChildCount() > 0 && ((ImageView) items.getChildAt(0).findViewById(R.id.coupon_img)).getDrawable() != null);

		pay.findViewById(R.id.coupon_buy_butn).performClick();
		AlipayChargeActivity ali = next(pay, AlipayChargeActivity.class);
		// the page the web view is sent to (a POST of the ciphered order), and its links back to the app
		String page = Connect.getFromCipherConnectionSession(ali.getString(R.string.fsAlipay),
				"{\"systemId\":\"CSZS0001\",\"orderId\":\"" + order.get("orderId") + "\"}", null);
		// Each find() moves to the next app-scheme link on the page: the first is the "完成" link,
		// the second the "返回商户" link, so the two calls must stay in this order.
		Matcher link = Pattern.compile("href=\"(hnsgdh://[^\"]+)\"").matcher(page);
		WebView web = (WebView) ali.findViewById(R.id.charge_web_view);
		link.find();
		// Calling the client's shouldOverrideUrlLoading stands for a tap on that link inside the
		// web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)); // 完成: back for the result
		until(() -> ali.findViewById(R.id.pay_fail_view).getVisibility() == View.VISIBLE); // the pay result said unpaid
		assertEquals(View.GONE, ali.findViewById(R.id.pay_success_view).getVisibility());
		link.find();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)); // 返回商户: failed
		// The link was handled by the app, not loaded into the web view.
		assertNotEquals(link.group(1), shadowOf(web).getLastLoadedUrl());

		ali.findViewById(R.id.title_back_butn).performClick();
		// Back returns to the package screen with the pay result.
		Intent back = shadowOf(ali).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), back.getComponent().getClassName());
		// The default of true makes a missing extra fail here, so the extra must be present and
		// false.
		assertFalse(back.getBooleanExtra("payedResult", true));
		// State "0" means the order stays unpaid in the backend.
		assertEquals("0", Backend.records("orders").get(0).get("state"));
	}

	/** J17: order history by month, a paid order's detail, cancelling an unpaid one; no reminder with a month left. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void orderHistoryShowsDetailAndCancelsAnUnpaidOrder() {
		// A far-off expiry means no expiry reminder on opening.
		map(Backend.customer("zhangsan"), "package").put("expire", "2099-01-01 00:00:00");
		List<Map<String, Object>> orders = Backend.records("orders");
		// Map.of is immutable; the HashMap copy lets the record be changed in place. P1 is paid
		// (state "1", with a trade number).
		orders.add(new java.util.HashMap<>(Map.of("orderId", "P1", "customerId", 10001, "items", List.of(Map.of("serviceId", "1", "serviceNum", 1)),
				"fee", 199.0, "time", "2024-05-02 10:00:00", "state", "1", "deelId", "ALI2024050201", "deelTime", "2024-05-02 10:05:00", "payType", 1)));
		// U2 is unpaid (state "0", no trade number) in the same month, so both fall in one group.
		orders.add(new java.util.HashMap<>(Map.of("orderId", "U2", "customerId", 10001, "items", List.of(Map.of("serviceId", "3", "serviceNum", 1)),
				"fee", 699.0, "time", "2024-05-20 09:00:00", "state", "0", "deelId", "", "deelTime", "", "payType", 0)));
		CouponActivity c = packages("zhangsan", "123456");
		// Passes when no dialog was ever raised or the last one is closed.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());

		c.findViewById(R.id.title_right_butn).performClick();
		TradeRecordActivity t = next(c, TradeRecordActivity.class);
		ExpandableListView list = (ExpandableListView) t.findViewById(R.id.trade_explist);
		until(() -> list.getExpandableListAdapter() != null);
		assertEquals("2024-05", ((Map<?, ?>) list.getExpandableListAdapter().getGroup(0)).get("month"));
		// Within the month the later order comes first: U2 before P1.
		assertEquals("2024-05-20 09:00:00  车圣尊享套餐×1 | ￥699.0  待付款", child(list, 0));
		assertEquals("2024-05-02 10:00:00  车圣基础套餐×1 | ￥199.0  已付款", child(list, 1));
		// A title of two lines leaves room for the fee and state below it.
		until(() -> list.getChildCount() > 1 && list.getChildAt(1).getHeight() > 0);
		// Child 0 of the list is the month header, so child 1 is the first order row.
		View row = list.getChildAt(1);
		TextView title = row.findViewById(android.R.id.text1), fee = row.findViewById(android.R.id.text2);
		// The title wraps to two lines, and the fee line must still fit inside the row's height.
		assertEquals(2, title.getLineCount());
		assertTrue(fee.getHeight() >= fee.getLineHeight() && fee.getBottom() <= row.getHeight());

		// Flat position 2 is the second order under the expanded month (header 0, U2 1, P1 2).
		list.performItemClick(null, 2, 0);
		AlertDialog paid = alert("订单编号：P1");
		assertTrue(String.valueOf(shadowOf(paid).getMessage()).contains("交易编号：ALI2024050201"));
		// A paid order's dialog hides the cancel button.
		assertEquals(View.GONE, paid.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility()); // nothing to cancel
		paid.dismiss();
		list.performItemClick(null, 1, 0);
		// U2's dialog cancels it through the positive button.
		alert("订单编号：U2").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("订单取消成功");
		// The cancelled order leaves the month and the backend list, one order remaining.
		until(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
		assertEquals(1, orders.size());
	}

	/** No package (flag 12), nothing for sale for the car type (the dealer's phone), and a car without a type (query refused). */
	@Test
	public void noPackageNothingForSaleAndNoCarType() {
		// No package lists that car type id afterwards, so the purchase list for this user comes
		// back empty.
		for (Map<String, Object> p : Backend.records("packages"))
			((List<?>) p.get("carTypeIds")).remove("202");
		CouponActivity c = packages("lisi", "654321");
		// Without a package the info line and a toast say so.
		assertTrue(text(c, R.id.user_conpon_info_tv).startsWith("未查询到您当前的套餐信息"));
		assertEquals("您的套餐已过期或尚未订购", ShadowToast.getTextOfLatestToast());

		c.findViewById(R.id.coupon_buy_butn).performClick();
		until(() -> find(R.id.describe) != null);
		// Nothing for sale shows a dialog with the service number; confirming dials it.
		assertEquals("您对应的服务机构没有套餐,建议您拨打客服电话:400-123-4567", text(R.id.describe));
		find(R.id.positiveButton).performClick();
		until(() -> shadowOf(c).peekNextStartedActivity() != null);
		// The number is dialled with digits only, the dashes dropped.
		assertEquals("tel:4001234567", shadowOf(c).getNextStartedActivity().getDataString());

		// Emptying the car type id in the app's user model makes the buy query stop early with a
		// toast, leaving no progress shown and no list.
		SysModel.USERINFO.getVehicle().setCarTypeId("");
		c.findViewById(R.id.coupon_buy_butn).performClick();
		waitToast("未获取到车辆信息");
		assertFalse(ProgressManager.isProgressShowing());
		assertNull(find(R.id.coupone_list_view));
	}
}
