// Stand-in for RongCloud IM's CameraInputProvider (no registry serves that SDK): the "camera" item of the input bar.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/** 拍照 */
public class CameraInputProvider extends InputProvider.ExtendProvider {

	public CameraInputProvider(RongContext context) {
		super(context);
	}
}
