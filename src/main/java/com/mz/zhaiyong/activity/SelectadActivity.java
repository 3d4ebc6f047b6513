/*
 * Lists the user's saved addresses and returns the tapped one to the calling screen. init binds
 * the views, builds SelectAdAdapter over the list field and calls getData at once. The server
 * reply comes back through preccess, which passes a successful JSON object to dealData to swap in
 * the parsed list. Tapping the add row opens AddaddressActivity, and an address that screen
 * returns is inserted at the top of the same list. Choosing a row sends that Address back as the
 * "address" extra with RESULT_OK and closes the screen.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.SelectAdAdapter;
import com.mz.zhaiyong.bean.Address;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.UploadPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择地址
 */
public class SelectadActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, Netcallback {

	private LinearLayout btn_back;
	private TextView tv_title;
	private RelativeLayout rl_sead;
	private ListView lv;
	/**
	 * The adapter is built over this same list object, so later changes must either mutate this
	 * list or repoint the adapter before notifyDataSetChanged.
	 */
	SelectAdAdapter adAdapter=null;
	private List<Address> list=new ArrayList<Address>();
	@Override
	void init() {
		setContentView(R.layout.activity_selectadd);
		tv_title=(TextView)findViewById(R.id.tv_titletext);
		tv_title.setText("选择地址");
		btn_back=(LinearLayout)findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		rl_sead=(RelativeLayout)findViewById(R.id.rl_sead);
		lv=(ListView)findViewById(R.id.lv_sead);
		adAdapter=new SelectAdAdapter(this,list);
		lv.setAdapter(adAdapter);
		lv.setOnItemClickListener(this);
		rl_sead.setOnClickListener(this);
		// Loading starts as soon as the views exist; the dialog opened in getData is closed in
		// preccess whatever the outcome.
		getData();
	}
	/**
	 * 获取网络数据
	 */
	public void getData(){
		ShowDialog(this, "获取地址");
		NetRequestConstant nrc =new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl="https://api.app.example/index.php";
		nrc.context=this;
		String usertoken=Utils.getUserToken(this);
		String userId=Utils.getUserId(this);
		// Seconds since the epoch as a decimal string; one value feeds both the signature and the
		// timestamp parameter, so they always agree.
		String timestamp=(System.currentTimeMillis()/1000)+"";
		// The signature is md5 of token, timestamp and user id joined in that order; a different
		// order or timestamp format gives a different digest.
		String apiSign=Utils.md5(usertoken+timestamp+userId);
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "addressList");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		nrc.map=map;
		getServer(this, nrc);
	}
	/**
	 * 删除地址
	 */
	public void deleteAd(String addr_id){
		// Sends a POST with the same signed parameters as getData plus addr_id; its reply also
		// lands in preccess, which treats any done=true answer as an address list for dealData.
		ShowDialog(this, "正在删除");
		NetRequestConstant nrc =new NetRequestConstant();
		nrc.setType(HttpRequestType.POST);
		nrc.requestUrl="https://api.app.example/index.php";
		nrc.context=this;
		String usertoken=Utils.getUserToken(this);
		String userId=Utils.getUserId(this);
		String timestamp=(System.currentTimeMillis()/1000)+"";
		String apiSign=Utils.md5(usertoken+timestamp+userId);
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "delAddress");
		map.put("user_id", userId);
		map.put("user_token", usertoken);
		map.put("api_sign", apiSign);
		map.put("timestamp", timestamp);
		map.put("addr_id", addr_id);
		nrc.map=map;
		getServer(this, nrc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.rl_sead:
			Intent intent=new Intent(this,AddaddressActivity.class);
			// Request code 0 is not checked on return; any RESULT_OK carrying an address extra is
			// added.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		// The chosen Address travels back as a serializable extra that the caller reads under the
		// key "address".
		Address ad=list.get(position);
		intent.putExtra("address", ad);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * 处理增加地址界面传回来的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			Address ad=(Address) data.getSerializableExtra("address");
			if(ad!=null&&list!=null){
				// Inserting at index 0 puts the new address first without reloading from the
				// server.
				list.add(0,ad);
				adAdapter.setList(list);
				adAdapter.notifyDataSetChanged();
			}else if(ad!=null&&list==null){
				list=new ArrayList<Address>();
				list.add(ad);
				adAdapter.setList(list);
				adAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if(flag){
			if(res!=null){
				// res is cast to String, so a successful callback must deliver the body as text.
				JSONObject obj =Utils.parseFromJson((String)res);
				String result =Utils.getJsonString(obj, "done");
				// Only the literal values "true" and "false" in done are acted on; any other value
				// or a missing field ends silently, with the dialog already dismissed.
				if(result!=null&&result.equals("true")){
					dealData(obj);
				}else if(result!=null&&result.equals("false")){
					String msg=Utils.getJsonString(obj, "msg");
					if(TextUtils.isEmpty(msg)){
						msg="获取地址失败，请重试";
					}
					ShowToast(this,msg);
				}
			}else{
				ShowToast(this, "操作失败，请重试");
			}
		}else{
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}
	private void dealData(JSONObject obj) {
		UploadPaser paser=new UploadPaser();
		// The parsed list replaces the field, so later insertions from onActivityResult go into
		// this new list, which the adapter's list field also points at.
		list=paser.paserAddressList(obj);
		adAdapter.list=list;
		adAdapter.notifyDataSetChanged();
	}


}
