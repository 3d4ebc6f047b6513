/*
 * Shows a page whose title comes from the "type" extra of the starting intent. Only the value
 * "aboutus" maps to a title string; any other value leaves the title empty. The back button in the
 * title bar finishes the activity.
 */
package com.mz.zhaiyong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;

public class TextActivity extends Activity implements View.OnClickListener
{

	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.ll_tback);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		
		TextView tv_type = (TextView) findViewById(R.id.tv_titletext);
		type = getIntent().getStringExtra("type");
		// This is the default title when type matches no known page.
		String name = "";
		if (type.equals("aboutus"))
		{
			name = this.getResources().getString(R.string.aboutus);
		} 
		tv_type.setText(name);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_tback:
			finish();

			break;

		default:
			break;
		}
	}

}
