/*
 * Public fields for one purchased service, each starting as an empty string, so unset text reads
 * as "" rather than null.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

/**
 * 已购买服务信息实体
 */
public class CouponUserServiceBean implements Serializable {

	private static final long serialVersionUID = -39553831401916302L;
	public String serviceContent = "";//服务内容
	public String serviceActiveTime = "";// 服务激活时间
	public String serviceName="";// 服务类型名称

}
