/*
 * Shows a list of Doctor entries, each row with name, job, description and a head image. The image
 * URL is a fixed base address followed by the doctor's image path. Rows reuse their child views
 * through a ListItemView holder stored in the row tag. The head ImageView's tag keeps the bare
 * path last requested, so rebinding the same doctor does not reload the image.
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
import com.mz.zhaiyong.bean.Doctor;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class DocAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mInflater;
	public List<Doctor> list;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = null;

	public DocAdapter(Context ctx, List<Doctor> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
		imageLoader = ImageLoader.getInstance();
		// Empty or failed loads show the load_temp placeholder, and the view is cleared before
		// each load. Images are cached in memory and on disk, decoded as RGB_565 at 2 bytes per
		// pixel instead of 4, and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp)
				.showImageOnFail(R.drawable.load_temp).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true) 
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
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
			convertView = mInflater.inflate(R.layout.item_doc, null);
			listItemView = new ListItemView();
			listItemView.iv_headimg = (ImageView) convertView.findViewById(R.id.iv_docimg);
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.tv_docpname);
			listItemView.tv_job = (TextView) convertView.findViewById(R.id.tv_docjob);
			listItemView.tv_desc = (TextView) convertView.findViewById(R.id.tv_docdesc);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// A null entry skips the binding, so a recycled row keeps the previous doctor's data.
		Doctor bean = list.get(position);
		if (bean != null) {
			Utils.setText(listItemView.tv_name,bean.getName());
			Utils.setText(listItemView.tv_job, bean.getJob());
			Utils.setText(listItemView.tv_desc, bean.getDesc());
			// getHeadimg must not be null here, since equals is called on it. The comparison uses
			// the bare path, not the full URL built below.
			if(!bean.getHeadimg().equals(listItemView.iv_headimg.getTag())){
				// The full URL is the base address followed by the stored path; a path of
				// "a/b.jpg" is appended directly after the base's trailing slash.
				imageLoader.displayImage("https://api.shop.example/"+bean.getHeadimg(), listItemView.iv_headimg,options, null);
			}
			// Storing the bare path keeps it comparable with the check above on the next bind.
			listItemView.iv_headimg.setTag(bean.getHeadimg());
		}
		return convertView;
	}

	/**
	 * Per-row holder of child views, created once when the row is inflated.
	 */
	class ListItemView {
		private TextView tv_name;
		private ImageView iv_headimg;
		private TextView tv_job;
		private TextView tv_desc;
	}

}
