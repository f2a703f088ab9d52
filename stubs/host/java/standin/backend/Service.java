// Stand-in for the dealer's telematics backend, service part: dealer and news, maintenance, car check, bookings, packages and orders (billing always
// unpaid), app update; and the outside services: weather, traffic-violation query, images, download.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.backend.Backend.*;

/**
 * Answers the app's service requests from seeded in-memory data instead of a live dealer system,
 * so every result follows from that data and the clock. Payment, weather, violation queries,
 * pictures and the update download are all produced here rather than fetched from an outside
 * service.
 */
final class Service {
	static void register() {
		API.put("fsNewsListByPageURL", Service::newsList);
		API.put("fsDetailInfoURL", (r, s) -> {
			Map<String, Object> d = new LinkedHashMap<>(m(db().get("dealer")));
			if (!s(d, "departId").equals(r.optString("departId")))
				throw new Flag(6);
			d.put("departImage", img(d.get("departImage")));
			return ok("data", d);
		});
		API.put("fsNewDetailURL", (r, s) -> {
			for (Map<String, Object> n : l(db().get("news")))
				if (s(n, "id").equals(r.optString("id")))
					return ok("data", map("title", n.get("title"), "content", n.get("content"), "newTime", n.get("newTime"), "isTop", n.get("isTop"),
							"imgContent", "", "imgLarge", img(n.get("img") + "_l.png"), "imgLittle", img(n.get("img") + "_s.png")));
			throw new Flag(6);
		});
		API.put("fsOBDComfirmlURL", (r, s) -> {
			for (Map<String, Object> f : l(car(who(r, s)).get("faults")))
				if (s(f, "obdId").equals(r.optString("obdId"))) {
					f.put("status", 1);
					return ok();
				}
			throw new Flag(6);
		});
		API.put("fsMaintanComfirmlURL", (r, s) -> {
			m(car(who(r, s)).get("maintain")).put("iscomfirmed", r.getInt("iscomfirmed"));
			return ok();
		});
		API.put("maintain_confirm_url", (r, s) -> {
			Map<String, Object> v = car(who(r, s)), mt = m(v.get("maintain"));
			mt.put("count", (int) d(mt, "count") + 1);
			mt.put("lastMileage", v.get("odometer"));
			mt.put("lastDate", fmt(now()));
			mt.put("iscomfirmed", 0);
			return ok();
		});
		API.put("fsMaintanRuleURL", (r, s) -> ok("data", rule(r.optString("carTypeId"))));
		API.put("fsVehicleSystemURL", Service::obdSystems);
		API.put("fsVehicleOBDPrevention", Service::obdRecords);
		API.put("fsMaintanceOrderURL", (r, s) -> book("maintain", r, s));
		API.put("fsOBDOrderURL", (r, s) -> book("repair", r, s));
		API.put("fsCouponDetailURL", Service::userPackage);
		API.put("fsCouponNewQueryURL", Service::packages);
		API.put("fsUploadOrderURL", Service::order);
		API.put("fsTradeRecordURL", Service::orderHistory);
		API.put("fsTradeDetailURL", Service::orderDetail);
		API.put("fsTradeCancelURL", (r, s) -> {
			Map<String, Object> o = findOrder(r.optString("orderId"));
			if ("1".equals(o.get("state")))
				throw new Flag(5);
			records("orders").remove(o);
			return ok();
		});
		// Always reports the payment as not successful, whatever order is asked about.
		API.put("fsAlipayResult", (r, s) -> new JSONObject().put("success", false));
		API.put("fsAlipay", Service::payPage);
		API.put("cheanApkUpdate", (r, s) -> {
			Map<String, Object> app = m(db().get("app"));
			return new JSONObject().put("des", app.get("des")).put("ver_code", s(app, "ver_code")).put("ver", app.get("ver"))
					.put("url", BASE + "/download/app-" + app.get("ver") + ".apk");
		});
		RAW.put("weather", Service::weather);
		RAW.put("peccancy", Service::peccancy);
		RAW.put("img", Service::image);
		RAW.put("download", Service::download);
	}

	static Map<String, Object> rule(String carTypeId) {
		Object rule = m(db().get("maintainRules")).get(carTypeId);
		if (rule == null)
			throw new Flag(6);
		return m(rule);
	}

