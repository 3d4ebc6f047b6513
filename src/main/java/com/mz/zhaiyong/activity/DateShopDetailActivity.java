/*
 * Shows the details of one shop whose id arrives in the launching Intent under "shopId". init
 * binds the views and click listeners, builds the image options and then calls getDetail, which
 * signs and sends the detail request; the reply is handled in preccess, and dealData parses it
 * into the shop field before initData fills the views. The shop field stays null until a reply
 * with status "OK" is parsed, and onClick relies on that to ignore every tap except back. Most
 * taps open Web1Activity with a URL and title taken from the shop.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.DateShop;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.DateShopPaser;
import com.mz.zhaiyong.pub.DemoApiTool;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DateShopDetailActivity extends BaseActivity implements View.OnClickListener, Netcallback {
	
	private TextView tv_title;  //title
	private LinearLayout btn_back;  //返回键
	
	private TextView tv_pccount,tv_name,tv_rj,tv_address,tv_tel,tv_revcount,tv_setaddress;
	private RatingBar rb_level;
	private LinearLayout ll_business_url,ll_dingzuo,ll_deals,ll_tel;
	private ImageView iv_img;
	private ListView lv_deals;
	/**
	 * Null until dealData parses a reply with status "OK"; onClick reads it in every case except
	 * back.
	 */
	private DateShop shop;
	private String shopId;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@Override
	void init() {
		setContentView(R.layout.activity_dateshopdetail);
		// title
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("门店详情");
		
		ll_business_url = (LinearLayout) findViewById(R.id.ll_business_url);
		ll_business_url.setOnClickListener(this);
		
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		
	    iv_img = (ImageView) findViewById(R.id.iv_img);  
	    
	    tv_pccount = (TextView) findViewById(R.id.tv_pccount);
	    tv_name = (TextView) findViewById(R.id.tv_name);
	    rb_level = (RatingBar) findViewById(R.id.rb_level);
	    tv_rj = (TextView) findViewById(R.id.tv_rj);
		
	    tv_address = (TextView) findViewById(R.id.tv_address);
	    ll_dingzuo = (LinearLayout) findViewById(R.id.ll_dingzuo);
	    ll_dingzuo.setOnClickListener(this);
	    
	    tv_tel = (TextView) findViewById(R.id.tv_tel);
	    
	    lv_deals = (ListView) findViewById(R.id.lv_deals);
	    
	    tv_revcount = (TextView) findViewById(R.id.tv_revcount);
	    
	    tv_setaddress = (TextView) findViewById(R.id.tv_setaddress);
	    tv_setaddress.setOnClickListener(this);
	    
		// Read before getDetail runs at the end of init, because the request sends it as
		// business_id; a missing extra leaves it null.
		shopId = getIntent().getStringExtra("shopId");
		
		ll_deals = (LinearLayout) findViewById(R.id.ll_deals);
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		ll_tel.setOnClickListener(this);
		
		iv_img.setOnClickListener(this);
		tv_pccount.setOnClickListener(this);
		tv_revcount.setOnClickListener(this);
		

		// 显示图片的配置
		imageLoader = ImageLoader.getInstance();
		// An empty URI or a failed load shows load_temp, resetViewBeforeLoading clears the
		// previous picture, and RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp)
				.showImageOnFail(R.drawable.load_temp)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
		// Sent last so that every view initData writes to is already bound when the reply arrives.
		getDetail();

	}

	public void initData(DateShop shop) {
		// A photo count of 12, for example, shows as 相册（12）.
		setText(tv_pccount, "相册（"+shop.getPhotocount()+"）");
		setText(tv_name, shop.getName());
		
		rb_level.setRating(shop.getLevel());// 星级
		setText(tv_rj, "人均¥：" + shop.getRenjun());
		
		setText(tv_address, shop.getAddress());
		
		setText(tv_tel, shop.getTelphone());
		
		setText(tv_revcount, "网友说（共"+shop.getViewCount()+"条)");
		
		//团购信息
		if(shop.getHasDeal()==0){
			ll_deals.setVisibility(View.GONE);
		}else if(shop.getHasDeal()==1){
			ll_deals.setVisibility(View.VISIBLE);
			initDeals(shop);
		}
		
		// 是否预定
		if (shop.getHas_online_reservation() == 0) {
			ll_dingzuo.setVisibility(View.GONE);
		} else if (shop.getHas_online_reservation() == 1) {
			ll_dingzuo.setVisibility(View.VISIBLE);
		} 
		
		// 门店图片
		imageLoader.displayImage(shop.getHeadimg(), iv_img,options, null);
	}
	
	//加载团购信息
	public void initDeals(final DateShop shop){
		// Each deal is a map; the adapter copies its "description" value into tv_txt1 of one row.
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				shop.getDeals(), // 数据来源
				R.layout.item_dateshopdeal,

				// 数据中对应的键
				new String[] { "description" },

				// 列表项中显示描述的TextView ID
				new int[] { R.id.tv_txt1});

		lv_deals.setAdapter(saImageItems);
		// Follows setAdapter because the height is computed from rows that the adapter supplies.
		setListViewHeightBasedOnChildren(lv_deals);
	
		lv_deals.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, // The AdapterView
															// where the click
															// happened
					View view, // The view within the AdapterView that was
								// clicked
					int position, // The position of the view in the adapter
					long id // The row id of the item that was clicked
			) {
				Intent dealIntent = new Intent(DateShopDetailActivity.this,Web1Activity.class);
				// position indexes the same deals list that backs the adapter, so the clicked
				// row's map supplies its "url" key, which is not one of the displayed columns.
				dealIntent.putExtra("url", shop.getDeals().get(position).get("url"));
				dealIntent.putExtra("title", "团购详情");
				startActivity(dealIntent);
			}
		});
	}
	
		
	@Override
	public void onClick(View v) {
		// 详情未加载时只有返回可用
		if (shop == null && v.getId() != R.id.ll_tback) {
			return;
		}
		// Past the guard, shop is non-null in every case below.
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.iv_img: // 相册
			Intent albumIntent = new Intent(this, Web1Activity.class);
			albumIntent.putExtra("url", shop.getPhoneurl());
			albumIntent.putExtra("title", "相册");
			startActivity(albumIntent);
			break;
		case R.id.ll_business_url://门店网页
			Intent shopIntent = new Intent(this,Web1Activity.class);
			shopIntent.putExtra("url", shop.getBusinessurl());
			shopIntent.putExtra("title", "门店");
			startActivity(shopIntent);
			break;
		case R.id.ll_dingzuo://订座
			Intent reserveIntent = new Intent(this,Web1Activity.class);
			reserveIntent.putExtra("url", shop.getOnline_reservation_url());
			reserveIntent.putExtra("title", "订座");
			startActivity(reserveIntent);
			break;
		case R.id.ll_tel://打电话
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+shop.getTelphone()));  
			startActivity(intent);
			break;
		case R.id.tv_revcount: //评论
			Intent reviewIntent = new Intent(this, Web1Activity.class);
			reviewIntent.putExtra("url", shop.getReviewurl());
			reviewIntent.putExtra("title", "评论");
			startActivity(reviewIntent);
			break;
		case R.id.tv_setaddress: //将门店传给约会发布页
			Intent setaddress = new Intent(this, DatepushActivity.class);
			// If DatepushActivity is already in the task, the activities above it are closed and
			// it receives the shop, instead of a second copy being opened.
			setaddress.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setaddress.putExtra("shop", shop);
			startActivity(setaddress);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取门店详情
	 */
	public void getDetail(){
		// Every outcome in preccess dismisses this dialog before doing anything else.
		ShowDialog(this, "正在获取");

		String apiUrl = "http://api.dianping.com/v1/business/get_single_business";  
		Map<String, Object> paramMap = new HashMap<String, Object>();  
		paramMap.put("business_id", shopId);
		// The signature covers only business_id, because appkey and sign are added to the map
		// after it is computed.
		String sign = DemoApiTool.sign("YOUR_APP_KEY", "YOUR_APP_SECRET", paramMap);  
		paramMap.put("appkey", "YOUR_APP_KEY");  
		paramMap.put("sign", sign);
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = apiUrl;
		nrc.context = this;
		nrc.map = paramMap;
		getServer(this, nrc);
	}

	/**
	 * 获取门店详情处理
	 * @param jsonob
	 */
	private void dealData(JSONObject jsonob){
		DateShopPaser paser = new DateShopPaser();
		// Storing the parsed shop here is what lets onClick handle taps other than back.
		shop = paser.paserResult1(jsonob);
		initData(shop);
	}

	
	@Override
	public void preccess(Object response, boolean sucess) {
		// Dismissed first so that every branch below, including failure, closes the dialog.
		dismissDialog();
		if (sucess) {
			if (response != null) {
				// The response is cast to String, so the request layer must deliver the body as
				// text.
				JSONObject obj = Utils.parseFromJson((String) response);
				String result = Utils.getJsonString(obj, "status");
				// Status "OK" fills the page, and "false" shows the server's msg or a default
				// text; any other status only closes the dialog.
				if (result != null&&result.equals("OK")) {
					dealData(obj);
				}else if (result != null&&result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if(TextUtils.isEmpty(msg)){
						msg = "操作失败，请重试";
					}
					ShowToast(this,msg);
				}
			} else {
				ShowToast(this, "操作失败，请重试");
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
		
	}

}
