// Stand-in for the Baidu map SDK's BitmapDescriptor (no registry serves that SDK): names a marker image.
package com.baidu.mapapi.map;

/** 图标：the drawable resource id */
public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
