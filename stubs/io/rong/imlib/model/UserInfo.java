// Stand-in for RongCloud IM's UserInfo (no registry serves that SDK): a user's id, name and portrait.
package io.rong.imlib.model;

import android.net.Uri;

/** 用户信息 */
public class UserInfo {

	private final String userId;
	private final String name;
	private final Uri portraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
		this.portraitUri = portraitUri;
	}
}
