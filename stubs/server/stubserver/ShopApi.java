package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Supermarket, cart, orders and addresses: categories (getCate/getcate), a community's goods (getVillageGoods,
 * 10 a page, page from 0), search (searchVillageGoods), goods detail with specs (getGoodsDetail), the user's cart
 * (cart, delCartGoods, order), buying (mbuy, mbuyNew, confirmBuy, confirmBuyNew), addresses (addressList,
 * addAddress, delAddress) and the buyer's orders (buyerGoods, getOrderDetail, cancel_order).
 *
 * Seed keys: goods_cates {id, parent_id ("0" = top level), title, images_url}; market_stores {store_id,
 * store_name, vid, user_id = the owner's user id, "" until a seller is set}; goods {goods_id, goods_name, cate_id
 * (a sub-category), store_id, vid (community id), goods_image, images[], description, brand, region_name, batch,
 * promise, goods_area, tag, sales, spec_qty 0/1/2, spec_name_1, spec_name_2, specs[] {spec_id, spec_1, spec_2,
 * price, market_price, stock}}. State keys: carts {rec_id, user_id, spec_id, quantity}; addresses {addr_id,
 * user_id, consignee, region_id, region_name, phone_tel, address}.
 *
 * Orders live under data key "orders", one per store of a purchase:
 * {order_id, order_sn (string), buyer_id (user_id), store_id (market_stores, the seller), store_name,
 * status_code, status, add_time "yyyy-MM-dd HH:mm:ss", goods_amount (double, the order total), consignee,
 * phone_tel, region_name, address, remark (cancel reason), order_goods[] {goods_id, goods_name, goods_image
 * (relative path), spec_id, specification, price (double), quantity (int)}}.
 * Status values (status_code → status): "10" 待确认 (new; buyer or seller may cancel), "20" 待发货 (seller
 * confirmed), "30" 已发货 (shipped), "40" 已完成 (finished), "0" 已取消 (cancelled; stock is given back).
 * orderRow(s, order) gives an order in the reply shape MyOrderPaser reads (goods_image made absolute).
 */
class ShopApi {

	static final Map<String, String> STATUS = new LinkedHashMap<String, String>();
	static {
		STATUS.put("10", "待确认");
		STATUS.put("20", "待发货");
		STATUS.put("30", "已发货");
		STATUS.put("40", "已完成");
		STATUS.put("0", "已取消");
	}

	static void register(StubServer s) {
		StubServer.Handler cates = r -> {
			String pid = r.get("pid", "0");
			JSONArray out = new JSONArray();
			for (JSONObject c : StubServer.list(s.data.getJSONArray("goods_cates"))) {
				if (c.getString("parent_id").equals(pid)) {
					out.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title"))
							.put("images_url", s.url() + "/" + c.getString("images_url")));
				}
			}
			return StubServer.ok(out);
		};
		s.on("api/getCate", cates);
		s.on("api/getcate", cates);

