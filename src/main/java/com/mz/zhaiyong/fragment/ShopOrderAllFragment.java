/*
 * Lists every seller order, type all_orders, page by page in a pull-to-refresh XListView, and
 * opens MyOrderDetailActivity for a tapped row. The first request starts from initView. After
 * that, onRefresh and onLoadMore set the shared isrefresh and index fields before calling getData.
 * The reply goes to preccess, which clears the indicators, handles failures and rolls back index
 * for a failed load-more. A successful JSON object goes on to dealData, which replaces or extends
 * adapter.list according to isrefresh.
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

public class ShopOrderAllFragment extends BaseFragment implements
        Netcallback,
        XListView.IXListViewListener{

    private SalerOrderAdapter adapter;
    /**
     * Page number starting at 0 and sent as page; onLoadMore adds 1 before asking, and preccess
     * takes 1 off again if that page fails, so it is asked for again on the next pull.
     */
    private int index = 0;// 拉取的页数
    private LinearLayout ll_wmordernodata;
    /**
     * Set by onRefresh and onLoadMore and read when the reply arrives; it starts true so the
     * request from initView replaces the list.
     */
    private boolean isrefresh = true;
    private XListView lv_wmallorder;

    /**
     * After dealData it holds only the most recent parsed page; what is shown is the adapter's own
     * list.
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

        // Starts empty so the list view has an adapter before any reply arrives.
        list = new ArrayList<MyOrder>();

        adapter = new SalerOrderAdapter(getActivity(), list);
        lv_wmallorder.setAdapter(adapter);
        lv_wmallorder.setAdapter(adapter);
        lv_wmallorder.OnRefreshing();

        getData();
    }

    @Override
    public void preccess(Object res, boolean flag) {
        // Both indicators and the dialog are cleared before the reply is examined, so no outcome
        // leaves them running.
        dismissDialog();
        lv_wmallorder.stopRefresh();
        lv_wmallorder.stopLoadMore();
        if (flag) {
            // A successful request with no body only shows the generic retry message.
            if (res != null) {
                JSONObject obj = Utils.parseFromJson((String) res);
                String result = Utils.getJsonString(obj, "done");

                // done must be the string true or false; any other value leaves the rows untouched
                // and shows no message.
                if (result != null && result.equals("true")) {
                    dealData(obj);
                }else if (result != null && result.equals("false")) {
                    String msg = Utils.getJsonString(obj, "msg");
                    if (TextUtils.isEmpty(msg)) {
                        msg = "操作失败，请重试";
                    }
                    ShowToast(getActivity(), msg);

                    // A failed refresh drops the shown rows and turns load-more off; a failed
                    // load-more steps the page counter back, e.g. from 4 to 3.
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
            // A network failure keeps the rows already shown; only a pending load-more rolls index
            // back.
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
        // Seconds since the epoch, as text; 12345678 ms would give 12345.
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        // The sign is MD5 over token, then timestamp, then user id, so the user_id, user_token and
        // timestamp sent below have to be these same values.
        String apiSign = usertoken + timestamp + userId;
        apiSign = Utils.md5(apiSign);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app", "api");
        map.put("act", "getSellerOrderList");
        map.put("user_id", userId);
        map.put("user_token", usertoken);
        map.put("api_sign", apiSign);
        map.put("timestamp", timestamp);
        // This is the only request field that differs from the shipped-order list's request.
        map.put("type", "all_orders");
        map.put("page", index + "");

        nrc.map = map;
        getServer(this, nrc);
    }


    private void dealData(JSONObject obj) {
        MyOrderPaser paser = new MyOrderPaser();
        list = paser.paserResultSale(obj);
        if (isrefresh) {
            adapter.list.clear();
            // After a refresh the adapter holds the parsed page itself; the old rows were cleared
            // first.
            adapter.list = list;
        }
        else{
            // An empty page on load-more shows a no-more-data toast, and nothing is appended.
            if (list.size() == 0) {
                ShowToast(getActivity(), "暂无更多数据");
            }
            adapter.list.addAll(list);
        }

        // Ten rows in total switch load-more on; e.g. a first page of 10 enables it, while a first
        // page of 6 leaves it as it was.
        if(adapter.list.size()>=10) {
            lv_wmallorder.setPullLoadEnable(true);
        }

        if (adapter.list.size() > 0) {
            adapter.notifyDataSetChanged();
            ll_wmordernodata.setVisibility(View.GONE);
            // Set again after each non-empty result; the listener reads adapter.list at tap time,
            // so it covers rows appended later.
            lv_wmallorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Position 1 is the first order, so it maps to adapter.list index 0; saler
                    // true is sent with the order.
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
            // With no orders the no-data layout shows over the empty list, which can still be pulled
            // to refresh.
            adapter.notifyDataSetChanged();
            lv_wmallorder.setVisibility(View.VISIBLE);
            ll_wmordernodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        this.isrefresh = true;
        // A refresh always asks for page 0.
        index = 0;
        getData();
    }

    @Override
    public void onLoadMore() {
        this.isrefresh = false;
        // Raised before the request so getData sends the next page.
        index++;
        getData();
    }
}
