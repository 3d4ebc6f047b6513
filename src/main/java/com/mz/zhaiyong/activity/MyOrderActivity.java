/*
 * Reuses the whole bought-goods list screen and only changes the title text, which is set after
 * the parent's init has inflated the layout.
 */
package com.mz.zhaiyong.activity;

import android.widget.TextView;

import com.mz.zhaiyong.R;

/**
 * 我的订单：下单成功页与个人中心进入。与"已买到的宝贝"同一列表（app=api act=buyerGoods），
 * 行可退订，点行进入订单详情。
 */
public class MyOrderActivity extends HasBuyActivity {

	@Override
	void init() {
		super.init();
		setText((TextView) findViewById(R.id.tv_titletext), "我的订单");
	}
}
