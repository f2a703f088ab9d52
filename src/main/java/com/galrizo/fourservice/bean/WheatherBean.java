/*
 * Serializable weather record with city name, image resource id, weather description and
 * temperature text.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

public class WheatherBean implements Serializable {
	
	private static final long serialVersionUID = -797354052629229301L;
	public String cityName;
	public	int imgId1; //当前天气的图片资源id  
	public  String wheatherType;//:'当前天气'  
	public  String temp;//:'13度'  
	
	
	
}
