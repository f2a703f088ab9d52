/*
 * Describes one purchasable service through public, directly assigned fields (id, name, image,
 * detail text, price, quantity), with no getters, defaults or validation.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

public class CouponBean implements Serializable{
	
	/**
	 * 服务内容id，服务名称，图片地址，描述，价格，数量
	 */
	private static final long serialVersionUID = -663939983534032040L;
	public String serviceDetail;
	public String serviceId;
	public String serviceImg;
	public String serviceName;
	public int serviceNum;
	public double servicePrice;
	
}
