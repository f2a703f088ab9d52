/*
 * Shows one vehicle's last known position on a map screen, with custom zoom buttons and a
 * satellite toggle. If that position is neither in memory nor readable from stored JSON, it hands
 * off to the main or login screen and finishes. onCreate starts the shared map manager, then sets
 * up the map and search, then the popup overlay, then the marker overlays. That order matters
 * because the overlays receive popOverlay and mMapCtrl. Zoom clicks step the map controller and
 * post a delayed message to mHandler, which recomputes which zoom buttons are usable. Lifecycle
 * callbacks are forwarded to the MapView, and the map manager is started and stopped alongside
 * them.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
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
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.CarHistoryPostionOverlay;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.CarNavDirectionOverlay;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.CustomePopOverlay;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.LittlePoiItemOverLay;
import com.galrizo.fourservice.activity.subActivity.main.maplayer.TapMapAdrrInfoOverlay;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.MapModel;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.GPSINFO;
import com.galrizo.fourservice.bean.GPSPage;
import com.galrizo.fourservice.view.ToastManager;
import com.galrizo.fourservice.view.pathbutton.Specialmenu;
import com.galrizo.fourservice.view.pathbutton.SpecialmenuCallBack;
import com.galrizo.fourservice.view.pathbutton.SpecialmenuModel;
import com.galrizo.fourservice.websocket.WebSocketClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Handles clicks only for the two zoom buttons. The menu callback from SpecialmenuCallBack ignores
 * its action id.
 */
public class LittleMapView extends BaseActivity implements View.OnClickListener, SpecialmenuCallBack {
	private TextView histroyBtn;
	public TextView realSurvBtn;
	public GPSPage car_current_page;
	public GeoPoint startPoint;
	public String focusePlate;
	public MapView mapView;
	private MapController mMapCtrl;
	WebSocketClient client;
	public ConcurrentHashMap<String, GPSINFO> pointArr_real;
	private View carSelectorView;
	private MyLocationOverlay locateOverlay;
	public GPSINFO[] pointArr;
	boolean mFromTouch;
	long mLastSeekEventTime;
	LittlePoiItemOverLay oneCarLocationOverlays;
	Drawable car_real_show;
	public int carThreadID;
	public int fencemode;
	public int hisID;
	public int type;
	public String command;
	private int pointToAddressType;
	private int poiSearchType;
	int hisPosistion;
	boolean isIpressedout, isIpressedIn;
	LittlePoiItemOverLay carLocationOverlays;
	Bitmap carDirection;
	private int currentConnectType;
	public int groupThreadID;
	private GeoPoint guideEndPoint;
	Bitmap rotatedBMP;
	CarNavDirectionOverlay onecar;
	int seek;
	public String onMessageString;
	int sw, sh;
	public int targetpage = 0;
	public int currentshowPage = 1;
	public boolean isShowingBuilder = false;
	public boolean needResume = false;
	public static final int map_Real_Mode = 1;
	public static final int map_His_Mode = 2;
	private int playmode;
	public static final int PLAY_HIS_FROM_BEGIN = -1;
	public static boolean quitSansIntent = true;
	public static int map_His_Real_Mode = 1;
	public static final String TAG = "mobileActivity";
	int playhisPosistion;
	private GeoPoint poiPoint;
	public int histroryIntervale = 1500;
	boolean carHisIswaitting = false;
	public boolean isOneCarMode = false;
	private Button avance;
	private Button back;
	private Button play;
	private Button switchAvance;
	private Button switchBack;
	private TextView freshpositionText;
	private TextView freshText;
	private SeekBar hProgress;
	String beginDate;
	String endDate;
	private View hPlayerCtl;
	private View jumpCtrl;
	private TapMapAdrrInfoOverlay tapMapAdrrInfoOverlay;
	private int currentDialogType;
	private CarHistoryPostionOverlay mCarOverlay;
	private Button layer;
	private boolean iSkipWeatherActivity = false;
	private boolean iCarLocate = false;
	private int state = 1;

	public void clearMap() {
	}

