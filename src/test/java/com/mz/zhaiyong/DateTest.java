/*
 * Robolectric tests cover the date screens: the list, filter, detail, my dates, publishing, venue
 * lists and conversations. Each test runs against a fresh StubServer, with a fixed position and a
 * signed-in user set up in @Before. Tests also change server.data directly to seed owners, views
 * and enrolls, and read it back to see what a screen sent. The call and request helpers send raw
 * signed requests through NetUtil to check server rules without a screen. Popups are found as the
 * application's latest PopupWindow, started screens are built by hand from the recorded Intents,
 * and list contents are read from the adapters' list fields after unwrapping the XListView header.
 */
package com.mz.zhaiyong;

import static com.mz.zhaiyong.Support.context;
import static com.mz.zhaiyong.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import antistatic.spinnerwheel.AbstractWheel;

import com.mz.zhaiyong.activity.ConversationActivity;
import com.mz.zhaiyong.activity.ConversationListActivity;
import com.mz.zhaiyong.activity.DateActivity;
import com.mz.zhaiyong.activity.DateDetailActivity;
import com.mz.zhaiyong.activity.DateExplain;
import com.mz.zhaiyong.activity.DateFilterActivity;
import com.mz.zhaiyong.activity.DateMyActivity;
import com.mz.zhaiyong.activity.DateShopActivity;
import com.mz.zhaiyong.activity.DateShopDetailActivity;
import com.mz.zhaiyong.activity.DatepushActivity;
import com.mz.zhaiyong.adapter.DateAdapter;
import com.mz.zhaiyong.adapter.DateShopAdapter;
import com.mz.zhaiyong.bean.Date;
import com.mz.zhaiyong.bean.DateShop;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.pub.DemoApiTool;
import com.mz.zhaiyong.pub.Utils;

import stubserver.StubServer;

