// Stand-in for ShareSDK's OnekeyShare (no registry serves that SDK): keeps what is set; show() records it and opens nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 一键分享. There is no share service here: show() opens nothing and only remembers this share as the
 * last one shown (getLastShown), with its settings readable by name (get("text"), get("url"), ...).
 */
public class OnekeyShare {

	private static OnekeyShare lastShown;

	private final Map<String, Object> params = new HashMap<String, Object>();
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
		params.put("disableSSO", true);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setDialogMode() {
		params.put("dialogMode", true);
	}

	public void setNotification(int icon, String title) {
		params.put("notificationIcon", icon);
		params.put("notificationTitle", title);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		// Opens no share screen and never calls the customize callback. OnekeyShare's show opens
		// the share screen and calls the callback for each platform. get and getLastShown do not
		// exist in OnekeyShare; they only read back what was set.
		lastShown = this;
	}

	public Object get(String name) {
		return params.get(name);
	}

	public static OnekeyShare getLastShown() {
		return lastShown;
	}
}
