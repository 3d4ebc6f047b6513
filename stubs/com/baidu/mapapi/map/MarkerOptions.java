// Stand-in for the Baidu map SDK's MarkerOptions (no registry serves that SDK): a marker at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 标注覆盖物选项 */
public class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
