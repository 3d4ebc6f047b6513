/*
 * Hosts four takeaway order lists in a ViewPager under a four-tab header. initView binds the tab
 * views and builds the fragments. onCreate then wraps the fragment list in a FragmentPagerAdapter,
 * and on each page change it clears every tab with resetTabBtn before highlighting the tab for the
 * new page. Tapping a tab only moves the pager, which triggers the same highlight logic. Page 2
 * shows the wait fragment on the fourth tab and page 3 the completed fragment on the third tab.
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
import com.mz.zhaiyong.fragment.WmListAllFragment;
import com.mz.zhaiyong.fragment.WmListHasCompletedFragment;
import com.mz.zhaiyong.fragment.WmListHasUoloadFragment;
import com.mz.zhaiyong.fragment.WmListWaitlFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 外卖订单的主界面
 * 
 */
public class WmOrderListActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Pages in pager order; getItem returns these prebuilt instances rather than creating new
	 * ones.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private ImageView iv_orderone;// 全部订单
	private ImageView iv_orderthree;// 已完成
	private ImageView iv_orderfour;
	private ImageView iv_ordertwo;
	private TextView tv_wmtopone;
	private TextView tv_wmtoptwo;
	private TextView tv_wmtopthree;
	private TextView tv_wmtopfour;
	private LinearLayout btn_back;
	private TextView tv_title;
	private RelativeLayout tab_one;
	private RelativeLayout tab_two;
	private RelativeLayout tab_three;
	private RelativeLayout tab_four;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wmorderlist);
		mViewPager = (ViewPager) findViewById(R.id.id_pgwmorder);
		// 初始化四个布局
		initView();
		// Created after initView has filled mFragments, so getCount sees all four pages.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			private int currentIndex;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Clearing all four tabs first means that only the new page's tab ends up with
				// black text and a visible indicator.
				resetTabBtn();
				switch (position) {
				case 0:
					tv_wmtopone.setTextColor(getResources().getColor(R.color.black));
					iv_orderone.setVisibility(View.VISIBLE);
					break;
				case 1:
					tv_wmtoptwo.setTextColor(getResources().getColor(R.color.black));
					iv_ordertwo.setVisibility(View.VISIBLE);
					break;
				// Page 2 goes with the fourth tab and page 3 with the third, matching the fragment
				// order set in initView and the clicks handled in onClick.
				case 2:
					tv_wmtopfour.setTextColor(getResources().getColor(R.color.black));
					iv_orderfour.setVisibility(View.VISIBLE);
					break;
				case 3:
					tv_wmtopthree.setTextColor(getResources().getColor(R.color.black));
					iv_orderthree.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				currentIndex = position;
			}
		});
	}

	/**
	 * Puts every tab back to its unselected look, with divider-line text color and a hidden
	 * indicator. INVISIBLE keeps each indicator's space, so the tabs do not shift.
	 */
	protected void resetTabBtn() {
		tv_wmtopone.setTextColor(getResources().getColor(R.color.dividerline));
		tv_wmtoptwo.setTextColor(getResources().getColor(R.color.dividerline));
		tv_wmtopthree.setTextColor(getResources().getColor(R.color.dividerline));
		tv_wmtopfour.setTextColor(getResources().getColor(R.color.dividerline));
		iv_orderone.setVisibility(View.INVISIBLE);
		iv_ordertwo.setVisibility(View.INVISIBLE);
		iv_orderthree.setVisibility(View.INVISIBLE);
		iv_orderfour.setVisibility(View.INVISIBLE);

	}

	/**
	 * 初始化四个tab的titlelayout
	 */
	private void initView() {
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("外卖订单");
		tab_one = (RelativeLayout) findViewById(R.id.ll_wmone);
		tab_two = (RelativeLayout) findViewById(R.id.ll_wmtwo);
		tab_three = (RelativeLayout) findViewById(R.id.ll_wmthree);
		tab_four = (RelativeLayout) findViewById(R.id.ll_wmfour);

		iv_orderone = (ImageView) findViewById(R.id.iv_orderone);
		iv_ordertwo = (ImageView) findViewById(R.id.iv_ordertwo);
		iv_orderthree = (ImageView) findViewById(R.id.iv_orderthree);
		iv_orderfour = (ImageView) findViewById(R.id.iv_orderfour);

		tv_wmtopone = (TextView) findViewById(R.id.tv_wmtopone);
		tv_wmtoptwo = (TextView) findViewById(R.id.tv_wmtoptwo);
		tv_wmtopthree = (TextView) findViewById(R.id.tv_wmtopthree);
		tv_wmtopfour = (TextView) findViewById(R.id.tv_wmtopfour);
		tab_one.setOnClickListener(this);
		tab_two.setOnClickListener(this);
		tab_three.setOnClickListener(this);
		tab_four.setOnClickListener(this);

		// Adding tab04 before tab03 makes the wait list page 2 and the completed list page 3;
		// onPageSelected and onClick both rely on this order.
		WmListAllFragment tab01 = new WmListAllFragment();
		WmListHasUoloadFragment tab02 = new WmListHasUoloadFragment();
		WmListHasCompletedFragment tab03 = new WmListHasCompletedFragment();
		WmListWaitlFragment tab04 = new WmListWaitlFragment();
		mFragments.add(tab01);
		mFragments.add(tab02);
		mFragments.add(tab04);
		mFragments.add(tab03);
		// With four pages, a limit of 3 on each side keeps every page's fragment attached
		// whichever page is current.
		mViewPager.setOffscreenPageLimit(3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.ll_wmone:// 切换到全部订单
			mViewPager.setCurrentItem(0);
			break;
		case R.id.ll_wmtwo:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.ll_wmfour:// 切换到待确认订单

			mViewPager.setCurrentItem(2);
			break;
		case R.id.ll_wmthree:// 切换到已完成订单
			mViewPager.setCurrentItem(3);
			break;

		default:
			break;
		}
	}

}
