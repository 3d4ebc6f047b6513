/*
 * Shows goods rows with an image, name, current price, struck-through supermarket price, tag text,
 * sold count and remaining stock. Rows reuse their child views through a ListItemView holder kept
 * in the row tag. The image is loaded by the shared ImageLoader from a fixed base address plus the
 * item's image path. The ImageView tag holds the bare path last used, so repeated binds of the
 * same item skip the download.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.Goods;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mInflater;
	public List<Goods> list;
	private DisplayImageOptions options;
	/**
	 * Shared ImageLoader singleton; it must be configured elsewhere before displayImage is called.
	 */
	private ImageLoader imageLoader = null;

	public GoodsAdapter(Context ctx, List<Goods> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp)
				.showImageOnFail(R.drawable.load_temp)
				.showStubImage(R.drawable.load_temp)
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_goods, null);
			listItemView = new ListItemView();
			listItemView.iv_shopimg = (ImageView) convertView.findViewById(R.id.iv_shopimg);
			listItemView.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
			listItemView.tv_nowprice = (TextView) convertView.findViewById(R.id.tv_nowprice);
			listItemView.tv_supermarketprice = (TextView) convertView.findViewById(R.id.tv_supermarket);
			listItemView.tv_hassold = (TextView) convertView.findViewById(R.id.tv_hassold);
			listItemView.tv_goodstag = (TextView) convertView.findViewById(R.id.tv_goodstag);
			listItemView.tv_surplus = (TextView) convertView.findViewById(R.id.tv_surplus);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// A null entry skips all binding, leaving the recycled row's previous values visible.
		Goods bean = list.get(position);
		if (bean != null) {
			Utils.setText(listItemView.tv_shopname,bean.getName());
			// The current price is shown as a bare number, while the supermarket price below gets
			// a yuan suffix.
			Utils.setText(listItemView.tv_nowprice, bean.getNow_price()+"");
			// setFlags replaces the paint's whole flag set with strike-through alone; it is
			// applied on every bind because rows are recycled.
			listItemView.tv_supermarketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			Utils.setText(listItemView.tv_supermarketprice, bean.getSupermarket_price()+"元");
			Utils.setText(listItemView.tv_goodstag,bean.getTag());
			// The sold and remaining counts are shown after fixed Chinese label text.
			Utils.setText(listItemView.tv_hassold,"已销售："+bean.getHas_sold());
			Utils.setText(listItemView.tv_surplus,"剩余："+bean.getSurplus());
			// A null or empty image path never starts a download; it shows the placeholder. An
			// unchanged path is skipped, using the tag check.
			if(!TextUtils.isEmpty(bean.getShopimg())&&!bean.getShopimg().equals(listItemView.iv_shopimg.getTag())){
				// The download uses the base address plus the path, while the tag stores only the
				// path.
				imageLoader.displayImage("https://api.shop.example/"+bean.getShopimg(), listItemView.iv_shopimg,options, null);
			}else if(TextUtils.isEmpty(bean.getShopimg())){
				// Passing null also wipes any image left from the item this recycled row showed
				// before.
				imageLoader.displayImage(null, listItemView.iv_shopimg,options, null);
			}
			// Empty or null paths are stored as the tag too, so the next item with a real path
			// always differs and loads.
			listItemView.iv_shopimg.setTag(bean.getShopimg());
		}
		return convertView;
	}

	class ListItemView {
		private TextView tv_shopname;
		private ImageView iv_shopimg;
		private TextView tv_nowprice;
		private TextView tv_supermarketprice;
		private TextView tv_hassold;
		private TextView tv_goodstag;
		private TextView tv_surplus;
		
	}

}
