// Stand-in for the Baidu map SDK 2.x engine manager: there is no native engine and no key service
// here, so init accepts any listener without a permission verdict and start/stop change nothing.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(MKGeneralListener listener) {
		return context != null && listener != null;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
