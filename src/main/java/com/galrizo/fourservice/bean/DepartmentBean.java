/*
 * Keeps a department id and two phone numbers. Both phone getters fall back to the literal
 * "900100" when the field is null, so callers never get null from them.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

/**
 * 4S详情类
 */
public class DepartmentBean implements Serializable{
	
	private static final long serialVersionUID = 4865202555615680109L;
	// obdTel 驾驶辅导电话, maintainTel 维修保养电话
	String departId,obdTel,maintainTel;
	public String getDepartId() {
		return departId;
	}
	public void setDepartId(String departId) {
		this.departId = departId;
	}
	/**
	 * Only null triggers the fallback; an empty string is returned unchanged.
	 */
	public String getObdTel() {
		
		return obdTel==null?"900100":obdTel;
	}
	public void setObdTel(String obdTel) {
		this.obdTel = obdTel;
	}
	public String getMaintainTel() {
		
		return maintainTel==null?"900100":maintainTel;
	}
	public void setMaintainTel(String maintainTel) {
		this.maintainTel = maintainTel;
	}
	
}
