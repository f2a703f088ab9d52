/*
 * Holds one set of driving statistics as plain values: int counters for brake, emergency-brake,
 * acceleration, emergency-acceleration, fatigue and overspeed figures, and double or int readings
 * for speeds, engine temperature and speed, voltage and average fuel use. Each getter returns its
 * field unchanged and each setter overwrites it, with no validation, clamping or defaults, so an
 * unset field reads as 0 or 0.0. Nothing here links the fields; any relation between them is left
 * to the code that fills the bean.
 */
package com.galrizo.fourservice.bean;

public class CarMilegeDetailBean {
	/**
	 * The fields are package-private, so code in this package can read or write them directly and
	 * skip the accessors; checks added to a setter would not cover such writes.
	 */
	int accelerateTime;
	int emergencyAccelerateTime;
	double averageSpeed;
	double engineMaxTemperatrue;
	int engineMaxSpeed;
	double voltage;
	int brakeTime;
	int emergencyBreakTime;
	double oilAverage;
	int fatigueDriveTime;
	double maxSpeed;
	int overspeedTime;
	/**
	 * By the JavaBeans naming convention, the property names come from these accessor names as
	 * spelled, e.g. emergencyBreakTime and engineMaxTemperatrue.
	 */
	public int getBrakeTime() {
		return brakeTime;
	}
	public void setBrakeTime(int brakeTime) {
		this.brakeTime = brakeTime;
	}
	public int getEmergencyBreakTime() {
		return emergencyBreakTime;
	}
	public void setEmergencyBreakTime(int emergencyBreakTime) {
		this.emergencyBreakTime = emergencyBreakTime;
	}
	public int getAccelerateTime() {
		return accelerateTime;
	}
	public void setAccelerateTime(int accelerateTime) {
		this.accelerateTime = accelerateTime;
	}
	public int getEmergencyAccelerateTime() {
		return emergencyAccelerateTime;
	}
	public void setEmergencyAccelerateTime(int emergencyAccelerateTime) {
		this.emergencyAccelerateTime = emergencyAccelerateTime;
	}
	public double getAverageSpeed() {
		return averageSpeed;
	}
	public void setAverageSpeed(double averageSpeed) {
		this.averageSpeed = averageSpeed;
	}
	public double getEngineMaxTemperatrue() {
		return engineMaxTemperatrue;
	}
	public void setEngineMaxTemperatrue(double engineMaxTemperatrue) {
		this.engineMaxTemperatrue = engineMaxTemperatrue;
	}
	public int getEngineMaxSpeed() {
		return engineMaxSpeed;
	}
	public void setEngineMaxSpeed(int engineMaxSpeed) {
		this.engineMaxSpeed = engineMaxSpeed;
	}
	public double getVoltage() {
		return voltage;
	}
	public void setVoltage(double voltage) {
		this.voltage = voltage;
	}
	public double getOilAverage() {
		return oilAverage;
	}
	public void setOilAverage(double oilAverage) {
		this.oilAverage = oilAverage;
	}
	public int getFatigueDriveTime() {
		return fatigueDriveTime;
	}
	public void setFatigueDriveTime(int fatigueDriveTime) {
		this.fatigueDriveTime = fatigueDriveTime;
	}
	public double getMaxSpeed() {
		return maxSpeed;
	}
	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public int getOverspeedTime() {
		return overspeedTime;
	}
	public void setOverspeedTime(int overspeedTime) {
		this.overspeedTime = overspeedTime;
	}

}
