/*
 * Robolectric tests of the supermarket, goods detail, cart, order and address screens. Each runs
 * against a fresh StubServer with one user signed in and community "1" chosen. Helpers unwrap
 * XListView adapters, bind rows and pick items from popups. The call helper posts signed requests
 * straight to the server to seed carts, orders and addresses or to probe its checks, while mine
 * and stock read the server's data back. The supermarket's static selectedList is a cart shared by
 * every DiliveryClassifyGoodsActivity, so setUp empties it. Tests that stop the server to fail the
 * network start a new one into the same field, so that tearDown stops a live server.
 */
package com.mz.zhaiyong;

import static com.mz.zhaiyong.Support.context;
import static com.mz.zhaiyong.Support.settle;
import static com.mz.zhaiyong.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mz.zhaiyong.activity.AddaddressActivity;
import com.mz.zhaiyong.activity.DiliveryActivity;
import com.mz.zhaiyong.activity.DiliveryClassifyActivity;
import com.mz.zhaiyong.activity.DiliveryClassifyGoodsActivity;
import com.mz.zhaiyong.activity.DiliverySearchActivity;
import com.mz.zhaiyong.activity.GoodsDetailsActivity;
import com.mz.zhaiyong.activity.GoodsDetailsWebActivity;
import com.mz.zhaiyong.activity.HasBuyActivity;
import com.mz.zhaiyong.activity.ImagePagerActivity;
import com.mz.zhaiyong.activity.MyOrderActivity;
import com.mz.zhaiyong.activity.MyOrderDetailActivity;
import com.mz.zhaiyong.activity.OrderActivity;
import com.mz.zhaiyong.activity.OrderSuccessActivity;
import com.mz.zhaiyong.activity.SelectadActivity;
import com.mz.zhaiyong.activity.ShopCartActivity;
import com.mz.zhaiyong.bean.Address;
import com.mz.zhaiyong.bean.Goods;
import com.mz.zhaiyong.bean.MyOrder;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.HorizontalListView;

import stubserver.StubServer;