	/**
	 * Builds three menu entries named "0", "1" and "2" that share one drawable. It adds them to
	 * the map view as a 300x300 Specialmenu, with this activity receiving the callbacks.
	 */
	private void buildCustomLayout() {
		ArrayList<SpecialmenuModel> _model = new ArrayList<SpecialmenuModel>();
		for (int i = 0; i < 3; i++) {
			SpecialmenuModel m = new SpecialmenuModel();
			m.name = "" + i;
			m.Rid = R.drawable.menubutton;
			_model.add(m);
		}
		Specialmenu ownview = new Specialmenu(this, 300, 0, _model);
		ownview.setspecialmenuCallBack(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(300, 300);
		mapView.addView(ownview, lp);
	}

	@Override
	public void subMenuEvent(int actionid) {
	}

	/**
	 * Both points are converted with the map's current projection, so the angle is measured in
	 * screen pixels at the present zoom and center. atan2 gives -180..180 degrees, and since
	 * screen y grows downward, positive angles turn clockwise. Example: start pixel (100,100), end
	 * (100,200) gives dy=100, dx=0, so 90 degrees, pointing straight down.
	 */
	public double getDegree(GeoPoint start, GeoPoint end) {
		Projection projection = mapView.getProjection();
		Point startPixel = new Point();
		Point endPixel = new Point();
		startPixel = projection.toPixels(start, startPixel);
		endPixel = projection.toPixels(end, endPixel);
		double deltaY = endPixel.y - startPixel.y;
		double deltaX = endPixel.x - startPixel.x;
		double degree = Math.toDegrees(Math.atan2(deltaY, deltaX));
		// A NaN angle is reported as 0.
		if (java.lang.Double.isNaN(degree))
			degree = 0;
		return degree;
	}

	private void getMemoryInfo() {
		// 获得ActivityManager服务的对象
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// 获得MemoryInfo对象
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		// 获得系统可用内存，保存在MemoryInfo对象上
		activityManager.getMemoryInfo(outInfo);
		StringBuilder buffer = new StringBuilder();
		// Shifting right by 10 converts bytes to kilobytes and by 20 to megabytes. For example,
		// 1073741824 bytes becomes 1048576k and 1024M.
		buffer.append("\n剩余内存:---->").append(outInfo.availMem >> 10).append("k");
		buffer.append("\n剩余内存:---->").append(outInfo.availMem >> 20).append("M");
		buffer.append("\n是否处于低内存状态:----->").append(outInfo.lowMemory);
	}

	private CustomePopOverlay popOverlay;// 弹出泡泡图层

	/**
	 * Creates the popup only once and keeps it for the activity's life. It must run before
	 * initMapOverlay, which passes popOverlay into both overlays; SearchListenner also writes
	 * address text into it.
	 */
	private void initPopView() {
		if (popOverlay == null) {
			popOverlay = new CustomePopOverlay(this, mapView, null);// 添加弹出泡泡图层（只需要添加一次)
		}
	}

	/**
	 * Requires initPopView to have run, since popOverlay is used without a null check. The tap
	 * overlay is removed only when it is currently in the map's overlay list.
	 */
	public void removeBubleOverlay() {
		popOverlay.hidePop();
		if (mapView.getOverlays().contains(tapMapAdrrInfoOverlay)) {
			mapView.getOverlays().remove(tapMapAdrrInfoOverlay);
		}
	}

	private List<Overlay> mapOverlays;

	private void initMapOverlay() {
		mapOverlays = mapView.getOverlays();

		// LASTGPSINFO is restored from preferences only when it is not already in memory. A parse
		// failure is logged and then handled like a missing position.
		if (SysModel.LASTGPSINFO == null) {
			ObjectMapper mObjectMapper = new ObjectMapper();
			SharedPreferences data = getSharedPreferences("PREFERENCE", 0);
			String lastGpsJson = data.getString("SysModel.LASTGPSINFO", "");
			// Stored text that does not start with "{" is never parsed. openDetail leaves this
			// screen, and the return skips all marker setup.
			if (!lastGpsJson.startsWith("{")) {
				this.openDetail(null);
				return;
			}
			try {
				// Any Jackson failure is only printed, leaving LASTGPSINFO null, so the check
				// below routes it to openDetail like a missing value.
				SysModel.LASTGPSINFO = mObjectMapper.readValue(lastGpsJson, new TypeReference<GPSINFO>() {
				});
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (SysModel.LASTGPSINFO == null) {
				this.openDetail(null);
				return;
			}
		}

		Drawable mark = getResources().getDrawable(R.drawable.point_start);
		// The tap overlay is created with the start marker but is not added to the map in this
		// method.
		tapMapAdrrInfoOverlay = new TapMapAdrrInfoOverlay(mark, this, mapView, popOverlay, mMapCtrl);
		getResources().getDrawable(R.drawable.icon_nav_car);
		car_real_show = getResources().getDrawable(R.drawable.icon_nav_car);
		oneCarLocationOverlays = new LittlePoiItemOverLay(car_real_show, this, mapView, popOverlay, mMapCtrl, this);

		// SysModel.USERINFO and its vehicle must be set here. The item is titled with the plate
		// number and its text describes the last position.
		OverlayItem overlayitem = new OverlayItem(SysModel.LASTGPSINFO.getBaiduGeoPoint(),
				SysModel.USERINFO.getVehicle().getPlateNumber(), "开始监控:" + SysModel.LASTGPSINFO.toRealOneCarString());
		// The overlay joins the map's list before its item is added. The camera then animates to
		// the same point.
		mapView.getOverlays().add(oneCarLocationOverlays);
		oneCarLocationOverlays.addItem(overlayitem);
		mapView.getController().animateTo(SysModel.LASTGPSINFO.getBaiduGeoPoint());

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Caches the screen size in pixels in sw and sh.
		sw = metric.widthPixels;
		sh = metric.heightPixels;
	}

	private boolean isCarListShowing = false;
	private MKSearch mkSearch = null;
	private Button zoomUp;
	private Button zoomDown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		YUCHAIApp app = (YUCHAIApp) this.getApplication();
		// The shared map manager is started before the layout holding the MapView is inflated.
		app.mBMapMan.start();
		setContentView(R.layout.floatmenu);
		// Registers this screen in the application-wide activity list.
		YUCHAIApp.sysApp.activityList.add(this);
		overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);

		zoomUp = (Button) this.findViewById(R.id.zoomUp);
		zoomDown = (Button) this.findViewById(R.id.zoomDown);
		zoomUp.setOnClickListener(this);
		zoomDown.setOnClickListener(this);
		jumpCtrl = findViewById(R.id.jumpCtrl);
		layer = (Button) this.findViewById(R.id.layer);

		// Order matters: the map and controller are needed by initPopView and initMapOverlay. If
		// initMapOverlay hands off to openDetail, the activity is already finishing when the rest
		// runs.
		initBaiduMap(app);
		initPopView();
		initMapOverlay();
		// Lets code that holds MapModel post messages to this screen's handler.
		MapModel.handler = mHandler;

		SharedPreferences shareValue = this.getSharedPreferences("PREFERENCE", 0);
		try {
			// The default is parsed from a string resource. A non-numeric resource or a preference
			// stored with another type throws, and the catch falls back to 10.
			this.refreshInterVale = shareValue.getInt("REMIND_REFRESH_INTERVALE",
					Integer.valueOf(this.getResources().getString(R.string.refreshInterval)));

		} catch (Exception e) {
			this.refreshInterVale = 10;
		}
		// Values outside 1..36000 become 5. For example, 0 and 40000 both end up as 5, while 60 is
		// kept.
		if (refreshInterVale <= 0 || refreshInterVale > 3600 * 10) {
			refreshInterVale = 5;
		}

	}

