/*
 * Wraps the last-position reply: flag plus data, a GPSINFO record, each with getter and setter.
 */
package com.galrizo.fourservice.bean;

/**
 * Last position reply (fsLastGpsinfoURL).
 */
public class LastGpsInfo {
	int flag;
	GPSINFO data;

	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public GPSINFO getData() {
		return data;
	}
	public void setData(GPSINFO data) {
		this.data = data;
	}
}
