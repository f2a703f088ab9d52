/*
 * The login reply object kept in SysModel.USERINFO. TradeRecordActivity reads getUser() for the
 * customer id, so user must be set before screens that query per customer are opened. The nested
 * beans are all Serializable so the object can be saved as a whole.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

/**
 * Login reply (fsLoginURL): session, dealer, user and vehicle; kept in SysModel.USERINFO and saved Java-serialised.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	int flag;
	String loginName;
	/**
	 * pwd can be set but has no getter here; as a plain field it is still written out with the
	 * rest when the object is serialised.
	 */
	String pwd;
	/**
	 * Connect.getFromCipherConnectionSession can put a session id into the "sessionId" header;
	 * this field holds the one from the login reply.
	 */
	String sessionId;
	DepartmentBean depart;
	UserBean user;
	VehicleBean vehicle;

	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public DepartmentBean getDepart() {
		return depart;
	}
	public void setDepart(DepartmentBean depart) {
		this.depart = depart;
	}
	public UserBean getUser() {
		return user;
	}
	public void setUser(UserBean user) {
		this.user = user;
	}
	public VehicleBean getVehicle() {
		return vehicle;
	}
	public void setVehicle(VehicleBean vehicle) {
		this.vehicle = vehicle;
	}
}
