/*
 * A PopupWindow whose constructor always gives it a half-transparent black background.
 */
package com.mz.zhaiyong.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

public class POPWindow extends PopupWindow {

    public POPWindow(Activity context) {
        super(context);
        // 设置PopupWindow的背景颜色（半透明黑色）
        setBackgroundDrawable(new ColorDrawable(0x90000000));

    }


}
