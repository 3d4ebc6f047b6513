/*
 * Shows a paged, pull-to-refresh list of services fetched from one endpoint and filtered by area,
 * category and sort order, each picked from a drop-down popup under the filter bar. A refresh or a
 * new filter choice resets the page index to 0 and calls getData, and the reply replaces the list.
 * Load-more raises the page and appends. The area and category menus are filled lazily from a
 * single navigation request, which dealarea turns into both lists before opening the menu named by
 * the command field; the sort menu is built locally. All replies arrive in preccess, and a
 * title-bar button opens a dialog leading to three other screens.
 */
package com.mz.zhaiyong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.DateShopMenuAdapter;
import com.mz.zhaiyong.adapter.ServiceAdapter;
import com.mz.zhaiyong.bean.ServiceBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.ServiceBeanPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, list-refresh and network-callback listener, so every request made here
 * reports back through preccess.
 */
public class ServiceActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
		Netcallback, AdapterView.OnItemClickListener {
	private LayoutInflater inflater;
	private View layout;
	private PopupWindow menuWindow;
	private TextView tv_title, tv_area, tv_classify, tv_sort;
	private LinearLayout btn_back, ll_area, ll_classfiy, ll_sort;
	/**
	 * sort holds the display names and listSort the matching name/pid maps; the two are filled in
	 * the same order, so a position in one is valid in the other.
	 */
	private ArrayList<String> sort;
	private ArrayList<HashMap<String, String>> listSort;
	private XListView lv_content;
	/**
	 * Category entries as name/pid maps, kept index-aligned with listtype1, which holds only the
	 * names shown in the popup.
	 */
	List<HashMap<String, String>> listcate;
	private ImageView iv_divider;
	private List<ServiceBean> list;
	private ServiceAdapter adapter;
	/**
	 * True when the next list reply should replace the shown items rather than be appended to
	 * them.
	 */
	private boolean isrefresh;
	/**
	 * Page number sent as the page parameter; reset to 0 by refresh and by filter choices, raised
	 * by one on load-more.
	 */
	private int index;
	private Button btn_right;
	private String getcate = "cate";
	private String getData = "data";
	private String getarea = "area";
	/**
	 * Records which request was last started; dealarea reads it to decide whether to open the area
	 * or the category menu.
	 */
	private String command;
	/**
	 * Request filters: a null or empty cateId or area leaves that parameter out, and sortstrId
	 * starts at the default order "0".
	 */
	protected String cateId = null;
	protected String area = null;
	protected String sortstrId = "0";
	/**
	 * Null until the first navigation reply, which is what makes a filter tap fetch the lists
	 * instead of opening a menu.
	 */
	private List<String> listarea;
	private List<String> listtype1;
	/**
	 * Remembered positions of the last category, area and sort choices, passed to the menu adapter
	 * each time a popup is rebuilt.
	 */
	protected int type1index;
	private int type2index;
	private int type3index;
	/**
	 * Tracks whether a popup is showing, so a second tap on a filter closes it instead of stacking
	 * a new one.
	 */
	private boolean menu_display;
	/**
	 * The order of these labels must match the case numbers in showChoice's switch.
	 */
	private String[] items = { "发布服务", "我的预约", "我的客户" };
	private String[] argSort = { "0", "1", "2", "3" };

	/**
	 * Wires the views and the empty adapter, then shows the refresh header and requests page 0
	 * with the default filters.
	 */
	@Override
	void init() {
		setContentView(R.layout.activity_service);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		btn_right = (Button) findViewById(R.id.btn_titleright);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.iv_datemenu);
		btn_right.setOnClickListener(this);
		ll_classfiy = (LinearLayout) findViewById(R.id.ll_classfiy);
		ll_sort = (LinearLayout) findViewById(R.id.ll_sort);
		tv_classify = (TextView) findViewById(R.id.tv_classify);
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		ll_area.setOnClickListener(this);
		iv_divider = (ImageView) findViewById(R.id.iv_divider);
		ll_classfiy.setOnClickListener(this);
		ll_sort.setOnClickListener(this);
		tv_title.setText("服务");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		lv_content = (XListView) findViewById(R.id.lv_content);
		lv_content.setXListViewListener(this);
		lv_content.setPullRefreshEnable(true);
		lv_content.setPullLoadEnable(false);
		lv_content.setOnItemClickListener(this);
		tv_area = (TextView) findViewById(R.id.tv_area);
		list = new ArrayList<ServiceBean>();
		adapter = new ServiceAdapter(this, list);
		lv_content.setAdapter(adapter);
		lv_content.OnRefreshing();
		// Opens the detail screen with the tapped bean; position is lowered by one before
		// indexing, and an out-of-range index ends in the catch.
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent intent = new Intent(ServiceActivity.this,
							ServiceDetailActivity.class);
					intent.putExtra("bean", adapter.list.get(position-1));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		getData();
	}

	@Override
	public void onClick(View v) {
		// Area and category taps first fetch their data when it is missing; the reply handler then
		// opens the menu, so no menu shows on that first tap until the reply arrives.
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.ll_area:
			if (listarea == null) {
				command = getarea;
				getArea();
			} else {
				menu_press(listarea);
			}
			break;
		case R.id.ll_classfiy:
			// Categories arrive in the same navigation reply as areas, so this also calls getArea,
			// with command set to the category value.
			if (listcate == null) {
				command = getcate;
				getArea();
			} else {
				menu_press(0, listcate);
			}
			break;
		case R.id.ll_sort:
			// initSort builds both sort lists and opens the menu itself; later taps reuse the
			// built lists.
			if (sort == null) {
				initSort();
			} else {
				menu_press(1, listSort);
			}
			break;
		case R.id.btn_titleright:
			showChoice();
			break;
		default:
			break;
		}
	}

	/**
	 * Dialog item indexes 0, 1 and 2 follow the order of the items array.
	 */
	private void showChoice() {
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						{
							switch (which) {
							case 0:
								Intent intent = new Intent(ServiceActivity.this, ServicePushActivity.class);
								startActivity(intent);
								break;
							case 1:
								Intent myOrderIntent = new Intent(ServiceActivity.this,ServiceMyOrderActivity.class);
								startActivity(myOrderIntent);
								break;
								case 2:
								startActivity(new Intent(ServiceActivity.this,ServiceMyCusActivity.class));
								break;

							default:
								break;
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Marks the list as the pending command and sends a GET with city, location, sort and page,
	 * adding the category and region only when they are set.
	 */
	public void getData() {
		command = getData;
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.service.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "zyservice");
		map.put("city_id", Utils.getCityId(this));
		map.put("lng", Utils.getLon( this));
		map.put("lat", Utils.getLAT(this));
		map.put("sort", sortstrId);
		if (!TextUtils.isEmpty(cateId)) {
			map.put("cate_id", cateId);
		}
		// The page number is sent as a string; for example, a second load-more after a refresh
		// sends "2".
		map.put("page", "" + index);
		if (!TextUtils.isEmpty(area)) {
			map.put("region", area);
		}
		nrc.map = map;
		getServer(this, nrc);
	}

	/**
	 * The pid values 0 to 3 become sortstrId when picked, and the order of adds fixes each entry's
	 * menu position.
	 */
	public void initSort() {
		listSort = new ArrayList<HashMap<String, String>>();
		sort = new ArrayList<String>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", "默认排序");
		map.put("pid", "0");
		sort.add("默认排序");
		listSort.add(map);
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("name", "距离最近");
		map1.put("pid", "1");
		sort.add("距离最近");
		listSort.add(map1);
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("name", "预约最多");
		map2.put("pid", "2");
		sort.add("预约最多");
		listSort.add(map2);
		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("name", "评价最高");
		map3.put("pid", "3");
		sort.add("评价最高");
		listSort.add(map3);
		menu_press(1, listSort);
	}

	/**
	 * Asks only for categories (act getCate) and marks category as the pending command.
	 */
	public void getCate() {
		command = getcate;
		ShowDialog(this, "正在获取数据");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.service.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "zyservice");
		map.put("act", "getCate");
		nrc.map = map;
		getServer(this, nrc);
	}

	// 获取区域与分类列表
	public void getArea() {
		// A single navigation request returns both regions and categories for the current city.
		ShowDialog(this, "正在获取数据");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.service.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "zyservice");
		map.put("act", "getNavication");
		map.put("city_id", Utils.getCityId(this));
		nrc.map = map;
		getServer(this, nrc);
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

	/**
	 * 网络获取数据
	 */
	@Override
	public void preccess(Object res, boolean flag) {
		// Stops both list spinners before looking at the result, so the header and footer are
		// reset on every outcome, including failures.
		lv_content.stopRefresh();
		lv_content.stopLoadMore();
		if (flag == true) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					// The reply itself tells the list (its retval is an array) from the area and
					// category menus (an object), as a list and a menu request can be out at once;
					// command only picks the menu that dealarea opens.
					if (obj.optJSONObject("retval") == null) {
						dealData(obj);
					} else {
						dealarea(obj);
					}
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
					// On a failed refresh the stale items are cleared and load-more is turned off;
					// on a failed load-more the shown items stay.
					if (isrefresh) {
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						lv_content.setPullLoadEnable(false);
					}
				}
			} else {
				ShowToast(this, "操作失败，请重试");
			}
		} else {
			// A false flag is treated as a network failure, whatever res holds.
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}

	/**
	 * Rebuilds the area and category lists from the reply's region and cate arrays, then opens
	 * whichever menu command names.
	 */
	private void dealarea(JSONObject obj) {
		dismissDialog();
		JSONObject retval = Utils.getJsonObj(obj, "retval");
		JSONArray arrayarea = Utils.getJsonArry(retval, "region");
		JSONArray arraycate = Utils.getJsonArry(retval, "cate");
		if (obj != null) {
			listarea = new ArrayList<String>();
			listcate = new ArrayList<HashMap<String, String>>();
			// The leading "all" entry has an empty pid, so picking it makes cateId empty and
			// getData drops cate_id from the request.
			HashMap<String, String> all = new HashMap<String, String>();
			all.put("name", "全部分类");
			all.put("pid", "");
			listcate.add(all);
			// The leading "no limit" area is turned back into a null area when picked, so region
			// is left out.
			listarea.add("不限地区");
			listtype1 = new ArrayList<String>();
			listtype1.add("全部分类");
			try {
				for (int i = 0; i < arraycate.length(); i++) {
					JSONObject jobj = arraycate.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("pid", Utils.getJsonString(jobj, "cate_id"));
					// Names go to listtype1 and maps to listcate in the same pass, keeping them
					// index-aligned; the popup shows listtype1 but the click reads listcate.
					listtype1.add(Utils.getJsonString(jobj, "cate_name"));
					map.put("name", Utils.getJsonString(jobj, "cate_name"));
					listcate.add(map);
				}
				for (int i = 0; i < arrayarea.length(); i++) {
					listarea.add(arrayarea.getString(i));
				}
				if (command.equals(getcate)) {
					menu_press(0, listcate);
				} else if (command.equals(getarea)) {
					menu_press(listarea);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the category lists from a retval array and opens the category menu.
	 */
	private void dealCate(JSONObject obj) {
		dismissDialog();
		JSONArray array = Utils.getJsonArry(obj, "retval");
		if (obj != null) {
			HashMap<String, String> all = new HashMap<String, String>();
			all.put("name", "全部");
			listcate.add(all);
			listcate = new ArrayList<HashMap<String, String>>();
			listtype1 = new ArrayList<String>();
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jobj = array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("pid", Utils.getJsonString(jobj, "cate_id"));
					listtype1.add(Utils.getJsonString(jobj, "cate_name"));
					map.put("name", Utils.getJsonString(jobj, "cate_name"));
					listcate.add(map);
				}

				menu_press(0, listcate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses one page of beans, then either replaces or extends the adapter's list depending on
	 * isrefresh.
	 */
	private void dealData(JSONObject obj) {
		ServiceBeanPaser paser = new ServiceBeanPaser();
		ArrayList<ServiceBean> templist = paser.paserResult(obj);
		if (isrefresh) {
			adapter.list.clear();
			// After this the adapter holds the parsed list, and the activity's own list field no
			// longer refers to the adapter's data.
			adapter.list = templist;
		} else {
			adapter.list.addAll(templist);
		}
		// A page with fewer than 10 items is taken as the last one; for example, 7 items turn
		// load-more off and 10 leave it on.
		if (templist.size() < 10) {
			lv_content.setPullLoadEnable(false);
		} else {
			lv_content.setPullLoadEnable(true);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 分类与排序
	 * 
	 * @param typeindex
	 * @param list
	 */
	public void menu_press(final int typeindex,
			final List<HashMap<String, String>> list) {
		// Called with typeindex 0 for categories and 1 for sort; when a popup is already showing,
		// this call only closes it.
		if (!menu_display) {
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popview, null);
			menuWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Focusable and outside-touchable, so a touch outside closes the popup, and onDismiss
			// clears menu_display.
			menuWindow.setFocusable(true);
			menuWindow.setOutsideTouchable(true);
			menuWindow.update();
			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					menu_display = false;
					tv_classify.setTextColor(getResources().getColor(
							R.color.black));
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
					// Stores the chosen position and pid as the filter, then shows the name on the
					// matching tab.
					if (typeindex == 0) {
						type1index = position;
						String area = list.get(position).get("name");
						cateId = list.get(position).get("pid");
						tv_classify.setText(area);
					} else if (typeindex == 1) {
						type3index = position;
						String sortstr = list.get(position).get("name");
						sortstrId = list.get(position).get("pid");
						tv_sort.setText(sortstr);
					}
					// Any choice restarts from page 0 in replace mode and shows the refresh header
					// while getData runs.
					index = 0;
					isrefresh = true;
					lv_content.OnRefreshing();
					getData();
				}
			});
			// This local adapter hides the list's ServiceAdapter field within this method; it
			// shows the names with the saved position passed in.
			DateShopMenuAdapter adapter = null;
			if (typeindex == 0) {
				adapter = new DateShopMenuAdapter(this, listtype1, type1index);
			} else if (typeindex == 1) {
				adapter = new DateShopMenuAdapter(this, sort, type3index);
			}
			lv.setAdapter(adapter);
			menuWindow.showAsDropDown(iv_divider);
			menu_display = true;
		} else {
			menuWindow.dismiss();
			menu_display = false;
		}
	}

	/**
	 * 区域
	 * 
	 * @param list
	 */
	public void menu_press(final List<String> list) {
		// Same toggle-and-popup flow as the category/sort menu, but the items are plain area
		// names.
		if (!menu_display) {
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			View layout = inflater.inflate(R.layout.popview, null);
			menuWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			menuWindow.setFocusable(true);
			menuWindow.setOutsideTouchable(true);
			menuWindow.update();

			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					menu_display = false;
					tv_area.setTextColor(getResources().getColor(R.color.black));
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
					type2index = position;
					area = list.get(position);
					tv_area.setText(area);
					// The tab keeps showing "no limit", but the filter becomes null so getData
					// omits region.
					if (area.equals("不限地区")) {
						area = null;
					}
					index = 0;
					isrefresh = true;
					lv_content.OnRefreshing();
					getData();
				}
			});
			// Built fresh on each open, with type2index passed so the last area choice is carried
			// into the new popup.
			DateShopMenuAdapter adapter = new DateShopMenuAdapter(this, list,
					type2index);
			lv.setAdapter(adapter);
			menuWindow.showAsDropDown(iv_divider);
			menu_display = true;
		} else {
			menuWindow.dismiss();
			menu_display = false;
		}
	}

	
	/**
	 * Sends the tapped item's id to the shop screen as store_id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // An empty list skips the lookup; with items present, position is lowered by one, and any
	    // exception from the lookup is swallowed without a message.
	    if(adapter.list.size()!=0){
	    try {
	        Intent intent=new Intent(this,WmShopActivity.class);
	        intent.putExtra("store_id", adapter.list.get(position-1).getId());
	        startActivity(intent);
	    } catch (Exception e) {
	    }
	    }
	}
}
