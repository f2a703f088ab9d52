/*
 * Carries one page of the usage query. The paging counters arrive as strings, type and flag as
 * ints, and data holds the rows; type, pageCount, pageSize and rowsCount have only setters.
 */
package com.galrizo.fourservice.bean;

import java.util.List;

/**
 * One page of trips or usage totals (fsCarUsageInfolURL).
 */
public class CarUsageInfoResponse {
	int flag;
	int type;
	String begin;
	String curPageNo;
	String pageCount;
	String pageSize;
	String rowsCount;
	List<CarUsageInfoDetail> data;

	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getBegin() {
		return begin;
	}
	public void setBegin(String begin) {
		this.begin = begin;
	}
	public String getCurPageNo() {
		return curPageNo;
	}
	public void setCurPageNo(String curPageNo) {
		this.curPageNo = curPageNo;
	}
	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	public void setRowsCount(String rowsCount) {
		this.rowsCount = rowsCount;
	}
	public List<CarUsageInfoDetail> getData() {
		return data;
	}
	public void setData(List<CarUsageInfoDetail> data) {
		this.data = data;
	}

	/**
	 * True while pages after the current one remain.
	 */
	public boolean hasmore() {
		// Compares the page numbers as integers: curPageNo "2" with pageCount "3" gives true, and
		// "3" with "3" gives false; a null or non-numeric value makes parseInt throw, which yields
		// false.
		try {
			return Integer.parseInt(curPageNo) < Integer.parseInt(pageCount);
		} catch (Exception e) {
			return false;
		}
	}
}
