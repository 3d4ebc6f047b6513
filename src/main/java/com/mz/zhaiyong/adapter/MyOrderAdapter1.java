/*
 * Shows the items of one order as read-only item_myorderdetail rows: a name, a ￥-prefixed price,
 * an x-prefixed quantity and a picture. The picture is loaded through the shared ImageLoader
 * singleton with one options object built in the constructor. getView recycles convert views with
 * a tag-stored ListItemView holder. The ImageView's tag keeps the last image path, so binding the
 * same item again skips a reload. Nothing here changes the list; callers own it and must notify
 * the adapter after editing it.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.MyOrder;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MyOrderAdapter1 extends BaseAdapter {

	private Context ctx;
	public List<MyOrder> list;
	private LayoutInflater mInflater;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;

	public MyOrderAdapter1(Context context, List<MyOrder> list) {
		this.ctx = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		// resetViewBeforeLoading clears a recycled image before its new load, so a row never
		// briefly shows the previous item's picture; RGB_565 stores two bytes per pixel instead of
		// four.
		this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.load_temp) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_temp) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(300)) // 是否图片加载好后渐入的动画时间
				.build(); // 构建完成
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return (list == null) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_myorderdetail, null);
			listItemView = new ListItemView();
			listItemView.iv_shopimg = (ImageView) convertView.findViewById(R.id.iv_itdeimg);
			listItemView.tv_shopname = (TextView) convertView.findViewById(R.id.tv_itdename);
			// The field tv_nowprice is bound to the tv_itdenum view and below receives the price,
			// not a count.
			listItemView.tv_nowprice = (TextView) convertView.findViewById(R.id.tv_itdenum);
			listItemView.tv_quality = (TextView) convertView.findViewById(R.id.tv_itdequality);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		MyOrder bean = list.get(position);
		if (bean != null) {
			Utils.setText(listItemView.tv_shopname, bean.getMyordername());
			Utils.setText(listItemView.tv_nowprice, "￥" + bean.getPrace());
			Utils.setText(listItemView.tv_quality, "x" + bean.getQuality());

			// getMyorderimg() is dereferenced without a null check, so each item needs an image
			// path; the path goes to the loader as it is, without a base prefix.
			if (!bean.getMyorderimg().equals(listItemView.iv_shopimg.getTag())) {
				imageLoader.displayImage(bean.getMyorderimg(), listItemView.iv_shopimg, options, null);
			}
			listItemView.iv_shopimg.setTag(bean.getMyorderimg());
		}
		return convertView;
	}

	class ListItemView {
		private ImageView iv_shopimg; // 商品图片
		private TextView tv_shopname;// 商品名字
		private TextView tv_quality;// 商品数量
		private TextView tv_nowprice;// 商品价格

	}
}