/** Supermarket, goods, cart, orders and addresses: jobs C1–C8 against the server of stubs/server (community "1"). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private StubServer server;
	/**
	 * The signed-in user's JSON with user_id and user_token. call signs with whatever it holds,
	 * and serverChecksSignStockAddressAndWhoMayCancel swaps it for a while to act as someone else.
	 */
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		user = Support.signIn(server, "13800000001");
		Utils.setXiaoQuId(context(), "1");
		Utils.setXiaoQuName(context(), "金水花园");
		// selectedList is static and survives from test to test, so it must be emptied before
		// anything reads it.
		DiliveryClassifyGoodsActivity.selectedList.clear();
	}

	@After
	public void stopServer() {
		Support.settle();
		server.stop();
	}

	// ---- helpers ----

	private static <T extends Activity> T start(Class<T> c) {
		// Builds the activity with a default intent carrying no extras.
		return Robolectric.buildActivity(c).setup().get();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows behind a list, without an XListView's header and footer. */
	private static ListAdapter rows(AdapterView<?> v) {
		ListAdapter a = (ListAdapter) v.getAdapter();
		// Returns null while no adapter is set yet, and count then reports -1. A waitFor on a
		// count therefore keeps polling until the list has been filled.
		return a == null ? null : a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(AdapterView<?> v) {
		return rows(v) == null ? -1 : rows(v).getCount();
	}

	/** Row i of a list, bound through its adapter. */
	private static View row(AdapterView<?> v, int i) {
		// Each call binds a new view with no convertView, so the row shows the adapter's current
		// data. A click on a view from it acts through the adapter's handlers.
		return rows(v).getView(i, null, (ViewGroup) v);
	}

	/** A signed call of the logged-in user, as the app makes it. */
	private JSONObject call(String act, String... kv) throws Exception {
		// Timestamp in seconds; the sign is md5(token + timestamp + user id), the same formula
		// ServiceTest.call uses.
		String ts = System.currentTimeMillis() / 1000 + "";
		StringBuilder q = new StringBuilder("app=api&act=" + act + "&user_id=" + user.getString("user_id") + "&user_token="
				+ user.getString("user_token") + "&timestamp=" + ts + "&api_sign="
				+ StubServer.md5(user.getString("user_token") + ts + user.getString("user_id")));
		// kv alternates keys and values; an odd count throws at kv[i + 1]. Only values are
		// URL-encoded, so the keys used must need no encoding.
		for (int i = 0; i < kv.length; i += 2) {
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/index.php").openConnection();
		// setDoOutput makes HttpURLConnection send a POST with the query string as its body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(q.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			// The whole reply is parsed as one JSON object. A non-2xx status makes getInputStream
			// throw, so such a call fails the test.
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private String addAddress() throws Exception {
		// Always adds the same address under district 410105 and returns the id the server gives
		// it in retval.
		return call("addAddress", "consignee", "张三", "phone_tel", "13800000001", "region_id", "410105", "region_name",
				"河南省 郑州市 金水区", "address", "花园路10号").getJSONObject("retval").getString("address_id");
	}

	private List<JSONObject> mine(String key) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : StubServer.list(server.data.getJSONArray(key))) {
			// Orders belong to their buyer_id; carts and addresses belong to their user_id.
			if (o.getString(key.equals("orders") ? "buyer_id" : "user_id").equals(user.getString("user_id"))) {
				out.add(o);
			}
		}
		return out;
	}

	/**
	 * Returns -1 when no goods has the spec, which no assertion here expects.
	 */
	private static int stock(StubServer s, String specId) throws Exception {
		for (JSONObject g : StubServer.list(s.data.getJSONArray("goods"))) {
			for (JSONObject sp : StubServer.list(g.getJSONArray("specs"))) {
				if (sp.getString("spec_id").equals(specId)) {
					return sp.getInt("stock");
				}
			}
		}
		return -1;
	}

	private static void pick(PopupWindow w, int position) {
		ListView lv = (ListView) w.getContentView().findViewById(R.id.ll_prace);
		// Picks the row at the given position with id 0; this list has no header to skip.
		lv.performItemClick(null, position, 0);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Nine more goods under 水果 (copies of 红富士苹果), so that 生鲜果蔬 has 12: two pages. */
	private static void moreGoods(StubServer s) throws Exception {
		JSONArray goods = s.data.getJSONArray("goods");
		for (int i = 0; i < 9; i++) {
			// Nine copies of goods entry 0 with ids "900" to "908". With the three goods already
			// there this makes 12 under the category: a first page of 10 and a second of 2.
			goods.put(new JSONObject(goods.getJSONObject(0).toString()).put("goods_id", "90" + i));
		}
	}

	/** The load-more footer of an XListView: a tap on it loads more while load-more is on. */
	private static View footer(ListView lv) {
		// The last position of the outer adapter is the footer, past the data rows.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	// ---- jobs ----

	@Test
	public void c1_categoriesThenGoodsOfSubcategory() {
		DiliveryClassifyActivity a = start(DiliveryClassifyActivity.class);
		ListView left = a.findViewById(R.id.ll_clsleft);
		AdapterView<?> grid = a.findViewById(R.id.gv_secclas);
		// Three top-level categories, and two subcategories of the first, which is shown by
		// default.
		waitFor(() -> count(left) == 3 && count(grid) == 2);
		assertEquals("金水花园", text(a, R.id.tv_tvclassfiy));
		assertEquals("水果", text(row(grid, 0), R.id.tv_classfiyright));

		// The third category; the grid is then awaited until its second cell changes name.
		left.performItemClick(null, 2, 0);
		waitFor(() -> "休闲零食".equals(text(row(grid, 1), R.id.tv_classfiyright)));
		grid.performItemClick(null, 0, 0);
		Intent i = next(a, DiliveryActivity.class);
		assertEquals("31", i.getStringExtra("pid"));

		DiliveryActivity d = start(DiliveryActivity.class, i);
		ListView lv = d.findViewById(R.id.lv_songhuocontent);
		waitFor(() -> count(lv) == 2);
		assertEquals("农夫山泉矿泉水", text(row(lv, 0), R.id.tv_shopname));
		assertEquals("2.0", text(row(lv, 0), R.id.tv_nowprice));
		// Outer position 2 is the second goods row, behind the header, and that goods has id
		// "302".
		lv.performItemClick(null, 2, 0);
		assertEquals("302", ((Goods) next(d, GoodsDetailsActivity.class).getSerializableExtra("goods")).getId());
	}

	@Test
	public void c2_supermarketCartPanelThenOrder() throws Exception {
		addAddress();
		DiliveryClassifyGoodsActivity a = start(DiliveryClassifyGoodsActivity.class);
		ListView lv = a.findViewById(R.id.xlv_gooscontent);
		waitFor(() -> count(lv) == 3);
		// With an empty cart the order button is not clickable.
		assertFalse(a.findViewById(R.id.btn_goodswmorder).isClickable());

		// "+" on 红富士苹果 (6.80) flies to the cart, then twice more on 海南香蕉 (4.50) from the cart panel
		row(lv, 0).findViewById(R.id.iv_newaddgcount).performClick();
		// The added goods is animated toward the cart, so a second of looper time is run before
		// the cart state is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		assertEquals("去结算", text(a, R.id.btn_goodswmorder));
		row(lv, 1).findViewById(R.id.iv_newaddgcount).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.findViewById(R.id.rl_goodsbot_left).performClick();
		ListView panel = a.findViewById(R.id.ll_goodssepopconent);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_view_goodscart).getVisibility());
		assertEquals(2, count(panel));
		// Panel row 1 is the second goods (4.50), which now counts 2. Total: 6.80 + 2 × 4.50 =
		// 15.8, over 3 items.
		row(panel, 1).findViewById(R.id.iv_seaddgcount).performClick();
		settle();
		assertEquals("3", text(a, R.id.tv_goodsprop));
		assertEquals("￥15.8", text(a, R.id.tv_goodstotalcount));

		a.findViewById(R.id.btn_goodswmorder).performClick();
		// The order button sends a request first, so wait for the launch.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = next(a, OrderActivity.class);
		assertEquals(15.8, i.getDoubleExtra("num", 0), 0.001);
		JSONArray data = new JSONArray(i.getStringExtra("data"));
		// Each entry in data carries a spec id as sid and its quantity.
		assertEquals("1021", data.getJSONObject(1).getString("sid"));
		assertEquals(2, data.getJSONObject(1).getInt("quantity"));

		OrderActivity o = start(OrderActivity.class, i);
		// The order screen shows the address that addAddress stored on the server.
		assertEquals("张三", text(o, R.id.tv_orderpname));
		o.findViewById(R.id.btn_checkorder).performClick();
		waitFor(() -> shadowOf(o).peekNextStartedActivity() != null);
		assertEquals(15.8, next(o, OrderSuccessActivity.class).getDoubleExtra("num", 0), 0.001);
		// one order per store: the two goods are both of 鲜果坊
		List<JSONObject> orders = mine("orders");
		assertEquals(1, orders.size());
		assertEquals("张三", orders.get(0).getString("consignee"));
		assertEquals(15.8, orders.get(0).getDouble("goods_amount"), 0.001);
		assertEquals(2, orders.get(0).getJSONArray("order_goods").length());
		// Placing the order took two units of spec 1021 from stock, leaving 38 of 40.
		assertEquals(38, stock(server, "1021"));
	}

	@Test
	public void c3_searchGoods() {
		DiliverySearchActivity a = start(DiliverySearchActivity.class);
		ListView lv = a.findViewById(R.id.lv_searchcontent);
		a.findViewById(R.id.btn_cltitleright).performClick();
		// An empty query is refused locally.
		assertEquals("请输入搜索商品的名称", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.et_searchdil)).setText("可乐");
		a.findViewById(R.id.btn_cltitleright).performClick();
		waitFor(() -> count(lv) == 1);
		assertEquals("可口可乐", text(row(lv, 0), R.id.tv_shopname));
		// The search list has no header, so position 0 is its first goods.
		lv.performItemClick(null, 0, 0);
		assertEquals("302", ((Goods) next(a, GoodsDetailsActivity.class).getSerializableExtra("goods")).getId());

		((EditText) a.findViewById(R.id.et_searchdil)).setText("榴莲");
		a.findViewById(R.id.btn_cltitleright).performClick();
		// A query that matches nothing leaves an adapter with no rows, rather than no adapter.
		waitFor(() -> count(lv) == 0);
	}

	@Test
	public void c4_goodsDetailSpecQuantityCartBuyNowAndImages() throws Exception {
		Goods g = new Goods();
		g.setId("201");
		// opened from the goods list, without the supermarket screen ever created
		GoodsDetailsActivity a = start(GoodsDetailsActivity.class, new Intent().putExtra("goods", g));
		waitFor(() -> "五常大米".equals(text(a, R.id.tv_diname)));
		assertEquals("59.00", text(a, R.id.tv_diprace));
		ViewGroup sp1 = a.findViewById(R.id.radiosp1);
		ViewGroup sp2 = a.findViewById(R.id.radiosp2);
		assertEquals(2, sp1.getChildCount());
		assertEquals(2, sp2.getChildCount());
		// The second option of the first spec group raises the price to 112.00 and leaves the
		// second group with one option.
		sp1.getChildAt(1).performClick();
		assertEquals("112.00", text(a, R.id.tv_diprace));
		assertEquals(1, sp2.getChildCount());
		a.findViewById(R.id.btn_addnum).performClick();
		assertEquals("2", text(a, R.id.tv_tvnum));

		a.findViewById(R.id.btn_addcart).performClick();
		// Adding to the cart finishes the screen and puts the goods, with spec 2012 and count 2,
		// into the static selectedList.
		assertTrue(a.isFinishing());
		Goods added = DiliveryClassifyGoodsActivity.selectedList.get(0);
		assertEquals("2012", added.getSpec_id());
		assertEquals(2, added.getBuycount());
		DiliveryClassifyGoodsActivity shop = start(DiliveryClassifyGoodsActivity.class);
		// A new supermarket screen reads the static list: 112.00 × 2 = 224.0.
		assertEquals("￥224.0", text(shop, R.id.tv_goodstotalcount));

		// the image pager
		ViewPager banner = a.findViewById(R.id.bannerviewright);
		assertEquals(2, banner.getAdapter().getCount());
		((View) banner.getAdapter().instantiateItem((ViewGroup) banner, 1)).performClick();
		Intent pi = next(a, ImagePagerActivity.class);
		ImagePagerActivity p = start(ImagePagerActivity.class, pi);
		assertEquals("2/2", text(p, R.id.indicator));
		((ViewPager) p.findViewById(R.id.pager)).setCurrentItem(0);
		assertEquals("1/2", text(p, R.id.indicator));

		// the goods web page, opened by Intent
		GoodsDetailsWebActivity w = start(GoodsDetailsWebActivity.class, new Intent().putExtra("goods", g));
		String url = shadowOf((WebView) w.findViewById(R.id.web)).getLastLoadedUrl();
		// The web page's URL names the user as uid and ends with the goods id, percent-encoded as
		// "id%3D201".
		assertTrue(url, url.contains("act=retUrl&uid=" + user.getString("user_id")) && url.endsWith("id%3D201"));

		// buy now
		g.setId("101");
		GoodsDetailsActivity b = start(GoodsDetailsActivity.class, new Intent().putExtra("goods", g));
		waitFor(() -> "6.80".equals(text(b, R.id.tv_diprace)));
		b.findViewById(R.id.btn_buynow).performClick();
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		Intent o = next(b, OrderActivity.class);
		// For buy now, the goods passed on carries the spec id ("1011") as its id, with num at its
		// 6.80 price.
		assertEquals("1011", ((Goods) o.getSerializableExtra("goodsbean")).getId());
		assertEquals(6.8, o.getDoubleExtra("num", 0), 0.001);
		// Buying now also adds the spec to the user's cart on the server.
		assertEquals("1011", mine("carts").get(0).getString("spec_id"));
	}

	@Test
	public void c5_cartTickTotalDeleteSettle() throws Exception {
		// Three of spec 3011 and one of spec 2021 are seeded straight into the server cart.
		call("mbuy", "sid", "3011", "quantity", "3");
		call("mbuy", "sid", "2021", "quantity", "1");
		ShopCartActivity a = start(ShopCartActivity.class);
		ListView lv = a.findViewById(R.id.lv_cartcontent);
		waitFor(() -> count(lv) == 2);
		a.findViewById(R.id.btn_topay).performClick();
		// Paying with nothing ticked is refused locally.
		assertEquals("您未选中任何商品", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.cb_all).performClick();
		settle();
		// All ticked: 3 × 2.00 for spec 3011 plus 69.9 for spec 2021 gives 75.9.
		assertEquals("￥75.9", text(a, R.id.tv_titletatol));
		assertEquals("共2种商品 共计：", text(a, R.id.tv_titlenum));

		// Deleting row 1 removes spec 2021, both from the list and from the server's cart.
		row(lv, 1).findViewById(R.id.btn_delete).performClick();
		waitFor(() -> count(lv) == 1);
		assertEquals(1, mine("carts").size());
		assertEquals("3011", mine("carts").get(0).getString("spec_id"));

		a.findViewById(R.id.btn_topay).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = next(a, OrderActivity.class);
		assertEquals(mine("carts").get(0).getString("rec_id"), new JSONArray(i.getStringExtra("data")).getJSONObject(0).getString("cartid"));
		// Only spec 3011 remains, so num is 3 × 2.00 = 6.0 and the single data entry names its
		// cart record.
		assertEquals(6.0, i.getDoubleExtra("num", 0), 0.001);
	}

	@Test
	public void addressAndSettleRepliesWithoutTheirArrays() throws Exception {
		// an address list reply with no array shows no address
		server.on("api/addressList", r -> StubServer.ok(null));
		SelectadActivity s = start(SelectadActivity.class);
		Support.waitForProgressClosed();
		assertEquals(0, count(s.findViewById(R.id.lv_sead)));
		// a settle reply with no goods still opens the order
		call("mbuy", "sid", "3011", "quantity", "1");
		// The settle reply carries only an empty address array and no goods.
		server.on("api/order", r -> StubServer.ok(new JSONObject().put("address", new JSONArray())));
		ShopCartActivity a = start(ShopCartActivity.class);
		waitFor(() -> count(a.findViewById(R.id.lv_cartcontent)) == 1);
		a.findViewById(R.id.cb_all).performClick();
		settle();
		a.findViewById(R.id.btn_topay).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The order screen still opens, with an empty goods list.
		assertEquals(0, ((List<?>) next(a, OrderActivity.class).getSerializableExtra("goods")).size());
	}

	@Test
	public void c6_placeOrderFromCartThroughSuccessToMyOrders() throws Exception {
		// Seeds two goods from two different stores: two of spec 3011 and one of spec 1021.
		call("mbuy", "sid", "3011", "quantity", "2");
		call("mbuy", "sid", "1021", "quantity", "1");
		ShopCartActivity cart = start(ShopCartActivity.class);
		waitFor(() -> count(cart.findViewById(R.id.lv_cartcontent)) == 2);
		cart.findViewById(R.id.cb_all).performClick();
		settle();
		cart.findViewById(R.id.btn_topay).performClick();
		waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);

		OrderActivity o = start(OrderActivity.class, next(cart, OrderActivity.class));
		// No address is chosen yet, so the no-address row is shown and checking out is refused
		// locally.
		assertEquals(View.VISIBLE, o.findViewById(R.id.rl_nodata).getVisibility());
		assertEquals(View.VISIBLE, o.findViewById(R.id.ll_cart).getVisibility());
		o.findViewById(R.id.btn_checkorder).performClick();
		assertEquals("请添加选择地址", ShadowToast.getTextOfLatestToast());

		// the address comes back from SelectadActivity
		o.findViewById(R.id.rl_nodata).performClick();
		next(o, SelectadActivity.class);
		addAddress();
		SelectadActivity s = start(SelectadActivity.class);
		waitFor(() -> count(s.findViewById(R.id.lv_sead)) == 1);
		((ListView) s.findViewById(R.id.lv_sead)).performItemClick(null, 0, 0);
		// The address screen's result is passed to the order screen by hand; the request intent
		// only needs a target class.
		shadowOf(o).receiveResult(new Intent(o, SelectadActivity.class), Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals("张三", text(o, R.id.tv_orderpname));

		o.findViewById(R.id.btn_checkorder).performClick();
		waitFor(() -> shadowOf(o).peekNextStartedActivity() != null);
		OrderSuccessActivity ok = start(OrderSuccessActivity.class, next(o, OrderSuccessActivity.class));
		JSONObject order = mine("orders").get(0);
		// One order is made per store, so the two goods give two orders.
		assertEquals(2, mine("orders").size()); // one order per store
		assertTrue(text(ok, R.id.tv_ddhao).contains(order.getString("order_sn")));
		// The success screen shows the total of both: 2 × 2.00 + 4.50 = 8.5.
		assertEquals("￥8.5", text(ok, R.id.tv_suprace));
		// Placing the orders empties the user's cart on the server.
		assertEquals(0, mine("carts").size());

		ok.findViewById(R.id.btn_tomyorderlist).performClick();
		MyOrderActivity m = start(MyOrderActivity.class, next(ok, MyOrderActivity.class));
		ListView lv = m.findViewById(R.id.lv_myordercontent);
		waitFor(() -> count(lv) == 2);
		assertEquals("我的订单", text(m, R.id.tv_titletext));
		// The server's first order is shown in row 1 of the list.
		View r = row(lv, 1);
		assertEquals("农夫山泉矿泉水", text(r, R.id.tv_ordermyname));
		assertEquals("订单号：" + order.getString("order_sn"), text(r, R.id.tv_orderid));
		assertEquals("待确认", text(r, R.id.tv_orderstatus));
	}

	@Test
	public void c7_addressesWithRegionPicker() throws Exception {
		String old = addAddress();
		SelectadActivity s = start(SelectadActivity.class);
		ListView lv = s.findViewById(R.id.lv_sead);
		waitFor(() -> count(lv) == 1);
		// The row joins region_name and address with a space.
		assertEquals("河南省 郑州市 金水区 花园路10号", text(row(lv, 0), R.id.tv_serpace));
		s.findViewById(R.id.rl_sead).performClick();
		next(s, AddaddressActivity.class);

		AddaddressActivity a = start(AddaddressActivity.class);
		((EditText) a.findViewById(R.id.et_addrevname)).setText("李四");
		((EditText) a.findViewById(R.id.et_addrevphone)).setText("1380000");
		((EditText) a.findViewById(R.id.et_addrevaddress)).setText("文化路24号");
		a.findViewById(R.id.addbtn).performClick();
		// The phone is checked before the region, so the short number is refused first.
		assertEquals("请填入正确格式的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_addrevphone)).setText("13900000002");
		a.findViewById(R.id.addbtn).performClick();
		assertEquals("请选择完整的地区", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_sp1).performClick();
		// Each region button opens a popup; the first is awaited, then rows 0, 0 and 3 pick
		// province, city and district.
		waitFor(() -> popup() != null && popup().isShowing());
		pick(popup(), 0);
		a.findViewById(R.id.btn_sp2).performClick();
		pick(popup(), 0);
		a.findViewById(R.id.btn_sp3).performClick();
		pick(popup(), 3);
		assertEquals("金水区", text(a, R.id.btn_sp3));
		a.findViewById(R.id.addbtn).performClick();
		// The screen finishes only after the server has stored the address.
		waitFor(a::isFinishing);

		Address added = (Address) shadowOf(a).getResultIntent().getSerializableExtra("address");
		JSONObject stored = mine("addresses").get(1);
		// The new address is the user's second record, and the screen's result carries its server
		// id.
		assertEquals(stored.getString("addr_id"), added.getId());
		assertEquals("410105", stored.getString("region_id"));
		assertEquals("河南省 郑州市 金水区", stored.getString("region_name"));
		shadowOf(s).receiveResult(new Intent(s, AddaddressActivity.class), Activity.RESULT_OK, shadowOf(a).getResultIntent());
		// Once the result is delivered, the new address shows first in the list.
		assertEquals("姓名：李四", text(row(lv, 0), R.id.tv_sepname));

		// delete the older one
		row(lv, 1).findViewById(R.id.tv_deaddr).performClick();
		waitFor(() -> count(lv) == 1);
		assertEquals(1, mine("addresses").size());
		assertFalse(mine("addresses").get(0).getString("addr_id").equals(old));
	}

	@Test
	public void c8_myOrdersDetailAndCancel() throws Exception {
		String addr = addAddress();
		// Both specs are seeded into one order through a direct signed call.
		call("confirmBuyNew", "address", addr, "data", "[{\"sid\":\"3021\",\"quantity\":2},{\"sid\":\"3031\",\"quantity\":1}]");
		JSONObject order = mine("orders").get(0);
		String sn = order.getString("order_sn");
		HasBuyActivity h = start(HasBuyActivity.class);
		ListView lv = h.findViewById(R.id.lv_myordercontent);
		// The list shows two rows for this order, one per goods.
		waitFor(() -> count(lv) == 2);
		assertEquals("乐事薯片", text(row(lv, 1), R.id.tv_ordermyname));
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.ll_bottemdelete).getVisibility());

		// the first row opens its own order
		lv.performItemClick(null, 0, 0);
		Intent i = next(h, MyOrderDetailActivity.class);
		assertEquals("可口可乐", ((MyOrder) i.getSerializableExtra("order")).getMyordername());
		MyOrderDetailActivity d = start(MyOrderDetailActivity.class, i);
		waitFor(() -> "待确认".equals(text(d, R.id.tv_orderstatus)));
		assertEquals(sn, text(d, R.id.tv_ordersign));
		// 12.5 is 2 × 3.00 for spec 3021 plus 6.5 for spec 3031.
		assertEquals("￥12.5", text(d, R.id.tv_orderdetotal));
		assertEquals(2, count(d.findViewById(R.id.list)));

		// cancel from the list row
		row(lv, 1).findViewById(R.id.tv_cancleor).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("不想要了");
		// The cancel reason is typed into the dialog's EditText before it is confirmed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已取消".equals(text(row(lv, 1), R.id.tv_orderstatus)));
		// order is the server's own object, so the cancel made on the server is seen here.
		assertEquals("0", order.optString("status_code"));
		assertEquals("不想要了", order.getString("remark"));
		// The two units go back to stock: 80, the amount 81 exceeds in the server-check test.
		assertEquals(80, stock(server, "3021"));

		MyOrderDetailActivity d2 = start(MyOrderDetailActivity.class, i);
		waitFor(() -> "已取消".equals(text(d2, R.id.tv_orderstatus)));
		// A cancelled order shows no cancel button.
		assertEquals(View.GONE, d2.findViewById(R.id.btn_cancel).getVisibility());
	}

	@Test
	public void cartDeleteKeepsTheTickOnItsGoods() throws Exception {
		call("mbuy", "sid", "3011", "quantity", "3");
		call("mbuy", "sid", "2021", "quantity", "1");
		call("mbuy", "sid", "1021", "quantity", "2");
		ShopCartActivity a = start(ShopCartActivity.class);
		ListView lv = a.findViewById(R.id.lv_cartcontent);
		waitFor(() -> count(lv) == 3);
		// Ticking only row 1, spec 2021, gives 69.9.
		row(lv, 1).findViewById(R.id.cb_selected).performClick();
		settle();
		assertEquals("￥69.9", text(a, R.id.tv_titletatol));

		// Row 0, spec 3011, is deleted. The tick must follow spec 2021 to row 0, so the total
		// stays at 69.9.
		row(lv, 0).findViewById(R.id.btn_delete).performClick();
		waitFor(() -> count(lv) == 2);
		settle();
		assertEquals("￥69.9", text(a, R.id.tv_titletatol));
		assertTrue(((CheckBox) row(lv, 0).findViewById(R.id.cb_selected)).isChecked());
		assertFalse(((CheckBox) row(lv, 1).findViewById(R.id.cb_selected)).isChecked());
	}

	@Test
	public void goodsWithoutPictureShowThePlaceholder() throws Exception {
		// goods entry 6 gets an empty picture name, and the list must fall back to a placeholder
		// for it.
		server.data.getJSONArray("goods").getJSONObject(6).put("goods_image", "");
		DiliveryActivity d = start(DiliveryActivity.class, new Intent().putExtra("pid", "31"));
		ListView lv = d.findViewById(R.id.lv_songhuocontent);
		waitFor(() -> count(lv) == 2);
		View r = row(lv, 0);
		Support.waitForServedPicture(r.findViewById(R.id.iv_shopimg), 40);
		// Row 1 is bound into the view of row 0 as its convertView, so the picture must be
		// replaced when a view is reused.
		rows(lv).getView(1, r, lv);
		Support.waitForServedPicture(r.findViewById(R.id.iv_shopimg), 48);

		// the order screen's goods strip, with goods that name no picture
		ArrayList<Goods> goods = new ArrayList<Goods>();
		for (String name : new String[] { "可口可乐", "乐事薯片" }) {
			Goods g = new Goods();
			g.setName(name);
			goods.add(g);
		}
		// Goods made with only a name also get a placeholder in the order screen's strip.
		OrderActivity o = start(OrderActivity.class, new Intent().putExtra("goods", goods));
		HorizontalListView strip = o.findViewById(R.id.horizon_listview);
		View item = strip.getAdapter().getView(0, null, strip);
		assertEquals("可口可乐", text(item, R.id.text_list_item));
		Support.waitForServedPicture(item.findViewById(R.id.img_list_item), 48);
	}

	// ---- rules the jobs rest on ----

	@Test
	public void buyNowOfGoodsAlreadyInCartOffersTheCart() throws Exception {
		// The goods is already in the cart, so buy now asks before acting.
		call("mbuy", "sid", "3021", "quantity", "1");
		Goods g = new Goods();
		g.setId("302");
		GoodsDetailsActivity a = start(GoodsDetailsActivity.class, new Intent().putExtra("goods", g));
		waitFor(() -> "3.00".equals(text(a, R.id.tv_diprace)));
		a.findViewById(R.id.btn_buynow).performClick();
		// A progress dialog shows first; wait until the latest dialog is the question itself.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("购物车中已经该商品，是否去购物车结算", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button posts the launch, so the looper is idled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		next(a, ShopCartActivity.class);
		// Going to the cart adds nothing new to it.
		assertEquals(1, mine("carts").size());
	}

	@Test
	public void emptyOrTooLongQuantityCountsAsOne() {
		Goods g = new Goods();
		g.setId("201");
		GoodsDetailsActivity a = start(GoodsDetailsActivity.class, new Intent().putExtra("goods", g));
		waitFor(() -> "五常大米".equals(text(a, R.id.tv_diname)));
		EditText et = a.findViewById(R.id.et_tvnum);
		// emptied, then "+"
		a.findViewById(R.id.tv_tvnum).performClick();
		et.setText("");
		a.findViewById(R.id.btn_addnum).performClick();
		assertEquals("2", text(a, R.id.tv_tvnum));
		// too long for a number, then the field is left
		a.findViewById(R.id.tv_tvnum).performClick();
		// Eleven digits do not fit an int, so on losing focus the field counts as 1 and is hidden
		// again.
		et.setText("99999999999");
		et.clearFocus();
		assertEquals(View.GONE, et.getVisibility());
		assertEquals("1", text(a, R.id.tv_tvnum));
	}

	@Test
	public void supermarketActionsBeforeTheCategoriesCome() throws Exception {
		addAddress();
		Goods g = new Goods();
		g.setId("101");
		g.setSpec_id("1011");
		g.setNow_price(6.8);
		g.setBuycount(1);
		DiliveryClassifyGoodsActivity.selectedList.add(g);
		DiliveryClassifyGoodsActivity a;
		// 去结算 before the categories' reply is in (the server answers when the block ends): each reply goes to its own request
		synchronized (server) {
			a = start(DiliveryClassifyGoodsActivity.class);
			a.findViewById(R.id.btn_goodswmorder).performClick();
		}
		ListView lv = a.findViewById(R.id.xlv_gooscontent);
		waitFor(() -> count(a.findViewById(R.id.ll_clsleft)) == 3 && count(lv) == 3 && shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(6.8, next(a, OrderActivity.class).getDoubleExtra("num", 0), 0.001);
		// Only one order screen is launched, with the 6.80 goods of the static cart.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void supermarketPullToRefreshAfterTheCategoriesFailed() throws Exception {
		// Stopped before the screen is built, so even its first request fails.
		server.stop(); // the network fails: no server answers
		DiliveryClassifyGoodsActivity a = start(DiliveryClassifyGoodsActivity.class);
		ListView lv = a.findViewById(R.id.xlv_gooscontent);
		waitFor(() -> "对不起，获取数据失败，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
		View header = lv.getAdapter().getView(0, null, lv);
		// After the failure the refresh header stays hidden, even after a click.
		assertEquals(View.GONE, header.findViewById(R.id.xlistview_header_content).getVisibility());
		header.performClick();
		assertEquals(View.GONE, header.findViewById(R.id.xlistview_header_content).getVisibility());
		// Restarted only so that stopServer has a running server to stop.
		server = StubServer.start(); // for stopServer
	}

	@Test
	public void supermarketLoadMoreAfterANetworkFailure() throws Exception {
		moreGoods(server);
		DiliveryClassifyGoodsActivity a = start(DiliveryClassifyGoodsActivity.class);
		ListView lv = a.findViewById(R.id.xlv_gooscontent);
		waitFor(() -> count(lv) == 10);
		server.stop(); // the network fails: no server answers
		footer(lv).performClick();
		waitFor(() -> "对不起，获取数据失败，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed load-more the footer's progress bar is hidden again, so the footer can
		// be tapped once more.
		assertEquals(View.INVISIBLE, footer(lv).findViewById(R.id.xlistview_footer_progressbar).getVisibility());

		server = StubServer.start();
		// The new server starts from fresh data, so the extra goods are added to it again.
		moreGoods(server);
		footer(lv).performClick();
		waitFor(() -> count(lv) == 12);
		// The retry asks for the second page, page=1, rather than starting over.
		assertTrue(Support.lastRequest(server, "api/getVillageGoods").contains("page=1"));
	}

	@Test
	public void goodsOfACategoryLoadMoreAfterANetworkFailure() throws Exception {
		moreGoods(server);
		// Category "1" holds the same twelve goods, so the list pages the same way as the
		// supermarket's.
		DiliveryActivity a = start(DiliveryActivity.class, new Intent().putExtra("pid", "1"));
		ListView lv = a.findViewById(R.id.lv_songhuocontent);
		waitFor(() -> count(lv) == 10);
		server.stop(); // the network fails: no server answers
		footer(lv).performClick();
		waitFor(() -> "对不起，获取数据失败，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));

		server = StubServer.start();
		moreGoods(server);
		footer(lv).performClick();
		waitFor(() -> count(lv) == 12);
		assertTrue(Support.lastRequest(server, "api/getVillageGoods").contains("page=1"));
	}

	@Test
	public void serverChecksSignStockAddressAndWhoMayCancel() throws Exception {
		JSONObject buyer = user;
		// A stale token breaks the sign, so even reading the cart is refused.
		user = new JSONObject(buyer.toString()).put("user_token", "stale");
		assertEquals("签名错误，请重新登录", call("cart").getString("msg"));
		user = buyer;

		String addr = addAddress();
		// 81 units is more than the stock of spec 3021.
		assertEquals("可口可乐库存不足", call("mbuy", "sid", "3021", "quantity", "81").getString("msg"));
		// Address "0" is refused as no address chosen.
		assertEquals("请添加选择地址", call("confirmBuyNew", "address", "0", "data", "[{\"sid\":\"3021\",\"quantity\":1}]").getString("msg"));
		call("confirmBuyNew", "address", addr, "data", "[{\"sid\":\"3021\",\"quantity\":1}]");
		String sn = mine("orders").get(0).getString("order_sn");

		user = Support.signIn(server, "13800000002");
		// Another user's cancel is answered as if the order did not exist.
		assertEquals("订单不存在", call("cancel_order", "order_sn", sn, "remark", "x").getString("msg"));
		user = buyer;
		assertEquals(true, call("cancel_order", "order_sn", sn, "remark", "x").getBoolean("done"));
		// A second cancel by the buyer is refused, since the order is already cancelled.
		assertEquals("订单已取消，不能取消", call("cancel_order", "order_sn", sn, "remark", "x").getString("msg"));
	}
}