/** Dates and messages G1–G5 (app=appointment, the merchant API and the IM stand-in), against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class DateTest {
	private StubServer server;
	/**
	 * The signed-in user's record from signIn; tests read its user_id and user_token.
	 */
	private JSONObject me;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// A stored position, so nearby lists and venue searches have a place to measure from.
		Utils.setLAT(context(), "34.75");
		Utils.setLon(context(), "113.63");
		// signIn leaves this user as the app's current user; tests that act as the publisher
		// overwrite the id and token in Utils afterwards.
		me = Support.signIn(server, "13900000011");
	}

	@After
	public void stopServer() {
		Support.settle();
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// A conversation Intent is made from a URI without a component, so its screen is found
		// through the package manager; if nothing matches, resolveActivity gives null and this
		// line throws.
		String name = i.getComponent() != null ? i.getComponent().getClassName()
				: context().getPackageManager().resolveActivity(i, 0).activityInfo.name;
		assertEquals(expected.getName(), name);
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void toast(String s) {
		// Toasts follow asynchronous replies, so this waits for the text instead of checking once.
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ListAdapter adapter(Activity a, int id) {
		ListAdapter ad = ((ListView) a.findViewById(id)).getAdapter();
		// Unwraps the XListView header and footer so the adapter's own type can be cast.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	private static List<String> ids(Activity a) {
		List<String> out = new ArrayList<String>();
		// Reads the adapter's list field, so the order is the data order and not the row
		// positions, which the header shifts by one.
		for (Date d : ((DateAdapter) adapter(a, R.id.lv_content)).list) {
			out.add(d.getAppoint_id());
		}
		return out;
	}

	private static List<String> shops(Activity a) {
		List<String> out = new ArrayList<String>();
		for (DateShop d : ((DateShopAdapter) adapter(a, R.id.lv_content)).list) {
			out.add(d.getName());
		}
		return out;
	}

	private static View popup() {
		// The content view of the popup window the application showed most recently.
		return shadowOf((android.app.Application) context()).getLatestPopupWindow().getContentView();
	}

	private JSONObject date(String id) {
		// Returns the live object from server.data, so a put on it changes what the server answers
		// afterwards; returns null for an unknown id.
		JSONArray all = server.data.optJSONArray("appoint_dates");
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString("appoint_id").equals(id)) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}

	private static String call(String act, String appointId, String userId, String token) {
		// Seconds since the epoch. The sign is md5 of token, timestamp and user id joined in that
		// order: token "t", ts "100" and user "5" sign "t1005".
		String ts = "" + System.currentTimeMillis() / 1000;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "appointment");
		map.put("act", act);
		map.put("appoint_id", appointId);
		map.put("user_id", userId);
		map.put("user_token", token);
		map.put("timestamp", ts);
		map.put("api_sign", Utils.md5(token + ts + userId));
		// Posts to the same app endpoint and action names the screens use, so rules can be tested
		// without the UI.
		return request("http://api.appserver.example/index.php", map, false);
	}

	private static String request(String url, Map<String, Object> map, boolean get) {
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.requestUrl = url;
		nrc.map = map;
		// Runs synchronously on the test thread and returns the raw reply body.
		return get ? NetUtil.httpGet(nrc) : NetUtil.httpPost(nrc);
	}

	/** G1: hot and nearby lists, the filter screen's choices, and a row opening the detail. */
	@Test
	public void dateListHotNearbyFilteredOpensDetail() throws Exception {
		DateActivity a = start(DateActivity.class, new Intent(context(), DateActivity.class));
		waitFor(() -> ids(a).size() == 3);
		// The hot list orders the dates 3, 2, 1; the nearby switch reverses that to 1, 2, 3.
		assertEquals("[3, 2, 1]", ids(a).toString());
		a.findViewById(R.id.iv_nearby).performClick();
		waitFor(() -> ids(a).toString().equals("[1, 2, 3]"));

		a.findViewById(R.id.btn_menu).performClick();
		popup().findViewById(R.id.btn_shaixuan).performClick();
		// Robolectric only records started activities, so the filter screen is built here from the
		// recorded Intent.
		Intent filter = next(a, DateFilterActivity.class);
		DateFilterActivity f = start(DateFilterActivity.class, filter);
		f.findViewById(R.id.ll_women).performClick();
		f.findViewById(R.id.tv_type).performClick();
		((AbstractWheel) popup().findViewById(R.id.wheelview)).setCurrentItem(1);
		popup().findViewById(R.id.tv_complete).performClick();
		assertEquals("吃饭", text(f, R.id.tv_type));
		f.findViewById(R.id.btn_titleright).performClick();
		// The filter's result Intent goes back through receiveResult with the request that started
		// it, and the list reloads under the chosen filter.
		shadowOf(a).receiveResult(filter, Activity.RESULT_OK, shadowOf(f).getResultIntent());
		waitFor(() -> ids(a).toString().equals("[1]"));
		// The women choice is sent as user_type=2.
		assertTrue(Support.lastRequest(server, "appointment/alist").contains("user_type=2"));

		((ListView) a.findViewById(R.id.lv_content)).performItemClick(null, 1, 1);
		assertEquals("1", next(a, DateDetailActivity.class).getStringExtra("appoint_id"));
	}

	/** A load-more that the server refuses is asked for again, not skipped, by the next load-more. */
	@Test
	public void failedLoadMoreAsksTheSamePageAgain() throws Exception {
		DateActivity a = start(DateActivity.class, new Intent(context(), DateActivity.class));
		waitFor(() -> ids(a).size() == 3);
		// From now on the list handler refuses, so every load-more fails.
		server.on("appointment/alist", r -> StubServer.fail("服务器忙"));
		for (int i = 0; i < 2; i++) {
			// Cleared each round so toast() waits for this round's toast, not an earlier one.
			ShadowToast.reset();
			a.onLoadMore();
			toast("服务器忙");
			// Both attempts ask for page=1, so a failed load does not advance the page, and the 3
			// loaded rows stay.
			assertTrue(Support.lastRequest(server, "appointment/alist").contains("page=1"));
		}
		assertEquals(3, ids(a).size());
	}

	/** G2: the detail counts a view, enrolls and cancels, comments, and messages the publisher; the shop opens. */
	@Test
	public void dateDetailViewEnrollCancelCommentMessage() throws Exception {
		DateDetailActivity a = start(DateDetailActivity.class,
				new Intent(context(), DateDetailActivity.class).putExtra("appoint_id", "1"));
		waitFor(() -> "宅佣用户".equals(text(a, R.id.tv_name)));
		assertEquals("约人吃饭", text(a, R.id.tv_datetype));
		assertEquals("仅限妹子", text(a, R.id.tv_usertype));
		// Opening the detail records one view on the server, after the detail has shown.
		waitFor(() -> date("1").optJSONArray("views").length() == 1);

		a.findViewById(R.id.tv_btnbm).performClick();
		toast("报名成功");
		assertEquals(me.getString("user_id"), date("1").getJSONArray("enrolls").getJSONObject(0).getString("user_id"));
		// The cancel button appears once the enroll succeeds.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_btncanclebm).getVisibility());
		a.findViewById(R.id.tv_btncanclebm).performClick();
		toast("取消报名成功");
		assertEquals(0, date("1").getJSONArray("enrolls").length());

		a.findViewById(R.id.ll_common).performClick();
		((TextView) a.findViewById(R.id.et_common)).setText("周六见");
		a.findViewById(R.id.btn_sendcommon).performClick();
		toast("评论成功");
		assertEquals("周六见", date("1").getJSONArray("comments").getJSONObject(0).getString("content"));

		a.findViewById(R.id.iv_shopname).performClick();
		// The venue icon opens the venue detail by its shopId.
		assertEquals("6012001", next(a, DateShopDetailActivity.class).getStringExtra("shopId"));
		a.findViewById(R.id.ll_sendmsg).performClick();
		Intent chat = next(a, ConversationActivity.class);
		// The conversation targets the publisher, user 1, through the URI's targetId parameter.
		assertEquals("1", chat.getData().getQueryParameter("targetId"));
		assertEquals("发信息", text(start(ConversationActivity.class, chat), R.id.tv_titletext));
	}

	/** The publisher's own enroll is refused by the server, and the screen says why. */
	@Test
	public void refusedEnrollShowsTheReason() throws Exception {
		Utils.setUserId(context(), "1");
		// Acts as user 1, who published date 1, with that user's real token, so the signature
		// passes and the server answers with its own reason.
		Utils.setUserToken(context(), server.user("1").getString("user_token"));
		DateDetailActivity a = start(DateDetailActivity.class,
				new Intent(context(), DateDetailActivity.class).putExtra("appoint_id", "1"));
		waitFor(() -> "宅佣用户".equals(text(a, R.id.tv_name)));
		a.findViewById(R.id.tv_btnbm).performClick();
		toast("不能报名自己发布的约会");
	}

	/** G3: my published dates (none yet), the ones I enrolled in, switching tabs back and forth, a row opening the detail. */
	@Test
	public void myDatesPublishedAndEnrolled() throws Exception {
		// Seeded before the screen opens, so the first enrolled-tab load already includes date 2.
		date("2").getJSONArray("enrolls").put(new JSONObject().put("user_id", me.getString("user_id")).put("enroll_time", 1));
		DateMyActivity a = start(DateMyActivity.class, new Intent(context(), DateMyActivity.class));
		ListView lv = a.findViewById(R.id.lv_content);
		// The header is taken from the wrapped adapter's position 0.
		View header = lv.getAdapter().getView(0, null, lv).findViewById(R.id.xlistview_header_content);
		waitFor(() -> header.getVisibility() == View.GONE); // the refresh header closes on the reply
		assertEquals("[]", ids(a).toString());
		a.findViewById(R.id.ll_bm).performClick();
		waitFor(() -> ids(a).toString().equals("[2]"));
		a.findViewById(R.id.ll_mypubsh).performClick();
		// Published has no dates, so the no-data view shows instead of the list.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_nodata).getVisibility());
		a.findViewById(R.id.ll_bm).performClick();
		// Switching back shows the enrolled rows at once, without a wait, so each tab keeps its
		// own loaded rows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.lv_content).getVisibility());
		assertEquals("[2]", ids(a).toString());
		lv.performItemClick(null, 1, 1);
		assertEquals("2", next(a, DateDetailActivity.class).getStringExtra("appoint_id"));
	}

	/** A refresh of the enrolled tab answered after a switch to the published tab: the reply fills its own tab. */
	@Test
	public void myDatesRepliesLandInTheirOwnTab() throws Exception {
		// Date 3 becomes the user's own, so the published tab lists it.
		date("3").put("user_id", me.getString("user_id"));
		date("2").getJSONArray("enrolls").put(new JSONObject().put("user_id", me.getString("user_id")).put("enroll_time", 1));
		DateMyActivity a = start(DateMyActivity.class, new Intent(context(), DateMyActivity.class));
		waitFor(() -> ids(a).toString().equals("[3]"));
		a.findViewById(R.id.ll_bm).performClick();
		waitFor(() -> ids(a).toString().equals("[2]"));
		// The refresh starts on the enrolled tab, and the switch comes before the reply; settle
		// lets the reply arrive.
		a.onRefresh();
		a.findViewById(R.id.ll_mypubsh).performClick();
		Support.settle();
		// The late reply must not replace the published rows; it goes to the enrolled tab.
		assertEquals("[3]", ids(a).toString());
		a.findViewById(R.id.ll_bm).performClick();
		assertEquals("[2]", ids(a).toString());
	}

	/** G4: a venue picked in the shop screens and DateExplain's text come back; the date is published and listed. */
	@Test
	public void publishDateWithVenueAndExplain() throws Exception {
		// The controller is kept so a later Intent can be delivered to this same instance.
		ActivityController<DatepushActivity> c = Robolectric.buildActivity(DatepushActivity.class,
				new Intent(context(), DatepushActivity.class)).setup();
		DatepushActivity p = c.get();
		p.findViewById(R.id.ll_two).performClick();
		p.findViewById(R.id.tv_place).performClick();
		Intent list = next(p, DateShopActivity.class);
		// After ll_two is chosen, the venue list is opened with type 1.
		assertEquals(1, list.getIntExtra("type", -1));
		DateShopActivity s = start(DateShopActivity.class, list);
		waitFor(() -> shops(s).size() == 2);
		((ListView) s.findViewById(R.id.lv_content)).performItemClick(null, 1, 1);
		DateShopDetailActivity d = start(DateShopDetailActivity.class, next(s, DateShopDetailActivity.class));
		waitFor(() -> "星光国际影城(花园路店)".equals(text(d, R.id.tv_name)));
		d.findViewById(R.id.tv_setaddress).performClick();
		Intent back = next(d, DatepushActivity.class);
		// The way back uses CLEAR_TOP, so the existing publish screen gets the Intent instead of a
		// new one.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// newIntent hands the Intent to the kept instance, which fills in the place name.
		c.newIntent(back);
		assertEquals("星光国际影城(花园路店)", text(p, R.id.tv_place));

		p.findViewById(R.id.tv_txt).performClick();
		Intent ex = next(p, DateExplain.class);
		DateExplain e = start(DateExplain.class, ex);
		((ListView) e.findViewById(R.id.ll_explin)).performItemClick(null, 3, 3);
		e.findViewById(R.id.btn_titleright).performClick();
		shadowOf(p).receiveResult(ex, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		assertEquals("新片上映，走起", text(p, R.id.et_explain));

		p.findViewById(R.id.tv_selecttime).performClick();
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) time.findViewById(R.id.date_picker)).updateDate(2015, 5, 20);
		((TimePicker) time.findViewById(R.id.time_picker)).setHour(19);
		((TimePicker) time.findViewById(R.id.time_picker)).setMinute(30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work queued by the dialog's positive button before the next step.
		shadowOf(Looper.getMainLooper()).idle();
		p.findViewById(R.id.tv_paytype).performClick();
		// Pay-type item 2 is chosen; together with the picks above it gives the category, type and
		// user_type checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		p.findViewById(R.id.btn_titleright).performClick();
		toast("发布成功");
		assertTrue(p.isFinishing());
		JSONArray all = server.data.getJSONArray("appoint_dates");
		// The published date is appended last in appoint_dates.
		JSONObject pub = all.getJSONObject(all.length() - 1);
		assertEquals(me.getString("user_id"), pub.getString("user_id"));
		// Joined with | so that every stored field is checked in one comparison.
		assertEquals("1|2|0|2015-06-20 19:30|6012005|新片上映，走起", pub.getString("category") + "|" + pub.getString("type") + "|"
				+ pub.getString("user_type") + "|" + pub.getString("date_time") + "|" + pub.getString("business_id") + "|"
				+ pub.getString("description"));

		String id = pub.getString("appoint_id");
		DateActivity list1 = start(DateActivity.class, new Intent(context(), DateActivity.class));
		// The new date heads the hot list of now 4, and is the only one in the user's published
		// tab.
		waitFor(() -> ids(list1).size() == 4 && ids(list1).get(0).equals(id));
		DateMyActivity my = start(DateMyActivity.class, new Intent(context(), DateMyActivity.class));
		waitFor(() -> ids(my).toString().equals("[" + id + "]"));
	}

	/** G5: the popup's "my messages" opens the conversation list, and an enrollee's chat button a conversation. */
	@Test
	public void conversationListAndConversationOnTheStandIn() throws Exception {
		DateActivity a = start(DateActivity.class, new Intent(context(), DateActivity.class));
		a.findViewById(R.id.btn_menu).performClick();
		// The popup's "my messages" button starts the conversation list.
		popup().findViewById(R.id.btn_mymsg).performClick();
		ConversationListActivity l = start(ConversationListActivity.class, next(a, ConversationListActivity.class));
		assertEquals("我的消息", text(l, R.id.tv_titletext));
		l.findViewById(R.id.ll_tback).performClick();
		assertTrue(l.isFinishing());

		// the publisher (user 1) sees who enrolled and talks to them
		date("1").getJSONArray("enrolls").put(new JSONObject().put("user_id", me.getString("user_id")).put("enroll_time", 1));
		JSONObject owner = server.user("1");
		Utils.setUserId(context(), "1");
		Utils.setUserToken(context(), owner.getString("user_token"));
		DateDetailActivity d = start(DateDetailActivity.class, new Intent(context(), DateDetailActivity.class).putExtra("appoint_id", "1"));
		waitFor(() -> "1人报名".equals(text(d, R.id.tv_bmnum)));
		d.findViewById(R.id.tv_bmnum).performClick();
		ListView lv = (ListView) d.findViewById(R.id.lv_content);
		// The first enrollee row's talk button targets the enrollee, that is, the user from
		// @Before.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_talk).performClick();
		Intent chat = next(d, ConversationActivity.class);
		assertEquals(me.getString("user_id"), chat.getData().getQueryParameter("targetId"));
		assertEquals("发信息", text(start(ConversationActivity.class, chat), R.id.tv_titletext));
	}

	/** A recycled row whose date, viewer or enrollee has no picture shows the placeholder, not the previous row's pictures. */
	@Test
	public void recycledRowsWithoutPictureShowThePlaceholder() throws Exception {
		// User 1 gets a portrait and date 2 loses its venue picture; date 3's viewers and
		// enrollees are user 1 and then the @Before user, so neighbouring rows differ in whether a
		// picture is set.
		server.user("1").put("portrait", "img/user_1.png");
		date("2").put("user_id", me.getString("user_id")).put("shop_img", "");
		date("3").getJSONArray("views").put("1").put(me.getString("user_id"));
		date("3").getJSONArray("enrolls").put(new JSONObject().put("user_id", "1").put("enroll_time", 1))
				.put(new JSONObject().put("user_id", me.getString("user_id")).put("enroll_time", 2));
		DateActivity a = start(DateActivity.class, new Intent(context(), DateActivity.class));
		waitFor(() -> ids(a).toString().equals("[3, 2, 1]"));
		ListView lv = a.findViewById(R.id.lv_content);
		// Row 0 is built fresh; row 1 is then drawn into the same view, as the list does when it
		// recycles rows.
		View row = adapter(a, R.id.lv_content).getView(0, null, lv);
		Support.waitForServedPicture(row.findViewById(R.id.iv_img), 40);
		Support.waitForServedPicture(row.findViewById(R.id.iv_shopname), 40);
		adapter(a, R.id.lv_content).getView(1, row, lv);
		Support.waitForServedPicture(row.findViewById(R.id.iv_img), 48);
		Support.waitForServedPicture(row.findViewById(R.id.iv_shopname), 48);

		DateDetailActivity d = start(DateDetailActivity.class, new Intent(context(), DateDetailActivity.class).putExtra("appoint_id", "3"));
		ListView people = d.findViewById(R.id.lv_content);
		waitFor(() -> "2人报名".equals(text(d, R.id.tv_bmnum)));
		// Views and enrolls share lv_content, so each tab is checked the same way: a fresh row,
		// then a recycled one.
		for (int tab : new int[] { R.id.ll_looks, R.id.tv_bmnum }) {
			d.findViewById(tab).performClick();
			View person = people.getAdapter().getView(0, null, people);
			Support.waitForServedPicture(person.findViewById(R.id.iv_img), 40);
			people.getAdapter().getView(1, person, people);
			Support.waitForServedPicture(person.findViewById(R.id.iv_img), 48);
		}
	}

	/** A venue whose detail failed to load opens nothing from its rows; back still closes the screen. */
	@Test
	public void venueRowsWithoutDetailOpenNothing() throws Exception {
		DateShopDetailActivity d = start(DateShopDetailActivity.class,
				new Intent(context(), DateShopDetailActivity.class).putExtra("shopId", "404"));
		toast("商户不存在");
		// Every control that could open a screen is clicked, and none starts anything.
		for (int id : new int[] { R.id.iv_img, R.id.ll_business_url, R.id.ll_tel, R.id.tv_revcount, R.id.tv_setaddress }) {
			d.findViewById(id).performClick();
		}
		assertNull(shadowOf(d).getNextStartedActivity());
		d.findViewById(R.id.ll_tback).performClick();
		assertTrue(d.isFinishing());
	}

	/** The venue list's price sort, region popup and keyword search; and the merchant API's sign check. */
	@Test
	public void venueSortRegionSearchAndMerchantSign() throws Exception {
		DateShopActivity s = start(DateShopActivity.class, new Intent(context(), DateShopActivity.class).putExtra("type", 0)
				.putStringArrayListExtra("data", new ArrayList<String>()));
		waitFor(() -> shops(s).size() == 4);
		s.findViewById(R.id.tv_sort).performClick();
		((ListView) popup().findViewById(R.id.ll_popconent)).performItemClick(null, 3, 3);
		waitFor(() -> shops(s).get(0).equals("川味小馆(二七广场店)"));

		s.findViewById(R.id.tv_area).performClick();
		// The district list in the region popup fills in asynchronously.
		waitFor(() -> popup().findViewById(R.id.ll_qu) != null);
		((ListView) popup().findViewById(R.id.ll_qu)).performItemClick(null, 2, 2);
		ListView neibor = (ListView) popup().findViewById(R.id.ll_neibor);
		// Choosing a district fills the neighbourhood list; picking its second entry narrows the
		// list to one venue.
		assertEquals("二七广场", neibor.getAdapter().getItem(0));
		neibor.performItemClick(null, 1, 1);
		waitFor(() -> shops(s).toString().equals("[海鲜自助餐厅(德化街店)]"));

		((TextView) s.findViewById(R.id.et_search)).setText("羽毛球");
		s.findViewById(R.id.btn_search).performClick();
		waitFor(() -> shops(s).toString().equals("[金水羽毛球馆]"));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("business_id", "6012001");
		// Signed with the wrong secret before appkey and sign are added, so the sign covers
		// business_id only and the server rejects it.
		String sign = DemoApiTool.sign("YOUR_APP_KEY", "WRONG_SECRET", map);
		map.put("appkey", "YOUR_APP_KEY");
		map.put("sign", sign);
		JSONObject bad = new JSONObject(request("http://api.dianping.com/v1/business/get_single_business", map, true));
		assertEquals("false|签名错误", bad.getString("status") + "|" + bad.getString("msg"));
	}

	/** A new sort after a load-more starts again at page 1; a search stays a search on refresh and narrows by a picked type. */
	@Test
	public void venueFiltersRestartPagingAndKeepTheSearch() throws Exception {
		ArrayList<String> types = new ArrayList<String>(Arrays.asList("火锅", "川菜"));
		DateShopActivity s = start(DateShopActivity.class, new Intent(context(), DateShopActivity.class).putExtra("type", 0)
				.putStringArrayListExtra("data", types));
		waitFor(() -> shops(s).size() == 4);
		s.onLoadMore();
		Support.settle();
		// A load-more after the first page asks for page=2.
		assertTrue(Support.lastRequest(server, "/v1/business/find_businesses").contains("page=2"));
		s.findViewById(R.id.tv_sort).performClick();
		((ListView) popup().findViewById(R.id.ll_popconent)).performItemClick(null, 3, 3);
		// The new sort leaves exactly 4 rows, so it replaced the list from page 1 instead of
		// appending to it.
		waitFor(() -> shops(s).size() == 4 && shops(s).get(0).equals("川味小馆(二七广场店)"));

		((TextView) s.findViewById(R.id.et_search)).setText("花园路");
		s.findViewById(R.id.btn_search).performClick();
		waitFor(() -> shops(s).toString().equals("[巴蜀火锅(花园路店), 星光国际影城(花园路店)]"));
		s.onRefresh();
		Support.settle();
		// A refresh keeps the keyword, so the two hits stay.
		assertEquals("[巴蜀火锅(花园路店), 星光国际影城(花园路店)]", shops(s).toString());
		s.findViewById(R.id.tv_type).performClick();
		((ListView) popup().findViewById(R.id.ll_popconent)).performItemClick(null, 1, 1);
		// Type popup item 1 narrows the search hits to one.
		waitFor(() -> shops(s).toString().equals("[巴蜀火锅(花园路店)]"));
	}

	/** The date rules: no enrolling twice or in one's own date, no cancel without enrolling, a publish needs a venue. */
	@Test
	public void enrollRulesAndPublishNeedsVenue() throws Exception {
		String id = me.getString("user_id"), token = me.getString("user_token");
		// The first enroll in date 2 succeeds and the same enroll is refused the second time.
		assertEquals("true", new JSONObject(call("enroll", "2", id, token)).getString("done"));
		assertEquals("您已报名", new JSONObject(call("enroll", "2", id, token)).getString("msg"));
		// Cancelling needs an enroll first, and a date's publisher cannot enroll in it.
		assertEquals("您还没有报名", new JSONObject(call("cancel", "3", id, token)).getString("msg"));
		JSONObject owner = server.user("1");
		assertEquals("不能报名自己发布的约会", new JSONObject(call("enroll", "2", "1", owner.getString("user_token"))).getString("msg"));
		// A wrong token fails the sign check before any rule is applied.
		assertEquals("签名错误，请重新登录", new JSONObject(call("enroll", "3", id, "wrong")).getString("msg"));
		// Only the first call changed the data: date 2 has one enroll.
		assertEquals(1, date("2").getJSONArray("enrolls").length());

		DatepushActivity p = start(DatepushActivity.class, new Intent(context(), DatepushActivity.class));
		p.findViewById(R.id.btn_titleright).performClick();
		// Publishing without a venue only toasts, and does so at once, without a request.
		assertEquals("请选择约会地点", ShadowToast.getTextOfLatestToast());
	}
}
