/*
 * Backs a list of selected goods, one row per Goods item, each showing its name, unit price and
 * buy count along with add and remove buttons. getView inflates a row layout only when no recycled
 * row is passed in. It keeps the row's child views in a ListItemView holder stored as the row's
 * tag, so rebinding skips the findViewById lookups. Each button click changes the buy count on the
 * Goods object held in the shared list, then calls notifyDataSetChanged so the rows redraw. It
 * then sends a broadcast with the action "gseccountNum" so other parts of the app can react.
 * setList only swaps the reference, so the caller has to refresh the adapter afterwards.
 */
package com.mz.zhaiyong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class DilGoodssecAdapter extends BaseAdapter {
	private Activity ctx;
	private LayoutInflater mInflater;
	public List<Goods> list;
	private ImageView ball;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ViewGroup anim_mask_layout;
	public DilGoodssecAdapter(Activity ctx, List<Goods> list) {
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
	
	public List<Goods> getList() {
		return list;
	}

	public void setList(List<Goods> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never asks getView for a position.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The item is read before the holder is set up. A null entry skips all binding below, so a
		// recycled row then keeps the texts and listeners of the item it showed before.
		final Goods bean = list.get(position);
		ListItemView listItemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_wmselectedgoods, null);
			listItemView = new ListItemView();
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.iv_wm_segname);
			listItemView.tv_goodsdanjia = (TextView) convertView.findViewById(R.id.tv_segoodsdanjia);
			listItemView.tv_buycount = (TextView) convertView.findViewById(R.id.tv_segoodscounet);
			listItemView.iv_add = (ImageView) convertView.findViewById(R.id.iv_seaddgcount);
			listItemView.iv_remove = (ImageView) convertView.findViewById(R.id.iv_seremovegcount);
			// The holder is stored as the row's tag so the else branch can recover it when this
			// row is recycled.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		if (bean != null) {
			Utils.setText(listItemView.tv_name,bean.getName());
			Utils.setText(listItemView.tv_goodsdanjia, bean.getNow_price()+"");
			Utils.setText(listItemView.tv_buycount, bean.getBuycount()+"");
			
			// Listeners are set again on every bind, so a recycled row's buttons always act on the
			// position it currently shows, not the one it was created for.
			listItemView.iv_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item is looked up again by the captured position when the click happens,
					// rather than using the bean bound at draw time.
					Goods bean=list.get(position);
					int count = bean.getBuycount();
					count++;
					bean.setBuycount(count);
					// notifyDataSetChanged makes the list call getView again, so the new count
					// appears in the row.
					notifyDataSetChanged();
					// The intent carries no extras; it only signals that some count in the list
					// changed.
					Intent intent=new Intent("gseccountNum");
				    ctx.sendBroadcast(intent);
				}
			});
			
			listItemView.iv_remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Goods bean=list.get(position);
					int count = bean.getBuycount();
					// Same steps as the add button, with the count lowered by one; for example, 3
					// becomes 2 before the redraw and the broadcast.
					count--;
					bean.setBuycount(count);
					notifyDataSetChanged();
					
					Intent intent=new Intent("gseccountNum");
				    ctx.sendBroadcast(intent);
				}
			});

		}
		return convertView;
	}
	
	/**
	 * Holder for one row's child views, filled once per inflated row and reused through the view
	 * tag.
	 */
	class ListItemView {
		private TextView tv_name;
		private TextView tv_goodsdanjia;
		private TextView tv_buycount;
		private ImageView iv_add;
		private ImageView iv_remove;
	}

}
