/*
 * Holds one row of a trip report entirely as preformatted strings: start and stop times, start and
 * end addresses, fuel per hundred, total fuel, distance and brake count. The constructor fills all
 * eight fields at once, and the setters can replace any of them later. No getter parses, formats
 * or substitutes defaults, so whatever text the caller passed in, including null, is what a reader
 * gets back.
 */
package com.galrizo.fourservice.bean;

/**
 * 用车报告详情Item实体类
 */
public class CarUseInfoBean {

	/**
	 * All eight parameters are Strings, so the compiler cannot catch swapped arguments. Callers
	 * must keep this exact order (start time, end time, start address, end address, fuel per
	 * hundred, fuel, miles, brake count), or values silently land in the wrong field.
	 */
	public CarUseInfoBean(String startTime, String endTime, String startAddr,
			String endAddr, String fuelConsumptionPerHunred,
			String fuelConsumption, String miles, String brakeTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.startAddr = startAddr;
		this.endAddr = endAddr;
		this.fuelConsumptionPerHunred = fuelConsumptionPerHunred;
		this.fuelConsumption = fuelConsumption;
		this.miles = miles;
		this.brakeTime = brakeTime;
	}

	/**
	 * 起车时间
	 */
	private String startTime;
	/**
	 * 熄火时间
	 */
	private String endTime;
	/**
	 * 启动地址
	 */
	private String startAddr;
	/**
	 * 终点地址
	 */
	private String endAddr;
	/**
	 * 百公里油耗
	 */
	private String fuelConsumptionPerHunred;
	/**
	 * 油耗
	 */
	private String fuelConsumption;
	/**
	 * 里程
	 */
	private String miles;

	/**
	 * 刹车 次数
	 */
	private String brakeTime;

	public String getMiles() {
		return miles;
	}

	public void setMiles(String miles) {
		this.miles = miles;
	}

	public String getBrakeTime() {
		return brakeTime;
	}

	public void setBrakeTime(String brakeTime) {
		this.brakeTime = brakeTime;
	}

	public String getStartAddr() {
		return startAddr;
	}

	public void setStartAddr(String startAddr) {
		this.startAddr = startAddr;
	}

	public String getEndAddr() {
		return endAddr;
	}

	public void setEndAddr(String endAddr) {
		this.endAddr = endAddr;
	}

	public String getFuelConsumptionPerHunred() {
		return fuelConsumptionPerHunred;
	}

	public void setFuelConsumptionPerHunred(String fuelConsumptionPerHunred) {
		this.fuelConsumptionPerHunred = fuelConsumptionPerHunred;
	}

	public String getFuelConsumption() {
		return fuelConsumption;
	}

	public void setFuelConsumption(String fuelConsumption) {
		this.fuelConsumption = fuelConsumption;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
