/*
 * Lists the user's orders and lets each one be cancelled with a reason. getView fills a recycled
 * item_myorder row from a MyOrder, sets the divider and the cancel area from the bean's show
 * flags, and wires the cancel button to showDialog for that position. showDialog asks for a reason
 * and, if one is typed, starts a DeleteTask. That task shows a progress dialog, posts a signed
 * cancel_order request off the main thread and, on success, marks the order at the same index as
 * cancelled with its cancel area hidden before redrawing. Binding and the task share the list and
 * address it by position.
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

public class MyOrderAdapter extends BaseAdapter {

	private Context ctx;
	public List<MyOrder> list;
	private LayoutInflater mInflater;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;

	public MyOrderAdapter(Context context, List<MyOrder> list) {
		this.ctx = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.load_temp) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_temp) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.displayer(new FadeInBitmapDisplayer(300)) // 是否图片加载好后渐入的动画时间
				.build(); // 构建完成
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return (list == null) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_myorder, null);
			listItemView = new ListItemView();
			listItemView.iv_shopimg = (ImageView) convertView.findViewById(R.id.iv_myorderimg);
			listItemView.tv_shopname = (TextView) convertView.findViewById(R.id.tv_ordermyname);
			listItemView.tv_nowprice = (TextView) convertView.findViewById(R.id.tv_orderprice);
			listItemView.tv_time = (TextView) convertView.findViewById(R.id.tv_ordertime);
			listItemView.tv_orderSign = (TextView) convertView.findViewById(R.id.tv_orderid);
			listItemView.tv_orderstatus = (TextView) convertView.findViewById(R.id.tv_orderstatus);
			listItemView.tv_cancle = (TextView) convertView.findViewById(R.id.tv_cancleor);
			listItemView.ll_divider = (LinearLayout) convertView.findViewById(R.id.ll_orderdivider);
			listItemView.ll_bottemdelete = (RelativeLayout) convertView.findViewById(R.id.ll_bottemdelete);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		MyOrder bean = list.get(position);
		// Captured as final so the click listener can pass the row's position; each bind of a
		// recycled row replaces the old listener with a new one.
		final int index = position;
		if (bean != null) {
			Utils.setText(listItemView.tv_shopname, bean.getMyordername());
			Utils.setText(listItemView.tv_orderstatus, bean.getState());
			Utils.setText(listItemView.tv_time, "下单时间 :" + bean.getMyordertime());
			Utils.setText(listItemView.tv_nowprice, "商品价格: ￥" + bean.getPrace());
			Utils.setText(listItemView.tv_orderSign, "订单号：" + bean.getOrdersign());
			listItemView.tv_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(index);
				}
			});
			// Visibility is set in both branches because a recycled row keeps whatever the
			// previous order left.
			if (bean.isShow_flag()) {
				listItemView.ll_divider.setVisibility(View.VISIBLE);
			} else {
				listItemView.ll_divider.setVisibility(View.GONE);
			}
			if (bean.isShow_delete()) {
				listItemView.ll_bottemdelete.setVisibility(View.VISIBLE);
			} else {
				listItemView.ll_bottemdelete.setVisibility(View.GONE);
			}

			// The image path is dereferenced directly, so every order needs a non-null image
			// string; it is passed to the loader unchanged, with no base prefix.
			if (!bean.getMyorderimg().equals(listItemView.iv_shopimg.getTag())) {
				imageLoader.displayImage(bean.getMyorderimg(), listItemView.iv_shopimg, options, null);
			}
			listItemView.iv_shopimg.setTag(bean.getMyorderimg());
		}
		return convertView;
	}

	class ListItemView {
		private ImageView iv_shopimg; // 商品图片
		private TextView tv_shopname;// 商品名字
		private TextView tv_nowprice;// 现在价格
		private TextView tv_time;// 下单时间
		private TextView tv_orderstatus;// 订单状态
		private TextView tv_cancle;// 退订按钮
		private TextView tv_orderSign;// 订单标志
		private LinearLayout ll_divider;// 订单之间分隔显示
		private RelativeLayout ll_bottemdelete;// 退订操作区域

	}

	public void showDialog(final int index) {

		final EditText et = new EditText(ctx);
		new AlertDialog.Builder(ctx).setTitle("请输入退订原因").setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 按下确定键后的事件
						String remark = et.getText().toString().trim();
						// The reason is trimmed first, so whitespace-only input counts as empty
						// and only produces a toast.
						if (!TextUtils.isEmpty(remark)) {
							new DeleteTask(index, remark).execute();
						} else {
							Toast.makeText(ctx, "请输入退订原因", Toast.LENGTH_SHORT).show();
						}

					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Run with execute() and no arguments; index and remark come through the constructor instead
	 * of params.
	 */
	public class DeleteTask extends AsyncTask<String, Integer, String> {

		private int index;
		private String remark;
		private ProgressDialog dialog;

		public DeleteTask(int index, String remark) {
			this.index = index;
			this.remark = remark;

			// The progress dialog appears as soon as the task is constructed, before execute. It
			// cannot be dismissed by touching outside and stays up until onPostExecute.
			dialog = new ProgressDialog(ctx);
			dialog.setMessage("正在取消");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			// Without network the request is skipped and null is returned, which onPostExecute
			// reports with a failure toast.
			if (NetUtil.isCheckNet(ctx)) {
				NetRequestConstant nrc = new NetRequestConstant();
				nrc.setType(BaseActivity.HttpRequestType.POST);
				nrc.requestUrl = "https://api.shop.example/index.php";

				nrc.context = ctx;
				Map<String, Object> map = new HashMap<String, Object>();
				String usertoken = Utils.getUserToken(ctx);
				String userId = Utils.getUserId(ctx);
				// Seconds since the epoch, from integer division of milliseconds: 12345678 ms
				// gives "12345".
				String timestamp = (System.currentTimeMillis()) / 1000 + "";
				// The signature is the MD5 of token, timestamp and user id joined in that order,
				// so the same three values must be sent as user_token, timestamp and user_id.
				String apiSign = Utils.md5(usertoken + timestamp + userId);
				map.put("app", "api");
				map.put("act", "cancel_order");
				map.put("user_id", userId);
				map.put("remark", remark);
				// Reads the order number from the shared list at the captured index during the
				// background work.
				map.put("order_sn", list.get(index).getOrdersign());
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
			// Runs first so the spinner goes away on every outcome.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (res != null) {
				JSONObject obj = Utils.parseFromJson(res);
				String result = Utils.getJsonString(obj, "done");
				// Only a "done" value of exactly "true" or "false" is handled; any other value or
				// a missing key shows nothing.
				if (result != null && result.equals("true")) {
					MyOrder order = list.get(index);
					order.setState("已取消");
					order.setShow_delete(false);
					// Removing and re-adding the same object at index keeps its position, and its
					// new state and hidden cancel area appear after notifyDataSetChanged.
					list.remove(index);
					list.add(index, order);
					MyOrderAdapter.this.notifyDataSetChanged();
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					// Falls back to a generic retry message when the server sends none.
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";

					}
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ctx, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
