/*
 * All take-out state is changed in place inside s.data, so orders, reviews and sales live only as
 * long as the server. Clients send page numbers from 0, and each list adds 1 before calling
 * StubServer.page. Review levels range over 1 to 10, and a store's level is their mean rounded to
 * one decimal: reviews of 7 and 8 give 7.5. The store list rounds that to a whole number, so 7.5
 * shows as 8. In MakeOrder only the last type "1" coupon counts. For example, a 30 total against
 * mprice 25 and cprice 5 is stored as an amount of 25. Buyer calls find the order by the order_sn
 * carried in order_id, while owner calls use order_sn.
 */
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
 * Take-out (app=kcapi, the operation in service): a community's stores (get.getStoreList, sorted and filtered,
 * 10 a page, page from 0), a store with its dishes (get.getStoreDetail), its reviews (get.getStoreComment),
 * ordering (post.MakeOrder), the buyer's orders (get.getOrderList, post.cancelOrder, post.commentOrder) and the
 * store owner's orders (get.getSellerOrderList, get.getSellerOrderView, post.sellerFinishOrder,
 * post.sellerCancelOrder).
 *
 * Seed key wm_stores: {store_id, store_name, village_id, user_id = the owner's user id ("" = none), store_logo
 * (relative path), address, tel_phone, send (minimum order), sale, dd_coupon[] {type "1" 满减 mprice/cprice, "2"
 * cname}, goods[] {goods_id, goods_name, price, sale, thumbnail (relative path), description}, comments[]
 * {user_name, level 1..10, content, time}}. A store's level is the mean of its review levels (10-point).
 *
 * State key wm_orders: {order_id, order_sn, store_id, user_id (buyer), buyer_phone, address, remark, amount
 * (after the 满减), status_code, add_time, reason, goods[] {goods_id, goods_name, price, quantity, thumbnail}}.
 * Status: "11" 配送中 (new; buyer or owner may cancel, owner completes), "40" 已完成 (buyer may review), "50" 已评价,
 * "0" 已取消. Several callers send the order_sn under the name order_id; the server takes what they send.
 */
class TakeoutApi {

	static final Map<String, String> STATUS = new LinkedHashMap<String, String>();
	static {
		STATUS.put("11", "配送中");
		STATUS.put("40", "已完成");
		STATUS.put("50", "已评价");
		STATUS.put("0", "已取消");
	}

	static void register(StubServer s) {
		s.on("kcapi:get.getStoreList", r -> {
			String vid = r.get("village_id", "0");
			String screen = r.get("screen", "0");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject st : stores(s)) {
				// 筛选：1 = 0元起送，2 = 有优惠活动
				if (st.getString("village_id").equals(vid) && (screen.equals("0")
						|| screen.equals("1") && st.getInt("send") == 0
						|| screen.equals("2") && st.getJSONArray("dd_coupon").length() > 0)) {
					found.add(st);
				}
			}
			String order = r.get("order", "0");
			// 排序：1 = 销量最高，2 = 评分最高，0 = 默认（店铺编号）
			if (order.equals("1")) {
				Collections.sort(found, Comparator.comparingInt((JSONObject st) -> st.optInt("sale")).reversed());
			} else if (order.equals("2")) {
				Collections.sort(found, Comparator.comparingDouble(TakeoutApi::level).reversed());
			}
			JSONArray out = new JSONArray();
			for (JSONObject st : StubServer.list(StubServer.page(found, r.getInt("page", 0) + 1, 10))) {
				out.put(storeRow(s, st).put("level", (int) Math.round(level(st))));
			}
			return StubServer.ok(out);
		});

		s.on("kcapi:get.getStoreDetail", r -> {
			JSONObject st = store(s, r.get("store_id"));
			JSONArray goods = new JSONArray();
			for (JSONObject g : StubServer.list(st.getJSONArray("goods"))) {
				goods.put(new JSONObject(g.toString()).put("thumbnail", s.url() + "/" + g.getString("thumbnail")));
			}
			return StubServer.ok(storeRow(s, st).put("level", level(st)).put("address", st.getString("address"))
					.put("tel_phone", st.getString("tel_phone")).put("grade_count", st.getJSONArray("comments").length())
					.put("goods", goods));
		});

		s.on("kcapi:get.getStoreComment", r -> {
			List<JSONObject> all = StubServer.list(store(s, r.get("store_id")).getJSONArray("comments"));
			Collections.reverse(all);
			JSONArray out = new JSONArray();
			for (JSONObject c : StubServer.list(StubServer.page(all, r.getInt("page", 0) + 1, 10))) {
				// 评分字段名为 lever
				out.put(new JSONObject().put("user_name", c.getString("user_name")).put("lever", c.getInt("level"))
						.put("content", c.getString("content")).put("time", c.getString("time")));
			}
			return StubServer.ok(new JSONObject().put("comment", out));
		});

