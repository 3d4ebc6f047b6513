/*
 * Collects a date offer and posts it to the server. The place arrives either as the "shop" extra
 * at launch or through onNewIntent, when the shop detail screen returns to this same instance. The
 * explanation comes back as an activity result with request code 1. Changing the date type drops
 * the chosen place. putData checks the required fields in a fixed order and signs the request with
 * the user token and a seconds timestamp; preccess closes the screen once the server answers done
 * "true".
 */
package com.mz.zhaiyong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.DateShop;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发布约会：约会类型、地点(DateShopActivity → DateShopDetailActivity 以 FLAG_ACTIVITY_CLEAR_TOP 带回 shop)、
 * 时间、付款方式、约会对象和说明(DateExplain 返回 explain)
 */
public class DatepushActivity extends BaseActivity implements View.OnClickListener, Netcallback {

	private TextView tv_title, tv_place, tv_selecttime, tv_paytype, tv_duixiang, tv_txt;
	private LinearLayout btn_back;
	private LinearLayout[] ll_types;
	private Button btn_titleright;
	private EditText et_explain;

	private int datetype = 0;// 约会类型 0 吃饭 1 看电影 2 唱歌 3 运动
	private int paytype = -1;// 付款方式 0 我买单 1 求请客 2 AA
	private int usertype = 0;// 约会对象 0 不限性别 1 仅限男生 2 仅限妹子
	private String datetime = null;// 约会时间 yyyy-MM-dd HH:mm
	private DateShop shop = null;// 约会地点

	/**
	 * The dialog item index is stored directly as paytype or usertype, so these arrays must keep
	 * the order of the codes listed on those fields.
	 */
	private String[] paystr = new String[] { "我买单", "求请客", "AA" };
	private String[] userstr = new String[] { "不限性别", "仅限男生", "仅限妹子" };
	// 餐厅列表的美食分类
	private String[] foods = new String[] { "火锅", "川菜", "西餐", "自助餐" };

	@Override
	void init() {
		setContentView(R.layout.activity_pushdate);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("发布约会");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		btn_titleright = (Button) findViewById(R.id.btn_titleright);
		btn_titleright.setVisibility(View.VISIBLE);
		btn_titleright.setText("发布");
		btn_titleright.setOnClickListener(this);
		ll_types = new LinearLayout[] { (LinearLayout) findViewById(R.id.ll_one), (LinearLayout) findViewById(R.id.ll_two),
				(LinearLayout) findViewById(R.id.ll_three), (LinearLayout) findViewById(R.id.ll_four) };
		for (LinearLayout ll : ll_types) {
			ll.setOnClickListener(this);
		}
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_place.setOnClickListener(this);
		tv_selecttime = (TextView) findViewById(R.id.tv_selecttime);
		tv_selecttime.setOnClickListener(this);
		tv_paytype = (TextView) findViewById(R.id.tv_paytype);
		tv_paytype.setOnClickListener(this);
		tv_duixiang = (TextView) findViewById(R.id.tv_duixiang);
		tv_duixiang.setOnClickListener(this);
		tv_txt = (TextView) findViewById(R.id.tv_txt);
		tv_txt.setOnClickListener(this);
		et_explain = (EditText) findViewById(R.id.et_explain);
		// datetype already starts at 0, so this call only paints the highlight. It cannot clear a
		// shop from the launch intent, which setShop applies next.
		selectType(0);
		setShop((DateShop) getIntent().getSerializableExtra("shop"));
	}

