/*
 * Builds JSON request bodies for the app's server calls, starts each call, and turns the JSON
 * replies into beans, arrays or result codes. Most senders read the logged-in user from
 * SysModel.USERINFO for the unit number, customer or depart id and session id. They then hand URL,
 * body and session id to a BgConnectionThread, for IBgConnection callers, or to a
 * NetworkConnectThread, for IConnection callers, and the reply goes to that parent. A few methods
 * call Connect.getFromCipherConnectionSession directly and read the reply on the calling thread.
 * Several parsers write shared state back into SysModel, so parseLoginJson must store a user
 * before the session-bound senders can build a request.
 */
package com.galrizo.fourservice.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.appengine.BgConnectionThread;
import com.galrizo.fourservice.appengine.Connect;
import com.galrizo.fourservice.appengine.NetworkConnectThread;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.AlarmInfoBean;
import com.galrizo.fourservice.bean.CarUsageInfoDetail;
import com.galrizo.fourservice.bean.CarUsageInfoResponse;
import com.galrizo.fourservice.bean.FSInfoBean;
import com.galrizo.fourservice.bean.FsNewsResponse;
import com.galrizo.fourservice.bean.LastGpsInfo;
import com.galrizo.fourservice.bean.MaintanRuleResponse;
import com.galrizo.fourservice.bean.NewsDetailResponse;
import com.galrizo.fourservice.bean.OBDSysResponseBean;
import com.galrizo.fourservice.bean.OilRankBean;
import com.galrizo.fourservice.bean.OilRankDetalBean;
import com.galrizo.fourservice.bean.UserInfo;
import com.galrizo.fourservice.bean.VehicleInfo;
import com.galrizo.fourservice.inf.IBgConnection;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.inf.IUserSetting;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The class keeps no instance state; what it learns from replies is kept
 * in SysModel's static fields.
 */
public class NetRequestTools {
	/**
	 * These are the values for the 'tag' field that getCurrMillegeInfo can send. The numbering
	 * does not follow the order of the declarations: today is 1, yesterday 2, week 3 and month 4.
	 */
	public static final int TAG_YESTERDAY = 2;
	public static final int TAG_TODAY = 1;
	public static final int TAG_TOWEEK = 3;
	public static final int TAG_TOMONTH = 4;

	/**
	 * These are the verification channel codes checked by sendVeryCodeGetRequset. A type equal to
	 * VERY_TYPE_MSG selects request code 10 and any other value selects 11. Neither field is
	 * final, so reassigning one changes that choice for every later call.
	 */
	public static int VERY_TYPE_MSG = 1;
	public static int VERY_TYPE_EMAIL = 2;

	/**
	 * COMMAND_SUCESS from a sender only means the request was built and handed to a connection
	 * thread, not that the server accepted it. COMMAND_FAIL means the body could not be built or a
	 * required value was missing. parseMaintanRule and parseOBDSystemResuly also use
	 * COMMAND_SUCESS as the key for a failed reply.
	 */
	public static final int COMMAND_FAIL = -1;
	public static final int COMMAND_SUCESS = 0;

	/**
	 * 登陆请求
	 * 
	 * @param context
	 * @param parent
	 * @param loginName
	 * @param pwd
	 * @return
	 */
	public static int sendLoginCommand(Context context, IConnection parent,
			String loginName, String pwd) {
		// flag stays 0, the value of COMMAND_SUCESS, so a started login returns 0 whatever the
		// server answers. The real outcome arrives through parent as a reply string, and
		// parseLoginJson turns that string into a code.
		int flag = 0;
		String url = context.getString(R.string.fsLoginURL);
		JSONObject obj = new JSONObject();
		try {
			// Spaces are removed everywhere in the name and password, so " ab c" is sent as "abc".
			// A null name or password throws inside this try, and the method then closes the
			// progress dialog and returns COMMAND_FAIL.
			obj.put("loginName", loginName.replace(" ", ""));
			obj.put("loginPassword", pwd.replace(" ", ""));
			obj.put("type", 1);// 设备类型：1,android手机
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}
		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		connectThd.onPreprocess(parent, 1, obj,
				false);
		// The third element is null because there is no session id before login. onPreprocess has
		// already received parent, request code 1 and the body object before execute starts the
		// call.
		connectThd.execute(new String[] { url, content, null });
		return flag;
	}

	/**
	 * 获取full service所需的用户个人资料、车辆信息
	 * 
	 * @param context
	 * @param parent
	 * @param useCach
	 *            是否使用缓存
	 * @return
	 */
	public static int sendGetVehicleInfoCommand(Context context,
			IBgConnection parent, boolean useCach) {
		// This method checks SysModel.USERINFO before using it. With no stored user nothing is
		// sent and COMMAND_FAIL is returned.
		int flag = COMMAND_FAIL;
		if (SysModel.USERINFO != null) {
			String url = context.getString(R.string.fsVehicleInfoURLV2);
			JSONObject obj = new JSONObject();
			try {
				obj.put("unitNumber", SysModel.USERINFO.getVehicle()
						.getUnitNumber());
			} catch (Exception e) {
				e.printStackTrace();
				ProgressManager.closeProgress();
				return flag;
			}

			String content = obj.toString();
			// The last two arguments are true and the caller's useCach. The code -100 differs from
			// every other background request code in this class, which run from -101 to -112.
			BgConnectionThread connectThd = new BgConnectionThread(context,
					parent, -100, obj,
					true, useCach);
			connectThd.execute(new String[] { url, content,
					SysModel.USERINFO.getSessionId() });
			flag = COMMAND_SUCESS;
		}
		return flag;
	}

	/**
	 * 获取full service所需的上次的GPS
	 * 
	 * @param context
	 * @param parent
	 * @param useCach
	 *            是否使用缓存
	 * @return
	 */
	public static int sendGetLastGPSInfoCommand(Context context,
			IBgConnection parent, boolean useCach) {
		// Nothing here checks for a user. A null SysModel.USERINFO or vehicle throws inside the
		// try below, which closes the progress dialog and returns COMMAND_FAIL.
		String url = context.getString(R.string.fsLastGpsinfoURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("unitNumber", SysModel.USERINFO.getVehicle()
					.getUnitNumber());
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		BgConnectionThread connectThd = new BgConnectionThread(context, parent,
				-101, obj, true, useCach);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });

