/*
 * Robolectric tests for the seller's order tabs, shop applications placed on a map, the nearby and
 * discount shop lists and the merchant web page, all against a fresh stub server. Setup mostly
 * goes through call, which sends signed api requests through the app's own NetUtil, so buyers,
 * addresses and orders exist before any seller screen opens; server.data is then edited to hand a
 * store to a seller. Order states are read back from server.data with status, while tab, rows,
 * waitRows and clickRow reach the order fragments inside DiliShopListActivity by class and work on
 * their SalerOrderAdapter lists. Map and list screens load asynchronously, so tests poll with
 * waitFor.
 */
package com.mz.zhaiyong;

import static com.mz.zhaiyong.Support.context;
import static com.mz.zhaiyong.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.mz.zhaiyong.activity.AddShopActivity;
import com.mz.zhaiyong.activity.BaseActivity;
import com.mz.zhaiyong.activity.CheapShopActivity;
import com.mz.zhaiyong.activity.CheapShopsWebActivity;
import com.mz.zhaiyong.activity.DiliShopListActivity;
import com.mz.zhaiyong.activity.MyOrderDetailActivity;
import com.mz.zhaiyong.activity.SerlectAddressActivity;
import com.mz.zhaiyong.activity.ShopArroundActivity;
import com.mz.zhaiyong.adapter.SalerOrderAdapter;
import com.mz.zhaiyong.bean.MyOrder;
import com.mz.zhaiyong.fragment.ShopOrdeFourFragment;
import com.mz.zhaiyong.fragment.ShopOrderAllFragment;
import com.mz.zhaiyong.fragment.ShopOrderNewFragment;
import com.mz.zhaiyong.fragment.ShopOrdethreeFragment;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.pub.Utils;

import stubserver.StubServer;

/** Seller and shop screens C9–C12 against the server of stubs/server: store "1" (金水花园便利店) and the merchants near 34.7535, 113.6668. */
@RunWith(RobolectricTestRunner.class)
public class SellerTest {
	/**
	 * The order of this array fixes the order of the counts given to waitRows: all, new, then the
	 * third and fourth tabs.
	 */
	private static final Class<?>[] TABS = { ShopOrderAllFragment.class, ShopOrderNewFragment.class, ShopOrdethreeFragment.class,
			ShopOrdeFourFragment.class };
	/**
	 * A new server per test, started in startServer and stopped in stopServer.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		// Pending work is settled before the server stops.
		Support.settle();
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(context(), c));
	}

	private static Intent next(Activity a, Class<?> expected) {
		// Consumes one queued start; with none queued the result is null and getComponent throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static BaseAdapter adapter(View v, int id) {
		Object ad = ((ListView) v.findViewById(id)).getAdapter();
		// Lists with headers or footers wrap their adapter, so unwrapping makes counts and getView
		// positions refer to data rows only; ListView clicks, in contrast, still count the header,
		// as in c9 where position 2 of the all tab is the second order.
		return (BaseAdapter) (ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad);
	}

	/** A signed api call of this user, sent as the app sends it. */
	private static JSONObject call(JSONObject u, String act, String... kv) throws Exception {
		// The timestamp is in seconds.
		String ts = System.currentTimeMillis() / 1000 + "";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", act);
		map.put("user_id", u.getString("user_id"));
		map.put("user_token", u.getString("user_token"));
		map.put("timestamp", ts);
		// The signature is the md5 of token, timestamp and user id concatenated in that order; the
		// server rejects calls whose signature does not match.
		map.put("api_sign", Utils.md5(u.getString("user_token") + ts + u.getString("user_id")));
		// Extra fields come in key, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the missing value.
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(BaseActivity.HttpRequestType.POST);
		nrc.requestUrl = "http://api.shop.example/index.php";
		nrc.map = map;
		// The whole body is parsed as JSON; callers read its retval or msg.
		return new JSONObject(NetUtil.httpPost(nrc));
	}

	/** The buyer buys one spec of store 1 at this address; returns the order_sn. */
	private static String buy(JSONObject buyer, String addr, String sid) throws Exception {
		// Orders a quantity of 1 of the given spec and returns the first order number from the
		// reply.
		return call(buyer, "confirmBuyNew", "address", addr, "data", "[{\"sid\":\"" + sid + "\",\"quantity\":1}]")
				.getJSONObject("retval").getJSONArray("order_sn").getString(0);
	}

