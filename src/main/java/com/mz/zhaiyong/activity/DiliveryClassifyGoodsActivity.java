/*
 * Shows a delivery shop's goods by category: a left list of categories and a right pull-to-refresh
 * list of that category's goods, fetched page by page. Adding goods is reported through local
 * broadcasts, which update the static selectedList cart and the bottom bar's count, total and
 * checkout button. Every request stores its kind in the shared command field, and callback()
 * restores that kind before preccess() dispatches the reply. Checkout posts the cart as JSON and
 * hands the server's addresses, goods and total to the order screen. The category reply is what
 * triggers the first goods request, because getright() needs leftdata.
 */
package com.mz.zhaiyong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.ClassLeftAdapter;
import com.mz.zhaiyong.adapter.DilGoodssecAdapter;
import com.mz.zhaiyong.adapter.DilirightgoodsAdapter;
import com.mz.zhaiyong.bean.Address;
import com.mz.zhaiyong.bean.Goods;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.ClassfiyPaser;
import com.mz.zhaiyong.pub.GoodsPaser;
import com.mz.zhaiyong.pub.JSONHelper;
import com.mz.zhaiyong.pub.UploadPaser;
import com.mz.zhaiyong.pub.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class DiliveryClassifyGoodsActivity extends BaseActivity implements
		View.OnClickListener,  Netcallback, XListView.IXListViewListener {

	private LinearLayout classify_tback;
	private ListView lv_left;
	private XListView lv_content;
	private Button btn_wmorder, btn_clascltitleright;
	private TextView tv_tvclassfiy, tv_goodsprop, tv_goodstotalcount;
	/**
	 * Holds the kind of the request whose reply is being handled; data keeps the cart JSON from
	 * buynow() so it can also be passed to the order screen.
	 */
	private String command = null, data;

	private String left = "left", right = "right", BUYNOW = "buynow";

	private RelativeLayout rl_goodsbot_left;

	private LinearLayout ll_view_goodscart;
	private ListView ll_goodssepopconent;

	private boolean isrefresh = true;

	/**
	 * index is the zero-based page of goods last requested; catidindex is the selected position in
	 * leftdata.
	 */
	private int index = 0,catidindex=0;
	private List<HashMap<String, Object>> leftdata;

	private List<HashMap<String, Object>> rightdata;
	/**
	 * Static, so the cart outlives this screen and persists while it is paused; it is emptied only
	 * after a purchase reply.
	 */
	public static List<Goods> selectedList = new ArrayList<Goods>();
	private DilirightgoodsAdapter goodsadapter;

	private DilGoodssecAdapter secadapter;

	private ArrayList<Goods> list=null;

	@Override
	void init() {
		setContentView(R.layout.activity_classifygoods);
		classify_tback = (LinearLayout) findViewById(R.id.classify_tback);
		lv_left = (ListView) findViewById(R.id.ll_clsleft);
		rl_goodsbot_left = (RelativeLayout) findViewById(R.id.rl_goodsbot_left);
		ll_view_goodscart = (LinearLayout) findViewById(R.id.ll_view_goodscart);
		btn_clascltitleright = (Button) findViewById(R.id.btn_clascltitleright);
		btn_wmorder = (Button) findViewById(R.id.btn_goodswmorder);
		tv_tvclassfiy = (TextView) findViewById(R.id.tv_tvclassfiy);
		tv_goodsprop = (TextView) findViewById(R.id.tv_goodsprop);
		ll_goodssepopconent = (ListView) findViewById(R.id.ll_goodssepopconent);
		tv_goodstotalcount = (TextView) findViewById(R.id.tv_goodstotalcount);
		lv_left
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Picking a category shows the refreshing header and reloads from page 0.
						catidindex = position;
						lv_content.OnRefreshing();
						isrefresh=true;
						index = 0;
						getright(catidindex);
					}
				});
		setText(tv_tvclassfiy, Utils.getXiaoQuName(this));
		btn_clascltitleright.setOnClickListener(this);
		classify_tback.setOnClickListener(this);
		rl_goodsbot_left.setOnClickListener(this);
		tv_goodstotalcount.setOnClickListener(this);
		btn_wmorder.setOnClickListener(this);
		// lv_content is assigned here, after the left-list listener above refers to it; that
		// listener only runs on a later tap.
		lv_content = (XListView) findViewById(R.id.xlv_gooscontent);
		lv_content.setXListViewListener(this);
		lv_content.setPullRefreshEnable(true);
		// Load-more stays off until dealData() sees a large enough page.
		lv_content.setPullLoadEnable(false);
		list = new ArrayList<Goods>();
		goodsadapter = new DilirightgoodsAdapter(this, list, tv_goodsprop);
		lv_content.setAdapter(goodsadapter);
		lv_content.OnRefreshing();
		lv_content
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							Intent intent = new Intent(
									DiliveryClassifyGoodsActivity.this,
									GoodsDetailsActivity.class);
							// Positions are offset by one for the list's refresh header row;
							// tapping the header gives get(-1), which throws and is caught below.
							intent.putExtra(
									"goods",
									goodsadapter.list
											.get(position - 1));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// Both actions are handled by receiver and must be unregistered in onDestroy(), which this
		// pairing does.
		IntentFilter filter = new IntentFilter("gcountNum");
		filter.addAction("gseccountNum");
		registerReceiver(receiver, filter);
		getleft();
		refreshSelected();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classify_tback:
			finish();
			break;
		case R.id.btn_clascltitleright:
			Intent searchIntent = new Intent(DiliveryClassifyGoodsActivity.this,
					DiliverySearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.rl_goodsbot_left:
			menu_press();
			break;
		case R.id.tv_goodstotalcount:
			menu_press();
			break;
		case R.id.btn_goodswmorder:
			buynow();
			break;
		case R.id.ll_tback:
			finish();
			break;
		default:
			break;

		}
	}

	private void buynow() {
		command = BUYNOW;
		ShowDialog(this, "正在购买");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.market.example/index.php";
		nrc.context = this;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = System.currentTimeMillis() / 1000 + "";
		// The signature is the MD5 of token, then timestamp in seconds, then user id; for example
		// 12345 ms gives the timestamp "12".
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "mbuyNew");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		// Kept in the field because dealBuyNow() forwards the same string to the order screen.
		data = paseData();
		map.put("data", data);
		nrc.map = map;
		getServer(callback(command), nrc);
	}

	public void getleft() {
		ShowDialog(this, "正在获取数据");
		command = left;
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.market.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getCate");
		nrc.map = map;
		getServer(callback(command), nrc);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshSelected();
	}

	public void getright(int catindex) {
		// 分类还没有取到或为空时没有商品可取
		if (leftdata == null || leftdata.isEmpty()) {
			lv_content.stopRefresh();
			return;
		}
		command = right;
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.market.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getVillageGoods");
		map.put("type", "zy");
		map.put("vid", Utils.getXiaoQuId(this));
		map.put("cateId", leftdata.get(catindex).get("id"));
		// The page goes out as a string, starting at "0".
		map.put("page", index + "");
		nrc.map = map;
		getServer(callback(command), nrc);

	}

	public void getClassfiy() {
		ShowDialog(this, "正在获取数据");
		command = "classfiy";
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.market.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getcate");
		nrc.map = map;
		getServer(callback(command), nrc);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		// flag false means the request itself failed; a null body or a "done" other than "true"
		// also ends in failed(). Only "false" shows the server's msg, falling back to a default
		// text; any other value fails silently.
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					if (command.equals(left)) {
						dealleft(obj);
					} else if (command.equals(right)) {
						dealData(obj);
					} else if (command.equals(BUYNOW)) {
						dealBuyNow(obj);
					}

				} else {
					if (result != null && result.equals("false")) {
						String msg = Utils.getJsonString(obj, "msg");
						if (TextUtils.isEmpty(msg)) {
							msg = "操作失败，请重试";
						}
						ShowToast(this, msg);
					}
					failed();
				}
			} else {
				ShowToast(this, "操作失败，请重试");
				failed();
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
			failed();
		}
	}

	/**
	 * 回复按发出请求时的命令处理，几个请求同时进行时不会互相错用
	 */
	private Netcallback callback(final String cmd) {
		return new Netcallback() {
			@Override
			public void preccess(Object res, boolean flag) {
				// The command field is overwritten by each new request, so the reply restores the
				// kind captured when its request was sent; for example, getleft() sets "left",
				// then dealleft() calls getright(), which sets "right".
				command = cmd;
				DiliveryClassifyGoodsActivity.this.preccess(res, flag);
			}
		};
	}

	/**
	 * 请求失败：停止刷新和加载更多；商品加载更多失败时页码退回，下次重取这一页
	 */
	private void failed() {
		lv_content.stopRefresh();
		lv_content.stopLoadMore();
		// For example, if loading page 2 fails, index goes back to 1, so the next onLoadMore()
		// asks for page 2 again.
		if (command.equals(right) && !isrefresh) {
			index--;
		}
	}

	void dealBuyNow(JSONObject obj) {
		UploadPaser paser = new UploadPaser();
		// The same reply yields the addresses, the goods and retval.count.total_price.
		List<Address> listad = paser.paserResult(obj);
		ArrayList<Goods> goodsbean = paser.paserResultGoods(obj);
		JSONObject retval = Utils.getJsonObj(obj, "retval");
		JSONObject json = Utils.getJsonObj(retval, "count");
		double totalPrice = Utils.getJsonDouble(json, "total_price");
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtra("list", (Serializable) listad);
		intent.putExtra("goods", goodsbean);
		intent.putExtra("data", data);
		intent.putExtra("num", totalPrice);
		startActivity(intent);
		// Replacing the static list empties the cart for the next time this screen opens.
		selectedList = new ArrayList<Goods>();
		finish();
	}

	private void refreshSelected() {
		// For example, items with counts 2 at 3.5 and 1 at 1.0 give quality 3 and num 8.0, shown
		// as "￥8.0".
		int quality = 0;
		double num = 0;
		for (int i = 0; i < selectedList.size(); i++) {
			Goods b = selectedList.get(i);
			quality += b.getBuycount();
			num += b.getBuycount() * b.getNow_price();
		}
		if (selectedList.size() == 0) {
			tv_goodsprop.setVisibility(View.INVISIBLE);
		} else {
			tv_goodsprop.setVisibility(View.VISIBLE);
			tv_goodsprop.setText(quality + "");
		}

		// Checkout can be tapped only when the total price is above zero.
		if (num > 0) {
			btn_wmorder.setBackgroundResource(R.drawable.wmbtn_bg);
			btn_wmorder.setClickable(true);
			btn_wmorder.setText("去结算");
		} else {
			btn_wmorder.setBackgroundResource(R.drawable.wmbtn_garybg);
			btn_wmorder.setClickable(false);
			btn_wmorder.setText("请选购");
		}
		if (selectedList.size() == 0) {
			ll_view_goodscart.setVisibility(View.GONE);
		}
		setText(tv_goodstotalcount, "￥" + num);
	}

	private  void countNum(Goods bean) {
		boolean flag = false;
		// Matches by goods id and adds the new count to the entry already there; the broadcast
		// bean is added only when no id matches.
		for (int i = 0; i < selectedList.size(); i++) {
			Goods b = selectedList.get(i);
			if (b.getId().equals(bean.getId())) {
				int c = b.getBuycount() + bean.getBuycount();
				b.setBuycount(c);
				flag = true;
			}
		}
		if (!flag) {
			selectedList.add(bean);
		}
		refreshSelected();
	}

	/**
	 * Called after the cart panel changes counts; it needs secadapter, which menu_press() creates
	 * when the panel opens.
	 */
	private void countSecNum() {
		int quality = 0;
		double num = 0;
		// Zero-count entries are dropped and the static list is replaced, while quality and num
		// still sum over every entry.
		List<Goods> templist = new ArrayList<Goods>();
		for (int i = 0; i < selectedList.size(); i++) {
			Goods bean = selectedList.get(i);
			quality += bean.getBuycount();
			num += bean.getBuycount() * bean.getNow_price();
			if (bean.getBuycount() > 0) {
				templist.add(bean);
			}
		}
		selectedList = templist;
		secadapter.setList(selectedList);
		secadapter.notifyDataSetChanged();
		if (quality == 0) {
			tv_goodsprop.setVisibility(View.INVISIBLE);
		} else {
			tv_goodsprop.setVisibility(View.VISIBLE);
			tv_goodsprop.setText(quality + "");
		}

		if (num > 0) {
			btn_wmorder.setBackgroundResource(R.drawable.wmbtn_bg);
			btn_wmorder.setClickable(true);
			// The wording differs from refreshSelected(), which shows "去结算" for the same enabled
			// state.
			btn_wmorder.setText("点好了");
		} else {
			btn_wmorder.setBackgroundResource(R.drawable.wmbtn_garybg);
			btn_wmorder.setClickable(false);
			btn_wmorder.setText("请选购");
		}
		if (selectedList.size() == 0) {
			ll_view_goodscart.setVisibility(View.GONE);
		}
		setText(tv_goodstotalcount, "￥" + num);
	}

	private void dealleft(JSONObject obj) {

		ClassfiyPaser paser = new ClassfiyPaser();
		// Each category map must hold "id", which getright() sends as cateId.
		leftdata = paser.paserResult1(obj);
		ClassLeftAdapter adapter = new ClassLeftAdapter(this, leftdata);
		lv_left.setAdapter(adapter);
		// An empty category list leaves the goods list untouched and requests nothing.
		if (leftdata.size() > 0) {
			catidindex=0;
			getright(0);
		}
	}

	private void dealData(JSONObject jsonob) {
		lv_content.stopRefresh();
		lv_content.stopLoadMore();
		GoodsPaser paser = new GoodsPaser();
		ArrayList<Goods> templist = paser.paserResult(jsonob);
		// Page 0 replaces the list; later pages append to it.
		if (index == 0) {
			// Clears the list the adapter held before it is swapped for the new page.
			goodsadapter.list.clear();
			list = templist;
		} else {
			list.addAll(templist);
		}
		goodsadapter.list = list;
		// The check uses the accumulated size, not this page's size; for example, 10 then 4 items
		// gives 14, so load-more stays on.
		if (list.size() < 10) {
			lv_content.setPullLoadEnable(false);
		} else {
			lv_content.setPullLoadEnable(true);
		}
		goodsadapter.notifyDataSetChanged();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// "gseccountNum" carries no extra; "gcountNum" must carry a Goods under "goods".
			if (action.equals("gseccountNum")) {
				countSecNum();
			} else if (action.equals("gcountNum")) {
				Goods b = (Goods) intent
						.getSerializableExtra("goods");
				countNum(b);
			}
		}
	};

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 0; isrefresh tells failed() not to roll the page
		// back.
		isrefresh = true;
		index = 0;
		getright(catidindex);
	}

	@Override
	public void onLoadMore() {
		isrefresh = false;
		// The page is advanced before the request and undone by failed() if it fails.
		++index;
		getright(catidindex);
	}

	/**
	 * Toggles the cart panel; with an empty cart it only hides the panel.
	 */
	public void menu_press() {
		if (selectedList.size() == 0) {
			ll_view_goodscart.setVisibility(View.GONE);
		} else {
			if (ll_view_goodscart.getVisibility() == View.GONE) {
				ll_view_goodscart.setVisibility(View.VISIBLE);
				ListView lv = (ListView) findViewById(R.id.ll_goodssepopconent);
				// A new adapter is built on each opening, bound to the current selectedList
				// object.
				secadapter = new DilGoodssecAdapter(
						DiliveryClassifyGoodsActivity.this,
						selectedList);
				lv.setAdapter(secadapter);
				ll_goodssepopconent.setFocusable(false);
				ll_view_goodscart.setClickable(true);
				// Tapping the panel's own background closes it again.
				ll_view_goodscart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ll_goodssepopconent.setFocusable(true);
						ll_view_goodscart.setClickable(false);
						ll_view_goodscart.setVisibility(View.GONE);

					}
				});
			} else {
				ll_view_goodscart.setVisibility(View.GONE);
				ll_goodssepopconent.setFocusable(true);
				ll_view_goodscart.setClickable(false);
			}

		}
	}

	/**
	 * Builds one entry per cart item, carrying its spec id and quantity; returns null if
	 * serialising throws.
	 */
	public String paseData() {
		try {
			List<UpData> arrlist = new ArrayList<DiliveryClassifyGoodsActivity.UpData>();
			for (int i = 0; i < selectedList.size(); i++) {
				UpData data = new UpData();
				Goods bean = selectedList.get(i);
				data.setSid(bean.getSpec_id());
				data.setQuantity(bean.getBuycount());
				arrlist.add(data);
			}
			return JSONHelper.toJSON(arrlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Carries one cart line for paseData().
	 */
	class UpData {
		private String sid;
		private int quantity;

		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public int getQuantity() {
			return quantity;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}
	}

}
