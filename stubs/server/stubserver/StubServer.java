/*
 * Every request is parsed into one Req: query values first, then the body as form fields or
 * multipart parts, so a body value overwrites a query value of the same name. The request is then
 * routed. A path under img, property or download is answered from file() before any handler is
 * tried. Handlers run one at a time under the server's lock. A Refused becomes a done:false reply
 * with status 200, an unknown route gets 404, and any other exception gets 500 with the
 * exception's text as the body. All state is held in memory and is lost when the server stops, and
 * ids count up from 1000.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend (every api.*.example host and the merchant API): a small working server on
 * the JDK's HTTP server, started in-process on a free port of 127.0.0.1. It keeps its state in memory, seeded
 * from data.json beside it. index.php routes on app + act ("api/applogin"), app=kcapi on service
 * ("kcapi:get.getStoreList"), app=zyservice without act is "zyservice", and merchant calls on their path
 * ("/v1/business/find_businesses"). Each area's endpoints live in their own *Api class. It also serves the files
 * that its replies name: pictures under /img/ (the uploaded bytes, else placeholder.png), the property pages and
 * the update package under /download/.
 */
public class StubServer {

	/** One endpoint: returns the reply (a JSONObject, JSONArray or String). */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** A request: query, form and multipart values in one map, and the uploaded files. */
	public static class Req {
		public String method, path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		public String get(String name) {
			return params.get(name);
		}

		public String get(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	/** Thrown by a handler to refuse a request with done:false and a msg. */
	public static class Refused extends RuntimeException {
		public Refused(String msg) {
			super(msg);
		}
	}

	private final HttpServer http;
	/** The plain picture served for an img/ name with no upload behind it. */
	private final byte[] placeholder = readAll(StubServer.class.getResourceAsStream("/placeholder.png"));
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	/** The seed data, and the live state the Api classes change. */
	public final JSONObject data;
	/** The last SMS code sent to each phone, as a test gateway would log it. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Every request that came in, newest last: "route?params"; a synchronized list. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/** The bytes of each uploaded picture, under the path its reply names ("/img/portrait_7_1001.png"). */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextId = 1000;

	public StubServer() throws Exception {
		InputStream in = StubServer.class.getResourceAsStream("/data.json");
		data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		Apis.registerAll(this);
	}

	/** Starts a server on a free port and points the app at it through the setting zhaiyong.server. */
	public static StubServer start() throws Exception {
		StubServer s = new StubServer();
		s.http.start();
		System.setProperty("zhaiyong.server", s.url());
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void on(String route, Handler h) {
		routes.put(route, h);
	}

	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	// ---- replies ----

	public static JSONObject ok(Object retval) throws Exception {
		return new JSONObject().put("done", true).put("retval", retval == null ? JSONObject.NULL : retval);
	}

	public static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("done", false).put("msg", msg).put("retval", JSONObject.NULL);
	}

	// ---- rules shared by the areas ----

	/** The user with this id, or null. Users live in data.users. */
	public JSONObject user(String id) {
		JSONArray users = data.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			if (u.optString("user_id").equals(id)) {
				return u;
			}
		}
		return null;
	}

	/** Checks api_sign = md5(user_token + timestamp + user_id) against the user's stored token; returns the user. */
	public JSONObject signedUser(Req r) {
		JSONObject u = user(r.get("user_id"));
		String token = u == null ? null : u.optString("user_token", null);
		if (token == null || r.get("timestamp") == null || !md5(token + r.get("timestamp") + r.get("user_id")).equals(r.get("api_sign"))) {
			throw new Refused("签名错误，请重新登录");
		}
		return u;
	}

	/** Keeps a new 6-digit code for the phone and logs it as an SMS gateway would. */
	public synchronized String sendCode(String phone) {
		// The code is only printed to standard output and kept in smsCodes, so a test reads it
		// from there. Each new code for a phone replaces the one before it.
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		smsCodes.put(phone, code);
		System.out.println("[stub-server] SMS to " + phone + ": " + code);
		return code;
	}

	public synchronized boolean checkCode(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone));
	}

	/** Rows of one page: page counts from 1 (a missing page is 1). */
	public static JSONArray page(List<JSONObject> rows, int page, int size) {
		JSONArray out = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * size; i < rows.size() && i < Math.max(page, 1) * size; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	public static List<JSONObject> list(JSONArray a) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optJSONObject(i));
		}
		return out;
	}

	public static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) {
		byte[] out;
		int status = 200;
		String type = "application/json";
		try {
			Req r = parse(ex);
			String route;
			boolean isFile = r.path.matches(".*/(img|property|download)/.*");
			if (r.path.startsWith("/v1/") || isFile) {
				route = r.path;
			} else if ("kcapi".equals(r.get("app"))) {
				route = "kcapi:" + r.get("service");
			} else if (r.get("act") == null) {
				route = r.get("app");
			} else {
				route = r.get("app") + "/" + r.get("act");
			}
			log.add(route + "?" + r.params);
			Handler h = routes.get(route);
			Object reply = isFile ? file(r.path) : null;
			if (reply instanceof byte[]) {
				type = r.path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
			} else if (reply == null && h == null) {
				status = 404;
				reply = fail("no such endpoint: " + route);
			} else if (reply == null) {
				try {
					synchronized (this) {
						reply = h.handle(r);
					}
				} catch (Refused e) {
					reply = fail(e.getMessage());
				}
			}
			if (reply instanceof String && ((String) reply).startsWith("<")) {
				type = "text/html"; // a page for a WebView
			}
			out = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
			ex.sendResponseHeaders(status, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A picture, a property page or the package at this path, or null when the path names none. */
	private synchronized Object file(String path) throws Exception {
		int img = path.indexOf("/img/");
		if (img >= 0) {
			byte[] up = uploads.get(path.substring(img));
			return up != null ? up : placeholder;
		}
		if (path.startsWith("/download/")) {
			InputStream in = StubServer.class.getResourceAsStream(path);
			return in == null ? null : readAll(in);
		}
		JSONObject all = data.getJSONObject("property");
		for (Iterator<String> villages = all.keys(); villages.hasNext();) {
			JSONObject village = all.getJSONObject(villages.next());
			for (Iterator<String> keys = village.keys(); keys.hasNext();) {
				for (JSONObject item : list(village.optJSONArray(keys.next()))) {
					if (path.equals("/" + item.optString("url"))) {
						String title = item.getString("title");
						return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
					}
				}
			}
		}
		return null;
	}

	private static Req parse(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), r.params);
		}
		return r;
	}

	private static void form(String s, Map<String, String> into) throws Exception {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String value = part.substring(headEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) {
				continue;
			}
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				r.files.put(m.group(1), bytes);
			} else {
				r.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}
}
