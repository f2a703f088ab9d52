/*
 * Carries one OBD fault record together with its repair, order, vehicle, brand and customer data,
 * and turns the fault into a notification text. Four static template pieces are shared by every
 * instance. toSpecialString joins them with the fault's system, explanation and first and last
 * detection times, then caches the result in specialString. The leading piece embeds the plate
 * number from SysModel.USERINFO, read once when the class is first initialized, so the user's
 * vehicle must be set before this class is first used.
 */
package com.galrizo.fourservice.bean;

import com.galrizo.fourservice.appengine.sys.SysModel;

import java.io.Serializable;

public class OBDDetail implements Serializable{
	
	private static final long serialVersionUID = -7266606794758443175L;
	/**
	 * specialString doubles as the cache for toSpecialString; any non-null value, whether set
	 * directly or restored by deserialization, is returned unchanged instead of being rebuilt.
	 */
	String obdSystem,specialString,orderRemark,orderTime,plateNumber,repairCosts,repairMan,repairResult;
	String repairTime,saleTime,stamp,tel,unitNumber,vin,isRunOff;
	/**
	 * Evaluated once at class initialization; a later plate number change is not reflected unless
	 * setContent_prefix is called. A null plate number appears in the text as "null".
	 */
	public static String content_prefix = "尊敬的"+SysModel.USERINFO.getVehicle().getPlateNumber()+"车主:\n安途助手检测到您的车辆出现<";
	public static String content_secondfix = ">的故障。该故障首次发现于:";
	public static String content_thirdfix = ".最后一次检测时间为:";
	/**
	 * Static fields are not serialized, so a deserialized instance uses whatever templates are
	 * current in the receiving process.
	 */
	public static String content_postfix = ".为保证车辆正常，请及时联系我们进行检修！";
	
	/**
	 * These static setters change the wording for all instances at once, but an instance whose
	 * text is already cached keeps the old wording until specialString is cleared.
	 */
	public static String getContent_prefix() {
		return content_prefix;
	}
	public static void setContent_prefix(String content_prefix) {
		OBDDetail.content_prefix = content_prefix;
	}
	public static String getContent_secondfix() {
		return content_secondfix;
	}
	public static void setContent_secondfix(String content_secondfix) {
		OBDDetail.content_secondfix = content_secondfix;
	}
	public static String getContent_thirdfix() {
		return content_thirdfix;
	}
	public static void setContent_thirdfix(String content_thirdfix) {
		OBDDetail.content_thirdfix = content_thirdfix;
	}
	public static String getContent_postfix() {
		return content_postfix;
	}
	public static void setContent_postfix(String content_postfix) {
		OBDDetail.content_postfix = content_postfix;
	}
	int orderTimes;
	public String getRepairResult() {
		return repairResult;
	}
	public void setRepairResult(String repairResult) {
		this.repairResult = repairResult;
	}
	long obdId;
	/**
	 * obdExplain, obdSystem and the two detection times below are the values toSpecialString
	 * places into the message.
	 */
	String obdCode,obdExplain;
	String firstObdTime, lastObdTime;
	int status;
	
	/**
	 * 车型id
	 */
	long carTypeId;
	String carTypeName;
	
	/**
	 * 车辆用户数据
	 */
	String engineNo,mail;
	
	/**
	 * 品牌
	 */
	long carBrandId;
	String carBrandName;
	
	long customerId;
	String customerName;
	int mailTimes,messageTimes;
	
	public String getObdSystem() {
		return obdSystem;
	}
	public void setObdSystem(String obdSystem) {
		this.obdSystem = obdSystem;
	}
	public String getSpecialString() {
		return specialString;
	}
	public void setSpecialString(String specialString) {
		this.specialString = specialString;
	}
	public String getOrderRemark() {
		return orderRemark;
	}
	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public int getOrderTimes() {
		return orderTimes;
	}
	public void setOrderTimes(int orderTimes) {
		this.orderTimes = orderTimes;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}
	public String getRepairCosts() {
		return repairCosts;
	}
	public void setRepairCosts(String repairCosts) {
		this.repairCosts = repairCosts;
	}
	public String getRepairMan() {
		return repairMan;
	}
	public void setRepairMan(String repairMan) {
		this.repairMan = repairMan;
	}
	public String getRepairTime() {
		return repairTime;
	}
	public void setRepairTime(String repairTime) {
		this.repairTime = repairTime;
	}
	public String getSaleTime() {
		return saleTime;
	}
	public void setSaleTime(String saleTime) {
		this.saleTime = saleTime;
	}
	public String getStamp() {
		return stamp;
	}
	public void setStamp(String stamp) {
		this.stamp = stamp;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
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
	public String getIsRunOff() {
		return isRunOff;
	}
	public void setIsRunOff(String isRunOff) {
		this.isRunOff = isRunOff;
	}
	
	
	
	public long getObdId() {
		return obdId;
	}
	public void setObdId(long obdId) {
		this.obdId = obdId;
	}
	public String getObdCode() {
		return obdCode;
	}
	public void setObdCode(String obdCode) {
		this.obdCode = obdCode;
	}
	public String getObdExplain() {
		return obdExplain;
	}
	public void setObdExplain(String obdExplain) {
		this.obdExplain = obdExplain;
	}
	public String getFirstObdTime() {
		return firstObdTime;
	}
	public void setFirstObdTime(String firstObdTime) {
		this.firstObdTime = firstObdTime;
	}
	public String getLastObdTime() {
		return lastObdTime;
	}
	public void setLastObdTime(String lastObdTime) {
		this.lastObdTime = lastObdTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	
	/**
	 * Builds prefix, system, the "系统发生:" literal, explanation, second piece, first time, third
	 * piece, last time and closing piece, in that order; null fields appear as "null". Because the
	 * result is stored, later changes to the system, explanation or times do not change it; call
	 * setSpecialString(null) to force a rebuild on the next call.
	 */
	public String toSpecialString(){
		if(specialString ==null){
			specialString = content_prefix+getObdSystem()+"系统发生:"+getObdExplain()+content_secondfix+getFirstObdTime()+content_thirdfix+getLastObdTime()+content_postfix;
		}
		return specialString;
		
	}
	public long getCarBrandId() {
		return carBrandId;
	}
	public void setCarBrandId(long carBrandId) {
		this.carBrandId = carBrandId;
	}
	public String getCarBrandName() {
		return carBrandName;
	}
	public void setCarBrandName(String carBrandName) {
		this.carBrandName = carBrandName;
	}
	public long getCarTypeId() {
		return carTypeId;
	}
	public void setCarTypeId(long carTypeId) {
		this.carTypeId = carTypeId;
	}
	public String getCarTypeName() {
		return carTypeName;
	}
	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}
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
	public String getEngineNo() {
		return engineNo;
	}
	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public int getMailTimes() {
		return mailTimes;
	}
	public void setMailTimes(int mailTimes) {
		this.mailTimes = mailTimes;
	}
	public int getMessageTimes() {
		return messageTimes;
	}
	public void setMessageTimes(int messageTimes) {
		this.messageTimes = messageTimes;
	}
	
}
