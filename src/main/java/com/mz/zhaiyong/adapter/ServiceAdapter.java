/*
 * Lists service merchants with image, name, rating, booking count, address and distance, and
 * offers a confirmation dialog that places a phone call to the merchant. Images come from the
 * shared ImageLoader singleton with one options set built in the constructor. getView tags each
 * ImageView with the URL it last requested, so a recycled row that already shows the same image
 * skips reloading. formatDistance turns metres into a label, and dialog starts the call intent
 * only after the user confirms.
 */
package com.mz.zhaiyong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.ServiceBean;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {

	public List<ServiceBean> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context ctx;

	public ServiceAdapter(Context ctx, List<ServiceBean> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
		imageLoader = ImageLoader.getInstance();
		// The placeholder covers empty or failed URIs, and the reset before loading stops a
		// recycled row from showing the previous image. RGB_565 uses two bytes per pixel instead
		// of four. Caching is on in memory and on disk, and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_temp) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(true)
				// 设置图片在下载前是否重置，复位
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				// 进行图片的拉伸
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)) // 设置图片渐显的时间
				.build(); // 构建完成

	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_service, null);
			listItemView = new ListItemView();
			listItemView.iv_img = (ImageView) convertView.findViewById(R.id.iv_wm_shopimg);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.iv_wm_name);
			listItemView.ratingbar = (RatingBar) convertView.findViewById(R.id.rb_wmlevel);
			listItemView.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			listItemView.tv_ordernum = (TextView) convertView.findViewById(R.id.tv_ordernum);
			listItemView.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			listItemView.ib_call = (ImageButton) convertView.findViewById(R.id.ib_call);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		final ServiceBean bean = list.get(position);
		if (bean != null) {
			Utils.setText(listItemView.tv_name, bean.getName());
			Utils.setText(listItemView.tv_address, bean.getAddress());
			Utils.setText(listItemView.tv_ordernum, bean.getOrdrenum() + "人预约");
			Utils.setText(listItemView.tv_distance, formatDistance(bean.getDistance()));
			// The level is halved to give the bar's rating; for example, level 7 gives a rating of
			// 3.5.
			listItemView.ratingbar.setRating((float) (bean.getLevel() / 2.0));
			// The image is reloaded only when its URL differs from the one stored in the tag. A
			// null URL skips the load, and the tag is then set to null below.
			if (bean.getImg() != null && !bean.getImg().equals(listItemView.iv_img.getTag())) {

				imageLoader.displayImage(bean.getImg(), listItemView.iv_img, options, null);
			}
			// The listener is rebound on each call so that it captures this row's bean.
			listItemView.ib_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog(bean);
				}
			});
			// The tag is written after the check, so the next bind of this view compares against
			// this URL.
			listItemView.iv_img.setTag(bean.getImg());

		}

		return convertView;
	}

	class ListItemView {
		/** 商家图片 **/
		private ImageView iv_img;
		/** 商家名称 **/
		private TextView tv_name;
		private RatingBar ratingbar;
		/** 预约人数 **/
		private TextView tv_ordernum;
		/** 商家地址 **/
		private TextView tv_address;
		/** 距离 **/
		private TextView tv_distance;
		/** 拨打电话 **/
		private ImageButton ib_call;
	}

	/**
	 * ACTION_CALL places the call directly, with no dialer step, so this dialog is the user's only
	 * confirmation. The platform requires the CALL_PHONE permission for it.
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
		// With a null listener the negative button only closes the dialog.
		builder.setNegativeButton("取消", null);
		builder.create().show();

	}

	/**
	 * Values under 1000 are shown as whole metres. Larger values are divided as a double, so 1500
	 * gives "1.5千米" and 2000 gives "2.0千米".
	 */
	private String formatDistance(int distance) {
		String s;
		if (distance < 1000) {
			s = distance + "米";
		} else {
			double b = distance / 1000.0;
			s = b + "千米";

		}
		return s;
	}
}
