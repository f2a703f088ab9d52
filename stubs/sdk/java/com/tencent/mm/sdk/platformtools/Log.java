// Stand-in for the WeChat SDK log helper: writes through android.util.Log.
package com.tencent.mm.sdk.platformtools;

public final class Log {
	private Log() {
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
