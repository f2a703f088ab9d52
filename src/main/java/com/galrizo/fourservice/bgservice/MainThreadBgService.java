/*
 * Background service that shows a draggable floating button over other apps and opens the small
 * map screen when the button is tapped. On start it copies the user, vehicle and last-GPS objects
 * from the intent into SysModel and saves them as JSON in preferences. It then starts a thread
 * that checks the top task every two seconds and broadcasts whether a launcher is in front. The
 * receiver registered in onCreate listens for that action, and updateshowview shows or hides the
 * button to match. The window parameters come from the application object, so other code holding
 * that object shares them.
 */
package com.galrizo.fourservice.bgservice;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.subActivity.LittleMapView;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.GPSINFO;
import com.galrizo.fourservice.bean.UserInfo;
import com.galrizo.fourservice.bean.VehicleInfo;
import com.galrizo.fourservice.receiver.BGServiceReciver;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.SysInfoTool;

public class MainThreadBgService extends Service implements OnClickListener, OnKeyListener {

	WindowManager wm = null;

	/**
	 * This object comes from the application, so the fields set in createView and createView23
	 * change one shared params object.
	 */
	WindowManager.LayoutParams ballWmParams = null;

	/**
	 * Offset of the finger inside the button at ACTION_DOWN. It is subtracted from the raw
	 * coordinates so the button's corner does not jump to the finger.
	 */
	private float mTouchStartX;

	private float mTouchStartY;

	/**
	 * Latest raw screen coordinates of the touch, written by the touch listener and read by
	 * updateViewPosition.
	 */
	private float x;

	private float y;

	private Button floatImage;

	private View ballView;

	/**
	 * Set on the first ACTION_MOVE and cleared only on the next ACTION_DOWN, so the whole gesture
	 * counts as a drag once the finger moves.
	 */
	private boolean ismoving = false;

	private View menuView;

	private RelativeLayout menuLayout;

