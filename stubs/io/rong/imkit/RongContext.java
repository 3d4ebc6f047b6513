// Stand-in for RongCloud IM's RongContext (no registry serves that SDK): the kit's one context.
package io.rong.imkit;

/** IMKit 上下文 */
public class RongContext {

	private static final RongContext INSTANCE = new RongContext();

	private RongContext() {
	}

	public static RongContext getInstance() {
		return INSTANCE;
	}
}
