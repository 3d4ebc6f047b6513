/*
 * Shows shop reviews, one row per bean, with the reviewer's name, time, rating and text, reusing
 * row views through a holder kept in the view tag. A review with empty content shows a fixed
 * placeholder text instead of a blank line.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.WmCommonBean;
import com.mz.zhaiyong.pub.Utils;

import java.util.List;

/**
 * 商家评论Adapter
 */
public class WmCommonAdapter extends BaseAdapter {
	public List<WmCommonBean> list;
	private LayoutInflater mInflater;
	private Context ctx;

	public WmCommonAdapter(Context ctx, List<WmCommonBean> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
	}
	
	
	
	public List<WmCommonBean> getList() {
		return list;
	}



	/**
	 * Only swaps the reference; the list view redraws with the new data after notifyDataSetChanged
	 * is called.
	 */
	public void setList(List<WmCommonBean> list) {
		this.list = list;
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

		ListItemView listItemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_wmcommon, null);
			listItemView = new ListItemView();
			listItemView.tv_name = (TextView) convertView
					.findViewById(R.id.tv_item_commonname);
			listItemView.tv_common = (TextView) convertView.findViewById(R.id.tv_item_commoncontent);
			listItemView.tv_item_commontime =  (TextView) convertView.findViewById(R.id.tv_item_commontime);
			listItemView.ratingBar = (RatingBar) convertView.findViewById(R.id.rb_item_wmcommon);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		WmCommonBean bean = list.get(position);
		if (bean != null) {
			Utils.setText(listItemView.tv_name, bean.getUsername());
			Utils.setText(listItemView.tv_item_commontime, bean.getTime());
			// Unlike the shop list, the level goes to the rating bar unchanged, so a level of 4
			// shows as 4.
			listItemView.ratingBar.setRating((float) bean.getLevel());
			// TextUtils.isEmpty treats both null and "" as empty, so either one gets the
			// placeholder text.
			if(TextUtils.isEmpty(bean.getContent())){
				Utils.setText(listItemView.tv_common, "未填写评论");
			}else{
				Utils.setText(listItemView.tv_common, bean.getContent());
			}
			
		}
		return convertView;
	}

	/**
	 * Holder for the four child views found once per inflated row.
	 */
	class ListItemView {
		private RatingBar ratingBar;
		private TextView tv_name;
		private TextView tv_common;
		private TextView tv_item_commontime;
	}

}
