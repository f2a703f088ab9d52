package com.galrizo.fourservice.tools;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.appengine.sys.SysConst;

/**
 * The app's version from its manifest, and the Flurry session around each component's work.
 */
public class SysInfoTool {

	/**
	 * android:versionCode, or 0 when the package cannot be read.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * android:versionName, or "" when the package cannot be read.
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void startFlurrySession(Context context) {
		FlurryAgent.onStartSession(context, SysConst.FLURRY_KEY);
	}

	public static void stopFlurrySession(Context context) {
		FlurryAgent.onEndSession(context);
	}
}
