// Stand-in for the Baidu location SDK's BDLocation (no registry serves that SDK): one fix, read from a setting.
package com.baidu.location;

/**
 * 定位结果。The fix comes from Java system properties, with a place in 郑州 as default:
 * zhaiyong.location.lat, zhaiyong.location.lng, zhaiyong.location.city, zhaiyong.location.address,
 * zhaiyong.location.radius (metres).
 */
public class BDLocation {

	private double latitude;
	private double longitude;
	private String city;
	private String addrStr;
	private float radius;

	/** Reads the location setting as it stands now. */
	public BDLocation() {
		// The fix is filled from the settings when the object is constructed. In the Baidu SDK, a
		// BDLocation is filled by the SDK's own positioning.
		latitude = Double.parseDouble(System.getProperty("zhaiyong.location.lat", "34.7535"));
		longitude = Double.parseDouble(System.getProperty("zhaiyong.location.lng", "113.6668"));
		city = System.getProperty("zhaiyong.location.city", "郑州市");
		addrStr = System.getProperty("zhaiyong.location.address", "河南省郑州市金水区花园路");
		radius = Float.parseFloat(System.getProperty("zhaiyong.location.radius", "40"));
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public float getRadius() {
		return radius;
	}
}
