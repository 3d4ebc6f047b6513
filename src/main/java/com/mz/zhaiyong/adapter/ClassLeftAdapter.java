/*
 * Binds a list of maps to rows of item_leftt, showing each map's "title" entry as the row text;
 * the adapter keeps no selection state of its own.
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

import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description：分类左侧列表的适配器
 */
public class ClassLeftAdapter extends BaseAdapter {

	// 上下文
	private Context ctx;
	// 数据结果集
	public List<HashMap<String, Object>> list;
	// 视图构造器
	private LayoutInflater mInflater;

	/**
	 * 
	 * @param ctx
	 *            上下文
	 * @param leftdata
	 *            数据结果集
	 */
	public ClassLeftAdapter(Context ctx, List<HashMap<String, Object>> leftdata) {
		this.ctx = ctx;
		this.list = leftdata;
		this.mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so getView is not asked for any row in that case.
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
		// Only a new row inflates the layout and looks up the title view; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = mInflater.inflate(R.layout.item_leftt, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.tv_title = (TextView) convertView
					.findViewById(R.id.tv_listtitle);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		HashMap<String, Object> map = list.get(position);
		// The "title" value must be a String or null, because any other type throws
		// ClassCastException at this cast.
		Utils.setText(listItemView.tv_title, (String) map.get("title"));
		return convertView;
	}

	class ListItemView { // 自定义控件集合
		private TextView tv_title; // 标题
	}
}
