/*
 * Hosts the main tab screen, with three tabs backed by HomeActivity, MoreActivity and
 * PersonnalActivity. A bottom RadioGroup switches between them, and each check swaps the buttons'
 * icons and text colour before it selects the matching tab tag. On creation the activity also
 * starts a version check, stores the measured tab host height, sets up the RongIM chat client and
 * connects it with a cached or freshly fetched token. A receiver registered in onCreate and
 * removed in onDestroy lets other screens jump to the second tab or close this activity; the
 * password screen's "logout" broadcast relies on it.
 */
package com.mz.zhaiyong.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.baidu.location.LocationClient;
import com.mz.zhaiyong.R;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.UpdateManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener, RongIM.UserInfoProvider {

	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_MESSAGE = "message";
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static boolean isForeground = false;

	private TabHost mHost;
	private RadioGroup radioderGroup;
	private RadioButton btn0;
	private RadioButton btn1;
	private RadioButton btn3;
	private Drawable d_one_p;
	private Drawable d_one;
	private Drawable d_two_p;
	private Drawable d_two;
	private Drawable d_three_p;
	private Drawable d_three;
	private Drawable d_four_p;
	private Drawable d_four;

	private LocationClient mLocClient;

	/**
	 * Held so onCreate starts the version check at most once per activity instance; it is never
	 * cleared afterwards.
	 */
	private UpdateVersion updateTask = null;
	/**
	 * The installed version code as text, e.g. 3 becomes "3".
	 */
	private String versioncode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		// Permits everything in this thread's StrictMode policy, so blocking disk or network work
		// done on the UI thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The tags "ONE", "TWO" and "FOUR" are the keys onCheckedChanged passes to
		// setCurrentTabByTag, so renaming one here needs the same change there.
		mHost = getTabHost();
		mHost.addTab(mHost
				.newTabSpec("ONE")
				.setIndicator("ONE")
				.setContent(
						new Intent(this, HomeActivity.class)));
		mHost.addTab(mHost
				.newTabSpec("TWO")
				.setIndicator("TWO")
				.setContent(new Intent(this, MoreActivity.class)));
		mHost.addTab(mHost
				.newTabSpec("FOUR")
				.setIndicator("FOUR")
				.setContent(new Intent(this, PersonnalActivity.class)));

		// Must run before the first check below, because onCheckedChanged and resetBut read these
		// drawables.
		initDrawable();

		radioderGroup = (RadioGroup) this.findViewById(R.id.main_radio);
		radioderGroup.setOnCheckedChangeListener(this);

		btn0 = (RadioButton) findViewById(R.id.radio_button0);
		btn1 = (RadioButton) findViewById(R.id.radio_button1);
		btn3 = (RadioButton) findViewById(R.id.radio_button3);

		mLocClient = new LocationClient(getApplicationContext());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("toperson");
		intentFilter.addAction("logout");
		intentFilter.addAction("tomore");
		registerReceiver(receiver, intentFilter);

		// Checking the first button fires onCheckedChanged, which highlights it and shows the
		// "ONE" tab; it comes after the listener and the button lookups so both are ready.
		radioderGroup.check(R.id.radio_button0);

		
		versioncode = "" + getVersioncode();
		if (updateTask == null) {
			// The task does its request off the UI thread and handles the reply in onPostExecute.
			updateTask = new UpdateVersion();
			updateTask.execute();
		}


		// Both specs are UNSPECIFIED with size 0, so measure reports the height the tab host wants
		// rather than one bounded by a parent; that height is stored through Utils.saveHeight.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		 mHost.measure(w, h);
		int height =mHost.getMeasuredHeight();
		Utils.saveHeight(MainActivity.this,height);
		
		
		// The RongIM client is initialised first, then private conversations get only image and
		// camera input extensions, and this activity is registered as the source of user names and
		// avatars through getUserInfo.
		RongIM.init(this);
		RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, new InputProvider.ExtendProvider[]{new ImageInputProvider(RongContext.getInstance()), new CameraInputProvider(RongContext.getInstance())});

		RongIM.getInstance();
		RongIM.setUserInfoProvider(this, true);

		// Connects last, once init and the user info provider are in place.
		RegRM();
	}

	/**
	 * Loads a plain icon and a _p icon for each tab; the _p one marks the selected button.
	 */
	public void initDrawable() {
		d_one_p = getResources().getDrawable(R.drawable.tab_one_p);
		d_one = getResources().getDrawable(R.drawable.tab_one);
		d_two_p = getResources().getDrawable(R.drawable.tab_two_p);
		d_two = getResources().getDrawable(R.drawable.tab_two);
		d_three_p = getResources().getDrawable(R.drawable.tab_three_p);
		d_three = getResources().getDrawable(R.drawable.tab_three);
		d_four_p = getResources().getDrawable(R.drawable.tab_four_p);
		d_four = getResources().getDrawable(R.drawable.tab_four);
	}
	/**
	 * Returns the installed package's versionCode, or 1 if the lookup throws
	 * NameNotFoundException.
	 */
	private int getVersioncode() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo;
		int version = 1;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			resetBut();
			btn0.setTextColor(getResources().getColor(R.color.black));
			btn0.setCompoundDrawablesWithIntrinsicBounds(null, d_one_p, null,
					null);
			mHost.setCurrentTabByTag("ONE");
			break;
		case R.id.radio_button1:
			resetBut();
			btn1.setCompoundDrawablesWithIntrinsicBounds(null, d_two_p, null,
					null);
			btn1.setTextColor(getResources().getColor(R.color.black));
			mHost.setCurrentTabByTag("TWO");
			break;
		case R.id.radio_button3:
			resetBut();
			btn3.setCompoundDrawablesWithIntrinsicBounds(null, d_four_p, null,
					null);
			btn3.setTextColor(getResources().getColor(R.color.black));
			mHost.setCurrentTabByTag("FOUR");
			break;
		}

	}

	/**
	 * Restores all three buttons to the plain icon and the text_bottom colour; the icon goes in
	 * the top slot (second argument) with null for the other sides.
	 */
	public void resetBut() {
		btn0.setCompoundDrawablesWithIntrinsicBounds(null, d_one, null, null);
		btn0.setTextColor(getResources().getColor(R.color.text_bottom));
		btn1.setCompoundDrawablesWithIntrinsicBounds(null, d_two, null, null);
		btn1.setTextColor(getResources().getColor(R.color.text_bottom));
		btn3.setCompoundDrawablesWithIntrinsicBounds(null, d_four, null, null);
		btn3.setTextColor(getResources().getColor(R.color.text_bottom));
	}

	/**
	 * "tomore" goes through radioderGroup.check, so the normal switch in onCheckedChanged runs,
	 * and "logout" closes this activity, for example after a password change.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("tomore")) {
				radioderGroup.check(R.id.radio_button1);
			} else if (action != null && action.equals("logout")) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Uses the token saved by Utils.setRMtoken when there is one; a null or empty value starts
	 * GetToken instead, which saves a token and connects once the server replies.
	 */
	public void RegRM() {
		String token = Utils.GetRMtoken(MainActivity.this);
		if (!TextUtils.isEmpty(token)) {
			Connect(token);
		} else {
			new GetToken().execute();
		}
	}

	/**
	 * Success and error are ignored; only a rejected token starts a new GetToken, which stores a
	 * fresh token and calls back into this method.
	 */
	public void Connect(String token) {
		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onSuccess(String userId) {
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}

			@Override
			public void onTokenIncorrect() {
				new GetToken().execute();
			}
		});
	}

	@Override
	public UserInfo getUserInfo(String userId) {
		UserInfo info = null;
		String username = null;
		String path = null;
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(BaseActivity.HttpRequestType.GET);
		nrc.requestUrl = "https://api.service.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "appointment");
		map.put("act", "getToUser");
		map.put("id", userId);
		nrc.map = map;
		String result = NetUtil.httpGet(nrc);

		try {
			JSONObject obj = Utils.parseFromJson(result);
			String re = Utils.getJsonString(obj, "done");
			if (re != null && re.equals("true")) {
				JSONObject ret = Utils.getJsonObj(obj,
						"retval");
				username = Utils.getJsonString(ret, "user_name");
				path = Utils.getJsonString(ret, "file_path");
			}
			info = new UserInfo(userId, username, Uri.parse(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Fetches a chat token, signing the request with md5 of user token, timestamp and user id
	 * joined with no separator: token "t", timestamp "12345" and id "7" give md5("t123457").
	 */
	class GetToken extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(BaseActivity.HttpRequestType.GET);
			nrc.requestUrl = "https://api.service.example/index.php";
			nrc.context = MainActivity.this;
			Map<String, Object> map = new HashMap<String, Object>();

			String usertoken = Utils.getUserToken(MainActivity.this);
			String userId = Utils.getUserId(MainActivity.this);

			// Whole seconds since the epoch as text, e.g. 12345678 ms becomes "12345".
			String timestamp = "" + System.currentTimeMillis() / 1000;
			String apiSign = Utils.md5(usertoken + timestamp + userId);

			map.put("app", "appointment");
			map.put("act", "getToken");
			map.put("user_id", userId);
			map.put("user_token", usertoken);
			map.put("api_sign", apiSign);
			map.put("timestamp", timestamp);

			nrc.map = map;
			return NetUtil.httpGet(nrc);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply, or a done other than "true", stores no token and makes no connection
			// attempt.
			if (result != null) {

				try {
					JSONObject obj = Utils.parseFromJson(result);
					String re = Utils.getJsonString(obj,
							"done");
					if (re != null && re.equals("true")) {
						String token = Utils.getJsonString(
								Utils.getJsonObj(obj,
										"retval"),
								"token");
						// The token is cached before connecting, so the next RegRM can skip this
						// request.
						Utils.setRMtoken(MainActivity.this, token);
						Connect(token);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Sends the installed version code (act version); when retval.is_new is true, it hands
	 * download_url to UpdateManager to offer the update. A null reply or a parse failure shows
	 * nothing.
	 */
	class UpdateVersion extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(BaseActivity.HttpRequestType.GET);
			nrc.requestUrl = "https://api.service.example/index.php";
			nrc.context = MainActivity.this;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "api");
			map.put("act", "version");
			map.put("code", "" + getVersioncode());

			nrc.map = map;
			return NetUtil.httpGet(nrc);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {

				try {
					JSONObject obj = Utils.parseFromJson(result);
					String re = Utils.getJsonString(obj,
							"done");
					if (re != null && re.equals("true")) {
						JSONObject ret = Utils.getJsonObj(obj,
								"retval");

						boolean is_new = Utils.getJsonBoolean(ret, "is_new");
						
						if (is_new) {
							String dowString = Utils.getJsonString(ret,
									"download_url");
							UpdateManager manager = new UpdateManager(
									MainActivity.this, dowString);
							manager.checkUpdateInfo();
							
						}
						
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

}
