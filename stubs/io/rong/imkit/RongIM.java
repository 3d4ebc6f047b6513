// Stand-in for RongCloud IM's RongIM (no registry serves that SDK): connects without a server and opens the app's chat screens.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * IMKit 入口. There is no IM server: connect() accepts any non-empty token. The start* methods open the
 * activities that the manifest declares for rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=&amp;title=
 * and rong://&lt;package&gt;/conversationlist.
 */
public class RongIM {

	/** 用户信息提供者 */
	public interface UserInfoProvider {

		UserInfo getUserInfo(String userId);
	}

	private static final RongIM INSTANCE = new RongIM();
	private static Context appContext;
	private static UserInfoProvider userInfoProvider;
	private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders = new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();

	private RongIM() {
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
		extendProviders.put(type, providers);
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		// isCacheUserInfo is ignored, and the provider is stored but never asked for a user.
		// RongIM asks the provider whenever it shows a user.
		userInfoProvider = provider;
	}

	/**
	 * 连接. Answers on the main thread: onSuccess for a non-empty token, else onTokenIncorrect. Without a
	 * server to look the token up, the token itself stands for the user id.
	 */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		// No server is contacted and onError is never called. RongIM checks the token with its
		// server and passes back the user id that the server returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(token)) {
					callback.onTokenIncorrect();
				} else {
					callback.onSuccess(token);
				}
			}
		});
	}

	/** 打开会话界面 */
	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
				.appendPath("conversation").appendPath(type.name().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		start(context, uri);
	}

	/** 打开单聊界面 */
	public void startPrivateChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
	}

	/** 打开会话列表 */
	public void startConversationList(Context context) {
		start(context, new Uri.Builder().scheme("rong").authority(context.getPackageName())
				.appendPath("conversationlist").build());
	}

	private static void start(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
