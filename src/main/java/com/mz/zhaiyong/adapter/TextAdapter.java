/*
 * Shows each string of an array in its own single-text row.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.pub.Utils;

/**
 * 文字列表(商圈)，list 可为null，可直接替换后 notifyDataSetChanged
 */
public class TextAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * A null array counts as empty in getCount, so getView is not called and never indexes it.
	 */
	public String[] list;

	public TextAdapter(Context context, String[] list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.length;
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no holder, so the text view is looked up on every call. A recycled row only has
		// its text replaced.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_popp, null);
		}
		Utils.setText((TextView) convertView.findViewById(R.id.tv_pop_name), list[position]);
		return convertView;
	}
}
