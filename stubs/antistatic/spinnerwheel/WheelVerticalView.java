// Stand-in for android-spinnerwheel's WheelVerticalView (a small working replacement): the vertical wheel for layouts.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/** 竖直滚轮 */
public class WheelVerticalView extends AbstractWheel {

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
