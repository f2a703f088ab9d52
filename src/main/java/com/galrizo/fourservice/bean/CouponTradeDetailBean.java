/*
 * Describes one order: its ids, total amount, trade time, an int pay type and the CouponBean items
 * bought, all as public fields without checks.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponTradeDetailBean implements Serializable{

	private static final long serialVersionUID = -3560386731172256590L;
	public String orderId;//订单编号
	public double feeCount;//总金额
	public String deelId;//交易编号
	public String deelTime;//交易时间
	public int payType;//支付类型
	public ArrayList<CouponBean> commoiditys;
	
}
