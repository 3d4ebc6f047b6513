/*
 * Routes the app at launch without a layout of its own: first use opens SelectCommunity, any later
 * start opens MainActivity, and finish() removes this screen so Back never returns to it.
 */
package com.mz.zhaiyong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mz.zhaiyong.pub.Utils;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 第一次使用先选择小区，选好后由选择小区界面进入主界面
		if (Utils.getFirstLogin(this)) {
			startActivity(new Intent(this, SelectCommunity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
