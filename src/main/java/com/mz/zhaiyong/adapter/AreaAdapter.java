/*
 * Backs a checkable list of districts and keeps the checked rows in the state map, keyed by row
 * position, instead of in the recycled views. Callers read the selection through getState once the
 * user is done. For example, checking rows 0 and 2 and then unchecking 0 leaves {2=true}.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 服务区域多选：每行一个区县（pid, name）和一个勾选框
 */
public class AreaAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> list;
	private LayoutInflater mInflater;
	// 只保存已勾选的行号，取消勾选即移除
	private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	public AreaAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	/** 已勾选的行号 */
	public HashMap<Integer, Boolean> getState() {
		// Returns the live map, not a copy; its key set is the checked positions, and its size is
		// the number checked.
		return state;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			// Inflated without a parent; the tag holds the looked-up child views, so recycled rows
			// skip findViewById.
			convertView = mInflater.inflate(R.layout.item_servicearea, null);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			listItemView.cb_box = (CheckBox) convertView.findViewById(R.id.cb_selected);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// 先去掉旧监听再设置勾选状态，复用的行不会改动别的行
		listItemView.cb_box.setOnCheckedChangeListener(null);
		// The box is driven only by state, so a recycled row shows the check of its new position.
		listItemView.cb_box.setChecked(state.get(position) != null);
		listItemView.cb_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// position is the final parameter captured when the row was bound, so the
					// change is recorded for the row now on screen.
					state.put(position, true);
				} else {
					state.remove(position);
				}
			}
		});
		Utils.setText(listItemView.tv_name, list.get(position).get("name"));
		return convertView;
	}

	class ListItemView {
		/** 区县名称 **/
		private TextView tv_name;
		private CheckBox cb_box;
	}
}
