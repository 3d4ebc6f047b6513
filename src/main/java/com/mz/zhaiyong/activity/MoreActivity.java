/*
 * Builds the second tab: a grid and a list of three entries each, filled from maps through
 * SimpleAdapter. Their click listeners dispatch purely on position to other screens. Two entries
 * need a chosen community first: when Utils.getXiaoQuId returns "0", the user is sent to a
 * selection screen instead.
 */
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
	
	/**
	 * The order in which items are added fixes the positions 0, 1 and 2 that ItemClickListener
	 * switches on.
	 */
	public void initMenu(){
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> doctorItem = new HashMap<String, Object>();
		doctorItem.put("ItemImage", R.drawable.ic_yy);
		doctorItem.put("ItemText", "医生咨询");
		lstImageItem.add(doctorItem);
		HashMap<String, Object> takeoutItem = new HashMap<String, Object>();
		takeoutItem.put("ItemImage", R.drawable.kuaican);
		takeoutItem.put("ItemText", "外卖");
		lstImageItem.add(takeoutItem);
		HashMap<String, Object> laundryItem = new HashMap<String, Object>();
		laundryItem.put("ItemImage", R.drawable.ic_xy);
		laundryItem.put("ItemText", "洗衣");
		lstImageItem.add(laundryItem);
		// The from keys pair by index with the to ids: "ItemImage" fills R.id.ItemImage and
		// "ItemText" fills R.id.ItemText in item_gridviewsmall.
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,
				R.layout.item_gridviewsmall,
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
	}
	
	
	/**
	 * Same scheme for the list, using item_gridviewhor and its ItemImage1 and ItemText1 ids;
	 * ItemClickListenerone relies on this order.
	 */
	public void initMenu2(){
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> serviceItem = new HashMap<String, Object>();
		serviceItem.put("ItemImage", R.drawable.ic_bmfw);
		serviceItem.put("ItemText", "便民服务");
		lstImageItem.add(serviceItem);
		HashMap<String, Object> marketItem = new HashMap<String, Object>();
		marketItem.put("ItemImage", R.drawable.ic_zysh);
		marketItem.put("ItemText", "超市");
		lstImageItem.add(marketItem);
		HashMap<String, Object> cheapShopItem = new HashMap<String, Object>();
		cheapShopItem.put("ItemImage", R.drawable.ic_thsj);
		cheapShopItem.put("ItemText", "特惠商家");
		lstImageItem.add(cheapShopItem);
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
	
	/**
	 * Position 0 opens HospitalActivity and 2 opens FriendsActivity through tofri. Position 1
	 * opens Activity_Wm only when the stored community id is not "0"; otherwise it shows a toast
	 * and opens SelectcityActivity.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			
			case 0:
				toDoc();
				break;
			case 1:
				// A stored id of "0" means no community has been chosen yet.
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
	
	/**
	 * Position 0 opens ForPeopleActivity and 2 opens CheapShopActivity. Position 1 opens
	 * DiliveryClassifyActivity, or SelectCommunity without a toast when the stored id is "0".
	 */
	class ItemClickListenerone implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			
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
		Intent intent = new Intent(this,ForPeopleActivity.class);
		startActivity(intent);
		
	}
}
