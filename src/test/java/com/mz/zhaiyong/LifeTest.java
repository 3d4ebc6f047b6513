/*
 * Robolectric tests that drive the app's doctor messaging, property hub, community profile and
 * link screens against a fresh stub server for each test. Each test starts activities with the
 * start helpers, follows navigation by popping the next started intent with next, and checks both
 * the views and the server's in-memory data (server.data), which tests also edit directly to plant
 * replies. The chosen community lives in Utils preferences, so pickCommunity must run before
 * starting the screen that reads it. Teardown settles pending work before stopping the server.
 */
package com.mz.zhaiyong;

import static com.mz.zhaiyong.Support.context;
import static com.mz.zhaiyong.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.activity.DiliveryDetailsActivity;
import com.mz.zhaiyong.activity.ForPeopleActivity;
import com.mz.zhaiyong.activity.FriendsActivity;
import com.mz.zhaiyong.activity.HosmsgActivity;
import com.mz.zhaiyong.activity.HospitalActivity;
import com.mz.zhaiyong.activity.HospitalDetailActivity;
import com.mz.zhaiyong.activity.IntelligenceActivity;
import com.mz.zhaiyong.activity.SelfWuyeActivity;
import com.mz.zhaiyong.activity.SlefSituationActivity;
import com.mz.zhaiyong.activity.Web1Activity;
import com.mz.zhaiyong.activity.WebActivity;
import com.mz.zhaiyong.bean.ChatMsgEntity;
import com.mz.zhaiyong.fragment.DiliveryFragment;
import com.mz.zhaiyong.pub.Utils;

import stubserver.StubServer;

