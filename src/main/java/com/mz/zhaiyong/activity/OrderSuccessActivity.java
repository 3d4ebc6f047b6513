/*
 * Shows the order number string and the total handed over by OrderActivity, with a back button and
 * a button that opens MyOrderActivity.
 */
package com.mz.zhaiyong.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;

public class OrderSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_title, tv_shounum;
	private LinearLayout btn_back;
	private Button tolist;
	private TextView tv_ddhao;

	@Override
	void init() {
		setContentView(R.layout.activity_ordersuccess);
		tv_ddhao = (TextView) findViewById(R.id.tv_ddhao);
		tv_shounum = (TextView) findViewById(R.id.tv_suprace);
		// sign may hold several comma-joined order numbers, or be null when the server returned
		// none; num defaults to 0 when absent.
		String sign = getIntent().getStringExtra("sign");
		double num = getIntent().getDoubleExtra("num", 0);

		setText(tv_ddhao, sign);
		setText(tv_shounum, "￥" + num);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		tolist = (Button) findViewById(R.id.btn_tomyorderlist);
		tolist.setOnClickListener(this);
		tv_title.setText("下单成功");
		btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setOnClickListener(this);
		btn_back.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tback:
			finish();
			break;
		case R.id.btn_tomyorderlist:

			// Opens the order list without finishing this screen, so Back returns here.
			Intent intent = new Intent(this, MyOrderActivity.class);
			startActivity(intent);
			break;
		}
	}

}
