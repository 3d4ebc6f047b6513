// Stand-in for RongCloud IM's RongIMClient (no registry serves that SDK): only the connect callback and its error type.
package io.rong.imlib;

/** IM 连接 */
public class RongIMClient {

	/** 连接错误码. The stand-in never fails a connection, so it has none. */
	public enum ErrorCode {
	}

	/** 连接回调 */
	public abstract static class ConnectCallback {

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}
}
