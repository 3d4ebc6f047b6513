/*
 * Shows a list of option strings and marks one of them as selected. The index field holds the
 * selected position. updateIndex changes it and asks the list to redraw, and getView colors that
 * row yellow and shows its marker icon. Every other row is black with the icon hidden.
 */
package com.mz.zhaiyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.pub.Utils;

import java.util.List;

public class DateShopMenuAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context ctx;
    /**
     * Position of the highlighted row; a value that matches no position highlights none.
     */
    int index;
    class ListItemView{
        private ImageView iv_sxic;
        private TextView tv_pxname;
    }

    public List<String> list;

    public DateShopMenuAdapter(Context ctx, List<String> list,int index){
        this.ctx=ctx;
        this.list=list;
        this.index=index;
        mInflater=LayoutInflater.from(ctx);
    }
    public void updateIndex(int index) {
        this.index = index;
        // Triggers a rebind of the visible rows so the old highlight clears and the new one
        // appears.
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView holder=null;
        // A new row is inflated only when none is recycled. A reused row takes its holder from the
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dateshopmenu, null);
            holder = new ListItemView();
            holder.iv_sxic=(ImageView)convertView.findViewById(R.id.iv_sxic);
            holder.tv_pxname=(TextView)convertView.findViewById(R.id.tv_pxname);
            convertView.setTag(holder);
        } else {
            holder = (ListItemView) convertView.getTag();
        }
        // Both branches set the color and the icon visibility, so a recycled row never keeps a
        // highlight from its earlier position. INVISIBLE keeps the icon's space so the text does
        // not shift.
        if (position == index) {
            holder.tv_pxname.setTextColor(ctx.getResources().getColor(R.color.title_yellow));
            holder.iv_sxic.setVisibility(View.VISIBLE);
        } else {
            holder.tv_pxname.setTextColor(ctx.getResources().getColor(R.color.black));
            holder.iv_sxic.setVisibility(View.INVISIBLE);

        }
        Utils.setText(holder.tv_pxname,list.get(position));
        return convertView;
    }
}
