/*
 * Package-private monthly data fields plus paging counters, with no accessors or behaviour.
 */
package com.galrizo.fourservice.bean;

public class MonthInfoBean {
	int Index,type;
	String begin;
	float oil,mile;
	int flag;
	int pageSize,curPageNo,pageCount,rowsCount;
	String data,flameOutAddress,flameOutTime,fireAddress,fireTime;
}
