/*
 * Binds a list of WmOrderBean to order rows that show the store logo, store name, order time,
 * amount, a status button and a horizontal strip of goods. getView chooses the button's behaviour
 * from the order's status code. Code "40" opens WmForCommon with the whole bean. Code "11" opens a
 * reason dialog through showDialog, which starts a CancleTask. The task posts the cancel request
 * off the UI thread, then on success edits the same bean in the shared list and calls
 * notifyDataSetChanged, so the next getView pass redraws the row with its new status.
 */
package com.mz.zhaiyong.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.BaseActivity;
import com.mz.zhaiyong.activity.WmForCommon;
import com.mz.zhaiyong.bean.WmOrderBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.pub.Utils;
import com.mz.zhaiyong.view.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WmOrderlistAdapter extends BaseAdapter {
	private Context ctx;
	/**
	 * Shared with the caller, and read by position from both getView and CancleTask; any change
	 * made from outside must be followed by notifyDataSetChanged for the rows to match.
	 */
	public List<WmOrderBean> list;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = null;

	public WmOrderlistAdapter(Context ctx, List<WmOrderBean> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
		imageLoader = ImageLoader.getInstance();

		// The load_temp placeholder covers an empty URI and a failed load. The view is reset
		// before each load so a recycled row never briefly shows another store's logo. Bitmaps are
		// cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4 for
		// ARGB_8888), and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp)
				.showImageOnFail(R.drawable.load_temp).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows instead of failing.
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
		// View-holder pattern: child views are looked up once per inflated row and kept in the
		// tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_wmorderlist, null);
			listItemView = new ListItemView();
			listItemView.iv_wmorderlogoimg = (ImageView) convertView
					.findViewById(R.id.iv_wmorderlogoimg);
			listItemView.tv_wmorderitemname = (TextView) convertView
					.findViewById(R.id.tv_wmorderitemname);
			listItemView.tv_wmordertime = (TextView) convertView
					.findViewById(R.id.tv_wmordertime);
			listItemView.tv_wmordertotal = (TextView) convertView
					.findViewById(R.id.tv_wmordertotal);
			listItemView.btn_status = (Button) convertView
					.findViewById(R.id.btn_wmorderstatus);

			listItemView.order_horizon_listview = (HorizontalListView) convertView
					.findViewById(R.id.order_horizon_listview);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final WmOrderBean bean = list.get(position);

		if (bean != null) {

			// The amount is shown as returned, with only the yuan sign added in front, e.g. 12.5
			// becomes "￥12.5".
			Utils.setText(listItemView.tv_wmordertotal, "￥" + bean.getAmount());
			Utils.setText(listItemView.tv_wmordertime, bean.getAdd_time());
			Utils.setText(listItemView.tv_wmorderitemname, bean.getStore_name());
			// The server status text is the default label; the "11" branch below replaces it with
			// the cancel-order label.
			listItemView.btn_status.setText(bean.getStutas());

			// The ImageView tag holds the logo URL last requested for it, so a recycled view
			// already showing this store's logo is not loaded again, which would blank and fade
			// it.
			if (!bean.getStore_logo().equals(
					listItemView.iv_wmorderlogoimg.getTag())) {
				imageLoader.displayImage(bean.getStore_logo(),
						listItemView.iv_wmorderlogoimg, options, null);
			}
			listItemView.iv_wmorderlogoimg.setTag(bean.getStore_logo());

			// A new goods adapter is built on every bind, so the strip always shows this order's
			// goods list, even in a recycled row.
			WmOrderlistHorAdapter adapter = new WmOrderlistHorAdapter(ctx,
					bean.getGoodslist());
			listItemView.order_horizon_listview.setAdapter(adapter);
			
			final int index = position;
			if (bean.getStatus_code().equals("40")) {
				listItemView.btn_status.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx, WmForCommon.class);
						intent.putExtra("WmOrderBean", bean);
						ctx.startActivity(intent);
					}
				});
			}else if(bean.getStatus_code().equals("11")){
				listItemView.btn_status.setText("取消订单");
				listItemView.btn_status.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						showDialog(index);
					}
				});
			}else{
				// Clearing the listener is required because a recycled row may still hold the
				// click handler of an earlier "40" or "11" order.
				listItemView.btn_status.setOnClickListener(null);
			}
		}
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row; stored as the row's tag.
	 */
	class ListItemView {

		// 商家logo
		private ImageView iv_wmorderlogoimg;
		// 商家获商品名字
		private TextView tv_wmorderitemname;
		// 下单时间
		private TextView tv_wmordertime;
		// 总共多少钱
		private TextView tv_wmordertotal;

		private Button btn_status;

		private HorizontalListView order_horizon_listview;
	}

	
	/**
	 * Shows a dialog with a free-text field. A trimmed, non-empty reason starts a CancleTask for
	 * the order at index. An empty one only shows a toast and sends nothing, and the negative
	 * button just closes the dialog.
	 */
	public void showDialog(final int index) {
		
		
		final EditText et = new EditText(ctx);  
		  
		new AlertDialog.Builder(ctx).setTitle("请输入取消原因").setIcon(  
		        android.R.drawable.ic_dialog_info).setView(et)  
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		  
		  
		            public void onClick(DialogInterface dialog, int which) {  
		                //按下确定键后的事件  
		                String remark=et.getText().toString().trim();
		                if(!TextUtils.isEmpty(remark)){
		                	new CancleTask(index,remark).execute();
		                }else{
		                	Toast.makeText(ctx, "请输入退订原因", Toast.LENGTH_SHORT).show();
		                }
		            }  
		        }).setNegativeButton("取消", null).show();  
		
		
	}
	/**
	 * Cancels one order on the server. The constructor shows the progress dialog, so it must be
	 * created on the UI thread; execute() parameters are ignored.
	 */
	public class CancleTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog dialog;
		private int index;
		private String remark;

		public CancleTask(int index, String remark) {
			this.index = index;
			this.remark = remark;
			dialog = new ProgressDialog(ctx);
			dialog.setMessage("正在取消");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			// With no network the request is skipped and res stays null, which onPostExecute
			// reports as a failure toast.
			if (NetUtil.isCheckNet(ctx)) {
				NetRequestConstant nrc = new NetRequestConstant();
				nrc.setType(BaseActivity.HttpRequestType.POST);
				nrc.requestUrl = "https://api.order-service.example/index.php";
				nrc.context = ctx;
				Map<String, Object> map = new HashMap<String, Object>();

				String usertoken = Utils.getUserToken(ctx);
				String userId = Utils.getUserId(ctx);
				// Seconds since the epoch as a string, e.g. 1234567 ms gives "1234".
				String timestamp = System.currentTimeMillis() / 1000 + "";
				// The signature is the MD5 of token, timestamp and user id joined in that order;
				// the same timestamp is sent alongside it.
				String apiSign = Utils.md5(usertoken + timestamp + userId);
				map.put("app", "kcapi");
				map.put("service", "post.cancelOrder");
				map.put("user_id", userId);
				map.put("cancel_reason", remark);
				// The order is read from the list at execution time, so it is whatever item sits
				// at index when the task runs.
				map.put("order_id", list.get(index).getOrder_sn());

				map.put("user_token", usertoken);
				map.put("api_sign", apiSign);
				map.put("timestamp", timestamp);
				nrc.map = map;

				res = NetUtil.httpPost(nrc);
			}

			return res;
		}

		@Override
		protected void onPostExecute(String res) {

			// The progress dialog is closed first, before any result toast or list refresh.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			if (res != null) {

				JSONObject obj = Utils.parseFromJson(res);
				String result = Utils.getJsonString(obj, "done");
				// Only a "done" value of "true" or "false" is acted on; any other value, or a
				// missing key, closes the dialog and shows nothing.
				if (result != null && result.equals("true")) {

					WmOrderBean order = list.get(index);
					// Setting code "0" sends the row to the final else branch of getView on
					// redraw, which removes the button's click handler.
					order.setStutas("已取消");
					order.setStatus_code("0");
					notifyDataSetChanged();

				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}

			} else {
				// Reached both on a failed request and when there was no network.
				Toast.makeText(ctx, "删除失败", Toast.LENGTH_SHORT).show();
			}

		}
	}
	
}
