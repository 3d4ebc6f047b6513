/*
 * Drives the take-out screens end to end under Robolectric against a fresh stub server for each
 * test, and checks both what the screens show and what the server's data holds afterwards. A test
 * starts activities with start and waits on replies with waitFor. It reaches lists, rows, dialogs
 * and popups through the static helpers, and follows screen changes with next, which checks the
 * launched class and hands back the intent that starts the following screen. Buyers and owners are
 * signed in through Support, while call and order send signed requests directly, so server state
 * can be prepared or probed without the screens. Only the community id set in startServer carries
 * across tests.
 */
package com.mz.zhaiyong;

import static com.mz.zhaiyong.Support.context;
import static com.mz.zhaiyong.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mz.zhaiyong.activity.Activity_Wm;
import com.mz.zhaiyong.activity.BaseActivity;
import com.mz.zhaiyong.activity.WmCommonActivity;
import com.mz.zhaiyong.activity.WmForCommon;
import com.mz.zhaiyong.activity.WmOrderActivity;
import com.mz.zhaiyong.activity.WmOrderDetailActivity;
import com.mz.zhaiyong.activity.WmOrderListActivity;
import com.mz.zhaiyong.activity.WmShopActivity;
import com.mz.zhaiyong.activity.WmShopOrderListActivity;
import com.mz.zhaiyong.adapter.WmAdapter;
import com.mz.zhaiyong.adapter.WmOrderlistAdapter;
import com.mz.zhaiyong.adapter.WmOrderlistForShopAdapter;
import com.mz.zhaiyong.bean.WmBean;
import com.mz.zhaiyong.bean.WmOrderBean;
import com.mz.zhaiyong.fragment.WmListAllFragment;
import com.mz.zhaiyong.fragment.WmListHasCompletedFragment;
import com.mz.zhaiyong.fragment.WmListHasUoloadFragment;
import com.mz.zhaiyong.fragment.WmListWaitlFragment;
import com.mz.zhaiyong.fragment.WmShopAllFragment;
import com.mz.zhaiyong.fragment.WmShopCancleFragment;
import com.mz.zhaiyong.fragment.WmShopFinishFragment;
import com.mz.zhaiyong.fragment.WmShopPendingFragment;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.HorizontalListView;

import me.maxwin.view.XListView;
import stubserver.StubServer;

/** Take-out D1–D5 (app=kcapi), against the server of stubs/server: store "1" of community "1" sells 宫保鸡丁 at 15 from 20, 满30减5. */
@RunWith(RobolectricTestRunner.class)
public class TakeoutTest {
	/**
	 * Replaced in startServer before each test and reassigned during
	 * storesLoadMoreAfterANetworkFailure, so stopServer always stops the instance currently
	 * running.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// Community 1 is the one whose stores the server seeds, so the store lists come from it.
		Utils.setXiaoQuId(context(), "1");
	}

	@After
	public void stopServer() {
		// Lets pending work run out while the server still answers, before it is stopped.
		Support.settle();
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist when it
		// returns.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a, Class<?> expected) {
		// Reads the intent the activity last started. The assertion fails if another class was
		// opened, and the intent is returned so its extras can be checked or passed to start.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The adapter behind a list, past the XListView's header and footer. */
	private static BaseAdapter adapter(View v, int id) {
		Object ad = ((ListView) v.findViewById(id)).getAdapter();
		// An XListView wraps its adapter in a HeaderViewListAdapter for the header and footer.
		// Unwrapping it means getView positions are data positions, whereas performItemClick on
		// the ListView itself still counts the header.
		return (BaseAdapter) (ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad);
	}

	private static List<?> rows(Fragment f) {
		BaseAdapter a = adapter(f.getView(), R.id.lv_wmallorder);
		// The buyer's tabs use WmOrderlistAdapter and the owner's use WmOrderlistForShopAdapter.
		// Both expose their rows as list, and any other adapter type fails the cast.
		return a instanceof WmOrderlistAdapter ? ((WmOrderlistAdapter) a).list : ((WmOrderlistForShopAdapter) a).list;
	}

	private static Fragment tab(FragmentActivity a, Class<?> c) {
		// Returns the first attached fragment of the class. A missing tab fails with an
		// AssertionError naming the class.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError(c.getName());
	}

