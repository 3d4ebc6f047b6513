/*
 * Handles the first registration step: the user enters a phone number, and a four-digit check code
 * is generated locally and shown on screen without any network request. "Next" is allowed only
 * when the number passes Utils.checkPhone and a code has been generated. It then hands the trimmed
 * number to RegisterActivity2 as the "phone" extra. The preccess callback parses a JSON reply,
 * storing user_id when "done" is "true" and toasting the server message when it is "false".
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegisterActivity1 extends BaseActivity implements View.OnClickListener,
		Netcallback {

	private ClearEditText checkPhone;
	private TextView tv_check;
	private TextView tv_title;// 标题
	/**
	 * Zero means no code has been generated yet, because getCheckCode only returns values from
	 * 1023 to 9876 and never 0.
	 */
	private int checkCode = 0;

	private String username_str;// 用户名

	@Override
	void init() {
		setContentView(R.layout.register_one);
		checkPhone = (ClearEditText) findViewById(R.id.et_regonephone);
		tv_check = (TextView) findViewById(R.id.et_regchecknum);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("注册1/2");
		LinearLayout btn_left = (LinearLayout) findViewById(R.id.ll_tback);
		Button btn_next = (Button) findViewById(R.id.btn_regnextone);
		btn_left.setOnClickListener(this);
		Button btn_getCheckcode = (Button) findViewById(R.id.btn_getcheckcode);
		btn_getCheckcode.setOnClickListener(this);
		btn_left.setVisibility(View.VISIBLE);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_getcheckcode:// 获取验证码
			username_str = checkPhone.getText().toString().trim();
			if (username_str != null && Utils.checkPhone(username_str)) {
				checkCode = getCheckCode();
				// The code is only displayed here; nothing else in this screen sends or checks it.
				tv_check.setText(checkCode + "");
			} else {
				ShowToast(this, "请输入正确格式的电话号码");
			}
			break;
		case R.id.btn_regnextone:// 下一步
			username_str = checkPhone.getText().toString().trim();
			if (username_str != null && Utils.checkPhone(username_str)) {
				// The number is read and validated again on "Next", because the field may have
				// been edited after the code was generated.
				if (checkCode == 0) {
					ShowToast(this, "请首先获取验证码");
					return;
				}
				toNext();// 跳转下一步界面
			} else {
				ShowToast(this, "请输入正确格式的电话号码");
			}
			break;
		}
	}

	// 获取随机验证码：四位数字互不相同，首位不为0
	public int getCheckCode() {
		// Random digits are drawn until four distinct ones are collected; a zero is redrawn while
		// it would be the first digit. The loop exits on the draw after the fourth digit is added,
		// so that last draw is discarded. For example, drawing 0, 3, 7, 7, 0, 5 keeps 3, 7, 0, 5
		// and returns 3705.
		int result = 0;
		List<Integer> checklist = new ArrayList<Integer>();
		int index = 0;
		while (true) {
			int temp = (int) (Math.random() * 10);
			if (index == 0) {
				if (temp != 0) {
					checklist.add(temp);
					index++;
				} else {
					continue;
				}
			} else {
				if (index == 4) {
					result = checklist.get(0) * 1000 + checklist.get(1) * 100
							+ checklist.get(2) * 10 + checklist.get(3);
					break;
				}
				if (!checklist.contains(temp)) {
					checklist.add(temp);
					index++;
				}
			}
		}
		return result;
	}

	// 下一步，把username传给下一步界面
	public void toNext() {
		// This activity is not finished, so Back from the second step returns here with the number
		// still entered.
		Intent intent = new Intent(RegisterActivity1.this,
				RegisterActivity2.class);
		intent.putExtra("phone", username_str);
		startActivity(intent);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		// Any "done" value other than "true" or "false" is ignored without a toast, and a null res
		// on success is also silent.
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					JSONObject retval = Utils.getJsonObj(obj, "retval");
					String id = Utils.getJsonString(retval, "user_id");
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

}
