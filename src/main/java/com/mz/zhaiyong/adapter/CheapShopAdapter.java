/*
 * Binds a list of CheapShop records to rows of item_cheapshop. Each row shows the name, the phone,
 * the address prefixed with "地址:", and a shop image loaded asynchronously by the shared
 * ImageLoader. Rows are recycled through the ListItemView holder stored as the row's tag. The
 * image view's own tag remembers which image URL it last requested, so a rebind with the same URL
 * does not reload it.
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
public class CheapShopAdapter extends BaseAdapter {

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
	public CheapShopAdapter(Context ctx, List<CheapShop> list) {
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

	@Override
	public int getCount() {
		// A null list is treated as empty, so getView is not asked for any row in that case.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot rather than the shop.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Only a new row inflates the layout and runs findViewById; recycled rows reuse the holder
		// from their tag.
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
			Utils.setText(listItemView.tv_name, cheapShop.getName());
			Utils.setText(listItemView.tv_phone, cheapShop.getPhone());
			Utils.setText(listItemView.tv_address,
					"地址:" + cheapShop.getAddress());
			// 防止图片显示出错滑动乱图问题
			if (!cheapShop.getImg().equals(listItemView.iv_img.getTag())) {
				imageLoader.displayImage(cheapShop.getImg(),
						listItemView.iv_img, options, null);
			}
			// Stored even when the load is skipped. Example: a row recycled from position 0 to 7
			// carries shop 0's URL in its tag; shop 7's URL differs, so its image is requested,
			// and a later rebind of position 7 into that row skips the request. getImg must be
			// non-null because equals is called on it.
			listItemView.iv_img.setTag(cheapShop.getImg());
		}
		return convertView;
	}

	/**
	 * Holder caching the row's child views so each bind avoids repeated lookups.
	 */
	class ListItemView { // 自定义控件集合
		private TextView tv_name;
		private TextView tv_address;
		private TextView tv_phone;
		private ImageView iv_img;
	}
}
