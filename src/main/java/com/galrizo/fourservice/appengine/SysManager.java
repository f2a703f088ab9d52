package com.galrizo.fourservice.appengine;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Process;

import com.galrizo.fourservice.bgservice.MainThreadBgService;

/**
 * Quitting the app.
 */
public class SysManager {

	/**
	 * Tears the app object down (logout, end of the background polling), finishes the screens and
	 * stops the services it keeps and the floating ball, finishes the caller and ends the process.
	 */
	public static void quitSys(Activity activity) {
		YUCHAIApp app = YUCHAIApp.sysApp;
		if (app != null) {
			YUCHAIApp.quite();
			for (Activity opened : app.activityList) {
				opened.finish();
			}
			app.activityList.clear();
			for (Service service : app.serviceList) {
				service.stopSelf();
			}
			app.serviceList.clear();
		}
		activity.stopService(new Intent(activity, MainThreadBgService.class));
		activity.finish();
		Process.killProcess(Process.myPid());
	}
}
