/*
 * Lists the current community and the ones chosen before, and returns RESULT_OK whenever the
 * stored community changes. Picking a row writes its id and name through Utils. A new choice made
 * on SelectCommunity is stored there and passed straight back, so the caller only checks the
 * result code and reloads from Utils.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.pub.CityPaser;
import com.mz.zhaiyong.pub.Utils;

import java.util.List;
import java.util.Map;

/**
 * 我的小区：当前小区和选过的小区，点一项即切换为该小区，"切换小区"到选择小区界面
 */
public class MyCommunityActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView tv_mycom;// 当前小区
	private ListView lv_content;
	/**
	 * Each map holds id, name and address; name and address fill the row views, and id is what
	 * gets stored when a row is picked.
	 */
	private List<Map<String, String>> list;// 选过的小区

	@Override
	void init() {
		setContentView(R.layout.activity_mycommunity);
		TextView title = (TextView) findViewById(R.id.tv_titletext);
		title.setText("我的小区");
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		Button btn_change = (Button) findViewById(R.id.btn_changecomunty);
		btn_change.setOnClickListener(this);
		tv_mycom = (TextView) findViewById(R.id.tv_mycom);
		// The header shows the name currently stored, not an entry from the list below.
		Utils.setText(tv_mycom, Utils.getXiaoQuName(this));
		lv_content = (ListView) findViewById(R.id.lv_mycommunitycontent);
		// 选择小区时保存的记录
		list = new CityPaser().paserResult1(this, Utils.getSeleCom(this));
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.item_mycommunity,
				new String[] { "name", "address" }, new int[] { R.id.tv_communityname, R.id.tv_communityaddress });
		lv_content.setAdapter(adapter);
		lv_content.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Id and name are saved together, so later readers of Utils see a matching pair.
		Utils.setXiaoQuId(this, list.get(position).get("id"));
		Utils.setXiaoQuName(this, list.get(position).get("name"));
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_changecomunty:
			Intent intent = new Intent(this, SelectCommunity.class);
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择小区界面已保存新小区
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
