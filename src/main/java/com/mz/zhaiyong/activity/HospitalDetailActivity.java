/*
 * Shows one doctor's profile from the "doc" extra and lets the user open the message screen.
 * initView finds the views, builds the image options, and fills the fields only when the extra is
 * present. The message button passes the same Doctor under the same "doc" key to HosmsgActivity,
 * which reads it on start.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.DocAdapter;
import com.mz.zhaiyong.bean.Doctor;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import me.maxwin.view.XListView;

/**
 * 医生详情
 */
public class HospitalDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TextView title;
	private ImageView iv_img;//图片
	private TextView tv_name; //名字
	private TextView tv_job;//职业
	private TextView tv_desc;//备注
	private Button btn_ly;
	private XListView lv_content;
	DocAdapter adapter;
	List<Doctor> list = null;
	private Doctor bean;

	@Override
	void init() {
		setContentView(R.layout.activity_docdetail);

		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_titletext);
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		title.setText("医生详情");
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		
		iv_img = (ImageView) findViewById(R.id.iv_dedocimg);
		tv_name = (TextView) findViewById(R.id.tv_dedocpname);
		tv_job = (TextView) findViewById(R.id.tv_dedocjob);
		tv_desc = (TextView) findViewById(R.id.tv_dedocdesc);
		
		btn_ly  =(Button)findViewById(R.id.btn_doclyzy);
		btn_ly.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();
		// load_temp is shown for an empty URI or a failed load, and the view is reset before each
		// load. Images are cached in memory and on disk and decoded as RGB_565 at 2 bytes per
		// pixel instead of 4. They fade in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.load_temp).showImageOnFail(R.drawable.load_temp).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
		bean = (Doctor)getIntent().getSerializableExtra("doc");
		if(bean!=null){
			Utils.setText(tv_name, bean.getName());
			Utils.setText(tv_job, bean.getJob());
			Utils.setText(tv_desc, bean.getDesc());
			// The stored head image path is appended to the base address, so it must be relative
			// with no leading host.
			imageLoader.displayImage("https://api.app.example/"+bean.getHeadimg(), iv_img, options, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_doclyzy:
		{
			Intent intent = new Intent(this, HosmsgActivity.class);
			// bean is null when this screen opened without the extra, and HosmsgActivity would
			// then fail on it.
			intent.putExtra("doc", bean);
			startActivity(intent);
		}
		break;
		}
	}


}
