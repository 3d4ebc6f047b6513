/*
 * Shows a grid of six shortcut tiles and opens a mobile web page in Web1Activity for the tile that
 * is tapped. initMenu builds one map per tile holding an icon resource and a label, binds the maps
 * through a SimpleAdapter, and installs ItemClickListener, which maps the tapped position to an
 * address and a title. The tile order in initMenu must match the case numbers in the listener,
 * because a tile is identified only by its position.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IntelligenceActivity extends BaseActivity implements View.OnClickListener{
	private TextView title;
	private LinearLayout btn_back;
	private GridView gridview;
	@Override
	void init() {
		setContentView(R.layout.activity_intelligence);
		title = (TextView) findViewById(R.id.tv_titletext);
		btn_back = (LinearLayout)findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		title.setText("智慧生活");
		
		gridview = (GridView) findViewById(R.id.intell_gridview);
		initMenu();	
	}
	

	public void initMenu(){
		// Each map uses the keys ItemImage and ItemText, which the SimpleAdapter below binds to
		// the views with matching ids; the order of this list is the order of the grid.
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		
		HashMap<String, Object> ticketItem = new HashMap<String, Object>();
		ticketItem.put("ItemImage", R.drawable.ic_jdmp);//添加图像资源的ID
		ticketItem.put("ItemText", "景点门票");
		lstImageItem.add(ticketItem);
		
		HashMap<String, Object> trainItem = new HashMap<String, Object>();
		trainItem.put("ItemImage", R.drawable.ic_hccx);//添加图像资源的ID
		trainItem.put("ItemText", "火车查询");
		lstImageItem.add(trainItem);
		
		HashMap<String, Object> coachItem = new HashMap<String, Object>();
		coachItem.put("ItemImage", R.drawable.ic_ctqc);//添加图像资源的ID
		coachItem.put("ItemText", "长途汽车");
		lstImageItem.add(coachItem);
		
		HashMap<String, Object> exchangeItem = new HashMap<String, Object>();
		exchangeItem.put("ItemImage", R.drawable.ic_hlcx);//添加图像资源的ID
		exchangeItem.put("ItemText", "汇率查询");
		lstImageItem.add(exchangeItem);
		
		HashMap<String, Object> idCardItem = new HashMap<String, Object>();
		idCardItem.put("ItemImage", R.drawable.ic_sfzcx);//添加图像资源的ID
		idCardItem.put("ItemText", "身份证查询");
		lstImageItem.add(idCardItem);
		
		HashMap<String, Object> phoneItem = new HashMap<String, Object>();
		phoneItem.put("ItemImage", R.drawable.ic_cydhcx);//添加图像资源的ID
		phoneItem.put("ItemText", "常用电话");
		lstImageItem.add(phoneItem);
		
		// The key array and the id array are paired by index, so the first key fills
		// R.id.ItemImage and the second fills R.id.ItemText in every cell of item_gridviewbig.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.item_gridviewbig, 
				new String[]{"ItemImage","ItemText" }, 
				new int[]{ R.id.ItemImage,R.id.ItemText});
		gridview.setAdapter(saImageItems);

		gridview.setOnItemClickListener(new ItemClickListener());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Passes the page address and the title to Web1Activity as the string extras "url" and
	 * "title".
	 */
	public void toUrl(String url,String title){
		Intent intent = new Intent(this,Web1Activity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/**
	 * An inner class, so it can call toUrl on the enclosing activity without holding a reference
	 * of its own.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent,// The AdapterView where the
													// click happened
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long id// The row id of the item that was clicked
		) {
			// Case numbers follow the insertion order in initMenu: position 2, for example, is the
			// third tile, the long-distance coach tile, and opens the coach page. Any position
			// outside 0 to 5 does nothing.
			switch (position) {
			case 0:	
				toUrl("http://wap.yikuaiqu.com", "景点门票");
				break;
			case 1:
				toUrl("http://lieche.m.58.com/", "火车查询");
				break;
			case 2:
				toUrl("http://m.12308.com/", "长途汽车");
				break;
			case 3:
				// The title passed here is shorter than the tile label "汇率查询", so the page opened
				// from this tile carries a different title from the one shown in the grid.
				toUrl("http://m.46644.com/tool/exchange/?tpltype=weixin", "汇率");
				break;
			case 4:
				toUrl("http://idquery.duapp.com/index.php", "身份证查询");
				break;
			case 5:
				toUrl("http://m.baidu.com/from=381a_cp_k/bd_page_type=1/ssid=0/uid=0/pu=usm%400%2Csz%401320_1001%2Cta%40iphone_2_4.1_3_534/baiduid=88A4D2831CA4762E624857D6C182FA87/w=0_10_%E5%B8%B8%E7%94%A8%E7%94%B5%E8%AF%9D%E5%8F%B7%E7%A0%81%E8%A1%A8/t=iphone/l=3/tc?ref=www_iphone&lid=13115201421485974184&order=1&vit=osres&tj=www_normal_1_0_10&m=8&srd=1&cltj=cloud_title&dict=31&sec=40664&di=b042bba586be06a8&bdenc=1&nsrc=IlPT2AEptyoA_yixCFOxXnANedT62v3IEQGG_85JRjirjlnte4viZQRAVjLz2Sm5", "常用电话");
				break;

			default:
				break;
			}
		}
	}
}
