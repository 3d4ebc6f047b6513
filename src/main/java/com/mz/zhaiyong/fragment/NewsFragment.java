/*
 * Builds a list of CommonBean rows from a list handed to the constructor, and dealPaser can later
 * swap in rows parsed from a JSON object. initView and dealPaser both create a CommonTextAdapter
 * over the current list field and register this fragment as the click listener. onItemClick reads
 * that same field, so a tap at position n opens the URL of element n of the list installed last.
 */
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
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.CommonPaser;

import java.util.List;

import org.json.JSONObject;

/**
 * Shows a CommonBean list. Rows open their URL in WebActivity.
 */
@SuppressLint("ValidFragment")
public class NewsFragment extends BaseFragment implements
		Netcallback,AdapterView.OnItemClickListener {
	private ListView lv_content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_common, null);
		initView(v);
		return v;
	}
	
	public void initView(View v) {
		lv_content=(ListView)v.findViewById(R.id.lv_content);
		
		// The constructor's list is shown first.
		CommonTextAdapter adapter = new CommonTextAdapter(getActivity(), list);
		lv_content.setAdapter(adapter);
		lv_content.setOnItemClickListener(this);
	}

	/**
	 * onItemClick indexes this field directly, so it has to stay the same list the current adapter
	 * shows.
	 */
	private List<CommonBean> list;

	public NewsFragment(List<CommonBean> list) {
		this.list = list;
	}

	@Override
	public void preccess(Object res, boolean flag) {

	}
	/**
	 * Replaces the list field with parsed data and installs a new adapter.
	 */
	public void dealPaser(JSONObject obj) {
		// Relies on initView having run first, since it uses lv_content.
		CommonPaser paser = new CommonPaser();
		list = paser.paserResult(obj);

		CommonTextAdapter adapter = new CommonTextAdapter(getActivity(),
				list);
		lv_content.setAdapter(adapter);

		lv_content.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		// position comes from the plain ListView with no header, so it maps straight to a list
		// index.
		intent.putExtra("url", list.get(position).getUrl());

		getActivity().startActivity(intent);
	}
}
