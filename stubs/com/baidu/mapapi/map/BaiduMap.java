// Stand-in for the Baidu map SDK's BaiduMap (no registry serves that SDK): keeps what is set on the map; a tap can be fired.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** 地图控制器：status, overlays, the location layer and the tap listener. */
public class BaiduMap {

	/** 地图单击监听 */
	public interface OnMapClickListener {

		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private MapStatus mapStatus = new MapStatus.Builder().build();
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMapClickListener onMapClickListener;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	/** No animation here: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public List<OverlayOptions> getOverlays() {
		// Returns the same list that addOverlay fills. BaiduMap has no such getter; it exists here
		// so callers can read back what was added.
		return overlays;
	}

	public void clear() {
		overlays.clear();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** Fires a tap at the point, as a tap on the map would: the registered listener gets onMapClick(point). */
	public void performMapClick(LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	/** The centre: the status's target, else the "my location" point, else null. */
	LatLng getCenter() {
		if (mapStatus.target != null) {
			return mapStatus.target;
		}
		if (myLocationData != null) {
			return new LatLng(myLocationData.latitude, myLocationData.longitude);
		}
		return null;
	}
}
