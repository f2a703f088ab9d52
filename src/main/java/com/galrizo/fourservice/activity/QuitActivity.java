package com.galrizo.fourservice.activity;

import android.os.Bundle;

import com.galrizo.fourservice.appengine.SysManager;

/**
 * 退出程序: started with no extras once the user has confirmed leaving (the login screen's quit
 * dialog, back twice on the main screen). It closes every screen left in the task, the splash
 * screen below the login included, before the app's shutdown ends the process.
 */
public class QuitActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishAffinity();
		SysManager.quitSys(this);
	}
}
