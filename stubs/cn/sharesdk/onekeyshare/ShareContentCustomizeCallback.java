// Stand-in for ShareSDK's ShareContentCustomizeCallback (no registry serves that SDK).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 按平台修改分享内容 */
public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
