/*
 * Registration screen: tapping the button reads and trims four fields, and register checks them in
 * a fixed order, showing only the first rule that fails. Valid input is posted to the server with
 * a time-based token. preccess turns the reply into a stored user id or an error toast, and the
 * screen stays open after success; only the back row closes it.
 */
package com.mz.zhaiyong.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, Netcallback {
    private Button btn_register;
    private EditText et_username, et_password, et_email, et_secpwd;
    private TextView tv_title;
    /**
     * Trimmed copies of the inputs, refreshed on every register tap so that register always checks
     * the current text.
     */
    private String username_str, password_str, email_str, secpwd;

    @Override
    void init() {
        setContentView(R.layout.activity_register);
        tv_title = (TextView) findViewById(R.id.tv_titletext);
        et_username = (EditText) findViewById(R.id.et_regusername);
        et_password = (EditText) findViewById(R.id.et_regpassword);
        et_secpwd = (EditText) findViewById(R.id.et_secpassword);
        et_email = (EditText) findViewById(R.id.et_regemail);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        tv_title.setText("注册");
        LinearLayout btn_left = (LinearLayout) findViewById(R.id.ll_tback);
        btn_left.setOnClickListener(this);
        btn_left.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_tback:
                finish();
                break;
            case R.id.btn_register:
                username_str = et_username.getText().toString().trim();
                password_str = et_password.getText().toString().trim();
                email_str = et_email.getText().toString().trim();
                secpwd = et_secpwd.getText().toString().trim();
                register();
                break;
            default:
                break;
        }
    }

    /**
     * Checks in this order: username of at least 6 characters, password of at least 6,
     * confirmation equal to the password, email accepted by Utils.checkEmail. For example,
     * "abcdef" / "secret" / "secreT" fails the third check and never reaches the email check.
     */
    public void register() {
        if (username_str == null
                || (username_str != null && username_str.length() < 6)) {
            ShowToast(this, "用户名不可为空且最少为6位");
        } else if (password_str == null
                || (password_str != null && password_str.length() < 6)) {
            ShowToast(this, "密码不可为空且最少为6位");
        } else if (secpwd == null || (secpwd != null && !secpwd.equals(password_str))) {
            ShowToast(this, "两次密码输入不一致");
        } else if (username_str == null
                || (Utils.checkEmail(email_str) == false)) {
            ShowToast(this, "请输入正确格式的email地址");
        } else {
            ShowDialog(this, "正在注册");
            NetRequestConstant nrc = new NetRequestConstant();
            nrc.setType((HttpRequestType.POST));
            nrc.requestUrl = "https://api.app.example/index.php";
            nrc.context = this;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("app", "member");
            map.put("act", "mobileRegister");
            map.put("user_name", username_str);
            map.put("password", password_str);
            map.put("email", email_str);
            // One seconds value feeds both _time and the token, so the two always agree.
            long time = System.currentTimeMillis() / 1000;
            map.put("_time", time + "");
            // Request token: md5 of the timestamp plus a shared salt
            map.put("token", Utils.md5(time + "TOKEN_SALT_PLACEHOLDER"));
            nrc.map = map;
            getServer(this, nrc);
        }

    }

    /**
     * A successful reply stores retval.user_id through Utils.setUserId and shows a toast, without
     * closing the screen. A transport success with a null body shows nothing, and a failed request
     * shows a generic message.
     */
    @Override
    public void preccess(Object res, boolean flag) {
        dismissDialog();
        if (flag) {
            if (res != null) {
                JSONObject obj = Utils.parseFromJson((String) res);
                String result = Utils.getJsonString(obj, "done");
                if (result != null && result.equals("true")) {
                    JSONObject ret = Utils.getJsonObj(obj, "retval");
                    String id = Utils.getJsonString(ret, "user_id");
                    Utils.setUserId(this, id);
                    ShowToast(this, "注册成功");
                } else if (result != null && result.equals("false")) {
                    String msg = Utils.getJsonString(obj, "msg");
                    if (TextUtils.isEmpty(msg)) {
                        msg = "操作失败，请重试";
                    }
                    ShowToast(this, msg);
                }
            }
        } else {
            ShowToast(this, "注册失败");
        }
    }

    /**
     * Looks only at the last character after each edit and deletes it if it is '#'. For example,
     * typing "ab#" leaves "ab", while a '#' pasted into the middle of the text stays.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        public void afterTextChanged(Editable s) {

            if (s.length() > 0) {
                int pos = s.length() - 1;
                char c = s.charAt(pos);
                // 判断字符是否满足规定要求
                if (c == '#') {
                    s.delete(pos, pos + 1);
                    // 提示语
                    Toast.makeText(RegisterActivity.this, "不允许输入汉字",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
