/*
 * Shows the users who viewed a date, one row per string map read by the keys user_name, gender and
 * file_path. Each row shows a name, a sex icon and a round avatar. Rows reuse recycled views with
 * a ListItemView holder kept in the row's tag. Avatars load through the shared ImageLoader with
 * options built once in the constructor, and the URL last loaded into each avatar view is kept in
 * that view's tag.
 */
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
import com.mz.zhaiyong.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;
import java.util.Map;

public class  DateViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    class ListItemView{
        private CircleImageView iv_userimg;
        private ImageView iv_sex;
        private TextView tv_name;

    }
    /**
     * Kept by reference, so changes to the caller's list are what getCount and getView see.
     */
    public List<Map<String,String>> list;
    private Context ctx;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = null;
    public DateViewAdapter(Context context,List<Map<String,String>> list){
        this.ctx=context;
        this.list=list;
        mInflater = LayoutInflater.from(context);
        imageLoader=ImageLoader.getInstance();
        // Shared by every avatar load. The reset before each load is why getView compares URLs
        // before calling displayImage.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load_temp) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.load_temp) // 加载失败时显示的图片
                .showStubImage(R.drawable.load_temp) // 设置图片在下载期间显示的图片
                .resetViewBeforeLoading(true) // 设置图片在加载前是否重置、复位
                .imageScaleType(ImageScaleType.EXACTLY) //设置图片缩放类型
                .cacheInMemory(true)  //默认为false  设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)  //默认为false  设置下载的图片是否缓存在SD卡中

                .bitmapConfig(Bitmap.Config.RGB_565)   //默认为ARGB_8888
                .displayer(new FadeInBitmapDisplayer(300))  // 图片淡入显示,动画300毫秒
                .build();
    }

    @Override
    public int getCount() {
        // Null is treated as an empty list, which keeps getView from being called.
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
        ListItemView holder=null;
        // A view is inflated only when the list offers none to recycle. Its three children are
        // looked up once and cached in the holder.
        if (convertView ==null){
            convertView= mInflater.inflate(R.layout.item_dateviewlist,null);
            holder=new ListItemView();
            holder.iv_userimg=(CircleImageView)convertView.findViewById(R.id.iv_img);
            holder.iv_sex=(ImageView)convertView.findViewById(R.id.iv_sex);
            holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }else {
            holder=(ListItemView)convertView.getTag();
        }
        // Each position maps to one string map; a null map leaves the row as it was.
        final Map<String,String> map=list.get(position);
        if(map!=null){
            Utils.setText(holder.tv_name,map.get("user_name"));
            // The gender string "1" picks the male icon; any other value picks the female icon.
            if(map.get("gender").equals("1")){
                holder.iv_sex.setBackgroundResource(R.drawable.sex_man);
            }else {
                holder.iv_sex.setBackgroundResource(R.drawable.sex_women);
            }
            // Load when the URL differs from the one tagged on this view; an empty URL shows the
            // placeholder. A recycled row showing the same picture then skips the reset and fade-in.
            if(TextUtils.isEmpty(map.get("file_path"))|| !map.get("file_path").equals(holder.iv_userimg.getTag())){
                imageLoader.displayImage(map.get("file_path"), holder.iv_userimg, options, null);
            }
           // Written after the load decision on every bind, so the next reuse of this view
           // compares against the URL now shown.
           holder.iv_userimg.setTag(map.get("file_path"));
        }
        return convertView;
    }
}
