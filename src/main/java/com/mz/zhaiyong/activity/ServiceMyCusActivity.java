/*
 * Lists the customers who booked the signed-in user's services. The request carries the user id,
 * token, a timestamp in seconds and an md5 signature built from them, and goes out through
 * getServer. preccess checks the response's "done" field and passes successes to dealData.
 * dealData shows either the list or an empty-state message. Unlike the comment screen, no progress
 * dialog is shown while loading.
 */
package com.mz.zhaiyong.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.MyServiceCusAdapter;
import com.mz.zhaiyong.bean.MyCusBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的客户
 */
public class ServiceMyCusActivity extends BaseActivity implements
		View.OnClickListener, Netcallback {

	private TextView tv_title;
	private LinearLayout btn_back;
	private ListView lv_content;
	private MyServiceCusAdapter adapter;
	private List<MyCusBean> list;
	private TextView tv_nodate;

	@Override
	void init() {
		// Reuses the comment screen's layout, which supplies both lv_content and tv_nodate.
		setContentView(R.layout.activity_servicecommon);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("我的客户");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		lv_content = (ListView) findViewById(R.id.lv_content);
		list = new ArrayList<MyCusBean>();
		adapter = new MyServiceCusAdapter(this, list);
		lv_content.setAdapter(adapter);
		tv_nodate=(TextView)findViewById(R.id.tv_nodate);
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
	 * 获取预约我的服务的客户
	 */
	public void getData() {
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.service.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "zyservice");
		map.put("act", "myService");
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		// The time is whole seconds as a string. For example, 12345678 ms gives "12345".
		String timestamp = "" + System.currentTimeMillis() / 1000;
		// The signature covers token, timestamp and user id in that order. The same timestamp
		// string is also sent as "timestamp", so both come from one value.
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		nrc.map = map;
		getServer(this, nrc);
	}

	@Override
	public void preccess(Object res, boolean flag) {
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
		MyCusBean bean = new MyCusBean();
		ArrayList<MyCusBean> templist = bean.paserResult(obj);
		// A null or empty result hides the list and shows the message. The adapter keeps whatever
		// rows it held before.
		if (templist!=null&&templist.size()>0) {
			tv_nodate.setVisibility(View.GONE);
			lv_content.setVisibility(View.VISIBLE);
			adapter.list = templist;
			adapter.notifyDataSetChanged();
		} else {
			tv_nodate.setVisibility(View.VISIBLE);
			tv_nodate.setText("暂时没有用户预约您的服务");
			lv_content.setVisibility(View.GONE);
		}
		
	}

}
