/*
 * An Android map screen that shows one vehicle either live, from a position polled every 30
 * seconds with a refresh countdown and an optional circular geofence, or as a replay of its GPS
 * history fetched from the server 150 points a page. Background threads (the poller, the
 * surveillance countdown threads and the playback thread) post numbered messages to mHandler
 * rather than drawing, and the handler drops any message whose sender id no longer matches hisID,
 * carThreadID or groupThreadID or whose loop no longer matches thread_chooser. History pages are
 * parsed in getCheanCarHistroyStepResultArrive into cach, keyed by page number, while cachInter
 * tracks which pages are already requested. The page being played is copied into pointArr.
 * Switching between live and history goes through hisRealModeSwitcher, which stops running threads
 * through stopAllThread, clears overlays and starts the other mode.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.CarHistoryPostionOverlay;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.CarLocationOverlay;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.CarNavDirectionOverlay;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.CustomOverlayItem;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.CustomePopOverlay;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.NewWholeLineOverLay;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.TapMapAdrrInfoOverlay;
import com.galrizo.fourservice.appengine.NetworkConnectThread;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.MapConst;
import com.galrizo.fourservice.appengine.sys.MapModel;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.FenceBean;
import com.galrizo.fourservice.bean.GPSINFO;
import com.galrizo.fourservice.bean.GPSPage;
import com.galrizo.fourservice.inf.IBgConnection;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.receiver.ScreenReceiver;
import com.galrizo.fourservice.tools.ActivityAnimator;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.SharePrefenceTool;
import com.galrizo.fourservice.view.OnChangedListener;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.SlipButton;
import com.galrizo.fourservice.view.ToastManager;
import com.galrizo.fourservice.view.pathbutton.Specialmenu;
import com.galrizo.fourservice.view.pathbutton.SpecialmenuCallBack;
import com.galrizo.fourservice.view.pathbutton.SpecialmenuModel;
import com.galrizo.fourservice.view.timer.CustomDateAndTimeDialog;
import com.galrizo.fourservice.view.timer.DateSlider;
import com.galrizo.fourservice.view.timer.DateTimeSlider;
import com.galrizo.fourservice.websocket.WebSocketClient;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network results through IConnection and IBgConnection, most of them as empty stubs.
 * Receives the three-entry corner menu's actions through SpecialmenuCallBack.
 */
