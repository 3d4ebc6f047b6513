/*
 * Shows an order confirmation screen built from intent extras (the amount, saved addresses, and
 * either a goods list or a single item) and submits the order to the server. init reads the
 * extras, preselects the first address and picks the cart-summary or single-item layout by how
 * many goods arrived. The address rows open SelectadActivity, and its result replaces
 * selectedAddress. The submit button sends one of two signed POST requests depending on whether
 * the "data" extra is present. preccess handles the reply, joins the returned order numbers and
 * opens OrderSuccessActivity.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.HorizonAdapter;
import com.mz.zhaiyong.bean.Address;
import com.mz.zhaiyong.bean.Goods;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener,
		Netcallback {
	private RelativeLayout ll_hasAddress, ll_noAddrss;
	private TextView tv_glshdz;
	private TextView tv_title;
	private LinearLayout btn_back;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private TextView tv_orderpname, tv_orphone, tv_orderpace;

	/**
	 * Addresses from the "list" extra; handed unchanged to the address picker.
	 */
	private List<Address> list;

	/**
	 * Address the order is sent to. It stays null until the first entry of list or a picker result
	 * sets it, and both submit methods refuse to send while it or its id is null.
	 */
	private Address selectedAddress;
	private TextView tv_shouldnum, tv_num;
	/**
	 * Total from the "num" extra, defaulting to 0 when the extra is absent; shown in both price
	 * fields.
	 */
	private double num = 0;
	private Button btn_upload;
	List<Goods> listgood;
	private Goods goodsbean;

	private RelativeLayout ll_cartrl, ll_buynowshow;
	/**
	 * Order payload from the "data" extra; when it is non-empty, the submit button goes through
	 * mBuyNowNow instead of mBuyNow.
	 */
	private String data;

	@Override
	void init() {
		setContentView(R.layout.activity_order);
		imageLoader = ImageLoader.getInstance();
		// Placeholder image for empty or failed loads, memory and disk caching, RGB_565 to use
		// half the bytes per pixel of ARGB_8888, and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp)
				.showImageOnFail(R.drawable.load_temp)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		tv_glshdz = (TextView) findViewById(R.id.tv_glshdz);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("订单详情");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);

		ll_hasAddress = (RelativeLayout) findViewById(R.id.rl_hasdata);
		ll_buynowshow = (RelativeLayout) findViewById(R.id.ll_buynowshow);
		ll_cartrl = (RelativeLayout) findViewById(R.id.ll_cart);

		ll_hasAddress.setOnClickListener(this);
		ll_noAddrss = (RelativeLayout) findViewById(R.id.rl_nodata);
		ll_noAddrss.setOnClickListener(this);

		tv_glshdz.setOnClickListener(this);
		tv_orderpname = (TextView) findViewById(R.id.tv_orderpname);
		tv_shouldnum = (TextView) findViewById(R.id.tv_shouldnum);

		btn_upload = (Button) findViewById(R.id.btn_checkorder);
		btn_upload.setOnClickListener(this);

		num = getIntent().getDoubleExtra("num", 0);

		data = getIntent().getStringExtra("data");

		tv_num = (TextView) findViewById(R.id.tv_hasnum);
		tv_shouldnum.setText("￥" + num);
		tv_num.setText("￥" + num);

		tv_orphone = (TextView) findViewById(R.id.tv_orphone);
		tv_orderpace = (TextView) findViewById(R.id.tv_orderpace);

		list = (List<Address>) getIntent().getSerializableExtra("list");

		listgood = (List<Goods>) getIntent().getSerializableExtra("goods");

		goodsbean = (Goods) getIntent().getSerializableExtra("goodsbean");

		// An absent or empty list shows the no-address row and hides the manage link; otherwise
		// the first address is preselected and its consignee, phone and region are shown.
		if (list == null || list.size() == 0) {
			// 没添加数据
			ll_hasAddress.setVisibility(View.GONE);
			tv_glshdz.setVisibility(View.GONE);
			ll_noAddrss.setVisibility(View.VISIBLE);

		} else {
			// 添加了数据 显示
			selectedAddress = list.get(0);
			tv_glshdz.setVisibility(View.VISIBLE);
			ll_hasAddress.setVisibility(View.VISIBLE);
			ll_noAddrss.setVisibility(View.GONE);
			setText(tv_orderpname, selectedAddress.getConsignee());
			setText(tv_orphone, selectedAddress.getPhone_tel());
			setText(tv_orderpace, selectedAddress.getRegion_name());
		}

		// Two or more goods show the horizontal cart strip, and exactly one shows the single-item
		// row. With no goods list, the "goodsbean" extra fills the single-item row without
		// changing visibility. A non-null but empty list matches no branch, so neither row is
		// filled.
		if (listgood != null && listgood.size() > 1) {
			// 显示 汇总
			ll_buynowshow.setVisibility(View.GONE);
			ll_cartrl.setVisibility(View.VISIBLE);
			setupCart(listgood);
		} else if (listgood != null && listgood.size() == 1) {
			ll_buynowshow.setVisibility(View.VISIBLE);
			ll_cartrl.setVisibility(View.GONE);
			setupBuyNow(listgood.get(0));
		} else if (listgood == null && goodsbean != null) {
			setupBuyNow(goodsbean);
		}
	}

	/**
	 * Fills the single-item row with name, price and "x" plus quantity, and loads the picture by
	 * appending getShopimg to the fixed server base.
	 */
	private void setupBuyNow(Goods goods) {
		ImageView iv_oneimg = (ImageView) findViewById(R.id.iv_oneimg);
		TextView tv_onename = (TextView) findViewById(R.id.tv_onename);
		TextView tv_tv_oroneprace = (TextView) findViewById(R.id.tv_tv_oroneprace);
		TextView tv_onequality = (TextView) findViewById(R.id.tv_onequality);

		setText(tv_onename, goods.getName());
		setText(tv_tv_oroneprace, "￥" + goods.getNow_price());
		setText(tv_onequality, "x" + goods.getNum());
		imageLoader.displayImage("https://api.shop.example/" + goods.getShopimg(),
				iv_oneimg, options, null);

	}

	/**
	 * Binds the goods to the horizontal strip through HorizonAdapter; reached only when more than
	 * one good is present.
	 */
	private void setupCart(List<Goods> listgood) {
		HorizontalListView hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		HorizonAdapter adapter = new HorizonAdapter(this, listgood);
		hListView.setAdapter(adapter);

	}

	/**
	 * Builds a "confirmBuy" request of type "cart" that carries the data payload but no address
	 * id.
	 */
	public void getUpload() {
		ShowDialog(this, "正在提交订单");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.shop.example/index.php";
		nrc.context = this;

		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		// Timestamp is in whole seconds. api_sign is the MD5 of token, then timestamp, then user
		// id, so the same three values must be sent alongside it for the server to check it.
		String timestamp = (System.currentTimeMillis() / 1000) + "";

		String apiSign = Utils.md5(usertoken + timestamp + userId);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "confirmBuy");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("type", "cart");
		map.put("data", data);

		nrc.map = map;
		getServer(this, nrc);
	}

	public void mBuyNow() {
		// Without a chosen address that has an id, only a toast is shown and no request is made.
		if (selectedAddress != null && selectedAddress.getId() != null) {
			ShowDialog(this, "正在提交订单");
			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(HttpRequestType.POST);
			nrc.requestUrl = "https://api.shop.example/index.php";
			nrc.context = this;

			String usertoken = Utils.getUserToken(this);
			String userId = Utils.getUserId(this);
			String timestamp = (System.currentTimeMillis() / 1000) + "";

			String apiSign = Utils.md5(usertoken + timestamp + userId);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "api");
			map.put("act", "confirmBuy");
			map.put("user_id", userId);
			map.put("user_token", usertoken);
			map.put("api_sign", apiSign);
			map.put("timestamp", timestamp);
			// Single-item purchase: the goods id and quantity come from goodsbean, not from
			// listgood.
			map.put("type", "mbuy");
			map.put("sid", goodsbean.getId() + "");
			map.put("addr_id", selectedAddress.getId());
			map.put("quantity", goodsbean.getNum() + "");

			nrc.map = map;
			getServer(this, nrc);
		} else {
			ShowToast(this, "请添加选择地址");
		}

	}

	public void mBuyNowNow() {

		if (selectedAddress != null && selectedAddress.getId() != null) {
			ShowDialog(this, "正在提交订单");
			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(HttpRequestType.POST);
			nrc.requestUrl = "https://api.shop.example/index.php";
			nrc.context = this;

			String usertoken = Utils.getUserToken(this);
			String userId = Utils.getUserId(this);
			String timestamp = (System.currentTimeMillis() / 1000) + "";

			String apiSign = Utils.md5(usertoken + timestamp + userId);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "api");
			// Uses the "confirmBuyNew" action, sending the address id under "address" and the raw
			// data payload instead of per-item fields.
			map.put("act", "confirmBuyNew");
			map.put("user_id", userId);
			map.put("user_token", usertoken);
			map.put("api_sign", apiSign);
			map.put("timestamp", timestamp);

			map.put("address", selectedAddress.getId());
			map.put("data", data);

			nrc.map = map;
			getServer(this, nrc);
		} else {
			ShowToast(this, "请添加选择地址");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The address row and the manage link pass the current list to the picker, while the
		// empty-state row starts it without a list. All three use request code 0, so
		// onActivityResult treats them alike.
		case R.id.rl_hasdata:
			Intent intent = new Intent(this, SelectadActivity.class);
			intent.putExtra("list", (Serializable) list);
			startActivityForResult(intent, 0);
			break;
		case R.id.rl_nodata:

			Intent addIntent = new Intent(this, SelectadActivity.class);
			startActivityForResult(addIntent, 0);
			break;
		case R.id.ll_tback:
			finish();
			break;
		case R.id.tv_glshdz:
			Intent manageIntent = new Intent(this, SelectadActivity.class);
			manageIntent.putExtra("list", (Serializable) list);
			startActivityForResult(manageIntent, 0);
			break;
		case R.id.btn_checkorder:
			// A non-empty data extra selects confirmBuyNew; a null or empty one falls back to the
			// single-item confirmBuy.
			if (!TextUtils.isEmpty(data)) {
				mBuyNowNow();
			} else {
				mBuyNow();
			}

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return changes the address. If that result carries no address,
		// selectedAddress becomes null while the rows keep their old text, so submitting then only
		// shows the add-address toast.
		if (resultCode == RESULT_OK) {
			selectedAddress = (Address) data.getSerializableExtra("address");
			if (selectedAddress != null) {
				ll_hasAddress.setVisibility(View.VISIBLE);
				ll_noAddrss.setVisibility(View.GONE);
				setText(tv_orderpname, selectedAddress.getConsignee());
				setText(tv_orphone, selectedAddress.getPhone_tel());
				setText(tv_orderpace, selectedAddress.getRegion_name());
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					JSONObject retval = Utils.getJsonObj(obj, "retval");

					JSONArray array = Utils.getJsonArry(retval, "order_sn");
					// This local num shadows the field, so the success page shows the server's
					// total rather than the amount passed in.
					double num = Utils.getJsonDouble(retval, "total");
					Intent intent = new Intent(this, OrderSuccessActivity.class);
					String sign = null;
					// Order numbers are joined with commas, so ["A1","B2"] becomes "A1,B2". A
					// missing or empty array leaves sign null.
					if (array != null && array.length() != 0) {
						// 遍历订单

						try {
							for (int i = 0; i < array.length(); i++) {
								if (i == 0) {
									sign = (String) array.get(i);
								} else {
									sign = sign + "," + (String) array.get(i);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					intent.putExtra("sign", sign);
					intent.putExtra("num", num);
					startActivity(intent);
					finish();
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

}