/** Doctors, property and links: jobs F1–F5 against the server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class LifeTest {
	/**
	 * A new server per test, created in startServer and stopped in stopServer; tests read and
	 * write its data field directly.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		// Settling first lets work the test left queued finish while the server still answers;
		// stopping comes after.
		Support.settle();
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so the returned instance is
		// already showing its views.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static <T extends Activity> T start(Class<T> c) {
		// The default intent carries only the component and no extras.
		return start(c, new Intent(context(), c));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a, Class<?> expected) {
		// Each call consumes one queued start from the shadow, so successive calls check
		// successive navigations; if nothing was started the result is null and getComponent
		// throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void pickCommunity(String id, String name) {
		// Both values go to preferences that the community screens read when they start.
		Utils.setXiaoQuId(context(), id);
		Utils.setXiaoQuName(context(), name);
	}

	/** The doctors that the list shows, past its header and footer. */
	private static int doctors(ListView lv) {
		// For example, an adapter count of 6 with one header and one footer gives 4 doctors.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The rows of the message thread of a freshly opened HosmsgActivity. */
	private List<ChatMsgEntity> openThread(Intent intent) {
		HosmsgActivity h = start(HosmsgActivity.class, intent);
		// The thread loads behind a progress dialog; reading the adapter before it closes would
		// see no rows.
		Support.waitForProgressClosed();
		ListView lv = h.findViewById(R.id.listview);
		List<ChatMsgEntity> rows = new ArrayList<ChatMsgEntity>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			rows.add((ChatMsgEntity) lv.getAdapter().getItem(i));
		}
		return rows;
	}

	@Test
	public void f1_doctorsThenDoctorThenMessageIsSentStoredAndAnswered() throws Exception {
		JSONObject u = Support.signIn(server, "13900000101");
		HospitalActivity list = start(HospitalActivity.class);
		ListView lv = list.findViewById(R.id.lv_hospital);
		// The doctor list loads asynchronously, so the test polls until all four are in before
		// clicking.
		waitFor(() -> doctors(lv) == 4);
		shadowOf(lv).performItemClick(2); // 第二位医生(列表有一行表头)

		// The detail screen is started with the exact intent the list sent, so whatever the list
		// put in it reaches the detail.
		HospitalDetailActivity detail = start(HospitalDetailActivity.class, next(list, HospitalDetailActivity.class));
		assertEquals("李秀兰", text(detail, R.id.tv_dedocpname));
		assertEquals("副主任医师·儿科", text(detail, R.id.tv_dedocjob));
		detail.findViewById(R.id.btn_doclyzy).performClick();
		// Kept so the same thread can be reopened later after a reply is planted.
		Intent toThread = next(detail, HosmsgActivity.class);

		HosmsgActivity h = start(HosmsgActivity.class, toThread);
		Support.waitForProgressClosed();
		ListView thread = h.findViewById(R.id.listview);
		// A user who has just signed in has no messages with this doctor yet.
		assertEquals(0, thread.getAdapter().getCount());
		((TextView) h.findViewById(R.id.et_sendmessage)).setText("孩子发烧38度5，需要去医院吗？");
		h.findViewById(R.id.btn_send).performClick();
		waitFor(() -> thread.getAdapter().getCount() == 1);
		// After a successful send the input box is emptied.
		assertEquals("", text(h, R.id.et_sendmessage));
		// Index 2 means the seed data already holds two messages, so the new one is appended
		// third.
		JSONObject stored = server.data.getJSONArray("doctor_messages").getJSONObject(2);
		assertEquals(u.getString("user_id"), stored.getString("user_id"));
		// Doctor id "2" ties back to the second doctor chosen in the list.
		assertEquals("2", stored.getString("doctor_id"));
		assertEquals("孩子发烧38度5，需要去医院吗？", stored.getString("content"));

		// 医生回复后，重新打开：自己的在右边，医生的在左边
		server.data.getJSONArray("doctor_messages").put(new JSONObject().put("user_id", u.getString("user_id"))
				.put("doctor_id", "2").put("isLeft", true).put("content", "先物理降温，持续不退请到儿科就诊。").put("time", "2015-05-09 08:00:00"));
		// Reopening reloads the thread from the server, so the planted reply now appears after the
		// user's message.
		List<ChatMsgEntity> rows = openThread(toThread);
		assertEquals(2, rows.size());
		assertEquals("孩子发烧38度5，需要去医院吗？", rows.get(0).getMessage());
		// getMsgType is false for the user's own message and true for the doctor's, which was
		// stored with isLeft true.
		assertFalse(rows.get(0).getMsgType());
		assertTrue(rows.get(1).getMsgType());
		assertEquals("2015-05-09 08:00:00", rows.get(1).getDate());
	}

	@Test
	public void f1_rules_threadIsPerUserAndDoctor_signIsChecked_emptyTextNotSent() throws Exception {
		Support.signIn(server, "13900000102");
		HospitalActivity list = start(HospitalActivity.class);
		ListView lv = list.findViewById(R.id.lv_hospital);
		waitFor(() -> doctors(lv) == 4);
		shadowOf(lv).performItemClick(1);
		// Only the "doc" extra is copied from the detail intent, so the thread opens without
		// passing through the detail screen.
		Intent toThread = new Intent(context(), HosmsgActivity.class).putExtra("doc",
				next(list, HospitalDetailActivity.class).getSerializableExtra("doc"));
		// 种子数据里用户1和王医生的对话不属于这位用户
		assertEquals(0, openThread(toThread).size());

		HosmsgActivity h = start(HosmsgActivity.class, toThread);
		// Counts sendMessage requests so far; clicking send with an empty box must not add one.
		int seen = Support.requests(server, "api/sendMessage").size();
		h.findViewById(R.id.btn_send).performClick();
		// Lets any request the click might have queued run before recounting.
		Support.settle();
		assertEquals(seen, Support.requests(server, "api/sendMessage").size());

		// A wrong token fails the server's signature check, and the list screen shows the server's
		// message as a toast.
		Utils.setUserToken(context(), "wrong-token");
		start(HospitalActivity.class);
		waitFor(() -> "签名错误，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The list of the fragment on a property tab, after its tab was tapped. */
	private static ListView tab(SelfWuyeActivity a, int tabId, int position) {
		a.findViewById(tabId).performClick();
		// Settling lets the pager move to the tapped tab before its current item is checked.
		Support.settle();
		ViewPager pager = a.findViewById(R.id.id_pagewuye);
		assertEquals(position, pager.getCurrentItem());
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
		return (ListView) f.getView().findViewById(R.id.lv_content);
	}

	private static String row(ListView lv, int i) {
		View v = lv.getAdapter().getView(i, null, lv);
		// Content and time are joined with "|" so one assertion checks both views of a row.
		return ((TextView) v.findViewById(R.id.tv_content)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_time)).getText();
	}

	@Test
	public void f2_propertyHubShowsSixTabsAndRowsOpenWebActivity() throws Exception {
		pickCommunity("1", "金水花园");
		SelfWuyeActivity a = start(SelfWuyeActivity.class);
		// The pager only gets an adapter once the property data has arrived.
		waitFor(() -> ((ViewPager) a.findViewById(R.id.id_pagewuye)).getAdapter() != null);
		assertEquals("金水花园", text(a, R.id.tv_titletext));

		// The six tab views ll_one to ll_six map to pager positions 0 to 5, each checked with its
		// row count.
		ListView notices = tab(a, R.id.ll_one, 0);
		assertEquals(3, notices.getAdapter().getCount());
		assertEquals("关于5月12日小区停水的通知|2015-05-08", row(notices, 0));
		ListView fees = tab(a, R.id.ll_two, 1);
		assertEquals(4, fees.getAdapter().getCount());
		assertEquals("物业费|1.20元/㎡·月", row(fees, 0));
		ListView news = tab(a, R.id.ll_three, 2);
		assertEquals(2, news.getAdapter().getCount());
		assertEquals(2, tab(a, R.id.ll_four, 3).getAdapter().getCount());
		assertEquals(1, tab(a, R.id.ll_five, 4).getAdapter().getCount());
		assertEquals(2, tab(a, R.id.ll_six, 5).getAdapter().getCount());

		// Row 1 of the news tab is news item 2, and its URL is built from the server address, the
		// community id, the section and the item id.
		shadowOf(tab(a, R.id.ll_three, 2)).performItemClick(1);
		Intent web = next(a, WebActivity.class);
		assertEquals(server.url() + "/property/1/news/2.html", web.getStringExtra("url"));
		WebActivity w = start(WebActivity.class, web);
		// WebActivity loads the url extra unchanged.
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) w.findViewById(R.id.web)).getLastLoadedUrl());

		shadowOf(tab(a, R.id.ll_one, 0)).performItemClick(0);
		String notice = next(a, WebActivity.class).getStringExtra("url");
		assertEquals(server.url() + "/property/1/notice/1.html", notice);
		// Fetches the notice page straight from the stub server to check it serves the page with
		// the notice title.
		HttpURLConnection page = (HttpURLConnection) new URL(notice).openConnection();
		assertEquals(200, page.getResponseCode());
		// The "\\A" delimiter makes the scanner return the whole stream as one token.
		assertTrue(new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("关于5月12日小区停水的通知"));
	}

	@Test
	public void f2_communityWithoutPropertyShowsNoData() {
		// Community 3 has no property data, so the screen shows the no-data view, hides the top
		// bar and never sets a pager adapter.
		pickCommunity("3", "绿城百合公寓");
		SelfWuyeActivity a = start(SelfWuyeActivity.class);
		waitFor(() -> a.findViewById(R.id.tv_wuyenodate).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.lltop).getVisibility());
		assertNull(((ViewPager) a.findViewById(R.id.id_pagewuye)).getAdapter());
	}

	@Test
	public void f3_communityProfileByIntent() {
		pickCommunity("2", "建业森林半岛");
		SlefSituationActivity a = start(SlefSituationActivity.class);
		// Waiting on the name is enough, since the address, company and committee fields come from
		// the same response.
		waitFor(() -> "建业森林半岛".equals(text(a, R.id.tv_zzmc)));
		assertEquals("本宅概况", text(a, R.id.tv_titletext));
		assertEquals("郑州市金水路17号", text(a, R.id.tv_zzdz));
		assertEquals("建业森林半岛物业服务有限公司", text(a, R.id.tv_wygs));
		assertEquals("建业森林半岛社区居委会", text(a, R.id.tv_jwh));

		// Id "0" with no name is how the test marks that no community is chosen; the profile
		// screen then shows a toast instead of loading.
		pickCommunity("0", null); // 未选小区
		start(SlefSituationActivity.class);
		waitFor(() -> "请先选择小区".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void f4_linksOpenWeb1ActivityWithUrlAndTitle() {
		ForPeopleActivity p = start(ForPeopleActivity.class);
		AdapterView<?> grid = p.findViewById(R.id.intell_gridview);
		// The arguments are view null, position 4 and id 4; cell 4 opens the express lookup page
		// with its title.
		grid.performItemClick(null, 4, 4);
		Intent i = next(p, Web1Activity.class);
		assertEquals("http://m.ickd.cn/", i.getStringExtra("url"));
		Web1Activity w = start(Web1Activity.class, i);
		assertEquals("快递查询", text(w, R.id.tv_titletext));
		assertEquals("http://m.ickd.cn/", shadowOf((WebView) w.findViewById(R.id.web)).getLastLoadedUrl());

		IntelligenceActivity in = start(IntelligenceActivity.class);
		assertEquals("智慧生活", text(in, R.id.tv_titletext));
		((AdapterView<?>) in.findViewById(R.id.intell_gridview)).performItemClick(null, 1, 1);
		i = next(in, Web1Activity.class);
		assertEquals("http://lieche.m.58.com/", i.getStringExtra("url"));
		assertEquals("火车查询", i.getStringExtra("title"));
	}

	@Test
	public void f5_plainPagesOpen() {
		FriendsActivity f = start(FriendsActivity.class);
		assertEquals("洗衣", text(f, R.id.tv_titletext));
		// The back bar finishes the activity.
		f.findViewById(R.id.ll_tback).performClick();
		assertTrue(f.isFinishing());

		DiliveryDetailsActivity d = start(DiliveryDetailsActivity.class,
				new Intent(context(), DiliveryDetailsActivity.class).putExtra("id", "1"));
		assertEquals("商品详情", text(d, R.id.tv_titletext));

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DiliveryFragment fragment = new DiliveryFragment();
		// commitNow attaches the fragment at once, so its view exists for the next line without
		// running the looper.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertEquals("安居送货", ((TextView) fragment.getView().findViewById(R.id.tv_titletext)).getText().toString());
	}
}