public class MobileMapActivity extends BaseActivity implements
		View.OnClickListener, IConnection, SpecialmenuCallBack ,IBgConnection{
	
	private Button zoomUp, zoomDown, play, back, avance, layer;
	private View hPlayerCtl;
	private SeekBar hProgress;
	/**
	 * Id of the current HisCarPlayThread. Playback messages whose arg2 differs from it are
	 * dropped. It is set to -1000 to invalidate every queued playback message at once.
	 */
	public int hisID;
	
	private MapController mMapCtrl;
	private TextView freshText, freshpositionText, histroyBtn, selectCarText;
	/**
	 * Latest position drawn in one-car live mode, returned by getStartPoint.
	 */
	public GeoPoint startPoint;
	/**
	 * targetpage is the page the user waits for, and a response for that page is displayed.
	 * currentshowPage is the page now loaded into pointArr.
	 */
	public int targetpage = 0;
	public int currentshowPage = 1;

	/**
	 * True while the connection warning dialog is open. Reconnection messages are ignored during
	 * that time.
	 */
	public boolean isShowingBuilder = false;
	/**
	 * Set in onPause when ScreenReceiver.wasScreenOn is set, so onWindowFocusChanged restarts live
	 * monitoring when focus returns.
	 */
	public boolean needResume = false; 

	/**
	 * 图层前景底部工具条
	 */
	private View jumpCtrl;

	/**
	 * 1 means history replay and 3 means one-car live. Any other value keys live fixes by unit
	 * number in generateCheanRealData1.
	 */
	public int type;
	private CarHistoryPostionOverlay mCarOverlay;
	/**
	 * Reconnection messages are acted on only when their obj equals this value.
	 */
	long tcpClientTime;

	/**
	 * Points of the page currently being played, taken from cach. Indexes carried in playback
	 * messages refer to this array.
	 */
	public GPSINFO[] pointArr;

	/**
	 * Live fixes. In type 3 the key "1" holds the previous fix and "2" the latest; other types key
	 * fixes by unit number.
	 */
	public ConcurrentHashMap<String, GPSINFO> pointArr_real;

	GroupCarSurVeilleThread groupCarSur;
	HisCarPlayThread hisCarPlay;
	OneCarSurVeilleThread oneCarSur;
	public TextView realSurvBtn;

	/**
	 * Paging data (page size and page count) of the last response for targetpage. Seek positions
	 * and progress values are converted with its page size.
	 */
	public GPSPage car_current_page;
	boolean carHisIswaitting = false;
	WebSocketClient client;
	/**
	 * Volatile because the poller thread compares this field with itself on every loop, so
	 * assigning a new TcpClient from the main thread ends the old poller at its next check.
	 */
	volatile TcpClient tcpConnectionThread;
	/**
	 * Message codes for mHandler's switch. Each must stay distinct because one handler dispatches
	 * on all of them.
	 */
	public static final int HANDLE_CONNECTION_FREF = 10010;
	public static final int HANDLE_HISTORY_HEAD = 1001;
	public static final int HANDLE_HISTORY_DRAWPATH = 1002;
	public static final int HANDLE_HISTORY_DRAWEND = 1003;
	public static final int HANDLE_REFRESH_REAL_GROUP_DATA = 1004;
	public static final int HANDLE_REAL_REFRSH_REST = 1005;
	public static final int HANDLE_REFRESH_REAL_ONECAR_DATA = 1006;
	public static final int HANDLE_STOP_ALL_THREAD = 1007;
	public static final int HANLE_SHOW_PROGRESS = 1008;
	public static final int HANDLE_TCP_ON_STRING_MESSAGE = 1009;
	public static final int HANDLE_TCP_ON_BYTE_MESSAGE = 1010;
	public static final int HANDLE_TCP_ON_CONNECTION = 1011;
	public static final int HANDLE_TCP_ON_DISCONNECT = 1012;
	public static final int HANDLE_TCP_INIT = 1013;
	public static final int HANDLE_CONNECTION_RECOONECTION = 1014;
	public static final int HANLE_SEEK_PROGRESS = 1020;
	public static final int HANDLE_NEW_WHOLE_OVERLAY = 1021;
	public static final int HANLE_PLAY_CONTROL = 1022;
	public static final int HANLE_CLOSE_PROGRESS = 1023;
	protected static final int SHOW_OFFLINE_MAP_HINT_DIALOG = 1024;
	// 预加载某一页的历史数据
	private static final int HISTORY_SHOW_FIRST_PAGE = 1025;
	// 预加载请求超时后的检查
	private static final int HISTORY_NEW_WAIT_COMMANDE_BACK = 1026;
	private static final int HANDLE_ZOOM = 1027;
	private static final int HANLE_BACK_TO_TOP = 1028;

	/**
	 * Formats only up to the hour, so callers append ":mm" themselves.
	 */
	public static SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd HH");

	/**
	 * Values of thread_chooser. Each background loop runs only while thread_chooser holds its own
	 * value, so any other value, such as the -1000 set by quitRealSur, ends it at its next check.
	 */
	public static final int THREAD_REAL_GROUP_RUNNING = 1;
	public static final int THREAD_REAL_CAR_RUNNING = 2;
	public static final int THREAD_HIS_CAR_RUNNING = 3;
	// 当前地图模式：1 实时，2 历史轨迹
	public static int map_His_Real_Mode = 1;
	public static final int map_Real_Mode = 1;
	public static final int map_His_Mode = 2;

	/**
	 * Static flag set to false whenever this screen is left by starting another activity. onStop
	 * then clears the page caches and cancels pooled requests.
	 */
	public static boolean quitSansIntent = true;

	/**
	 * Ids of the current group and one-car surveillance threads. Countdown and refresh messages
	 * from any other thread id are ignored, and -1 or -1000 invalidates all of them.
	 */
	public int groupThreadID;
	public static int carThreadID;
	int tcpClientThread = -1;
	private MKSearch mkSearch = null;
	private CustomOverlayItem overlayitem;
	private CustomePopOverlay popOverlay;
	/**
	 * 由长按得到的地址解析插入的标注图标
	 */
	private TapMapAdrrInfoOverlay mapTapOverlay;
	/**
	 * 车辆位置
	 */
	CarNavDirectionOverlay onecar;

	CarLocationOverlay carLocationOverlays;
	CarLocationOverlay oneCarLocationOverlays;

	// 查询结果轨迹
	NewWholeLineOverLay w;

	/**
	 * Values of play_state, switched by SwichtPlayerBtn and the playback messages.
	 */
	public static final int HISTORY_RUNNING_NEW = 4;

	public static final int HISTORY_STOP_NEW = 5;

	public static final int HISTORY_END_NEW = 6;

	/**
	 * Passed as the mode of showCarHisLocation to start the page at its first point and recentre
	 * the map. Any other mode is a point index inside the page.
	 */
	public static final int PLAY_HIS_FROM_BEGIN = -1;
	public int play_state = 1;
	/**
	 * Index in pointArr where playback resumes. The draw handler keeps it one past the last drawn
	 * point, and HisCarPlayThread uses it only when it is non-zero.
	 */
	public int play_memory_position = PLAY_HIS_FROM_BEGIN;
	String taskSelectHead = "?";

	/**
	 * True while the progress dialog for a requested page is showing. Seeks to other pages are
	 * ignored while it is set.
	 */
	boolean imWaitingfor = false;
	int hisPosistion;
	/**
	 * Chosen start and end times as "yyyy-MM-dd HH:mm". beginDate and endDate are the query bounds
	 * actually sent, with ":00" seconds appended.
	 */
	private String startTime;
	int seek;
	private String endTime;
	CustomDateAndTimeDialog.Builder builder;
	DateTimeSlider dateTimeChoser;
	boolean isStartTime;
	String beginDate;
	String endDate;

	public int fencemode;
	public String focusePlate;
	/**
	 * Longest allowed query span in whole days, read from resources with 3 as the fallback.
	 */
	int intervaleofday;

	/**
	 * How many points playback advances per frame. The advance and back buttons keep it between 1
	 * and 20.
	 */
	int pointInterval = 3;
	/**
	 * Zoom level at or below which the zoom-out button is disabled.
	 */
	int zoomoutmax = 3;

	public boolean isOneCarMode = false;

	GraphicsOverlay graphicsOverlay;
	public String command;

	Drawable car_real_show;
	Bitmap rotatedBMP;

	private List<Overlay> mapOverlays;
	boolean isIpressedIn;
	boolean isIpressedout;
	public boolean isfirst = true;
	public MapView mapView;
	CheckBox fenceCheckBox;

	Dialog fenceDialog;
	private Dialog offlineDialog;
	/**
	 * Page number mapped to the parsed points of that page, filled by
	 * getCheanCarHistroyStepResultArrive and read for playback and for drawing the whole track.
	 */
	ConcurrentHashMap<Integer, GPSINFO[]> cach = new ConcurrentHashMap<Integer, GPSINFO[]>();
	/**
	 * Pages requested (true) or found still missing at their timeout check (false), which may be
	 * requested again.
	 */
	HashMap<Integer, Boolean> cachInter = new HashMap<Integer, Boolean>();
	/**
	 * Soft references to the page two before the one just displayed, written when a target page
	 * arrives.
	 */
	HashMap<Integer, SoftReference<GPSINFO[]>> cach1 = new HashMap<Integer, SoftReference<GPSINFO[]>>();

	/**
	 * Live countdown length in seconds, taken from preferences and forced to 5 if it falls outside
	 * 1 to 36000.
	 */
	public int refreshInterVale = 10;
	/**
	 * Milliseconds between playback frames.
	 */
	public int histroryIntervale = 1500;

	public int thread_chooser = 1;
	/**
	 * Reconnection attempts made so far. After six, the warning dialog replaces further attempts.
	 */
	public int reconnectioTimes;

	NetworkConnectThread networkConnectThread;
	BroadcastReceiver mReceiver;
	String classname;

	/**
	 * Set when the finger leaves the seek bar. The delayed seek message acts only if this flag is
	 * still set, and a new drag clears it.
	 */
	boolean mFromTouch;
	long mLastSeekEventTime;

	double count = 0.0001;

	/**
	 * Calendar used as the starting time of the date slider and for the default start and end
	 * times.
	 */
	final Calendar c = Calendar.getInstance(Locale.CHINA);
	/**
	 * Rounds the picked minute down to a multiple of DateTimeSlider.MINUTEINTERVAL through integer
	 * division. For example, minute 37 with an interval of 10 gives 37 / 10 = 3, times 10 = 30.
	 */
	private DateSlider.OnDateSetListener mDateTimeSetListener = new DateSlider.OnDateSetListener() {
		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			int minute = (selectedDate.get(Calendar.MINUTE) / DateTimeSlider.MINUTEINTERVAL);
			minute = minute * DateTimeSlider.MINUTEINTERVAL;

			if (isStartTime) {

				startTime = ss.format(new Date(selectedDate.getTimeInMillis()))
						+ ":" + minute;
				// A zero minute formats as ":0", so it is padded to ":00" to keep the "HH:mm"
				// shape that ":00" is later appended to.
				if (startTime.endsWith(":0")) {
					startTime += "0";
				}
				builder.setFromText(startTime);

			} else {
				endTime = ss.format(new Date(selectedDate.getTimeInMillis()))
						+ ":" + minute;
				if (endTime.endsWith(":0")) {
					endTime += "0";
				}
				builder.setToText(endTime);
			}

		}
	};
	/**
	 * Created on the thread that builds the activity, so every case below runs there and may touch
	 * views. Worker threads communicate only by posting to it.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Draws the car at pointArr[arg1]. arg2 carries the sender thread id and obj carries
			// the 1-based page number the point belongs to.
			case HANDLE_HISTORY_DRAWPATH: {
				// 判断当前的线程(历史或实时转换)，清除可能已经加入到队列中的
				if (!(thread_chooser == THREAD_HIS_CAR_RUNNING && msg.arg2 == hisID)) {
					removeMessages(HISTORY_RUNNING_NEW);
					break;
				}
				// Clamps an index past the end to the last point. For example, arg1 152 on a
				// 150-point page becomes 149.
				if (msg.arg1 >= pointArr.length - 1) {
					msg.arg1 = pointArr.length - 1;
				}

				GPSINFO gpsinf = null;
				// pointArr can be null after a mode switch clears it, and the resulting exception
				// just drops the frame.
				try {
					gpsinf = pointArr[msg.arg1];
				} catch (Exception e) {
					break;
				}
				GeoPoint gp1 = gpsinf.getBaiduGeoPoint();

				StringBuilder sb = new StringBuilder();
				sb.append(" 速度:" + gpsinf.getSpeed() + "公里/小时");
				sb.append(" " + gpsinf.getStateText());
				sb.append(" 时间：" + gpsinf.getGpsTime());

				mCarOverlay.removeAll();

				freshText.setText(sb.toString().replace("null", ""));
				BitmapDrawable dt = CommonTool.getCarDirectionBitMap(
						MobileMapActivity.this, gpsinf);

				overlayitem = new CustomOverlayItem(MobileMapActivity.this, dt, gp1, "您的爱车",
						sb.toString().replace("null", ""));
				overlayitem.setAnchor(1);
				mCarOverlay.addItem(overlayitem);

				// Adds the whole-track overlay once. The car overlay is then removed and re-added
				// so it is last in the list and drawn above the track.
				if ((!mapView.getOverlays().contains(w))) {
					mapView.getOverlays().add(w);
					System.gc();
				}
				mapView.getOverlays().remove(mCarOverlay);
				// 保证车辆图层始终位于最上层
				if (!mapView.getOverlays().contains(mCarOverlay)) {
					mapView.getOverlays().add(mCarOverlay);
				}

				mapView.refresh();
				MapController myMC = mapView.getController();
				myMC.animateTo(gp1);

				// Converts the page-local index into an absolute position. For example, index 20
				// on page 3 with a page size of 150 gives 20 + 2 × 150 = 320.
				hProgress.setProgress(msg.arg1
						+ (((Integer) msg.obj) - 1)
						* car_current_page.getPageSize());
				play_state = HISTORY_RUNNING_NEW;
				// One past the drawn point, so a pause followed by play resumes after the point
				// already shown.
				play_memory_position = msg.arg1 + 1;
				// 播放到本页最后一个点时加载下一页
				if (msg.arg1 == pointArr.length - 1
						&& currentshowPage < car_current_page
								.getPageCount()
						&& (((Integer) msg.obj) + 1 != targetpage)) {
					getCarHistroyStep(((Integer) msg.obj) + 1,
							PLAY_HIS_FROM_BEGIN, ((Integer) msg.obj) + 1);
				}
				break;
			}
			// Shows the page's last point, resets progress and stops all threads. play_state
			// becomes HISTORY_END_NEW, so the next press of play reloads from page 1.
			case HANDLE_HISTORY_DRAWEND: {
				if (!(thread_chooser == THREAD_HIS_CAR_RUNNING && msg.arg2 == hisID))
					break;

				StringBuilder sbservice = new StringBuilder();
				GPSINFO gpsinfservice = pointArr[pointArr.length - 1];
				sbservice.append(" 速度" + gpsinfservice.getSpeed() + "公里/小时");
				sbservice.append(" " + gpsinfservice.getStateText());
				sbservice.append(" 时间：" + gpsinfservice.getGpsTime());

				mapView.getOverlays().remove(mCarOverlay);
				mCarOverlay.removeAll();
				BitmapDrawable dtservice = CommonTool
						.getCarDirectionBitMap(MobileMapActivity.this,
								gpsinfservice);
				overlayitem = new CustomOverlayItem(MobileMapActivity.this, dtservice,
						gpsinfservice.getBaiduGeoPoint(), "您的爱车",
						sbservice.toString().replace("null", "") + " ");

				overlayitem.setAnchor(1);
				mCarOverlay.addItem(overlayitem);
				if (!mapView.getOverlays().contains(mCarOverlay)) {
					mapView.getOverlays().add(mCarOverlay);
				}

				mapView.refresh();
				hProgress.setProgress(0);
				ToastManager.showToastInLong(MobileMapActivity.this, "播放完毕.");
				stopAllThread();
				play_state = HISTORY_END_NEW;
				play_memory_position = 0;
				break;
			}
			// arg1 is the number of seconds left, and the text shows arg1 - 1. History mode and
			// messages from stale threads are ignored.
			case HANDLE_REAL_REFRSH_REST:
				if (type == 1) {
					break;
				}
				if (msg.arg2 != groupThreadID && msg.arg2 != carThreadID)
					break;

				int t = msg.arg1 - 1;
				try {
					freshText.setText("刷新时间:" + t + "秒");

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HANDLE_REFRESH_REAL_ONECAR_DATA:
				// Only the current one-car thread may update the marker, and only while one-car
				// monitoring is selected.
				if (thread_chooser != THREAD_REAL_CAR_RUNNING || msg.arg2 != carThreadID) {
					break;
				}
				// arg1 is the number of earlier refreshes. 0 creates the marker from slot "1" and
				// centres on it, in place of the marker of an earlier surveillance thread; later
				// messages show slot "2", the latest fix.
				if (msg.arg1 == 0) {
					try {
						GeoPoint firstPoint = pointArr_real.get("1")
								.getBaiduGeoPoint();
						startPoint = firstPoint;
						GPSINFO gpsInfo = pointArr_real.get("1");

						Drawable msg1Drawable = CommonTool
								.getCarDirectionBitMap(MobileMapActivity.this,
										gpsInfo);
						// The old marker overlay is removed and replaced with a fresh one on each
						// refresh, so exactly one live marker stays on the map.
						mapView.getOverlays().remove(oneCarLocationOverlays);
						oneCarLocationOverlays = new CarLocationOverlay(
								car_real_show, MobileMapActivity.this,
								mapView, popOverlay, mapTapOverlay);
						overlayitem = new CustomOverlayItem(MobileMapActivity.this,
								msg1Drawable, firstPoint,
								SysModel.USERINFO.getVehicle()
										.getPlateNumber(), "开始监控:"
										+ gpsInfo.toRealOneCarString());
						overlayitem.setAnchor(1);

						mapOverlays.add(oneCarLocationOverlays);
						oneCarLocationOverlays.addItem(overlayitem);

						// 通过map controller来控制地图上某一事件的展示
						mapView.getController().animateTo(startPoint);
						mapView.refresh();

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}

				try {
					startPoint = pointArr_real.get("2")
							.getBaiduGeoPoint();
					GPSINFO gpsInfo = pointArr_real.get("2");

					freshpositionText.setText("最新记录:"
							+ gpsInfo.toRealOneCarString());
					Drawable msg2Drawable = CommonTool
							.getCarDirectionBitMap(MobileMapActivity.this,
									gpsInfo);
					overlayitem = new CustomOverlayItem(MobileMapActivity.this, msg2Drawable,
							startPoint, SysModel.USERINFO.getVehicle()
									.getPlateNumber(), "开始监控:"
									+ gpsInfo.toRealOneCarString());
					overlayitem.setAnchor(1);

					mapView.getOverlays().remove(oneCarLocationOverlays);
					oneCarLocationOverlays = new CarLocationOverlay(
							car_real_show, MobileMapActivity.this, mapView, popOverlay,
							mapTapOverlay);
					mapOverlays.add(oneCarLocationOverlays);
					oneCarLocationOverlays.removeAll();
					oneCarLocationOverlays.addItem(overlayitem);

					// 通过map controller来控制地图上某一事件的展示
					MapController myMC1 = mapView.getController();
					myMC1.animateTo(gpsInfo.getBaiduGeoPoint());
					mapView.refresh();

				} catch (Exception e2) {
					e2.printStackTrace();
				}

				break;
			case HANDLE_STOP_ALL_THREAD:
				stopAllThread();
				break;
			case HANLE_SHOW_PROGRESS:
				ProgressManager.showProgress(MobileMapActivity.this, "正在请求数据,请等待!");
				// Marks that the user is waiting, so getCheanHistoryStepCommand does not open a
				// second progress dialog and seeks to other pages are held off.
				imWaitingfor = true;
				break;
			case HANDLE_TCP_ON_CONNECTION:
				try {
					refreshBar(true, true, "正在获取数据");
					client.send(command);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case HANDLE_TCP_INIT:
				refreshBar(true, true, "正在初始化连接");
				break;
			// Ignored unless the message carries the current tcpClientTime, and also while the
			// warning dialog is open, in history mode, after leaving the map, or while the
			// websocket is online. Attempt 0 adds a toast, attempts 0 to 5 restart the poller, and
			// from the sixth on the warning dialog is shown instead.
			case HANDLE_CONNECTION_RECOONECTION:
				if (tcpClientTime != (Long) msg.obj) {
					break;
				}

				if (isShowingBuilder || type == 1
						|| SysModel.iQuitMobileMap || MapConst.isWebSocketOnline) {
					break;
				}
				if (reconnectioTimes == 0) {
					ToastManager.showToastInShort(MobileMapActivity.this,
							"连接中断，正在重连");
					freshText.setText("连接断开，正在尝试重连");
					showCarRealLocation();
					reconnectioTimes++;
				} else if (reconnectioTimes < 6) {
					freshText.setText("连接断开,正在尝试重连");
					showCarRealLocation();
					reconnectioTimes++;
				} else {
					try {
						dataConnectionWarning();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case HANLE_SEEK_PROGRESS:
				if (mFromTouch) {
					refreshfromseek(seek);
				}
				break;
			// In history mode, builds the track overlay from every cached page if it is not on the
			// map yet, and otherwise redraws the existing one from the current cache.
			case HANDLE_NEW_WHOLE_OVERLAY:
				// 刷写轨迹
				if (type == 1) {
					if (!mapView.getOverlays().contains(w)) {
						w = new NewWholeLineOverLay(mapView, cach);
						w.drawLine();
						System.gc();
					} else {
						w.drawLine(cach);
						System.gc();
					}

				}
				break;
			case HANLE_PLAY_CONTROL:
				playerCtr(msg.arg1);

				break;
			case HANLE_CLOSE_PROGRESS:
				ProgressManager.closeProgress();
				break;
			case SHOW_OFFLINE_MAP_HINT_DIALOG:
				showOfflineMapHintDialog();
				break;
			// Prefetch request. Target -1000 never matches a page, so the page is only fetched and
			// never displayed from here.
			case HISTORY_SHOW_FIRST_PAGE:

				getCarHistroyStep(msg.arg1, PLAY_HIS_FROM_BEGIN, -1000);
				cachInter.put((Integer) msg.arg1, true);
				break;

			// Timeout check posted with each prefetch. A page still missing is marked false so
			// needSendCoomand allows a resend, and it is re-requested at once if the user is
			// waiting for it.
			case HISTORY_NEW_WAIT_COMMANDE_BACK:
				if (!cach.containsKey(msg.arg1)) {
					cachInter.put((Integer) msg.arg1, false);
				}

				if (targetpage == msg.arg1 && imWaitingfor) {
					getCarHistroyStep(targetpage, PLAY_HIS_FROM_BEGIN, targetpage);
				}
				break;
			// Posted 400 ms after a zoom so the new level is read. After recomputing both buttons,
			// it re-enables the button opposite the one pressed: arg1 2 comes from zoomIn and
			// enables zoom-out, and arg1 1 enables zoom-in.
			case HANDLE_ZOOM:
				try {
					zoomStateControl();
					if (msg.arg1 == 2) {
						zoomDown.setEnabled(true);
						zoomDown.setFocusable(true);
						zoomDown.setBackgroundResource(R.xml.state_zoom_down);

					} else if (msg.arg1 == 1) {
						zoomUp.setEnabled(true);
						zoomUp.setFocusable(true);
						zoomUp.setBackgroundResource(R.xml.state_zoom_up);
					}

				} catch (Exception e) {
				}

				break;
			// Returns to the main screen on its first tab. Clearing quitSansIntent lets onStop
			// release the caches.
			case HANLE_BACK_TO_TOP:
				Intent i1 = new Intent();
				SysModel.tabPoisition = 0;
				i1.setClass(MobileMapActivity.this, MainActivity.class);
				i1.putExtra("isExpandle", true);
				startActivity(i1);
				quitSansIntent = false;
				finish();
				break;
			case HANDLE_CONNECTION_FREF:
				refreshBar(true, true, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * seek is an absolute point index over all pages of the server's page size. With 150 points a
	 * page, seek 320 is page 320 / 150 + 1 = 3 at offset 320 % 150 = 20.
	 * The current page replays from the offset at once. Another page plays only when it is already
	 * in cach; otherwise the user is told it is still loading.
	 */
	public void refreshfromseek(int seek) {
		// -1 means no seek position was recorded.
		if (seek != -1) {
			int t = seek;
			if (car_current_page == null || pointArr == null) {
				ToastManager.showToastInLong(MobileMapActivity.this,
						"对不起,未能获取到有效数据数据!");
				return;
			}
			int page = t / car_current_page.getPageSize() + 1;
			// Seek inside the current page. Playback restarts from the offset, and setting hisID
			// to -1000 first drops frames still queued from the old thread.
			if (page == currentshowPage) {
				stopAllThread();
				hisID = -1000;
				if (hisCarPlay != null) {
					try {
						hisCarPlay.interrupt();
					} catch (Exception e) {
					}

				}

				showCarHisLocation(t % car_current_page.getPageSize());
				return;
			}

			// While a page is being fetched for the user, seeks to other pages are ignored rather
			// than queued.
			if (imWaitingfor)
				return;
			if (!cach.containsKey(page)) {
				ToastManager.showToastInShort(MobileMapActivity.this,
						"正在在加载数据！");
				return;
			} else {
				stopAllThread();
				hisID = -1000;
				if (hisCarPlay != null) {
					try {
						hisCarPlay.interrupt();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The page is already cached, so a target equal to it makes getCarHistroyStep
				// switch pages and play from the offset immediately.
				getCarHistroyStep(page, t % car_current_page.getPageSize(), page);
			}
		}

	}

	/**
	 * Builds the hint dialog only when none is showing. The confirm button dismisses it and nulls
	 * the field, so the next call builds a fresh one.
	 */
	private void showOfflineMapHintDialog() {
		if (offlineDialog == null || !offlineDialog.isShowing()) {
			offlineDialog = new Dialog(MobileMapActivity.this,
					R.style.dialogStyle);
			offlineDialog.setContentView(R.layout.offline_map_hint_layout);
			View confirmButn = offlineDialog.findViewById(R.id.confirm_butn);
			confirmButn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					offlineDialog.dismiss();
					offlineDialog = null;
				}
			});
			if (!offlineDialog.isShowing()) {
				offlineDialog.show();
			}
		}

	}

	public void clearMap() {
	}

	/**
	 * Adds a 300 dp square corner menu with three entries named "0", "1" and "2". Its callback is
	 * this activity's subMenuEvent.
	 */
	private void buildCustomLayout() {
		ArrayList<com.galrizo.fourservice.view.pathbutton.SpecialmenuModel> _model = new ArrayList<SpecialmenuModel>();
		for (int i = 0; i < 3; i++) {
			SpecialmenuModel m = new SpecialmenuModel();
			m.name = i + "";
			m.Rid = R.drawable.menubutton;
			_model.add(m);
		}

		int menuSize = CommonTool.dip2px(MobileMapActivity.this, 300);
		Specialmenu ownview = new Specialmenu(this, menuSize, 0, _model);
		ownview.setspecialmenuCallBack(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(menuSize, menuSize);
		mapView.addView(ownview, lp);
	}

	/**
	 * Angle in degrees from p1 to p2 on screen, taken with atan2 over pixel deltas, in the range
	 * -180 to 180. Screen y grows downward, so p2 100 px right of and 100 px below p1 gives
	 * atan2(100, 100) = 45.
	 */
	public double getDegree(GeoPoint p1, GeoPoint p2) {
		Projection p = mapView.getProjection();
		Point point = new Point();
		Point point2 = new Point();
		double z = 0.0f;
		point = p.toPixels(p1, point);
		point2 = p.toPixels(p2, point2);

		double a = point2.y - point.y;
		double b = point2.x - point.x;

		z = Math.toDegrees(Math.atan2(a, b));
		if (Double.isNaN(z)) {
			z = 0.0d;
		}
		return z;
	}

	/**
	 * Shifting availMem right by 10 and by 20 divides it by 1024 and by 1024². For example,
	 * 2097152 bytes reads as 2048k and 2M.
	 */
	private void getMemoryInfo() {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);

		StringBuilder buffer = new StringBuilder();
		buffer.append("\n剩余内存:---->").append(outInfo.availMem >> 10).append("k");
		buffer.append("\n剩余内存:---->").append(outInfo.availMem >> 20).append("M");
		buffer.append("\n是否处于低内存状态:----->").append(outInfo.lowMemory);
	}

	/**
	 * Runs once; later calls return because hPlayerCtl is already set.
	 */
	private void initPlayerView() {
		if (hPlayerCtl != null)
			return;
		hPlayerCtl = findViewById(R.id.playCtrl);
		hPlayerCtl.setVisibility(View.VISIBLE);
		play = (Button) findViewById(R.id.palyBtn);
		play.setOnClickListener(this);
		back = (Button) findViewById(R.id.backBtn);
		back.setOnClickListener(this);
		avance = (Button) findViewById(R.id.avanceBtn);
		avance.setOnClickListener(this);

		hProgress = (SeekBar) findViewById(R.id.seekbar);
		hProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Clearing mFromTouch while dragging makes a seek message still pending from the
				// previous drag do nothing.
				mLastSeekEventTime = 0;
				mFromTouch = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					long now = SystemClock.elapsedRealtime();
					// Records the progress only when more than 250 ms have passed since
					// mLastSeekEventTime, and only for user-driven changes, not for setProgress
					// calls from playback.
					if ((now - mLastSeekEventTime) > 250) {
						seek = progress;
					}
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek runs 300 ms later through the handler, and only then if mFromTouch is
				// still set.
				Message msg = new Message();
				msg.what = HANLE_SEEK_PROGRESS;
				mHandler.sendMessageDelayed(msg, 300);
				mFromTouch = true;
			}
		});

	}

	/**
	 * mapOverlays is the map's own overlay list, so adding to it puts an overlay on the map. All
	 * overlays created here share popOverlay for their popups, and the popup overlay is created
	 * only once.
	 */
	private void initMapOverlay() {
		mapOverlays = mapView.getOverlays();
		if (popOverlay == null) {
			popOverlay = new CustomePopOverlay(MobileMapActivity.this, mapView,
					new PopupClickListener() {
						@Override
						public void onClickedPopup(int index) {
						}
					});

		}
		Drawable drawable = getResources().getDrawable(R.drawable.point_start);
		mapTapOverlay = new TapMapAdrrInfoOverlay(drawable,
				MobileMapActivity.this, mapView, popOverlay, mMapCtrl);

		car_real_show = getResources().getDrawable(R.drawable.icon_nav_car);
		mCarOverlay = new CarHistoryPostionOverlay(car_real_show, this, mapView,
				popOverlay, mMapCtrl, true);

		carLocationOverlays = new CarLocationOverlay(car_real_show, this, mapView,
				popOverlay, mapTapOverlay);
	}

	/**
	 * Records one fix and, when first is true, starts the one-car or group surveillance thread,
	 * storing its id and thread_chooser value. History mode returns before storing, so it starts
	 * no thread. In type 3, the first fix A sets both "1" and "2" to A. A later fix B moves the
	 * old "2" into "1" and sets "2" to B.
	 */
	private void generateCheanRealData1(GPSINFO gpsinfo, boolean first) {
		if (pointArr_real == null) {
			pointArr_real = new ConcurrentHashMap<String, GPSINFO>();
		}
		if (type == 1) {
			return;
		}
		if (type == 2) {
			pointArr_real.put(gpsinfo.getUnitNumber(), gpsinfo);
		} else if (type == 3) {
			// "1" 保存上一个位置，"2" 保存最新位置
			if (!pointArr_real.containsKey("1")) {
				pointArr_real.put("1", gpsinfo);
			} else {
				pointArr_real.put("1", pointArr_real.get("2"));
				pointArr_real.put("2", gpsinfo);
			}
			if (!pointArr_real.isEmpty()) {
				pointArr_real.put("2", gpsinfo);
			} else {
				pointArr_real.put("1", gpsinfo);
			}
		} else {
			pointArr_real.put(gpsinfo.getUnitNumber(), gpsinfo);
		}

		if (isOneCarMode && first) {
			thread_chooser = THREAD_REAL_CAR_RUNNING;
			oneCarSur = new OneCarSurVeilleThread();
			carThreadID = (int) oneCarSur.getId();
			oneCarSur.start();
		} else if (!isOneCarMode && first) {
			thread_chooser = THREAD_REAL_GROUP_RUNNING;
			groupCarSur = new GroupCarSurVeilleThread();
			groupThreadID = (int) groupCarSur.getId();
			groupCarSur.start();

		}
	}

	/**
	 * -1000 matches none of the THREAD_ values, so every background loop ends at its next check.
	 */
	public synchronized void quitRealSur() {
		thread_chooser = -1000;
	}

	/**
	 * Nothing is joined. Threads end at their next thread_chooser check, and messages they already
	 * queued are removed here. Only oneCarSur is interrupted, which cuts its one-second sleep
	 * short.
	 */
	private void stopAllThread() {
		quitRealSur();
		if (oneCarSur != null) {
			oneCarSur.interrupt();
			mHandler.removeMessages(HANDLE_REFRESH_REAL_ONECAR_DATA);
		}
		if (groupCarSur != null && groupCarSur.isAlive()) {
			mHandler.removeMessages(HANDLE_REFRESH_REAL_GROUP_DATA);
		}

		if (hisCarPlay != null && hisCarPlay.isAlive()) {
			mHandler.removeMessages(HANDLE_HISTORY_DRAWEND);
			mHandler.removeMessages(HANDLE_HISTORY_DRAWPATH);
		}

	}

	/**
	 * The content text is applied only when the bar is shown; hiding ignores it.
	 */
	public void refreshBar(boolean showProgressBar, boolean isShowAnimation,
			String content) {
		if (showProgressBar) {
			View view = findViewById(R.id.mapRefreshBar);
			view.setVisibility(View.VISIBLE);
			freshText.setVisibility(View.VISIBLE);
			freshText.setText(content);
			freshpositionText.setVisibility(View.VISIBLE);
		} else {

			findViewById(R.id.mapRefreshBar).setVisibility(View.GONE);
		}
	}

	/**
	 * Stops other threads and starts a new poller. Replacing tcpConnectionThread makes any
	 * previous poller leave its loop after its current 30-second sleep.
	 */
	private synchronized void showCarRealLocation() {
		stopAllThread();
		tcpConnectionThread = new TcpClient();
		tcpClientThread = (int) tcpConnectionThread.getId();
		tcpConnectionThread.start();
	}

	/**
	 * The new thread's id goes into hisID before thread_chooser is set, so frames from any older
	 * playback thread are dropped. The second stopAllThread clears messages queued in the
	 * meantime, and thread_chooser is set just before start so the new loop runs.
	 */
	private synchronized void showCarHisLocation(Integer mode) {
		if (pointArr == null || pointArr.length < 1) {
			ToastManager.showToastInShort(this, "没有数据");
			return;
		}
		stopAllThread();

		// Starting from the beginning resets the position, recentres on the first point, and zooms
		// to 14 only on page 1.
		if (mode == PLAY_HIS_FROM_BEGIN) {
			play_memory_position = 0;
			mMapCtrl.animateTo(pointArr[0].getBaiduGeoPoint());

			if (car_current_page != null && currentshowPage == 1) {
				mapView.getController().setZoom(14);
			}
		} else {
			play_memory_position = mode;
		}
		hisCarPlay = new HisCarPlayThread(currentshowPage);
		hisID = (int) hisCarPlay.getId();
		stopAllThread();
		thread_chooser = THREAD_HIS_CAR_RUNNING;
		hisCarPlay.start();
	}

	/**
	 * Running pauses, keeping play_memory_position. Stopped resumes from that position. Ended
	 * clears every overlay and requests page 1 as the target, so playback starts when that page is
	 * shown.
	 */
	private void SwichtPlayerBtn() {
		if (play_state == HISTORY_RUNNING_NEW) {
			stopAllThread();
			play_state = HISTORY_STOP_NEW;
			play.setBackgroundResource(R.drawable.stop);

		} else if (play_state == HISTORY_STOP_NEW) {
			play_state = HISTORY_RUNNING_NEW;
			play.setBackgroundResource(R.color.state_play_button);

			showCarHisLocation(play_memory_position);
		} else if (play_state == HISTORY_END_NEW) {
			stopAllThread();
			play_state = HISTORY_RUNNING_NEW;

			if (mCarOverlay != null) {
				mCarOverlay.removeAll();
			}
			mapView.getOverlays().remove(mCarOverlay);
			mapView.getOverlays().clear();

			play.setBackgroundResource(R.color.state_play_button);
			hProgress.setProgress(0);
			popOverlay.hidePop();
			getCarHistroyStep(1, PLAY_HIS_FROM_BEGIN, 1);
		}
	}

	/**
	 * "Wait" resets the attempt counter and restarts the poller. "Back" leaves for the main
	 * screen. isShowingBuilder is set after show(), and reconnection messages are ignored until
	 * the wait button clears it.
	 */
	public void dataConnectionWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("系统提醒");
		builder.setMessage("亲,网络出现问题!车辆监控被迫中断：");
		builder.setPositiveButton("等待连接",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						reconnectioTimes = 0;
						showCarRealLocation();
						isShowingBuilder = false;
					}
				});

		builder.setNegativeButton("返回车辆列表",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						Intent i = new Intent();
						i.setClass(MobileMapActivity.this, MainActivity.class);
						startActivity(i);
						finish();
						quitSansIntent = false;
					}
				});
		builder.create().show();
		isShowingBuilder = true;
	}

	/**
	 * Asks for confirmation first. Yes removes the track overlay, then opens the date dialog for
	 * the history button or switches mode for any other view.
	 */
	public void taskSelection(final View v, final int mode) {

		if (map_His_Real_Mode == map_Real_Mode && v == histroyBtn
				&& (beginDate == null || taskSelectHead.equals("查询最近24小时历史轨迹.") && type != 1)) {
			taskSelectHead = "查询最近24小时历史轨迹.";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("任务选择");
		if (type != 1) {
			builder.setMessage("是否结束当前任务,选择查询时间?");
		} else {
			builder.setMessage("是否结束当前监控任务任务 ?");
		}
		builder.setPositiveButton("是",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						if (w != null && mapView.getOverlays().contains(w)) {
							mapView.getOverlays().remove(w);
						}
						if (v == histroyBtn) {
							ShowDialog();
						} else {
							hisRealModeSwitcher(v, mode);
						}

					}
				});

		builder.setNegativeButton("否",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();

					}
				});
		builder.create().show();

	}

	/**
	 * The branches are tried in order: real mode with the history button; history mode with the
	 * live button; a null view with history mode, used after the date dialog; a null view with
	 * real mode; history mode with the history button. Each history branch ends by replaying or
	 * requesting page 1, and the live branches restore the fence controls.
	 */
	public void hisRealModeSwitcher(View v, int mode) {

		if (map_His_Real_Mode == map_Real_Mode && v == histroyBtn) {
			map_His_Real_Mode = map_His_Mode;
			stopAllThread();
			refreshBar(true, false, "查询历史记录");
			fenceCheckBox.setVisibility(View.GONE);
			clearFenceOverLay();
			hPlayerCtl.setVisibility(View.VISIBLE);
			freshpositionText.setVisibility(View.VISIBLE);
			freshpositionText.setText("");
			freshText.setVisibility(View.VISIBLE);
			freshText.setText("正在查询历史数据");
			zoomDown.setVisibility(View.GONE);
			zoomUp.setVisibility(View.GONE);

			mapView.setFocusable(false);
			type = 1;
			if (oneCarSur != null) {
				try {
					oneCarSur.interrupt();
				} catch (Exception e1) {
				}
			}

			mapView.getOverlays().clear();

			mHandler.removeMessages(HANDLE_REAL_REFRSH_REST);

			// A page kept from an earlier query is replayed without a new request.
			if (pointArr != null) {
				hisPosistion = 0;
				showCarHisLocation(play_memory_position);
			} else {
				hisPosistion = 0;

				// Defaults the range to yesterday through now, but only when no range has been
				// chosen yet.
				Date date = new Date();
				if (beginDate == null) {
					endDate = CommonTool.convertDate2String(date);
					beginDate = CommonTool.convertDate2String(CommonTool
							.getYestoday(date));

				}
				getCarHistroyStep(1, PLAY_HIS_FROM_BEGIN, 1);
			}

		} else if (map_His_Real_Mode == map_His_Mode && v == realSurvBtn) {
			stopAllThread();
			refreshBar(false, false, null);
			if (oneCarSur != null) {
				try {
					oneCarSur.interrupt();
				} catch (Exception e) {
				}
			}
			if (hisCarPlay != null) {
				try {
					hisCarPlay.interrupt();
				} catch (Exception e) {
				}
			}
			popOverlay.hidePop();
			mHandler.removeMessages(HANDLE_REAL_REFRSH_REST);
			mHandler.removeMessages(HANDLE_HISTORY_DRAWEND);
			mHandler.removeMessages(HANDLE_HISTORY_DRAWPATH);

			// Drops playback frames still queued before the poller starts.
			hisID = -1000;
			showCarRealLocation();

			type = 3;
			map_His_Real_Mode = map_Real_Mode;
			realSurvBtn.setBackgroundResource(R.drawable.bg_sub_title);
			histroyBtn.setBackgroundResource(R.drawable.map_text_bg);
			hPlayerCtl.setVisibility(View.GONE);
			zoomDown.setVisibility(View.VISIBLE);
			zoomUp.setVisibility(View.VISIBLE);
			mapView.getOverlays().clear();
			mapView.setClickable(true);

			reshowFenceContent();
		} else if (v == null && mode == map_His_Mode) {
			clearFenceOverLay();
			fenceCheckBox.setVisibility(View.GONE);
			map_His_Real_Mode = map_His_Mode;
			stopAllThread();
			refreshBar(true, false, "查询历史记录");
			hPlayerCtl.setVisibility(View.VISIBLE);
			freshpositionText.setVisibility(View.VISIBLE);
			freshText.setVisibility(View.VISIBLE);
			freshText.setText("正在查询历史数据");
			zoomDown.setVisibility(View.GONE);
			zoomUp.setVisibility(View.GONE);
			mapView.setFocusable(false);

			if (oneCarSur != null) {
				try {
					oneCarSur.interrupt();
				} catch (Exception e) {
				}
			}
			if (hisCarPlay != null) {
				try {
					hisCarPlay.interrupt();
				} catch (Exception e) {
				}
			}

			popOverlay.hidePop();

			mHandler.removeMessages(HANDLE_REAL_REFRSH_REST);
			mHandler.removeMessages(HANDLE_HISTORY_DRAWEND);
			mHandler.removeMessages(HANDLE_HISTORY_DRAWPATH);

			hisID = -1000;
			type = 1;
			mapView.getOverlays().clear();
			mHandler.removeMessages(HANDLE_REAL_REFRSH_REST);

			pointArr = null;
			cach.clear();
			cachInter.clear();
			System.gc();
			hisPosistion = 0;

			hProgress.setProgress(0);
			hProgress.setMax(0);
			hProgress.setSecondaryProgress(0);
			hisPosistion = 0;
			Date date = new Date();
			if (beginDate == null) {
				endDate = CommonTool.convertDate2String(date);
				beginDate = CommonTool.convertDate2String(CommonTool
						.getYestoday(date));

			}
			getCarHistroyStep(1, PLAY_HIS_FROM_BEGIN, 1);
		} else if (v == null && mode == map_Real_Mode) {

			// 只有历史状态才会切换到实时的时候做此处理
			if (type == 1) {
				type = 3;
			}

			refreshBar(false, false, null);
			map_His_Real_Mode = map_Real_Mode;
			stopAllThread();
			realSurvBtn.setBackgroundResource(R.drawable.bg_sub_title);
			histroyBtn.setBackgroundResource(R.drawable.map_text_bg);
			hPlayerCtl.setVisibility(View.GONE);
			zoomDown.setVisibility(View.VISIBLE);
			zoomUp.setVisibility(View.VISIBLE);
			mapView.setClickable(true);
			reshowFenceContent();
		} else if (map_His_Real_Mode == map_His_Mode && v == histroyBtn) {
			clearFenceOverLay();
			fenceCheckBox.setVisibility(View.GONE);
			map_His_Real_Mode = map_His_Mode;
			stopAllThread();
			refreshBar(true, false, "查询历史记录");
			freshText.setText("正在查询历史数据");
			mapView.setFocusable(false);

			if (oneCarSur != null) {
				try {
					oneCarSur.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (hisCarPlay != null) {
				try {
					hisCarPlay.interrupt();
				} catch (Exception e) {
				}
			}

			popOverlay.hidePop();
			mHandler.removeMessages(HANDLE_REAL_REFRSH_REST);
			mHandler.removeMessages(HANDLE_HISTORY_DRAWEND);
			mHandler.removeMessages(HANDLE_HISTORY_DRAWPATH);

			hisID = -1000;
			type = 1;
			mapView.getOverlays().clear();
			mHandler.removeMessages(HANDLE_REAL_REFRSH_REST);

			pointArr = null;
			cach.clear();
			cachInter.clear();
			System.gc();

			hProgress.setProgress(0);
			hProgress.setSecondaryProgress(0);
			hisPosistion = 0;

			Date date = new Date();
			if (beginDate == null) {
				endDate = CommonTool.convertDate2String(date);
				beginDate = CommonTool.convertDate2String(CommonTool
						.getYestoday(date));

			}
			getCarHistroyStep(1, PLAY_HIS_FROM_BEGIN, 1);
		}
	}

	/**
	 * The fence checkbox is visible in every call, but the circle is drawn or cleared only in live
	 * mode. Fence data is queried the first time the fence is on and none is cached.
	 */
	public void reshowFenceContent() {
		// 出现电子围栏开关选择，同时相应的更改围栏范围
		fenceCheckBox.setVisibility(View.VISIBLE);
		fenceCheckBox.setChecked(SysModel.isFenceOn);

		if (type == 3) {
			if (SysModel.isFenceOn) {
				// 第一次打开的时候查询数据
				if (SysModel.fenceBean == null) {
					queryFenceData();
				} else {
					showFenceOverLay(SysModel.fenceBean);
				}
			} else {
				clearFenceOverLay();
			}
		}
	}

	private void queryFenceData() {
		try {
			NetRequestTools.queryFenceDetail(this, this, false,
					SysModel.USERINFO.getVehicle().getUnitNumber());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The map manager is started before the layout holding the MapView is inflated. initBaiduMap
	 * runs before initMapOverlay because the overlays need mapView and mMapCtrl.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		YUCHAIApp app = (YUCHAIApp) getApplication();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		app.mBMapMan.start();

		setContentView(R.layout.map_view);
		YUCHAIApp.sysApp.activityList.add(this);

		selectCarText = (TextView) findViewById(R.id.selectCarText);
		realSurvBtn = (TextView) findViewById(R.id.realSurvBtn);
		histroyBtn = (TextView) findViewById(R.id.histroyBtn);
		zoomUp = (Button) findViewById(R.id.zoomUp);
		zoomDown = (Button) findViewById(R.id.zoomDown);
		freshText = (TextView) findViewById(R.id.freshText);
		freshText.setOnClickListener(this);

		freshpositionText = (TextView) findViewById(R.id.freshPositionText);
		refreshBar(false, false, null);
		zoomUp.setOnClickListener(this);
		zoomDown.setOnClickListener(this);
		// 底部工具栏
		jumpCtrl = findViewById(R.id.jumpCtrl);
		jumpCtrl.setVisibility(View.INVISIBLE);
		layer = (Button) findViewById(R.id.layer);
		initBaiduMap(app);
		initPlayerView();
		initMapOverlay();

		// Publishes this handler to MapModel; onStop sets it back to null.
		MapModel.handler = mHandler;
		SharedPreferences shareValue = this.getSharedPreferences("PREFERENCE",
				Activity.MODE_PRIVATE);
		try {
			refreshInterVale = shareValue.getInt("REMIND_REFRESH_INTERVALE",
					Integer.valueOf(getResources().getString(
							R.string.refreshInterval)));

		} catch (Exception e) {
			e.printStackTrace();
			refreshInterVale = 10;
		}
		// A parse failure gives 10, and a stored value outside 1 to 36000, such as 0 or 40000,
		// becomes 5.
		if (refreshInterVale <= 0 || refreshInterVale > 36000) {
			refreshInterVale = 5;
		}

		buildCustomLayout();
		initDateTimeSelectDialog();
	}

	/**
	 * Without "fromoutside", only a screen left in live mode (type 3) resumes monitoring. With it,
	 * the "type" extra chooses a history query (1) or live monitoring (3).
	 */
	@Override
	public void onStart() {
		needResume = false;
		SysModel.iQuitMobileMap = false;
		registerReceiver();
		SysModel.timeOut = 0;
		reconnectioTimes = 0;

		MapModel.startFlag = 0;

		if (MapModel.isSatelliteView) {
			mapView.setSatellite(true);
			layer.setBackgroundResource(R.drawable.map_main_layer);
		}

		Intent intent = getIntent();
		boolean isFromOutSide = intent.getBooleanExtra("fromoutside", false);
		if (intent.hasExtra("showtraffic")) {
			mapView.setTraffic(true);
		}
		if (intent.hasExtra("className") == true) {
			classname = intent.getStringExtra("className");
		}
		if (!isFromOutSide) {
			if (type != 1 && type == 3) {
				oneCarRealSurTask();
			}
		} else {

			if (SysModel.lastPosition != null) {
				GeoPoint point = SysModel.lastPosition;
				mapView.getController().animateTo(point);
			}

			if (intent.hasExtra("type") == true) {
				type = intent.getIntExtra("type", 1);
				if (type == 1) {
					// 历史查询
					beginDate = intent.getStringExtra("beginDate");
					endDate = intent.getStringExtra("endDate");

					oneCarHistroryQueryTask(beginDate, endDate,
							SysModel.selectCar);
					pointInterval = 3;

					targetpage = 1;
					currentshowPage = 1;
				} else if (type == 3) {
					// 实时查询
					oneCarRealSurTask();
				}
			}
		}
		// Resets "fromoutside" so a later onStart on the same intent does not rerun the query.
		intent.putExtra("fromoutside", false);
		super.onStart();

		String currKey = "offlinekey:" + SysModel.USERINFO.getLoginName();
		// The offline map hint is shown once per login name, one second after start.
		if (!SharePrefenceTool.getIsOfflineHintShowed(this, currKey)) {
			mHandler.sendEmptyMessageDelayed(SHOW_OFFLINE_MAP_HINT_DIALOG,
					1000);
			SharePrefenceTool.saveIsOfflineHintShowed(this, currKey, true);
		}

		if (type == 3) {
			reshowFenceContent();
		} else {
			fenceCheckBox.setVisibility(View.GONE);
		}
	}

	/**
	 * onStart runs on every return, so the previous receiver is unregistered before a new one is
	 * registered.
	 */
	public void registerReceiver() {
		// 注册监听屏幕亮灭等的广播
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("com.galrizo.current.show");
		filter.addAction("com.galrizo.dateSelect.show");
		filter.addAction("com.galrizo.map.finish");
		filter.addAction("com.galrizo.map.refreshPosition");
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		mReceiver = new ScreenReceiver(this);
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Moves the index forward and wraps within carLocationOverlays. With a size of 3, the index
	 * goes 0 → 1 → 2 → 0.
	 */
	public synchronized void nextwordHanlde(View v) {
		try {
			if (carLocationOverlays.size() >= 1) {
				if (hisPosistion >= carLocationOverlays.size()) {
					hisPosistion = 0;
				}
				hisPosistion++;
				if (hisPosistion >= carLocationOverlays.size()) {
					hisPosistion = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the index back and wraps. With a size of 3, the index goes 0 → -1, which becomes 2.
	 */
	public synchronized void backwordHanlde(View v) {
		try {
			if (carLocationOverlays.size() >= 1) {
				if (hisPosistion < 0) {
					hisPosistion = carLocationOverlays.size() - 1;
				}
				hisPosistion--;
				if (hisPosistion < 0) {
					hisPosistion = carLocationOverlays.size() - 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enters history mode through the history-button branch of hisRealModeSwitcher, using the
	 * dates already stored in beginDate and endDate.
	 */
	public void oneCarHistroryQueryTask(String begindate, String endDate,
			Car car) {
		isOneCarMode = true;
		selectCarText.setText(SysModel.USERINFO.getVehicle().getPlateNumber());
		hisPosistion = 0;
		hisRealModeSwitcher(histroyBtn, map_His_Mode);

	}

	public void allCarSurTask() {
	}

	/**
	 * Restarts live monitoring after onPause set needResume. The flag is cleared on every focus
	 * gain so this happens once.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (needResume && type != 1 && type == 3) {
				oneCarRealSurTask();
			}
			needResume = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Prepares the live view first, then starts the poller, whose first fix starts the one-car
	 * thread.
	 */
	public void oneCarRealSurTask() {
		isOneCarMode = true;

		hPlayerCtl.setVisibility(View.GONE);
		hisRealModeSwitcher(null, map_Real_Mode);
		showCarRealLocation();
		selectCarText.setText(SysModel.USERINFO.getVehicle().getPlateNumber());
	}

	/**
	 * pageNoReq is the page wanted, mode the start point passed to showCarHisLocation, and target
	 * the page to display. A target equal to pageNoReq and positive means the user waits for this
	 * page: a cached page is shown at once, otherwise it is requested with a progress dialog and
	 * shown on arrival because targetpage is set. Any other target only prefetches. A page already
	 * requested is not sent again unless its timeout check found it still missing.
	 */
	public synchronized void getCarHistroyStep(final int pageNoReq, int mode,
			final int target) {

		// A cached page with a non-matching target is a finished prefetch, so nothing is done.
		if (isRequestInCach(pageNoReq)) {
			if (pageNoReq == target && target > 0) {
				targetpage = target;
				currentshowPage = target;
				pointArr = cach.get(targetpage);
				if (imWaitingfor) {
					ProgressManager.closeProgress();
					imWaitingfor = false;
				}
				showCarHisLocation(mode);
			}

		} else {

			if (pageNoReq == target && target > 0) {
				targetpage = target;
				// A page already requested is not sent again. Its response will still match
				// targetpage and be displayed.
				if (needSendCoomand(pageNoReq)) {
					getHistoryStepCommand(pageNoReq, true);

				}
			} else {
				if (needSendCoomand(pageNoReq)) {
					getHistoryStepCommand(pageNoReq, false);
				}
			}

		}

	}

	/**
	 * True only when the page is neither cached nor marked as requested. A false mark from the
	 * timeout check allows a resend.
	 */
	public boolean needSendCoomand(int pageNoReq) {
		return !isRequestInCach(pageNoReq)
				&& !isRequestInCachCommand(pageNoReq);
	}

	public boolean isRequestInCach(int pageNoReq) {
		return cach.containsKey(pageNoReq) && cach.get(pageNoReq) != null;
	}

	public boolean isRequestInCachCommand(int pageNoReq) {
		// A page never requested gives null, and Boolean.TRUE.equals turns that into false.
		return Boolean.TRUE.equals(cachInter.get(pageNoReq));
	}

	public void getHistoryStepCommand(int pageNoReq,
			boolean isNeedSyncronized) {
		getCheanHistoryStepCommand(pageNoReq, isNeedSyncronized);
	}

	public void getCheanHistoryStepCommand(int pageNoReq,
			boolean isNeedSyncronized) {
		// Marked as requested before sending, so later calls for the same page send nothing until its
		// timeout check finds it still missing.
		cachInter.put(pageNoReq, true);
		// Drops draw frames already queued, so the car stops moving over the old page while the
		// new one loads.
		mHandler.removeMessages(HANDLE_HISTORY_DRAWPATH);
		if (isNeedSyncronized) {
			if (!imWaitingfor) {
				mHandler.sendEmptyMessage(HANLE_SHOW_PROGRESS);
			}
		}

		String url = getString(R.string.fshisGpsURL);
		JSONObject jsonAction = new JSONObject();
		try {

			jsonAction.put("begin", beginDate);

			jsonAction.put("end", endDate);
			jsonAction.put("unitNumber", SysModel.USERINFO.getVehicle()
					.getUnitNumber());
			// Asks for 150 points a page in ascending time order. Paging math elsewhere uses the
			// page size the server sends back.
			jsonAction.put("pageSize", 150);
			jsonAction.put("curPageNo", pageNoReq);
			jsonAction.put("sortInfos", "stamp asc");
		} catch (Exception e) {
			return;
		}
		refreshHisText("正在查询" + beginDate + "至" + endDate + "的数据,请稍后");
		networkConnectThread = new NetworkConnectThread(this);
		networkConnectThread.forpage = pageNoReq;
		networkConnectThread.onPreprocess(this, 13);
		networkConnectThread.execute(url, jsonAction.toString(),
				SysModel.USERINFO.getSessionId());

		// Pooled so that onStop can cancel every outstanding request.
		SysModel.getConnectionPool().add(networkConnectThread);

	}

	/**
	 * Goes through the handler, so it may be called from any thread. The handler shows the text
	 * with refreshBar, which also makes the bar visible.
	 */
	public void refreshHisText(String content) {
		Message msg = new Message();
		msg.what = HANDLE_CONNECTION_FREF;
		msg.obj = content;
		msg.arg1 = 1;
		mHandler.sendMessage(msg);
	}

	/**
	 * Centres on the last saved position, stored as strings in WGS-84 and converted to map
	 * coordinates in microdegrees; for example, latitude 30.5 becomes 30500000. A fixed point is
	 * used when nothing is saved, and the zoom is 15.
	 */
	private void initBaiduMap(YUCHAIApp app) {
		mapView = (MapView) findViewById(R.id.map_view);
		mapView.setBuiltInZoomControls(false);
		mapView.setClickable(false);
		mMapCtrl = mapView.getController();
		GeoPoint point = null;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (sp.contains("SysModel.LASTGPSINFO.LAT") && sp.contains("SysModel.LASTGPSINFO.LON")) {
			double lat = Double.parseDouble(sp.getString("SysModel.LASTGPSINFO.LAT", "0"));
			double lon = Double.parseDouble(sp.getString("SysModel.LASTGPSINFO.LON", "0"));
			point = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint((int) (lat* 1E6), (int) (lon* 1E6)));
		} else {
			point = new GeoPoint(39915333, 116404333);
		}

		mMapCtrl.setCenter(point);
		mMapCtrl.setZoom(15);

		mkSearch = new MKSearch();

		mkSearch.init(app.mBMapMan, new SearchListenner());
		// 地图点击事件处理
		MKMapTouchListener mapTouchListener = new MKMapTouchListener() {
			@Override
			public void onMapClick(GeoPoint point) {
				popOverlay.hidePop();
				mapTapOverlay.getAllItem().clear();
				mapView.refresh();
			}

			@Override
			public void onMapDoubleClick(GeoPoint point) {

			}

			@Override
			public void onMapLongClick(GeoPoint point) {
				// Long-press lookup works outside history mode only. A placeholder marker and
				// popup appear at once, and onGetAddrResult fills in the address later.
				if (type != 1) {

					mkSearch.reverseGeocode(point);
					popOverlay.hidePop();
					final CustomOverlayItem overlayitem;
					overlayitem = new CustomOverlayItem(MobileMapActivity.this,
							null, point, "地址名称", "正在地址加载…  ");
					overlayitem.setAnchor(1);
					mapTapOverlay.removeAll();
					mapTapOverlay.addItem(overlayitem);
					if (!mapOverlays.contains(mapTapOverlay)) {
						mapOverlays.add(mapTapOverlay);
					}
					mMapCtrl.animateTo(point);
					popOverlay.setText("地址搜索中...");
					popOverlay.showPopWindow(point,
							overlayitem.getOverlayHeight() / 2);

					mapView.refresh();

				}
			}
		};
		mapView.regMapTouchListner(mapTouchListener);

		fenceCheckBox = (CheckBox) findViewById(R.id.fence_butn);
		fenceCheckBox.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showFenceDialog();
				return true;
			}
		});
	}

	/**
	 * The dialog is built once and reused, while the switch state and listener are refreshed on
	 * each call.
	 */
	protected void showFenceDialog() {
		if (fenceDialog == null) {
			fenceDialog = new Dialog(MobileMapActivity.this, R.style.dialogStyle);
			fenceDialog.setContentView(R.layout.fence_control_dialog_layout);
			fenceDialog.setCanceledOnTouchOutside(true);
		}
		SlipButton slipButn = (SlipButton) fenceDialog
				.findViewById(R.id.fence_switcher);
		slipButn.setChecked(SysModel.isFenceOn);
		slipButn.setOnChangedListener("", new SwitcherListener(slipButn));
		if (!fenceDialog.isShowing()) {
			fenceDialog.show();
		}

	}

	/**
	 * isOff 0 turns the fence on with a centre and radius, and 1 turns it off. When turning on,
	 * SysModel.fenceBean is stored before the server answers, with degrees scaled to microdegrees;
	 * for example, 120.5 becomes 120500000. The request object s is the body only when turning on,
	 * so loginResultArrive reads a null object as the off case.
	 */
	protected void uploadFenceState(int isOff, double lon, double lat, int radius) {
		String url = getString(R.string.fsFenceURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", SysModel.USERINFO.getUser().getCustomerId());
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}

		try {
			obj.put("apptype", 0);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}

		try {
			obj.put("unitNumber", SysModel.USERINFO.getVehicle().getUnitNumber());
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			obj.put("isoff", isOff);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		if (isOff == 0) {
			try {
				obj.put("lon", lon);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			try {
				obj.put("lat", lat);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			try {
				obj.put("radius", radius);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			FenceBean fenceBean = new FenceBean((int) (lon * 1e6),
					(int) (lat * 1e6), radius);
			SysModel.fenceBean = fenceBean;
		}
		String content = obj.toString();
		String s = null;
		if (isOff == 0) {
			s = content;
		}
		NetworkConnectThread connectThd = new NetworkConnectThread(this);
		connectThd.onPreprocess(this, 15, s, false);
		connectThd.execute(url, content, SysModel.USERINFO.getSessionId());
	}

	/**
	 * Removes the circle but keeps the overlay object, so showFenceOverLay can replace it.
	 */
	public void clearFenceOverLay() {
		// 清除之前的圆形电子围栏
		if (graphicsOverlay != null) {
			graphicsOverlay.removeAll();
			mapView.refresh();
		}
	}

	/**
	 * Replaces any earlier fence overlay with a new one holding a single circle; a null bean does
	 * nothing.
	 */
	public void showFenceOverLay(FenceBean fenceBean) {
		if (fenceBean != null) {
			GeoPoint pt1 = fenceBean.getBaiduPoin();
			int radiu = fenceBean.getRadiu();
			if (graphicsOverlay != null) {
				clearFenceOverLay();
				graphicsOverlay = null;
			}
			// 创建 GraphicsOverlay
			graphicsOverlay = new GraphicsOverlay(mapView);
			mapView.getOverlays().add(graphicsOverlay);
			graphicsOverlay.setData(drawCircle(pt1, radiu));
			mapView.refresh();
		}
	}

	/**
	 * Builds a translucent white disc (alpha 88 of 255) with a stroke of width 3 around the given
	 * centre and radius.
	 */
	public Graphic drawCircle(GeoPoint pt1, int radiu) {
		Geometry circleGeometry = new Geometry();
		circleGeometry.setCircle(pt1, radiu);

		Symbol circleSymbol = new Symbol();
		Symbol.Color circleColor = circleSymbol.new Color();
		circleColor.red = 255;
		circleColor.green = 255;
		circleColor.blue = 255;

		circleColor.alpha = 88;
		circleSymbol.setSurface(circleColor, 1, 0, new Symbol.Stroke(3,
				circleSymbol.new Color(255, 31, 174, 229)));
		Graphic circleGraphic = new Graphic(circleGeometry, circleSymbol);
		return circleGraphic;

	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key code, so no key reaches default handling. Back goes to
		// backToMain, and home asks before returning to the main screen with the session objects
		// attached.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_HOME:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认");
			builder.setMessage("是否返回上级界面？");
			builder.setPositiveButton("是",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							SysModel.tabPoisition = 0;
							arg0.dismiss();
							stopAllThread();
							quitRealSur();
							Intent i = new Intent();
							i.setClass(MobileMapActivity.this, MainActivity.class);

							Bundle mBundle = new Bundle();
							mBundle.putSerializable("SysModel.VEHICLEINFO",
									SysModel.VEHICLEINFO);
							mBundle.putSerializable("SysModel.USERINFO",
									SysModel.USERINFO);
							mBundle.putSerializable("SysModel.LASTGPSINFO",
									SysModel.LASTGPSINFO);
							mBundle.putSerializable("SysModel.FS_INFO",
									SysModel.FS_INFO);
							i.putExtras(mBundle);

							startActivity(i);
							quitSansIntent = false;
							finish();
						}
					});

			builder.setNegativeButton("否",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
			builder.create().show();
			break;
		case KeyEvent.KEYCODE_BACK:

			backToMain();
			break;
		}
		return true;
	}

	/**
	 * Caches and pooled requests are released only when the screen was left by starting another
	 * activity.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!quitSansIntent) {
			// 释放所有链接任务
			cach.clear();
			cachInter.clear();
			ProgressManager.closeProgress();
			imWaitingfor = false;
			for (int i = 0; i < SysModel.getConnectionPool().size(); i++) {
				((NetworkConnectThread) SysModel.getConnectionPool().get(i)).cancel(true);
			}
			System.gc();
		}

		MapModel.handler = null;
	}

	/**
	 * Running playback is paused through SwichtPlayerBtn, so it stays resumable. Every thread is
	 * then interrupted, queued messages are removed, and all ids are set to -1000, so a message
	 * still posted later is dropped.
	 */
	@Override
	public void onPause() {
		if (ScreenReceiver.wasScreenOn) {
			needResume = true;
		}
		SysModel.lastPosition = mapView.getMapCenter();
		if (type == 1 && play_state == HISTORY_RUNNING_NEW) {
			SwichtPlayerBtn();
		}
		stopAllThread();
		try {
			if (networkConnectThread != null) {
				networkConnectThread.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (hisCarPlay != null) {
			try {
				hisCarPlay.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (groupCarSur != null) {
			try {
				groupCarSur.interrupt();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		if (oneCarSur != null) {
			try {
				oneCarSur.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (tcpConnectionThread != null) {
			try {
				tcpConnectionThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mHandler.removeMessages(HANDLE_HISTORY_DRAWPATH);
		mHandler.removeMessages(HANDLE_HISTORY_DRAWEND);
		mHandler.removeMessages(HANDLE_CONNECTION_RECOONECTION);
		mHandler.removeMessages(HANDLE_REFRESH_REAL_GROUP_DATA);
		mHandler.removeMessages(HANDLE_REFRESH_REAL_ONECAR_DATA);

		// 重置线程参数
		hisID = -1000;
		carThreadID = -1000;
		groupThreadID = -1000;
		SysModel.iQuitMobileMap = true;
		isShowingBuilder = false;
		stopAllThread();
		mapView.onPause();

		super.onPause();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mapView.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Clears the page cache and overlays and destroys the map. The receiver is unregistered when
	 * one exists.
	 */
	@Override
	protected void onDestroy() {
		cach.clear();
		System.gc();
		mapView.getOverlays().clear();
		mapView.destroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		tcpConnectionThread = null;
		YUCHAIApp application = (YUCHAIApp) getApplication();
		super.onDestroy();
	}

	/**
	 * Goes back to the class named in the "className" extra, loaded by reflection, falling back to
	 * MainActivity if it is missing or cannot be found.
	 */
	private void backToMain() {
		Class targetClass = null;
		if (classname != null) {
			try {
				targetClass = Class.forName(classname);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		Intent i = new Intent();
		if (targetClass != null) {
			i.setClass(this, targetClass);
		} else {
			i.setClass(this, MainActivity.class);
		}
		i.putExtra("fromMap", true);
		SysModel.tabPoisition = 0;
		startActivity(i);
		quitSansIntent = false;
		finish();
	}

	class MyMapViewListener implements MKMapViewListener {

		@Override
		public void onGetCurrentMap(Bitmap b) {

		}

		@Override
		public void onMapAnimationFinish() {
			// 地图完成带动画的操作（如: animationTo()）后，此回调被触发
		}

		@Override
		public void onMapLoadFinish() {

		}

		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
		}

		@Override
		public void onMapMoveFinish() {
		}
	}

	/**
	 * 百度地图搜索反馈监听
	 */
	class SearchListenner implements MKSearchListener {

		/**
		 * Fills the popup with the address when the lookup succeeds (error 0 and a result), and
		 * otherwise with a fallback text.
		 */
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			if (popOverlay == null) {

			} else if (iError == 0 && result != null) {
				popOverlay.setText(result.strAddr);
			} else {
				popOverlay.setText("未知地名");
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			res = new MKDrivingRouteResult();
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult mkshareurlresult,
				int i, int j) {
			
			
		}

	}

	/**
	 * These result callbacks ignore their input and return 0.
	 */
	@Override
	public int commonConectResult(String result) {
		return 0;
	}

	@Override
	public int thirdpartyConectResult(String result) {
		return 0;
	}

	@Override
	public int containFileUploadConectResult(String result) {
		return 0;
	}

	@Override
	public int getCarHistroyResultArrive(String result, int forPageNo) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String result) {
		return 0;
	}

	/**
	 * The car argument is ignored; parsing depends only on the JSON text.
	 */
	@Override
	public synchronized int getCarHistroyStepResultArrive(String result,
			Car car) {
		return getCheanCarHistroyStepResultArrive(result);

	}

	public synchronized int getCheanCarHistroyStepResultArrive(String result) {

		// A response arriving after leaving history mode is dropped, and its progress dialog is
		// closed.
		if (type != 1) {
			ProgressManager.closeProgress();
			imWaitingfor = false;
			return -1;
		}

		refreshHisText("正在解析数据");
		JSONObject jsonResult = null;
		JSONObject singleObj = null;
		GPSPage cachpage = new GPSPage();
		// A parse failure leaves jsonResult null, so the next block throws and ends in the "no
		// history" toast.
		try {
			jsonResult = new JSONObject(result);
		} catch (Exception e) {
		}
		int curPageNo;
		int rowsCount;
		int pageCount;
		GPSINFO[] pointArrCache;
		try {
			JSONArray resultObj = jsonResult.getJSONArray("data");
			curPageNo = jsonResult.getInt("curPageNo");
			cachpage.setCurPageNo(curPageNo);
			rowsCount = jsonResult.getInt("rowsCount");
			cachpage.setRowsCount(rowsCount);
			pageCount = jsonResult.getInt("pageCount");
			cachpage.setPageCount(pageCount);
			int pageSize = jsonResult.getInt("pageSize");
			cachpage.setPageSize(pageSize);

			// 用户正在等待的页面已在缓存中，立刻显示数据
			if (targetpage == jsonResult.getInt("curPageNo")) {
				car_current_page = cachpage;
				if (cach.containsKey(cachpage.getCurPageNo())) {
					currentshowPage = targetpage;
					pointArr = cach.get(cachpage.getCurPageNo());
					ProgressManager.closeProgress();
					imWaitingfor = false;

					showCarHisLocation(PLAY_HIS_FROM_BEGIN);

					if (car_current_page.getPageCount() - 3 < 0) {
						car_current_page.getPageCount();
					}
					// Prefetches up to three later pages, and each page already cached or
					// requested extends the window by one through z. The loop stops once curPageNo
					// + i reaches the page count; for example, page 1 of 10 tries pages 2, 3 and
					// 4.
					int z = 0;

					// 预加载后续页面
					for (int i = curPageNo + 1; i <= curPageNo + 3 + z; i++) {

						if (curPageNo + i >= car_current_page.getPageCount())
							break;
						if (!cachInter.containsKey(i)
								&& !cach.containsKey(i)) {
							Message msg = new Message();
							msg.what = HANDLE_NEW_WHOLE_OVERLAY;
							getCarHistroyStep(i, PLAY_HIS_FROM_BEGIN,-1000);
							cachInter.put(i, true);

						} else {
							z++;
						}
					}
					return 0;
				}

			}

			// An empty result clears all cached pages. A screen opened with origintype 1 also goes
			// back to the main screen.
			if (rowsCount < 1) {
				pointArr = null;
				cach.clear();
				cachInter.clear();
				ToastManager.showToastInShort(getApplicationContext(),
						"对不起，没有轨迹记录，请重新选择查询时间");
				refreshHisText("对不起," + beginDate + "至" + endDate + "没有历史记录.");

				if (imWaitingfor) {
					ProgressManager.closeProgress();
					imWaitingfor = false;
				}
				if (getIntent().getIntExtra("origintype", -1) == 1
						&& rowsCount <= 1) {
					mHandler.sendEmptyMessage(HANLE_BACK_TO_TOP);

				}

				return 0;
			}

			refreshHisText("共找到" + rowsCount + "条数据");
			pointArrCache = new GPSINFO[resultObj.length()];
			// Each field is read in its own try, so a missing field leaves only that field unset
			// instead of dropping the point.
			for (int i = 0; i < resultObj.length(); i++) {
				GPSINFO gpsinfo = new GPSINFO();
				try {
					singleObj = resultObj.getJSONObject(i);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					gpsinfo.setLon(singleObj.getDouble("lon"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					gpsinfo.setDirection(singleObj.getInt("direction"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					gpsinfo.setLat(singleObj.getDouble("lat"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					gpsinfo.setGpsTime(singleObj.getString("gpsTime"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				try {
					gpsinfo.setSpeed(singleObj.getDouble("speed"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				pointArrCache[i] = gpsinfo;
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(HANLE_CLOSE_PROGRESS);
			ToastManager.showToastInLong(this, "没有历史数据");
			return 0;

		}
		// Caches the page and marks it, then redraws the whole track, which now includes this
		// page.
		cachInter.put(curPageNo, true);
		cach.put(curPageNo, pointArrCache);

		mHandler.sendEmptyMessage(HANDLE_NEW_WHOLE_OVERLAY);

		// The maximum is the total row count, and the secondary progress marks how far pages are
		// loaded, only ever raised. For example, a full page 2 of size 150 gives 150 + 150 × 1 =
		// 300, and the last page fills it to the maximum.
		hProgress.setMax(rowsCount);
		if (pointArrCache.length + cachpage.getPageSize()
				* (cachpage.getCurPageNo() - 1) > hProgress
				.getSecondaryProgress()) {
			hProgress.setSecondaryProgress(pointArrCache.length
					+ cachpage.getPageSize()
					* (cachpage.getCurPageNo() - 1));

		}
		if (curPageNo == pageCount) {
			hProgress.setSecondaryProgress(hProgress.getMax());

		}
		// The page the user waited for has arrived, so it becomes pointArr and plays from its
		// first point.
		if (targetpage == curPageNo) {

			pointArr = cach.get(targetpage);

			ProgressManager.closeProgress();
			imWaitingfor = false;

			if (mapView.getOverlays().contains(w)) {
				mapView.getOverlays().remove(w);
				System.gc();
			}

			currentshowPage = targetpage;
			showCarHisLocation(PLAY_HIS_FROM_BEGIN);

			mapView.getOverlays().remove(mCarOverlay);
			refreshBar(false, false, "共找到" + rowsCount + "条数据");
			if (cach.containsKey(curPageNo - 2)) {
				cach1.put(curPageNo - 2, new SoftReference<GPSINFO[]>(
						cach.get(curPageNo - 2)));
			}

		}

		// 预加载后续两页数据，并在超时后检查请求结果
		for (int i = curPageNo * 2; i <= curPageNo * 2 + 1; i++) {
			if (i > car_current_page.getPageCount()) {
				break;
			}
			if (!cachInter.containsKey(i) && !cach.containsKey(i)) {
				Message msg3 = new Message();
				msg3.what = HISTORY_SHOW_FIRST_PAGE;
				msg3.arg1 = i;
				mHandler.sendMessageDelayed(msg3, 100);

				Message msg2 = new Message();
				msg2.what = HISTORY_NEW_WAIT_COMMANDE_BACK;
				msg2.arg1 = i;
				mHandler.sendMessageDelayed(msg2, 350000);
			}
		}
		return 0;
	}

	public GeoPoint getStartPoint() {
		return startPoint;
	}

	/**
	 * Playback buttons post a message, so their work runs on the next handler turn rather than
	 * inside the click.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zoomUp:
			zoomIn();
			break;
		case R.id.zoomDown:
			zoomOut();
			break;
		case R.id.selectCarText:
			backToMain();
			break;
		case R.id.selector_icon:
			backToMain();
			break;

		case R.id.realSurvBtn:
			if (map_His_Real_Mode == map_His_Mode)
				taskSelection(v, map_Real_Mode);
			break;
		case R.id.histroyBtn:
			if (map_His_Real_Mode == map_Real_Mode)
				taskSelection(v, map_His_Mode);
			break;
		case R.id.palyBtn:
			Message msg2 = new Message();
			msg2.what = HANLE_PLAY_CONTROL;
			msg2.arg1 = R.id.palyBtn;
			mHandler.sendMessage(msg2);
			break;

		case R.id.avanceBtn:
			Message msg = new Message();
			msg.what = HANLE_PLAY_CONTROL;
			msg.arg1 = R.id.avanceBtn;

			mHandler.sendMessage(msg);
			break;

		case R.id.backBtn:
			msg = new Message();
			msg.what = HANLE_PLAY_CONTROL;
			msg.arg1 = R.id.backBtn;

			mHandler.sendMessage(msg);
			break;

		default:
			break;
		}
	}

	/**
	 * Advance raises the step up to 20 and back lowers it down to 1. From the default 3, one
	 * advance draws every 4th point per frame.
	 */
	public void playerCtr(int mode) {
		switch (mode) {
		case R.id.palyBtn:
			SwichtPlayerBtn();
			break;

		case R.id.avanceBtn:
			if (pointInterval < 20)
				pointInterval++;
			break;

		case R.id.backBtn:
			if (pointInterval >= 2)
				pointInterval--;
			break;

		default:
			break;

		}
	}

	/**
	 * Reads the map's current zoom. Zoom-out is disabled at or below zoomoutmax and zoom-in at the
	 * map's maximum level.
	 */
	public synchronized void zoomStateControl() throws Exception {
		int zoomlevel = (int) mapView.getZoomLevel();

		if (zoomlevel <= zoomoutmax) {
			zoomDown.setEnabled(false);
			zoomDown.setFocusable(false);
			zoomDown.setBackgroundResource(R.drawable.btn_zoom_down_disabled);
		} else {
			zoomDown.setEnabled(true);
			zoomDown.setFocusable(true);
			zoomDown.setBackgroundResource(R.xml.state_zoom_down);
		}

		if (zoomlevel >= mapView.getMaxZoomLevel()) {
			zoomUp.setEnabled(false);
			zoomUp.setFocusable(false);
			zoomUp.setBackgroundResource(R.drawable.btn_zoom_up_disabled);
		} else {

			zoomUp.setEnabled(true);
			zoomUp.setFocusable(true);
			zoomUp.setBackgroundResource(R.xml.state_zoom_up);
		}

	}

	/**
	 * The zoom is animated, so the button state is checked 400 ms later through HANDLE_ZOOM.
	 */
	public void zoomOut() {
		mMapCtrl.zoomOut();
		isIpressedout = true;

		Message msg = new Message();
		msg.what = HANDLE_ZOOM;
		msg.arg1 = 1;
		mHandler.sendMessageDelayed(msg, 400);
	}

	public void zoomIn() {
		mMapCtrl.zoomIn();
		isIpressedIn = true;
		Message msg = new Message();
		msg.arg1 = 2;
		msg.what = HANDLE_ZOOM;
		mHandler.sendMessageDelayed(msg, 400);
	}

	/**
	 * Stores the new intent so the next onStart reads its extras.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Poller: every 30 seconds it feeds SysModel.LASTGPSINFO into generateCheanRealData1, asking
	 * the app for a fix first when there is none, until a newer poller replaces it or the map is
	 * destroyed. Thread ids are reset to -1 at start, so messages of earlier surveillance threads
	 * are dropped until the first fix starts a new one.
	 */
	class TcpClient extends Thread {
		@Override
		public void run() {
			// Resetting isfirst lets the first fix start a new surveillance thread. Both ids are
			// set to -1 so messages from earlier threads are ignored until then.
			isfirst = true;
			carThreadID = -1;
			groupThreadID = -1;
			// 每30秒取一次最新位置
			while (tcpConnectionThread == this) {
				if (SysModel.LASTGPSINFO == null) {
					try {
						YUCHAIApp.sysApp.getGpsInfo();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} 
				if (SysModel.LASTGPSINFO != null) {
					generateCheanRealData1(SysModel.LASTGPSINFO, isfirst);
					isfirst = false;
				}
				// An interrupt only cuts the sleep short; the loop ends only when
				// tcpConnectionThread no longer refers to this thread.
				try {
					java.lang.Thread.sleep(1000 * 30);
				} catch (Exception e) {
				}
			}
		}
	}

	
	/**
	 * The bitmap is not used. The map centre's address reaches the popup through onGetAddrResult.
	 */
	public void showSecondaryPopupwindow(final Bitmap bitmap) {
		mkSearch.reverseGeocode(mapView.getMapCenter());
	}

	/**
	 * Posts one refresh message at start, then counts down once a second. With refreshInterVale at
	 * 10, one cycle sends countdown values 10 to 1 and then a refresh at 0, taking 11 seconds.
	 * Nothing is sent until pointArr_real exists.
	 */
	class GroupCarSurVeilleThread extends Thread {
		boolean doisFirst = true;

		@Override
		public void run() {

			Message msg;
			msg = new Message();
			if (doisFirst) {
				msg.what = HANDLE_REFRESH_REAL_GROUP_DATA;
				msg.arg2 = (int) getId();
				mHandler.sendMessage(msg);
				doisFirst = false;
			}
			while (thread_chooser == THREAD_REAL_GROUP_RUNNING) {
				// 倒计时结束时刷新，否则更新剩余时间
				for (int i = refreshInterVale; i >= 0; i--) {
					if (pointArr_real != null) {
						if (i == 0) {
							msg = new Message();
							msg.what = HANDLE_REFRESH_REAL_GROUP_DATA;
							msg.arg2 = (int) getId();
							mHandler.sendMessage(msg);
						} else {
							Message msg0 = new Message();
							msg0.arg1 = i;
							msg0.arg2 = (int) getId();
							msg0.what = HANDLE_REAL_REFRSH_REST;
							mHandler.sendMessage(msg0);
						}
					}

					try {
						sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}

		}
	}

	/**
	 * arg1 counts refresh messages already sent. The first refresh carries 0, which the handler
	 * treats as the initial marker, and later ones carry 1, 2 and so on.
	 */
	class OneCarSurVeilleThread extends Thread {
		boolean doisfirst = true;

		@Override
		public void run() {
			int firsttime = 0;
			Message msg;
			if (doisfirst) {
				msg = new Message();
				msg.arg1 = firsttime;
				msg.arg2 = (int) getId();
				msg.what = HANDLE_REFRESH_REAL_ONECAR_DATA;
				mHandler.sendMessage(msg);
				firsttime++;
			}
			doisfirst = false;
			while (thread_chooser == THREAD_REAL_CAR_RUNNING) {
				// 倒计时结束时刷新，否则更新剩余时间
				for (int i = refreshInterVale; i >= 0; i--) {
					if (pointArr_real != null) {
						if (i == 0) {
							msg = new Message();
							msg.arg1 = firsttime;
							msg.arg2 = (int) getId();
							msg.what = HANDLE_REFRESH_REAL_ONECAR_DATA;
							mHandler.sendMessage(msg);
							firsttime++;
						} else {
							Message msg0 = new Message();
							msg0.arg1 = i;
							msg0.arg2 = (int) getId();
							msg0.what = HANDLE_REAL_REFRSH_REST;
							mHandler.sendMessage(msg0);
						}
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}

		}
	}

	/**
	 * The page is fixed when the thread is created and sent as msg.obj, so the handler computes
	 * progress for that page even after currentshowPage changes.
	 */
	class HisCarPlayThread extends Thread {
		boolean isfie = false;
		int page;

		public HisCarPlayThread(int page) {
			this.page = page;
		}

		@Override
		public void run() {
			int i1 = 0;

			while (thread_chooser == THREAD_HIS_CAR_RUNNING) {
				// 从上次暂停的位置继续播放
				if (play_memory_position != 0) {
					i1 = play_memory_position;
				}
				
				int length = 0;
				try {
					length = pointArr.length;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Steps through the page by pointInterval, one frame every histroryIntervale ms, until
				// thread_chooser changes. The page's length is read once, as pointArr may be cleared
				// meanwhile.
				for (int i = i1; i < length && thread_chooser == THREAD_HIS_CAR_RUNNING; i += pointInterval) {

					// A pause ends this thread itself by changing thread_chooser. The resume
					// position stays as the handler last set it.
					if (play_state == HISTORY_STOP_NEW) {
						mHandler.removeMessages(HANDLE_HISTORY_DRAWPATH);
						carHisIswaitting = true;
						thread_chooser = -1000;
						try {
							sleep(10);
						} catch (InterruptedException e) {
						}
						break;
					}

					// Draws while more than pointInterval points remain after i. On a 150-point
					// page with a step of 3, i = 147 gives 149 > 150, which is false, so
					// end-of-page handling runs. isfie then makes later frames draw normally.
					if (length - 1 > pointInterval + i || isfie) {
						Message msg = new Message();
						msg.what = HANDLE_HISTORY_DRAWPATH;
						msg.arg1 = i;
						msg.arg2 = (int) getId();
						msg.obj = page;
						mHandler.sendMessage(msg);
					} else {
						// 到达本页末尾：最后一页则结束播放，否则继续下一页
						if (currentshowPage >= car_current_page.getPageCount()) {
							Message msg1 = new Message();
							msg1.what = HANDLE_HISTORY_DRAWEND;
							msg1.arg2 = (int) getId();
							msg1.obj = page;
							mHandler.sendMessage(msg1);
							isfie = true;
						} else {
							Message msg = new Message();
							msg.what = HANDLE_HISTORY_DRAWPATH;
							msg.arg1 = i;
							msg.obj = page;
							msg.arg2 = (int) getId();
							isfie = true;
							mHandler.sendMessage(msg);
							try {
								sleep(10);
							} catch (InterruptedException e) {
							}
						}

					}

					try {
						sleep(histroryIntervale);
					} catch (InterruptedException e) {
					}
				}
			}

	
		}
	}

	/**
	 * Action 0 leaves the map, 1 asks to start a history query, and 2 asks to switch back to live,
	 * but only from history mode.
	 */
	@Override
	public void subMenuEvent(int actionid) {
		switch (actionid) {
		case 0:
			backToMain();
			break;
		case 1:
			taskSelection(histroyBtn, map_His_Mode);
			break;

		case 2:
			if (map_His_Real_Mode == map_His_Mode)
				taskSelection(realSurvBtn, map_Real_Mode);
			break;
		default:
			break;
		}
	}

	/**
	 * Result of a fence change. Flag 0 with a null request object confirms turning it off; with an
	 * object it confirms turning it on and draws the stored bean. Any other answer only shows a
	 * failure toast.
	 */
	@Override
	public int loginResultArrive(String result, Object requestObject) {
		// 电子围栏操作结果
		JSONObject jso;
		int flag = -1;
		try {
			jso = new JSONObject(result);

		} catch (JSONException e) {
			e.printStackTrace();
			fenceOptionFail(requestObject);
			return -1;
		}
		try {
			flag = jso.getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
			fenceOptionFail(requestObject);
			return -1;
		}
		if (flag == 0) {
			if (requestObject == null) {
				// 取消电子围栏
				SysModel.fenceBean = null;
				SysModel.isFenceOn = false;
				clearFenceOverLay();
				ToastManager.showToastInShort(this, "电子围栏已关闭");
			} else {
				ToastManager.showToastInShort(this, "电子围栏已启动");
				SysModel.isFenceOn = true;
				showFenceOverLay(SysModel.fenceBean);

			}
			fenceCheckBox.setChecked(SysModel.isFenceOn);

		} else {
			fenceOptionFail(requestObject);
		}

		return 0;
	}

	public void fenceOptionFail(Object requestObject) {
		Log.e("seg", "电子围栏状态改变失败");
		ToastManager.showToastInShort(this, "电子围栏操作失败，请稍候重试");
	}

	/**
	 * Landscape gets 400 × 400. A portrait screen at least 600 px tall gets a height of 400, and a
	 * shorter one gets its height minus 50; portrait widths are the screen width minus 10.
	 */
	public void ShowDialog() {
		if (builder == null) {
			CustomDateAndTimeDialog.closeInstance();
			builder = new CustomDateAndTimeDialog.Builder(this);
		}
		builder.setTitle("请选择查询时间");
		int hei = getWindowManager().getDefaultDisplay().getHeight();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		if (width > hei) {
			builder.width = 400;
			builder.height = 400;
		} else if (hei >= 600) {
			builder.height = 400;
			builder.width = width - 10;
		} else {
			builder.height = getWindowManager().getDefaultDisplay().getHeight() - 50;
			builder.width = width - 10;
		}
		builder.setPositiveButton("查询",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Missing times default to one hour ago and now.
						if (startTime == null) {
							Date date = new Date();
							date.setTime(date.getTime() - 3600000L);
							startTime = CommonTool.convertDate2String(date);
						}
						if (endTime == null) {
							endTime = CommonTool.convertDate2String(new Date());
						}
						String startTime1 = startTime + ":00";
						String endTime1 = endTime + ":00";
						Date date1 = CommonTool.convertStr2Date(startTime1);
						Date date2 = CommonTool.convertStr2Date(endTime1);
						long dif = date2.getTime() - date1.getTime();
						// 查询跨度（天）
						int t = (int) (dif / 3600000L / 24L);
						if (dif < 0) {
							ToastManager.showToastInLong(MobileMapActivity.this,
									"对不起，开始时间不能晚于结束时间，请重新选择查询时间！");
						} else if (t >= intervaleofday) {
							ToastManager.showToastInLong(MobileMapActivity.this,
									"对不起，查询跨度不能超过" + intervaleofday
											+ "天，请重新选择查询时间！");
						} else if (t < 0) {
							ToastManager.showToastInLong(MobileMapActivity.this,
									"对不起，开始时间不能晚于结束时间，请重新选择查询时间！");
						} else {
							dialog.dismiss();
							// The accepted range goes through the null-view history branch, which
							// discards pages of the previous range.
							beginDate = startTime + ":00";
							endDate = endTime + ":00";
							hisRealModeSwitcher(null, map_His_Mode);
						}
					}
				});
		builder.setNegativeButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		// The default start is one hour before calendar c, at minute ":00".
		if (startTime == null) {
			startTime = ss.format(new Date(c.getTimeInMillis() - 3600000L))
					+ ":00";
		}
		builder.setFromTextButton(startTime,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dateTimeChoser.show();
						isStartTime = true;
					}
				});
		if (endTime == null) {
			endTime = ss.format(new Date(c.getTimeInMillis())) + ":00";
		}
		builder.setToTextButton(endTime,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dateTimeChoser.show();
						isStartTime = false;
					}
				});
		builder.create().show();
	}

	/**
	 * Reads the longest allowed span from resources, with 3 days as the fallback if parsing fails.
	 */
	public void initDateTimeSelectDialog() {
		if (builder == null) {
			builder = new CustomDateAndTimeDialog.Builder(this);
		}
		dateTimeChoser = new DateTimeSlider(this, mDateTimeSetListener, c);
		try {
			intervaleofday = Integer.parseInt(getString(R.string.intervaleofday));
		} catch (Exception e) {
			e.printStackTrace();
			intervaleofday = 3;
		}
	}

	/**
	 * The choice is stored in MapModel, and onStart reapplies satellite view from it.
	 */
	public void layerHandler(View v) {
		if (mapView.isSatellite()) {
			mapView.setSatellite(false);
			MapModel.isSatelliteView = false;
			layer.setBackgroundResource(R.drawable.map_main_layer1);
		} else {
			mapView.setSatellite(true);
			MapModel.isSatelliteView = true;
			layer.setBackgroundResource(R.drawable.map_main_layer);
		}
	}

	/**
	 * The poller picks up this fix at its next 30-second tick.
	 */
	public void refreshPosition(GPSINFO gps) {
		SysModel.LASTGPSINFO = gps;
	}

	/**
	 * onStart sees "fromoutside" and type 1, then queries this range.
	 */
	public static void startHistoryQuery(Context context, String beginDate,
			String endDate, String className) {
		Intent intent = new Intent();
		intent.setClass(context, MobileMapActivity.class);
		intent.putExtra("fromoutside", true);
		intent.putExtra("type", 1);
		intent.putExtra("beginDate", beginDate);
		intent.putExtra("endDate", endDate);
		intent.putExtra("className", className);
		context.startActivity(intent);
	}

	/**
	 * Any value under "showtraffic" turns traffic on. The stack animation applies only when
	 * context is an Activity; otherwise the cast fails and the failure is caught.
	 */
	public static void startRealQuery(Context context, String className,
			String showTraffice) {
		Intent intent = new Intent();
		intent.setClass(context, MobileMapActivity.class);
		intent.putExtra("fromoutside", true);
		intent.putExtra("type", 3);
		intent.putExtra("className", className);
		if (showTraffice != null) {
			intent.putExtra("showtraffic", showTraffice);
		}
		context.startActivity(intent);
		try {
			ActivityAnimator animator = new ActivityAnimator();
			animator.stackAnimation((Activity) context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turning on without a known position shows a toast and sets the switch back to off. Otherwise
	 * the fence is sent with the last fix as its centre and a radius of 500. Turning off sends
	 * isOff 1.
	 */
	class SwitcherListener implements OnChangedListener {
		SlipButton slipButn;

		public SwitcherListener(SlipButton slipButn) {
			this.slipButn = slipButn;
		}

		@Override
		public void OnChanged(String strName, boolean checkState) {
			if (checkState) {
				if (SysModel.LASTGPSINFO == null) {
					ToastManager.showToastInShort(MobileMapActivity.this,
							"正在获取当前位置信息，请稍候");
					slipButn.setChecked(checkState ? false : true);
				} else {
					// 启用电子围栏
					uploadFenceState(0, SysModel.LASTGPSINFO.getLon(),
							SysModel.LASTGPSINFO.getLat(), 500);
				}
			} else {
				// 关闭电子围栏
				uploadFenceState(1, 0, 0, 0);
			}

		}
	}

	@Override
	public int geVehicleInfoResultArrive(String arg0, Object arg1,
			boolean arg2) {

		return 0;
	}

	@Override
	public int getLastGpsinfoResultArrive(String arg0, Object arg1,
			boolean arg2) {

		return 0;
	}

	@Override
	public int getFSNewsListResultArrive(String arg0, Object arg1,
			boolean arg2) {

		return 0;
	}

	@Override
	public int getFSDetailInfoResultArrive(String arg0, Object arg1,
			boolean arg2) {

		return 0;
	}

	@Override
	public int getFSNewsDetailResultArrive(String arg0, Object arg1,
			boolean arg2) {

		return 0;
	}

	@Override
	public int getCarUsageInfoListResultArrive(String arg0, Object arg1,
			boolean arg2) {

		return 0;
	}

	@Override
	public int getMaintanRuleResultArrive(String arg0, Object arg1,
			boolean arg2) {

		return 0;
	}

	@Override
	public int getOBDSystemResultArrive(String arg0, Object arg1, boolean arg2) {

		return 0;
	}

	/**
	 * Mode 16 carries fence data. Flag 0 turns the fence on, stores the bean and draws it, with a
	 * radius of 500 when none is given. Flag 5 turns it off, and other flags change nothing.
	 */
	@Override
	public void commonConectResult(String result, int requestMode) {
		switch (requestMode) {
		case 16:
			JSONObject jso;
			try {
				jso = new JSONObject(result);
			} catch (Exception e2) {
				e2.printStackTrace();
				Log.e("seg", "电子围栏数据未获取到");
				return;
			}
			try {
				if (jso.getInt("flag") == 0) {
					SysModel.isFenceOn = true;
					JSONObject dataObj = jso.getJSONObject("data");
					int lontiE6 = (int) (dataObj.getDouble("lon") * 1E6);
					int latiE6 = (int) (dataObj.getDouble("lat") * 1E6);
					int radiu = 500;
					try {
						radiu = dataObj.getInt("radius");
					} catch (Exception e) {
						e.printStackTrace();
						radiu = 500;
					}
					FenceBean fenceBean = new FenceBean(lontiE6, latiE6, radiu);
					SysModel.fenceBean = fenceBean;
					showFenceOverLay(SysModel.fenceBean);
				} else {
					if (jso.getInt("flag") == 5) {
						SysModel.isFenceOn = false;
						clearFenceOverLay();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

}
