/*
 * Backs a goods list whose rows show an image, name, sold count, price and buy count. Tapping add
 * creates a small ImageView and animates it from the button toward the shopcart view given to the
 * constructor. When that animation ends, it sets the item's buy count to 1 and broadcasts
 * "gcountNum" with the Goods as an extra. Tapping remove lowers the count and sends the same
 * action with no extra. Row images go through the shared ImageLoader with the options built once
 * in the constructor. Each ImageView's tag remembers the last path requested for it, so rebinding
 * the same item does not start a new load.
 */
package com.mz.zhaiyong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.Goods;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class DilirightgoodsAdapter extends BaseAdapter {
	private Activity ctx;
	private LayoutInflater mInflater;
	public List<Goods> list;
	/**
	 * Replaced on every add click, so it only refers to the most recently created flying image.
	 */
	private ImageView ball;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Reassigned by each setAnim call to the new overlay layout created for that animation.
	 */
	private ViewGroup anim_mask_layout;
	/**
	 * Target of the add animation; its window position is read when each animation starts, not
	 * when the adapter is built.
	 */
	private View shopcart;

	public DilirightgoodsAdapter(Activity ctx, List<Goods> list,View shopcart) {
		this.ctx = ctx;
		this.list = list;
		this.shopcart = shopcart;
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

	public List<Goods> getList() {
		return list;
	}

	public void setList(List<Goods> list) {
		this.list = list;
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
			convertView = mInflater.inflate(R.layout.item_rightgoods, null);
			listItemView = new ListItemView();
			listItemView.iv_img = (ImageView) convertView.findViewById(R.id.iv_right_goodsimg);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_newright_name);
			listItemView.tv_goodsdanjia = (TextView) convertView.findViewById(R.id.tv_newgoodsdanjia);
			listItemView.tv_buycount = (TextView) convertView.findViewById(R.id.tv_newgoodscounet);
			listItemView.tv_gsales = (TextView) convertView.findViewById(R.id.tv_gsales);
			listItemView.iv_add = (ImageView) convertView.findViewById(R.id.iv_newaddgcount);
			listItemView.iv_remove = (ImageView) convertView.findViewById(R.id.iv_newremovegcount);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// The item is read after the holder is ready; a null entry leaves the recycled row's old
		// contents and listeners in place.
		final Goods bean = list.get(position);
		if (bean != null) {
			Utils.setText(listItemView.tv_name, bean.getName());
			// The sold count and price are wrapped in fixed Chinese label text and a yuan sign
			// before display.
			Utils.setText(listItemView.tv_gsales, "已售"+bean.getHas_sold() + "份");
			Utils.setText(listItemView.tv_goodsdanjia, "￥"+bean.getNow_price());
			Utils.setText(listItemView.tv_buycount, "" + bean.getBuycount());
			
			// The load is skipped when the path is empty or equals the path already tagged on this
			// ImageView. In those cases the view keeps its current drawable.
			if(!TextUtils.isEmpty(bean.getShopimg())&&!bean.getShopimg().equals(listItemView.iv_img.getTag())){
				imageLoader.displayImage(bean.getShopimg(), listItemView.iv_img,options, null);
			}
			
			int counts = bean.getBuycount();
			
			if(counts == 0){
				listItemView.iv_remove.setVisibility(View.GONE);	
			}else {
				listItemView.iv_remove.setVisibility(View.GONE);
			}
			// The tag is written after the check above, so the next bind compares against this
			// item's path.
			listItemView.iv_img.setTag(bean.getShopimg());
			listItemView.iv_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button's window coordinates become the starting margins of the flying
					// image.
					int[] startLocation = new int[2];
					v.getLocationInWindow(startLocation);
					ball = new ImageView(ctx);
					ball.setImageResource(R.drawable.sign);
					// The buy count is not changed here; it changes only when the animation ends.
					setAnim(ball, startLocation,position);
				}
			});
			
			listItemView.iv_remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Goods bean=list.get(position);
					int count = bean.getBuycount();
					count--;
					bean.setBuycount(count);
					notifyDataSetChanged();
					Intent intent=new Intent("gcountNum");
				    ctx.sendBroadcast(intent);
				}
			});

		}
		return convertView;
	}

	
	/**
	 * Adds a new full-screen overlay to the window and places v in it at startLocation. It then
	 * moves v with two translations that run together for 500 ms. The horizontal move is endX = 40
	 * - startX, which ends 40 px from the window's left edge; a button at x=600 gives -560. The
	 * vertical move is cart y minus start y; a cart at y=1800 and a start at y=900 give 900 px
	 * down.
	 */
	private void setAnim(final View v, int[] startLocation,final int index) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		// v is attached first and only gets its margins afterwards; the later setLayoutParams call
		// makes the attached view lay out again with them.
		anim_mask_layout.addView(v);
		final View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
		int[] endLocation = new int[2];
		shopcart.getLocationInWindow(endLocation);

		int endX = 0 - startLocation[0]+40;
		int endY = endLocation[1] - startLocation[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0,0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		// Passing false lets each child keep its own interpolator. The path therefore bends: it
		// moves steadily sideways while speeding up downward.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		
		set.setDuration(500);
		view.startAnimation(set);
		// The listener is added after startAnimation, but the set only begins on the next drawn
		// frame, so the start and end callbacks still arrive.
		set.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				Goods bean=list.get(index);
				// The count is set to 1, not incremented, so an item at 3 drops to 1 after another
				// add.
				bean.setBuycount(1);
				notifyDataSetChanged();
				Intent intent=new Intent("gcountNum");
				// Putting the Goods object into the intent requires Goods to be Serializable or
				// Parcelable, the only object types putExtra accepts.
				intent.putExtra("goods", bean);
			    ctx.sendBroadcast(intent);
			}
		});
	}

	/**
	 * Builds a transparent LinearLayout that fills the window's decor view and attaches it there,
	 * so children placed by margin line up with window coordinates.
	 */
	private ViewGroup createAnimLayout() {       
		      ViewGroup rootView = (ViewGroup) ctx.getWindow().getDecorView();
		      LinearLayout animLayout = new LinearLayout(ctx);
		      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		      animLayout.setLayoutParams(lp);
		      animLayout.setId(Integer.MAX_VALUE);
		      animLayout.setBackgroundResource(android.R.color.transparent);
		      rootView.addView(animLayout);      
		      return animLayout;
		}


	/**
	 * Sets only the margins from window coordinates and returns the same view. Because the overlay
	 * fills the window, a margin of (x, y) puts the view at window position (x, y).
	 */
	private View addViewToAnimLayout(final ViewGroup parent, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	class ListItemView {
		private TextView tv_name;
		private TextView tv_goodsdanjia;
		private ImageView iv_img;
		private TextView tv_buycount;
		private TextView tv_gsales;
		private ImageView iv_add;
		private ImageView iv_remove;
	}
}
