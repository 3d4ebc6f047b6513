// Stand-in for RongCloud IM's InputProvider (no registry serves that SDK): an extension of the chat input bar.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/** 输入扩展 */
public abstract class InputProvider {

	private final RongContext context;

	InputProvider(RongContext context) {
		this.context = context;
	}

	/** 扩展栏里的一项 */
	public abstract static class ExtendProvider extends InputProvider {

		ExtendProvider(RongContext context) {
			super(context);
		}
	}
}
