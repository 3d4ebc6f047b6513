/*
 * Runs an add-address form: the user types a name, phone and street address and picks province,
 * city and district from popup lists, then the form is posted to the server. The region lists are
 * built from a JSON raw resource that the GetData task loads and decoder parses; showLocalDialog
 * shows them, and the Province, City and QU listeners record each choice. There is also a
 * server-driven region path: showShengfen fetches regions, preccess parses them, and showDialog
 * displays them. The shared COMMAND field tells preccess and showDialog which request is in
 * flight. When the add succeeds, dealAdd returns the new Address to the caller through setResult
 * and closes the screen.
 */
package com.mz.zhaiyong.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.bean.Address;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddaddressActivity extends BaseActivity implements View.OnClickListener,
		Netcallback {
	private LinearLayout btn_back;
	private TextView tv_title;
	private EditText et_name,et_phone,et_address;
	private LinearLayout ll_all;
	private Button btn_upload,sheng,city,qu;
	private PopupWindow menuWindow;
	/**
	 * Top-level province array from the raw resource, set by decoder; shengindex and cityindex
	 * index into it and its nested "children" arrays.
	 */
	private JSONArray array;
	/**
	 * Holds the last "children" array read by decodeChildren.
	 */
	private JSONArray arraycity;
	/**
	 * Region lists fetched from the server for the SF, CS and QU requests; each entry maps "pid"
	 * to region_id and "name" to region_name.
	 */
	private List<HashMap<String, String>> shengfen,chengshi,dq;
	private String SF = "sf";
	private String CS = "CS";
	private String QU = "qu";
	private String PUTDATA = "putdata";
	/**
	 * Names the request in flight. preccess and showDialog branch on it, so it must be set before
	 * getServer is called.
	 */
	private String COMMAND =  "qu";
	private String pid = "0";
	private String quid = "0";
	private String shengid ="0";
	/**
	 * Space-joined province, city and district names. Any province or city pick resets it to null,
	 * and only a district pick fills it, so non-null means the chain is complete.
	 */
	private String str_uploadaddress = null;
	protected String cityid = "0";
	protected String shengfenid = "0";
	protected String littleid = "0";
	private String str_sheng = null;
	private String str_city = null;
	private String str_qu = null;
	private String str_name;
	private String str_phone;
	private String str_address;
	/**
	 * Provinces decoded from the raw resource. A non-empty list means the region data is loaded,
	 * and the city and district buttons do nothing until then.
	 */
	private List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	/**
	 * Codes passed to GetData and showLocalDialog to choose which list and listener to use.
	 */
	private int PROVINCE = 1,CITY = 2,Q = 3;
	
	private Address add;
	/**
	 * Positions of the chosen province in array and of the chosen city in that province's
	 * children.
	 */
	private int shengindex,cityindex;
	@Override
	void init() {
		setContentView(R.layout.activity_adaddress);
		tv_title = (TextView) findViewById(R.id.tv_titletext);//标题
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		tv_title.setText("添加新地址");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		et_name = (EditText) findViewById(R.id.et_addrevname);
		et_phone = (EditText) findViewById(R.id.et_addrevphone);
		et_address = (EditText) findViewById(R.id.et_addrevaddress);
		sheng = (Button) findViewById(R.id.btn_sp1);
		city = (Button) findViewById(R.id.btn_sp2);
		qu = (Button) findViewById(R.id.btn_sp3);
		
		btn_upload = (Button) findViewById(R.id.addbtn);
		btn_back.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		String[] mItems = { "a", "b" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				AddaddressActivity.this,
				android.R.layout.simple_spinner_item, mItems);
		
		sheng.setOnClickListener(this);
		city.setOnClickListener(this);
		qu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sp1:
			hideSystemKeyBoard(this,sheng);
			// The first tap loads the resource in the background, and GetData then shows the
			// province list; later taps reuse the loaded list.
			if (list.size() > 0) {
				showLocalDialog(list,PROVINCE);
			}else {
				new GetData(PROVINCE).execute();
			}
			break;
		case R.id.btn_sp2:
			hideSystemKeyBoard(this,city);
			
			if (list.size() > 0) {
				try {
					// Cities are the children of the province at shengindex. If no province was
					// picked yet, shengindex is 0, so the first province's cities are shown.
					List<HashMap<String, Object>> data= decodeChildren(array, shengindex);
					showLocalDialog(data,CITY);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btn_sp3:
			hideSystemKeyBoard(this,qu);
			if (list.size() > 0) {
				try {
					// Districts are the children of the city at cityindex inside the chosen
					// province's children.
					JSONArray cities = array.getJSONObject(shengindex).getJSONArray("children");
					List<HashMap<String, Object>> data= decodeChildren(cities, cityindex);
					showLocalDialog(data,Q);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.addbtn:
			put();
			break;
		case R.id.ll_tback:
			finish();
			break;
		default:
			break;
		}
	}
	public void put(){
		str_name = et_name.getText().toString().trim();
		str_phone = et_phone.getText().toString().trim();
		str_address = et_address.getText().toString().trim();
		// Checks run in this order (phone format, name, address, region), and only the first
		// failing check shows its toast.
		if (str_phone!=null&&Utils.checkPhone(str_phone)) {
		if (str_name!=null&&!str_name.equals("")) {
		if (str_name!=null&&!str_name.equals("")) {
		if (str_address!=null&&!str_address.equals("")) {
			// Null means no district has been picked yet, or a province or city was picked after
			// the last district, so the region chain is incomplete.
			if (str_uploadaddress == null) {
				ShowToast(AddaddressActivity.this, "请选择完整的地区");
				return;
			}
			add = new Address();
			add.setConsignee(str_name);
			add.setPhone_tel(str_phone);
			add.setAd(str_address);
			add.setRegion_name(str_uploadaddress);
			
		// Setting PUTDATA routes the response in preccess to dealAdd instead of a region list.
		COMMAND = PUTDATA;
		ShowDialog(this, "正在添加");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl = "https://api.shop.example/index.php";
		nrc.context = this;
		String usertoken = Utils.getUserToken(this);
		String userId = Utils.getUserId(this);
		// Unix time in seconds, for example 1700000000123 ms becomes "1700000000".
		String timestamp = System.currentTimeMillis()/1000 + "";// 时间戳
		// The signature is the MD5 of token, timestamp and user id concatenated in that order, so
		// changing the order changes the hash.
		String apiSign = Utils.md5(usertoken + timestamp + userId);
	   Map<String,Object> map = new HashMap<String,Object>();
	   map.put("app", "api");
	   map.put("act", "addAddress");
	   map.put("user_id", userId);
	   map.put("user_token", usertoken);
	   map.put("api_sign", apiSign);
	   map.put("timestamp", timestamp);
	   map.put("consignee",str_name);
	   // In the local picker flow, QUListener sets quid to the chosen district's id.
	   map.put("region_id",quid);
	   map.put("region_name",str_uploadaddress);
	   map.put("phone_tel",str_phone);
	   map.put("address", str_address);
		nrc.map = map;
		getServer(this, nrc);
		} else {
			ShowToast(AddaddressActivity.this, "收件人地址不可为空");
		}
		}else {
			ShowToast(AddaddressActivity.this, "收件人姓名不可为空");
		}
		}else {
			ShowToast(AddaddressActivity.this, "收件人姓名不可为空");
		}
		}else {
			ShowToast(AddaddressActivity.this, "请填入正确格式的手机号码");
		}
	}
	
	/**
	 * Requests the children of a region id. SF always asks for pid 0 and resets pid and quid, CS
	 * uses pid from the province pick, and QU uses quid from the city pick, so the calls depend on
	 * SF, CS, QU order.
	 */
	public void showShengfen(String command) {
		COMMAND = command;
		ShowDialog(this, "正在地区信息");
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.shop.example/index.php";
		nrc.context = this;
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("app", "mlselection");
		map.put("type", "region");
		if (command.equals(SF)) {
			map.put("pid", "0");
			pid ="0";
			quid ="0";
		}else if (command.equals(CS)) {
			map.put("pid", pid);
		}else if (command.equals(QU)) { 
			map.put("pid", quid);
		}
		nrc.map = map;
		getServer(this, nrc);
		
	}
	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (res !=null) {
				JSONObject obj = Utils.parseFromJson((String)res);
				String result =  Utils.getJsonString(obj, "done");
				// A true done value dispatches on COMMAND: region requests are parsed into their
				// list and shown, and an add request goes to dealAdd.
				if (result!=null&&result.equals("true")) {
					if (COMMAND.equals(SF)) {
						shengfen = parse(obj);
						showDialog();
					}else if (COMMAND.equals(CS)) {
						chengshi = parse(obj);
						showDialog();
					}else if (COMMAND.equals(QU)) {
						dq = parse(obj);
						showDialog();
					}else if (COMMAND.equals(PUTDATA)) {
						dealAdd(obj);
					}
				}else if (result!=null&&result.equals("false")) {
					String msg =  Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg))
						 msg = "操作失败，请重试";
					ShowToast(AddaddressActivity.this, msg);
				}
			}else {
				 ShowToast(AddaddressActivity.this, "操作失败，请重试");
			}
			
			
		}else {
			ShowToast(AddaddressActivity.this, "对不起，获取数据失败，请检查您的网络");
		}
	}
	/**
	 * Reads retval.address_id into the pending Address, then returns it as the "address" extra
	 * with RESULT_OK.
	 */
	public void dealAdd(JSONObject obj){
		JSONObject retobj = Utils.getJsonObj(obj, "retval");
		String id = Utils.getJsonString(retobj, "address_id");
		add.setId(id);
		ShowToast(AddaddressActivity.this, "地址添加成功");
		Intent intent = new Intent();
		intent.putExtra("address", add);
		setResult(RESULT_OK, intent);
		finish();
	}

   	/**
   	 * Builds the popup for whichever server-fetched list COMMAND names; each item listener updates
   	 * the buttons and ids for its level.
   	 */
   	public void showDialog(){
   		LayoutInflater layoutInflater = LayoutInflater
				.from(AddaddressActivity.this);
		View popupView = layoutInflater.inflate(R.layout.dialog, null);
		ListView ll_dialog = (ListView) popupView
				.findViewById(R.id.ll_prace);
		
	    if (COMMAND.equals(SF)) {
	    	SimpleAdapter adapter = new SimpleAdapter(this,shengfen,R.layout.item_sf,new String[]{"name"}, new int[] {R.id.item_prace_name});
	    	ll_dialog.setAdapter(adapter);
	    	ll_dialog.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking a different province after an earlier pick clears the city and
					// district; the very first pick (shengfenid "0") skips this.
					if (!shengfenid.equals("0")&&!shengfenid.equals(shengfen.get(position).get("pid"))) {
						city.setText("请选择城市");
						qu.setText("请选择地区");
						qu.setVisibility(View.INVISIBLE);
						quid = "0";
						littleid = "0";
					}
					pid = shengfen.get(position).get("pid");
					sheng.setText(shengfen.get(position).get("name"));
					str_sheng = shengfen.get(position).get("name");
					city.setVisibility(View.VISIBLE);
					city.setText("请选择城市");
					// Cleared so that put rejects the form until a district is picked again.
					str_uploadaddress = null;
					shengfenid = shengfen.get(position).get("pid");
					menuWindow.dismiss();
				}
			});
		} else if (COMMAND.equals(CS)) {
			SimpleAdapter adapter = new SimpleAdapter(this,chengshi,R.layout.item_sf,new String[]{"name"}, new int[] {R.id.item_prace_name});
			ll_dialog.setAdapter(adapter);
			ll_dialog.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A different city than the one held in quid clears the district choice.
					if (!quid.equals("0")&&!quid.equals(chengshi.get(position).get("pid"))) {
						qu.setText("请选择地区");
						qu.setVisibility(View.INVISIBLE);
						littleid = "0";
					}
					quid = chengshi.get(position).get("pid");
					city.setText(chengshi.get(position).get("name"));
					str_city = chengshi.get(position).get("name");
					str_uploadaddress = null;
					qu.setVisibility(View.VISIBLE);
					qu.setText("请选择地区");
					menuWindow.dismiss();
				}
			});
		}else if (COMMAND.equals(QU)) {
			SimpleAdapter adapter = new SimpleAdapter(this,dq,R.layout.item_sf,new String[]{"name"}, new int[] {R.id.item_prace_name});
			ll_dialog.setAdapter(adapter);
			ll_dialog.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					qu.setText(dq.get(position).get("name"));
					littleid = dq.get(position).get("pid");
					str_qu= dq.get(position).get("name");
					// For example, "Guangdong", "Shenzhen" and "Nanshan" become "Guangdong
					// Shenzhen Nanshan".
					str_uploadaddress = str_sheng + " "+str_city+" "+str_qu;
					menuWindow.dismiss();
				}
			});
		}
			menuWindow = new PopupWindow(popupView,
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A background drawable is set because PopupWindow only dismisses on outside touches
			// when it has one.
			menuWindow.setBackgroundDrawable(new BitmapDrawable());
			menuWindow.setFocusable(true);
			menuWindow.setOutsideTouchable(true);
			menuWindow.update();
			menuWindow.showAtLocation(ll_all, Gravity.CENTER, 0, 0);
		}

	/**
	 * Maps each retval entry's region_id to "pid" and region_name to "name". On a JSONException it
	 * returns the entries parsed up to that point.
	 */
	public List<HashMap<String,String>> parse(JSONObject jsonob){
		List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> map;
		try {
			JSONArray array = Utils.getJsonArry(jsonob, "retval");
			for (int i = 0; i < array.length(); i++) {
				map = new HashMap<String,String>();
				JSONObject obj = array.getJSONObject(i);
	             map.put("pid", Utils.getJsonString(obj, "region_id"));
	             map.put("name", Utils.getJsonString(obj, "region_name"));
	             list.add(map);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
		/**
		 * Joins lines without separators, which is harmless for JSON because line breaks there are
		 * only whitespace.
		 */
		public String getString(InputStream inputStream) throws IOException {
		    InputStreamReader inputStreamReader = null;
		    inputStreamReader = new InputStreamReader(inputStream , Charset.forName("UTF-8"));
		
		    BufferedReader reader = new BufferedReader(inputStreamReader);
		    StringBuffer sb = new StringBuffer("");
		    String line;
		    while ((line = reader.readLine()) != null) {
		        sb.append(line);
		    }
		      
		    return sb.toString();
		}
	/**
	 * Appends to this.list rather than replacing it; GetData calls it only while the list is
	 * empty, so entries are not duplicated.
	 */
	public void decoder(String str) throws JSONException{
		array = Utils.getJsonArry(new JSONObject(str), "retval");
	 
		HashMap<String,Object> map;

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonobj = array.getJSONObject(i);
			map = new HashMap<String,Object>();
			map.put("pid",Utils.getJsonString(jsonobj, "id"));
			map.put("name",Utils.getJsonString(jsonobj, "name"));
			this.list.add(map);
		}
	}
	/**
	 * Maps the "children" of array[index] into id and name entries, so decodeChildren(array, 2)
	 * gives the cities of the third province. It also stores that children array in arraycity.
	 */
	public List<HashMap<String,Object>> decodeChildren(JSONArray array,int index) throws JSONException{
		List<HashMap<String,Object>> retlist = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> map;
	
			arraycity = Utils.getJsonArry(array.getJSONObject(index), "children");
			for (int j = 0; j <arraycity.length() ; j++) {
				JSONObject jsonobj = arraycity.getJSONObject(j);
				map = new HashMap<String,Object>();
				map.put("pid",Utils.getJsonString(jsonobj, "id"));
				map.put("name",Utils.getJsonString(jsonobj, "name"));
				retlist.add(map);
				
			}
		return retlist;
		
	}
	/**
	 * index selects the listener. ProvinceListener reads names from this.list, not from data, so
	 * PROVINCE must be paired with list.
	 */
	public void showLocalDialog(List<HashMap<String,Object>> data,int index) {
		// 得到view
   		LayoutInflater layoutInflater = LayoutInflater
				.from(AddaddressActivity.this);
		View popupView = layoutInflater.inflate(R.layout.dialog, null);
		ListView ll_dialog = (ListView) popupView
				.findViewById(R.id.ll_prace);
		
		SimpleAdapter adapter = new SimpleAdapter(this,data,R.layout.item_sf,new String[]{"name"}, new int[] {R.id.item_prace_name});
		ll_dialog.setAdapter(adapter);
		if (index == PROVINCE) {
			ll_dialog.setOnItemClickListener(new ProvinceListener());
		}else if (index == CITY) {
			ll_dialog.setOnItemClickListener(new CityListener(data));
		}else if (index == Q) {
			ll_dialog.setOnItemClickListener(new QUListener(data));
		}
		
		menuWindow = new PopupWindow(popupView,
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.setFocusable(true);
		menuWindow.setOutsideTouchable(true);
		menuWindow.update();
		menuWindow.showAtLocation(ll_all, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Records shengindex and hides the district button. Because of that, a city must be chosen,
	 * which refreshes cityindex, before districts can be listed.
	 */
	class ProvinceListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			shengindex = position;
			str_sheng = (String) list.get(position).get("name");
			sheng.setText(str_sheng);
			city.setVisibility(View.VISIBLE);
			city.setText("请选择城市");
			qu.setVisibility(View.GONE);
			str_uploadaddress = null;
			menuWindow.dismiss();
		}
		
	}
	
	class CityListener implements OnItemClickListener{
		List<HashMap<String,Object>> data;
		
		public CityListener(List<HashMap<String, Object>> data) {
			super();
			this.data = data;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Used by the district button to find this city's children.
			cityindex = position;
			str_city = (String) data.get(cityindex).get("name");
			city.setText(str_city);
			qu.setVisibility(View.VISIBLE);
			qu.setText("请选择区县");
			str_uploadaddress = null;
			menuWindow.dismiss();
		}
		
	}
	
	class QUListener implements OnItemClickListener{
		List<HashMap<String,Object>> data;
		public QUListener(List<HashMap<String, Object>> data) {
			super();
			this.data = data;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			str_qu = (String) data.get(position).get("name");
			qu.setText(str_qu);
			qu.setVisibility(View.VISIBLE);
			// The null is overwritten on the next line with the full joined name.
			str_uploadaddress = null;
			str_uploadaddress = str_sheng + " " + str_city + " " + str_qu;
			// The district id becomes region_id in put.
			quid = (String) data.get(position).get("pid");
			menuWindow.dismiss();
		}
		
	}
	

	/**
	 * The constructor shows a progress dialog, so it must be built on the UI thread.
	 * doInBackground parses the resource and returns "1" on success or "0" on an IO or JSON error.
	 */
	public class GetData extends AsyncTask<String, Integer, String>{
		// 进程框 
		private ProgressDialog dialog = new ProgressDialog(
				AddaddressActivity.this);
		private int command;

		// 构造函数
		public GetData(int command) {
			dialog.setMessage("正在"+"加载");
			dialog.setCanceledOnTouchOutside(false);
			this.command = command;
			dialog.show();
		}

				@Override
		protected String  doInBackground(String... params) {
			
			// Skips parsing when the list is already loaded, so repeated runs still return "1".
			if (list.size() == 0) {
				InputStream inputStream = getResources().openRawResource(R.raw.area);  
			
				try {
					String str = getString(inputStream);
					decoder(str);	
				} catch (IOException e) {
					e.printStackTrace();					
					return "0";
				} catch (JSONException e) {
					e.printStackTrace();
					return "0";
				}
			}
			return "1";
		}

		@Override
		protected void onPostExecute(String res) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				// Nulling the field stops a second onPostExecute path from touching the dismissed
				// dialog.
				dialog = null;
			}if (res!=null&&res.equals("1")) {
				// Only PROVINCE loads open a popup, and on "0" the task only dismisses the dialog.
				if (command == PROVINCE) {
					showLocalDialog(list,command);
				}
			}
		}


	}
	
}
