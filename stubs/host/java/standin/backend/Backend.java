// Stand-in for the dealer's telematics backend and the outside services the app reaches (weather, traffic-violation
// query, Alipay page, app update, images, push queue): one in-process HTTP server on localhost, fed by seed.json.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Requests to /fs/&lt;R.string name&gt; carry Base64(UTF-8 JSON) and the header "sessionId"; other paths are /&lt;name&gt;/&lt;rest&gt;.
 * The stored state is plain JDK maps and lists kept in the system properties, so a copy of this class loaded by another
 * class loader (another Robolectric sandbox) finds the same server and the same state.
 */
public class Backend {
	public static final int PORT = 18080;
	static final String BASE = "http://localhost:" + PORT;
	static final String JSON = "application/json; charset=UTF-8";
	static final long DAY = 86400000L;
	private static final String KEY = "standin.backend";
	private static final Pattern WHEN = Pattern.compile("([DH])([+-]\\d+)(?: (\\d\\d):(\\d\\d):(\\d\\d))?");
	private static Backend instance;

	/** An endpoint under /fs/: the decoded request and the session header; returns JSON, or a String sent as HTML. */
	interface Api {
		Object call(JSONObject req, String session) throws Exception;
	}

	/** Any other path: /name/rest with the body as text. */
	interface Raw {
		void serve(HttpExchange ex, String rest, String body) throws Exception;
	}

	/** Thrown by a handler to answer {"flag":n}. */
	static class Flag extends RuntimeException {
		final int flag;

		Flag(int flag) {
			super(null, null, false, false);
			this.flag = flag;
		}
	}

	static final Map<String, Api> API = new HashMap<>();
	static final Map<String, Raw> RAW = new HashMap<>();
	/** The endpoints the app calls before a login or without its session; every other one needs a live session (else flag 1). */
	static final Set<String> OPEN = Set.of("fsLoginURL", "fsGetVeryCodeURL", "fsGetPwdBytVeryCodeURL",
			"fsmaintenacepushmessageconfirm", "cheanApkUpdate", "fsAlipay");

	static {
		Account.register();
		CarData.register();
		MapApi.register();
		Service.register();
	}

