/*
 * Renders each takeaway shop as a list row showing its name, minimum order amount, sales count, a
 * rating, up to two offer rows, and a shop image loaded asynchronously through the shared
 * ImageLoader. The image options are built once in the constructor. Rows are recycled through a
 * ListItemView holder stored as the view tag, so getView must reset every visibility and text it
 * touches for each bean. The image view's tag remembers the URL last requested, so scrolling back
 * to an unchanged row does not start a second load.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.WmBean;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * 外卖列表页面Adapter
 */
public class WmAdapter extends BaseAdapter {
	/**
	 * Public and read directly by getView; changes to it show only after notifyDataSetChanged is
	 * called.
	 */
	public List<WmBean> list;
	private LayoutInflater mInflater;
	private Context ctx;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public WmAdapter(Context ctx, List<WmBean> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
		imageLoader = ImageLoader.getInstance();
		// One options object is reused for every row. The placeholder covers empty or failed URLs,
		// memory and disk caching avoid reloading, RGB_565 halves bitmap memory compared with
		// ARGB_8888, and each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.load_temp) 
        .showImageOnFail(R.drawable.load_temp)      
        .resetViewBeforeLoading(true)   
        .cacheOnDisc(true)              
        .imageScaleType(ImageScaleType.EXACTLY)
        .cacheInMemory(true)             
        .cacheOnDisc(true)              
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(300)) 
        .build();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked to bind from it.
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
			convertView = mInflater.inflate(R.layout.item_wm, null);
			listItemView = new ListItemView();
			listItemView.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_wm_shopimg);
			listItemView.tv_name = (TextView) convertView
					.findViewById(R.id.iv_wm_name);
			listItemView.ratingbar = (RatingBar) convertView.findViewById(R.id.rb_wmlevel);
			listItemView.iv_wm_sales = (TextView) convertView.findViewById(R.id.iv_wm_sales);
			listItemView.tv_howmuch = (TextView) convertView.findViewById(R.id.tv_howmuch);
			listItemView.tv_itemcheap1 = (TextView) convertView.findViewById(R.id.tv_itemcheap1);
			listItemView.tv_itemcheap2 = (TextView) convertView.findViewById(R.id.tv_itemcheap2);
			listItemView.ll_itemcheap1 = (LinearLayout) convertView.findViewById(R.id.ll_itemcheap1);
			listItemView.ll_itemcheap2 = (LinearLayout) convertView.findViewById(R.id.ll_itemcheap2);
			// The holder keeps the looked-up child views so a recycled row skips the findViewById
			// calls.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		WmBean bean = list.get(position);
		if (bean != null) {
			Utils.setText(listItemView.tv_name, bean.getName());
			Utils.setText(listItemView.tv_howmuch, bean.getHowmunch()+"元起送");
			Utils.setText(listItemView.iv_wm_sales, bean.getSales()+"份");
			// The level is halved for the rating bar; for example, a level of 9 becomes a rating
			// of 4.5.
			listItemView.ratingbar.setRating((float) (bean.getLevel() / 2.0));
			
			List<Map<String,Object>> cheaplist = bean.getCheaplist();
			
			// getCheaplist must return a non-null list here; an empty one takes the else branch,
			// which hides both offer rows.
			int size = cheaplist.size();
			
			if(size > 0){
				Map<String,Object> map = cheaplist.get(0);
				String type = (String) map.get("type");
				// A single offer of type "1" fills the first row with a spend-and-save text built
				// from mprice and cprice, so mprice 30 and cprice 5 give "满30元减5元". Type "2" fills
				// the second row with cname, and any other type hides both rows.
				if(size == 1){
					if(!TextUtils.isEmpty(type) && type.equals("1")){
						listItemView.ll_itemcheap1.setVisibility(View.VISIBLE);
						listItemView.ll_itemcheap2.setVisibility(View.GONE);
						listItemView.tv_itemcheap1.setText("满"+map.get("mprice")+"元减"+map.get("cprice")+"元");
					}else if(!TextUtils.isEmpty(type) && type.equals("2")){
						listItemView.ll_itemcheap2.setVisibility(View.VISIBLE);
						listItemView.ll_itemcheap1.setVisibility(View.GONE);
						listItemView.tv_itemcheap2.setText((String) map.get("cname"));
					}else{
						listItemView.ll_itemcheap1.setVisibility(View.GONE);
						listItemView.ll_itemcheap2.setVisibility(View.GONE);
					}
				}
				// With two or more offers both rows are shown, and each entry fills the row matching
				// its type.
				if(size >= 2){
					// Rows are forced visible because a recycled view may have hidden them; where
					// entries share a type, the later entry's text wins.
					listItemView.ll_itemcheap1.setVisibility(View.VISIBLE);
					listItemView.ll_itemcheap2.setVisibility(View.VISIBLE);
					for (int i = 0; i < cheaplist.size(); i++) {
						Map<String,Object> map2 = cheaplist.get(i);
						String typep = (String) map2.get("type");
						if(!TextUtils.isEmpty(typep) && typep.equals("1")){
							listItemView.tv_itemcheap1.setText("满"+map2.get("mprice")+"元减"+map2.get("cprice")+"元");
						}else if(!TextUtils.isEmpty(typep) && typep.equals("2")){
							listItemView.tv_itemcheap2.setText((String) map2.get("cname"));
						}
					}
				}
			}else{
				// Both rows are hidden explicitly since a recycled view may still show a previous
				// shop's offers.
				listItemView.ll_itemcheap1.setVisibility(View.GONE);
				listItemView.ll_itemcheap2.setVisibility(View.GONE);
				
			}
			
			// Loads only when the URL differs from the one recorded on this ImageView, so a row
			// rebound to the same shop keeps its bitmap instead of resetting to the placeholder.
			if (!bean.getImg().equals(listItemView.iv_img.getTag())) {
				imageLoader.displayImage(bean.getImg(), listItemView.iv_img, options, null);
			}
			// Recorded after the request so the next bind of this view can compare against it.
			listItemView.iv_img.setTag(bean.getImg());
		}
		return convertView;
	}

	/**
	 * View holder stored as the row's tag; its fields are set once at inflation and read on every
	 * later bind.
	 */
	class ListItemView {
		private ImageView iv_img;
		private TextView tv_name;
		private RatingBar ratingbar;
		private TextView iv_wm_sales;
		private TextView tv_howmuch;
		private TextView tv_itemcheap1;
		private TextView tv_itemcheap2;
		private LinearLayout ll_itemcheap1;
		private LinearLayout ll_itemcheap2;
	}

}
