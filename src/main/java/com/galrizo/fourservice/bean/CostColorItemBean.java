/*
 * Bundles a background colour, an icon resource id, a cost type label, formatted percent text and
 * its numeric value for one cost item.
 */
package com.galrizo.fourservice.bean;

/**
 * 费用图标Item实体类
 */
public class CostColorItemBean {
	public int bgColor;// 背景颜色
	public int icoResId;// 图标Id
	public String typeString;// 费用类型
	public String percentString;// 百分比
	public double itemValue;// 百分比值

	/**
	 * The argument order differs from the field order: the colour comes fourth, after the percent
	 * text, and the numeric value comes last.
	 */
	public CostColorItemBean(int icoResId, String typeString,
			String percentString, int bgColor, double itemValue) {
		this.icoResId = icoResId;
		this.typeString = typeString;
		this.percentString = percentString;
		this.itemValue = itemValue;
		this.bgColor = bgColor;
	}

}
