/*
 * Lists the seller's orders with status "canceled" from get.getSellerOrderList, page by page. It
 * uses the same refresh and load-more cycle as the other order tabs. getData signs and sends a
 * request for the current index, and preccess routes the reply to dealData or to error handling.
 * isrefresh tells the callback whether to replace or append. Rows are display-only here; no item
 * click is wired.
 */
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
import com.mz.zhaiyong.adapter.WmOrderlistForShopAdapter;
import com.mz.zhaiyong.bean.WmorderForShop;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.pub.WmOrderForshopPaser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class WmShopCancleFragment extends BaseFragment implements Netcallback, XListView.IXListViewListener {

	private XListView lv_wmallorder;
	/**
	 * Current page, reset to 0 by refresh and advanced by load-more.
	 */
	private int index = 0;
	/**
	 * Set by the gesture that started the request; decides whether a reply replaces or extends the
	 * list.
	 */
	private boolean isrefresh = true;
	private List<WmorderForShop> list = new ArrayList<WmorderForShop>();
	private WmOrderlistForShopAdapter adapter;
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
		lv_wmallorder.setXListViewListener(this);
		lv_wmallorder.setPullRefreshEnable(true);
		// Pull-up stays disabled until a page of ten orders arrives.
		lv_wmallorder.setPullLoadEnable(false);
		adapter = new WmOrderlistForShopAdapter(getActivity(), list);
		lv_wmallorder.setAdapter(adapter);
		lv_wmallorder.OnRefreshing();
		getData();
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		lv_wmallorder.stopRefresh();
		lv_wmallorder.stopLoadMore();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String)res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					dealData(obj);

				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(getActivity(), msg);
					// When the server refuses a refresh, the rows are cleared and paging is
					// disabled.
					if (isrefresh) {
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						lv_wmallorder.setPullLoadEnable(false);
					} else {
						// Keeps a failed load-more from skipping a page on the next attempt.
						index--;
					}
				}
			} else {

				ShowToast(getActivity(), "操作失败，请重试");
			}
		} else {
			// A network failure on load-more also undoes the page step; a refresh keeps the rows
			// already shown.
			if (!isrefresh) {
				index--;
			}
			ShowToast(getActivity(), "对不起，获取数据失败，请检查您的网络");
		}
	}

	private void dealData(JSONObject obj) {
		WmOrderForshopPaser paser = new WmOrderForshopPaser();
		ArrayList<WmorderForShop> templist = paser.paserResult(obj);
		if (isrefresh) {
			adapter.list.clear();
			// Replaces the adapter's list with the new page rather than copying into it.
			adapter.list = templist;
		} else {
			adapter.list.addAll(templist);
		}
		// A page under ten orders is treated as the end of the data.
		if (templist.size() < 10) {
			lv_wmallorder.setPullLoadEnable(false);
		} else {
			lv_wmallorder.setPullLoadEnable(true);
		}
		adapter.notifyDataSetChanged();
		// An empty result shows the no-data layout while leaving the list visible.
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
		nrc.requestUrl = "https://api.takeout.example/index.php";
		nrc.context = getActivity();
		String usertoken = Utils.getUserToken(getActivity());
		String userId = Utils.getUserId(getActivity());
		// The timestamp is in seconds and must be the same value that is signed and sent.
		String timestamp = "" + (System.currentTimeMillis() / 1000);
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "kcapi");
		map.put("service", "get.getSellerOrderList");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("page", "" + index);
		// Only this status filter distinguishes this tab's request.
		map.put("status", "canceled");
		nrc.map = map;
		this.getServer(this, nrc);
	}

	@Override
	public void onRefresh() {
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
