/*
 * Shows the conversation layout as a "send message" screen: it makes the title bar's back area
 * visible, closes the screen when it is tapped, and sets the title text.
 */
package com.mz.zhaiyong.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;

public class ConversationActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		LinearLayout back = (LinearLayout) findViewById(R.id.ll_tback);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.tv_titletext)).setText("发信息");
	}

}
