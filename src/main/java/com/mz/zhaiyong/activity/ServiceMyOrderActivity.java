/*
 * Loads the signed-in user's appointments from the server and shows them in a list, or a no-data
 * text when nothing comes back. init builds the views, binds the adapter to an empty list and
 * calls getData. getData opens a progress dialog and sends a signed GET through getServer. The
 * reply arrives in preccess, which closes the dialog, checks the "done" field, and either passes
 * the JSON to dealData or shows a toast.
 */
package com.mz.zhaiyong.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.MyServiceOrderAdapter;
import com.mz.zhaiyong.bean.ServiceBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.ServiceBeanPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceMyOrderActivity extends BaseActivity implements
		View.OnClickListener, Netcallback {

	private TextView tv_title;
	private LinearLayout btn_back;

	private ListView lv_content;
	private String sid;
	private TextView tv_nodate;
	private MyServiceOrderAdapter adapter;
	private List<ServiceBean> list;

	@Override
	void init() {
		setContentView(R.layout.activity_servicecommon);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("我的预约");

		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);

		lv_content = (ListView) findViewById(R.id.lv_content);

		list = new ArrayList<ServiceBean>();
		// The adapter starts out empty. dealData later replaces its list, so the empty list only
		// covers the time before the first reply.
		adapter = new MyServiceOrderAdapter(this, list);
		lv_content.setAdapter(adapter);
		sid = getIntent().getStringExtra("sid");
		tv_nodate = (TextView) findViewById(R.id.tv_nodate);

		getData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		}

	}

	/**
	 * The request is signed with the stored token and user id and also carries the current
	 * longitude and latitude.
	 */
	public void getData() {
		ShowDialog(this, "正在获取");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.homeservice.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "zyservice");
		map.put("act", "myAppoint");
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		// The timestamp is in whole seconds: 1234567 ms becomes "1234". The same string goes into
		// the signature and into the "timestamp" parameter, so the two always match.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		// api_sign is md5 of token, then timestamp, then user id, joined in that order. For token
		// "t", timestamp "1234" and id "7", it hashes "t12347".
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("lng", Utils.getLon(this));
		map.put("lat", Utils.getLAT(this));
		nrc.map = map;

		getServer(this, nrc);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					// 处理数据
					dealData(obj);

				} else if (result != null && result.equals("false")) {

					String msg = Utils.getJsonString(obj, "msg");
					// If the server sends no message, a generic failure text is shown so the toast
					// is never empty.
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
		ServiceBeanPaser paser = new ServiceBeanPaser();
		ArrayList<ServiceBean> templist = paser.paserResult(obj);
		// A null or empty parse result both switch to the no-data text and hide the list.
		if (templist != null && templist.size() > 0) {
			tv_nodate.setVisibility(View.GONE);
			lv_content.setVisibility(View.VISIBLE);
			// The adapter's list is replaced rather than added to, so each reply fully replaces
			// what is shown.
			adapter.list = templist;
			adapter.notifyDataSetChanged();
		} else {
			tv_nodate.setVisibility(View.VISIBLE);
			lv_content.setVisibility(View.GONE);
		}

	}

}
