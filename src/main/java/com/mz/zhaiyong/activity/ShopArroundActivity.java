/*
 * Shows shops near the stored latitude and longitude in a pull-to-refresh list, paged by `index`
 * and filtered by the category id in `classfiyId`. getData and getClassfiy each build a signed or
 * plain GET request to the same endpoint and pass getServer a per-request callback. Every reply
 * lands in preccess, which hands shop pages to dealData and the category list to dealClassfiy.
 * onRefresh, onLoadMore and the category click set `isrefresh` and `index` before calling getData,
 * and preccess reads them to decide whether to replace rows, append them or roll the page back.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.CheapShopAdapter1;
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

/**
 * Screen listing nearby shops. The shop request and the category request share one response
 * callback; each reply first sets `command` to the request it answers.
 */
public class ShopArroundActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,Netcallback {
	private LinearLayout btn_back;
	private TextView tv_title;
	private TextView tv_nodata;

	private LayoutInflater inflater; 
	private View layout;
	/**
	 * True for a first-page load, false for load-more; decides whether dealData replaces or
	 * appends rows and whether a failure rolls back `index`.
	 */
	private boolean isrefresh = true;
	private String command;
	/**
	 * Zero-based page number sent as "page"; raised before a load-more request and lowered again
	 * if that request fails.
	 */
	private int index = 0;

	/**
	 * Category id sent as "cateId"; it stays "0" until a category is chosen from the popup.
	 */
	private String classfiyId = "0";

	private CheapShopAdapter1 adapter = null;
	private XListView lv_content;



	private PopupWindow menuWindow;


	private List<HashMap<String, Object>> classfiylist;
	/**
	 * Holds the most recently parsed page, so after a load-more it is not the full contents of the
	 * adapter.
	 */
	private List<CheapShop> list = new ArrayList<CheapShop>();


