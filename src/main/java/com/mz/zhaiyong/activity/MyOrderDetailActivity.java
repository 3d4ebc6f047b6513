/*
 * Loads one order's details from the server and lets a pending order be cancelled. Both requests
 * share one callback, so the command field records which request was sent last and preccess
 * branches on it. A detail response fills the views, while a successful cancel shows a message and
 * reloads the details. Both build their parameters through signedMap, which adds the order number
 * and, for the seller view, the seller flag.
 */
package com.mz.zhaiyong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.MyOrderAdapter1;
import com.mz.zhaiyong.bean.MyOrder;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.MyOrderPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单详情：extra "order"（列表中的一行 MyOrder，按 order_sn 取详情），卖家订单页另传 "saler"=true。
 * 待确认（status_code "10"）的订单可取消。
 */
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener, Netcallback {
	private LinearLayout btn_back;
	private TextView tv_title, tv_ordersign, tv_orderstatus, tv_orderdetime, tv_orderdepname, tv_ordephone,
			tv_orderdepace, tv_orderdetotal;
	private ListView lv_goods;
	private Button btn_cancel;
	private MyOrder order;
	private boolean saler;
	/**
	 * Marker strings compared with equals in preccess; each request method sets command before it
	 * sends.
	 */
	private String GETDATA = "getdata";
	private String CANCEL = "cancel";
	private String command = GETDATA;

	@Override
	void init() {
		setContentView(R.layout.activity_orderdetal);
		// Required: init reads the order number from it right away, so starting this screen
		// without the extra fails.
		order = (MyOrder) getIntent().getSerializableExtra("order");
		saler = getIntent().getBooleanExtra("saler", false);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("订单详情");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_ordersign = (TextView) findViewById(R.id.tv_ordersign);
		tv_orderstatus = (TextView) findViewById(R.id.tv_orderstatus);
		tv_orderdetime = (TextView) findViewById(R.id.tv_orderdetime);
		tv_orderdepname = (TextView) findViewById(R.id.tv_orderdepname);
		tv_ordephone = (TextView) findViewById(R.id.tv_ordephone);
		tv_orderdepace = (TextView) findViewById(R.id.tv_orderdepace);
		tv_orderdetotal = (TextView) findViewById(R.id.tv_orderdetotal);
		lv_goods = (ListView) findViewById(R.id.list);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		// The order number comes from the list row and is shown at once, before the detail request
		// returns.
		setText(tv_ordersign, order.getOrdersign());
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_cancel:
			showCancel();
			break;
		default:
			break;
		}
	}

	/**
	 * 签名参数，卖家另带 usertype=seller
	 */
	private Map<String, Object> signedMap(String act) {
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		// Whole seconds. api_sign is the md5 of token, this timestamp and user id, concatenated in
		// that order.
		String timestamp = System.currentTimeMillis() / 1000 + "";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", act);
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", Utils.md5(usertoken + timestamp + userId));
		map.put("timestamp", timestamp);
		map.put("order_sn", order.getOrdersign());
		// Only the seller view adds usertype, so buyer requests carry no such field.
		if (saler) {
			map.put("usertype", "seller");
		}
		return map;
	}

	public void getData() {
		// Set before the request so that the callback treats the response as detail data.
		command = GETDATA;
		ShowDialog(this, "正在获取订单详情");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.shop.example/index.php";
		nrc.context = this;
		nrc.map = signedMap("getOrderDetail");
		getServer(this, nrc);
	}

	/**
	 * 输入退订原因后取消订单
	 */
	private void showCancel() {
		final EditText et = new EditText(this);
		new AlertDialog.Builder(this).setTitle("请输入退订原因").setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String remark = et.getText().toString().trim();
						// An empty reason shows a hint and sends nothing. The dialog still closes,
						// so the user has to tap cancel again.
						if (TextUtils.isEmpty(remark)) {
							ShowToast(MyOrderDetailActivity.this, "请输入退订原因");
						} else {
							cancel(remark);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	public void cancel(String remark) {
		command = CANCEL;
		ShowDialog(this, "正在取消");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.shop.example/index.php";
		nrc.context = this;
		nrc.map = signedMap("cancel_order");
		// signedMap returns a new HashMap on each call, so adding remark here does not touch any
		// other request's parameters.
		nrc.map.put("remark", remark);
		getServer(this, nrc);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					if (command.equals(GETDATA)) {
						dealData(Utils.getJsonObj(obj, "retval"));
					} else {
						ShowToast(this, "订单已取消");
						// Reloading replaces the status and the button visibility with what the
						// server now reports.
						getData();
					}
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
				}
			} else {
				ShowToast(this, "操作失败，请重试");
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}

	/**
	 * retval:{order_sn,status,status_code,add_time,goods_amount,consignee,phone_tel,region_name,address,order_goods[]}
	 */
	private void dealData(JSONObject retval) {
		setText(tv_orderstatus, Utils.getJsonString(retval, "status"));
		setText(tv_orderdetime, Utils.getJsonString(retval, "add_time"));
		setText(tv_orderdepname, Utils.getJsonString(retval, "consignee"));
		setText(tv_ordephone, Utils.getJsonString(retval, "phone_tel"));
		// Region and street address are joined with one space between them.
		setText(tv_orderdepace, Utils.getJsonString(retval, "region_name") + " " + Utils.getJsonString(retval, "address"));
		setText(tv_orderdetotal, "￥" + Utils.getJsonDouble(retval, "goods_amount"));
		lv_goods.setAdapter(new MyOrderAdapter1(this, new MyOrderPaser().paserResultDetail(retval)));
		// The cancel button appears only while status_code is "10"; any other code, or a missing
		// one, hides it.
		btn_cancel.setVisibility("10".equals(Utils.getJsonString(retval, "status_code")) ? View.VISIBLE : View.GONE);
	}
}
