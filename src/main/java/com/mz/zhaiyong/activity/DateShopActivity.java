/*
 * Lists nearby businesses of one category from a remote business-search API in a pull-to-refresh
 * list, with popup menus for category, sort order and district and a keyword search box. Every
 * request is built as a signed parameter map and sent through getServer. The single callback
 * preccess uses the shared Command field to decide whether a reply is a page of businesses or the
 * district tree. Paging lives in index, isrefresh and isSearch. Each trigger sets these before
 * calling getData or search: a pull, a load-more, a menu pick, the search button or a cleared
 * search box. The district reply feeds a two-level popup whose picks set area, which getData then
 * sends as region.
 */
package com.mz.zhaiyong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.DateShopAdapter;
import com.mz.zhaiyong.adapter.DateShopMenuAdapter;
import com.mz.zhaiyong.adapter.TextAdapter;
import com.mz.zhaiyong.bean.DateShop;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.AreaPaser;
import com.mz.zhaiyong.pub.DateShopPaser;
import com.mz.zhaiyong.pub.DemoApiTool;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class DateShopActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,Netcallback{
    protected boolean menu_display;
    private DateShopAdapter adapter;
    private ArrayList<DateShop> list = null;
    /**
     * Zero-based page counter; getData sends index + 1 as page, so 0 asks for page 1. Load-more
     * raises it before the request, and dealData appends when it is above 0.
     */
    private int index = 0;
    private LinearLayout btn_back;
    private PopupWindow menuWindow; // 弹出窗口
    /**
     * True when the pending request replaces the list rather than appending; preccess uses it to
     * choose between clearing the list and stepping index back after a failed reply.
     */
    private boolean isrefresh = true;
    private XListView lv_content;
    private TextView tv_title;
    private TextView tv_address;
    private LayoutInflater inflater;
    private String classfiyId = "0";
    private EditText et_search;
    private Button btn_search;
    private TextView tv_area;
    private TextView tv_type;
    private TextView tv_sort;
    private List<String> listtype1;
    /**
     * Position picked in the category popup; 0 is the "全部美食" row inserted in init, and any nonzero
     * value makes searches send the category too.
     */
    private int type1index = 0;
    /**
     * sortstr and sortIds are parallel arrays: type3index picks both the label shown on tv_sort
     * and the id sent, e.g. index 1 shows "附近优先" and sends "7".
     */
    private String[] sortstr = {"默认排序", "附近优先", "人气最高","价格最低","价格最高"};
    private String[] sortIds = {"1", "7", "6","8","9"};
    private List<String> listtype3;
    private int type3index = 0;
    private String category = "美食";
    /**
     * Command records which kind of request is pending so preccess can route the reply. getArea
     * sets it to Command_AREA; getData, the search button and the district pick set it back to
     * Command_getData.
     */
    private int Command_getData = 0;
    private int Command_AREA = 1;
    private int Command = Command_getData;
    protected String area=null;
    /**
     * While true, getData sends the search box keyword instead of the sort id, so pulls and
     * load-mores after a search keep paging through search results.
     */
    private boolean isSearch;

    @Override
    void init() {
        setContentView(R.layout.activity_dateshop);
        tv_title = (TextView) findViewById(R.id.tv_titletext);
        btn_back = (LinearLayout) findViewById(R.id.ll_tback);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        lv_content = (XListView) findViewById(R.id.lv_content);
        lv_content.setXListViewListener(this);
        lv_content.setPullRefreshEnable(true);
        lv_content.setPullLoadEnable(false);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_type.setOnClickListener(this);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        tv_sort.setOnClickListener(this);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_area.setOnClickListener(this);
        list = new ArrayList<DateShop>();
        tv_address = (TextView) findViewById(R.id.tv_address);
        setText(tv_address, Utils.getAddress(this));

        adapter = new DateShopAdapter(this, list);
        lv_content.setAdapter(adapter);

        et_search = (EditText) findViewById(R.id.et_search);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        lv_content.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Clicks on an empty list are ignored. Otherwise position 1 maps to adapter.list
                // index 0, because the code treats row 0 as the list header. An out-of-range
                // position throws, and the exception is only printed.
                if (adapter.list.size() == 0) {
                    return;
                }
                try {
                    Intent intent = new Intent(DateShopActivity.this,
                            DateShopDetailActivity.class);
                    intent.putExtra("shopId", adapter.list.get(position - 1).getBusinessid());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Copies all five sort labels in the same order as sortIds.
        listtype3 = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            listtype3.add(sortstr[i]);
        }

        // Only type 0, the default, reads the "data" string list and makes tv_type clickable, so
        // listtype1 is set exactly when the category popup can open. For type 0 the extra must be
        // present, since add is called on it directly.
        int type = this.getIntent().getIntExtra("type", 0);
        tv_type.setClickable(false);
        if (type == 0) {
            tv_title.setText("餐厅列表");
            listtype1 = this.getIntent().getStringArrayListExtra("data");
            listtype1.add(0, "全部美食");
            tv_type.setText("美食");
            tv_type.setClickable(true);
        } else if (type == 1) {
            tv_title.setText("电影院");
            category = "电影院";
            tv_type.setText(category);
        } else if (type == 2) {
            tv_title.setText("KTV");
            category = "KTV";
            tv_type.setText(category);
        } else if (type == 3) {
            tv_title.setText("运动健身");
            category = "运动健身";
            tv_type.setText(category);
        }

        // The first page is requested as soon as the views are wired, with the refresh indicator
        // showing.
        lv_content.OnRefreshing();
        getData();
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // 清空搜索框时恢复普通列表
                if(TextUtils.isEmpty(et_search.getText().toString().trim())){
                    // Resetting to page 0 with isSearch off makes getData send the sort id again
                    // instead of the keyword.
                    isrefresh = true;
                    index = 0;
                    isSearch = false;
                    getData();
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // A pull always reloads from page 1, in search mode or not, whichever is current.
        isrefresh = true;
        index = 0;
        getData();
    }

    @Override
    public void onLoadMore() {
        // index is advanced before the request, so the reply is appended as the next page.
        isrefresh = false;
        index++;
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_tback:
            finish();
            break;
        case R.id.tv_type:
            // The pressed filter label is highlighted; the type and sort popups' dismiss listener
            // turns their label back to black.
            tv_type.setTextColor(getResources().getColor(R.color.title_yellow));
            menu_press(0);
            break;
        case R.id.btn_search:
            // Resets to page 0 and turns on search mode, so later pulls and load-mores go through
            // getData with the keyword. search itself only shows a toast when the box is blank.
            Command  = Command_getData; 
            isrefresh = true;
            isSearch = true;
            index = 0;
            search();
            break;
        case R.id.tv_area:
            tv_area.setTextColor(getResources().getColor(R.color.title_yellow));
            getArea();
            break;
        case R.id.tv_sort:
            tv_sort.setTextColor(getResources().getColor(R.color.title_yellow));
            menu_press(2);
            break;
        default:
            break;
        }
    }
    
    public void getData(){
        Command = Command_getData;
        String apiUrl = "http://api.dianping.com/v1/business/find_businesses";
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // 添加需要发送的参数
        if(category.equals("全部美食")){
            category = "美食";
        }
        // Outside search mode the category and sort choice are sent. In search mode the keyword is
        // sent, and the category only once one has been picked from the type menu.
        if(!isSearch || type1index != 0){
            paramMap.put("category", category);
        }
        if(!isSearch){
            paramMap.put("sort", sortIds[type3index]);
        }else{
            paramMap.put("keyword", et_search.getText().toString().trim());
        }
        // Results are placed by the stored coordinates and fetched 10 per page; dealData relies on
        // that 10 to detect the last page.
        paramMap.put("latitude", Utils.getLAT(this));
        paramMap.put("longitude", Utils.getLon(this));
        paramMap.put("limit", "10");
        paramMap.put("page", String.valueOf(index + 1)); 
        paramMap.put("format", "json");
        paramMap.put("platform", "2");
        paramMap.put("city", "郑州");
        // region is sent only after a district pick; the "全部商圈" row sets area to null, which drops
        // it.
        if(!TextUtils.isEmpty(area)){
            paramMap.put("region", area);
        }
        // The signature covers only the parameters put so far, so appkey and sign are added after
        // it; any parameter put below this line would fall outside the signature.
        String sign = DemoApiTool.sign("YOUR_APP_KEY", "YOUR_APP_SECRET", paramMap);
        paramMap.put("appkey", "YOUR_APP_KEY");
        paramMap.put("sign", sign);
        
        NetRequestConstant nrc = new NetRequestConstant();
        nrc.setType(HttpRequestType.GET);
        nrc.requestUrl = apiUrl;
        nrc.context = this;
        nrc.map = paramMap;
        getServer(this, nrc);
    }

    public void search() {
        // Unlike getData, this request sends no sort, coordinates or region and always asks for
        // page 1, leaving index at the 0 the button set.
        String key = et_search.getText().toString().trim();

        if (TextUtils.isEmpty(key)) {
            ShowToast(this, "请输入关键字");
        } else {
            String apiUrl = "http://api.dianping.com/v1/business/find_businesses";
            Map<String, Object> paramMap = new HashMap<String, Object>();
            // 添加需要发送的参数
            if(category.equals("全部美食")){
                category = "美食";
            }
            paramMap.put("limit", "10");
            paramMap.put("page", "1");
            paramMap.put("format", "json");
            paramMap.put("platform", "2");
            paramMap.put("city", "郑州");
            paramMap.put("keyword", key);
            // As in getData, the category is sent only once a nonzero row of the type menu was
            // picked.
            if(type1index != 0){
                paramMap.put("category", category);
            }


            String sign = DemoApiTool.sign("YOUR_APP_KEY", "YOUR_APP_SECRET", paramMap);
            paramMap.put("appkey", "YOUR_APP_KEY");
            paramMap.put("sign", sign);

            NetRequestConstant nrc = new NetRequestConstant();
            nrc.setType(HttpRequestType.GET);
            nrc.requestUrl = apiUrl;
            nrc.context = this;
            nrc.map = paramMap;
            getServer(this, nrc);
        }
    }
    
    public void getArea(){
        // Shows a progress dialog that preccess dismisses, and sets Command so the reply is parsed
        // as districts instead of businesses.
        ShowDialog(this, "正在获取数据");
        Command = Command_AREA;
        NetRequestConstant nrc = new NetRequestConstant();
        nrc.setType(HttpRequestType.GET);
        nrc.requestUrl = "http://api.dianping.com/v1/metadata/get_regions_with_businesses";
        nrc.context = this;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("city", "郑州");
        String sign = DemoApiTool.sign("YOUR_APP_KEY", "YOUR_APP_SECRET", map);
        map.put("appkey", "YOUR_APP_KEY");
        map.put("sign", sign);
        nrc.map = map;
        getServer(this, nrc);
    }

    /**
     * Drops one trailing "市" from the stored city name, so a name of five characters ending in it
     * comes back as its first four.
     */
    public String getCity() {
        String str = Utils.GetCityName(this);
        if (str.endsWith("市")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    @Override
    public void preccess(Object res, boolean isSeccess) {
        // The dialog and both list indicators are stopped on every reply, whichever request it
        // answers.
        dismissDialog();
        lv_content.stopRefresh();
        lv_content.stopLoadMore();
        if (isSeccess) {
            if (res != null) {
                JSONObject obj = Utils.parseFromJson((String) res);
                String result = Utils.getJsonString(obj, "status");
                // A status of "OK" goes to the parser chosen by Command. A status of "false" shows
                // the server message, or a default one, and empties the list when it was a
                // refresh. A failed load-more asks for the same page again next time.
                if (result != null && result.equals("OK")) {
                    if(Command == Command_getData){
                        dealData(obj);
                    }else{
                        dealArea(obj);
                    }
                } else if (result != null && result.equals("false")) {
                    String msg = Utils.getJsonString(obj, "msg");
                    if (TextUtils.isEmpty(msg)) {
                        msg = "操作失败，请重试";
                    }
                    ShowToast(this, msg);
                    if (isrefresh) {
                        adapter.list.clear();
                        adapter.notifyDataSetChanged();
                        lv_content.setPullLoadEnable(false);
                    } else if (Command == Command_getData) {
                        index--;
                    }
                }
            } else {
                // A successful call with a null body is handled like a failed one.
                ShowToast(this, "操作失败，请重试");
                if (!isrefresh && Command == Command_getData) {
                    index--;
                }
            }

        } else {
            ShowToast(this, "对不起，获取数据失败，请检查您的网络");
            if (!isrefresh && Command == Command_getData) {
                index--;
            }

        }
    }

    private void dealData(JSONObject jsonob) {
        DateShopPaser paser = new DateShopPaser();
        // When index is 0 the parsed page replaces list; otherwise it is appended. adapter.list is
        // pointed at list either way, so the adapter shows all pages loaded so far.
        ArrayList<DateShop> templist = paser.paserResult(jsonob);
        if (index == 0) {
            adapter.list.clear();
            list = templist;
        } else {
            list.addAll(templist);
        }
        adapter.list = list;
        // A page shorter than the limit of 10 is taken as the last: 7 results turn load-more off,
        // while exactly 10 keep it on, so a final full page costs one more request.
        if (templist.size() < 10) {
            lv_content.setPullLoadEnable(false);
        } else {
            lv_content.setPullLoadEnable(true);
        }
        adapter.notifyDataSetChanged();
        adapter.list.size();
    }
    
    private void dealArea(JSONObject jsonob){
        AreaPaser paser = new AreaPaser();
        // menu_press(list) does nothing for a null parse result, so no popup opens then.
        ArrayList<HashMap<String, Object>> list = paser.paserResult(jsonob);
        menu_press(list);
    }

    public void menu_press(final int typeindex) {
        // Pressing again while the popup is open closes it instead of opening a second one.
        if (menu_display == false) {
            // 加载弹出菜单布局
            inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popview, null);
            menuWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            menuWindow.setFocusable(true);
            menuWindow.setOutsideTouchable(true);
            menuWindow.update();
            // Closing by an outside touch or by an item pick both reach this listener, which
            // clears menu_display and restores the pressed label's colour.
            menuWindow.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    menu_display = false;
                    if(typeindex == 0){
                        tv_type.setTextColor(getResources().getColor(R.color.black));
                    }else if(typeindex == 2){
                        tv_sort.setTextColor(getResources().getColor(R.color.black));
                    }
                   
                }
            });
            // With a background drawable set, the focusable popup closes on a touch outside it.
            menuWindow.setBackgroundDrawable(new BitmapDrawable());
            // listview
            ListView lv = (ListView) layout.findViewById(R.id.ll_popconent);
            lv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Any pick restarts paging at page 1 as a refresh; search mode is left as it
                    // was.
                    menuWindow.dismiss();
                    menu_display = false;
                    isrefresh = true;
                    index = 0;
                    if (typeindex == 0) {
                        type1index = position;
                        // position indexes listtype1, including the "全部美食" row at 0.
                        category = listtype1.get(type1index);
                        tv_type.setText(category);
                        lv_content.OnRefreshing();
                        getData();
                    } else if (typeindex == 2) {
                        // The picked row position indexes both listtype3 for the label and sortIds
                        // in getData.
                        type3index = position;
                        tv_sort.setText(listtype3.get(type3index));
                        lv_content.OnRefreshing();
                        getData();
                    }
                }
            });

            // 数据
            DateShopMenuAdapter adapter = null;
            if (typeindex == 0) {
                adapter = new DateShopMenuAdapter(this, listtype1, type1index);
            } else if (typeindex == 2) {
                adapter = new DateShopMenuAdapter(this, listtype3, type3index);
            }

            lv.setAdapter(adapter);
            // Both menus drop down under tv_type, whichever label opened them.
            menuWindow.showAsDropDown(tv_type);
            menu_display = true;
        } else {
            menuWindow.dismiss();
            menu_display = false;
        }
    }
    
    /**
     * Builds a two-column popup from the parsed regions. Each map has a "qu" name shown in the
     * left list and a "neibor" string array shown in the right list.
     */
    public void menu_press(final ArrayList<HashMap<String, Object>> list) {
        if(list != null){
            if (menu_display == false) {
                // 加载弹出菜单布局
                inflater = (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.twolistpopview, null);
                menuWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                menuWindow.setFocusable(true);
                menuWindow.setOutsideTouchable(true);
                menuWindow.update();
                menuWindow.setOnDismissListener(new OnDismissListener() {
    
                    @Override
                    public void onDismiss() {
                        menu_display = false;                       
                    }
                });
                menuWindow.setBackgroundDrawable(new BitmapDrawable());
                // listview
                ListView lv = (ListView) layout.findViewById(R.id.ll_qu);
                //弹出区
                String[] neibor = (String[]) list.get(0).get("neibor");
                //区域适配器
                final TextAdapter areaadapter = new TextAdapter(this, neibor);
                //内部商圈列表
                ListView lvneibor = (ListView) layout.findViewById(R.id.ll_neibor);
                // The right list starts with row 0's "neibor" array and is swapped when another
                // district is picked. Choosing an entry stores it in area and reloads page 1
                // filtered by that region.
                lvneibor.setOnItemClickListener(new OnItemClickListener() {
    
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        area = areaadapter.list[position];
                        tv_area.setText(area);
                        Command = Command_getData;
                        isrefresh = true;
                        index = 0;
                        lv_content.OnRefreshing();
                        getData();
                        menuWindow.dismiss();
                    }
                });
                lvneibor.setAdapter(areaadapter);
                lv.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Row 0 is treated as the all-districts row: it clears area and reloads.
                        // Any other row only refills the right list and sends no request.
                        if(position == 0){
                            area = null;
                            tv_area.setText("全部商圈");
                            menuWindow.dismiss();
                            isrefresh = true;
                            index = 0;
                            lv_content.OnRefreshing();
                            getData();
                        }else{
                            areaadapter.list = (String[]) list.get(position).get("neibor");                        
                            areaadapter.notifyDataSetChanged();
                        }
                    }
                });
                // 数据
                 SimpleAdapter adapter = new SimpleAdapter(this, list,
                         R.layout.item_popp, new String[] { "qu" }, new int[] { R.id.tv_pop_name 
                 });
                lv.setAdapter(adapter);
                
                // Anchored under tv_type, like the type and sort popups.
                menuWindow.showAsDropDown(tv_type);
                menu_display = true;
            } else {
                menuWindow.dismiss();
                menu_display = false;
            }
        }
        
    }
}
