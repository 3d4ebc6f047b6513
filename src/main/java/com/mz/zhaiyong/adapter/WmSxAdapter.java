/*
 * Shows a selectable list in which each row has an icon, a label and a check mark, and one row is
 * highlighted. The highlighted row is the one whose position equals index: its label takes the
 * title-bar color and its check mark is visible. updateIndex moves the highlight and redraws. Each
 * map carries an Integer drawable id under "ic2" and the label under "String".
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.pub.Utils;

import java.util.List;
import java.util.Map;

public class WmSxAdapter extends BaseAdapter {
	private Context ctx;
	public List<Map<String, Object>> list;
	private LayoutInflater mInflater;
	/**
	 * The selected position. A value outside 0 to count−1 leaves no row highlighted.
	 */
	int index;

	public WmSxAdapter(Context ctx, List<Map<String, Object>> list, int index) {
		this.ctx = ctx;
		this.list = list;
		this.index = index;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * notifyDataSetChanged makes visible rows rebind, so the old highlight is cleared and the new
	 * one is drawn.
	 */
	public void updateIndex(int index) {
		this.index = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// 获取convertView层次视图
			convertView = mInflater.inflate(R.layout.item_wmsx, null);
			listItemView = new ListItemView();
			// 对各个控件进行实例化
			listItemView.iv_sxic = (ImageView) convertView
					.findViewById(R.id.iv_sxic);
			listItemView.ic_bingo = (ImageView) convertView
					.findViewById(R.id.ic_bingo);
			listItemView.tv_pxname = (TextView) convertView
					.findViewById(R.id.tv_pxname);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置显示信息
		Map<String, Object> map = list.get(position);
		if (map != null) {
			// The value must be an Integer. A missing key fails on unboxing with a
			// NullPointerException, and any other type fails the cast.
			int dr = (Integer) map.get("ic2");

			// Both branches set the color and the visibility, because a recycled row keeps
			// whatever state it had before.
			if (position == index) {
				listItemView.tv_pxname.setTextColor(ctx.getResources().getColor(
						R.color.titlebar_color));
				listItemView.ic_bingo.setVisibility(View.VISIBLE);
			} else {
				listItemView.tv_pxname.setTextColor(ctx.getResources().getColor(
						R.color.black));
				// INVISIBLE keeps the mark's space, so labels stay aligned whether or not a row is
				// selected.
				listItemView.ic_bingo.setVisibility(View.INVISIBLE);
			}
			listItemView.iv_sxic.setBackgroundResource(dr);
			Utils.setText(listItemView.tv_pxname, (String) map.get("String"));

		}

		return convertView;
	}

	class ListItemView {
		private ImageView iv_sxic;
		private ImageView ic_bingo;
		private TextView tv_pxname;
	}
}
