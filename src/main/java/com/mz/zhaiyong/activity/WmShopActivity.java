/*
 * Shows one store's detail page and lets the user pick goods and open the order screen. init wires
 * the views, registers a receiver and calls getData. The reply reaches preccess, and a "done"
 * value of "true" sends it to dealData, which fills the header, the promotion rows and the goods
 * list. Buy counts live on the WmGoodsBean objects held by the goods adapter. The detail dialog's
 * plus and minus buttons and the two broadcasts all end in countNum or countSecNum, which rebuild
 * selectedList, the count badge, the total and the order button. selectedList also feeds the cart
 * overlay toggled by menu_press1.
 */
package com.mz.zhaiyong.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.WmGoodsAdapter;
import com.mz.zhaiyong.adapter.WmGoodssecAdapter;
import com.mz.zhaiyong.bean.WmBean;
import com.mz.zhaiyong.bean.WmGoodsBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.pub.WmPaser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WmShopActivity extends BaseActivity implements View.OnClickListener,
		Netcallback, AdapterView.OnItemClickListener {
	private LinearLayout btn_back;
	private TextView tv_titletext;
	// 弹出泡泡窗口
	private PopupWindow menuWindow;
	/**
	 * True while menuWindow is showing; menu_press flips it and the popup's dismiss listener
	 * clears it.
	 */
	private boolean menu_display = false;
	private ImageView iv_wmde_shopimg;
	/**
	 * Store record from the latest successful reply; null until dealData runs, which is why the
	 * comment and order clicks check it first.
	 */
	private WmBean bean;
	/**
	 * The store's goods list, handed as-is to the goods adapter.
	 */
	private List<WmGoodsBean> arraylist;
	private ImageLoader imageLoader;
	private WmGoodsAdapter adapter;
	private LinearLayout ll_itemcheap1, ll_itemcheap2, ll_cheap, ll_view_cart;
	private TextView iv_wmphone, iv_wmde_name, iv_wmde_score, tv_commoncount,
			tv_cheap1, tv_cheap2, iv_wmaddress, tv_wmtotalcount, tv_wmprop;
	private ListView lv_wmgoods;
	private RatingBar rb_wmdelevel;
	private Button btn_wmorder;
	private RelativeLayout rl_wmbot_left, rl_lookcommon, rl_wmshopbot, rl_shopdetail;
	private View layout;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Promotion entries: type "1" carries mprice and cprice for a spend-and-reduce offer, and type
	 * "2" carries a display name in cname.
	 */
	private List<Map<String, Object>> cheaplist;
	/**
	 * Read from the launching intent's "store_id" extra and sent as the request parameter.
	 */
	private String store_id;
	/**
	 * 二级List
	 */
	private WmGoodssecAdapter secadapter;
	/**
	 * Goods whose buy count is above zero, rebuilt on every recalculation; the cart adapter and
	 * the order screen both receive this list.
	 */
	private List<WmGoodsBean> selectedList;

	/**
	 * Runs the whole setup: views and listeners, image options and receiver registration, then the
	 * first data request. The receiver registered here is unregistered in onDestroy.
	 */
	@Override
	void init() {
		setContentView(R.layout.activity_wmshopdetail);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_titletext = (TextView) findViewById(R.id.tv_titletext);
		rl_shopdetail = (RelativeLayout) findViewById(R.id.rl_shopdetail);
		ll_view_cart = (LinearLayout) findViewById(R.id.ll_view_cart);
		rl_wmbot_left = (RelativeLayout) findViewById(R.id.rl_wmbot_left);
		rl_wmbot_left.setOnClickListener(this);
		setText(tv_titletext, "详情");
		lv_wmgoods = (ListView) findViewById(R.id.lv_wmgoods);
		rl_wmshopbot = (RelativeLayout) findViewById(R.id.rl_wmshopbot);
		// 设置listView的item点击事件
		lv_wmgoods.setOnItemClickListener(this);

		// Made clickable so taps on the bottom bar reach onClick, where they close the cart
		// overlay.
		rl_wmshopbot.setClickable(true);
		rl_wmshopbot.setOnClickListener(this);

		iv_wmde_shopimg = (ImageView) findViewById(R.id.iv_wmde_shopimg);
		ll_itemcheap1 = (LinearLayout) findViewById(R.id.ll_cheap1);
		ll_itemcheap2 = (LinearLayout) findViewById(R.id.ll_cheap2);
		ll_cheap = (LinearLayout) findViewById(R.id.ll_cheap);
		iv_wmphone = (TextView) findViewById(R.id.iv_wmphone);
		tv_cheap1 = (TextView) findViewById(R.id.tv_cheap1);
		tv_cheap2 = (TextView) findViewById(R.id.tv_cheap2);
		iv_wmaddress = (TextView) findViewById(R.id.iv_wmaddress);
		iv_wmde_name = (TextView) findViewById(R.id.iv_wmde_name);
		iv_wmde_score = (TextView) findViewById(R.id.iv_wmde_score);
		tv_commoncount = (TextView) findViewById(R.id.tv_commoncount);
		tv_wmtotalcount = (TextView) findViewById(R.id.tv_wmtotalcount);
		rl_lookcommon = (RelativeLayout) findViewById(R.id.rl_lookcommon);
		tv_wmprop = (TextView) findViewById(R.id.tv_wmprop);
		btn_wmorder = (Button) findViewById(R.id.btn_wmorder);
		rb_wmdelevel = (RatingBar) findViewById(R.id.rb_wmdelevel);
		imageLoader = ImageLoader.getInstance();
		btn_wmorder.setOnClickListener(this);
		tv_wmtotalcount.setOnClickListener(this);
		rl_lookcommon.setOnClickListener(this);

		// Empty, failed and in-progress loads all show the same placeholder; images are cached in
		// memory and on disk, decoded as RGB_565 (two bytes per pixel), and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp)
				.showImageOnFail(R.drawable.load_temp)
				.showStubImage(R.drawable.load_temp).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		selectedList = new ArrayList<WmGoodsBean>();
		// 创建计算购买数量广播接收者
		IntentFilter filter = new IntentFilter("countNum");
		filter.addAction("seccountNum");
		registerReceiver(receiver, filter);
		store_id = getIntent().getStringExtra("store_id");
		// store_id must be read before this call because getData puts it in the request.
		getData();
	}

	@Override
	public void onClick(View v) {
		// The bottom bar closes the cart overlay and gives focus back to the goods list; the total
		// text and the bottom-left area both toggle the overlay; the back area finishes the
		// screen.
		switch (v.getId()) {
		case R.id.rl_wmshopbot:
			lv_wmgoods.setFocusable(true);
			ll_view_cart.setClickable(false);
			ll_view_cart.setVisibility(View.GONE);
			break;
		case R.id.ll_tback:
			finish();
			break;
		case R.id.rl_lookcommon:// 打开评论界面
			if (bean != null) {
				Intent commentIntent = new Intent(WmShopActivity.this,
						WmCommonActivity.class);
				commentIntent.putExtra("store_id", bean.getId());
				commentIntent.putExtra("level", bean.getLevel());
				// The grade count is sent as a String built by concatenation.
				commentIntent.putExtra("commoncount", (bean.getGrade_count() + ""));
				startActivity(commentIntent);
			}
			break;
		case R.id.tv_wmtotalcount:
			menu_press1();
			break;
		case R.id.btn_wmorder:
			if (bean != null) {
				Intent intent = new Intent(WmShopActivity.this,
						WmOrderActivity.class);
				// The cast lets putExtra accept the list as Serializable; the order screen gets
				// the current selection plus the store record.
				intent.putExtra("list", (Serializable) selectedList);
				intent.putExtra("store_id", bean.getId());
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
			break;
		case R.id.rl_wmbot_left:
			menu_press1();
			break;
		}
	}

	protected void onDestroy() {
		// Pairs with registerReceiver in init so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void getData() {
		// The progress dialog stays up until preccess dismisses it; the GET request carries app,
		// service and store_id, and its reply arrives in preccess.
		ShowDialog(this, "正在获取数据");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.shopapp.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "kcapi");
		map.put("service", "get.getStoreDetail");
		map.put("store_id", store_id);
		nrc.map = map;
		getServer(this, nrc);
	}

	public void preccess(Object res, boolean flag) {
		// A false flag means the request failed and shows a network message; a true flag with null
		// res shows a generic failure; "done" of "true" loads the data and "false" shows the
		// server's msg or a default. Any other or missing "done" value only closes the dialog.
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					dealData(obj);
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(WmShopActivity.this, msg);
				}
			} else {
				ShowToast(WmShopActivity.this, "操作失败，请重试");
			}
		} else {
			ShowToast(WmShopActivity.this, "对不起，获取数据失败，请检查您的网络");
		}
	}

	/**
	 * 处理数据
	 * 
	 * @param obj
	 */
	private void dealData(JSONObject obj) {
		// Replaces bean, the goods list and the goods adapter on each successful reply, so earlier
		// buy counts held by the old adapter are dropped.
		WmPaser paser = new WmPaser();
		bean = paser.paserResultDetail(obj);
		arraylist = bean.getArraylist();
		adapter = new WmGoodsAdapter(this, arraylist, tv_wmprop);
		lv_wmgoods.setAdapter(adapter);
		setListViewHeightBasedOnChildren(lv_wmgoods);
		imageLoader.displayImage(bean.getImg(), iv_wmde_shopimg, options, null);
		setText(iv_wmde_name, bean.getName());
		setText(iv_wmde_score, bean.getLevel() + "");
		setText(tv_commoncount, bean.getGrade_count() + "");
		setText(iv_wmphone, "电话：" + bean.getPhone());
		setText(iv_wmaddress, bean.getAdress());
		// The level is halved for the star bar, so a level of 9 shows 4.5 stars.
		rb_wmdelevel.setRating((float) (bean.getLevel() / 2.0));
		cheaplist = bean.getCheaplist();
		int size = cheaplist.size();
		// Only lists of one or two entries fill the rows; a longer list shows the container but
		// leaves both rows as they were.
		if (size > 0) {
			ll_cheap.setVisibility(View.VISIBLE);
			Map<String, Object> map = cheaplist.get(0);
			String type = (String) map.get("type");
			// With a single entry only the row for its type is shown; an entry of any other type
			// changes neither row.
			if (size == 1) {
				if (!TextUtils.isEmpty(type) && type.equals("1")) {
					ll_itemcheap1.setVisibility(View.VISIBLE);
					ll_itemcheap2.setVisibility(View.GONE);
					// For mprice 30 and cprice 5 this reads "满30元减5元".
					tv_cheap1.setText("满" + map.get("mprice") + "元减"
							+ map.get("cprice") + "元");
				} else if (!TextUtils.isEmpty(type) && type.equals("2")) {
					ll_itemcheap2.setVisibility(View.VISIBLE);
					ll_itemcheap1.setVisibility(View.GONE);
					tv_cheap2.setText((String) map.get("cname"));
				}
			}
			// Both rows are shown and each entry writes the row for its type; if both entries
			// share a type the second overwrites the first and the other row keeps its earlier
			// text.
			if (size == 2) {
				ll_itemcheap1.setVisibility(View.VISIBLE);
				ll_itemcheap2.setVisibility(View.VISIBLE);
				for (int i = 0; i < cheaplist.size(); i++) {
					Map<String, Object> map2 = cheaplist.get(i);
					String typep = (String) map2.get("type");
					if (!TextUtils.isEmpty(typep) && typep.equals("1")) {
						tv_cheap1.setText("满" + map2.get("mprice") + "元减"
								+ map2.get("cprice") + "元");
					} else if (!TextUtils.isEmpty(typep) && typep.equals("2")) {
						tv_cheap2.setText((String) map2.get("cname"));
					}
				}
			}
		} else {
			ll_cheap.setVisibility(View.GONE);
		}
		// Computes the initial badge, total and button state from the counts the server returned.
		countNum();
	}

	/**
	 * Builds a dialog for the goods at index in the adapter's list. The bean parameter only fills
	 * the initial texts; plus and minus re-read adapter.list.get(index), so count changes land on
	 * the object the goods list shows.
	 */
	public void showDetail(final int index, final WmGoodsBean bean) {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.view_wmdetail, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true); // 设置可以取消dialog
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER);
		// Offsets the dialog 100 pixels down from its top-centred gravity.
		lp.y = 100; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
		TextView tv_wmdetname = (TextView) layout
				.findViewById(R.id.tv_wmdetname);
		TextView tv_wmdec = (TextView) layout.findViewById(R.id.tv_wmdec);
		final TextView tv_goodsc = (TextView) layout
				.findViewById(R.id.tv_goodsc);
		ImageView iv_wmdeexit = (ImageView) layout
				.findViewById(R.id.iv_wmdeexit);
		ImageView iv_wmdep = (ImageView) layout.findViewById(R.id.iv_wmdep);
		TextView tv_wmdep = (TextView) layout.findViewById(R.id.tv_wmdep);
		ImageView iv_removegc = (ImageView) layout
				.findViewById(R.id.iv_removegc);
		ImageView iv_addgc = (ImageView) layout.findViewById(R.id.iv_addgc);
		final Button btn = (Button) layout.findViewById(R.id.btn_vwmpadd);
		final LinearLayout ll_wmdepdj = (LinearLayout) layout
				.findViewById(R.id.ll_wmdepdj);
		setText(tv_wmdetname, " " + bean.getGoods_name());
		setText(tv_wmdec, bean.getDescription());
		setText(tv_wmdep, bean.getPrice() + "元");
		// The thumbnail path is appended to a fixed host to form the image address.
		imageLoader.displayImage(
				"https://api.shopapp.example//" + bean.getThumbnail(), iv_wmdep,
				options, null);
		// Goods already in the cart open with the count stepper instead of the add button.
		if (bean.getBuycount() > 0) {
			btn.setVisibility(View.GONE);
			ll_wmdepdj.setVisibility(View.VISIBLE);
			int buycount = bean.getBuycount();
			setText(tv_goodsc, buycount + "");
		}
		iv_wmdeexit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// btn按钮设置点击事件
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add button only reveals the stepper; the count stays unchanged until plus is
				// pressed.
				btn.setVisibility(View.GONE);
				ll_wmdepdj.setVisibility(View.VISIBLE);
			}
		});
		iv_addgc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WmGoodsBean bean = adapter.list.get(index);
				int buycount = bean.getBuycount();
				// A count of 2 becomes 3, the dialog text shows 3, and countNum refreshes the
				// badge and total.
				buycount++;
				bean.setBuycount(buycount);
				setText(tv_goodsc, buycount + "");
				adapter.notifyDataSetChanged();
				countNum();
			}
		});
		iv_removegc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WmGoodsBean bean = adapter.list.get(index);
				int buycount = bean.getBuycount();
				buycount--;
				// The count never goes below zero: pressing minus at 1 gives 0, hides the stepper
				// and brings back the add button, and pressing it at 0 stays at 0.
				if (buycount <= 0) {
					ll_wmdepdj.setVisibility(View.GONE);
					btn.setVisibility(View.VISIBLE);
					buycount = 0;
				}
				adapter.notifyDataSetChanged();
				bean.setBuycount(buycount);
				setText(tv_goodsc, buycount + "");
				countNum();
			}
		});
		dialog.show();
	}

	/**
	 * 计算购买数量和总金额
	 */
	private void countNum() {
		// 计算购买数量
		int quality = 0;
		// 计算总金额
		double num = 0.0;
		// Needs dealData to have run, since it reads adapter, cheaplist and bean. It sums counts
		// and count × price over every goods entry; goods at 12.5 × 2 and 8 × 1 give a count of 3
		// and a total of 33.0. Each selected bean records its position so countSecNum can later
		// write counts back to it.
		List<WmGoodsBean> list = adapter.getList();
		selectedList.clear();
		for (int i = 0; i < list.size(); i++) {
			WmGoodsBean bean = list.get(i);
			// 添加所有选中的内容
			quality += bean.getBuycount();
			num += bean.getBuycount() * bean.getPrice();
			if (bean.getBuycount() > 0) {
				bean.setIndex(i);
				selectedList.add(bean);
			}
		}
		// The badge is hidden, not removed, when nothing is chosen.
		if (quality == 0) {
			tv_wmprop.setVisibility(View.INVISIBLE);
		} else {
			tv_wmprop.setVisibility(View.VISIBLE);
			tv_wmprop.setText(quality + "");
		}
		Map<String, Object> map = null;
		int size = cheaplist.size();
		// If several entries have type "1", the last one is the offer used.
		for (int i = 0; i < size; i++) {
			Map<String, Object> map2 = cheaplist.get(i);
			String typep = (String) map2.get("type");
			if (!TextUtils.isEmpty(typep) && typep.equals("1")) {
				map = map2;
			}
		}
		// 判断是否满足起送金额
		if (quality > 0 && num >= bean.getSend()) {
			btn_wmorder.setBackgroundResource(R.drawable.wmbtn_bg);
			btn_wmorder.setClickable(true);
			btn_wmorder.setText("点好了");
		} else {
			btn_wmorder.setBackgroundResource(R.drawable.wmbtn_garybg);
			btn_wmorder.setClickable(false);
			btn_wmorder.setText("差" + (bean.getSend() - num) + "元起送");
		}
		// 减去满减优惠金额
		if (map != null) {
			double mprice = (Double) map.get("mprice");
			if (num >= mprice) {
				double cprice = (Double) map.get("cprice");
				num -= cprice;
			}
		}
		// Closes the cart overlay once the selection becomes empty.
		if (selectedList.size() == 0) {
			ll_view_cart.setVisibility(View.GONE);
		}
		setText(tv_wmtotalcount, "￥" + num);

	}

	/**
	 * 二级listview计算购买数量和总金额
	 */
	private void countSecNum() {
		// 计算购买数量
		int quality = 0;
		// 计算总金额
		double num = 0.0;
		// Needs secadapter, which menu_press1 creates. The cart adapter's counts are copied back
		// to the goods list through each bean's saved position, then everything is recomputed the
		// same way countNum does it.
		List<WmGoodsBean> list = adapter.getList();
		// selectedList now points at the cart adapter's own list, so the clear and refill below
		// change the data the cart shows.
		selectedList = secadapter.getList();
		for (int i = 0; i < selectedList.size(); i++) {
			WmGoodsBean bean = selectedList.get(i);
			int index = bean.getIndex();
			WmGoodsBean bean1 = list.get(index);
			bean1.setBuycount(bean.getBuycount());
		}
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		// After the refill, goods whose count fell to zero drop out of the cart list before it is
		// redrawn.
		selectedList.clear();
		for (int i = 0; i < list.size(); i++) {
			WmGoodsBean bean = list.get(i);
			// 添加所有选中的内容
			quality += bean.getBuycount();
			num += bean.getBuycount() * bean.getPrice();
			if (bean.getBuycount() > 0) {
				selectedList.add(bean);
			}
		}
		secadapter.notifyDataSetChanged();
		if (quality == 0) {
			tv_wmprop.setVisibility(View.INVISIBLE);
		} else {
			tv_wmprop.setVisibility(View.VISIBLE);
			tv_wmprop.setText(quality + "");
		}
		Map<String, Object> map = null;
		int size = cheaplist.size();
		for (int i = 0; i < size; i++) {
			Map<String, Object> map2 = cheaplist.get(i);
			String typep = (String) map2.get("type");
			if (!TextUtils.isEmpty(typep) && typep.equals("1")) {
				map = map2;
			}
		}
		// 判断是否满足起送金额
		if (quality > 0 && num >= bean.getSend()) {
			btn_wmorder.setBackgroundResource(R.drawable.wmbtn_bg);
			btn_wmorder.setClickable(true);
			btn_wmorder.setText("点好了");
		} else {
			btn_wmorder.setBackgroundResource(R.drawable.wmbtn_garybg);
			btn_wmorder.setClickable(false);
			btn_wmorder.setText("差" + (bean.getSend() - num) + "元起送");
		}
		// 减去满减优惠金额
		if (map != null) {
			double mprice = (Double) map.get("mprice");
			if (num >= mprice) {
				double cprice = (Double) map.get("cprice");
				num -= cprice;
			}
		}
		if (selectedList.size() == 0) {
			ll_view_cart.setVisibility(View.GONE);
		}
		setText(tv_wmtotalcount, "￥" + num);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the detail dialog for the tapped row's goods.
		showDetail(position, adapter.list.get(position));
	}

	// 创建广播接收者计算选择的数量和总金额
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "seccountNum" writes cart changes back through countSecNum; "countNum" recalculates
			// from the goods list alone.
			String action = intent.getAction();
			if (action.equals("seccountNum")) {
				countSecNum();
			} else if ((action.equals("countNum"))) {
				countNum();
			}
		}
	};

	/**
	 * 弹出菜单
	 */
	public void menu_press() {
		// 获取LayoutInflater实例
		if (!menu_display) {
			// Each opening inflates a fresh popup layout; a second call while it is showing
			// dismisses it instead.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.wmpopview, null);
			menuWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			menuWindow.setFocusable(true);
			menuWindow.setOutsideTouchable(true);
			menuWindow.update();
			// 监听弹窗关闭
			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					menu_display = false;
				}
			});
			// PopupWindow needs a background drawable before taps outside it will dismiss it.
			menuWindow.setBackgroundDrawable(new BitmapDrawable());
			int[] location = new int[2];
			// The popup is dropped below the bottom bar, offset by the detail area's screen
			// position minus the popup's height.
			rl_shopdetail.getLocationOnScreen(location);
			menuWindow.showAsDropDown(rl_wmshopbot, location[0], location[1]
					- menuWindow.getHeight());
			menu_display = true;
		} else {
			menuWindow.dismiss();
			menu_display = false;
		}
	}

	/**
	 * 显示或隐藏已选商品列表
	 */
	public void menu_press1() {

		// With an empty selection this only hides the overlay; otherwise it toggles it.
		if (selectedList.size() == 0) {
			ll_view_cart.setVisibility(View.GONE);
		} else {
			if (ll_view_cart.getVisibility() == View.GONE) {
				ll_view_cart.setVisibility(View.VISIBLE);
				// 二级菜单
				ListView lv = (ListView) findViewById(R.id.ll_wmsepopconent);
				// Each opening builds a new cart adapter over the current selectedList, so
				// countSecNum works with the adapter from the latest opening.
				secadapter = new WmGoodssecAdapter(this, selectedList);
				lv.setAdapter(secadapter);
				// The goods list gives up focus while the overlay is open, and a tap on the
				// overlay background closes it and gives the focus back.
				lv_wmgoods.setFocusable(false);
				ll_view_cart.setClickable(true);
				ll_view_cart.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						lv_wmgoods.setFocusable(true);
						ll_view_cart.setClickable(false);
						ll_view_cart.setVisibility(View.GONE);
					}
				});
			} else {
				ll_view_cart.setVisibility(View.GONE);
				lv_wmgoods.setFocusable(true);
				ll_view_cart.setClickable(false);
			}
		}

	}
	// 返回键先关闭已选商品列表
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open cart overlay and consumes the key; in every other case normal key
		// handling runs, such as leaving the screen.
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && ll_view_cart.getVisibility() == View.VISIBLE) {
			lv_wmgoods.setFocusable(true);
			ll_view_cart.setClickable(false);
			ll_view_cart.setVisibility(View.GONE);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
