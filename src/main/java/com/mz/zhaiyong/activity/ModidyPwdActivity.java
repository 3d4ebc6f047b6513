/*
 * Lets the user change their password. Both fields are trimmed and checked, then a signed POST
 * (act setPassword) goes out through getServer, and the reply arrives in preccess. On success the
 * stored password is cleared, the login flag is reset, the login screen opens and a "logout"
 * broadcast is sent so that MainActivity finishes too.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModidyPwdActivity extends BaseActivity implements View.OnClickListener, Netcallback{

	private ClearEditText et_oldpwd;
	private ClearEditText et_newpwd;
	private TextView tv_title;

	@Override
	void init() {
		setContentView(R.layout.input_data);
		et_oldpwd = (ClearEditText) findViewById(R.id.et_regxingming);
		et_newpwd = (ClearEditText) findViewById(R.id.et_regemail);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("修改密码");
		Button btn_next = (Button) findViewById(R.id.btn_inputcomplete);
		btn_next.setOnClickListener(this);
		LinearLayout btn_left = (LinearLayout) findViewById(R.id.ll_tback);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_inputcomplete:
			// Each password must be non-empty and at least 6 characters after trimming, e.g. "
			// abc12 " becomes "abc12", which has 5 characters and is refused with a toast.
			String oldPwd = et_oldpwd.getText().toString().trim();
			String newPwd = et_newpwd.getText().toString().trim();
			if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6) {
				ShowToast(this, "请填写原密码，长度为6-20位");
				return;
			}
			if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwd) || newPwd.length() < 6) {
				ShowToast(this, "请填写新密码，长度为6-20位");
				return;
			}
			setInfo(oldPwd, newPwd);
			break;
		}
		
	}

	

	public void setInfo(String oldPwd, String newPwd){
		// This progress dialog is closed at the start of preccess, whatever the outcome.
		ShowDialog(this, "正在修改密码");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.service.example/index.php";
		nrc.context = this;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);

		String timestamp = "" + System.currentTimeMillis() / 1000;
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "setPassword");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		// Signed like the other calls: md5 of user token, timestamp in seconds and user id, joined
		// with no separator.
		map.put("api_sign",
				Utils.md5(usertoken + timestamp + userId));
		map.put("timestamp", timestamp);
		
		map.put("old_password", oldPwd);
		map.put("new_password", newPwd);
		nrc.map = map;
		getServer(this, nrc);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj,
						"done");
				if (result != null && result.equals("true")) {
					ShowToast(this, "密码修改成功");
					// The saved password and login flag are cleared before LoginActivity opens, so
					// the user must log in again with the new password.
					Utils.setPwd(this, "");
					Utils.setHasLogined(this, false);
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					Intent logoutIntent = new Intent("logout");
					this.sendBroadcast(logoutIntent);
					finish();
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
				}
			} else {
				ShowToast(this, "密码修改失败");
			}

		} else {
			ShowToast(this, "设置失败");
		}

	}
}
