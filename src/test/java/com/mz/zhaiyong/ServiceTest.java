/*
 * Robolectric tests that drive the home-service screens end to end against a StubServer, which is
 * started fresh for each test and stopped once pending work has settled. Each test builds an
 * activity, clicks and types into its views, and waits on list contents or toasts. It follows each
 * started-activity intent by hand, handing it to the next start call. Outcomes are checked both on
 * screen and in the server's data, smsCodes and uploads maps. The signed-in user lives in Utils
 * preferences, so tests that switch between provider and customer call signInAs before opening the
 * next screen. The last test skips the UI and posts signed requests through NetUtil to check
 * refusals made by the server.
 */
package com.mz.zhaiyong;

import static com.mz.zhaiyong.Support.context;
import static com.mz.zhaiyong.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mz.zhaiyong.activity.HouseMakingActivity;
import com.mz.zhaiyong.activity.SerlectAddressActivity;
import com.mz.zhaiyong.activity.ServiceActivity;
import com.mz.zhaiyong.activity.ServiceAreaActivity;
import com.mz.zhaiyong.activity.ServiceCommonActivity;
import com.mz.zhaiyong.activity.ServiceDetailActivity;
import com.mz.zhaiyong.activity.ServiceMyCusActivity;
import com.mz.zhaiyong.activity.ServiceMyOrderActivity;
import com.mz.zhaiyong.activity.ServicePreActivity;
import com.mz.zhaiyong.activity.ServicePushActivity;
import com.mz.zhaiyong.activity.ServiceToCommon;
import com.mz.zhaiyong.adapter.MyServiceOrderAdapter;
import com.mz.zhaiyong.adapter.ServiceAdapter;
import com.mz.zhaiyong.bean.ServiceBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.pub.Utils;

import stubserver.StubServer;

