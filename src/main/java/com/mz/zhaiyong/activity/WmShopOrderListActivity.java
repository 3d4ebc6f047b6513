/*
 * Shows the takeaway orders screen as four swipeable pages, each hosting an order fragment, with a
 * row of four tab headers above them. onCreate finds the ViewPager and then calls initView, which
 * binds the header views, labels three of the tabs and fills mFragments. Only after that is the
 * adapter attached, so it sees all four pages from the start. Tab clicks move the pager through
 * onClick. Every page change, from a click or a swipe, goes through the page listener, which dims
 * all headers with resetTabBtn and then highlights the selected one.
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
import com.mz.zhaiyong.fragment.WmShopAllFragment;
import com.mz.zhaiyong.fragment.WmShopCancleFragment;
import com.mz.zhaiyong.fragment.WmShopFinishFragment;
import com.mz.zhaiyong.fragment.WmShopPendingFragment;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：外卖订单
 */
public class WmShopOrderListActivity extends FragmentActivity implements
		View.OnClickListener {

	private LinearLayout btn_back;
	private RelativeLayout tab_one, tab_two, tab_three, tab_four;
	private ImageView iv_orderone, iv_ordertwo, iv_orderthree, iv_orderfour;
	private TextView tv_title, tv_wmtopone, tv_wmtoptwo, tv_wmtopthree,
			tv_wmtopfour;

	private ViewPager mViewPager;
	/**
	 * Page index equals list position: 0 WmShopAllFragment, 1 WmShopPendingFragment, 2
	 * WmShopCancleFragment, 3 WmShopFinishFragment. Both onClick and onPageSelected hard-code this
	 * order.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wmorderlist);
		// Must be looked up before initView, which calls setOffscreenPageLimit on this pager.
		mViewPager = (ViewPager) findViewById(R.id.id_pgwmorder);
		initView();
		// Created after initView, so getCount already returns 4 when the pager first asks. getItem
		// reads mFragments directly, so the list order is the page order.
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

		// Registered after setAdapter, so this code does not restyle the first page's tab until a
		// page is selected by a swipe or a click.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int currentIndex;

			@Override
			public void onPageSelected(int position) { // 滑动页面
				resetTabBtn();
				// Pages 2 and 3 map to the "four" and "three" header views respectively, matching
				// the ll_wmfour and ll_wmthree click cases. For example, swiping to page 2
				// highlights tv_wmtopfour and iv_orderfour.
				switch (position) {
				case 0:
					tv_wmtopone.setTextColor(getResources().getColor(
							R.color.black));
					iv_orderone.setVisibility(View.VISIBLE);
					break;
				case 1:
					tv_wmtoptwo.setTextColor(getResources().getColor(
							R.color.black));
					iv_ordertwo.setVisibility(View.VISIBLE);
					break;
				case 2:
					tv_wmtopfour.setTextColor(getResources().getColor(
							R.color.black));
					iv_orderfour.setVisibility(View.VISIBLE);
					break;
				case 3:
					tv_wmtopthree.setTextColor(getResources().getColor(
							R.color.black));
					iv_orderthree.setVisibility(View.VISIBLE);
					break;
				}
				currentIndex = position;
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
	 * Puts every header back to the unselected look, with dividerline text colour and a hidden
	 * indicator, so onPageSelected only has to mark one tab. INVISIBLE rather than GONE keeps each
	 * indicator's space in the layout.
	 */
	protected void resetTabBtn() {
		tv_wmtopone.setTextColor(getResources().getColor(R.color.dividerline));
		tv_wmtoptwo.setTextColor(getResources().getColor(R.color.dividerline));
		tv_wmtopthree
				.setTextColor(getResources().getColor(R.color.dividerline));
		tv_wmtopfour.setTextColor(getResources().getColor(R.color.dividerline));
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
		// tv_wmtopone gets no label here, so it keeps whatever text it already has.
		Utils.setText(tv_wmtoptwo, "配送中");
		Utils.setText(tv_wmtopfour, "已取消");
		Utils.setText(tv_wmtopthree, "已完成");
		WmShopAllFragment tab01 = new WmShopAllFragment();
		WmShopPendingFragment tab02 = new WmShopPendingFragment();
		WmShopCancleFragment tab03 = new WmShopCancleFragment();
		WmShopFinishFragment tab04 = new WmShopFinishFragment();
		// Added in page order. With four pages, the offscreen limit of 3 set below keeps all three
		// non-visible pages alive, so switching tabs does not recreate a fragment's view.
		mFragments.add(tab01);
		mFragments.add(tab02);
		mFragments.add(tab03);
		mFragments.add(tab04);
		// page保留，减少加载次数
		mViewPager.setOffscreenPageLimit(3);
	}

	@Override
	public void onClick(View v) {
		// Header ids map to pages as ll_wmone 0, ll_wmtwo 1, ll_wmfour 2 and ll_wmthree 3. When
		// the page actually changes, setCurrentItem leads to onPageSelected, which updates the
		// header styling.
		switch (v.getId()) {
		case R.id.ll_tback: // 返回
			finish();
			break;
		case R.id.ll_wmone: // 全部订单
			mViewPager.setCurrentItem(0);
			break;
		case R.id.ll_wmtwo: // 配送中
			mViewPager.setCurrentItem(1);
			break;
		case R.id.ll_wmfour: // 已取消
			mViewPager.setCurrentItem(2);
			break;
		case R.id.ll_wmthree: // 已完成
			mViewPager.setCurrentItem(3);
			break;
		}
	}
}
