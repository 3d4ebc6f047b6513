// Stand-in for the Baidu map SDK's MapView (no registry serves that SDK): a plain view holding a BaiduMap; a click taps its centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** 地图视图. Draws no map; performClick() fires a map tap at the current centre. */
public class MapView extends View {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xe8, 0xe4, 0xd8));
		setClickable(true);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		LatLng center = map.getCenter();
		if (center != null) {
			map.performMapClick(center);
		}
		return handled;
	}

	/**
	 * This method, onResume and onDestroy are all empty. In the Baidu SDK, these three drive the
	 * map view's own lifecycle.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
