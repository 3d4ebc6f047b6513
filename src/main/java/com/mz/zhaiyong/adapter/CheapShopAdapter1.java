/*
 * Binds CheapShop records to item_cheapshop rows like CheapShopAdapter, but also fills a distance
 * text view from getDistance. Each image path is appended to a fixed base address before loading.
 * The holder is kept as the row's tag. The image view's tag stores the unprefixed path, which is
 * also what the reload check compares, so the two stay consistent.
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
import com.mz.zhaiyong.bean.CheapShop;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 
 * @Description：便利店列表
 */
public class CheapShopAdapter1 extends BaseAdapter {

	// 上下文
	private Context ctx;
	// 数据结果集
	public List<CheapShop> list;
	// 视图构造器
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * 
	 * @param ctx
	 *            上下文
	 * @param list
	 *            数据结果集
	 */
	public CheapShopAdapter1(Context ctx, List<CheapShop> list) {
		this.ctx = ctx;
		this.list = list;
		this.mInflater = LayoutInflater.from(ctx);

		imageLoader = ImageLoader.getInstance();
		// load_temp is shown for an empty URI or a failed load. Bitmaps are cached in memory and
		// on disk, decoded as RGB_565 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load_temp)
                .showImageOnFail(R.drawable.load_temp)
                .resetViewBeforeLoading(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
	}

	public int getCount() {
		// A null list is treated as empty, so getView is not asked for any row in that case.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Only a new row inflates the layout and looks up its five child views; recycled rows
		// reuse the holder from their tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = mInflater.inflate(R.layout.item_cheapshop, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.tv_name = (TextView) convertView
					.findViewById(R.id.iv_shop_name);
			listItemView.tv_phone = (TextView) convertView
					.findViewById(R.id.iv_shop_phone);
			listItemView.tv_address = (TextView) convertView
					.findViewById(R.id.iv_shop_address);
			listItemView.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			listItemView.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_shop_shopimg);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// A null entry skips binding, so the recycled row keeps whatever the previous shop showed.
		CheapShop cheapShop = list.get(position);
		if (cheapShop != null) {
			// Made visible on every bind of a non-null shop, so rows from this adapter always show
			// the distance view.
			listItemView.tv_distance.setVisibility(View.VISIBLE);
			Utils.setText(listItemView.tv_name, cheapShop.getName());
			Utils.setText(listItemView.tv_phone, cheapShop.getPhone());
			Utils.setText(listItemView.tv_address,
					"地址:" + cheapShop.getAddress());
			Utils.setText(listItemView.tv_distance, cheapShop.getDistance());
			// 防止图片显示出错滑动乱图问题
			if (!cheapShop.getImg().equals(listItemView.iv_img.getTag())) {
				// getImg is treated as a path relative to the fixed base. The base is prepended
				// only for the load request, not for the tag.
				imageLoader.displayImage("https://api.shop.example/"
						+ cheapShop.getImg(), listItemView.iv_img, options,
						null);
			}
			// The tag holds the unprefixed path, matching the comparison above. For example, path
			// a.jpg is tagged as a.jpg, and a later rebind with a.jpg skips the request. getImg
			// must be non-null because equals is called on it.
			listItemView.iv_img.setTag(cheapShop.getImg());
		}
		return convertView;
	}

	/**
	 * Holder caching the row's child views, including the distance view this adapter adds.
	 */
	class ListItemView { // 自定义控件集合
		private TextView tv_name;
		private TextView tv_address;
		private TextView tv_phone;
		private TextView tv_distance;
		private ImageView iv_img;
	}
}
