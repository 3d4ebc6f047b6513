/*
 * Shows a fixed grid of six convenience services, each an icon with a caption, and opens the
 * chosen one as a web page. init wires the back button and title. initMenu then builds the item
 * maps, binds them with a SimpleAdapter and installs ItemClickListener, which maps the tapped
 * position to an address and caption passed to toUrl.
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

/**
 * 增值服务页面
 */
public class ForPeopleActivity extends BaseActivity implements View.OnClickListener {
	private GridView gridview;//应用宫格
	private TextView title;//标题
	private LinearLayout btn_back;//返回
	
	@Override
	void init() {
		setContentView(R.layout.activity_intelligence);
		title = (TextView) findViewById(R.id.tv_titletext);
		btn_back=(LinearLayout)findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);
		title.setText("便民服务");
		gridview = (GridView) findViewById(R.id.intell_gridview);
		initMenu();
		
	}
	
	/**
	 * 加载菜单
	 */
	public void initMenu(){
		//生成动态数组，加入数据    
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        
        // The order in which items are added here is the order of the grid positions, and
        // ItemClickListener switches on that same position, so adding, removing or reordering an
        // item means changing both places.
        HashMap<String, Object> priceItem = new HashMap<String, Object>();    
        priceItem.put("ItemImage", R.drawable.ic_jdmp);
        priceItem.put("ItemText", "菜价查询");  
        lstImageItem.add(priceItem);
        
        // This entry reuses the icon of the first one.
        HashMap<String, Object> recipeItem = new HashMap<String, Object>();    
        recipeItem.put("ItemImage", R.drawable.ic_jdmp);
        recipeItem.put("ItemText", "菜谱美食");  
        lstImageItem.add(recipeItem);
        
        HashMap<String , Object> drugItem=new HashMap<String, Object>();
        drugItem.put("ItemImage",  R.drawable.ic_ypcx);
        drugItem.put("ItemText", "药品查询");
		 lstImageItem.add(drugItem);
		 
		HashMap<String , Object> trafficItem=new HashMap<String, Object>();
		 trafficItem.put("ItemImage",  R.drawable.ic_wzcx);
		 trafficItem.put("ItemText", "违章查询");
		 lstImageItem.add(trafficItem);
		
		HashMap<String , Object> expressItem=new HashMap<String, Object>();
		 expressItem.put("ItemImage",  R.drawable.ic_kdcx);
		 expressItem.put("ItemText", "快递查询");
		 lstImageItem.add(expressItem);
		 
		 HashMap<String , Object> unicomItem=new HashMap<String, Object>();
		 unicomItem.put("ItemImage",  R.drawable.ic_llyyt);
		 unicomItem.put("ItemText", "联通营业厅");
		 lstImageItem.add(unicomItem);
        
        //生成适配器的ImageItem 与动态数组的元素相对应  
        SimpleAdapter saImageItems = new SimpleAdapter(this,  
                                              lstImageItem,//数据源   
                                              R.layout.item_gridviewbig,//显示布局  
                                              new String[] {"ItemImage","ItemText"},//动态数组与布局ImageItem中的ItemImage对应 
                                              new int[] {R.id.ItemImage,R.id.ItemText});
          
        //添加并且显示  
        gridview.setAdapter(saImageItems);  

        //添加点击事件  
        gridview.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * Only the back button is registered with this listener, so every other id falls through to
	 * default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Position 0 is the first map added in initMenu; since the grid holds exactly six items, the
	 * default branch only covers positions outside 0 to 5.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch(position){//根据点击位置跳转页面
			case 0:
				toUrl("http://d.tiantiantiao.com/","菜价查询");
				break;
			case 1:
				toUrl("http://m.meishij.net","菜谱美食");
				break;
			case 2:
				toUrl("http://m.ypk.99.com.cn","药品查询");
				break;
			case 3:
				toUrl("http://www.aneee.com/wap.html","违章查询");
				break;
			case 4:
				toUrl("http://m.ickd.cn/","快递查询");
				break;
			case 5:
				toUrl("http://wap.10010.com","联通营业厅");
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * 显示加载页面
	 * @param url
	 */
	public void toUrl(String url,String title){
		// The page address and the caption travel as the "url" and "title" extras; the caption
		// matches what the grid shows for that item.
		Intent intent = new Intent(this, Web1Activity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}
}
