// Stand-in for RongCloud IM's Conversation (no registry serves that SDK): only the conversation type.
package io.rong.imlib.model;

/** 会话 */
public class Conversation {

	/** 会话类型 */
	public enum ConversationType {
		PRIVATE
	}
}
