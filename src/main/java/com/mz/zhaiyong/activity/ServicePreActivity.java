/*
 * Lets the user book a service identified by the "sid" extra, after confirming their phone with an
 * SMS code. The get-code button sends a signed getMsg request. Once the server confirms it, a
 * Timer ticks once a second, and a Handler counts the button label down from 90 before unlocking
 * it again. The book button checks the form and posts a signed appointment request. Both requests
 * report back through the single preccess callback, which tells them apart using the command
 * field.
 */
package com.mz.zhaiyong.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ServicePreActivity extends BaseActivity implements
		View.OnClickListener, Netcallback {

	private TextView tv_title;
	private LinearLayout btn_back;
	private Button btn_getcode, btn_pre;
	private EditText tv_telphone, tv_code, tv_teltime, et_name;
	private Timer timer;
	/**
	 * This is true while a code request is pending or the countdown is running. While it is true,
	 * the get-code button does nothing.
	 */
	private boolean flag = false;
	/**
	 * Seconds left on the countdown. The timer task changes it and the handler reads and resets
	 * it.
	 */
	private int recLen = 90;

	/**
	 * Records which request was sent last, so preccess knows whether a reply answers CODE or
	 * UPLOAD.
	 */
	private String command = null;
	private String CODE = "code";
	private String UPLOAD = "upload";
	private String sid;

	TimerTask task = createTask();

	// 每秒倒计时一次，并通知界面刷新
	private TimerTask createTask() {
		return new TimerTask() {
			public void run() {
				// This runs on the Timer's thread. The label is changed only through the handler's
				// message, not here.
				recLen--;
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 更新时间
				btn_getcode.setText(recLen + "秒后可重新获取");
				// The label is set before this check. When recLen reaches -1, after 91 ticks, the
				// label is reset, so the negative value is overwritten at once.
				if (recLen < 0) {
					timer.cancel(); // 退出计时器
					flag = false;
					btn_getcode.setText("点击获取验证码");
					recLen = 90;
					// A TimerTask that has been scheduled cannot be scheduled again, so a new one
					// is prepared for the next countdown.
					task = createTask();
				}
				break;
			}
		}
	};

	@Override
	void init() {
		setContentView(R.layout.activity_servicepre);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("登记预约");

		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);

		et_name = (EditText) findViewById(R.id.et_name);
		tv_telphone = (EditText) findViewById(R.id.tv_telphone);
		tv_teltime = (EditText) findViewById(R.id.tv_teltime);
		tv_code = (EditText) findViewById(R.id.tv_code);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		btn_pre = (Button) findViewById(R.id.btn_pre);
		btn_getcode.setOnClickListener(this);
		btn_pre.setOnClickListener(this);
		sid = getIntent().getStringExtra("sid");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_getcode:
			if (!flag) {
				// A Timer cannot schedule tasks after cancel, so each new code request gets its
				// own Timer.
				timer = new Timer();
				// getcode returns false when the phone number is invalid, which leaves the button
				// usable.
				flag = getcode();
			}

			break;
		case R.id.btn_pre:
			put();
			break;
		}

	}

	/**
	 * The fields are checked in this order: phone, name, service time, then code. The first
	 * failure shows a toast and stops the request.
	 */
	public void put() {
		String phone = tv_telphone.getText().toString().trim();
		if (!Utils.checkPhone(phone)) {
			ShowToast(this, "请输入正确的手机号码");
			return;
		}

		String name = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ShowToast(this, "请输入姓名");
			return;
		}

		String time = tv_teltime.getText().toString().trim();
		if (TextUtils.isEmpty(time)) {
			ShowToast(this, "请输入服务介绍");
			return;
		}

		String str_code = tv_code.getText().toString().trim();
		if (TextUtils.isEmpty(str_code)) {
			ShowToast(this, "请输入验证码");
			return;
		}

		// command is set only after the form passes every check.
		command = UPLOAD;
		ShowDialog(this, "正在预约");
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String apiSign = Utils.md5(usertoken + timestamp + userId);

		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.homeservice.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "zyservice");
		map.put("act", "appointment");
		map.put("sid", sid);
		map.put("code", str_code);
		map.put("phone_mob", phone + "");
		map.put("user_name", name + "");
		map.put("service_time", time);
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		nrc.map = map;

		getServer(this, nrc);
	}

	// 返回是否已发出获取验证码的请求
	private boolean getcode() {
		// command is set before the phone check, so it reads CODE even when no request goes out.
		command = CODE;
		String phone = tv_telphone.getText().toString().trim();
		if (!Utils.checkPhone(phone)) {
			ShowToast(this, "请输入正确的手机号码");
			return false;
		}
		ShowDialog(this, "正在获取验证码，请稍等");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.homeservice.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		map.put("app", "zyservice");
		map.put("act", "getMsg");
		map.put("phone_mob", phone);
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		nrc.map = map;

		getServer(this, nrc);
		// True means only that the request was sent. Whether the SMS went out is decided later in
		// preccess.
		return true;

	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		// For a code reply, the guard is cleared first so any failure lets the user ask again.
		// Only a confirmed send sets it back to true. The parameter flag shadows the field, which
		// is why the field is written as this.flag.
		if (command.equals(CODE)) {
			// 验证码未发出时可重新获取
			this.flag = false;
		}
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					// 处理数据
					if (command.equals(CODE)) {
						ShowToast(this, "验证码已发送到手机上,请注意查收");
						this.flag = true;
						if (timer != null) {
							// The countdown starts one second after a confirmed send and repeats
							// every second.
							timer.schedule(task, 1000, 1000);
						}
					} else {
						// Any successful reply that is not a code reply is treated as a completed
						// booking.
						dealData(obj);
					}

				} else if (result != null && result.equals("false")) {

					// If the server sends no message, the generic failure text is used instead.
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
		// The reply's content is not read: any "done" true closes the screen after the toast.
		ShowToast(this, "预约成功");
		finish();
	}

}
