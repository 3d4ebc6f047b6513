/*
 * Shows a paged list of discounted merchants from the server, with pull-to-refresh, load-more and
 * a category popup that filters the list. getData and getClassfiy each build a GET request and
 * pass a callback that restores their command before calling preccess. preccess checks the "done"
 * flag and sends the JSON to dealData or dealClassfiy. The shared fields isrefresh, index and
 * classfiyId decide which page and category are asked for, and whether a page replaces or extends
 * the adapter's list. Picking a category resets to page 0 and reloads.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.CheapShopAdapter;
import com.mz.zhaiyong.bean.CheapShop;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.CheapShopPaser;
import com.mz.zhaiyong.pub.ClassfiyPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class CheapShopActivity extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener, Netcallback {

	private LinearLayout btn_back;
	private TextView tv_title;
	private Button btn_classify;
	/**
	 * True when the next shop reply should replace the adapter's list, false when a load-more page
	 * should be appended to it.
	 */
	private boolean isrefresh = true;
	private List<HashMap<String, Object>> classfiylist;
	/**
	 * Zero-based page number sent as "page"; onLoadMore raises it before asking, and a failed
	 * load-more lowers it again.
	 */
	private int index = 0;
	/**
	 * Which request the reply now being handled belongs to; the per-request callback sets it just
	 * before preccess runs.
	 */
	private String command;
	private XListView lv_content;
	/**
	 * Category sent as "cateId"; starts at "0" and changes only when a popup item is picked.
	 */
	private String classfiyId = "0";
	private CheapShopAdapter adapter = null;
	private List<CheapShop> list = new ArrayList<CheapShop>();
	private LinearLayout ll_addshop;// 我要申请

	@Override
	void init() {
		setContentView(R.layout.activity_cheapshop);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		ll_addshop = (LinearLayout) findViewById(R.id.ll_addshop);
		btn_classify = (Button) findViewById(R.id.btn_titleright);
		btn_classify.setVisibility(View.VISIBLE);
		btn_classify.setOnClickListener(this);
		ll_addshop.setOnClickListener(this);
		btn_classify.setBackgroundResource(R.drawable.iv_datemenu);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("特惠商家");
		lv_content = (XListView) findViewById(R.id.lv_shopcontent);
		adapter = new CheapShopAdapter(this, list);
		lv_content.setAdapter(adapter);
		lv_content.setXListViewListener(this);
		lv_content.setPullRefreshEnable(true);
		// Load-more stays off until dealData receives a full page of 10.
		lv_content.setPullLoadEnable(false);
		lv_content.OnRefreshing();
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CheapShopActivity.this, CheapShopsWebActivity.class);
				// position 0 is the list header
				intent.putExtra("id", adapter.list.get(position - 1).getId() + "");
				startActivity(intent);
			}
		});
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_addshop:
			Intent intent = new Intent(this, AddShopActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_titleright:
			// Only sends the category request; the popup appears later, when the reply reaches
			// dealClassfiy.
			getClassfiy();
			break;
		default:
			break;
		}
	}

	@Override
	public void preccess(Object res, boolean flag) {
		// The dialog, refresh header and load-more footer are cleared on every outcome, so the
		// list is not left in a loading state.
		dismissDialog();
		lv_content.stopRefresh();
		lv_content.stopLoadMore();
		if (flag) {
			if (res != null) {
				Log.i("info", (String) res);
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				// "done" is compared as a string; a missing key or any value other than "true" or
				// "false" changes nothing and shows no toast.
				if (result != null && result.equals("true")) {
					if (command.equals("shop")) {
						dealData(obj);
					} else if (command.equals("classfiy")) {
						dealClassfiy(obj);
					}
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg))
						msg = "操作失败，请重试";
					ShowToast(this, msg);
					// While isrefresh is true, any rejected reply, a category one included,
					// empties the shown list and turns load-more off.
					if (isrefresh) {
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						lv_content.setPullLoadEnable(false);
					} else if (command.equals("shop")) {
						index--;// 加载更多失败，下次重取这一页
					}
				}
			} else {
				ShowToast(this, "对不起，获取数据失败，请检查您的网络");
				if (!isrefresh && command.equals("shop"))
					index--;
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
			if (!isrefresh && command.equals("shop"))
				index--;
		}
	}

	/**
	 * 回复按发出请求时的命令处理，商家列表和分类同时请求时不会互相错用
	 */
	private Netcallback callback(final String cmd) {
		return new Netcallback() {
			@Override
			public void preccess(Object res, boolean flag) {
				// Overwrites whatever a later getData or getClassfiy set, so preccess routes by
				// the request this reply answers.
				command = cmd;
				CheapShopActivity.this.preccess(res, flag);
			}
		};
	}

	private void dealData(JSONObject jsonob) {
		CheapShopPaser paser = new CheapShopPaser();
		// On refresh the adapter takes this new list as its own; on load-more the page is copied
		// onto the end of the adapter's existing list.
		list = paser.paserResult(jsonob);
		if (isrefresh) {
			adapter.list.clear();
			adapter.list = list;
		} else {
			adapter.list.addAll(list);
		}
		// a page with fewer than 10 items is the last one
		if (list.size() < 10) {
			lv_content.setPullLoadEnable(false);
		} else {
			lv_content.setPullLoadEnable(true);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		isrefresh = true;
		// A refresh always starts over from page 0 for the current classfiyId.
		index = 0;
		getData();
	}

	@Override
	public void onLoadMore() {
		isrefresh = false;
		// Example: index 2 becomes 3 and page "3" is requested; if that fails, preccess sets it
		// back to 2, so the next load-more asks for 3 again.
		index++;
		getData();

	}

	public void getData() {
		command = "shop";
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.app.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getBusiness");
		map.put("cateId", classfiyId);
		// Sent as a decimal string, so the first page is "0".
		map.put("page", "" + index);
		nrc.map = map;
		Log.i("info", "类别" + classfiyId);
		getServer(callback(command), nrc);
	}

	/**
	 * 
	 * @Title: getClassfiy
	 * @Description: 获取我要分类
	 * @return void
	 */
	public void getClassfiy() {
		// Only the category request shows a blocking dialog; preccess dismisses it.
		ShowDialog(this, "正在获取数据");
		command = "classfiy";
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.app.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getBusinessCate");
		nrc.map = map;
		getServer(callback(command), nrc);
	}

	private boolean menu_display = false;
	private PopupWindow menuWindow;
	private LayoutInflater inflater;
	private View layout;

	/**
	 * 
	 * @Title: dealClassfiy
	 * @Description: 处理我要分类数据
	 * @param @param obj
	 * @return void
	 */
	private void dealClassfiy(JSONObject obj) {
		ClassfiyPaser paser = new ClassfiyPaser();
		classfiylist = paser.paserResult(obj);
		menu_press(classfiylist);
	}

	/**
	 * 
	 * PopupWindow pop分类
	 */
	@SuppressWarnings("deprecation")
	public void menu_press(final List<HashMap<String, Object>> list) {
		// menu_display makes this a toggle: a category reply that arrives while the popup is shown
		// closes it instead of building a second one.
		if (!menu_display) {

			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// 获取整个PopupWindow的View
			layout = inflater.inflate(R.layout.popview, null);
			// 创建PopupWindow实例
			menuWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			// 设置能否获得焦点
			menuWindow.setFocusable(true);
			// 设置点击外部是否可关闭
			menuWindow.setOutsideTouchable(true);
			menuWindow.update();
			// 关闭时重置显示状态

			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					// Also runs when the popup is closed by an outside tap, so the next category
					// reply opens the popup again.
					menu_display = false;
				}
			});
			// 设置PopupWindow背景色
			menuWindow.setBackgroundDrawable(new BitmapDrawable());
			ListView lv = (ListView) layout.findViewById(R.id.ll_popconent);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					command = "shop";
					isrefresh = true;
					index = 0;
					menuWindow.dismiss();
					// list here is the category list passed in, and its positions map one-to-one
					// with no header offset, unlike the shop list. Each "id" value must be a
					// String, or the cast throws.
					classfiyId = (String) list.get(position).get("id");
					lv_content.OnRefreshing();
					getData();
				}

			});
			initClassify(lv, list);
			// 设置popupwindow显示的位置
			menuWindow.showAsDropDown(tv_title);
			menu_display = true;
		} else {
			menuWindow.dismiss();
			menu_display = false;
		}
	}

	private void initClassify(ListView lv, List<HashMap<String, Object>> list) {
		// Each map must hold a "title" entry, which SimpleAdapter binds to tv_pop_name for the row
		// text.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> map : list) {
			lstImageItem.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.item_pop, new String[] { "title" }, new int[] { R.id.tv_pop_name });
		lv.setAdapter(saImageItems);
	}
}
