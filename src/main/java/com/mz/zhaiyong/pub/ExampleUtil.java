/*
 * Checks whether a push alias or tag uses only allowed characters, and whether a network is
 * connected.
 */
package com.mz.zhaiyong.pub;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 推送别名用到的工具
 */
public class ExampleUtil {

	/**
	 * 别名、标签只能是字母、数字、下划线、汉字和 @!#$&*+=.|
	 */
	public static boolean isValidTagAndAlias(String s) {
		// The + needs at least one character, so an empty string is rejected.
		return Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$").matcher(s).matches();
	}

	/**
	 * 网络是否连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
