/*
 * Lists the goods already chosen, each row showing name, unit price and buy count with add and
 * remove buttons. Both buttons change the count on the shared bean straight away, redraw the list
 * and send a "seccountNum" broadcast so the host can refresh totals. Unlike the goods list, there
 * is no animation.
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
import com.mz.zhaiyong.bean.WmGoodsBean;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 已选商品列表Adapter
 */
public class WmGoodssecAdapter extends BaseAdapter {
	/**
	 * Shared with the caller; the click handlers write buy counts into these beans.
	 */
	public List<WmGoodsBean> list;
	private LayoutInflater mInflater;
	private Activity ctx;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ViewGroup anim_mask_layout;
	private ImageView ball;

	public WmGoodssecAdapter(Activity ctx, List<WmGoodsBean> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.load_temp)  
        .showImageOnFail(R.drawable.load_temp)        
        .showStubImage(R.drawable.load_temp)          
        .resetViewBeforeLoading(true)   
        .cacheOnDisc(true)                
        .imageScaleType(ImageScaleType.EXACTLY)
        .cacheInMemory(true)              
        .cacheOnDisc(true)               
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(300)) 
        .build();
	}
	
	public List<WmGoodsBean> getList() {
		return list;
	}

	/**
	 * Swaps the reference only; notifyDataSetChanged must follow for the rows to rebind.
	 */
	public void setList(List<WmGoodsBean> list) {
		this.list = list;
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
		// Read before the holder setup; getCount reports zero for a null list, so this is only
		// reached with a list present.
		WmGoodsBean bean = list.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_wmselectedgoods, null);
			listItemView = new ListItemView();
			listItemView.tv_name = (TextView) convertView
					.findViewById(R.id.iv_wm_segname);
			listItemView.tv_goodsdanjia = (TextView) convertView
					.findViewById(R.id.tv_segoodsdanjia);
			listItemView.tv_buycount = (TextView) convertView
					.findViewById(R.id.tv_segoodscounet);
			listItemView.iv_add = (ImageView) convertView
					.findViewById(R.id.iv_seaddgcount);
			listItemView.iv_remove = (ImageView) convertView
					.findViewById(R.id.iv_seremovegcount);
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		if (bean != null) {
			Utils.setText(listItemView.tv_name, bean.getGoods_name());
			Utils.setText(listItemView.tv_goodsdanjia, bean.getPrice()+"");
			Utils.setText(listItemView.tv_buycount, bean.getBuycount()+"");
			
			// Reassigned on each bind so a recycled row's buttons act on the position it now
			// shows.
			listItemView.iv_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The bean is looked up again at click time rather than reusing the one bound
					// above, so a list replaced through setList is the one changed.
					WmGoodsBean bean = list.get(position);
					int buycount = bean.getBuycount();
					buycount ++;
					bean.setBuycount(buycount);
					notifyDataSetChanged();
					
					// This action differs from the goods list's "countNum", so receivers can tell
					// which list changed.
					Intent intent = new Intent("seccountNum");
					ctx.sendBroadcast(intent);
				}
			});

			listItemView.iv_remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Same steps as add, with a decrement that stops at zero.
					WmGoodsBean bean = list.get(position);
					int buycount = bean.getBuycount();
					if (buycount > 0) {
						buycount --;
					}
					// At zero the count is written back unchanged, yet the redraw and broadcast
					// still happen.
					bean.setBuycount(buycount);
					notifyDataSetChanged();
					
					Intent intent = new Intent("seccountNum");
					ctx.sendBroadcast(intent);
				}
			});
			
		}
		return convertView;
	}

	/**
	 * Holder for the five child views found once per inflated row.
	 */
	class ListItemView {
		private TextView tv_name;
		private TextView tv_goodsdanjia;
		private TextView tv_buycount;
		private ImageView iv_add;
		private ImageView iv_remove;
	}
	

}
