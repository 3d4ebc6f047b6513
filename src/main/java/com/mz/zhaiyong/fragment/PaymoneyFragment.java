/*
 * Shows the fee items passed to the constructor as rows of a ListView, one row per map, using the
 * shared common list layout.
 */
package com.mz.zhaiyong.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mz.zhaiyong.R;

import java.util.List;
import java.util.Map;

/**
 * 缴费：每一项收费名称(key)和标准(fee)
 */
@SuppressLint("ValidFragment")
public class PaymoneyFragment extends BaseFragment {

	private ListView lv_content;
	private List<Map<String, String>> list;

	/**
	 * The list is kept as passed, not copied, and is read only when the view is created.
	 */
	public PaymoneyFragment(List<Map<String, String>> list) {
		this.list = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_common, null);
		lv_content = (ListView) v.findViewById(R.id.lv_content);
		// The from and to arrays pair by position, so the "key" value goes to tv_content and the
		// "fee" value to tv_time; any other keys in a map are ignored.
		lv_content.setAdapter(new SimpleAdapter(getActivity(), list, R.layout.item_commontext,
				new String[] { "key", "fee" }, new int[] { R.id.tv_content, R.id.tv_time }));
		return v;
	}
}
