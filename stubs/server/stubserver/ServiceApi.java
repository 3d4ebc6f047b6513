package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home services (app=zyservice): the list ("zyservice", no act: by city, district name, category, sorted, 10 a page
 * from page 0), getNavication, getCate, getDetailcomment, getMsg (a booking code per phone), appointment (checks
 * the code), add (multipart publish, kept awaiting review with its district ids), myAppoint, cancelAppoint,
 * myService, setStatus, setComment; and api/housekeeping (10 a page from page 0).
 * An appointment's status: "1" booked, "0" cancelled, "2" done by the provider (to review), "3" reviewed.
 * Seed keys: service_regions (the districts of res/raw/area), service_cates, services, service_appoints,
 * service_comments, housekeeping.
 */
class ServiceApi {

	static void register(StubServer s) {
		s.on("zyservice", r -> {
			String city = r.get("city_id", "0");
			List<JSONObject> found = new ArrayList<JSONObject>();
			String region = r.get("region", "");
			String regionId = region.isEmpty() ? null : regionId(s, city, region);
			for (JSONObject v : StubServer.list(s.data.getJSONArray("services"))) {
				if ("1".equals(v.getString("status")) && v.getString("city_id").equals(city)
						&& (r.get("cate_id", "").isEmpty() || v.getString("cate_id").equals(r.get("cate_id")))
						&& (region.isEmpty() || regionId != null && ids(v).contains(regionId))) {
					found.add(row(s, v, r));
				}
			}
			Comparator<JSONObject> order;
			switch (r.get("sort", "0")) {
			case "1":
				order = Comparator.comparingInt(o -> o.optInt("distance"));
				break;
			case "2":
				order = Comparator.comparingInt((JSONObject o) -> o.optInt("appoint_count")).reversed();
				break;
			case "3":
				order = Comparator.comparingInt((JSONObject o) -> o.optInt("score")).reversed();
				break;
			default:
				order = Comparator.comparingLong((JSONObject o) -> o.optLong("add_time")).reversed();
			}
			found.sort(order);
			return StubServer.ok(StubServer.page(found, r.getInt("page", 0) + 1, 10));
		});

		s.on("zyservice/getNavication", r -> {
			JSONArray region = new JSONArray();
			for (JSONObject g : StubServer.list(s.data.getJSONArray("service_regions"))) {
				if (g.getString("city_id").equals(r.get("city_id"))) {
					region.put(g.getString("region_name"));
				}
			}
			return StubServer.ok(new JSONObject().put("region", region).put("cate", s.data.getJSONArray("service_cates")));
		});

		s.on("zyservice/getCate", r -> StubServer.ok(s.data.getJSONArray("service_cates")));

		s.on("zyservice/getDetailcomment", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : StubServer.list(s.data.getJSONArray("service_comments"))) {
				if (c.getString("service_id").equals(r.get("service_id"))) {
					out.put(new JSONObject().put("user_name", c.getString("user_name")).put("score", c.getInt("score"))
							.put("content", c.optString("content")).put("add_time", time(c.getLong("add_time"))));
				}
			}
			return StubServer.ok(out);
		});

		s.on("zyservice/getMsg", r -> {
			s.signedUser(r);
			String phone = r.get("phone_mob", "");
			if (!phone.matches("1\\d{10}")) {
				throw new StubServer.Refused("请输入正确的手机号码");
			}
			s.sendCode(phone);
			return StubServer.ok(null);
		});

		s.on("zyservice/appointment", r -> {
			JSONObject user = s.signedUser(r);
			JSONObject v = service(s, r.get("sid"));
			if (v == null || !"1".equals(v.getString("status"))) {
				throw new StubServer.Refused("该服务不存在");
			}
			String phone = r.get("phone_mob", "");
			if (!s.checkCode(phone, r.get("code"))) {
				throw new StubServer.Refused("验证码错误");
			}
			if (r.get("user_name", "").isEmpty() || r.get("service_time", "").isEmpty()) {
				throw new StubServer.Refused("请填写姓名和服务时间");
			}
			s.smsCodes.remove(phone);
			JSONObject a = new JSONObject().put("appoint_id", s.newId()).put("service_id", v.getString("service_id"))
					.put("user_id", user.getString("user_id")).put("user_name", r.get("user_name")).put("phone_mob", phone)
					.put("service_time", r.get("service_time")).put("add_time", now()).put("status", "1");
			s.data.getJSONArray("service_appoints").put(a);
			return StubServer.ok(new JSONObject().put("appoint_id", a.getString("appoint_id")));
		});

		s.on("zyservice/add", r -> {
			JSONObject user = s.signedUser(r);
			String city = r.get("city_id", "0");
			for (String name : new String[] { "service_name", "description", "user_name", "address", "region_id" }) {
				if (r.get(name, "").trim().isEmpty()) {
					throw new StubServer.Refused("请填写完整的服务信息");
				}
			}
			if (!r.get("phone_mob", "").matches("1\\d{10}")) {
				throw new StubServer.Refused("请输入正确格式的电话");
			}
			if (cate(s, r.get("cate_id")) == null) {
				throw new StubServer.Refused("请选择服务类型");
			}
			for (String id : r.get("region_id").split(",")) {
				if (regionName(s, city, id) == null) {
					throw new StubServer.Refused("请选择服务区域");
				}
			}
			String id = s.newId();
			JSONObject v = new JSONObject().put("service_id", id).put("service_name", r.get("service_name"))
					.put("user_id", user.getString("user_id")).put("city_id", city).put("cate_id", r.get("cate_id"))
					.put("region_id", r.get("region_id")).put("address", r.get("address"))
					.put("lat", r.get("lat")).put("lng", r.get("lng")).put("user_name", r.get("user_name"))
					.put("phone_tel", r.get("phone_mob")).put("description", r.get("description")).put("add_time", now())
					.put("thumbnail", "").put("status", "0");
			byte[] img = r.files.get("portrait");
			if (img != null && img.length > 0) {
				s.uploads.put("/img/service" + id + ".png", img);
				v.put("thumbnail", "img/service" + id + ".png");
			}
			s.data.getJSONArray("services").put(v);
			return StubServer.ok(new JSONObject().put("service_id", id));
		});

		s.on("zyservice/myAppoint", r -> {
			JSONObject user = s.signedUser(r);
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject a : StubServer.list(s.data.getJSONArray("service_appoints"))) {
				JSONObject v = service(s, a.getString("service_id"));
				if (a.getString("user_id").equals(user.getString("user_id")) && v != null) {
					out.add(row(s, v, r).put("service_time", a.getString("service_time")).put("status", a.getString("status"))
							.put("add_time", a.getLong("add_time")));
				}
			}
			out.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("add_time")).reversed());
			return StubServer.ok(new JSONArray(out));
		});

		s.on("zyservice/cancelAppoint", r -> {
			JSONObject user = s.signedUser(r);
			JSONObject a = appoint(s, r.get("sid"), user.getString("user_id"), "1");
			if (a == null) {
				throw new StubServer.Refused("没有可取消的预约");
			}
			a.put("status", "0");
			return StubServer.ok(null);
		});

		s.on("zyservice/myService", r -> {
			JSONObject user = s.signedUser(r);
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject a : StubServer.list(s.data.getJSONArray("service_appoints"))) {
				JSONObject v = service(s, a.getString("service_id"));
				if (v != null && v.getString("user_id").equals(user.getString("user_id"))) {
					out.add(new JSONObject().put("service_id", v.getString("service_id")).put("appoint_id", a.getString("appoint_id"))
							.put("service_name", v.getString("service_name")).put("user_name", a.getString("user_name"))
							.put("phone_mob", a.getString("phone_mob")).put("service_time", a.getString("service_time"))
							.put("add_time", time(a.getLong("add_time"))).put("status", a.getString("status")));
				}
			}
			out.sort(Comparator.comparing((JSONObject o) -> o.optString("add_time")).reversed());
			return StubServer.ok(new JSONArray(out));
		});

		s.on("zyservice/setStatus", r -> {
			JSONObject user = s.signedUser(r);
			JSONObject v = service(s, r.get("sid"));
			if (v == null || !v.getString("user_id").equals(user.getString("user_id"))) {
				throw new StubServer.Refused("这不是您的服务");
			}
			for (JSONObject a : StubServer.list(s.data.getJSONArray("service_appoints"))) {
				if (a.getString("appoint_id").equals(r.get("appoint_id")) && a.getString("service_id").equals(r.get("sid"))) {
					if (!"1".equals(a.getString("status"))) {
						throw new StubServer.Refused("该预约不能确认完成");
					}
					// 服务完成，等客户评价
					a.put("status", "2");
					return StubServer.ok(null);
				}
			}
			throw new StubServer.Refused("预约不存在");
		});

		s.on("zyservice/setComment", r -> {
			JSONObject user = s.signedUser(r);
			int score = r.getInt("score", 0);
			if (score < 1 || score > 10) {
				throw new StubServer.Refused("请评分后进行提交");
			}
			JSONObject a = appoint(s, r.get("service_id"), user.getString("user_id"), "2");
			if (a == null) {
				throw new StubServer.Refused("服务完成后才能评价");
			}
			a.put("status", "3");
			s.data.getJSONArray("service_comments").put(new JSONObject().put("service_id", r.get("service_id"))
					.put("user_id", user.getString("user_id")).put("user_name", a.getString("user_name")).put("score", score)
					.put("content", r.get("content", "")).put("add_time", now()));
			return StubServer.ok(null);
		});

		s.on("api/housekeeping", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject h : StubServer.list(s.data.getJSONArray("housekeeping"))) {
				if (h.getString("city_id").equals(r.get("cityId"))) {
					found.add(new JSONObject().put("name", h.getString("name")).put("telphone", h.getString("telphone"))
							.put("address", h.getString("address")));
				}
			}
			return StubServer.ok(StubServer.page(found, r.getInt("page", 0) + 1, 10));
		});
	}

	/** A listing as the app's ServiceBeanPaser reads it; counts and score come from the bookings and reviews. */
	static JSONObject row(StubServer s, JSONObject v, StubServer.Req r) throws Exception {
		int appoints = 0, comments = 0, total = 0;
		for (JSONObject a : StubServer.list(s.data.getJSONArray("service_appoints"))) {
			if (a.getString("service_id").equals(v.getString("service_id")) && !"0".equals(a.getString("status"))) {
				appoints++;
			}
		}
		for (JSONObject c : StubServer.list(s.data.getJSONArray("service_comments"))) {
			if (c.getString("service_id").equals(v.getString("service_id"))) {
				comments++;
				total += c.getInt("score");
			}
		}
		List<String> names = new ArrayList<String>();
		for (String id : ids(v)) {
			String name = regionName(s, v.getString("city_id"), id);
			if (name != null) {
				names.add(name);
			}
		}
		String img = v.optString("thumbnail");
		return new JSONObject().put("service_id", v.getString("service_id")).put("service_name", v.getString("service_name"))
				.put("user_id", v.getString("user_id")).put("add_time", v.getLong("add_time"))
				.put("description", v.getString("description")).put("region_name", String.join(",", names))
				.put("user_name", v.getString("user_name")).put("address", v.getString("address"))
				.put("thumbnail", img.isEmpty() ? "" : s.url() + "/" + img).put("appoint_count", appoints)
				.put("comment_count", comments).put("score", comments == 0 ? 0 : total / comments)
				.put("distance", distance(v, number(r.get("lat")), number(r.get("lng"))))
				.put("cate_name", cate(s, v.getString("cate_id")).getString("cate_name")).put("service_time", "")
				.put("status", v.getString("status")).put("phone_tel", v.getString("phone_tel"));
	}

	static JSONObject service(StubServer s, String id) throws Exception {
		for (JSONObject v : StubServer.list(s.data.getJSONArray("services"))) {
			if (v.getString("service_id").equals(id)) {
				return v;
			}
		}
		return null;
	}

	/** The user's latest appointment of this service in the given status. */
	static JSONObject appoint(StubServer s, String serviceId, String userId, String status) throws Exception {
		JSONObject found = null;
		for (JSONObject a : StubServer.list(s.data.getJSONArray("service_appoints"))) {
			if (a.getString("service_id").equals(serviceId) && a.getString("user_id").equals(userId)
					&& a.getString("status").equals(status)) {
				found = a;
			}
		}
		return found;
	}

	static JSONObject cate(StubServer s, String id) throws Exception {
		for (JSONObject c : StubServer.list(s.data.getJSONArray("service_cates"))) {
			if (c.getString("cate_id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	static List<String> ids(JSONObject v) throws Exception {
		return Arrays.asList(v.getString("region_id").split(","));
	}

	/** District name → id in the city (the list filter sends names, the publish ids). */
	static String regionId(StubServer s, String city, String name) throws Exception {
		for (JSONObject g : StubServer.list(s.data.getJSONArray("service_regions"))) {
			if (g.getString("city_id").equals(city) && g.getString("region_name").equals(name)) {
				return g.getString("region_id");
			}
		}
		return null;
	}

	static String regionName(StubServer s, String city, String id) throws Exception {
		for (JSONObject g : StubServer.list(s.data.getJSONArray("service_regions"))) {
			if (g.getString("city_id").equals(city) && g.getString("region_id").equals(id)) {
				return g.getString("region_name");
			}
		}
		return null;
	}

	/** Metres between the service and the point; 0 when either has no position. */
	static int distance(JSONObject v, double lat, double lng) {
		double vlat = v.optDouble("lat"), vlng = v.optDouble("lng");
		if (Double.isNaN(lat) || Double.isNaN(lng) || Double.isNaN(vlat) || Double.isNaN(vlng)) {
			return 0;
		}
		double dlat = Math.toRadians(vlat - lat), dlng = Math.toRadians(vlng - lng);
		double h = Math.sin(dlat / 2) * Math.sin(dlat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(vlat)) * Math.sin(dlng / 2) * Math.sin(dlng / 2);
		return (int) (2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	static double number(String v) {
		try {
			return Double.parseDouble(v);
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}
}
