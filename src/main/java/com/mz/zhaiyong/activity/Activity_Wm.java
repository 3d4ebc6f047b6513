/*
 * Shows a paged list of stores for the currently selected village, loaded from a server with a
 * sort choice and a filter choice. getData builds each request from shared state: page index,
 * px_index and sx_index. The reply comes back in preccess, which passes good data to dealData and
 * rolls back the page on failure. Pull-to-refresh resets to page 0 and replaces the list, while
 * load-more moves to the next page and appends. isrefresh records which of the two is pending.
 * menu_press opens a popup for either sort or filter, and picking an item resets paging and
 * reloads.
 */
package com.mz.zhaiyong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.WmAdapter;
import com.mz.zhaiyong.adapter.WmSxAdapter;
import com.mz.zhaiyong.bean.WmBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.pub.WmPaser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

/**
 * 外卖列表
 */
public class Activity_Wm extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, Netcallback, AdapterView.OnItemClickListener {

	// 标题栏
	private LinearLayout ll_addshopp;
	private LinearLayout ll_left;
	private LinearLayout ll_right;
	private LinearLayout btn_back;
	private Button btn_titleright;
	private LinearLayout ll_wmnodata;
	private LinearLayout ll_wmcenter;
	private TextView tv_title;
	private TextView tv_wmleft;
	private TextView tv_wmright;
	private TextView tv_wmshopxq;
	private ImageView iv_wmleftic;
	private ImageView iv_wmrightic;
	private LayoutInflater inflater;
	private View layout;
	private PopupWindow menuWindow;

	private XListView lv_wmcontent;
	private WmAdapter adapter;
	private ArrayList<WmBean> list;
	// 弹出窗口icon
	private int Sortdefault[] = new int[] { R.drawable.ic_wmpx1,
			R.drawable.ic_wmxl, R.drawable.ic_wmpfzg_p };
	private int Sortselected[] = new int[] { R.drawable.ic_wmpx1_p,
			R.drawable.ic_wmxl_p, R.drawable.ic_wmpfzg };
	private int Sortred[] = new int[] { R.drawable.ic_wmpx1_red,
			R.drawable.ic_wmxl_red, R.drawable.ic_wmpfzg_red };
	private String Sortstr[] = new String[] { "默认排序", "销量最高", "评分最高" };
	/**
	 * Sortdefault, Sortselected, Sortred, Sortstr and Sortarg all share one index, px_index, so
	 * they must keep the same length and order.
	 */
	private String Sortarg[] = new String[] { "0", "1", "2" };
	private int SXdefault[] = new int[] { R.drawable.ic_wxall,
			R.drawable.ic_wncheap, R.drawable.ic_zero };
	private int SXselected[] = new int[] { R.drawable.ic_wxall,
			R.drawable.ic_wncheap, R.drawable.ic_zero };
	private String SXstr[] = new String[] { "全部餐厅", "优惠活动", "0元起送" };
	/**
	 * Filter positions do not map in order to server values. Picking position 2 sends screen=1,
	 * and position 1 sends screen=2.
	 */
	private String SXarg[] = new String[] { "0", "2", "1" };
	/**
	 * These single-character forms fill the right header label as 筛选(x) after a filter is picked.
	 */
	private String SXstrSimple[] = new String[] { "全", "惠", "零" };
	private List<Map<String, Object>> PXList;
	private List<Map<String, Object>> SXList;
	private boolean menu_display = false;
	/**
	 * Current sort and filter choices, as positions in the arrays above. Both start at 0, the
	 * first entry.
	 */
	private int px_index = 0;
	private int sx_index = 0;
	/**
	 * These flags tell menu_press, and the click listener it creates, which popup is being shown.
	 */
	private int PXFLAG = 1;
	private int SXFLAG = 2;
	/**
	 * Page number sent to the server, where 0 is the first page.
	 */
	private int index = 0;
	/**
	 * When true, the pending reply replaces the list and a failure empties it. When false, the
	 * reply appends and a failure steps index back.
	 */
	private boolean isrefresh = true;
	private String pxId;
	private String classfiyId;

