/*
 * Robolectric tests cover the city picker, the community picker, the map screen for proposing a
 * community, the saved-communities screen and the home screen. Each test runs against its own
 * StubServer, started before the test and stopped after it. Position is set through the
 * zhaiyong.location.* system properties, and teardown clears them again. Outcomes are read back
 * from Utils preferences, from the server's stored data, and from the Intents that Robolectric
 * records as started or returned. Screens load asynchronously, so every list check first waits
 * with Support.waitFor.
 */
package com.mz.zhaiyong;

import static com.mz.zhaiyong.Support.context;
import static com.mz.zhaiyong.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.mz.zhaiyong.activity.AddComunityActivity;
import com.mz.zhaiyong.activity.DiliveryActivity;
import com.mz.zhaiyong.activity.DiliveryClassifyGoodsActivity;
import com.mz.zhaiyong.activity.DiliverySearchActivity;
import com.mz.zhaiyong.activity.HomeActivity;
import com.mz.zhaiyong.activity.MainActivity;
import com.mz.zhaiyong.activity.MyCommunityActivity;
import com.mz.zhaiyong.activity.SelectCommunity;
import com.mz.zhaiyong.activity.SelectcityActivity;
import com.mz.zhaiyong.activity.ServiceDetailActivity;
import com.mz.zhaiyong.activity.WmShopActivity;
import com.mz.zhaiyong.adapter.GvBottomAdapter;
import com.mz.zhaiyong.bean.GroupMemberBean;
import com.mz.zhaiyong.bean.ServiceBean;
import com.mz.zhaiyong.pub.CityPaser;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.BannerView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stubserver.StubServer;

