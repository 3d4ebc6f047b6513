/*
 * Shows the web page given by the url and title extras inside the app. Its WebViewClient keeps
 * every followed link in this WebView. It shows one loading dialog from page start until the page
 * finishes or fails, then clears the field so the next navigation gets a new dialog. The back
 * button closes the screen rather than stepping back through web history.
 */
package com.mz.zhaiyong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;

/**
 * 描述：网页，标题由调用者传入(extra title)，链接为 extra url
 *
 */
public class Web1Activity extends Activity implements View.OnClickListener {

	private WebView webview;
	private LinearLayout btn_back;// 回退按钮
	private TextView tv_title;// 标题
	private String url;// 页面链接
	/**
	 * Non-null only while a page load is shown as in progress.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText(getIntent().getStringExtra("title"));
		url = getIntent().getStringExtra("url");
		webview = (WebView) findViewById(R.id.web);

		WebSettings webSettings = webview.getSettings();
		// The WebView stores no passwords or form data, and zoom is off.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);

		webview.setWebViewClient(new viewClient());
		// 点评的链接可能为空
		if (!TextUtils.isEmpty(url)) {
			webview.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;

		default:
			break;
		}
	}

	private class viewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Redirects can start several loads in a row; the null check keeps them to a single
			// dialog.
			if (dialog == null) {
				dialog = new ProgressDialog(Web1Activity.this);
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

}
