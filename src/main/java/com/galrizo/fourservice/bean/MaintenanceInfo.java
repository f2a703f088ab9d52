/*
 * Carries one maintenance item's remaining time and mileage with confirmation and reminder flags,
 * and renders the remaining time as a whole day count for display.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

public class MaintenanceInfo implements Serializable{
	private static final long serialVersionUID = 5499475321466982219L;
	/**
	 *  体系id
		维护项名称
		剩余时间
		剩余里程
		是否确认
		是否需要提醒
	 */
	long maintainId;
	String maintainName;
	double remainTime;
	double remainMileage;
	int iscomfirmed;
	int needtoremind;
	public long getMaintainId() {
		return maintainId;
	}
	public void setMaintainId(long maintainId) {
		this.maintainId = maintainId;
	}
	public String getMaintainName() {
		return maintainName;
	}
	public void setMaintainName(String maintainName) {
		this.maintainName = maintainName;
	}
	public double getRemainTime() {
		return remainTime;
	}
	public void setRemainTime(double remainTime) {
		this.remainTime = remainTime;
	}
	public double getRemainMileage() {
		return remainMileage;
	}
	public void setRemainMileage(double remainMileage) {
		this.remainMileage = remainMileage;
	}
	public int getIscomfirmed() {
		return iscomfirmed;
	}
	public void setIscomfirmed(int iscomfirmed) {
		this.iscomfirmed = iscomfirmed;
	}
	public int getNeedtoremind() {
		return needtoremind;
	}
	public void setNeedtoremind(int needtoremind) {
		this.needtoremind = needtoremind;
	}
	/**
	 * Treats remainTime as hours and divides by 24, truncating toward zero: 50 gives "2", while
	 * 23.5, 0 or any negative value gives the due-for-maintenance text instead of a number. The
	 * result holds only the number, with no unit appended.
	 */
	public String getRemindStringDes(){
		int[] tmp = {(int)(remainTime/24),(int)(remainTime%24)};
		StringBuilder sb1 = new StringBuilder();
		if(tmp[0]>=1){
			sb1.append((int)(remainTime/24));
		}else{
			sb1.append("到期保养");
		}
	
		return sb1.toString();
	}
}