		s.on("api/getVillageGoods", r -> {
			String vid = village(r);
			String cate = r.get("cateId", "0");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject g : StubServer.list(s.data.getJSONArray("goods"))) {
				// 子分类直接匹配，一级分类包含其下所有子分类的商品
				if (g.getString("vid").equals(vid) && (cate.equals("0") || cate.equals(g.getString("cate_id"))
						|| cate.equals(parentOf(s, g.getString("cate_id"))))) {
					found.add(g);
				}
			}
			return StubServer.ok(goodsRows(StubServer.page(found, r.getInt("page", 0) + 1, 10)));
		});

		s.on("api/searchVillageGoods", r -> {
			String vid = village(r);
			String key = r.get("keywords", "").trim();
			if (key.isEmpty()) {
				throw new StubServer.Refused("请输入搜索商品的名称");
			}
			JSONArray found = new JSONArray();
			for (JSONObject g : StubServer.list(s.data.getJSONArray("goods"))) {
				if (g.getString("vid").equals(vid) && g.getString("goods_name").contains(key)) {
					found.put(g);
				}
			}
			return StubServer.ok(goodsRows(found));
		});

		s.on("api/getGoodsDetail", r -> {
			JSONObject g = goods(s, r.get("id"));
			if (g == null) {
				throw new StubServer.Refused("该商品不存在或已下架");
			}
			JSONObject d = new JSONObject();
			for (String k : new String[] { "goods_id", "goods_name", "description", "brand", "region_name", "batch",
					"promise", "goods_area", "goods_image", "spec_name_1", "spec_name_2" }) {
				d.put(k, g.getString(k));
			}
			d.put("sales", g.getInt("sales")).put("spec_qty", g.getInt("spec_qty")).put("stock", stock(g) + "");
			JSONArray images = new JSONArray();
			for (int i = 0; i < g.getJSONArray("images").length(); i++) {
				images.put(new JSONObject().put("thumbnail", s.url() + "/" + g.getJSONArray("images").getString(i)));
			}
			JSONArray specs = new JSONArray();
			for (JSONObject sp : StubServer.list(g.getJSONArray("specs"))) {
				specs.put(new JSONObject(sp.toString()).put("stock", sp.getInt("stock") + ""));
			}
			return StubServer.ok(d.put("_images", images).put("_specs", specs));
		});

		// 立即购买：商品先进入购物车，确认下单时移出；已在购物车中则提示去购物车结算
		s.on("api/mbuy", r -> {
			JSONObject u = s.signedUser(r);
			JSONObject[] gs = spec(s, r.get("sid"));
			int q = quantity(gs, r.getInt("quantity", 0));
			if (cartRow(s, u, "spec_id", r.get("sid")) != null) {
				return StubServer.fail("购物车中已有该商品").put("retval", new JSONObject().put("type", "cart"));
			}
			s.data.getJSONArray("carts").put(new JSONObject().put("rec_id", s.newId())
					.put("user_id", u.getString("user_id")).put("spec_id", r.get("sid")).put("quantity", q));
			JSONObject line = line(gs, q);
			line.put("spec_id", r.get("sid"));
			return StubServer.ok(new JSONObject().put("address", addresses(s, u)).put("goods", line)
					.put("total_price", money(line.getDouble("price") * q)));
		});

		s.on("api/cart", r -> {
			JSONObject u = s.signedUser(r);
			JSONArray out = new JSONArray();
			for (JSONObject c : mine(s, "carts", u)) {
				JSONObject[] gs = spec(s, c.getString("spec_id"));
				out.put(new JSONObject().put("rec_id", c.getString("rec_id")).put("goods_name", name(gs))
						.put("quantity", c.getInt("quantity")).put("price", price(gs))
						.put("goods_image", gs[0].getString("goods_image")).put("stock", gs[1].getInt("stock") + ""));
			}
			return StubServer.ok(out);
		});

		s.on("api/delCartGoods", r -> {
			JSONObject u = s.signedUser(r);
			JSONObject c = cartRow(s, u, "rec_id", r.get("cartid"));
			if (c == null) {
				throw new StubServer.Refused("该商品不在购物车中");
			}
			remove(s.data.getJSONArray("carts"), c);
			return StubServer.ok(null);
		});

		// 购物车结算：确认所选商品，返回地址与商品
		s.on("api/order", r -> {
			JSONObject u = s.signedUser(r);
			return StubServer.ok(confirm(s, u, items(s, u, r.get("data"))));
		});

		s.on("api/mbuyNew", r -> {
			JSONObject u = s.signedUser(r);
			List<Object[]> items = items(s, u, r.get("data"));
			double total = 0;
			for (Object[] it : items) {
				total += price((JSONObject[]) it[0]) * (Integer) it[1];
			}
			return StubServer.ok(confirm(s, u, items).put("count", new JSONObject().put("total_price", money(total))));
		});

		s.on("api/confirmBuy", r -> {
			JSONObject u = s.signedUser(r);
			if ("cart".equals(r.get("type"))) {
				return StubServer.ok(place(s, u, r.get("addr_id"), items(s, u, r.get("data"))));
			}
			JSONArray one = new JSONArray().put(new JSONObject().put("sid", r.get("sid")).put("quantity", r.getInt("quantity", 0)));
			return StubServer.ok(place(s, u, r.get("addr_id"), items(s, u, one.toString())));
		});

		// data 为购物车的 [{cartid, quantity}] 或超市页的 [{sid, quantity}]
		s.on("api/confirmBuyNew", r -> {
			JSONObject u = s.signedUser(r);
			return StubServer.ok(place(s, u, r.get("address"), items(s, u, r.get("data"))));
		});

		s.on("api/addressList", r -> StubServer.ok(addresses(s, s.signedUser(r))));

		s.on("api/addAddress", r -> {
			JSONObject u = s.signedUser(r);
			if (r.get("consignee", "").trim().isEmpty()) {
				throw new StubServer.Refused("收件人姓名不可为空");
			}
			if (!r.get("phone_tel", "").matches("[1][35478]\\d{9}")) {
				throw new StubServer.Refused("请填入正确格式的手机号码");
			}
			if (r.get("address", "").trim().isEmpty()) {
				throw new StubServer.Refused("收件人地址不可为空");
			}
			JSONObject a = new JSONObject().put("addr_id", s.newId()).put("user_id", u.getString("user_id"))
					.put("consignee", r.get("consignee").trim()).put("region_id", r.get("region_id", "0"))
					.put("region_name", r.get("region_name", "")).put("phone_tel", r.get("phone_tel"))
					.put("address", r.get("address").trim());
			s.data.getJSONArray("addresses").put(a);
			return StubServer.ok(new JSONObject().put("address_id", a.getString("addr_id")));
		});

		s.on("api/delAddress", r -> {
			JSONObject u = s.signedUser(r);
			for (JSONObject a : mine(s, "addresses", u)) {
				if (a.getString("addr_id").equals(r.get("addr_id"))) {
					remove(s.data.getJSONArray("addresses"), a);
					return StubServer.ok(null);
				}
			}
			throw new StubServer.Refused("地址不存在");
		});

		s.on("api/buyerGoods", r -> {
			JSONObject u = s.signedUser(r);
			JSONArray out = new JSONArray();
			List<JSONObject> orders = StubServer.list(s.data.getJSONArray("orders"));
			// 新订单在前
			for (int i = orders.size() - 1; i >= 0; i--) {
				if (orders.get(i).getString("buyer_id").equals(u.getString("user_id"))) {
					out.put(orderRow(s, orders.get(i)));
				}
			}
			return StubServer.ok(out);
		});

		s.on("api/getOrderDetail", r -> {
			JSONObject u = s.signedUser(r);
			JSONObject o = visibleOrder(s, u, r.get("order_sn"), "seller".equals(r.get("usertype")));
			JSONObject row = orderRow(s, o);
			for (String k : new String[] { "store_name", "consignee", "phone_tel", "region_name", "address", "remark" }) {
				row.put(k, o.optString(k));
			}
			return StubServer.ok(row);
		});

		// 买家或卖家（usertype=seller）取消待确认的订单，库存退回
		s.on("api/cancel_order", r -> {
			JSONObject u = s.signedUser(r);
			JSONObject o = visibleOrder(s, u, r.get("order_sn"), "seller".equals(r.get("usertype")));
			if (!o.getString("status_code").equals("10")) {
				throw new StubServer.Refused("订单" + o.getString("status") + "，不能取消");
			}
			if (r.get("remark", "").trim().isEmpty()) {
				throw new StubServer.Refused("请输入退订原因");
			}
			for (JSONObject line : StubServer.list(o.getJSONArray("order_goods"))) {
				JSONObject[] gs = spec(s, line.getString("spec_id"));
				gs[1].put("stock", gs[1].getInt("stock") + line.getInt("quantity"));
				gs[0].put("sales", gs[0].getInt("sales") - line.getInt("quantity"));
			}
			setStatus(o, "0");
			o.put("remark", r.get("remark").trim());
			return StubServer.ok(null);
		});
	}

	// ---- orders ----

	/** Moves an order to a status code of STATUS, keeping status and status_code together. */
	static void setStatus(JSONObject order, String code) throws Exception {
		order.put("status_code", code).put("status", STATUS.get(code));
	}

	/** An order in the reply shape of the order lists (MyOrderPaser). */
	static JSONObject orderRow(StubServer s, JSONObject o) throws Exception {
		JSONArray lines = new JSONArray();
		for (JSONObject l : StubServer.list(o.getJSONArray("order_goods"))) {
			lines.put(new JSONObject(l.toString()).put("goods_image", s.url() + "/" + l.getString("goods_image")));
		}
		return new JSONObject().put("order_id", o.getString("order_id")).put("order_sn", o.getString("order_sn"))
				.put("goods_amount", o.getDouble("goods_amount")).put("status", o.getString("status"))
				.put("status_code", o.getString("status_code")).put("add_time", o.getString("add_time"))
				.put("order_goods", lines);
	}

	/** The order by its sn, if the user bought it or (as seller) owns its store. */
	static JSONObject visibleOrder(StubServer s, JSONObject u, String sn, boolean seller) throws Exception {
		for (JSONObject o : StubServer.list(s.data.getJSONArray("orders"))) {
			if (o.getString("order_sn").equals(sn)) {
				boolean mine = seller ? u.getString("user_id").equals(store(s, o.getString("store_id")).optString("user_id"))
						: u.getString("user_id").equals(o.getString("buyer_id"));
				if (mine) {
					return o;
				}
			}
		}
		throw new StubServer.Refused("订单不存在");
	}

	/** Places one order per store from the items, with the user's address; takes the items out of stock and cart. */
	private static JSONObject place(StubServer s, JSONObject u, String addrId, List<Object[]> items) throws Exception {
		JSONObject addr = null;
		for (JSONObject a : mine(s, "addresses", u)) {
			if (a.getString("addr_id").equals(addrId)) {
				addr = a;
			}
		}
		if (addr == null) {
			throw new StubServer.Refused("请添加选择地址");
		}
		Map<String, JSONObject> byStore = new LinkedHashMap<String, JSONObject>();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		double total = 0;
		JSONArray sns = new JSONArray();
		for (Object[] it : items) {
			JSONObject[] gs = (JSONObject[]) it[0];
			int q = (Integer) it[1];
			String storeId = gs[0].getString("store_id");
			JSONObject o = byStore.get(storeId);
			if (o == null) {
				String id = s.newId();
				o = new JSONObject().put("order_id", id)
						.put("order_sn", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + id)
						.put("buyer_id", u.getString("user_id")).put("store_id", storeId)
						.put("store_name", store(s, storeId).getString("store_name")).put("add_time", time)
						.put("goods_amount", 0.0).put("consignee", addr.getString("consignee"))
						.put("phone_tel", addr.getString("phone_tel")).put("region_name", addr.getString("region_name"))
						.put("address", addr.getString("address")).put("remark", "").put("order_goods", new JSONArray());
				setStatus(o, "10");
				byStore.put(storeId, o);
				sns.put(o.getString("order_sn"));
			}
			JSONObject line = line(gs, q);
			line.put("goods_id", gs[0].getString("goods_id")).put("spec_id", gs[1].getString("spec_id"));
			o.getJSONArray("order_goods").put(line);
			o.put("goods_amount", money(o.getDouble("goods_amount") + price(gs) * q));
			total += price(gs) * q;
			gs[1].put("stock", gs[1].getInt("stock") - q);
			gs[0].put("sales", gs[0].getInt("sales") + q);
			JSONObject c = cartRow(s, u, "spec_id", gs[1].getString("spec_id"));
			if (c != null) {
				remove(s.data.getJSONArray("carts"), c);
			}
		}
		for (JSONObject o : byStore.values()) {
			s.data.getJSONArray("orders").put(o);
		}
		return new JSONObject().put("order_sn", sns).put("total", money(total));
	}

	/** The confirm-screen reply of mbuyNew and order: the user's addresses and the goods lines. */
	private static JSONObject confirm(StubServer s, JSONObject u, List<Object[]> items) throws Exception {
		JSONArray goods = new JSONArray();
		for (Object[] it : items) {
			JSONObject[] gs = (JSONObject[]) it[0];
			goods.put(line(gs, (Integer) it[1]).put("goods_id", gs[0].getString("goods_id")));
		}
		return new JSONObject().put("address", addresses(s, u)).put("goods", goods);
	}

	/**
	 * The items of a data parameter: [{cartid, quantity}] (rows of the user's cart) or [{sid, quantity}] (specs).
	 * Each item is {goods+spec, quantity}, checked against the stock.
	 */
	private static List<Object[]> items(StubServer s, JSONObject u, String data) throws Exception {
		JSONArray a;
		try {
			a = new JSONArray(data);
		} catch (Exception e) {
			a = new JSONArray();
		}
		List<Object[]> out = new ArrayList<Object[]>();
		for (JSONObject it : StubServer.list(a)) {
			String sid = it.optString("sid", null);
			if (it.has("cartid")) {
				JSONObject c = cartRow(s, u, "rec_id", it.getString("cartid"));
				if (c == null) {
					throw new StubServer.Refused("该商品不在购物车中");
				}
				sid = c.getString("spec_id");
			}
			JSONObject[] gs = spec(s, sid);
			out.add(new Object[] { gs, quantity(gs, it.optInt("quantity", 0)) });
		}
		if (out.isEmpty()) {
			throw new StubServer.Refused("您未选中任何商品");
		}
		return out;
	}

	// ---- goods ----

	private static String village(StubServer.Req r) {
		String vid = r.get("vid", "0");
		if (vid.equals("0")) {
			throw new StubServer.Refused("请先选择小区");
		}
		return vid;
	}

	private static String parentOf(StubServer s, String cateId) throws Exception {
		for (JSONObject c : StubServer.list(s.data.getJSONArray("goods_cates"))) {
			if (c.getString("id").equals(cateId)) {
				return c.getString("parent_id");
			}
		}
		return null;
	}

	/** List rows (GoodsPaser): the first spec gives price, market price and spec_id; stock is the sum. */
	private static JSONArray goodsRows(JSONArray goods) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject g : StubServer.list(goods)) {
			JSONObject first = g.getJSONArray("specs").getJSONObject(0);
			out.put(new JSONObject().put("goods_id", g.getString("goods_id")).put("goods_name", g.getString("goods_name"))
					.put("price", Double.parseDouble(first.getString("price"))).put("market_price", first.getString("market_price"))
					.put("spec_id", first.getString("spec_id")).put("goods_image", g.getString("goods_image"))
					.put("sales", g.getInt("sales") + "").put("stock", stock(g) + "").put("tag", g.getString("tag")));
		}
		return out;
	}

	private static int stock(JSONObject g) throws Exception {
		int n = 0;
		for (JSONObject sp : StubServer.list(g.getJSONArray("specs"))) {
			n += sp.getInt("stock");
		}
		return n;
	}

	private static JSONObject goods(StubServer s, String id) throws Exception {
		for (JSONObject g : StubServer.list(s.data.getJSONArray("goods"))) {
			if (g.getString("goods_id").equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** {goods, spec} of a spec id. */
	private static JSONObject[] spec(StubServer s, String sid) throws Exception {
		for (JSONObject g : StubServer.list(s.data.getJSONArray("goods"))) {
			for (JSONObject sp : StubServer.list(g.getJSONArray("specs"))) {
				if (sp.getString("spec_id").equals(sid)) {
					return new JSONObject[] { g, sp };
				}
			}
		}
		throw new StubServer.Refused("该商品不存在或已下架");
	}

	private static int quantity(JSONObject[] gs, int q) throws Exception {
		if (q <= 0) {
			throw new StubServer.Refused("数量不可为0");
		}
		if (q > gs[1].getInt("stock")) {
			throw new StubServer.Refused(gs[0].getString("goods_name") + "库存不足");
		}
		return q;
	}

	private static double price(JSONObject[] gs) throws Exception {
		return Double.parseDouble(gs[1].getString("price"));
	}

	private static String name(JSONObject[] gs) throws Exception {
		return gs[0].getString("goods_name");
	}

	/** One goods line of a confirm screen or an order. */
	private static JSONObject line(JSONObject[] gs, int q) throws Exception {
		String spec = (gs[1].getString("spec_1") + " " + gs[1].getString("spec_2")).trim();
		return new JSONObject().put("goods_name", name(gs)).put("goods_image", gs[0].getString("goods_image"))
				.put("price", price(gs)).put("quantity", q).put("specification", spec);
	}

	private static JSONObject store(StubServer s, String id) throws Exception {
		for (JSONObject st : StubServer.list(s.data.getJSONArray("market_stores"))) {
			if (st.getString("store_id").equals(id)) {
				return st;
			}
		}
		return new JSONObject();
	}

	// ---- per-user rows ----

	private static List<JSONObject> mine(StubServer s, String key, JSONObject u) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : StubServer.list(s.data.getJSONArray(key))) {
			if (row.getString("user_id").equals(u.getString("user_id"))) {
				out.add(row);
			}
		}
		return out;
	}

	private static JSONObject cartRow(StubServer s, JSONObject u, String key, String value) throws Exception {
		for (JSONObject c : mine(s, "carts", u)) {
			if (c.getString(key).equals(value)) {
				return c;
			}
		}
		return null;
	}

	/** The user's addresses, newest first (UploadPaser). */
	private static JSONArray addresses(StubServer s, JSONObject u) throws Exception {
		List<JSONObject> rows = mine(s, "addresses", u);
		JSONArray out = new JSONArray();
		for (int i = rows.size() - 1; i >= 0; i--) {
			JSONObject a = rows.get(i);
			out.put(new JSONObject().put("addr_id", a.getString("addr_id")).put("consignee", a.getString("consignee"))
					.put("region_id", a.getString("region_id")).put("region_name", a.getString("region_name") + " " + a.getString("address"))
					.put("phone_tel", a.getString("phone_tel")));
		}
		return out;
	}

	private static void remove(JSONArray a, JSONObject row) {
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == row) {
				a.remove(i);
				return;
			}
		}
	}

	private static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
