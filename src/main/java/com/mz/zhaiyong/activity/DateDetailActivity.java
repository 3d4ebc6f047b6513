/*
 * Shows one date appointment, chosen by the "appoint_id" intent extra, and lets the user enroll,
 * cancel enrollment, comment, chat with the creator or open the shop. init binds the views, starts
 * a background call that records the view, and then loads the detail through getServer. Each
 * request method first stores a request code in command, and preccess reads that code when the
 * reply arrives to choose how to handle it. dealData turns the detail reply into a Date and three
 * list adapters. The tabs then swap those adapters into the single list view.
 */
package com.mz.zhaiyong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.DateCommonAdapter;
import com.mz.zhaiyong.adapter.DateEnrollAdapter;
import com.mz.zhaiyong.adapter.DateViewAdapter;
import com.mz.zhaiyong.bean.Date;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.DatePaser;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.CircleImageView;
import com.mz.zhaiyong.view.ListViewForScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DateDetailActivity extends BaseActivity implements View.OnClickListener,Netcallback{
	/**
	 * Request codes: each request method stores one in command before sending, so preccess can
	 * tell which reply it is handling.
	 */
	private int com_addview=1;
	private int com_getdata=2;
	private int com_addcommon=3;
	private int com_enroll=4;
	private int com_cancleenroll=5;
	/**
	 * Shared by all requests and overwritten by each one, so every reply is handled according to
	 * the request sent last.
	 */
	private int command;
	
	/**
	 * Sent as appoint_id with every appointment request; it is null if the extra is absent.
	 */
	private String appoint_id;
	private CircleImageView iv_userimg;
	private ImageView iv_sex;
	private TextView tv_name;
	private TextView tv_xz;
	private TextView tv_distance;
	private TextView tv_paytype;
	private ImageView iv_datetype;
	private TextView tv_datetype;
	private TextView tv_dateshopname;
	private TextView tv_datedes;
	private ImageView iv_shopimg;
	private TextView tv_looksnum;
	private TextView tv_commonnum;
	private TextView tv_usertype;
	private TextView tv_bmnum;
	private TextView tv_dateaddress;
	private TextView tv_datetime;
	private ListViewForScrollView lv_content;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private LinearLayout ll_layout;
	private ScrollView sl_view;
	
	private LinearLayout ll_common;
	private TextView tv_btnbm;
	private TextView tv_btncanclebm;
	private LinearLayout ll_bottom;
	private LinearLayout ll_commonlayout;
	private EditText et_common;
	private Button btn_sendcommon;
	
	private ScrollView sc_view;
	private LinearLayout ll_looks;
	private LinearLayout ll_flagcommon;
	private ImageView iv_commonnum;
	private ImageView iv_looknum;
	private ImageView iv_bmnum;
	private LinearLayout ll_sendmsg;
	/**
	 * Stays null until the detail reply is parsed, which is why click handlers and preccess check
	 * it before use.
	 */
	private Date date;
	/**
	 * All three adapters are built in dealData and swapped into lv_content by the tab clicks.
	 */
	private DateViewAdapter adapter;
	private DateCommonAdapter commonadapter;
	private DateEnrollAdapter enrolladapter;
	@Override
	void init() {
		setContentView(R.layout.activity_datedetail);
		((TextView) findViewById(R.id.tv_titletext)).setText("约会详情");
		LinearLayout back = (LinearLayout) findViewById(R.id.ll_tback);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		appoint_id=this.getIntent().getStringExtra("appoint_id");
		initView();
		addViews();
		getData();
	}
	public void initView(){
		tv_btncanclebm=(TextView) findViewById(R.id.tv_btncanclebm);
		tv_btncanclebm.setOnClickListener(this);
		iv_userimg=(CircleImageView) findViewById(R.id.iv_img);
		iv_sex=(ImageView) findViewById(R.id.iv_sex);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_xz=(TextView) findViewById(R.id.tv_xz);
		tv_distance=(TextView) findViewById(R.id.tv_distance);
		tv_paytype=(TextView) findViewById(R.id.tv_paytype);
		iv_datetype=(ImageView) findViewById(R.id.iv_datetype);
		tv_datetype=(TextView) findViewById(R.id.tv_datetype);
		tv_dateshopname=(TextView) findViewById(R.id.tv_dateshopname);
		tv_datedes=(TextView) findViewById(R.id.tv_datedes);
		iv_shopimg=(ImageView) findViewById(R.id.iv_shopname);
		tv_looksnum=(TextView) findViewById(R.id.tv_looksnum);
		tv_commonnum=(TextView) findViewById(R.id.tv_commonnum);
		tv_usertype=(TextView) findViewById(R.id.tv_usertype);
		tv_bmnum=(TextView) findViewById(R.id.tv_bmnum);
		tv_dateaddress=(TextView) findViewById(R.id.tv_dateaddress);
		tv_datetime=(TextView) findViewById(R.id.tv_datetime);
		lv_content=(ListViewForScrollView) findViewById(R.id.lv_content);
		
		imageLoader = ImageLoader.getInstance();
		// Shows load_temp while loading, for an empty URI and on failure; caches in memory and on
		// disc, uses RGB_565 (2 bytes per pixel) and fades images in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp)
				.showImageOnFail(R.drawable.load_temp)
				.showStubImage(R.drawable.load_temp)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
		ll_common=(LinearLayout) findViewById(R.id.ll_common);
		ll_common.setOnClickListener(this);
		ll_bottom=(LinearLayout) findViewById(R.id.ll_bottom);
		ll_bottom.setOnClickListener(this);
		ll_commonlayout=(LinearLayout) findViewById(R.id.ll_commonlayout);
		et_common=(EditText) findViewById(R.id.et_common);
		btn_sendcommon=(Button) findViewById(R.id.btn_sendcommon);
		btn_sendcommon.setOnClickListener(this);
		sc_view=(ScrollView) findViewById(R.id.sc_view);
		ll_looks=(LinearLayout) findViewById(R.id.ll_looks);
		ll_looks.setOnClickListener(this);
		ll_flagcommon=(LinearLayout) findViewById(R.id.ll_flagcommon);
		ll_flagcommon.setOnClickListener(this);
		iv_commonnum=(ImageView) findViewById(R.id.iv_commonnum);
		iv_looknum=(ImageView) findViewById(R.id.iv_looknum);
		iv_bmnum=(ImageView) findViewById(R.id.iv_bmnum);
		ll_sendmsg=(LinearLayout) findViewById(R.id.ll_sendmsg);
		ll_sendmsg.setOnClickListener(this);
		iv_shopimg.setOnClickListener(this);
		// a tap (not a drag) on the scroll view hides the comment input
		sc_view.setOnTouchListener(new View.OnTouchListener() {
			// Pointer position at ACTION_DOWN, kept between events to measure how far the finger
			// moved.
			private float startx;
			private float starty;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startx = event.getX();
					starty = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float x = event.getX();
					float y = event.getY();
					float xx = Math.abs(x - startx);
					float yy = Math.abs(y - starty);
					// Movement under 5 px on both axes counts as a tap, for example down at
					// (100,200) and up at (103,202); a longer move is a scroll and leaves the
					// input open.
					if (xx < 5 && yy < 5) {
						showbottom();
					}
					break;

				default:
					break;
				}
				// Returning false does not consume the event, so the scroll view still scrolls
				// normally.
				return false;
			}
		});
	}
	
	/**
	 * Fills the header from a parsed Date and does nothing when it is null; it must run before
	 * checkInrow can be used.
	 */
	public void setupData(Date date){
		if(date!=null){
			setText(tv_name, date.getNickname());
			int distance = date.getDistance();
			// Distances are in metres and divided with integer division: 999 shows as "999米", and
			// 2500 shows as "2千米".
			if(distance < 1000){
				Utils.setText(tv_distance, distance + "米");
			}else if(distance >= 1000){
				Utils.setText(tv_distance, distance / 1000 + "千米");
			}
			
			//性别
			if(date.getSex().equals("1")){
				iv_sex.setBackgroundResource(R.drawable.sex_man);
				
			}else{
				iv_sex.setBackgroundResource(R.drawable.sex_women);
			}
			
			String paytype = null;
			// Pay style codes "0", "1" and "2" each set a label and a colour; any other code
			// leaves the label null and the colour unchanged.
			if(date.getPaystyle().equals("0")){
				paytype = "我买单";
				tv_paytype.setTextColor(this.getResources().getColor(R.color.blue));
			}else if(date.getPaystyle().equals("1")){
				paytype = "求请客";
				tv_paytype.setTextColor(this.getResources().getColor(R.color.orange));
			}else if(date.getPaystyle().equals("2")){
				paytype = "AA";
				tv_paytype.setTextColor(this.getResources().getColor(R.color.green));
			}
			
			Utils.setText(tv_paytype, paytype);
			Utils.setText(tv_looksnum, date.getLookNum()+"人看过");
			Utils.setText(tv_commonnum, date.getCommonNum()+"人评论");
			Utils.setText(tv_bmnum, date.getBmNum()+"人报名");
			// tv_btnbm is bound here, not in initView, so checkInrow works only after this point.
			tv_btnbm=(TextView) findViewById(R.id.tv_btnbm);
			tv_btnbm.setOnClickListener(this);
			String str_yue = null;
			// Date type codes "0" to "3" choose the label and icon; any other code leaves both
			// unset.
			if(date.getDateType().equals("0")){
				str_yue = "约人吃饭";
				iv_datetype.setBackgroundResource(R.drawable.iv_eatp);
			}else if(date.getDateType().equals("1")){
				str_yue = "约人看电影";
				iv_datetype.setBackgroundResource(R.drawable.iv_moviep);
			}else if(date.getDateType().equals("2")){
				str_yue = "约人唱歌";
				iv_datetype.setBackgroundResource(R.drawable.iv_ktvp);
			}else if(date.getDateType().equals("3")){
				str_yue = "约人运动";
				iv_datetype.setBackgroundResource(R.drawable.iv_sportp);
			}
			Utils.setText(tv_datetype, str_yue);
			
			String usertype = null;
			String str_usertype = date.getUser_type();
			// User type codes "0", "1" and "2" map to the three audience labels.
			if(str_usertype.equals("0")){
				usertype ="不限性别";
			}else if(str_usertype.equals("1")){
				usertype = "仅限男生";
			}else if(str_usertype.equals("2")){
				usertype = "仅限妹子";
			}
			setText(tv_usertype, usertype);
			setText(tv_datedes, date.getDateDec());
			setText(tv_dateaddress, date.getShopAddress()+"");
			setText(tv_dateshopname, date.getShopName());
			setText(tv_datetime, date.getDateTime());
			imageLoader.displayImage(date.getDateImg(), iv_shopimg, options, null);
			imageLoader.displayImage(date.getUserimg(), iv_userimg, options, null);	
			checkInrow();
			// Only when the date belongs to the current user does the enroll count become
			// clickable, which opens the enroll-list tab.
			if(date.getUserId().equals(Utils.getUserId(this))){
				tv_bmnum.setOnClickListener(this);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.ll_looks:
			restFlag();
			iv_looknum.setVisibility(View.VISIBLE);
			lv_content.setAdapter(adapter);
			setListViewHeightBasedOnChildren(lv_content);
			break;
		case R.id.ll_flagcommon:
			restFlag();
			iv_commonnum.setVisibility(View.VISIBLE);
			lv_content.setAdapter(commonadapter);
			setListViewHeightBasedOnChildren(lv_content);
			break;
		case R.id.tv_bmnum:
			restFlag();
			iv_bmnum.setVisibility(View.VISIBLE);
			lv_content.setAdapter(enrolladapter);
			setListViewHeightBasedOnChildren(lv_content);
			break;
		case R.id.ll_common:
			showCommonlayout();
			break;
		case R.id.ll_sendmsg:
			if(date!=null){
				String userId = date.getUserId();
				// Opens a private RongIM conversation with the date's creator, passing an empty
				// title.
				RongIM.getInstance().startConversation(DateDetailActivity.this, Conversation.ConversationType.PRIVATE, userId, "");
			}
			
			break;
		case R.id.tv_btnbm:
			bm();
			break;
		case R.id.tv_btncanclebm:
			canclebm();
			break;
		case R.id.btn_sendcommon:
			addCommon();
			break;
		case R.id.iv_shopname:
			if(date!=null){
				Intent shopIntent=new Intent(this,DateShopDetailActivity.class);
				shopIntent.putExtra("shopId", date.getShopId());
				startActivity(shopIntent);
			}
			break;
		case R.id.btn_titleright:
			Intent intent=new Intent(this,DatepushActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	/**
	 * Signed POST with act "cancel". On success preccess sets enroll to false and swaps the
	 * buttons back.
	 */
	private void canclebm(){
		ShowDialog(this, "正在取消报名");
		command=com_cancleenroll;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = (System.currentTimeMillis() / 1000) + "";
		// The signature is the md5 of token, then seconds timestamp, then user id concatenated:
		// token "t", time "s" and id "u" sign "tsu".
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.appserver.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "appointment");
		map.put("act", "cancel");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("appoint_id", appoint_id);
		nrc.map = map;
		getServer(this, nrc);
	}
	/**
	 * Signed POST with act "enroll", built the same way as the cancel request. On success preccess
	 * marks the date enrolled.
	 */
	private void bm(){
		ShowDialog(this, "正在报名");
		command=com_enroll;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = (System.currentTimeMillis() / 1000) + "";
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.appserver.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "appointment");
		map.put("act", "enroll");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("appoint_id", appoint_id);
		nrc.map = map;
		getServer(this, nrc);
	}
	/**
	 * Shows exactly one of the enroll and cancel buttons. It needs date to be non-null and
	 * tv_btnbm already bound by setupData.
	 */
	public void checkInrow(){
		if(date.isEnroll()){//报名，取消报名
			tv_btnbm.setVisibility(View.GONE);
			tv_btncanclebm.setVisibility(View.VISIBLE);
		}else{
			tv_btncanclebm.setVisibility(View.GONE);
			tv_btnbm.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Replaces the bottom bar with the comment input. The field gets focus before showSoftInput,
	 * because the keyboard is shown for the focused view.
	 */
	public void showCommonlayout(){
		ll_bottom.setVisibility(View.GONE);
		ll_commonlayout.setVisibility(View.VISIBLE);
		et_common.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) et_common.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et_common, 0);
	}
	/**
	 * Reverses showCommonlayout: it drops focus, hides the keyboard using the field's window token
	 * and brings back the bottom bar.
	 */
	public void showbottom(){
		et_common.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_common.getWindowToken(),0);
		ll_bottom.setVisibility(View.VISIBLE);
		ll_commonlayout.setVisibility(View.GONE);
	}
	/**
	 * GET request with only the value from Utils.getXiaoQuId. It sends no token or signature and
	 * leaves command unchanged.
	 */
	public void search() {
		ShowDialog(this, "正在搜索");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.appserver.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "searchVillageGoods");
		map.put("vid", Utils.getXiaoQuId(this));
		nrc.map = map;
		getServer(this, nrc);
	}
	/**
	 * Signed GET with act "detail". It also sends the stored latitude and longitude with the user
	 * fields, and its reply reaches dealData.
	 */
	public void getData(){
		ShowDialog(this, "正在获取数据");
		command=com_getdata;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		String timestamp = (System.currentTimeMillis() / 1000) + "";
		String apiSign = Utils.md5(usertoken + timestamp + userId);
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.appserver.example/index.php";
		nrc.context = this;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "appointment");
		map.put("act", "detail");
		map.put("lat", Utils.getLAT(this)+"");
		map.put("lng", Utils.getLon(this)+"");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("appoint_id", appoint_id);
		nrc.map = map;
		getServer(this, nrc);
	}
	/**
	 * Starts the view-recording task. No progress dialog is shown.
	 */
	public void addViews(){
		 new AddView().execute();
	}
	/**
	 * The dialog is shown before validation, so an empty comment dismisses it again and shows a
	 * toast without sending anything.
	 */
	public void addCommon(){
		ShowDialog(this, "正在评论");
		String content=et_common.getText().toString();
		if(TextUtils.isEmpty(content)){
			dismissDialog();
			ShowToast(this,"评论内容不可为空");
		}else{
			command=com_addcommon;
			String usertoken = Utils.getUserToken(this);
			String userId = Utils.getUserId(this);
			String timestamp = (System.currentTimeMillis() / 1000) + "";
			String apiSign = Utils.md5(usertoken + timestamp + userId);
			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(HttpRequestType.POST);
			nrc.requestUrl = "https://api.appserver.example/index.php";
			nrc.context = this;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "appointment");
			map.put("act", "comment");
			map.put("user_id", userId);
			map.put("user_token", usertoken);
			map.put("api_sign", apiSign);
			map.put("timestamp", timestamp);
			map.put("appoint_id", appoint_id);
			// On success preccess only shows a toast. It neither clears et_common nor reloads the
			// comment list.
			map.put("content", content);
			nrc.map = map;
			getServer(this, nrc);
		}
		
	}
	/**
	 * Sends the view record with NetUtil.httpPost on the background thread instead of getServer,
	 * so the reply never passes through preccess.
	 */
	class AddView extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String usertoken = Utils.getUserToken(DateDetailActivity.this);
			String userId = Utils.getUserId(DateDetailActivity.this);
			String timestamp = (System.currentTimeMillis() / 1000) + "";
			String apiSign = Utils.md5(usertoken + timestamp + userId);
			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(HttpRequestType.POST);
			nrc.requestUrl = "https://api.appserver.example/index.php";
			nrc.context = DateDetailActivity.this;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "appointment");
			map.put("act", "view");
			map.put("user_id", userId);
			map.put("user_token", usertoken);
			map.put("api_sign", apiSign);
			map.put("timestamp", timestamp);
			map.put("appoint_id", appoint_id);
			nrc.map = map;
			// The response string goes to onPostExecute, which only calls super, so the result is
			// not used.
			return NetUtil.httpPost(nrc);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	@Override
	public void preccess(Object res, boolean flag) {
		// The dialog is dismissed for every request code except com_addview.
		if(command!=com_addview){
			dismissDialog();
		}
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				// Success is dispatched on command, so the stored code must match the request
				// whose reply this is.
				if (result != null && result.equals("true")) {
					if (command == com_getdata) {
						dealData(obj);
					}else if(command==com_addcommon){
						ShowToast(this, "评论成功");
					}else if(command==com_enroll){
						ShowToast(this, "报名成功");
						// The button swap runs only when the detail has already loaded, because
						// checkInrow reads date.
						if(date!=null){
							date.setEnroll(true);
							checkInrow();
						}
					}else if(command==com_cancleenroll){
						ShowToast(this, "取消报名成功");
						if(date!=null){
							date.setEnroll(false);
							checkInrow();
						}
					}
					
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					// An empty or missing "msg" falls back to the generic retry text.
					if(TextUtils.isEmpty(msg)){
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
	 * Parses the detail reply into a Date and fills the header first. It then builds the view,
	 * comment and enroll adapters from the same JSON object, and the view list is shown first.
	 */
	private void dealData(JSONObject jsonob){
		DatePaser paser=new DatePaser();
		date=paser.paserDateResult(jsonob);
		setupData(date);
		List<Map<String, String>> viewlist = paser.paserViewList(jsonob);
		List<Map<String, String>> commonlist = paser.paserCommonList(jsonob);
		List<Map<String, String>> enrollist = paser.paserEnrollList(jsonob);
		adapter=new DateViewAdapter(this, viewlist);
		commonadapter=new DateCommonAdapter(this, commonlist);
		lv_content.setAdapter(adapter);
		setListViewHeightBasedOnChildren(lv_content);
		enrolladapter=new DateEnrollAdapter(this, enrollist);
	}
	/**
	 * INVISIBLE rather than GONE keeps each indicator's space, so the tab row does not shift when
	 * the selection changes.
	 */
	public void restFlag(){
		iv_looknum.setVisibility(View.INVISIBLE);
		iv_commonnum.setVisibility(View.INVISIBLE);
		iv_bmnum.setVisibility(View.INVISIBLE);
	}
}
