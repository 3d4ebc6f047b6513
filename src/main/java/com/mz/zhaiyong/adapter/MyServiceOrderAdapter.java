/*
 * Shows the user's service appointments (ServiceBean) as list rows with name, address, booking
 * count, distance, service time, star rating, image and status. Status "1" rows show a cancel
 * button that starts a DeleteTask. Status "2" rows show a button that opens ServiceToCommon with
 * the service id. The call button asks for confirmation and then calls the bean's phone number.
 * DeleteTask sends a signed cancelAppoint request and, when "done" is "true", sets the bean's
 * status to "0" and refreshes the list. Images load through the Universal Image Loader singleton,
 * which must be configured before displayImage is called.
 */
package com.mz.zhaiyong.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.BaseActivity;
import com.mz.zhaiyong.activity.ServiceToCommon;
import com.mz.zhaiyong.bean.ServiceBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyServiceOrderAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;// 动态布局映射
	public List<ServiceBean> list = null;
	private Context ctx;
	/**
	 * Shared library singleton; the options below are built once and reused for every row.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MyServiceOrderAdapter(Context ctx,List<ServiceBean> list)
	{
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);// 初始化布局管理器
		imageLoader = ImageLoader.getInstance();
		// Shows load_temp for an empty URI or a failed load. The view is reset before loading so a
		// recycled row does not briefly show the old bitmap. Images are cached in memory and on
		// disk, scaled exactly to the view, and decoded as RGB_565, which uses 2 bytes per pixel
		// instead of 4. Each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.load_temp)
		.showImageOnFail(R.drawable.load_temp)
		.resetViewBeforeLoading(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so getView is never asked for a position in that case.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so it does not stay with a bean across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ListItemView listItemView = null;
		
		// Child views are looked up once per inflated row and kept in the tag for recycled rows.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_myservice, null);
			listItemView = new ListItemView();
			listItemView.iv_img = (ImageView) convertView.findViewById(R.id.iv_wm_shopimg);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.iv_wm_name);
			listItemView.ratingbar = (RatingBar) convertView.findViewById(R.id.rb_wmlevel);
			listItemView.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			listItemView.tv_ordernum = (TextView) convertView.findViewById(R.id.tv_ordernum);
			listItemView.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			listItemView.ib_call = (ImageButton) convertView.findViewById(R.id.ib_call);
			listItemView.tv_ordertime = (TextView) convertView.findViewById(R.id.tv_ordertime);
			listItemView.tv_orderstatus = (TextView) convertView.findViewById(R.id.tv_orderstatus);
			listItemView.ll_bom = (LinearLayout) convertView.findViewById(R.id.ll_bom);
			listItemView.btn_cancle = (Button) convertView.findViewById(R.id.btn_cancle);
			listItemView.btn_tocommon = (Button) convertView.findViewById(R.id.tv_tocommon);
			listItemView.il_divider = (ImageView) convertView.findViewById(R.id.il_divider);
			
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		final ServiceBean bean = list.get(position);
		final int index = position;
		// When the bean is null, the recycled row keeps the previous bean's text, image and
		// listeners.
		if(bean != null)
		{
			Utils.setText(listItemView.tv_name, bean.getName());
			Utils.setText(listItemView.tv_address, bean.getAddress());
			Utils.setText(listItemView.tv_ordernum, bean.getOrdrenum()+"人预约");
			// For example, a distance of 2300 is shown as "2.3千米" and 450 as "450米".
			Utils.setText(listItemView.tv_distance, formatDistance(bean.getDistance()));
			Utils.setText(listItemView.tv_ordertime, "服务时间："+bean.getService_time());
			
			String status = bean.getStatus();
			
			// Only "0" to "3" are handled; other values leave the status text and button state
			// from the row's previous use.
			if(status.equals("0")){
				listItemView.tv_orderstatus.setText("订单状态：已取消");
				listItemView.ll_bom.setVisibility(View.GONE);
				listItemView.il_divider.setVisibility(View.GONE);
			}else if(status.equals("1")){
				listItemView.tv_orderstatus.setText("订单状态：已预约");
				listItemView.ll_bom.setVisibility(View.VISIBLE);
				// Both buttons sit in the same bottom bar, so each visible-bar branch sets both of
				// them explicitly for a recycled row.
				listItemView.btn_cancle.setVisibility(View.VISIBLE);
				listItemView.btn_tocommon.setVisibility(View.GONE);
				listItemView.btn_cancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new DeleteTask(index).execute();
					}
				});
				listItemView.il_divider.setVisibility(View.VISIBLE);
			} else if(status.equals("2")) {
				listItemView.tv_orderstatus.setText("订单状态：待评价");
				listItemView.ll_bom.setVisibility(View.VISIBLE);
				listItemView.btn_cancle.setVisibility(View.GONE);
				listItemView.btn_tocommon.setVisibility(View.VISIBLE);
				// The listener captures this bean, so the screen it opens always gets the id of
				// the row being shown.
				listItemView.btn_tocommon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx,ServiceToCommon.class);
						intent.putExtra("service_id", bean.getId());
						ctx.startActivity(intent);
					}
				});
				listItemView.il_divider.setVisibility(View.VISIBLE);
			} else if(status.equals("3")) {
				listItemView.tv_orderstatus.setText("订单状态：已完成");
				listItemView.ll_bom.setVisibility(View.GONE);
				listItemView.il_divider.setVisibility(View.GONE);
			}
			
			
			// The level is halved as a double before the RatingBar is set, so a level of 7 becomes
			// 3.5 rather than being truncated.
			listItemView.ratingbar.setRating((float)(bean.getLevel() / 2.0));
			
			// The tag holds the URL last requested for this image view; if it already matches, the
			// load is skipped so a rebind of the same row does not reset and fade in the image
			// again.
			if(bean.getImg() != null && !bean.getImg().equals(listItemView.iv_img.getTag())) {
				imageLoader.displayImage(bean.getImg(), listItemView.iv_img,options,null);
			}
			// Rebound on every pass so a recycled call button always uses the current bean's phone
			// number.
			listItemView.ib_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog(bean);
				}
			});
			// Recorded after the load is scheduled, for the comparison above on the next bind.
			listItemView.iv_img.setTag(bean.getImg());
		}
		
		return convertView;
	}
	
	
	/**
	 * After confirmation, starts ACTION_CALL with a "tel:" URI built from the merchant's tel,
	 * which dials immediately instead of opening the dialer.
	 */
	protected void dialog(final ServiceBean bean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage("确认拨打该商家电话吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String telStr = bean.getTel();
				Uri uri = Uri.parse("tel:" + telStr);
				Intent it = new Intent();
				it.setAction(Intent.ACTION_CALL);
				it.setData(uri);
				ctx.startActivity(it);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}



	class ListItemView
	{
		private TextView tv_name;
		private TextView tv_distance;
		private RatingBar ratingbar;
		private TextView tv_address;
		private TextView tv_ordernum;
		private TextView tv_ordertime;
		private TextView tv_orderstatus;
		private ImageButton ib_call;
		private ImageView iv_img;
		private LinearLayout ll_bom;
		private Button btn_cancle;
		private Button btn_tocommon;
		private ImageView il_divider;
		
	}

	/**
	 * 格式化距离
	 */
	private String formatDistance(int distance) {
		// Values below 1000 keep the 米 unit; otherwise the value is divided by 1000.0, e.g. 1000
		// gives "1.0千米" and 1250 gives "1.25千米".
		String s = null;
		if (distance < 1000) {
			s = distance + "米";
		} else {
			double b = distance / 1000.0;
			s = b + "千米";
		}
		return s;
	}
	
	
	/**
	 * Cancels one appointment per tap: shows a blocking progress dialog, sends the request in the
	 * background, then updates the bean and shows feedback on the UI thread.
	 */
	public class DeleteTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog dialog;
		private int index;
		
		public DeleteTask(int index){
			this.index = index;
			// Created and shown in the constructor on the clicking thread, so it is up before
			// execute begins.
			dialog = new ProgressDialog(ctx);
			dialog.setMessage("正在取消");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {

			
			String res = null;
			// With no network the request is skipped and null reaches onPostExecute, which shows
			// the failure toast.
			boolean isNet = NetUtil.isCheckNet(ctx);
			if(isNet){
				NetRequestConstant nrc = new NetRequestConstant();
				nrc.setType(BaseActivity.HttpRequestType.GET);
				nrc.requestUrl = "https://api.service.example/index.php";
				nrc.context = ctx;
				Map<String, Object> map = new HashMap<String, Object>();
				String usertoken = Utils.getUserToken(ctx);
				String userId = Utils.getUserId(ctx);
				// Seconds since the epoch; the same string goes into the signature and the
				// timestamp parameter.
				String timestamp = ""+System.currentTimeMillis() / 1000;
				// 签名：md5(token + 时间戳 + 用户ID)
				String apiSign = Utils.md5(usertoken+timestamp+userId);
				map.put("app", "zyservice");
				map.put("act", "cancelAppoint");
				map.put("user_id", userId);
				// The bean is looked up by index when the request is built, so it must still be at
				// that position.
				map.put("sid", list.get(index).getId());
				map.put("user_token", usertoken);
				map.put("api_sign", apiSign);
				map.put("timestamp", timestamp);
				nrc.map = map;
				res = NetUtil.httpPost(nrc);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String res) {
			// Dismissing first means the dialog closes whatever the outcome.
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if(res != null){
				JSONObject obj = Utils.parseFromJson(res);
				String result = Utils.getJsonString(obj, "done");
				if(result != null && result.equals("true")){
					// Status "0" makes getView show the row as cancelled with the bottom bar
					// hidden, removing the cancel button.
					list.get(index).setStatus("0");
					notifyDataSetChanged();
				}else if(result != null && result.equals("false")) {
					// Shows the server's msg, or a generic retry text when it is empty; a missing
					// or unrecognised "done" value shows nothing.
					String msg = Utils.getJsonString(obj, "msg");
					if(TextUtils.isEmpty(msg))
						msg = "操作失败，请重试";
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			}else {
				// Reached on no network or a null response from httpPost.
				Toast.makeText(ctx, "取消失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
