/*
 * Lists GroupMemberBean entries grouped by the first character of sortLetters, with a header
 * letter shown only on the first row of each group. getView gets the row's section (the char code
 * of that first character) from getSectionForPosition. It then gets the first index in that
 * section from getPositionForSection and shows the header only when that index equals the current
 * position. Only the first occurrence in the whole list gets a header, so entries of one group
 * need to be adjacent.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.GroupMemberBean;
import com.mz.zhaiyong.pub.Utils;

import java.util.List;

/**
 * 城市列表（按拼音首字母分组），每组第一项上显示字母
 */
public class SortGroupMemberAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<GroupMemberBean> list;

	public SortGroupMemberAdapter(Context context, List<GroupMemberBean> list) {
		listContainer = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * 数据变化时（如过滤）刷新列表
	 */
	public void updateListView(List<GroupMemberBean> list) {
		// Unlike a plain assignment, this also calls notifyDataSetChanged, so the new list is
		// shown at once.
		this.list = list;
		notifyDataSetChanged();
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
			convertView = listContainer.inflate(R.layout.activity_group_member_item, null);
			listItemView.catalog = (TextView) convertView.findViewById(R.id.catalog);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		GroupMemberBean bean = list.get(position);
		// 每组的第一项显示该组的字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			listItemView.catalog.setVisibility(View.VISIBLE);
			Utils.setText(listItemView.catalog, bean.getSortLetters());
		} else {
			// GONE is set explicitly because a recycled row may still have its header visible from
			// an earlier binding.
			listItemView.catalog.setVisibility(View.GONE);
		}
		Utils.setText(listItemView.title, bean.getName());
		return convertView;
	}

	/**
	 * 某一项所在分组的首字母
	 */
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// Returns the raw char code of the first character, or -1 when sortLetters is null or
		// empty.
		return (letters == null || letters.length() == 0) ? -1 : letters.charAt(0);
	}

	/**
	 * 某个首字母第一次出现的位置，没有时为-1
	 */
	public int getPositionForSection(int section) {
		// Scans from the start on every call, so each row's cost grows with the list length.
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
			// The first character is upper-cased before it is compared with the section. A section
			// of -1 never matches, since a char is never negative, so the method returns -1 and
			// rows with empty letters show no header.
			if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	class ListItemView {
		private TextView catalog;
		private TextView title;
	}
}
