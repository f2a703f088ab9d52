/*
 * Wraps the oil consumption rank reply: flag plus an OilRankDetalBean in data, each with getter
 * and setter.
 */
package com.galrizo.fourservice.bean;

/**
 * Oil consumption rank reply (fsgetOilRankCommand).
 */
public class OilRankBean {
	int flag;
	OilRankDetalBean data;

	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public OilRankDetalBean getData() {
		return data;
	}
	public void setData(OilRankDetalBean data) {
		this.data = data;
	}
}
