/*
 * Groups the OBD fault details of one system under its id and explanation.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OBDSysBean implements Serializable{
	private static final long serialVersionUID = 1503958445326600889L;
	public String obd_id, system_explain;
	public List<OBDDetail> data;
	/**
	 * Creates an empty list the first time data is null, so callers of getData never get null;
	 * reading the public field directly still can.
	 */
	public List<OBDDetail> getData() {
		if(data==null){
			data = new ArrayList<OBDDetail>();
		}
		return data;
	}
	public void setData(List<OBDDetail> data) {
		this.data = data;
	}
	public String getObd_id() {
		return obd_id;
	}
	public void setObd_id(String obd_id) {
		this.obd_id = obd_id;
	}
	public String getSystem_explain() {
		return system_explain;
	}
	public void setSystem_explain(String system_explain) {
		this.system_explain = system_explain;
	}

}
