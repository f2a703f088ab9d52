/*
 * Holds the app's shared runtime state in public static fields that any class can read or write
 * directly, with no locking. Four getters create their collection on first use, so callers that go
 * through them never get null, although reading those fields directly can still return null.
 * getOBDSysResoponseBean rebuilds the saved OBD response for the current vehicle's car type from
 * private preferences, and falls back to an empty response. initSysInfo returns most fields to
 * their declared defaults, after which the lazy getters hand out new, empty collections.
 */
package com.galrizo.fourservice.appengine.sys;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.baidu.location.BDLocation;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galrizo.fourservice.appengine.NetworkConnectThread;
import com.galrizo.fourservice.bean.AlarmInfoBean;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.CarFeeBean;
import com.galrizo.fourservice.bean.FSInfoDetailBean;
import com.galrizo.fourservice.bean.FenceBean;
import com.galrizo.fourservice.bean.GPSINFO;
import com.galrizo.fourservice.bean.MaintanRuleDetailBean;
import com.galrizo.fourservice.bean.OBDSysBean;
import com.galrizo.fourservice.bean.OBDSysResponseBean;
import com.galrizo.fourservice.bean.OBDbean;
import com.galrizo.fourservice.bean.OilRankDetalBean;
import com.galrizo.fourservice.bean.UserInfo;
import com.galrizo.fourservice.bean.UserProfile;
import com.galrizo.fourservice.bean.VehicleInfo;
import com.galrizo.fourservice.tools.NetRequestTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//系统模型，系统的一些对象在这里
public class SysModel {
    public static int width = 0;

    public static int height = 0;

    public static Activity currentActivity = null;

    public static DisplayMetrics dm = null;

    public static int timeOut = 30000;

    public static boolean i_scan_sms = true;

    public static long newVerCode = -1;

    public static String serverVersionName = null;

    public static String currentProvinceName = null;

    public static String currentCity = null;

    public static String currentSelectCity = null;

    public static String selectProVince = null;

    public static BDLocation bdLoaction = null;

    public static String currentMapCenterCity = null;

    public static Map<String, String> weatherExponent = null;

    public static String serverCenterPhone = null;

    public static String retrievePwdOrder = null;

    public static String retrievePwdPhoneNo = null;

    public static int welcomeWaitTime = 0;

    public static boolean iBackServiceStart = false;

    public static boolean debug = false;

    public static int usingViolation = 0;

    public static String violationUserName = null;

    public static String violationPwd = null;

    public static boolean iSaveServerPwd = false;

    public static int maxGetLocateNum = 4;

    public static boolean iQuitMobileMap = false;

    public static String servicePhone = null;

    public static int carRefreshIntervale = 0;

    //上一个位置
    public static GeoPoint lastPosition = null;

    public static int currentSelectGroup = 0;

    public static int currentSelectGroupCarPosition = 0;

    /**
     * -1 is the start value here and after initSysInfo, while the other selection indexes start at
     * 0.
     */
    public static int selectGroupPosition = -1;

    public static int tabPoisition = 0;

    public static boolean isMockMode = false;

    /**
     * initSysInfo does not clear this, so a SharedPreferences handle that has been set survives a
     * reset.
     */
    public static SharedPreferences share;

    public static HashMap<String, String> unitid_plate = null;

    /**
     * This is the only non-static field, so each SysModel instance holds its own value and
     * initSysInfo never touches it.
     */
    public String TcpCommad;

    /**
     * Creates the map on the first call, and again after initSysInfo has set it to null. Later
     * calls return that same instance, so entries added by one caller are seen by all.
     */
    public static HashMap<String, String> getUnitid_plate() {
        if (unitid_plate == null) {
            unitid_plate = new HashMap<String, String>();
        }
        return unitid_plate;
    }

    /**
     * The field is protected, so code outside this package, apart from subclasses, has to reach
     * the list through getCarList, which never returns null.
     */
    protected static ArrayList<Car> SYS_CAR_LIST = null;

    // 当前选中的车辆
    public static Car selectCar = null;

    // 手机当前位置
    public static GeoPoint Sys_Phone_Location = null;

