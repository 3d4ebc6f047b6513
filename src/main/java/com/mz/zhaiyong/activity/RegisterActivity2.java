/*
 * Handles the second registration step: it takes the phone number passed in the "phone" extra,
 * checks the password the user types, and POSTs a register request. The server reply comes back
 * through preccess, which closes the progress dialog opened by register(). On "done" equal to
 * "true" it stores the returned token and user id, the logged-in flag and the phone number as the
 * user name, then opens UserInfoActivity flagged as a registration and finishes. A "false" reply
 * shows the server's msg or a default message.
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

public class RegisterActivity2 extends BaseActivity implements View.OnClickListener,
		Netcallback {

	private String username_str;// 用户名
	private String password_str = null;// 用户登录密码
	private ClearEditText et_pwd;
	private TextView tv_title;
	private int checkCode = 0;
	/**
	 * Set only from the intent in init, and used both as the "tel" request field and as the saved
	 * user name.
	 */
	private String str_username;// 从第一页传进来的用户的用户名
	@Override
	void init() {
		setContentView(R.layout.register_one1);
		Intent intent = getIntent();
		str_username = intent.getStringExtra("phone");
		et_pwd = (ClearEditText) findViewById(R.id.et_regpwd);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("注册2/2");
		LinearLayout btn_left = (LinearLayout) findViewById(R.id.ll_tback);
		Button btn_next = (Button) findViewById(R.id.btn_regcomplete);
		btn_left.setOnClickListener(this);
		btn_left.setVisibility(View.VISIBLE);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_regcomplete://完成
			password_str = et_pwd.getText().toString().trim();
			// The length is measured after trimming, so " ab123 " counts as five characters and is
			// rejected.
			if (password_str != null && password_str.length() >= 6) {
				if (Utils.checkPhone(str_username)) {//验证本页保存的用户名是否还是手机号
					register();
				}else {
					ShowToast(this, "手机号码设置失败，请重新设置");
				}
			} else {
				ShowToast(this, "密码不可为空且最少为6位");
			}
			break;
		}
	}

	// 完成，上传用户名和密码，获取用户userid
	public void register() {
		// The dialog stays up until preccess runs and calls dismissDialog.
		ShowDialog(this, "正在注册");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.community.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "register");
		map.put("tel", str_username);//使用这一页保存的用户名
		// The password is sent in the request map exactly as trimmed, with no further processing
		// in this code.
		map.put("password", password_str);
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
				// Every value is stored before UserInfoActivity starts, so that screen can already
				// read the id, token and login state; finish then removes this step from the back
				// stack.
				if (result != null && result.equals("true")) {
					JSONObject retval = Utils.getJsonObj(obj, "retval");
					String id = Utils.getJsonString(retval, "user_id");
					String token = Utils.getJsonString(retval, "user_token");
					Utils.setUserToken(this, token);
					Utils.setUserId(this, id);
					Utils.setHasLogined(this, true);
					Utils.setUserName(this, str_username);//保存用户名
					ShowToast(this, "注册成功");
					Intent intent = new Intent(this, UserInfoActivity.class);
					intent.putExtra("isregister", true);
					startActivity(intent);
					finish();
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
				}
			} else {
				// A successful transport with a null body is reported as a connection problem.
				ShowToast(this, "网络连接失败，请检查网络");
			}
		} else {
			ShowToast(this, "注册失败,请检查网络");
		}
	}

}
