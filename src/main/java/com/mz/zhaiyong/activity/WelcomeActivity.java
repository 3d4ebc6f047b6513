package com.mz.zhaiyong.activity;

import android.app.Activity;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity
{
}
