/*
 * Callbacks for background data requests: vehicle info, last GPS info, maintenance rules, usage
 * lists, OBD system data, news lists, details and news details. Each method receives a tag string,
 * a result object and a success flag, and returns an int.
 */
package com.galrizo.fourservice.inf;

public interface IBgConnection {

	int geVehicleInfoResultArrive(String mChild, Object object, boolean success);

	int getLastGpsinfoResultArrive(String mChild, Object object, boolean success);

	int getMaintanRuleResultArrive(String mChild, Object object, boolean success);

	int getCarUsageInfoListResultArrive(String mChild, Object object, boolean success);

	int getOBDSystemResultArrive(String mChild, Object object, boolean success);
	
	int getFSNewsListResultArrive(String tag,Object obje,boolean isSuccess);
	
	int getFSDetailInfoResultArrive(String tag,Object obje,boolean isSuccess);
	
	int getFSNewsDetailResultArrive(String tag,Object obje,boolean isSuccess);
}
