// Stand-in for the Baidu search SDK's OnGetGeoCoderResultListener (no registry serves that SDK).
package com.baidu.mapapi.search.geocode;

/** 地理编码结果监听 */
public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
