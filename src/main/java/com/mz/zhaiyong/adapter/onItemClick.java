/*
 * A callback that receives the clicked view and its list position.
 */
package com.mz.zhaiyong.adapter;

import android.view.View;

public interface onItemClick {
	public abstract void onItemClick(View view, int position);

}
