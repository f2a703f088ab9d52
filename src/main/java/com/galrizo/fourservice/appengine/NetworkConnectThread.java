/*
 * Runs a session request through Connect.getFromCipherConnectionSession off the UI thread and
 * passes the response text to an IConnection callback chosen by numeric type. Callers must call an
 * onPreprocess overload before execute, since those set the listener and type. The one- and
 * two-argument overloads add the task to SysModel's connection pool. The four-argument one may
 * instead record it as SysModel.currentConnectionThread. A failure becomes a network_error marker,
 * which shows a toast but is still delivered to the listener.
 */
package com.galrizo.fourservice.appengine;

import android.content.Context;
import android.os.AsyncTask;

import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.view.ToastManager;

public class NetworkConnectThread extends AsyncTask<String, Integer, String> {
	IConnection parent;
	private Context context;
	/**
	 * Stays 0 when only onPreprocess(IConnection) is used, which sends results to the default
	 * branch.
	 */
	private int connectType;
	public Object requstObject;
	public boolean isRunning = true;
	public int forpage = -1;

	public NetworkConnectThread(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * 进行任务的预处理
	 * 
	 * @param father
	 *            来源(实现接口的调用方)
	 * @param connectType
	 *            请求的类型
	 * @param requstObject
	 *            请求对象
	 * @param isNeadWait
	 *            为true时设置 SysModel.currentConnectionThread=this
	 */
	public void onPreprocess(IConnection father, int connectType,
			Object requstObject, boolean isNeadWait) {
		this.parent = father;
		this.connectType = connectType;
		this.requstObject = requstObject;
		if (isNeadWait) {
			SysModel.currentConnectionThread = this;
		}
	}

	/**
	 * 
	 * 进行任务的预处理，将当前的请求对象 存入到线程池中
	 * 
	 * @param father
	 *            来源
	 * @param connectType
	 *            请求的类型
	 */
	public void onPreprocess(IConnection father, int connectType) {
		SysModel.getConnectionPool().add(this);
		this.parent = father;
		this.connectType = connectType;
	}

	public void onPreprocess(IConnection father) {
		SysModel.getConnectionPool().add(this);
		this.parent = father;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		try {
			// Expects three params; fewer throws, and the catch yields the marker.
			result = Connect.getFromCipherConnectionSession(params[0], params[1],
					params[2]);
		} catch (Exception e) {
			e.printStackTrace();
			result = "network_error";
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onPostExecute(String result) {
		// The toast is shown, but the marker text itself still reaches the listener below.
		if (result.endsWith("network_error")) {
			ToastManager.showToastInLong(context, "网络连接出错啦!");
		}
		if (isRunning) {

			switch (connectType) {
			// Types 1, -119 and 15 all deliver to loginResultArrive.
			case 1:
				if (parent != null) {
					parent.loginResultArrive(result, requstObject);
				}
				break;
			case -119:
				if (parent != null) {
					parent.loginResultArrive(result, requstObject);
				}
				break;
			case 15:
				if (parent != null) {
					parent.loginResultArrive(result, requstObject);
				}
				break;
			case 13:
				if (parent != null) {
					// Type 13 does not forward the request object; null is passed instead.
					parent.getCarHistroyStepResultArrive(result, null);
				}
				break;
			case 8:
				if (parent != null) {
					parent.commonConectResult(result);
				}
				break;
			// The type travels with the result, so connectType 0 arrives as
			// commonConectResult(result, 0).
			default:
				if (parent != null) {
					parent.commonConectResult(result,connectType);
				}
				break;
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

	/**
	 * refresh the request object
	 * 
	 * @param requstObject
	 */
	public void setRequstObject(Object requstObject) {
		// Only types 1, -119 and 15 read this object, through loginResultArrive.
		this.requstObject = requstObject;
	}
}
