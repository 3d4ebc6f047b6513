/*
 * Pages through images from a list of maps, each giving its URL under "src". It creates an
 * ImageView per page and removes it when the pager destroys that page. The constructor copies
 * every "src" into urls once, so tapping any page opens ImagePagerActivity with the full URL list
 * and the tapped index. Later changes to list_str affect getCount and loading, but not the urls
 * passed on a tap.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewpagerAdapter extends PagerAdapter {
	private List<Map<String, String>> list_str;
	private Context context;
	ImageLoader imageLoader = null;
	private DisplayImageOptions options;
	private ArrayList<String> urls;

	public ViewpagerAdapter(Context context, List<Map<String, String>> list_str) {
		this.context = context;
		this.list_str = list_str;
		imageLoader = ImageLoader.getInstance();
		// Unlike the list adapters, these options never call cacheInMemory, so only disk caching
		// is requested.
		urls = new ArrayList<String>();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.load_temp) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_temp) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)// 进行图片的拉伸
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)) // 设置图片渐显的时间
				.build(); // 构建完成
		// A map without "src" adds null, which keeps urls indices aligned with page positions.
		for (Map<String, String> map : list_str) {
			String url = map.get("src");
			urls.add(url);
		}
	}

	@Override
	public int getCount() {
		return list_str.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return view == object;
	}

	/**
	 * 加载显示view
	 */
	@Override
	public ImageView instantiateItem(View container, final int position) {
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margins are in pixels, with no bottom margin.
		params.setMargins(20, 20, 20, 0);
		imageView.setLayoutParams(params);
		((ViewPager) container).addView(imageView);
		// The page loads from list_str, not from the urls copy.
		imageLoader.displayImage(list_str.get(position).get("src"), imageView, options, null);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final position is captured, so each page opens the browser at its own index.
				imageBrower(position, urls);
			}
		});
		return imageView;
	}

	/**
	 * 删除view
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * 启动图片浏览器
	 * 
	 * @param position
	 * @param imageUrls
	 */
	protected void imageBrower(int position, ArrayList<String> imageUrls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", imageUrls); // 图片引用地址数组
		// The receiving activity gets the whole list plus the tapped index, so it can start at
		// that image and still page through the rest.
		intent.putExtra("image_index", position); // 哪张图片被点击
		context.startActivity(intent);
	}

}