	private String status(String sn) throws Exception {
		// Scans the stored orders in turn and returns the status code of the first match, or null
		// if the number is unknown.
		for (JSONObject o : StubServer.list(server.data.getJSONArray("orders"))) {
			if (o.getString("order_sn").equals(sn)) {
				return o.getString("status_code");
			}
		}
		return null;
	}

	private static Fragment tab(FragmentActivity a, Class<?> c) {
		// Returns the first attached fragment of that class; if none is attached the
		// AssertionError names the class.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError(c.getName());
	}

	private static List<MyOrder> rows(FragmentActivity a, Class<?> c) {
		// Reads the adapter's backing list directly, so the rows are the loaded orders, not the
		// views on screen.
		return ((SalerOrderAdapter) adapter(tab(a, c).getView(), R.id.lv_wmallorder)).list;
	}

	/** Waits until each tab shows this many rows, in tab order. */
	private static void waitRows(FragmentActivity a, int... counts) {
		// All four counts must match in the same poll; a tab that is right early while another
		// lags keeps the wait going.
		waitFor(() -> {
			for (int i = 0; i < TABS.length; i++) {
				if (rows(a, TABS[i]).size() != counts[i]) {
					return false;
				}
			}
			return true;
		});
	}

	/** Clicks a button of a tab's row. */
	private static void clickRow(FragmentActivity a, Class<?> c, int position, int button) {
		View v = tab(a, c).getView();
		// A fresh row view is built for the position and the button inside it is clicked, so the
		// click acts on that position's order.
		adapter(v, R.id.lv_wmallorder).getView(position, null, (ListView) v.findViewById(R.id.lv_wmallorder)).findViewById(button).performClick();
	}

