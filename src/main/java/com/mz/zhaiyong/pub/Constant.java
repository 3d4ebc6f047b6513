/*
 * Shared string keys for list row types, the signal that the account was removed, and message
 * attributes that mark voice or video calls.
 */
package com.mz.zhaiyong.pub;

/**
 * 常量
 * 
 */
public class Constant {

	// 行管理样式
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";

	// 账号在别处登录
	public static final String ACCOUNT_REMOVED = "account_removed";

	// 视频语音聊天判断
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
