/*
 * Wraps the news article reply: flag plus the NewDetailBean in data, each with getter and setter.
 */
package com.galrizo.fourservice.bean;

/**
 * News article reply (fsNewDetailURL).
 */
public class NewsDetailResponse {
	int flag;
	NewDetailBean data;

	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public NewDetailBean getData() {
		return data;
	}
	public void setData(NewDetailBean data) {
		this.data = data;
	}
}
