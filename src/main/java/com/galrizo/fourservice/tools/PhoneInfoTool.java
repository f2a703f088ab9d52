/*
 * Static helpers that read device facts through Android system services: the device ID, the OS
 * release string, whether mobile or Wi-Fi is up, whether a host name resolves, and the default
 * display's pixel size. They share no state and can be called in any order; the screen methods
 * return 0 if the lookup throws.
 */
package com.galrizo.fourservice.tools;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PhoneInfoTool {
	
	/**
     * 获取设备IMEI
     */
    public static String getImei(Context context) {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The empty start value is always overwritten, so the result is exactly what getDeviceId
        // returns.
        imei = tm.getDeviceId();
        return imei;
    }
    
    public static String getMid(Context context){
    	// The Context is unused; this is the OS release string, such as "9", not a device ID.
    	String mid = Build.VERSION.RELEASE;
    	return mid;
    }
    
    /**
	 * 检测网络是否连接
	 * */
	public static boolean checkConnect(Activity activity){
		boolean iConnect = false;
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without a mobile radio (or Wi-Fi) has no info for that type.
		NetworkInfo mobile=cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State state4G=mobile != null ? mobile.getState() : null;//移动网络连接状态
        State stateWIFI=wifi != null ? wifi.getState() : null;//WIFI连接状态
        // CONNECTING counts as connected, so a link still being set up yields true; either
        // transport alone is enough.
        if(state4G == State.CONNECTED || state4G == State.CONNECTING){
        	iConnect = true;
        }
        if(stateWIFI==State.CONNECTED||stateWIFI==State.CONNECTING) {  
        	iConnect = true; 
        }
		return iConnect;
	}
	
	/**
     * 检测服务器地址能否解析
     * 
     * @return true, 可用； false， 不可用
     */
    public static boolean checkServerConnectivity(String server) {  
  
        boolean res = false;  
        InetAddress myServer = null;  
  
        try {  
  
        	myServer = InetAddress.getByName(server); 
            res = (myServer != null) ? true : false;  
            
        } catch (UnknownHostException e) {  
            res = false;  
  
        }  
  
        return res;  
    }
    
    /**
     * 获取手机的高度尺寸值
     * @return 
     */
    public static int getScreenHeight(Activity activity){
    	int Screenheight = 0;
    	try {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Any exception leaves the height at 0, so 0 means the size could not be read.
			Screenheight = dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return Screenheight;
    }
    
    /**
     * 获取手机的宽度尺寸值
     * @param activity
     * @return
     */
    public static int getScreenWidth(Activity activity){
    	int Screenwidth = 0;
    	try {
			DisplayMetrics dm1 = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm1);
			Screenwidth = dm1.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		return Screenwidth;
    }
}
