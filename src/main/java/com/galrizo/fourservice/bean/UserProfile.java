/*
 * Holds a user's login, device, vehicle and session data in public fields, each also reachable
 * through a getter and setter pair. The three to-profile methods render subsets of these fields as
 * labelled text, one field per line, with each line ending in a newline.
 */
package com.galrizo.fourservice.bean;

public class UserProfile {
	public String userID;

	/**
	 * sn feeds toSnProfile, loginName through mail feed toUserProfile, and plateNumber, enginNo,
	 * frameNo and plateColor feed toVehicleProfile; the rest are used here only by their
	 * accessors.
	 */
	public String sn, snPwd, plateNumber, enginNo, frameNo, plateColor,
			loginName, phoneNo, loginPwd, mail, last_logintime, stamp;

	public String login_count;

	public String getLogin_count() {
		return login_count;
	}

	public void setLogin_count(String login_count) {
		this.login_count = login_count;
	}

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public String getLast_logintime() {
		return last_logintime;
	}

	public void setLast_logintime(String last_logintime) {
		this.last_logintime = last_logintime;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String sessionID;

	public String username;
	public int loginflag;

	public int getLoginflag() {
		return loginflag;
	}

	public void setLoginflag(int loginflag) {
		this.loginflag = loginflag;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getSnPwd() {
		return snPwd;
	}

	public void setSnPwd(String snPwd) {
		this.snPwd = snPwd;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getPlateColor() {
		return plateColor;
	}

	public void setPlateColor(String plateColor) {
		this.plateColor = plateColor;
	}

	public String getEnginNo() {
		return enginNo;
	}

	public void setEnginNo(String enginNo) {
		this.enginNo = enginNo;
	}

	public String getFrameNo() {
		return frameNo;
	}

	public void setFrameNo(String frameNo) {
		this.frameNo = frameNo;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	/**
	 * Single labelled line for the device serial; a null sn prints as "null".
	 */
	public String toSnProfile() {
		String str = "设备SN号码:" + sn +  "\n";
		return str;
	}
	public String getUserID()
	{
		return userID;
	}
	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	/**
	 * Four labelled lines in the order login name, phone number, contact mail and login password;
	 * null fields print as "null".
	 */
	public String toUserProfile() {
		String str = "登陆名:" + loginName + "\n"
				+ "电话号码:" + phoneNo + "\n"
				+ "联系人邮箱:" + mail + "\n" 
				+ "登陆密码:" + loginPwd + "\n";
		return str;
	}
	/**
	 * Four labelled lines in the order plate number, engine number, frame number and plate colour,
	 * read from the fields that setPlateNumber, setEnginNo, setFrameNo and setPlateColor fill.
	 */
	public String toVehicleProfile() {
		String str = "车牌号码:" + plateNumber + "\n" 
				+ "发动机号码:" + enginNo + "\n" 
				+ "车架号码:" + frameNo + "\n" 
				+ "车牌颜色:" + plateColor + "\n";
		return str;
	}

}