	/**
	 * Created during construction on the main thread, so messages run on the UI thread and may
	 * touch the buttons.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// zoom button state refresh after a zoom step
				case 1027 :
					try {
						zoomStateControl();
						// After the general check, arg1 forces the opposite button back on. Value
						// 2, posted by zoomIn, re-enables zoomDown; value 1, posted by zoomOut,
						// re-enables zoomUp. If zoomStateControl throws, the catch skips this
						// step.
						if (msg.arg1 == 2) {
							zoomDown.setEnabled(true);
							zoomDown.setFocusable(true);
							zoomDown.setBackgroundResource(R.xml.state_zoom_down);
						} else if (msg.arg1 == 1) {
							zoomUp.setEnabled(true);
							zoomUp.setFocusable(true);
							zoomUp.setBackgroundResource(R.xml.state_zoom_up);
						}
					} catch (Exception ex) {

					}
			}
		}
	};
	public int refreshInterVale = 10;
	public int reconnectioTimes;
	int tcpClientThread = -1;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lets the MapView save its own state alongside the activity's.
		mapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		mapView.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity's own teardown.
		mapView.destroy();
		super.onDestroy();
	}

	String taskSelectHead = "?";

	private void initBaiduMap(YUCHAIApp app) {
		mapView = (MapView) this.findViewById(R.id.map_view);
		// Built-in controls are off because the layout's zoomUp and zoomDown buttons drive
		// zooming. The starting zoom is 15.
		mapView.setBuiltInZoomControls(false);
		mapView.setClickable(true);
		mMapCtrl = mapView.getController();
		mMapCtrl.setZoom(15);

		// 初始化搜索模块，注册事件监听
		mkSearch = new MKSearch();
		// Address lookups report back through SearchListenner, which fills the popup text.
		mkSearch.init(app.mBMapMan, new SearchListenner());
	}

	@Override
	public void onResume() {
		// 加载ｄｉｔｕ
		YUCHAIApp app = (YUCHAIApp) this.getApplication();
		// Restarts the map manager that onPause stopped, then resumes the map view.
		app.mBMapMan.start();
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		overridePendingTransition(R.anim.change_right_in, R.anim.change_left_out);
		// Pauses the map view before stopping the shared manager, the reverse of onResume.
		mapView.onPause();

		YUCHAIApp sysApp = (YUCHAIApp) this.getApplication();
		sysApp.mBMapMan.stop();
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * With a logged-in user, opens MainActivity and passes the vehicle, user and last position as
	 * serialized extras. Otherwise opens LoginActivity with a re-login toast. Both paths broadcast
	 * the finish action and close this screen.
	 */
	public synchronized void openDetail(View v) {

		Intent i = new Intent();

		if (SysModel.USERINFO != null) {
			i.setClass(LittleMapView.this, MainActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("SysModel.VEHICLEINFO", SysModel.VEHICLEINFO);
			mBundle.putSerializable("SysModel.USERINFO", SysModel.USERINFO);
			mBundle.putSerializable("SysModel.LASTGPSINFO", SysModel.LASTGPSINFO);
			i.putExtras(mBundle);
		} else {
			i.setClass(LittleMapView.this, LoginActivity.class);
			ToastManager.showToastInLong(this, "请重新登录");
		}
		startActivity(i);
		i = new Intent();
		i.setAction("com.galrizo.bgservice.finishcomplet");
		this.sendBroadcast(i);
		LittleMapView.this.finish();

	}

	/**
	 * Same broadcast and finish as openDetail, but without opening another screen.
	 */
	public synchronized void quit(View v) {
		Intent i = new Intent();
		i.setAction("com.galrizo.bgservice.finishcomplet");
		this.sendBroadcast(i);
		LittleMapView.this.finish();
	}

	/**
	 * Closes only this screen and sends no broadcast.
	 */
	public synchronized void hide(View v) {
		this.finish();
	}

	public synchronized void zoomStateControl() throws Exception {
		// The zoom level is truncated to an int, so 3.6 counts as 3.
		int zoomlevel = (int) mapView.getZoomLevel();
		// At or below zoomoutmax, zoomDown is disabled with its disabled image. Otherwise it is
		// enabled with its state drawable.
		if (zoomlevel <= this.zoomoutmax) {
			zoomDown.setEnabled(false);
			zoomDown.setFocusable(false);
			zoomDown.setBackgroundResource(R.drawable.btn_zoom_down_disabled);
		} else {
			zoomDown.setEnabled(true);
			zoomDown.setFocusable(true);
			zoomDown.setBackgroundResource(R.xml.state_zoom_down);
		}
		// zoomUp is disabled the same way once the map's maximum level is reached.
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
	 * The lowest level at which zoomDown stays enabled, checked by zoomStateControl.
	 */
	int zoomoutmax = 3;

	public void zoomOut() {

		mMapCtrl.zoomOut();
		isIpressedout = true;
		Message msg = new Message();
		msg.what = 1027;
		msg.arg1 = 1;
		// The button check runs 400 ms later through mHandler instead of reading the level right
		// after the controller step.
		this.mHandler.sendMessageDelayed(msg, 400);
	}

	public void zoomIn() {
		mMapCtrl.zoomIn();
		isIpressedIn = true;
		Message msg = new Message();
		msg.arg1 = 2;
		msg.what = 1027;
		this.mHandler.sendMessageDelayed(msg, 400);
	}

	public void layerHandler(View v) {
		// Toggles satellite view and mirrors the choice in MapModel.isSatelliteView.
		// map_main_layer1 is shown while the standard view is active.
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
	@Override
	public boolean onSearchRequested() {
		// Opens the system search UI with no initial query. Returning true marks the request as
		// handled.
		startSearch(null, false, null, false);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.zoomUp :
				zoomIn();
				break;
			case R.id.zoomDown :
				zoomOut();
				break;

			default :
				break;
		}
	}

	/*
	 * 地址搜索
	 */
	class SearchListenner implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo info, int error) {
			// Only a zero error code with a non-null result shows the address. Anything else shows
			// the unknown-place text, so the popup is always given text.
			if (error == 0 && info != null) {
				popOverlay.setText(info.strAddr);
			} else {
				popOverlay.setText("未知地名");
			}
		}

		/**
		 * Search result callbacks other than the address lookup ignore their results.
		 */
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

		}

	}

}
