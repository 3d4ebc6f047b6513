/*
 * Shows one product's details fetched from a server and lets the user pick a variant (zero, one or
 * two spec dimensions) and a quantity. The user can then either buy it at once through a server
 * call or add it to the static cart list kept by DiliveryClassifyGoodsActivity. init wires the
 * views and sends the detail request, and every reply arrives in preccess, which dispatches on the
 * COMMAND string to dealGetData or dealBuyNow. dealGetData fills good and builds spec buttons
 * through parseGuige; the button handlers set selecteddata, whose spec id, price and stock drive
 * the price labels, the quantity cap and both purchase paths. The quantity lives in quality and is
 * shown either in a read-only TextView or in an EditText swapped in when the label is tapped.
 */
package com.mz.zhaiyong.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.ViewpagerAdapter;
import com.mz.zhaiyong.bean.Address;
import com.mz.zhaiyong.bean.Goods;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.GoodsdetailPaser;
import com.mz.zhaiyong.pub.UploadPaser;
import com.mz.zhaiyong.pub.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailsActivity extends BaseActivity implements
		View.OnClickListener, Netcallback {
	private LinearLayout ll_sp1, ll_sp2;
	private TextView mContentText;
	private TextView tv_title, tv_nowprice, tv_hassold, tv_marketprice;
	private LinearLayout btn_back;
	private LinearLayout btn_buynow, btn_addcart;
	private LinearLayout ll_deproaddress, ll_pihao, ll_promise;
	private TextView tv_Region_name, tv_goodname, tv_diband, tv_diprace,
			tv_dimarketprace, tv_ditv_sales, tv_proaddress1, tv_pihao1,
			tv_promisee1, tv_sp1, tv_sp2;
	private ViewGroup group;
	private Goods good;
	private LinearLayout radiosp1, radiosp2;
	private ViewPager banner;
	private String CS = "CS";
	private String QU = "qu";
	private Button btn_removenum, btn_addnum;
	private EditText et_tvnum;
	private TextView tv_tvnum;
	private Goods goods;
	/**
	 * COMMAND tells preccess how to treat the next server reply; it starts as GETDETAIL because
	 * the first request init sends is the detail fetch, and buyNow switches it to BUYNOW.
	 */
	private String GETDETAIL = "getdetail";
	private String BUYNOW = "buynow";
	private String ADDCART = "addcart";
	private String COMMAND = GETDETAIL;
	/**
	 * Quantity to order, starting at 1; setNum copies it to tv_tvnum, while readNum and the
	 * TextWatcher read it back from the edit field.
	 */
	private int quality = 1;
	/**
	 * Distinct spec_1 and spec_2 values in first-seen order, filled by parseGuige, which appends
	 * to them without clearing.
	 */
	private List<String> szsp1 = new ArrayList<String>();
	private List<String> szsp2 = new ArrayList<String>();
	/**
	 * One TempData per variant from the "_specs" array; it is only built when spec_qty is nonzero.
	 */
	ArrayList<TempData> datalist;
	/**
	 * Currently chosen variant; it stays null until spec parsing picks one, and the increment, buy
	 * and cart handlers return early while it is null.
	 */
	private TempData selecteddata = null;
	/**
	 * Spec buttons in display order; a button's position in these lists equals the index its click
	 * handler was created with.
	 */
	private ArrayList<Button> btn_list1;
	private ArrayList<Button> btn_list2;
	/**
	 * Text of the selected first-row button; Click2 pairs it with the tapped second-row text to
	 * find the matching variant.
	 */
	private String key;

	@Override
	void init() {
		setContentView(R.layout.activity_diliverydetails);
		btn_list1 = new ArrayList<Button>();
		btn_list2 = new ArrayList<Button>();
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("商品详情");
		// The extra only supplies the id for the detail request; the product shown and added to
		// the cart is good, parsed later from the reply.
		goods = (Goods) getIntent().getSerializableExtra("goods");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		et_tvnum = (EditText) findViewById(R.id.et_tvnum);
		btn_addcart = (LinearLayout) findViewById(R.id.btn_addcart);
		ll_deproaddress = (LinearLayout) findViewById(R.id.ll_deproaddress);
		btn_buynow = (LinearLayout) findViewById(R.id.btn_buynow);
		ll_pihao = (LinearLayout) findViewById(R.id.ll_pihao);
		ll_promise = (LinearLayout) findViewById(R.id.ll_promise);
		ll_sp1 = (LinearLayout) findViewById(R.id.ll_sp1);
		ll_sp2 = (LinearLayout) findViewById(R.id.ll_sp2);
		radiosp1 = (LinearLayout) findViewById(R.id.radiosp1);
		radiosp2 = (LinearLayout) findViewById(R.id.radiosp2);
		btn_back.setVisibility(View.VISIBLE);
		banner = (ViewPager) findViewById(R.id.bannerviewright);
		group = (ViewGroup) findViewById(R.id.iv_deimage);
		tv_tvnum = (TextView) findViewById(R.id.tv_tvnum);
		mContentText = (TextView) findViewById(R.id.text_dicontent);
		tv_diprace = (TextView) findViewById(R.id.tv_diprace);
		tv_Region_name = (TextView) findViewById(R.id.tv_dinplace);
		tv_dimarketprace = (TextView) findViewById(R.id.tv_dimarketprace);
		tv_goodname = (TextView) findViewById(R.id.tv_diname);
		tv_ditv_sales = (TextView) findViewById(R.id.tv_ditv_sales);
		tv_sp1 = (TextView) findViewById(R.id.tv_sp1);
		tv_proaddress1 = (TextView) findViewById(R.id.tv_proaddress1);
		tv_pihao1 = (TextView) findViewById(R.id.tv_pihao1);
		tv_promisee1 = (TextView) findViewById(R.id.tv_promisee1);
		tv_sp2 = (TextView) findViewById(R.id.tv_sp2);
		tv_diband = (TextView) findViewById(R.id.tv_diband);
		btn_removenum = (Button) findViewById(R.id.btn_removenum);
		btn_addnum = (Button) findViewById(R.id.btn_addnum);
		btn_addnum.setOnClickListener(this);
		btn_removenum.setOnClickListener(this);
		btn_addnum.setOnClickListener(this);
		btn_buynow.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_addcart.setOnClickListener(this);
		tv_tvnum.setOnClickListener(this);
		// Shows the starting quantity of 1 before any input.
		setNum();
		// Without the extra, no request is sent and the screen stays unfilled.
		if (goods != null) {
			getData(goods.getId());
		}
		// Losing focus commits the typed text: it is copied to the label, parsed into quality and
		// the field is hidden. Gaining focus opens the soft keyboard.
		et_tvnum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (!focused) {
					tv_tvnum.setVisibility(View.VISIBLE);
					String num = et_tvnum.getText().toString().trim();
					setText(tv_tvnum, num);
					readNum(num);
					et_tvnum.setVisibility(View.GONE);
				} else {
					InputMethodManager inputManager = (InputMethodManager) et_tvnum
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_tvnum, 0);

				}
			}
		});
		et_tvnum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Parsing on every keystroke keeps quality current even if a button is pressed
				// before the field loses focus.
				String temp = et_tvnum.getText().toString().trim();
				// An emptied field, or a number too long for an int, counts as quantity 1.
				if (!TextUtils.isEmpty(temp)) {
					try {
						quality = Integer.parseInt(temp);
					} catch (NumberFormatException e) {
						quality = 1;
					}
				} else
					quality = 1;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Back closes the screen, the plus and minus buttons change quality, tapping the number
	 * switches to edit mode, and buy or add-to-cart run only once a variant is selected.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		// resetNum runs first so a value still being typed is committed before the decrement;
		// quality stops at 0, e.g. 1 becomes 0 and later taps return early.
		case R.id.btn_removenum:
			resetNum();
			if (quality == 0)
				return;
			quality--;
			setNum();
			break;
		// Replaces the label with the edit field seeded with the current number; requesting focus
		// triggers the focus listener, which shows the keyboard.
		case R.id.tv_tvnum:
			setText(et_tvnum, tv_tvnum.getText().toString().trim());
			tv_tvnum.setVisibility(View.GONE);
			et_tvnum.setVisibility(View.VISIBLE);
			et_tvnum.requestFocus();
			break;
		// Increments only while a variant is chosen and quality is below its stock; with stock
		// "3", taps go 1, 2, 3 and the next one shows the stock-limit toast.
		case R.id.btn_addnum:
			if (selecteddata == null)
				return;
			int st = Integer.parseInt(selecteddata.stock);
			if (st <= 0) {
				ShowToast(this, "该商品暂时未无货状态");
				return;
			}
			if (quality >= st) {
				ShowToast(this, "不可超过该商品的库存");
				return;
			} else {
				resetNum();
				quality++;
				setNum();

			}
			break;
		case R.id.btn_buynow:
			if (selecteddata != null)
				buyNow();
			break;
		case R.id.btn_addcart:
			if (selecteddata != null)
				addToCart();
			break;
		default:
			break;
		}

	}

	/**
	 * Commits edit-mode input if the edit field is showing, using the same steps as the focus-loss
	 * handler, so button handlers see the typed value.
	 */
	public void resetNum() {
		if (et_tvnum.getVisibility() == View.VISIBLE
				&& tv_tvnum.getVisibility() == View.GONE) {
			tv_tvnum.setVisibility(View.VISIBLE);
			String num = et_tvnum.getText().toString().trim();
			setText(tv_tvnum, num);
			readNum(num);
			et_tvnum.setVisibility(View.GONE);
		}

	}

	/**
	 * 输入的数量记入quality；空的或过长的数量按1计
	 */
	private void readNum(String text) {
		try {
			quality = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			quality = 1;
			// Only the fallback path refreshes the label, because on success the label already
			// holds the text that was parsed.
			setNum();
		}
	}

	public void setNum() {
		tv_tvnum.setText(quality + "");
	}

	/**
	 * Shows a progress dialog and sends a GET with app, act and id parameters through getServer;
	 * the reply reaches preccess while COMMAND is still GETDETAIL.
	 */
	public void getData(String id) {
		ShowDialog(this, "正在获取商品详情");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.shop.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getGoodsDetail");
		map.put("id", id);
		nrc.map = map;
		getServer(this, nrc);
	}

	/**
	 * Rejects quantity 0, then sets COMMAND to BUYNOW before sending so preccess routes the reply
	 * to dealBuyNow. It POSTs the user id and token, a signature, the timestamp, the selected
	 * variant's spec id as "sid" and the quantity.
	 */
	public void buyNow() {
		if (quality == 0) {
			Toast.makeText(this, "数量不可为0", Toast.LENGTH_SHORT).show();
			return;
		}
		COMMAND = BUYNOW;
		ShowDialog(this, "正在购买");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.shop.example/index.php";
		nrc.context = this;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		// Unix time in whole seconds: milliseconds divided by 1000 with integer division, so
		// 1234567 ms becomes "1234".
		String timestamp = System.currentTimeMillis() / 1000 + "";
		// request signature: md5 of token, timestamp and user id
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		String spid = selecteddata.getSpec_id();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "mbuy");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("sid", spid);
		map.put("quantity", "" + quality);
		nrc.map = map;
		getServer(this, nrc);
	}

	/**
	 * Changes the cart list in memory only, without a server request. Any entry with the same id
	 * as good gets the new spec id and the quantity added, e.g. buycount 2 plus quality 3 gives 5;
	 * otherwise good itself is added with the spec id, the quantity and the variant price parsed
	 * as a double. It then shows a toast and closes the screen.
	 */
	public void addToCart() {
		if (quality == 0) {
			Toast.makeText(this, "数量不可为0", Toast.LENGTH_SHORT).show();
			return;
		}
		String spid = selecteddata.getSpec_id();
		boolean f = false;
		// The loop does not stop at the first match, so every entry with that id is updated.
		for (int i = 0; i < DiliveryClassifyGoodsActivity.selectedList.size(); i++) {
			Goods g = DiliveryClassifyGoodsActivity.selectedList.get(i);
			if (g.getId().equals(good.getId())) {
				f = true;
				g.setSpec_id(spid);
				int q=g.getBuycount();
				q=q+quality;
				g.setBuycount(q);
			}
		}
		if (!f) {
			good.setSpec_id(spid);
			good.setBuycount(quality);
			good.setNow_price(Double.parseDouble(selecteddata.getPrice()));
			DiliveryClassifyGoodsActivity.selectedList.add(good);
		}
		ShowToast(this, "已成功填入购物车");
		finish();
	}

	/**
	 * Dismisses the progress dialog and, if the transport succeeded, parses the reply string as
	 * JSON and reads "done". "true" is routed by COMMAND. "false" with retval.type "cart" shows
	 * the already-in-cart dialog; otherwise it shows the server's "msg" or a fallback toast. Any
	 * other "done" value gives no feedback beyond closing the dialog.
	 */
	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					if (COMMAND.equals(GETDETAIL)) {
						dealGetData(obj);
					} else if (COMMAND.equals(BUYNOW)) {
						dealBuyNow(obj);
					} else if (COMMAND.equals(ADDCART)) {
						showCertain();
					}
				} else if (result != null && result.equals("false")) {
					String type = Utils.getJsonString(
							Utils.getJsonObj(obj, "retval"), "type");
					if (!TextUtils.isEmpty(type) && "cart".equals(type)) {
						showHasCertain();
					} else {
						String msg = Utils.getJsonString(obj, "msg");
						if (TextUtils.isEmpty(msg)) {
							msg = "操作失败，请重试";
						}
						ShowToast(this, msg);
					}

				}
			} else {
				ShowToast(this, "操作失败，请重试");
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}

	/**
	 * Offers to go to the cart after a successful reply while COMMAND is ADDCART; confirming opens
	 * ShopCartActivity and the other button only closes the dialog.
	 */
	private void showCertain() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("该商品已成功添加至购物车，是否去购物车结算");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(GoodsDetailsActivity.this,
						ShopCartActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/**
	 * The same choice, shown for a "false" reply whose retval type is "cart".
	 */
	private void showHasCertain() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("购物车中已经该商品，是否去购物车结算");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(GoodsDetailsActivity.this,
						ShopCartActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	/**
	 * good must be parsed first because the labels and parseGuige's sales text read it, and
	 * parseGuige must run before the sales label below because that label reads selecteddata's
	 * stock.
	 */
	void dealGetData(JSONObject obj) {
		GoodsdetailPaser paser = new GoodsdetailPaser();
		good = paser.paserResult(obj);
		parseGuige(obj);
		setText(mContentText, good.getDestration());
		setText(tv_goodname, good.getName());
		if (isNotEmpty(good.getRegion_name()))
			setText(tv_Region_name, "：" + good.getRegion_name());
		if (isNotEmpty(good.getBrand()))
			setText(tv_diband, "：" + good.getBrand());
		// The ll_pihao, ll_promise and ll_deproaddress rows are hidden when isNotEmpty() is false. The
		// region and brand labels are just left unchanged.
		if (isNotEmpty(good.getPihao()))
			setText(tv_pihao1, "：" + good.getPihao());
		else
			ll_pihao.setVisibility(View.GONE);
		if (isNotEmpty(good.getPromise()))
			setText(tv_promisee1, "：" + good.getPromise());
		else
			ll_promise.setVisibility(View.GONE);
		if (isNotEmpty(good.getProduceaddress()))
			setText(tv_proaddress1, "：" + good.getProduceaddress());
		else
			ll_deproaddress.setVisibility(View.GONE);
		// The sales label combines the sold count from good with the remaining stock of the
		// selected variant.
		setText(tv_ditv_sales, "：售出" + good.getNum() + "件(剩余"
				+ selecteddata.getStock() + "件)");
		ViewpagerAdapter adapter = new ViewpagerAdapter(this, good.getImages());
		banner.setAdapter(adapter);
		initDian(good);
	}

	/**
	 * Pulls the address list, one goods bean and retval.total_price from the reply and passes them
	 * to OrderActivity as the "list", "goodsbean" and "num" extras, then closes this screen; "num"
	 * carries the total price.
	 */
	void dealBuyNow(JSONObject obj) {
		UploadPaser paser = new UploadPaser();
		List<Address> listad = paser.paserResult(obj);
		Goods goodsbean = paser.paserOneGoods(obj);
		double totalPrice = Utils.getJsonDouble(Utils.getJsonObj(obj, "retval"),
				"total_price");
		Intent intent = new Intent(this, OrderActivity.class);
		intent.putExtra("list", (Serializable) listad);
		intent.putExtra("goodsbean", goodsbean);
		intent.putExtra("num", totalPrice);
		startActivity(intent);
		finish();
	}

	/**
	 * Reads retval.spec_qty and retval._specs. A nonzero count builds a TempData per entry and
	 * spec buttons: spec_qty 1 gives one row wired to Click0, and 2 gives two rows with the second
	 * filtered by the first choice. For 0, the first array entry becomes the only variant. Any
	 * exception is printed and swallowed, which can leave the state partly filled.
	 */
	public void parseGuige(JSONObject obj) {
		try {
			JSONObject retval = Utils.getJsonObj(obj, "retval");
			int spec_qty = Utils.getJsonInt(retval, "spec_qty");
			JSONArray array = Utils.getJsonArry(retval, "_specs");
			if (spec_qty != 0) {
				datalist = new ArrayList<TempData>();
				for (int j = 0; j < array.length(); j++) {
					JSONObject tobj = array.getJSONObject(j);
					TempData tdata = new TempData();
					tdata.setSpec_id(Utils.getJsonString(tobj, "spec_id"));
					tdata.setSpec_1(Utils.getJsonString(tobj, "spec_1"));
					tdata.setSpec_2(Utils.getJsonString(tobj, "spec_2"));
					tdata.setPrice(Utils.getJsonString(tobj, "price"));
					tdata.setStock(Utils.getJsonString(tobj, "stock"));
					tdata.setMarket_price(Utils.getJsonString(tobj,
							"market_price"));
					String sec1 = Utils.getJsonString(tobj, "spec_1");
					String sec2 = Utils.getJsonString(tobj, "spec_2");
					// Deduplicates while keeping order; specs (red,S), (red,M), (blue,S) give
					// szsp1 [red, blue] and szsp2 [S, M].
					if (!szsp1.contains(sec1))
						szsp1.add(sec1);
					if (!szsp2.contains(sec2))
						szsp2.add(sec2);
					datalist.add(tdata);
				}
				if (spec_qty == 1) {
					ll_sp1.setVisibility(View.VISIBLE);
					btn_list1.clear();
					radiosp1.removeAllViews();
					for (int i = 0; i < szsp1.size(); i++) {
						Button ra_btn = new Button(this);
						ra_btn.setOnClickListener(new Click0(i));
						setMargin(ra_btn);
						// The first value starts highlighted, and defaule0(0) below also makes it
						// the selected variant.
						if (i == 0) {
							ra_btn.setBackgroundResource(R.drawable.cart_selected);
						} else {
							ra_btn.setBackgroundResource(R.drawable.cart_normal);
						}
						ra_btn.setText(szsp1.get(i));
						btn_list1.add(ra_btn);
						radiosp1.addView(ra_btn);
					}

					tv_sp1.setText(Utils.getJsonString(retval, "spec_name_1"));
					defaule0(0);
				} else if (spec_qty == 2) {
					ll_sp1.setVisibility(View.VISIBLE);
					ll_sp2.setVisibility(View.VISIBLE);
					// These second-row buttons are replaced by defaultclick(0) below, which clears
					// radiosp2 and btn_list2 and adds only the spec_2 values paired with the first
					// spec_1.
					btn_list2.clear();
					for (int i = 0; i < szsp2.size(); i++) {
						Button ra_btn = new Button(this);
						setMargin(ra_btn);
						ra_btn.setText(szsp2.get(i));
						btn_list2.add(ra_btn);
						ra_btn.setOnClickListener(new Click2(i));
						radiosp2.addView(ra_btn);
					}

					// First-row buttons use Click, which reruns defaultclick to refilter the
					// second row on each choice.
					btn_list1.clear();
					for (int i = 0; i < szsp1.size(); i++) {
						Button ra_btn = new Button(this);
						setMargin(ra_btn);
						ra_btn.setText(szsp1.get(i));
						btn_list1.add(ra_btn);
						ra_btn.setOnClickListener(new Click(i));
						radiosp1.addView(ra_btn);
					}

					tv_sp1.setText(Utils.getJsonString(retval, "spec_name_1"));
					tv_sp2.setText(Utils.getJsonString(retval, "spec_name_2"));

					defaultclick(0);

				}

			} else {
				// With spec_qty 0 the product has a single variant, the first array entry, and no
				// spec rows are shown.
				try {
					JSONObject first = array.getJSONObject(0);
					TempData data = new TempData();
					data.setSpec_id(Utils.getJsonString(first, "spec_id"));
					data.setSpec_1(Utils.getJsonString(first, "spec_1"));
					data.setPrice(Utils.getJsonString(first, "price"));
					data.setStock(Utils.getJsonString(first, "stock"));
					data.setMarket_price(Utils.getJsonString(first,
							"market_price"));
					selecteddata = data;
					Utils.setText(tv_diprace, selecteddata.getPrice());
					Utils.setText(tv_dimarketprace,
							"￥" + selecteddata.getMarket_price());
					setText(tv_ditv_sales, "：售出" + good.getNum() + "件(剩余"
							+ selecteddata.getStock() + "件)");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives each spec button a 10-pixel left gap; setMargins takes raw pixels, not
	 * density-independent units.
	 */
	public void setMargin(Button btn) {
		LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		parmas.setMargins(10, 0, 0, 0);
		btn.setLayoutParams(parmas);
	}

	/**
	 * One purchasable variant, with every field kept as the server's string; stock is parsed where
	 * quantity is increased and price where the cart entry is made.
	 */
	class TempData {
		private String spec_id;
		private String spec_1;
		private String spec_2;
		private String price;
		private String stock;
		private String market_price;

		public String getSpec_id() {
			return spec_id;
		}

		public void setSpec_id(String spec_id) {
			this.spec_id = spec_id;
		}

		public String getSpec_1() {
			return spec_1;
		}

		public void setSpec_1(String spec_1) {
			this.spec_1 = spec_1;
		}

		public String getSpec_2() {
			return spec_2;
		}

		public void setSpec_2(String spec_2) {
			this.spec_2 = spec_2;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getStock() {
			return stock;
		}

		public void setStock(String stock) {
			this.stock = stock;
		}

		public String getMarket_price() {
			return market_price;
		}

		public void setMarket_price(String market_price) {
			this.market_price = market_price;
		}
	}

	/**
	 * Single-spec selection: stores the tapped text as key, highlights that button and selects
	 * datalist.get(index). This relies on datalist order matching szsp1 order, which holds when
	 * each spec_1 value appears in exactly one entry.
	 */
	public void defaule0(int index) {
		key = btn_list1.get(index).getText().toString().trim();
		for (int i = 0; i < btn_list1.size(); i++) {
			Button btn = btn_list1.get(i);
			if (i == index) {
				btn.setBackgroundResource(R.drawable.cart_selected);
				selecteddata = datalist.get(index);
				Utils.setText(tv_diprace, selecteddata.getPrice());
				Utils.setText(tv_dimarketprace,
						"￥" + selecteddata.getMarket_price());
				setText(tv_ditv_sales, "：售出" + good.getNum() + "件(剩余"
						+ selecteddata.getStock() + "件)");
			} else {
				btn.setBackgroundResource(R.drawable.cart_normal);
			}
		}
	}

	public void selectsp1(int index) {
		szsp1.get(index);
	}

	@SuppressLint("ResourceAsColor")
	class Click implements View.OnClickListener {
		private int index;

		public Click(int index) {
			this.index = index;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View view) {

			defaultclick(index);
		}
	}

	/**
	 * Highlights the chosen first-row button, then rebuilds the second row from the datalist
	 * entries whose spec_1 equals key. The first match is highlighted and becomes selecteddata,
	 * updating the price and stock labels.
	 */
	public void defaultclick(int index) {
		key = btn_list1.get(index).getText().toString().trim();
		for (int i = 0; i < btn_list1.size(); i++) {
			Button btn = btn_list1.get(i);
			if (i == index) {
				btn.setBackgroundResource(R.drawable.cart_selected);
			} else {
				btn.setBackgroundResource(R.drawable.cart_normal);
			}
		}
		radiosp2.removeAllViews();
		btn_list2.clear();
		for (int i = 0; i < datalist.size(); i++) {
			TempData data = datalist.get(i);
			if (data.getSpec_1().equals(key)) {
				Button btn = new Button(this);
				btn.setText(data.getSpec_2());
				setMargin(btn);
				if (btn_list2.size() == 0) {
					btn.setBackgroundResource(R.drawable.cart_selected);
					selecteddata = data;
					Utils.setText(tv_diprace, selecteddata.getPrice());
					Utils.setText(tv_dimarketprace,
							"￥" + selecteddata.getMarket_price());
					setText(tv_ditv_sales, "：售出" + good.getNum() + "件(剩余"
							+ selecteddata.getStock() + "件)");
				} else {
					btn.setBackgroundResource(R.drawable.cart_normal);
				}
				// The index is the button's position before it is added to btn_list2, e.g. the
				// third match gets 2, so it lines up with btn_list2 after the add.
				btn.setOnClickListener(new Click2(btn_list2.size()));
				radiosp2.addView(btn);
				btn_list2.add(btn);
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	class Click2 implements View.OnClickListener {
		private int index;

		public Click2(int index) {
			this.index = index;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View view) {
			// Removing and re-adding the same buttons in order keeps the row order while the
			// backgrounds are reset.
			radiosp2.removeAllViews();
			for (int i = 0; i < btn_list2.size(); i++) {
				Button btn = btn_list2.get(i);
				if (i == index) {
					btn.setBackgroundResource(R.drawable.cart_selected);
				} else {
					btn.setBackgroundResource(R.drawable.cart_normal);
				}
				radiosp2.addView(btn);
			}
			// If several entries match the pair, the last one wins because the loop does not stop.
			for (int i = 0; i < datalist.size(); i++) {
				TempData data = datalist.get(i);
				if (data.getSpec_1().equals(key)
						&& data.getSpec_2().equals(
								btn_list2.get(index).getText().toString()
										.trim())) {
					selecteddata = datalist.get(i);
					Utils.setText(tv_diprace, selecteddata.getPrice());
					Utils.setText(tv_dimarketprace,
							"￥" + selecteddata.getMarket_price());
					setText(tv_ditv_sales, "：售出" + good.getNum() + "件(剩余"
							+ selecteddata.getStock() + "件)");
				}
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	class Click0 implements View.OnClickListener {
		private int index;

		public Click0(int index) {
			this.index = index;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View view) {
			defaule0(index);
		}
	}

	/**
	 * Adds one 20x20-pixel dot per banner image to group, with the first one focused, and
	 * registers a page listener that highlights the dot at the selected position. Dots are
	 * appended without clearing group.
	 */
	public void initDian(Goods good) {
		final ImageView[] imageViews = new ImageView[good.getImages().size()];
		for (int i = 0; i < good.getImages().size(); i++) {
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			margin.gravity = Gravity.CENTER_VERTICAL;
			margin.setMargins(10, 0, 0, 0);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(imageViews[i], margin);
		}
		banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Each pass re-marks the selected dot and unmarks dot i when it differs, so once
				// the loop ends only the selected position shows as focused.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position]
							.setBackgroundResource(R.drawable.page_indicator_focused);
					if (position != i)
						imageViews[i]
								.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
	}
}
