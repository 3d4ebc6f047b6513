package stubserver;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Account endpoints: register (api/register by phone, member/mobileRegister by user name with its _time token),
 * log in (applogin), find password by SMS code (sendMsgForFindPassword, checkCodeForFindPassword), change
 * password (setPassword, signed), the profile (getinfo, setUserInfo with the avatar file `portrait`, signed),
 * suggestions, the version check, and the IM token and user card (appointment/getToken, getToUser).
 * Users live in data.users: user_id, user_name (the phone; the login name), password, user_token, and the profile
 * fields nickname, age, gender ("1" 男 / "2" 女), person_sign, portrait (URL), integrate. has_store / has_kc say whether the user owns a
 * market_stores / wm_stores row.
 * Seed keys: users, app_version, suggestions.
 */
class AccountApi {

	/** The salt of member/mobileRegister's token = md5(_time + salt), as the app sends it. */
	static final String REGISTER_SALT = "TOKEN_SALT_PLACEHOLDER";

	static void register(StubServer s) {
		s.on("api/register", r -> {
			String tel = r.get("tel", "");
			checkPhone(tel);
			checkPassword(r.get("password"));
			if (byName(s, tel) != null) {
				throw new StubServer.Refused("该手机号已注册，请直接登录");
			}
			JSONObject u = newUser(s, tel, r.get("password"));
			return StubServer.ok(new JSONObject().put("user_id", u.getString("user_id")).put("user_token", u.getString("user_token")));
		});

		s.on("member/mobileRegister", r -> {
			if (!StubServer.md5(r.get("_time", "") + REGISTER_SALT).equals(r.get("token"))) {
				throw new StubServer.Refused("非法请求");
			}
			String name = r.get("user_name", "");
			if (name.length() < 6) {
				throw new StubServer.Refused("用户名不可为空且最少为6位");
			}
			checkPassword(r.get("password"));
			if (byName(s, name) != null) {
				throw new StubServer.Refused("该用户名已被注册");
			}
			JSONObject u = newUser(s, name, r.get("password")).put("email", r.get("email", ""));
			return StubServer.ok(new JSONObject().put("user_id", u.getString("user_id")));
		});

		s.on("api/applogin", r -> {
			JSONObject u = byName(s, r.get("tel", ""));
			if (u == null) {
				throw new StubServer.Refused("该手机号未注册");
			}
			if (!u.optString("password").equals(r.get("password"))) {
				throw new StubServer.Refused("密码错误");
			}
			return StubServer.ok(new JSONObject().put("user_id", u.getString("user_id")).put("user_token", u.getString("user_token"))
					.put("has_store", owns(s, "market_stores", u)).put("has_kc", owns(s, "wm_stores", u)));
		});

		s.on("api/sendMsgForFindPassword", r -> {
			String phone = r.get("phone", "");
			checkPhone(phone);
			if (byName(s, phone) == null) {
				throw new StubServer.Refused("该手机号未注册");
			}
			s.sendCode(phone);
			return StubServer.ok(null);
		});

		s.on("api/checkCodeForFindPassword", r -> {
			String phone = r.get("phone", "");
			JSONObject u = byName(s, phone);
			if (u == null) {
				throw new StubServer.Refused("该手机号未注册");
			}
			if (!s.checkCode(phone, r.get("code"))) {
				throw new StubServer.Refused("验证码错误");
			}
			checkPassword(r.get("new_password"));
			u.put("password", r.get("new_password"));
			s.smsCodes.remove(phone);
			return StubServer.ok(null);
		});

		s.on("api/setPassword", r -> {
			JSONObject u = s.signedUser(r);
			if (!u.optString("password").equals(r.get("old_password"))) {
				throw new StubServer.Refused("原密码错误");
			}
			checkPassword(r.get("new_password"));
			u.put("password", r.get("new_password"));
			return StubServer.ok(null);
		});

		s.on("api/getinfo", r -> StubServer.ok(profile(s.signedUser(r))));

		s.on("api/setUserInfo", r -> {
			JSONObject u = s.signedUser(r);
			if (r.get("user_name") != null) {
				u.put("nickname", r.get("user_name"));
			}
			if (r.get("age") != null) {
				u.put("age", r.get("age"));
			}
			if ("1".equals(r.get("gender")) || "2".equals(r.get("gender"))) {
				u.put("gender", r.get("gender"));
			}
			if (r.get("person_sign") != null) {
				u.put("person_sign", r.get("person_sign"));
			}
			byte[] portrait = r.files.get("portrait");
			if (portrait != null && portrait.length > 0) {
				// 头像按上传次数命名，图片地址在本服务器上
				String path = "/img/portrait_" + u.getString("user_id") + "_" + s.newId() + ".png";
				s.uploads.put(path, portrait);
				u.put("portrait", s.url() + path);
			}
			return StubServer.ok(profile(u));
		});

		s.on("api/suggest", r -> {
			String content = r.get("content", "").trim();
			if (content.isEmpty()) {
				throw new StubServer.Refused("建议不可为空");
			}
			s.data.getJSONArray("suggestions").put(new JSONObject().put("content", content)
					.put("add_time", System.currentTimeMillis() / 1000));
			return StubServer.ok(null);
		});

		s.on("api/version", r -> {
			JSONObject v = s.data.getJSONObject("app_version");
			boolean isNew = r.getInt("code", 0) < v.getInt("code");
			return StubServer.ok(new JSONObject().put("is_new", isNew).put("version", v.getString("name"))
					.put("download_url", s.url() + v.getString("file")));
		});

		s.on("appointment/getToken", r -> {
			JSONObject u = s.signedUser(r);
			if (u.optString("im_token").isEmpty()) {
				u.put("im_token", UUID.randomUUID().toString().replace("-", ""));
			}
			return StubServer.ok(new JSONObject().put("token", u.getString("im_token")).put("user_id", u.getString("user_id")));
		});

		s.on("appointment/getToUser", r -> {
			JSONObject u = s.user(r.get("id"));
			if (u == null) {
				throw new StubServer.Refused("用户不存在");
			}
			return StubServer.ok(new JSONObject().put("user_id", u.getString("user_id")).put("user_name", displayName(u))
					.put("file_path", u.optString("portrait")));
		});
	}

