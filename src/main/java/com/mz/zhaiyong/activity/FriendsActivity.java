/*
 * Shows a screen titled for laundry, with a visible back button that closes it.
 */
package com.mz.zhaiyong.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;

public class FriendsActivity extends BaseActivity {
	private TextView tv_title;
	private LinearLayout btn_back;
	@Override
	void init() {
		setContentView(R.layout.activity_friends);
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		
		// The listener is inline because this screen does not implement View.OnClickListener
		// itself.
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FriendsActivity.this.finish();
			}
		});
		btn_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tv_title.setText("洗衣");
		
	}

	

}