	private static PopupWindow popup() {
		// The latest popup window shown anywhere in the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		// Checks the content type before reading the body.
		assertTrue(c.getContentType().startsWith("text/html"));
		try (InputStream in = c.getInputStream()) {
			// readAllBytes needs Java 9 or later.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	// ---- jobs ----

	@Test
	public void c9_buyersOrdersMoveThroughTheSellersTabs() throws Exception {
		JSONObject buyer = Support.signIn(server, "13800000021");
		String addr = call(buyer, "addAddress", "consignee", "张三", "phone_tel", "13800000021", "region_id", "410105",
				"region_name", "河南省 郑州市 金水区", "address", "花园路10号").getJSONObject("retval").getString("address_id");
		// Order a is placed before b, which fixes their order in the tabs.
		String a = buy(buyer, addr, "3021");
		String b = buy(buyer, addr, "3031");
		JSONObject seller = Support.signIn(server, "13800000022");
		// Store 0 of the seed data is handed to the seller, so its orders show on the seller's
		// screens.
		server.data.getJSONArray("market_stores").getJSONObject(0).put("user_id", seller.getString("user_id"));

		DiliShopListActivity d = start(DiliShopListActivity.class);
		// Both orders show under all and new, and the other two tabs are empty.
		waitRows(d, 2, 2, 0, 0);
		View newRow = adapter(tab(d, ShopOrderNewFragment.class).getView(), R.id.lv_wmallorder).getView(1, null, null);
		assertEquals("订单号：" + a, text(newRow, R.id.tv_orderid1));
		assertEquals(View.VISIBLE, newRow.findViewById(R.id.tv_certainorder).getVisibility());

		// newest first: row 0 is b, row 1 is a
		clickRow(d, ShopOrderNewFragment.class, 1, R.id.tv_certainorder);
		// Confirming sets the status code to "20"; the new tab keeps the row with its changed
		// state until the screen is reopened.
		waitFor(() -> rows(d, ShopOrderNewFragment.class).get(1).getStatecode().equals("20"));
		clickRow(d, ShopOrderNewFragment.class, 0, R.id.tv_cancleor1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("缺货");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Cancelling sets the status code to "0".
		waitFor(() -> rows(d, ShopOrderNewFragment.class).get(0).getStatecode().equals("0"));
		assertEquals("20", status(a));
		assertEquals("0", status(b));
		d.findViewById(R.id.ll_tabthree).performClick();
		// The third tab button selects pager item 2.
		assertEquals(2, ((ViewPager) d.findViewById(R.id.id_viewpager)).getCurrentItem());

		DiliShopListActivity d2 = start(DiliShopListActivity.class);
		// A reopened screen reloads: both orders stay under all, the new tab empties, and the
		// confirmed order moves to the third tab.
		waitRows(d2, 2, 0, 1, 0);
		clickRow(d2, ShopOrdethreeFragment.class, 0, R.id.tv_sendorder);
		// Shipping moves the order from "20" to "30".
		waitFor(() -> rows(d2, ShopOrdethreeFragment.class).get(0).getStatecode().equals("30"));
		assertEquals("30", status(a));

		DiliShopListActivity d3 = start(DiliShopListActivity.class);
		waitRows(d3, 2, 0, 0, 1);
		clickRow(d3, ShopOrdeFourFragment.class, 0, R.id.tv_complete);
		// Completing moves it to "40" and the row's state label changes to completed.
		waitFor(() -> rows(d3, ShopOrdeFourFragment.class).get(0).getState().equals("已完成"));
		assertEquals("40", status(a));

		((ListView) tab(d3, ShopOrderAllFragment.class).getView().findViewById(R.id.lv_wmallorder)).performItemClick(null, 2, 2);
		Intent i = next(d3, MyOrderDetailActivity.class);
		assertEquals(a, ((MyOrder) i.getSerializableExtra("order")).getOrdersign());
		// The detail screen is told it was opened from the seller's side.
		assertTrue(i.getBooleanExtra("saler", false));
	}

	@Test
	public void c10_openAShopAtAPointOnTheMap() throws Exception {
		JSONObject u = Support.signIn(server, "13800000023");
		AddShopActivity a = start(AddShopActivity.class);
		a.findViewById(R.id.btn_titleright).performClick();
		// Each save checks fields in a fixed order, name, map address, shop type, then phone, and
		// toasts the first one missing.
		assertEquals("请填写店铺名称", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_addshopname)).setText("花园路水果店");
		a.findViewById(R.id.btn_titleright).performClick();
		assertEquals("请点击地图选择地址", ShadowToast.getTextOfLatestToast());

		((MapView) a.findViewById(R.id.bcmapView)).getMap().performMapClick(new LatLng(34.7521, 113.6655));
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_shopaddress).equals("河南省郑州市金水区花园路"));
		a.findViewById(R.id.btn_titleright).performClick();
		assertEquals("请选择商店类型", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tv_shoptype).performClick();
		// Dialog item 1 is the supermarket type and is stored as type "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("超市", text(a.getWindow().getDecorView(), R.id.tv_shoptype));
		((EditText) a.findViewById(R.id.et_addshopphone)).setText("0371123");
		a.findViewById(R.id.btn_titleright).performClick();
		assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_addshopphone)).setText("13912345623");
		a.findViewById(R.id.btn_titleright).performClick();
		// A successful save finishes the screen.
		waitFor(a::isFinishing);
		assertEquals("信息添加成功，请等待审核", ShadowToast.getTextOfLatestToast());
		JSONObject app = server.data.getJSONArray("shop_applications").getJSONObject(0);
		assertEquals(u.getString("user_id"), app.getString("user_id"));
		// All stored fields are joined so a single assertion checks the whole application,
		// including its pending status.
		assertEquals("花园路水果店|河南省郑州市金水区花园路|13912345623|1|pending", app.getString("store_name") + "|"
				+ app.getString("address") + "|" + app.getString("mob_phone") + "|" + app.getString("type") + "|" + app.getString("status"));

		// the map picker of the other screens returns the tapped point and its address
		SerlectAddressActivity p = start(SerlectAddressActivity.class);
		((MapView) p.findViewById(R.id.bcmapView)).getMap().performMapClick(new LatLng(34.75, 113.66));
		waitFor(() -> text(p.getWindow().getDecorView(), R.id.tv_comunityaddress).equals("河南省郑州市金水区花园路"));
		p.findViewById(R.id.btn_titleright).performClick();
		// The address picker returns latitude, longitude and address as string extras of its
		// result intent.
		Intent r = shadowOf(p).getResultIntent();
		assertEquals("34.75|113.66|河南省郑州市金水区花园路", r.getStringExtra("lat") + "|" + r.getStringExtra("lng") + "|" + r.getStringExtra("address"));
	}

	/** The map screens locate only while shown; a new tap drops the last point's address until its own comes. */
	@Test
	public void mapScreensLocateWhileShownAndTapsDropTheOldAddress() throws Exception {
		Support.signIn(server, "13800000029");
		ActivityController<AddShopActivity> shop = Robolectric.buildActivity(AddShopActivity.class).setup();
		ActivityController<SerlectAddressActivity> pick = Robolectric.buildActivity(SerlectAddressActivity.class).setup();
		// Both map screens start locating once shown, stop when paused and start again when
		// resumed.
		for (ActivityController<? extends Activity> c : Arrays.asList(shop, pick)) {
			assertTrue(locating(c.get()));
			c.pause();
			assertFalse(locating(c.get()));
			c.resume();
			assertTrue(locating(c.get()));
		}

		AddShopActivity a = shop.get();
		((EditText) a.findViewById(R.id.et_addshopname)).setText("花园路水果店");
		BaiduMap map = ((MapView) a.findViewById(R.id.bcmapView)).getMap();
		map.performMapClick(new LatLng(34.7521, 113.6655));
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_shopaddress).equals("河南省郑州市金水区花园路"));
		// A second tap before its address comes in leaves no address, so the save is refused.
		map.performMapClick(new LatLng(34.7621, 113.6755));
		a.findViewById(R.id.btn_titleright).performClick();
		assertEquals("请点击地图选择地址", ShadowToast.getTextOfLatestToast());

		SerlectAddressActivity p = pick.get();
		map = ((MapView) p.findViewById(R.id.bcmapView)).getMap();
		map.performMapClick(new LatLng(34.75, 113.66));
		waitFor(() -> text(p.getWindow().getDecorView(), R.id.tv_comunityaddress).equals("河南省郑州市金水区花园路"));
		map.performMapClick(new LatLng(34.76, 113.67));
		p.findViewById(R.id.btn_titleright).performClick();
		Intent r = shadowOf(p).getResultIntent();
		// The result carries the new point but no address; the missing extra is null and joins as
		// "null".
		assertEquals("34.76|113.67|null", r.getStringExtra("lat") + "|" + r.getStringExtra("lng") + "|" + r.getStringExtra("address"));
	}

	private static boolean locating(Activity a) throws ReflectiveOperationException {
		// Reads the private mLocClient field by reflection; renaming that field makes this throw
		// NoSuchFieldException.
		Field f = a.getClass().getDeclaredField("mLocClient");
		f.setAccessible(true);
		return ((LocationClient) f.get(a)).isStarted();
	}

	@Test
	public void c11_shopsAroundPageByPageThenTheMerchantPage() throws Exception {
		Support.signIn(server, "13800000024");
		// The nearby list reads the location from preferences, so it must be set before the screen
		// starts.
		Utils.setLAT(context(), "34.7535");
		Utils.setLon(context(), "113.6668");
		ShopArroundActivity a = start(ShopArroundActivity.class);
		View root = a.getWindow().getDecorView();
		// The first page holds 10 shops, nearest first.
		waitFor(() -> adapter(root, R.id.lv_shopcontent).getCount() == 10);
		View first = adapter(root, R.id.lv_shopcontent).getView(0, null, null);
		assertEquals("甜心奶茶|174m", text(first, R.id.iv_shop_name) + "|" + text(first, R.id.tv_distance));

		// load-more asks for the next page: the two farthest shops within 5 km, no repeats
		a.onLoadMore();
		// Page numbers start at 0, so the second page asks for page 1 and adds the two remaining
		// shops.
		waitFor(() -> adapter(root, R.id.lv_shopcontent).getCount() == 12);
		assertTrue(Support.lastRequest(server, "api/getNearbyShops").contains("page=1"));
		assertEquals("悦动健身", text(adapter(root, R.id.lv_shopcontent).getView(11, null, null), R.id.iv_shop_name));

		((ListView) a.findViewById(R.id.lv_shopcontent)).performItemClick(null, 12, 12);
		Intent i = next(a, CheapShopsWebActivity.class);
		assertEquals("7", i.getStringExtra("id"));
		CheapShopsWebActivity w = start(CheapShopsWebActivity.class, i);
		String url = shadowOf((WebView) w.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals("https://api.app.example/index.php?&app=bussiness&id=7", url);
		// Only the path is kept so the page is fetched from the stub server.
		String page = get(url.substring(url.indexOf("/index.php")));
		assertTrue(page.contains("<title>悦动健身</title>") && page.contains("href=\"tel:13700000007\""));
	}

	@Test
	public void c12_discountShopsByCategoryThenTheMerchantPage() throws Exception {
		CheapShopActivity a = start(CheapShopActivity.class);
		View root = a.getWindow().getDecorView();
		waitFor(() -> adapter(root, R.id.lv_shopcontent).getCount() == 10);
		a.findViewById(R.id.btn_titleright).performClick();
		waitFor(() -> popup() != null && popup().isShowing());
		ListView menu = popup().getContentView().findViewById(R.id.ll_popconent);
		assertEquals(5, menu.getAdapter().getCount());
		menu.performItemClick(null, 2, 2);
		// Choosing a category restarts at page 0 with that category id and shows its 4 shops.
		waitFor(() -> adapter(root, R.id.lv_shopcontent).getCount() == 4);
		String sent = Support.lastRequest(server, "api/getBusiness");
		assertTrue(sent.contains("cateId=2") && sent.contains("page=0"));
		assertEquals("星光KTV", text(adapter(root, R.id.lv_shopcontent).getView(0, null, null), R.id.iv_shop_name));

		((ListView) a.findViewById(R.id.lv_shopcontent)).performItemClick(null, 1, 1);
		Intent i = next(a, CheapShopsWebActivity.class);
		assertEquals("5", i.getStringExtra("id"));
		assertTrue(get("/index.php?&app=bussiness&id=5").contains("白天场7折"));
		a.findViewById(R.id.ll_addshop).performClick();
		next(a, AddShopActivity.class);
	}

	@Test
	public void shopsAroundAfterARefusedLoadMoreAndByCategory() throws Exception {
		Support.signIn(server, "13800000029");
		Utils.setLAT(context(), "34.7535");
		Utils.setLon(context(), "113.6668");
		ShopArroundActivity a = start(ShopArroundActivity.class);
		View root = a.getWindow().getDecorView();
		ListView lv = a.findViewById(R.id.lv_shopcontent);
		// The footer is the last item of the wrapped adapter; its progress bar shows while a page
		// loads.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		View progress = footer.findViewById(R.id.xlistview_footer_progressbar);
		waitFor(() -> adapter(root, R.id.lv_shopcontent).getCount() == 10);

		// the location is lost: the server refuses the next page, the rows stay
		Utils.setLAT(context(), "0");
		Utils.setLon(context(), "0");
		// With no location the server refuses the page; the progress bar hides and the loaded rows
		// stay.
		footer.performClick();
		waitFor(() -> progress.getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, lv.getVisibility());
		Utils.setLAT(context(), "34.7535");
		Utils.setLon(context(), "113.6668");
		footer.performClick();
		// The refused attempt did not advance the page, so the retry still asks for page 1.
		waitFor(() -> adapter(root, R.id.lv_shopcontent).getCount() == 12);
		assertTrue(Support.lastRequest(server, "api/getNearbyShops").contains("page=1"));

		// a refresh without the location empties the list; 休闲娱乐 of the category menu shows its three shops within 5 km
		Utils.setLAT(context(), "0");
		Utils.setLon(context(), "0");
		// Position 0 of the wrapped adapter is the header; clicking it refreshes from the first
		// page, and without a location the list is hidden.
		lv.getAdapter().getView(0, null, lv).performClick();
		waitFor(() -> lv.getVisibility() == View.GONE);
		Utils.setLAT(context(), "34.7535");
		Utils.setLon(context(), "113.6668");
		// Opens the category menu directly; choosing entry 2 shows its three shops within 5 km and
		// shows the list again.
		a.getClassfiy();
		waitFor(() -> popup() != null && popup().isShowing());
		((ListView) popup().getContentView().findViewById(R.id.ll_popconent)).performItemClick(null, 2, 2);
		waitFor(() -> adapter(root, R.id.lv_shopcontent).getCount() == 3);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals("星光KTV", text(adapter(root, R.id.lv_shopcontent).getView(0, null, null), R.id.iv_shop_name));
	}

	@Test
	public void discountShopsCategoryMenuWhileTheListLoads() {
		CheapShopActivity a;
		// the menu is asked for before the shops' reply is in (the server answers when the block ends)
		synchronized (server) {
			a = start(CheapShopActivity.class);
			a.findViewById(R.id.btn_titleright).performClick();
		}
		View root = a.getWindow().getDecorView();
		// Both the first page and the menu must arrive; the menu still has all 5 entries.
		waitFor(() -> adapter(root, R.id.lv_shopcontent).getCount() == 10 && popup() != null && popup().isShowing());
		assertEquals(5, ((ListView) popup().getContentView().findViewById(R.id.ll_popconent)).getAdapter().getCount());
	}

	@Test
	public void merchantPageBackFromAFollowedLinkThenClose() {
		CheapShopsWebActivity w = start(CheapShopsWebActivity.class, new Intent(context(), CheapShopsWebActivity.class).putExtra("id", "7"));
		WebView web = w.findViewById(R.id.web);
		String url = shadowOf(web).getLastLoadedUrl();
		// Pushing both pages into the shadow's history gives the WebView a page to go back to.
		shadowOf(web).pushEntryToHistory(url);
		// a link to another merchant, loaded into the WebView's history
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url.replace("id=7", "id=5"));
		shadowOf(web).pushEntryToHistory(url.replace("id=7", "id=5"));
		w.findViewById(R.id.ll_tback).performClick();
		// With history, the first back press goes back in the WebView and leaves the screen open;
		// the second finishes it.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(w.isFinishing());
		w.findViewById(R.id.ll_tback).performClick();
		assertTrue(w.isFinishing());
	}

	// ---- rules ----

	@Test
	public void sellerMovesOnlyItsOwnOrdersAndOnlyInTurn() throws Exception {
		JSONObject buyer = Support.signIn(server, "13800000025");
		String addr = call(buyer, "addAddress", "consignee", "李四", "phone_tel", "13800000025", "region_id", "410105",
				"region_name", "河南省 郑州市 金水区", "address", "文化路2号").getJSONObject("retval").getString("address_id");
		String sn = buy(buyer, addr, "3021");
		JSONObject seller = Support.signIn(server, "13800000026");
		JSONObject other = Support.signIn(server, "13800000027");
		server.data.getJSONArray("market_stores").getJSONObject(0).put("user_id", seller.getString("user_id"));
		server.data.getJSONArray("market_stores").getJSONObject(1).put("user_id", other.getString("user_id"));

		// Shipping is refused while the order still waits for confirmation.
		assertEquals("订单待确认，不能发货", call(seller, "sellerShipped", "order_id", sn).getString("msg"));
		// Another store's seller neither finds nor lists the order.
		assertEquals("订单不存在", call(other, "sellerConfirmOrder", "order_id", sn).getString("msg"));
		assertEquals(0, call(other, "getSellerOrderList", "type", "all_orders", "page", "0").getJSONArray("retval").length());
		// A user without a store gets a message instead of a list.
		assertEquals("您还没有店铺", call(buyer, "getSellerOrderList", "type", "pending", "page", "0").getString("msg"));
		// None of the refused calls changed the order, which stays at "10".
		assertEquals("10", status(sn));
	}

	@Test
	public void anEmptyTabCanStillBePulledForNewOrders() throws Exception {
		JSONObject buyer = Support.signIn(server, "13800000029");
		String addr = call(buyer, "addAddress", "consignee", "王五", "phone_tel", "13800000029", "region_id", "410105",
				"region_name", "河南省 郑州市 金水区", "address", "经三路5号").getJSONObject("retval").getString("address_id");
		JSONObject seller = Support.signIn(server, "13800000030");
		server.data.getJSONArray("market_stores").getJSONObject(0).put("user_id", seller.getString("user_id"));
		DiliShopListActivity d = start(DiliShopListActivity.class);
		View v = tab(d, ShopOrderNewFragment.class).getView();
		// With no orders the no-data view shows, but the list stays visible so its header can
		// still be clicked.
		waitFor(() -> v.findViewById(R.id.ll_wmordernodata).getVisibility() == View.VISIBLE);
		ListView lv = v.findViewById(R.id.lv_wmallorder);
		assertEquals(View.VISIBLE, lv.getVisibility());

		// a new order comes in; the seller pulls the list (its header) to refresh
		buy(buyer, addr, "3021");
		// Clicking the header at position 0 refreshes the tab, which picks up the new order and
		// hides the no-data view.
		lv.getAdapter().getView(0, null, lv).performClick();
		waitFor(() -> rows(d, ShopOrderNewFragment.class).size() == 1);
		assertEquals(View.GONE, v.findViewById(R.id.ll_wmordernodata).getVisibility());
	}

	@Test
	public void shopsAroundWithoutALocationShowNoData() throws Exception {
		Support.signIn(server, "13800000028");
		// No location was stored, so the screen shows no data and hides the list.
		ShopArroundActivity a = start(ShopArroundActivity.class);
		waitFor(() -> a.findViewById(R.id.tv_cpnodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.lv_shopcontent).getVisibility());
	}
}
