/*
 * Shows property management notices by passing the list unchanged to NewsFragment, with no
 * behaviour of its own.
 */
package com.mz.zhaiyong.fragment;

import android.annotation.SuppressLint;

import com.mz.zhaiyong.bean.CommonBean;

import java.util.List;

/**
 * 物业通知：标题和日期，点击在 WebActivity 打开 url (与 NewsFragment 相同)
 */
@SuppressLint("ValidFragment")
public class WuyeNotivationFragment extends NewsFragment {

	public WuyeNotivationFragment(List<CommonBean> list) {
		super(list);
	}
}
