// Stand-in for the dealer's telematics backend, car data part: track points made from the stored trips, vehicle state, last position, trips and their
// statistics, oil rank, costs, alarms and oil prices.
package standin.backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.backend.Backend.*;

/**
 * Registers car-data handlers on Backend's API table and derives readings from each vehicle's
 * stored trips. track, which Backend.reset runs for each car, sorts the trips by start, samples
 * each path every 30 s into the vehicle's "track" list, and writes each trip's end, mile and the
 * odometer. lastPoint, running, state and the speed statistics read that list. For example, a
 * 10-minute trip with 3 path points gives 21 samples with f running from 0 to 2, and the first 10
 * fall on the first segment. A point's speed is the segment length times the segment count over
 * the trip's hours: a 5 km segment with 2 segments over 10 minutes gives 5 × 2 × 6 = 60 km/h.
 * Cost, alarm and trip queries keep records whose time lies in the half-open range [from, to).
 */
final class CarData {
	/** Fee type codes of the cost records and the reply field of each. */
	static final Map<String, String> FEES = new LinkedHashMap<>();

	static {
		String[] pairs = {"001", "oilFee", "002", "washFee", "003", "parkFee", "004", "maintainFee", "005", "illegalFee", "006", "repairFee",
				"007", "insuranceFee", "008", "decorateFee", "009", "crossFee", "010", "loanFee", "011", "applianceFee", "000", "otherFee"};
		for (int i = 0; i < pairs.length; i += 2)
			FEES.put(pairs[i], pairs[i + 1]);
	}

	static void register() {
		API.put("fsVehicleInfoURLV2", CarData::vehicle);
		API.put("fsLastGpsinfoURL", CarData::lastGps);
		API.put("fsCarUsageInfolURL", CarData::usage);
		API.put("vehicleGetMileageDetaillURL", CarData::tripDetail);
		API.put("fsVehicleDeleteDetail", (r, s) -> {
			List<String> ids = List.of(r.getString("ids").split(","));
			if (!l(car(who(r, s)).get("trips")).removeIf(t -> ids.contains(s(t, "id"))))
				throw new Flag(6);
			return ok();
		});
		API.put("fsgetOilRankCommand", CarData::oilRank);
		API.put("compreInfo_url", CarData::summary);
		API.put("fsFeeQueryURL", CarData::costTotals);
		API.put("fsFeeDetailURL", CarData::costDetail);
		API.put("fsFeeRecordeURL", (r, s) -> {
			double fee = r.optDouble("fee", 0);
			if (!(fee > 0) || !FEES.containsKey(r.optString("type")))
				throw new Flag(5);
			l(who(r, s).get("costs")).add(map("type", r.getString("type"), "fee", fee, "stamp", fmt(now())));
			return ok();
		});
		API.put("fsAlarmQueryURL", CarData::alarms);
		API.put("user_oil_query_url", (r, s) -> {
			Map<String, Object> c = who(r, s);
			return ok("data", map("oilType", car(c).get("oilType"), "oilPrice", c.get("oilPrice")));
		});
		API.put("province_oil_query_url", (r, s) -> {
			Object prices = m(db().get("provinceOil")).get(r.optString("provinceName").replaceAll("(省|市|自治区|特别行政区)$", ""));
			if (prices == null)
				throw new Flag(6);
			return ok("data", prices);
		});
		API.put("oil_user_upload_url", (r, s) -> Account.edit(m(who(r, s).get("oilPrice")), r.getJSONObject("data")));
		API.put("fsOilCorrectURL", (r, s) -> {
			who(r, s);
			Map<String, Object> rec = m(plain(r));
			rec.put("time", fmt(now()));
			records("corrections").add(rec);
			return ok();
		});
	}

