/*
 * Holds the trip detail reply; flag has only a setter here, and data carries the
 * CarMilegeDetailBean.
 */
package com.galrizo.fourservice.bean;

/**
 * Trip detail reply (vehicleGetMileageDetaillURL).
 */
public class CarMilegeDetailResponse {
	int flag;
	CarMilegeDetailBean data;

	public void setFlag(int flag) {
		this.flag = flag;
	}
	public CarMilegeDetailBean getData() {
		return data;
	}
	public void setData(CarMilegeDetailBean data) {
		this.data = data;
	}
}
