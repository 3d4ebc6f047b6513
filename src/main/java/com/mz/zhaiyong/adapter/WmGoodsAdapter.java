/*
 * Lists a shop's goods with a per-item buy count; the beans in the supplied list are mutated in
 * place and hold the chosen quantities. Tapping add drops a small ball image from the button
 * toward the cart view passed to the constructor. Only when that animation ends does the count
 * rise, after which the adapter redraws and sends a "countNum" broadcast. Tapping remove lowers
 * the count at once and sends the same broadcast, so receivers of that action re-read counts from
 * the shared beans.
 */
package com.mz.zhaiyong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.mz.zhaiyong.bean.WmGoodsBean;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 商品列表Adapter
 */
public class WmGoodsAdapter extends BaseAdapter {
	/**
	 * Shared with the caller; the click handlers and the animation listener write buy counts into
	 * these beans.
	 */
	public List<WmGoodsBean> list;
	private LayoutInflater mInflater;
	private Activity ctx;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ViewGroup anim_mask_layout;
	private ImageView ball;
	/**
	 * Only its window position is read, as the vertical target of the add animation.
	 */
	private View shopcart;

	public WmGoodsAdapter(Activity ctx, List<WmGoodsBean> list,View shopcart) {
		this.ctx = ctx;
		this.list = list;
		this.shopcart = shopcart;
		mInflater = LayoutInflater.from(ctx);
		imageLoader = ImageLoader.getInstance();
		// Same as the shop list options, plus a stub image shown while the thumbnail is still
		// loading.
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
	 * Replaces the reference only; call notifyDataSetChanged for the list view to rebind.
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_wmgoods, null);
			listItemView = new ListItemView();
			listItemView.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_wm_goodsimg);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.iv_wm_gname);
			listItemView.iv_wm_sales = (TextView) convertView.findViewById(R.id.iv_wm_gsales);
			listItemView.tv_goodsdanjia = (TextView) convertView.findViewById(R.id.tv_goodsdanjia);
			listItemView.tv_buycount = (TextView) convertView.findViewById(R.id.tv_goodscounet);
			listItemView.iv_add = (ImageView) convertView.findViewById(R.id.iv_addgcount);
			listItemView.iv_remove = (ImageView) convertView.findViewById(R.id.iv_removegcount);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		WmGoodsBean bean = list.get(position);
		if (bean != null) {
			Utils.setText(listItemView.tv_name, bean.getGoods_name());
			Utils.setText(listItemView.iv_wm_sales, bean.getSale()+"份");
			Utils.setText(listItemView.tv_goodsdanjia, bean.getPrice()+"");
			Utils.setText(listItemView.tv_buycount, bean.getBuycount()+"");
			
			int buycount = bean.getBuycount();
			// The remove button is hidden at zero, so this row offers no way to decrement below
			// zero.
			if(buycount == 0){
				listItemView.iv_remove.setVisibility(View.GONE);
			}else{
				listItemView.iv_remove.setVisibility(View.VISIBLE);
			}
			// Requests the thumbnail only when its URL differs from the one tagged on this
			// recycled ImageView.
			if (!bean.getThumbnail().equals(listItemView.iv_img.getTag())) {
				imageLoader.displayImage(bean.getThumbnail(), listItemView.iv_img, options,
	 					null);
			}
			listItemView.iv_img.setTag(bean.getThumbnail());
			
			// Listeners are reassigned on every bind because the row may be recycled for another
			// position; the captured position picks the bean at click time.
			listItemView.iv_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] startLocation = new int[2];
					// Window coordinates, matching those later read from the cart, so the two can
					// be subtracted.
					v.getLocationInWindow(startLocation);
					
					// A fresh ball is created per tap, so overlapping taps each run their own
					// animation.
					ball = new ImageView(ctx);
					ball.setImageResource(R.drawable.sign);
					setAnim(ball, startLocation,position);
					
				}
			});
			
			listItemView.iv_remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					WmGoodsBean bean = list.get(position);
					int buycount = bean.getBuycount();
					// No lower bound is applied here; the button is only visible when the count is
					// above zero.
					buycount --;
					bean.setBuycount(buycount);
					notifyDataSetChanged();
					
					Intent intent = new Intent("countNum");
					// Lets the host update totals; the adapter itself computes none.
					ctx.sendBroadcast(intent);
				}
			});

		}
		return convertView;
	}

	class ListItemView {
		private ImageView iv_img;
		private TextView tv_name;
		private TextView iv_wm_sales;
		private TextView tv_goodsdanjia;
		private TextView tv_buycount;
		private ImageView iv_add;
		private ImageView iv_remove;
	}

	
	/**
	 * Places the ball at the tapped button inside a full-window overlay and moves it along a curve
	 * toward the cart. The bean at position is incremented only in onAnimationEnd.
	 */
	private void setAnim(final View v, int[] startLocation,final int position) {
		anim_mask_layout = null;
		// A new transparent overlay is attached to the decor view on each call, so every ball
		// floats above the whole window rather than inside the clipped list row.
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);  
		View view = addViewToAnimLayout(anim_mask_layout, v,
				startLocation);  
		int[] endLocation = new int[2];  
		
		shopcart.getLocationInWindow(endLocation); 

		// The X target is relative to the ball's start: with the button at window x 620, endX is
		// -580, leaving the ball 40 px from the window's left edge.
		int endX = 0 - startLocation[0] + 40;
		// This is the vertical distance to the cart: with the button at y 900 and the cart at y
		// 1700, endY is 800.
		int endY = endLocation[1] - startLocation[1];
		
        TranslateAnimation translateAnimationX = new TranslateAnimation(0,
                endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0); 
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
                0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        // Passing false lets each child keep its own interpolator, so constant horizontal speed
        // combined with accelerating vertical motion traces a falling arc.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);

        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // Applies 500 ms to both child translations so they finish together.
        set.setDuration(500);
        view.startAnimation(set);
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
				
				// Each tap adds exactly one when its own animation finishes, so rapid taps are all
				// counted once their balls land.
				WmGoodsBean bean = list.get(position);
				int buycount = bean.getBuycount();
				buycount ++;
				bean.setBuycount(buycount);
				notifyDataSetChanged();
				
				Intent intent = new Intent("countNum");
				ctx.sendBroadcast(intent);
				
			}
		});
	}

	

	/**
	 * Adds a MATCH_PARENT LinearLayout to the Activity's decor view and returns it. Its id is set
	 * to Integer.MAX_VALUE and its background is transparent, so the screen stays visible beneath
	 * it.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) ctx.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(ctx);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);// 设置ViewGroup背景
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Positions the view through left and top margins equal to the given window coordinates. It
	 * only sets layout params; the caller has already added the view to parent.
	 */
	private View addViewToAnimLayout(final ViewGroup parent,
			final View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
}
