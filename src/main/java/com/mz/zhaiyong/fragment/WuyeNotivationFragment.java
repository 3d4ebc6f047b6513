package com.mz.zhaiyong.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.WebActivity;
import com.mz.zhaiyong.adapter.CommonTextAdapter;
import com.mz.zhaiyong.bean.CommonBean;

import java.util.List;

/**
 * 物业通知：标题和日期，点击在 WebActivity 打开 url
 */
@SuppressLint("ValidFragment")
public class WuyeNotivationFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView lv_content;
	private List<CommonBean> list;

	public WuyeNotivationFragment(List<CommonBean> list) {
		this.list = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_common, null);
		lv_content = (ListView) v.findViewById(R.id.lv_content);
		lv_content.setAdapter(new CommonTextAdapter(getActivity(), list));
		lv_content.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("url", list.get(position).getUrl());
		getActivity().startActivity(intent);
	}
}
