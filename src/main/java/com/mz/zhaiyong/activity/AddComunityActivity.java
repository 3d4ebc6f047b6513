/*
 * Lets the user register a residential community by typing its name and tapping its location on a
 * Baidu map. Each tap drops a single marker, stores the tapped latitude and longitude, clears any
 * earlier address and starts a reverse geocode. Only a successful lookup fills in address, and
 * uploadData refuses to submit until both the name and address are present. Device location
 * streams in while the screen is resumed; it shows the user's position and recentres the map once.
 * Submitting posts a signed form, and preccess handles the reply, closing the screen on success.
 */
package com.mz.zhaiyong.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddComunityActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener, Netcallback {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	private TextView title,tv_comunityaddress;
	private Button btn_titleright;
	private EditText et_addcomunityname;
	
	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	BitmapDescriptor mCurrentMarker;
	/**
	 * Starts true so the first fix recentres the map. It is then cleared and never reset, even in
	 * onResume, so later periodic fixes only move the location marker and never pull the map away
	 * from where the user has panned.
	 */
	private boolean isFirstLoc = true;// 是否首次定位

	private GeoCoder mSearch;// 地址解析
	/**
	 * Filled only by a successful reverse geocode and reset to null on every tap, so a non-empty
	 * value means the current marker has a resolved address.
	 */
	private String address = null;
	
	private String lat,lng;
	
	@Override
	void init() {
		setContentView(R.layout.activity_addcomunity);
		mMapView = (MapView)findViewById(R.id.bcmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(19).build());
		mBaiduMap.setMapStatus(msu);
		//开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Map taps are the only way address gets set; without this listener validation in
		// uploadData could never pass.
		mBaiduMap.setOnMapClickListener(listener);
		// Created here but only started by startloc from onResume, and stopped in onPause, so
		// fixes arrive only while the screen is in the foreground.
		mLocClient = new LocationClient(getApplicationContext());
		et_addcomunityname = (EditText)findViewById(R.id.et_addcomunityname);
		tv_comunityaddress   = (TextView)findViewById(R.id.tv_comunityaddress);
		
		title = (TextView)findViewById(R.id.tv_titletext);
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		title.setText("添加小区");
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		btn_titleright =(Button)findViewById(R.id.btn_titleright);
		btn_titleright.setVisibility(View.VISIBLE);
		btn_titleright.setOnClickListener(this);
		btn_titleright.setText("提交");
		
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}
	//地图单击事件
	 BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
		  
		@Override
		 public void onMapClick(LatLng point) {
			 mBaiduMap.clear();
			 mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
			 lat = point.latitude + "";
			 lng = point.longitude + "";
			 // Dropping the old address means a submit made before the new lookup returns, or
			 // after it fails, is rejected instead of pairing the new coordinates with the
			 // previous place's address.
			 address = null;
			 // 反Geo搜索
			 mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(point));
		 }
		  
		  
		 @Override
		 public boolean onMapPoiClick(MapPoi poi) {
		  return false;
		 }
	 };

	/**
	 * 定位监听
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 构造定位数据
			if (location == null || mMapView == null)
				return;
			location.getLongitude();
			location.getLatitude();
			String city = location.getCity();
			String addr = location.getAddrStr();
			String street = location.getAddrStr();
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// The scan span set in startloc makes fixes repeat, so this guard keeps the map from
			// snapping back to the device position on every update.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	@Override
	public void onPause() {
		mMapView.onPause();
		mLocClient.stop();
		super.onPause();
	}
	@Override
	public void onResume() {
		mMapView.onResume();
		startloc();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		mSearch.destroy();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_titleright:
			uploadData();
			break;
		default:
			break;
		}
	}
	//开启定位
	public void startloc() {
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			// On failure address stays null from the tap, so submission stays blocked until the
			// user taps again and a lookup succeeds.
			Toast.makeText(AddComunityActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// On success the map centres on the geocoded point, and the same address string is both
		// shown to the user and sent by uploadData.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
		address = result.getAddress();
		Utils.setText(tv_comunityaddress, address);
	}
	
	/**
	 * 提交数据
	 */
	public void uploadData(){
		String name = et_addcomunityname.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			ShowToast(this, "请填写小区名称");
			return;
		}
		if(TextUtils.isEmpty(address)){
			ShowToast(this, "请点击地图选择地址");
			return;
		}
		ShowDialog(this, "正在提交数据");
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		// Whole seconds as a string; for example 12345678 ms becomes "12345". The same value is
		// both signed and sent, so it must be computed only once.
		String timestamp = System.currentTimeMillis()/1000 + "";
		// MD5 over token, timestamp and user id joined in exactly that order. The same three
		// values also go out as separate fields next to api_sign.
		String apiSign = Utils.md5(usertoken+timestamp+userId);
		
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.service.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "openVillage");
		map.put("name", name);
		map.put("address", address);
		map.put("lat", lat);
		map.put("lng", lng);
		map.put("user_id",userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		nrc.map = map;
		getServer(this,nrc);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if(flag){
			if(res!=null){
				JSONObject obj = Utils.parseFromJson((String)res);
				String result = Utils.getJsonString(obj, "done");
				if(result!=null && result.equals("true")){
					ShowToast(this, "小区添加成功，请等待审核");
					finish();
				}else if(result!=null && result.equals("false")){
					String msg = Utils.getJsonString(obj, "msg");
					if(TextUtils.isEmpty(msg)){
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
				}
			}else{
				ShowToast(this, "操作失败，请重试");
			}
		}else{
			ShowToast(this, "注册失败");
		}
	}
}
