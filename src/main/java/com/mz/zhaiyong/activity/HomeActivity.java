/*
 * Runs the home screen, which shows an image banner, a fixed six-item menu grid, a service list
 * and a bottom grid, and sends taps to other screens. initView wires the views and gives the
 * banner two placeholder entries. It then starts PicTask, ServiceTask and MenuTask, whose results
 * arrive on the UI thread and replace the banner data, fill the service list and fill the bottom
 * grid; ServiceTask and MenuTask run again whenever a started screen returns RESULT_OK. The
 * location client is set up and started in onResume and stopped in onStop, and each fix is stored
 * through Utils setters. Many actions first check whether the community id from Utils is "0" and,
 * if so, open a community selection screen instead of the target.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.GvBottomAdapter;
import com.mz.zhaiyong.adapter.ServiceAdapter;
import com.mz.zhaiyong.bean.ServiceBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.HomePaser;
import com.mz.zhaiyong.pub.ServiceBeanPaser;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements Netcallback,
		View.OnClickListener, XListView.IXListViewListener {
	private LocationClient mLocClient;
	private GridView gridview;
	private LinearLayout ll_top;
	private LayoutInflater inflater;

	private TextView title;

	private OnekeyShare oks;

	/**
	 * Registered with mLocClient on every resume; its callback writes each fix to storage through
	 * Utils.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Set by search() just before its request so that preccess can tell which reply it is
	 * handling; preccess compares it with "search", "classfiy" and "goods".
	 */
	private String command; // 操作类型
	/**
	 * Filled at the end of initView from the default display.
	 */
	private int width; // 当前屏幕宽度
	private boolean menu_display;
	private int index = 0;
	private String classfiyId = "157";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	/**
	 * Building the screen happens here rather than in onCreate, which only calls super.
	 */
	@Override
	void init() {
		initView();
	}

	/**
	 * setContentView must come first, because every findViewById below looks in that layout.
	 * initLoc creates mLocClient, which onResume, onStop and onDestroy all use without a null
	 * check.
	 */
	public void initView() {
		setContentView(R.layout.fragment_home);
		ll_service = (LinearLayout) findViewById(R.id.ll_service);
		tv_moreservice = (TextView) findViewById(R.id.tv_moreservice);
		tv_moreservice.setOnClickListener(this);
		lv_service = (ListView) findViewById(R.id.lv_service);
		title = (TextView) findViewById(R.id.tv_titletext);
		gv_bottom = (GridView) findViewById(R.id.gv_bottom);
		btn_right = (Button) findViewById(R.id.btn_titleright);
		ll_top = (LinearLayout) findViewById(R.id.ll_selecad);
		btn_share = (LinearLayout) findViewById(R.id.btn_share);
		ll_top.setOnClickListener(this);
		btn_right.setBackgroundResource(R.drawable.iv_seardliright);
		btn_right.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_share.setVisibility(View.VISIBLE);
		Utils.getAddress(HomeActivity.this);

		title.setOnClickListener(this);
		ImageView iv = (ImageView) findViewById(R.id.iv_titledown);
		iv.setVisibility(View.VISIBLE);
		bannerView = (BannerView) findViewById(R.id.bannerview1);
		// Two entries with an empty "src" give the banner something to show until PicTask's result
		// replaces them through setData; if that request fails, these placeholders stay.
		list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 2; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("src", "");
			list.add(map);
		}
		bannerView.setData(this, list);
		getPic();
		gridview = (GridView) findViewById(R.id.gridview);
		initMenu();
		initLoc();
		initBottom();
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		// This is the width in pixels of the default display.
		width = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * The two tasks run on their own and may finish in either order, since each one only touches
	 * its own view (ll_service/lv_service or gv_bottom). onActivityResult also calls this to
	 * reload both.
	 */
	private void initBottom() {
		new ServiceTask().execute();
		new MenuTask().execute();
	}

	public void initList() {

	}

	/**
	 * Configures the field oks; showShare builds and shows its own local instance and does not
	 * read this one.
	 */
	public void initShare() {

		ShareSDK.initSDK(this);

		oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, "宅佣");
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle("宅男宅女配宅佣，全新生活更轻松");

		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://d.example");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("宅佣--惠民便民移动服务平台，智慧小区必备手机APP，是业主的佣人，物业的帮手。下载地址http://d.example,快来下载吧");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://d.example");

		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("宅佣--惠民便民移动服务平台，智慧小区必备手机APP，是业主的佣人，物业的帮手。下载地址http://d.example,快来下载吧");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("宅佣");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://d.example");

	}

	public void initLoc() {
		mLocClient = new LocationClient(getApplicationContext());

	}

	@Override
	public void onResume() {
		super.onResume();
		bannerView.bannerStartPlay();
		String name = Utils.getXiaoQuName(this);
		if (name == null) {
			name = "宅楼名称";
		}
		title.setText(name);
		// The client is started on every resume and stopped in onStop, so location results arrive
		// only while the screen is visible.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置发起定位请求的间隔时间为1000ms
		option.setScanSpan(1000);
		// 返回的定位结果包含地址信息
		option.setAddrType("all");
		option.setOpenGps(true);

		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	@Override
	public void onStop() {
		super.onStop();
		bannerView.bannerStopPlay();
		// Pairs with the start in onResume, so updates stop while the screen is hidden.
		mLocClient.stop();
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop();

		super.onDestroy();
	}

	/**
	 * The six entries take positions 0 to 5 in this order, and ItemClickListener's switch maps
	 * those positions to actions, so reordering entries here changes what each tile opens.
	 * SimpleAdapter binds the "ItemImage" value to R.id.ItemImage and "ItemText" to R.id.ItemText.
	 */
	public void initMenu() {
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.ic_zysh);
		map1.put("ItemText", "超市");
		lstImageItem.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.kuaican);
		map2.put("ItemText", "外卖");
		lstImageItem.add(map2);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.iv_service);
		map3.put("ItemText", "服务");
		lstImageItem.add(map3);
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImage", R.drawable.ic_bzwy);
		map4.put("ItemText", "本宅物业");
		lstImageItem.add(map4);
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("ItemImage", R.drawable.ic_thsj);
		map5.put("ItemText", "特惠商家");
		lstImageItem.add(map5);
		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("ItemImage", R.drawable.ic_gd);
		map6.put("ItemText", "更多");
		lstImageItem.add(map6);

		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.item_gridview, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
		setListViewHeightBasedOnChildren(gridview);

	}

	/**
	 * Web1Activity receives the page through the "url" and "title" extras.
	 */
	public void toUrl(String url, String title) {
		Intent intent = new Intent(this, Web1Activity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);

	}

	/**
	 * 跳转至智能管理
	 */
	private void toForPeople() {
		Intent intent = new Intent(this, IntelligenceActivity.class);
		startActivity(intent);
	}

	/**
	 * 跳转至健康管理
	 */
	private void toDoc() {
		Intent intent = new Intent(this, HospitalActivity.class);
		startActivity(intent);
	}

	/**
	 * 跳转至知友
	 */
	private void toFriend() {
		Intent intent = new Intent(this, DateActivity.class);
		startActivity(intent);
	}

	public void getPic() {
		new PicTask().execute();
	}

	@Override
	public void preccess(Object res, boolean flag) {
		if (command.equals("search")) {
			dismissDialog();
		} else if (command.equals("classfiy")) {
			dismissDialog();

		}
		if (flag && res != null) {

			JSONObject obj = Utils.parseFromJson((String) res);

			String result = Utils.getJsonString(obj, "done");
			if (result != null && result.equals("true")) {

				if (command.equals("goods")) {
					dealData(obj);
				}

			} else if (result != null && result.equals("false")) {

			}
		}
	}

	private void dealData(JSONObject jsonob) {

	}

	/**
	 * 自身状况
	 */
	public void toSelfSituation() {
		if (Utils.getXiaoQuId(this).equals("0")) {
			ShowToast(this, "请先选择小区");
			Intent intent = new Intent(this, SelectcityActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SlefSituationActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 物业便民
	 */
	public void toSelfWuye() {
		if (Utils.getXiaoQuId(this).equals("0")) {
			ShowToast(this, "请先选择小区");
			Intent intent = new Intent(this, SelectcityActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SelfWuyeActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 周边商家
	 */
	public void toShopArround() {
		Intent intent = new Intent(this, ShopArroundActivity.class);
		startActivity(intent);
	}

	/**
	 * 闪电送货
	 */
	public void toSonghuo() {
		Intent intent = new Intent(this, DiliveryClassifyGoodsActivity.class);
		startActivity(intent);
	}

	/**
	 * 特惠商家
	 */
	public void toCheapShop() {
		Intent intent = new Intent(this, CheapShopActivity.class);
		startActivity(intent);
	}

	/**
	 * 周边商家
	 */
	public void toArround() {
		Intent intent = new Intent(this, ShopArroundActivity.class);
		startActivity(intent);
	}

	/**
	 * 居家周边
	 */
	public void toHouseMaking() {
		Intent intent = new Intent(this, HouseMakingActivity.class);
		startActivity(intent);
	}

	/**
	 * ll_selecad and tv_titletext do exactly the same thing. Every screen started here uses
	 * request code 1, and onActivityResult ignores the code, so any of them returning RESULT_OK
	 * reloads the service list and bottom grid.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_moreservice:
			Intent intent = new Intent(this, ServiceActivity.class);
			startActivity(intent);

			break;

		case R.id.ll_selecad:
			if (Utils.getXiaoQuId(this).equals("0")) {
				Intent selectIntent = new Intent(HomeActivity.this,
						SelectCommunity.class);
				startActivityForResult(selectIntent, 1);
			} else {
				Intent communityIntent = new Intent(HomeActivity.this,
						MyCommunityActivity.class);
				startActivityForResult(communityIntent, 1);
			}
			
			break;
		case R.id.tv_titletext:
			if (Utils.getXiaoQuId(this).equals("0")) {
				Intent	selectIntent = new Intent(HomeActivity.this,
						SelectCommunity.class);
				startActivityForResult(selectIntent, 1);
			} else {
				Intent communityIntent = new Intent(HomeActivity.this,
						MyCommunityActivity.class);
				startActivityForResult(communityIntent, 1);
			}
			
			break;
		case R.id.btn_share:
			showShare();
			break;
		case R.id.btn_titleright:
			// The search button also needs a community, because the search screen is scoped to it.
			if (Utils.getXiaoQuId(this).equals("0")) {
				Intent selectIntent = new Intent(HomeActivity.this,
						SelectCommunity.class);
				startActivityForResult(selectIntent, 1);
			} else {
			Intent searchIntent = new Intent(HomeActivity.this,
					DiliverySearchActivity.class);
			startActivityForResult(searchIntent, 1);
			}
			break;
		}
	}

	/**
	 * command must be set before getServer so that preccess, when the reply arrives, recognises it
	 * and dismisses the dialog shown on the next line.
	 */
	public void search() {

		command = "search";
		ShowDialog(this, "正在搜索");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "searchVillageGoods");
		// The request is scoped by community id, so when no community is chosen it sends "0".
		map.put("vid", Utils.getXiaoQuId(this));
		nrc.map = map;
		getServer(this, nrc);

	}

	/**
	 * 点击事件监听
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Position 0 opens SelectCommunity without a toast, while positions 1 and 2 show "请先选择小区"
		 * first. Position 3 relies on toSelfWuye's own check, and position 4 has no community
		 * check.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			switch (position) {
			case 0:
				if (Utils.getXiaoQuId(HomeActivity.this).equals("0")) {

					Intent intent = new Intent(HomeActivity.this,
							SelectCommunity.class);
					startActivity(intent);
				} else {
					toSonghuo();
				}

				break;

			case 1:
				if (Utils.getXiaoQuId(HomeActivity.this).equals("0")) {
					ShowToast(HomeActivity.this, "请先选择小区");
					Intent intent = new Intent(HomeActivity.this,
							SelectCommunity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							Activity_Wm.class);
					startActivity(intent);
				}

				break;

			case 2:
				if (Utils.getXiaoQuId(HomeActivity.this).equals("0")) {
					ShowToast(HomeActivity.this, "请先选择小区");
					Intent intent = new Intent(HomeActivity.this,
							SelectCommunity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this,
							ServiceActivity.class);
					startActivity(intent);
				}
				break;
			case 3:
				toSelfWuye();

				break;
			case 4:

				toCheapShop();
				break;
			// Position 5 ("更多") sends a broadcast through toMore rather than opening a screen
			// itself.
			case 5:

				toMore();

				break;
			case 6:

				toMore();

				break;
			case 7:

				toDoc();
				break;

			case 8:

				toForPeople();
				break;

			case 11:
				toUrl("http://m.zhuna.cn/wap.php", "订酒店");
				break;

			}

		}
	}

	/**
	 * Coordinates are stored as strings by concatenation, for example a longitude of 116.4 becomes
	 * "116.4". Nothing is stored when location is null.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				double lon = location.getLongitude();
				double lat = location.getLatitude();
				String address = location.getAddrStr();
				location.getCity();
				Utils.setLon(HomeActivity.this, lon + "");
				Utils.setLAT(HomeActivity.this, lat + "");
				Utils.setAddress(HomeActivity.this, address);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Sends an implicit broadcast with the action "tomore"; whatever receiver is registered for
	 * that action does the navigation.
	 */
	public 	void toMore(){
		Intent intent=new Intent("tomore");
		sendBroadcast(intent);
	}
			
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {// 重新加载服务列表
			initBottom();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 两秒内连按两次返回键退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first press always shows the toast. For example, a
			// press at 10000 ms stores 10000, and a second press at 11500 ms (1500 ≤ 2000) exits,
			// while one at 12500 ms only shows the toast again and stores 12500.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back press, so the default behaviour of finishing the
			// activity does not run on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * SDK initialisation is repeated on each call, and a new OnekeyShare is built each time, shown
	 * as a dialog rather than full screen. The image comes from a remote URL, and the customize
	 * callback can change the parameters per platform before sending.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setSilent(false);
		oks.setDialogMode();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, "宅佣");
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle("宅男宅女配宅佣，全新生活更轻松");

		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://d.example");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("宅佣--惠民便民移动服务平台，智慧小区必备手机APP，是业主的佣人，物业的帮手。下载地址http://d.example");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://d.example");
		oks.setImageUrl("https://api.example/data/files/mall/settings/icon.png");
		oks.setSite("宅佣");
		oks.setSiteUrl("http://d.example");

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 启动分享GUI
		oks.show(this);
	}
	
	

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * The banner is started in onResume and stopped in onStop, so it only plays while the screen
	 * is visible.
	 */
	private BannerView bannerView;
	private ArrayList<Map<String, String>> list;
	private GridView gv_bottom;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
	 * against it.
	 */
	private long exitTime;
	private Button btn_right;
	private LinearLayout btn_share;
	private TextView tv_moreservice;
	private ListView lv_service;
	private LinearLayout ll_service;

	/**
	 * Only a Sina Weibo share gets its text replaced with a shorter version; every other platform
	 * keeps the text set in showShare.
	 */
	public class ShareContentCustomizeDemo implements
			ShareContentCustomizeCallback {
		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			if (SinaWeibo.NAME.equals(platform.getName())) {
				String text = "宅佣--惠民便民移动服务平台，是业主的佣人，物业的帮手。下载地址http://d.example";
				paramsToShare.setText(text);
			}

		}
	}

	/**
	 * doInBackground builds a GET request with app=zyservice and the stored city id off the UI
	 * thread; onPostExecute runs on the UI thread, where the views may be changed.
	 */
	class ServiceTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(HttpRequestType.GET);
			nrc.requestUrl = "https://api.example/index.php";
			nrc.context = HomeActivity.this;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "zyservice");
			map.put("city_id", Utils.getCityId(HomeActivity.this));

			nrc.map = map;
			return NetUtil.httpGet(nrc);
		}

		@Override
		protected void onPostExecute(final String result) {
			JSONObject obj = Utils.parseFromJson(result);
			String done = Utils.getJsonString(obj, "done");
			if (done != null && done.equals("true")) {

				ServiceBeanPaser paser = new ServiceBeanPaser();
				// templist is final so the click listener below can capture it; the positions it
				// receives index into this same list, which is also the adapter's data.
				final ArrayList<ServiceBean> templist = paser.paserResult(obj);
				// A null or empty parsed list hides the whole service section, and so does a
				// response whose "done" is not "true". A later load with services shows it again.
				if (templist != null && templist.size() > 0) {
					ll_service.setVisibility(View.VISIBLE);
					ServiceAdapter adapter = new ServiceAdapter(
							HomeActivity.this, templist);
					lv_service.setAdapter(adapter);
					lv_service
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent(
											HomeActivity.this,
											ServiceDetailActivity.class);
									// The whole ServiceBean goes into the intent, which the
									// putExtra overload used here allows only for Serializable or
									// Parcelable values.
									intent.putExtra("bean",
											templist.get(position));
									startActivity(intent);

								}
							});
					setListViewHeightBasedOnChildren(lv_service);
				} else {
					ll_service.setVisibility(View.GONE);
				}

			} else {
				ll_service.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Asks for the community's navigation entries (act getVillageAd) and builds the bottom grid
	 * from them; when "done" is not "true", the grid keeps whatever adapter it already had.
	 */
	class MenuTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(HttpRequestType.GET);
			nrc.requestUrl = "https://api.example/index.php";
			nrc.context = HomeActivity.this;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "api");
			map.put("act", "getVillageAd");
			// The empty-string prefix turns the id into a String before it goes into the parameter
			// map.
			map.put("id", "" + Utils.getXiaoQuId(HomeActivity.this));

			nrc.map = map;
			return NetUtil.httpGet(nrc);
		}

		@Override
		protected void onPostExecute(final String result) {
			JSONObject obj = Utils.parseFromJson(result);

			String done = Utils.getJsonString(obj, "done");

			if (done != null && done.equals("true")) {
				final ArrayList<HashMap<String, Object>> botlist = new ArrayList<HashMap<String, Object>>();

				try {
					// The entries are read from retval.navi, and each one becomes a map with the
					// keys ItemText, ItemImage, type and id that GvBottomAdapter and the click
					// listener below read.
					JSONArray array = Utils.getJsonArry(
							Utils.getJsonObj(obj, "retval"), "navi");
					for (int i = 0; i < array.length(); i++) {

						HashMap<String, Object> map = new HashMap<String, Object>();
						// obj is reused for each element, which is fine because the top-level
						// reply has already been read.
						obj = array.getJSONObject(i);
						map.put("ItemText", Utils.getJsonString(obj, "text"));
						map.put("ItemImage", Utils.getJsonString(obj, "images"));
						map.put("type", Utils.getJsonString(obj, "type"));
						map.put("id", Utils.getJsonString(obj, "item_id"));
						botlist.add(map);
					}

					GvBottomAdapter adapter = new GvBottomAdapter(
							HomeActivity.this, botlist);
					gv_bottom.setAdapter(adapter);
					gv_bottom
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									try {
										Intent intent = new Intent();
										Map<String, Object> map = botlist
												.get(position);
										// "kc_store" opens WmShopActivity with store_id, and
										// "goods_category" opens DiliveryActivity with pid; any
										// other type leaves the intent without a target. An
										// exception here, such as from a null type, is printed by
										// the catch and nothing is opened.
										if (map.get("type").equals("kc_store")) {
											intent.setClass(HomeActivity.this,
													WmShopActivity.class);
											intent.putExtra("store_id",
													(String) map.get("id"));
										} else if (map.get("type").equals(
												"goods_category")) {
											intent.setClass(HomeActivity.this,
													DiliveryActivity.class);
											intent.putExtra("pid",
													(String) map.get("id"));
										}
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Asks the server for the banner pictures with a POST (act newCycle); on success HomePaser's
	 * list replaces the two placeholders set in initView.
	 */
	class PicTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(HttpRequestType.POST);
			nrc.requestUrl = "https://api.example/index.php";
			nrc.context = HomeActivity.this;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "api");
			map.put("act", "newCycle");

			nrc.map = map;
			return NetUtil.httpPost(nrc);
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject obj = Utils.parseFromJson(result);
			String done = Utils.getJsonString(obj, "done");
			if (done != null && done.equals("true")) {

				List<Map<String, String>> list = new HomePaser()
						.paserResult(obj);
				HomeActivity.this.bannerView.setData(HomeActivity.this, list);

			}
		}
	}

}
