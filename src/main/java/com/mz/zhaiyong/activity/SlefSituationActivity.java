/*
 * Shows one residence record on screen. init builds the views and image options, then getData
 * sends a GET request and passes this activity as the Netcallback. The reply arrives in preccess,
 * which checks the request flag and the JSON "done" field. On success, dealPaser turns the JSON
 * into a Situation and fills six text views and one image. Every view field and the loader options
 * are set in init before getData runs, because dealPaser reads all of them.
 */
package com.mz.zhaiyong.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.Situation;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.SituationPaser;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SlefSituationActivity extends BaseActivity implements Netcallback, View.OnClickListener
{

	/**
	 * Apart from tv_title, these views are filled only by dealPaser, through Utils.setText, after
	 * a successful reply.
	 */
	private TextView tv_title,tv_zzmc,tv_zzdz,tv_zygj,tv_wygs,tv_jwh,tv_zzxq;
	private ImageView iv_img;
	private LinearLayout btn_back;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = null;

	
	
	
	@Override
	void init()
	{
		setContentView(R.layout.activity_selfsituation);
		tv_title = (TextView)findViewById(R.id.tv_titletext);
		tv_title.setText("本宅概况");
		tv_zzmc = (TextView)findViewById(R.id.tv_zzmc);
		tv_zzdz = (TextView)findViewById(R.id.tv_zzdz);
		tv_zygj = (TextView)findViewById(R.id.tv_zzgj);
		tv_wygs = (TextView)findViewById(R.id.tv_wygs);
		tv_jwh = (TextView)findViewById(R.id.tv_jwh);
		tv_zzxq = (TextView)findViewById(R.id.tv_zzxq);
		iv_img = (ImageView)findViewById(R.id.iv_situationself);

		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		
		
		imageLoader = ImageLoader.getInstance();
		// These options are shared by every load into iv_img. The same placeholder covers an empty
		// URI and a failed load. The view is reset before each load so an old picture is not left
		// showing. RGB_565 uses two bytes per pixel, half of ARGB_8888, and the fade-in lasts 300
		// ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.temp_03) // resource or
																			// drawable
		.showImageOnFail(R.drawable.temp_03)// resource or drawable
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		// The request is sent last, after every field that dealPaser uses has been set.
		getData();
	}
	
	
	
	@Override
	public void preccess(Object res, boolean flag)
	{
		// There are three outcomes: flag false means the request itself failed, a null body gets
		// the generic retry toast, and otherwise the "done" field decides. A "done" that is
		// missing or is neither "true" nor "false" falls through, with no toast and no update.
		if (flag)
		{
			if (res != null)
			{
				JSONObject obj = Utils.parseFromJson((String) res);

				// 处理数据
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true"))
				{
					dealPaser(obj);
				} else if (result != null && result.equals("false"))
				{
					// The server's message is shown when present; an empty or absent one is
					// replaced by the generic retry text.
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg))
					{
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
				}
			} else
			{
				ShowToast(this, "操作失败，请重试");
			}
		} else
		{
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}
	
	
	private void dealPaser(JSONObject obj)
	{
		SituationPaser paser = new SituationPaser();
		Situation situation = paser.paserResult(obj);
		Utils.setText(tv_zzmc, situation.getName());
		Utils.setText(tv_zzdz, situation.getAddress());
		Utils.setText(tv_zygj, situation.getZzgj());
		Utils.setText(tv_wygs, situation.getWygs());
		Utils.setText(tv_jwh, situation.getJwh());
		Utils.setText(tv_zzxq, situation.getZzxq());
		// The image path from the reply is appended to a fixed base address, and a failed load
		// shows the placeholder set in options.
		imageLoader.displayImage("https://api.residence.example/"+situation.getSrc(), iv_img, options, null);
	}
	
	public void getData()
	{
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.residence.example/index.php";
		nrc.context = this;
		// The query parameters go in this map: app and act select the endpoint, and id comes from
		// Utils.getXiaoQuId for this context.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "villageDetail");
		map.put("id", Utils.getXiaoQuId(this));
		nrc.map = map;
		getServer(this, nrc);
	}
	

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The back button in the title bar closes the screen; clicks on any other view are
		// ignored.
		case R.id.ll_tback:
			finish();
			break;
		default:
			break;
		}
	}

}
