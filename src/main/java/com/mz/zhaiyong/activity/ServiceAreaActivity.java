/*
 * Shows a checkable list of service areas for the user's city and hands the chosen ones back to
 * the calling screen. init reads the city id, builds an empty list and starts GetData. GetData
 * reads the bundled area JSON and runs decoder on a background thread, and decoder fills list.
 * Back on the UI thread, onPostExecute builds AreaAdapter over that list, but only if both steps
 * succeeded. The "完成" button reads the checked row positions from the adapter, joins their ids and
 * names, and returns them with result code 1.
 */
package com.mz.zhaiyong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.AreaAdapter;
import com.mz.zhaiyong.pub.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务区域
 */
public class ServiceAreaActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tv_title;
	private LinearLayout btn_back;
	private ListView lv_content;
	private AreaAdapter adapter;
	private Button btn_titleright;
	private String cityId;
	/**
	 * One row per area, each map holding "pid" and "name". decoder fills it on the background
	 * thread before any adapter sees it, and row positions from the adapter index straight into
	 * it.
	 */
	private ArrayList<HashMap<String, String>> list;

	@Override
	void init() {
		setContentView(R.layout.activity_servicearea);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		btn_titleright = (Button) findViewById(R.id.btn_titleright);
		btn_titleright.setVisibility(View.VISIBLE);
		btn_titleright.setText("完成");
		btn_titleright.setOnClickListener(this);
		tv_title.setText("请选择服务区域");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		lv_content = (ListView) findViewById(R.id.ll_area);
		cityId = Utils.getCityId(this);
		list = new ArrayList<HashMap<String, String>>();
		getData();
	}

	private void getData() {
		new GetData().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;

		case R.id.btn_titleright:
			// 返回结果
			Intent intent = new Intent();
			// Each pass adds a trailing separator that is trimmed below. For example, checked rows
			// with pids 11 and 13 and names A and C give "11,13" and "A-C". The keys come from a
			// HashMap, so the joined order follows that map's iteration and not necessarily row
			// order.
			String id = "";
			String strarea = "";
			// Keys are row positions in list, as reported by the adapter. The adapter exists only
			// after the area file has loaded and parsed successfully; until then nothing happens.
			if (adapter == null) {
				break;
			}
			HashMap<Integer, Boolean> map = adapter.getState();
			Iterator<Integer> keyIteratorOfMap = map.keySet().iterator();
			while (keyIteratorOfMap.hasNext()) {
				Integer key = keyIteratorOfMap.next();
				String str=key.toString();
				int i=Integer.parseInt(str);
				id +=list.get(i).get("pid")+",";
				strarea +=list.get(i).get("name")+"-";
			}
			// With nothing checked both strings stay empty, so neither extra is added. The caller
			// still gets result code 1, just without "id" or "area".
			if (!TextUtils.isEmpty(id)) {
				id = id.substring(0, id.length() - 1);
				intent.putExtra("id", id);
			}
			if (!TextUtils.isEmpty(strarea)) {
				strarea = strarea.substring(0, strarea.length() - 1);
				intent.putExtra("area", strarea);
			}
			setResult(1, intent);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/** 异步 读本地文件 */
	public class GetData extends AsyncTask<String, Integer, String> {
		/**
		 * The dialog is built and shown in the constructor, which getData calls on the UI thread
		 * before execute, so it is visible before the background work starts.
		 */
		private ProgressDialog dialog = new ProgressDialog(ServiceAreaActivity.this);

		public GetData() {
			dialog.setMessage("正在加载");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The task returns "1" only when reading and parsing both finish, and "0" when either
			// throws. onPostExecute treats anything other than "1" as failure.
			String str = "";
			InputStream inputStream = getResources().openRawResource(R.raw.area);
			try {
				str = getString(inputStream);
				decoder(str);
				str = "1";
			} catch (IOException e) {
				e.printStackTrace();
				str = "0";
			} catch (JSONException e) {
				e.printStackTrace();
				str = "0";
			}
			return str;
		}

		@Override
		protected void onPostExecute(String res) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// On failure no adapter is created, so the list stays blank and the Done button
			// returns early.
			if (res != null && res.equals("1")) {
				adapter = new AreaAdapter(ServiceAreaActivity.this, list);
				lv_content.setAdapter(adapter);
			}
		}
	}

	/**
	 * 将流 转为String返回
	 */
	public String getString(InputStream inputStream) throws IOException {
		InputStreamReader inputStreamReader = null;
		inputStreamReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Walks three levels: top-level "retval" entries, then their "children", then the "children"
	 * of the one second-level node whose "id" equals cityId. Only that node's children become
	 * rows. If no node matches, list stays empty and the task still reports "1". Rows are
	 * appended, never cleared, so each call adds to whatever is already in list.
	 */
	public void decoder(String str) throws JSONException {
		JSONObject root = new JSONObject(str);
		JSONArray arryg = Utils.getJsonArry(root, "retval");
		for (int i = 0; i < arryg.length(); i++) {
			JSONObject objg = arryg.getJSONObject(i);
			JSONArray arryk = Utils.getJsonArry(objg, "children");
			for (int k = 0; k < arryk.length(); k++) {
				JSONObject objk = arryk.getJSONObject(k);
				String id = Utils.getJsonString(objk, "id");
				if (id != null && id.equals(cityId)) {
					JSONArray arryj = Utils.getJsonArry(objk, "children");
					for (int j = 0; j < arryj.length(); j++) {
						JSONObject objj = arryj.getJSONObject(j);
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("pid", Utils.getJsonString(objj, "id"));
						map.put("name", Utils.getJsonString(objj, "name"));
						list.add(map);
					}
				}
			}

		}
	}

}
