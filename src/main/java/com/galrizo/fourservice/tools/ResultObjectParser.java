/*
 * Turns the JSON text of server responses into the app's bean objects, one static method per kind
 * of response. The methods up to parseCostQueryValue follow one pattern. They return null only
 * when the text is not a JSON object or a required "data" object is absent. Otherwise each field
 * is read in its own try block, so a missing or mistyped key leaves only that field at its
 * default. The methods that take a Context read "flag" first and show a short toast through
 * ToastManager when it is not 0; they then return null or false instead of a bean.
 * parseLastGpsInfo and parseVehicleInfo first pass the text through emptyNulls, and parseUserInfo
 * also writes the oil price and oil type into the static fields of SysModel.
 */
package com.galrizo.fourservice.tools;

import android.content.Context;

import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.CarFeeBean;
import com.galrizo.fourservice.bean.CarMilegeDetailBean;
import com.galrizo.fourservice.bean.CarMilegeDetailResponse;
import com.galrizo.fourservice.bean.CarUsageInfoDetail;
import com.galrizo.fourservice.bean.CarUsageInfoResponse;
import com.galrizo.fourservice.bean.CouponBean;
import com.galrizo.fourservice.bean.CouponParserResultBean;
import com.galrizo.fourservice.bean.CouponTradeDetailBean;
import com.galrizo.fourservice.bean.CouponUserServiceBean;
import com.galrizo.fourservice.bean.DepartmentBean;
import com.galrizo.fourservice.bean.DriveInfo;
import com.galrizo.fourservice.bean.FSInfoBean;
import com.galrizo.fourservice.bean.FSInfoDetailBean;
import com.galrizo.fourservice.bean.FsNews;
import com.galrizo.fourservice.bean.FsNewsResponse;
import com.galrizo.fourservice.bean.GPSINFO;
import com.galrizo.fourservice.bean.GpsInfoMain;
import com.galrizo.fourservice.bean.LastGpsInfo;
import com.galrizo.fourservice.bean.MaintanRuleDetailBean;
import com.galrizo.fourservice.bean.MaintanRuleResponse;
import com.galrizo.fourservice.bean.MaintenanceInfo;
import com.galrizo.fourservice.bean.NewDetailBean;
import com.galrizo.fourservice.bean.NewsDetailResponse;
import com.galrizo.fourservice.bean.OBDDetail;
import com.galrizo.fourservice.bean.OBDSysBean;
import com.galrizo.fourservice.bean.OBDSysResponseBean;
import com.galrizo.fourservice.bean.TradeBean;
import com.galrizo.fourservice.bean.TradeMonthBean;
import com.galrizo.fourservice.bean.UserBean;
import com.galrizo.fourservice.bean.UserInfo;
import com.galrizo.fourservice.bean.VehicleBean;
import com.galrizo.fourservice.bean.VehicleInfo;
import com.galrizo.fourservice.view.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No method passes a failure on to its caller as a checked exception. Failures are printed with
 * printStackTrace and, where a Context is given, shown as a toast. Callers see them only as a null
 * or false return, or as bean fields left at their defaults.
 */
public class ResultObjectParser {
	/**
	 * JSON null values become "" before parsing; the same four letters inside a text are kept.
	 */
	static String emptyNulls(String json) {
		// The capture group keeps the separator and any spaces before the null, and the lookahead
		// needs a closing comma, brace or bracket after it, so only bare values match. For example
		// {"s":"null","t": null,"u":[1,null]} becomes {"s":"null","t": "","u":[1,""]}.
		return json.replaceAll("([:\\[,]\\s*)null(?=\\s*[,}\\]])", "$1\"\"");
	}

