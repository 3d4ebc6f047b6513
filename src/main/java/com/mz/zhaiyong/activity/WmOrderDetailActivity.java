/*
 * Shows one takeaway order read-only. init binds the views, reads order_sign from the Intent and
 * calls getData, which sends a signed GET naming that order. preccess checks the reply's done flag
 * and, when it is "true", hands the JSON to dealdata. dealdata fills phone, address, remark and
 * amount, builds the goods rows and then attaches the list adapter.
 */
package com.mz.zhaiyong.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.WmBean;
import com.mz.zhaiyong.bean.WmGoodsBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.JSONHelper;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WmOrderDetailActivity extends BaseActivity implements View.OnClickListener, Netcallback {

	private LinearLayout btn_back;
	private TextView tv_titletext;
	/**
	 * These are plain TextViews rather than editable fields, because every value comes from the
	 * server reply in dealdata.
	 */
	private TextView et_wmorderphone;
	private TextView et_wmorderaddress;
	private TextView et_wmremark;
	private ListView lv_wmordergoods;
	private TextView tv_wmtotalcount;
	private WmBean bean;

	/**
	 * Goods rows filled by dealdata, using the same name, count and total keys the adapter binds.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

	private List<WmGoodsBean> selectedList;

	private List<Map<String, Object>> cheaplist;

	private Map<String, Object> map;

	private String store_id;

	private String phone;

	private String address;

	/**
	 * Order identifier taken from the Intent and sent to the server as order_sn.
	 */
	private String order_sign;

	@Override
	void init() {
		setContentView(R.layout.activity_wmorderdetail);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_titletext = (TextView) findViewById(R.id.tv_titletext);
		tv_wmtotalcount = (TextView) findViewById(R.id.tv_wmtotalcount);
		setText(tv_titletext, "订单详情");
		et_wmorderphone = (TextView) findViewById(R.id.et_wmorderphone);
		et_wmorderaddress = (TextView) findViewById(R.id.et_wmorderaddress);
		et_wmremark = (TextView) findViewById(R.id.tv_wmremark);
		lv_wmordergoods = (ListView) findViewById(R.id.lv_wmordergoods1);
		// order_sign must be read before getData runs, since getData puts it into the request.
		order_sign = getIntent().getStringExtra("order_sign");
		getData();
		selectedList = (List<WmGoodsBean>) getIntent().getSerializableExtra("list");

		store_id = getIntent().getStringExtra("store_id");

		bean = (WmBean) getIntent().getSerializableExtra("bean");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;

		default:
			break;
		}

	}

	private void countNum() {
		double totalnum = 0.0;
		for (int i = 0; i < selectedList.size(); i++) {
			WmGoodsBean bean = selectedList.get(i);
			totalnum += bean.getBuycount() * bean.getPrice();
		}
		cheaplist = bean.getCheaplist();
		for (int i = 0, len = cheaplist.size(); i < len; i++) {
			Map<String, Object> map = cheaplist.get(i);
			String type = (String) map.get("type");
			if (!TextUtils.isEmpty(type) && type.equals("1"))
				this.map = map;
		}

		if (map != null) {
			double mprice = (Double) map.get("mprice");

			if (totalnum >= mprice) {
				double cprice = (Double) map.get("cprice");
				totalnum -= cprice;
			}
		}
		setText(tv_wmtotalcount, "￥" + totalnum);
	}

	/**
	 * Signs the same way as the order submit: MD5 of user token, timestamp in seconds and user id,
	 * in that order. It sends that signature with the service name and order_sn as a GET.
	 */
	public void getData() {
		ShowDialog(this, "正在获取");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.shop.example/index.php";
		nrc.context = this;
		// 用户信息

		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "kcapi");
		map.put("service", "get.getSellerOrderView");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("order_sn", order_sign);
		nrc.map = map;
		getServer(this, nrc);
	}

	private String paseData() {
		try {
			List<UpWmData> arrlist = new ArrayList<UpWmData>();
			UpWmData data;
			for (int i = 0; i < selectedList.size(); i++) {
				data = new UpWmData();
				data.setGoods_id(selectedList.get(i).getGoods_id());
				data.setNum(selectedList.get(i).getBuycount());
				arrlist.add(data);
			}

			return JSONHelper.toJSON(arrlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	class UpWmData {// 提交的对象
		private String goods_id;
		private int num;

		public String getGoods_id() {
			return goods_id;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public int getNum() {
			return num;
		}

		public void setNum(int num) {
			this.num = num;
		}

	}

	public void initList() {
		for (int i = 0; i < selectedList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			WmGoodsBean bean = selectedList.get(i);
			map.put("name", bean.getGoods_name());
			map.put("count", bean.getBuycount());
			map.put("total", bean.getBuycount() * bean.getPrice() + "元");
			lstImageItem.add(map);

		}
	}

	@Override
	public void preccess(Object res, boolean isSuccess) {
		dismissDialog();
		if (isSuccess) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					dealdata(obj);
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg))
						msg = "操作失败，请重试";
					this.ShowToast(this, msg);
				}
			} else {
				this.ShowToast(this, "操作失败，请重试");
			}
		} else {
			this.ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}

	}

	/**
	 * Reads everything from the retval object; amount is shown exactly as the server string, with
	 * no currency prefix and no recalculation.
	 */
	public void dealdata(JSONObject obj) {
		JSONObject retval = Utils.getJsonObj(obj, "retval");
		setText(tv_wmtotalcount, Utils.getJsonString(retval, "amount"));
		setText(et_wmorderphone, Utils.getJsonString(retval, "buyer_phone"));
		setText(et_wmorderaddress, Utils.getJsonString(retval, "address"));
		setText(et_wmremark, Utils.getJsonString(retval, "remark"));
		JSONArray array = Utils.getJsonArry(retval, "dd_order_goods");
		// A JSONException on one element is printed and only that row is skipped; the remaining
		// goods still show.
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject jobj = array.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", Utils.getJsonString(jobj, "goods_name"));
				// count is shown as the server's string, while total is recomputed from quantity
				// read as int and price read as double; e.g. 3 × 4.5 gives "13.5元".
				map.put("count", Utils.getJsonString(jobj, "quantity"));
				map.put("total", Utils.getJsonInt(jobj, "quantity") * Utils.getJsonDouble(jobj, "price") + "元");
				// Rows are appended to lstImageItem, so each call adds to any earlier rows rather
				// than replacing them.
				lstImageItem.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The adapter is built only after all rows exist, so the list binds the complete data at
		// once.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.item_wmordergoods, new String[] {
				"name", "count", "total" }, new int[] { R.id.tv_iwmname, R.id.tv_iwmqualitynum, R.id.tv_iwmqualitytotal });
		lv_wmordergoods.setAdapter(saImageItems);
		setListViewHeightBasedOnChildren(lv_wmordergoods);

	}

}
