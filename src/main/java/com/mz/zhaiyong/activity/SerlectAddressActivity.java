/*
 * Lets the user pick a point on a Baidu map and returns its coordinates and reverse-geocoded
 * address to the calling activity. init sets up the map at zoom 19, the location client and the
 * geocoder. onResume starts location updates that draw the user's position and center the map
 * once, and onPause stops them. A map tap places a marker, stores the tapped coordinates and
 * starts an asynchronous reverse geocode whose callback fills address. The done button returns
 * whatever address, lat and lng hold at that moment, so address is null if no tap has happened or
 * its lookup has not yet succeeded.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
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
import com.mz.zhaiyong.pub.Utils;

public class SerlectAddressActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener{

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView title;
	private TextView tv_comunityaddress;
	private Button btn_titleright;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Set to false after the first fix, so only that fix moves the camera; later fixes just update
	 * the location marker.
	 */
	private boolean isFirstLoc = true;
	private GeoCoder mSearch = null;
	/**
	 * Null until a reverse geocode succeeds for the latest tap, and returned as it stands by the
	 * done button.
	 */
	private String address = null;
	private String lat;
	private String lng;
	@Override
	void init() {
		setContentView(R.layout.activity_selectaddress);
		mMapView=(MapView) findViewById(R.id.bcmapView);
		mBaiduMap = mMapView.getMap();
		// 设置地图缩放级别
		MapStatus mMapStatus = new MapStatus.Builder().zoom(19.0f).build();  
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus); 
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		// Required so that setMyLocationData in the location listener draws the current position
		// on the map.
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMapClickListener(listener);
		mLocClient = new LocationClient(getApplicationContext());
		tv_comunityaddress=(TextView) findViewById(R.id.tv_comunityaddress);
		title=(TextView) findViewById(R.id.tv_titletext);
		LinearLayout btn_back=(LinearLayout) findViewById(R.id.ll_tback);
		title.setText("选择地址");
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		btn_titleright=(Button)findViewById(R.id.btn_titleright);
		btn_titleright.setVisibility(View.VISIBLE);
		btn_titleright.setOnClickListener(this);
		btn_titleright.setText("完成");
		// Reverse geocode results come back through this activity's onGetReverseGeoCodeResult.
		mSearch = GeoCoder.newInstance(); 
		mSearch.setOnGetGeoCodeResultListener(this);
	}
	
	
	@Override
	public void onPause() {
		mMapView.onPause();
		// Stopping the client here and restarting it in onResume keeps the one-second updates
		// running only while the screen is visible.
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
			this.finish();
			break;
		case R.id.btn_titleright:
			// Extras may be null: lat and lng until the first tap, and address until a reverse
			// lookup for the latest tap succeeds.
			Intent  intent = new Intent();
			intent.putExtra("address", address);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			setResult(RESULT_OK, intent); 
			finish();
			break;
		default:
			break;
		}		
	}
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			String add = "";
			String city = "定位失败";
			double lon = location.getLongitude();
			double lat = location.getLatitude();
		
			// The location marker uses a fixed direction of 100, and its accuracy circle takes the
			// radius of the fix.
			MyLocationData locData = new MyLocationData.Builder()
                     .accuracy(location.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(100).latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
			if (location.getAddrStr() == null) {
				add = "定位失败";
			} else {
				if (location.getCity() != null) {
					city = location.getCity();
				}
				add = location.getAddrStr();
			}
			
			mBaiduMap.setMyLocationData(locData);
			// Centers on the first fix only, so the user can pan away to pick a point without
			// being pulled back every second.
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
	public void startloc() {
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms in bd09ll coordinates, with address data and high-accuracy
		// mode.
		option.setScanSpan(1000);
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
	    /**
	     * 地图单击事件回调函数
	     * @param point 点击的地理坐标
	     */
	    public void onMapClick(LatLng point) {
	    	// Clearing first keeps only one tapped marker on the map.
	    	mBaiduMap.clear();
	    	mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
	    	// Coordinates are kept as decimal strings, for example 31.2304 becomes "31.2304".
	    	// address is dropped here and filled only later, in onGetReverseGeoCodeResult.
	    	lat = point.latitude + "";
	    	lng = point.longitude + "";
	    	address = null;
			// The lookup is asynchronous, so until onGetReverseGeoCodeResult runs, the done button
			// returns the new coordinates with a null address.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()  
                    .location(point));
	    }
	    /**
	     * 地图内 Poi 单击事件回调函数
	     * @param poi 点击的 poi 信息
	     */
	    public boolean onMapPoiClick(MapPoi poi) {

	    // Returning false means POI taps are not handled here, so they set no point.
	    return false;

	    }

	};


	/**
	 * Left empty because this activity issues only reverse geocode requests.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}


	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On failure, address stays null from the tap, so the returned result carries coordinates
		// but no address.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(SerlectAddressActivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
		}else{
			// Recenters the map on the geocoder's location, then stores and shows the address
			// text.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			address = result.getAddress();
			Utils.setText(tv_comunityaddress, address);
		}
		
		
	}
}
