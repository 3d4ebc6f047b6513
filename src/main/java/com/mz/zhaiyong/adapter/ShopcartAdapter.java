/*
 * Shows shopping-cart goods with checkboxes and delete buttons, recording which rows are checked
 * in the public state map keyed by position. Each checkbox change updates state and broadcasts an
 * "updateCart" intent carrying the flag and index. Deleting runs DeleteTask, which calls the
 * server and removes the item. It then shifts the later checked positions down by one to follow
 * the list, broadcasts an unchecked update for the removed index and redraws. The same listData
 * instance passed in or set is mutated in place.
 */
package com.mz.zhaiyong.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.BaseActivity;
import com.mz.zhaiyong.bean.Goods;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShopcartAdapter extends BaseAdapter {

	Context context;
	ArrayList<Goods> listData;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ProgressDialog progressDialog;
	/**
	 * Maps a position to true when that row is checked; unchecked rows have no key, and false is
	 * never stored.
	 */
	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	public ShopcartAdapter(Context context, ArrayList<Goods> listData) {
		this.context = context;
		this.listData = listData;
		mInflater = LayoutInflater.from(context);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.load_temp) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_temp) // 设置图片加载/解码过程中错误时候显示的图片
				.showStubImage(R.drawable.load_temp).resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)// 进行图片的拉伸
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)) // 设置图片渐显的时间
				.build(); // 构建完成
	}

	public ArrayList<Goods> getListData() {
		return listData;
	}

	public void setListData(ArrayList<Goods> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		// There is no null guard here, so listData must be non-null whenever the list is drawn.
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = mInflater.inflate(R.layout.item_shopcart, null);
			listItemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_cartimg);
			listItemView.ib_delete = (ImageButton) convertView.findViewById(R.id.btn_delete);
			listItemView.Name = (TextView) convertView.findViewById(R.id.tv_cartname);
			listItemView.prace = (TextView) convertView.findViewById(R.id.tv_shaopcartprace);
			listItemView.tv_quqlity = (TextView) convertView.findViewById(R.id.tv_quqlity);
			listItemView.cb_box = (CheckBox) convertView.findViewById(R.id.cb_selected);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// The listener is replaced on every bind so that it records and broadcasts this row's
		// position.
		listItemView.cb_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					state.put(position, isChecked);
				} else {
					state.remove(position);
				}
				Intent intent = new Intent("updateCart");
				intent.putExtra("flag", isChecked);
				intent.putExtra("index", position);
				context.sendBroadcast(intent);
			}
		});

		// setChecked notifies only when the value changes. The listener for this position is
		// already attached, so restoring a recycled box whose state differs fires it with this
		// position, rewrites the same state and sends a broadcast.
		listItemView.cb_box.setChecked((state.get(position) == null ? false : true));

		Goods good = listData.get(position);
		if (good != null) {
			// The image loads when the view has no tag yet, when the image path is null, or when
			// the path differs from the tag. The path is appended to a fixed base, so a null path
			// still triggers a load.
			if (listItemView.iv_pic.getTag() == null || good.getShopimg() == null || !good.getShopimg().equals(listItemView.iv_pic.getTag())) {

				imageLoader.displayImage("https://api.app.example/" + good.getShopimg(), listItemView.iv_pic, options,
						null);
			}
			// The tag is stored after the check so the next bind of this view can skip an
			// unchanged image.
			listItemView.iv_pic.setTag(good.getShopimg());
			Utils.setText(listItemView.Name, good.getName());
			Utils.setText(listItemView.prace, "￥：" + good.getNow_price());
			Utils.setText(listItemView.tv_quqlity, "x" + good.getNum());
		}

		// The listener is rebound on each call so the delete targets the position this row now
		// shows.
		listItemView.ib_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DeleteTask(position).execute();

			}
		});

		return convertView;
	}

	class ListItemView {
		/** 图片 **/
		private ImageView iv_pic;
		/** 删除 **/
		private ImageButton ib_delete;
		private TextView Name;
		/** 单价钱 **/
		private TextView prace;
		/** x数量 **/
		private TextView tv_quqlity;
		private CheckBox cb_box;
	}

	/**
	 * It mirrors the address DeleteTask: the dialog opens in the constructor and the result is
	 * handled on the UI thread. Unlike it, a successful delete also shifts the checked state and
	 * broadcasts.
	 */
	public class DeleteTask extends AsyncTask<String, Integer, String> {
		private int index;
		private ProgressDialog dialog;

		public DeleteTask(int index) {
			this.index = index;
			dialog = new ProgressDialog(context);
			dialog.setMessage("正在删除");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			if (NetUtil.isCheckNet(context)) {
				NetRequestConstant nrc = new NetRequestConstant();
				nrc.setType(BaseActivity.HttpRequestType.GET);
				nrc.requestUrl = "https://api.app.example/index.php";
				nrc.context = context;
				Map<String, Object> map = new HashMap<String, Object>();
				String usertoken = Utils.getUserToken(context);
				String userId = Utils.getUserId(context);
				String timestamp = (System.currentTimeMillis() / 1000L) + "";
				// Same signing scheme as the address delete: MD5 of token, timestamp in seconds
				// and user id joined.
				String apiSign = Utils.md5(usertoken + timestamp + userId);
				map.put("app", "api");
				map.put("act", "delCartGoods");
				map.put("user_id", userId);
				map.put("cartid", listData.get(index).getId());
				map.put("user_token", usertoken);
				map.put("api_sign", apiSign);
				map.put("timestamp", timestamp);
				nrc.map = map;
				// This request is sent with httpGet.
				res = NetUtil.httpGet(nrc);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String res) {
			// The dialog is dismissed first, so it closes whatever the outcome.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (res != null) {

				JSONObject obj = Utils.parseFromJson(res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					listData.remove(index);
					// 选中状态按位置记录：删除后其后各行上移一位
					state.remove(index);
					// listData already has its new size, so this loop moves every later mark down
					// one place. With checked {1,3,4} and five items, deleting index 1 leaves
					// {3,4}; then i=2 moves 3 to 2 and i=3 moves 4 to 3, giving {2,3}.
					for (int i = index; i < listData.size(); i++) {
						if (state.remove(i + 1) != null) {
							state.put(i, true);
						}
					}
					// The removed index is broadcast as unchecked so the receiver drops it.
					Intent intent = new Intent("updateCart");
					intent.putExtra("flag", false);
					intent.putExtra("index", index);
					context.sendBroadcast(intent);
					// The redraw comes after state is rewritten, so the rebound checkboxes read
					// the shifted marks.
					ShopcartAdapter.this.notifyDataSetChanged();
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
