/*
 * Logs a user in with a phone number and password, stores the account details the server returns,
 * registers a push alias and opens MainActivity. init fills the fields with the saved name and
 * password, login checks them locally and posts the request, and preccess handles the reply. On
 * success setAlias queues a message on mHandler, whose handleMessage calls
 * JPushInterface.setAliasAndTags. mAliasCallback receives the outcome and, on code 6002 while
 * connected, queues the same message again a minute later.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.ExampleUtil;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,Netcallback {

	private Button btn_login;
	private ClearEditText et_username,et_password;
	private TextView tv_findpwd,tv_register;
	
	/**
	 * Hold the values last read from the fields; preccess saves them after a successful login, so
	 * login must set them before sending the request.
	 */
	private String username_str,password_str;
	/**
	 * The what code for mHandler messages that carry the alias string in obj.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	@Override
	void init() {
		setContentView(R.layout.activity_login);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_username = (ClearEditText) findViewById(R.id.et_username);
		et_password = (ClearEditText) findViewById(R.id.et_password);
		tv_findpwd = (TextView) findViewById(R.id.tv_login_forget);
		tv_register = (TextView) findViewById(R.id.tv_login_register);
		
		tv_register.setOnClickListener(this);
		tv_findpwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		
		// Prefilled from what the previous successful login stored, so a returning user only has
		// to tap login.
		username_str = Utils.getUserName(this);
		password_str = Utils.getPwd(this);
		setText(et_username, username_str);
		setText(et_password, password_str);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_login_register:
			intent = new Intent(this,RegisterActivity1.class);
			startActivity(intent);
			break;
		case R.id.tv_login_forget:
			intent = new Intent(this,FindpwdActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void login(){
		username_str = et_username.getText().toString().trim();
		password_str = et_password.getText().toString().trim();
		// The trimmed number must pass checkPhone before the password is checked; each failed
		// check shows its own toast and no request is sent.
		if(username_str != null && Utils.checkPhone(username_str)){
			// Length is counted after trimming, so five characters padded with spaces are refused.
			if(password_str != null && password_str.length() >= 6){
				// dismissDialog is the first step of preccess, so this dialog closes for every
				// outcome.
				ShowDialog(LoginActivity.this, "正在登录");
				NetRequestConstant nrc = new NetRequestConstant();
				nrc.setType(HttpRequestType.POST);
				nrc.requestUrl = "https://api.service.example/index.php";
				nrc.context = this;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("app", "api");
				map.put("act","applogin");
				map.put("tel", username_str);
				map.put("password", password_str);
				nrc.map = map;
				getServer(this, nrc);
			}else{
				ShowToast(LoginActivity.this, "密码不可为空且最少为6位");
			}
		}else{
			ShowToast(LoginActivity.this, "请填入正确格式的手机号码");
		}
		
	}
	
	public void intoTabMain(){
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if ((null != result) && result.equals("true")) {
					// The user id, token and store flags read from retval are all saved before
					// setAlias and intoTabMain run.
					JSONObject retval = Utils.getJsonObj(obj, "retval");
					String id = Utils.getJsonString(retval, "user_id");
					String user_token = Utils.getJsonString(retval, "user_token");
					boolean has = Utils.getJsonBoolean(retval, "has_store");
					Utils.setUserId(this, id);
					Utils.setUserToken(this, user_token);
					// Marks the account as logged in and no longer on its first login, and saves
					// the credentials that init prefills the next time.
					Utils.setFirstLogin(this, false);
					Utils.setHasLogined(this, true);
					Utils.setUserName(this, username_str);
					Utils.setPwd(this, password_str);	
					Utils.setHasStore(this, has);
					boolean hasKc = Utils.getJsonBoolean(retval, "has_kc");
					Utils.setKC(this, hasKc);
					
					setAlias(id);
					intoTabMain();
				} else if ((null != result) && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					// The server's msg is shown when present; an empty or missing one falls back
					// to a generic retry message.
					if(TextUtils.isEmpty(msg)){
						msg = "操作失败，请重试";
					}
					ShowToast(LoginActivity.this, msg);
				}
			} else {
				ShowToast(LoginActivity.this, "操作失败，请重试");
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}
	
	public void dealCookie(JSONObject obj){
		String cookie = Utils.getJsonString(Utils.getJsonObj(obj, "cookies"),"value");
		Utils.setCookie(this, cookie);		
	}
	
	private void setAlias(String alias){
        // An empty id, or one that isValidTagAndAlias rejects, is skipped: no alias is registered,
        // but login still goes on to MainActivity.
        if (TextUtils.isEmpty(alias)) {           
            return;
        }
        if (! ExampleUtil.isValidTagAndAlias(alias)) {
            return;
        }
        
        // The alias is set through the handler rather than directly, so the first attempt and any
        // delayed retry take the same path.
        mHandler.sendMessage(
        		mHandler.obtainMessage(MSG_SET_ALIAS, alias));

    }
	
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
           
            switch (code) {
            // Code 0 ends the chain and queues no retry.
            case 0:                
                break;

            // This is the only code that is retried; without a connection at that moment no retry
            // is queued, and the alias stays unset until a later login.
            case 6002:    
                // retry setting the alias after a minute when the network is available
                if (ExampleUtil.isConnected(getApplicationContext())) {
                	mHandler.sendMessageDelayed(
                			mHandler.obtainMessage(MSG_SET_ALIAS, alias), 60 * 1000);                
                }
                break;
            // Any other code is dropped without a retry.
            default:
                String logs = "Failed with errorCode = " + code;
                break;
            }

        }

    };
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Created as a field, so it is bound to the main thread that constructs the activity, and both
     * immediate and delayed alias messages are handled there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SET_ALIAS:
               
                // The alias comes from msg.obj and tags are passed as null; the result is reported
                // to mAliasCallback.
                JPushInterface.setAliasAndTags(getApplicationContext(),
                        (String) msg.obj,
                        null,
                        mAliasCallback);
                break;
            default:
                
            }
        }
    };
}
