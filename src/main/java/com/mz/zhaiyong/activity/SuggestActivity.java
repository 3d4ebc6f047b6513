/*
 * Collects a text suggestion and posts it to the server. The upload button runs upload, which
 * either refuses blank text or shows a progress dialog and sends a POST with this activity as the
 * Netcallback. preccess then closes the dialog and reports the result, and it finishes the screen
 * only on success.
 */
package com.mz.zhaiyong.activity;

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

import org.json.JSONObject;

public class SuggestActivity extends BaseActivity implements Netcallback
{
	
	private EditText suggest;
	
	
	@Override
	void init()
	{
		setContentView(R.layout.activity_suggest);
		((TextView) findViewById(R.id.tv_titletext)).setText("改进建议");
		LinearLayout llback = (LinearLayout) findViewById(R.id.ll_tback);
		llback.setVisibility(View.VISIBLE);
		llback.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		Button btn = (Button)findViewById(R.id.btn_uploadsuggest);
		btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				upload();
			}
		});
		
		suggest = (EditText)findViewById(R.id.et_suggest);
		
	}
	
	
	
	private void upload()
	{
		// The text is trimmed first, so input made only of spaces counts as empty and is refused
		// with a toast, and no request is sent.
		String content = suggest.getText().toString().trim();
		if (content != null && !content.equals(""))
		{
			// This dialog is closed at the top of preccess, whatever the outcome.
			ShowDialog(this,"提交建议");
			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(HttpRequestType.POST);
			nrc.requestUrl = "https://api.residence.example/index.php";
			nrc.context = this;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "api");
			map.put("act", "suggest");
			map.put("content", content);
			nrc.map = map;
			getServer(this, nrc);
		} else
		{
			ShowToast(this, "建议不可为空");
		}
	}
	
	
	
	
	
	@Override
	public void preccess(Object res, boolean flag)
	{
		// The dialog is dismissed before any branch, so a failed or unexpected reply never leaves
		// it on screen.
		dismissDialog();
		if (flag)
		{
			if (res != null)
			{
				JSONObject obj = Utils.parseFromJson((String) res);
				
				// 处理数据
				String result = Utils.getJsonString(obj, "done");
				// Only an explicit "true" thanks the user and closes the screen. On "false" the
				// typed text stays for another try, and any other "done" value gives no visible
				// response.
				if (result != null && result.equals("true"))
				{
					ShowToast(this, "意见建议已提交成功，谢谢您对安居的支持");
					finish();
				} else if (result != null && result.equals("false"))
				{
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg))
					{
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
				}
			} else
			{
				ShowToast(this, "操作失败，请重试");
			}
		} else
		{
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}

}
