/* Stand-in for the Baidu location SDK (not served here): the fix comes from the device's GPS provider through Android's LocationManager. */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps = false;
	String coorType = "gcj02";
	int scanSpan = 0;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}

	/** Milliseconds between fixes; below 1000 only one fix is given. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
