/*
 * Loads and lists the comments for one service whose id arrives as the Intent extra "sid". init
 * attaches an empty adapter first, then getData sends a GET request through getServer. preccess
 * receives the response and passes successful results to dealData, which swaps the parsed list
 * into the adapter.
 */
package com.mz.zhaiyong.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.WmCommonAdapter;
import com.mz.zhaiyong.bean.WmCommonBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.pub.WmCommonPaser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务评论
 */
public class ServiceCommonActivity extends BaseActivity implements View.OnClickListener, Netcallback {

	private TextView tv_title;
	private LinearLayout btn_back;
	private ListView lv_content;
	private String sid;
	private WmCommonAdapter adapter;
	/**
	 * Only the starting, empty list given to the adapter. dealData replaces the adapter's list
	 * reference, so this field stays empty afterwards.
	 */
	List<WmCommonBean> list;
	@Override
	void init() {
		setContentView(R.layout.activity_servicecommon);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("评价");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		lv_content=(ListView)findViewById(R.id.lv_content);
		list=new ArrayList<WmCommonBean>();
		adapter=new WmCommonAdapter(this, list);
		lv_content.setAdapter(adapter);
		sid=getIntent().getStringExtra("sid");
		getData();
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
	
	/**
	 * 获取评论数据
	 */
	public void getData() {
		// The progress dialog opened here is dismissed at the start of preccess, on every outcome.
		ShowDialog(this, "正在获取");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.service.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "zyservice");
		map.put("act", "getDetailcomment");
		map.put("service_id", sid);
		nrc.map = map;
		getServer(this,nrc);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					dealData(obj);
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
				}
			} else {
				ShowToast(this, "操作失败，请重试");
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}
	private void dealData(JSONObject obj) {
		WmCommonPaser paser = new WmCommonPaser();
		ArrayList<WmCommonBean> templist = paser.paserResult1(obj);
		// Replaces the reference rather than appending, so each call shows only the latest result.
		adapter.list=templist;
		adapter.notifyDataSetChanged();
	}


}
