/*
 * Groups one month's trade orders, with the month kept as a string label.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TradeMonthBean implements Serializable {
	private static final long serialVersionUID = -4446679972546650970L;
	public String month;
	public ArrayList<TradeBean> orders;
}
