/*
 * Shows comments as rows of a round avatar, a name, a time and the content, read from the map keys
 * user_name, file_path, add_time and content. The avatar path is also stored as the image view's
 * tag. getView uses it to tell whether a recycled row already shows that image and, if so, skips
 * another load request.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;
import java.util.Map;

/**
 * 约会评论列表：头像、昵称、时间和评论内容(user_name、file_path、add_time、content)
 */
public class DateCommonAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	class ListItemView {
		private CircleImageView iv_userimg;
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_content;
	}

	/**
	 * Public and replaceable; getCount and getItem treat null as an empty list.
	 */
	public List<Map<String, String>> list;
	/**
	 * resetViewBeforeLoading clears a recycled row's old avatar while the new one loads. Empty or
	 * failed URIs fall back to load_temp.
	 */
	private DisplayImageOptions options;
	/**
	 * Taken once from the shared ImageLoader singleton.
	 */
	private ImageLoader imageLoader = null;

	public DateCommonAdapter(Context context, List<Map<String, String>> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp) // 图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_temp) // 加载失败时显示的图片
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)) // 图片淡入显示,动画300毫秒
				.build();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_datecommonlist, null);
			holder = new ListItemView();
			holder.iv_userimg = (CircleImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// add_time is shown exactly as the map holds it, with no date formatting.
		Utils.setText(holder.tv_name, map.get("user_name"));
		Utils.setText(holder.tv_time, map.get("add_time"));
		Utils.setText(holder.tv_content, map.get("content"));
		// A load is started only for a non-empty path that differs from the tag. A row that last
		// showed path "a" and is bound to "a" again makes no call; bound to "b", it loads "b".
		if (!TextUtils.isEmpty(map.get("file_path")) && !map.get("file_path").equals(holder.iv_userimg.getTag())) {
			imageLoader.displayImage(map.get("file_path"), holder.iv_userimg, options, null);
		}
		// The tag is set after the check, even to an empty or null path, so the next comparison
		// uses the path this row was last bound to.
		holder.iv_userimg.setTag(map.get("file_path"));
		return convertView;
	}
}
