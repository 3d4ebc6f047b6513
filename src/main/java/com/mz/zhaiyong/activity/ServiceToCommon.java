/*
 * Lets a user rate and comment on the service whose id arrives in the "service_id" extra. The
 * rating bar keeps score current, and the submit button requires a nonzero score before it posts a
 * signed setComment request. preccess closes the loading dialog, then shows the server's message
 * or a success toast and closes the screen.
 */
package com.mz.zhaiyong.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 给服务评论
 */
public class ServiceToCommon extends BaseActivity implements View.OnClickListener,
		Netcallback {
	private TextView tv_titletext;
	private LinearLayout btn_back;
	private EditText et_ttcommon;
	private RatingBar rb_wmforcommon;
	private Button btn_uploadcomm;
	/**
	 * Twice the star rating, updated on every change; 0 means not rated and blocks submission.
	 */
	private float score = 0;
	private String service_id;

	@Override
	void init() {
		setContentView(R.layout.activity_serviceforcommon);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_titletext = (TextView) findViewById(R.id.tv_titletext);
		setText(tv_titletext, "评论");
		et_ttcommon = (EditText) findViewById(R.id.et_ttcommon);
		rb_wmforcommon = (RatingBar) findViewById(R.id.rb_wmforcommon);
		btn_uploadcomm = (Button) findViewById(R.id.btn_uploadcomm);
		btn_uploadcomm.setOnClickListener(this);
		rb_wmforcommon.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Doubling maps stars onto a 0–10 scale, e.g. 3.5 stars give 7.0, which is sent as
				// "7".
				score = 2 * rating;
			}
		});
		service_id = getIntent().getStringExtra("service_id");
	}

	public void uploadCommon() {
		// Only the score is required; an empty comment is allowed.
		if (score == 0) {
			ShowToast(ServiceToCommon.this, "请评分后进行提交");
		} else {
			String common = et_ttcommon.getText().toString().trim();
			ShowDialog(ServiceToCommon.this, "正在提交评论");
			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(HttpRequestType.POST);
			nrc.requestUrl = "https://api.app-backend.example/index.php";
			nrc.context = this;
			String usertoken = Utils.getUserToken(this);
			String userId = Utils.getUserId(this);
			String timestamp = (System.currentTimeMillis() / 1000) + "";
			String apiSign = Utils.md5(usertoken + timestamp + userId);// 签名
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "zyservice");
			map.put("act", "setComment");
			map.put("user_id", userId);
			map.put("user_token", usertoken);
			map.put("api_sign", apiSign);
			map.put("timestamp", timestamp);
			map.put("service_id", service_id);
			// content is left out entirely when the text is blank rather than sent empty.
			if (!TextUtils.isEmpty(common)) {
				map.put("content", common);
			}
			// The int cast drops the fraction; half-star steps are already whole numbers after
			// doubling.
			map.put("score", (int) score + "");
			nrc.map = map;
			getServer(ServiceToCommon.this, nrc);
		}
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (null != res) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				// Any done=true reply counts as success; done values other than "true" or "false"
				// show nothing.
				if (null != result && result.equals("true")) {
					dealData(obj);
				} else if (null != result && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(ServiceToCommon.this, msg);
				}
			} else {
				ShowToast(ServiceToCommon.this, "操作失败，请重试");
			}
		} else {
			ShowToast(ServiceToCommon.this, "对不起，获取数据失败，请检查您的网络");
		}
	}

	private void dealData(JSONObject obj) {
		ShowToast(ServiceToCommon.this, "评论成功");
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_uploadcomm:
			uploadCommon();
			break;
		}
	}
}