	@Override
	void init() {
		setContentView(R.layout.activity_cheapshop);

		tv_title=(TextView)findViewById(R.id.tv_titletext);
		tv_nodata=(TextView)findViewById(R.id.tv_cpnodata);
		btn_back=(LinearLayout)findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		
		tv_title.setText("周边商家");


		lv_content = (XListView) findViewById(R.id.lv_shopcontent);
		adapter = new CheapShopAdapter1(ShopArroundActivity.this, list);
		lv_content.setAdapter(adapter);
		lv_content.setXListViewListener(this);
		lv_content.setPullRefreshEnable(true);
		// Load-more stays off until dealData sees a full page of 10 rows.
		lv_content.setPullLoadEnable(false);
		// Shows the refreshing header before the first request is sent below.
		lv_content.OnRefreshing();
		
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShopArroundActivity.this, CheapShopsWebActivity.class);
				// Subtracts one because the list's first position is taken by its pull-to-refresh
				// header; the shop id is passed on as a string extra.
				intent.putExtra("id", ""+adapter.list.get(position-1).getId());
				startActivity(intent);
			}
		});

		getData();
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		// Fetches the category list; its reply opens the popup menu through dealClassfiy.
		case R.id.btn_titleright:
			getClassfiy();
			break;

		}
	}


	/**
	 * dealData undoes this when rows arrive.
	 */
	private void nodata() {
		lv_content.setVisibility(View.GONE);
		tv_nodata.setVisibility(View.VISIBLE);
	}


	@Override
	public void preccess(Object res, boolean flag) {
		// The dialog and both list indicators are stopped first, so every outcome, including
		// failure, leaves the list usable.
		dismissDialog();
		lv_content.stopRefresh();
		lv_content.stopLoadMore();

		if (flag) {
			if (res != null) {
				Log.i("info", (String) res);
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					// The response is routed by `command`, which the reply's callback set to the
					// request it answers.
					if (command.equals("shop")) {
						dealData(obj);
					}else if(command.equals("classfiy"))
						dealClassfiy(obj);
				} else if (result != null && result.equals("false")) {
					// On a refresh, a "false" reply empties the rows and disables load-more. On
					// load-more the existing rows are kept and the same page is asked for next
					// time. The no-data view is shown when no rows remain.
					if (isrefresh) {
						adapter.list.clear();
						adapter.notifyDataSetChanged();
						lv_content.setPullLoadEnable(false);
					} else if (command.equals("shop")) {
						index--;
					}

					if (adapter.list.size() == 0)
						nodata();
				}

			} else {
				ShowToast(ShopArroundActivity.this, "对不起，获取数据失败，请检查您的网络");
				// A failed load-more gives back the page number onLoadMore took: index 3 returns
				// to 2, so the next attempt asks for page 3 again.
				if (!isrefresh && command.equals("shop"))
					index--;
			}
		} else {
			ShowToast(ShopArroundActivity.this, "对不起，获取数据失败，请检查您的网络");
			if (!isrefresh && command.equals("shop"))
				index--;
		}


	}

	/**
	 * Parses a page of shops and merges it: a refresh replaces the adapter's rows with the new
	 * list, and a load-more appends them.
	 */
	private void dealData(JSONObject jsonob) {
		CheapShopPaser paser = new CheapShopPaser();
		list = paser.paserResult(jsonob);

		if (isrefresh) {
			adapter.list.clear();
			adapter.list = list;
		} else {
			adapter.list.addAll(list);
		}
		// Fewer than 10 rows counts as the last page: 7 rows turn load-more off, while 10 rows
		// leave it on for page index+1.
		if (list.size() < 10) {
			lv_content.setPullLoadEnable(false);
		} else
			lv_content.setPullLoadEnable(true);

		// Undoes nodata in case an earlier empty reply hid the list.
		lv_content.setVisibility(View.VISIBLE);
		tv_nodata.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 回复按发出请求时的命令处理，商家列表和分类同时请求时不会互相错用
	 */
	private Netcallback callback(final String cmd) {
		return new Netcallback() {
			@Override
			public void preccess(Object res, boolean flag) {
				command = cmd;
				ShopArroundActivity.this.preccess(res, flag);
			}
		};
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
		// Advances the page before the request so getData sends the next page number.
		index++;
		getData();
	}

	public void getData() {
		// Set before the callback is built, so callback(command) captures "shop".
		command = "shop";

		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.app.example/index.php";
		nrc.context = this;

		String usertoken=Utils.getUserToken(this);
		String userId=Utils.getUserId(this);
		// Seconds since the epoch; the same string goes into the signature and the "timestamp"
		// parameter, so the two must match.
		String timestamp=System.currentTimeMillis()/1000+"";
		// api_sign is the MD5 of token, timestamp and user id concatenated in that order.
		String apiSign=Utils.md5(usertoken+timestamp+userId);
		
		//请求参数
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getNearbyShops");
		map.put("lat",Utils.getLAT(this));
		map.put("lng",Utils.getLon(this));
		map.put("page", "" + index);
		map.put("cateId", classfiyId);
		map.put("user_id",userId);
		map.put("user_token",usertoken);
		map.put("api_sign",apiSign);
		map.put("timestamp",timestamp);


		nrc.map = map;
		getServer(callback(command), nrc);
	}

	
	public void getClassfiy() {
		// Only this request opens the dialog, but preccess dismisses it for every reply.
		ShowDialog(this, "正在获取数据");
		command = "classfiy";

		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.app.example/index.php";
		nrc.context = this;

		//请求参数
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		// Needs no user credentials or location, unlike the shop request.
		map.put("act", "getBusinessCate");

		nrc.map = map;
		getServer(callback(command), nrc);
	}


	/**
	 * Parses the categories and toggles the popup with them.
	 */
	private void dealClassfiy(JSONObject obj) {
		ClassfiyPaser paser = new ClassfiyPaser();
		classfiylist=paser.paserResult(obj);
		menu_press(classfiylist);
	}

	/**
	 * Tracks whether the popup is open; the dismiss listener clears it, so an outside tap also
	 * resets it.
	 */
	private boolean menu_display = false;

	/**
	 * Builds and shows a new popup on each open and closes it if it is already open, so a category
	 * reply that arrives while the popup is shown dismisses it instead.
	 */
	public void menu_press(final List<HashMap<String, Object>> list) {
		if (!menu_display) {
			inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.popview, null);
			menuWindow = new PopupWindow(layout,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			menuWindow.setFocusable(true);
			menuWindow.setOutsideTouchable(true);
			menuWindow.update();

			// 监听菜单的关闭事件
			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					menu_display = false;
				}
			});

			// 监听触屏事件关闭菜单
			menuWindow.setBackgroundDrawable(new BitmapDrawable());
			ListView lv = (ListView) layout.findViewById(R.id.ll_popconent);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking a category restarts at page 0 as a refresh, so the reply replaces
					// the rows.
					command = "shop";
					isrefresh = true;
					index = 0;
					menuWindow.dismiss();
					// Reads from the list passed in, whose order matches the copied rows shown by
					// initClassify.
					classfiyId = (String) list.get(position).get("id");
					lv_content.OnRefreshing();
					getData();

				}
			});

			initClassify(lv, list);
			menuWindow.showAsDropDown(tv_title);
			menu_display = true;
		} else {
			// 如果菜单已经显示则关闭
			menuWindow.dismiss();
			menu_display = false;
		}
	}

	private void initClassify(ListView lv,List<HashMap<String, Object>> list) {
		// Copies the rows into an ArrayList for the SimpleAdapter; each row shows its "title"
		// value in tv_pop_name.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> map : list) {				      
			lstImageItem.add(map);
		}

		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,
				R.layout.item_pop,
				new String[] {"title"},
				new int[] { R.id.tv_pop_name });
		lv.setAdapter(saImageItems);

	}


}
