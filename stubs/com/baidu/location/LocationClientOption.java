// Stand-in for the Baidu location SDK's LocationClientOption (no registry serves that SDK): keeps the options.
package com.baidu.location;

/** 定位参数. The stand-in keeps them; its fix does not depend on them. */
public class LocationClientOption {

	/** 定位模式 */
	public enum LocationMode {
		Hight_Accuracy
	}

	private boolean openGps;
	private String coorType;
	private int scanSpan;
	private String addrType;
	private boolean isNeedAddress;
	private LocationMode locationMode;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}
}