		return COMMAND_SUCESS;
	}

	/**
	 * Only text that starts with '{' is parsed, so an HTML error page or a reply with leading
	 * whitespace such as " {" returns COMMAND_FAIL. If ResultObjectParser returns null, the result
	 * is also COMMAND_FAIL. In both cases SysModel.LASTGPSINFO keeps its old value.
	 */
	public static int parseLastGpsInfo(String JsonString) {
		int flag = COMMAND_FAIL;
		if (!JsonString.startsWith("{")) {
			flag = COMMAND_FAIL;
		} else {
			LastGpsInfo gpsinfo = ResultObjectParser
					.parseLastGpsInfo(JsonString);
			if (gpsinfo != null) {
				// The data part replaces the cached last GPS info before the flag is read. So the
				// cache changes even when the reply's own flag reports an error.
				SysModel.LASTGPSINFO = gpsinfo.getData();
				flag = gpsinfo.getFlag();
			}
		}
		return flag;
	}

	/**
	 * 解析登陆返回的json
	 * 
	 * @param jsonString
	 *            json字符串
	 */
	public static int parseLoginJson(String jsonString) {
		// -3 is returned when ResultObjectParser yields no UserInfo. In that case
		// SysModel.USERINFO keeps whatever user was stored before.
		int flag = -3;
		UserInfo userInfo = ResultObjectParser.parseUserInfo(jsonString);
		if (userInfo != null) {
			// The senders that pass a session id read it, and the vehicle and customer ids, from
			// this object. A login reply must therefore be parsed successfully before those
			// requests can be built.
			SysModel.USERINFO = userInfo;
			flag = userInfo.getFlag();
		}
		return flag;
	}

	/**
	 * 解析登陆返回的vehicle json
	 * 
	 * @param jsonString
	 *            json字符串
	 */
	public static synchronized int parseVehicleJson(String JsonString) {
		// The method is synchronized on the NetRequestTools class, so two vehicle replies parsed
		// at once store SysModel.VEHICLEINFO one after the other. No other method here takes that
		// lock. Text not starting with '{', or a body the parser rejects, returns COMMAND_FAIL and
		// leaves the old vehicle info.
		int flag = COMMAND_FAIL;
		if (JsonString.startsWith("{")) {
			VehicleInfo vehicleInfo = ResultObjectParser
					.parseVehicleInfo(JsonString);
			if (vehicleInfo != null) {
				SysModel.VEHICLEINFO = vehicleInfo;
				flag = vehicleInfo.getFlag();
			}
		}
		return flag;
	}

	/**
	 * 解析百度by结果返回值
	 * 
	 * @param result
	 * @return
	 */
	public static GeoPoint parseBDLocationReult(String result) {
		// A GeoPoint is returned only when result.error is the string "161". Any other code, a
		// missing key or a coordinate that fails to parse yields null; parse failures reach null
		// through the catch below.
		GeoPoint point;
		try {
			JSONObject json = new JSONObject(result);
			JSONObject jsonResult = json.getJSONObject("result");
			JSONObject jsonContent = json.getJSONObject("content");

			String error = jsonResult.getString("error");
			if (error != null && error.equals("161")) {
				JSONObject jsonPoint = jsonContent.getJSONObject("point");
				String lat = jsonPoint.getString("x");
				String lon = jsonPoint.getString("y");

				// Each coordinate is multiplied by 10^7 and truncated toward zero. For example, x
				// "116.3975" becomes 1163975000 and is the first GeoPoint argument, and y is the
				// second. An int holds at most 2147483647, so under Java's double-to-int cast any
				// magnitude above about 214.748 saturates at the int limit.
				double latd = Double.parseDouble(lat);
				double lond = Double.parseDouble(lon);
				point = new GeoPoint((int) (latd * 1E7), (int) (lond * 1E7));
			} else {
				point = null;
			}
		} catch (Exception e) {
			return null;
		}

		return point;
	}

	/**
	 * 获取full service所需的新闻列表
	 * 
	 * @param context
	 * @param parent
	 * @param useCach
	 *            是否使用缓存
	 * @param targetNumber
	 *            页数
	 * @return
	 */
	public static int sendGetFSNewListCommand(Context context,
			IBgConnection parent, boolean useCach, int targetNumber) {
		// Pages hold a fixed 10 items, and targetNumber is sent unchanged as curPageNo.
		// parseFSNewsList then records the page number and page count the server reports back.
		String url = context.getString(R.string.fsNewsListByPageURL);
		JSONObject obj = new JSONObject();
		try {
			// This needs the user's depart. A null user or depart ends in the catch, which closes
			// the progress dialog and returns COMMAND_FAIL.
			obj.put("departId", SysModel.USERINFO.getDepart().getDepartId());
			obj.put("curPageNo", targetNumber);
			obj.put("pageSize", 10);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		BgConnectionThread connectThd = new BgConnectionThread(context, parent,
				-102, obj, true, useCach);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });
		return COMMAND_SUCESS;
	}

	/**
	 * 解析FS新闻列表
	 */
	public static HashMap<Integer, FsNewsResponse> parseFSNewsList(String result) {
		// The returned map always has exactly one entry. When parsing fails it is COMMAND_FAIL
		// mapped to null; otherwise it is the reply's own flag mapped to the whole response.
		HashMap<Integer, FsNewsResponse> back = new HashMap<Integer, FsNewsResponse>();
		int flag = COMMAND_FAIL;

		FsNewsResponse fsnewsResponse = ResultObjectParser
				.parseFsNewsResponse(result);
		if (fsnewsResponse == null) {
			back.put(flag, null);
		} else {
			back.put(fsnewsResponse.getFlag(), fsnewsResponse);

			// save total page count and current page no
			try {
				// Both counters are parsed from strings in this order. If curPageNo is not a
				// number, neither counter changes. If only pageCount fails, the current page is
				// updated and the total keeps its old value. The map is returned either way.
				SysModel.NEWS_LIST_CURRENT_PAGE = Integer
						.parseInt(fsnewsResponse.getCurPageNo());
				SysModel.NEWS_LIST_TOTAL_PAGE = Integer
						.parseInt(fsnewsResponse.getPageCount());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return back;
	}

	/**
	 * 获取full service所需的详细信息
	 * 
	 * @param context
	 * @param parent
	 * @param useCach
	 *            是否使用缓存
	 * @return
	 */
	public static int sendGetFSIDetail(Context context, IBgConnection parent,
			boolean useCach) {
		// Only the user's depart id is sent. parseFSDetailInfo is the matching parser and stores
		// the data part of the reply in SysModel.FS_INFO.
		String url = context.getString(R.string.fsDetailInfoURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("departId", SysModel.USERINFO.getDepart().getDepartId());
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		BgConnectionThread connectThd = new BgConnectionThread(context, parent,
				-103, obj, true, useCach);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });
		return COMMAND_SUCESS;
	}

	/**
	 * 解析full service所需的详细信息
	 * 
	 * @param result
	 * @return
	 */
	public static int parseFSDetailInfo(String result) {
		// Whenever the reply parses, SysModel.FS_INFO is replaced with its data part, even if the
		// flag is non-zero. The returned flag is what shows whether that data came from a
		// successful call.
		int flag = COMMAND_FAIL;
		FSInfoBean fsInfoBean = ResultObjectParser.parseFSInfoBean(result);
		if (fsInfoBean != null) {
			SysModel.FS_INFO = fsInfoBean.getData();
			flag = fsInfoBean.getFlag();
		}

		return flag;
	}

	/**
	 * 获取FS News Deatil
	 * 
	 * @param context
	 * @param newsId
	 * @return
	 */
	public static int sendGetNewDetail(Context context, IBgConnection parent,
			String newsId, boolean useCach) {
		// newsId is sent as given. Android's JSONObject.put removes the key when the value is
		// null, so a null id produces the body {} rather than an exception.
		String url = context.getString(R.string.fsNewDetailURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", newsId);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		BgConnectionThread connectThd = new BgConnectionThread(context, parent,
				-104, obj, true, useCach);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });
		return COMMAND_SUCESS;

	}

	/**
	 * 解析FS新闻详情
	 */
	public static HashMap<Integer, NewsDetailResponse> parseFSNewsDetail(
			String result) {
		// This follows the single-entry map convention of parseFSNewsList but writes nothing to
		// SysModel.
		HashMap<Integer, NewsDetailResponse> back = new HashMap<Integer, NewsDetailResponse>();
		int flag = COMMAND_FAIL;

		NewsDetailResponse newsDetailResponse = ResultObjectParser
				.parseNewsDetailResponse(result);
		if (newsDetailResponse == null) {
			back.put(flag, null);
		} else {
			back.put(newsDetailResponse.getFlag(), newsDetailResponse);
		}

		return back;
	}

	/**
	 * 发送CarUsageInfo查询请求
	 * 
	 * @param context
	 * @param parent
	 * @param useCach
	 *            是否用缓存
	 * @param targetNumber
	 *            当前查询页数
	 * @param querytype
	 *            查询类型（日统计/月统计....）
	 * @param time
	 *            统计日期（查询天统计时起始日期传时间）
	 * @return
	 */
	public static int sendCarUsageInfoCommand(Context context,
			IBgConnection parent, boolean useCach, int targetNumber,
			CarUsageType querytype, String time) {
		// Page number and page size are sent as strings here, so page 2 becomes "2". The news list
		// sends them as numbers. The query mode comes from querytype.getMode(), and a null
		// querytype throws into the catch and returns COMMAND_FAIL.
		String url = context.getString(R.string.fsCarUsageInfolURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("unitNumber", SysModel.USERINFO.getVehicle()
					.getUnitNumber());
			obj.put("curPageNo", targetNumber + "");
			obj.put("pageSize", "35");// 一页35天数据
			obj.put("type", querytype.getMode());
			// time is optional. A null time leaves the key out, and the body then carries only the
			// unit number, page fields and type.
			if (time != null) {
				obj.put("time", time);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		BgConnectionThread connectThd = new BgConnectionThread(context, parent,
				-105, obj, true,
				useCach);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });
		return COMMAND_SUCESS;
	}

	/**
	 * 查询某一天的里程详细
	 * 
	 * @param context
	 * @param parent
	 * @param useCach
	 * @param id
	 * @return
	 */
	public static int queryCarUseDetail(Context context, IBgConnection parent,
			boolean useCach, long id) {
		// The id is sent as a JSON number. A long such as 1234567890123 keeps its full value in
		// the body, and request code -112 goes with it.
		String url = context.getString(R.string.vehicleGetMileageDetaillURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		BgConnectionThread connectThd = new BgConnectionThread(context, parent,
				-112, obj,
				true, useCach);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });
		return COMMAND_SUCESS;
	}

	/**
	 * 查询电子围栏的详情
	 * 
	 * @param context
	 * @param parent
	 * @param useCach
	 * @param unitNumber
	 * @return
	 */
	public static int queryFenceDetail(Context context, IConnection parent,
			boolean useCach, String unitNumber) {
		// The unit number comes from the parameter rather than from SysModel. The session id still
		// comes from SysModel.USERINFO when execute is called, and the request is started through
		// NetworkConnectThread with code 16.
		int flag = 0;
		String url = context.getString(R.string.fsFenceDetailURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("unitNumber", unitNumber);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		connectThd.onPreprocess(parent,
				16, obj, false);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });
		return flag;
	}

	/**
	 * 解析CarUsageInfoLSIT
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Integer, CarUsageInfoResponse> parseCarUsageListInfo(
			String result) {
		// JSON null values reach the parser as empty strings.
		String s = ResultObjectParser.emptyNulls(result);
		// emptyNulls runs before the '{' check, so the check and the parser both see the converted
		// text. A body that does not start with '{', or that the parser rejects, maps COMMAND_FAIL
		// to a default response, so the value for COMMAND_FAIL is never null here.
		HashMap<Integer, CarUsageInfoResponse> back = new HashMap<Integer, CarUsageInfoResponse>();
		int flag = COMMAND_FAIL;
		if (!s.startsWith("{")) {
			back.put(flag, generateNullCarUsageResponse());
		} else {
			CarUsageInfoResponse carUsageInfoResponse = ResultObjectParser
					.parseCarUsageInfoResponse(s);
			if (carUsageInfoResponse == null) {
				back.put(flag, generateNullCarUsageResponse());
			} else {
				back.put(carUsageInfoResponse.getFlag(), carUsageInfoResponse);
			}
		}
		return back;
	}

	/**
	 * Builds a response with page count, current page and row count all "1" and a single detail.
	 * That detail has index and time 1 and mileage and oil 0.0. Its flag is 0 even though
	 * parseCarUsageListInfo uses it for failed parses, so the map key, not getFlag(), shows the
	 * failure.
	 */
	public static CarUsageInfoResponse generateNullCarUsageResponse() {
		CarUsageInfoDetail detail = new CarUsageInfoDetail();
		List<CarUsageInfoDetail> data = new ArrayList<CarUsageInfoDetail>();
		detail.setIndex(1);
		detail.setTime(1);
		detail.setMile(0.0);
		detail.setOil(0.0);
		data.add(detail);
		CarUsageInfoResponse result = new CarUsageInfoResponse();
		result.setRowsCount("1");
		result.setPageCount("1");
		result.setFlag(0);
		result.setCurPageNo("1");
		result.setData(data);

		return result;
	}

	/**
	 * 发送OBD预约请求
	 * 
	 * @param context
	 * @param parent
	 * @param obdID
	 *            预约的 OBDid
	 * @return
	 */
	public static int sendOBDConfirmCommand(Context context,
			IBgConnection parent, String obdID) {
		// The cache is never used here because the last constructor flag is false. obdID is sent
		// next to the unit number, and 0 is returned once the call is started.
		int flag = 0;
		String url = context.getString(R.string.fsOBDComfirmlURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("unitNumber", SysModel.USERINFO.getVehicle()
					.getUnitNumber());
			obj.put("obdId", obdID);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		BgConnectionThread connectThd = new BgConnectionThread(context, parent,
				-106, obj, true, false);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });
		return flag;
	}

	/**
	 * 发送保养预约确认
	 * 
	 * @param context
	 * @param parent
	 * @param iscomfirmed
	 *            是否确认
	 * @return
	 */
	public static int sendMaintainConfirmCommand(Context context,
			IBgConnection parent, int iscomfirmed) {
		// The mileage comes from SysModel.VEHICLEINFO, so parseVehicleJson must have stored
		// vehicle info first. If that info or its GPS part is null, the catch returns
		// COMMAND_FAIL.
		int flag = 0;
		String url = context.getString(R.string.fsMaintanComfirmlURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("unitNumber", SysModel.USERINFO.getVehicle()
					.getUnitNumber());
			// The confirmation time is the device clock at the moment of sending, formatted by
			// CommonTool.convertDate2String.
			obj.put("maintanTime", CommonTool.convertDate2String(new Date()));
			obj.put("maintainMileage", SysModel.VEHICLEINFO.getGpsInfo()
					.getMileage());
			obj.put("iscomfirmed", iscomfirmed);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		BgConnectionThread connectThd = new BgConnectionThread(context, parent,
				-107, obj, true, false);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });
		return flag;
	}

	/**
	 * 发送app注销消息
	 * 
	 * @param context
	 * @param parent
	 * @return
	 */
	public static int sendLogoutCommand(Context context, IBgConnection parent) {
		// The body is the empty object {}, so the only user data sent is the session id. Code -108
		// is used, and the cache is never used.
		String url = context.getString(R.string.fsLogoutlURL);
		JSONObject obj = new JSONObject();

		String content = obj.toString();
		BgConnectionThread connectThd = new BgConnectionThread(context, parent,
				-108, obj, true, false);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });
		return COMMAND_SUCESS;
	}

	/**
	 * 请求保养规则
	 * 
	 * @param context
	 * @param parent
	 * @param carTypeId
	 * @return
	 */
	public static int sendMaintanRuleCommand(Context context,
			IBgConnection parent, String carTypeId) {
		// This request always allows the cache, with the last flag set to true. The confirm,
		// logout and password calls all pass false.
		String url = context.getString(R.string.fsMaintanRuleURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("carTypeId", carTypeId);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		BgConnectionThread connectThd = new BgConnectionThread(context, parent,
				-109, obj, true,
				true);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });
		return COMMAND_SUCESS;
	}

	/**
	 * 解析保养规则
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Integer, MaintanRuleResponse> parseMaintanRule(
			String result) {
		// Failure is reported as key COMMAND_SUCESS (0) with a null value. A good reply whose flag
		// is 0 has the same key with a non-null value, so only the value tells the two apart.
		HashMap<Integer, MaintanRuleResponse> back = new HashMap<Integer, MaintanRuleResponse>();

		if (!result.startsWith("{")) {
			back.put(COMMAND_SUCESS, null);
		} else {
			MaintanRuleResponse maintanRuleResponse = ResultObjectParser
					.parseMaintanRuleResponse(result);
			if (maintanRuleResponse == null) {
				back.put(COMMAND_SUCESS, null);
			} else {
				back.put(maintanRuleResponse.getFlag(), maintanRuleResponse);
			}
		}

		return back;
	}

	/**
	 * 发送修改密码请求
	 * 
	 * @param context
	 * @param parent
	 * @return
	 */
	public static int sendModifyPwdCommand(Context context,
			IUserSetting parent, String pwd) {
		// pwd is sent as given under newPassword, together with the customer id. parsePWD turns
		// the reply's flag into prompt text.
		int flag = 0;
		String url = context.getString(R.string.fspwdmodifyURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("customerId", SysModel.USERINFO.getUser().getCustomerId());
			obj.put("newPassword", pwd);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		BgConnectionThread connectThd = new BgConnectionThread(context, parent,
				-110, obj, true, false);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });
		return flag;
	}

	/**
	 * 解析密码修改结果
	 * 
	 * @param response
	 * @return
	 */
	public static String parsePWD(String response) {
		// A body that is not JSON, or that lacks an int 'flag', leaves result at COMMAND_FAIL. The
		// text then comes from PromptUtil.promptFlag(-1).
		int result = COMMAND_FAIL;

		try {
			result = new JSONObject(response).getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return PromptUtil.promptFlag(result);
	}

	/**
	 * 请求OBD和汽车系统
	 * 
	 * @param context
	 * @param parent
	 * @param usecach
	 * @return
	 */
	public static int sendObdSystemCommand(Context context,
			IBgConnection parent, boolean usecach) {
		// A request is sent only when the vehicle has a car type id; otherwise nothing starts and
		// COMMAND_FAIL is returned. This check runs outside any try, so SysModel.USERINFO and its
		// vehicle must already be set.
		int flag = COMMAND_FAIL;
		if (SysModel.USERINFO.getVehicle().getCarTypeId() != null) {
			String url = context.getString(R.string.fsVehicleSystemURL);
			JSONObject obj = new JSONObject();
			try {
				obj.put("carTypeId", SysModel.USERINFO.getVehicle()
						.getCarTypeId());
			} catch (Exception e) {
				e.printStackTrace();
				ProgressManager.closeProgress();
				return flag;
			}

			String content = obj.toString();
			BgConnectionThread connectThd = new BgConnectionThread(context,
					parent, -111, obj, true,
					usecach);
			connectThd.execute(new String[] { url, content,
					SysModel.USERINFO.getSessionId() });
			flag = COMMAND_SUCESS;
		}
		return flag;
	}

	/**
	 * 解析OBD系统
	 * 
	 * @param result
	 * @return
	 */
	public static HashMap<Integer, OBDSysResponseBean> parseOBDSystemResuly(
			String result) {
		// Failures use the same convention as parseMaintanRule: key 0 with a null value. A parsed
		// reply is also cached in SysModel.oBDSysResponseBean, whatever its flag.
		HashMap<Integer, OBDSysResponseBean> back = new HashMap<Integer, OBDSysResponseBean>();

		if (!result.startsWith("{")) {
			back.put(COMMAND_SUCESS, null);
		} else {
			OBDSysResponseBean maintanRuleResponse = ResultObjectParser
					.parseOBDSysResponseBean(result);
			if (maintanRuleResponse == null) {
				back.put(COMMAND_SUCESS, null);
			} else {
				SysModel.oBDSysResponseBean = maintanRuleResponse;
				back.put(maintanRuleResponse.getFlag(), maintanRuleResponse);
			}
		}

		return back;
	}

	/**
	 * 删除底盘系统等多条记录命令
	 * 
	 * @param context
	 * @param ids
	 *            传入以逗号隔开的所需删除的数据id
	 * @return
	 */
	public static boolean sendDriverInfoDelCommand(Context context, String ids) {
		// The request runs on the calling thread through Connect.getFromCipherConnectionSession,
		// and the method waits for the reply. It needs a stored user with a session id; otherwise
		// it returns false without sending anything.
		boolean success = false;
		if (SysModel.USERINFO != null && SysModel.USERINFO.getSessionId() != null) {
			String url = context.getString(R.string.fsVehicleDeleteDetail);
			JSONObject obj = new JSONObject();
			try {
				// ids is one comma-separated string, such as "12,15,20", and it is sent as is
				// together with the vehicle's unit number.
				obj.put("ids", ids);
				obj.put("unitNumber", SysModel.USERINFO.getVehicle()
						.getUnitNumber());
			} catch (Exception e) {
				e.printStackTrace();
				ProgressManager.closeProgress();
				return success;
			}
			String s = Connect.getFromCipherConnectionSession(url, obj
					.toString(), SysModel.USERINFO.getSessionId());
			// If the reply is not JSON, jso stays null. The getString call below then throws and
			// is caught, flag stays null, and the method returns false.
			JSONObject jso = null;
			try {
				jso = new JSONObject(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String flag = null;
			try {
				flag = jso.getString("flag");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The flag is compared as a string. Android's getString turns a JSON number 0 into
			// "0", so both 0 and "0" in the reply count as success.
			if ("0".equals(flag)) {
				success = true;
			}
		}
		return success;
	}

	/*
	 * 上传推送所需Id
	 */
	public static boolean sendAppPushInfoBindResultCommand(Context context,
			String channelid, String appid, String useridPhone) {
		// This is a blocking call like sendDriverInfoDelCommand. The body holds the push channel
		// id, the phone-side user id and the stored customer id.
		boolean success = false;
		if (SysModel.USERINFO != null && SysModel.USERINFO.getSessionId() != null) {
			String url = context.getString(R.string.fspushInfoUpload);
			JSONObject obj = new JSONObject();
			try {
				obj.put("channelid", channelid);
				obj.put("useridPhone", useridPhone);
				obj.put("userid", SysModel.USERINFO.getUser().getCustomerId());
			} catch (Exception e) {
				e.printStackTrace();
				ProgressManager.closeProgress();
				return success;
			}
			String s = Connect.getFromCipherConnectionSession(url, obj
					.toString(), SysModel.USERINFO.getSessionId());
			// Success is a substring test on the raw reply, which is not parsed as JSON. Any ":0"
			// in the text sets true; for example {"flag":0} matches, and so does ":0" inside any
			// other field.
			if (s.contains(":0")) {
				success = true;
			}
		}
		return success;
	}

	/*
	 * 上传推送开关，off_on为true时开启，false时关闭
	 */
	public static boolean sendAppPushSwitchCommand(Context context, int type,
			boolean off_on) {
		// off_on true sends isoff 0 and false sends isoff 1. apptype is always 0, and type is
		// passed through unchanged.
		boolean success = false;
		if (SysModel.USERINFO != null && SysModel.USERINFO.getSessionId() != null) {
			String url = context.getString(R.string.fspushswitchInfoUpload);
			JSONObject obj = new JSONObject();
			int isoff = 0;
			if (!off_on) {
				isoff = 1;
			}
			try {
				obj.put("userid", SysModel.USERINFO.getUser().getCustomerId());
				obj.put("type", type);
				obj.put("apptype", 0);
				obj.put("isoff", isoff);
			} catch (Exception e) {
				e.printStackTrace();
				ProgressManager.closeProgress();
				return success;
			}

			String s = Connect.getFromCipherConnectionSession(url, obj
					.toString(), SysModel.USERINFO.getSessionId());
			try {
				// Only a JSON reply whose int flag is 0 counts as success. A non-JSON reply raises
				// JSONException, which is caught, so the method returns false.
				if (new JSONObject(s).getInt("flag") == 0) {
					success = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * 保养确认弹出界面确认后向服务器发送的消息
	 * 
	 * @param context
	 * @return
	 */
	public static boolean sendMaintenancePushMessageConfirmCommand(
			Context context) {
		// This works without a logged-in user. The user id comes from SharePrefenceTool rather
		// than SysModel, and the session argument is null. The call blocks, and success uses the
		// same ":0" substring test as the push binding upload.
		boolean success = false;
		String url = context.getString(R.string.fsmaintenacepushmessageconfirm);
		JSONObject obj = new JSONObject();
		long customid = SharePrefenceTool.getCustomIDPerference(context);
		try {
			obj.put("userId", customid);
		} catch (Exception e) {
			e.printStackTrace();
			return success;
		}
		String s = Connect.getFromCipherConnectionSession(url, obj.toString(),
				null);
		if (s.contains(":0")) {
			success = true;
		}
		return success;
	}

	/**
	 * 获取工况油耗排名相关请求
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public static OilRankBean sendOilRankCommand(Context context, int type) {
		// User, vehicle and session id are all checked first, and null is returned without sending
		// if any of them is missing. Otherwise the call blocks and its reply goes straight to
		// parseOilRankResponse, so null also stands for a failed or non-zero reply.
		OilRankBean bean = null;
		if (SysModel.USERINFO != null
				&& SysModel.USERINFO.getVehicle() != null
				&& SysModel.USERINFO.getSessionId() != null) {
			String url = context.getString(R.string.fsgetOilRankCommand);
			JSONObject obj = new JSONObject();
			try {
				// Joining with "" turns the unit number into a string, and a null unit number
				// becomes "null".
				obj.put("unitNumber", ""
						+ SysModel.USERINFO.getVehicle().getUnitNumber());
				obj.put("type", 1);
			} catch (Exception e) {
				e.printStackTrace();
				ProgressManager.closeProgress();
				return bean;
			}
			String s = Connect.getFromCipherConnectionSession(url, obj
					.toString(), SysModel.USERINFO.getSessionId());
			return parseOilRankResponse(s);
		} else {
			return bean;
		}

	}

	/**
	 * A non-null result always carries flag 0. The -1 set first survives only when no int flag can
	 * be read, and then flag is not 0, so the method returns null.
	 */
	public static OilRankBean parseOilRankResponse(String response) {
		JSONObject temp = null;
		JSONObject tempItem = null;
		OilRankBean result = new OilRankBean();

		int flag = COMMAND_FAIL;
		result.setFlag(flag);
		try {
			temp = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			flag = temp.getInt("flag");
			result.setFlag(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each field is read in its own try. A missing 'rankNum' leaves that bean field at its
		// default while 'oil', 'totalNum' and 'type' are still filled. If 'data' itself is
		// missing, tempItem is null and every read fails, which gives a bean holding only
		// defaults.
		if (flag == 0) {
			try {
				tempItem = temp.getJSONObject("data");
			} catch (Exception e) {
				e.printStackTrace();
			}
			OilRankDetalBean resutTeamp = new OilRankDetalBean();
			try {
				resutTeamp.setOil(tempItem.getDouble("oil"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				resutTeamp.setRankNum(tempItem.getInt("rankNum"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				resutTeamp.setTotalNum(tempItem.getInt("totalNum"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				resutTeamp.setType(tempItem.getInt("type"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				result.setData(resutTeamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * 获取验证码
	 * 
	 * @param context
	 * @param parent
	 * @param type
	 *            type 1:短信验证 2:email验证
	 * @param user
	 *            loginName或者是email
	 * @return
	 */
	public static boolean sendVeryCodeGetRequset(Context context,
			IConnection parent, int type, String user) {
		// success stays true once the call has been started and is false only when the body cannot
		// be built. SysModel is never read, so this works before parseLoginJson has stored a user.
		boolean success = true;
		String url = context.getString(R.string.fsGetVeryCodeURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("user", user);
			obj.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return false;
		}

		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		// Type 1 uses request code 10. Type 2, and every other value, uses code 11.
		if (type == VERY_TYPE_MSG) {
			connectThd.onPreprocess(parent,
					10, obj, false);
		} else {
			connectThd.onPreprocess(parent,
					11, obj,
					false);
		}

		connectThd
				.execute(new String[] { url, content, null });
		return success;
	}

	/**
	 * 修改密码(通过短息验证方式)
	 * 
	 * @param context
	 * @param parent
	 * @param code
	 *            验证码
	 * @param newPassword
	 *            密码明文
	 * @return
	 */
	public static int sendModifyPwdByMsgVery(Context context,
			IConnection parent, String code, String newPassword) {
		// The verification code and new password form the whole body. The call goes with request
		// code 12 and no session id, and the method does not read SysModel.
		int flag = 0;
		String url = context.getString(R.string.fsGetPwdBytVeryCodeURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", code);
			obj.put("newPassword", newPassword);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		connectThd
				.onPreprocess(parent,
						12, obj,
						false);
		connectThd
				.execute(new String[] { url, content, null });
		return flag;
	}

	/**
	 * 
	 * @param context
	 * @param parent
	 * @param requstType
	 *            请求类型：1.保养预约 2 OBD预约
	 * @param unitNumber
	 *            车辆的unitnumber
	 * @param orderTime
	 *            预约日期
	 * @param orderContent
	 *            预约内容只有在保养的时候需加
	 * @return
	 */
	public static boolean sendMaintainceOrOBDAppoint(Context context,
			IConnection parent, int requstType, String unitNumber,
			String orderTime, String orderContent) {
		// requstType 1 selects the maintenance order URL. Type 2, and every other value, selects
		// the OBD order URL.
		boolean success = true;
		String url;
		if (requstType == 1) {
			url = context.getString(R.string.fsMaintanceOrderURL);
		} else {
			url = context.getString(R.string.fsOBDOrderURL);
		}

		JSONObject obj = new JSONObject();
		try {
			obj.put("unitNumber", unitNumber);
			obj.put("orderTime", orderTime);
			// orderContent is left out only when it is null; an empty string is still sent.
			if (orderContent != null) {
				obj.put("orderContent", orderContent);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		NetworkConnectThread conn = new NetworkConnectThread(context);
		// The two-argument onPreprocess is used with code -1, so no body object is given to the
		// thread in advance. Most other senders here pass obj.
		conn.onPreprocess(parent, -1);
		conn.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });

		return success;
	}

	public static int queryCarCost(String customerId, String queryMonth,
			String queryYear, String startTime, String endTime, int queryType,
			Context context, IConnection parent, boolean useCach) {
		// The period is chosen in a fixed order: a non-empty month wins, then year, then start
		// time, and with none of them the type is "003". For example, a month "5" together with a
		// year sends only the month, with type "001".
		String url = context.getString(R.string.fsFeeQueryURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("customerId", customerId);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		try {
			if (!TextUtils.isEmpty(queryMonth)) {
				obj.put("month", queryMonth);
				obj.put("type", "001");
			} else if (!TextUtils.isEmpty(queryYear)) {
				obj.put("year", queryYear);
				obj.put("type", "002");
			} else if (!TextUtils.isEmpty(startTime)) {
				obj.put("type", "004");
				obj.put("startTime", startTime);
				// endTime is sent only together with a startTime. An end time on its own is
				// ignored and the request falls through to type "003".
				if (!TextUtils.isEmpty(endTime)) {
					obj.put("endTime", endTime);
				}
			} else {
				obj.put("type", "003");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}

		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		// queryType goes to onPreprocess as the request code and is never put into the body.
		connectThd.onPreprocess(parent, queryType);

		connectThd
				.execute(new String[] { url, content,
						SysModel.USERINFO.getSessionId() });
		return COMMAND_SUCESS;
	}

	public static int queryFeeDetail(String customerId, String feeType,
			String queryMonth, String queryYear, String startTime,
			String endTime, int queryConsist, Context context,
			IConnection parent, boolean useCach) {
		// The same period rules as queryCarCost decide the fields, and feeType is added.
		// queryConsist is used as the request code.
		String url = context.getString(R.string.fsFeeDetailURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("customerId", customerId);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}
		try {
			obj.put("feeType", feeType);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}
		try {
			if (!TextUtils.isEmpty(queryMonth)) {
				obj.put("month", queryMonth);
				obj.put("type", "001");
			} else if (!TextUtils.isEmpty(queryYear)) {
				obj.put("year", queryYear);
				obj.put("type", "002");
			} else if (!TextUtils.isEmpty(startTime)) {
				obj.put("type", "004");
				obj.put("startTime", startTime);
				if (!TextUtils.isEmpty(endTime)) {
					obj.put("endTime", endTime);
				}
			} else {
				obj.put("type", "003");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return COMMAND_FAIL;
		}
		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		connectThd.onPreprocess(parent, queryConsist);
		connectThd
				.execute(new String[] { url, content,
						SysModel.USERINFO.getSessionId() });
		return COMMAND_SUCESS;
	}

	/**
	 * 查询警情信息
	 * 
	 * @param unitNumber
	 * @param startTime
	 * @param endTime
	 * @param queryConsist
	 * @param context
	 * @param parent
	 * @param useCach
	 * @return
	 */
	public static boolean queryAlarmInfo(String unitNumber, String startTime,
			String endTime, int queryConsist, Context context,
			IConnection parent, boolean useCach) {
		// All three fields are sent as given. A null start or end time removes that key instead of
		// failing, and success stays true once the call is started.
		boolean success = true;
		String url = context.getString(R.string.fsAlarmQueryURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("unitNumber", unitNumber);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return false;
		}
		try {
			obj.put("startTime", startTime);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return false;
		}

		try {
			obj.put("endTime", endTime);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return false;
		}
		String content = obj.toString();
		NetworkConnectThread connectThd = new NetworkConnectThread(context);
		connectThd.onPreprocess(parent, queryConsist);
		connectThd
				.execute(new String[] { url, content,
						SysModel.USERINFO.getSessionId() });
		return success;
	}

	/**
	 * 解析警情信息查询结果
	 * 
	 * @param result
	 * @return
	 */
	public static ArrayList<AlarmInfoBean> parseAlarmInfoResult(String result) {
		// The result is a list of alarm types, each with a name, a count and its non-empty time
		// stamps. Null is returned for a non-JSON body, a non-zero flag, a missing data array and
		// a reply without alarms alike.
		int resultFlag = -10;
		JSONObject resutObj;
		try {
			resutObj = new JSONObject(result);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// 获得flag，缺失时按失败处理
		try {
			resultFlag = resutObj.getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resultFlag != 0) {
			// The full reply text is sent to Flurry as the event name, and an error is logged
			// under the tag "seg" before returning null.
			FlurryAgent.logEvent("警情信息查询失败:" + result);
			Log.e("seg", "警情信息查询失败");
			return null;
		}

		// 获得警情统计数量
		int resultTypeTotal = 0;
		// A missing 'total' counts as 0, which leads to the no-alarm branch even when 'data' has
		// entries.
		try {
			resultTypeTotal = resutObj.getInt("total");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 是否有警情
		if (resultTypeTotal > 0) {
			JSONArray dataObj;
			// 装载警情的array
			try {
				dataObj = resutObj.getJSONArray("data");
			} catch (Exception e) {
				e.printStackTrace();
				FlurryAgent.logEvent("警情数据解析出错,result:" + result);
				return null;
			}

			ArrayList<AlarmInfoBean> alarmInfoBeans = new ArrayList<AlarmInfoBean>();
			// A bad entry is dropped and the loop moves on. This happens when the entry is not an
			// object, has an empty or missing name, or lacks an 'arr' array. For example, data
			// [{name:"A",num:2,arr:[...]}, {num:1}] yields one bean, for "A".
			for (int i = 0; i < dataObj.length(); i++) {
				String alarType = null;
				JSONArray jArr;
				int alarNum = 0;

				JSONObject alrmObj;
				// 警情信息
				try {
					alrmObj = dataObj.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}

				try {
					alarType = alrmObj.getString("name");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!TextUtils.isEmpty(alarType)) {
					try {
						// A missing or non-integer 'num' leaves alarNum at 0, but the entry is
						// still kept.
						alarNum = alrmObj.getInt("num");
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						jArr = alrmObj.getJSONArray("arr");
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					ArrayList<String> stamps = new ArrayList<String>();
					// Stamps that are missing or empty are left out, so the list may be shorter
					// than num. A type with no valid stamps still gets a bean with an empty list.
					for (int j = 0; j < jArr.length(); j++) {
						JSONObject jsonObject = null;
						try {
							jsonObject = jArr.getJSONObject(j);
						} catch (Exception e) {
							e.printStackTrace();
						}
						String stamp = null;
						try {
							stamp = jsonObject.getString("stamp");
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (!TextUtils.isEmpty(stamp)) {
							stamps.add(stamp);
						} else {
							continue;
						}

					}
					AlarmInfoBean alarmInfo = new AlarmInfoBean();
					alarmInfo.setName(alarType);
					alarmInfo.setNum(alarNum);
					alarmInfo.setArr(stamps);
					alarmInfoBeans.add(alarmInfo);
				} else {
					continue;
				}

			}
			// If every entry was dropped, the method returns null, the same as for a failed reply.
			if (alarmInfoBeans.isEmpty()) {
				return null;
			} else {
				return alarmInfoBeans;
			}

		} else {
			Log.i("seg", "无警情");
			return null;
		}

	}

	/**
	 * 根据用户的customerId提交请求查询用户优惠券信息
	 * 
	 * @param currContext
	 * @param parent
	 * @param customerId
	 * @param reqeustId
	 *            送给服务器的标识
	 * @return
	 */
	public static int queryUserCouponInfo(Context currContext,
			IConnection parent, String customerId, int reqeustId) {
		// Checks run in order: customer id present, body built, session id present. Any failure
		// returns COMMAND_FAIL, and the two missing-data cases show a short toast instead of
		// sending.
		int flag = COMMAND_FAIL;

		String url = currContext.getString(R.string.fsCouponDetailURL);
		JSONObject obj = new JSONObject();
		if (TextUtils.isEmpty(customerId)) {
			ToastManager.showToastInShort(currContext, "未获取到乘客信息");
			return flag;
		}
		try {
			obj.put("customerId", customerId);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return flag;
		}

		String content = obj.toString();
		String sessionId = null;
		// Reading the session id is wrapped because SysModel.USERINFO may be null. The
		// NullPointerException is caught, and the empty check below then stops the request.
		try {
			sessionId = SysModel.USERINFO.getSessionId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(sessionId)) {
			ToastManager.showToastInShort(currContext, "程序数据有误，请重新登录后使用");
			return flag;
		}
		NetworkConnectThread connectThd = new NetworkConnectThread(currContext);
		connectThd.onPreprocess(parent, reqeustId, obj, false);
		connectThd.execute(new String[] { url, content, sessionId });
		flag = COMMAND_SUCESS;
		return flag;
	}

	/**
	 * 查询可用优惠券
	 * 
	 * @param currContext
	 * @param parent
	 * @param carTypeId
	 * @param departId
	 * @param reqeustId
	 * @return
	 */
	public static int queryCouponNew(Context currContext, IConnection parent,
			String carTypeId, String departId, int reqeustId) {
		// Only carTypeId is required. departId is not checked, and a null departId drops that key
		// from the body.
		int flag = COMMAND_FAIL;

		String url = currContext.getString(R.string.fsCouponNewQueryURL);
		JSONObject obj = new JSONObject();
		if (TextUtils.isEmpty(carTypeId)) {
			ToastManager.showToastInShort(currContext, "未获取到车辆信息");
			return flag;
		}

		try {
			obj.put("carTypeId", carTypeId);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return flag;
		}

		try {
			obj.put("departId", departId);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return flag;
		}

		String content = obj.toString();
		String sessionId = null;
		try {
			sessionId = SysModel.USERINFO.getSessionId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(sessionId)) {
			ToastManager.showToastInShort(currContext, "程序数据有误，请重新登录后使用");
			return flag;
		}
		NetworkConnectThread connectThd = new NetworkConnectThread(currContext);
		connectThd.onPreprocess(parent, reqeustId, obj, false);
		connectThd.execute(new String[] { url, content, sessionId });
		flag = COMMAND_SUCESS;
		return flag;
	}

	/**
	 * 优惠券下单请求
	 * 
	 * @param currContext
	 * @param parent
	 * @param customerId
	 * @param orderInfos
	 * @param reqeustId
	 * @param requestObj
	 * @return
	 */
	public static int uploadNewCouponOrder(Context currContext,
			IConnection parent, String customerId, JSONArray orderInfos,
			int reqeustId, Object requestObj) {
		// orderInfos is embedded in the body as a JSON array, next to the customer id.
		int flag = COMMAND_FAIL;

		String url = currContext.getString(R.string.fsUploadOrderURL);
		JSONObject obj = new JSONObject();
		if (TextUtils.isEmpty(customerId)) {
			ToastManager.showToastInShort(currContext, "未获取到用户信息");
			return flag;
		}
		try {
			obj.put("customerId", customerId);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return flag;
		}

		try {
			obj.put("orderInfos", orderInfos);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return flag;
		}

		String content = obj.toString();
		String sessionId = null;
		try {
			sessionId = SysModel.USERINFO.getSessionId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(sessionId)) {
			ToastManager.showToastInShort(currContext, "程序数据有误，请重新登录后使用");
			return flag;
		}
		NetworkConnectThread connectThd = new NetworkConnectThread(currContext);
		// onPreprocess gets the caller's requestObj rather than obj, while the body that is sent
		// is still obj.
		connectThd.onPreprocess(parent, reqeustId, requestObj, false);
		connectThd.execute(new String[] { url, content, sessionId });
		flag = COMMAND_SUCESS;
		return flag;
	}

	/**
	 * 订单历史记录
	 * 
	 * @param currContext
	 * @param parent
	 * @param customerId
	 * @param reqeustId
	 * @return
	 */
	public static int queryOrderHistory(Context currContext,
			IConnection parent, String customerId, int reqeustId) {
		// This uses the same checks and flow as queryUserCouponInfo and posts only the customer id
		// to the trade record URL.
		int flag = COMMAND_FAIL;

		String url = currContext.getString(R.string.fsTradeRecordURL);
		JSONObject obj = new JSONObject();
		if (TextUtils.isEmpty(customerId)) {
			ToastManager.showToastInShort(currContext, "未获取到用户信息");
			return flag;
		}
		try {
			obj.put("customerId", customerId);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return flag;
		}

		String content = obj.toString();
		String sessionId = null;
		try {
			sessionId = SysModel.USERINFO.getSessionId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(sessionId)) {
			ToastManager.showToastInShort(currContext, "程序数据有误，请重新登录后使用");
			return flag;
		}
		NetworkConnectThread connectThd = new NetworkConnectThread(currContext);
		connectThd.onPreprocess(parent, reqeustId, obj, false);
		connectThd.execute(new String[] { url, content, sessionId });
		flag = COMMAND_SUCESS;
		return flag;
	}

	/**
	 * 查询某个订单明细
	 * 
	 * @param currContext
	 * @param parent
	 * @param orderId
	 * @param reqeustType
	 * @param requestObj
	 * @return
	 */
	public static int queryOrderDetail(Context currContext,
			IConnection parent, String orderId, int reqeustType,
			Object requestObj) {
		// A non-empty orderId is required. As in uploadNewCouponOrder, onPreprocess receives
		// requestObj and reqeustType, while the body holds only the order id.
		int flag = COMMAND_FAIL;

		String url = currContext.getString(R.string.fsTradeDetailURL);
		JSONObject obj = new JSONObject();
		if (TextUtils.isEmpty(orderId)) {
			ToastManager.showToastInShort(currContext, "未获取到订单信息");
			return flag;
		}
		try {
			obj.put("orderId", orderId);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return flag;
		}

		String content = obj.toString();
		String sessionId = null;
		try {
			sessionId = SysModel.USERINFO.getSessionId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(sessionId)) {
			ToastManager.showToastInShort(currContext, "程序数据有误，请重新登录后使用");
			return flag;
		}
		NetworkConnectThread connectThd = new NetworkConnectThread(currContext);
		connectThd.onPreprocess(parent, reqeustType, requestObj, false);
		connectThd.execute(new String[] { url, content, sessionId });
		flag = COMMAND_SUCESS;
		return flag;
	}

	public static int cancelOrderRequest(Context currContext,
			IConnection parent, String orderId, int reqeustId) {
		// The flow matches queryOrderDetail, except that onPreprocess receives the body object and
		// the caller's reqeustId.
		int flag = COMMAND_FAIL;

		String url = currContext.getString(R.string.fsTradeCancelURL);
		JSONObject obj = new JSONObject();
		if (TextUtils.isEmpty(orderId)) {
			ToastManager.showToastInShort(currContext, "未获取到订单信息");
			return flag;
		}
		try {
			obj.put("orderId", orderId);
		} catch (Exception e) {
			e.printStackTrace();
			ProgressManager.closeProgress();
			return flag;
		}

		String content = obj.toString();
		String sessionId = null;
		try {
			sessionId = SysModel.USERINFO.getSessionId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(sessionId)) {
			ToastManager.showToastInShort(currContext, "程序数据有误，请重新登录后使用");
			return flag;
		}
		NetworkConnectThread connectThd = new NetworkConnectThread(currContext);
		connectThd.onPreprocess(parent, reqeustId, obj, false);
		connectThd.execute(new String[] { url, content, sessionId });
		flag = COMMAND_SUCESS;
		return flag;
	}

	/* 以下为个人中心相关网络请求-------------------------------------------------------- */
	/**
	 * 查询用户私有油价信息
	 * 
	 */
	public static void queryUerOilIno(Context context, IConnection parent,
			boolean showProbar) {
		// A null user ends in the catch, which shows a toast and starts no request. Otherwise the
		// request is started with code 18, and the progress dialog is shown after execute has been
		// called, only when showProbar is true.
		String url = context.getString(R.string.user_oil_query_url);
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", SysModel.USERINFO.getUser().getCustomerId());
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "用户信息有误");
			return;
		}

		NetworkConnectThread tc = new NetworkConnectThread(context);
		tc.onPreprocess(parent, 18);
		tc.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });
		if (showProbar) {
			ProgressManager.showProgress(context, "正在查询用油信息");
		}

	}

	/**
	 * 解析用户私有油价信息返回
	 * 
	 * @param oilData
	 * @param context
	 * @return
	 */
	public static float[] parsrUserOilData(String oilData, Context context) {
		// Prices are returned in the order 90, 93, 97, 0. A non-JSON body, or any missing or
		// non-numeric price, gives null without a toast, because the exception is caught below. A
		// non-zero flag shows the prompt text for that flag.
		JSONObject jso = null;
		try {
			jso = new JSONObject(oilData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			int flag = jso.getInt("flag");
			if (flag == 0) {
				JSONObject dataObj = jso.getJSONObject("data");
				// oilType is stored in SysModel before any price is read, so it changes even when
				// a later price fails to parse and null is returned.
				SysModel.oilType = dataObj.getString("oilType");
				JSONObject priceObj = dataObj.getJSONObject("oilPrice");
				float price90 = Float.parseFloat(priceObj.getString("oil_90"));
				float price93 = Float.parseFloat(priceObj.getString("oil_93"));
				float price97 = Float.parseFloat(priceObj.getString("oil_97"));
				float price0 = Float.parseFloat(priceObj.getString("oil_0"));
				return new float[] { price90, price93, price97, price0 };
			} else {
				ToastManager.showToastInShort(context,
						PromptUtil.promptFlag(flag));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据用户手机定位查询所在省份的油价
	 * 
	 * @param context
	 * @param parent
	 * @param showProbar
	 * @param provinceName
	 */
	public static void queryProvincePrice(Context context, IConnection parent,
			boolean showProbar, String provinceName) {
		// provinceName is sent exactly as given, and code 19 goes to onPreprocess.
		String url = context.getString(R.string.province_oil_query_url);
		JSONObject obj = new JSONObject();
		try {
			obj.put("provinceName", provinceName);
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "查询数据有误");
			return;
		}

		NetworkConnectThread tc = new NetworkConnectThread(context);
		tc.onPreprocess(parent, 19);
		tc.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });
		if (showProbar) {
			ProgressManager.showProgress(context, "正在查询油价信息");
		}

	}

	/**
	 * This has the same output order and failure rules as parsrUserOilData. Here the prices sit
	 * directly under 'data', and nothing is stored in SysModel.
	 */
	public static float[] parsrProvinceOilData(String oilData, Context context) {
		JSONObject jso = null;
		try {
			jso = new JSONObject(oilData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			int flag = jso.getInt("flag");
			if (flag == 0) {
				JSONObject dataObj = jso.getJSONObject("data");
				float price90 = Float.parseFloat(dataObj.getString("oil_90"));
				float price93 = Float.parseFloat(dataObj.getString("oil_93"));
				float price97 = Float.parseFloat(dataObj.getString("oil_97"));
				float price0 = Float.parseFloat(dataObj.getString("oil_0"));
				return new float[] { price90, price93, price97, price0 };
			} else {
				ToastManager.showToastInShort(context,
						PromptUtil.promptFlag(flag));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 上传用户个人修改的油价信息
	 * 
	 * @param context
	 * @param parent
	 * @param showProbar
	 */
	public static void uploadCustomeOilPrice(Context context,
			IConnection parent, boolean showProbar, String oil90,
			String oil93, String oil97, String oil0) {
		// Only non-empty prices go into 'data'. A call with just oil93 sends data {"oil_93": ...},
		// and with all four empty, data is {}.
		String url = context.getString(R.string.oil_user_upload_url);
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", SysModel.USERINFO.getUser().getCustomerId());

			JSONObject dataObj = new JSONObject();
			if (!TextUtils.isEmpty(oil90)) {
				dataObj.put("oil_90", oil90);
			}
			if (!TextUtils.isEmpty(oil93)) {
				dataObj.put("oil_93", oil93);
			}
			if (!TextUtils.isEmpty(oil97)) {
				dataObj.put("oil_97", oil97);
			}
			if (!TextUtils.isEmpty(oil0)) {
				dataObj.put("oil_0", oil0);
			}

			obj.put("data", dataObj);
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "数据有误");
			return;
		}

		NetworkConnectThread tc = new NetworkConnectThread(context);
		tc.onPreprocess(parent, 20);
		tc.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });
		if (showProbar) {
			ProgressManager.showProgress(context, "正在上传油价信息");
		}

	}

	/**
	 * true is returned only for an int flag of 0, with a long success toast. A non-zero flag shows
	 * its prompt, and a non-JSON body shows the generic upload-error toast.
	 */
	public static boolean parsrUploadCustomeOil(String result, Context context) {
		JSONObject jso = null;
		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			int flag = jso.getInt("flag");
			if (flag == 0) {
				ToastManager.showToastInLong(context, "数据上传成功");
				return true;
			} else {
				ToastManager.showToastInShort(context,
						PromptUtil.promptFlag(flag));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInLong(context, "数据上传出错了");
		}
		return false;
	}

	/**
	 * 修改车辆信息
	 * 
	 * @param context
	 * @param parent
	 * @param showProbar
	 * @param oilPrice
	 * @return
	 */
	public static void modifyCarProfile(Context context, IConnection parent,
			boolean showProbar, String oilPrice, String oilType,
			String registerTime, String displacement, String plateNumber) {
		// Fields are left out only when null, so an empty string is still sent.
		// uploadCustomeOilPrice, by contrast, skips empty values.
		String url = context.getString(R.string.car_data_modi_url);
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", SysModel.USERINFO.getUser().getCustomerId());

			JSONObject dataObj = new JSONObject();
			if (oilPrice != null) {
				dataObj.put("oilPrice", oilPrice);
			}
			if (oilType != null) {
				dataObj.put("oilType", oilType);
			}
			if (registerTime != null) {
				dataObj.put("registerTime", registerTime);
			}
			if (displacement != null) {
				dataObj.put("displacement", displacement);
			}
			if (plateNumber != null) {
				dataObj.put("plateNumber", plateNumber);
			}
			obj.put("data", dataObj);
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "用户信息有误");
			return;
		}

		NetworkConnectThread tc = new NetworkConnectThread(context);
		tc.onPreprocess(parent,
				21);
		tc.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });
		if (showProbar) {
			ProgressManager.showProgress(context, "正在修改车辆信息");
		}

	}

	/**
	 * The outcome rules match parsrUploadCustomeOil: true only for flag 0, a prompt for other
	 * flags, and an error toast for a bad body.
	 */
	public static boolean parseModifyCarProfile(String result, Context context) {
		JSONObject jso = null;
		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean resultFlag = false;

		try {
			int flag = jso.getInt("flag");
			if (flag != 0) {
				resultFlag = false;
				ToastManager
						.showToastInShort(context, PromptUtil.promptFlag(flag));
			} else {
				resultFlag = true;
				ToastManager.showToastInLong(context, "修改成功");
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInLong(context, "修改出错了");
		}
		return resultFlag;
	}

	/**
	 * 修改人个资料
	 * 
	 * @param context
	 * @param parent
	 * @param showProbar
	 * @param loginName
	 * @param sex
	 * @param licenseDate
	 * @param driveType
	 * @param signature
	 * @return
	 */
	public static void modifyUserProfile(Context context, IConnection parent,
			boolean showProbar, String loginName, String sex,
			String licenseDate, String driveType, String signature) {
		// The changed fields go in a nested 'data' object next to userId, and any null argument is
		// left out.
		String url = context.getString(R.string.user_porfile_update_url);
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", SysModel.USERINFO.getUser().getCustomerId());
			JSONObject dataObj = new JSONObject();
			if (loginName != null) {
				dataObj.put("loginName", loginName);
			}
			if (sex != null) {
				// Only the exact string "男" maps to "0". Any other non-null value, including an
				// empty string, maps to "1".
				dataObj.put("sex", sex.equals("男") ? "0" : "1");
			}
			if (licenseDate != null) {
				// Every ":00.0" is replaced with "00", so a time part "08:00:00.0" becomes
				// "08:0000". A value without ":00.0" is sent unchanged.
				if (licenseDate.contains(":00.0")) {// 去除多馀时间
					licenseDate = licenseDate.replace(":00.0", "00");
				}
				dataObj.put("licenseDate", licenseDate);
			}
			if (driveType != null) {
				dataObj.put("driveType", driveType);
			}
			if (signature != null) {
				dataObj.put("signature", signature);
			}
			obj.put("data", dataObj);
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "用户信息有误");
			return;
		}

		NetworkConnectThread tc = new NetworkConnectThread(context);
		tc.onPreprocess(parent,
				22);
		tc.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });
		if (showProbar) {
			ProgressManager.showProgress(context, "正在修改个人信息");
		}

	}

	/**
	 * Returns true only for an int flag of 0. A non-zero flag shows its prompt, and a bad body
	 * shows the error toast.
	 */
	public static boolean parsrModifyUserProfile(String result, Context context) {
		JSONObject jso = null;
		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean ifSuccess = false;
		try {
			int flag = jso.getInt("flag");
			if (flag != 0) {
				ToastManager
						.showToastInShort(context, PromptUtil.promptFlag(flag));
			} else {
				ifSuccess = true;
				ToastManager.showToastInLong(context, "修改成功");
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInLong(context, "修改出错了");
		}

		return ifSuccess;
	}

	/**
	 * 修改服务密码
	 * 
	 * @param context
	 * @param parent
	 * @param showProbar
	 * @param oldServicePwd
	 * @param newServicePwd
	 * @return
	 */
	public static void modifyServicePwdProfile(Context context,
			IConnection parent, boolean showProbar, String oldServicePwd,
			String newServicePwd) {
		// Both passwords go into the body as given, with the customer id, and request code 23 is
		// used.
		String url = context.getString(R.string.user_pwd_update_url);
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", SysModel.USERINFO.getUser().getCustomerId());
			obj.put("oldServicePwd", oldServicePwd);
			obj.put("newServicePwd", newServicePwd);
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "用户信息有误");
			return;
		}

		NetworkConnectThread tc = new NetworkConnectThread(context);
		tc.onPreprocess(parent, 23);
		tc.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });
		if (showProbar) {
			ProgressManager.showProgress(context, "正在修改服务密码");
		}

	}

	/**
	 * The result is reported only through toasts and nothing is returned. Both the success message
	 * and the flag prompt use the long toast here.
	 */
	public static void parsrModifyServicePwdProfile(String result,
			Context context) {
		JSONObject jso = null;
		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			int flag = jso.getInt("flag");
			if (flag != 0) {
				ToastManager.showToastInLong(context, PromptUtil.promptFlag(flag));
			} else {
				ToastManager.showToastInLong(context, "修改成功");
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInLong(context, "修改出错了");
		}
	}

	/**
	 * 通知开关
	 * 
	 * @param context
	 * @param parent
	 * @param showProbar
	 * @param type
	 *            通知类型
	 * @param isoff
	 *            (1:关闭 0:开启）
	 * @return
	 */
	public static void modifyNoticeSwitcher(Context context,
			IConnection parent, boolean showProbar, int type, int isoff) {
		// The caller supplies isoff directly, while sendAppPushSwitchCommand derives it from a
		// boolean. This request goes through the background connection thread with code 24 instead
		// of blocking.
		String url = context.getString(R.string.user_pwd_update_url);
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", SysModel.USERINFO.getUser().getCustomerId());
			obj.put("apptype", 0);// 固定为0
			obj.put("type", type);
			obj.put("isoff", isoff);
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "用户信息有误");
			return;
		}

		NetworkConnectThread tc = new NetworkConnectThread(context);
		tc.onPreprocess(parent, 24);
		tc.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });
		if (showProbar) {
			ProgressManager.showProgress(context, "正在设置开关状态");
		}

	}

	/**
	 * The result is reported only through toasts: a short prompt for a non-zero flag, a long one
	 * for success or a bad body.
	 */
	public static void parsrNoticeSwitcher(String result, Context context) {
		JSONObject jso = null;
		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			int flag = jso.getInt("flag");
			if (flag != 0) {
				ToastManager
						.showToastInShort(context, PromptUtil.promptFlag(flag));
			} else {
				ToastManager.showToastInLong(context, "修改成功");
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInLong(context, "修改出错了");
		}
	}

	/**
	 * 查询终端类型
	 * 
	 * @param context
	 * @param parent
	 * @param showProbar
	 * @return
	 */
	public static int queryUnitType(Context context, IConnection parent,
			boolean showProbar) {
		// Returns 0 when the request was started and COMMAND_FAIL when no user id could be read.
		// Request code 25 is used.
		int flag = 0;
		String url = context.getString(R.string.car_model_query_url);
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", SysModel.USERINFO.getUser().getCustomerId());
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "用户信息有误");
			flag = COMMAND_FAIL;
			return flag;
		}

		NetworkConnectThread tc = new NetworkConnectThread(context);
		tc.onPreprocess(parent, 25);
		tc.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });
		if (showProbar) {
			ProgressManager.showProgress(context, "正在获取终端信息");
		}

		return flag;
	}

	/**
	 * true requires flag 0 and unitType 1. Any other unitType, a non-zero flag or a bad body gives
	 * false, and only the exception path calls ToastManager here.
	 */
	public static boolean parsrUnitTypeRequest(String result, Context context) {
		JSONObject jso = null;
		boolean success = false;
		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			int flag = jso.getInt("flag");
			if (flag != 0) {
				PromptUtil.promptFlag(flag);
			} else {
				int unitType = jso.getInt("unitType");
				if (unitType == 1) {
					success = true;
				} else {
					success = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInLong(context, "查询终端类型失败");
		}
		return success;
	}

	/**
	 * 验证服务密码
	 * 
	 * @param context
	 * @param parent
	 * @param showProbar
	 * @return
	 */
	public static void validServicePwd(Context context, IConnection parent,
			boolean showProbar, String servicePwd) {
		String url = context.getString(R.string.instruct_check_pwd_url);
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", SysModel.USERINFO.getUser().getCustomerId());
			obj.put("servicePwd", servicePwd);
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "用户信息有误");
			return;
		}

		NetworkConnectThread tc = new NetworkConnectThread(context);
		tc.onPreprocess(parent, 26);
		tc.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });
		if (showProbar) {
			ProgressManager.showProgress(context, "正在验证服务密码");
		}
	}

	/**
	 * Returns the server's flag, where 0 is followed by the "correct password" toast, or -1 when
	 * the body is not JSON or has no int flag.
	 */
	public static int parseValidServicePwd(String result, Context context) {
		JSONObject jso = null;
		int flag = -1;
		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			flag = jso.getInt("flag");
			if (flag != 0) {
				ToastManager
						.showToastInShort(context, PromptUtil.promptFlag(flag));
			} else {
				ToastManager.showToastInShort(context, "服务密码正确");
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInLong(context, "查询终端类型失败");
		}
		return flag;
	}

	/**
	 * 发送指令
	 * 
	 * @param context
	 * @param parent
	 * @param showProbar
	 * @param commandNum
	 * @return
	 */
	public static void sendCommandRequeset(Context context, IConnection parent,
			boolean showProbar, String commandNum, String unitType,
			JSONObject params) {
		// params is serialized and sent as a string value, not as a nested object. A params of
		// {"a":1} therefore arrives as the string "{\"a\":1}".
		String url = context.getString(R.string.instruct_send_url);
		JSONObject obj = new JSONObject();
		try {
			obj.put("unitNumber", SysModel.USERINFO.getVehicle()
					.getUnitNumber());
			obj.put("commandNum", commandNum);
			obj.put("unitType", 50);// 写死 0x32
			if (params != null) {
				obj.put("params", params.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "用户信息有误");
			return;
		}

		NetworkConnectThread tc = new NetworkConnectThread(context);
		tc.onPreprocess(parent, 27);
		tc.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });
		if (showProbar) {
			ProgressManager.showProgress(context, "正在发送指令");
		}

	}

	/**
	 * The result is reported only through long toasts: the flag prompt, a success message, or a
	 * send-error message for a bad body.
	 */
	public static void parseCommanRequest(String result, Context context) {
		JSONObject jso = null;
		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			int flag = jso.getInt("flag");
			if (flag != 0) {
				ToastManager
						.showToastInLong(context, PromptUtil.promptFlag(flag));
			} else {
				ToastManager.showToastInLong(context, "指令发送成功");
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInLong(context, "指令发送出错");
		}
	}

	/**
	 * 1、今日当前行程 2、今日当前油耗 3、今日行驶时间、 4、今日最高时速
	 * 
	 * @param context
	 * @param parent
	 * @param showProbar
	 * @param queryTag
	 * @param requestType
	 * @return
	 */
	public static void getCurrMillegeInfo(Context context, IConnection parent,
			boolean showProbar, int queryTag, int requestType) {
		// The request goes to the same car-usage URL as sendCarUsageInfoCommand, but through
		// NetworkConnectThread, with type fixed at 4, the caller's tag and no paging fields.
		String url = context.getString(R.string.fsCarUsageInfolURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("unitNumber", SysModel.USERINFO.getVehicle()
					.getUnitNumber());
			obj.put("type", 4);// 固定值 4
			obj.put("tag", queryTag);
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "用户信息有误");
			return;
		}

		NetworkConnectThread tc = new NetworkConnectThread(context);
		tc.onPreprocess(parent, requestType);
		tc.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });
		if (showProbar) {
			ProgressManager.showProgress(context, "正在查询...");
		}
	}

	/**
	 * Returns [mile, oil, maxSpeed, runTime] in that order, and any missing field gives null. The
	 * error toast at the end runs on every path that does not return the array, so a non-zero flag
	 * shows the flag prompt followed by this generic message.
	 */
	public static double[] parseMillegeInfo(String result, Context context) {
		JSONObject jso = null;

		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			int flag = jso.getInt("flag");
			if (flag == 0) {
				JSONObject dataObj = jso.getJSONObject("data");
				double dayMillege = dataObj.getDouble("mile");
				double dayOil = dataObj.getDouble("oil");
				double dayTopSpeed = dataObj.getDouble("maxSpeed");
				double runTime = dataObj.getDouble("runTime");
				return new double[] { dayMillege, dayOil, dayTopSpeed, runTime };
			} else {
				ToastManager
						.showToastInLong(context, PromptUtil.promptFlag(flag));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		ToastManager.showToastInLong(context, "获取行程信息出错");
		return null;
	}

	/**
	 * 综合信息 多项数据，查询结果依次为：平均车速 怠速时间 发动机最大转速 最大车速 发动机平均转速 最大瞬时车速
	 * 
	 * @param context
	 * @param parent
	 * @param showProbar
	 * @param requestType
	 */
	public static void getCompreInfo(Context context, IConnection parent,
			boolean showProbar, int requestType) {
		String url = context.getString(R.string.compreInfo_url);
		JSONObject obj = new JSONObject();
		try {
			obj.put("unitNumber", SysModel.USERINFO.getVehicle()
					.getUnitNumber());
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "用户信息有误");
			return;
		}

		NetworkConnectThread tc = new NetworkConnectThread(context);
		tc.onPreprocess(parent, requestType);
		tc.execute(new String[] { url, obj.toString(),
				SysModel.USERINFO.getSessionId() });
		if (showProbar) {
			ProgressManager.showProgress(context, "正在查询...");
		}
	}

	/**
	 * Returns six values in the order aveSpeed, idilTime, engineMaxSpeed, maxSpeed,
	 * engineAveSpeed, instantMaxSpeed, each passed through CommonTool.formateDouble. A single
	 * missing field makes the whole result null.
	 */
	public static double[] parseCompreInfo(String result, Context context) {
		JSONObject jso = null;

		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			int flag = jso.getInt("flag");
			if (flag == 0) {
				JSONObject dataObj = jso.getJSONObject("data");
				double aveSpeed = dataObj.getDouble("aveSpeed");
				double idilTime = dataObj.getDouble("idilTime");
				double engineMaxSpeed = dataObj.getDouble("engineMaxSpeed");
				double maxSpeed = dataObj.getDouble("maxSpeed");
				double engineAveSpeed = dataObj.getDouble("engineAveSpeed");
				double instantMaxSpeed = dataObj.getDouble("instantMaxSpeed");
				return new double[] {
						CommonTool.formateDouble(aveSpeed),
						CommonTool.formateDouble(idilTime),
						CommonTool.formateDouble(engineMaxSpeed),
						CommonTool.formateDouble(maxSpeed),
						CommonTool.formateDouble(engineAveSpeed),
						CommonTool.formateDouble(instantMaxSpeed) };
			} else {
				ToastManager
						.showToastInLong(context, PromptUtil.promptFlag(flag));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// As in parseMillegeInfo, this toast also follows the flag prompt when the flag is
		// non-zero, because only the success path returns early.
		ToastManager.showToastInLong(context, "获取行程信息出错");
		return null;
	}
}
