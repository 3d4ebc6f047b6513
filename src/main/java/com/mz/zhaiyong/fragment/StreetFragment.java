/*
 * Shows neighbourhood committee notices by handing the list straight to NewsFragment and adds no
 * behaviour of its own.
 */
package com.mz.zhaiyong.fragment;

import android.annotation.SuppressLint;

import com.mz.zhaiyong.bean.CommonBean;

import java.util.List;

/**
 * 居委会通知：标题和日期，点击在 WebActivity 打开 url (与 NewsFragment 相同)
 */
@SuppressLint("ValidFragment")
public class StreetFragment extends NewsFragment {

	public StreetFragment(List<CommonBean> list) {
		super(list);
	}
}
