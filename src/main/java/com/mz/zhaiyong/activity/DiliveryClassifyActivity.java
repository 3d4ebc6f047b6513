/*
 * Runs a two-pane category browser: the left list holds top-level categories and the right grid
 * holds the children of the chosen one. init binds the views and calls getleft. Each request sets
 * the shared command field before sending, and preccess uses it to route a successful reply to
 * dealleft or dealright. dealleft asks for the first category's children without a tap, and
 * tapping a child opens DiliveryActivity with that child's id as "pid".
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.adapter.ClassLeftAdapter;
import com.mz.zhaiyong.adapter.ClassrightAdapter;
import com.mz.zhaiyong.http.NetRequestConstant;
import com.mz.zhaiyong.http.Netcallback;
import com.mz.zhaiyong.pub.ClassfiyPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DiliveryClassifyActivity extends BaseActivity implements
		View.OnClickListener, Netcallback {

	private LinearLayout  classify_tback;
	private ListView lv_left;
	private GridView gv_right;
	private Button  btn_clascltitleright;
	/**
	 * Top-level categories from the last left reply; getright reads an entry's "id" by the tapped
	 * position, so this must be filled before any left tap.
	 */
	private List<HashMap<String, Object>> leftdata; 
	/**
	 * Children of the selected top-level category, indexed by grid position in the click handler.
	 */
	private List<HashMap<String, Object>> rightdata; 
	private TextView tv_tvclassfiy;
	/**
	 * Names the request last sent; preccess reads it when a reply arrives, so each reply is routed
	 * by the value set by the latest call.
	 */
	private String command = null;
	private String left = "left";
	private String right = "right";

	/**
	 * 初始化
	 */
	@Override
	void init() {
		setContentView(R.layout.activity_classify);	classify_tback= (LinearLayout) findViewById(R.id.classify_tback);
		lv_left = (ListView) findViewById(R.id.ll_clsleft);
		gv_right = (GridView) findViewById(R.id.gv_secclas);
		btn_clascltitleright = (Button) findViewById(R.id.btn_clascltitleright);
		tv_tvclassfiy = (TextView) findViewById(R.id.tv_tvclassfiy);
        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes leftdata directly, e.g. tapping the third row sends the
				// id from leftdata.get(2).
				getright(position);

			}
		});
        setText(tv_tvclassfiy, Utils.getXiaoQuName(this));
		
		btn_clascltitleright.setOnClickListener(this);
		classify_tback.setOnClickListener(this);
		getleft();

	}

	/**
	 * 按钮点击事件的监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.classify_tback:
			finish();
			break;
		case R.id.btn_clascltitleright:
			// The title's right button opens the search screen.
			Intent searchIntent = new Intent(this, DiliverySearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.ll_tback:
			finish();
			break;

		default:
			break;
		}
	}



	/**
	 * 获取分类列表
	 */
	public void getleft() {
		ShowDialog(this, "正在获取数据");
		command = left;
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.market.example/index.php";
		nrc.context = this;

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		// No "pid" is sent here, and the reply is treated as the top-level list; getright sends
		// the same action with a parent id.
		map.put("act", "getCate");
		nrc.map = map;
		getServer(this, nrc);
	}
	
	
	/**
	 * 获取分类列表
	 */
	public void getright(int index) {
		ShowDialog(this, "正在获取数据");
		command = right;
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.market.example/index.php";
		nrc.context = this;

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getCate");
		// The parent id comes from the left list entry, so leftdata must hold an entry at index.
		map.put("pid", leftdata.get(index).get("id"));
		nrc.map = map;
		getServer(this, nrc);
	}
	
	/**
	 * 获取分类列表
	 */
	public void getClassfiy() {
		ShowDialog(this, "正在获取数据");
		command = "classfiy";
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.setType(HttpRequestType.GET);
		nrc.requestUrl = "https://api.market.example/index.php";
		nrc.context = this;

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("app", "api");
		map.put("act", "getcate");
		nrc.map = map;
		getServer(this, nrc);
	}
	
	
	/**
	 * 网络请求的回调
	 */
	@Override
	public void preccess(Object res, boolean flag) {
		dismissDialog();
		if (flag) {
			if (res != null) {
				JSONObject obj = Utils.parseFromJson((String) res);

				String result = Utils.getJsonString(obj, "done");
				if (result != null && result.equals("true")) {
					
					// Only left and right are acted on; any other command value lets a successful
					// reply pass without changing the views.
					if (command.equals(left)) {
						dealleft(obj);
					}else if (command.equals(right)) {
						dealright(obj);
					}else if (command.equals("search")) {
						
					}
					

				} else if (result != null && result.equals("false")) {
					String msg = Utils.getJsonString(obj, "msg");
					if (TextUtils.isEmpty(msg)) {
						msg = "操作失败，请重试";
					}
					ShowToast(this, msg);
				}
			} else {
				ShowToast(this, "操作失败，请重试");
			}
		} else {
			ShowToast(this, "对不起，获取数据失败，请检查您的网络");
		}
	}
	
	private void dealright(JSONObject obj){
		ClassfiyPaser paser = new ClassfiyPaser();
		// Replaces the adapter on each call; the click listener reads rightdata at tap time, so it
		// uses the latest children list.
		rightdata = paser.paserResult1(obj);
		ClassrightAdapter adapter = new ClassrightAdapter(this, rightdata);
		gv_right.setAdapter(adapter);
		gv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(DiliveryClassifyActivity.this, DiliveryActivity.class);
				// Passes the child's id, which DiliveryActivity sends as its "cateId".
				intent.putExtra("pid", (String) rightdata.get(position).get("id"));
				startActivity(intent);

			}
		});

	}
	
	private void dealleft(JSONObject obj){
		ClassfiyPaser paser = new ClassfiyPaser();
		leftdata = paser.paserResult1(obj);
		ClassLeftAdapter adapter = new ClassLeftAdapter(this, leftdata);
		lv_left.setAdapter(adapter);
		// Loads the first category's children so the grid fills without a tap; an empty list
		// leaves the grid as it was.
		if (leftdata.size() > 0) {
			getright(0);
		}
	}

}
