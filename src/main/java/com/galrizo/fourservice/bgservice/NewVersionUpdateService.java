/*
 * Checks a server for a newer app version, offers it to the user, downloads the APK with resume
 * support to external storage and opens the package installer. onStartCommand starts a worker
 * thread that calls getServerVerCode, which leaves the result in the shared SysModel.newVerCode
 * (-1 not checked, -2 failed) and saves the APK URL in preferences. The thread then posts message
 * codes to mHandler, which shows progress, toasts or dialogs on the thread that built the service.
 * Confirming the offer runs startNotification and then downFile on another thread; downFile
 * reports through downloading, downloaded or downloadedFail, and DOWNLOAD_SUCCESS opens the
 * installer. Only manual checks, marked by an intent extra, show feedback when no update is
 * offered.
 */
package com.galrizo.fourservice.bgservice;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.subActivity.UpdateShowActivity;
import com.galrizo.fourservice.appengine.Connect;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.receiver.BGServiceReciver;
import com.galrizo.fourservice.tools.SysInfoTool;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * new version Service
 */
public class NewVersionUpdateService extends Service {
	/**
	 * A resource id used only as a fixed int, so notify and cancel always address the same
	 * notification.
	 */
	final private int mNotificationId = R.drawable.ic_launcher;

	NotificationManager mNotificationManager;
	Notification mNotification;
	/**
	 * Only the presence of this extra matters; its value is never read.
	 */
	public static final String IsManualKey = "isManual";
	PendingIntent mPendingIntent;
	/**
	 * The other handler codes (111, 200, 400, 404, 500) are written as literals in onStartCommand
	 * and mHandler.
	 */
	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int DOWNLOAD_FAIL = 122;

	/**
	 * Filled from the server's "des" field or a default text; it stays set, so a later response
	 * without "des" keeps the earlier text.
	 */
	String updateInfomation;// 新版升级信息
	Intent intent;
	BroadcastReceiver mReceiver;

