/*
 * Shows CommonBean rows, supplied through the constructor, in a plain ListView through
 * CommonTextAdapter. The rows are only read when the view is built.
 */
package com.mz.zhaiyong.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.CommonTextAdapter;
import com.mz.zhaiyong.bean.CommonBean;

import java.util.List;

@SuppressLint("ValidFragment")
public class HonorFragment extends BaseFragment{

	private ListView lv_content;
	private List<CommonBean> list;

	@SuppressLint("ValidFragment")
	public HonorFragment(List<CommonBean> list) {
		this.list = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_common, null);
		initView(v);
		return v;
	}
	
	public void initView(View v) {
		lv_content=(ListView)v.findViewById(R.id.lv_content);
		
		// The adapter is local and made fresh each time the view is created.
		CommonTextAdapter adapter = new CommonTextAdapter(getActivity(), list);
		lv_content.setAdapter(adapter);
	}
	
	
}
