package com.galrizo.fourservice.bean;

import java.util.ArrayList;

/**
 * Alarms of one kind in the alarm list: name, count and the alarm texts.
 */
public class AlarmInfoBean {
	String name;
	int num;
	ArrayList<String> arr;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public ArrayList<String> getArr() {
		return arr;
	}
	public void setArr(ArrayList<String> arr) {
		this.arr = arr;
	}
}
