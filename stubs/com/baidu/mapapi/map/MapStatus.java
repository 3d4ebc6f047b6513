// Stand-in for the Baidu map SDK's MapStatus (no registry serves that SDK): zoom and centre of a map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 地图状态：缩放级别和中心点 (target is null until a centre is set). */
public class MapStatus {

	public final float zoom;
	public final LatLng target;

	MapStatus(float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}

	public static class Builder {

		private float zoom = 12;
		private LatLng target;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(zoom, target);
		}
	}
}
