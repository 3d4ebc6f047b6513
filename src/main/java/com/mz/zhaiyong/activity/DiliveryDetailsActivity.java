/*
 * Shows a goods detail screen for the "id" passed in the starting intent, with a visible back
 * control that finishes it. getData() posts a getGoodsDetail request for that id, and preccess()
 * logs the raw reply. It reports a failed request, a null body or a server "false" as a toast, and
 * does nothing else on success.
 */
package com.mz.zhaiyong.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DiliveryDetailsActivity extends BaseActivity implements
		View.OnClickListener, Netcallback {
	private String id;
	private TextView tv_title;

	@Override
	void init() {
		setContentView(R.layout.activity_diliverydetails);
		// The id is read once here, and getData() sends it as the request's id parameter.
		id = getIntent().getStringExtra("id");
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("商品详情");
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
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

	private void getData() {
		ShowDialog(this, "正在获取详情");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.market.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getGoodsDetail");
		map.put("id", this.id);
		nrc.map = map;
		getServer(this, nrc);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (res != null) {
				Log.i("info", (String) res);
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {

				} else {
					// Only an explicit "false" shows the server's msg, or a default text if msg is
					// empty; any other non-"true" value shows nothing.
					if (result != null && result.equals("false")) {
						String msg = Utils.getJsonString(obj, "msg");
						if (TextUtils.isEmpty(msg)) {
							msg = "操作失败，请重试";
						}
						ShowToast(this, msg);
					}
				}
			} else {
				// A null body shows the same network message as a failed request.
				ShowToast(this, "对不起，获取数据失败，请检查您的网络");
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}
}