	long vercode = 1;
	String newVerName = "";
	/**
	 * Only ever set to true, so once a manual start reaches this instance, later starts of it are
	 * treated as manual too.
	 */
	boolean isManual = false;
	/**
	 * Limits automatic offers to one per service instance; manual checks skip this limit.
	 */
	boolean first = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		YUCHAIApp app = (YUCHAIApp) getApplication();
		app.serviceList.add(this);
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the service.
		registerReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SysInfoTool.startFlurrySession(this);
		FlurryAgent.logEvent("开始版本更新服务");
		this.intent = intent;
		// The intent can be null when the system restarts the service, which makes the run
		// automatic.
		if (intent != null && intent.hasExtra(IsManualKey)) {
			isManual = true;
		}
		// Resetting the shared code forces the worker thread to query the server again on every
		// start.
		SysModel.newVerCode=-1;
		if(isManual){
			ProgressManager.showProgress(this, "正在检查是否有新版本", true);
		}
		new Thread(new Runnable(){

			@Override
			public void run() {
				// FIRST_LOGIN defaults to true, so automatic checks are skipped until that
				// preference has been set to false elsewhere; manual checks ignore it.
				boolean iFirstLogin=getSharedPreferences("PREFERENCE",MODE_PRIVATE).getBoolean("FIRST_LOGIN",true);
				if(SysModel.newVerCode==-1&&(!iFirstLogin||isManual))
				{
					ConnectivityManager
					cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cManager.getActiveNetworkInfo();
					boolean iConnect=false;
					// No active network or an unavailable one counts as offline; an automatic
					// check then stays silent.
					if (info == null || !info.isAvailable()) {
						iConnect=false;
					}else{
						iConnect=true;
					}
					if(iConnect){
						getServerVerCode();
					}else if(isManual){
						// Closes the progress bar and shows the network error; newVerCode stays
						// -1, so neither branch below runs and the service stops.
						mHandler.sendEmptyMessage(200);
						mHandler.sendEmptyMessage(400);
					}
				}
				boolean iStop=true;
				mHandler.sendEmptyMessage(200);// 关闭进度条
				// Example: server 12 and installed 10 posts 111 and keeps the service alive for
				// the dialog; server 10 and installed 10 posts 404.
				if(SysModel.newVerCode>-1){
					vercode = SysInfoTool.getVerCode(NewVersionUpdateService.this);
					if (SysModel.newVerCode > vercode&&(first||isManual)) {
						first = false;
						mHandler.sendEmptyMessage(111);
						iStop=false;
					} else {
						//无需更新
						mHandler.sendEmptyMessage(404);
					}
				}else if(SysModel.newVerCode!=-1){
					mHandler.sendEmptyMessage(500);
				}
				if (iStop) {
					// Skipped only when the install dialog is pending; its buttons stop the
					// service later.
					stopSelf();
				}
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs on the thread that created the service, so worker threads post here for all dialog,
	 * toast and progress work.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Opens the installer on carsafeNew.apk, the copy that downFile writes after a
			// complete download.
			case DOWNLOAD_SUCCESS: {
				/* apk下载完毕，调用安装 */
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				// NEW_TASK is required when starting an activity from a non-activity context such
				// as this service.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setDataAndType(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "carsafeNew.apk")),
						"application/vnd.android.package-archive");
				getApplicationContext().startActivity(intent);
				stopSelf();
			}
				break;
			// 弹出框是否安装
			case 111: {
				showIntallConfirmDialog(updateInfomation);
			}
				break;
			case DOWNLOAD_FAIL: {
				downloadedFail();
			}
				break;
			case 200: {
				ProgressManager.closeProgress();
			}
				break;
			case 400: {
				if(isManual){
					ToastManager.showToastInShort(NewVersionUpdateService.this,
						"网络连接异常，请稍后重试");
				}
			}
				break;
			case 404: {
				if(isManual){
					showVersionDialog();
				}
			}
				break;
			case 500: {
				if(isManual){
					ToastManager.showToastInShort(NewVersionUpdateService.this,
							"未获取到程序更新信息，请稍后重试");
				}
			}
				break;
			}
		}
	};

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				"com.galrizo.bgservice.finishcomplet");
		mReceiver = new BGServiceReciver(NewVersionUpdateService.this);
		registerReceiver(mReceiver, filter);
	}

	public void onDestroy() {
		unregisterReceiver(mReceiver);
		FlurryAgent.logEvent("版本更新服务停止");
		SysInfoTool.stopFlurrySession(this);
		super.onDestroy();
	}

	/**
	 * get server version
	 */
	private boolean getServerVerCode() {
		try {
			JSONObject request=new JSONObject();
			request.put("py", "1");
			String verjson = Connect.getFromCipherConnectionSession(getString(R.string.cheanApkUpdate),
					request.toString(), null);
			JSONObject obj = new JSONObject(verjson);
			try {
				updateInfomation = obj.getString("des");
			} catch (Exception e) {
			}
			if (updateInfomation == null) {
				updateInfomation = "检测到有新的版本更新";
			}
			SysModel.newVerCode = Long.parseLong(obj.getString("ver_code"));
			SysModel.serverVersionName = obj.getString("ver");
			String apkUrl = obj.getString("url");
			// The URL is kept in preferences, and doNewVersionUpdate reads it from there rather
			// than from a field.
			addVersionPerference(SysModel.newVerCode, apkUrl);
			return true;
		} catch (Exception e) {
			SysModel.newVerCode = -2;
			newVerName = "";
			return false;
		}
	}

	/**
	 * commit writes synchronously, so the URL is stored before the worker thread moves on.
	 */
	private void addVersionPerference(long newVercode, String apkUrl) {
		SharedPreferences shareValue = getSharedPreferences("PREFERENCE",
				Activity.MODE_PRIVATE);
		Editor edit = shareValue.edit();
		edit.putString("url", apkUrl);
		edit.putLong("ver", newVercode);
		edit.commit();
	}
	
	/**
	 * Stops a second install dialog from stacking on one already shown; the dismiss listener
	 * clears it.
	 */
	private boolean isDilaogShowing=false;

	public void showIntallConfirmDialog(String info) {
		String title = "《车圣助手》版本更新";
		String message = null;
		// org.json's getString returns the text "null" for a JSON null, so that text is treated as
		// no description.
		if(info==null||info.equals("null")){
			message = "检测到软件有新的版本发布,请更新获取更好的体验.";
		}else{
			message = "新版本更新内容:\n"+info+"\n";
		}

		final Dialog d = new Dialog(this,R.style.callDialogStyle);
		// A system alert window lets a dialog appear from a Service that has no activity window;
		// it needs the system alert window permission.
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		LayoutInflater mInflater = LayoutInflater.from(NewVersionUpdateService.this);
		final View v = mInflater.inflate(R.layout.common_alert_dialog,null);
		d.setContentView(v);
		
		Button confirm = (Button)v.findViewById(R.id.positiveButton);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The download does blocking network and file I/O, so it runs off the handler's
				// thread.
				d.dismiss();
				new Thread() {
					public void run() {
						startNotification();
						doNewVersionUpdate();
					}
				}.start();
			}
		});
		
		Button cancel = (Button)v.findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
				// Only the cancel button stops the service; a dismiss by touching outside leaves
				// it running.
				stopSelf();
			}
		});
		
		TextView titleTextView = (TextView)v.findViewById(R.id.title);
		EditText describeTextView = (EditText)v.findViewById(R.id.describe);
		
		titleTextView.setText(title);
		describeTextView.setText(message);
		d.setCanceledOnTouchOutside(true);
		
		d.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isDilaogShowing=false;
			}
		});
		// If a dialog is already showing, this one is built and sized but never shown.
		if(!isDilaogShowing){
			d.show();
			isDilaogShowing=true;
		}
		WindowManager.LayoutParams lp=d.getWindow().getAttributes();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);    
		Display deep=wm.getDefaultDisplay();
		DisplayMetrics point=new DisplayMetrics();
		deep.getMetrics(point);
		// Example: a 1080x1920 portrait screen gives 1080x1440; a 1920x1080 landscape screen gives
		// 960x810.
		if(point.heightPixels>point.widthPixels){
			lp.height=(int) (point.heightPixels*0.75);
			lp.width=(int) (point.widthPixels*1.0);
		}else {
			lp.height=(int) (point.heightPixels*0.75);
			lp.width=(int) (point.widthPixels*0.5);
		}
		d.getWindow().setLayout(lp.width, lp.height);
	}

	private void doNewVersionUpdate() {
		String apkurl = getSharedPreferences("PREFERENCE", Activity.MODE_PRIVATE)
				.getString("url", "");
		// Backslashes in the stored URL become forward slashes; with no stored URL the empty
		// string is passed on.
		apkurl=apkurl.replace("\\", "/");
		downFile(apkurl);
	}

	/**
	 * Counts bytes read by the current download and is set to 1 in the finally block, so a later
	 * call on this instance starts from 1.
	 */
	int currentSize = 0;
	/**
	 * Resumes into tempcarsafeNew.apk: the file's current length goes into a Range header, and the
	 * total size comes back in Content-Range. Synchronized so two calls on one instance cannot
	 * write the temp file at the same time.
	 */
	private synchronized void downFile(final String url) {
		HttpGet httpGet = new HttpGet(url);
		File file = new File(Environment.getExternalStorageDirectory(),
				"tempcarsafeNew.apk");
		//已经下载的数值
		long total=0l;
		
		HttpClient httpClient = new DefaultHttpClient();
		FileInputStream input = null;
		
		InputStream in = null;
		FileOutputStream out = null;
		RandomAccessFile oAccessFile=null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			total = file.length();
			// Example: a temp file of 500000 bytes requests "bytes=500000-", the rest of the file.
			httpGet.addHeader("Range",
					"bytes=" + total+"-");
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					SysModel.timeOut);
			HttpConnectionParams.setSoTimeout(httpParams, SysModel.timeOut);
			
			HttpResponse execute = httpClient.execute(httpGet);
			Header[] headers = execute.getHeaders("Content-Range");
			long fileSize = 0;
			boolean copied = false;
			if(headers.length>0){
				// Example: "bytes 500000-999999/1000000" splits on "/" to a total of 1000000; with
				// no header fileSize stays 0.
				fileSize = Long.valueOf(headers[0].getValue().split("/")[1]);
			}
			
			// 临时文件已下载完整时，先复制为安装包
			if (total >=fileSize -1) {
				
				File tempFile=new File(Environment.getExternalStorageDirectory(),
						"carsafeNew.apk");
				if(tempFile.exists()){
					tempFile.delete();
					tempFile.createNewFile();
				}
				
				input = new FileInputStream(file);
				out = new FileOutputStream(tempFile);
				byte[] b2 = new byte[1024*2];
				int hasRead2 = 0;
				while (-1 != (hasRead2 = input.read(b2))) {
					out.write(b2, 0, hasRead2);
				}
				input.close();
				out.close();
				if (file.exists()) {
					file.delete();
				}
				// A copy counts as a finished download only when the server reported a size.
				copied = fileSize > 0;
			}
			int StatusCode = execute.getStatusLine().getStatusCode();
			// 206 appends at the existing length; 200 carries the whole body, so writing starts at
			// offset 0.
			if (StatusCode == 206 || StatusCode == 200) {
				long contentLength = execute.getEntity().getContentLength();
				in = execute.getEntity().getContent();
				oAccessFile = new RandomAccessFile(file, "rw");
				oAccessFile.seek(StatusCode == 206 ? total : 0);

				// read progress
				int ns=(int)(contentLength / 100);
				// From here total holds the byte count at the last progress report.
				total=(0);
				byte[] bs=new byte[1024];
				int len=0;
				// One percent of the body, e.g. 10000 for 1000000 bytes; a report goes out after
				// more than that much new data, plus a final one at 100%.
				int controllNum = (int) (contentLength / 100);
				while ((len = in.read(bs, 0,bs.length)) > 0) {
					currentSize += len;
				
					oAccessFile.write(bs, 0,len);
				
					int countNum=(int) (100.0f * currentSize / contentLength);
					if (countNum==100) {
						downloading(countNum);
					}else {
						if(countNum%1==0){
							if(currentSize - total>controllNum){
								total=currentSize;
								downloading(countNum);
							}
						}
					}
					
				}
				
				// Copies the finished temp file to the install name and deletes the temp, so the
				// next download starts from zero.
				File tempFile=new File(Environment.getExternalStorageDirectory(),
						"carsafeNew.apk");
				if(tempFile.exists()){
					tempFile.delete();
					tempFile.createNewFile();
				}
				
				input = new FileInputStream(file);
				out = new FileOutputStream(tempFile);
				byte[] b2 = new byte[1024*2];
				int hasRead2 = 0;
				while (-1 != (hasRead2 = input.read(b2))) {
					out.write(b2, 0, hasRead2);
				}
				if (file.exists()) {
					file.delete();
				}
				if(tempFile.exists()&&tempFile.isFile()){
					downloaded();
				}else{
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			} else if (copied) {
				downloaded();
			} else {
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					downloadedFail();
				}
			}, 500);
		} finally {
			currentSize = 1;
			// Each stream is closed in its own try, so one failed close does not skip the rest.
			if (oAccessFile != null) {
				try {
					oAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in!=null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/***
	 * 判断一个下载存在的APK文件是否完整
	 * 
	 * @param apkFilePath
	 *            <br>
	 *            <code>String</code> 该文件的绝对路径
	 * @return <br>
	 *         <code>boolean</code> 能否解析出包信息
	 */
	public boolean checkApkFile(String apkFilePath) {
		boolean result;
		try {
			PackageManager pManager = getPackageManager();
			PackageInfo pInfo = pManager.getPackageArchiveInfo(apkFilePath,
					PackageManager.GET_ACTIVITIES);
			if (pInfo == null) {
				result = false;
			} else {
				result = true;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Opens UpdateShowActivity with the server version name under the "vercode" extra, then stops
	 * the service.
	 */
	private void skipShowUpdateActivity() {
		Intent intent = new Intent();
		intent.putExtra("vercode", "" + SysModel.serverVersionName);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(NewVersionUpdateService.this,
				UpdateShowActivity.class);
		startActivity(intent);
		stopSelf();
	}
	
	/**
	 * Shown only for manual checks when no newer version exists; it shows the installed version
	 * name.
	 */
	private void showVersionDialog(){
		final Dialog d = new Dialog(NewVersionUpdateService.this,R.style.callDialogStyle);
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		
		LayoutInflater mInflater = LayoutInflater.from(NewVersionUpdateService.this);
		View v = mInflater.inflate(R.layout.dialog_layout,null);
		d.setContentView(v);
		
		TextView title = (TextView)v.findViewById(R.id.dialog_title);
		title.setText("版本信息");
		TextView info = (TextView)v.findViewById(R.id.dialog_message);
		info.setText("当前版本:"+SysInfoTool.getVerName(this)+"\n\n当前应用为最新版，不需要更新");
		Button close = (Button)v.findViewById(R.id.dialog_button);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		d.show();
	}

	/**
	 * Builds the progress notification at 0% with a custom layout; cancelling the id first
	 * replaces any earlier one. downloading, downloaded and downloadedFail all need this to have
	 * run, since they use mNotification and mNotificationManager.
	 */
	public void startNotification() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.app_upgrade_notification);

		Intent completingIntent = new Intent();
		completingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		completingIntent.setClass(getApplication().getApplicationContext(),
				NewVersionUpdateService.class);
		mPendingIntent = PendingIntent.getActivity(this,
				R.string.app_name, completingIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		// 通知栏显示所用到的图标
		mNotification.icon = R.drawable.noti_ico;
		mNotification.tickerText = "开始下载";
		mNotification.contentIntent = mPendingIntent;
		mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar,
				100, 0, false);
		mNotification.contentView.setTextViewText(
				R.id.app_upgrade_progresstext, "0%");
		mNotificationManager.cancel(mNotificationId);
		mNotificationManager.notify(mNotificationId, mNotification);
		mNotification.defaults = 8;
	}

	/**
	 * Called from the download thread; re-posting the same id updates the bar in place, and
	 * clearing sound keeps updates quiet.
	 */
	public void downloading(int Progress) {
		Log.e("seg","show progress："+Progress+"；current Thread id:"+Thread.currentThread().getId());
		mNotification.sound =null;
		mNotification.contentView.setProgressBar(R.id.app_upgrade_progressbar,
				100, Progress, false);
		mNotification.contentView.setTextViewText(
				R.id.app_upgrade_progresstext, Progress + "%");
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	/**
	 * Posts DOWNLOAD_SUCCESS after 800 ms to open the installer, while the notification is
	 * cancelled right away.
	 */
	public void downloaded() {
		mNotification.contentView.setViewVisibility(
				R.id.app_upgrade_progressblock, View.GONE);
		mNotification.contentIntent = mPendingIntent;
		mNotification.contentView.setTextViewText(
				R.id.app_upgrade_progresstext, "下载完成。");
		mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotificationManager.notify(mNotificationId, mNotification);

		Message msg = mHandler.obtainMessage();
		msg.what = DOWNLOAD_SUCCESS;
		mHandler.sendMessageDelayed(msg, 800);

		mNotificationManager.cancel(mNotificationId);
	}

	/**
	 * Must run on a looper thread because of the Toast, so the download code reaches it only
	 * through mHandler.
	 */
	public void downloadedFail() {
		Toast.makeText(getApplicationContext(), "新版本下载失败", Toast.LENGTH_LONG).show();
		mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotification.contentIntent = mPendingIntent;
		mNotification.contentView.setTextViewText(
				R.id.app_upgrade_progresstext, "下载失败。");
		mNotificationManager.notify(mNotificationId, mNotification);

		mNotificationManager.cancel(mNotificationId);
	}
}
