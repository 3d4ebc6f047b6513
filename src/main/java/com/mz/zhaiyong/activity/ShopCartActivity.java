/*
 * Shows the user's cart and turns the checked items into an order. getShopCart loads the rows into
 * ShopcartAdapter, and each "updateCart" broadcast recomputes the selected rows and their total
 * from the adapter's position-keyed state map. The pay button posts the selected cart ids and
 * quantities. The reply's addresses and goods go to OrderActivity together with the total and the
 * posted JSON. Both requests use this activity as their callback, so `command` is set before each
 * request to tell preccess which reply it is handling.
 */
package com.mz.zhaiyong.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.ShopcartAdapter;
import com.mz.zhaiyong.bean.Address;
import com.mz.zhaiyong.bean.Goods;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.CartPaser;
import com.mz.zhaiyong.pub.JSONHelper;
import com.mz.zhaiyong.pub.UploadPaser;
import com.mz.zhaiyong.pub.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopCartActivity extends BaseActivity implements Netcallback, View.OnClickListener ,CompoundButton.OnCheckedChangeListener {
	private ListView lv_content;
	private TextView tv_title;
	private static  TextView tv_titletatol;
	private static TextView title_num;
	private LinearLayout btn_back;
	private CheckBox cb_all;
	private Button btn_topay;
	private LinearLayout  ll_nowdata, ll_hasdata;

	private String data;

	private ArrayList<Goods> list = new ArrayList<Goods>();
	/**
	 * Rebuilt only by the broadcast receiver, so it reflects the selection as of the last
	 * "updateCart" broadcast.
	 */
	private ArrayList<Goods> Selectedlist = new ArrayList<Goods>();
	private ShopcartAdapter adapter;

	private String GetData = "getdata";
	private String UpLoad = "upload";


	/**
	 * Names the request in flight; preccess routes the reply by comparing it with GetData or
	 * UpLoad.
	 */
	private String command = GetData;
	/**
	 * Sum of price times quantity over the selected rows, recomputed by the receiver and passed on
	 * as the "num" extra.
	 */
	private double total = 0;

	@Override
	void init() {
		setContentView(R.layout.activity_shopcart);


		lv_content = (ListView) findViewById(R.id.lv_cartcontent);
		cb_all = (CheckBox) findViewById(R.id.cb_all);
		adapter = new ShopcartAdapter(ShopCartActivity.this, list);
		lv_content.setAdapter(adapter);

		tv_title = (TextView) findViewById(R.id.tv_titletext);
		title_num = (TextView) findViewById(R.id.tv_titlenum);
		tv_titletatol = (TextView) findViewById(R.id.tv_titletatol);

		tv_title.setText("购物车");

		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		btn_topay = (Button) findViewById(R.id.btn_topay);
		btn_topay.setOnClickListener(this);

		cb_all.setOnCheckedChangeListener(this);
		IntentFilter filter = new IntentFilter("updateCart");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(receiver, filter);

		ll_nowdata = (LinearLayout) findViewById(R.id.ll_nodata);
		ll_hasdata = (LinearLayout) findViewById(R.id.ll_hasdata);

		getShopCart();

	}




	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	} 

	public void getShopCart() {
		command = GetData;
		progress("正在获取数据");


		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.app.example/index.php";
		nrc.context = this;

		String usertoken=Utils.getUserToken(this);
		String userId=Utils.getUserId(this);
		String timestamp=System.currentTimeMillis()/1000+"";
		String apiSign=Utils.md5(usertoken+timestamp+userId);
		
		//请求参数
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "cart");
		map.put("user_id",userId);
		map.put("user_token",usertoken);
		map.put("api_sign",apiSign);
		map.put("timestamp",timestamp);

		nrc.map = map;
		getServer(ShopCartActivity.this, nrc);
	}


	public void getUpload() {
		// An empty selection only shows a toast: no request is sent and `command` keeps its old
		// value.
		if (Selectedlist.size()==0) {
			ShowToast(ShopCartActivity.this, "您未选中任何商品");
		}else{



			command = UpLoad;
			progress("正在提交");


			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(HttpRequestType.POST);
			nrc.requestUrl =  "https://api.app.example/index.php";
			nrc.context = this;
			String usertoken=Utils.getUserToken(this);
			String userId=Utils.getUserId(this);
			String timestamp=System.currentTimeMillis()/1000+"";
			String apiSign=Utils.md5(usertoken+timestamp+userId);

			//请求参数
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "api");
			map.put("act", "order");
			map.put("user_id",userId);
			map.put("user_token",usertoken);
			map.put("api_sign",apiSign);
			map.put("timestamp",timestamp);

			// Kept in a field because dealUpload forwards the same JSON to OrderActivity; it is
			// null if serializing fails.
			data=paseData();
			map.put("data", data);

			nrc.map = map;
			getServer(ShopCartActivity.this, nrc);
		}

	}


	@Override
	public void preccess(Object res, boolean flag) {
		// The progress dialog is closed for every outcome before the reply is examined.
		dismisspro();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					if (command.equals(GetData)) {
						dealData(obj);
					}else if (command.equals(UpLoad)) {
						dealUpload(obj);
					}
				} else if (result != null && result.equals("false")) {
					// A "false" reply shows the server's msg text, or a generic retry message when
					// msg is empty.
					String msg = Utils.getJsonString(obj, "msg");
					if(TextUtils.isEmpty(msg))
						msg="操作失败，请重试";
					ShowToast(ShopCartActivity.this, msg);
				}
			} else {
				ShowToast(ShopCartActivity.this, "操作失败，请重试");
			}
		} else {
			ShowToast(ShopCartActivity.this, "对不起，获取数据失败，请检查您的网络");

		}
	}

	/**
	 * Parses the order reply into addresses and goods, passes them with the total and the posted
	 * data to OrderActivity, then finishes so that going back does not return to the cart.
	 */
	private void dealUpload(JSONObject obj) {
		UploadPaser paser = new UploadPaser();
		List<Address> listad = paser.paserResult(obj);
		List<Goods> listg=paser.paserResultGoods(obj);

		Intent intent = new Intent(ShopCartActivity.this,
				OrderActivity.class);

		intent.putExtra("list", (Serializable)listad);
		intent.putExtra("goods", (Serializable)listg);
		intent.putExtra("num",total);
		intent.putExtra("data", data);
		startActivity(intent);
		finish();
	}

	private void dealData(JSONObject obj) {
		CartPaser paser = new CartPaser();
		// Replaces the activity's list; an empty cart switches to the no-data layout and leaves
		// the adapter unchanged.
		list = paser.paserResult(obj);

		if (list.size() == 0) {
			noData();
		} else {
			adapter.setListData(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * One entry per selected row in the posted data: the goods id as cart id, plus its quantity.
	 */
	class UpData{
		private String cartid;
		private int quantity;

		public String getCartid() {
			return cartid;
		}
		public void setCartid(String cartid) {
			this.cartid = cartid;
		}
		public int getQuantity() {
			return quantity;
		}
		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}
	}

	/**
	 * Serializes the selected rows through JSONHelper; any exception is printed and null is
	 * returned.
	 */
	public String paseData() {

		try {
			List<UpData> arrlist=new ArrayList<UpData>();

			for (int i = 0; i < Selectedlist.size(); i++) {
				UpData data=new UpData();
				data.setCartid(Selectedlist.get(i).getId());
				data.setQuantity(Selectedlist.get(i).getNum());

				arrlist.add(data);
			}

			return JSONHelper.toJSON(arrlist);

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_topay:
			getUpload();
			break;

		}
	}
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the adapter's current rows, since the adapter may have changed them after
			// dealData.
			list = adapter.getListData();
			HashMap<Integer, Boolean> nowstate = adapter.state;
			total = 0;
			Selectedlist.clear();
			for (int i = 0; i < list.size(); i++) {
				Goods good=list.get(i);
				// Any key present counts as selected, whatever its Boolean value; only a missing
				// key means unselected.
				boolean selected = nowstate.get(i) == null ? false : true;
				if (selected) {
					double now=good.getNow_price()*good.getNum();
					// For example, two selected rows at 12.5 × 2 and 3.0 × 1 give 28.0, shown as
					// "￥28.0" next to "共2种商品 共计：".
					total=total+now;
					Selectedlist.add(good);
				}
			}

			tv_titletatol.setText("￥"+total);
			title_num.setText("共" + Selectedlist.size()
					+ "种商品 共计：");
			// An emptied cart switches to the no-data layout.
			if (list.size() == 0) {
				noData();
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking marks every row index from 0 to size-1 in the state map, and unchecking clears
		// it; totals are not recomputed here but by the receiver.
		if (isChecked) {
			adapter.state.clear();
			for (int i = 0; i < list.size(); i++) {
				adapter.state.put(i, isChecked);
			}

		} else {
			adapter.state.clear();
		}
		adapter.notifyDataSetChanged();

	}


	public void noData() {
		ll_hasdata.setVisibility(View.GONE);
		ll_nowdata.setVisibility(View.VISIBLE);
	}
	private ProgressDialog progressDialog = null;

	/**
	 * Creates a dialog only when none exists, so a second call while one is open keeps the first
	 * message.
	 */
	public void progress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg); 
			progressDialog.show();
		}
	}
	void dismisspro() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Cleared so that the next progress call builds a fresh dialog.
			progressDialog = null;
		}
	}

}