	/**
	 * 门店详情“设为约会地点”以 FLAG_ACTIVITY_CLEAR_TOP 回到这里
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls see this delivery's extras
		// rather than the launch intent's.
		setIntent(intent);
		setShop((DateShop) intent.getSerializableExtra("shop"));
	}

	private void setShop(DateShop shop) {
		// A null shop leaves the previous choice in place, so an intent without the extra does not
		// wipe the selected place.
		if (shop != null) {
			this.shop = shop;
			setText(tv_place, shop.getName());
		}
	}

	/**
	 * 选中约会类型；换了类型，已选的地点不再适用
	 */
	private void selectType(int type) {
		// Selecting the current type again keeps the place; only a real change clears both the
		// field and the label.
		if (type != datetype) {
			shop = null;
			tv_place.setText("");
		}
		datetype = type;
		for (int i = 0; i < ll_types.length; i++) {
			// Exactly one of the four type cells is highlighted, and index i matches the type code
			// that onClick passes in.
			ll_types[i].setBackgroundColor(getResources().getColor(i == type ? R.color.title_yellow : R.color.white));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.ll_one:
			selectType(0);
			break;
		case R.id.ll_two:
			selectType(1);
			break;
		case R.id.ll_three:
			selectType(2);
			break;
		case R.id.ll_four:
			selectType(3);
			break;
		case R.id.tv_place:
			Intent intent = new Intent(this, DateShopActivity.class);
			// The list screen receives the current type; only type 0 also gets the food category
			// names.
			intent.putExtra("type", datetype);
			if (datetype == 0) {
				intent.putStringArrayListExtra("data", new ArrayList<String>(Arrays.asList(foods)));
			}
			// Started without a result request, because the chosen shop comes back through
			// onNewIntent instead.
			startActivity(intent);
			break;
		case R.id.tv_selecttime:
			showTimeDialog();
			break;
		case R.id.tv_paytype:
			new AlertDialog.Builder(this).setTitle("付款方式").setItems(paystr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					paytype = which;
					tv_paytype.setText(paystr[which]);
				}
			}).show();
			break;
		case R.id.tv_duixiang:
			new AlertDialog.Builder(this).setTitle("约会对象").setItems(userstr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					usertype = which;
					tv_duixiang.setText(userstr[which]);
				}
			}).show();
			break;
		case R.id.tv_txt:
			Intent explain = new Intent(this, DateExplain.class);
			explain.putExtra("type", datetype);
			// Request code 1 is the one onActivityResult matches to fill the explanation field.
			startActivityForResult(explain, 1);
			break;
		case R.id.btn_titleright:
			putData();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择约会时间(日期+时间)
	 */
	private void showTimeDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		new AlertDialog.Builder(this).setTitle("约会时间").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months are zero-based, hence the +1, and padding gives fixed
						// widths: month index 0, day 7 and time 9:05 become "-01-07 09:05".
						datetime = String.format("%d-%02d-%02d %02d:%02d", datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						tv_selecttime.setText(datetime);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 发布
	 */
	public void putData() {
		String desc = et_explain.getText().toString().trim();
		// Checks run in this order and stop at the first missing item. usertype needs no check
		// because it defaults to 0, while paytype starts at -1 to mean not chosen.
		if (shop == null) {
			ShowToast(this, "请选择约会地点");
		} else if (TextUtils.isEmpty(datetime)) {
			ShowToast(this, "请选择约会时间");
		} else if (paytype == -1) {
			ShowToast(this, "请选择付款方式");
		} else if (TextUtils.isEmpty(desc)) {
			ShowToast(this, "请输入约会说明");
		} else {
			ShowDialog(this, "正在发布");
			String usertoken = Utils.getUserToken(this);
			String userId = Utils.getUserId(this);
			// Milliseconds divided by 1000 give whole seconds, so 1234567 ms becomes "1234". The
			// same string is sent as timestamp and folded into api_sign as token + timestamp +
			// userId.
			String timestamp = (System.currentTimeMillis() / 1000) + "";
			String apiSign = Utils.md5(usertoken + timestamp + userId);
			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(HttpRequestType.POST);
			nrc.requestUrl = "https://api.appserver.example/index.php";
			nrc.context = this;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "appointment");
			map.put("act", "add");
			map.put("user_id", userId);
			map.put("user_token", usertoken);
			map.put("api_sign", apiSign);
			map.put("timestamp", timestamp);
			// The integer codes are sent as strings by concatenating them with an empty string.
			map.put("category", "" + datetype);
			map.put("type", "" + paytype);
			map.put("user_type", "" + usertype);
			map.put("date_time", datetime);
			map.put("description", desc);
			// shop is non-null here because the first check above rejects a missing place.
			map.put("business_id", shop.getBusinessid());
			map.put("shop_name", shop.getName());
			map.put("shop_address", shop.getAddress());
			map.put("shop_img", shop.getHeadimg());
			map.put("lat", "" + Utils.getLAT(this));
			map.put("lng", "" + Utils.getLon(this));
			nrc.map = map;
			getServer(this, nrc);
		}
	}

	@Override
	public void preccess(Object res, boolean flag) {
		// The dialog is closed on every outcome, including a network failure.
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				// Only a done value of "true" or "false" gets a reaction; any other value, or a
				// missing field, leaves the screen as it is with no message.
				if (result != null && result.equals("true")) {
					ShowToast(this, "发布成功");
					finish();
				} else if (result != null && result.equals("false")) {
					// An empty server message falls back to a generic retry text.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 约会说明
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			// Overwrites whatever the user typed with the explanation chosen on the other screen.
			et_explain.setText(data.getStringExtra("explain"));
		}
	}
}
