package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Doctors, property and the community profile: the doctor list (api/getDoctorList, signed), a user's message
 * thread with one doctor (getMessage from=doctor, sendMessage to=doctor, both signed; the doctor's replies are
 * isLeft true), the property hub of a community (property: six lists and the payment object) and the community
 * profile (villageDetail). Seed keys: doctors, doctor_messages, property (by community id), village_details
 * (by community id; name and address come from villages).
 */
class LifeApi {

	static void register(StubServer s) {
		s.on("api/getDoctorList", r -> {
			s.signedUser(r);
			return StubServer.ok(CommunityApi.rows(s.data.getJSONArray("doctors"), "id", "name", "job", "description", "headimg"));
		});

		s.on("api/getMessage", r -> {
			String user = s.signedUser(r).getString("user_id");
			String doctor = doctor(s, r.get("from"));
			JSONArray out = new JSONArray();
			for (JSONObject m : StubServer.list(s.data.getJSONArray("doctor_messages"))) {
				if (m.getString("user_id").equals(user) && m.getString("doctor_id").equals(doctor)) {
					out.put(new JSONObject().put("time", m.getString("time")).put("content", m.getString("content"))
							.put("isLeft", m.getBoolean("isLeft")));
				}
			}
			return StubServer.ok(out);
		});

		s.on("api/sendMessage", r -> {
			String user = s.signedUser(r).getString("user_id");
			String doctor = doctor(s, r.get("to"));
			String content = r.get("content", "").trim();
			if (content.isEmpty()) {
				throw new StubServer.Refused("请输入留言内容");
			}
			JSONObject m = new JSONObject().put("user_id", user).put("doctor_id", doctor).put("isLeft", false)
					.put("content", content).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			s.data.getJSONArray("doctor_messages").put(m);
			return StubServer.ok(new JSONObject().put("time", m.getString("time")));
		});

		s.on("api/property", r -> {
			String id = r.get("id");
			if (CommunityApi.village(s, id) == null) {
				throw new StubServer.Refused("请先选择小区");
			}
			JSONObject p = s.data.getJSONObject("property").optJSONObject(id);
			if (p == null) {
				throw new StubServer.Refused("本小区暂未开通物业服务");
			}
			JSONObject out = new JSONObject();
			for (String key : new String[] { "prop_notice", "new", "neighborhood", "honor_roll", "donation" }) {
				JSONArray items = new JSONArray();
				for (JSONObject item : StubServer.list(p.optJSONArray(key))) {
					items.put(new JSONObject().put("title", item.getString("title")).put("addTime", item.getLong("addTime"))
							.put("url", s.url() + "/" + item.getString("url")));
				}
				out.put(key, items);
			}
			// 收费项目：名称 -> 标准
			return StubServer.ok(out.put("payment", new JSONObject(p.getJSONObject("payment").toString())));
		});

		s.on("api/villageDetail", r -> {
			JSONObject v = CommunityApi.village(s, r.get("id"));
			JSONObject d = v == null ? null : s.data.getJSONObject("village_details").optJSONObject(v.getString("id"));
			if (d == null) {
				throw new StubServer.Refused("请先选择小区");
			}
			return StubServer.ok(new JSONObject().put("name", v.getString("name")).put("address", v.getString("address"))
					.put("house_commission", d.getString("house_commission")).put("prop_company", d.getString("prop_company"))
					.put("neighborhood", d.getString("neighborhood")).put("detail", d.getString("detail"))
					.put("src", d.getString("src")));
		});
	}

	/** The id of a known doctor, else the request is refused. */
	static String doctor(StubServer s, String id) throws Exception {
		for (JSONObject d : StubServer.list(s.data.getJSONArray("doctors"))) {
			if (d.getString("id").equals(id)) {
				return id;
			}
		}
		throw new StubServer.Refused("没有这位医生");
	}
}
