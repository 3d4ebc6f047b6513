/*
 * Lists a store's takeaway reviews. The store id, review count and ten-point score arrive in the
 * intent and fill the header, then getData asks the getStoreComment service for one page of
 * reviews. preccess receives the reply, and dealData parses its retval object, appends the entries
 * to the adapter and decides whether pull-to-load-more stays on. Pull refresh is off and onRefresh
 * does nothing; only onLoadMore moves index forward and fetches the next page without a dialog.
 */
package com.mz.zhaiyong.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.WmCommonAdapter;
import com.mz.zhaiyong.bean.WmCommonBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.pub.WmCommonPaser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

/**
 * 描述：外卖评论列表
 *
 */
public class WmCommonActivity extends BaseActivity implements Netcallback,
		XListView.IXListViewListener, View.OnClickListener {

	private LinearLayout btn_back;// 回退按钮
	private TextView tv_titletext;
	private RatingBar ratingbar;// 评论星级
	private TextView tv_wmcscore;// 评论分数
	private TextView tv_wmcommoncount;// 评论总数
	private XListView lv_content;// 评论
	private WmCommonAdapter adapter;// 外卖评论适配器
	private List<WmCommonBean> list = new ArrayList<WmCommonBean>();
	private String store_id;
	/**
	 * Page number sent to the server: 0 for the first request, one higher for each load-more.
	 */
	private int index = 0;

	@Override
	void init() {
		setContentView(R.layout.activity_wmcommon);
		store_id = getIntent().getStringExtra("store_id");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_titletext = (TextView) findViewById(R.id.tv_titletext);
		setText(tv_titletext, "评论");
		ratingbar = (RatingBar) findViewById(R.id.rb_wmcomlevel);
		tv_wmcscore = (TextView) findViewById(R.id.tv_wmcscore);
		tv_wmcommoncount = (TextView) findViewById(R.id.tv_wmcommoncount);
		lv_content = (XListView) findViewById(R.id.xlv_wmcomcontent);
		lv_content.setXListViewListener(this);
		lv_content.setPullRefreshEnable(false);
		// Load-more stays off until the first reply proves a full page came back.
		lv_content.setPullLoadEnable(false);
		adapter = new WmCommonAdapter(WmCommonActivity.this, list);
		lv_content.setAdapter(adapter);
		String count = getIntent().getStringExtra("commoncount");
		double level = getIntent().getDoubleExtra("level", 0);
		setText(tv_wmcscore, level + "分");
		// 十分制的分数换算成五星
		ratingbar.setRating((float) (level / 2.0));
		setText(tv_wmcommoncount, "共" + count + "条评论");
		getData(true);
	}

	@Override
	public void preccess(Object res, boolean isSuccess) {
		dismissDialog();
		// Both indicators are stopped on every reply, so the list never stays in a loading state
		// whatever the outcome.
		lv_content.stopRefresh();
		lv_content.stopLoadMore();
		if (isSuccess) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				// A done value other than "true" or "false" matches neither branch and shows
				// nothing.
				if (result != null && result.equals("true")) {
					JSONObject retval = Utils.getJsonObj(obj, "retval");
					dealData(retval);
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(WmCommonActivity.this, msg);
				}
			} else {
				ShowToast(WmCommonActivity.this, "操作失败，请重试");
			}
		} else {
			ShowToast(WmCommonActivity.this, "对不起，获取数据失败，请检查您的网络");
		}
	}

	private void dealData(JSONObject obj) {
		WmCommonPaser paser = new WmCommonPaser();
		ArrayList<WmCommonBean> templist = paser.paserResult(obj);
		adapter.list.addAll(templist);
		// A page shorter than 10 is treated as the last one: 7 entries turn load-more off, while
		// 10 keep it on for another request.
		if (templist.size() < 10) {
			lv_content.setPullLoadEnable(false);
		} else {
			lv_content.setPullLoadEnable(true);
		}
		adapter.notifyDataSetChanged();
		// Called after the adapter is notified, so the appended rows are present when it runs.
		setListViewHeightBasedOnChildren(lv_content);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, so the first load-more after the initial page 0 asks for
		// page 1.
		index++;
		getData(false);
	}

	public void getData(boolean showDialog) {
		if (showDialog) {
			ShowDialog(WmCommonActivity.this, "正在获取");
		}
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.service.example/index.php";
		nrc.context = WmCommonActivity.this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "kcapi");
		map.put("service", "get.getStoreComment");
		map.put("store_id", store_id);
		map.put("page", index + "");
		nrc.map = map;
		getServer(WmCommonActivity.this, nrc);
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

}
