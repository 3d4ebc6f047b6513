/*
 * Turns a list of string maps into horizontal order rows, each showing a goods image and an
 * "x"-prefixed quantity. The constructor builds one set of image options that every row shares.
 * getView either inflates a new row or reuses a recycled one through the holder kept in the row's
 * tag, then binds the map at that position. The image view's own tag is a second piece of per-row
 * state, separate from the holder, and it lets a rebind skip an image load.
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
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * 我的订单横向列表
 * 
 */
public class WmOrderlistHorAdapter extends BaseAdapter {
	private Context ctx;
	/**
	 * Public and read on every call. When it is null, getCount reports 0, so the list never asks
	 * getView for a row.
	 */
	public List<Map<String, String>> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;

	public WmOrderlistHorAdapter(Context ctx, List<Map<String, String>> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
		imageLoader = ImageLoader.getInstance();
		// Both a failed load and an empty URL show load_temp. Resetting before loading stops a
		// recycled row from flashing its previous image. Bitmaps are decoded as RGB_565, scaled
		// exactly, cached in memory and on disk, and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp)
				.showImageOnFail(R.drawable.load_temp)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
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
		// The position serves as the id, so ids change whenever items are inserted or removed.
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Views are looked up once per new row. The holder stored in the tag saves recycled rows
		// from calling findViewById again.
		if (convertView == null) {
			// 获取convertView层次视图
			convertView = mInflater.inflate(R.layout.item_ordrelisthor, null);
			listItemView = new ListItemView();
			// 对各个控件进行实例化
			listItemView.iv_goodsimg = (ImageView) convertView
					.findViewById(R.id.iv_wmorderlisthor);
			listItemView.tv_quantity = (TextView) convertView
					.findViewById(R.id.tv_wmorderlisthor);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置显示信息
		Map<String, String> map = list.get(position);
		if (map != null) {
			// For a quantity of "3" the row shows "x3". If the key is missing, Java string
			// concatenation produces "xnull".
			Utils.setText(listItemView.tv_quantity,
					"x" + map.get("quantity"));

			// The tag holds the URL last loaded into this ImageView. When a recycled row shows the
			// same URL the load is skipped, avoiding a reset and a fresh 300 ms fade. A missing URL
			// shows the placeholder.
			if (map.get("goods_images") == null || !map.get("goods_images").equals(
					listItemView.iv_goodsimg.getTag())) {

				imageLoader.displayImage(map.get("goods_images"),
						listItemView.iv_goodsimg, options, null);
			}
			// The tag is written after the load decision, so the next bind compares against this
			// row's URL. A null URL stores null, which makes the next bind load again.
			listItemView.iv_goodsimg.setTag(map.get("goods_images"));
		}

		return convertView;
	}

	/**
	 * Holder for the two child views of one row, reached through the row's tag.
	 */
	class ListItemView {
		private ImageView iv_goodsimg;
		private TextView tv_quantity;
	}
}
