// Stand-in for the dealer's telematics backend, map part: electronic fence, remote control (commands recorded, the car terminal is not rebuilt) and
// track history pages.
package standin.backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.backend.Backend.*;

final class MapApi {
	static void register() {
		API.put("fsFenceDetailURL", (r, s) -> {
			Object fence = car(who(r, s)).get("fence");
			if (fence == null)
				throw new Flag(5);
			return ok("data", fence);
		});
		API.put("fsFenceURL", MapApi::fence);
		API.put("car_model_query_url", (r, s) -> ok("unitType", Boolean.TRUE.equals(car(who(r, s)).get("remote")) ? 1 : 0));
		API.put("instruct_check_pwd_url", (r, s) -> {
			if (!s(who(r, s), "servicePwd").equals(r.optString("servicePwd")))
				throw new Flag(14);
			return ok();
		});
		API.put("instruct_send_url", MapApi::command);
		API.put("fshisGpsURL", MapApi::history);
	}

	/** The fence: isoff 0 stores it (radius 500 when not sent), 1 removes it. */
	static Object fence(JSONObject r, String session) throws Exception {
		Map<String, Object> c = who(r, session), v = car(c);
		if (r.optInt("isoff") == 1)
			v.remove("fence");
		else {
			v.put("fence", map("lon", r.getDouble("lon"), "lat", r.getDouble("lat"), "radius", r.optInt("radius", 500)));
			fenceCheck(c);
		}
		return ok();
	}

	/** Queues the fence message when the car's newest position lies outside its fence. */
	static void fenceCheck(Map<String, Object> c) {
		Map<String, Object> v = car(c), f = m(v.get("fence"));
		if (f == null || l(v.get("track")).isEmpty())
			return;
		Map<String, Object> p = CarData.lastPoint(v);
		if (CarData.km(List.of(d(f, "lon"), d(f, "lat")), List.of(d(p, "lon"), d(p, "lat"))) * 1000 > d(f, "radius"))
			queue(c, "fence", "您的爱车" + v.get("plateNumber") + "已越出设定的电子围栏");
	}

	/** 56 find the car, 59 lock, 60 unlock; recorded; a terminal without remote control fails (flag 8). */
	static Object command(JSONObject r, String session) throws Exception {
		Map<String, Object> v = car(who(r, session));
		String cmd = r.optString("commandNum");
		if (!Boolean.TRUE.equals(v.get("remote")) || !List.of("56", "59", "60").contains(cmd))
			throw new Flag(8);
		records("commands").add(map("unitNumber", v.get("unitNumber"), "commandNum", cmd, "unitType", r.opt("unitType"),
				"params", r.optString("params", ""), "time", fmt(now())));
		if (!cmd.equals("56"))
			v.put("locked", cmd.equals("59"));
		return ok();
	}

	/** The points between begin and end, oldest first, in pages. */
	static Object history(JSONObject r, String session) throws Exception {
		long from = time(r.getString("begin")), to = time(r.getString("end"));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> p : l(car(who(r, session)).get("track")))
			if (d(p, "time") >= from && d(p, "time") <= to)
				rows.add(map("lon", p.get("lon"), "lat", p.get("lat"), "direction", p.get("direction"), "gpsTime", p.get("gpsTime"),
						"speed", p.get("speed")));
		return page(rows, r.optString("curPageNo", "1"), r.optString("pageSize", "150"));
	}
}
