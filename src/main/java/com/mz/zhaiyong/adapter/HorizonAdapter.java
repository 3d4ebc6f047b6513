/*
 * Feeds a list view with Goods rows, each showing a name, an "x"-prefixed count and a remote
 * picture loaded through the shared ImageLoader singleton. getView inflates horizontal_list_item
 * only for a new view, caches its child views in a ListItemView holder stored as the view's tag,
 * and reuses that holder on later calls. The ImageView's own tag remembers which image path it
 * last showed, so a recycled row bound again to the same goods skips a reload and its fade-in.
 * Callers that change the public list must notify the adapter themselves.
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
import com.mz.zhaiyong.bean.Goods;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class HorizonAdapter extends BaseAdapter {

	private Context ctx;
	public List<Goods> list;
	private LayoutInflater mInflater;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;

	public HorizonAdapter(Context context, List<Goods> list) {
		this.ctx = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		// One options object serves every row; resetViewBeforeLoading clears a recycled row's
		// image before its new load so it never briefly shows the previous picture, and RGB_565
		// uses two bytes per pixel instead of four.
		this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.load_temp) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_temp) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(300)) // 是否图片加载好后渐入的动画时间
				.build(); // 构建完成

	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return (list == null) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
			listItemView = new ListItemView();
			listItemView.tv_name = (TextView) convertView.findViewById(R.id.text_list_item);
			listItemView.text_list_count = (TextView) convertView.findViewById(R.id.text_list_count);
			listItemView.iv_img = (ImageView) convertView.findViewById(R.id.img_list_item);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Goods bean = list.get(position);
		if (bean != null) {
			Utils.setText(listItemView.tv_name, bean.getName());
			Utils.setText(listItemView.text_list_count, "x" + bean.getNum());
			// Loads only when the path differs from the tag left by the last bind; a null path
			// always passes this test, so it is requested on every bind.
			if (bean.getShopimg() == null || !bean.getShopimg().equals(listItemView.iv_img.getTag())) {
				imageLoader.displayImage("https://api.shop.example/" + bean.getShopimg(), listItemView.iv_img, options,
						null);
			}
			// Recorded after the load decision so the next bind of this view compares against the
			// path just requested.
			listItemView.iv_img.setTag(bean.getShopimg());
		}

		return convertView;
	}

	class ListItemView {
		private ImageView iv_img; // 商品图片
		private TextView tv_name;// 商品名字
		private TextView text_list_count;//商品数量
	}
}
