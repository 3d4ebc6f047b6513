/*
 * Shows the details of one ServiceBean passed as the Intent extra "bean" and offers ways to
 * contact or book that service. init binds the views and builds the image options, then setupData
 * fills the views from the bean. Tapping the phone or call views asks for confirmation before
 * dialing. The message view opens an SMS composer with prefilled text. The comment and order views
 * open their screens with the bean's id as "sid". setupData dereferences the bean, so the extra
 * must be present.
 */
package com.mz.zhaiyong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.ServiceBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 服务详细
 *
 */
public class ServiceDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private LinearLayout btn_back;
	private ServiceBean bean;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView iv_img;
	private TextView tv_name;
	private RatingBar rb_level;
	private TextView tv_address;
	private TextView tv_ordernum;
	private TextView tv_common;
	private TextView tv_tel;
	private TextView tv_type;
	private TextView tv_region;
	private TextView tv_desc;
	private TextView tv_call;
	private TextView tv_ms;
	private TextView tv_order;


	@Override
	void init() {
		setContentView(R.layout.activity_servicedetail);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("详情");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		iv_img=(ImageView)findViewById(R.id.iv_img);
		tv_name=(TextView)findViewById(R.id.tv_name);
		rb_level=(RatingBar)findViewById(R.id.rb_level);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_ordernum=(TextView)findViewById(R.id.tv_ordernum);
		tv_common=(TextView)findViewById(R.id.tv_common);
		tv_tel=(TextView)findViewById(R.id.tv_tel);
		tv_type=(TextView)findViewById(R.id.tv_type);
		tv_region=(TextView)findViewById(R.id.tv_region);
		tv_desc=(TextView)findViewById(R.id.tv_desc);
		tv_call=(TextView)findViewById(R.id.tv_call);
		tv_ms=(TextView)findViewById(R.id.tv_ms);
		tv_order=(TextView)findViewById(R.id.tv_order);
		
		tv_order.setOnClickListener(this);
		tv_ms.setOnClickListener(this);
		tv_call.setOnClickListener(this);
		tv_common.setOnClickListener(this);
		imageLoader=ImageLoader.getInstance();
		// Shows a placeholder drawable for an empty or failed URI, clears the view before each
		// load, caches in memory and on disc, and scales exactly. RGB_565 uses half the memory per
		// pixel of ARGB_8888. New images fade in over 300 ms.
		options=new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.load_temp).showImageOnFail(R.drawable.load_temp).resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		setupData();
	}

	public void setupData(){
		// Every click handler reads this field, so it must be set here before any click can use
		// it.
		bean=(ServiceBean)getIntent().getSerializableExtra("bean");
		imageLoader.displayImage(bean.getImg(), iv_img, options,null);
		setText(tv_name, bean.getName());
		setText(tv_ordernum,"累计"+bean.getOrdrenum()+"人预约");
		setText(tv_common, "累计"+bean.getComment_count()+"人评价");
		setText(tv_tel,bean.getTel()+"("+bean.getUsername()+")");
		setText(tv_type,bean.getCatename());
		setText(tv_region,bean.getRegname());
		setText(tv_address,bean.getAddress());
		setText(tv_desc, bean.getDesc());
		// Level is halved for the rating bar. For example, a level of 7 shows as 3.5 stars.
		rb_level.setRating((float) (bean.getLevel()/2.0));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;

		case R.id.tv_tel:
			dialog(bean);
			break;

		case R.id.tv_common:
			//评论
			Intent commentIntent=new Intent(this, ServiceCommonActivity.class);
			// "sid" is the extra ServiceCommonActivity reads for its request.
			commentIntent.putExtra("sid", bean.getId());
			startActivity(commentIntent);
			break;

		case R.id.tv_call:
			dialog(bean);
			break;

		case R.id.tv_ms:
			sendMsg(bean);
			break;

		case R.id.tv_order:
			//预约
			Intent intent=new Intent(this, ServicePreActivity.class);
			intent.putExtra("sid", bean.getId());
			startActivity(intent);
			break;

		case R.id.btn_titleright:
			startActivity(new Intent(this, ServicePushActivity.class));
			break;
		}
	}
	
	/**
	 * 确认拨打电话
	 */
	protected void dialog(final ServiceBean bean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认拨打该商家电话吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String telStr=bean.getTel();
				Uri uri = Uri.parse("tel:" + telStr);
				Intent it = new Intent();
				it.setAction(Intent.ACTION_CALL);
				it.setData(uri);
				startActivity(it);
			}
		}).setNegativeButton("取消", null);
		builder.create().show();
	}
	
	/**
	 * Opens a message composer addressed to the bean's phone number, with a greeting that names
	 * the service prefilled through the "sms_body" extra.
	 */
	private void sendMsg(ServiceBean bean){
		String telStr=bean.getTel();
		String note="你好，我对您在宅佣上发布的"+bean.getName()+"很感兴趣，想和您详细了解一下";
		Uri uri = Uri.parse("smsto:" + telStr);
		Intent it = new Intent();
		it.setAction(Intent.ACTION_SENDTO);
		it.putExtra("sms_body", note);
		it.setType("vnd.android-dir/mms-sms");
		it.setData(uri);
		startActivity(it);
	}
}
