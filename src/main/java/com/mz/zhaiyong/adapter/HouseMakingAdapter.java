/*
 * Binds HouseMaking records to item_housemaking rows that show a name, an address and a phone line
 * with a fixed label. Each new row caches its three text views in a ListItemView holder stored as
 * the view's tag, so recycled rows skip the lookups.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.HouseMaking;
import com.mz.zhaiyong.pub.Utils;

import java.util.List;

public class HouseMakingAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater listContainer;
	public List<HouseMaking> list;

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the list view to
	 * redraw with the new data.
	 */
	public void setList(List<HouseMaking> list) {
		this.list = list;
	}

	public HouseMakingAdapter(List<HouseMaking> list, Context context) {
		this.mContext = context;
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
			convertView = listContainer.inflate(R.layout.item_housemaking, null);
			listItemView.Name = (TextView) convertView.findViewById(R.id.tv_housemakingname);
			listItemView.address = (TextView) convertView.findViewById(R.id.tv_housemakingaddress);
			listItemView.phone = (TextView) convertView.findViewById(R.id.tv_housemakingphone);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// A null entry leaves the recycled row's previous texts in place, since the views are only
		// written when bean is non-null.
		HouseMaking bean = list.get(position);
		if (bean != null) {
			Utils.setText(listItemView.Name, bean.getName());
			Utils.setText(listItemView.address, bean.getAddress());
			Utils.setText(listItemView.phone, "电话：" + bean.getPhone());
		}
		return convertView;
	}

	class ListItemView {
		private TextView Name;
		private TextView address;
		private TextView phone;
	}
}
