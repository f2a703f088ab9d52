/*
 * Static helpers that persist app settings in two SharedPreferences stores: a private file named
 * "PREFERENCE" for the vehicle refresh time, the customer id and cached fuel-rank figures, and the
 * default preferences for the guide and offline-hint flags. Values are written synchronously with
 * commit() and read back with fixed fallbacks. The refresh time is stored as a date string and
 * turned into relative text on read. Fuel-rank entries are packed into one semicolon-joined string
 * and are only returned on the calendar day they were saved.
 */
package com.galrizo.fourservice.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrizo.fourservice.bean.OilRankDetalBean;

import java.util.Calendar;
import java.util.Date;

public class SharePrefenceTool {
	public static final String	VEHICLEINFO_REFRESH_TIME	= "VR_TIME";
	public static final String	CUSTOM_ID					= "CUSTOM";

	/**
	 * Overwrites the single stored refresh time, so only the latest date is kept.
	 */
	public static void addreFreshVehicleInfoPerference(Context context, Date date) {
		SharedPreferences shareValue = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shareValue.edit();
		String temp = CommonTool.convertDate2String(date);
		try {
			edit.putString(VEHICLEINFO_REFRESH_TIME, temp);
		} catch (Exception e) {
		}
		edit.commit();
	}

	/**
	 * 获取车辆状态更新时间
	 * 
	 * @param context
	 * @return
	 */
	public static String getRefreshVehicleInfoPerference(Context context) {
		String result;
		SharedPreferences shareValue = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		try {
			result = "";
			result = shareValue.getString(VEHICLEINFO_REFRESH_TIME, result);

			Date nowDate = new Date();
			Date refreshDate = CommonTool.convertStr2Date(result);
			// Integer division truncates, e.g. a gap of 125.5 minutes (7,530,000 ms) gives 125,
			// which takes the hour-format branch. A gap of 40 seconds, or a saved time in the
			// future, gives a value below 1.
			int mins = (int) ((nowDate.getTime() - refreshDate.getTime()) / (60 * 1000L));
			if (mins > 59) {
				result = CommonTool.convertDate2StringByHour(refreshDate);
			} else if (mins < 1)
				result = "刚刚";
			else
				result = mins + "分钟以前";
		} catch (Exception ex) {
			// Any failure while reading, parsing or formatting falls back to this fixed label
			// instead of propagating.
			result = "本次登录";
		}
		return result;
	}

	/**
	 * 存储用户custom_id
	 * 
	 * @param customID
	 */
	public static void saveCustomIDPerference(Context context, long customID) {
		SharedPreferences shareValue = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shareValue.edit();
		edit.putLong(CUSTOM_ID, customID);
		edit.commit();
	}

	/**
	 * 获取用户的custom_id
	 * 
	 * @param context
	 * @return
	 */
	public static long getCustomIDPerference(Context context) {
		long result;
		SharedPreferences shareValue = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		// Returns 1 when no id has been saved yet.
		result = shareValue.getLong(CUSTOM_ID, 1);
		return result;
	}

	/**
	 * 存储油耗排行信息
	 * 
	 * @param context
	 * @param customId
	 * @param type
	 * @param oil
	 * @param total
	 * @param rank
	 */
	public static void saveOilRankPerference(Context context, long customId, int type, String oil, int total, int rank) {
		SharedPreferences shareValue = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		String temp = CommonTool.convertDate2String(new Date());
		SharedPreferences.Editor edit = shareValue.edit();
		// The key combines customer id and type, e.g. id 42 and type 2 give "CUSTOM42oilrank2", so
		// each pair has its own entry. The value packs oil, total, rank and save time, joined by
		// ";", in the order getOilRankPerference parses them.
		edit.putString(CUSTOM_ID + customId + "oilrank" + type, oil + ";" + total + ";" + rank + ";" + temp);
		edit.commit();
	}

	/**
	 * 获取油耗排行信息
	 * 
	 * @param context
	 * @param customId
	 * @param type
	 * @return
	 */
	public static OilRankDetalBean getOilRankPerference(Context context, long customId, int type) {
		SharedPreferences shareValue = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
		// A missing entry yields null, and the split below then throws a NullPointerException,
		// which the catch turns into a null result.
		String temp = shareValue.getString(CUSTOM_ID + customId + "oilrank" + type, null);
		OilRankDetalBean target = new OilRankDetalBean();
		String[] result;
		try {
			result = temp.split(";");
			// A value with fewer than four fields is treated as no cached data.
			if (result == null || result.length < 4)
				return null;
			Date oldDate = CommonTool.convertStr2Date(result[3]);
			Date now = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(oldDate);
			Calendar currCal = Calendar.getInstance();
			currCal.setTime(now);
			// Compares day, month and year in the default time zone, so a value saved before
			// midnight is ignored once the date changes.
			if (cal.get(Calendar.DAY_OF_MONTH) != currCal.get(Calendar.DAY_OF_MONTH)
					|| cal.get(Calendar.MONTH) != currCal.get(Calendar.MONTH)
					|| cal.get(Calendar.YEAR) != currCal.get(Calendar.YEAR))
				return null;
			// A field that fails to parse lands in the catch and the method returns null.
			target.setOil(Double.parseDouble(result[0]));
			target.setTotalNum(Integer.parseInt(result[1]));
			target.setRankNum(Integer.parseInt(result[2]));
			return target;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Key used only by the two guide methods, stored in the default preferences rather than the
	 * "PREFERENCE" file.
	 */
	private static String	guideShowFlag	= "guideShowFlag";

	/**
	 * 查看引导页是否展示过
	 * 
	 * @return
	 */
	public static boolean getIsGuideShowed(Context context) {
		boolean isGuide = false;
		SharedPreferences shareValue = PreferenceManager.getDefaultSharedPreferences(context);
		isGuide = shareValue.getBoolean(guideShowFlag, false);
		return isGuide;
	}

	/**
	 * 存储展示引导页的标识
	 * 
	 * @param isGuide
	 */
	public static void saveIsGuideShowd(Context context, boolean isGuide) {
		SharedPreferences shareValue = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = shareValue.edit();
		edit.putBoolean(guideShowFlag, isGuide);
		edit.commit();
	}

	/**
	 * 离线状态导航对话框显示标志
	 * 
	 * @return
	 */
	public static boolean getIsOfflineHintShowed(Context context, String currKey) {
		boolean isGuide = false;
		SharedPreferences shareValue = PreferenceManager.getDefaultSharedPreferences(context);
		// The caller picks the key, so each hint can keep its own flag. It shares the default
		// preferences with guideShowFlag, so the two must not use the same key.
		isGuide = shareValue.getBoolean(currKey,false);
		return isGuide;
	}

	/**
	 * 离线状态导航对话框显示标志
	 * 
	 * @param isGuide
	 */
	public static void saveIsOfflineHintShowed(Context context, String currKey, boolean isGuide) {
		SharedPreferences shareValue = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = shareValue.edit();
		edit.putBoolean(currKey, isGuide);
		edit.commit();
	}
}
