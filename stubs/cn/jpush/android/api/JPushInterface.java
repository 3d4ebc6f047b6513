// Stand-in for JPush's JPushInterface (no registry serves that SDK): a push server that accepts every alias.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/** 推送接口. There is no push server here: the alias and tags are accepted at once (code 0). */
public class JPushInterface {

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		// Answers at once, on the calling thread, always with code 0. JPush answers later, once
		// its server has replied.
		callback.gotResult(0, alias, tags);
	}
}
