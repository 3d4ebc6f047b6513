package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sellers and shops: a seller's supermarket orders (getSellerOrderList by type, 10 a page, page from 0) and moving
 * them on (sellerConfirmOrder 10→20, sellerShipped 20→30, sellerFinishedOrder 30→40; the seller's cancel is
 * ShopApi's cancel_order with usertype=seller); the application to open a shop (openService); merchants by
 * category (getBusinessCate, getBusiness, 10 a page, page from 0), merchants near a point (getNearbyShops, within
 * 5 km, of the category cateId ("0" or none = all), nearest first, 10 a page, page from 0) and a merchant's page
 * (app=bussiness&id=, HTML).
 *
 * The orders are ShopApi's (data key "orders", see there); a seller is the user_id of their market_stores row.
 * Callers send the order_sn under the name order_id.
 *
 * Seed keys: business_cates {id, title}; businesses {id, name, cate_id, portaint (relative path), telphone,
 * address, lat, lng, discount, intro}. State key shop_applications {apply_id, user_id, store_name, address,
 * mob_phone, type "0" 外卖 / "1" 超市 / "2" 特惠商家, status "pending", add_time}.
 */
class SellerApi {

	/** getSellerOrderList type → status_code ("" = every status). */
	static final Map<String, String> TYPES = new LinkedHashMap<String, String>();
	static {
		TYPES.put("all_orders", "");
		TYPES.put("pending", "10");
		TYPES.put("accepted", "20");
		TYPES.put("shipped", "30");
	}

	/** 附近商家的范围（米） */
	static final double NEARBY = 5000;

	static void register(StubServer s) {
		s.on("api/getSellerOrderList", r -> {
			JSONObject u = s.signedUser(r);
			String code = TYPES.get(r.get("type", "all_orders"));
			if (code == null) {
				throw new StubServer.Refused("订单类型错误");
			}
			List<String> stores = new ArrayList<String>();
			for (JSONObject st : StubServer.list(s.data.getJSONArray("market_stores"))) {
				if (st.optString("user_id").equals(u.getString("user_id"))) {
					stores.add(st.getString("store_id"));
				}
			}
			if (stores.isEmpty()) {
				throw new StubServer.Refused("您还没有店铺");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			List<JSONObject> orders = StubServer.list(s.data.getJSONArray("orders"));
			// 新订单在前
			for (int i = orders.size() - 1; i >= 0; i--) {
				JSONObject o = orders.get(i);
				if (stores.contains(o.getString("store_id")) && (code.isEmpty() || code.equals(o.getString("status_code")))) {
					found.add(o);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject o : StubServer.list(StubServer.page(found, r.getInt("page", 0) + 1, 10))) {
				out.put(ShopApi.orderRow(s, o));
			}
			return StubServer.ok(out);
		});

		s.on("api/sellerConfirmOrder", r -> move(s, r, "10", "20", "确认"));
		s.on("api/sellerShipped", r -> move(s, r, "20", "30", "发货"));
		s.on("api/sellerFinishedOrder", r -> move(s, r, "30", "40", "完成"));

		s.on("api/openService", r -> {
			JSONObject u = s.signedUser(r);
			String name = r.get("store_name", "").trim();
			String address = r.get("address", "").trim();
			String phone = r.get("mob_phone", "").trim();
			String type = r.get("type", "");
			if (name.isEmpty()) {
				throw new StubServer.Refused("请填写店铺名称");
			}
			if (address.isEmpty()) {
				throw new StubServer.Refused("请点击地图选择地址");
			}
			if (!type.matches("[012]")) {
				throw new StubServer.Refused("请选择商店类型");
			}
			if (!phone.matches("[1][35478]\\d{9}")) {
				throw new StubServer.Refused("请输入正确的电话号码");
			}
			for (JSONObject a : StubServer.list(s.data.getJSONArray("shop_applications"))) {
				if (a.getString("user_id").equals(u.getString("user_id")) && a.getString("store_name").equals(name)) {
					throw new StubServer.Refused("该店铺已申请，请等待审核");
				}
			}
			s.data.getJSONArray("shop_applications").put(new JSONObject().put("apply_id", s.newId())
					.put("user_id", u.getString("user_id")).put("store_name", name).put("address", address)
					.put("mob_phone", phone).put("type", type).put("status", "pending")
					.put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())));
			return StubServer.ok(null);
		});

		s.on("api/getBusinessCate", r -> {
			JSONArray out = new JSONArray().put(new JSONObject().put("id", "0").put("title", "全部"));
			for (JSONObject c : StubServer.list(s.data.getJSONArray("business_cates"))) {
				out.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title")));
			}
			return StubServer.ok(out);
		});

		// 特惠商家：图片为完整地址
		s.on("api/getBusiness", r -> {
			String cate = r.get("cateId", "0");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject b : StubServer.list(s.data.getJSONArray("businesses"))) {
				if (cate.equals("0") || cate.equals(b.getString("cate_id"))) {
					found.add(b);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject b : StubServer.list(StubServer.page(found, r.getInt("page", 0) + 1, 10))) {
				out.put(row(b, s.url() + "/" + b.getString("portaint"), ""));
			}
			return StubServer.ok(out);
		});

		// 周边商家：按距离由近到远，图片为相对路径
		s.on("api/getNearbyShops", r -> {
			s.signedUser(r);
			double lat, lng;
			try {
				lat = Double.parseDouble(r.get("lat"));
				lng = Double.parseDouble(r.get("lng"));
			} catch (Exception e) {
				throw new StubServer.Refused("无法获取您的位置");
			}
			if (lat == 0 && lng == 0) {
				throw new StubServer.Refused("无法获取您的位置");
			}
			String cate = r.get("cateId", "0");
			List<JSONObject> found = new ArrayList<JSONObject>();
			Map<JSONObject, Double> dist = new LinkedHashMap<JSONObject, Double>();
			for (JSONObject b : StubServer.list(s.data.getJSONArray("businesses"))) {
				double m = meters(lat, lng, b.getDouble("lat"), b.getDouble("lng"));
				if (m <= NEARBY && (cate.equals("0") || cate.equals(b.getString("cate_id")))) {
					found.add(b);
					dist.put(b, m);
				}
			}
			Collections.sort(found, Comparator.comparingDouble(dist::get));
			JSONArray out = new JSONArray();
			for (JSONObject b : StubServer.list(StubServer.page(found, r.getInt("page", 0) + 1, 10))) {
				double m = dist.get(b);
				out.put(row(b, b.getString("portaint"), m < 1000 ? Math.round(m) + "m" : String.format(Locale.US, "%.1fkm", m / 1000)));
			}
			return StubServer.ok(out);
		});

		// 商家页面（WebView）：电话为 tel: 链接，“返回”调用 demo.onClickAndroid()
		s.on("bussiness", r -> {
			for (JSONObject b : StubServer.list(s.data.getJSONArray("businesses"))) {
				if (b.getString("id").equals(r.get("id"))) {
					String cate = "";
					for (JSONObject c : StubServer.list(s.data.getJSONArray("business_cates"))) {
						if (c.getString("id").equals(b.getString("cate_id"))) {
							cate = c.getString("title");
						}
					}
					return page(b.getString("name"), "<img src=\"" + s.url() + "/" + b.getString("portaint") + "\" width=\"100%\">"
							+ "<h2>" + esc(b.getString("name")) + "</h2><p>" + esc(cate) + "</p>"
							+ "<p>优惠：" + esc(b.getString("discount")) + "</p>"
							+ "<p>地址：" + esc(b.getString("address")) + "</p>"
							+ "<p>电话：<a href=\"tel:" + esc(b.getString("telphone")) + "\">" + esc(b.getString("telphone")) + "</a></p>"
							+ "<p>" + esc(b.getString("intro")) + "</p>");
				}
			}
			return page("商家不存在", "<p>商家不存在或已下线</p>");
		});
	}

	/** Moves the seller's order from one status to the next. */
	private static Object move(StubServer s, StubServer.Req r, String from, String to, String what) throws Exception {
		JSONObject u = s.signedUser(r);
		JSONObject o = ShopApi.visibleOrder(s, u, r.get("order_id"), true);
		if (!o.getString("status_code").equals(from)) {
			throw new StubServer.Refused("订单" + o.getString("status") + "，不能" + what);
		}
		ShopApi.setStatus(o, to);
		return StubServer.ok(null);
	}

	/** A merchant in the reply shape of CheapShopPaser. */
	private static JSONObject row(JSONObject b, String img, String distance) throws Exception {
		return new JSONObject().put("id", b.getString("id")).put("name", b.getString("name")).put("portaint", img)
				.put("telphone", b.getString("telphone")).put("address", b.getString("address")).put("distance", distance);
	}

	private static double meters(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body>" + body
				+ "<p><a href=\"javascript:demo.onClickAndroid()\">返回</a></p></body></html>";
	}

	private static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
