// Stand-in for JPush's TagAliasCallback (no registry serves that SDK): the answer to setting an alias and tags.
package cn.jpush.android.api;

import java.util.Set;

/** 设置别名与标签的回调；code 0 = 成功 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
