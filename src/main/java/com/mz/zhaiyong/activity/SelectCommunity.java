/*
 * Lets the user choose a residential community, starting from the device location. Baidu location
 * fixes are stored as coordinates, and once a city name arrives the area list is requested. The
 * located city is matched to an id, and nearby communities are then fetched page by page. Every
 * request sets the shared command field first, and preccess uses it to route the reply to
 * dealGetCity, dealData or dealsearch. Picking a row stores the community id and name, adds it to
 * a saved history, and finishes with RESULT_OK. A city picked in SelectcityActivity replaces the
 * located city and reloads from page 0.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.CommunityAdapter;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.CityPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

/**
 * 选择小区界面
 * 
 */
public class SelectCommunity extends BaseActivity implements Netcallback,
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private XListView lv_content;
	private EditText editText;
	/**
	 * Rows of nearby communities: replaced on refresh, extended on load-more, and restored to the
	 * adapter when the search box is cleared.
	 */
	private List<Map<String, String>> list;
	private CommunityAdapter adapter;
	private Button ib_search;// 搜索按钮
	private LinearLayout btn_back;// 返回
	private Button btn_titleright;// 添加小区按钮
	private TextView tv_title;// 标题
	/**
	 * The last search keyword, reused by onRefresh while in search mode.
	 */
	private String reg;
	private ImageView iv_titledown1;
	private LinearLayout ll_top;
	private String str_city;// 存储定位的城市
	private String cityId = null;//城市编号
	/**
	 * Page number sent as "page"; it is reset to 0 on refresh and increased by one per load-more.
	 */
	private int index = 0;// 分页

	/**
	 * Records which request was sent last. It starts empty, so a reply arriving before any request
	 * matches no handler.
	 */
	private String command = "";
	private String CITY = "CITY";// 获取城市列表的命令
	private String Get = "get";// 获取附近小区的命令
	private String Search = "search";// 搜索小区的命令
	/**
	 * Results of the last search; onItemClick reads rows from here instead of list while command
	 * is Search.
	 */
	private List<Map<String, String>> searchlist;
	private boolean isrefresh = true;

	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	void init() {
		setContentView(R.layout.activity_selectcommunity);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		iv_titledown1 = (ImageView) findViewById(R.id.iv_titledown1);
		iv_titledown1.setVisibility(View.VISIBLE);
		ll_top = (LinearLayout) findViewById(R.id.ll_selecad);
		ll_top.setVisibility(View.VISIBLE);
		tv_title.setText("选择小区");
		tv_title.setOnClickListener(this);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		btn_titleright = (Button) findViewById(R.id.btn_titleright);
		btn_titleright.setVisibility(View.VISIBLE);
		btn_titleright.setOnClickListener(this);
		btn_titleright.setText("添加小区");
		lv_content = (XListView) findViewById(R.id.lv_communitycontent);
		editText = (EditText) findViewById(R.id.select_edit);
		list = new ArrayList<Map<String, String>>();
		ib_search = (Button) findViewById(R.id.ib_select);
		ib_search.setOnClickListener(this);
		adapter = new CommunityAdapter(this, list);
		lv_content.setAdapter(adapter);
		// Load-more stays off until dealData receives a full page.
		lv_content.setPullLoadEnable(false);
		lv_content.setOnItemClickListener(this);
		lv_content.setXListViewListener(this);
		lv_content.OnRefreshing();
		initLoc();
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the box switches back to nearby mode, shows the nearby rows again and
				// turns load-more on whatever the last page size was.
				if (s.length() == 0) {
					command = Get;
					adapter.setList(list);
					adapter.notifyDataSetChanged();
					lv_content.setPullLoadEnable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// For the city lookup this dialog stays open, because dealGetCity goes straight on to
		// getData; it is dismissed when the nearby or search reply or an error arrives.
		ShowDialog(this, "正在定位");
		startloc();// 启动定位服务获取当前城市

	}

	@Override
	public void preccess(Object res, boolean flag) {
		// Both pull indicators are stopped for every reply, whichever request produced it.
		lv_content.stopRefresh();
		lv_content.stopLoadMore();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					if (command.equals(CITY)) {
						dealGetCity(obj);
					} else if (command.equals(Get)) {
						dismissDialog();
						dealData(obj);
					} else if (command.equals(Search)) {
						dismissDialog();
						dealsearch(obj);
					}
				} else if (result != null && result.equals("false")) {
					dismissDialog();
					// In nearby mode a failed reply clears the rows shown, so communities from an
					// earlier city or page are not left on screen.
					if (command.equals(Get)) {
						adapter.list.clear();
						adapter.notifyDataSetChanged();
					}
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "获取失败";
					}
					ShowToast(this, msg);
				}
			} else {
				dismissDialog();
				ShowToast(this, "操作失败，请重试");
			}
		} else {
			dismissDialog();
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}

	private void dealGetCity(JSONObject obj) {
		CityPaser paser = new CityPaser();
		List<Map<String, String>> list = paser.paserResult(obj);
		for (Map<String, String> map : list) {
			// Matching is by substring: a located city string that contains a catalog entry's name
			// selects that entry, and the first match wins. If nothing matches, cityId keeps its
			// previous value, which can be null, and getData still runs.
			if (str_city.contains(map.get("name"))) {
				cityId = map.get("id");
				Utils.setCityId(this, cityId);
				break;
			}
		}
		getData(Utils.getLAT(this), Utils.getLon(this));

	}

	/**
	 * Filters the loaded nearby rows by substring on "name" and returns a new list, leaving list
	 * unchanged.
	 */
	public List<Map<String, String>> searchLocal(CharSequence reg) {
		List<Map<String, String>> templist = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = list.get(i);
			if (map.get("name").contains(reg)) {
				templist.add(map);
			}
		}
		return templist;

	}

	private void dealData(JSONObject obj) {
		CityPaser paser = new CityPaser();
		List<Map<String, String>> page = paser.paserResult(obj);
		// On refresh the field is pointed at the freshly parsed page, so later load-mores append
		// to that page.
		if (isrefresh) {
			list.clear();
			list = page;
		} else {
			list.addAll(page);
		}
		// A page shorter than 20 rows is taken as the last one; for example, 13 rows turns
		// load-more off.
		if (page.size() < 20) {
			lv_content.setPullLoadEnable(false);
		} else {
			lv_content.setPullLoadEnable(true);
		}
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	private void dealsearch(JSONObject obj) {
		CityPaser paser = new CityPaser();
		searchlist = paser.paserResult(obj);
		adapter.setList(searchlist);
		adapter.notifyDataSetChanged();
		// Search results arrive as one batch, so paging is disabled while they are shown.
		lv_content.setPullLoadEnable(false);

	}

	@Override
	public void onRefresh() {
		// Refreshing in search mode repeats the last keyword; otherwise it reloads nearby
		// communities from page 0.
		if (command.equals(Search)) {
			getsearch(reg);
		} else {
			isrefresh = true;
			index = 0;
			getData(Utils.getLAT(this), Utils.getLon(this));
		}

	}

	@Override
	public void onLoadMore() {
		// Only nearby mode pages, since dealsearch disables pull-load for search results.
		isrefresh = false;
		index++;
		getData(Utils.getLAT(this), Utils.getLon(this));
	}

	/**
	 * 根据经纬度获取附近小区
	 */
	public void getData(String lat, String lng) {

		// Set before the request is sent, so the reply is routed to dealData.
		command = Get;
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.community.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getVillageForCoordinate");
		// Coordinates come from the values the location listener stored, as strings.
		map.put("id", cityId);
		map.put("lat", lat);
		map.put("lng", lng);
		map.put("page", index + "");
		nrc.map = map;
		getServer(this, nrc);

	}

	/**
	 * 搜索小区
	 * 
	 * @param reg 小区名称关键字
	 */
	public void getsearch(CharSequence reg) {
		ShowDialog(this, "正在搜索");
		// Set before sending, so preccess hands the reply to dealsearch and onItemClick reads from
		// searchlist.
		command = Search;
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.community.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getVillage");
		map.put("id", cityId);
		map.put("name", reg);
		nrc.map = map;
		getServer(this, nrc);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (command.equals(Search)) {
				// The list's header row takes position 0, so row data is at position - 1; position
				// 1 selects the first entry.
				Utils.setXiaoQuId(this, searchlist.get(position - 1).get("id"));
				Utils.setXiaoQuName(this, searchlist.get(position - 1).get("name"));
				saveSelectedCommunity(searchlist.get(position - 1));
			} else {
				Utils.setXiaoQuId(this, list.get(position - 1).get("id"));
				Utils.setXiaoQuName(this, list.get(position - 1).get("name"));
				saveSelectedCommunity(list.get(position - 1));
			}
			// MainActivity is opened only on the first selection, and the first-login flag is
			// cleared so later selections just return.
			if (Utils.getFirstLogin(this)) {
				Utils.setFirstLogin(this, false);
				Intent intent = new Intent(SelectCommunity.this,
						MainActivity.class);
				startActivity(intent);
			}
		} catch (Exception e) {
			// Any exception here is printed and the screen still finishes with RESULT_OK.
			e.printStackTrace();
		}

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Loads the stored history JSON, appends map unless an entry already has the current community
	 * id, and writes the list back. It compares against Utils.getXiaoQuId, so setXiaoQuId must be
	 * called first, as onItemClick does.
	 */
	public void saveSelectedCommunity(Map<String, String> map) {
		CityPaser paser = new CityPaser();
		String json = Utils.getSeleCom(this);
		List<Map<String, String>> list = paser.paserResult1(this, json);
		boolean flag = true;
		String id = Utils.getXiaoQuId(this);
		for (Map<String, String> saved : list) {
			if (saved.get("id").equals(id)) {
				flag = false;
			}
		}
		if (flag) {
			list.add(map);
		}
		json = paser.paserResult(list);
		Utils.setSeleCom(this, json);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.ib_select:
			reg = editText.getText().toString().trim();
			if (reg != null && !reg.equals("")) {
				getsearch(reg);
				hideSystemKeyBoard(this, editText);
			} else {
				ShowToast(this, "请输入小区名称");
			}
			break;
		case R.id.ll_selecad:
			// The area bar and the title both open the city picker with request code 1, which
			// onActivityResult handles.
			Intent cityIntent = new Intent(this, SelectcityActivity.class);
			startActivityForResult(cityIntent, 1);
			break;
		case R.id.tv_titletext:
			Intent intent = new Intent(this, SelectcityActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_titleright:
			// 添加小区按钮
			Intent addIntent = new Intent(this, AddComunityActivity.class);
			// The add-community screen also uses request code 1, so an OK result from it with data
			// is treated like a city choice.
			startActivityForResult(addIntent, 1);
			break;
		}
	}

	public void initLoc() {
		// 声明LocationClient类
		mLocClient = new LocationClient(getApplicationContext());

	}

	public void startloc() {
		// 注册监听函数
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Fixes repeat every 1000 ms until a fix carrying a city name stops the client.
		option.setScanSpan(1000);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public void destoryLoc() {
		// 停止
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		destoryLoc();
		super.onDestroy();

	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Coordinates and address are stored from every fix, including ones without a city
			// name, so getData always uses the latest values.
			if (location != null) {
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();
				String address = location.getAddrStr();
				str_city = location.getCity();
				if (!TextUtils.isEmpty(str_city)) {
					mLocClient.stop();// 停止定位服务
					Utils.setText(tv_title, str_city);// 设置自动定位到的城市到标题
					getCity();// 开始获取当前城市的城市id
				}
				Utils.setLon(SelectCommunity.this, longitude + "");
				Utils.setLAT(SelectCommunity.this, latitude + "");
				Utils.setAddress(SelectCommunity.this, address);
				// The city name preference is given the full address string, not str_city.
				Utils.setCityName(SelectCommunity.this, address);
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	@Override
	protected void onResume() {
		// While no city id is known, each resume starts location again.
		if (TextUtils.isEmpty(cityId)) {// 获取当前城市
			startloc();// 开始定位
		}
		super.onResume();
	}

	public void getCity() {
		command = CITY;
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.community.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getArea");
		nrc.map = map;
		getServer(this, nrc);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with data supplies cityId and cityname; the list then reloads from page 0 for
		// that city, replacing the located city.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					cityId = data.getStringExtra("cityId");
					Utils.setCityId(this, cityId);
					setText(tv_title, data.getStringExtra("cityname"));
					ShowDialog(this, "正在获取数据");
					isrefresh = true;
					index = 0;
					getData(Utils.getLAT(this), Utils.getLon(this));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
