/*
 * Wraps a list of OBD systems with a flag and charge status, and indexes the systems by their
 * explanation text.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class OBDSysResponseBean implements Serializable {
	private static final long serialVersionUID = 8088917596221202978L;
	List<OBDSysBean> data;
	int flag;
	boolean ischarged;
	/**
	 * Maps each system explanation to its position in data; a repeated explanation keeps its last
	 * position, so A, B, A gives A=2 and B=1. Null or empty data yields an empty map; sys itself
	 * must be non-null.
	 */
	public static HashMap<String,Integer> getSystMap(OBDSysResponseBean sys) {
		HashMap<String, Integer> SysHashMap = new HashMap<String,Integer>();
		List<OBDSysBean> data = sys.getData();
		
		if(data == null || data.size()<1){
		//do nothing
		}else{
			for(int i=0;i<data.size();i++){
				SysHashMap.put(data.get(i).getSystem_explain(), i);
			}
		}
		return SysHashMap;
		
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public List<OBDSysBean> getData() {
		return data;
	}
	public void setData(List<OBDSysBean> data) {
		this.data = data;
	}
	public boolean isIscharged() {
		return ischarged;
	}
	public void setIscharged(boolean ischarged) {
		this.ischarged = ischarged;
	}
}
