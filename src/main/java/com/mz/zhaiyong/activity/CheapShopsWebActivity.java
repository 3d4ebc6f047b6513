/*
 * Shows a merchant's page in a WebView, using the "id" extra sent by CheapShopActivity. Links open
 * inside the same WebView, except "tel:" links, which open the dialer. The page title becomes the
 * header text, and a progress dialog covers each load. Page script can reach the activity through
 * an object named "demo"; its call posts a message that finishes the activity. The back button
 * steps through the WebView history before closing the screen.
 */
package com.mz.zhaiyong.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.Goods;

public class CheapShopsWebActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout btn_back;
	private WebView webview;
	private TextView tv_title;

	private RelativeLayout layout;
	private ImageView iv_error;// 网络异常
	private String url = null;
	@SuppressWarnings("unused")
	private ProgressDialog dialog = null; // 进度条
	private Goods goods;
	private String id;// 商户id
	/**
	 * Message 0 closes the activity; JavaInterface posts it so that finish() runs on the thread
	 * that created this Handler.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Last URL caught by shouldOverrideUrlLoading; it stays empty until a link is followed.
	 */
	private String redUrl = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	void init() {
		setContentView(R.layout.activity_web);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		layout = (RelativeLayout) findViewById(R.id.web_titlebar);
		iv_error = (ImageView) findViewById(R.id.web_error);
		id = getIntent().getStringExtra("id");
		// 加载服务器上网页
		url = "https://api.app.example/index.php?&app=bussiness&id=" + id;
		webview = (WebView) findViewById(R.id.web);
		WebSettings webSettings = webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		webview.setWebChromeClient(new mWebChromeClient());
		webview.setWebViewClient(new viewClient());
		webview.addJavascriptInterface(new JavaInterface(), "demo"); // Android后台接受JS前台传值
		webview.loadUrl(url);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			// Goes back if there is history, or if the last followed link was a merchant page.
			// redUrl is then cleared, so the merchant-link condition holds only once per followed
			// link.
			if (webview.canGoBack() || redUrl.startsWith("https://api.app.example/index.php?&app=bussiness&id=")) {
				webview.goBack();
				redUrl = "";
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}

	private class mWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			tv_title.setText(title);
		}
	}

	private class viewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			redUrl = url;
			// "tel:" is matched anywhere in the URL, not only as a prefix. Returning true means
			// this code, not the WebView, loads every other link.
			if (url.indexOf("tel:") < 0) {
				view.loadUrl(url);
			} else { // 如果用户点击了手机号电话，则直接打开拨号界面
				Phone(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The null check keeps a single dialog if onPageStarted fires again before the load
			// finishes. onPageFinished nulls it, so the next load shows a new one.
			if (dialog == null) {
				dialog = new ProgressDialog(CheapShopsWebActivity.this);
				dialog.setMessage("正在加载");
				dialog.show();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			super.onPageFinished(view, url);
		}
	}

	/**
	 * Replaces the web content with the layout and the error image.
	 */
	public void error() {
		webview.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		iv_error.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * @Title: Phone
	 * @Description: 点击拨打电话
	 * @param @param phone
	 * @return void
	 */
	public void Phone(String phone) {
		// The whole "tel:" URL becomes the dial URI, so the number is filled in on the dial screen
		// but not called.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	class JavaInterface {

		/**
		 * Called from page script as demo.onClickAndroid(); it only posts message 0 to handler.
		 */
		public void onClickAndroid() {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

}