/** Home services E1–E7 (app=zyservice), against the server of stubs/server; Zhengzhou is city 1. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * New for every test; tests read and also mutate its data JSON directly, for example to mark
	 * an appointment done or to reassign a service's owner.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// Set before any activity is built, so every screen opened in a test sees city 1.
		Utils.setCityId(context(), "1");
	}

	@After
	public void stopServer() {
		// Support.settle runs before the stop, so work the test left pending is drained while the
		// server still answers.
		Support.settle();
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so its first requests are
		// already under way when this returns.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static <T extends Activity> T start(Class<T> c) {
		// An explicit intent with no extras, for screens that need no input.
		return start(c, new Intent(context(), c));
	}

	private static String text(View v, int id) {
		// Fails with a ClassCastException or NullPointerException if the id is missing from v or
		// is not a TextView, which surfaces as a test failure.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly rather than typing keys; the screen reads the field only when its
	 * button is clicked.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static Intent next(Activity a, Class<?> expected) {
		// getNextStartedActivity removes the intent from the shadow's queue, so successive calls
		// see successive launches. With none pending it returns null and the next line throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void waitForToast(String s) {
		// Polls only the newest toast. If an earlier toast with the same text is still the latest,
		// this returns at once.
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The adapter behind a list, past the XListView's header and footer. */
	private static BaseAdapter adapter(Activity a, int id) {
		Object ad = ((ListView) a.findViewById(id)).getAdapter();
		// Once a header or footer is added, ListView wraps the adapter in a HeaderViewListAdapter.
		// Clicks through the ListView therefore count the header as position 0, which is why the
		// tests click row n at position n + 1.
		return (BaseAdapter) (ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad);
	}

	private static List<ServiceBean> services(Activity a) {
		// Reads the adapter's list field directly, so assertions see the data the adapter holds
		// even before any row is bound.
		return ((ServiceAdapter) adapter(a, R.id.lv_content)).list;
	}

	/** Picks a row of the drop-down or centred popup the screen has just opened. */
	private static void pickInPopup(int listId, int position) {
		// The popup opens from a click handler and may not be showing yet. Wait until the
		// application's latest popup exists and is visible.
		waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		});
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
		// A null view is accepted by performItemClick; position is also passed as the id, which
		// the listener may read instead.
		menu.performItemClick(null, position, position);
	}

	private static void signInAs(JSONObject u) throws Exception {
		// Writes the identity straight into preferences without a login request; u is a user JSON
		// returned by Support.signIn.
		Utils.setUserId(context(), u.getString("user_id"));
		Utils.setUserToken(context(), u.getString("user_token"));
	}

	/** Books a service through ServicePreActivity with the SMS code the server logged (job E3). */
	private void book(String sid, String phone, String name) {
		// The service to book is passed as the "sid" string extra.
		ServicePreActivity a = start(ServicePreActivity.class, new Intent(context(), ServicePreActivity.class).putExtra("sid", sid));
		type(a, R.id.tv_telphone, phone);
		a.findViewById(R.id.btn_getcode).performClick();
		// Waiting for the sent toast guarantees the server has logged the code, so smsCodes holds
		// it when the code field is filled below.
		waitForToast("验证码已发送到手机上,请注意查收");
		type(a, R.id.et_name, name);
		type(a, R.id.tv_teltime, "周六上午");
		type(a, R.id.tv_code, server.smsCodes.get(phone));
		a.findViewById(R.id.btn_pre).performClick();
		waitForToast("预约成功");
		// A successful booking finishes the screen.
		assertTrue(a.isFinishing());
		Support.stopCountdown(a);
	}

	private JSONObject appointment(String sid, String userId) {
		JSONObject found = null;
		// Scans all appointments and keeps the last match, so a repeated booking of the same
		// service returns the newest record. Returns null when there is none, which e3 relies on.
		for (JSONObject o : StubServer.list(server.data.optJSONArray("service_appoints"))) {
			if (o.optString("service_id").equals(sid) && o.optString("user_id").equals(userId)) {
				found = o;
			}
		}
		return found;
	}

	@Test
	public void e1_listFiltersByDistrictSortsByCategoryAndOpensDetail() {
		ServiceActivity a = start(ServiceActivity.class);
		// City 1 lists five services in all; before any filter the first one is read by name.
		waitFor(() -> services(a).size() == 5);
		assertEquals("安心开锁", services(a).get(0).getName());

		// a refresh while the area request is out: each reply goes to its own handler
		ListView lv = a.findViewById(R.id.lv_content);
		// The area request is left in flight while the refresh header (outer position 0) is
		// clicked. After settling, the loading dialog must be closed and the list unchanged at
		// five rows, which shows that neither reply was taken as the other's.
		a.findViewById(R.id.ll_area).performClick();
		lv.getAdapter().getView(0, null, lv).performClick();
		Support.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(5, services(a).size());

		a.findViewById(R.id.ll_area).performClick();
		// Row 2 of the area popup is the district whose name is checked next, and the request must
		// carry it as region.
		pickInPopup(R.id.ll_popconent, 2);
		assertEquals("二七区", text(a.getWindow().getDecorView(), R.id.tv_area));
		waitFor(() -> services(a).size() == 2);
		assertTrue(Support.lastRequest(server, "zyservice").contains("region=二七区"));
		assertEquals("通达管道疏通", services(a).get(0).getName());

		a.findViewById(R.id.ll_sort).performClick();
		// Sort option 3 puts a different service first; the wait is on the name, since the count
		// does not change.
		pickInPopup(R.id.ll_popconent, 3);
		waitFor(() -> "快修家电维修".equals(services(a).get(0).getName()));

		a.findViewById(R.id.ll_classfiy).performClick();
		// Category option 4 narrows the two district results to one.
		pickInPopup(R.id.ll_popconent, 4);
		waitFor(() -> services(a).size() == 1);
		assertEquals("管道疏通", services(a).get(0).getCatename());

		// Outer position 1 is the first data row, behind the header; that row's bean has id "4".
		lv.performItemClick(null, 1, 1);
		ServiceBean bean = (ServiceBean) next(a, ServiceDetailActivity.class).getSerializableExtra("bean");
		assertEquals("4", bean.getId());
	}

	@Test
	public void e2_detailShowsListingAndOpensReviewsAndBooking() {
		ServiceActivity list = start(ServiceActivity.class);
		waitFor(() -> services(list).size() == 5);
		((ListView) list.findViewById(R.id.lv_content)).performItemClick(null, 5, 5);
		ServiceDetailActivity d = start(ServiceDetailActivity.class, next(list, ServiceDetailActivity.class));
		View v = d.getWindow().getDecorView();
		assertEquals("好帮手家政保洁", text(v, R.id.tv_name));
		assertEquals("累计2人预约", text(v, R.id.tv_ordernum));
		assertEquals("13838000001(王师傅)", text(v, R.id.tv_tel));
		assertEquals("金水区,中原区", text(v, R.id.tv_region));
		// Compared with a 0.01 tolerance, because the rating is a float.
		assertEquals(4.5f, ((RatingBar) d.findViewById(R.id.rb_level)).getRating(), 0.01);

		d.findViewById(R.id.tv_order).performClick();
		// The booking button passes the detail's own service id as "sid".
		assertEquals("1", next(d, ServicePreActivity.class).getStringExtra("sid"));
		d.findViewById(R.id.tv_common).performClick();
		ServiceCommonActivity c = start(ServiceCommonActivity.class, next(d, ServiceCommonActivity.class));
		// The review list fills from an asynchronous request, so wait for its two rows before
		// binding row 0.
		waitFor(() -> adapter(c, R.id.lv_content).getCount() == 2);
		View row = adapter(c, R.id.lv_content).getView(0, null, null);
		assertEquals("孙女士", text(row, R.id.tv_item_commonname));
		assertEquals("打扫得很干净，准时到。", text(row, R.id.tv_item_commoncontent));
	}

	@Test
	public void e3_bookingNeedsTheSmsCode() throws Exception {
		JSONObject u = Support.signIn(server, "13900000031");
		ServicePreActivity a = start(ServicePreActivity.class, new Intent(context(), ServicePreActivity.class).putExtra("sid", "2"));
		// A five-digit number is refused locally: the toast is asserted without waiting.
		type(a, R.id.tv_telphone, "12345");
		a.findViewById(R.id.btn_getcode).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.tv_telphone, "13900000031");
		// With a forged token the api_sign no longer matches, and the server refuses the code
		// request.
		Utils.setUserToken(a, "forged");
		a.findViewById(R.id.btn_getcode).performClick();
		waitForToast("签名错误，请重新登录");
		Utils.setUserToken(a, u.getString("user_token"));
		a.findViewById(R.id.btn_getcode).performClick();
		// The code request is asynchronous, but booking with an empty name is refused at once, so
		// the name toast is seen before the sent-code toast arrives.
		a.findViewById(R.id.btn_pre).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		waitForToast("验证码已发送到手机上,请注意查收");
		assertFalse(a.isFinishing());
		type(a, R.id.et_name, "张三");
		type(a, R.id.tv_teltime, "周六上午");
		// A wrong code must leave no appointment behind, which the null lookup confirms.
		type(a, R.id.tv_code, "000000");
		a.findViewById(R.id.btn_pre).performClick();
		waitForToast("验证码错误");
		assertEquals(null, appointment("2", u.getString("user_id")));

		type(a, R.id.tv_code, server.smsCodes.get("13900000031"));
		a.findViewById(R.id.btn_pre).performClick();
		waitForToast("预约成功");
		assertTrue(a.isFinishing());
		Support.stopCountdown(a);
		JSONObject b = appointment("2", u.getString("user_id"));
		// Status "1" is a fresh booking. Across these tests, "0" is cancelled, "2" is done and "3"
		// is reviewed.
		assertEquals("1", b.getString("status"));
		assertEquals("张三", b.getString("user_name"));
		assertEquals("周六上午", b.getString("service_time"));
	}

	@Test
	public void e4_publishWithDistrictsAndImageIsStoredForReview() throws Exception {
		JSONObject u = Support.signIn(server, "13900000041");
		ServicePushActivity a = start(ServicePushActivity.class);
		a.findViewById(R.id.btn_titleright).performClick();
		// With nothing filled in, the area is the first check made.
		assertEquals("请选择服务区域", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.tv_selectreg).performClick();
		Intent pickArea = next(a, ServiceAreaActivity.class);
		// AsyncTask.execute runs on the serial executor, so this blocked task holds back the area
		// screen's own task, which is queued after it. Confirming while the districts are still
		// unread must leave the screen open.
		CountDownLatch reading = new CountDownLatch(1); // holds the area file's reading behind it
		AsyncTask.execute(() -> {
			try {
				reading.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		ServiceAreaActivity area = start(ServiceAreaActivity.class, pickArea);
		area.findViewById(R.id.btn_titleright).performClick();
		assertFalse(area.isFinishing());
		reading.countDown();
		// The adapter may not exist until the reading completes, hence the null check before
		// counting the five districts.
		waitFor(() -> adapter(area, R.id.ll_area) != null && adapter(area, R.id.ll_area).getCount() == 5);
		((CheckBox) adapter(area, R.id.ll_area).getView(1, null, null).findViewById(R.id.cb_selected)).setChecked(true);
		((CheckBox) adapter(area, R.id.ll_area).getView(3, null, null).findViewById(R.id.cb_selected)).setChecked(true);
		area.findViewById(R.id.btn_titleright).performClick();
		// The area screen answers with result code 1 rather than RESULT_OK. The result is then
		// passed to the publish screen by hand, since Robolectric does not route it.
		assertEquals(1, shadowOf(area).getResultCode());
		shadowOf(a).receiveResult(pickArea, 1, shadowOf(area).getResultIntent());
		// The two checked rows, 1 and 3, come back as names joined by "-".
		assertEquals("二七区-金水区", text(a.getWindow().getDecorView(), R.id.tv_selectreg));

		a.findViewById(R.id.tv_didian).performClick();
		// The address picker is not run; its result, carrying address, lat and lng, is delivered
		// directly.
		shadowOf(a).receiveResult(next(a, SerlectAddressActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("address", "郑州市金水区经三路8号").putExtra("lat", "34.76").putExtra("lng", "113.68"));
		a.findViewById(R.id.tv_type).performClick();
		pickInPopup(R.id.ll_prace, 0);
		assertEquals("家政保洁", text(a.getWindow().getDecorView(), R.id.tv_type));

		// External storage must read as mounted before the image chooser is used; its first item
		// is then taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.iv_wm_shopimg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The chooser's pick returns a content URI, after which a crop intent is started, and the
		// crop's result supplies a 150x150 bitmap as "data".
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));

		type(a, R.id.tv_name, "小李保洁");
		type(a, R.id.et_explain, "钟点工、擦玻璃");
		type(a, R.id.et_lianxiren, "李女士");
		type(a, R.id.tv_telphone, "13900000041");
		a.findViewById(R.id.btn_titleright).performClick();
		waitForToast("已成功提交，请等待审核");
		assertTrue(a.isFinishing());
		JSONObject v = StubServer.list(server.data.getJSONArray("services")).stream()
				.filter(o -> o.optString("service_name").equals("小李保洁")).findFirst().get();
		assertEquals(u.getString("user_id"), v.getString("user_id"));
		// The two chosen districts are stored as their region ids, comma-joined in list order.
		assertEquals("410103,410105", v.getString("region_id"));
		// A new listing is stored with status "0", pending review.
		assertEquals("0", v.getString("status"));
		assertEquals("13900000041", v.getString("phone_tel"));
		// Uploads are keyed by "/" plus the stored thumbnail path; a non-empty byte array shows
		// the image was sent.
		assertTrue(server.uploads.get("/" + v.getString("thumbnail")).length > 0);
	}

	@Test
	public void e5_myAppointmentsCancelAndReview() throws Exception {
		JSONObject u = Support.signIn(server, "13900000051");
		book("4", "13900000051", "张三");
		book("2", "13900000051", "张三");
		// the provider has marked service 2 done (job E6)
		appointment("2", u.getString("user_id")).put("status", "2");

		ServiceMyOrderActivity a = start(ServiceMyOrderActivity.class);
		MyServiceOrderAdapter ad = (MyServiceOrderAdapter) adapter(a, R.id.lv_content);
		waitFor(() -> ad.getCount() == 2);
		// The order of the two rows is not fixed, so the row holding service "4" is found first
		// and the other row is 1 - cancel.
		int cancel = ad.list.get(0).getId().equals("4") ? 0 : 1;
		View row = ad.getView(cancel, null, null);
		assertEquals("订单状态：已预约", text(row, R.id.tv_orderstatus));
		row.findViewById(R.id.btn_cancle).performClick();
		// The row must be rebound from the adapter, because getView with a null convertView builds
		// a fresh view with the updated status.
		waitFor(() -> text(ad.getView(cancel, null, null), R.id.tv_orderstatus).equals("订单状态：已取消"));
		assertEquals("0", appointment("4", u.getString("user_id")).getString("status"));

		View done = ad.getView(1 - cancel, null, null);
		assertEquals("订单状态：待评价", text(done, R.id.tv_orderstatus));
		done.findViewById(R.id.tv_tocommon).performClick();
		ServiceToCommon c = start(ServiceToCommon.class, next(a, ServiceToCommon.class));
		c.findViewById(R.id.btn_uploadcomm).performClick();
		// Without a rating the review is refused locally, before any request is made.
		assertEquals("请评分后进行提交", ShadowToast.getTextOfLatestToast());
		((RatingBar) c.findViewById(R.id.rb_wmforcommon)).setRating(4.5f);
		type(c, R.id.et_ttcommon, "修得很快");
		c.findViewById(R.id.btn_uploadcomm).performClick();
		waitForToast("评论成功");
		assertEquals("3", appointment("2", u.getString("user_id")).getString("status"));
		// Index 3 is where this review lands, after the three earlier entries in the server's
		// data.
		JSONObject review = server.data.getJSONArray("service_comments").getJSONObject(3);
		// A 4.5-star rating is stored as score 9, twice the star value.
		assertEquals(9, review.getInt("score"));
		assertEquals("修得很快", review.getString("content"));
	}

	@Test
	public void e6_providerSeesTheBookingAndMarksItDone() throws Exception {
		JSONObject provider = Support.signIn(server, "13900000061");
		// Services entry 1 is given to the provider, so the booking of service "2" below belongs
		// to them.
		StubServer.list(server.data.getJSONArray("services")).get(1).put("user_id", provider.getString("user_id"));
		JSONObject customer = Support.signIn(server, "13900000062");
		book("2", "13900000062", "王五");

		signInAs(provider);
		ServiceMyCusActivity a = start(ServiceMyCusActivity.class);
		BaseAdapter ad = adapter(a, R.id.lv_content);
		// The provider sees two bookings: the one just made and one already in the server's data.
		// Row 0 is the new one.
		waitFor(() -> ad.getCount() == 2);
		View row = ad.getView(0, null, null);
		assertEquals("客户姓名：王五", text(row, R.id.tv_cusname));
		assertEquals("订单状态：已预约", text(row, R.id.tv_status));
		row.findViewById(R.id.btn_complete).performClick();
		waitFor(() -> text(ad.getView(0, null, null), R.id.tv_status).equals("订单状态：已完成"));
		// Marking it done sets the customer's appointment to status "2", which the customer's list
		// then shows as awaiting review.
		assertEquals("2", appointment("2", customer.getString("user_id")).getString("status"));

		signInAs(customer);
		ServiceMyOrderActivity mine = start(ServiceMyOrderActivity.class);
		BaseAdapter minead = adapter(mine, R.id.lv_content);
		waitFor(() -> minead.getCount() == 1);
		assertEquals("订单状态：待评价", text(minead.getView(0, null, null), R.id.tv_orderstatus));
	}

	@Test
	public void e7_housekeepingPagesAndCallsTheTappedCompany() {
		HouseMakingActivity a = start(HouseMakingActivity.class);
		BaseAdapter ad = adapter(a, R.id.lv_housemaking);
		// The first page holds 10 rows; onLoadMore is called directly instead of scrolling.
		waitFor(() -> ad.getCount() == 10);
		a.onLoadMore();
		waitFor(() -> ad.getCount() == 11);
		// Pages are counted from zero, so the second page is requested as page=1.
		assertTrue(Support.lastRequest(server, "api/housekeeping").contains("page=1"));
		((ListView) a.findViewById(R.id.lv_housemaking)).performItemClick(null, 11, 11);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0371-60001010", call.getDataString());
	}

	private String call(String act, Map<String, Object> map, JSONObject u) throws Exception {
		// Actions named with an "api/" prefix go to app "api" with the prefix stripped; all others
		// go to "zyservice".
		map.put("app", act.startsWith("api/") ? "api" : "zyservice");
		map.put("act", act.replace("api/", ""));
		if (u != null) {
			// The timestamp is in seconds, and api_sign is the md5 of token, timestamp and user id
			// concatenated in that order. A wrong token therefore yields a wrong sign.
			String ts = "" + System.currentTimeMillis() / 1000;
			map.put("user_id", u.getString("user_id"));
			map.put("timestamp", ts);
			map.put("api_sign", Utils.md5(u.getString("user_token") + ts + u.getString("user_id")));
		}
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.requestUrl = "http://api.service.example/index.php";
		nrc.map = map;
		// Only the reply's msg is returned, which is where the server puts its refusal text.
		return new JSONObject(NetUtil.httpPost(nrc)).optString("msg");
	}

	@Test
	public void serverRefusesBadSignOthersServicesAndEarlyReviewAndMapsDistricts() throws Exception {
		JSONObject u = Support.signIn(server, "13900000071");
		// A copy of the user with a different token, so u itself keeps the valid one.
		JSONObject bad = new JSONObject(u.toString()).put("user_token", "x");
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("phone_mob", "13900000071");
		assertEquals("签名错误，请重新登录", call("getMsg", m, bad));
		// A refused code request must store no code for the number.
		assertFalse(server.smsCodes.containsKey("13900000071"));
		m = new HashMap<String, Object>();
		m.put("sid", "1");
		m.put("appoint_id", "1");
		// Service 1 is not owned by this user, so the status change is refused.
		assertEquals("这不是您的服务", call("setStatus", m, u));
		m = new HashMap<String, Object>();
		m.put("service_id", "1");
		m.put("score", "8");
		// No appointment of service 1 is done, so a review is refused.
		assertEquals("服务完成后才能评价", call("setComment", m, u));
		m = new HashMap<String, Object>();
		m.put("sid", "1");
		assertEquals("没有可取消的预约", call("cancelAppoint", m, u));
		m = new HashMap<String, Object>();
		m.put("service_name", "x");
		m.put("description", "x");
		m.put("user_name", "x");
		m.put("address", "x");
		m.put("phone_mob", "13900000071");
		m.put("cate_id", "1");
		m.put("city_id", "1");
		// 110105 is not among city 1's districts (e4 stores 410103 and 410105), so the listing
		// counts as having no service area.
		m.put("region_id", "110105");
		assertEquals("请选择服务区域", call("add", m, u));
	}
}
