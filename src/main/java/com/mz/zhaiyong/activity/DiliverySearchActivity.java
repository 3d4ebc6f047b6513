/*
 * Searches goods by name within the user's current area and lists the results. Tapping the title's
 * right button calls search, which checks the trimmed keyword, shows a progress dialog and sends a
 * GET request through getServer. The reply comes back in preccess, which closes the dialog, reads
 * the JSON "done" field and either hands the object to dealData or shows the server message.
 * dealData swaps the parsed goods into the adapter, and tapping a row opens the detail screen with
 * that Goods.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.GoodsAdapter;
import com.mz.zhaiyong.bean.Goods;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.GoodsPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DiliverySearchActivity extends BaseActivity implements View.OnClickListener,Netcallback{
   private EditText et_searchdil;
   private LinearLayout btn_back; 
   private Button btn_right;
   private ArrayList<Goods> list;
   private ListView lv_content;
   private GoodsAdapter adapter;
	@Override
	void init() {
		setContentView(R.layout.activity_search);
		et_searchdil=(EditText)findViewById(R.id.et_searchdil);
		btn_back =(LinearLayout)findViewById(R.id.ll_tback);
		btn_right =(Button)findViewById(R.id.btn_cltitleright);
		btn_right.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		lv_content=(ListView)findViewById(R.id.lv_searchcontent);
		list=new ArrayList<Goods>();
		// The adapter starts out sharing this same empty list, but dealData later replaces
		// adapter.list, so rows must be read from adapter.list rather than from the list field.
		adapter = new GoodsAdapter(this, list);
		lv_content.setAdapter(adapter);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while the adapter holds no results; the tapped Goods travels
				// under the "goods" key, which a detail screen reads back as a Serializable extra.
				if(adapter.list.size()!=0){
					
					try {
						Intent intent=new Intent(DiliverySearchActivity.this,GoodsDetailsActivity.class);
						intent.putExtra("goods", adapter.list.get(position));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
	  switch (v.getId()) {
	case R.id.ll_tback:
		this.finish();
		break;
	case R.id.btn_cltitleright:
		this.search();
		break;

	default:
		break;
	}
		
	}
     public void search(){
    	 String reg=et_searchdil.getText().toString().trim();
    	 if(TextUtils.isEmpty(reg)){
    		 this.ShowToast(this, "请输入搜索商品的名称");
    	 }else{
    		 ShowDialog(this, "正在搜索");
				NetRequestConstant nrc=new NetRequestConstant();
				nrc.setType(HttpRequestType.GET);
				nrc.requestUrl="https://api.shop.example/index.php";
				nrc.context=this;
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("app", "api");
				map.put("act", "searchVillageGoods");
				map.put("keywords", reg);
				// The vid sent with the keyword comes from Utils.getXiaoQuId for this context.
				map.put("vid", Utils.getXiaoQuId(this));
				nrc.map=map;
				this.getServer(this, nrc);
    	 }
     }
	@Override
	public void preccess(Object res, boolean flag) {
		// The dialog is closed before anything else so it goes away on every outcome, including a
		// network failure.
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);
				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {// 成功
					dealData(obj);
				} else if (result != null && result.equals("false")) {// 失败
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					this.ShowToast(this, msg);
					// On a "false" reply the previous results are emptied, so hits from an earlier
					// keyword are not left on screen.
					adapter.list.clear();
					adapter.notifyDataSetChanged();
				}
			} else {
				this.ShowToast(this, "操作失败，请重试");
			}
		} else {
			this.ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}
	private void dealData(JSONObject jsonob) {
		GoodsPaser paser=new GoodsPaser();
		list=paser.paserResult(jsonob);
		
		// The clear empties the old list object the adapter still points to, and only then does
		// the adapter take the freshly parsed list.
		adapter.list.clear();
		adapter.list=list;
		adapter.notifyDataSetChanged();
	}
}