	/** Starts the server once per JVM and loads the seed; later calls return at once. */
	public static synchronized Backend start() {
		Properties p = System.getProperties();
		synchronized (p) {
			if (p.get(KEY) == null) {
				p.put(KEY, new HashMap<String, Object>());
				try {
					reset();
					HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
					server.createContext("/", Backend::handle);
					server.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "backend");
						t.setDaemon(true);
						return t;
					}));
					// The dispatcher thread takes the daemon state of the thread that starts it.
					Thread starter = new Thread(server::start);
					starter.setDaemon(true);
					starter.start();
					starter.join();
				}
				catch (Exception e) {
					p.remove(KEY);
					throw new IllegalStateException("backend stand-in did not start", e);
				}
			}
		}
		if (instance == null)
			instance = new Backend();
		return instance;
	}

	/** Drops everything stored since the start and loads seed.json again (relative times count from now). */
	public static void reset() {
		if (db() == null) {
			start();
			return;
		}
		Map<String, Object> db = db();
		synchronized (db) {
			try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
				Map<String, Object> seed = m(plain(new JSONObject(new String(in.readAllBytes(), UTF_8))));
				db.clear();
				db.putAll(seed);
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
			for (String k : new String[] {"sessions", "channels", "queues"})
				db.put(k, new HashMap<String, Object>());
			for (String k : new String[] {"orders", "commands", "bookings", "feedback", "corrections", "codes"})
				db.put(k, new ArrayList<Object>());
			for (Map<String, Object> c : customers())
				CarData.track(car(c));
		}
	}

	/** Stored records: "orders", "commands" (remote control), "bookings", "feedback", "corrections", "codes" (verification codes sent). */
	public static List<Map<String, Object>> records(String kind) {
		return l(db().get(kind));
	}

	/** The stored customer (with "vehicle", "costs", "package", "switches"...) of a login name, or null. */
	public static Map<String, Object> customer(String loginName) {
		return find("loginName", loginName);
	}

	/** Queues a push message for every channel the customer (unit number, customer id or login name) bound at login. */
	public static void push(String unitNumberOrCustomer, String type, String text) {
		synchronized (db()) {
			Map<String, Object> c = find("unitNumber", unitNumberOrCustomer);
			if (c == null)
				c = find("customerId", unitNumberOrCustomer);
			if (c == null)
				c = find("loginName", unitNumberOrCustomer);
			queue(need(c), type, text);
		}
	}

	/** Message shape read by the push service: {"type","title","description"}; a switched-off type is dropped. */
	@SuppressWarnings("unchecked")
	static void queue(Map<String, Object> c, String type, String text) {
		Map<String, Object> sw = m(c.get("switches"));
		if (sw.containsKey(type) && d(sw, type) != 0)
			return;
		String title = type.equals("alarm") ? "警情提醒" : type.equals("maintain") ? "保养提醒" : type.equals("service") ? "套餐提醒" : "车况提醒";
		String msg = new JSONObject(map("type", type, "title", title, "description", text)).toString();
		Map<String, Object> queues = m(db().get("queues"));
		for (Map.Entry<String, Object> e : m(db().get("channels")).entrySet())
			if (e.getValue().equals(s(c, "customerId"))) {
				if (!queues.containsKey(e.getKey()))
					queues.put(e.getKey(), new ArrayList<String>());
				((List<String>) queues.get(e.getKey())).add(msg);
			}
	}

	private static void handle(HttpExchange ex) {
		try {
			String[] seg = ex.getRequestURI().getPath().split("/", 3);
			String name = seg.length > 1 ? seg[1] : "", rest = seg.length > 2 ? seg[2] : "";
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			synchronized (db()) {
				if (name.equals("fs") && API.containsKey(rest)) {
					String text = new String(Base64.getMimeDecoder().decode(body.trim()), UTF_8);
					Object r;
					try {
						String session = ex.getRequestHeaders().getFirst("sessionId");
						if (!OPEN.contains(rest) && (session == null || !m(db().get("sessions")).containsKey(session)))
							throw new Flag(1);
						r = API.get(rest).call(new JSONObject(text.isEmpty() ? "{}" : text), session);
					}
					catch (Flag f) {
						r = new JSONObject().put("flag", f.flag);
					}
					send(ex, 200, r instanceof String ? "text/html; charset=UTF-8" : JSON, r.toString().getBytes(UTF_8));
				}
				else if (RAW.containsKey(name))
					RAW.get(name).serve(ex, rest, body);
				else
					send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
			}
			catch (Exception ignored) {
			}
		}
		finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	// ---- stored data ----

	@SuppressWarnings("unchecked")
	static Map<String, Object> db() {
		return (Map<String, Object>) System.getProperties().get(KEY);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> m(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> l(Object o) {
		return (List<Map<String, Object>>) o;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static String s(Map<String, Object> o, String k) {
		Object v = o.get(k);
		return v == null ? "" : v.toString();
	}

	static double d(Map<String, Object> o, String k) {
		Object v = o.get(k);
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		return v == null || v.toString().isEmpty() ? 0 : Double.parseDouble(v.toString());
	}

	static List<Map<String, Object>> customers() {
		return l(db().get("customers"));
	}

	static Map<String, Object> car(Map<String, Object> c) {
		return m(c.get("vehicle"));
	}

	/** The customer whose own field, or whose vehicle's field, equals the value. */
	static Map<String, Object> find(String field, Object value) {
		String v = String.valueOf(value);
		if (value == null || v.isEmpty())
			return null;
		for (Map<String, Object> c : customers())
			if (v.equals(s(c, field)) || v.equals(s(car(c), field)))
				return c;
		return null;
	}

	/** The customer a request is about: by customerId / userId / userid, else unitNumber, else the session. */
	static Map<String, Object> who(JSONObject req, String session) {
		for (String k : new String[] {"customerId", "userId", "userid", "unitNumber"})
			if (req.has(k))
				return need(find(k.equals("unitNumber") ? k : "customerId", req.opt(k)));
		return need(find("customerId", m(db().get("sessions")).get(session)));
	}

	static Map<String, Object> need(Map<String, Object> c) {
		if (c == null)
			throw new Flag(15);
		return c;
	}

	static String img(Object name) {
		return BASE + "/img/" + name;
	}

	/** JSON to JDK maps and lists; seed times like "D-1 08:00:00", "D+5 23:59:59" or "H-2" become dates from now. */
	static Object plain(Object o) {
		if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			Map<String, Object> r = new LinkedHashMap<>();
			for (Iterator<String> i = j.keys(); i.hasNext();) {
				String k = i.next();
				r.put(k, plain(j.opt(k)));
			}
			return r;
		}
		if (o instanceof JSONArray) {
			List<Object> r = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) o).length(); i++)
				r.add(plain(((JSONArray) o).opt(i)));
			return r;
		}
		if (o instanceof String && WHEN.matcher((String) o).matches()) {
			Matcher x = WHEN.matcher((String) o);
			x.matches();
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			if (x.group(1).equals("H"))
				c.add(Calendar.HOUR_OF_DAY, Integer.parseInt(x.group(2)));
			else {
				c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(x.group(2)));
				for (int i = 0; i < 3; i++)
					c.set(new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND}[i],
							x.group(3) == null ? 0 : Integer.parseInt(x.group(3 + i)));
			}
			return fmt(c.getTimeInMillis());
		}
		return o == JSONObject.NULL ? null : o;
	}

	// ---- replies ----

	static JSONObject ok(Object... kv) throws Exception {
		JSONObject o = new JSONObject().put("flag", 0);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], JSONObject.wrap(kv[i + 1]));
		return o;
	}

	/** One page of rows, pages counted from 1 (0 reads as 1). */
	static JSONObject page(List<?> rows, Object pageNo, Object pageSize) throws Exception {
		int size = Math.max(1, Integer.parseInt(String.valueOf(pageSize))), count = rows.size();
		int p = Math.max(1, Integer.parseInt(String.valueOf(pageNo)));
		return ok("curPageNo", "" + p, "pageCount", "" + Math.max(1, (count + size - 1) / size), "pageSize", "" + size,
				"rowsCount", "" + count, "data", rows.subList(Math.min(count, (p - 1) * size), Math.min(count, p * size)));
	}

	static Map<String, String> query(String q) {
		Map<String, String> r = new HashMap<>();
		if (q != null)
			for (String kv : q.split("&"))
				if (kv.indexOf('=') > 0)
					r.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
		return r;
	}

	// ---- time ----

	static long now() {
		return System.currentTimeMillis();
	}

	static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** Parses "yyyy-MM-dd HH:mm:ss" or a shorter prefix of it; anything else is a bad parameter (flag 5). */
	static long time(String s) {
		for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM", "yyyy"}) {
			ParsePosition pos = new ParsePosition(0);
			Date d = new SimpleDateFormat(f).parse(s.trim(), pos);
			if (d != null && pos.getIndex() == s.trim().length())
				return d.getTime();
		}
		throw new Flag(5);
	}

	static Calendar cal(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		return c;
	}

	static long dayStart(long t) {
		return time(fmt(t).substring(0, 10));
	}

	static long monthStart(long t) {
		return time(fmt(t).substring(0, 7));
	}

	static double round(double x, int digits) {
		double f = Math.pow(10, digits);
		return Math.round(x * f) / f;
	}
}
