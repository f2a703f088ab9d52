// Stand-in for the dealer's telematics backend, account part: login and logout, passwords, profile and car edits, push switches and binding, feedback.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.backend.Backend.*;

/**
 * Registers account handlers in Backend's shared API and RAW tables, keyed by endpoint name; each
 * handler gets the decoded request and session id, finds the customer through who or find, changes
 * the shared maps in place, and answers ok() or throws Flag with an error number. Login stores a
 * fresh session id mapped to the customerId, which later calls look up. Codes that sendCode
 * records are consumed by resetByCode. fspushInfoUpload maps a channel id to the customer, and
 * poll removes and returns that channel's queued messages.
 */
final class Account {
	static void register() {
		API.put("fsLoginURL", Account::login);
		API.put("fsLogoutlURL", (r, s) -> {
			m(db().get("sessions")).remove(s);
			return ok();
		});
		API.put("fspwdmodifyURL", (r, s) -> {
			who(r, s).put("password", r.getString("newPassword"));
			return ok();
		});
		API.put("fsGetVeryCodeURL", Account::sendCode);
		API.put("fsGetPwdBytVeryCodeURL", Account::resetByCode);
		API.put("car_data_modi_url", (r, s) -> edit(car(who(r, s)), r.getJSONObject("data")));
		API.put("user_porfile_update_url", Account::profile);
		API.put("user_pwd_update_url", (r, s) -> {
			Map<String, Object> c = who(r, s);
			if (!s(c, "servicePwd").equals(r.optString("oldServicePwd")))
				throw new Flag(14);
			c.put("servicePwd", r.getString("newServicePwd"));
			return ok();
		});
		API.put("fsSwitchStateQueryURL", (r, s) -> {
			Map<String, Object> c = who(r, s), data = map("fence", car(c).get("fence") == null ? 1 : 0);
			data.putAll(m(c.get("switches")));
			return ok("data", data);
		});
		API.put("fspushswitchInfoUpload", Account::setSwitch);
		API.put("feed_back_url", (r, s) -> {
			records("feedback").add(map("customerId", who(r, s).get("customerId"), "suggest", r.getString("suggest"), "time", fmt(now())));
			return ok();
		});
		API.put("fspushInfoUpload", (r, s) -> {
			Map<String, Object> c = who(r, s);
			m(db().get("channels")).put(r.getString("channelid"), s(c, "customerId"));
			MapApi.fenceCheck(c);
			return ok();
		});
		API.put("fsmaintenacepushmessageconfirm", (r, s) -> {
			m(car(who(r, s)).get("maintain")).put("pushConfirmed", fmt(now()));
			return ok();
		});
		RAW.put("push", Account::push);
	}

	static Object login(JSONObject r, String session) throws Exception {
		Map<String, Object> c = find("loginName", r.optString("loginName"));
		if (c == null)
			throw new Flag(9);
		if (!s(c, "password").equals(r.optString("loginPassword")))
			throw new Flag(2);
		String id = "S" + c.get("customerId") + "-" + Long.toHexString(System.nanoTime());
		m(db().get("sessions")).put(id, s(c, "customerId"));
		Map<String, Object> v = car(c), d = m(db().get("dealer"));
		Map<String, Object> vehicle = map("modelImage", img(v.get("modelImage")));
		for (String k : new String[] {"carBrandId", "carBrandName", "carTypeId", "carTypeName", "engineNo", "plateNumber", "unitNumber",
				"vehicleId", "vin", "oilPrice", "oilType", "registerTime", "displacement", "unitType"})
			vehicle.put(k, v.get(k));
		Map<String, Object> user = map();
		for (String k : new String[] {"customerId", "customerName", "email", "tel", "sex", "licenseDate", "driveType", "signature"})
			user.put(k, c.get(k));
		return ok("sessionId", id, "loginName", c.get("loginName"), "user", user, "vehicle", vehicle,
				"depart", map("departId", d.get("departId"), "maintainTel", d.get("maintainTel"), "obdTel", d.get("obdTel")));
	}

	/** Type 1 sends an SMS code to a registered phone, type 2 a mail to a registered address; the code is recorded. */
	static Object sendCode(JSONObject r, String session) throws Exception {
		Map<String, Object> c = find(r.optInt("type") == 1 ? "tel" : "email", r.optString("user"));
		if (c == null)
			throw new Flag(10);
		String code = String.format("%06d", new Random().nextInt(1000000));
		records("codes").add(map("code", code, "customerId", c.get("customerId"), "to", r.optString("user"), "time", now()));
		return ok();
	}

	/** A code younger than 30 minutes sets the new password of its customer once. */
	static Object resetByCode(JSONObject r, String session) throws Exception {
		for (Map<String, Object> k : records("codes"))
			if (s(k, "code").equals(r.optString("code")) && now() - d(k, "time") < 30 * 60000L) {
				find("customerId", k.get("customerId")).put("password", r.getString("newPassword"));
				records("codes").remove(k);
				return ok();
			}
		throw new Flag(11);
	}

	/** Stores the sent fields that the stored object already has. */
	static Object edit(Map<String, Object> into, JSONObject data) throws Exception {
		for (Iterator<String> i = data.keys(); i.hasNext();) {
			String k = i.next();
			if (into.containsKey(k))
				into.put(k, plain(data.get(k)));
		}
		return ok();
	}

	/** The name is sent as "loginName" but is the shown customerName; sex comes as "0" (男) or "1". */
	static Object profile(JSONObject r, String session) throws Exception {
		Map<String, Object> c = who(r, session);
		JSONObject data = r.getJSONObject("data");
		if (data.has("loginName"))
			c.put("customerName", data.remove("loginName"));
		if (data.has("sex"))
			c.put("sex", "0".equals(data.remove("sex")) ? "男" : "女");
		return edit(c, data);
	}

	/** The push switches: type 1 alarm, 2 maintenance, 3 OBD, 4 service renewal, 5 all; isoff 0 = on, 1 = off. */
	static Object setSwitch(JSONObject r, String session) throws Exception {
		Map<String, Object> sw = m(who(r, session).get("switches"));
		String[] keys = {"alarm", "maintain", "obd", "service"};
		int type = r.getInt("type");
		if (type < 1 || type > 5)
			throw new Flag(5);
		for (int i = 0; i < keys.length; i++)
			if (type == 5 || type == i + 1)
				sw.put(keys[i], r.getInt("isoff"));
		return ok();
	}

	/** GET /push/bind?device=id gives a channel; GET /push/poll?channelId=id takes the queued messages (a JSON array of strings). */
	static void push(HttpExchange ex, String rest, String body) throws Exception {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		Object r;
		if (rest.equals("bind"))
			r = new JSONObject().put("channelId", "ch-" + q.get("device")).put("userId", "u-" + q.get("device"));
		else if (rest.equals("poll")) {
			Object queued = m(db().get("queues")).remove(q.get("channelId"));
			r = new JSONArray(queued == null ? new ArrayList<Object>() : (List<?>) queued);
		}
		else {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, JSON, r.toString().getBytes(UTF_8));
	}
}
