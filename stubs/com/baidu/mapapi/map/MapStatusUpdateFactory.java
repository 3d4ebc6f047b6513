// Stand-in for the Baidu map SDK's MapStatusUpdateFactory (no registry serves that SDK).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 生成地图状态更新 */
public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, null);
	}

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(null, latLng);
	}
}
