/*
 * Lists seller orders of type shipped, page by page, in a pull-to-refresh XListView, and opens an
 * order's details when its row is tapped. initView creates an empty list and adapter and asks for
 * page 0. onRefresh and onLoadMore then set isrefresh and index and call getData, and each reply
 * comes back through preccess to dealData. isrefresh tells dealData whether the page replaces or
 * extends adapter.list, and preccess rolls index back when a load-more fails.
 */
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

public class ShopOrdeFourFragment extends BaseFragment implements
		Netcallback,
        XListView.IXListViewListener{

	private SalerOrderAdapter adapter;
	/**
	 * Zero-based page sent as page; onLoadMore raises it before asking and preccess lowers it if
	 * that load-more fails.
	 */
	private int index = 0;// 拉取的页数
	private LinearLayout ll_wmordernodata;
	private boolean isrefresh = true;
	private XListView lv_wmallorder;

	/**
	 * Reassigned by dealData to each parsed page, so after a load-more it holds only the newest
	 * page, not every row shown.
	 */
	private ArrayList<MyOrder> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_wmallorderlist, null);
		initView(v);
		return v;
	}

	public void initView(View v) {

		lv_wmallorder = (XListView) v.findViewById(R.id.lv_wmallorder);
		ll_wmordernodata = (LinearLayout)v.findViewById(R.id.ll_wmordernodata);
		ll_wmordernodata.setVisibility(View.GONE);
		//设置刷新的监听
		lv_wmallorder.setXListViewListener(this);
		//设置拉取刷新
		lv_wmallorder.setPullRefreshEnable(true);
		//设置加载更多
		lv_wmallorder.setPullLoadEnable(false);

		list = new ArrayList<MyOrder>();

		adapter = new SalerOrderAdapter(getActivity(), list);
		lv_wmallorder.setAdapter(adapter);
		lv_wmallorder.setAdapter(adapter);
		lv_wmallorder.OnRefreshing();

		getData();
	}

	@Override
	public void preccess(Object res, boolean flag) {
		// The dialog and indicators are stopped first, so each branch below leaves them ended.
		dismissDialog();
		lv_wmallorder.stopRefresh();
		lv_wmallorder.stopLoadMore();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");

				// Only done equal to true or false is acted on; any other value changes nothing
				// and shows no message.
				if (result != null && result.equals("true")) {
					dealData(obj);
				}else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(getActivity(), msg);

					// Example: index 2, load-more raises it to 3, the server answers false, and it
					// drops back to 2.
					if(isrefresh){
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						lv_wmallorder.setPullLoadEnable(false);
					} else {
						index--;
					}
				}
			}
			else {
				ShowToast(getActivity(), "操作失败，请重试");
			}
		} else {
			if (!isrefresh) {
				index--;
			}
			ShowToast(getActivity(), "对不起，获取数据失败，请检查您的网络");
		}
	}


	// 获取数据
	public void getData() {
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(BaseActivity.HttpRequestType.GET);
		nrc.requestUrl = "https://api.orders.example/index.php";
		nrc.context = getActivity();
		String usertoken = Utils.getUserToken(getActivity());
		String userId = Utils.getUserId(getActivity());
		// Whole seconds since the epoch, as text; the same string goes into the sign and is sent
		// as timestamp.
		String timestamp = (System.currentTimeMillis() / 1000) + "";
		// The sign input is token, then timestamp, then user id, hashed with MD5 and sent as
		// api_sign.
		String apiSign = usertoken + timestamp + userId;
		apiSign = Utils.md5(apiSign);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getSellerOrderList");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		// Selects which seller orders the service returns.
		map.put("type", "shipped");
		map.put("page", index + "");

		nrc.map = map;
		getServer(this, nrc);
	}


	private void dealData(JSONObject obj) {
		MyOrderPaser paser = new MyOrderPaser();
		list = paser.paserResultSale(obj);
		if (isrefresh) {
			adapter.list.clear();
			// After a refresh the adapter and the list field share one object, the parsed page.
			adapter.list = list;
		}
		else{
			// An empty load-more page shows a no-more-data toast and appends nothing.
			if (list.size() == 0) {
				ShowToast(getActivity(), "暂无更多数据");
			}
			adapter.list.addAll(list);
		}

		// Load-more is turned on once 10 or more rows are shown in total.
		if(adapter.list.size()>=10) {
			lv_wmallorder.setPullLoadEnable(true);
		}

		if (adapter.list.size() > 0) {
			adapter.notifyDataSetChanged();
			ll_wmordernodata.setVisibility(View.GONE);
			// A new listener is set after each non-empty result; it reads adapter.list when a row
			// is tapped, so it also covers rows added later.
			lv_wmallorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Example: position 1 maps to adapter.list index 0. The order goes along with
					// saler true.
					Intent intent = new Intent(getActivity(),
							MyOrderDetailActivity.class);
					//这里做了一个判断,因为设置Header会被认为第一条数据
					intent.putExtra("order", adapter.list.get(position-1));
					intent.putExtra("saler",true);
					startActivity(intent);
				}
			});
		}
		else {
			adapter.notifyDataSetChanged();
			// An empty result shows the no-data layout.
			lv_wmallorder.setVisibility(View.VISIBLE);
			ll_wmordernodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		this.isrefresh = true;
		index = 0;
		// A refresh restarts at page 0.
		getData();
	}

	@Override
	public void onLoadMore() {
		this.isrefresh = false;
		index++;
		getData();
	}


}
