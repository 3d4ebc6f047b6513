// Stand-in for ShareSDK's Platform (no registry serves that SDK): a share target and its parameters.
package cn.sharesdk.framework;

/** 分享平台 */
public abstract class Platform {

	public abstract String getName();

	/** 分享参数 */
	public static class ShareParams {

		private String text;

		public void setText(String text) {
			this.text = text;
		}
	}
}