    // 系统用户ID
    public static String userId;

    // 系统用户名
    public static String loginUserName;

    public static UserProfile sysUserProfile = null;

    /**
     * This flag is separate from MapConst.isWebSocketOnline, and initSysInfo resets only this one.
     */
    public static boolean WEBSOCKETISCONNECTIONET = false;

    // 当前的连接
    public static NetworkConnectThread currentConnectionThread = null;

    public static ArrayList<Car> getCarList() {
        if (SYS_CAR_LIST == null) {
            SYS_CAR_LIST = new ArrayList<Car>();
        }
        return SYS_CAR_LIST;
    }

    public static boolean iExperience = false;

    public static ArrayList<NetworkConnectThread> connectArrayList = null;

    /**
     * Creates the pool of connection threads empty on the first call and returns the same list
     * after that, until initSysInfo sets it back to null.
     */
    public static ArrayList<NetworkConnectThread> getConnectionPool() {
        if (connectArrayList == null) {
            connectArrayList = new ArrayList<NetworkConnectThread>();
        }
        return connectArrayList;
    }

    public static UserInfo USERINFO = null;

    public static VehicleInfo VEHICLEINFO = null;

    public static GPSINFO LASTGPSINFO = null;

    public static int mapType = 1;

    public static int NEWS_LIST_CURRENT_PAGE = 0;

    public static int NEWS_LIST_TOTAL_PAGE = 0;

    public static FSInfoDetailBean FS_INFO = null;

    public static int OBD_LIST_CURRENT_PAGE = 0;

    public static int OBD_LIST_TOTAL_PAGE = 0;

    public static HashMap<Long, Boolean> COMFIRMED_OBD_CONTENT = null;

    public static boolean COMFIRMED_MAINTAN = false;

    // 维护规则
    public static MaintanRuleDetailBean SYS_MAINTAIN_RULE = null;

    /**
     * Follows the same lazy pattern: the first call after startup or after initSysInfo creates an
     * empty Long-to-Boolean map.
     */
    public static HashMap<Long, Boolean> get_COMFIRMED_OBD_CONTENT() {
        if (COMFIRMED_OBD_CONTENT == null) {
            COMFIRMED_OBD_CONTENT = new HashMap<Long, Boolean>();
        }

        return COMFIRMED_OBD_CONTENT;
    }

    // OBD返回的数据包
    public static OBDSysResponseBean oBDSysResponseBean = null;

    /**
     * Opens the private preferences file named by SysConst.PREFENCE_SAVE and uses the car type id
     * of USERINFO's vehicle as the key, so the context and USERINFO must both be non-null or the
     * call throws a NullPointerException. If a string is stored, it is parsed and only the first
     * element is kept. If nothing is stored, the empty response from generateMockData is used.
     * Either result is also cached in oBDSysResponseBean before it is returned.
     */
    public static OBDSysResponseBean getOBDSysResoponseBean(Context context) {
        SharedPreferences shareValue = context.getSharedPreferences(SysConst.PREFENCE_SAVE, Context.MODE_PRIVATE);
        String result = shareValue.getString(USERINFO.getVehicle().getCarTypeId(), null);
        if (result != null) {
            // The parser's result must hold at least one element for get(0) to succeed, and that
            // element must be an OBDSysResponseBean for the cast to succeed.
            SysModel.oBDSysResponseBean = (OBDSysResponseBean) NetRequestTools.parseOBDSystemResuly(result).get(0);
        } else {
            SysModel.oBDSysResponseBean = generateMockData();
        }
        return SysModel.oBDSysResponseBean;
    }

    /**
     * Builds a response that carries a new, empty OBDSysBean list, so despite the name it contains
     * no sample entries.
     */
    public static OBDSysResponseBean generateMockData() {
        OBDSysResponseBean oBDSysResponseBean = new OBDSysResponseBean();
        List<OBDSysBean> obdbeans = new ArrayList<OBDSysBean>();
        oBDSysResponseBean.setData(obdbeans);
        return oBDSysResponseBean;
    }

    /** 表示是否需要自动登录,也表示了自动登陆的状态 */
    public static boolean ISNEEDAUTO = false;

