/*
 * Wraps the maintenance rule reply: flag plus a MaintanRuleDetailBean in data, both readable and
 * writable through the accessors.
 */
package com.galrizo.fourservice.bean;

/**
 * Maintenance rule reply (fsMaintanRuleURL).
 */
public class MaintanRuleResponse {
	int flag;
	MaintanRuleDetailBean data;

	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public MaintanRuleDetailBean getData() {
		return data;
	}
	public void setData(MaintanRuleDetailBean data) {
		this.data = data;
	}
}
