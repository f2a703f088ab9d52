// Stand-in for the Baidu location SDK options; only the scan span changes what the client does.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setCoorType(String coorType) {
	}

	public void setPoiExtraInfo(boolean extra) {
	}

	public void setAddrType(String addrType) {
	}

	/** Milliseconds between fixes while started; below 1000, one fix per start or request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int number) {
	}

	public void disableCache(boolean disable) {
	}
}
