/*
 * Shows a list of image URLs as full pages in a ViewPager, starting at the tapped one. Each page
 * is inflated only when the pager asks for it and removed when it leaves the kept range, with the
 * shared ImageLoader filling the image. A page-change listener keeps the "n/total" text in step.
 */
package com.mz.zhaiyong.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商品图片浏览：extra "image_urls"（图片地址）与 "image_index"（点中的一张），左右滑动，底部显示"n/总数"。
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager pager;
	private TextView indicator;
	private ArrayList<String> urls;

	@SuppressWarnings("unchecked")
	@Override
	void init() {
		setContentView(R.layout.image_detail_pager);
		// Null when the extra is missing; the adapter then reports zero pages.
		urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}
		});
		// The explicit setIndicator call covers the starting page without relying on the listener
		// to fire for it; for example, index 2 of 5 shows "3/5".
		pager.setCurrentItem(index);
		setIndicator(index);
	}

	private void setIndicator(int position) {
		indicator.setText((position + 1) + "/" + pager.getAdapter().getCount());
	}

	/**
	 * 每页一张图片（image_detail_fragment）
	 */
	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_detail_fragment, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			ImageLoader.getInstance().displayImage(urls.get(position), image);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A removed page is inflated and its image loaded again if the user swipes back to it.
			container.removeView((View) object);
		}
	}
}
