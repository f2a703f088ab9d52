/*
 * Runs a cached JSON request off the UI thread and hands the response text to a callback chosen by
 * a numeric request type. doInBackground uses params[0]+params[1] as the cache key and passes both
 * to RequestCacheUtil; on API levels 8 and below the cache is bypassed. onPostExecute runs on the
 * UI thread. It turns the error marker into an empty string after a toast, then dispatches by
 * connectType to the IBgConnection or IUserSetting listener. For some types it falls back to a
 * NetRequestTools parser when no IBgConnection listener is set. onCancelled clears isRunning,
 * which blocks dispatch.
 */
package com.galrizo.fourservice.appengine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.MaintanRuleResponse;
import com.galrizo.fourservice.inf.IBgConnection;
import com.galrizo.fourservice.inf.IUserSetting;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.RequestCacheUtil;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.util.HashMap;

public class BgConnectionThread extends AsyncTask<String, Integer, String> {
	IBgConnection parent;
	/**
	 * Only one of parent and userParent is set, depending on the constructor used; the other stays
	 * null.
	 */
	IUserSetting userParent;
	public Context context;
	private int connectType;
	/**
	 * Handed back unchanged to most listener callbacks alongside the result; case -109 passes the
	 * parsed rule map in its place.
	 */
	public Object requestObject;
	public boolean isRunning = true;
	public int forpage = -1;
	/**
	 * Not read here except to pass unchanged into every listener callback.
	 */
	public boolean needToWait;
	public boolean useCache;

	public BgConnectionThread(Context context, IBgConnection p, int connectType,
			Object requstObject, boolean isNeadWait, boolean useCache) {
		this.parent = p;
		this.connectType = connectType;
		this.requestObject = requstObject;
		this.needToWait = isNeadWait;
		this.useCache = useCache;
		this.context = context;
	}

	public BgConnectionThread(Context context, IUserSetting p,
			int connectType, Object requstObject, boolean isNeadWait,
			boolean useCache) {
		this.userParent = p;
		this.connectType = connectType;
		this.requestObject = requstObject;
		this.needToWait = isNeadWait;
		this.useCache = useCache;
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// SDK_INT above 8 means API 9 or later; older devices always pass false, so useCache
			// only takes effect from API 9.
			if (Build.VERSION.SDK_INT > 8) {
				// params needs at least two elements; fewer throws, and the catch below turns that
				// into the error marker.
				result = RequestCacheUtil
						.getRequestContentNew(context, params[0]
								+ params[1], Constants.WebSourceType.Json,
								Constants.DBContentType.Content_list, useCache, params[0],
								params[1]);
			} else {
				result = RequestCacheUtil
						.getRequestContentNew(context, params[0]
								+ params[1], Constants.WebSourceType.Json,
								Constants.DBContentType.Content_list, false, params[0],
								params[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Marker checked in onPostExecute to show an error toast.
			result = "request_exception";
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(String result) {
		// On the marker, close the shared progress dialog and toast, then keep dispatching with an
		// empty result so listeners are still called.
		if (result.equals("request_exception")) {
			ProgressManager.closeProgress();
			ToastManager.showToastInShort(context, "网络连接出错!");
			result = "";
		}
		// True unless onCancelled has run.
		if (isRunning) {
			result.replaceAll("null", "无数据");
			switch (connectType) {
			case -101:
				if (parent != null) {
					parent.getLastGpsinfoResultArrive(result, requestObject,
							needToWait);
				} else {
					NetRequestTools.parseLastGpsInfo(result);
				}
				break;
			case -102:
				if (parent != null) {
					parent.getFSNewsListResultArrive(result, requestObject,
							needToWait);
				} else {
					NetRequestTools.parseFSNewsList(result);
				}
				break;
			case -103:
				if (parent != null) {
					parent.getFSDetailInfoResultArrive(result, requestObject,
							needToWait);
				} else {
					NetRequestTools.parseFSNewsList(result);
				}
				break;
			case -104:
				if (parent != null) {
					parent.getFSNewsDetailResultArrive(result, requestObject,
							needToWait);
				} else {
					NetRequestTools.parseFSNewsDetail(result);
				}
				break;
			case -105:
				if (parent != null) {
					parent.getCarUsageInfoListResultArrive(result,
							requestObject, needToWait);
				} else {
					NetRequestTools.parseCarUsageListInfo(result);
				}
				break;
			// Type -109 always parses the maintenance rules and stores entry 0's data in
			// SysModel.SYS_MAINTAIN_RULE, even with no listener, then gives the parsed map to the
			// listener.
			case -109:
				HashMap<Integer, MaintanRuleResponse> mr = NetRequestTools
						.parseMaintanRule(result);
				if (mr.containsKey(0) && mr.get(0) != null) {
					SysModel.SYS_MAINTAIN_RULE = mr.get(0).getData();
				}
				if (parent != null) {
					parent.getMaintanRuleResultArrive(result, mr,
							needToWait);
				}
				break;
			// Types -111 and -110 have no fallback parser, so without their listener the result is
			// dropped.
			case -111:
				if (parent != null) {
					parent.getOBDSystemResultArrive(result, requestObject,
							needToWait);
				}
				break;
			case -110:
				if (userParent != null) {
					userParent.getUserMotifyPWDResultArrive(result,
							requestObject, needToWait);
				}
				break;
			// Any type not listed, such as 0 or -106, is delivered as a vehicle info result.
			default:
                if (parent != null) {
                    parent.geVehicleInfoResultArrive(result,requestObject, needToWait);
                }
			}
		}
	}

	@Override
	protected void onCancelled() {
		try {
			this.cancel(true);
			isRunning = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCancelled();
	}
}
