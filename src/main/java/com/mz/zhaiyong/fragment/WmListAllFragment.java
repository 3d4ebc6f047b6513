package com.mz.zhaiyong.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.BaseActivity;
import com.mz.zhaiyong.adapter.WmOrderlistAdapter;
import com.mz.zhaiyong.bean.WmOrderBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.pub.WmOrderBeanPaser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

/**
 * Order list requested with status "all". Each response either replaces the rows on refresh or is
 * appended on load-more.
 */
@SuppressLint("ValidFragment") 
public class WmListAllFragment extends BaseFragment implements Netcallback, XListView.IXListViewListener {
	private XListView lv_wmallorder;
	private WmOrderlistAdapter adapter;
	private int index = 0;
	private boolean isrefresh = true;
	private LinearLayout ll_wmordernodata;

	public WmListAllFragment() {
		super();
	}

	private List<WmOrderBean> list = new ArrayList<WmOrderBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_wmallorderlist, null);
		initView(v);
		return v;
	}

	public void initView(View v) {
		lv_wmallorder = (XListView) v.findViewById(R.id.lv_wmallorder);
		ll_wmordernodata = (LinearLayout) v.findViewById(R.id.ll_wmordernodata);
		ll_wmordernodata.setVisibility(View.GONE);

		lv_wmallorder.setXListViewListener(this);
		lv_wmallorder.setPullRefreshEnable(true);
		lv_wmallorder.setPullLoadEnable(false);

		adapter = new WmOrderlistAdapter(getActivity(), list);
		lv_wmallorder.setAdapter(adapter);

		// Shows the refresh header for the first request. isrefresh starts true and index at 0, so
		// this response replaces the list.
		lv_wmallorder.OnRefreshing();
		getData();
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		lv_wmallorder.stopRefresh();
		// Both indicators stop before any branch, so the spinner ends on every outcome.
		lv_wmallorder.stopLoadMore();

		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				// Only the strings "true" and "false" are handled. Any other "done" value changes
				// nothing.
				if (result != null && result.equals("true")) {
					dealData(obj);
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(getActivity(), msg);
					// A failed refresh clears stale rows; a failed load-more keeps what is shown.
					if (isrefresh) {
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						lv_wmallorder.setPullLoadEnable(false);
					} else {
						index--;
					}
				}
			} else {
				ShowToast(getActivity(), "操作失败，请重试");
			}
		} else {
			if (!isrefresh) {
				index--;
			}
			ShowToast(getActivity(), "对不起，获取数据失败，请检查您的网络");
		}
	}

	private void dealData(JSONObject obj) {
		// paser the data
		WmOrderBeanPaser paser = new WmOrderBeanPaser();
		ArrayList<WmOrderBean> templist = paser.paserResult(obj);

		if (isrefresh) {
			adapter.list.clear();
			// The adapter now holds the parsed page itself, and later pages are appended to it.
			adapter.list = templist;
		} else {
			adapter.list.addAll(templist);

		}
		// A page shorter than 10 is taken as the last one, so load-more turns off. A full page of
		// 10 keeps it on.
		if (templist.size() < 10) {
			lv_wmallorder.setPullLoadEnable(false);
		} else {
			lv_wmallorder.setPullLoadEnable(true);
		}

		adapter.notifyDataSetChanged();
		// No orders at all: the empty-state view shows over the empty list, which can still be pulled
		// to refresh.
		if (adapter.list.size() == 0) {
			lv_wmallorder.setVisibility(View.VISIBLE);
			ll_wmordernodata.setVisibility(View.VISIBLE);
		} else {
			ll_wmordernodata.setVisibility(View.GONE);
		}
	}

	public void getData() {
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(BaseActivity.HttpRequestType.GET);
		nrc.requestUrl = "https://api.orders.example/index.php";
		nrc.context = getActivity();
		String usertoken = Utils.getUserToken(getActivity());
		String userId = Utils.getUserId(getActivity());
		// Seconds, not milliseconds: 1234567 ms becomes "1234". The signature and the "timestamp"
		// parameter share this string.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String apiSign = Utils.md5(usertoken + timestamp + userId);

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("app", "kcapi");
		map.put("service", "get.getOrderList");

		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("page", "" + index);
		map.put("status", "all");

		nrc.map = map;
		getServer(this, nrc);
	}

	@Override
	public void onRefresh() {
		isrefresh = true;
		// Refresh restarts from page 0 and replaces the rows.
		index = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		isrefresh = false;
		index++;
		getData();
	}

}
