package com.galrizo.fourservice.bean;

import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One page of fault-prevention records (fsVehicleOBDPrevention), mapped by Jackson: names as the JSON gives them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OBDbean {
	String curPageNo;
	String pageCount;
	List<OBDDetail> data;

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
	public List<OBDDetail> getData() {
		return data;
	}
	public void setData(List<OBDDetail> data) {
		this.data = data;
	}
}
