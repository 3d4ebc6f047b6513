/*
 * Shows a ViewPager that fills the frame, with one ImageView page for each data row. While
 * playing, it moves to the next page every four seconds through a task posted to a main-looper
 * Handler. setData installs a new adapter and, if play is on, restarts the timer. bannerStartPlay
 * and bannerStopPlay switch the playing flag and the posted task, and detaching from the window
 * drops any pending post.
 */
package com.mz.zhaiyong.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mz.zhaiyong.adapter.BannerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页轮播图：一个 ViewPager，每行数据（src 图片，url 点击地址）一页，
 * 播放时每隔几秒翻到下一页，最后一页之后回到第一页。
 */
public class BannerView extends FrameLayout {
	/** 自动翻页间隔（毫秒） */
	private static final long PLAY_DELAY = 4000;
	private final ViewPager viewPager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean playing;

	/**
	 * The task reposts itself on every run, so a single post keeps the cycle going until
	 * removeCallbacks. With three pages the index goes 0, 1, 2, then (2+1)%3 = 0. With zero or one
	 * page it only reposts.
	 */
	private final Runnable playTask = new Runnable() {
		@Override
		public void run() {
			// The adapter is read on each run, so a new adapter from setData takes effect without
			// touching the task.
			int count = viewPager.getAdapter() == null ? 0 : viewPager
					.getAdapter().getCount();
			if (count > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			}
			handler.postDelayed(this, PLAY_DELAY);
		}
	};

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置轮播数据：每行一页，从第一页开始
	 */
	public void setData(Context context, List<Map<String, String>> list) {
		List<ImageView> views = new ArrayList<ImageView>();
		for (int i = 0; i < list.size(); i++) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			views.add(iv);
		}
		viewPager.setAdapter(new BannerViewAdapter(context, views, list));
		// 换了数据就从第一页重新计时
		if (playing) {
			bannerStartPlay();
		}
	}

	/**
	 * 开始自动翻页
	 */
	public void bannerStartPlay() {
		playing = true;
		// Removing first keeps at most one pending task, so repeated starts never stack posts and
		// speed up the cycle.
		handler.removeCallbacks(playTask);
		handler.postDelayed(playTask, PLAY_DELAY);
	}

	/**
	 * 停止自动翻页
	 */
	public void bannerStopPlay() {
		playing = false;
		handler.removeCallbacks(playTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(playTask);
	}
}
