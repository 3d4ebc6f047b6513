/*
 * Binds maps to item_gvclassfiyright cells. Each cell shows the "title" entry as text and loads
 * the "images_url" entry into an image view through the shared ImageLoader. Cells are reused
 * through a ListItemView holder tag. Like the shop adapters, it tags the image view with its last
 * requested URL, so rebinding the same URL does not restart the load.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description：分类右侧列表的适配器
 */
public class ClassrightAdapter extends BaseAdapter {

	// 上下文
	private Context ctx;
	// 数据结果集
	public List<HashMap<String, Object>> list;
	// 视图构造器
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * 
	 * @param ctx
	 *            上下文
	 * @param rightdata
	 *            数据结果集
	 */
	public ClassrightAdapter(Context ctx,
			List<HashMap<String, Object>> rightdata) {
		this.ctx = ctx;
		this.list = rightdata;
		this.mInflater = LayoutInflater.from(ctx);

		imageLoader = ImageLoader.getInstance();
		// load_temp is shown for an empty URI or a failed load. Bitmaps are cached in memory and
		// on disk, decoded as RGB_565 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load_temp)
                .showImageOnFail(R.drawable.load_temp)
                .resetViewBeforeLoading(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
	}

	public int getCount() {
		// A null list is treated as empty, so getView is not asked for any cell in that case.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Only a new cell inflates the layout and looks up its title and image views; recycled
		// cells reuse the holder from their tag.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = mInflater.inflate(R.layout.item_gvclassfiyright,
					null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.tv_title = (TextView) convertView
					.findViewById(R.id.tv_classfiyright);
			listItemView.iv_img = (ImageView) convertView
					.findViewById(R.id.iv_classfiyright);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		HashMap<String, Object> map = list.get(position);
		Utils.setText(listItemView.tv_title, (String) map.get("title"));
		// Must be a non-null String, since equals is called on it before the tag check, and a null
		// value fails there.
		String url = (String) map.get("images_url");
		// 防止图片显示出错滑动乱图问题
		if (!url.equals(listItemView.iv_img.getTag())) {
			imageLoader.displayImage(url, listItemView.iv_img, options, null);
		}
		// Stores the same object as url, so the next bind of this cell compares against it.
		// Example: a cell moving from an item with URL A to one with URL B loads B, while
		// rebinding B again skips the load.
		listItemView.iv_img.setTag(map.get("images_url"));
		return convertView;
	}

	/**
	 * Holder caching the cell's title and image views so each bind avoids repeated lookups.
	 */
	class ListItemView { // 自定义控件集合
		private TextView tv_title;
		private ImageView iv_img;
	}
}