	private PopupWindow pop;
	BroadcastReceiver mReceiver;
	boolean isViewShowing = false;
	/**
	 * Reused for every visibility broadcast; each poll overwrites its "visible" extra.
	 */
	Intent updateviewIntent;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate() {
		super.onCreate();
		ballView = LayoutInflater.from(this).inflate(R.layout.floatball, null);
		floatImage = (Button) ballView.findViewById(R.id.float_image);
		// SDK levels above 8 take createView23, which opens the map through a click listener.
		// Older levels detect the tap inside the touch listener itself.
		int osVersion = Build.VERSION.SDK_INT;
		if (osVersion > 8) {
			createView23();
		} else {
			createView();
		}
		
		// Registered here so that the update-view broadcasts sent by the polling thread, which is
		// started in onStartCommand, have a listener.
		registerReceiver();
		updateviewIntent=new Intent();
		updateviewIntent.setAction("com.galrizo.bgservice.updateview");
		
	}

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				"com.galrizo.bgservice.finishcomplet");
		filter.addAction("com.galrizo.bgservice.updateview");

		// The receiver is given this service and gets both the finish and update-view actions
		// added to the filter.
		mReceiver = new BGServiceReciver(this);
		this.registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SysInfoTool.startFlurrySession(this);
		FlurryAgent.logEvent("桌面小球服务启动");
		
		// A null intent throws inside this block. The exception is only printed, SysModel keeps
		// its earlier values, nothing is saved, and the polling thread is still started below.
		try {
			SysModel.USERINFO = (UserInfo) intent
					.getSerializableExtra("SysModel.USERINFO");
			SysModel.VEHICLEINFO = (VehicleInfo) intent
					.getSerializableExtra("SysModel.VEHICLEINFO");
			SysModel.LASTGPSINFO = (GPSINFO) intent
					.getSerializableExtra("SysModel.LASTGPSINFO");
		
			// Uses the same keys as the intent extras, stored as JSON in the private PREFERENCE
			// file; commit writes synchronously.
			SharedPreferences shareValue = getSharedPreferences("PREFERENCE",
					MODE_PRIVATE);
			Editor edit=shareValue.edit();
			edit.putString("SysModel.USERINFO", CommonTool.toJson(SysModel.USERINFO, false));
			edit.putString("SysModel.VEHICLEINFO", CommonTool.toJson(SysModel.VEHICLEINFO, false));
			edit.putString("SysModel.LASTGPSINFO", CommonTool.toJson(SysModel.LASTGPSINFO, false));
			edit.commit();
			
					}
		catch (Exception e) {
			
			e.printStackTrace();
		}
		// Starts a polling thread only if none exists or the previous one has ended, so repeated
		// start commands do not add threads.
		if (pk == null || !pk.isAlive()) {
			pk = new PackageDetaction();
			pk.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void showFloatImage() {
		ballView.setVisibility(View.VISIBLE);

		isViewShowing=true;
	}

	private synchronized void hideFloatImage() {
		ballView.setVisibility(View.GONE);
		isViewShowing=false;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void createView() {

		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		ballWmParams = ((YUCHAIApp) getApplication()).getMywmParams();

		ballWmParams.type = LayoutParams.TYPE_PHONE; // 设置window type

		// Not focusable, so key input keeps going to the app underneath.
		ballWmParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE; // 设置Window flag

		ballWmParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮窗口至左上角

		// 以屏幕左上角为原点，设置x、y初始值

		ballWmParams.x = 0;

		ballWmParams.y = 0;

		// 设置悬浮窗口长宽数据

		ballWmParams.width = LayoutParams.WRAP_CONTENT;

		ballWmParams.height = LayoutParams.WRAP_CONTENT;

		ballWmParams.format = 1;

		wm.addView(ballView, ballWmParams);

		floatImage.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// 获取相对屏幕的坐标，即以屏幕左上角为原点

				x = event.getRawX();

				y = event.getRawY();

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					ismoving = false;

					// getX and getY are relative to the button, which gives the grab offset used
					// by updateViewPosition.
					mTouchStartX = (int) event.getX();

					mTouchStartY = (int) event.getY();

					break;

				case MotionEvent.ACTION_MOVE:

					ismoving = true;

					updateViewPosition();

					break;

				case MotionEvent.ACTION_UP:

					mTouchStartX = mTouchStartY = 0;

					break;

				}
				// A drag consumes the event. Otherwise an ACTION_UP with no move in between counts
				// as a tap and opens LittleMapView with type 3.
				if (ismoving) {
					return true;
				} else {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent i = new Intent();
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("fromoutside", true);
						i.putExtra("type", 3);
						i.setClass(MainThreadBgService.this, LittleMapView.class);
						MainThreadBgService.this.startActivity(i);
					}

					return false;
				}

			}

		});

	}

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	private void createView23() {

		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		ballWmParams = ((YUCHAIApp) getApplication()).getMywmParams();

		ballWmParams.type = LayoutParams.TYPE_PHONE; // 设置window type

		ballWmParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE; // 设置Window flag

		ballWmParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮窗口至左上角

		// 以屏幕左上角为原点，设置x、y初始值

		ballWmParams.x = 0;

		ballWmParams.y = 0;

		// 设置悬浮窗口长宽数据

		ballWmParams.width = LayoutParams.WRAP_CONTENT;

		ballWmParams.height = LayoutParams.WRAP_CONTENT;

		ballWmParams.format = 1;

		wm.addView(ballView, ballWmParams);

		floatImage.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// 获取相对屏幕的坐标，即以屏幕左上角为原点

				x = event.getRawX();

				y = event.getRawY();

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					ismoving = false;

					mTouchStartX = (int) event.getX();

					mTouchStartY = (int) event.getY();

					break;

				case MotionEvent.ACTION_MOVE:

					ismoving = true;

					updateViewPosition();

					break;

				case MotionEvent.ACTION_UP:

					mTouchStartX = mTouchStartY = 0;

					break;

				}
				// Returning true after a move consumes ACTION_UP, so the button's own click
				// handling never sees it. Returning false lets that handling run, so the click
				// listener below fires only for taps without a move.
				if (ismoving) {
					return true;
				} else {

					return false;
				}

			}

		});
		floatImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same launch as the older path. FLAG_ACTIVITY_NEW_TASK is needed because a
				// service has no activity task; the fromoutside and type 3 extras go to
				// LittleMapView.
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("fromoutside", true);
				i.putExtra("type", 3);
				i.setClass(MainThreadBgService.this, LittleMapView.class);
				MainThreadBgService.this.startActivity(i);

			}
		});

	}

	@Override
	public void onDestroy() {
		// Undoes onCreate by removing the overlay window and the receiver, then ends the whole
		// process.
		FlurryAgent.logEvent("桌面小球服务停止");
		SysInfoTool.stopFlurrySession(this);
		wm.removeView(ballView);
		this.unregisterReceiver(mReceiver);
		Process.killProcess(Process.myPid());
		System.exit(1);
		if(pk!=null) pk.interrupt();
		super.onDestroy();
	}

	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		ballWmParams.x = (int) (x - mTouchStartX);
		ballWmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(ballView, ballWmParams); // 刷新显示
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
		// Closes the popup only when it exists and is showing.
		if (null != pop && pop.isShowing()) {
			pop.dismiss();

		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) { // 点击home键返回

		Toast.makeText(getApplicationContext(), "keyCode:" + keyCode,
				1000).show();

		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			if (null != pop)
				pop.dismiss();
			break;
		}

		// Returns true for every key, so each key event is reported as handled.
		return true;
	}

	/********************************************************************************
	 * 用于检测进程的监听
	 */

	PackageDetaction pk;

	/**
	 * Polls forever at two-second intervals, and each pass broadcasts the launcher check.
	 */
	class PackageDetaction extends Thread {

		public PackageDetaction() {

		}

		@Override
		public void run() {
			while (true) {
				
				getCurrentPk();
				
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				
			}
		}

	}

	public String getCurrentPk() {

		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);// 获取系统的进程管理器
		// Reads the class name of the top activity of the most recent task. The "visible" extra is
		// true when that name contains "Launcher" and false for any other app; this runs on the
		// polling thread.
		String currentrunningpk = am.getRunningTasks(1).get(0).topActivity
				.getClassName();

		if (currentrunningpk.contains("Launcher")) {
			updateviewIntent.putExtra("visible", true);
			this.sendBroadcast(updateviewIntent);
		} else {
			updateviewIntent.putExtra("visible", false);
			this.sendBroadcast(updateviewIntent);
		}
		return currentrunningpk;

	}

	
	
	
	/**
	 * Changes visibility only when it differs from the request, so repeated broadcasts with the
	 * same value do nothing; a null ballView is ignored.
	 */
	public void updateshowview(boolean visible) {
		
		if (visible && ballView!=null&& ballView.getVisibility()==View.GONE) {
			showFloatImage();
		} else if(!visible && ballView!=null && ballView.getVisibility()== View.VISIBLE){
			
			hideFloatImage();
		}
		
	}

}
