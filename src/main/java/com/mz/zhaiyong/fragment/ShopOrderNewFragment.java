package com.mz.zhaiyong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.BaseActivity;
import com.mz.zhaiyong.activity.MyOrderDetailActivity;
import com.mz.zhaiyong.adapter.SalerOrderAdapter;
import com.mz.zhaiyong.bean.MyOrder;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.MyOrderPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

/**
 * Pull-to-refresh list of the seller's orders requested with type "pending". Each page either
 * replaces or extends the rows shown.
 */
public class ShopOrderNewFragment extends BaseFragment implements Netcallback, XListView.IXListViewListener {
	private XListView lv_wmallorder;
	private SalerOrderAdapter adapter;
	private ArrayList<MyOrder> list;
	private int index = 0;
	private boolean isrefresh = true;
	private LinearLayout ll_wmordernodata;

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
		// Load-more stays off until a response brings the shown list to at least 10 orders.
		lv_wmallorder.setPullLoadEnable(false);
		list = new ArrayList<MyOrder>();
		adapter = new SalerOrderAdapter(getActivity(), list);
		lv_wmallorder.setAdapter(adapter);
		lv_wmallorder.setAdapter(adapter);
		// Shows the refresh header for the first request. isrefresh starts true and index at 0, so
		// this response replaces the list.
		lv_wmallorder.OnRefreshing();
		getData();
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		// Both indicators stop before any branch, so the spinner ends on success, server error and
		// network failure alike.
		lv_wmallorder.stopRefresh();
		lv_wmallorder.stopLoadMore();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				// Only the strings "true" and "false" are handled. A missing or other "done" value
				// changes nothing and shows no message.
				if (result != null && result.equals("true")) {
					dealData(obj);
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(getActivity(), msg);
					// A failed refresh clears stale rows; a failed load-more keeps the rows
					// already shown.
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

	public void getData() {
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(BaseActivity.HttpRequestType.GET);
		nrc.requestUrl = "https://api.orders.example/index.php";
		nrc.context = getActivity();
		String usertoken = Utils.getUserToken(getActivity());
		String userId = Utils.getUserId(getActivity());
		// Seconds, not milliseconds: 1234567 ms becomes "1234". The signature and the "timestamp"
		// parameter must use this same string.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String apiSign = Utils.md5(usertoken + timestamp + userId);

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("app", "api");
		map.put("act", "getSellerOrderList");

		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("type", "pending");
		// Zero-based page number. onRefresh resets it and onLoadMore advances it before this call.
		map.put("page", "" + index);
		nrc.map = map;
		getServer(this, nrc);
	}
	private void dealData(JSONObject obj) {
		// paser the data
		MyOrderPaser paser = new MyOrderPaser();
		list = paser.paserResultSale(obj);

		if (isrefresh) {// refresh
			adapter.list.clear();
			// The adapter now holds the parsed list itself, so the next load-more appends to it.
			adapter.list = list;
		} else {
			if (list.size() == 0) {
				ShowToast(getActivity(), "暂无更多数据");
			}
			adapter.list.addAll(list);

		}

		// Based on the total shown, not on the size of the latest page.
		if (adapter.list.size() >= 10) {
			lv_wmallorder.setPullLoadEnable(true);
		}
		if(adapter.list.size()>0){
			adapter.notifyDataSetChanged();
			ll_wmordernodata.setVisibility(View.GONE);
			lv_wmallorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(),MyOrderDetailActivity.class );
					// Position 0 is the list's header, so the click position is one ahead of the
					// order index.
					intent.putExtra("order",adapter.list.get(position-1));
					intent.putExtra("saler", true);
					startActivity(intent);
				}
			});
		}else{
			// No orders: the empty-state view shows over the empty list, which can still be pulled to
			// refresh.
			adapter.notifyDataSetChanged();
			lv_wmallorder.setVisibility(View.VISIBLE);
			ll_wmordernodata.setVisibility(View.VISIBLE);
		}
	}

	

	@Override
	public void onRefresh() {
		// Refresh restarts from page 0 and replaces the rows instead of appending.
		isrefresh = true;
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
