package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * City, community and home endpoints: cities (api/getArea), communities near a point (getVillageForCoordinate,
 * 20 a page, page from 0), search by name (getVillage), a proposed community (openVillage, signed, kept for
 * review), the home banner (newCycle) and the bottom grid of a community (getVillageAd: its take-out stores and
 * goods categories, from village_navi).
 * Seed keys: cities, villages, village_proposals, banners, village_navi.
 */
class CommunityApi {

	static void register(StubServer s) {
		s.on("api/getArea", r -> StubServer.ok(rows(s.data.getJSONArray("cities"), "id", "name")));

		s.on("api/getVillageForCoordinate", r -> {
			double lat = number(r.get("lat")), lng = number(r.get("lng"));
			List<JSONObject> found = inCity(s, r.get("id"));
			// 最近的在前
			found.sort(Comparator.comparingDouble(v -> distance(v, lat, lng)));
			JSONArray page = StubServer.page(found, r.getInt("page", 0) + 1, 20);
			return StubServer.ok(rows(page, "id", "name", "address"));
		});

		s.on("api/getVillage", r -> {
			String name = r.get("name", "").trim();
			if (name.isEmpty()) {
				throw new StubServer.Refused("请输入小区名称");
			}
			JSONArray out = new JSONArray();
			for (JSONObject v : inCity(s, r.get("id"))) {
				if (v.getString("name").contains(name)) {
					out.put(v);
				}
			}
			return StubServer.ok(rows(out, "id", "name", "address"));
		});

		s.on("api/openVillage", r -> {
			JSONObject user = s.signedUser(r);
			String name = r.get("name", "").trim();
			if (name.isEmpty()) {
				throw new StubServer.Refused("请填写小区名称");
			}
			if (r.get("address", "").isEmpty() || Double.isNaN(number(r.get("lat"))) || Double.isNaN(number(r.get("lng")))) {
				throw new StubServer.Refused("请点击地图选择地址");
			}
			JSONArray proposals = s.data.optJSONArray("village_proposals");
			for (JSONObject p : StubServer.list(proposals)) {
				if (p.getString("name").equals(name) && p.getString("address").equals(r.get("address"))) {
					throw new StubServer.Refused("该小区已提交，请等待审核");
				}
			}
			JSONObject p = new JSONObject().put("id", s.newId()).put("name", name).put("address", r.get("address"))
					.put("lat", number(r.get("lat"))).put("lng", number(r.get("lng")))
					.put("user_id", user.getString("user_id")).put("status", "pending");
			proposals.put(p);
			return StubServer.ok(new JSONObject().put("id", p.getString("id")));
		});

		s.on("api/newCycle", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject b : StubServer.list(s.data.getJSONArray("banners"))) {
				out.put(new JSONObject().put("src", s.url() + "/" + b.getString("src")).put("url", b.optString("url")));
			}
			return StubServer.ok(out);
		});

		s.on("api/getVillageAd", r -> {
			if (village(s, r.get("id")) == null) {
				throw new StubServer.Refused("请先选择小区");
			}
			JSONArray navi = new JSONArray();
			for (JSONObject n : StubServer.list(s.data.getJSONArray("village_navi"))) {
				if (n.getString("village_id").equals(r.get("id"))) {
					navi.put(rows(new JSONArray().put(n), "text", "type", "item_id").getJSONObject(0)
							.put("images", s.url() + "/" + n.getString("images")));
				}
			}
			return StubServer.ok(new JSONObject().put("navi", navi));
		});
	}

	/** The communities of a city, or of every city when the id names none. */
	static List<JSONObject> inCity(StubServer s, String cityId) throws Exception {
		List<JSONObject> all = StubServer.list(s.data.getJSONArray("villages"));
		boolean known = false;
		for (JSONObject c : StubServer.list(s.data.getJSONArray("cities"))) {
			known |= c.getString("id").equals(cityId);
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject v : all) {
			if (!known || v.getString("city_id").equals(cityId)) {
				out.add(v);
			}
		}
		return out;
	}

	static JSONObject village(StubServer s, String id) throws Exception {
		for (JSONObject v : StubServer.list(s.data.getJSONArray("villages"))) {
			if (v.getString("id").equals(id)) {
				return v;
			}
		}
		return null;
	}

	/** Only the named fields of each row. */
	static JSONArray rows(JSONArray from, String... keys) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : StubServer.list(from)) {
			JSONObject row = new JSONObject();
			for (String k : keys) {
				row.put(k, o.opt(k));
			}
			out.put(row);
		}
		return out;
	}

	static double number(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/** Rough distance on the plane of degrees, enough to order nearby points; with no point given, all are equal. */
	static double distance(JSONObject v, double lat, double lng) {
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			return 0;
		}
		double dy = v.optDouble("lat") - lat, dx = (v.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
		return Math.sqrt(dx * dx + dy * dy);
	}
}
