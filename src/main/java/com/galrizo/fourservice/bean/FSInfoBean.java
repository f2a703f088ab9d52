/*
 * Wraps the dealer detail reply: flag, plus data holding the FSInfoDetailBean, each with getter
 * and setter.
 */
package com.galrizo.fourservice.bean;

/**
 * Dealer detail reply (fsDetailInfoURL).
 */
public class FSInfoBean {
	int flag;
	FSInfoDetailBean data;

	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public FSInfoDetailBean getData() {
		return data;
	}
	public void setData(FSInfoDetailBean data) {
		this.data = data;
	}
}
