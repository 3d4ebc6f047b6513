/*
 * Shows a static about screen, with the title set, the about text taken from resources, the
 * installed version name, and a back bar that closes the activity.
 */
package com.mz.zhaiyong.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.zhaiyong.R;
import com.mz.zhaiyong.pub.Utils;

public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		TextView title=(TextView) findViewById(R.id.tv_titletext);
		TextView tv_version=(TextView) findViewById(R.id.tv_version);
		// getVersionName returns null when the package lookup fails, and the label then reads the
		// prefix followed by the text null.
		Utils.setText(tv_version,"版本号："+getVersionName());
		title.setText("联系我们");
		TextView about=(TextView) findViewById(R.id.tv_about);
		// Four spaces are put before the resource text so its first line starts indented.
		String str="    "+getResources().getString(R.string.aboutus);
		about.setText(str);
		LinearLayout back=(LinearLayout) findViewById(R.id.ll_tback);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	/**
	 * Reads this app's own PackageInfo with no flags and returns its versionName. If the name is
	 * not found, the stack trace is printed and null is returned.
	 */
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
