/*
 * Opens a goods detail page inside a WebView with JavaScript on. init reads the Goods passed under
 * "goods" and builds a server address that carries the user id, the stored cookie and the encoded
 * goods path as returl. A progress dialog stays up until loading finishes. Links stay inside the
 * WebView and the last one is kept in redUrl for the back button. Page script can call
 * onClickAndroid through the object registered as "demo", which posts a message so the handler
 * closes the screen.
 */
package com.mz.zhaiyong.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.Goods;
import com.mz.zhaiyong.pub.Utils;

import java.net.URLEncoder;

/**
 * 商品详情页面
 */
public class GoodsDetailsWebActivity extends BaseActivity implements
		View.OnClickListener{
	private WebView webview;
	private LinearLayout btn_back;
	private String recurl = null;
	private ProgressDialog dialog = null;
	private Goods goods;
	private TextView tv_title;
	private String redUrl;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	void init() {
		setContentView(R.layout.activity_web);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_title=(TextView)findViewById(R.id.tv_titletext);
		goods= (Goods) this.getIntent().getSerializableExtra("goods");
		if(goods!=null){
			// The inner path is encoded because it travels as the value of a single query
			// parameter; for goods id 12 the ?, & and = of the path for id=12 are escaped.
			String returl = URLEncoder.encode("index.php?app=goods&id="+goods.getId());  
			recurl = "https://api.shop.example/index.php?app=api&act=retUrl&uid="+Utils.getUserId(this)+"&sid="+Utils.getCookie(this)+"&returl="+returl;
		}
		webview=(WebView)findViewById(R.id.web);
		WebSettings webSettings = webview.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webview.setWebChromeClient(new mWebChromeClient());
        webview.setWebViewClient(new WebViewClient(){     
			@Override
			public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {
					// Every link is loaded in this WebView rather than handed to another app, and
					// its address is kept for the back button.
					redUrl=url;
					mWebView.loadUrl(url);
				return true;
			}
			

        });
        //向js注册一个名字为demo的对象  
        webview.addJavascriptInterface(new JavaInterface(), "demo");
        webview.loadUrl(recurl);
		dialog=new ProgressDialog(this);
		dialog.setMessage("正在加载");
		dialog.show();

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			// Goes back while there is history, or when the last link was the server redirect
			// address; otherwise the screen closes.
			if(webview.canGoBack()||(redUrl!=null&&redUrl.startsWith("https://api.shop.example/index.php?app=api&act=retUrl"))){
				webview.goBack();
			}else{
				this.finish();
			}
			break;

		default:
			break;
		}
	}

	private class mWebChromeClient extends WebChromeClient { 
		@Override 
		public void onProgressChanged(WebView view, int newProgress) {
			// The dialog closes only once loading reports 100 percent.
			if(newProgress==100){
				dialog.dismiss();
			}
			super.onProgressChanged(view, newProgress); 
		} 

		@Override 
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			tv_title.setText(title);
		}
	}
	
	/** 
	 * js 通信接口 
	 */  
	class JavaInterface {  

	    public void onClickAndroid() {
	    	// Page script calls this off the main thread, so the finish is posted to the handler
	    	// instead of being called directly.
	    	Message msg=handler.obtainMessage();
	    	msg.what=0;
	    	handler.sendMessage(msg);
	    }  
	}  
	Handler handler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				GoodsDetailsWebActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	boolean falg=true;
}