	/** Waits until each tab's list has its rows, in tab order. */
	private static void waitForRows(FragmentActivity a, Class<?>[] tabs, int... counts) {
		// counts pairs with tabs by index, so it needs at least as many entries. waitFor re-runs
		// the check until every tab matches at once; for example, 2,1,1,0 asks for two rows in the
		// first tab, one each in the next two and none in the last.
		waitFor(() -> {
			for (int i = 0; i < tabs.length; i++) {
				if (rows(tab(a, tabs[i])).size() != counts[i]) {
					return false;
				}
			}
			return true;
		});
	}

	/** Pulls a tab's list to refresh it. */
	private static void refresh(FragmentActivity a, Class<?> c) {
		((XListView.IXListViewListener) tab(a, c)).onRefresh();
	}

	/** Taps a tab's load-more footer. */
	private static void loadMore(Fragment f) {
		ListView lv = f.getView().findViewById(R.id.lv_wmallorder);
		// The footer is the last item of the ListView's own wrapping adapter, so the count is
		// taken there and not from the data adapter.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	/** A tab's row as its list shows it. */
	private static View row(Fragment f, int position) {
		ListView lv = f.getView().findViewById(R.id.lv_wmallorder);
		// Builds a fresh view for the data position, so it reflects the adapter's current rows
		// rather than a view already on screen.
		return adapter(f.getView(), R.id.lv_wmallorder).getView(position, null, lv);
	}

	/** Clicks a button of a list row, then the positive button of the dialog it opens, with a reason when it asks one. */
	private static void clickRowAndConfirm(Fragment f, int position, int button, String reason) {
		row(f, position).findViewById(button).performClick();
		// Assumes the button opened an AlertDialog. A null reason skips the text, as for the
		// owner's complete button in d4; otherwise the dialog's custom view must be an EditText.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (reason != null) {
			((EditText) shadowOf(d).getView()).setText(reason);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void pickInPopup(int position) {
		// The popup only opens after the click, so its menu is read once the latest popup is
		// showing.
		waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_popconent);
		// Positions count from the menu's first entry; in d1, 1 on the left menu gives the label
		// 销量最高.
		menu.performItemClick(null, position, position);
	}

	/** A signed kcapi call as this user, the way the app sends it. */
	private static JSONObject call(String service, JSONObject u, String... params) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// Seconds since the epoch, as text, which also goes into api_sign.
		String ts = System.currentTimeMillis() / 1000 + "";
		map.put("app", "kcapi");
		map.put("service", service);
		map.put("user_id", u.getString("user_id"));
		map.put("user_token", u.getString("user_token"));
		map.put("timestamp", ts);
		// The sign is md5 of token, timestamp and user id joined in that order, so a changed token
		// gives a sign the server refuses, as orderChecksAndServerRules checks.
		map.put("api_sign", Utils.md5(u.getString("user_token") + ts + u.getString("user_id")));
		// params are key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key, and a key equal to one of the fixed fields above overwrites it.
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(BaseActivity.HttpRequestType.POST);
		nrc.requestUrl = "https://api.shop.example/index.php";
		nrc.map = map;
		// httpPost returns the reply body, so call blocks until the reply arrives. A reply that is
		// not a JSON object throws JSONException.
		return new JSONObject(NetUtil.httpPost(nrc));
	}

	/** An order of store 1 by this buyer: n × 宫保鸡丁; returns its order_sn. */
	private static String order(JSONObject buyer, int n) throws Exception {
		// The buyer's user_name is sent as the phone. quantity is a JSON array of goods lines; n =
		// 2 gives num 2 of goods 1, 30 at 15 each.
		JSONObject r = call("post.MakeOrder", buyer, "store_id", "1", "phone", buyer.getString("user_name"), "address", "金水花园2号楼",
				"quantity", "[{\"goods_id\":\"1\",\"num\":" + n + "}]");
		// retval.order_sn is the key the tests later use to find the order in wm_orders and to act
		// on it.
		return r.getJSONObject("retval").getString("order_sn");
	}

