package com.galrizo.fourservice.appengine;

import android.app.Activity;
import android.app.Service;
import android.os.Process;

/**
 * Quitting the app.
 */
public class SysManager {

	/**
	 * Finishes the screens and stops the services the app object keeps, finishes the caller and
	 * ends the process, which also ends the background polling.
	 */
	public static void quitSys(Activity activity) {
		YUCHAIApp app = YUCHAIApp.sysApp;
		if (app != null) {
			for (Activity opened : app.activityList) {
				opened.finish();
			}
			app.activityList.clear();
			for (Service service : app.serviceList) {
				service.stopSelf();
			}
			app.serviceList.clear();
		}
		activity.finish();
		Process.killProcess(Process.myPid());
	}
}
