package com.galrizo.fourservice.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.galrizo.fourservice.dialog.WaitDialog;

/**
 * The one waiting dialog of the app: a new one replaces the one showing, and any thread may
 * close it.
 */
public class ProgressManager {
	private static WaitDialog dialog;

	/**
	 * Null when the context cannot show a window.
	 */
	public static WaitDialog showProgress(Context context, String text) {
		return showProgress(context, text, false);
	}

	/**
	 * systemAlert shows it above other apps, for callers without a screen (services).
	 */
	public static WaitDialog showProgress(Context context, String text, boolean systemAlert) {
		closeProgress();
		try {
			WaitDialog shown = new WaitDialog(context, text);
			if (systemAlert) {
				shown.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			shown.show();
			synchronized (ProgressManager.class) {
				dialog = shown;
			}
			return shown;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void closeProgress() {
		final WaitDialog shown;
		synchronized (ProgressManager.class) {
			shown = dialog;
			dialog = null;
		}
		if (shown == null) {
			return;
		}
		Runnable dismiss = new Runnable() {
			@Override
			public void run() {
				try {
					if (shown.isShowing()) {
						shown.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismiss.run();
		} else {
			new Handler(Looper.getMainLooper()).post(dismiss);
		}
	}

	public static synchronized boolean isProgressShowing() {
		return dialog != null && dialog.isShowing();
	}
}
