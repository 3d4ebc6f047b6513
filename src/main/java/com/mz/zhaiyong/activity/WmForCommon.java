/*
 * Lets the user rate and comment on a takeaway order. The order arrives as a serialized
 * WmOrderBean whose store name and logo fill the header. The rating bar's listener keeps score on
 * a ten-point scale, and the submit button calls uploadCommon, which refuses a zero score and
 * otherwise posts commentOrder with the user's id, token, a timestamp and an MD5 signature.
 * preccess handles the reply; on success dealData shows a toast and closes the screen.
 */
package com.mz.zhaiyong.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.WmOrderBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：外卖评论 
 *
 */
public class WmForCommon extends BaseActivity implements View.OnClickListener,
		Netcallback {

	private LinearLayout btn_back;// 回退按钮
	private Button btn_uploadcomm;// 提交评论
	private ImageView iv_wmforcommon;// 评论商家图片
	private TextView tv_wmforcommon_name;// 评论商家名称
	private TextView tv_wmforcommon_address;// 评论商家地址
	private RatingBar rb_wmforcommon;// 评论星级
	private EditText et_ttcommon;// 评论内容
	private WmOrderBean bean;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Ten-point score; it stays 0 until the rating bar is moved, and 0 is what blocks submission.
	 */
	private float score = 0;
	private TextView tv_titletext;
	private TextView tv_wmtotalcount;

	@Override
	void init() {
		setContentView(R.layout.activity_wmforcommon);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		tv_titletext = (TextView) findViewById(R.id.tv_titletext);
		tv_wmtotalcount = (TextView) findViewById(R.id.tv_wmtotalcount);
		setText(tv_titletext, "评论");
		iv_wmforcommon = (ImageView) findViewById(R.id.iv_wmforcommon);
		tv_wmforcommon_name = (TextView) findViewById(R.id.tv_wmforcommon_name);
		tv_wmforcommon_address = (TextView) findViewById(R.id.tv_wmforcommon_address);
		et_ttcommon = (EditText) findViewById(R.id.et_ttcommon);
		rb_wmforcommon = (RatingBar) findViewById(R.id.rb_wmforcommon);
		btn_uploadcomm = (Button) findViewById(R.id.btn_uploadcomm);
		btn_uploadcomm.setOnClickListener(this);
		imageLoader = ImageLoader.getInstance();
		// Logos fall back to load_temp when the address is empty or loading fails, are cached in
		// memory and on disk, decoded as RGB_565 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp)
				.showImageOnFail(R.drawable.load_temp).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		rb_wmforcommon
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// 五星换算成十分制
						score = rating*2;
					}
				});
		bean = (WmOrderBean) getIntent().getSerializableExtra("WmOrderBean");

		// Without the bean, the name and logo stay empty.
		if (bean != null) {
			setText(tv_wmforcommon_name, bean.getStore_name());
			imageLoader.displayImage("https://api.service.example//" + bean.getStore_logo(),
					iv_wmforcommon, options, null);
		}
	}
	public void uploadCommon(){
		
		// Moving the bar back to zero stars also counts as unrated.
		if(score==0){
			ShowToast(WmForCommon.this, "请评分后进行提交");
		}else{
			String common = et_ttcommon.getText().toString().trim();
			ShowDialog(WmForCommon.this, "正在提交评论");
			NetRequestConstant nrc = new NetRequestConstant();
			nrc.setType(HttpRequestType.POST);
			nrc.requestUrl = "https://api.service.example/index.php";
			nrc.context = WmForCommon.this;
			String usertoken = Utils.getUserToken(WmForCommon.this);
			String userId = Utils.getUserId(WmForCommon.this);
			// Seconds since the epoch, as text, used both in the signature and in the timestamp
			// field.
			String timestamp = (System.currentTimeMillis() / 1000) + "";
			// The hash input is token, timestamp and user id joined in that order; changing the
			// order or the timestamp gives a different api_sign.
			String apiSign = Utils.md5(usertoken + timestamp + userId);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "kcapi");
			map.put("service", "post.commentOrder");
			map.put("user_id", userId);
			map.put("user_token", usertoken);
			map.put("api_sign", apiSign);
			map.put("timestamp", timestamp);
			// Relies on bean having been read from the intent in init; its order_sn is sent as
			// order_id.
			map.put("order_id", bean.getOrder_sn());
			// The comment is optional: input that is empty after trimming leaves out the comment
			// field, so only the rating is sent.
			if(!TextUtils.isEmpty(common)){
				map.put("comment", common);
			}
			// The cast truncates, so 7.0 sends "7" and a fractional 7.4 would also send "7".
			map.put("level", (int) score+"");
			nrc.map = map;
			getServer(WmForCommon.this, nrc);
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
					// Success needs nothing from the reply body beyond done being "true".
					dealData(obj);
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(WmForCommon.this, msg);
				}
			} else {
				ShowToast(WmForCommon.this, "操作失败，请重试");
			}
		} else {
			ShowToast(WmForCommon.this, "对不起，获取数据失败，请检查您的网络");
		}
	}

	private void dealData(JSONObject obj) {
		ShowToast(WmForCommon.this, "评论成功");
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_uploadcomm:
			// With no break, control falls into default, which only breaks.
			uploadCommon();
		default:
			break;
		}
	}

}
