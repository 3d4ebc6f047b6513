/*
 * Lists doctors with pull-to-refresh. initView sets up the XListView with refresh on and load-more
 * off, binds an adapter whose list is still null, starts the refreshing state and fetches once.
 * Each pull calls onRefresh and then getDoc. preccess stops the header and footer animations
 * whatever the outcome, and on success replaces both the list field and the adapter's list.
 * Tapping a row opens the detail screen with that Doctor as the "doc" extra.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.DocAdapter;
import com.mz.zhaiyong.bean.Doctor;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.DocPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

/**
 * 医生列表页
 */
public class HospitalActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener, Netcallback, AdapterView.OnItemClickListener {
	private TextView title;
	private XListView lv_content;
	DocAdapter adapter;
	/**
	 * Stays null until the first successful reply. It is shared with the adapter so taps index the
	 * same data that is shown.
	 */
	List<Doctor> list = null;

	@Override
	void init() {
		setContentView(R.layout.activity_hospital);

		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_titletext);
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		title.setText("医生咨询");
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		lv_content = (XListView) findViewById(R.id.lv_hospital);
		lv_content.setXListViewListener(this);
		lv_content.setPullRefreshEnable(true);
		lv_content.setPullLoadEnable(false);
		adapter = new DocAdapter(this, list);
		lv_content.setAdapter(adapter);
		lv_content.setOnItemClickListener(this);
		lv_content.OnRefreshing();
		getDoc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		}
	}

	/**
	 * 获取医生列表数据
	 */
	private void getDoc() {
		// No dialog is shown here. Progress is shown by the list's refresh state, which preccess
		// stops.
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.app.example/index.php";
		nrc.context = this;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = "" + System.currentTimeMillis() / 1000;
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getDoctorList");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		nrc.map = map;
		getServer(this, nrc);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		// Both animations are stopped before the reply is looked at, so the header never stays
		// spinning after a failure or an unparsed reply.
		lv_content.stopRefresh();
		lv_content.stopLoadMore();
		if (flag) {
			if (null != res) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (null != result && result.equals("true")) {
					DocPaser paser = new DocPaser();
					list = paser.paserResult(obj);
					// The adapter's list field is reassigned directly rather than copied, so the
					// adapter and the list field point to the same list.
					adapter.list = list;
					adapter.notifyDataSetChanged();

				} else if (null != result && result.equals("false")) {
					String msg;
					msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
				}
			} else {
				ShowToast(this, "操作失败，请重试");
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}

	@Override
	public void onRefresh() {
		getDoc();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, HospitalDetailActivity.class);
		// XListView puts its header at position 0, so the first doctor is at position 1 and index
		// 0. A tap before the first successful load finds list still null.
		intent.putExtra("doc", list.get(position - 1));
		startActivity(intent);
	}
}
