/*
 * Shows two paged lists of the user's dates in one XListView: dates they published (MYDATE tab)
 * and dates they enrolled in (BM tab). getData and getBmData send a signed GET with a page number
 * and the type "my_publish" or "my_enroll". Each reply passes through reply(), which records the
 * tab that asked, then reaches preccess, which parses the JSON and hands it to dealData or
 * dealBmData. Each tab keeps its own list and page counter, and the adapter's list is switched
 * between them when a tab is shown.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.DateAdapter;
import com.mz.zhaiyong.bean.Date;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.DatePaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class DateMyActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener, Netcallback {

	private TextView tv_title;
	private LinearLayout ll_tback, ll_mypubsh, ll_bm, ll_nodate;
	private ImageView iv_my, iv_bm;
	private DateAdapter adapter;
	/**
	 * Published dates, kept across tab switches; page 0 replaces this list and later pages append
	 * to it.
	 */
	private ArrayList<Date> mylist = null;
	/**
	 * Enrolled dates; stays null until the BM tab gets its first successful reply, which onClick
	 * uses to decide whether to load it.
	 */
	private ArrayList<Date> bmlist = null;
	private int myindex = 0;
	private int bmindex = 0;
	private XListView lv_content;
	/**
	 * True for a pull refresh and false for a load more; it decides whether a failure clears the
	 * list or rolls the page back.
	 */
	private boolean isrefresh = true;
	private int MYDATE = 1;
	private int BM = 2;
	/**
	 * Tab currently shown. getData and getBmData also set it, so calling either one switches the
	 * shown tab.
	 */
	private int TYPE = MYDATE;
	private int replyType = MYDATE;// 当前回复所属的标签

	@Override
	void init() {
		setContentView(R.layout.activity_mydate);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("我的有约");
		ll_tback = (LinearLayout) findViewById(R.id.ll_tback);
		ll_tback.setOnClickListener(this);
		ll_mypubsh = (LinearLayout) findViewById(R.id.ll_mypubsh);
		ll_bm = (LinearLayout) findViewById(R.id.ll_bm);
		ll_mypubsh.setOnClickListener(this);
		ll_bm.setOnClickListener(this);
		lv_content = (XListView) findViewById(R.id.lv_content);
		lv_content.setXListViewListener(this);
		lv_content.setPullRefreshEnable(true);
		lv_content.setPullLoadEnable(false);
		iv_my = (ImageView) findViewById(R.id.iv_my);
		iv_bm = (ImageView) findViewById(R.id.iv_bm);
		mylist = new ArrayList<Date>();
		adapter = new DateAdapter(this, mylist);
		lv_content.setAdapter(adapter);
		// Shows the refresh header while getData below loads the first page.
		lv_content.OnRefreshing();
		ll_nodate = (LinearLayout) findViewById(R.id.ll_nodata);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception from the lookup or from starting the detail screen, such as a
				// position outside the list, is caught and printed.
				if (adapter.list.size() != 0) {
					try {
						// position 0 is the list header
						Intent intent = new Intent(DateMyActivity.this, DateDetailActivity.class);
						intent.putExtra("appoint_id", adapter.list.get(position - 1).getAppoint_id());
						intent.putExtra("date", adapter.list.get(position - 1));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
		getData();
	}

	@Override
	public void onRefresh() {
		isrefresh = true;
		if (TYPE == MYDATE) {
			myindex = 0;
			getData();
		} else {
			bmindex = 0;
			getBmData();
		}

	}

	@Override
	public void onLoadMore() {
		isrefresh = false;
		if (TYPE == MYDATE) {
			myindex++;
			getData();
		} else {
			bmindex++;
			getBmData();
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch, back included, first shows the list and hides the empty view; nodata
		// reverses this for an empty tab.
		lv_content.setVisibility(View.VISIBLE);
		ll_nodate.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.ll_mypubsh:
			TYPE = MYDATE;
			iv_my.setVisibility(View.VISIBLE);
			iv_bm.setVisibility(View.INVISIBLE);
			if (mylist.size() == 0) {
				nodata();
			} else {
				adapter.list = mylist;
				adapter.notifyDataSetChanged();
				// Load more is enabled only when the list has more than 10 items; 12 items enable
				// it and 10 do not.
				if (adapter.list.size() > 10) {
					lv_content.setPullLoadEnable(true);
				} else {
					lv_content.setPullLoadEnable(false);
				}
			}
			break;
		case R.id.ll_bm:
			TYPE = BM;
			iv_bm.setVisibility(View.VISIBLE);
			iv_my.setVisibility(View.INVISIBLE);
			// Null means the enrolled tab has never loaded, so a first load starts here; an empty
			// list means it loaded with no dates.
			if (bmlist == null) {
				lv_content.OnRefreshing();
				getBmData();
			} else {
				if (bmlist.size() == 0) {
					nodata();
				} else {
					adapter.list = bmlist;
					adapter.notifyDataSetChanged();
					if (adapter.list.size() > 10) {
						lv_content.setPullLoadEnable(true);
					} else {
						lv_content.setPullLoadEnable(false);
					}
				}
			}
			break;

		}
	}

	private void nodata() {
		lv_content.setVisibility(View.GONE);
		ll_nodate.setVisibility(View.VISIBLE);
	}

	public void getData() {
		TYPE = MYDATE;
		NetRequestConstant nrc = new NetRequestConstant();
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		// Timestamp in whole seconds, also sent as its own parameter so the server can check the
		// signature.
		String timestamp = "" + System.currentTimeMillis() / 1000;
		// request signature: md5(token + timestamp + user id)
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.appserver.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "appointment");
		map.put("act", "my");
		map.put("lat", "" + Utils.getLAT(this));
		map.put("lng", "" + Utils.getLon(this));
		map.put("page", "" + myindex);
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("type", "my_publish");
		nrc.map = map;

		// The wrapper tags the reply as MYDATE even if the user switches tab before it arrives.
		getServer(reply(MYDATE), nrc);

	}

	public void getBmData() {
		TYPE = BM;
		NetRequestConstant nrc = new NetRequestConstant();
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = "" + System.currentTimeMillis() / 1000;
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.appserver.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "appointment");
		map.put("act", "my");
		map.put("lat", "" + Utils.getLAT(this));
		map.put("lng", "" + Utils.getLon(this));
		map.put("page", "" + bmindex);
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("type", "my_enroll");
		nrc.map = map;

		getServer(reply(BM), nrc);

	}

	public void getClassfiy() {
		// Shows a loading dialog, which preccess dismisses. This request sends no user token or
		// signature and goes straight to preccess, which then uses whatever replyType the last
		// tagged reply left.
		ShowDialog(this, "正在获取数据");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.appserver.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getcate");
		map.put("type", "zy");
		nrc.map = map;
		getServer(this, nrc);
	}

	/** 回复按发出请求的标签处理，而不按当前的标签 */
	private Netcallback reply(final int type) {
		return new Netcallback() {
			@Override
			public void preccess(Object res, boolean flag) {
				// Set just before delegating, so preccess and loadMoreFailed see the tab this
				// request came from.
				replyType = type;
				DateMyActivity.this.preccess(res, flag);
			}
		};
	}

	/** 加载更多失败时下次仍取同一页 */
	private void loadMoreFailed() {
		// Failed refreshes leave the page at 0. Only a failed load more undoes the increment from
		// onLoadMore, so page 2 goes back to 1.
		if (!isrefresh) {
			if (replyType == MYDATE) {
				myindex--;
			} else {
				bmindex--;
			}
		}
	}

	@Override
	public void preccess(Object res, boolean flag) {
		// Both the refresh header and the load-more footer are stopped on every reply, whether it
		// succeeded or failed.
		dismissDialog();
		lv_content.stopRefresh();
		lv_content.stopLoadMore();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				// The string "true" in "done" means success. Any value other than "true" or
				// "false" ends here with no message and no change.
				if (result != null && result.equals("true")) {
					if (replyType == MYDATE) {
						dealData(obj);
					} else {
						dealBmData(obj);
					}
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
					// The list is cleared only when the failed refresh belongs to the tab on
					// screen, so a late reply for the other tab leaves the visible list alone.
					if (isrefresh && replyType == TYPE) {
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						lv_content.setPullLoadEnable(false);
					}
					loadMoreFailed();
				}
			} else {
				ShowToast(this, "操作失败，请重试");
				loadMoreFailed();
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
			loadMoreFailed();
		}
	}

	private void dealData(JSONObject jsonob) {
		DatePaser paser = new DatePaser();
		ArrayList<Date> templist = paser.paserResult(jsonob);
		// Page 0 replaces the whole list, so a refresh drops old rows; later pages append.
		if (myindex == 0) {
			mylist = templist;
		} else {
			mylist.addAll(templist);
		}

		if (TYPE != MYDATE) {
			return;// 另一个标签在显示，切换过来时再显示
		}
		adapter.list = mylist;
		if (adapter.list.size() > 10) {
			lv_content.setPullLoadEnable(true);
		} else {
			lv_content.setPullLoadEnable(false);
		}
		adapter.notifyDataSetChanged();
	}

	private void dealBmData(JSONObject jsonob) {
		// After this method bmlist is no longer null, which tells onClick that the tab has loaded
		// at least once.
		if (bmlist == null) {
			bmlist = new ArrayList<Date>();
		}
		DatePaser paser = new DatePaser();
		ArrayList<Date> templist = paser.paserResult(jsonob);
		if (bmindex == 0) {
			bmlist = templist;
		} else {
			bmlist.addAll(templist);
		}

		if (TYPE != BM) {
			return;// 另一个标签在显示，切换过来时再显示
		}
		adapter.list = bmlist;
		if (adapter.list.size() > 10) {
			lv_content.setPullLoadEnable(true);
		} else {
			lv_content.setPullLoadEnable(false);
		}
		adapter.notifyDataSetChanged();
	}

}
