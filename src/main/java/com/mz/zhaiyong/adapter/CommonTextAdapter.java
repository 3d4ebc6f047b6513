/*
 * Shows CommonBean items as rows of a title and a posting date. Rows are recycled through a
 * ListItemView holder kept in the view's tag. The date is derived from addtime, which is read as a
 * count of seconds.
 */
package com.mz.zhaiyong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.CommonBean;
import com.mz.zhaiyong.pub.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 物业通知、新闻、居委会、光荣榜、爱心捐赠的列表：标题和发布日期
 */
@SuppressLint("SimpleDateFormat")
public class CommonTextAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	/**
	 * Public, so callers may replace it directly. A null list is treated as empty by getCount and
	 * getItem.
	 */
	public List<CommonBean> list;
	/**
	 * One formatter shared by all rows, giving the year-month-day form only.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public CommonTextAdapter(Context context, List<CommonBean> list) {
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
			convertView = listContainer.inflate(R.layout.item_commontext, null);
			listItemView.title = (TextView) convertView.findViewById(R.id.tv_content);
			listItemView.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		CommonBean bean = list.get(position);
		// For a null entry the row is not filled. A positive addtime is multiplied by 1000 into
		// milliseconds before formatting in the default time zone, so 90 becomes 90000. Zero or a
		// negative value shows an empty string.
		if (bean != null) {
			Utils.setText(listItemView.title, bean.getTitle());
			// addTime 是秒，只显示日期
			Utils.setText(listItemView.time, bean.getAddtime() > 0 ? format.format(new Date(bean.getAddtime() * 1000)) : "");
		}
		return convertView;
	}

	class ListItemView {
		private TextView title;
		private TextView time;
	}
}
