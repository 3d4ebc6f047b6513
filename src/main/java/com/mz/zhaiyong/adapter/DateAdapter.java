/*
 * Turns a list of Date beans into rows of a list view: each row shows the poster's name, sex icon,
 * distance, pay style, date type, shop and description, plus view, comment and sign-up counts.
 * getView inflates item_datelist only when no recycled view is offered, and keeps the looked-up
 * child views in a ListItemView holder stored as the row's tag. It maps code strings to labels,
 * colors and icons, and loads two pictures through the shared ImageLoader with one
 * DisplayImageOptions built in the constructor. Tapping the shop picture opens
 * DateShopDetailActivity for that row's shop id.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.DateShopDetailActivity;
import com.mz.zhaiyong.bean.Date;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class DateAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    class ListItemView{
        private CircleImageView iv_userimg;
        private ImageView iv_sex;
        private TextView tv_name;
        private TextView tv_xz;
        private TextView tv_distance;
        private TextView tv_paytype;
        private ImageView iv_datetype;
        private TextView tv_datetype;
        private TextView tv_dateshopname;
        private TextView tv_datedes;
        private ImageView iv_shopimg;
        private TextView tv_looksnum;
        private TextView tv_commonnum;
        private TextView tv_bmnum;
    }
    /**
     * Held by reference, not copied, so getCount and getView always read the caller's current
     * list.
     */
    public List<Date> list;
    private Context ctx;
    private DisplayImageOptions options;
    /**
     * The library-wide singleton, fetched once in the constructor and used for both pictures in
     * every row.
     */
    private ImageLoader imageLoader = null;
    public DateAdapter(Context context,List<Date> list){
        this.ctx=context;
        this.list=list;
        mInflater = LayoutInflater.from(context);
        imageLoader=ImageLoader.getInstance();
        // Built once and shared by every load. Because resetViewBeforeLoading clears the view
        // before each load, getView skips loads whose URL is already on the view. RGB_565 stores 2
        // bytes per pixel against 4 for the default.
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
        // A null list gives zero rows, so the list view never calls getView and the unguarded
        // list.get there is not reached.
        return list ==null?0: list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null?null: list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView holder=null;
        // No recycled view: inflate a new row and look up its children once. A reused row gets the
        // holder back from its tag instead of calling findViewById again.
        if (convertView ==null){
            convertView= mInflater.inflate(R.layout.item_datelist,null);
            holder=new ListItemView();
            holder.iv_userimg=(CircleImageView)convertView.findViewById(R.id.iv_img);
            holder.iv_sex=(ImageView)convertView.findViewById(R.id.iv_sex);
            holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            holder.tv_xz=(TextView)convertView.findViewById(R.id.tv_xz);
            holder.tv_distance=(TextView)convertView.findViewById(R.id.tv_distance);
            holder.tv_paytype=(TextView)convertView.findViewById(R.id.tv_paytype);
            holder.iv_datetype=(ImageView)convertView.findViewById(R.id.iv_datetype);
            holder.tv_datetype=(TextView)convertView.findViewById(R.id.tv_datetype);
            holder.tv_dateshopname=(TextView)convertView.findViewById(R.id.tv_dateshopname);
            holder.tv_datedes=(TextView)convertView.findViewById(R.id.tv_datedes);
            holder.iv_shopimg=(ImageView)convertView.findViewById(R.id.iv_shopname);
            holder.tv_looksnum=(TextView)convertView.findViewById(R.id.tv_looksnum);
            holder.tv_commonnum=(TextView)convertView.findViewById(R.id.tv_commonnum);
            holder.tv_bmnum=(TextView)convertView.findViewById(R.id.tv_bmnum);
            // The row's own tag holds the holder, while the two image views use their own tags to
            // hold the URL they last showed.
            convertView.setTag(holder);
        }else {
            holder=(ListItemView)convertView.getTag();
        }
        final Date bean=list.get(position);
        if (bean!=null){

            Utils.setText(holder.tv_name, bean.getNickname());
            int dis = bean.getDistance();
            // Under 1000 the value is shown in metres. From 1000 up, integer division gives whole
            // kilometres, so 1850 shows "1千米" and 999 shows "999米".
            if(dis<1000){
                Utils.setText(holder.tv_distance, dis+"米");
            }else if(dis>=1000){
                Utils.setText(holder.tv_distance,(dis/1000)+"千米");
            }
            // Only "1" selects the male icon; every other value, empty included, gets the female
            // icon.
            if(bean.getSex().equals("1")){
                holder.iv_sex.setBackgroundResource(R.drawable.sex_man);
            }else {
                holder.iv_sex.setBackgroundResource(R.drawable.sex_women);
            }
            String str_paytype=null;
            // Pay-style codes "0", "1" and "2" each pick a label and a text color: blue, orange
            // and green.
            if(bean.getPaystyle().equals("0")){
                str_paytype="我买单";
                holder.tv_paytype.setTextColor(ctx.getResources().getColor(R.color.blue));
            }else if(bean.getPaystyle().equals("1")){
                str_paytype="求请客";
                holder.tv_paytype.setTextColor(ctx.getResources().getColor(R.color.orange));
            }else if(bean.getPaystyle().equals("2")){
                str_paytype="AA";
                holder.tv_paytype.setTextColor(ctx.getResources().getColor(R.color.green));
            }
            Utils.setText(holder.tv_paytype,str_paytype);
            String str_yue=null;
            // Date-type codes "0" to "3" pick a label and an icon: eating, movie, singing and
            // sports.
            if(bean.getDateType().equals("0")){
                str_yue="约人吃饭";
                holder.iv_datetype.setBackgroundResource(R.drawable.iv_eatp);
            }else if(bean.getDateType().equals("1")){
                str_yue="约人看电影";
                holder.iv_datetype.setBackgroundResource(R.drawable.iv_moviep);
            }else if(bean.getDateType().equals("2")){
                str_yue="约人唱歌";
                holder.iv_datetype.setBackgroundResource(R.drawable.iv_ktvp);
            }else if(bean.getDateType().equals("3")){
                str_yue="约人运动";
                holder.iv_datetype.setBackgroundResource(R.drawable.iv_sportp);
            }
            Utils.setText(holder.tv_datetype, str_yue);
            Utils.setText(holder.tv_dateshopname, bean.getShopName());
            Utils.setText(holder.tv_datedes,bean.getDateDec());
            // The three counts are appended to their fixed suffixes; for example, a look count of
            // 12 shows "12人看过".
            Utils.setText(holder.tv_looksnum,bean.getLookNum()+"人看过");
            Utils.setText(holder.tv_commonnum,bean.getCommonNum()+"人评论");
            Utils.setText(holder.tv_bmnum,bean.getBmNum()+"人报名");
            // Skip the load when the view's tag already holds this URL, so a recycled row showing
            // the same picture is not reset and faded in again. An empty URL shows the placeholder.
            if(TextUtils.isEmpty(bean.getUserimg())||!bean.getUserimg().equals(holder.iv_userimg.getTag())){
                imageLoader.displayImage(bean.getUserimg(),holder.iv_userimg, options, null);
            }
            // The tag is written even when the load was skipped, so the next bind of this view
            // compares against this row's URL.
            holder.iv_userimg.setTag(bean.getUserimg());
            // Same URL check for the shop picture, using the shop image view's own tag.
            if (TextUtils.isEmpty(bean.getDateImg())||!bean.getDateImg().equals(holder.iv_shopimg.getTag())){
                imageLoader.displayImage(bean.getDateImg(),holder.iv_shopimg, options, null);
            }
            // A new listener is set on every bind. It captures the final bean, so a recycled view
            // opens the shop of the row it now shows, not of the row it was first built for.
            holder.iv_shopimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, DateShopDetailActivity.class);
                    intent.putExtra("shopId", bean.getShopId());
                    ctx.startActivity(intent);
                }
            });
            // Recorded after the load call, matching the order used for the user picture above.
            holder.iv_shopimg.setTag(bean.getDateImg());


        }
        return convertView;
    }
}
