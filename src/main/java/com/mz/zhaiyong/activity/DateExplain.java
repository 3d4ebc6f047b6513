/*
 * Shows a fixed list of preset date descriptions for one date category and returns the one the
 * user picks. The "type" int extra chooses which string array to show. Tapping a row stores its
 * position in index and has the adapter mark that row. The done button sends data[index] back as
 * the "explain" extra with RESULT_OK, and the back button finishes without a result.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.pub.Utils;

public class DateExplain extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private LinearLayout btn_back;
	private Button btn_right;

	/**
	 * Row the user chose. It starts at 0, so pressing done before any tap returns the first
	 * sentence of the list.
	 */
	private int index;

	private String[] eat = new String[] { "孤独寂寞求饭友", "交个朋友，吃饭聊天", "饭量小，求喂饱", "这家餐厅不错，一起去吧" };
	private String[] movie = new String[] { "看看电影，聊聊人生", "找个人安静地看场电影", "寻最佳影友", "新片上映，走起" };
	private String[] ktv = new String[] { "以歌会友", "麦霸求PK", "唱到下一个天亮", "把我喜欢的歌唱给你听" };
	private String[] travl = new String[] { "搭伴回家，同路求捎", "一次说走就走的旅行", "陪你看遍世间风景", "文艺青年行走，爱拍照的来" };
	private String[] sport = new String[] { "小白求指导", "寻个同伴，互相监督", "不运动会死星人", "拒绝宅，挥洒汗水" };
	/**
	 * Array chosen in init from the type extra; both the adapter and the done button read it.
	 */
	private String[] data;

	@Override
	void init() {
		setContentView(R.layout.activity_dateexplan);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("约会说明");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_titleright);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("完成");
		btn_right.setOnClickListener(this);
		ListView lv = (ListView) findViewById(R.id.ll_explin);
		// Type 0 selects eat, 1 movie and 2 ktv, while 3 and 4 both select sport. Any other value
		// leaves data null, and the adapter then reports no rows.
		int type = getIntent().getIntExtra("type", 0);
		data = null;
		switch (type) {
		case 0:
			data = eat;
			break;
		case 1:
			data = movie;
			break;
		case 2:
			data = ktv;
			break;
		case 3:
			data = sport;
			break;
		case 4:
			data = sport;
			break;

		}
		// 10 is outside the list, so no item is marked at first
		final ExplainAdapter adapter = new ExplainAdapter(data, 10);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				index = position;
				adapter.setIndex(position);
				adapter.notifyDataSetChanged();
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;

		case R.id.btn_titleright:
			String str = data[index];
			Intent intent = new Intent();
			intent.putExtra("explain", str);
			setResult(RESULT_OK, intent);
			finish();
			break;

		}
	}

	class ExplainAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private String[] textarg;
		/**
		 * Position whose check image is shown; a value outside 0 to length-1 marks no row.
		 */
		private int index;

		public ExplainAdapter(String[] textarg, int index) {
			this.textarg = textarg;
			this.index = index;
			mInflater = LayoutInflater.from(DateExplain.this);

		}

		public void setIndex(int position) {
			index = position;
		}

		@Override
		public int getCount() {
			return textarg == null ? 0 : textarg.length;
		}

		@Override
		public Object getItem(int position) {
			return textarg == null ? null : textarg[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so each row's
			// check mark is set from the current index.
			View view = mInflater.inflate(R.layout.item_datexplain, null);
			TextView txt = (TextView) view.findViewById(R.id.tv_explain);
			ImageView img = (ImageView) view.findViewById(R.id.iv_bingo);
			Utils.setText(txt, textarg[position]);
			if (index == position) {
				img.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.INVISIBLE);
			}
			return view;
		}

	}

}