	@Override
	void init() {
		setContentView(R.layout.activity_wm);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		iv_wmleftic = (ImageView) findViewById(R.id.iv_wmleftic);
		iv_wmrightic = (ImageView) findViewById(R.id.iv_wmrightic);
		tv_wmleft = (TextView) findViewById(R.id.tv_wmleft);
		tv_wmright = (TextView) findViewById(R.id.tv_wmright);
		tv_wmshopxq = (TextView) findViewById(R.id.tv_wmshopxq);
		btn_titleright = (Button) findViewById(R.id.btn_titleright);
		btn_titleright.setVisibility(View.VISIBLE);
		btn_titleright.setText("我的订单");
		btn_titleright.setOnClickListener(this);
		tv_title.setText("外卖");
		setText(tv_wmshopxq, "当前选择的小区：" + Utils.getXiaoQuName(this));
		ll_addshopp = (LinearLayout) findViewById(R.id.ll_addshopp);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		ll_addshopp.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_right = (LinearLayout) findViewById(R.id.ll_wmright);
		ll_wmnodata = (LinearLayout) findViewById(R.id.ll_wmnodata);
		ll_wmnodata.setVisibility(View.GONE);
		ll_wmcenter = (LinearLayout) findViewById(R.id.ll_wmcenter);
		ll_left.setOnClickListener(this);
		ll_right.setOnClickListener(this);

		lv_wmcontent = (XListView) findViewById(R.id.lv_wmcontent);
		lv_wmcontent.setXListViewListener(this);
		lv_wmcontent.setPullRefreshEnable(true);
		// Load-more stays off until dealData gets a page of at least 10 items.
		lv_wmcontent.setPullLoadEnable(false);
		lv_wmcontent.setOnItemClickListener(this);
		// Must run before any menu_press, because the popups are built from PXList and SXList.
		initSX();
		list = new ArrayList<WmBean>();
		adapter = new WmAdapter(this, list);
		lv_wmcontent.setAdapter(adapter);
		// The list is put into its refreshing state for the first request, and preccess ends it
		// with stopRefresh.
		lv_wmcontent.OnRefreshing();
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			this.finish();
			break;
		case R.id.ll_left:
			// The left icon switches to the red variant of the current sort while the popup is
			// open. onDismiss resets only the text colours, and the icon goes back to its default
			// when an item is picked.
			iv_wmleftic.setBackgroundResource(Sortred[px_index]);
			tv_wmleft.setTextColor(this.getResources().getColor(R.color.joker));
			menu_press(PXFLAG);
			break;
		case R.id.ll_wmright:
			iv_wmrightic.setBackgroundResource(R.drawable.ic_shaixuan1_red);
			tv_wmright.setTextColor(this.getResources().getColor(R.color.joker));
			menu_press(SXFLAG);
			break;
		case R.id.ll_addshopp:
			Intent addShopIntent = new Intent(this, AddShopActivity.class);
			startActivity(addShopIntent);
			break;
		case R.id.btn_titleright:
			Intent intent = new Intent(this, WmOrderListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取外卖列表初始化数据
	 */
	public void getData() {
		// Sends page, screen from SXarg[sx_index] and order from Sortarg[px_index] for the stored
		// village id. This activity is passed as the callback, so the answer arrives in preccess.
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.takeout.example/index.php";
		nrc.context = this;

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "kcapi");
		map.put("service", "get.getStoreList");
		map.put("village_id", Utils.getXiaoQuId(this));
		map.put("page", "" + index);
		map.put("screen", SXarg[sx_index]);
		map.put("order", Sortarg[px_index]);
		nrc.map = map;
		this.getServer(this, nrc);
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts from page 0 and replaces whatever is shown.
		isrefresh = true;
		index = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		isrefresh = false;
		// The page is advanced before the request. If it fails, preccess decrements it, so a
		// failed page 2 leaves index at 1 and the next load-more asks for page 2 again.
		index++;
		getData();
	}

	@Override
	public void preccess(Object res, boolean flag) {
		// Both indicators are stopped whatever the outcome, because either kind of request may be
		// pending.
		lv_wmcontent.stopRefresh();
		lv_wmcontent.stopLoadMore();
		// flag false is treated as a network failure and gets its own message.
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				// done is compared as text. If it is missing or any value other than true or
				// false, neither branch runs, so nothing is shown and index is not rolled back.
				if (result != null && result.equals("true")) {
					dealData(obj);
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
					// A failed refresh empties the list. A failed load-more keeps the items
					// already shown and asks for the same page next time.
					if (isrefresh) {
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						lv_wmcontent.setPullLoadEnable(false);
					} else {
						index--;
					}
				}
			} else {
				// A null body with flag true gets the generic failure message and the same page
				// rollback.
				ShowToast(this, "操作失败，请重试");
				if (!isrefresh)
					index--;
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
			if (!isrefresh)
				index--;
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param obj
	 */
	private void dealData(JSONObject obj) {
		WmPaser paser = new WmPaser();
		ArrayList<WmBean> templist = paser.paserResult(obj);
		if (isrefresh) {
			adapter.list.clear();
			// After refresh the adapter holds the parsed list itself, so later appends go into it.
			// The activity's list field still points at the original list, now cleared.
			adapter.list = templist;
		} else {
			adapter.list.addAll(templist);
		}
		// A page shorter than 10 items is taken as the last one. For example, 7 items turns
		// load-more off, while 10 items keeps it on.
		if (templist.size() < 10) {
			lv_wmcontent.setPullLoadEnable(false);
		} else {
			lv_wmcontent.setPullLoadEnable(true);
		}
		// The whole list is checked, not the page, so an empty load-more page after earlier items
		// keeps the list visible.
		if (adapter.list.size() == 0) {
			noData(); // 无数据
		} else { // 存在数据
			lv_wmcontent.setVisibility(View.VISIBLE);
			ll_wmnodata.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	public void noData() {
		lv_wmcontent.setVisibility(View.GONE);
		ll_wmnodata.setVisibility(View.VISIBLE);
	}

	/**
	 * 弹出列表
	 * 
	 * @param type
	 */
	public void menu_press(final int type) {
		// menu_display makes the headers act as toggles. A tap while a popup is open only closes
		// it, and each opening builds a new PopupWindow.
		if (!menu_display) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.popview, null);
			menuWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			menuWindow.setFocusable(true);
			menuWindow.setOutsideTouchable(true);
			menuWindow.update();
			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					menu_display = false;
					tv_wmleft.setTextColor(Activity_Wm.this.getResources()
							.getColor(R.color.black));
					tv_wmright.setTextColor(Activity_Wm.this.getResources()
							.getColor(R.color.black));
				}
			});
			menuWindow.setBackgroundDrawable(new BitmapDrawable());
			ListView lv = (ListView) layout.findViewById(R.id.ll_popconent);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					menuWindow.dismiss();
					menu_display = false;
					// type is the value captured when this popup opened. Either choice stores the
					// new position, resets to page 0 with isrefresh true, and reloads.
					if (PXFLAG == type) {
						px_index = position;
						iv_wmleftic.setBackgroundResource(Sortdefault[px_index]);
						setText(tv_wmleft, Sortstr[px_index]);
						tv_wmleft.setTextColor(Activity_Wm.this.getResources()
								.getColor(R.color.black));
						isrefresh = true;
						index = 0;
						lv_wmcontent.OnRefreshing();
						getData();
					} else if (SXFLAG == type) {
						sx_index = position;
						iv_wmrightic.setBackgroundResource(R.drawable.ic_shaixuan1);
						// For example, picking position 1 shows 筛选(惠) and the next request sends
						// screen=2.
						setText(tv_wmright, "筛选(" + SXstrSimple[sx_index] + ")");
						isrefresh = true;
						index = 0;
						lv_wmcontent.OnRefreshing();
						getData();
					}
				}
			});
			// The adapter gets the current index so it can mark the active entry in the list.
			WmSxAdapter adapter = null;
			if (PXFLAG == type) {
				adapter = new WmSxAdapter(this, PXList, px_index);
			} else if (SXFLAG == type) {
				adapter = new WmSxAdapter(this, SXList, sx_index);
			}
			lv.setAdapter(adapter);
			menuWindow.showAsDropDown(ll_wmcenter);
			menu_display = true;
		} else {
			menuWindow.dismiss();
			menu_display = false;
		}
	}

	/**
	 * 初始化排序数据
	 */
	public void initSX() {
		PXList = new ArrayList<Map<String, Object>>();
		// The count of 3 must match the lengths of the sort and filter arrays. Each row's map
		// carries the label under String and the two icons under ic1 and ic2.
		for (int i = 0; i < 3; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("String", Sortstr[i]);
			map.put("ic1", Sortdefault[i]);
			map.put("ic2", Sortselected[i]);
			PXList.add(map);
		}
		SXList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 3; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("String", SXstr[i]);
			map.put("ic1", SXdefault[i]);
			map.put("ic2", SXselected[i]);
			SXList.add(map);
		}
	}

	/**
	 * 点击商家进入商家详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list row is taken as position minus one. A tap at position 0 or past the end throws
		// inside the try and is ignored, so nothing opens.
		if (adapter.list.size() != 0) {
			try {
				Intent intent = new Intent(this, WmShopActivity.class);
				intent.putExtra("store_id", adapter.list.get(position - 1).getId());
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
}
