/*
 * Shows a paged list of appointments fetched from the server, with pull-to-refresh, load-more, a
 * "hot" or "nearby" switch and filters chosen in DateFilterActivity. Each change resets or
 * advances the page counter `index`, and `getData` builds a GET request from that counter and the
 * filter fields. `getServer` receives this activity as its Netcallback, and `preccess` handles the
 * answer, passing good data to `dealData`. `dealData` either replaces or extends the list and
 * decides whether load-more stays on. A bottom popup menu, opened and closed from `btn_menu`,
 * links to filtering, publishing, the user's own appointments and the RongIM conversation list.
 */
package com.mz.zhaiyong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.DateAdapter;
import com.mz.zhaiyong.bean.Date;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.DatePaser;
import com.mz.zhaiyong.pub.Utils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

/**
 * 约会页面
 */
public class DateActivity extends BaseActivity implements
        XListView.IXListViewListener, OnClickListener, Netcallback {
    // ------------------------------------
    private LinearLayout lldate;

    /**
     * A new window is built each time `menu_press` opens the menu and is replaced on the next
     * opening.
     */
    protected PopupWindow menuWindow; // popupmenu
    /**
     * True while the popup is showing; the dismiss listener set in `menu_press` turns it back to
     * false however the window closes.
     */
    private boolean menu_display = false;
    private LayoutInflater inflater;

    // -------------------------------------
    private Button btn_menu;
    private ImageButton it_publish;
    private LinearLayout ll_tback;
    private XListView lv_content;

    private DateAdapter adapter;// 适配器
    /**
     * After `dealData` runs, this field and `adapter.list` point to the same list, so appending
     * here changes what the adapter shows.
     */
    private ArrayList<Date> list = null;// 约会集合

    private ImageView iv_hot;
    private ImageView iv_nearby;
    private TextView mUnreadNumView; //未读消息
    // ---------------------------
    private int index = 0;// 分页获取数据索引
    /**
     * Tells `preccess` whether a failed answer belongs to a refresh, which may clear the rows, or
     * to a load-more, which rolls `index` back.
     */
    private boolean isrefresh = true;
    private String classfiyId = "0";

    // 请求参数
    private String category = null;// 约会类型
    /**
     * These three filters are set only in `onActivityResult`; a null or empty value leaves the
     * matching parameter out of the request.
     */
    private String type = null;// 支付方式
    private String user_type = null;// 性别要求
    /**
     * Null for the "hot" view and "1" for "nearby"; filter results never change it, so the chosen
     * view survives a new filter.
     */
    private String screen = null;// 筛选

    @Override
    void init() {
        setContentView(R.layout.activity_date);
        mUnreadNumView = (TextView) findViewById(R.id.mUnreadNumView);
        mUnreadNumView.setVisibility(View.GONE);
        lldate = (LinearLayout) findViewById(R.id.lldate);
        it_publish = (ImageButton) findViewById(R.id.it_publish);
        btn_menu = (Button) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(this);
        ll_tback = (LinearLayout) findViewById(R.id.ll_tback);
        ll_tback.setOnClickListener(this);
        lv_content = (XListView) findViewById(R.id.lv_content);
        lv_content.setXListViewListener(this);
        lv_content.setPullRefreshEnable(true);
        // Load-more stays off until `dealData` sees at least 20 rows.
        lv_content.setPullLoadEnable(false);
        list = new ArrayList<Date>();
        adapter = new DateAdapter(this, list);
        lv_content.setAdapter(adapter);
        // Shows the refresh header at once, because the first `getData` call below is not started
        // by a pull.
        lv_content.OnRefreshing();

        iv_hot = (ImageView) findViewById(R.id.iv_hot);
        iv_nearby = (ImageView) findViewById(R.id.iv_nearby);

        iv_hot.setOnClickListener(this);
        iv_nearby.setOnClickListener(this);
        it_publish.setOnClickListener(this);

        lv_content.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // With an empty list, taps such as one on the header open nothing.
                if (adapter.list.size() != 0) {
                    try {
                        Intent intent = new Intent(DateActivity.this,
                                DateDetailActivity.class);
                        // Positions from the list view run one ahead of adapter.list, so the row
                        // index is position - 1. A tap that maps outside the list gives -1 or a
                        // too-large index, and the exception is caught here so nothing opens.
                        intent.putExtra("appoint_id", adapter.list
                                .get(position - 1).getAppoint_id());

                        intent.putExtra("date", adapter.list
                                .get(position - 1));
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
        this.isrefresh = true;
        // A refresh always starts again at page 0, which makes `dealData` replace the list instead
        // of appending to it.
        index = 0;
        getData();
    }

    @Override
    public void onLoadMore() {
        this.isrefresh = false;
        // The page is advanced before the request, and `preccess` steps it back if the request
        // fails.
        index++;
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_tback:
            finish();
            break;
        // Switching to "hot" drops the `screen` parameter and reloads from page 0 with the current
        // filters.
        case R.id.iv_hot:
            reset();
            iv_hot.setBackgroundResource(R.drawable.iv_datehot_pressed);
            isrefresh = true;
            index = 0;
            lv_content.OnRefreshing();
            screen = null;
            getData();
            break;
        // "Nearby" sends `screen` = "1" and reloads from page 0.
        case R.id.iv_nearby:
            reset();
            iv_nearby
                    .setBackgroundResource(R.drawable.iv_datanearby_pressed);
            lv_content.OnRefreshing();
            isrefresh = true;
            index = 0;
            lv_content.OnRefreshing();
            screen = "1";
            getData();
            break;
        case R.id.btn_menu:

            menu_press();

            break;
        case R.id.it_publish:
            Intent intent = new Intent(this, DatepushActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Puts both tab images back to their normal state so that only the one chosen next shows as
     * pressed.
     */
    public void reset() {
        iv_hot.setBackgroundResource(R.drawable.iv_datehot_normal);
        iv_nearby.setBackgroundResource(R.drawable.iv_datanearby_normal);
    }

    /**
     * 获取约会列表
     */
    public void getData() {


        // Each call builds a new request from the current `index`, the location and the filter
        // fields.
        NetRequestConstant nrc = new NetRequestConstant();
        nrc.setType(HttpRequestType.GET);
        nrc.requestUrl = "https://api.service.example/index.php";

        nrc.context = this;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app", "appointment");
        map.put("act", "alist");

        // Latitude, longitude and page go as strings; for example, page 2 is sent as "2".
        map.put("lat", "" + Utils.getLAT(this));
        map.put("lng", "" + Utils.getLon(this));
        map.put("page", "" + index);


        // Each filter is added only when it is non-empty, so with no filters only app, act, lat,
        // lng and page are sent.
        if (!TextUtils.isEmpty(category)) {
            map.put("category", category);
        }
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }

        if (!TextUtils.isEmpty(user_type)) {
            map.put("user_type", user_type);
        }
        if (!TextUtils.isEmpty(screen)) {
            map.put("screen", screen);
        }

        nrc.map = map;
        // This activity is passed as the callback, so the answer comes back in `preccess`.
        getServer(this, nrc);
    }

    /**
     * 获取类别列表
     */
    public void getClassfiy() {
        // A progress dialog is shown here; `preccess` dismisses it when any answer arrives.
        ShowDialog(this, "正在获取数据");
        NetRequestConstant nrc = new NetRequestConstant();
        nrc.setType(HttpRequestType.GET);
        nrc.requestUrl = "https://api.service.example/index.php";
        nrc.context = this;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app", "api");
        map.put("act", "getcate");
        map.put("type", "zy");
        nrc.map = map;
        getServer(this, nrc);
    }

    @Override
    public void preccess(Object res, boolean flag) {
        // The dialog and both list indicators are stopped before the result is checked, so they
        // end on success and on failure alike.
        dismissDialog();
        lv_content.stopRefresh();
        lv_content.stopLoadMore();
        if (flag) {
            if (res != null) {

                // The body is read as JSON, and its "done" field picks the branch; any value other
                // than "true" or "false", or a missing field, does nothing more here.
                JSONObject obj = Utils.parseFromJson((String) res);
                String result = Utils.getJsonString(obj, "done");
                if (result != null && result.equals("true")) {

                    dealData(obj);
                } else if (result != null && result.equals("false")) {
                    String msg = Utils.getJsonString(obj, "msg");
                    if (TextUtils.isEmpty(msg)) {
                        msg = "操作失败，请重试";
                    }
                    ShowToast(this, msg);
                    // A "false" answer to a refresh empties the shown list and turns off
                    // load-more. A "false" answer to a load-more keeps the rows already shown,
                    // and a failed load-more asks for the same page again next time.
                    if (isrefresh) {
                        adapter.list.clear();
                        adapter.notifyDataSetChanged();
                        lv_content.setPullLoadEnable(false);
                    } else {
                        index--;
                    }
                }
            } else {
                ShowToast(this, "操作失败，请重试");
                if (!isrefresh) {
                    index--;
                }
            }
        } else {
            // A false flag means the request itself failed; only a load-more rolls back its page.
            ShowToast(this, "对不起，获取数据失败，请检查您的网络");
            if (!isrefresh) {
                index--;
            }
        }
    }

    /**
     * 处理约会数据
     */
    private void dealData(JSONObject jsonob) {
        // `DatePaser` turns the JSON answer into the rows for one page.
        DatePaser paser = new DatePaser();
        ArrayList<Date> templist = paser.paserResult(jsonob);

        // Page 0 replaces the rows with the new page; any later page is added after the rows
        // already held.
        if (index == 0) {
            adapter.list.clear();
            list = templist;
        } else {

            list.addAll(templist);

        }
        // The adapter is pointed at this field's list, so both refer to the same rows afterwards.
        adapter.list = list;
        // The test counts all rows held, not only this page: 15 rows after page 0 turns load-more
        // off, while 20 or more turns it on.
        if (list.size() < 20) {
            lv_content.setPullLoadEnable(false);
        } else {
            lv_content.setPullLoadEnable(true);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK applies filters; any other result leaves the filters and the list
        // unchanged.
        switch (resultCode) {
        case RESULT_OK:
            // Each missing extra clears its filter, so a result that carries only "sex" removes
            // any earlier category and payment filters.
            if (data.hasExtra("datetype")) {
                category = data.getStringExtra("datetype");
            } else {
                category = null;
            }

            if (data.hasExtra("paytype")) {
                type = data.getStringExtra("paytype");
            } else {
                type = null;
            }
            if (data.hasExtra("sex")) {
                user_type = data.getStringExtra("sex");
            } else {
                user_type = null;
            }

            // New filters reload from page 0, and `screen` keeps its current "hot" or "nearby"
            // value.
            isrefresh = true;
            index = 0;
            lv_content.OnRefreshing();
            getData();
            break;
        default:
            break;
        }
        // The superclass still receives every result, including ones that change nothing here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * popmenu 按钮
     */
    public void menu_press() {

        // Works as a toggle: the first press builds and shows the menu, and the next press closes
        // it.
        if (!menu_display) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_datemenu, null);

            layout.findViewById(R.id.btn_shaixuan).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(DateActivity.this,
                                    DateFilterActivity.class);
                            // The filter screen is started for a result so that `onActivityResult`
                            // can read the chosen filters.
                            startActivityForResult(intent, 0);

                            menuWindow.dismiss();
                        }
                    });

            layout.findViewById(R.id.btn_push).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DateActivity.this,
                                    DatepushActivity.class);
                            startActivity(intent);
                            menuWindow.dismiss();
                        }
                    });
            layout.findViewById(R.id.btn_mydate).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DateActivity.this,
                                    DateMyActivity.class);
                            startActivity(intent);
                            menuWindow.dismiss();
                        }
                    });

            layout.findViewById(R.id.btn_mymsg).setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View view) {
                    // 会话列表界面
                    RongIM.getInstance().startConversationList(DateActivity.this);
                    menuWindow.dismiss();

                }
            });

            layout.findViewById(R.id.btn_cancle).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuWindow.dismiss();
                        }
                    });

            // The root view is focusable and handles clicks, so a tap on the menu's own background
            // also closes it.
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
            layout.setOnClickListener(new OnClickListener() {// 触摸其它位置隐藏popumenu
                        @Override
                        public void onClick(View v) {
                            menuWindow.dismiss();
                        }
                    });
            // Full width and content height make the menu a strip along the bottom of the screen.
            menuWindow = new PopupWindow(layout,
                    ViewGroup.LayoutParams.MATCH_PARENT,// 让popmainmenu堆在底部并且充满
                    ViewGroup.LayoutParams.WRAP_CONTENT);// 高度根据自定义view而定

            // A focusable popup takes key events such as Back while it is open.
            menuWindow.setFocusable(true);

            menuWindow.setOutsideTouchable(false);
            menuWindow.update();
            menuWindow.setBackgroundDrawable(new BitmapDrawable());
            // 显示窗口 // 在下方显示
            menuWindow.showAtLocation(lldate, Gravity.BOTTOM, 0, 0);
            // The flag is set as soon as the window is shown, and the listener below clears it
            // whenever the window closes for any reason.
            menu_display = true;
            menuWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    menu_display = false;
                }
            });
        } else {
            // Closing here also runs the dismiss listener, so setting the flag to false again on
            // the next line changes nothing.
            menuWindow.dismiss();
            menu_display = false;
        }

    }
}