	/** Track points every 30 s along each trip's path (its points reached at equal time steps); trip end, mile and odometer. */
	@SuppressWarnings("unchecked")
	static void track(Map<String, Object> v) {
		List<Map<String, Object>> trips = l(v.get("trips")), pts = new ArrayList<>();
		trips.sort(Comparator.comparingLong(t -> time(s(t, "start"))));
		double odo = d(v, "mileage");
		for (Map<String, Object> t : trips) {
			List<List<Number>> path = (List<List<Number>>) t.get("path");
			long start = time(s(t, "start")), span = (long) (d(t, "minutes") * 60000);
			int n = path.size() - 1;
			for (long at = 0; at <= span; at += 30000) {
				double f = (double) at / span * n;
				int i = Math.min(n - 1, (int) f);
				List<Number> a = path.get(i), b = path.get(i + 1);
				double lon = a.get(0).doubleValue() + (b.get(0).doubleValue() - a.get(0).doubleValue()) * (f - i);
				double lat = a.get(1).doubleValue() + (b.get(1).doubleValue() - a.get(1).doubleValue()) * (f - i);
				double dir = Math.toDegrees(Math.atan2((b.get(0).doubleValue() - a.get(0).doubleValue()) * Math.cos(Math.toRadians(lat)),
						b.get(1).doubleValue() - a.get(1).doubleValue()));
				pts.add(map("tripId", t.get("id"), "time", start + at, "gpsTime", fmt(start + at), "lon", round(lon, 6), "lat", round(lat, 6),
						"speed", round(km(a, b) * n * 3600000.0 / span, 1), "direction", (int) (dir + 360) % 360));
			}
			double len = 0;
			for (int i = 0; i < n; i++)
				len += km(path.get(i), path.get(i + 1));
			odo += len;
			t.put("end", fmt(start + span));
			t.put("mile", round(len, 1));
		}
		v.put("track", pts);
		v.put("odometer", round(odo, 1));
	}

	static double km(List<Number> a, List<Number> b) {
		double dx = (b.get(0).doubleValue() - a.get(0).doubleValue()) * 111.32 * Math.cos(Math.toRadians(a.get(1).doubleValue()));
		double dy = (b.get(1).doubleValue() - a.get(1).doubleValue()) * 110.57;
		return Math.sqrt(dx * dx + dy * dy);
	}

	static Map<String, Object> lastPoint(Map<String, Object> v) {
		List<Map<String, Object>> pts = l(v.get("track"));
		if (pts.isEmpty())
			throw new Flag(6);
		return pts.get(pts.size() - 1);
	}

	static Map<String, Object> lastTrip(Map<String, Object> v) {
		List<Map<String, Object>> trips = l(v.get("trips"));
		return trips.isEmpty() ? null : trips.get(trips.size() - 1);
	}

	/** Driving while the newest point is under a minute old. */
	static boolean running(Map<String, Object> v) {
		return now() - d(lastPoint(v), "time") < 60000 && d(lastPoint(v), "speed") > 0;
	}

	/** State codes of PromptUtil.statePrompt: 23 engine off, 22 + 25 armed and locked, 21 not locked. */
	static String state(Map<String, Object> v) {
		return (running(v) ? "" : "23,") + (Boolean.TRUE.equals(v.get("locked")) ? "22,25" : "21");
	}

	/** An online terminal reports now; an offline one last reported with its newest point. */
	static String gpsTime(Map<String, Object> v) {
		return Boolean.TRUE.equals(v.get("online")) ? fmt(now()) : s(lastPoint(v), "gpsTime");
	}

