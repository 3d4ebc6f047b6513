/*
 * Hosts the four seller order lists in a swipeable ViewPager, with a row of tab headers above it.
 * Fragments are created once in initView in tab order, and the adapter hands back those same
 * instances by position. A tab click moves the pager. Every page change, from a click or a swipe,
 * runs through onPageSelected, which first resets all headers and then marks the header at the new
 * position.
 */
package com.mz.zhaiyong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.fragment.ShopOrdeFourFragment;
import com.mz.zhaiyong.fragment.ShopOrderAllFragment;
import com.mz.zhaiyong.fragment.ShopOrderNewFragment;
import com.mz.zhaiyong.fragment.ShopOrdethreeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：我的店铺订单（卖家），四个页签：全部、待确认、待发货、已发货
 */
public class DiliShopListActivity extends FragmentActivity implements
		View.OnClickListener {

	private LinearLayout btn_back;
	private RelativeLayout tab_one, tab_two, tab_three, tab_four;
	private ImageView iv_orderone, iv_ordertwo, iv_orderthree, iv_orderfour;
	private TextView tv_title, tv_topone, tv_toptwo, tv_topthree, tv_topfour;

	private ViewPager mViewPager;
	/**
	 * The position in this list is the page index used by both the tab clicks and onPageSelected,
	 * so the order of the add calls must match the tab layout.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoporderlist);
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		// initView must fill mFragments before the adapter is attached, because getCount reads the
		// list size when the pager first populates; after that the count stays at four.
		initView();
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				// Returns the prebuilt instance rather than creating a new fragment.
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) { // 滑动页面
				// Resetting first guarantees that exactly one header is marked, whichever page was
				// selected before.
				resetTabBtn();
				switch (position) {
				case 0:
					tv_topone.setTextColor(getResources().getColor(R.color.black));
					iv_orderone.setVisibility(View.VISIBLE);
					break;
				case 1:
					tv_toptwo.setTextColor(getResources().getColor(R.color.black));
					iv_ordertwo.setVisibility(View.VISIBLE);
					break;
				case 2:
					tv_topthree.setTextColor(getResources().getColor(R.color.black));
					iv_orderthree.setVisibility(View.VISIBLE);
					break;
				case 3:
					tv_topfour.setTextColor(getResources().getColor(R.color.black));
					iv_orderfour.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 页签恢复未选中的颜色
	 */
	protected void resetTabBtn() {
		// Unselected headers use the dividerline colour. The indicator images become INVISIBLE
		// rather than GONE, so they keep their space and the header layout does not shift.
		tv_topone.setTextColor(getResources().getColor(R.color.dividerline));
		tv_toptwo.setTextColor(getResources().getColor(R.color.dividerline));
		tv_topthree.setTextColor(getResources().getColor(R.color.dividerline));
		tv_topfour.setTextColor(getResources().getColor(R.color.dividerline));
		iv_orderone.setVisibility(View.INVISIBLE);
		iv_ordertwo.setVisibility(View.INVISIBLE);
		iv_orderthree.setVisibility(View.INVISIBLE);
		iv_orderfour.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("我的店铺订单");

		tab_one = (RelativeLayout) findViewById(R.id.ll_tabone);
		tab_two = (RelativeLayout) findViewById(R.id.ll_tabtwo);
		tab_three = (RelativeLayout) findViewById(R.id.ll_tabthree);
		tab_four = (RelativeLayout) findViewById(R.id.ll_tabfour);

		iv_orderone = (ImageView) findViewById(R.id.iv_orderone);
		iv_ordertwo = (ImageView) findViewById(R.id.iv_ordertwo);
		iv_orderthree = (ImageView) findViewById(R.id.iv_orderthree);
		iv_orderfour = (ImageView) findViewById(R.id.iv_orderfour);

		tv_topone = (TextView) findViewById(R.id.tv_wmtopone);
		tv_toptwo = (TextView) findViewById(R.id.tv_wmtoptwo);
		tv_topthree = (TextView) findViewById(R.id.tv_wmtopthree);
		tv_topfour = (TextView) findViewById(R.id.tv_wmtopfour);

		tab_one.setOnClickListener(this);
		tab_two.setOnClickListener(this);
		tab_three.setOnClickListener(this);
		tab_four.setOnClickListener(this);
		// 页序：0 全部 all_orders，1 待确认 pending，2 待发货 accepted，3 已发货 shipped
		mFragments.add(new ShopOrderAllFragment());
		mFragments.add(new ShopOrderNewFragment());
		mFragments.add(new ShopOrdethreeFragment());
		mFragments.add(new ShopOrdeFourFragment());
		// page保留，减少加载次数
		mViewPager.setOffscreenPageLimit(3);
	}

	@Override
	public void onClick(View v) {
		// setCurrentItem leads to onPageSelected, which updates the headers, so the tab cases only
		// move the pager.
		switch (v.getId()) {
		case R.id.ll_tback: // 返回
			finish();
			break;
		case R.id.ll_tabone: // 全部订单
			mViewPager.setCurrentItem(0);
			break;
		case R.id.ll_tabtwo: // 待确认
			mViewPager.setCurrentItem(1);
			break;
		case R.id.ll_tabthree: // 待发货
			mViewPager.setCurrentItem(2);
			break;
		case R.id.ll_tabfour: // 已发货
			mViewPager.setCurrentItem(3);
			break;
		}
	}
}
