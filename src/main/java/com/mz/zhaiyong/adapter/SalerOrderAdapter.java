/*
 * Drives a seller's order list, where each row shows one MyOrder and, depending on its state code,
 * offers a cancel, confirm, ship or complete action. A click captures the row position and starts
 * one of four AsyncTasks. Each task shows a blocking progress dialog and posts a signed request on
 * a worker thread. On success it changes the bean in the shared list and calls
 * notifyDataSetChanged, so getView redraws the buttons for the new state. Cancelling first goes
 * through showDialog to collect a non-empty reason.
 */
package com.mz.zhaiyong.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.BaseActivity;
import com.mz.zhaiyong.bean.MyOrder;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.pub.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SalerOrderAdapter extends BaseAdapter {
	private Context ctx;
	/**
	 * Public and shared with the caller; each task reads it by the position captured at click
	 * time, once in the background and again on completion.
	 */
	public List<MyOrder> list;
	private LayoutInflater mInflater;
	/**
	 * Built once and reused for every row: empty or failed URLs fall back to load_temp, images are
	 * cached in memory and on disc, decoded as RGB_565 and faded in over 300 ms, and
	 * resetViewBeforeLoading clears a recycled ImageView before the new load starts.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = null;

	public SalerOrderAdapter(Context ctx, List<MyOrder> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_temp).showImageOnFail(R.drawable.load_temp)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for any row.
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
		ListItemView listItemView = null;
		// Holder pattern: a row is inflated and its children looked up only when no recycled view
		// is supplied; later binds reuse the ListItemView stored in the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_salesorder, null);
			listItemView = new ListItemView();
			listItemView.iv_shopimg = (ImageView) convertView
					.findViewById(R.id.iv_myorderimg1);
			listItemView.tv_shopname = (TextView) convertView
					.findViewById(R.id.tv_ordermyname1);
			listItemView.tv_nowprice = (TextView) convertView
					.findViewById(R.id.tv_orderprice1);
			listItemView.tv_time = (TextView) convertView
					.findViewById(R.id.tv_ordertime1);
			listItemView.tv_orderSign = (TextView) convertView
					.findViewById(R.id.tv_orderid1);
			listItemView.tv_orderstatus = (TextView)convertView.findViewById(R.id.tv_orderstatus1);
			listItemView.tv_cancle=(TextView)convertView.findViewById(R.id.tv_cancleor1);
			listItemView.tv_certain=(TextView)convertView.findViewById(R.id.tv_certainorder);
			listItemView.tv_sendgoods = (TextView)convertView.findViewById(R.id.tv_sendorder);
			listItemView.tv_complete = (TextView)convertView.findViewById(R.id.tv_complete);
			listItemView.ll_divider=(LinearLayout)convertView.findViewById(R.id.ll_orderdivider1);
			listItemView.ll_bottemdelete=(RelativeLayout)convertView.findViewById(R.id.ll_bottemdelete1);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		final MyOrder bean=list.get(position);
		if (bean != null) {
			Utils.setText(listItemView.tv_shopname, bean.getMyordername());
			Utils.setText(listItemView.tv_orderstatus,bean.getState());
			Utils.setText(listItemView.tv_time, "下单时间 :"+bean.getMyordertime());
			Utils.setText(listItemView.tv_nowprice, "商品价格: ￥" + bean.getMyordertotal());
			Utils.setText(listItemView.tv_orderSign, "订单号：" + bean.getOrdersign());
			// Listeners are reattached on every bind because a recycled row may have belonged to
			// another position; each one captures this position for its task.
			listItemView.tv_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(position);
				}
			});
			listItemView.tv_certain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new CertainTask(position).execute();
				}
			});
			listItemView.tv_sendgoods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new SendGoodsTask(position).execute();
				}
			});
			listItemView.tv_complete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new CompleteTask(position).execute();
				}
			});
			// The state code picks which actions are offered. The tasks below move a bean from 10
			// to 20 to 30 to 40, or from 10 to 0 on cancel, and the rebind after
			// notifyDataSetChanged runs this check again.
			if(bean.getStatecode().equals("10")){//待确认
				listItemView.tv_cancle.setVisibility(View.VISIBLE);
				listItemView.tv_certain.setVisibility(View.VISIBLE);
				listItemView.tv_sendgoods.setVisibility(View.GONE);
				listItemView.tv_complete.setVisibility(View.GONE);
			}else if(bean.getStatecode().equals("20")){//待发货
				listItemView.tv_cancle.setVisibility(View.GONE);
				listItemView.tv_certain.setVisibility(View.GONE);
				listItemView.tv_sendgoods.setVisibility(View.VISIBLE);
				listItemView.tv_complete.setVisibility(View.GONE);
			}else if(bean.getStatecode().equals("30")){//已发货
				listItemView.tv_cancle.setVisibility(View.GONE);
				listItemView.tv_certain.setVisibility(View.GONE);
				listItemView.tv_sendgoods.setVisibility(View.GONE);
				listItemView.tv_complete.setVisibility(View.VISIBLE);
			}
			// Both flags are per-bean switches; confirming sets show_delete to true, while
			// cancelling and completing set it to false.
			if(bean.isShow_flag()){
				listItemView.ll_divider.setVisibility(View.VISIBLE);
			}else{
				listItemView.ll_divider.setVisibility(View.GONE);
			}
			if(bean.isShow_delete()){
				listItemView.ll_bottemdelete.setVisibility(View.VISIBLE);
			}else{
				listItemView.ll_bottemdelete.setVisibility(View.GONE);
			}
			// The ImageView's tag remembers the URL it last loaded, so rebinding a row with the
			// same URL skips a new load; on a first bind the tag is null, the comparison fails and
			// the load starts.
			if (!(bean.getMyorderimg()).equals(listItemView.iv_shopimg.getTag())) {
				imageLoader.displayImage(bean.getMyorderimg(), listItemView.iv_shopimg, options, null);
			}
			listItemView.iv_shopimg.setTag(bean.getMyorderimg());
		}
		return convertView;
	}

	/**
	 * Keeps a row's child views so they are looked up once per inflated row rather than on every
	 * bind.
	 */
	class ListItemView {
		private ImageView iv_shopimg;
		private TextView tv_shopname;
		private TextView tv_nowprice;
		private TextView tv_time;
		private TextView tv_orderSign;
		private TextView tv_orderstatus;
		private RelativeLayout ll_bottemdelete;
		private LinearLayout ll_divider;
		private TextView tv_cancle;
		private TextView tv_certain;
		private TextView tv_sendgoods;
		private TextView tv_complete;
	}
	
	/**
	 * Asks for a cancel reason. The request is sent only when the trimmed text is non-empty;
	 * otherwise a toast repeats the prompt and nothing is posted. The negative button has no
	 * listener and only closes the dialog.
	 */
	public void showDialog(final int index){
		final EditText et=new EditText(ctx);
		new AlertDialog.Builder(ctx).setTitle("请输入退订原因")
		.setIcon(android.R.drawable.ic_dialog_info).setView(et)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String remark=et.getText().toString().trim();
				if(!TextUtils.isEmpty(remark)){
					new DeleteTask(index,remark).execute();
				}else{
					Toast.makeText(ctx, "请输入退订原因", Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton("取消", null).show();
	}
	
	//卖家取消订单的异步任务
	public class DeleteTask extends AsyncTask<String, Integer, String>{
		/**
		 * Row position captured at click time; doInBackground reads the order number from it and
		 * onPostExecute updates the bean at the same position.
		 */
		private int index;
		private String remark;
		private ProgressDialog dialog;
		public DeleteTask(int i,String remark){
			index=i;
			this.remark=remark;
			// The constructor runs on the UI thread from a click handler, so the progress dialog
			// is up before execute() starts the background work, and touching outside it does not
			// close it.
			dialog=new ProgressDialog(ctx);
			dialog.setMessage("正在取消");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String res=null;
			// Without a connection no request is made and null is returned, which onPostExecute
			// reports as a network failure.
			if(NetUtil.isCheckNet(ctx)){
				NetRequestConstant nrc = new NetRequestConstant();
				nrc.setType(BaseActivity.HttpRequestType.POST);
				nrc.requestUrl = "https://api.shopapp.example/index.php";
				nrc.context = ctx;
				Map<String, Object> map = new HashMap<>();
				String usertoken=Utils.getUserToken(ctx);
				String userId=Utils.getUserId(ctx);
				// The timestamp is in whole seconds, and the signature is the MD5 of token,
				// timestamp and user id concatenated in that order. For example, 12345678 ms gives
				// timestamp "12345", and the signed text is usertoken + "12345" + userId.
				String timestamp=(System.currentTimeMillis()/1000)+"";
				String apiSign=Utils.md5(usertoken+timestamp+userId);
				
				map.put("app", "api");
				map.put("act", "cancel_order");
				map.put("user_id", userId);
				map.put("remark", remark);
				// Cancel sends the order number as order_sn and marks the caller as seller, while
				// the other three tasks send it as order_id.
				map.put("order_sn", list.get(index).getOrdersign());
				map.put("user_token", usertoken);
				map.put("api_sign", apiSign);
				map.put("timestamp", timestamp);
				map.put("usertype", "seller");
				nrc.map = map;
				res=NetUtil.httpPost(nrc);
			}
			return res;
		}
		@Override
		protected void onPostExecute(String res) {
			// The dialog is dismissed before any result handling, so it closes on success, server
			// failure and network error alike.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// Three outcomes: null means no network or no response; done "true" applies the new
			// state locally; done "false" shows the server's msg or a generic retry text. Any
			// other done value, including a missing key, shows nothing.
			if(res != null){
				JSONObject obj=Utils.parseFromJson(res);
				String result=Utils.getJsonString(obj, "done");
				if(result != null && result.equals("true")){
					// The bean is changed in place and put back at the same index, so the list
					// keeps its order and size. notifyDataSetChanged then rebinds the row with the
					// new state text and buttons.
					MyOrder bean=list.get(index);
					bean.setState("已取消");
					bean.setStatecode("0");
					bean.setShow_delete(false);
					list.remove(index);
					list.add(index,bean);
					notifyDataSetChanged();
				}else if(result != null && result.equals("false")){
					String msg=Utils.getJsonString(obj, "msg");
					if(TextUtils.isEmpty(msg)){
						msg="操作失败，请重试";
					}
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ctx, "取消订单失败，请检查您的网络情况", Toast.LENGTH_SHORT).show();
			}
		}
	}
	//卖家确认订单的异步任务
	public class CertainTask extends AsyncTask<String, Integer, String>{
		private int index;
		private ProgressDialog dialog;
		/**
		 * Confirms the order, moving state 10 to 20 and showing the bottom delete area; it follows
		 * the same dialog, signing and result flow as DeleteTask.
		 */
		public CertainTask(int i){
			index=i;
			dialog=new ProgressDialog(ctx);
			dialog.setMessage("正在确认");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String res=null;
			if(NetUtil.isCheckNet(ctx)){
				NetRequestConstant nrc = new NetRequestConstant();
				nrc.setType(BaseActivity.HttpRequestType.POST);
				nrc.requestUrl = "https://api.shopapp.example/index.php";
				nrc.context = ctx;
				Map<String, Object> map = new HashMap<>();
				String usertoken=Utils.getUserToken(ctx);
				String userId=Utils.getUserId(ctx);
				String timestamp=(System.currentTimeMillis()/1000)+"";
				String apiSign=Utils.md5(usertoken+timestamp+userId);
				
				map.put("app", "api");
				map.put("act", "sellerConfirmOrder");
				map.put("user_id", userId);
				// order_id carries the value of getOrdersign, the same order number that cancel
				// sends as order_sn.
				map.put("order_id", list.get(index).getOrdersign());
				map.put("user_token", usertoken);
				map.put("api_sign", apiSign);
				map.put("timestamp", timestamp);
				nrc.map = map;
				res=NetUtil.httpPost(nrc);
			}
			return res;
		}
		@Override
		protected void onPostExecute(String res) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if(res != null){
				JSONObject obj=Utils.parseFromJson(res);
				String result=Utils.getJsonString(obj, "done");
				if(result != null && result.equals("true")){
					MyOrder bean=list.get(index);
					bean.setState("待发货");
					bean.setStatecode("20");
					bean.setShow_delete(true);
					list.remove(index);
					list.add(index,bean);
					notifyDataSetChanged();
				}else if(result != null && result.equals("false")){
					String msg=Utils.getJsonString(obj, "msg");
					if(TextUtils.isEmpty(msg)){
						msg="操作失败，请重试";
					}
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			}else{
				// Reached only when doInBackground returned null, either with no connection or
				// when httpPost gave no response.
				Toast.makeText(ctx, "确认订单失败，请检查您的网络情况", Toast.LENGTH_SHORT).show();
			}
		}
	}
	// 卖家发货
	public class SendGoodsTask extends AsyncTask<String, Integer, String> {
		private int index;
		private ProgressDialog dialog;

		/**
		 * Marks the order shipped, moving state 20 to 30; show_delete keeps the value that confirm
		 * set.
		 */
		public SendGoodsTask(int i) {
			index = i;
			dialog = new ProgressDialog(ctx);
			dialog.setMessage("正在操作");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			if (NetUtil.isCheckNet(ctx)) {
				NetRequestConstant nrc = new NetRequestConstant();
				nrc.setType(BaseActivity.HttpRequestType.POST);
				nrc.requestUrl = "https://api.shopapp.example/index.php";
				nrc.context = ctx;
				Map<String, Object> map = new HashMap<>();
				String usertoken = Utils.getUserToken(ctx);
				String userId = Utils.getUserId(ctx);
				String timestamp = (System.currentTimeMillis() / 1000) + "";
				String apiSign = Utils.md5(usertoken + timestamp + userId);

				map.put("app", "api");
				map.put("act", "sellerShipped");
				map.put("user_id", userId);
				// Same signed parameter set as confirm; only the act value differs.
				map.put("order_id", list.get(index).getOrdersign());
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
				if (result != null && result.equals("true")) {
					MyOrder bean = list.get(index);
					bean.setState("已发货");
					bean.setStatecode("30");
					list.remove(index);
					list.add(index, bean);
					notifyDataSetChanged();
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ctx, "操作失败，请检查您的网络情况", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 卖家确认完成
	public class CompleteTask extends AsyncTask<String, Integer, String> {
		private int index;
		private ProgressDialog dialog;

		/**
		 * Completes the order, moving state 30 to 40 and hiding the bottom delete area.
		 */
		public CompleteTask(int i) {
			index = i;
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
				nrc.requestUrl = "https://api.shopapp.example/index.php";
				nrc.context = ctx;
				Map<String, Object> map = new HashMap<>();
				String usertoken = Utils.getUserToken(ctx);
				String userId = Utils.getUserId(ctx);
				String timestamp = (System.currentTimeMillis() / 1000) + "";
				String apiSign = Utils.md5(usertoken + timestamp + userId);

				map.put("app", "api");
				map.put("act", "sellerFinishedOrder");
				map.put("user_id", userId);
				// The row's order number is read again here, from the position captured when the
				// complete button was clicked.
				map.put("order_id", list.get(index).getOrdersign());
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
				if (result != null && result.equals("true")) {
					MyOrder bean = list.get(index);
					bean.setState("已完成");
					bean.setStatecode("40");
					bean.setShow_delete(false);
					list.remove(index);
					list.add(index, bean);
					notifyDataSetChanged();
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ctx, "操作失败，请检查您的网络情况", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
