/*
 * Lists the users who signed up for a date, one row per map. Each map is read by key: user_name,
 * gender, file_path and user_id. Rows reuse recycled views through a ListItemView holder stored in
 * the row's tag, and avatars load through the shared ImageLoader with options built once in the
 * constructor. The talk button starts a RongIM private chat with the row's user.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.rong.imkit.RongIM;

import java.util.List;
import java.util.Map;

public class DateEnrollAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    class ListItemView {
        private CircleImageView iv_userimg;
        private ImageView iv_sex;
        private TextView tv_name;
        private Button btn_talk;
    }

    /**
     * Each entry is a string map, not a bean. Missing keys come back as null from map.get.
     */
    public List<Map<String, String>> list;
    private Context ctx;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = null;

    public DateEnrollAdapter(Context context, List<Map<String, String>> list) {
        this.ctx = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // One options object shared by every avatar load. Since it resets the view before loading,
        // getView avoids reloading a URL the view already shows.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.load_temp)
                        // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.load_temp)
                        // 加载失败时显示的图片
                .showStubImage(R.drawable.load_temp)
                        // 设置图片在下载期间显示的图片
                .resetViewBeforeLoading(true)
                        // 设置图片在加载前是否重置、复位
                .imageScaleType(ImageScaleType.EXACTLY)
                        //设置图片缩放类型
                .cacheInMemory(true)  //默认为false  设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)  //默认为false  设置下载的图片是否缓存在SD卡中

                .bitmapConfig(Bitmap.Config.RGB_565)
                        //默认为ARGB_8888
                .displayer(new FadeInBitmapDisplayer(300))
                        // 图片淡入显示,动画300毫秒
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row in that case.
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
        ListItemView holder = null;
        // Inflate and look up the four children only for a new row. A recycled row returns its
        // cached holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dateenrolllist, null);
            holder = new ListItemView();
            holder.iv_userimg = (CircleImageView) convertView
                    .findViewById(R.id.iv_img);
            holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.btn_talk = (Button) convertView.findViewById(R.id.btn_talk);
            convertView.setTag(holder);
        } else {
            holder = (ListItemView) convertView.getTag();
        }
        final Map<String, String> map = list.get(position);
        if (map != null) {
            Utils.setText(holder.tv_name, map.get("user_name"));
            // Only the string "1" picks the male icon; any other gender value shows the female
            // icon.
            if (map.get("gender").equals("1")) {
                holder.iv_sex.setBackgroundResource(R.drawable.sex_man);
            } else {
                holder.iv_sex.setBackgroundResource(R.drawable.sex_women);
            }
            // Load when the URL is empty (the placeholder) or differs from the one tagged on this
            // view. Reused rows with the same picture are then not reloaded.
            if (TextUtils.isEmpty(map.get("file_path"))
                    || !map.get("file_path").equals(
                    holder.iv_userimg.getTag())) {
                imageLoader.displayImage(map.get("file_path"),
                        holder.iv_userimg, options, null);
            }
            // The listener is replaced on each bind and captures this row's map, so a reused
            // button always chats with the user now shown.
            holder.btn_talk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user id is read when the button is tapped, from the map captured at bind
                    // time, and passed to startPrivateChat with "msg" as the third argument.
                    String userId = map.get("user_id");
                    RongIM.getInstance().startPrivateChat(ctx, userId, "msg");
                }
            });
            // Set after the load decision so that the next bind of this view compares against this
            // URL.
            holder.iv_userimg.setTag(map.get("file_path"));
        }
        return convertView;
    }
}
