/*
 * Groups an image path with a list of CouponBean entries; data stays null until it is assigned.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponParserResultBean implements Serializable{
	
	private static final long serialVersionUID = 723600657959761665L;
	public String imgPath;
	public ArrayList<CouponBean> data;
}
