/*
 * Feeds a ViewPager banner from two parallel lists: one prepared ImageView per page, and one map
 * per page. Each map's "src" entry is the image to load and its "url" entry is the link to open.
 * Each page object is the ImageView itself, added to the pager on instantiate and removed on
 * destroy, so isViewFromObject compares by identity.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.WebActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * 
 * @Description：banner布局适配器
 */
public class BannerViewAdapter extends PagerAdapter {

	/**
	 * Must be index-aligned with list_str and no longer than it, because getCount uses only this
	 * list's size.
	 */
	private List<ImageView> list;
	private List<Map<String, String>> list_str;
	ImageLoader imageLoader = null;
	private Context context;
	private DisplayImageOptions options;

	public BannerViewAdapter(Context ctx, List<ImageView> list,
			List<Map<String, String>> list_str) {
		this.context = ctx;
		this.list = list;
		this.list_str = list_str;
		imageLoader = ImageLoader.getInstance();
		// The error drawable stands in for an empty URI, a failed load and the in-progress stub.
		// RGB_565 uses 2 bytes per pixel instead of 4, and images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_error)
                .showImageOnFail(R.drawable.ic_error)
                .showStubImage(R.drawable.ic_error)
                .resetViewBeforeLoading(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public ImageView instantiateItem(View container, int position) {
		((ViewPager) container).addView(list.get(position));
		ImageView imageview = list.get(position);
		imageLoader.displayImage(list_str.get(position).get("src"), imageview,
				options, null);
		// Captured per page. A null or empty value makes the click do nothing, since the listener
		// opens WebActivity only for a non-empty link.
		final String url = list_str.get(position).get("url");
		imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (url != null && !url.equals("")) {
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("url", url);
					context.startActivity(intent);
				}
			}
		});
		// Returns the same ImageView that was added, which is the key isViewFromObject later
		// matches against.
		return list.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