	/** Next maintenance: row "count" of the rule's table (firstM, secondM, then every intervale km), or "days" after the last one. */
	static Map<String, Object> maintenance(Map<String, Object> v) {
		Map<String, Object> mt = m(v.get("maintain")), rule = rule(s(v, "carTypeId"));
		int count = (int) d(mt, "count");
		double due = count == 0 ? d(rule, "firstM") : d(rule, "secondM") + d(rule, "intervale") * (count - 1);
		double left = round(due - d(v, "odometer"), 1);
		double hours = round((time(s(mt, "lastDate")) + d(rule, "days") * DAY - now()) / 3600000.0, 1);
		int answered = (int) d(mt, "iscomfirmed");
		return map("iscomfirmed", answered, "maintainId", count + 1, "maintainName", "" + count,
				"needtoremind", (left < 500 || hours < 7 * 24) && answered != 1 ? 1 : 0, "remainMileage", left, "remainTime", hours);
	}

	/** Top news first, then newest first. */
	static Object newsList(JSONObject r, String session) throws Exception {
		if (!s(m(db().get("dealer")), "departId").equals(r.optString("departId")))
			throw new Flag(6);
		List<Map<String, Object>> news = new ArrayList<>(l(db().get("news")));
		news.sort(Comparator.comparing((Map<String, Object> n) -> d(n, "isTop")).thenComparing(n -> s(n, "newTime")).reversed());
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> n : news)
			rows.add(map("id", n.get("id"), "title", n.get("title"), "summary", n.get("summary"), "isTop", n.get("isTop"), "newTime", n.get("newTime"),
					"imgLarge", img(n.get("img") + "_l.png"), "imgLittle", img(n.get("img") + "_s.png")));
		return page(rows, r.optString("curPageNo", "1"), r.optString("pageSize", "10"));
	}

	/** The systems of the catalogue in which cars of this type have open faults (details come with the fault list below). */
	static Object obdSystems(JSONObject r, String session) throws Exception {
		List<String> faulty = new ArrayList<>();
		for (Map<String, Object> c : customers())
			if (s(car(c), "carTypeId").equals(r.optString("carTypeId")))
				for (Map<String, Object> f : l(car(c).get("faults")))
					if (d(f, "status") == 0)
						faulty.add(s(f, "obdSystem"));
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> sys : l(db().get("obdSystems")))
			if (faulty.contains(s(sys, "system_explain")))
				data.add(map("obd_id", sys.get("obd_id"), "system_explain", sys.get("system_explain"), "data", new ArrayList<>()));
		return ok("ischarged", false, "data", data);
	}

	/** The car's open faults in pages, with the fields of OBDDetail. */
	static Object obdRecords(JSONObject r, String session) throws Exception {
		Map<String, Object> c = who(r, session), v = car(c);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> f : l(v.get("faults")))
			if (d(f, "status") == 0) {
				Map<String, Object> row = new LinkedHashMap<>(f);
				for (String k : new String[] {"plateNumber", "unitNumber", "vin", "engineNo", "carTypeName", "carBrandName"})
					row.put(k, v.get(k));
				row.put("carTypeId", Long.parseLong(s(v, "carTypeId")));
				row.put("customerName", c.get("customerName"));
				row.put("tel", c.get("tel"));
				rows.add(row);
			}
		return page(rows, r.optString("curPageNo", "1"), r.optString("pageSize", "20"));
	}

	/** A booking for a later time is stored. */
	static Object book(String kind, JSONObject r, String session) throws Exception {
		Map<String, Object> v = car(who(r, session));
		if (time(r.getString("orderTime")) <= now())
			throw new Flag(5);
		records("bookings").add(map("kind", kind, "unitNumber", v.get("unitNumber"), "orderTime", r.getString("orderTime"),
				"orderContent", r.optString("orderContent", ""), "time", fmt(now())));
		return ok();
	}

	/** The customer's package until it expires; none or expired is flag 12. */
	static Object userPackage(JSONObject r, String session) throws Exception {
		Map<String, Object> p = m(who(r, session).get("package"));
		if (p == null || time(s(p, "expire")) < now())
			throw new Flag(12);
		Map<String, Object> sale = sale(s(p, "serviceId"));
		return ok("data", map("serviceName", sale.get("serviceName"), "serviceActiveTime", p.get("expire"), "serviceContent", sale.get("serviceDetail")));
	}

	static Map<String, Object> sale(String serviceId) {
		for (Map<String, Object> p : l(db().get("packages")))
			if (s(p, "serviceId").equals(serviceId))
				return p;
		throw new Flag(5);
	}

	/** The packages sold for the car type (none: an empty list). */
	static Object packages(JSONObject r, String session) throws Exception {
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> p : l(db().get("packages")))
			if (((List<?>) p.get("carTypeIds")).contains(r.optString("carTypeId")))
				rows.add(map("serviceId", p.get("serviceId"), "serviceName", p.get("serviceName"), "serviceDetail", p.get("serviceDetail"),
						"serviceImg", p.get("serviceImg"), "servicePrice", p.get("servicePrice")));
		return ok("imgPath", BASE + "/img/", "data", rows);
	}

	/** An unpaid order (state "0") priced from the packages. */
	static Object order(JSONObject r, String session) throws Exception {
		Map<String, Object> c = who(r, session);
		List<Object> items = new ArrayList<>();
		double fee = 0;
		for (int i = 0; i < r.getJSONArray("orderInfos").length(); i++) {
			JSONObject it = r.getJSONArray("orderInfos").getJSONObject(i);
			Map<String, Object> p = sale(it.optString("serviceId"));
			int num = it.optInt("serciceNum", it.optInt("serviceNum", 1));
			items.add(map("serviceId", p.get("serviceId"), "serviceNum", num));
			fee += d(p, "servicePrice") * num;
		}
		if (items.isEmpty())
			throw new Flag(5);
		String id = new SimpleDateFormat("yyyyMMddHHmmss").format(now()) + (records("orders").size() + 1);
		records("orders").add(map("orderId", id, "customerId", c.get("customerId"), "items", items, "fee", round(fee, 2),
				"time", fmt(now()), "state", "0", "deelId", "", "deelTime", "", "payType", 0));
		return ok("data", map("orderId", id));
	}

	static Map<String, Object> findOrder(String orderId) {
		for (Map<String, Object> o : records("orders"))
			if (s(o, "orderId").equals(orderId))
				return o;
		throw new Flag(6);
	}

	static String content(Map<String, Object> o) {
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> it : l(o.get("items")))
			b.append(b.length() > 0 ? "、" : "").append(sale(s(it, "serviceId")).get("serviceName")).append("×").append(it.get("serviceNum"));
		return b.toString();
	}

	/** The customer's orders by month, newest first. */
	static Object orderHistory(JSONObject r, String session) throws Exception {
		String id = s(who(r, session), "customerId");
		Map<String, List<Object>> months = new LinkedHashMap<>();
		List<Map<String, Object>> orders = new ArrayList<>(records("orders"));
		orders.sort(Comparator.comparing((Map<String, Object> o) -> s(o, "time")).reversed());
		for (Map<String, Object> o : orders)
			if (s(o, "customerId").equals(id))
				months.computeIfAbsent(s(o, "time").substring(0, 7), k -> new ArrayList<>()).add(map("orderId", o.get("orderId"),
						"orderContent", content(o), "state", o.get("state"), "time", o.get("time"), "fee", o.get("fee")));
		List<Object> data = new ArrayList<>();
		for (Map.Entry<String, List<Object>> e : months.entrySet())
			data.add(map("month", e.getKey(), "orders", e.getValue()));
		return ok("data", data);
	}

	/** The order's payment (empty while unpaid) and its packages. */
	static Object orderDetail(JSONObject r, String session) throws Exception {
		Map<String, Object> o = findOrder(r.optString("orderId"));
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> it : l(o.get("items"))) {
			Map<String, Object> p = sale(s(it, "serviceId"));
			items.add(map("serviceName", p.get("serviceName"), "serviceImg", img(p.get("serviceImg")), "serviceNum", it.get("serviceNum")));
		}
		return ok("data", map("orderId", o.get("orderId"), "deelId", o.get("deelId"), "deelTime", o.get("deelTime"), "payType", o.get("payType"),
				"commoiditys", items));
	}

	/** The pay page for the ciphered {systemId, orderId}; paying is not possible here: "完成" leads back for the result (unpaid), "返回商户" as failed. */
	static Object payPage(JSONObject r, String session) {
		String id = r.optString("orderId"), text;
		try {
			Map<String, Object> o = findOrder(id);
			text = "订单：" + id + "<br>" + content(o) + "<br>金额：¥" + String.format("%.2f", d(o, "fee"));
		}
		catch (Flag f) {
			text = "订单不存在：" + id;
		}
		return "<html><head><meta charset=\"utf-8\"><title>支付宝</title></head><body><p>" + text
				+ "</p><p>支付服务暂不可用，订单未支付。</p><a href=\"hnsgdh://backhome?orderId=" + id + "\">完成</a> <a href=\"hnsgdh://merchant?orderId=" + id
				+ "\">返回商户</a></body></html>";
	}

	/** /weather/<cityCode>.html: the day's weather worked out from the city's climate (seed "cities"), the code and the date. */
	static void weather(HttpExchange ex, String rest, String body) throws Exception {
		String code = rest.replace(".html", "");
		List<?> city = (List<?>) m(db().get("cities")).get(code);
		if (city == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		Calendar c = cal(now());
		// The sky and temperatures are computed from the city code and the date rather than
		// observed, so a city gets the same report for the whole day.
		int day = c.get(Calendar.DAY_OF_YEAR), kind = Math.abs((code + c.get(Calendar.YEAR) + day).hashCode()) % 4;
		double mean = ((Number) city.get(1)).doubleValue(), swing = ((Number) city.get(2)).doubleValue();
		int low = (int) Math.round(mean - swing * Math.cos(2 * Math.PI * (day - 15) / 365)) - 4 + kind % 2;
		int[] icons = {0, 1, 2, 7};
		String[] names = {"晴", "多云", "阴", "小雨"};
		JSONObject info = new JSONObject().put("city", city.get(0)).put("weather", names[kind]).put("temp1", low + "℃")
				.put("temp2", (low + 10 - 2 * kind) + "℃").put("img1", "d" + icons[kind] + ".gif").put("img2", "n" + icons[kind] + ".gif");
		send(ex, 200, JSON, new JSONObject().put("weatherinfo", info).toString().getBytes(UTF_8));
	}

	/** POST /peccancy (form carnumber, carcode = VIN or its tail, cardrivenumber = engine number or its tail): XML records. */
	static void peccancy(HttpExchange ex, String rest, String body) throws Exception {
		Map<String, String> f = query(body);
		// Violations come from the seeded car records, matched on the plate and the tail of the
		// VIN or engine number, not from a traffic authority.
		Map<String, Object> c = find("plateNumber", f.get("carnumber"));
		String vin = f.getOrDefault("carcode", ""), engine = f.getOrDefault("cardrivenumber", "");
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><QueryResult>");
		if (c == null || !(!vin.isEmpty() && s(car(c), "vin").endsWith(vin) || !engine.isEmpty() && s(car(c), "engineNo").endsWith(engine)))
			x.append("<ErrorCode>1</ErrorCode><ErrMessage>车辆信息有误，请核对车牌号、车架号和发动机号</ErrMessage>");
		else {
			x.append("<ErrorCode>0</ErrorCode><ErrMessage></ErrMessage>");
			for (Map<String, Object> v : l(car(c).get("violations"))) {
				x.append("<ViolationRecord>");
				for (Map.Entry<String, Object> e : v.entrySet())
					x.append('<').append(e.getKey()).append('>').append(String.valueOf(e.getValue()).replace("&", "&amp;").replace("<", "&lt;"))
							.append("</").append(e.getKey()).append('>');
				x.append("</ViolationRecord>");
			}
		}
		send(ex, 200, "text/xml; charset=UTF-8", x.append("</QueryResult>").toString().getBytes(UTF_8));
	}

	/** /img/<name>.png: a solid picture whose colour follows from the name, for the pictures the data names (else 404). */
	static void image(HttpExchange ex, String rest, String body) throws Exception {
		List<String> held = new ArrayList<>(List.of(s(m(db().get("dealer")), "departImage")));
		for (Map<String, Object> c : customers())
			held.add(s(car(c), "modelImage"));
		for (Map<String, Object> p : l(db().get("packages")))
			held.addAll(Arrays.asList(s(p, "serviceImg").split(",")));
		for (Map<String, Object> n : l(db().get("news")))
			held.addAll(List.of(n.get("img") + "_l.png", n.get("img") + "_s.png"));
		if (!held.contains(rest)) {
			send(ex, 404, "text/plain", "no such picture".getBytes(UTF_8));
			return;
		}
		BufferedImage im = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[240 * 160];
		// Each picture is a single flat colour chosen from its name, so screens get placeholders
		// rather than real photos.
		Arrays.fill(px, Color.HSBtoRGB(Math.abs(rest.hashCode() % 360) / 360f, 0.45f, 0.85f));
		im.setRGB(0, 0, 240, 160, px, 0, 240);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	/** /download/<file>: the update package ("size" bytes), honouring "Range: bytes=N-". */
	static void download(HttpExchange ex, String rest, String body) throws Exception {
		int size = (int) d(m(db().get("app")), "size");
		byte[] all = new byte[size];
		for (int i = 0; i < size; i++)
			all[i] = (byte) (i * 31 + rest.length());
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
		if (from >= size) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		if (range != null)
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
		send(ex, range == null ? 200 : 206, "application/vnd.android.package-archive", Arrays.copyOfRange(all, from, size));
	}
}
