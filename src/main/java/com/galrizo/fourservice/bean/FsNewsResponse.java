/*
 * Holds one page of the news list with its paging counts as strings. Unlike CarUsageInfoResponse
 * it has no hasmore, and pageSize and rowsCount have only setters.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the dealer news list (fsNewsListByPageURL).
 */
public class FsNewsResponse implements Serializable {

	/**
	 * Serializable like FsNews, whose entries fill data; the ArrayList type keeps the whole page
	 * serialisable.
	 */
	private static final long serialVersionUID = 1L;
	int flag;
	String curPageNo;
	String pageCount;
	String pageSize;
	String rowsCount;
	ArrayList<FsNews> data;

	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getCurPageNo() {
		return curPageNo;
	}
	public void setCurPageNo(String curPageNo) {
		this.curPageNo = curPageNo;
	}
	public String getPageCount() {
		return pageCount;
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
	public ArrayList<FsNews> getData() {
		return data;
	}
	public void setData(ArrayList<FsNews> data) {
		this.data = data;
	}
}
