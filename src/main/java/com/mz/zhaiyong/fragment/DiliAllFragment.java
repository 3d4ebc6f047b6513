/*
 * Lists orders fetched page by page from the order-list service into a pull-to-refresh XListView,
 * and shows a no-data layout when nothing comes back. initView builds the list and adapter and
 * sends the first request. After that, onRefresh and onLoadMore set isrefresh and index and call
 * getData, whose reply arrives in preccess and, on success, goes on to dealData. isrefresh decides
 * whether a reply replaces or extends the shown rows, and preccess rolls index back when a
 * load-more fails.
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

@SuppressLint("ValidFragment")
public class DiliAllFragment extends BaseFragment implements
        Netcallback,
        XListView.IXListViewListener {

    private WmOrderlistAdapter adapter;
    /**
     * Zero-based page sent as page; onLoadMore raises it before the request and a failed load-more
     * lowers it again, so the next pull asks for the same page once more.
     */
    private int index = 0;// 拉取的页数
    private LinearLayout ll_wmordernodata;
    /**
     * True while the pending request came from a refresh or the first load, false for a load-more;
     * it starts true so the first reply replaces the list.
     */
    private boolean isrefresh = true;
    private XListView lv_wmallorder;

    /**
     * Handed to the adapter at creation; after that, dealData and preccess reach the shown rows
     * only through adapter.list.
     */
    private List<WmOrderBean> list = new ArrayList<WmOrderBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_wmallorderlist, null);
        initView(v);
        return v;
    }

    public void initView(View v) {

        lv_wmallorder = (XListView) v.findViewById(R.id.lv_wmallorder);
        ll_wmordernodata = (LinearLayout) v.findViewById(R.id.ll_wmordernodata);
        ll_wmordernodata.setVisibility(View.GONE);
        //设置刷新的监听
        lv_wmallorder.setXListViewListener(this);
        //设置拉取刷新
        lv_wmallorder.setPullRefreshEnable(true);
        //设置加载更多
        lv_wmallorder.setPullLoadEnable(false);

        adapter = new WmOrderlistAdapter(getActivity(), list);
        lv_wmallorder.setAdapter(adapter);
        lv_wmallorder.OnRefreshing();

        // This first request runs with isrefresh true and index 0, so its reply replaces the list
        // with page 0.
        getData();
    }

    @Override
    public void preccess(Object res, boolean flag) {
        // The dialog and both list indicators are stopped before any branch, so they end on
        // success and failure alike.
        dismissDialog();
        lv_wmallorder.stopRefresh();
        lv_wmallorder.stopLoadMore();
        if (flag) {
            if (res != null) {
                JSONObject obj = Utils.parseFromJson((String) res);
                String result = Utils.getJsonString(obj, "done");

                // Only done equal to true or false is acted on; any other value leaves the rows as
                // they were and shows no message.
                if (result != null && result.equals("true")) {
                    dealData(obj);
                }else if (result != null && result.equals("false")) {
                    String msg = Utils.getJsonString(obj, "msg");
                    if (TextUtils.isEmpty(msg)) {
                        msg = "操作失败，请重试";
                    }
                    ShowToast(getActivity(), msg);

                    // A failed refresh empties the list and disables load-more; a failed load-more
                    // undoes the increment from onLoadMore, e.g. index 3 back to 2.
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
            // A request that did not succeed keeps the rows already shown; only a load-more rolls
            // index back, since a refresh already starts from 0.
            if (!isrefresh) {
                index--;
            }
            ShowToast(getActivity(), "对不起，获取数据失败，请检查您的网络");
        }
    }

    // 解析数据
    private void dealData(JSONObject obj) {
        WmOrderBeanPaser paser = new WmOrderBeanPaser();
        ArrayList<WmOrderBean> templist = paser.paserResult(obj);
        // On refresh the adapter takes the parsed list itself in place of the cleared one; on
        // load-more the new rows are appended to what is shown.
        if (isrefresh) {
            adapter.list.clear();
            adapter.list = templist;
        } else {
            adapter.list.addAll(templist);
        }
        // A page of fewer than 10 rows is taken as the last one: 7 rows disable load-more, while
        // 10 rows enable it so another page can be asked for.
        if(templist.size()<10) {
            lv_wmallorder.setPullLoadEnable(false);
        }else{
            lv_wmallorder.setPullLoadEnable(true);
        }
        adapter.notifyDataSetChanged();

        // If no orders are held after merging, the no-data layout shows over the empty list, which can
        // still be pulled to refresh.
        if (adapter.list.size() == 0) {
            lv_wmallorder.setVisibility(View.VISIBLE);
            ll_wmordernodata.setVisibility(View.VISIBLE);
        } else {
            ll_wmordernodata.setVisibility(View.GONE);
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
        // Whole seconds since the epoch, as text; e.g. 12345678 ms gives 12345.
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        // api_sign is the MD5 of token, timestamp and user id joined in that order, so the three
        // values sent below must be the ones used here.
        String apiSign = usertoken + timestamp + userId;
        apiSign = Utils.md5(apiSign);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app", "kcapi");
        map.put("service", "get.getOrderList");
        map.put("user_id", userId);
        map.put("user_token", usertoken);
        map.put("api_sign", apiSign);
        map.put("timestamp", timestamp);
        // Sent as decimal text; 0 on the first load and after every refresh.
        map.put("page", index + "");
        map.put("status", "all");
        nrc.map = map;
        getServer(this, nrc);
    }

    @Override
    public void onRefresh() {
        this.isrefresh = true;
        // A refresh always restarts at page 0.
        index = 0;
        getData();
    }

    @Override
    public void onLoadMore() {
        this.isrefresh = false;
        index++;
        getData();
    }


}
