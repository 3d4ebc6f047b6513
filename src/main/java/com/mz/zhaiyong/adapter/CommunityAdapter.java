/*
 * Lists communities from a list of string maps, putting each map's "name" and "address" values
 * into a row. Rows are recycled through a ListItemView holder stored in the view's tag.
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

import java.util.List;
import java.util.Map;

/**
 * 小区列表：名称和地址
 */
public class CommunityAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	/**
	 * Public and replaceable; getCount and getItem treat null as an empty list.
	 */
	public List<Map<String, String>> list;

	/**
	 * Only swaps the reference; the list redraws after the caller calls notifyDataSetChanged.
	 */
	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}

	public CommunityAdapter(Context context, List<Map<String, String>> list) {
		listContainer = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	public Object getItem(int position) {
		return (list == null) ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.item_community, null);
			listItemView.name = (TextView) convertView.findViewById(R.id.tv_communityname);
			listItemView.address = (TextView) convertView.findViewById(R.id.tv_communityaddress);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// A null map leaves the row unfilled. Only the keys "name" and "address" are read.
		if (map != null) {
			Utils.setText(listItemView.name, map.get("name"));
			Utils.setText(listItemView.address, map.get("address"));
		}
		return convertView;
	}

	class ListItemView {
		private TextView name;
		private TextView address;
	}
}
