/*
 * Shows a web page from the "url" extra in a WebView with JavaScript on, under a fixed title taken
 * from the "title" extra. The back control steps through the WebView's own history before closing
 * the screen, and a finish button on the right of the title bar closes it at once. Links stay
 * inside the view. One ProgressDialog field is shared by the page callbacks: it is shown when a
 * load starts and is dismissed and cleared when the load finishes or fails.
 */
package com.mz.zhaiyong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.R;

/**
 * 描述：网页
 *
 */
public class WebFindPwdActivity extends Activity implements View.OnClickListener {

	private WebView webview;
	private LinearLayout btn_back;// 回退按钮
	private TextView tv_title;// 标题
	private String url;// 页面链接
	private String title;// 页面标题
	private ProgressDialog dialog;
	private String redUrl;
	private Button btn_finish;// 完成按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_titletext);
		// The shared title layout's right button is reused as the finish button by giving it the
		// iv_finish background and making it visible.
		btn_finish = (Button) findViewById(R.id.btn_titleright);
		btn_finish.setBackgroundResource(R.drawable.iv_finish);
		btn_finish.setVisibility(View.VISIBLE);
		btn_finish.setOnClickListener(this);

		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		webview = (WebView) findViewById(R.id.web);

		WebSettings webSettings = webview.getSettings();

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);

		webview.setWebChromeClient(new mWebChromeClient());
		webview.setWebViewClient(new viewClient());
		webview.loadUrl(url);
		// The chrome client here never writes tv_title, so this text stays the same for every page
		// visited.
		tv_title.setText(title);

	}

	/**
	 * Created on the main thread during construction, so a what-0 message shows its "key" string
	 * as a toast there.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String key = msg.getData().getString("key");
				// 发送到webview的内容，显示一个提示框。
				Toast.makeText(WebFindPwdActivity.this, key, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

		;
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			// Back walks the in-view history first: after following two links it takes two presses
			// to return to the first page and a third to close.
			if (webview.canGoBack()) {
				webview.goBack();
			} else {

				finish();
			}

			break;
		// Closes straight away, whatever history the WebView holds.
		case R.id.btn_titleright:

			finish();

			break;

		default:
			break;
		}
	}

	private class mWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Only the default behaviour runs, so page titles never replace the title from the
			// intent.
			super.onReceivedTitle(view, title);

		}
	}

	class JavaInterface {
		public void onClickAndroid(int types, String keys) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			Bundle data = new Bundle();
			data.putString("key", keys);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}// JavaInterface

	private class viewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading here keeps navigation in this WebView; the address is
			// also kept in redUrl.
			redUrl = url;
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Clearing the field lets the next onPageStarted show a new dialog.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// The null check stops a redirect from opening a second dialog over the first.
			if (dialog == null) {
				dialog = new ProgressDialog(WebFindPwdActivity.this);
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