		s.on("kcapi:post.MakeOrder", r -> {
			JSONObject u = s.signedUser(r);
			JSONObject st = store(s, r.get("store_id"));
			if (r.get("phone", "").trim().isEmpty()) {
				throw new StubServer.Refused("请输入正确格式的电话号码");
			}
			if (r.get("address", "").trim().isEmpty()) {
				throw new StubServer.Refused("请输入送餐地址");
			}
			JSONArray picked = new JSONArray(r.get("quantity", "[]"));
			JSONArray lines = new JSONArray();
			double total = 0;
			for (JSONObject p : StubServer.list(picked)) {
				JSONObject g = find(st.getJSONArray("goods"), "goods_id", p.optString("goods_id"));
				int num = p.optInt("num");
				if (g == null || num <= 0) {
					throw new StubServer.Refused("菜品不存在");
				}
				total += g.getDouble("price") * num;
				lines.put(new JSONObject().put("goods_id", g.getString("goods_id")).put("goods_name", g.getString("goods_name"))
						.put("price", g.getDouble("price")).put("quantity", num).put("thumbnail", g.getString("thumbnail")));
			}
			if (lines.length() == 0) {
				throw new StubServer.Refused("请选择菜品");
			}
			if (total < st.getInt("send")) {
				throw new StubServer.Refused("差" + (st.getInt("send") - total) + "元起送");
			}
			// 满减：最后一条“满减”优惠达到门槛时减一次
			double off = 0;
			for (JSONObject c : StubServer.list(st.getJSONArray("dd_coupon"))) {
				if (c.getString("type").equals("1")) {
					off = total >= c.getDouble("mprice") ? c.getDouble("cprice") : 0;
				}
			}
			String id = s.newId();
			JSONObject o = new JSONObject().put("order_id", id)
					.put("order_sn", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + id)
					.put("store_id", st.getString("store_id")).put("user_id", u.getString("user_id"))
					.put("buyer_phone", r.get("phone").trim()).put("address", r.get("address").trim())
					.put("remark", r.get("remark", "")).put("amount", total - off).put("status_code", "11")
					.put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()))
					.put("goods", lines);
			s.data.getJSONArray("wm_orders").put(o);
			return StubServer.ok(new JSONObject().put("order_sn", o.getString("order_sn")));
		});

		s.on("kcapi:get.getOrderList", r -> {
			JSONObject u = s.signedUser(r);
			JSONArray out = new JSONArray();
			for (JSONObject o : StubServer.list(StubServer.page(orders(s, r.get("status", "all"), "user_id",
					u.getString("user_id")), r.getInt("page", 0) + 1, 10))) {
				out.put(orderRow(s, o));
			}
			return StubServer.ok(out);
		});

		s.on("kcapi:post.cancelOrder", r -> {
			JSONObject o = buyerOrder(s, r, "11", "该订单不能取消");
			o.put("status_code", "0").put("reason", r.get("cancel_reason", ""));
			return StubServer.ok(null);
		});

		s.on("kcapi:post.commentOrder", r -> {
			JSONObject o = buyerOrder(s, r, "40", "该订单不能评论");
			int level = r.getInt("level", 0);
			if (level < 1 || level > 10) {
				throw new StubServer.Refused("请评分后进行提交");
			}
			JSONObject u = s.user(o.getString("user_id"));
			String name = u.optString("nickname").isEmpty() ? u.getString("user_name") : u.optString("nickname");
			store(s, o.getString("store_id")).getJSONArray("comments").put(new JSONObject()
					.put("user_name", name).put("level", level)
					.put("content", r.get("comment", "")).put("time", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date())));
			o.put("status_code", "50");
			return StubServer.ok(null);
		});

		s.on("kcapi:get.getSellerOrderList", r -> {
			JSONObject st = ownStore(s, r);
			JSONArray out = new JSONArray();
			for (JSONObject o : StubServer.list(StubServer.page(orders(s, r.get("status", "all"), "store_id",
					st.getString("store_id")), r.getInt("page", 0) + 1, 10))) {
				out.put(orderRow(s, o).put("buyer_phone", o.getString("buyer_phone")).put("stutas", STATUS.get(o.getString("status_code"))));
			}
			return StubServer.ok(out);
		});

		s.on("kcapi:get.getSellerOrderView", r -> {
			JSONObject o = sellerOrder(s, r, null);
			JSONArray goods = new JSONArray();
			for (JSONObject g : StubServer.list(o.getJSONArray("goods"))) {
				goods.put(new JSONObject().put("goods_name", g.getString("goods_name")).put("quantity", g.getInt("quantity"))
						.put("price", g.getDouble("price")));
			}
			return StubServer.ok(new JSONObject().put("amount", o.getDouble("amount")).put("buyer_phone", o.getString("buyer_phone"))
					.put("address", o.getString("address")).put("remark", o.getString("remark")).put("dd_order_goods", goods));
		});

		s.on("kcapi:post.sellerFinishOrder", r -> {
			JSONObject o = sellerOrder(s, r, "11");
			o.put("status_code", "40");
			// 完成的订单计入店铺和菜品的销量
			JSONObject st = store(s, o.getString("store_id"));
			for (JSONObject g : StubServer.list(o.getJSONArray("goods"))) {
				JSONObject dish = find(st.getJSONArray("goods"), "goods_id", g.getString("goods_id"));
				dish.put("sale", dish.getInt("sale") + g.getInt("quantity"));
				st.put("sale", st.getInt("sale") + g.getInt("quantity"));
			}
			return StubServer.ok(null);
		});

		s.on("kcapi:post.sellerCancelOrder", r -> {
			sellerOrder(s, r, "11").put("status_code", "0").put("reason", r.get("remark", ""));
			return StubServer.ok(null);
		});
	}

	static List<JSONObject> stores(StubServer s) throws Exception {
		return StubServer.list(s.data.getJSONArray("wm_stores"));
	}

	static JSONObject store(StubServer s, String id) throws Exception {
		JSONObject st = find(s.data.getJSONArray("wm_stores"), "store_id", id);
		if (st == null) {
			throw new StubServer.Refused("商家不存在");
		}
		return st;
	}

	static JSONObject find(JSONArray a, String key, String value) throws Exception {
		for (JSONObject o : StubServer.list(a)) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** 评分：评论的平均分（十分制，一位小数），没有评论为 0 */
	static double level(JSONObject st) {
		JSONArray c = st.optJSONArray("comments");
		double sum = 0;
		for (int i = 0; i < c.length(); i++) {
			sum += c.optJSONObject(i).optInt("level");
		}
		return c.length() == 0 ? 0 : Math.round(sum * 10 / c.length()) / 10.0;
	}

	/** The fields a store row shares between the list and the detail. */
	static JSONObject storeRow(StubServer s, JSONObject st) throws Exception {
		return new JSONObject().put("store_id", st.getString("store_id")).put("store_name", st.getString("store_name"))
				.put("store_logo", s.url() + "/" + st.getString("store_logo")).put("send", st.getInt("send"))
				.put("sale", st.getInt("sale")).put("dd_coupon", st.getJSONArray("dd_coupon"));
	}

	/** Orders whose key is value, in a list tab, newest first. */
	static List<JSONObject> orders(StubServer s, String status, String key, String value) throws Exception {
		List<String> codes = status.equals("pending") ? List.of("11") : status.equals("finished") ? List.of("40")
				: status.equals("commnetfinished") ? List.of("50") : status.equals("canceled") ? List.of("0")
				: status.equals("FINISHED_AND_COMMNET") ? List.of("40", "50") : new ArrayList<String>(STATUS.keySet());
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : StubServer.list(s.data.getJSONArray("wm_orders"))) {
			if (o.getString(key).equals(value) && codes.contains(o.getString("status_code"))) {
				out.add(0, o);
			}
		}
		return out;
	}

	/** An order as the buyer's list reads it. */
	static JSONObject orderRow(StubServer s, JSONObject o) throws Exception {
		JSONObject st = store(s, o.getString("store_id"));
		JSONArray goods = new JSONArray();
		for (JSONObject g : StubServer.list(o.getJSONArray("goods"))) {
			goods.put(new JSONObject().put("goods_images", s.url() + "/" + g.getString("thumbnail")).put("quantity", g.getInt("quantity")));
		}
		String code = o.getString("status_code");
		return new JSONObject().put("order_id", o.getString("order_id")).put("order_sn", o.getString("order_sn"))
				.put("store_name", st.getString("store_name")).put("store_logo", s.url() + "/" + st.getString("store_logo"))
				.put("amount", o.getDouble("amount")).put("status_code", code)
				.put("stutas", code.equals("40") ? "去评价" : STATUS.get(code)).put("add_time", o.getString("add_time"))
				.put("dd_order_goods", goods);
	}

	/** The signed buyer's order named by order_id (which holds the order_sn), in the given status. */
	static JSONObject buyerOrder(StubServer s, StubServer.Req r, String code, String refusal) throws Exception {
		JSONObject u = s.signedUser(r);
		JSONObject o = find(s.data.getJSONArray("wm_orders"), "order_sn", r.get("order_id"));
		if (o == null || !o.getString("user_id").equals(u.getString("user_id"))) {
			throw new StubServer.Refused("订单不存在");
		}
		if (!o.getString("status_code").equals(code)) {
			throw new StubServer.Refused(refusal);
		}
		return o;
	}

	/** The store the signed user owns. */
	static JSONObject ownStore(StubServer s, StubServer.Req r) throws Exception {
		JSONObject st = find(s.data.getJSONArray("wm_stores"), "user_id", s.signedUser(r).getString("user_id"));
		if (st == null) {
			throw new StubServer.Refused("您还没有外卖店铺");
		}
		return st;
	}

	/** An order of the signed owner's store named by order_sn, in the given status (null = any). */
	static JSONObject sellerOrder(StubServer s, StubServer.Req r, String code) throws Exception {
		JSONObject st = ownStore(s, r);
		JSONObject o = find(s.data.getJSONArray("wm_orders"), "order_sn", r.get("order_sn"));
		if (o == null || !o.getString("store_id").equals(st.getString("store_id"))) {
			throw new StubServer.Refused("订单不存在");
		}
		if (code != null && !o.getString("status_code").equals(code)) {
			throw new StubServer.Refused("订单状态已改变");
		}
		return o;
	}
}