	/** The profile as getinfo sends it; setUserInfo sends the same, since the app caches it. */
	static JSONObject profile(JSONObject u) throws Exception {
		return new JSONObject().put("user_id", u.getString("user_id")).put("user_name", u.optString("nickname"))
				.put("phone", u.optString("user_name")).put("age", u.optString("age")).put("gender", u.optString("gender"))
				.put("person_sign", u.optString("person_sign")).put("portrait", u.optString("portrait"))
				.put("integrate", u.optInt("integrate", 0));
	}

	static String displayName(JSONObject u) {
		String nick = u.optString("nickname");
		return nick.isEmpty() ? u.optString("user_name") : nick;
	}

	static JSONObject byName(StubServer s, String name) {
		for (JSONObject u : StubServer.list(s.data.optJSONArray("users"))) {
			if (u.optString("user_name").equals(name)) {
				return u;
			}
		}
		return null;
	}

	static JSONObject newUser(StubServer s, String name, String password) throws Exception {
		String id = s.newId();
		JSONObject u = new JSONObject().put("user_id", id).put("user_name", name).put("password", password)
				.put("user_token", StubServer.md5(UUID.randomUUID() + id)).put("nickname", "").put("integrate", 0);
		s.data.getJSONArray("users").put(u);
		return u;
	}

	static void checkPhone(String phone) {
		if (!phone.matches("1[35478]\\d{9}")) {
			throw new StubServer.Refused("请填入正确格式的手机号码");
		}
	}

	static void checkPassword(String password) {
		if (password == null || password.length() < 6) {
			throw new StubServer.Refused("密码不可为空且最少为6位");
		}
	}

	/** Whether the user owns a store of this list (the supermarket's or the take-out's). */
	static boolean owns(StubServer s, String stores, JSONObject u) {
		for (JSONObject store : StubServer.list(s.data.optJSONArray(stores))) {
			if (store.optString("user_id").equals(u.optString("user_id"))) {
				return true;
			}
		}
		return false;
	}
}
