/*
 * Paging counters of the track history as ints, unlike the string counters of the news and usage
 * pages; rowsCount can be set but not read here.
 */
package com.galrizo.fourservice.bean;

/**
 * Paging of the track history query (fshisGpsURL).
 */
public class GPSPage {
	int curPageNo;
	int pageCount;
	int pageSize;
	int rowsCount;

	public int getCurPageNo() {
		return curPageNo;
	}
	public void setCurPageNo(int curPageNo) {
		this.curPageNo = curPageNo;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setRowsCount(int rowsCount) {
		this.rowsCount = rowsCount;
	}
}
