/*
 * Serializable holder for a vehicle's drive, GPS and maintenance data plus a flag and an OBD
 * count. It travels as an intent extra and is saved as JSON by the background service.
 */
package com.galrizo.fourservice.bean;

import java.io.Serializable;

public class VehicleInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 4485277496145347257L;

	DriveInfo driveInfo;

	public int getFlag() {
		return flag;
	}


	int flag;
	
	GpsInfoMain gpsInfo;
	public DriveInfo getDriveInfo() {
		return driveInfo;
	}


	public void setDriveInfo(DriveInfo driveInfo) {
		this.driveInfo = driveInfo;
	}


	public void setFlag(int flag) {
		this.flag = flag;
	}


	public GpsInfoMain getGpsInfo() {
		return gpsInfo;
	}


	public void setGpsInfo(GpsInfoMain gpsInfo) {
		this.gpsInfo = gpsInfo;
	}


	public MaintenanceInfo getMaintenanceInfo() {
		return maintenanceInfo;
	}


	public void setMaintenanceInfo(MaintenanceInfo maintenanceInfo) {
		this.maintenanceInfo = maintenanceInfo;
	}


	MaintenanceInfo maintenanceInfo;
	
	int obdCount;
	
	

	public int getObdCount() {
		return obdCount;
	}


	public void setObdCount(int obdCount) {
		this.obdCount = obdCount;
	}


}
