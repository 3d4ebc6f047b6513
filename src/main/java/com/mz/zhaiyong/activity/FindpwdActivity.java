/*
 * Resets a forgotten password with two server calls that share one preccess callback. Requesting a
 * code sets command to CODE and sends the phone number; on success a 90-second countdown starts,
 * driven by a Timer that posts to the main-thread handler. Submitting sets command to UPLOAD and
 * posts the code, the new password and the phone. The flag field blocks further code requests
 * while one is pending or the countdown is running, and preccess uses command to tell which
 * request a reply belongs to.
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

public class FindpwdActivity extends BaseActivity  implements Netcallback,View.OnClickListener{

	private EditText et_phone,et_newpwd,et_code;
	private Button btn_getCode,btn_upload;
	private TextView tv_title;
	private LinearLayout btn_back;
	/**
	 * Seconds left in the countdown; it is reset to 90 before each run and decremented once per
	 * second by the timer task.
	 */
	private int recLen = 90;
	Timer timer = null;
	private boolean flag=false;
	private String command = null,phone,pwd,code;
	private String CODE = "code";
	private String UPLOAD = "upload";
	
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs on the main thread, where the button text may be changed. With recLen
			// starting at 90 the first tick shows 89, and once it reaches -1 after 91 ticks the
			// timer is cancelled, flag is cleared and the prompt text is restored.
			switch (msg.what) {
			case 1:
				btn_getCode.setText(recLen+"秒后可重新获取");
				if (recLen < 0) {
					timer.cancel();
					flag=false;
					btn_getCode.setText("点击获取验证码");
				} 	
				break;
			}
		}
	};

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			recLen--;
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	@Override
	void init() {
		setContentView(R.layout.activity_findpwd);
		tv_title=(TextView)findViewById(R.id.tv_titletext);
		tv_title.setText("找回密码");
		btn_back=(LinearLayout)findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		et_phone=(EditText)findViewById(R.id.et_findpwdusearname);
		et_newpwd=(EditText)findViewById(R.id.et_findpwdpwd);
		et_code=(EditText)findViewById(R.id.et_findpwdcode);
		btn_getCode=(Button)findViewById(R.id.btn_getcode);

		btn_upload=(Button)findViewById(R.id.btn_findpwdup);
		btn_upload.setOnClickListener(this);
		btn_getCode.setOnClickListener(this);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		// Clearing flag before looking at the result lets the user ask again after any failed code
		// request; a success sets it back straight away.
		if(command.equals(CODE)){//验证码未发出时可重新获取
			this.flag=false;
		}
		if(flag){//网络请求成功
			if(res!=null){
				JSONObject obj=Utils.parseFromJson((String)res);
				String result = Utils.getJsonString(obj, "done");
				if(result != null && result.equals("true")){//成功
					if(command.equals(CODE)){
						this.ShowToast(this, "验证码已发送到手机上");
						//开始倒计时，倒计时结束前不可重新获取
						this.flag=true;
						if(timer!=null){
							// a TimerTask can only be scheduled once, so each countdown needs a fresh one
							recLen = 90;
							task = new TimerTask() {
								@Override
								public void run() {
									recLen--;
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								}
							};
							// The first tick comes after one second and then every second, on the
							// Timer created in onClick.
							timer.schedule(task, 1000, 1000);
						}
					}else if(command.equals(UPLOAD)){
						this.ShowToast(this, "您已成功修改密码，请登录");
					    this.finish();
					}
				}else if(result != null && result.equals("false")){//失败
					String msg = Utils.getJsonString(obj, "msg");
					if(TextUtils.isEmpty(msg)){
						msg = "操作失败，请重试";
					}
					this.ShowToast(this, msg);
				}
			}else{//数据异常
				this.ShowToast(this, "操作失败，请重试");
			}

		}else{//网络请求失败
			this.ShowToast(this, "注册失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			this.finish();
			break;
		case R.id.btn_getcode:
			// A new Timer is made for each request, since a cancelled Timer cannot schedule again;
			// flag is set here already so a double tap cannot send two requests before the reply
			// arrives.
			if(!flag){
				timer=new Timer();
			    flag=true;
				this.getcode();
			}
			break;
		case R.id.btn_findpwdup:
			this.upload();
			break;

		default:
			break;
		}
	}
	/**
	 * Checks run in the order code, phone, password, and each stops with its own toast; the
	 * password must be at least 6 characters after trimming.
	 */
	private void upload() {
		code=et_code.getText().toString().trim();
		if(TextUtils.isEmpty(code)){
			this.ShowToast(this, "请输入验证码");
			return;
		}
		phone = et_phone.getText().toString().trim();
		if(!Utils.checkPhone(phone)){
			this.ShowToast(this, "请输入正确的手机号码");
			return;
		}

		pwd = et_newpwd.getText().toString().trim();
		if(TextUtils.isEmpty(pwd)||pwd.length()<6){
			this.ShowToast(this, "密码长度为6位以上");
			return;
		}
		command = UPLOAD;
		ShowDialog(this,"请稍等，正在修改密码");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(BaseActivity.HttpRequestType.POST);
		nrc.requestUrl="https://api.shop.example/index.php";
		nrc.context=this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "checkCodeForFindPassword");
		map.put("code", code);
		map.put("new_password", pwd);
		map.put("phone", phone);
		nrc.map=map;
		this.getServer(this, nrc);
	}
	private void getcode() {
		command = CODE;
		phone = et_phone.getText().toString().trim();
		if(!Utils.checkPhone(phone)){
			this.ShowToast(this, "请输入正确的手机号码");
			flag=false;
			return;
		}
		ShowDialog(this,"正在获取验证码，请稍等");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(BaseActivity.HttpRequestType.POST);
		nrc.requestUrl="https://api.shop.example/index.php";
		nrc.context=this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "sendMsgForFindPassword");
		map.put("phone", phone);
		nrc.map=map;
		this.getServer(this, nrc);
		
	}
}
