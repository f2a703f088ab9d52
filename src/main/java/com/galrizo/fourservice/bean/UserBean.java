/*
 * Holds the user part of the login reply. It is Serializable because it sits inside UserInfo,
 * which is saved with Java serialisation, so every field must stay serialisable; email has only a
 * setter.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

/**
 * The user section of the login reply.
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A long; TradeRecordActivity turns it into its decimal text for the order history query.
	 */
	long customerId;
	String customerName;
	String email;
	String tel;
	String sex;
	String licenseDate;
	String driveType;
	String signature;

	public long getCustomerId() {
		return customerId;
	}
	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getLicenseDate() {
		return licenseDate;
	}
	public void setLicenseDate(String licenseDate) {
		this.licenseDate = licenseDate;
	}
	public String getDriveType() {
		return driveType;
	}
	public void setDriveType(String driveType) {
		this.driveType = driveType;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
}
