/*
 * Acts as the process-wide application object: at launch it starts the Baidu map engine and a
 * location client and records the start in Flurry. After login it starts background threads that
 * ask the server for the vehicle's last GPS fix, vehicle data and usage statistics. Replies come
 * back through the IBgConnection callbacks on this same object, which parse the JSON into SysModel
 * fields and broadcast intents so screens can refresh. The static sysApp, set in onCreate, is the
 * shared entry point, and the last GPS fix is also saved to SharedPreferences through Java
 * serialization.
 */
package com.galrizo.fourservice.appengine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.GPSINFO;
import com.galrizo.fourservice.bean.UserInfo;
import com.galrizo.fourservice.inf.IBgConnection;
import com.galrizo.fourservice.tools.CarUsageType;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.SharePrefenceTool;
import com.galrizo.fourservice.tools.SysInfoTool;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public  class YUCHAIApp extends FrontiaApplication implements IBgConnection
{

	/**
	 * Assigned in onCreate, so getInstance and quite see null before the application has been
	 * created.
	 */
	public static YUCHAIApp sysApp;
	
	/**
	 * Repeating poller created by doLoginSuccess; a later login or onTerminate interrupts it.
	 */
	LastGpsinfoThread ls;	
	/**
	 * Non-null only while a one-shot query runs; each thread sets its own field back to null when
	 * done, so the field works as a busy flag for queryLastGpsInfo and updateVehicleInfo.
	 */
	LastGpsRequestThread lastGpsRequest;
	VehicleInfoQueryThread vehicleInfoThread;
	public static YUCHAIApp getInstance() {
		return sysApp;
	}
	
	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sysApp = this;
		// The map manager is set up first; createLocationClient then starts the client before the
		// first requestLocation call on the next line.
		initMapManager();
		createLocationClient();
		mLocationClient.requestLocation();
		CatchHandler catchHandler = CatchHandler.getInstance();
		catchHandler.init(getApplicationContext());
		SysInfoTool.startFlurrySession(this);
		FlurryAgent.logEvent("程序启动");
	}

	public String mStrKey = "YOUR_BAIDU_MAP_KEY";
	public BMapManager mBMapMan;
	/**
	 * Set by MyGeneralListener.onGetPermissionState; stays true until a nonzero permission code
	 * arrives.
	 */
	public boolean m_bKeyRight = true;	// 授权Key正确，验证通过

	public LocationClient mLocationClient = null;
	
	public List<Activity> activityList = new ArrayList<Activity> ();
	public List<Service> serviceList = new ArrayList<Service> ();
	 private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	 
	/**
	 * Restarts the client when needed, because onReceiveLocation stops it after each successful
	 * fix.
	 */
	public void requestLocation()
	{
		if ( !mLocationClient.isStarted() ) {
			mLocationClient.start();
		}
		mLocationClient.requestLocation();
	}
	
	public void initMapManager()
	{
		// An existing manager is reused, but init is called again on every call; a failed init
		// only shows a toast.
		if (mBMapMan == null) {

			mBMapMan = new BMapManager(this);
		} 
		if (!mBMapMan.init(new MyGeneralListener()))
		{
			Toast.makeText(YUCHAIApp.getInstance().getApplicationContext(), 
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * Destroys the map manager, sends a logout only when a user is set, interrupts the poller,
	 * then ends the Flurry session before the superclass call.
	 */
	@Override
	public void onTerminate()
	{
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		
		if ( SysModel.USERINFO != null )
		{
			NetRequestTools.sendLogoutCommand(this, null);
		}
		if(ls!=null){
			try{
				ls.interrupt();
			}catch (Exception e){
				e.printStackTrace();
			}	
		}
		FlurryAgent.logEvent("程序退出");
	    SysInfoTool.stopFlurrySession(this);
		super.onTerminate();
	}
	
	/**
	 * Runs the same cleanup as onTerminate; needs onCreate to have run, since sysApp is
	 * dereferenced.
	 */
	public static void quite()
	{
		sysApp.onTerminate();
	}
	
	public class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// 2: network connection error, 3: network data error
			if (iError == 2) {
				Toast.makeText(YUCHAIApp.getInstance().getApplicationContext(), 
						"您的网络出错啦！",
						Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(YUCHAIApp.getInstance().getApplicationContext(), 
						"网络出错了！！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {

			// Zero means the key was accepted; any other value marks the key as wrong for the rest
			// of the app.
			if (iError != 0) 
			{
				Log.e("seg", "未能正确加载地图模块 :" + iError);
				YUCHAIApp.getInstance().m_bKeyRight = false;
			} 
			else
			{
				YUCHAIApp.getInstance().m_bKeyRight = true;
				Log.i("seg", "key认证成功");
			}
		}
	}
	
	private void createLocationClient( )
	{
		mLocationClient = new LocationClient( this );
		// Key and options are applied before the listener is registered and the client is started.
		mLocationClient.setAK(mStrKey);
		setLocationOption();
        mLocationClient.registerLocationListener( new CustomReceiveListenner() );
        mLocationClient.start();
	}
	
	private void setLocationOption( )
	{
		LocationClientOption option = new LocationClientOption( );
		option.setCoorType("bd09ll");
		option.setPoiExtraInfo(false);
		option.setAddrType("all");
		// 180000 ms gives one scan every 3 minutes; cached positions are disabled below.
		option.setScanSpan( 180000 );
		option.setPriority( 2 );
		option.setPoiNumber( 10 );
		option.disableCache( true );
		mLocationClient.setLocOption(option);
	}

	public void doLoginSuccess( )
	{
		// The customer id is saved only when both the user info and its user are present.
		if ( SysModel.USERINFO != null && SysModel.USERINFO.getUser() != null)
			SharePrefenceTool.saveCustomIDPerference(this, SysModel.USERINFO.getUser().getCustomerId());

		// One poller at a time: the one of an earlier login stops.
		if (ls != null)
			ls.interrupt();
		ls=new LastGpsinfoThread();
		ls.start();
		// Usage data is fetched once per login, unlike the repeating GPS poller.
		CarUsageinfoThread cs = new CarUsageinfoThread();
		cs.start();
	}
	
	private class CustomReceiveListenner implements BDLocationListener {
	
		@Override
		public void onReceiveLocation(BDLocation location) {
			// The raw location is stored before any parsing, so it is kept even when the city
			// handling below fails.
			SysModel.bdLoaction = location;
			try
			{
				StringBuffer cityName = new StringBuffer(location.getCity());
				// Drops the last 市 from names longer than two characters: "北京市" has length 3,
				// lastIndexOf gives 2, leaving "北京"; a two-character name is kept unchanged, and
				// index 0 is never removed.
				if ( cityName.length() > 2)
				{
					int deleteIndex = cityName.lastIndexOf("市");
					if ( deleteIndex > 0)
						cityName.deleteCharAt(deleteIndex);
				}
				SysModel.currentCity = cityName.toString();
				Log.i("seg", SysModel.currentCity);
				Intent intent = new Intent();
				intent.setAction("com.galrizo.4sremoteclient.ACTION_LOCATE");
				sendBroadcast(intent);
				// Stopping here makes each fix a single request; requestLocation starts the client
				// again.
				mLocationClient.stop( );
			}catch( Exception e)
			{
				e.printStackTrace();
				// On any failure, such as a null city, the city becomes empty and the client is
				// not stopped.
				SysModel.currentCity = "";
			}
		}
	
		@Override
		public void onReceivePoi(BDLocation location) {
		}
	}
	
	public void updateVehicleInfo()
	{
		// Always triggers a GPS query as well, even when the vehicle-info query is still busy.
		queryLastGpsInfo();
		if(vehicleInfoThread != null)
		{
			ToastManager.showToastInShort(this, "正在查询");
			return;
		}
		else
		{
			vehicleInfoThread = new VehicleInfoQueryThread();
			vehicleInfoThread.start();
		}
	}
	
	public void queryLastGpsInfo() {
		// A second call while a query runs only shows "正在查询" and starts nothing.
		if(lastGpsRequest != null )
		{
			ToastManager.showToastInShort(this, "正在查询");
			return;
		}
		else
		{
			lastGpsRequest =new LastGpsRequestThread();
			lastGpsRequest.start();
		}
	};
	
	
	/**	定时向服务器端请求 --- update the last GPS info from server. */
	private class LastGpsinfoThread extends Thread
	{
		LastGpsinfoThread()
		{
			setName("lastGpsinfoThread");
		}
		@Override public void run()
		{
			// Each cycle sends the GPS request when a vehicle is set, sleeps 15 s, then requests
			// vehicle info, so the two requests are 15 s apart. An interrupt during the sleep ends
			// the thread; one that arrives earlier leaves the flag set, so the next sleep throws
			// at once. Errors from the GPS request are caught, but an exception from the
			// vehicle-info call at the end of the cycle is not caught here and ends the thread.
			while (true) 
			{
				try {
					if (SysModel.USERINFO.getVehicle() != null )
					{
						NetRequestTools.sendGetLastGPSInfoCommand( YUCHAIApp.this, YUCHAIApp.this, false);

					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				try {
					sleep(15000);
				} catch (InterruptedException e) {
					// interrupted by onTerminate: stop polling
					return;
				} catch (Exception e) {
				
					e.printStackTrace();
				}
				NetRequestTools.sendGetVehicleInfoCommand(YUCHAIApp.this,YUCHAIApp.this, false);
			}
		}
	}
	
	private class VehicleInfoQueryThread extends Thread
	{
		VehicleInfoQueryThread()
		{
			setName("LastGpsRequestThread");
		};
		
		@Override
		public void run() {
			try {
				NetRequestTools.sendGetVehicleInfoCommand( YUCHAIApp.this, YUCHAIApp.this, false);

			} catch (Exception e) {
				
				e.printStackTrace();
			}
			// Cleared even after a caught failure, so the next updateVehicleInfo can start a new
			// query.
			vehicleInfoThread = null;

		};
	}
	
	private class LastGpsRequestThread extends Thread {
		LastGpsRequestThread()
		{
			setName("LastGpsRequestThread");
		};
		
		@Override
		public void run() {
			try {
				if (SysModel.USERINFO.getVehicle() != null )
				{
					NetRequestTools.sendGetLastGPSInfoCommand( YUCHAIApp.this, YUCHAIApp.this, false);

				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			// Cleared after success or caught failure, letting queryLastGpsInfo start another
			// request.
			lastGpsRequest = null;
		}

	}

	private class CarUsageinfoThread extends Thread {
		CarUsageinfoThread()
		{
			setName("CarUsageinfoThread");
		}
		@Override
		public void run() {
			// Sends usage requests by time, by month and by day, then the maintenance rules for
			// the car type, then the OBD request with this object as callback; nothing here
			// catches exceptions, so one thrown by any request ends the thread.
			if (SysModel.USERINFO.getVehicle() != null )
			{ 
				NetRequestTools.sendCarUsageInfoCommand( YUCHAIApp.this, null,
						true, 0, CarUsageType.BYTIME, null);
				NetRequestTools.sendCarUsageInfoCommand( YUCHAIApp.this, null,
						true, 0, CarUsageType.BYMONTH, null);
				NetRequestTools.sendCarUsageInfoCommand( YUCHAIApp.this, null,
						true, 0, CarUsageType.BYDAY, null);
				
				NetRequestTools.sendMaintanRuleCommand( YUCHAIApp.this, null,
						SysModel.USERINFO.getVehicle().getCarTypeId());
				NetRequestTools.sendObdSystemCommand(YUCHAIApp.this, YUCHAIApp.this, true);
			}
		}
	}

	@Override
	public int geVehicleInfoResultArrive(String json,Object extObj,
			boolean isInActiveRemove) {
		// Parses into shared state first, so receivers of the refresh broadcast read the updated
		// data.
		NetRequestTools.parseVehicleJson(json);	
		Intent i = new Intent();
		i.setAction("com.galrizo.map.refreshvehicle");  
	    sendBroadcast(i); 
		
		return 0;
	}
	@Override
	public synchronized int getLastGpsinfoResultArrive(String json,Object extObj,
			boolean isInActiveRemove) {
		// Synchronized, so concurrent replies from the poller and a one-shot query are handled one
		// at a time. The fix is saved only when parsing produced one, but the broadcast is sent in
		// every case and carries the current value, possibly null, under the key
		// "SysModel.LASTGPSINFO".
		ProgressManager.closeProgress();
		NetRequestTools.parseLastGpsInfo(json);
		if(SysModel.LASTGPSINFO!=null){
			try {
				Write_Data(SysModel.LASTGPSINFO);
			} catch (Throwable e) {
				
				e.printStackTrace();
			}
		}
		Intent i = new Intent();
		i.setAction("com.galrizo.map.refreshPosition");  
		Bundle mBundle = new Bundle();  
	    mBundle.putSerializable("SysModel.LASTGPSINFO", SysModel.LASTGPSINFO);  
	    i.putExtras(mBundle);  
	    sendBroadcast(i); 
		return 0;
	}

	@Override
	public int getFSNewsListResultArrive(String json,Object extObj,
			boolean isInActiveRemove ) {
		NetRequestTools.parseFSNewsList(json);
		return 0;
	}

	@Override
	public int getFSDetailInfoResultArrive(String json,Object extObj,
			boolean isInActiveRemove) {
		return 0;
	}

	@Override
	public int getFSNewsDetailResultArrive(String json,Object extObj,
			boolean isInActiveRemove) {
		return 0;
	}

	@Override
	public int getCarUsageInfoListResultArrive(String json,Object extObj,
			boolean isInActiveRemove) {
		
		NetRequestTools.parseCarUsageListInfo(json);
		return 0;
	}

	@Override
	public int getMaintanRuleResultArrive(String json,Object extObj,
			boolean isInActiveRemove) {
		
		return 0;
	}
	@Override
	public synchronized int getOBDSystemResultArrive(String json,Object extObj,
			boolean isInActiveRemove) {
		// Synchronized like the GPS callback; the result is only parsed into shared state.
		NetRequestTools.parseOBDSystemResuly(json);
		
		return 0;
	}


	/**
	 * Serializes the object, Base64-encodes the bytes and stores the text under "userinfo" in the
	 * private "PREFERENCE" file; commit writes synchronously.
	 */
	@SuppressLint("NewApi")
	public void Write_Data(UserInfo userinfo) throws Throwable
	{

		//将obj转sting类型
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(userinfo);

		SharedPreferences setPreferences = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
		SharedPreferences.Editor editor = setPreferences.edit();
		String mobilesString = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));
		
		editor.putString("userinfo",mobilesString);
		editor.commit();

		oos.close();

	}

	/**
	 * Reverses Write_Data(UserInfo) and also replaces SysModel.USERINFO; any decode or
	 * deserialization failure is thrown to the caller as a Throwable.
	 */
	public UserInfo getUserInfo()throws Throwable
	{
		String mobilesString;
		SharedPreferences readPreferences = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
		mobilesString=readPreferences.getString("userinfo", "");
		//将字符串转换成obj
		byte[] mobileBytes = android.util.Base64.decode(mobilesString.getBytes(), android.util.Base64.DEFAULT);
		ByteArrayInputStream bis = new ByteArrayInputStream(mobileBytes);
		ObjectInputStream ois = new ObjectInputStream(bis);
		UserInfo mobileInfo = (UserInfo) ois.readObject();
		SysModel.USERINFO= mobileInfo;
		ois.close();
		
		return mobileInfo;
	}
	
	/**
	 * Same encoding as the UserInfo overload but under the key "gpsinfo";
	 * getLastGpsinfoResultArrive calls this overload after each parsed reply.
	 */
	@SuppressLint("NewApi")
	public void Write_Data(GPSINFO mobileInfo) throws Throwable
	{

		//将obj转sting类型
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(mobileInfo);

		SharedPreferences setPreferences = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
		SharedPreferences.Editor editor = setPreferences.edit();
		String mobilesString = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));
		
		editor.putString("gpsinfo",mobilesString);
		editor.commit();

		oos.close();

	}

	/**
	 * Reads back what Write_Data(GPSINFO) stored and replaces SysModel.LASTGPSINFO; failures reach
	 * the caller as a Throwable.
	 */
	@SuppressLint("NewApi")
	public GPSINFO getGpsInfo()throws Throwable
	{
		String mobilesString;
		SharedPreferences readPreferences = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
		mobilesString=readPreferences.getString("gpsinfo", "");
		//将字符串转换成obj
		byte[] mobileBytes = android.util.Base64.decode(mobilesString.getBytes(), android.util.Base64.DEFAULT);
		ByteArrayInputStream bis = new ByteArrayInputStream(mobileBytes);
		ObjectInputStream ois = new ObjectInputStream(bis);
		GPSINFO mobileInfo = (GPSINFO) ois.readObject();
		SysModel.LASTGPSINFO= mobileInfo;
		ois.close();
		
		return mobileInfo;
	}

}