    public static boolean IFINTENTTONOTIFICATION = false;

    public static OilRankDetalBean myOilRankDetalBean = null;

    public static boolean oilRankIsShowning = false;

    public static int OUTSIDETYPE = 0;

    public static String NOTIFICATION_INFO = null;

    public static String NOTIFICATION_TITLE = null;

    public static CarFeeBean feeDayBean = null;

    public static CarFeeBean feeMonthBean = null;

    public static ArrayList<AlarmInfoBean> alarmInfoList = null;

    public static CarFeeBean totalFeeBean = null;

    public static String buyUrl = null;

    public static FenceBean fenceBean = null;

    public static boolean isFenceOn = false;

    public static boolean isTG50S = false;

    public static OBDbean sys_obdbean = null;

    public static String oilType = null;

    public static float oilPrice = 0;

    //首页的随机弹框是否弹框过了
    public static boolean isRandPopShowed = false;

    public static String prompting;

    /**
     * Returns almost every static field to its declared default, for example -1 for newVerCode and
     * selectGroupPosition, 4 for maxGetLocateNum and 1 for mapType. width, height, dm, timeOut,
     * share, buyUrl and prompting keep their values, as does the instance field TcpCommad. A newly
     * added static field is cleared only if it is also added to this list.
     */
    public static void initSysInfo() {
        currentActivity = null;
        loginUserName = null;
        userId = null;
        i_scan_sms = true;
        newVerCode = -1;
        serverVersionName = null;
        currentProvinceName = null;
        currentCity = null;
        currentSelectCity = null;
        selectProVince = null;
        bdLoaction = null;
        currentMapCenterCity = null;
        weatherExponent = null;

        serverCenterPhone = null;
        retrievePwdOrder = null;
        retrievePwdPhoneNo = null;
        welcomeWaitTime = 0;
        iBackServiceStart = false;
        debug = false;
        usingViolation = 0;
        violationUserName = null;
        violationPwd = null;
        iSaveServerPwd = false;
        maxGetLocateNum = 4;
        iQuitMobileMap = false;
        servicePhone = null;
        carRefreshIntervale = 0;

        lastPosition = null;
        currentSelectGroup = 0;
        currentSelectGroupCarPosition = 0;
        selectGroupPosition = -1;
        tabPoisition = 0;
        isMockMode = false;

        // Setting the lazily created collections to null means the next call to their getter
        // builds a fresh, empty one. Any reference a caller still holds keeps pointing at the old
        // collection and its contents.
        unitid_plate = null;
        selectCar = null;
        Sys_Phone_Location = null;
        sysUserProfile = null;
        WEBSOCKETISCONNECTIONET = false;
        currentConnectionThread = null;
        SYS_CAR_LIST = null;
        iExperience = false;
        // Dropping the pool reference only discards the list; it does not stop or close any thread
        // that was in it.
        connectArrayList = null;
        USERINFO = null;
        VEHICLEINFO = null;
        LASTGPSINFO = null;
        mapType = 1;
        NEWS_LIST_CURRENT_PAGE = 0;
        NEWS_LIST_TOTAL_PAGE = 0;
        FS_INFO = null;
        OBD_LIST_CURRENT_PAGE = 0;
        OBD_LIST_TOTAL_PAGE = 0;
        COMFIRMED_OBD_CONTENT = null;
        COMFIRMED_MAINTAN = false;
        SYS_MAINTAIN_RULE = null;
        oBDSysResponseBean = null;
        sys_obdbean = null;
        ISNEEDAUTO = false;
        IFINTENTTONOTIFICATION = false;
        myOilRankDetalBean = null;
        oilRankIsShowning = false;
        OUTSIDETYPE = 0;

        NOTIFICATION_INFO = null;
        NOTIFICATION_TITLE = null;
        feeDayBean = null;
        feeMonthBean = null;
        alarmInfoList = null;
        totalFeeBean = null;
        fenceBean = null;
        isFenceOn = false;
        isTG50S = false;
        oilType = null;
        oilPrice = 0;
        isRandPopShowed = false;
    }

}
