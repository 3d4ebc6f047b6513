/*
 * Shows a seller's takeaway orders in a pull-to-refresh list, one page at a time. initView wires
 * up the list and fetches page 0 at once. getData sends a signed GET with the current page and a
 * fixed status, passing this fragment to getServer as the callback. preccess turns the reply into
 * a toast or a call to dealData, which either replaces or appends rows. index and isrefresh carry
 * the paging state between calls: onRefresh resets them, onLoadMore advances them, and a failed
 * load-more steps index back.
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

/**
 * 外卖店铺 已完成订单列表
 */
@SuppressLint("ValidFragment")
public class WmShopFinishFragment extends BaseFragment implements
		Netcallback, XListView.IXListViewListener {
	private XListView lv_wmallorder;
	private WmOrderlistForShopAdapter adapter;
	/**
	 * Page number sent as "page": 0 after a refresh, +1 for each load-more, and -1 again when that
	 * load-more fails, so the same page is asked for next time.
	 */
	private int index = 0;
	/**
	 * true means the next successful reply replaces the rows; false means it is appended.
	 */
	private boolean isrefresh = true;
	/**
	 * Handed to the adapter at creation; after a refresh, dealData points adapter.list at the
	 * parsed list, so shown rows are read through adapter.list.
	 */
	private List<WmorderForShop> list = new ArrayList<WmorderForShop>();
	private LinearLayout ll_wmordernodata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_wmallorderlist, null);
		initView(v);
		return v;
	}

	public void initView(View v) {
		lv_wmallorder = (XListView) v.findViewById(R.id.lv_wmallorder);
		ll_wmordernodata = (LinearLayout) v
				.findViewById(R.id.ll_wmordernodata);
		lv_wmallorder.setXListViewListener(this);
		lv_wmallorder.setPullRefreshEnable(true);
		// Load-more stays off until dealData receives a page with at least 10 rows.
		lv_wmallorder.setPullLoadEnable(false);
		adapter = new WmOrderlistForShopAdapter(getActivity(), list);
		lv_wmallorder.setAdapter(adapter);
		lv_wmallorder.OnRefreshing();
		getData();
	}

	@Override
	public void preccess(Object res, boolean flag) {
		// Both indicators are stopped before any branching, so neither spinner is left running
		// whatever the outcome.
		dismissDialog();
		lv_wmallorder.stopRefresh();
		lv_wmallorder.stopLoadMore();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				// "done" is compared as the text "true" or "false"; any other value or a missing
				// key matches neither branch, giving no toast and no change.
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					// Ret 结果
					dealData(obj);
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(getActivity(), msg);
					// A failed refresh empties the list. A failed load-more keeps the rows and
					// undoes the increment, e.g. page 3 fails, index returns to 2, and the next
					// load-more asks for 3 again.
					if (isrefresh) {
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						lv_wmallorder.setPullLoadEnable(false);
					} else {
						index--;
					}
				}
			} else {
				// Only a toast here; index and rows are left as they are.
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
		WmOrderForshopPaser paser = new WmOrderForshopPaser();
		ArrayList<WmorderForShop> templist = paser.paserResult(obj);
		// A refresh clears the old rows and swaps in the parsed list; a load-more adds the parsed
		// rows after the existing ones.
		if (isrefresh) {
			adapter.list.clear();
			adapter.list = templist;
		} else {
			adapter.list.addAll(templist);
		}
		// A page of fewer than 10 rows ends paging, e.g. 7 turns load-more off and 10 keeps it on;
		// an exact multiple of 10 allows one more request that may come back empty.
		if (templist.size() < 10) {
			lv_wmallorder.setPullLoadEnable(false);
		} else {
			lv_wmallorder.setPullLoadEnable(true);
		}
		adapter.notifyDataSetChanged();
		// An empty result shows the no-data view over the empty list, which can still be pulled to
		// refresh.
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
		nrc.requestUrl = "https://api.shop.example/index.php";
		nrc.context = getActivity();
		String usertoken = Utils.getUserToken(getActivity());
		String userId = Utils.getUserId(getActivity());
		// Whole seconds, e.g. 1700000000123 ms gives "1700000000".
		String timestamp = "" + System.currentTimeMillis() / 1000;
		// MD5 of token, timestamp and user id concatenated in that order; any change in the order
		// or the parts changes the signature.
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "kcapi");
		map.put("service", "get.getSellerOrderList");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("page", "" + index);
		// This status value is the only request field that differs from WmShopPendingFragment.
		map.put("status", "FINISHED_AND_COMMNET");
		nrc.map = map;
		getServer(this, nrc);
	}

	@Override
	public void onRefresh() {
		isrefresh = true;
		// Starts again from the first page; the reply replaces every row.
		index = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		isrefresh = false;
		// Advances the page before sending; preccess undoes this if the request fails.
		index++;
		getData();
	}

}
