// Stand-in for RongCloud IM's ImageInputProvider (no registry serves that SDK): the "picture" item of the input bar.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/** 图片 */
public class ImageInputProvider extends InputProvider.ExtendProvider {

	public ImageInputProvider(RongContext context) {
		super(context);
	}
}
