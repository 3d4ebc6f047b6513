/*
 * Fills a list of date shops, one row per DateShop bean, with the name, region, distance,
 * per-person price, comment count, a star rating and a head picture. Rows reuse recycled views
 * through a ListItemView holder kept in the row's tag. Pictures load through the shared
 * ImageLoader with options built once in the constructor. A load is skipped when the image view's
 * tag already holds the same URL.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.DateShop;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class DateShopAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Kept by reference; getCount and getView read whatever the caller's list holds at that
     * moment.
     */
    public List<DateShop> list;
    private Context ctx;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = null;
    class ListItemView{
        private ImageView iv_img;
        private RatingBar rat;
        private TextView tv_name;
        private TextView tv_rj;
        private TextView regname;
        private TextView tv_commoncount;
        private TextView tv_distance;
    }
    public DateShopAdapter(Context ctx,List<DateShop> list){
        this.ctx=ctx;
        this.list=list;
        mInflater = LayoutInflater.from(ctx);
        imageLoader=ImageLoader.getInstance();
        // No stub image is set here, so during a load the view shows only what the reset leaves,
        // then fades the picture in over 300 ms.
        options= new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load_temp) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.load_temp) // 加载失败时显示的图片
                .resetViewBeforeLoading(true) // 设置图片在加载前是否重置、复位
                .cacheOnDisc(true)  //默认为false  设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY) //设置图片缩放类型
                .cacheInMemory(true)  //默认为false  设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)  //默认为false  设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)   //默认为ARGB_8888
                .displayer(new FadeInBitmapDisplayer(300))  // 图片淡入显示,动画300毫秒
                .build();
    }
    @Override
    public int getCount() {
        return list ==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list ==null?null:list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView holder=null;
        // A new row is inflated only when there is no recycled view to reuse. Its child views are
        // found once and kept in the holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dateshop, null);
            holder = new ListItemView();
            holder.iv_img=(ImageView)convertView.findViewById(R.id.iv_img);
            holder.tv_name=(TextView)convertView.findViewById(R.id.name);
            holder.rat=(RatingBar)convertView.findViewById(R.id.rb_rat);
            holder.tv_rj=(TextView)convertView.findViewById(R.id.tv_rj);
            holder.regname=(TextView)convertView.findViewById(R.id.regname);
            holder.tv_commoncount=(TextView)convertView.findViewById(R.id.tv_commoncount);
            holder.tv_distance=(TextView)convertView.findViewById(R.id.tv_distance);
            convertView.setTag(holder);
        } else {
            holder = (ListItemView) convertView.getTag();
        }
        final DateShop bean=list.get(position);
        if (bean!=null){
            Utils.setText(holder.tv_name, bean.getName());
            Utils.setText(holder.regname, bean.getRegion());
            // The distance is always shown in metres, with no conversion to kilometres; for
            // example, 2400 shows "2400米".
            Utils.setText(holder.tv_distance, bean.getDistance() + "米");
            // The per-person price follows a fixed prefix with a currency sign.
            Utils.setText(holder.tv_rj, "人均¥：" + bean.getRenjun());
            Utils.setText(holder.tv_commoncount, "共有" + bean.getViewCount() + "名网友评论");
            // The star bar is given getLevel directly, with no scaling.
            holder.rat.setRating(bean.getLevel());
            // Reload only when the head URL differs from the one recorded on this view. For
            // example, if the tag holds "a.jpg" and the bean's URL is also "a.jpg", the reset and
            // fade-in are skipped.
            if(!bean.getHeadimg().equals(holder.iv_img.getTag())){
                imageLoader.displayImage(bean.getHeadimg(), holder.iv_img, options, null);
            }
            // The tag is updated on every bind so the comparison above always sees the URL this
            // view last showed.
            holder.iv_img.setTag(bean.getHeadimg());
        }
        return convertView;
    }
}
