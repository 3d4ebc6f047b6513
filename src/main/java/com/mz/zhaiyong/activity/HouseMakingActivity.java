/*
 * Shows a pull-to-refresh list of housekeeping entries for the user's city and dials an entry's
 * phone number when it is tapped. init builds the views and requests page 0. onRefresh and
 * onLoadMore set the page index and the isrefresh flag before calling getData, and preccess
 * handles each reply, either passing the parsed page to dealData or showing the empty view. The
 * isrefresh flag, set before every request, decides whether dealData replaces or appends to the
 * adapter's rows.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.HouseMakingAdapter;
import com.mz.zhaiyong.bean.HouseMaking;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.HouseMakingPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class HouseMakingActivity extends BaseActivity implements AdapterView.OnItemClickListener,Netcallback,View.OnClickListener, XListView.IXListViewListener{
	private XListView lv_content;
	private LinearLayout btn_back;
	private TextView tv_title,tv_nodView;
	private List<HouseMaking> list = new ArrayList<HouseMaking>();
	private HouseMakingAdapter adapter = null;
	/**
	 * Zero-based page number sent as "page"; onRefresh resets it to 0 and onLoadMore increments it
	 * before each request.
	 */
	private int index = 0;
	/**
	 * True when the next reply should replace the rows on screen, false when it should be appended
	 * to them.
	 */
	private boolean isrefresh = true;
	@Override
	void init() {
		setContentView(R.layout.activity_housemaking);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_nodView = (TextView) findViewById(R.id.tv_hmnodata);
		tv_title.setText("家政服务");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		
		lv_content = (XListView) findViewById(R.id.lv_housemaking);
		lv_content.setXListViewListener(this);
		lv_content.setPullRefreshEnable(true);
		// Load-more stays off until a full page has arrived; dealData turns it on.
		lv_content.setPullLoadEnable(false);
		list = new ArrayList<HouseMaking>();
		adapter = new HouseMakingAdapter(list, HouseMakingActivity.this);
		lv_content.setAdapter(adapter);
		lv_content.setOnItemClickListener(this);
		// Shows the refreshing header while the first request, started by getData below, is in
		// flight.
		lv_content.OnRefreshing();
		
		getData();
	}
	
	public void callPhone(String strMobile) {  
	    // ACTION_CALL places the call directly instead of opening the dialer with the number
	    // filled in.
	    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ strMobile));  
	    startActivity(intent);  
	} 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(adapter.list.size() != 0){
			// A click on the header gives position 0 and a click on the footer gives a position
			// past the end, so get throws; the exception is caught and nothing is dialed.
			try {
				// position is offset by one for the list header
				callPhone(adapter.list.get(position-1).getPhone());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void getData(){
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.service.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "housekeeping");
		map.put("cityId", Utils.getCityId(this));
		map.put("page", index+"");
		nrc.map = map;
		getServer(this, nrc);
	}
	@Override
	public void preccess(Object res, boolean flag) {
		// Both indicators are stopped before anything else, so neither spinner stays visible after
		// a failed or empty reply.
		lv_content.stopRefresh();
		lv_content.stopLoadMore();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				// A "done" value that is missing or other than "true" or "false" leaves the list
				// unchanged and shows no message.
				if ((null != result) && result.equals("true")) {
					dealData(obj);
				} else if ((null != result) && result.equals("false")) {
					nodata();
				}
			} else {
				ShowToast(HouseMakingActivity.this, "对不起，获取数据失败，请检查您的网络");
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}
	private void nodata(){
		lv_content.setVisibility(View.GONE);
		tv_nodView.setVisibility(View.VISIBLE);
	}
	private void dealData(JSONObject obj) {
		HouseMakingPaser paser = new HouseMakingPaser();
		list = paser.paserResult(obj);
		// On refresh the adapter takes the parsed list object itself, so the list field and
		// adapter.list share it until the next page arrives.
		if(isrefresh){
			adapter.list.clear();
			adapter.list = list;
		}else{
			adapter.list.addAll(list);	
		}
		// Ten rows count as a full page: a page of 10 enables load-more for page index+1, while a
		// page of 7 marks the end and disables it.
		if(list.size()<10){
			lv_content.setPullLoadEnable(false);
		}else{
			lv_content.setPullLoadEnable(true);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		isrefresh = true;
		// Page 0 is requested again and its rows replace every page loaded so far.
		index = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		isrefresh = false;
		index++;	
		getData();			
	}

}
