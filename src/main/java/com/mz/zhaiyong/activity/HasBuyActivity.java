/*
 * Shows the signed-in user's purchased orders. init inflates the layout, and setupView wires the
 * title bar and then calls getData, which shows a progress dialog and sends a signed GET request
 * through getServer with this activity as the callback. The reply arrives in preccess, which
 * closes the dialog and passes a "done" value of "true" to dealData. dealData parses the orders,
 * binds them to the list and opens a detail screen on tap, or switches to the empty-state layout
 * when no orders come back.
 */
package com.mz.zhaiyong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.MyOrderAdapter;
import com.mz.zhaiyong.bean.MyOrder;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.MyOrderPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 已买到的宝贝
 */

public class HasBuyActivity extends BaseActivity implements Netcallback, View.OnClickListener {

	private ListView lv_content;
	private LinearLayout ll_myorderhasdata;
	private LinearLayout ll_myordernodata;
	private LinearLayout btn_back;
	private TextView tv_title;

	@Override
	void init() {
		setContentView(R.layout.activity_myorder);
		setupView();
	}

	@SuppressLint("CutPasteId") public void setupView() {
		lv_content = (ListView) findViewById(R.id.lv_myordercontent);
		ll_myorderhasdata = (LinearLayout) findViewById(R.id.ll_myorderhasdata);
		ll_myordernodata = (LinearLayout) findViewById(R.id.ll_myordernodata);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);

		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("已买到的宝贝");
		// The request starts only after every view is looked up, because the reply handler writes
		// to lv_content and both layouts.
		getData();
	}

	public void noData() {
		ll_myorderhasdata.setVisibility(View.GONE);
		ll_myordernodata.setVisibility(View.VISIBLE);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (null != res) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (null != result && result.equals("true")) {
					dealData(obj);
				} else if (null != result && result.equals("false")) {
					String msg;
					msg = Utils.getJsonString(obj, "msg");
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

		MyOrderPaser paser = new MyOrderPaser();
		// The list is final so the click listener indexes the same list the adapter shows. A plain
		// ListView has no header row, so position maps directly to the list index.
		final ArrayList<MyOrder> list = paser.paserResult(obj);
		if (list.size() > 0) {
			MyOrderAdapter adapter = new MyOrderAdapter(HasBuyActivity.this, list);
			lv_content.setAdapter(adapter);
			lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						Intent intent = new Intent(HasBuyActivity.this, MyOrderDetailActivity.class);
						intent.putExtra("order", list.get(position));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// An empty parse result hides the data layout and shows the empty-state layout, the
			// same swap that noData performs.
			ll_myorderhasdata.setVisibility(View.GONE);
			ll_myordernodata.setVisibility(View.VISIBLE);
		}

	}

	public void getData() {
		ShowDialog(this, "正在提交");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.app.example/index.php";
		nrc.context = this;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		// Milliseconds are cut down to whole seconds by integer division, so 1234567 ms becomes
		// "1234".
		String timestamp = "" + System.currentTimeMillis() / 1000;
		// The signature is the MD5 of token, timestamp and user id joined in that order. The same
		// timestamp string is also sent, so both must come from this one variable.
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "buyerGoods");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		nrc.map = map;
		getServer(this, nrc);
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
}
