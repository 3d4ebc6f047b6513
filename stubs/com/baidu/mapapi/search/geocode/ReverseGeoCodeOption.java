// Stand-in for the Baidu search SDK's ReverseGeoCodeOption (no registry serves that SDK): the point to look up.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** 反地理编码参数 */
public class ReverseGeoCodeOption {

	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
