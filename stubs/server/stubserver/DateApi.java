/*
 * Registers the date handlers and the merchant handlers. Dates live in s.data's appoint_dates and
 * are changed in place by view, enroll, cancel, comment and add. The merchant paths answer in
 * their own status/msg shape rather than through StubServer.ok, and only after the sign check
 * passes.
 */
package stubserver;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dates (app=appointment): alist (hot = most viewed first, or nearby with screen=1; filtered by category, type
 * (pay style) and user_type (sex requirement); 20 a page from page 0), detail (with views_list, comment_list,
 * enroll_list and is_enroll), view, enroll, cancel, comment, my (type my_publish / my_enroll, 20 a page from 0) and
 * add (the publish). All but alist check api_sign.
 * The merchant API on its paths: /v1/business/find_businesses (category, keyword, region, sort, latitude/longitude,
 * limit and page from 1), /v1/business/get_single_business and /v1/metadata/get_regions_with_businesses, each
 * checking sign = SHA-1(appkey + sorted name+value pairs + secret) in upper-case hex for the one known key pair.
 * Seed keys: merchants, appoint_dates.
 */
class DateApi {

	static final int PAGE = 20;
	/** The merchant API's key pair (the app's literals). */
	static final Map<String, String> SECRETS = new LinkedHashMap<String, String>();
	static {
		SECRETS.put("YOUR_APP_KEY", "YOUR_APP_SECRET");
	}

