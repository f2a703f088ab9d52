/*
 * Tracks screen on and off in a shared static flag and routes custom map and app actions to the
 * owner the receiver was built with. Each constructor sets just one of four owner fields. Java
 * picks the constructor by the argument's compile-time type, so how the caller's reference is
 * typed decides which field is filled and which branches can act.
 */
package com.galrizo.fourservice.receiver;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.MobileMapActivity;
import com.galrizo.fourservice.bean.GPSINFO;

public class ScreenReceiver extends BroadcastReceiver {
	MobileMapActivity parent;
	Activity mActivity;
	MainActivity mainActivity;
	Service service;
	public ScreenReceiver(MobileMapActivity parent) {
		this.parent = parent;
	}

	public ScreenReceiver(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public ScreenReceiver(Service service) {
		this.service = service;
	}

	public ScreenReceiver(MainActivity ma) {
		this.mainActivity = ma;
	}

	/**
	 * Static, so one value is shared by every instance; starts true and follows the last screen
	 * off or on broadcast.
	 */
	public static boolean wasScreenOn = true;
	public static final String SHOW_DATA_SELECT = "com.galrizo.dateSelect.show";
	public static final String SHOW_CURRENT_POSITION = "com.galrizo.current.show";
	public static final String FINISH = "com.galrizo.map.finish";
	public static final String REFRESHPOSITION = "com.galrizo.map.refreshPosition";
	public static final String REFRESHVEHICCLEINFO = "com.galrizo.map.refreshvehicle";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			wasScreenOn = false;

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			wasScreenOn = true;

		} else if (intent.getAction().equals(SHOW_DATA_SELECT)) {
			parent.ShowDialog();

		} else if (intent.getAction().equals(SHOW_CURRENT_POSITION)) {
			// Hands the map owner its own realSurvBtn with argument 1.
			parent.hisRealModeSwitcher(parent.realSurvBtn, 1);

		} else if (intent.getAction().equals(FINISH)) {
			// Checked in order map activity, plain activity, service, so only the first non-null
			// owner is finished or stopped.
			if (parent != null) {
				parent.finish();

			} else if (mActivity != null) {
				mActivity.finish();
			} else if (service != null) {
				service.stopSelf();
			}
		} else if (intent.getAction().equals(REFRESHPOSITION)) {
			// The position travels as a Serializable extra under the key "SysModel.LASTGPSINFO".
			GPSINFO GPS = (GPSINFO) intent
					.getSerializableExtra("SysModel.LASTGPSINFO");
			// The extra is null when the sender omitted it; then no refresh happens.
			if (GPS != null) {
				parent.refreshPosition(GPS);

			}
		} else if (intent.getAction().equals(REFRESHVEHICCLEINFO)) {
            System.out.println("ssss+i lodIndfo");
            // Only a receiver built with a MainActivity fills this field.
            mainActivity.loadPageInfo();
		}
	}
}
