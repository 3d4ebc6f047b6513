/*
 * Shows shop search results as a list of rows with each shop's name, phone and distance, reusing
 * inflated rows through a holder kept in the view tag.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.ShopBean;
import com.mz.zhaiyong.pub.Utils;

import java.util.List;

public class SearchShopAdapter extends BaseAdapter {
	private Context ctx;
	public List<ShopBean> list;
	private LayoutInflater mInflater;

	public SearchShopAdapter(Context ctx, List<ShopBean> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so getView is not called.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Inflation and view lookup happen only when no recycled row is supplied.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_searchshop, null);
			listItemView = new ListItemView();
			/** 获取控件对象 */
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_searchshopname);
			listItemView.tv_phone = (TextView) convertView.findViewById(R.id.tv_searchshopphone);
			listItemView.tv_distance=(TextView)convertView.findViewById(R.id.tv_searchshopdistance);
			/** 设置控件集到convertView */
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// All three texts are rebound on every call because a recycled row still holds the
		// previous shop's values.
		Utils.setText(listItemView.tv_name, list.get(position).getName());
		Utils.setText(listItemView.tv_phone, list.get(position).getPhone());
		Utils.setText(listItemView.tv_distance, list.get(position).getDistance());
		return convertView;
	}

	/**
	 * Per-row holder of the three text views.
	 */
	class ListItemView {
		private TextView tv_name;
		private TextView tv_phone;
		private TextView tv_distance;
	}
}
