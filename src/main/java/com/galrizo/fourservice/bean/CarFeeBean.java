package com.galrizo.fourservice.bean;

/**
 * Plain holder of cost totals. Every field is a public double that stays 0.0 until assigned.
 */
public class CarFeeBean {
	public double totalFee;//总金额
	public double loanFee;//贷款
	public double insuranceFee;//保险
	public double parkFee;//停车费
	public double crossFee;//过路费
	public double illegalFee;//违章罚款
	public double oilFee;//油费
	public double totalDay;//总天数
	public double totalMonth;//总月数
	public double repairFee;//维修费用
	public double decorateFee;//装饰费
	public double washFee;//洗车费
	public double applianceFee;//车船使用费
	public double maintainFee;//保养费
	public double otherFee;//其他费用
}