/** City, community and home: jobs B1–B5 against the server of stubs/server, on the location stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	/**
	 * A fresh server for every test; tests read its stored data and its last requests.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		// Support.settle runs before server.stop, so whatever it waits on still has a running
		// server.
		Support.settle();
		server.stop();
		// System properties are JVM-wide, so without clearing them a position set by one test
		// would carry into the next tests in the same run.
		System.clearProperty("zhaiyong.location.lat");
		System.clearProperty("zhaiyong.location.lng");
		System.clearProperty("zhaiyong.location.city");
	}

	private static <T extends Activity> T start(Class<T> c) {
		// setup() takes the activity through create, start, resume and visible, so its first loads
		// are already under way when it is returned.
		return Robolectric.buildActivity(c).setup().get();
	}

	private static Intent next(Activity a, Class<?> expected) {
		// Each call takes the oldest recorded start, so repeated calls check starts in the order
		// they happened; if nothing was started, i is null and the next line throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		// Compared by class name because the Intent carries a ComponentName, not the Class.
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows behind a list, without an XListView's header and footer. */
	private static ListAdapter rows(AdapterView<?> v) {
		ListAdapter a = (ListAdapter) v.getAdapter();
		// Once an XListView adds its header and footer, it wraps its adapter. Unwrapping gives
		// counts and positions of data rows only: 20 rows read as 20 here, although the ListView
		// itself reports more.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	@SuppressWarnings("unchecked")
	private static String name(AdapterView<?> v, int i) {
		// Rows are Map<String, String> keyed by "name"; the cast is unchecked, hence the
		// suppression.
		return ((Map<String, String>) rows(v).getItem(i)).get("name");
	}

	/** Opens SelectCommunity where the location stand-in stands at community 12 (天伦庄园) of 郑州 and waits for page 0. */
	private SelectCommunity openNearby() {
		System.setProperty("zhaiyong.location.lat", "34.7125");
		System.setProperty("zhaiyong.location.lng", "113.655");
		SelectCommunity s = start(SelectCommunity.class);
		ListView lv = s.findViewById(R.id.lv_communitycontent);
		// A full first page is 20 rows; later tests count from it, so it is 23 after one
		// load-more.
		waitFor(() -> rows(lv).getCount() == 20);
		return s;
	}

	@Test
	public void b1_pickCityFromSortedFilteredList() {
		SelectcityActivity a = start(SelectcityActivity.class);
		ListView lv = a.findViewById(R.id.country_lvcountry);
		// The located city is put at row 0 above the alphabetical rows, so the wait checks both
		// the count of 9 and which city heads the list.
		waitFor(() -> lv.getCount() == 9 && "郑州市".equals(((GroupMemberBean) lv.getItemAtPosition(0)).getName()));
		assertEquals("1", ((GroupMemberBean) lv.getItemAtPosition(0)).getId());
		assertEquals("北京市", ((GroupMemberBean) lv.getItemAtPosition(1)).getName());
		// Rows after the located one carry their group letter, here B for the first sorted city.
		assertEquals("B", ((GroupMemberBean) lv.getItemAtPosition(1)).getSortLetters());

		((TextView) a.findViewById(R.id.filter_edit)).setText("hang");
		// The filter matches the romanised "hang", which leaves only 杭州市, and the count drops at
		// once without a wait.
		assertEquals(1, lv.getCount());
		lv.performItemClick(null, 0, 0);
		// A pick finishes the screen with cityId and cityname extras and also stores the city id
		// in Utils.
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("7", result.getStringExtra("cityId"));
		assertEquals("杭州市", result.getStringExtra("cityname"));
		assertEquals("7", Utils.getCityId(context()));
	}

	@Test
	public void b1_locatedCityOffTheListAsksForAManualPick() {
		// The located city is one that no listed entry matches, so row 0 shows it but cannot be
		// chosen.
		System.setProperty("zhaiyong.location.city", "南京市");
		SelectcityActivity a = start(SelectcityActivity.class);
		ListView lv = a.findViewById(R.id.country_lvcountry);
		waitFor(() -> lv.getCount() == 9 && "南京市".equals(((GroupMemberBean) lv.getItemAtPosition(0)).getName()));
		lv.performItemClick(null, 0, 0);
		assertEquals("请手动选择城市", ShadowToast.getTextOfLatestToast());
		// Only the toast appears; the screen stays open and returns no result.
		assertFalse(a.isFinishing());
	}

	@Test
	public void b2_locatedCityListsNearestCommunitiesAndPickSavesIt() throws Exception {
		SelectCommunity s = openNearby();
		AdapterView<?> lv = s.findViewById(R.id.lv_communitycontent);
		assertEquals("郑州市", text(s, R.id.tv_titletext));
		assertEquals("天伦庄园", name(lv, 0));

		// Position 1 because the header takes position 0; the row is community 12.
		lv.performItemClick(null, 1, 0);
		assertEquals("12", Utils.getXiaoQuId(context()));
		assertEquals("天伦庄园", Utils.getXiaoQuName(context()));
		// Reads the saved list back through CityPaser.paserResult1, the parser for the string that
		// Utils.getSeleCom holds, to show the pick was appended there.
		List<Map<String, String>> saved = new CityPaser().paserResult1(context(), Utils.getSeleCom(context()));
		assertEquals("12", saved.get(0).get("id"));
		next(s, MainActivity.class);
		// Besides saving, a pick starts MainActivity and finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing());
	}

	@Test
	public void b2_loadMorePagesAndSearchStaysInCity() {
		SelectCommunity s = openNearby();
		ListView lv = s.findViewById(R.id.lv_communitycontent);
		ListAdapter all = lv.getAdapter();
		// The last position of the wrapped adapter is the footer; clicking its view asks for the
		// next page, which adds 3 rows.
		all.getView(all.getCount() - 1, null, lv).performClick();
		waitFor(() -> rows(lv).getCount() == 23);
		// Paging counts from 0, so the first load-more asks for page=1.
		assertTrue(Support.lastRequest(server, "api/getVillageForCoordinate").contains("page=1"));

		s.findViewById(R.id.ib_select).performClick();
		// An empty keyword only toasts.
		assertEquals("请输入小区名称", ShadowToast.getTextOfLatestToast());
		((TextView) s.findViewById(R.id.select_edit)).setText("花园");
		s.findViewById(R.id.ib_select).performClick();
		waitFor(() -> rows(lv).getCount() == 4);
		assertEquals("金水花园", name(lv, 0));
		assertEquals("帝湖花园", name(lv, 3));
		// Position 4 in the wrapped list is data row 3, the last search hit.
		lv.performItemClick(null, 4, 0);
		assertEquals("帝湖花园", Utils.getXiaoQuName(context()));

		((TextView) s.findViewById(R.id.select_edit)).setText("");
		// Asserted without a wait, so clearing the keyword puts back the 23 nearby rows straight
		// away instead of asking the server again.
		assertEquals(23, rows(lv).getCount());
		lv.performItemClick(null, 1, 0);
		assertEquals("天伦庄园", Utils.getXiaoQuName(context()));
	}

	@Test
	public void b3_proposeCommunityFromMapTapIsSignedAndStored() throws Exception {
		// signIn returns the user record; its user_id and user_token are used below.
		JSONObject u = Support.signIn(server, "13900000031");
		AddComunityActivity a = start(AddComunityActivity.class);
		((TextView) a.findViewById(R.id.et_addcomunityname)).setText("幸福里小区");
		a.findViewById(R.id.btn_titleright).performClick();
		// A name alone is not enough; submitting before a map point is chosen only toasts.
		assertEquals("请点击地图选择地址", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.bcmapView).performClick();
		// The address for the clicked point arrives asynchronously.
		waitFor(() -> text(a, R.id.tv_comunityaddress).length() > 0);
		assertEquals("河南省郑州市金水区花园路", text(a, R.id.tv_comunityaddress));

		// A token that does not match the server's gives a signature error, and nothing is stored.
		Utils.setUserToken(context(), "stale");
		a.findViewById(R.id.btn_titleright).performClick();
		waitFor(() -> "签名错误，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The test reads this same array object again after the later submit, so it relies on the
		// server appending to it.
		JSONArray stored = server.data.getJSONArray("village_proposals");
		assertEquals(0, stored.length());

		Utils.setUserToken(context(), u.getString("user_token"));
		a.findViewById(R.id.btn_titleright).performClick();
		waitFor(a::isFinishing);
		assertEquals("小区添加成功，请等待审核", ShadowToast.getTextOfLatestToast());
		JSONObject p = stored.getJSONObject(0);
		assertEquals("幸福里小区", p.getString("name"));
		assertEquals(u.getString("user_id"), p.getString("user_id"));
		// The stored latitude is that of the point taken from the map click, checked to within
		// 1e-6.
		assertEquals(34.7535, p.getDouble("lat"), 1e-6);
	}

	/** The community map locates only while shown; a new tap drops the last point's address until its own comes. */
	@Test
	public void b3_mapLocatesWhileShownAndATapDropsTheOldAddress() throws Exception {
		Support.signIn(server, "13900000032");
		ActivityController<AddComunityActivity> c = Robolectric.buildActivity(AddComunityActivity.class).setup();
		// mLocClient is started in the shown state, stopped on pause and started again on resume.
		assertTrue(locating(c.get()));
		c.pause();
		assertFalse(locating(c.get()));
		c.resume();
		assertTrue(locating(c.get()));

		AddComunityActivity a = c.get();
		((TextView) a.findViewById(R.id.et_addcomunityname)).setText("幸福里小区");
		BaiduMap map = ((MapView) a.findViewById(R.id.bcmapView)).getMap();
		// The first tap's address is waited for before the second tap.
		map.performMapClick(new LatLng(34.7535, 113.6668));
		waitFor(() -> text(a, R.id.tv_comunityaddress).length() > 0);
		map.performMapClick(new LatLng(34.7635, 113.6768));
		// The submit comes right after the second tap, before that tap's address can arrive, so it
		// finds no address and toasts.
		a.findViewById(R.id.btn_titleright).performClick();
		assertEquals("请点击地图选择地址", ShadowToast.getTextOfLatestToast());
	}

	private static boolean locating(Activity a) throws ReflectiveOperationException {
		// getDeclaredField looks only at the runtime class itself, so this works only while the
		// activity class declares mLocClient rather than inheriting it.
		Field f = a.getClass().getDeclaredField("mLocClient");
		f.setAccessible(true);
		return ((LocationClient) f.get(a)).isStarted();
	}

	@Test
	public void b4_myCommunityListsSavedOnesAndSwitches() {
		List<Map<String, String>> saved = new ArrayList<Map<String, String>>();
		// Two saved communities in the same map shape the screen parses, serialised with
		// CityPaser.paserResult, the counterpart of paserResult1.
		for (String[] c : new String[][] { { "1", "金水花园" }, { "24", "望京花园" } }) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("id", c[0]);
			m.put("name", c[1]);
			saved.add(m);
		}
		Utils.setSeleCom(context(), new CityPaser().paserResult(saved));
		Utils.setXiaoQuId(context(), "1");
		Utils.setXiaoQuName(context(), "金水花园");

		MyCommunityActivity a = start(MyCommunityActivity.class);
		assertEquals("金水花园", text(a, R.id.tv_mycom));
		ListView lv = a.findViewById(R.id.lv_mycommunitycontent);
		// This list has no header, so positions are data rows: 2 rows, position 1 is the second.
		assertEquals(2, lv.getCount());
		a.findViewById(R.id.btn_changecomunty).performClick();
		// The change button opens SelectCommunity; next consumes that start so it cannot be
		// mistaken for a later one.
		next(a, SelectCommunity.class);
		lv.performItemClick(null, 1, 0);
		assertEquals("24", Utils.getXiaoQuId(context()));
		assertEquals("望京花园", Utils.getXiaoQuName(context()));
		// Choosing a saved row switches the current id and name and finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void b5_homeShowsCommunityBannerAndGridsThatOpenTheirScreens() {
		Utils.setXiaoQuId(context(), "1");
		Utils.setXiaoQuName(context(), "金水花园");
		Utils.setCityId(context(), "1");
		HomeActivity h = start(HomeActivity.class);
		// The BannerView's first child is its ViewPager; its adapter count is the number of banner
		// pages.
		ViewPager banner = (ViewPager) ((BannerView) h.findViewById(R.id.bannerview1)).getChildAt(0);
		AdapterView<?> bottom = h.findViewById(R.id.gv_bottom);
		ListView services = h.findViewById(R.id.lv_service);
		// Banner, bottom grid and service list load separately, so the test waits for all three.
		waitFor(() -> banner.getAdapter().getCount() == 3 && bottom.getAdapter() != null && services.getAdapter() != null);
		assertEquals("金水花园", text(h, R.id.tv_titletext));
		Support.waitForServedPicture((ImageView) banner.getChildAt(0), 40);

		assertEquals(5, services.getCount());
		services.performItemClick(null, 0, 0);
		// Tapping a service row passes that row's ServiceBean as the serializable "bean" extra,
		// matched here by name.
		ServiceBean bean = (ServiceBean) next(h, ServiceDetailActivity.class).getSerializableExtra("bean");
		assertEquals(((ServiceBean) services.getItemAtPosition(0)).getName(), bean.getName());

		((AdapterView<?>) h.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		next(h, DiliveryClassifyGoodsActivity.class);
		assertEquals(2, bottom.getCount());
		bottom.performItemClick(null, 0, 0);
		// Bottom grid cell 0 opens a shop by store_id, and cell 1 opens the delivery screen by
		// pid.
		assertEquals("1", next(h, WmShopActivity.class).getStringExtra("store_id"));
		bottom.performItemClick(null, 1, 0);
		assertEquals("1", next(h, DiliveryActivity.class).getStringExtra("pid"));
		// The title, which shows the community name, opens MyCommunityActivity.
		h.findViewById(R.id.tv_titletext).performClick();
		next(h, MyCommunityActivity.class);
		h.findViewById(R.id.btn_titleright).performClick();
		next(h, DiliverySearchActivity.class);
		h.findViewById(R.id.btn_share).performClick();
		// OnekeyShare.getLastShown records the parameters of the last share shown.
		assertEquals("http://d.example", OnekeyShare.getLastShown().get("url"));
	}

	@Test
	public void homeGridCellWithoutPictureShowsThePlaceholder() {
		Utils.setXiaoQuId(context(), "1");
		Utils.setCityId(context(), "1");
		HomeActivity h = start(HomeActivity.class);
		AdapterView<?> bottom = h.findViewById(R.id.gv_bottom);
		waitFor(() -> bottom.getAdapter() != null);
		GvBottomAdapter ad = (GvBottomAdapter) bottom.getAdapter();
		// an entry whose reply names no picture
		ad.list.get(1).remove("ItemImage");
		// Row 0 is built fresh and waited on first; row 1 then reuses that cell, so a picture left
		// from row 0 would show in the second check.
		View cell = ad.getView(0, null, bottom);
		Support.waitForServedPicture(cell.findViewById(R.id.iv_gviv), 40);
		ad.getView(1, cell, bottom);
		Support.waitForServedPicture(cell.findViewById(R.id.iv_gviv), 48);
	}

	@Test
	public void b5_homeShowsServicesOfANewCityAfterAnEmptyOne() {
		Utils.setXiaoQuId(context(), "1");
		// City 9 has no services, so the whole service section is hidden.
		Utils.setCityId(context(), "9");
		HomeActivity h = start(HomeActivity.class);
		View section = h.findViewById(R.id.ll_service);
		waitFor(() -> section.getVisibility() == View.GONE);

		Utils.setCityId(context(), "1");
		h.findViewById(R.id.ll_selecad).performClick();
		// Delivering RESULT_OK from MyCommunityActivity makes the home screen load again under the
		// city now in Utils, which brings the section back with 5 services.
		shadowOf(h).receiveResult(next(h, MyCommunityActivity.class), Activity.RESULT_OK, null);
		ListView services = h.findViewById(R.id.lv_service);
		waitFor(() -> services.getAdapter() != null && services.getCount() == 5);
		assertEquals(View.VISIBLE, section.getVisibility());
	}

	@Test
	public void b5_homeLocatesOnlyWhileShown() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		// The same LocationClient object is checked across the lifecycle, so a stop followed by a
		// start is seen on one instance.
		LocationClient loc = ReflectionHelpers.getField(c.get(), "mLocClient");
		assertTrue(loc.isStarted());
		// Locating stops on pause and stop and resumes on restart and resume.
		c.pause().stop();
		assertFalse(loc.isStarted());
		c.restart().resume();
		assertTrue(loc.isStarted());
	}
}
