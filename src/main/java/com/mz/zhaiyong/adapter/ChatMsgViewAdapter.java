/*
 * Feeds a chat-style list from a list of ChatMsgEntity objects. Each entry's boolean msgType picks
 * one of two row layouts: true gives the left-hand layout with a head image, and false gives the
 * right-hand one. getItemViewType and getViewTypeCount report exactly two kinds of row, so a
 * recycled view handed back to getView always has the same layout as the entry it now shows. The
 * looked-up child views are kept in a ViewHolder stored as the row's tag, and the three text
 * fields are refilled on every call.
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
import com.mz.zhaiyong.bean.ChatMsgEntity;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 留言咨询的消息列表：医生的消息(msgType true)在左边，带医生头像；自己的在右边
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * View-type ids must stay within 0..getViewTypeCount()-1, which is why the two values are 0
	 * and 1 against a count of 2.
	 */
	private static final int IMVT_COM_MSG = 0;// 收到的消息
	private static final int IMVT_TO_MSG = 1;// 自己发出的消息

	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;
	/**
	 * Appended to a fixed base address to form the head-image URL, and the same for every
	 * left-hand row.
	 */
	private String headimg;// 医生头像(相对路径)
	/**
	 * Shared by every head-image load: an empty or failed URI shows load_temp, and bitmaps are
	 * cached in memory and on disk, decoded as RGB_565 and scaled EXACTLY.
	 */
	private DisplayImageOptions options;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll, String headimg) {
		this.coll = coll;
		this.headimg = headimg;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.load_temp)
				.showImageOnFail(R.drawable.load_temp).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Only swaps the reference, so the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setColl(List<ChatMsgEntity> coll) {
		this.coll = coll;
	}

	public int getCount() {
		// A null list counts as empty, so no other method is called for any position.
		return (coll == null) ? 0 : coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		// Maps true to 0 (left, received) and false to 1 (right, sent), keeping recycling in step
		// with the layout chosen in getView.
		return coll.get(position).getMsgType() ? IMVT_COM_MSG : IMVT_TO_MSG;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		boolean isComMsg = entity.getMsgType();
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(isComMsg ? R.layout.chatting_item_msg_text_left
					: R.layout.chatting_item_msg_text_right, null);
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.ivHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			convertView.setTag(viewHolder);
			// The head image is requested only when a left row is first inflated. Because every
			// left row shows the same headimg, a recycled left row already holds it.
			if (isComMsg) {
				// 医生头像，地址同医生详情页
				ImageLoader.getInstance().displayImage("https://api.app.example/" + headimg, viewHolder.ivHead, options, null);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Filled on every call, for new and recycled rows alike, so a reused row never keeps the
		// previous entry's text.
		Utils.setText(viewHolder.tvSendTime, entity.getDate());
		Utils.setText(viewHolder.tvUserName, entity.getName());
		Utils.setText(viewHolder.tvContent, entity.getMessage());
		return convertView;
	}

	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public ImageView ivHead;
	}
}
