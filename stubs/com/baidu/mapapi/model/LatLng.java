// Stand-in for the Baidu map SDK's LatLng (no registry serves that SDK): a point in degrees.
package com.baidu.mapapi.model;

/** 经纬度坐标 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
