package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fills grid cells from a list of HashMaps, reading the "ItemText" value as the label and the
 * "ItemImage" value as an image URL. Each value is cast to String, so a map holding any other type
 * there throws ClassCastException in getView. The URL is passed to the shared ImageLoader as is,
 * with no base prefix. The ImageView tag records the last URL so unchanged cells are not reloaded.
 */
public class GvBottomAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mInflater;
	/**
	 * Each map is expected to hold String values under the keys "ItemText" and "ItemImage".
	 */
	public ArrayList<HashMap<String, Object>> list;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = null;

	public GvBottomAdapter(Context ctx,
			ArrayList<HashMap<String, Object>> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		               .showImageForEmptyUri(R.drawable.load_temp)
		               .showImageOnFail(R.drawable.load_temp)
		               .showStubImage(R.drawable.load_temp)
						.resetViewBeforeLoading(true)
						.cacheOnDisc(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.displayer(new FadeInBitmapDisplayer(300)).build();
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
			convertView = mInflater.inflate(R.layout.item_gridbottom, null);
			listItemView = new ListItemView();
			listItemView.iv_pimg = (ImageView) convertView.findViewById(R.id.iv_gviv);
			listItemView.tv_txt = (TextView) convertView.findViewById(R.id.tv_txt);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// A null map skips binding, so a recycled cell keeps its earlier text and image.
		HashMap<String, Object> map = list.get(position);
		if (map != null) {
			Utils.setText(listItemView.tv_txt,(String) map.get("ItemText"));
			String imgurl = (String) map.get("ItemImage");
			// URLs the cell already shows are not loaded again; an empty URL shows the placeholder.
			if(TextUtils.isEmpty(imgurl)||!imgurl.equals(listItemView.iv_pimg.getTag())){
				imageLoader.displayImage(imgurl, listItemView.iv_pimg,options, null);
			}
			// The tag is updated even for empty URLs, keeping it matched to what the cell now
			// shows.
			listItemView.iv_pimg.setTag(imgurl);
		}
		return convertView;
	}

	/**
	 * Holder for a cell's image and label, filled once per inflated cell.
	 */
	class ListItemView {
		private ImageView iv_pimg;
		private TextView tv_txt;
	}
}
