package com.galrizo.fourservice.appengine;

import android.content.Context;
import android.util.Log;

/**
 * Logs every uncaught exception of the app, then hands it to the handler that was there before.
 */
public class CatchHandler implements Thread.UncaughtExceptionHandler {
	private static final CatchHandler INSTANCE = new CatchHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CatchHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CatchHandler", "uncaught exception in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