	/** The status code the server holds for this order. */
	private String status(String sn) {
		// Reads the server's own data rather than a reply, so it shows what a request actually
		// changed. The scan matches order_sn and fails with the sn when no order matches.
		JSONArray orders = server.data.optJSONArray("wm_orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.optJSONObject(i).optString("order_sn").equals(sn)) {
				return orders.optJSONObject(i).optString("status_code");
			}
		}
		throw new AssertionError(sn);
	}

	/** Opens the first dish of the menu and adds one; returns its dialog. */
	private static Dialog addFirstDish(WmShopActivity a) {
		((ListView) a.findViewById(R.id.lv_wmgoods)).performItemClick(null, 0, 0);
		Dialog dish = ShadowDialog.getLatestDialog();
		// Each iv_addgc press adds one unit and btn_vwmpadd alone adds none, as the totals show:
		// after this helper the bar shows 差5.0, i.e. 15 against the minimum of 20.
		dish.findViewById(R.id.btn_vwmpadd).performClick();
		dish.findViewById(R.id.iv_addgc).performClick();
		return dish;
	}

	private static List<WmBean> stores(Activity a) {
		// The store list adapter's data list, which the activity fills as pages arrive.
		return ((WmAdapter) adapter(a.getWindow().getDecorView(), R.id.lv_wmcontent)).list;
	}

	/** Eight more stores in community 1 (copies of 老街粥铺), 11 in all: two pages. */
	private static void moreStores(StubServer s) throws Exception {
		// The store at index 2 is copied, and ids "90" to "97" keep the copies apart. Three seeded
		// plus eight gives 11, so the first page holds 10 and the eleventh needs a load-more.
		JSONArray all = s.data.getJSONArray("wm_stores");
		for (int i = 0; i < 8; i++) {
			all.put(new JSONObject(all.getJSONObject(2).toString()).put("store_id", "9" + i));
		}
	}

	/**
	 * Sort entry 1 puts store "2" first, and filter entry 2 leaves one store and sends screen=1.
	 * The item click uses position 1 because position 0 is the XListView header, so it opens that
	 * single store, whose id is "2".
	 */
	@Test
	public void d1_storesOfTheCommunitySortedFilteredAndOpened() {
		Activity_Wm a = start(Activity_Wm.class, new Intent(context(), Activity_Wm.class));
		waitFor(() -> stores(a).size() == 3);
		assertEquals("宅佣小区快餐", stores(a).get(0).getName());
		a.findViewById(R.id.ll_left).performClick();
		pickInPopup(1);
		waitFor(() -> stores(a).get(0).getId().equals("2"));
		assertEquals("销量最高", text(a.getWindow().getDecorView(), R.id.tv_wmleft));
		a.findViewById(R.id.ll_wmright).performClick();
		pickInPopup(2);
		waitFor(() -> stores(a).size() == 1);
		assertEquals("川味小馆", stores(a).get(0).getName());
		assertEquals("筛选(零)", text(a.getWindow().getDecorView(), R.id.tv_wmright));
		assertTrue(Support.lastRequest(server, "kcapi:get.getStoreList").contains("screen=1"));
		((ListView) a.findViewById(R.id.lv_wmcontent)).performItemClick(null, 1, 1);
		assertEquals("2", next(a, WmShopActivity.class).getStringExtra("store_id"));
	}

	/**
	 * Worked totals: the empty cart shows 差20.0, and one 宫保鸡丁 at 15 leaves 5 to go. Two make 30,
	 * which 满30减5 brings to 25, and that clears the minimum. The dish added at list position 3 and
	 * then removed from cart row 1 leaves the total at 25, so the sent order records amount 25.0,
	 * quantity 2 and status 11.
	 */
	@Test
	public void d2_menuCartMinimumOrderThenTheOrder() throws Exception {
		JSONObject u = Support.signIn(server, "13912345678");
		WmShopActivity a = start(WmShopActivity.class, new Intent(context(), WmShopActivity.class).putExtra("store_id", "1"));
		View root = a.getWindow().getDecorView();
		// Waits for the store detail to load, which is when the bar first shows the full minimum.
		waitFor(() -> text(root, R.id.btn_wmorder).equals("差20.0元起送"));
		Dialog dish = addFirstDish(a);
		// 15 is under the minimum 20: the order button stays off
		assertEquals("差5.0元起送", text(root, R.id.btn_wmorder));
		dish.findViewById(R.id.iv_addgc).performClick();
		assertEquals("点好了", text(root, R.id.btn_wmorder));
		assertEquals("￥25.0", text(root, R.id.tv_wmtotalcount));
		// the cart panel: a second dish added there and taken off again
		((ListView) a.findViewById(R.id.lv_wmgoods)).performItemClick(null, 3, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_vwmpadd).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_addgc).performClick();
		a.findViewById(R.id.rl_wmbot_left).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_view_cart).getVisibility());
		ListView cart = a.findViewById(R.id.ll_wmsepopconent);
		assertEquals("2", text(cart.getAdapter().getView(0, null, cart), R.id.tv_segoodscounet));
		cart.getAdapter().getView(1, null, cart).findViewById(R.id.iv_seremovegcount).performClick();
		// The cart list updates only after queued work runs, so the child count is read after
		// settle.
		Support.settle();
		assertEquals(1, cart.getChildCount());
		assertEquals("￥25.0", text(root, R.id.tv_wmtotalcount));
		a.findViewById(R.id.btn_wmorder).performClick();

		// The shop's intent starts the confirmation screen, whose total must match the 25.0 shown
		// before.
		WmOrderActivity o = start(WmOrderActivity.class, next(a, WmOrderActivity.class));
		assertEquals("￥25.0", text(o.getWindow().getDecorView(), R.id.tv_wmtotalcount));
		((TextView) o.findViewById(R.id.et_wmorderphone)).setText("13912345678");
		((TextView) o.findViewById(R.id.et_wmorderaddress)).setText("金水花园2号楼");
		o.findViewById(R.id.btn_wmorder).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful submit closes the confirmation screen.
		assertTrue(o.isFinishing());
		// Index 0 is the only order this test made.
		JSONObject made = server.data.getJSONArray("wm_orders").getJSONObject(0);
		assertEquals(u.getString("user_id"), made.getString("user_id"));
		assertEquals(25.0, made.getDouble("amount"), 0);
		assertEquals("11", made.getString("status_code"));
		assertEquals(2, made.getJSONArray("goods").getJSONObject(0).getInt("quantity"));
	}

	/**
	 * toCancel stays in the second tab. toReview is completed through the seller call, so it sits
	 * in the third, and the first tab shows both. Cancelling with a reason sets status 0 and drops
	 * the order from its tab on refresh. The review with rating 4 is stored as level 8 and moves
	 * the order to status 50 and the last tab.
	 */
	@Test
	public void d3_myOrdersByStatusCancelAndReview() throws Exception {
		JSONObject u = Support.signIn(server, "13912345601");
		String toCancel = order(u, 2);
		String toReview = order(u, 3);
		// Completed from the seller side so the buyer may review it; a review before that is
		// refused, see orderChecksAndServerRules.
		call("post.sellerFinishOrder", server.user("1"), "order_sn", toReview);
		WmOrderListActivity a = start(WmOrderListActivity.class, new Intent(context(), WmOrderListActivity.class));
		Class<?>[] tabs = { WmListAllFragment.class, WmListHasUoloadFragment.class, WmListWaitlFragment.class, WmListHasCompletedFragment.class };
		waitForRows(a, tabs, 2, 1, 1, 0);

		Fragment unpaid = tab(a, WmListHasUoloadFragment.class);
		clickRowAndConfirm(unpaid, 0, R.id.btn_wmorderstatus, "不想要了");
		// The row changes in place; the tab's row count only drops after the refresh below.
		waitFor(() -> text(row(unpaid, 0), R.id.btn_wmorderstatus).equals("已取消"));
		assertEquals("0", status(toCancel));
		refresh(a, WmListHasUoloadFragment.class);
		waitForRows(a, tabs, 2, 0, 1, 0);

		row(tab(a, WmListWaitlFragment.class), 0).findViewById(R.id.btn_wmorderstatus).performClick();
		WmForCommon c = start(WmForCommon.class, next(a, WmForCommon.class));
		c.findViewById(R.id.btn_uploadcomm).performClick();
		// Without a rating the screen refuses to submit and shows a toast.
		assertEquals("请评分后进行提交", ShadowToast.getTextOfLatestToast());
		((RatingBar) c.findViewById(R.id.rb_wmforcommon)).setRating(4);
		((TextView) c.findViewById(R.id.et_ttcommon)).setText("很好吃");
		c.findViewById(R.id.btn_uploadcomm).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("50", status(toReview));
		JSONArray comments = server.data.getJSONArray("wm_stores").getJSONObject(0).getJSONArray("comments");
		// Rating 4 is stored as level 8, twice the stars. The newest comment is the last entry of
		// the store's comments.
		assertEquals(8, comments.getJSONObject(comments.length() - 1).getInt("level"));
		refresh(a, WmListWaitlFragment.class);
		refresh(a, WmListHasCompletedFragment.class);
		waitForRows(a, tabs, 2, 0, 0, 1);
	}

	/**
	 * Store 1 is handed to the owner by rewriting its user_id in the server data, so the seller
	 * list returns the buyer's two orders. Confirming row 1 sets toFinish to 40, and cancelling
	 * row 0 with a reason sets toCancel to 0. After every tab refreshes, Pending is empty and the
	 * cancelled and finished tabs hold one order each.
	 */
	@Test
	public void d4_ownerOrdersCompleteCancelAndDetail() throws Exception {
		JSONObject buyer = Support.signIn(server, "13912345602");
		String toFinish = order(buyer, 2);
		String toCancel = order(buyer, 4);
		JSONObject owner = Support.signIn(server, "13912345603");
		server.data.getJSONArray("wm_stores").getJSONObject(0).put("user_id", owner.getString("user_id"));
		WmShopOrderListActivity a = start(WmShopOrderListActivity.class, new Intent(context(), WmShopOrderListActivity.class));
		Class<?>[] tabs = { WmShopAllFragment.class, WmShopPendingFragment.class, WmShopCancleFragment.class, WmShopFinishFragment.class };
		waitForRows(a, tabs, 2, 2, 0, 0);

		Fragment pending = tab(a, WmShopPendingFragment.class);
		// newest first: row 0 is toCancel, row 1 toFinish
		clickRowAndConfirm(pending, 1, R.id.btn_wmorderstatusshop, null);
		waitFor(() -> text(row(pending, 1), R.id.tv_wmorderstatusshop_statusstr).equals("订单状态：已完成"));
		assertEquals("40", status(toFinish));
		clickRowAndConfirm(pending, 0, R.id.btn_wmorderstatusshop_cancle, "已售完");
		waitFor(() -> text(row(pending, 0), R.id.tv_wmorderstatusshop_statusstr).equals("订单状态：已取消"));
		assertEquals("0", status(toCancel));
		for (Class<?> c : tabs) {
			refresh(a, c);
		}
		waitForRows(a, tabs, 2, 0, 1, 1);

		ListView all = tab(a, WmShopAllFragment.class).getView().findViewById(R.id.lv_wmallorder);
		// Position 2 is data row 1, since the header takes position 0. Newest first, that row is
		// toFinish, which arrives as order_sign.
		all.performItemClick(null, 2, 2);
		Intent i = next(a, WmOrderDetailActivity.class);
		assertEquals(toFinish, i.getStringExtra("order_sign"));
		WmOrderDetailActivity d = start(WmOrderDetailActivity.class, i);
		View root = d.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.et_wmorderphone).equals("13912345602"));
		assertEquals("金水花园2号楼", text(root, R.id.et_wmorderaddress));
		assertEquals("宫保鸡丁", text(adapter(root, R.id.lv_wmordergoods1).getView(0, null, null), R.id.tv_iwmname));
		// Two at 15 each, so the goods line shows 30.0元.
		assertEquals("30.0元", text(adapter(root, R.id.lv_wmordergoods1).getView(0, null, null), R.id.tv_iwmqualitytotal));
	}

	/**
	 * Eleven orders fill a first page of ten in both tabs. The token is saved so it can be put
	 * back after the refused load-more. Only the All tab loads more, so All reaches 11 while
	 * Pending stays at 10.
	 */
	@Test
	public void ownerLoadsARefusedPageAgain() throws Exception {
		JSONObject buyer = Support.signIn(server, "13912345605");
		for (int i = 0; i < 11; i++) {
			order(buyer, 2);
		}
		JSONObject owner = Support.signIn(server, "13912345606");
		server.data.getJSONArray("wm_stores").getJSONObject(0).put("user_id", owner.getString("user_id"));
		WmShopOrderListActivity a = start(WmShopOrderListActivity.class, new Intent(context(), WmShopOrderListActivity.class));
		Class<?>[] tabs = { WmShopAllFragment.class, WmShopPendingFragment.class };
		waitForRows(a, tabs, 10, 10);
		// Lets the first pages' work finish before the token is changed.
		Support.settle();

		// the second page is refused while the owner's sign is out of date, then asked for again
		String token = owner.getString("user_token");
		owner.put("user_token", "x");
		loadMore(tab(a, WmShopAllFragment.class));
		waitFor(() -> "签名错误，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		owner.put("user_token", token);
		loadMore(tab(a, WmShopAllFragment.class));
		waitForRows(a, tabs, 11, 10);
	}

	/**
	 * The store page shows a score of 8.5. The review screen shows the score and count in its
	 * header at once but loads its two rows later, hence the wait. A level of 9 is drawn as 4.5
	 * stars, half the level, the reverse of the doubling in d3.
	 */
	@Test
	public void d5_storeReviewsFromTheStore() {
		WmShopActivity a = start(WmShopActivity.class, new Intent(context(), WmShopActivity.class).putExtra("store_id", "1"));
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.iv_wmde_score).equals("8.5"));
		a.findViewById(R.id.rl_lookcommon).performClick();
		WmCommonActivity c = start(WmCommonActivity.class, next(a, WmCommonActivity.class));
		View root = c.getWindow().getDecorView();
		assertEquals("8.5分", text(root, R.id.tv_wmcscore));
		assertEquals("共2条评论", text(root, R.id.tv_wmcommoncount));
		waitFor(() -> adapter(root, R.id.xlv_wmcomcontent).getCount() == 2);
		// newest first; a review without text shows the placeholder, its lever 9 shows 4.5 stars
		View first = adapter(root, R.id.xlv_wmcomcontent).getView(0, null, null);
		assertEquals("未填写评论", text(first, R.id.tv_item_commoncontent));
		assertEquals(4.5f, ((RatingBar) first.findViewById(R.id.rb_item_wmcommon)).getRating(), 0);
	}

	/**
	 * The first screen gets a reply whose retval is null and must show its no-data view. Then one
	 * store with only id, name and logo answers both the list and the detail request, and the shop
	 * screen must still show its name.
	 */
	@Test
	public void storeRepliesWithoutTheirArraysAreShown() throws Exception {
		// a list reply with no stores, then a store with no coupons whose detail has no goods and no coupons
		server.on("kcapi:get.getStoreList", r -> StubServer.ok(null));
		Activity_Wm empty = start(Activity_Wm.class, new Intent(context(), Activity_Wm.class));
		waitFor(() -> empty.findViewById(R.id.ll_wmnodata).getVisibility() == View.VISIBLE);
		JSONObject store = new JSONObject().put("store_id", "9").put("store_name", "无券小店").put("store_logo", server.url() + "/img/9.png");
		server.on("kcapi:get.getStoreList", r -> StubServer.ok(new JSONArray().put(store)));
		server.on("kcapi:get.getStoreDetail", r -> StubServer.ok(store));
		Activity_Wm a = start(Activity_Wm.class, new Intent(context(), Activity_Wm.class));
		waitFor(() -> stores(a).size() == 1);
		WmShopActivity s = start(WmShopActivity.class, new Intent(context(), WmShopActivity.class).putExtra("store_id", "9"));
		waitFor(() -> text(s.getWindow().getDecorView(), R.id.iv_wmde_name).equals("无券小店"));
	}

	@Test
	public void recycledStoreRowsShowTheirOwnOffers() throws Exception {
		JSONArray all = server.data.getJSONArray("wm_stores");
		// 满50送饮料 goes to the first seeded store as a second offer; the type 3 offer goes to the
		// second.
		all.getJSONObject(0).getJSONArray("dd_coupon").put(new JSONObject().put("type", "2").put("mprice", 0).put("cprice", 0).put("cname", "满50送饮料"));
		all.getJSONObject(1).getJSONArray("dd_coupon").put(new JSONObject().put("type", "3").put("mprice", 0).put("cprice", 0).put("cname", "新店"));
		Activity_Wm a = start(Activity_Wm.class, new Intent(context(), Activity_Wm.class));
		waitFor(() -> stores(a).size() == 3);
		BaseAdapter ad = adapter(a.getWindow().getDecorView(), R.id.lv_wmcontent);
		ListView lv = a.findViewById(R.id.lv_wmcontent);
		List<String> names = new ArrayList<String>();
		for (WmBean b : stores(a)) {
			names.add(b.getName());
		}
		// 老街粥铺 has one offer of type 2; 宅佣小区快餐 now three; 川味小馆 one of an unknown type
		View r = ad.getView(names.indexOf("老街粥铺"), null, lv);
		// Passing r as convertView reuses the row built for 老街粥铺, so getView must reset both offer
		// slots: 宅佣小区快餐 fills both, and 川味小馆 must hide both.
		ad.getView(names.indexOf("宅佣小区快餐"), r, lv);
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_itemcheap1).getVisibility());
		assertEquals("满30.0元减5.0元", text(r, R.id.tv_itemcheap1));
		assertEquals("满50送饮料", text(r, R.id.tv_itemcheap2));
		ad.getView(names.indexOf("川味小馆"), r, lv);
		assertEquals(View.GONE, r.findViewById(R.id.ll_itemcheap1).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.ll_itemcheap2).getVisibility());
	}

	/**
	 * One 宫保鸡丁 (15) is in the cart. Two remove taps on the same row view must stop at zero,
	 * leaving ￥0.0 and the full shortfall of 20.
	 */
	@Test
	public void cartPanelRemoveStopsAtZero() {
		WmShopActivity a = start(WmShopActivity.class, new Intent(context(), WmShopActivity.class).putExtra("store_id", "1"));
		View root = a.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.btn_wmorder).equals("差20.0元起送"));
		addFirstDish(a);
		a.findViewById(R.id.rl_wmbot_left).performClick();
		ListView cart = a.findViewById(R.id.ll_wmsepopconent);
		// a quick double tap: the second press comes before the first one's recount
		View r = cart.getAdapter().getView(0, null, cart);
		r.findViewById(R.id.iv_seremovegcount).performClick();
		r.findViewById(R.id.iv_seremovegcount).performClick();
		// Runs the queued recounts that follow both taps.
		Support.settle();
		assertEquals("￥0.0", text(root, R.id.tv_wmtotalcount));
		assertEquals("差20.0元起送", text(root, R.id.btn_wmorder));
	}

	/**
	 * Removing goods_images from the bean already in the adapter's list makes the next built row
	 * draw a goods line without a picture. Support.waitForServedPicture then checks that line's
	 * image view.
	 */
	@Test
	public void orderGoodsWithoutPictureShowThePlaceholder() throws Exception {
		order(Support.signIn(server, "13912345605"), 2);
		WmOrderListActivity a = start(WmOrderListActivity.class, new Intent(context(), WmOrderListActivity.class));
		Fragment f = tab(a, WmListAllFragment.class);
		waitFor(() -> rows(f).size() == 1);
		// a goods line whose reply names no picture
		((WmOrderBean) rows(f).get(0)).getGoodslist().get(0).remove("goods_images");
		HorizontalListView goods = row(f, 0).findViewById(R.id.order_horizon_listview);
		View item = goods.getAdapter().getView(0, null, goods);
		Support.waitForServedPicture(item.findViewById(R.id.iv_wmorderlisthor), 48);
	}

	/**
	 * moreStores gives 11 stores, with 10 on the first page. The footer view is built once and
	 * tapped twice. With the server stopped, the first tap ends in the network toast; the second
	 * must bring the eleventh store, and the request that did carried page=1.
	 */
	@Test
	public void storesLoadMoreAfterANetworkFailure() throws Exception {
		moreStores(server);
		Activity_Wm a = start(Activity_Wm.class, new Intent(context(), Activity_Wm.class));
		waitFor(() -> stores(a).size() == 10);
		ListView lv = a.findViewById(R.id.lv_wmcontent);
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		server.stop(); // the network fails: no server answers
		footer.performClick();
		waitFor(() -> "对不起，获取数据失败，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));

		// Assigned to the field so stopServer stops this instance. moreStores runs again because
		// the new server starts from its seeded data.
		server = StubServer.start();
		moreStores(server);
		footer.performClick();
		waitFor(() -> stores(a).size() == 11);
		assertTrue(Support.lastRequest(server, "kcapi:get.getStoreList").contains("page=1"));
	}

	/**
	 * 番茄炒蛋 at list position 2 costs 10. Two make 20; three make 30, which the offer cuts to 25.
	 * Taking one off in the cart leaves 20, exactly the minimum, so the order goes through with
	 * amount 20.0.
	 */
	@Test
	public void orderExactlyAtTheMinimum() throws Exception {
		Support.signIn(server, "13912345605");
		WmShopActivity a = start(WmShopActivity.class, new Intent(context(), WmShopActivity.class).putExtra("store_id", "1"));
		View root = a.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.btn_wmorder).equals("差20.0元起送"));
		// 番茄炒蛋 at 10: two make the minimum 20
		((ListView) a.findViewById(R.id.lv_wmgoods)).performItemClick(null, 2, 2);
		Dialog dish = ShadowDialog.getLatestDialog();
		dish.findViewById(R.id.btn_vwmpadd).performClick();
		dish.findViewById(R.id.iv_addgc).performClick();
		dish.findViewById(R.id.iv_addgc).performClick();
		assertEquals("点好了", text(root, R.id.btn_wmorder));
		// three, then one taken off in the cart panel
		dish.findViewById(R.id.iv_addgc).performClick();
		a.findViewById(R.id.rl_wmbot_left).performClick();
		ListView cart = a.findViewById(R.id.ll_wmsepopconent);
		cart.getAdapter().getView(0, null, cart).findViewById(R.id.iv_seremovegcount).performClick();
		Support.settle();
		assertEquals("￥20.0", text(root, R.id.tv_wmtotalcount));
		assertEquals("点好了", text(root, R.id.btn_wmorder));

		a.findViewById(R.id.btn_wmorder).performClick();
		WmOrderActivity o = start(WmOrderActivity.class, next(a, WmOrderActivity.class));
		// The confirmation screen's button shows the same label.
		assertEquals("点好了", text(o.getWindow().getDecorView(), R.id.btn_wmorder));
		((TextView) o.findViewById(R.id.et_wmorderphone)).setText("13912345605");
		((TextView) o.findViewById(R.id.et_wmorderaddress)).setText("金水花园3号楼");
		o.findViewById(R.id.btn_wmorder).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20.0, server.data.getJSONArray("wm_orders").getJSONObject(0).getDouble("amount"), 0);
	}

	/**
	 * Direct calls check the server's refusals. One 宫保鸡丁 (15) is 5 short. A token of x fails the
	 * sign. A review of an order not yet completed is refused. A buyer without a store gets no
	 * seller list. The screen checks follow: a 7-digit phone and an empty address each raise a
	 * toast, and the unchanged MakeOrder request count shows that nothing was sent.
	 */
	@Test
	public void orderChecksAndServerRules() throws Exception {
		JSONObject u = Support.signIn(server, "13912345604");
		// under the minimum, a bad sign, and a review before the order is completed are refused
		assertEquals("差5.0元起送", call("post.MakeOrder", u, "store_id", "1", "phone", "13912345604", "address", "x",
				"quantity", "[{\"goods_id\":\"1\",\"num\":1}]").getString("msg"));
		// The copy takes the bad token, so u keeps its real one for the calls after.
		assertEquals("签名错误，请重新登录", call("get.getOrderList", new JSONObject(u.toString()).put("user_token", "x"), "status", "all").getString("msg"));
		String sn = order(u, 2);
		assertEquals("该订单不能评论", call("post.commentOrder", u, "order_id", sn, "level", "8").getString("msg"));
		assertEquals("您还没有外卖店铺", call("get.getSellerOrderList", u, "status", "all").getString("msg"));
		// the confirmation screen checks phone and address before sending
		WmShopActivity shop = start(WmShopActivity.class, new Intent(context(), WmShopActivity.class).putExtra("store_id", "1"));
		waitFor(() -> text(shop.getWindow().getDecorView(), R.id.btn_wmorder).startsWith("差"));
		// Two 宫保鸡丁 (30) clear the minimum, so the order button opens the confirmation screen.
		addFirstDish(shop).findViewById(R.id.iv_addgc).performClick();
		shop.findViewById(R.id.btn_wmorder).performClick();
		WmOrderActivity o = start(WmOrderActivity.class, next(shop, WmOrderActivity.class));
		int sent = Support.requests(server, "kcapi:post.MakeOrder").size();
		((TextView) o.findViewById(R.id.et_wmorderphone)).setText("1391234");
		o.findViewById(R.id.btn_wmorder).performClick();
		assertEquals("请输入正确格式的电话号码", ShadowToast.getTextOfLatestToast());
		((TextView) o.findViewById(R.id.et_wmorderphone)).setText("13912345604");
		((TextView) o.findViewById(R.id.et_wmorderaddress)).setText("");
		o.findViewById(R.id.btn_wmorder).performClick();
		assertEquals("请输入送餐地址", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, Support.requests(server, "kcapi:post.MakeOrder").size());
	}
}