	static List<Map<String, Object>> trips(Map<String, Object> v, long from, long to) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> t : l(v.get("trips")))
			if (time(s(t, "start")) >= from && time(s(t, "start")) < to)
				r.add(t);
		return r;
	}

	static double sum(List<Map<String, Object>> rows, String k) {
		double r = 0;
		for (Map<String, Object> t : rows)
			r += d(t, k);
		return round(r, 2);
	}

	/** Newest trip, odometer and state, and the maintenance due from the rule of the car type. */
	static Object vehicle(JSONObject r, String session) throws Exception {
		Map<String, Object> v = car(who(r, session)), t = lastTrip(v);
		int open = 0;
		for (Map<String, Object> f : l(v.get("faults")))
			open += d(f, "status") == 0 ? 1 : 0;
		return ok("obdCount", open,
				"driveInfo", t == null ? map() : map("fireAddress", t.get("from"), "fireTime", t.get("start"), "flameOutAddress", t.get("to"),
						"flameOutTime", t.get("end"), "mile", s(t, "mile"), "oil", t.get("oil"), "brakeTime", t.get("brakeTime")),
				"gpsInfo", map("gpsTime", gpsTime(v), "mileage", v.get("odometer"), "oilRemain", (int) d(v, "fuel"), "vehicleState", state(v)),
				"maintenanceInfo", Service.maintenance(v));
	}

	/** The newest track point, with the terminal's readings. */
	static Object lastGps(JSONObject r, String session) throws Exception {
		Map<String, Object> v = car(who(r, session)), p = lastPoint(v), t = lastTrip(v);
		boolean run = running(v);
		double speed = run ? d(p, "speed") : 0;
		Map<String, Object> data = map("unitNumber", v.get("unitNumber"), "historyId", l(v.get("track")).size(), "lon", p.get("lon"),
				"lat", p.get("lat"), "direction", p.get("direction"), "speed", speed, "gpsTime", gpsTime(v), "stamp", fmt(now()),
				"mileage", v.get("odometer"), "referencePosition", t == null || run ? "" : t.get("to"), "vehicleState", state(v),
				"oilContent", v.get("fuel"), "oilRemain", v.get("fuel"), "engineSpeed", run ? (int) (800 + speed * 25) : 0,
				"oilHour", t == null ? 0 : round(d(t, "oil") * 60 / d(t, "minutes"), 2),
				"oilAve", t == null || d(t, "mile") == 0 ? 0 : round(d(t, "oil") * 100 / d(t, "mile"), 2));
		data.putAll(m(v.get("obd")));
		return ok("data", data);
	}

	/** The trips: type 3 all, 0 the trips of a day ("time" yyyy-MM-dd, default today), 2 one row per day of a month; 4 is the period totals below. */
	static Object usage(JSONObject r, String session) throws Exception {
		Map<String, Object> v = car(who(r, session));
		int type = r.optInt("type");
		if (type == 4)
			return stats(v, r.optInt("tag"));
		String when = r.optString("time", "");
		long at = when.isEmpty() ? now() : time(when);
		List<Map<String, Object>> rows = new ArrayList<>();
		if (type == 2) {
			Calendar c = cal(monthStart(at));
			for (int day = 1; c.get(Calendar.DAY_OF_MONTH) == day && c.getTimeInMillis() <= now(); day++, c.add(Calendar.DAY_OF_MONTH, 1)) {
				long from = c.getTimeInMillis();
				List<Map<String, Object>> ts = trips(v, from, from + DAY);
				rows.add(map("id", Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(c.getTime())), "index", day - 1, "time", day,
						"mile", sum(ts, "mile"), "oil", sum(ts, "oil"), "brakeTime", "" + (int) sum(ts, "brakeTime"), "fireTime", fmt(from),
						"fireAddress", "", "flameOutTime", fmt(from + DAY - 1000), "flameOutAddress", "", "ischecked", false));
			}
		}
		else {
			List<Map<String, Object>> ts = type == 0 ? trips(v, dayStart(at), dayStart(at) + DAY) : trips(v, 0, Long.MAX_VALUE);
			Collections.reverse(ts);
			for (Map<String, Object> t : ts)
				rows.add(map("id", t.get("id"), "index", rows.size(), "time", (int) d(t, "minutes"), "mile", t.get("mile"), "oil", t.get("oil"),
						"brakeTime", s(t, "brakeTime"), "fireTime", t.get("start"), "fireAddress", t.get("from"), "flameOutTime", t.get("end"),
						"flameOutAddress", t.get("to"), "ischecked", false));
		}
		return page(rows, r.optString("curPageNo", "1"), r.optString("pageSize", "35"))
				.put("begin", fmt(at).substring(0, 7)).put("type", type);
	}

	/** The period totals: tag 1 today, 2 yesterday, 3 the last seven days, 4 this month. */
	static Object stats(Map<String, Object> v, int tag) throws Exception {
		long today = dayStart(now());
		long from = tag == 2 ? today - DAY : tag == 3 ? today - 6 * DAY : tag == 4 ? monthStart(now()) : today;
		long to = tag == 2 ? today : Long.MAX_VALUE;
		double max = 0;
		for (Map<String, Object> p : l(v.get("track")))
			if (d(p, "time") >= from && d(p, "time") < to)
				max = Math.max(max, d(p, "speed"));
		List<Map<String, Object>> ts = trips(v, from, to);
		return ok("data", map("mile", sum(ts, "mile"), "oil", sum(ts, "oil"), "maxSpeed", max, "runTime", sum(ts, "minutes")));
	}

	/** Driving events counted from the speeds of the trip's track points. */
	static Object tripDetail(JSONObject r, String session) throws Exception {
		for (Map<String, Object> c : customers())
			for (Map<String, Object> t : l(car(c).get("trips")))
				if (s(t, "id").equals(r.optString("id"))) {
					Map<String, Object> v = car(c);
					double max = 0, last = -1;
					int acc = 0, hardAcc = 0, hardBrake = 0, over = 0;
					for (Map<String, Object> p : l(v.get("track")))
						if (s(p, "tripId").equals(s(t, "id"))) {
							double sp = d(p, "speed");
							if (last >= 0) {
								acc += sp - last > 10 ? 1 : 0;
								hardAcc += sp - last > 20 ? 1 : 0;
								hardBrake += last - sp > 20 ? 1 : 0;
							}
							over += sp > 120 ? 1 : 0;
							max = Math.max(max, sp);
							last = sp;
						}
					double minutes = d(t, "minutes");
					return ok("data", map("brakeTime", t.get("brakeTime"), "emergencyBreakTime", hardBrake, "accelerateTime", acc,
							"emergencyAccelerateTime", hardAcc, "averageSpeed", round(d(t, "mile") * 60 / minutes, 1),
							"engineMaxTemperatrue", round(85 + Math.min(13, minutes / 5), 1), "engineMaxSpeed", (int) (800 + max * 25),
							"voltage", m(v.get("obd")).get("voltage"), "oilAverage", d(t, "mile") == 0 ? 0 : round(d(t, "oil") * 100 / d(t, "mile"), 2),
							"fatigueDriveTime", (int) Math.max(0, minutes - 240), "maxSpeed", max, "overspeedTime", over));
				}
		throw new Flag(6);
	}

	/** L/100 km over all trips of a vehicle, 0 without mileage. */
	static double consumption(Map<String, Object> v) {
		double mile = sum(l(v.get("trips")), "mile");
		return mile == 0 ? 0 : sum(l(v.get("trips")), "oil") * 100 / mile;
	}

	/** Rank of the car's consumption among all customers' cars that have driven (1 = lowest). */
	static Object oilRank(JSONObject r, String session) throws Exception {
		double mine = consumption(car(who(r, session)));
		int rank = 1, total = 0;
		for (Map<String, Object> c : customers()) {
			double o = consumption(car(c));
			total += o > 0 ? 1 : 0;
			rank += o > 0 && o < mine ? 1 : 0;
		}
		return ok("data", map("oil", round(mine, 2), "rankNum", rank, "totalNum", total, "type", r.optInt("type", 1)));
	}

	/** Speeds over the whole track; engine speed modelled as 800 rpm + 25 rpm per km/h. */
	static Object summary(JSONObject r, String session) throws Exception {
		Map<String, Object> v = car(who(r, session)), t = lastTrip(v);
		double max = 0, instant = 0, idle = 0;
		for (Map<String, Object> p : l(v.get("track"))) {
			max = Math.max(max, d(p, "speed"));
			idle += d(p, "speed") == 0 ? 0.5 : 0;
			if (t != null && s(p, "tripId").equals(s(t, "id")))
				instant = Math.max(instant, d(p, "speed"));
		}
		double minutes = sum(l(v.get("trips")), "minutes");
		double ave = minutes == 0 ? 0 : round(sum(l(v.get("trips")), "mile") * 60 / minutes, 1);
		return ok("data", map("aveSpeed", ave, "idilTime", idle, "engineMaxSpeed", (int) (800 + max * 25), "maxSpeed", max,
				"engineAveSpeed", (int) (800 + ave * 25), "instantMaxSpeed", instant));
	}

	/** Period of the fee queries: "001" month, "002" year, "004" startTime to endTime (a bare date counts whole), "003" all. */
	static long[] period(JSONObject r) {
		switch (r.optString("type")) {
		case "001": {
			Calendar c = cal(time(r.optString("month")));
			c.add(Calendar.MONTH, 1);
			return new long[] {time(r.optString("month")), c.getTimeInMillis()};
		}
		case "002": {
			Calendar c = cal(time(r.optString("year")));
			c.add(Calendar.YEAR, 1);
			return new long[] {time(r.optString("year")), c.getTimeInMillis()};
		}
		case "004": {
			String end = r.optString("endTime", "");
			return new long[] {time(r.optString("startTime")),
					end.isEmpty() ? Long.MAX_VALUE : time(end) + (end.trim().length() <= 10 ? DAY : 1000)};
		}
		default:
			return new long[] {0, Long.MAX_VALUE};
		}
	}

	static List<Map<String, Object>> costs(Map<String, Object> c, String type, long from, long to) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> k : l(c.get("costs")))
			if ((type == null || type.equals(s(k, "type"))) && time(s(k, "stamp")) >= from && time(s(k, "stamp")) < to)
				r.add(k);
		return r;
	}

	/** Each fee kind summed over the period, plus this month's and today's totals. */
	static Object costTotals(JSONObject r, String session) throws Exception {
		Map<String, Object> c = who(r, session);
		long[] p = period(r);
		Map<String, Object> data = map();
		for (Map.Entry<String, String> e : FEES.entrySet())
			data.put(e.getValue(), sum(costs(c, e.getKey(), p[0], p[1]), "fee"));
		data.put("totalFee", sum(costs(c, null, p[0], p[1]), "fee"));
		data.put("totalMonth", sum(costs(c, null, monthStart(now()), Long.MAX_VALUE), "fee"));
		data.put("totalDay", sum(costs(c, null, dayStart(now()), Long.MAX_VALUE), "fee"));
		return ok("data", data);
	}

	/** The records of one fee kind in the period, newest first. */
	static Object costDetail(JSONObject r, String session) throws Exception {
		long[] p = period(r);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> k : costs(who(r, session), r.optString("feeType"), p[0], p[1]))
			rows.add(map("fee", s(k, "fee"), "stamp", k.get("stamp")));
		rows.sort(Comparator.comparing((Map<String, Object> k) -> s(k, "stamp")).reversed());
		return ok("data", rows);
	}

	/** Alarms in the range, grouped by name. */
	static Object alarms(JSONObject r, String session) throws Exception {
		long from = time(r.getString("startTime")), to = time(r.getString("endTime"));
		Map<String, List<Object>> groups = new LinkedHashMap<>();
		int total = 0;
		for (Map<String, Object> a : l(car(who(r, session)).get("alarms")))
			if (time(s(a, "stamp")) >= from && time(s(a, "stamp")) < to) {
				groups.computeIfAbsent(s(a, "name"), k -> new ArrayList<>()).add(map("stamp", a.get("stamp")));
				total++;
			}
		List<Object> data = new ArrayList<>();
		for (Map.Entry<String, List<Object>> e : groups.entrySet())
			data.add(map("name", e.getKey(), "num", e.getValue().size(), "arr", e.getValue()));
		return ok("total", total, "data", data);
	}
}
