/*
 * Confirms a takeaway order before it is sent. init reads the chosen goods, store id and store
 * bean from the launching Intent, turns each item into a list row, prefills phone and address and
 * calls countNum to price the order and gate the submit button. Tapping submit runs uploadData,
 * which checks the input, signs the request and posts the goods as JSON built by paseData.
 * preccess then handles the reply; on success it saves the phone and address for the next order
 * and closes the screen.
 */
package com.mz.zhaiyong.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.mz.zhaiyong.view.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 外卖订单确认
 * 
 */
public class WmOrderActivity extends BaseActivity implements View.OnClickListener, Netcallback {

	private LinearLayout btn_back;
	private TextView tv_titletext;
	private ClearEditText et_wmorderphone;
	private ClearEditText et_wmorderaddress;
	private ClearEditText et_wmremark;
	private ListView lv_wmordergoods;
	private TextView tv_wmtotalcount;
	private Button btn_wmorder;
	private WmBean bean;

	/**
	 * Row data for the goods ListView; each map holds the "name", "count" and "total" keys that
	 * the SimpleAdapter in init binds to the three row TextViews.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

	private List<WmGoodsBean> selectedList;

	/**
	 * Discount entries taken from the store bean in countNum; only entries whose "type" is "1" are
	 * used.
	 */
	private List<Map<String, Object>> cheaplist;

	/**
	 * The discount entry chosen by countNum; it stays null when no entry has type "1", and then no
	 * discount is taken off.
	 */
	private Map<String, Object> map;

	private String store_id;

	/**
	 * phone and address are filled by uploadData from the inputs and saved by preccess after a
	 * successful submit, so the next order starts prefilled with them.
	 */
	private String phone;

	private String address;

	@Override
	void init() {
		setContentView(R.layout.activity_wmorder);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_titletext = (TextView) findViewById(R.id.tv_titletext);
		tv_wmtotalcount = (TextView) findViewById(R.id.tv_wmtotalcount);
		setText(tv_titletext, "订单确认");
		et_wmorderphone = (ClearEditText) findViewById(R.id.et_wmorderphone);
		et_wmorderaddress = (ClearEditText) findViewById(R.id.et_wmorderaddress);
		et_wmremark = (ClearEditText) findViewById(R.id.et_wmremark);
		lv_wmordergoods = (ListView) findViewById(R.id.lv_wmordergoods);
		btn_wmorder = (Button) findViewById(R.id.btn_wmorder);
		btn_wmorder.setOnClickListener(this);

		// selectedList and bean must be set before initList and countNum run, because both read
		// them directly.
		selectedList = (List<WmGoodsBean>) getIntent().getSerializableExtra("list");

		store_id = getIntent().getStringExtra("store_id");

		bean = (WmBean) getIntent().getSerializableExtra("bean");

		initList();
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.item_wmordergoods, new String[] {
				"name", "count", "total" }, new int[] { R.id.tv_iwmname, R.id.tv_iwmqualitynum, R.id.tv_iwmqualitytotal });
		lv_wmordergoods.setAdapter(saImageItems);
		setListViewHeightBasedOnChildren(lv_wmordergoods);
		// Prefills the form with the values that preccess stored after the last successful order.
		setText(et_wmorderaddress, Utils.getWmaddress(this));
		setText(et_wmorderphone, Utils.getWMphone(this));
		countNum();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_wmorder:
			uploadData();
			break;

		default:
			break;
		}

	}

	/**
	 * Sums quantity times unit price over every selected item, picks the discount entry, enables
	 * or disables submit against the store minimum, then shows the total after discount. E.g.
	 * items worth 35 with an entry of mprice 30 and cprice 5: 35 reaches 30, so 5 is taken off and
	 * the label reads ￥30.0.
	 */
	private void countNum() {
		double totalnum = 0.0;
		for (int i = 0; i < selectedList.size(); i++) {
			WmGoodsBean bean = selectedList.get(i);
			totalnum += bean.getBuycount() * bean.getPrice();
		}
		cheaplist = bean.getCheaplist();
		// The loop keeps going after a match, so when several entries have type "1" the last one
		// wins.
		for (int i = 0, len = cheaplist.size(); i < len; i++) {
			Map<String, Object> map = cheaplist.get(i);
			String type = (String) map.get("type");
			if (!TextUtils.isEmpty(type) && type.equals("1"))
				this.map = map;
		}
		// The minimum-order check uses the total before any discount. A total that reaches
		// getSend() enables the button. E.g. send 20 and total 12 shows "差8.0元起送".
		if (totalnum >= bean.getSend()) {
			btn_wmorder.setBackgroundResource(R.drawable.wmbtn_bg);
			btn_wmorder.setClickable(true);
			btn_wmorder.setText("点好了");
		} else {
			btn_wmorder.setBackgroundResource(R.drawable.wmbtn_garybg);
			btn_wmorder.setClickable(false);
			btn_wmorder.setText("差" + (bean.getSend() - totalnum) + "元起送");
		}
		if (map != null) {
			// mprice and cprice must be stored as boxed Double values, or these casts throw
			// ClassCastException.
			double mprice = (Double) map.get("mprice");

			// The discount applies only when the pre-discount total reaches mprice; a total of 29
			// against an mprice of 30 is shown unchanged.
			if (totalnum >= mprice) {
				double cprice = (Double) map.get("cprice");
				totalnum -= cprice;
			}
		}
		setText(tv_wmtotalcount, "￥" + totalnum);
	}

	/**
	 * Checks the phone first and then the address, and stops with a toast at the first bad value;
	 * only after both pass does it show the progress dialog and build the POST.
	 */
	public void uploadData() {
		// These go into fields rather than locals because preccess saves these same values once
		// the server accepts the order.
		address = et_wmorderaddress.getText().toString().trim();
		phone = et_wmorderphone.getText().toString().trim();
		String remark = et_wmremark.getText().toString().trim();
		if (!Utils.checkPhone(phone)){
			ShowToast(this,"请输入正确格式的电话号码");
			return;}
		if (TextUtils.isEmpty(address)){
			ShowToast(this,"请输入送餐地址");
			return;
		}
		ShowDialog(this, "正在提交");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.shop.example/index.php";
		nrc.context = this;
		// 用户信息

		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		// Unix time in seconds; api_sign is the MD5 of user token, this timestamp and user id
		// joined in that order.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "kcapi");
		map.put("service", "post.MakeOrder");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		// An empty remark is left out of the request rather than sent as an empty value.
		if (!TextUtils.isEmpty(remark))
			map.put("remark", remark);
		map.put("address", address);
		map.put("phone", phone);
		map.put("store_id", store_id);
		// A JSON array holding the goods id and count of each item; it is null if serialization
		// throws.
		String data = paseData();
		map.put("quantity", data);
		nrc.map = map;
		// The activity passes itself, and its preccess receives the reply.
		getServer(this, nrc);
	}

	/**
	 * Copies goods_id and buycount from each selected item into an UpWmData and serializes the
	 * list with JSONHelper; any exception is printed and null is returned.
	 */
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

	/**
	 * Per-item payload for the order request: the goods id and the number bought.
	 */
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

	/**
	 * Builds one row per selected item, where total is quantity times unit price with 元 appended;
	 * e.g. 2 × 12.5 gives "25.0元". The rows go into lstImageItem, which init binds to the list
	 * right after.
	 */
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
					Utils.setWMphone(this, phone);
					Utils.setWMaddress(this, address);
					this.ShowToast(this, "提交成功");
					finish();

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

}