	static void register(StubServer s) {
		s.on("appointment/alist", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject d : StubServer.list(s.data.getJSONArray("appoint_dates"))) {
				if (match(d, "category", r.get("category")) && match(d, "type", r.get("type"))
						&& match(d, "user_type", r.get("user_type"))) {
					found.add(row(s, d, r, null));
				}
			}
			if ("1".equals(r.get("screen"))) {
				found.sort(Comparator.comparingInt(o -> o.optInt("distance")));
			} else {
				found.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("view_count"))
						.thenComparingLong(o -> o.optLong("add_time")).reversed());
			}
			return StubServer.ok(StubServer.page(found, r.getInt("page", 0) + 1, PAGE));
		});

		s.on("appointment/detail", r -> {
			JSONObject u = s.signedUser(r);
			JSONObject d = date(s, r.get("appoint_id"));
			JSONObject out = row(s, d, r, u.getString("user_id"));
			JSONArray views = new JSONArray();
			for (int i = 0; i < d.getJSONArray("views").length(); i++) {
				String id = d.getJSONArray("views").getString(i);
				views.put(person(s, id).put("view_id", id));
			}
			JSONArray enrolls = new JSONArray();
			for (JSONObject e : StubServer.list(d.getJSONArray("enrolls"))) {
				enrolls.put(person(s, e.getString("user_id")).put("enroll_time", e.getLong("enroll_time")));
			}
			JSONArray comments = new JSONArray();
			for (JSONObject c : StubServer.list(d.getJSONArray("comments"))) {
				comments.put(person(s, c.getString("user_id")).put("content", c.getString("content"))
						.put("add_time", c.getLong("add_time")));
			}
			return StubServer.ok(out.put("views_list", views).put("enroll_list", enrolls).put("comment_list", comments));
		});

		s.on("appointment/view", r -> {
			JSONObject u = s.signedUser(r);
			JSONObject d = date(s, r.get("appoint_id"));
			String me = u.getString("user_id");
			if (!me.equals(d.getString("user_id")) && !has(d.getJSONArray("views"), me)) {
				d.getJSONArray("views").put(me);
			}
			return StubServer.ok(d.getJSONArray("views").length());
		});

		s.on("appointment/enroll", r -> {
			String me = s.signedUser(r).getString("user_id");
			JSONObject d = date(s, r.get("appoint_id"));
			if (me.equals(d.getString("user_id"))) {
				throw new StubServer.Refused("不能报名自己发布的约会");
			}
			if (enrollOf(d, me) >= 0) {
				throw new StubServer.Refused("您已报名");
			}
			d.getJSONArray("enrolls").put(new JSONObject().put("user_id", me).put("enroll_time", now()));
			return StubServer.ok(d.getJSONArray("enrolls").length());
		});

		s.on("appointment/cancel", r -> {
			String me = s.signedUser(r).getString("user_id");
			JSONObject d = date(s, r.get("appoint_id"));
			int i = enrollOf(d, me);
			if (i < 0) {
				throw new StubServer.Refused("您还没有报名");
			}
			d.getJSONArray("enrolls").remove(i);
			return StubServer.ok(d.getJSONArray("enrolls").length());
		});

		s.on("appointment/comment", r -> {
			String me = s.signedUser(r).getString("user_id");
			JSONObject d = date(s, r.get("appoint_id"));
			String content = r.get("content", "").trim();
			if (content.isEmpty()) {
				throw new StubServer.Refused("评论内容不可为空");
			}
			d.getJSONArray("comments").put(new JSONObject().put("user_id", me).put("content", content).put("add_time", now()));
			return StubServer.ok(d.getJSONArray("comments").length());
		});

		s.on("appointment/my", r -> {
			String me = s.signedUser(r).getString("user_id");
			boolean enrolled = "my_enroll".equals(r.get("type"));
			if (!enrolled && !"my_publish".equals(r.get("type"))) {
				throw new StubServer.Refused("参数错误");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			List<JSONObject> all = StubServer.list(s.data.getJSONArray("appoint_dates"));
			for (int i = all.size() - 1; i >= 0; i--) {
				JSONObject d = all.get(i);
				if (enrolled ? enrollOf(d, me) >= 0 : me.equals(d.getString("user_id"))) {
					found.add(row(s, d, r, me));
				}
			}
			return StubServer.ok(StubServer.page(found, r.getInt("page", 0) + 1, PAGE));
		});

		s.on("appointment/add", r -> {
			String me = s.signedUser(r).getString("user_id");
			if (!r.get("category", "").matches("[0-3]") || !r.get("type", "").matches("[0-2]")
					|| !r.get("user_type", "").matches("[0-2]")) {
				throw new StubServer.Refused("参数错误");
			}
			for (String need : new String[] { "business_id", "shop_name", "date_time", "description" }) {
				if (r.get(need, "").trim().isEmpty()) {
					throw new StubServer.Refused("请填写完整的约会信息");
				}
			}
			JSONObject d = new JSONObject().put("appoint_id", s.newId()).put("user_id", me)
					.put("category", r.get("category")).put("type", r.get("type")).put("user_type", r.get("user_type"))
					.put("date_time", r.get("date_time")).put("description", r.get("description").trim())
					.put("business_id", r.get("business_id")).put("shop_name", r.get("shop_name"))
					.put("shop_address", r.get("shop_address", "")).put("shop_img", r.get("shop_img", ""))
					.put("lat", num(r.get("lat"))).put("lng", num(r.get("lng"))).put("add_time", now())
					.put("views", new JSONArray()).put("enrolls", new JSONArray()).put("comments", new JSONArray());
			s.data.getJSONArray("appoint_dates").put(d);
			return StubServer.ok(new JSONObject().put("appoint_id", d.getString("appoint_id")));
		});

		// ---- merchant API ----

		s.on("/v1/business/find_businesses", r -> {
			String bad = badSign(r);
			if (bad != null) {
				return merchantError(bad);
			}
			String category = r.get("category", ""), keyword = r.get("keyword", ""), region = r.get("region", "");
			String city = r.get("city", "");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject m : StubServer.list(s.data.getJSONArray("merchants"))) {
				if ((city.isEmpty() || city.equals(m.getString("city")))
						&& (category.isEmpty() || has(m.getJSONArray("categories"), category))
						&& (region.isEmpty() || has(m.getJSONArray("regions"), region))
						&& (keyword.isEmpty() || (m.getString("name") + m.getString("branch_name") + m.getString("address")
								+ m.getJSONArray("categories")).contains(keyword))) {
					found.add(business(s, m, r));
				}
			}
			Comparator<JSONObject> order = null;
			// Only sort codes 6 to 9 reorder the list: 6 by review count from most to fewest, 7 by
			// distance, 8 by average price from low to high and 9 from high to low. Any other
			// code, the default 1 included, keeps seed order, whereas the public merchant API also
			// ranks by its other sort codes.
			switch (r.get("sort", "1")) {
			case "7":
				order = Comparator.comparingInt(o -> o.optInt("distance"));
				break;
			case "6":
				order = Comparator.comparingInt((JSONObject o) -> o.optInt("review_count")).reversed();
				break;
			case "8":
				order = Comparator.comparingInt(o -> o.optInt("avg_price"));
				break;
			case "9":
				order = Comparator.comparingInt((JSONObject o) -> o.optInt("avg_price")).reversed();
				break;
			}
			if (order != null) {
				found.sort(order);
			}
			int limit = Math.min(Math.max(r.getInt("limit", 20), 1), 40);
			JSONArray page = StubServer.page(found, r.getInt("page", 1), limit);
			return new JSONObject().put("status", "OK").put("total_count", found.size()).put("count", page.length())
					.put("businesses", page);
		});

		s.on("/v1/business/get_single_business", r -> {
			String bad = badSign(r);
			if (bad != null) {
				return merchantError(bad);
			}
			JSONObject m = merchant(s, r.get("business_id"));
			if (m == null) {
				return merchantError("商户不存在");
			}
			return new JSONObject().put("status", "OK").put("count", 1).put("businesses", new JSONArray().put(business(s, m, r)));
		});

		s.on("/v1/metadata/get_regions_with_businesses", r -> {
			String bad = badSign(r);
			if (bad != null) {
				return merchantError(bad);
			}
			String city = r.get("city", "");
			Map<String, List<String>> districts = new LinkedHashMap<String, List<String>>();
			for (JSONObject m : StubServer.list(s.data.getJSONArray("merchants"))) {
				if (city.equals(m.getString("city"))) {
					JSONArray reg = m.getJSONArray("regions");
					List<String> n = districts.computeIfAbsent(reg.getString(0), k -> new ArrayList<String>());
					for (int i = 1; i < reg.length(); i++) {
						if (!n.contains(reg.getString(i))) {
							n.add(reg.getString(i));
						}
					}
				}
			}
			JSONArray cities = new JSONArray();
			if (!districts.isEmpty()) {
				JSONArray ds = new JSONArray();
				for (Map.Entry<String, List<String>> e : districts.entrySet()) {
					ds.put(new JSONObject().put("district_name", e.getKey()).put("neighborhoods", new JSONArray(e.getValue())));
				}
				cities.put(new JSONObject().put("city_name", city).put("districts", ds));
			}
			return new JSONObject().put("status", "OK").put("cities", cities);
		});
	}

	// ---- dates ----

	static JSONObject date(StubServer s, String id) throws Exception {
		for (JSONObject d : StubServer.list(s.data.getJSONArray("appoint_dates"))) {
			if (d.getString("appoint_id").equals(id)) {
				return d;
			}
		}
		throw new StubServer.Refused("约会不存在");
	}

	static boolean match(JSONObject d, String key, String want) throws Exception {
		return want == null || want.isEmpty() || want.equals(d.getString(key));
	}

	/** A date as the lists and the detail send it; distance from the caller's lat/lng, is_enroll for me. */
	static JSONObject row(StubServer s, JSONObject d, StubServer.Req r, String me) throws Exception {
		JSONObject p = s.user(d.getString("user_id"));
		return new JSONObject().put("appoint_id", d.getString("appoint_id")).put("user_id", d.getString("user_id"))
				.put("user_name", p == null ? "" : AccountApi.displayName(p)).put("gender", p == null ? "" : p.optString("gender"))
				.put("file_path", p == null ? "" : url(s, p.optString("portrait")))
				.put("distance", distance(num(r.get("lat")), num(r.get("lng")), d.getDouble("lat"), d.getDouble("lng")))
				.put("category", d.getString("category")).put("type", d.getString("type"))
				.put("user_type", d.getString("user_type")).put("date_time", d.getString("date_time"))
				.put("description", d.getString("description")).put("business_id", d.getString("business_id"))
				.put("shop_name", d.getString("shop_name")).put("shop_address", d.getString("shop_address"))
				.put("shop_img", url(s, d.getString("shop_img"))).put("add_time", d.getLong("add_time"))
				.put("view_count", d.getJSONArray("views").length()).put("comment_count", d.getJSONArray("comments").length())
				.put("enroll_count", d.getJSONArray("enrolls").length()).put("is_enroll", me != null && enrollOf(d, me) >= 0);
	}

	/** A user in the views, enroll and comment lists. */
	static JSONObject person(StubServer s, String id) throws Exception {
		JSONObject p = s.user(id);
		return new JSONObject().put("user_id", id).put("user_name", p == null ? "" : AccountApi.displayName(p))
				.put("gender", p == null ? "" : p.optString("gender")).put("file_path", p == null ? "" : url(s, p.optString("portrait")));
	}

	static int enrollOf(JSONObject d, String me) throws Exception {
		JSONArray e = d.getJSONArray("enrolls");
		for (int i = 0; i < e.length(); i++) {
			if (e.getJSONObject(i).getString("user_id").equals(me)) {
				return i;
			}
		}
		return -1;
	}

	// ---- merchants ----

	/** The sign check: null when good, else the error. Only the known appkey is accepted. */
	static String badSign(StubServer.Req r) throws Exception {
		// Only the single key pair in SECRETS passes this check, whereas the public merchant API
		// checks each registered app against that app's own secret.
		String key = r.get("appkey"), secret = key == null ? null : SECRETS.get(key);
		if (secret == null) {
			return "appkey无效";
		}
		StringBuilder sb = new StringBuilder(key);
		for (Map.Entry<String, String> e : new TreeMap<String, String>(r.params).entrySet()) {
			if (!e.getKey().equals("appkey") && !e.getKey().equals("sign")) {
				sb.append(e.getKey()).append(e.getValue());
			}
		}
		sb.append(secret);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes("UTF-8"))) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString().equals(r.get("sign")) ? null : "签名错误";
	}

	static JSONObject merchantError(String msg) throws Exception {
		return new JSONObject().put("status", "false").put("msg", msg);
	}

	static JSONObject merchant(StubServer s, String id) throws Exception {
		for (JSONObject m : StubServer.list(s.data.getJSONArray("merchants"))) {
			if (m.optString("business_id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	/** A business as the merchant API sends it; distance -1 without the caller's coordinates. */
	static JSONObject business(StubServer s, JSONObject m, StubServer.Req r) throws Exception {
		String base = s.url() + "/dp/business/" + m.get("business_id");
		JSONArray deals = new JSONArray();
		for (JSONObject d : StubServer.list(m.getJSONArray("deals"))) {
			deals.put(new JSONObject().put("id", d.getString("id")).put("description", d.getString("description"))
					.put("url", s.url() + "/dp/deal/" + d.getString("id")));
		}
		String lat = r.get("latitude"), lng = r.get("longitude");
		JSONObject out = new JSONObject(m.toString());
		out.remove("deals");
		return out.put("distance", lat == null || lng == null ? -1 : distance(num(lat), num(lng), m.getDouble("latitude"), m.getDouble("longitude")))
				.put("business_url", base).put("photo_list_url", base + "/photos").put("review_list_url", base + "/reviews")
				.put("photo_url", s.url() + "/img/merchant_" + m.get("business_id") + ".png")
				.put("s_photo_url", s.url() + "/img/merchant_" + m.get("business_id") + "_s.png")
				.put("has_deal", deals.length() > 0 ? 1 : 0).put("deal_count", deals.length()).put("deals", deals)
				.put("online_reservation_url", m.getInt("has_online_reservation") == 1 ? base + "/reservation" : "");
	}

	// ---- helpers ----

	static double num(String v) {
		try {
			return Double.parseDouble(v);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Metres between two points (haversine). */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	static boolean has(JSONArray a, String v) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optString(i).equals(v)) {
				return true;
			}
		}
		return false;
	}

	static String url(StubServer s, String path) {
		return path == null || path.isEmpty() || path.startsWith("http") ? path : s.url() + "/" + path;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
