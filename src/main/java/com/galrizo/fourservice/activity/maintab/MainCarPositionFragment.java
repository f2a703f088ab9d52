/*
 * Shows the vehicle's latest drive summary from SysModel.VEHICLEINFO and a Baidu map with a marker
 * at the vehicle's last known position. The drive summary covers engine start and stop address and
 * time, oil, mileage, brake count and a derived oil-per-100-km figure. onCreateView inflates and
 * wires the view once and caches it. Each onResume re-runs the guarded setup, refreshes the texts
 * and schedules a one-off marker update from SysModel.LASTGPSINFO two seconds later. onPause
 * cancels that update and pauses the map, and onDestroy destroys the map view. The buttons open
 * the usage history screen, the full map screen with or without traffic, or external Baidu Map
 * navigation, which falls back to a toast or an install prompt.
 */
package com.galrizo.fourservice.activity.maintab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.CarUseInfoActivity;
import com.galrizo.fourservice.activity.subActivity.MobileMapActivity;
import com.galrizo.fourservice.activity.subActivity.fragments.BaseFragment;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.GPSINFO;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.view.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class MainCarPositionFragment extends BaseFragment implements
		OnClickListener {

	/**
	 * Root view, kept across onCreateView calls so every view lookup and listener registration
	 * below happens at most once per fragment instance.
	 */
	View tabPostionView;
	View tabposHisButn;
	View tabposRoadStateButn;
	View tabpostLocateButn;
	View tabposGuideButn;
	TextView tabposFireAdrrTv;
	TextView tabposFireTimeTv;
	TextView tabposFireOffTv;
	TextView tabposFireOffTimeTv;
	TextView tabposOil100KmTv;
	TextView tabposCurrOilTV;
	TextView tabposCurrMilgeTV;
	TextView tapbosBreakTmTv;

	/**
	 * Last computed oil per 100 km; set to 0 when mileage is zero or the calculation throws.
	 */
	double oilCatCk = 0;

	// 地图相关
	MapView mMapView = null;
	MapController mMapController;
	MKSearch mMKSearch = null;

	MyOverlay carOverLay;

	/**
	 * Carries the delayed marker refresh posted in onResume; onPause clears everything queued on
	 * it.
	 */
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate only on the first call; later calls return the same view, so the cached child
		// fields stay valid.
		if (tabPostionView == null) {
			tabPostionView = inflater.inflate(R.layout.main_tab_position, null);
			initTabPositionView();
			loadVehicleInfo();
			initBaiduMap();
		}

		return tabPostionView;
	}

	/**
	 * Each button is looked up and given this fragment as click listener only while its field is
	 * null, so repeated calls from onResume do nothing further.
	 */
	public void initTabPositionView() {
		if (tabPostionView != null) {

			if (tabposHisButn == null) {
				tabposHisButn = tabPostionView
						.findViewById(R.id.his_butn);
				tabposHisButn.setOnClickListener(this);
			}
			if (tabposRoadStateButn == null) {
				tabposRoadStateButn = tabPostionView
						.findViewById(R.id.road_state_butn);
				tabposRoadStateButn.setOnClickListener(this);
			}

			if (tabpostLocateButn == null) {
				tabpostLocateButn = tabPostionView
						.findViewById(R.id.locate_btn);
				tabpostLocateButn.setOnClickListener(this);
			}

			if (tabposGuideButn == null) {
				tabposGuideButn = tabPostionView
						.findViewById(R.id.guide_btn);
				tabposGuideButn.setOnClickListener(this);
			}

		}
	}

	public void loadVehicleInfo() {

		// Texts are written only when the view exists, vehicle info is loaded, and the fragment is
		// visible and not being removed; otherwise every field keeps its previous text.
		if (tabPostionView != null && SysModel.VEHICLEINFO != null
				&& !isHidden() && !isRemoving()) {
			// fire time
			if (tabposFireAdrrTv == null) {
				tabposFireAdrrTv = (TextView) tabPostionView
						.findViewById(R.id.fireAdress);
			}

			if (tabposFireTimeTv == null) {
				tabposFireTimeTv = (TextView) tabPostionView
						.findViewById(R.id.fireontime);
			}

			if (tabposFireOffTv == null) {
				tabposFireOffTv = (TextView) tabPostionView
						.findViewById(R.id.enginOffAdress);
			}

			if (tabposFireOffTimeTv == null) {
				tabposFireOffTimeTv = (TextView) tabPostionView
						.findViewById(R.id.fireofftime);
			}

			tabposFireOffTimeTv.setText(CommonTool
					.convertDatemontdayString(SysModel.VEHICLEINFO
							.getDriveInfo().getFlameOutTime()));
			tabposFireTimeTv.setText(CommonTool
					.convertDatemontdayString(SysModel.VEHICLEINFO
							.getDriveInfo().getFireTime()));

			tabposFireAdrrTv.setText(SysModel.VEHICLEINFO.getDriveInfo()
					.getFireAddress());
			// String concatenation turns the address value into text before display.
			tabposFireOffTv.setText(""
					+ SysModel.VEHICLEINFO.getDriveInfo().getFlameOutAddress());

			// 百公里油耗
			if (tabposOil100KmTv == null) {
				tabposOil100KmTv = (TextView) tabPostionView
						.findViewById(R.id.oilCKCastValue);
			}

			// 目前油耗
			if (tabposCurrOilTV == null) {
				tabposCurrOilTV = (TextView) tabPostionView
						.findViewById(R.id.oilCurrCostValue);
			}

			// 本次里程
			if (tabposCurrMilgeTV == null) {
				tabposCurrMilgeTV = (TextView) tabPostionView
						.findViewById(R.id.milageCastEdit);
			}

			// 刹车次数
			if (tapbosBreakTmTv == null) {
				tapbosBreakTmTv = (TextView) tabPostionView
						.findViewById(R.id.break_time);
			}

			tabposCurrOilTV.setText(""
					+ SysModel.VEHICLEINFO.getDriveInfo().getOil());

			String temBreakTime;
			// 终端类型以10或50结尾时不显示刹车次数
			try {
				// The unit type comes from USERINFO; if any link in that chain is null, the catch
				// below falls back to showing the brake count. For example, a unit type ending in
				// "50" shows "-".
				String userID = SysModel.USERINFO.getVehicle().getUnitType();
				if (userID.endsWith("10") || userID.endsWith("50")) {
					temBreakTime = "-";
				} else {
					temBreakTime = SysModel.VEHICLEINFO.getDriveInfo()
							.getBrakeTime() + "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				temBreakTime = SysModel.VEHICLEINFO.getDriveInfo()
						.getBrakeTime() + "";
			}

			tapbosBreakTmTv.setText(temBreakTime);

			tabposCurrMilgeTV.setText(""
					+ SysModel.VEHICLEINFO.getDriveInfo().getMile());

			try {
				// Oil is scaled by 100 and divided by mileage: oil 8 over mileage 160 gives 8 *
				// 100.0 / 160 = 5.0, which is then passed through getPresionNumber. Zero mileage
				// gives 0 instead of dividing, and any exception in this block also leaves 0.
				float temp1 = Float.valueOf(SysModel.VEHICLEINFO
						.getDriveInfo().getMile());
				if (temp1 == 0 || temp1 == Float.NaN) {
					oilCatCk = 0;
				} else {
					oilCatCk = SysModel.VEHICLEINFO.getDriveInfo().getOil()
							* 100.0 / temp1;
				}

				oilCatCk = CommonTool.getPresionNumber(oilCatCk);
			} catch (Exception e) {
				oilCatCk = 0;
				e.printStackTrace();
			}
			tabposOil100KmTv.setText("" + oilCatCk);

		}
	}

	/**
	 * 加载百度地图
	 */
	private void initBaiduMap() {
		if (tabPostionView != null) {
			// A non-null mMapView marks the map as already set up, so centering, zoom and the
			// overlay are created only once.
			if (mMapView == null) {
				mMapView = (MapView) tabPostionView
						.findViewById(R.id.main_map_view);

				mMapView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						intent2Map(false);

					}
				});

				mMapView.setBuiltInZoomControls(false);
				mMapController = mMapView.getController();
				// 显示上次保存的车辆位置 以及地图级别
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(getActivity());

				GeoPoint point;
				// The last position is read from default shared preferences as strings in WGS-84
				// degrees. It is scaled to microdegrees (31.5 becomes 31500000) and converted to
				// Baidu coordinates. If either key is missing, a fixed default point given in
				// microdegrees is used.
				if (sp.contains("SysModel.LASTGPSINFO.LAT")
						&& sp.contains("SysModel.LASTGPSINFO.LON")) {
					String lat = sp.getString("SysModel.LASTGPSINFO.LAT", "0");
					String lon = sp.getString("SysModel.LASTGPSINFO.LON", "0");
					Double x;
					Double y;
					x = Double.parseDouble(lat);
					y = Double.parseDouble(lon);

					point = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(
							(int) (x * 1E6), (int) (y * 1E6)));
				} else {

					point = new GeoPoint(39915333, 116404333);
				}
				mMapController.setCenter(point);
				mMapController.setZoom(14);

				// Clearing first leaves the car overlay as the map's only overlay.
				mMapView.getOverlays().clear();

				carOverLay = new MyOverlay(getResources().getDrawable(
						R.drawable.icon_nav_car), mMapView);

				mMapView.getOverlays().add(carOverLay);
			}
		}
	}

	/**
	 * Replaces the car marker with one built from the given GPS info, using a direction bitmap and
	 * anchor 1, then animates the map to it. The map references are re-fetched if missing.
	 * removeAll keeps a single marker, and the overlay is re-added only if absent. Any exception
	 * is printed and swallowed, so a bad fix simply leaves the map unchanged.
	 */
	private synchronized void refreshMapCenter(GPSINFO GPS) {
		try {

			GeoPoint p = GPS.getBaiduGeoPoint();
			OverlayItem item2 = new OverlayItem(p, "车辆位置", "");
			BitmapDrawable temp = CommonTool.getCarDirectionBitMap(
					getActivity(), GPS);
			item2.setMarker(temp);
			item2.setAnchor(1);

			if (mMapView == null || mMapController == null) {
				mMapView = (MapView) tabPostionView
						.findViewById(R.id.main_map_view);
				mMapView.setBuiltInZoomControls(false);
				mMapController = mMapView.getController();
			}

			if (carOverLay != null) {
				carOverLay.removeAll();
			} else {
				carOverLay = new MyOverlay(getResources().getDrawable(
						R.drawable.icon_nav_car), mMapView);
			}
			carOverLay.addItem(item2);
			if (!mMapView.getOverlays().contains(carOverLay)) {
				mMapView.getOverlays().add(carOverLay);
			}
			mMapController.animateTo(p);
			mMapView.refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/**
	 * Item overlay for the car marker: a tap on an item is consumed by returning true, while a tap
	 * on empty map area returns false so it is not consumed here.
	 */
	public class MyOverlay extends
			ItemizedOverlay<OverlayItem> {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			getItem(index);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {

			return false;
		}

	}

	@Override
	public void onDestroy() {
		if (mMapView != null) {
			mMapView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Passing null removes every pending callback and message, so the delayed marker refresh
		// cannot fire while the fragment is paused.
		handler.removeCallbacksAndMessages(null);
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Each step is guarded, so resume only creates missing pieces and refreshes the texts with
		// the current VEHICLEINFO.
		initTabPositionView();
		loadVehicleInfo();
		initBaiduMap();
		if (mMapView != null) {
			mMapView.onResume();
		}

		// A single refresh 2000 ms later, not a repeating one; it is skipped when no GPS info has
		// arrived yet.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (SysModel.LASTGPSINFO != null) {
					refreshMapCenter(SysModel.LASTGPSINFO);
				}

			}
		}, 2000);

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		// The map view, the locate button and the map click listener all open the map without
		// traffic; only the road-state button asks for traffic.
		switch (v.getId()) {
		case R.id.main_map_view:
			intent2Map(false);
			break;
		case R.id.his_butn:
			i = new Intent(v.getContext(), CarUseInfoActivity.class);
			startActivity(i);
			break;
		case R.id.road_state_butn:
			intent2Map(true);

			break;
		case R.id.locate_btn:
			intent2Map(false);
			break;
		case R.id.guide_btn:
			startNavi();
			break;

		default:
			break;
		}
	}

	/**
	 * 启动百度地图导航
	 */
	public void startNavi() {
		// Parses an intent URI aimed at the Baidu Map app. If parsing or starting it throws, the
		// installed-package check decides between a short failure toast, when the app is present,
		// and a dialog whose confirm button calls GetLatestBaiduMapApp.
		try {
			Intent intent = Intent
					.parseUri(
							"intent://map/direction#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
							0);

			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();

			// 已安装百度地图则提示调用失败，否则提示安装最新版本的百度地图
			if (isInstallByread("com.baidu.BaiduMap", getActivity())) {
				ToastManager.showToastInShort(getActivity(), "调用导航功能失败");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								BaiduMapNavigation
										.GetLatestBaiduMapApp(getActivity());
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();

			}
		}
	}

	/**
	 * 判断手机上是否安装了指定包名的应用
	 */
	private boolean isInstallByread(String packageName, Context context) {
		// Collects every installed package name into a list and checks for an exact match; a null
		// package list yields false.
		PackageManager mpackageManager = context.getPackageManager();
		List<PackageInfo> pinfo = mpackageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();

		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}

		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	/**
	 * With traffic, the map screen is started with the "show" flag and the host activity is
	 * finished unconditionally. Without traffic, it needs SysModel.LASTGPSINFO; otherwise only a
	 * long toast is shown and the user stays here. Both paths pass MainActivity's class name.
	 */
	private void intent2Map(boolean showTraffic) {
		// 交通流量
		if (showTraffic) {
			MobileMapActivity.startRealQuery(getActivity(),
					MainActivity.class.getName(), "show");
			getActivity().finish();
		} else {
			if (SysModel.LASTGPSINFO == null) {
				ToastManager.showToastInLong(getActivity(), "正在加载数据,请稍后");
			} else {
				MobileMapActivity.startRealQuery(getActivity(),
						MainActivity.class.getName(), null);
				getActivity().finish();
			}
		}
	}
}
