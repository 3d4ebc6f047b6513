package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreActivity extends BaseActivity implements View.OnClickListener{

	private GridView gridview;
	private ListView lv_more;
	private TextView title;

	@Override
	void init() {
		setupView();
	}
	
	public void setupView(){
		setContentView(R.layout.activity_more);
		title = (TextView) findViewById(R.id.tv_titletext);
		gridview = (GridView) findViewById(R.id.gv_more);
		lv_more = (ListView) findViewById(R.id.lv_more);
		title.setText("宅佣");
		initMenu();
		initMenu2();
	}
	
	public void initMenu(){
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.ic_yy);
		map1.put("ItemText", "医生咨询");
		lstImageItem.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.kuaican);
		map2.put("ItemText", "外卖");
		lstImageItem.add(map2);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.ic_xy);
		map3.put("ItemText", "洗衣");
		lstImageItem.add(map3);
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,
				R.layout.item_gridviewsmall,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
	}
	
	
	public void initMenu2(){
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.ic_bmfw);
		map2.put("ItemText", "便民服务");
		lstImageItem.add(map2);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.ic_zysh);
		map1.put("ItemText", "超市");
		lstImageItem.add(map1);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.ic_thsj);
		map3.put("ItemText", "特惠商家");
		lstImageItem.add(map3);
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,
				R.layout.item_gridviewhor,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.ItemImage1, R.id.ItemText1 });
		lv_more.setAdapter(saImageItems);
		lv_more.setOnItemClickListener(new ItemClickListenerone());
	}
	
	@Override
	public void onClick(View view) {
		
	}
	
	
    public void toSonghuo(){
    	Intent intent = new Intent(this,DiliveryClassifyActivity.class);
    	startActivity(intent);
    }
    
    public void tofri(){
    	Intent intent = new Intent(this,FriendsActivity.class);
    	startActivity(intent);
    }

    public void toCheapShop(){
    	Intent intent = new Intent(this, CheapShopActivity.class);
    	startActivity(intent);
    }
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			switch (arg2) {
			
			case 0:
				toDoc();
				break;
			case 1:
				if(Utils.getXiaoQuId(MoreActivity.this).equals("0")){
					ShowToast(MoreActivity.this, "请先选择小区");
					Intent intent = new Intent(MoreActivity.this,SelectcityActivity.class);
					startActivity(intent);
				}else{
					 Intent intent = new Intent(MoreActivity.this,
						 Activity_Wm.class); startActivity(intent);
				}
				 break;
			case 2:
				tofri();
				break;

			default:
				break;
			}

		}
	}

	private void toDoc() {
		Intent intent = new Intent(this,HospitalActivity.class);
    	startActivity(intent);
		
	}
	
	class ItemClickListenerone implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			switch (arg2) {
			
			case 0:
				toFor();
				break;
			case 1:
				if(Utils.getXiaoQuId(MoreActivity.this).equals("0")){
					Intent intent = new Intent(MoreActivity.this,SelectCommunity.class);
			    	startActivity(intent);
				}else{
					toSonghuo();
				}
				 break;
			case 2:
				toCheapShop();
				break;

			default:
				break;
			}

		}
	}

	private void toFor() {
		Intent intentt = new Intent(this,ForPeopleActivity.class);
		startActivity(intentt);
		
	}
}
