/*
 * Shows customer appointment records (MyCusBean) as list rows, with name, service, phone, times
 * and a status label. Status "1" rows show a complete button. Tapping it starts a DeleteTask for
 * that position, which shows a progress dialog and sends a signed setStatus request off the UI
 * thread. On a "done" value of "true", the task sets the bean's status to "3" and calls
 * notifyDataSetChanged so the row redraws as completed. The adapter and its task share the public
 * list field by position, so a list changed before the task finishes makes the index point at a
 * different bean.
 */
package com.mz.zhaiyong.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.BaseActivity;
import com.mz.zhaiyong.bean.MyCusBean;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.pub.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyServiceCusAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;// 动态布局映射
	/**
	 * Public and shared with DeleteTask, which reads and updates beans in it by position; getCount
	 * and getItem tolerate null, but getView and the task call list.get directly.
	 */
	public List<MyCusBean> list = null;
	private Context ctx;

	public MyServiceCusAdapter(Context ctx,List<MyCusBean> list)
	{
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);// 初始化布局管理器
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so the ListView never asks getView for a position in
		// that case.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so it does not follow a bean if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ListItemView listItemView = null;
		
		// View holder pattern: the views are looked up once per inflated row and cached in the
		// tag, so a recycled row skips the findViewById calls.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_mycus, null);
			listItemView = new ListItemView();
			listItemView.tv_cusdowntime = (TextView) convertView.findViewById(R.id.tv_cusdowntime);
			listItemView.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			listItemView.tv_cusname = (TextView) convertView.findViewById(R.id.tv_cusname);
			listItemView.tv_servicename = (TextView) convertView.findViewById(R.id.tv_servicename);
			listItemView.tv_custel = (TextView) convertView.findViewById(R.id.tv_custel);
			listItemView.tv_servicetime = (TextView) convertView.findViewById(R.id.tv_servicetime);
			listItemView.ll_bom = (LinearLayout) convertView.findViewById(R.id.ll_bom);
			listItemView.btn_complete = (Button) convertView.findViewById(R.id.btn_complete);
			listItemView.il_divider = (ImageView) convertView.findViewById(R.id.il_divider);
			
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// If the bean is null, nothing is rebound and the recycled row keeps whatever the previous
		// bean put in it.
		final MyCusBean bean = list.get(position);
		final int index = position;
		if(bean != null)
		{
			Utils.setText(listItemView.tv_cusdowntime, bean.getDowntime());
			Utils.setText(listItemView.tv_cusname, "客户姓名："+bean.getCusName());
			Utils.setText(listItemView.tv_servicename, "服务名称"+bean.getServiceName());
			Utils.setText(listItemView.tv_custel, "电话"+bean.getCusTel());
			Utils.setText(listItemView.tv_servicename, "预约服务："+bean.getServiceName());
			Utils.setText(listItemView.tv_servicetime, "服务时间"+bean.getServicetime());
			// Only "0" to "3" are handled; any other value leaves the status text and bar
			// visibility from the row's previous use.
			String status = bean.getStatus();
			
			if(status.equals("0")){
				listItemView.tv_status.setText("订单状态：已取消");
				// Hiding both the bottom bar and its divider keeps a recycled row from showing a
				// button belonging to an earlier status "1" bean.
				listItemView.ll_bom.setVisibility(View.GONE);
				listItemView.il_divider.setVisibility(View.GONE);
			}else if(status.equals("1")){
				listItemView.tv_status.setText("订单状态：已预约");
				listItemView.ll_bom.setVisibility(View.VISIBLE);
				listItemView.btn_complete.setVisibility(View.VISIBLE);
				// The listener is replaced on every bind, so a recycled button always acts on the
				// position it currently shows.
				listItemView.btn_complete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new DeleteTask(index).execute();
					}
				});
				listItemView.il_divider.setVisibility(View.VISIBLE);
			} else if(status.equals("2")) {
				// Status "2" and "3" use the same layout as "0": no bottom bar and no divider.
				listItemView.tv_status.setText("订单状态：待评价");
				listItemView.ll_bom.setVisibility(View.GONE);
				listItemView.il_divider.setVisibility(View.GONE);
			} else if(status.equals("3")) {
				listItemView.tv_status.setText("订单状态：已完成");
				listItemView.ll_bom.setVisibility(View.GONE);
				listItemView.il_divider.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * Holder for one row's child views, stored as the row view's tag.
	 */
	class ListItemView
	{
		private TextView tv_cusname;
		private TextView tv_servicename;
		private TextView tv_custel;
		private TextView tv_servicetime;
		private TextView tv_status;
		private TextView tv_cusdowntime;
		private LinearLayout ll_bom;
		private Button btn_complete;
		private ImageView il_divider;
		
	}
	
	
	/**
	 * After the user confirms, builds an ACTION_CALL intent with a "tel:" URI from the customer's
	 * phone, which places the call directly rather than opening the dialer.
	 */
	protected void dialog(final MyCusBean bean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage("确认拨打该商家电话吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String telStr = bean.getCusTel();
				Uri uri = Uri.parse("tel:" + telStr);
				Intent it = new Intent();
				it.setAction(Intent.ACTION_CALL);
				it.setData(uri);
				ctx.startActivity(it);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * 格式化距离
	 */
	private String formatDistance(int distance) {
		// Under 1000 the value is shown as-is with the 米 unit, e.g. 850 gives "850米"; otherwise it
		// is divided as a double, so 1500 gives "1.5千米" and 2000 gives "2.0千米".
		String s = null;
		if (distance < 1000) {
			s = distance + "米";
		} else {
			double b = distance / 1000.0;
			s = b + "千米";
		}
		return s;
	}
	
	
	/**
	 * One task per tap: shows a blocking progress dialog, posts the status change in the
	 * background, then updates the tapped bean and shows feedback on the UI thread.
	 */
	public class DeleteTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog dialog;
		private int index;
		
		public DeleteTask(int index){
			this.index = index;
			// The dialog is shown in the constructor, which runs on the thread that handles the
			// click, so it is visible before execute starts the background work.
			dialog = new ProgressDialog(ctx);
			dialog.setMessage("正在确认");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {

			
			String res = null;
			// Without a network connection no request is made and null is returned, which
			// onPostExecute reports as a failure toast.
			boolean isNet = NetUtil.isCheckNet(ctx);
			if(isNet){
				NetRequestConstant nrc = new NetRequestConstant();
				nrc.setType(BaseActivity.HttpRequestType.POST);
				nrc.requestUrl = "https://api.service.example/index.php";
				nrc.context = ctx;
				Map<String, Object> map = new HashMap<String, Object>();
				String usertoken = Utils.getUserToken(ctx);
				String userId = Utils.getUserId(ctx);
				// Seconds since the epoch; the same string is both signed and sent, so the two
				// must match.
				String timestamp = ""+System.currentTimeMillis() / 1000;
				// 签名：md5(token + 时间戳 + 用户ID)
				String apiSign = Utils.md5(usertoken+timestamp+userId);
				map.put("app", "zyservice");
				map.put("act", "setStatus");
				map.put("user_id", userId);
				// The bean is read on the background thread at request time, not when the button
				// was tapped.
				MyCusBean bean = list.get(index);
				map.put("sid", bean.getId());
				map.put("appoint_id", bean.getAppoint_id());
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
			// The dialog is dismissed first so that every outcome below clears it.
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if(res != null){
				JSONObject obj = Utils.parseFromJson(res);
				String result = Utils.getJsonString(obj, "done");
				// Status "3" makes getView draw the row as completed with the bottom bar hidden,
				// so the button cannot be tapped again for this bean.
				if(result != null && result.equals("true")){
					list.get(index).setStatus("3");
					notifyDataSetChanged();
				}else if(result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if(TextUtils.isEmpty(msg))
						msg = "操作失败，请重试";
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			}else {
				// A null response covers both no network and a null result from httpPost.
				Toast.makeText(ctx, "取消失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
