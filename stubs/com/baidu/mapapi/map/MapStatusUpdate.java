// Stand-in for the Baidu map SDK's MapStatusUpdate (no registry serves that SDK): a change of map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 地图状态更新：either a whole new status, or a new centre that keeps the zoom. */
public class MapStatusUpdate {

	private final MapStatus status;
	private final LatLng target;

	MapStatusUpdate(MapStatus status, LatLng target) {
		this.status = status;
		this.target = target;
	}

	/** The status after this change is applied to the current one. */
	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			return status;
		}
		return new MapStatus(current.zoom, target);
	}
}
