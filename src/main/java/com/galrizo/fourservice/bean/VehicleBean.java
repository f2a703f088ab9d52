/*
 * Holds the vehicle part of the login reply: ids and names of brand and type, engine number, model
 * image, plate, unit number and type, VIN, oil price and type, registration time and displacement.
 * It is Serializable because it is saved inside UserInfo, so new fields must be serialisable too.
 * vehicleId and carBrandId have only setters here.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

/**
 * The vehicle section of the login reply.
 */
public class VehicleBean implements Serializable {

	private static final long serialVersionUID = 1L;
	long vehicleId;
	String carBrandId;
	String carBrandName;
	String carTypeId;
	String carTypeName;
	String engineNo;
	String modelImage;
	String plateNumber;
	String unitNumber;
	String vin;
	/**
	 * oilPrice and displacement are floats, so they hold binary approximations: a price of 7.35
	 * may print as 7.3499999 after arithmetic, and values should be formatted before display.
	 */
	float oilPrice;
	String oilType;
	/**
	 * Kept as text exactly as the reply gives it; no date parsing happens in this bean.
	 */
	String registerTime;
	float displacement;
	String unitType;

	public void setVehicleId(long vehicleId) {
		this.vehicleId = vehicleId;
	}
	public void setCarBrandId(String carBrandId) {
		this.carBrandId = carBrandId;
	}
	public String getCarBrandName() {
		return carBrandName;
	}
	public void setCarBrandName(String carBrandName) {
		this.carBrandName = carBrandName;
	}
	public String getCarTypeId() {
		return carTypeId;
	}
	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}
	public String getCarTypeName() {
		return carTypeName;
	}
	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}
	public String getEngineNo() {
		return engineNo;
	}
	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}
	public String getModelImage() {
		return modelImage;
	}
	public void setModelImage(String modelImage) {
		this.modelImage = modelImage;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}
	public String getUnitNumber() {
		return unitNumber;
	}
	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}
	public String getVin() {
		return vin;
	}
	public void setVin(String vin) {
		this.vin = vin;
	}
	public float getOilPrice() {
		return oilPrice;
	}
	public void setOilPrice(float oilPrice) {
		this.oilPrice = oilPrice;
	}
	public String getOilType() {
		return oilType;
	}
	public void setOilType(String oilType) {
		this.oilType = oilType;
	}
	public String getRegisterTime() {
		return registerTime;
	}
	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}
	public float getDisplacement() {
		return displacement;
	}
	public void setDisplacement(float displacement) {
		this.displacement = displacement;
	}
	public String getUnitType() {
		return unitType;
	}
	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}
}
