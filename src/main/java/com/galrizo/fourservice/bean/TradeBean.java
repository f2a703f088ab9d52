/*
 * One trade order with public fields; isPayed is true only when state is exactly "1", and state
 * must be non-null.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

public class TradeBean implements Serializable {
	private static final long serialVersionUID = -543863738492126950L;
	public String time;
	public double fee;
	public String state;
	public String orderId;
	public String orderContent;
	public boolean isPayed(){
		
		return state.equals("1");
	}
	public final static int WATTING_PAY = 0;
	public final static int PAYED = 1;
}