	/**
	 * 详细行程查询返回结果解析
	 * 
	 * @param str
	 * @return
	 */
	public static CarMilegeDetailResponse parseCarDetailResult(String str) {
		// Returns null only when the text does not parse or when "data" is missing or is not an
		// object; every other problem is printed and skipped.
		JSONObject jso = null;
		try {
			jso = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		CarMilegeDetailResponse detailObj = new CarMilegeDetailResponse();
		try {
			// A missing or non-numeric flag is only printed, and parsing goes on, so a returned
			// response with data does not by itself show that the server reported success.
			int flag = jso.getInt("flag");
			detailObj.setFlag(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject dataObj;
		try {
			dataObj = jso.getJSONObject("data");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		CarMilegeDetailBean carDetailBean = new CarMilegeDetailBean();
		// The detail bean is attached before any of its fields are read. Each read below sits in
		// its own try, so one bad key leaves only that field at its default; merging the blocks
		// would let one bad key cancel the fields after it.
		detailObj.setData(carDetailBean);
		try {
			// Counts such as brake and acceleration times, and engine speed, are read as ints,
			// while speeds, temperature, voltage and oil values are read as doubles; a fractional
			// number read with getInt is cut toward zero, so 12.9 gives 12.
			carDetailBean.setBrakeTime(dataObj.getInt("brakeTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			carDetailBean.setEmergencyBreakTime(dataObj
					.getInt("emergencyBreakTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			carDetailBean.setAccelerateTime(dataObj.getInt("accelerateTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			carDetailBean.setEmergencyAccelerateTime(dataObj
					.getInt("emergencyAccelerateTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			carDetailBean.setAverageSpeed(dataObj.getDouble("averageSpeed"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			carDetailBean.setEngineMaxTemperatrue(dataObj
					.getDouble("engineMaxTemperatrue"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			carDetailBean.setEngineMaxSpeed(dataObj.getInt("engineMaxSpeed"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			carDetailBean.setVoltage(dataObj.getDouble("voltage"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			carDetailBean.setOilAverage(dataObj.getDouble("oilAverage"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			carDetailBean.setFatigueDriveTime(dataObj
					.getInt("fatigueDriveTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			carDetailBean.setMaxSpeed(dataObj.getDouble("maxSpeed"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			carDetailBean.setOverspeedTime(dataObj.getInt("overspeedTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detailObj;
	}

	/**
	 * 最后一次GPS信息解析
	 * 
	 * @param str
	 * @return
	 */
	public static LastGpsInfo parseLastGpsInfo(String str) {
		// With JSON nulls as "", string fields read as empty, while numeric getters on "" throw
		// and leave the field at its default.
		String newStr = emptyNulls(str);
		// emptyNulls runs before this try, so a null argument throws a NullPointerException
		// instead of giving the null return used for unparseable text.
		JSONObject jso = null;
		try {
			jso = new JSONObject(newStr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		LastGpsInfo lastGpsInfo = new LastGpsInfo();
		try {
			lastGpsInfo.setFlag(jso.getInt("flag"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A response without a "data" object yields null, even if flag was read.
		JSONObject dataObj = null;
		try {
			dataObj = jso.getJSONObject("data");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		GPSINFO gPSINFO = new GPSINFO();
		try {
			// After null cleanup a null direction arrives as "", which getInt rejects, so
			// direction keeps the GPSINFO default.
			gPSINFO.setDirection(dataObj.getInt("direction"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// gpsTime, referencePosition and stamp are set to "" when reading fails, so readers of
			// these three get an empty string for a missing key. unitNumber and vehicleState have
			// no such fallback and keep whatever GPSINFO starts with.
			gPSINFO.setGpsTime(dataObj.getString("gpsTime"));
		} catch (Exception e) {
			e.printStackTrace();
			gPSINFO.setGpsTime("");
		}

		try {
			// historyId is read as a long, unlike the other numeric fields, which are doubles or
			// ints.
			gPSINFO.setHistoryId(dataObj.getLong("historyId"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gPSINFO.setLat(dataObj.getDouble("lat"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gPSINFO.setLon(dataObj.getDouble("lon"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gPSINFO.setMileage(dataObj.getDouble("mileage"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gPSINFO.setOilContent(dataObj.getDouble("oilContent"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gPSINFO.setReferencePosition(dataObj.getString("referencePosition"));
		} catch (Exception e) {
			e.printStackTrace();
			gPSINFO.setReferencePosition("");
		}

		try {
			gPSINFO.setSpeed(dataObj.getDouble("speed"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gPSINFO.setStamp(dataObj.getString("stamp"));
		} catch (Exception e) {
			e.printStackTrace();
			gPSINFO.setStamp("");
		}

		try {
			gPSINFO.setUnitNumber(dataObj.getString("unitNumber"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gPSINFO.setVehicleState(dataObj.getString("vehicleState"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			gPSINFO.setOilRemain(dataObj.getDouble("oilRemain"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			gPSINFO.setOilHour(dataObj.getDouble("oilHour"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			gPSINFO.setOilAve(dataObj.getDouble("oilAve"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			gPSINFO.setWaterTemperature(dataObj.getDouble("waterTemperature"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// oilRevice and engineSpeed are ints, while the other oil and temperature values in
			// this block are doubles.
			gPSINFO.setOilRevice(dataObj.getInt("oilRevice"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			gPSINFO.setEngineSpeed(dataObj.getInt("engineSpeed"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			gPSINFO.setInletTemperature(dataObj.getDouble("inletTemperature"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			gPSINFO.setAirDischarge(dataObj.getDouble("airDischarge"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The GPS bean is attached only after every field has been tried, so the returned object
		// always carries a data bean once "data" was found.
		lastGpsInfo.setData(gPSINFO);
		return lastGpsInfo;
	}

	/**
	 * 用户信息解析
	 * 
	 * @param str
	 * @return
	 */
	public static UserInfo parseUserInfo(String str) {

		// No null cleanup is done here, unlike parseLastGpsInfo and parseVehicleInfo.
		JSONObject jso = null;
		try {
			jso = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		UserInfo userInfo = new UserInfo();
		try {
			userInfo.setFlag(jso.getInt("flag"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// loginName and pwd are read only when present, so an absent key prints no trace and
			// leaves the bean's value untouched; sessionId has no such check.
			if (jso.has("loginName")) {
				userInfo.setLoginName(jso.getString("loginName"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (jso.has("pwd")) {
				userInfo.setPwd(jso.getString("pwd"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			userInfo.setSessionId(jso.getString("sessionId"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If "depart" is missing or is not an object, departObj stays null. Each read below then
		// throws a NullPointerException that its own catch takes, so an empty DepartmentBean is
		// still attached. The "user" and "vehicle" sections below behave the same way.
		JSONObject departObj = null;
		try {
			departObj = jso.getJSONObject("depart");
		} catch (Exception e) {
			e.printStackTrace();
		}

		DepartmentBean depBean = new DepartmentBean();
		try {
			depBean.setDepartId(departObj.getString("departId"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			depBean.setMaintainTel(departObj.getString("maintainTel"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			depBean.setObdTel(departObj.getString("obdTel"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		userInfo.setDepart(depBean);

		UserBean user = new UserBean();
		JSONObject userObj = null;
		try {
			userObj = jso.getJSONObject("user");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// customerId is the only numeric user field; sex, licenseDate, driveType and the rest
			// are kept as text.
			user.setCustomerId(userObj.getLong("customerId"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			user.setCustomerName(userObj.getString("customerName"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			user.setEmail(userObj.getString("email"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			user.setTel(userObj.getString("tel"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			user.setSex(userObj.getString("sex"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			user.setLicenseDate(userObj.getString("licenseDate"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			user.setDriveType(userObj.getString("driveType"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			user.setSignature(userObj.getString("signature"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		userInfo.setUser(user);

		VehicleBean vehicle = new VehicleBean();
		JSONObject vehicleObj = null;
		try {
			vehicleObj = jso.getJSONObject("vehicle");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			vehicle.setCarBrandId(vehicleObj.getString("carBrandId"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			vehicle.setCarBrandName(vehicleObj.getString("carBrandName"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			vehicle.setCarTypeId(vehicleObj.getString("carTypeId"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			vehicle.setCarTypeName(vehicleObj.getString("carTypeName"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			vehicle.setEngineNo(vehicleObj.getString("engineNo"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			vehicle.setModelImage(vehicleObj.getString("modelImage"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			vehicle.setPlateNumber(vehicleObj.getString("plateNumber"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			vehicle.setUnitNumber(vehicleObj.getString("unitNumber"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// vehicleId is read as a long; the brand and type ids above stay as strings.
			vehicle.setVehicleId(vehicleObj.getLong("vehicleId"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			vehicle.setVin(vehicleObj.getString("vin"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The price comes as text and is parsed with Float.parseFloat, so "6.85" gives 6.85f.
			// Because the SysModel write follows in the same try, a value such as "" or "abc"
			// throws NumberFormatException and leaves both the bean and SysModel.oilPrice
			// unchanged.
			vehicle.setOilPrice(Float.parseFloat(vehicleObj.getString("oilPrice")));
			SysModel.oilPrice=vehicle.getOilPrice();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Each successful parse of a user info response replaces SysModel.oilType, which is
			// shared outside this parser; if "oilType" is missing, the earlier SysModel value
			// stays.
			vehicle.setOilType(vehicleObj.getString("oilType"));
			SysModel.oilType=vehicle.getOilType();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			vehicle.setRegisterTime(vehicleObj.getString("registerTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// displacement is parsed from text the same way as oilPrice but is stored only in the
			// bean.
			vehicle.setDisplacement(Float.parseFloat(vehicleObj.getString("displacement")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			vehicle.setUnitType(vehicleObj.getString("unitType"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		userInfo.setVehicle(vehicle);

		return userInfo;
	}

	/**
	 * 车辆详细信息
	 * 
	 * @param str
	 * @return
	 */
	public static VehicleInfo parseVehicleInfo(String str) {
		// Null values become "" first, so string fields read as empty while numeric getters throw
		// and keep their defaults; a null argument throws here, outside any try.
		String newStr = emptyNulls(str);
		JSONObject jso = null;
		try {
			jso = new JSONObject(newStr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		VehicleInfo vehicleInfo = new VehicleInfo();
		try {
			vehicleInfo.setFlag(jso.getInt("flag"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// obdCount sits at the top level of the response, next to flag, not inside one of the
			// nested sections.
			vehicleInfo.setObdCount(jso.getInt("obdCount"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		DriveInfo driveInfo = new DriveInfo();
		// Each of the three sections (driveInfo, gpsInfo, maintenanceInfo) gets its bean attached
		// before its object is looked up. A missing section leaves its JSONObject null, every read
		// in it fails into its own catch, and an empty bean is returned in its place.
		vehicleInfo.setDriveInfo(driveInfo);

		JSONObject driveObj = null;

		try {
			driveObj = jso.getJSONObject("driveInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			driveInfo.setFireAddress(driveObj.getString("fireAddress"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			driveInfo.setBrakeTime(driveObj.getInt("brakeTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			driveInfo.setFireTime(driveObj.getString("fireTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			driveInfo.setFlameOutAddress(driveObj
					.getString("flameOutAddress"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			driveInfo.setFlameOutTime(driveObj.getString("flameOutTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// mile is kept as text, while oil below is read as a double and narrowed to float, so
			// a value such as 12.345678901 keeps only float precision.
			driveInfo.setMile(driveObj.getString("mile"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			driveInfo.setOil((float) driveObj.getDouble("oil"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		GpsInfoMain gpsInfo = new GpsInfoMain();
		vehicleInfo.setGpsInfo(gpsInfo);

		JSONObject gpsInfoObj = null;
		try {
			gpsInfoObj = jso.getJSONObject("gpsInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gpsInfo.setGpsTime(gpsInfoObj.getString("gpsTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// mileage is narrowed to float like oil above, while oilRemain is read as an int here
			// although parseLastGpsInfo reads it as a double.
			gpsInfo.setMileage((float) gpsInfoObj.getDouble("mileage"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gpsInfo.setOilRemain(gpsInfoObj.getInt("oilRemain"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			gpsInfo.setVehicleState(gpsInfoObj.getString("vehicleState"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		MaintenanceInfo maintenanceInfo = new MaintenanceInfo();
		vehicleInfo.setMaintenanceInfo(maintenanceInfo);

		JSONObject mainInfoObj = null;
		try {
			mainInfoObj = jso.getJSONObject("maintenanceInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// iscomfirmed and needtoremind are ints, and remainMileage and remainTime are doubles.
			maintenanceInfo.setIscomfirmed(mainInfoObj.getInt("iscomfirmed"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			maintenanceInfo.setMaintainId(mainInfoObj.getLong("maintainId"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			maintenanceInfo.setMaintainName(mainInfoObj.getString("maintainName"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			maintenanceInfo.setNeedtoremind(mainInfoObj.getInt("needtoremind"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			maintenanceInfo.setRemainMileage(mainInfoObj.getDouble("remainMileage"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			maintenanceInfo.setRemainTime(mainInfoObj.getDouble("remainTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return vehicleInfo;

	}

	/**
	 * 获取新闻列表
	 * 
	 * @param str
	 * @return
	 */
	public static FsNewsResponse parseFsNewsResponse(String str) {

		// The result is null only for unparseable text; a missing "data" array still gives a
		// response with an empty list.
		JSONObject jso = null;
		try {
			jso = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		FsNewsResponse newResponse = new FsNewsResponse();

		try {
			// This is the only read whose failure is dropped without printing; the paging values
			// are all kept as strings.
			newResponse.setCurPageNo(jso.getString("curPageNo"));
		} catch (Exception e) {
		}

		try {
			newResponse.setFlag(jso.getInt("flag"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			newResponse.setPageCount(jso.getString("pageCount"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			newResponse.setPageSize(jso.getString("pageSize"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			newResponse.setRowsCount(jso.getString("rowsCount"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<FsNews> data = new ArrayList<FsNews>();
		// The list is attached before the array is read, so the response never carries a null list
		// even when "data" is missing or is not an array.
		newResponse.setData(data);
		JSONArray dataArr;
		try {
			dataArr = jso.getJSONArray("data");
			int arrLength = dataArr.length();

			for (int i = 0; i < arrLength; i++) {

				// A non-object element leaves fsNesObj null, yet an FsNews is still added and all
				// its reads fail. The list therefore matches the array's length: [{...}, 7] gives
				// two items, the second with default fields.
				JSONObject fsNesObj = null;
				try {
					fsNesObj = dataArr.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

				FsNews news = new FsNews();

				data.add(news);
				try {
					news.setId(fsNesObj.getLong("id"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					news.setImgLarge(fsNesObj.getString("imgLarge"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					news.setImgLittle(fsNesObj.getString("imgLittle"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					news.setIsTop(fsNesObj.getInt("isTop"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// newTime is read only when present, so a news item without it keeps the
					// bean's own value and prints no trace.
					if (fsNesObj.has("newTime")) {
						news.setNewTime(fsNesObj.getString("newTime"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					news.setSummary(fsNesObj.getString("summary"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					news.setTitle(fsNesObj.getString("title"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newResponse;
	}

	/**
	 * 4S店信息
	 * 
	 * @param str
	 * @return
	 */
	public static FSInfoBean parseFSInfoBean(String str) {
		// Returns null for unparseable text or a missing "data" object; every detail field is read
		// as a string, including the ids and phone numbers.
		JSONObject jso = null;
		try {
			jso = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		FSInfoBean infoBean = new FSInfoBean();

		try {
			infoBean.setFlag(jso.getInt("flag"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject infoJso;
		try {
			infoJso = jso.getJSONObject("data");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		FSInfoDetailBean detaiBean = new FSInfoDetailBean();
		infoBean.setData(detaiBean);
		try {
			detaiBean.setAddress(infoJso.getString("address"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setBrand(infoJso.getString("brand"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setDepartId(infoJso.getString("departId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			detaiBean.setDepartImage(infoJso.getString("departImage"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			detaiBean.setDepartIntro(infoJso.getString("departIntro"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			detaiBean.setDepartName(infoJso.getString("departName"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setDepartNatrue(infoJso.getString("departNatrue"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setDepartPId(infoJso.getString("departPId"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setMaintainTel(infoJso.getString("maintainTel"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setObdTel(infoJso.getString("obdTel"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return infoBean;
	}

	/**
	 * 新闻详情解析
	 * 
	 * @param str
	 * @return
	 */
	public static NewsDetailResponse parseNewsDetailResponse(String str) {
		// Follows the same null contract as parseFSInfoBean: only unparseable text or a missing
		// "data" object yields null.
		JSONObject jso;
		try {
			jso = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		NewsDetailResponse detailResponse = new NewsDetailResponse();
		try {
			detailResponse.setFlag(jso.getInt("flag"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject dataJso;
		try {
			dataJso = jso.getJSONObject("data");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		NewDetailBean detaiBean = new NewDetailBean();
		detailResponse.setData(detaiBean);

		try {
			detaiBean.setContent(dataJso.getString("content"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setImgContent(dataJso.getString("imgContent"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setImgLarge(dataJso.getString("imgLarge"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setImgLittle(dataJso.getString("imgLittle"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// isTop is the only numeric field of the news detail.
			detaiBean.setIsTop(dataJso.getInt("isTop"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setNewTime(dataJso.getString("newTime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setTitle(dataJso.getString("title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detailResponse;
	}

	/**
	 * 公里里程数查询接口
	 * 
	 * @param str
	 * @return
	 */
	public static CarUsageInfoResponse parseCarUsageInfoResponse(String str) {
		// This response carries no nested "data" object, only a "data" array, so the result is
		// null only when the text does not parse.
		JSONObject jso;
		try {
			jso = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		CarUsageInfoResponse usageRespons = new CarUsageInfoResponse();
		try {
			usageRespons.setFlag(jso.getInt("flag"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			usageRespons.setBegin(jso.getString("begin"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			usageRespons.setCurPageNo(jso.getString("curPageNo"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			usageRespons.setPageCount(jso.getString("pageCount"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			usageRespons.setPageSize(jso.getString("pageSize"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			usageRespons.setRowsCount(jso.getString("rowsCount"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// type is read as an int while the paging fields are strings, as in
			// parseFsNewsResponse.
			usageRespons.setType(jso.getInt("type"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONArray dataJso = null;
		List<CarUsageInfoDetail> dataList = new ArrayList<CarUsageInfoDetail>();
		usageRespons.setData(dataList);
		// If "data" is missing or is not an array, arrayLength stays 0, the loop below does not
		// run, and the response keeps an empty list.
		int arrayLength = 0;
		try {
			dataJso = jso.getJSONArray("data");
			arrayLength = dataJso.length();
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < arrayLength; i++) {
			JSONObject detailJso;
			try {
				detailJso = dataJso.getJSONObject(i);
			} catch (Exception e) {
				e.printStackTrace();
				// Unlike parseFsNewsResponse, a non-object element is skipped entirely, so [obj,
				// "x", obj] yields a list of two.
				continue;
			}
			
			CarUsageInfoDetail carUsageInfoDetail = new CarUsageInfoDetail();
			dataList.add(carUsageInfoDetail);
			
			try {
				// Every key in an entry is checked with has first. An absent key leaves the field
				// untouched and prints nothing; only a present key of the wrong type prints a
				// trace. brakeTime is read as text here, though other methods read it as an int.
				if (detailJso.has("brakeTime")) {
					carUsageInfoDetail.setBrakeTime(detailJso
							.getString("brakeTime"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (detailJso.has("fireAddress")) {
					carUsageInfoDetail.setFireAddress(detailJso
							.getString("fireAddress"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (detailJso.has("fireTime")) {
					carUsageInfoDetail.setFireTime(detailJso
							.getString("fireTime"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (detailJso.has("flameOutAddress")) {
					carUsageInfoDetail.setFlameOutAddress(detailJso.getString("flameOutAddress"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (detailJso.has("flameOutTime")) {
					carUsageInfoDetail.setFlameOutTime(detailJso.getString("flameOutTime"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (detailJso.has("id")) {
					carUsageInfoDetail.setId(detailJso.getLong("id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (detailJso.has("index")) {
					carUsageInfoDetail.setIndex(detailJso.getInt("index"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (detailJso.has("ischecked")) {
					// ischecked is read with getBoolean, the only boolean in an entry; index and
					// time are ints, and mile and oil are doubles.
					carUsageInfoDetail.setIschecked(detailJso.getBoolean("ischecked"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (detailJso.has("mile")) {
					carUsageInfoDetail.setMile(detailJso.getDouble("mile"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (detailJso.has("oil")) {
					carUsageInfoDetail.setOil(detailJso.getDouble("oil"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (detailJso.has("time")) {
					carUsageInfoDetail.setTime(detailJso.getInt("time"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return usageRespons;
	}

	/**
	 * 保养规则提醒返回消息解析
	 * 
	 * @param str
	 * @return
	 */
	public static MaintanRuleResponse parseMaintanRuleResponse(String str) {
		// Returns null for unparseable text or a missing "data" object; otherwise the rule bean is
		// attached even if all its fields fail.
		JSONObject jso;
		try {
			jso = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		MaintanRuleResponse resonseBean = new MaintanRuleResponse();
		try {
			resonseBean.setFlag(jso.getInt("flag"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject detailJso;
		try {
			detailJso = jso.getJSONObject("data");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		MaintanRuleDetailBean detaiBean = new MaintanRuleDetailBean();
		resonseBean.setData(detaiBean);

		try {
			// Every rule value is kept as a string, with no numeric conversion, so callers receive
			// the server's text unchanged.
			detaiBean.setAcSystem(detailJso.getString("acSystem"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setAirFilter(detailJso.getString("airFilter"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setBelt(detailJso.getString("belt"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setBreakFluid(detailJso.getString("breakFluid"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			detaiBean.setBreakFront(detailJso.getString("breakFront"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setBreakRear(detailJso.getString("breakRear"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setCoolantFluid(detailJso.getString("coolantFluid"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setEngineOil(detailJso.getString("engineOil"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setFirstM(detailJso.getString("firstM"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setFuelFilter(detailJso.getString("fuelFilter"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setIntervale(detailJso.getString("intervale"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setOilChannels(detailJso.getString("oilChannels"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setOilFilter(detailJso.getString("oilFilter"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setPowerSteering(detailJso.getString("powerSteering"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setSecondM(detailJso.getString("secondM"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setSparkPlugs(detailJso.getString("sparkPlugs"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			detaiBean.setTransmissionFluid(detailJso
					.getString("transmissionFluid"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resonseBean;
	}

	/**
	 * 获取OBD订阅信息
	 * 
	 * @param str
	 * @return
	 */
	public static OBDSysResponseBean parseOBDSysResponseBean(String str) {
		// The response has two levels: a top "data" array of systems, each with its own "data"
		// array of OBDDetail entries. The result is null only for unparseable text.
		JSONObject jso;
		try {
			jso = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		OBDSysResponseBean obdResponse = new OBDSysResponseBean();
		try {
			// ischarged is set only when the key exists, so an absent key leaves the response
			// default and prints no trace.
			if (jso.has("ischarged")) {
				obdResponse.setIscharged(jso.getBoolean("ischarged"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			obdResponse.setFlag(jso.getInt("flag"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<OBDSysBean> data = new ArrayList<OBDSysBean>();
		obdResponse.setData(data);

		JSONArray dataArr;
		try {
			dataArr = jso.getJSONArray("data");
			int arrLength = dataArr.length();
			for (int i = 0; i < arrLength; i++) {

				// A non-object system entry still adds an OBDSysBean. Its nested getJSONArray then
				// fails on the null object and is caught below, leaving that system with an empty
				// detail list.
				JSONObject obdObj = null;
				try {
					obdObj = dataArr.getJSONObject(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

				OBDSysBean obdBean = new OBDSysBean();
				data.add(obdBean);

				try {
					obdBean.setObd_id(obdObj.getString("obd_id"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					obdBean.setSystem_explain(obdObj
							.getString("system_explain"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<OBDDetail> detailData = new ArrayList<OBDDetail>();
				// The detail list is attached before the nested array is read, so every system
				// bean carries a list even when its own "data" is missing.
				obdBean.setData(detailData);

				try {
					JSONArray detailArr = obdObj.getJSONArray("data");
					int detailLength = detailArr.length();
					for (int j = 0; j < detailLength; j++) {
						JSONObject deteilObj = null;
						try {
							deteilObj = detailArr.getJSONObject(j);
						} catch (Exception e) {
							e.printStackTrace();
							// Non-object detail entries are skipped, so a system's list can be
							// shorter than its array, unlike the outer level.
							continue;
						}

						OBDDetail odbDetailBean = new OBDDetail();
						detailData.add(odbDetailBean);

						try {
							// obdId, carBrandId, carTypeId and customerId are longs, and status
							// and the three counters are ints. All remaining detail fields,
							// including costs and times, are kept as text.
							odbDetailBean.setObdId(deteilObj.getLong("obdId"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setCarBrandId(deteilObj
									.getLong("carBrandId"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setCarTypeId(deteilObj
									.getLong("carTypeId"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setCustomerId(deteilObj
									.getLong("customerId"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setStatus(deteilObj.getInt("status"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setMailTimes(deteilObj
									.getInt("mailTimes"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setMessageTimes(deteilObj
									.getInt("messageTimes"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setOrderTimes(deteilObj
									.getInt("orderTimes"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setObdCode(deteilObj
									.getString("obdCode"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setObdExplain(deteilObj
									.getString("obdExplain"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setFirstObdTime(deteilObj
									.getString("firstObdTime"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setLastObdTime(deteilObj
									.getString("lastObdTime"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setSpecialString(deteilObj
									.getString("specialString"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setCarBrandName(deteilObj
									.getString("carBrandName"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setCarTypeName(deteilObj
									.getString("carTypeName"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setCustomerName(deteilObj
									.getString("customerName"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setEngineNo(deteilObj
									.getString("engineNo"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setMail(deteilObj.getString("mail"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setOrderRemark(deteilObj
									.getString("orderRemark"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setOrderTime(deteilObj
									.getString("orderTime"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setPlateNumber(deteilObj
									.getString("plateNumber"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setRepairCosts(deteilObj
									.getString("repairCosts"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setRepairMan(deteilObj
									.getString("repairMan"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setRepairTime(deteilObj
									.getString("repairTime"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setSaleTime(deteilObj
									.getString("saleTime"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setStamp(deteilObj
									.getString("stamp"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setTel(deteilObj
									.getString("tel"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setUnitNumber(deteilObj
									.getString("unitNumber"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setVin(deteilObj
									.getString("vin"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setIsRunOff(deteilObj
									.getString("isRunOff"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setRepairResult(deteilObj
									.getString("repairResult"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							odbDetailBean.setObdSystem(deteilObj
									.getString("obdSystem"));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					// Reached when a system lacks a nested "data" array; only that system's
					// details are lost and the outer loop moves to the next system.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Every step inside the loop has its own catch, so this is reached only when the
			// top-level "data" is missing or is not an array, and the response then keeps an empty
			// list.
			e.printStackTrace();
		}

		return obdResponse;
	}
	/**
	 * 判断返回flag是否为0
	 *@param str
	 *@return
	 */
	public static boolean ifFlagRight(String str){
		// Returns true only when the text parses and flag reads as the int 0: {"flag":0} gives
		// true, while {"flag":5}, a missing flag or unparseable text give false.
		JSONObject jso;
		try {
			jso = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		try {
			int flag = jso.getInt("flag");
			if (flag == 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 费用查询返回值解析
	 *@param result
	 *@return
	 */
	public static CarFeeBean parseCostQueryValue(String result) {
		// The bean is made before parsing but is dropped on either null return, so callers get
		// null, never an empty bean, for unparseable text or a missing "data" object.
		CarFeeBean feeBean = new CarFeeBean();
		JSONObject object;
		try {
			object = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	      // 1:flag，
	        // 2:data
	      JSONObject dataObj;
	        // flag is never read here, so any response that carries a "data" object yields a bean,
	        // whatever its flag.
	        try {
	            dataObj = object.getJSONObject("data");
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }
	        // 1:oilFee,
	        // 2:washFee,
	        // 3:parkFee,
	        // 4:maintainFee,
	        // 5:illegalFee,
	        // 6:repairFee,
	        // 7:insuranceFee,
	        // 8:decorateFee,
	        // 9:crossFee,
	        // 10:loanFee,
	        // 11:applianceFee,
	        // 12:otherFee,
	        // 13:totalFee,
	        // 14:totalMonth，15：totalDay
	        
	        try {
	            // Only JSONException is caught. dataObj is known to be non-null at this point, so
	            // a missing or non-numeric fee surfaces as that exception and leaves the field at
	            // its default.
	            feeBean.oilFee = dataObj.getDouble("oilFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
	        
	        try {
	            feeBean.washFee = dataObj.getDouble("washFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
	        
	        try {
	            feeBean.parkFee = dataObj.getDouble("parkFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
	        
	        try {
	            feeBean.maintainFee = dataObj.getDouble("maintainFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
	        
	        try {
	            feeBean.illegalFee = dataObj.getDouble("illegalFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
	        
	        try {
	            feeBean.repairFee = dataObj.getDouble("repairFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }

	        try {
	            feeBean.insuranceFee = dataObj.getDouble("insuranceFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
	        
	        try {
	            feeBean.decorateFee = dataObj.getDouble("decorateFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
	        
	        try {
	            feeBean.crossFee = dataObj.getDouble("crossFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
	        
	        try {
	            feeBean.loanFee = dataObj.getDouble("loanFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
	        
	        try {
	            feeBean.applianceFee = dataObj.getDouble("applianceFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
	        
	        try {
	            feeBean.otherFee = dataObj.getDouble("otherFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
	        
	        try {
	            // totalFee is taken as sent, not summed from the twelve fees above, so it can
	            // differ from their sum if the server's figures do.
	            feeBean.totalFee = dataObj.getDouble("totalFee");
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	        }

	        // totalMonth and totalDay are read only when present, so their absence prints nothing,
	        // unlike the fee fields above.
	        if (dataObj.has("totalMonth")) {
	            try {
	                feeBean.totalMonth = dataObj.getDouble("totalMonth");
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }

	        if (dataObj.has("totalDay")) {
	            try {
	                feeBean.totalDay = dataObj.getDouble("totalDay");
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }

	        return feeBean;
	}

	/**
	 * 解析用户优惠券服务返回
	 *@param result
	 *@param context
	 *@return
	 */
	public static CouponUserServiceBean parseCouponUserInfo(String result,Context context){
		// bean stays null on every path except flag 0, so a null return covers unparseable text, a
		// missing flag and both error flags.
		CouponUserServiceBean bean=null;
		JSONObject jso;
		try{
		jso=new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			return bean;
		}
		
		int flag;
		try {
			flag = jso.getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
			return bean;
		}
		
		// flag 12 shows a toast saying the package has expired or was never ordered, and any other
		// non-zero flag shows "query failed"; both return null. For example, {"flag":12} gives the
		// first toast and null.
		if(flag==12){
			ToastManager.showToastInShort(context, "您的套餐已过期或尚未订购");
		}else if(flag!=0){
			ToastManager.showToastInShort(context, "查询失败");
		}else {
			JSONObject dataObj = null;
			// With flag 0 but no "data" object, dataObj stays null. The bean is still created, and
			// each of its three reads fails into its own catch, leaving default fields.
			try {
				dataObj=jso.getJSONObject("data");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			bean=new CouponUserServiceBean();
			try {
				bean.serviceName=dataObj.getString("serviceName");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				bean.serviceActiveTime=dataObj.getString("serviceActiveTime");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				bean.serviceContent=dataObj.getString("serviceContent");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return bean;
		
	}
	
	public static CouponParserResultBean parseCouponNewBean(String result,Context context){
		// Returns null for unparseable text, a missing flag or a non-zero flag; only the last of
		// these shows the "query failed" toast.
		CouponParserResultBean bean=null;
		JSONObject jso;
		try {
			jso=new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			return bean;
		}
		
		int flag;
		try {
			flag = jso.getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
			return bean;
		}
		
		if(flag!=0){
			ToastManager.showToastInShort(context, "查询失败");
		}else {

			bean=new CouponParserResultBean();
			try {
				// imgPath is read once from the top level, not per coupon item.
				bean.imgPath=jso.getString("imgPath");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			bean.data=new ArrayList<CouponBean>();
			JSONArray dataArr;
			try {
				dataArr = jso.getJSONArray("data");
				int length=dataArr.length();
				for (int i = 0; i < length; i++) {
					// Element lookup here has no catch of its own. A non-object element throws to
					// the outer catch and ends the loop; items added before it stay, and later
					// ones are lost, so [c1, 5, c3] yields only c1.
					JSONObject jsonObject = dataArr.getJSONObject(i);
					CouponBean couponBean = new CouponBean();
					try {
						couponBean.serviceDetail=jsonObject.getString("serviceDetail");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						couponBean.serviceId=jsonObject.getString("serviceId");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						couponBean.serviceImg=jsonObject.getString("serviceImg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						couponBean.serviceName=jsonObject.getString("serviceName");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						couponBean.servicePrice=jsonObject.getDouble("servicePrice");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A coupon is added only after its five reads, each of which may fail alone
					// and leave that field at its default.
					bean.data.add(couponBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
		
		return bean;
	}
	/**
	 * 解析提交订单返回值
	 *@param result
	 *@param context
	 *@return 返回订单id
	 */
	public static String parseOrderupload(String result,Context context){
		// Each path shows exactly one toast. The return value is the order id, or null when the
		// text does not parse, flag is missing or non-zero, or the id cannot be read.
		String orderId=null;
		JSONObject jso;
		try {
			jso=new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "数据异常，订单可能未提交成功");
			return orderId;
		}
		int flag;
		try {
			flag = jso.getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "订单提交失败");
			return orderId;
		}
		
		if(flag!=0){
			ToastManager.showToastInShort(context, "订单提交失败");
		}else{
			// The success toast is shown before the id is read, so a flag-0 response without
			// "data" or "orderId" shows success yet returns null.
			ToastManager.showToastInShort(context, "订单提交成功");
			try {
				JSONObject dataObj=jso.getJSONObject("data");
				orderId=dataObj.getString("orderId");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return orderId;
	}
	/**
	 * 解析交易历史的返回值
	 *@param result
	 *@return
	 */
	public static ArrayList<TradeMonthBean> parseTradeHisBean(String result,Context context){
		// A non-zero flag shows a toast and returns null, while flag 0 always gives a non-null
		// list, even if "data" is missing. Unparseable text and a missing flag return null without
		// a toast.
		ArrayList<TradeMonthBean> hisBeans=null;
		JSONObject jso;
		try {
			jso=new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			return hisBeans;
		}
		int flag;
		try {
			flag = jso.getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
			return hisBeans;
		}
		if(flag!=0){
			ToastManager.showToastInShort(context, "查询失败");
		}else{
			hisBeans=new ArrayList<TradeMonthBean>();
			JSONArray dataArr;
			try {
				dataArr = jso.getJSONArray("data");
				int arrLength=dataArr.length();
				for (int i = 0; i < arrLength; i++) {
					TradeMonthBean monthBean=new TradeMonthBean();
					
					// The element, "orders" and order lookups have no catch of their own, so one
					// bad month or order ends the whole parse at the outer catch. The month being
					// built is not added, because it is added only after its orders loop; for
					// months [m1, m2 without "orders", m3] the result holds only m1.
					JSONObject jsonObject = dataArr.getJSONObject(i);
					try {
						monthBean.month=jsonObject.getString("month");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					JSONArray orderArr=jsonObject.getJSONArray("orders");
					ArrayList<TradeBean> tradeBeans=new ArrayList<TradeBean>();
					int orderLength=orderArr.length();
					for (int j = 0; j < orderLength; j++) {
						JSONObject orderObj = orderArr.getJSONObject(j);
						TradeBean bean=new TradeBean();
						
						try {
							bean.orderContent=orderObj.getString("orderContent");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							bean.orderId=orderObj.getString("orderId");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							bean.state=orderObj.getString("state");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							bean.time=orderObj.getString("time");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// fee is the only numeric field of an order; orderContent, orderId,
							// state and time are kept as text.
							bean.fee=orderObj.getDouble("fee");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						tradeBeans.add(bean);
					}
					monthBean.orders=tradeBeans;
					hisBeans.add(monthBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return hisBeans;
	}
	/**
	 * 解析交易详细返回值
	 *@param result
	 *@param context
	 *@return
	 */
	public static CouponTradeDetailBean parseTradeDetailResult(String result,Context context){
		// Returns a bean only for flag 0 with a readable "data" object and "commoiditys" array; a
		// non-zero flag also shows the "query failed" toast.
		CouponTradeDetailBean detailBean=null;
		JSONObject jso;
		try {
			jso=new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			return detailBean;
		}
		int flag;
		try {
			flag = jso.getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
			return detailBean;
		}
		
		if(flag!=0){
			ToastManager.showToastInShort(context, "查询失败");
		}else{
			try {
				// The bean is made inside the try so that the catch below can reset it. Single
				// fields that fail are tolerated, but a missing "data", a missing "commoiditys" or
				// a non-object item reaches that catch.
				detailBean=new CouponTradeDetailBean();
				JSONObject dataObj=jso.getJSONObject("data");
				try {
					detailBean.deelId=dataObj.getString("deelId");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					detailBean.deelTime=dataObj.getString("deelTime");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// payType is the only int of the detail; the deal id, deal time and order id
					// are kept as text.
					detailBean.payType=dataObj.getInt("payType");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					detailBean.orderId=dataObj.getString("orderId");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				detailBean.commoiditys=new ArrayList<CouponBean>();
				JSONArray commArr=dataObj.getJSONArray("commoiditys");
				int length=commArr.length();
				for (int i = 0; i < length; i++) {
					CouponBean comdityBean=new CouponBean();
					JSONObject jsonObject = commArr.getJSONObject(i);
					try {
						comdityBean.serviceImg=jsonObject.getString("serviceImg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// serviceNum is read as an int, and each item gets only the image, count
						// and name, not the id, price or detail that parseCouponNewBean reads.
						comdityBean.serviceNum=jsonObject.getInt("serviceNum");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						comdityBean.serviceName=jsonObject.getString("serviceName");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					detailBean.commoiditys.add(comdityBean);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// a malformed structure yields no result at all
				detailBean=null;
			}
		}
		return detailBean;
	}
	/**
	 * 解析取消订单返回值
	 *@param result
	 *@param context
	 *@return
	 */
	public static boolean parseCancelOrder(String result,Context context){
		// Returns true only for flag 0, and each path shows exactly one toast. Unparseable text or
		// a missing flag warn that cancelling may have failed, a non-zero flag says it failed, and
		// flag 0 says it succeeded.
		boolean flagR=false;
		JSONObject jso;
		try {
			jso=new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			
			ToastManager.showToastInShort(context, "数据有误，取消订单可能失败");
			return flagR;
		}
		int flag;
		try {
			flag = jso.getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(context, "数据有误，取消订单可能失败");
			return flagR;
		}
		// Any non-zero flag counts as failure here; no flag value is singled out as in
		// parseCouponUserInfo.
		if(flag!=0){
			ToastManager.showToastInShort(context, "订单取消失败");
		}else{
			flagR=true;
			ToastManager.showToastInShort(context, "订单取消成功");
			
		}
		
		return flagR;
	}
}
