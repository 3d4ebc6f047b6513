// Stand-in for ShareSDK's ShareSDK (no registry serves that SDK): initialisation only.
package cn.sharesdk.framework;

import android.content.Context;

/** 分享 SDK 初始化 (nothing to set up: the stand-in shares to no service) */
public class ShareSDK {

	/**
	 * The body is empty, so nothing is set up. ShareSDK's initSDK prepares the SDK for sharing.
	 */
	public static void initSDK(Context context) {
	}
}
