/*
 * Shows one category's goods for the current neighbourhood as a paged, pull-to-refresh list, and
 * opens a goods detail screen on tap. init reads the category id from the launching intent and
 * sends the first page request. onRefresh and onLoadMore set the index and isrefresh fields before
 * calling getData. The shared callback preccess reads those same fields to decide whether a reply
 * replaces the list, extends it, or rolls the page back. dealData merges each parsed page into
 * list and turns load-more on or off.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.GoodsAdapter;
import com.mz.zhaiyong.bean.Goods;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.GoodsPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class DiliveryActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener,
Netcallback{
	
	private GoodsAdapter adapter;

	private LinearLayout btn_back,ll_dilnodata;
	
	private XListView lv_content;

	private ArrayList<Goods> list = null;
	private ArrayList<Goods> searchlist;
	private TextView title ;
	/**
	 * Zero-based page number sent as the "page" parameter; load-more raises it before the request,
	 * and a failed load-more lowers it again.
	 */
	private int index =0;
	
	/**
	 * Records whether the last request came from a refresh (true) or a load-more (false), so
	 * preccess can handle its reply the right way.
	 */
	private boolean isrefresh = true;
	
	/**
	 * Category id sent as "cateId"; init replaces the default with the intent's "pid" extra, which
	 * is null when that extra is absent.
	 */
	private String classfiyId = "0";
	
	/**
	 * 初始化
	 */
	@Override
	void init() {
		setContentView(R.layout.activity_songhuo);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		ll_dilnodata = (LinearLayout) findViewById(R.id.ll_dilnodata);
		classfiyId = getIntent().getStringExtra("pid");
		title = (TextView) findViewById(R.id.tv_titletext);
		title.setText("邻里超市");
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		// 控件初始化
		lv_content = (XListView) findViewById(R.id.lv_songhuocontent);
		lv_content.setXListViewListener(this);
		lv_content.setPullRefreshEnable(true);
		// Load-more stays off until dealData sees at least ten goods in the list.
		lv_content.setPullLoadEnable(false);
		list = new ArrayList<Goods>();
		adapter = new GoodsAdapter(this, list);
		lv_content.setAdapter(adapter);
		// Shows the refresh header for the first load; isrefresh and index already hold their
		// refresh values, so the reply is handled as a refresh.
		lv_content.OnRefreshing();
		getData();
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (adapter.list.size() == 0){
					return ;
				}
	
				try {
					Intent intent = new Intent(DiliveryActivity.this,GoodsDetailsActivity.class );
					// Position 0 is the XListView's header row, so item i is at position - 1. The try
					// block catches a tap that maps outside the list.
					intent.putExtra("goods", adapter.list.get(position - 1));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
					
			

			}
		});
		
	}
	
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		isrefresh = true;
		index = 0;
		getData();

	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		isrefresh = false;
		index++;
		getData();

	}

	/**
	 * 按钮点击事件
	 */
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
	
	public void search()
	{
		ShowDialog(this, "正在搜索");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.market.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "searchVillageGoods");
		map.put("vid", Utils.getXiaoQuId(this));
		nrc.map = map;
		getServer(this, nrc);
	}
	
	
	/**
	 * 获取商品数据
	 */
	public void getData() {
		
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.market.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getVillageGoods");
		map.put("type", "zy");
		map.put("vid", Utils.getXiaoQuId(this));
		map.put("cateId", classfiyId);
		// The page number goes out as a string, e.g. index 2 becomes "2".
		map.put("page", "" + index);
		nrc.map = map;
		getServer(this, nrc);
	}

	/**
	 * 获取分类列表
	 */
	public void getClassfiy() {
		ShowDialog(this, "正在获取数据");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.market.example/index.php";
		nrc.context = this;

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getcate");
		map.put("type", "zy");
		nrc.map = map;
		getServer(this, nrc);
	}

	/**
	 * 网络请求的回调
	 */
	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		lv_content.stopRefresh();
		lv_content.stopLoadMore();

		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				// A "done" value other than "true" or "false", or a missing one, leaves the list
				// and index as they were apart from the stopped indicators.
				if (result != null && result.equals("true")) {

					dealData(obj);
				
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);

					// A rejected refresh empties the list, while a rejected load-more keeps the
					// pages already shown and asks for the same page next time.
					if (isrefresh) {
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						
						
						lv_content.setPullLoadEnable(false);

					} else {
						index--;
					}

				}
			} else {
				ShowToast(this, "操作失败，请重试");
				// Without this decrement the next load-more would skip the page that failed, e.g.
				// index 2 falls back to 1, so the next pull asks for page 2 again.
				if (!isrefresh)
					index--;
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
			if (!isrefresh)
				index--;
		}
	}
	
	private void dealSearch(JSONObject jsonob)
	{
		GoodsPaser paser = new GoodsPaser();
		searchlist = paser.paserResult(jsonob);
		adapter.list = searchlist;
		adapter.notifyDataSetChanged();
		lv_content.setPullLoadEnable(false);
	}


	/**
	 * 处理商品数据
	 * @param jsonob
	 */
	private void dealData(JSONObject jsonob) {
		GoodsPaser paser = new GoodsPaser();
		ArrayList<Goods> templist = paser.paserResult(jsonob);

		// Page 0 replaces the list with the parsed page; clearing adapter.list first also empties
		// the old list object the adapter was bound to.
		if (index == 0) {
			adapter.list.clear();
			list = templist;
		}else{
			list.addAll(templist);
		}
		adapter.list = list;
		// The check uses the accumulated total, not the page size: a first page of 10 enables
		// load-more, and a later page of 3 gives 13, which keeps it enabled.
		if (list.size()<10) {
			lv_content.setPullLoadEnable(false);
		}else{
			lv_content.setPullLoadEnable(true);
		}
		
		adapter.notifyDataSetChanged();
		// An empty result switches to the no-data panel by hiding the list.
		if (adapter.list.size() == 0 ) {
			nodata();
		}
		
	}
	
	public void nodata(){
		lv_content.setVisibility(View.GONE);
		ll_dilnodata.setVisibility(View.VISIBLE);
	}
	
	
	
	

}
