/*
 * Binds the shop's order list to rows showing phone, order time, amount, status text and a
 * horizontal goods strip. Tapping the phone area or any goods item opens WmOrderDetailActivity
 * with that order's order_sign. Only orders with status code "11" show the finish and cancel
 * buttons with their divider. The finish button opens showComplete and then a CompleteTask
 * (service post.sellerFinishOrder); the cancel button opens showDialog and then a CancleTask
 * (post.sellerCancelOrder). On success each task rewrites the item in the shared list, setting the
 * code to "40" or "0", and calls notifyDataSetChanged, so the redrawn row hides both buttons.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.BaseActivity;
import com.mz.zhaiyong.activity.WmOrderDetailActivity;
import com.mz.zhaiyong.bean.WmorderForShop;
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

public class WmOrderlistForShopAdapter extends BaseAdapter {
	private Context ctx;
	/**
	 * Shared with the caller; getView, the click handlers and both tasks all look up orders in it
	 * by position.
	 */
	public List<WmorderForShop> list;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = null;

	public WmOrderlistForShopAdapter(Context ctx, List<WmorderForShop> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
		imageLoader = ImageLoader.getInstance();

		// Same image options as the customer list: load_temp placeholder, reset before load,
		// memory and disk cache, RGB_565 and a 300 ms fade. No image view in this row uses them.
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
		// A null list counts as zero rows.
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
		// Inflate once per row and keep the looked-up child views in the tag for reuse when the
		// row is recycled.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_wmorderlistforshop, null);
			listItemView = new ListItemView();
			listItemView.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_wmorderphone);
			listItemView.tv_wmorderstatusshop_status = (TextView) convertView
					.findViewById(R.id.tv_wmorderstatusshop_statusstr);
			listItemView.tv_wmordertime = (TextView) convertView
					.findViewById(R.id.tv_wmordertimeshop);
			listItemView.tv_wmordertotal = (TextView) convertView
					.findViewById(R.id.tv_wmordertotalshop);
			listItemView.btn_status = (TextView) convertView
					.findViewById(R.id.btn_wmorderstatusshop);
			listItemView.btn_statuscancle = (TextView) convertView
					.findViewById(R.id.btn_wmorderstatusshop_cancle);
			
			listItemView.ll_wmorderphone = (LinearLayout) convertView.findViewById(R.id.ll_wmorderphone1);
			listItemView.iv_divider4 = (ImageView) convertView.findViewById(R.id.iv_divider4);

			listItemView.order_horizon_listview = (HorizontalListView) convertView
					.findViewById(R.id.ordershop_horizon_listview);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final WmorderForShop bean = list.get(position);

		if (bean != null) {
			
			// Amount gets only a yuan sign prefix; time and phone are copied as returned.
			Utils.setText(listItemView.tv_wmordertotal, "￥"+bean.getAmount());
			Utils.setText(listItemView.tv_wmordertime, bean.getTime());
			Utils.setText(listItemView.tv_phone, bean.getPhone());
			// The status text is prefixed with its label, so it changes whenever status_str is
			// updated by a task.
			listItemView.tv_wmorderstatusshop_status.setText("订单状态："
					+ bean.getStatus_str());

			WmOrderlistHorAdapter adapter = new WmOrderlistHorAdapter(ctx,
					bean.getGoodslist());
			listItemView.order_horizon_listview.setAdapter(adapter);
			// Keeps the goods strip from taking focus, by touch or by key, from the row it sits
			// in.
			listItemView.order_horizon_listview.setFocusable(false);
			listItemView.order_horizon_listview.setFocusableInTouchMode(false);
			
			
			
			
			final int index = position;
			// The handler reads the list again at click time, so it opens whatever order is at
			// this position when tapped.
			listItemView.ll_wmorderphone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ctx, WmOrderDetailActivity.class);
					intent.putExtra("order_sign", list.get(index).getOrder_sign());
					ctx.startActivity(intent);
					
				}
			});
			
			//打开订单详情
			listItemView.order_horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// The inner position is the tapped goods item and is not used; every goods item of
				// a row opens the same order's detail.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(ctx, WmOrderDetailActivity.class);
					intent.putExtra("order_sign", list.get(index).getOrder_sign());
					ctx.startActivity(intent);
					
				}
			});

			// Status "11" is the only case that shows the action buttons; both buttons get fresh
			// listeners on every bind.
			if (bean.getStatus_code().equals("11")) {
				listItemView.btn_status.setVisibility(View.VISIBLE);
				listItemView.btn_statuscancle.setVisibility(View.VISIBLE);
				listItemView.iv_divider4.setVisibility(View.VISIBLE);
				listItemView.btn_statuscancle.setText("取消订单");
				listItemView.btn_statuscancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showDialog(index);
					}
				});
				listItemView.btn_status.setText("完成");

				listItemView.btn_status.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showComplete(index);
					}
				});
			} else {
				// Hides the buttons and divider and drops their listeners, so a recycled row that
				// last showed an "11" order keeps no handlers.
				listItemView.btn_statuscancle.setVisibility(View.GONE);
				listItemView.btn_status.setVisibility(View.GONE);
				listItemView.iv_divider4.setVisibility(View.GONE);
				listItemView.btn_status.setOnClickListener(null);
				listItemView.btn_statuscancle.setOnClickListener(null);
			}
		}
		return convertView;
	}

	class ListItemView {

		// 联系电话
		private TextView tv_phone;
		// 下单时间
		private TextView tv_wmordertime;
		// 总共多少钱
		private TextView tv_wmordertotal;
		// 订单状态
		private TextView tv_wmorderstatusshop_status;

		private TextView btn_status;
		private TextView btn_statuscancle;
		private ImageView iv_divider4;
		private LinearLayout ll_wmorderphone;

		private HorizontalListView order_horizon_listview;
	}

	/**
	 * Asks for a cancel reason. Only a trimmed, non-empty value starts a CancleTask; otherwise a
	 * toast is shown and nothing is sent.
	 */
	public void showDialog(final int index) {

		final EditText et = new EditText(ctx);

		new AlertDialog.Builder(ctx).setTitle("请输入取消原因").setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// 按下确定键后的事件
						String remark = et.getText().toString().trim();
						if (!TextUtils.isEmpty(remark)) {
							new CancleTask(index, remark).execute();
						} else {
							Toast.makeText(ctx, "请输入退订原因", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("取消", null).show();
	}


/**
 * 完成商家订单
 * @param index
 */
	public void showComplete(final int index) {

		// A plain confirmation with no input; the positive button starts a CompleteTask, and the
		// negative button only closes the dialog.
		new AlertDialog.Builder(ctx).setTitle("您确认订单已完成？").setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// 按下确定键后的事件

						new CompleteTask(index).execute();
					}
				}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * 完成任务
	 */

	public class CompleteTask extends AsyncTask<String, Integer, String> {
		/**
		 * Shown from the constructor, so the task must be built on the UI thread; it is dismissed
		 * in onPostExecute.
		 */
		private ProgressDialog dialog;
		private int index;

		public CompleteTask(int index) {
			this.index = index;
			dialog = new ProgressDialog(ctx);
			dialog.setMessage("正在提交数据");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			// When there is no network the request is skipped and a null result reaches
			// onPostExecute.
			if (NetUtil.isCheckNet(ctx)) {
				NetRequestConstant nrc = new NetRequestConstant();
				nrc.setType(BaseActivity.HttpRequestType.POST);
				nrc.requestUrl = "https://api.order-service.example/index.php";
				nrc.context = ctx;
				Map<String, Object> map = new HashMap<String, Object>();

				String usertoken = Utils.getUserToken(ctx);
				String userId = Utils.getUserId(ctx);
				String timestamp = System.currentTimeMillis() / 1000 + "";
				// MD5 of token, seconds timestamp and user id concatenated in that order; e.g.
				// 1234567 ms gives timestamp "1234".
				String apiSign = Utils.md5(usertoken + timestamp + userId);
				map.put("app", "kcapi");
				map.put("service", "post.sellerFinishOrder");
				map.put("user_id", userId);
				// The server's order_sn takes the item's order_sign, read from the list when the
				// task runs.
				map.put("order_sn", list.get(index).getOrder_sign());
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

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			if (res != null) {

				JSONObject obj = Utils.parseFromJson(res);
				String result = Utils.getJsonString(obj, "done");
				// Only "true" updates the row, and "false" shows the server message or a fallback;
				// any other value shows nothing.
				if (result != null && result.equals("true")) {

					//更新数据
					WmorderForShop model=list.get(index);
					model.setStatus_str("已完成");
					// Any code other than "11" makes getView hide both buttons on the next redraw.
					model.setStatus_code("40");
					notifyDataSetChanged();

				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					Toast.makeText(ctx, msg,Toast.LENGTH_SHORT).show();
				}

			} else {
				// Covers both a failed request and the no-network case.
				Toast.makeText(ctx, "删除失败",Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 取消订单
	 */

	public class CancleTask extends AsyncTask<String, Integer, String> {
		/**
		 * Same dialog lifecycle as CompleteTask: created and shown in the constructor, closed in
		 * onPostExecute.
		 */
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
			if (NetUtil.isCheckNet(ctx)) {
				NetRequestConstant nrc = new NetRequestConstant();
				nrc.setType(BaseActivity.HttpRequestType.POST);
				nrc.requestUrl = "https://api.order-service.example/index.php";
				nrc.context = ctx;
				Map<String, Object> map = new HashMap<String, Object>();

				String usertoken = Utils.getUserToken(ctx);
				String userId = Utils.getUserId(ctx);
				String timestamp = System.currentTimeMillis() / 1000 + "";
				String apiSign = Utils.md5(usertoken + timestamp + userId);
				map.put("app", "kcapi");
				// The seller cancel call sends the reason under "remark" and the order under
				// "order_sn"; it is signed the same way as the finish call.
				map.put("service", "post.sellerCancelOrder");
				map.put("user_id", userId);
				map.put("remark", remark);
				map.put("order_sn", list.get(index).getOrder_sign());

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

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			if (res != null) {

				JSONObject obj = Utils.parseFromJson(res);
				String result = Utils.getJsonString(obj, "done");
				// On success the status code becomes "0", so the redrawn row loses its buttons,
				// and the status text switches to the cancelled label.
				if (result != null && result.equals("true")) {

					WmorderForShop order = list.get(index);
					order.setStatus_str("已取消");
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
				// Shown when the result is null, including when there was no network.
				Toast.makeText(ctx, "删除失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

}
