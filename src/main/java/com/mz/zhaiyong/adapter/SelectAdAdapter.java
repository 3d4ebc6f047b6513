/*
 * Shows the user's saved delivery addresses as list rows and lets each row be deleted on the
 * server; a successful delete removes the entry from the shared list and redraws. getView binds
 * each Address to a recycled row holder and points that row's delete button at a DeleteTask for
 * its position. DeleteTask shows a modal progress dialog from its constructor and sends the signed
 * request off the UI thread. Back on the UI thread it reads the "done" flag and either drops the
 * item or shows a message. The list field is public and also exposed through getList/setList, so
 * callers share the same instance the adapter mutates.
 */
package com.mz.zhaiyong.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.activity.BaseActivity;
import com.mz.zhaiyong.bean.Address;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.NetUtil;
import com.mz.zhaiyong.pub.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单选择地址适配器
 */
public class SelectAdAdapter extends BaseAdapter {

	public List<Address> list;
	private LayoutInflater mInflater;

	private Context ctx;

	public SelectAdAdapter(Context ctx, List<Address> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = LayoutInflater.from(ctx);
	}

	public List<Address> getList() {
		return list;
	}

	public void setList(List<Address> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before any data is set.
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
		// A row is inflated only when no recycled view is offered; the holder stored in the tag
		// saves repeated findViewById calls on reused rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sead, null);
			listItemView = new ListItemView();
			listItemView.tv_sepname = (TextView) convertView
					.findViewById(R.id.tv_sepname);
			listItemView.tv_sephone = (TextView) convertView
					.findViewById(R.id.tv_sephone);
			listItemView.tv_seaddress = (TextView) convertView
					.findViewById(R.id.tv_serpace);
			listItemView.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_deaddr);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// There is no null guard on list here, unlike getCount; getView is only asked for
		// positions below getCount, so a null list never reaches this line.
		Address bean = list.get(position);
		// For a null entry the texts are not set, so a recycled row keeps the previous item's
		// text.
		if (bean != null) {
			Utils.setText(listItemView.tv_sepname, "姓名：" + bean.getConsignee());
			Utils.setText(listItemView.tv_sephone, "  " + bean.getPhone_tel());
			Utils.setText(listItemView.tv_seaddress, bean.getRegion_name());
		}

		// The listener is replaced on every bind, so a recycled row deletes the position it now
		// shows, not the one it was created for.
		listItemView.tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DeleteTask(position).execute();
			}
		});

		return convertView;
	}

	public class DeleteTask extends AsyncTask<String, Integer, String> {

		private int index;
		private ProgressDialog dialog;

		/**
		 * The dialog is shown in the constructor, so the task has to be constructed on the UI
		 * thread, as the click handler does.
		 */
		public DeleteTask(int index) {
			this.index = index;
			dialog = new ProgressDialog(ctx);
			dialog.setMessage("正在删除");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			// Without a network, res stays null and onPostExecute shows the generic failure toast.
			if (NetUtil.isCheckNet(ctx)) {
				NetRequestConstant nrc = new NetRequestConstant();
				nrc.setType(BaseActivity.HttpRequestType.GET);
				nrc.requestUrl = "https://api.app.example/index.php";
				nrc.context = ctx;
				Map<String, Object> map = new HashMap<String, Object>();
				String usertoken = Utils.getUserToken(ctx);
				String userId = Utils.getUserId(ctx);
				String timestamp = (System.currentTimeMillis() / 1000L) + "";
				// The signature is MD5 over token, timestamp in seconds and user id joined in that
				// order; token "t", timestamp "1000" and id "5" hash the string "t10005".
				String apiSign = Utils.md5(usertoken + timestamp + userId);
				map.put("app", "api");
				map.put("act", "delAddress");
				map.put("user_id", userId);
				// The entry is read by index on the background thread, so it is whatever sits at
				// that position when the request is built.
				map.put("addr_id", list.get(index).getId());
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
			// The dialog is dismissed before the result is handled, so it closes in every outcome.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (res != null) {

				JSONObject obj = Utils.parseFromJson(res);
				String result = Utils.getJsonString(obj, "done");
				// Only "true" removes the row and only "false" shows a message; any other value,
				// or a missing key, ends without one.
				if (result != null && result.equals("true")) {
					// The item is removed before notifyDataSetChanged so the ListView rebinds with
					// the shifted positions.
					list.remove(index);
					SelectAdAdapter.this.notifyDataSetChanged();
				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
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

	/**
	 * Row holder kept in the view tag; its fields are looked up once per inflated row.
	 */
	class ListItemView {
		/** 收货人姓名 **/
		private TextView tv_sepname;
		/** 收货人电话 **/
		private TextView tv_sephone;
		/** 收货人地址 **/
		private TextView tv_seaddress;
		private TextView tv_delete;
	}
}
