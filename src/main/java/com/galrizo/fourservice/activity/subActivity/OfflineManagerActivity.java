/*
 * Runs the offline map screen: one ViewPager page lists cities that can be downloaded, and the
 * other lists local offline map packages with their progress and controls. The MKOfflineMap
 * instance drives everything. Its hot and full city lists feed the city page, and its update info
 * feeds the download page. Its progress callback, onGetOfflineMapState, refreshes rows in place.
 * The needRemind flag is shared by the connectivity receiver, the download buttons and the
 * progress callback, so that downloads on a mobile network stop behind a confirm dialog.
 * updateView re-reads the downloaded city names and rebuilds whichever lists need it.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.view.ToastManager;

import java.util.ArrayList;
import java.util.HashSet;

public class OfflineManagerActivity extends BaseActivity implements
		MKOfflineMapListener, OnClickListener {
	private static final int TYPE_CATEGORY = 0;// 查看全国热门城市时 分类item

	private static final int TYPE_CITYINFO = 1;// 查看全国热门城市时 城市item

	/**
	 * Pages come from contentViews. Index 0 is the city list and index 1 is the download manager,
	 * and updateView and downloadStart rely on 1 being the download page.
	 */
	private ViewPager viewPager;
	private ArrayList<View> contentViews;

	private View mapCityListView;
	private View mapDownloadManagerView;

	private CityListAdapter mAdapter;

	/**
	 * The MapView is never added to the layout. It exists to supply the MapController that
	 * MKOfflineMap.init needs and to receive onPause, onResume and destroy.
	 */
	private MapView mMapView = null;
	private MKOfflineMap mOffline = null;
	private MapController mMapController = null;
	/**
	 * The activity keeps its own reference to the update list, while LocalMapAdapter holds its own
	 * reference. Reassigning this field alone does not change what the list shows; setData has to
	 * be called for that.
	 */
	private ArrayList<MKOLUpdateElement> localMapList = null;
	private LocalMapAdapter lAdapter = null;

	/**
	 * Flat list of city page rows in display order: a category header, the hot cities, a second
	 * header, then all offline cities. It is rebuilt in place by initCityListData.
	 */
	private ArrayList<CityItemBean> cityBeanList;

	// 网络状态变化 广播接收器
	NetworkStateListener networkStateListener;

	/**
	 * Order matters here. The map manager and mOffline are set up before any view init, because
	 * initDownloadView, initCityListView and setRemindState all call mOffline. The two page views
	 * are inflated before their init methods look up children inside them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		YUCHAIApp app = (YUCHAIApp) this.getApplication();
		// Creates the application-wide map manager if it is missing, before the MapView and
		// offline map are constructed.
		if (app.mBMapMan == null) {
			app.initMapManager();
		}

		setContentView(R.layout.offilne_map_manager_layout);
		mMapView = new MapView(this);
		mMapController = mMapView.getController();
		if (null == mOffline) {
			mOffline = new MKOfflineMap();
			mOffline.init(mMapController, this);
		} else {
			ToastManager.showToastInLong(getApplicationContext(),
					"没有初始化地图");
		}

		// 初始化title bar
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_center_tv)).setText("离线地图");
		findViewById(R.id.title_progress_bar).setVisibility(View.GONE);
		findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);

		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.offline_select_radiogroup);
		viewPager = (ViewPager) findViewById(R.id.offline_viewpager);
		// Keeps the radio buttons and pages in step. The index of the checked child becomes the
		// page index, so the group's children must be in page order, with one button per page.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				int count = group.getChildCount();
				for (int i = 0; i < count; i++) {
					if (group.getChildAt(i).getId() == checkedId) {
						viewPager.setCurrentItem(i);
						break;
					}
				}
			}
		});
		// The reverse sync casts child i to RadioButton, so every child of the group at a page
		// index must be a RadioButton.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		mapCityListView = LayoutInflater.from(this).inflate(
				R.layout.offilne_citylist_layout, null);
		mapDownloadManagerView = LayoutInflater.from(this).inflate(
				R.layout.offilne_downloadmanager_layout, null);
		contentViews = new ArrayList<View>();
		contentViews.add(mapCityListView);
		contentViews.add(mapDownloadManagerView);

		// initDownloadView must run before setRemindState, because with no network setRemindState
		// calls updateView, which may use lAdapter.
		initDownloadView();
		initCityListView();

		viewPager.setAdapter(new ViewPagerAdapter());

		// 设置网络状态变化广播接收器
		networkStateListener = new NetworkStateListener();

		// 设置下载是否需要提醒
		setRemindState();

	}

	/**
	 * 根据当前网络状态 设置下载是否需要提醒
	 */
	public void setRemindState() {
		// Sets needRemind from the active network type, and is called at creation and on every
		// connectivity broadcast. Example: mobile data sets it to true, wifi sets it to false.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// With no active network, every element whose status is 1 is paused, the views are
		// refreshed and an analytics event is logged. It returns early, so needRemind keeps its
		// previous value.
		if (null == networkInfo) {
			ToastManager.showToastInLong(OfflineManagerActivity.this, "网络异常");
			ArrayList<MKOLUpdateElement> allUpdateInfo = mOffline
					.getAllUpdateInfo();
			if (null != allUpdateInfo) {
				for (MKOLUpdateElement mkolUpdateElement : allUpdateInfo) {
					if (1 == mkolUpdateElement.status) {
						mOffline.pause(mkolUpdateElement.cityID);
					}
				}
				updateView(false);
			}
			FlurryAgent.logEvent("离线地图下载网络异常");
			return;
		}
		// 离线地图下载提醒
		int type = networkInfo.getType();
		if (type == ConnectivityManager.TYPE_MOBILE) {
			needRemind = true;
		} else {
			needRemind = false;
		}
	}

	/**
	 * 处于离线地图下载页面时网络发生变化的广播接收器
	 * 
	 * 
	 */
	class NetworkStateListener extends BroadcastReceiver {

		/**
		 * Re-evaluates the network on each connectivity change, which can set needRemind back to
		 * true after a user has dismissed the dialog with yes.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			setRemindState();
		}
	}

	/**
	 * 提醒是否继续下载的对话框 提醒关闭后的回调
	 * 
	 */
	interface DialogCloseLisenter {
		public void onDialogClose(boolean ifContinue);
	}

	/**
	 * Set only by setRemindState and cleared by the dialog's yes button. While true, starting or
	 * resuming a download goes through showRemindDialog first.
	 */
	boolean needRemind = false;

	/**
	 * 显示提醒对话框
	 * 
	 * @param dCloseLisenter
	 */
	public void showRemindDialog(final DialogCloseLisenter dCloseLisenter) {
		// Shows a yes/no dialog and reports the choice through the callback. The callback runs
		// before the dialog is dismissed, and the caller decides what a yes or no means.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				OfflineManagerActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage("使用当前网络下载可能产生较多的流量费用，建议连接wifi后下载离线地图，继续下载吗？");

		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dCloseLisenter.onDialogClose(true);
				// After one yes, needRemind stays false, so later starts and progress events do
				// not ask again until setRemindState sees a mobile network again.
				needRemind = false;
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dCloseLisenter.onDialogClose(false);
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	ListView downloadList;

	/**
	 * Builds the download manager list from mOffline's update info, falling back to an empty list
	 * so that the adapter's getCount never sees null.
	 */
	private void initDownloadView() {
		downloadList = (ListView) mapDownloadManagerView
				.findViewById(R.id.download_list);
		localMapList = mOffline.getAllUpdateInfo();
		if (localMapList == null) {
			localMapList = new ArrayList<MKOLUpdateElement>();
		}
		lAdapter = new LocalMapAdapter(localMapList);
		downloadList.setAdapter(lAdapter);
	}

	/**
	 * load city list
	 */
	private void initCityListView() {
		ListView cityList = (ListView) mapCityListView
				.findViewById(R.id.city_list);
		// 搜索城市编辑框
		EditText searchEdt = (EditText) mapCityListView
				.findViewById(R.id.city_search_edt);
		searchEdt.clearFocus();

		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Trimmed empty input restores the full cityBeanList and hides the hint. Any other
				// input swaps in the search results, and the hint shows only when those results
				// are empty.
				String cityInput = editable.toString().trim();
				if (TextUtils.isEmpty(cityInput)) {
					mAdapter.setListData(cityBeanList);
					mapCityListView.findViewById(R.id.hint_text).setVisibility(
							View.GONE);
				} else {
					ArrayList<CityItemBean> searResults = search(cityInput);

					mAdapter.setListData(searResults);
					if (searResults.isEmpty()) {
						mapCityListView.findViewById(R.id.hint_text)
								.setVisibility(View.VISIBLE);
					} else {
						mapCityListView.findViewById(R.id.hint_text)
								.setVisibility(View.GONE);
					}
				}

			}
		});

		// The data must be built before the adapter is created, because the adapter keeps the
		// reference to cityBeanList it is given.
		initCityListData();
		mAdapter = new CityListAdapter(cityBeanList, this);
		cityList.setAdapter(mAdapter);
	}

	/**
	 * Reuses the same list object when it already exists, so an adapter holding it sees the new
	 * contents. Example: 3 hot cities and 10 offline cities give 2 headers plus 13 city rows, 15
	 * items in all.
	 */
	private void initCityListData() {
		if (null == cityBeanList) {
			cityBeanList = new ArrayList<CityItemBean>();
		} else {
			cityBeanList.clear();
		}

		// category 类型item
		ArrayList<CityItemBean> hotCities = new ArrayList<CityItemBean>();
		// Refreshing downloadCityNames here keeps the downloaded/not-downloaded state of each row
		// current, since getView reads that set at bind time.
		CityItemBean hotCateGory = new CityItemBean();
		hotCateGory.itemType = OfflineManagerActivity.TYPE_CATEGORY;
		hotCateGory.categoryName = "热门城市";
		hotCities.add(hotCateGory);
		// 获取已下载的离线地图信息
		updateDownloadCityName();

		// 热门城市item
		ArrayList<MKOLSearchRecord> records1 = mOffline.getHotCityList();
		if (records1 != null) {
			for (MKOLSearchRecord r : records1) {
				CityItemBean cityBean = new CityItemBean();
				cityBean.recordInfo = r;
				cityBean.itemType = OfflineManagerActivity.TYPE_CITYINFO;
				hotCities.add(cityBean);
			}
		}
		cityBeanList.addAll(hotCities);

		CityItemBean provinceCateGory = new CityItemBean();
		provinceCateGory.itemType = OfflineManagerActivity.TYPE_CATEGORY;
		provinceCateGory.categoryName = "按省份下载";

		// 所有城市item
		ArrayList<CityItemBean> allCities = new ArrayList<CityItemBean>();
		allCities.add(provinceCateGory);

		// Null record lists from the SDK are skipped, which leaves only the category header for
		// that section.
		ArrayList<MKOLSearchRecord> records2 = mOffline.getOfflineCityList();
		if (records2 != null) {
			for (MKOLSearchRecord r : records2) {
				CityItemBean cityBean = new CityItemBean();
				cityBean.recordInfo = r;
				cityBean.itemType = OfflineManagerActivity.TYPE_CITYINFO;
				allCities.add(cityBean);
			}
		}

		cityBeanList.addAll(allCities);
	}

	HashSet<String> downloadCityNames = new HashSet<String>();

	/**
	 * Rebuilds the set of city names that have any local package entry, whatever its progress.
	 * CityListAdapter uses the set to show a row as already downloaded. On a null update list the
	 * set is left empty.
	 */
	public void updateDownloadCityName() {
		downloadCityNames.clear();
		ArrayList<MKOLUpdateElement> allUpdateInfo = mOffline
				.getAllUpdateInfo();
		if (null != allUpdateInfo) {
			for (MKOLUpdateElement mkolUpdateElement : allUpdateInfo) {
				String cityName = mkolUpdateElement.cityName;
				if (!downloadCityNames.contains(cityName)) {
					downloadCityNames.add(cityName);
				}
			}
		} else {
			return;
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	/**
	 * search city dataset
	 * 
	 * @param cityInput
	 * @return
	 */
	public ArrayList<CityItemBean> search(String cityInput) {
		// Search result rows carry no category headers. Records are turned into rows only when
		// searchCity returns exactly one record; any other count, or null, gives an empty list,
		// and the caller then shows the hint.
		ArrayList<CityItemBean> searchCitys = new ArrayList<CityItemBean>();
		ArrayList<MKOLSearchRecord> records = mOffline.searchCity(cityInput);
		if (records != null && records.size() == 1) {
			for (MKOLSearchRecord r : records) {
				CityItemBean cityBean = new CityItemBean();
				cityBean.recordInfo = r;
				cityBean.itemType = OfflineManagerActivity.TYPE_CITYINFO;
				searchCitys.add(cityBean);
			}
			return searchCitys;
		}

		return searchCitys;

	}

	/**
	 * One row of the city list. Header rows use only categoryName; city rows use recordInfo and
	 * isDownload, and getView recomputes isDownload every time it binds the row.
	 */
	class CityItemBean {
		int itemType;// 0 :是分类item 1：是城市信息

		String categoryName;

		MKOLSearchRecord recordInfo;

		boolean hasUpdate; // 有更新

		boolean isDownload; // 已下载
	}

	/**
	 * viewHolder
	 */
	class ViewHolder {
		/**
		 * Records which layout this holder was made for, so getView can tell whether a recycled
		 * row fits the current item's type.
		 */
		int type;// 0 category 1cityinfo

		TextView categoryTxt;

		TextView cityName;
		TextView mapSize;
		Button downloadButn;
	}

	/**
	 * cityList adapter
	 * 
	 */
	class CityListAdapter extends BaseAdapter {

		/**
		 * Replaced wholesale by setListData rather than copied, so the adapter shows whichever
		 * list it was last given.
		 */
		private ArrayList<CityItemBean> cities = null;
		private Context context = null;

		public CityListAdapter(ArrayList<CityItemBean> cityBeans, Context context) {
			this.cities = cityBeans;
			this.context = context;
		}

		public void setListData(ArrayList<CityItemBean> cityBeans) {
			this.cities = cityBeans;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row is reused only when its holder type equals the item's type. Otherwise a
		 * new layout is inflated. Example: a header row scrolled into a city position is discarded
		 * and a city row is inflated. Any type other than TYPE_CATEGORY is bound as a city row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityItemBean itemBean = cities.get(position);
			ViewHolder viewHolder = null;
			boolean needInite = true;

			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
				if (viewHolder.type == itemBean.itemType) {
					needInite = false;
				}
			}

			if (needInite) {
				viewHolder = new ViewHolder();

				switch (itemBean.itemType) {
				case OfflineManagerActivity.TYPE_CATEGORY:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.offline_list_category_item, null);
					viewHolder.type = OfflineManagerActivity.TYPE_CATEGORY;
					viewHolder.categoryTxt = (TextView) convertView
							.findViewById(R.id.category_name);
					convertView.setTag(viewHolder);
					break;
				default:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.offline_list_city_item, null);
					viewHolder.type = OfflineManagerActivity.TYPE_CITYINFO;
					viewHolder.cityName = (TextView) convertView
							.findViewById(R.id.city_name);
					viewHolder.mapSize = (TextView) convertView
							.findViewById(R.id.city_map_size_tv);
					viewHolder.downloadButn = (Button) convertView
							.findViewById(R.id.download_butn);
					convertView.setTag(viewHolder);
					break;
				}
			}
			switch (itemBean.itemType) {
			case OfflineManagerActivity.TYPE_CATEGORY:
				viewHolder.categoryTxt.setText(itemBean.categoryName);
				break;
			default:
				// 判断item是否已下载
				if (downloadCityNames.contains(itemBean.recordInfo.cityName)) {
					itemBean.isDownload = true;
				} else {
					itemBean.isDownload = false;
				}
				try {
					viewHolder.cityName.setText(itemBean.recordInfo.cityName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					viewHolder.mapSize.setText(formatDataSize(itemBean.recordInfo.size));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Downloaded rows get a disabled button with its listener removed. Other rows get
				// a fresh listener bound to this item, replacing any left over from a recycled
				// row.
				if (itemBean.isDownload) {
					viewHolder.downloadButn.setText("已下载     ");
					viewHolder.downloadButn.setOnClickListener(null);
					viewHolder.downloadButn.setEnabled(false);
				} else {
					viewHolder.downloadButn.setEnabled(true);
					viewHolder.downloadButn.setText("下载");
					viewHolder.downloadButn
							.setOnClickListener(new DownloadButnClickLisener(
									viewHolder.downloadButn, itemBean));
				}
				break;
			}
			return convertView;
		}
	}

	class DownloadButnClickLisener implements OnClickListener {

		View butn;
		private CityItemBean itemBean;

		public DownloadButnClickLisener(View butn, CityItemBean itemBean) {
			this.butn = butn;
			this.itemBean = itemBean;
		}

		@Override
		public void onClick(View view) {
			// With needRemind set, the download starts only when the dialog's yes is chosen. No
			// leaves the button enabled.
			if (needRemind) {
				DialogCloseLisenter dCloseLisenter = new DialogCloseLisenter() {
					@Override
					public void onDialogClose(boolean ifContinue) {
						if (ifContinue) {
							downloadStart(itemBean, butn);
						} else {
							butn.setEnabled(true);
						}
					}
				};
				showRemindDialog(dCloseLisenter);
			} else {
				downloadStart(itemBean, butn);
			}
		}
	}

	/**
	 * Returns true only when mOffline.start accepts the city ID. Category items are rejected with
	 * a log line. On success the button is disabled, the city list is rebuilt with a new adapter,
	 * and the pager jumps to the download page. On failure the button is re-enabled and an
	 * analytics event is logged.
	 */
	public boolean downloadStart(CityItemBean cityItemBean, View butn) {
		boolean result = false;
		if (cityItemBean.itemType == OfflineManagerActivity.TYPE_CATEGORY) {
			Log.e("seg", "item is categroy");
		} else {// 城市item
			MKOLSearchRecord recordInfo = cityItemBean.recordInfo;
			int cityid = recordInfo.cityID;
			if (mOffline.start(cityid)) {
				result = true;
				butn.setEnabled(false);
				Toast.makeText(OfflineManagerActivity.this,
						"开始下载离线地图: " + recordInfo.cityName, Toast.LENGTH_SHORT)
						.show();
				// 更新viewpager 视图
				updateView(true);
				// 切换到下载
				viewPager.setCurrentItem(1);

			} else {
				Toast.makeText(OfflineManagerActivity.this,
						"下载离线地图失败" + recordInfo.cityName, Toast.LENGTH_SHORT)
						.show();
				FlurryAgent.logEvent("离线地图下载失败");
				butn.setEnabled(true);
			}
		}
		return result;
	}

	public void stop(View view) {

	}

	/**
	 * scan returns how many packages it imported. Zero selects the "nothing imported" message;
	 * otherwise the count is formatted into the message, which is only written to the log.
	 */
	public void importFromSDCard() {
		int num = mOffline.scan();
		String msg = null;
		if (num == 0) {
			msg = "没有导入离线包，这可能是离线包放置位置不正确，或离线包已经导入过";
		} else {
			msg = String.format("成功导入 %d 个离线包，可以在下载管理查看", num);
		}
		Log.e("seg", msg);
	}

	/**
	 * Always refreshes downloadCityNames. With true it also rebuilds cityBeanList and installs a
	 * new CityListAdapter. The download list is reloaded from mOffline only while page 1 is
	 * showing, so progress on the download page does not rebuild the city list.
	 */
	public void updateView(boolean needResetCityList) {

		// 更新已下载的城市名
		updateDownloadCityName();

		if (needResetCityList) {

			initCityListData();
			ListView cityList = (ListView) mapCityListView
					.findViewById(R.id.city_list);
			mAdapter = new CityListAdapter(cityBeanList, this);
			cityList.setAdapter(mAdapter);
		}

		if (1 == viewPager.getCurrentItem()) {
			localMapList = mOffline.getAllUpdateInfo();
			if (localMapList == null) {
				localMapList = new ArrayList<MKOLUpdateElement>();
			}
			lAdapter.setData(localMapList);
		}

	}

	@Override
	protected void onStart() {

		// 注册网络状态监听器
		IntentFilter filter = new IntentFilter();
		// The receiver is registered on every onStart and unregistered in onDestroy.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateListener, filter);
		super.onStart();
	}

	@Override
	protected void onPause() {
		Log.e("seg", "onpause");
		// Every pause of the activity pauses unfinished downloads, so they do not continue while
		// the screen is in the background.
		pauseAllDownloading();
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * Pauses each element with ratio below 100 and a status other than 4. Finished entries and
	 * entries with status 4 are left untouched.
	 */
	public void pauseAllDownloading() {

		localMapList = mOffline.getAllUpdateInfo();
		lAdapter.notifyDataSetChanged();

		if (null != localMapList) {
			for (MKOLUpdateElement downloadElement : localMapList) {
				if (downloadElement.ratio >= 100) {// 已下载完成的不处理
				} else {
					if (downloadElement.status != 4) {
						mOffline.pause(downloadElement.cityID);
					}
				}
			}
		}

	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * 将字节数格式化为以K或M表示的字符串
	 * 
	 * @param size
	 *            字节数
	 * @return 格式化后的字符串
	 */
	public String formatDataSize(int size) {
		String ret = "";
		// Sizes below 1048576 bytes are shown in whole kilobytes, rounded down, and larger sizes
		// in megabytes with one decimal. Example: 512000 gives "500K", and 1572864 gives "1.5M".
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		try {
			// Each teardown step has its own try, so a failure destroying the offline map does not
			// stop the MapView from being destroyed or the receiver from being unregistered.
			mOffline.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mMapView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != networkStateListener) {
			unregisterReceiver(networkStateListener);
		}
		super.onDestroy();
	}

	/**
	 * Called by MKOfflineMap. For type 0, state is a city ID whose update info is fetched and
	 * pushed into the matching visible row of the download list. After that, if needRemind is set,
	 * active downloads are paused behind the confirm dialog. Type 6 is only logged.
	 */
	@Override
	public void onGetOfflineMapState(int type, int state) {
		Log.e("seg", "type, state" + type + ";" + state);
		switch (type) {
		case 0: {// 下载进度更新
			final MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			// 处理下载进度更新提示
			if (update != null) {
				// This first refresh reloads lAdapter's list when the download page is showing, so
				// the index lookup below searches fresh data.
				updateView(false);

				if (lAdapter != null) {
					int itemIndex = lAdapter.getItemIndex(update.cityID);
					// An index of -1 means the adapter's list does not contain this city yet, so a
					// refresh is done instead of a row update.
					if (-1 == itemIndex) {// 视图滞后了

						updateView(false);
					} else {
						// 更新相应item的视图
						try {
							// Converts the adapter index to a child index among visible rows.
							// Example: item 7 with the first visible at 5 gives child 2. A row
							// scrolled out of view yields null, and the exception from using it
							// lands in the catch, which refreshes the list instead.
							View view = downloadList.getChildAt(itemIndex
									- downloadList.getFirstVisiblePosition());
							MKOLUpdateElement e = (MKOLUpdateElement) lAdapter
									.getItem(itemIndex);

							// 刷新缓存
							e.ratio = update.ratio;
							e.status = update.status;
							e.update = update.update;

							// The cached element is updated first so that a later getView shows
							// the same values. Statuses 5 through 9 show the error toast, here and
							// in LocalMapAdapter.getView.
							if (7 == update.status
									|| 5 == update.status || 9 == update.status
									|| 6 == update.status || 8 == update.status) {
								// 失败
								ToastManager.showToastInShort(this,
										"地图下载出错了");
							}

							LocalViewHolder viewHolder = (LocalViewHolder) view
									.getTag();
							if (null == viewHolder) {
								viewHolder = new LocalViewHolder();
								viewHolder.remove = (Button) view
										.findViewById(R.id.remove);
								viewHolder.display = (Button) view
										.findViewById(R.id.display);

								viewHolder.title = (TextView) view
										.findViewById(R.id.title);
								viewHolder.update = (TextView) view
										.findViewById(R.id.update);
								viewHolder.ratio = (TextView) view
										.findViewById(R.id.ratio);
								viewHolder.progressBar = (ProgressBar) view
										.findViewById(R.id.download_progressbar);
								view.setTag(viewHolder);
							}
							viewHolder.ratio.setText(update.ratio + "%");
							viewHolder.title.setText(update.cityName);
							viewHolder.display.setVisibility(View.VISIBLE);
							viewHolder.progressBar
									.setProgress(update.ratio);
							viewHolder.progressBar.setVisibility(View.VISIBLE);
							// A ratio of 100 or status 4 is treated as finished. With update set,
							// the button removes and restarts the package; otherwise the button is
							// hidden. Anything else shows pause for status 1 and continue for
							// every other status.
							if (update.ratio == 100 || update.status == 4) {
								viewHolder.progressBar.setVisibility(View.GONE);
								viewHolder.ratio.setText("");
								viewHolder.display.setOnClickListener(null);
								if (update.update) {
									viewHolder.update.setText("可更新");
									viewHolder.display.setText("点击更新");

									viewHolder.display
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													mOffline.remove(update.cityID);
													mOffline.start(update.cityID);
												}
											});
								} else {// 已经下载,且不可更新
									viewHolder.display.setVisibility(View.GONE);
									viewHolder.display.setOnClickListener(null);
									viewHolder.display.setText("完成");
									viewHolder.update.setText("最新");
								}
							} else {// 还没下载完成或者就没下载
								if (update.status == 1) {
									viewHolder.display.setText("暂停");
									viewHolder.display
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													mOffline.pause(update.cityID);
													updateView(false);
												}
											});
								} else {
									viewHolder.display.setText("继续");
									viewHolder.display
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View view) {

													if (needRemind) {
														DialogCloseLisenter dCloseLisenter = new DialogCloseLisenter() {
															@Override
															public void onDialogClose(
																	boolean ifContinue) {
																if (ifContinue) {
																	mOffline.start(update.cityID);
																	lAdapter.notifyDataSetChanged();
																}
															}
														};
														showRemindDialog(dCloseLisenter);
													} else {
														mOffline.start(update.cityID);
														lAdapter.notifyDataSetChanged();
													}

												}
											});
								}
							}
							viewHolder.remove
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {

											if (mOffline.remove(update.cityID)) {
												updateView(true);
												mapCityListView.invalidate();
											}
										}
									});
						} catch (Exception e2) {
							e2.printStackTrace();
							updateView(false);
						}

					}

				} else {

					updateView(false);

				}
			}

			// While needRemind is set, each progress event pauses every element with status 1 and
			// remembers them. The dialog restarts exactly those on yes. Either choice then
			// refreshes the views.
			if (needRemind) {
				ArrayList<MKOLUpdateElement> allUpdateInfo = mOffline
						.getAllUpdateInfo();
				final ArrayList<MKOLUpdateElement> downloadElment = new ArrayList<MKOLUpdateElement>();
				for (MKOLUpdateElement mkolUpdateElement : allUpdateInfo) {
					if (1 == mkolUpdateElement.status) {
						downloadElment.add(mkolUpdateElement);
						mOffline.pause(mkolUpdateElement.cityID);
					}
				}
				DialogCloseLisenter dCloseLisenter = new DialogCloseLisenter() {

					@Override
					public void onDialogClose(boolean ifContinue) {
						if (ifContinue) {
							for (MKOLUpdateElement mkolUpdateElement : downloadElment) {
								mOffline.start(mkolUpdateElement.cityID);
							}
						}

						updateView(false);
					}
				};
				showRemindDialog(dCloseLisenter);

			}

			break;
		}
		case 6:
			// 有新离线地图安装
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}

	/**
	 * ViewPager适配器
	 * 
	 */
	class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Two pages, one per inflated content view, and the radio group sync above depends on that
		 * count.
		 */
		public int getCount() {
			return contentViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Adds the prebuilt page view to the pager and returns it as its own key, which is what
		 * isViewFromObject's identity check expects.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(contentViews.get(position));
			return contentViews.get(position);
		}

	}

	/**
	 * LocalMapAdapter 本地下载的离线地图Adapter
	 * 
	 * 
	 */
	public class LocalMapAdapter extends BaseAdapter {
		private ArrayList<MKOLUpdateElement> localMapList;

		public LocalMapAdapter(ArrayList<MKOLUpdateElement> localMapList) {
			this.localMapList = localMapList;
		}

		public void setData(ArrayList<MKOLUpdateElement> localMapList) {
			this.localMapList = localMapList;
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return localMapList.size();
		}

		public Object getItem(int index) {
			return localMapList.get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		/**
		 * Linear search by city ID, returning the position of the first match, or -1 when no entry
		 * has that ID. The row update in onGetOfflineMapState depends on this.
		 */
		public int getItemIndex(int cityId) {
			for (MKOLUpdateElement city : localMapList) {
				if (city.cityID == cityId) {
					return localMapList.indexOf(city);
				}
			}
			return -1;
		}

		public View getView(int index, View view, ViewGroup arg2) {
			LocalViewHolder viewHolder;
			final MKOLUpdateElement e = (MKOLUpdateElement) getItem(index);

			// This toast fires on every bind of a failed row, so scrolling can repeat it.
			if (7 == e.status || 5 == e.status
					|| 9 == e.status || 6 == e.status || 8 == e.status) {
				// 失败
				ToastManager.showToastInShort(OfflineManagerActivity.this,
						"地图下载出错了");
			}

			// A reused row keeps its LocalViewHolder in the tag. Every listener and text is reset
			// below, so no state from the row's previous element survives.
			if (view == null) {
				view = View.inflate(OfflineManagerActivity.this,
						R.layout.offline_localmap_list, null);
				viewHolder = new LocalViewHolder();

				viewHolder.remove = (Button) view.findViewById(R.id.remove);
				viewHolder.display = (Button) view.findViewById(R.id.display);

				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.update = (TextView) view.findViewById(R.id.update);
				viewHolder.ratio = (TextView) view.findViewById(R.id.ratio);
				viewHolder.progressBar = (ProgressBar) view
						.findViewById(R.id.download_progressbar);

				view.setTag(viewHolder);
			} else {
				viewHolder = (LocalViewHolder) view.getTag();
			}
			viewHolder.ratio.setText(e.ratio + "%");
			viewHolder.title.setText(e.cityName);
			viewHolder.display.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setProgress(e.ratio);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			// Same finished/paused/running decision as in onGetOfflineMapState. The update label
			// is cleared only for unfinished rows, while finished rows always get "可更新" or "最新".
			if (e.ratio == 100 || e.status == 4) {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.ratio.setText("");
				viewHolder.display.setOnClickListener(null);
				if (e.update) {
					viewHolder.update.setText("可更新");
					viewHolder.display.setText("点击更新");

					viewHolder.display.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// Updating a package removes the local copy, then starts a fresh
							// download of the same city ID; the list is not refreshed here.
							mOffline.remove(e.cityID);
							mOffline.start(e.cityID);
						}
					});
				} else {// 已经下载,且不可更新
					viewHolder.display.setVisibility(View.GONE);
					viewHolder.display.setOnClickListener(null);
					viewHolder.display.setText("完成");
					viewHolder.update.setText("最新");
				}
			} else {// 还没下载完成
				viewHolder.update.setText("");
				if (e.status == 1) {
					viewHolder.display.setText("暂停");

					viewHolder.display.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {

							mOffline.pause(e.cityID);
							updateView(false);
						}
					});
				} else {// 暂停
					viewHolder.display.setText("继续");

					viewHolder.display.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (needRemind) {
								DialogCloseLisenter dCloseLisenter = new DialogCloseLisenter() {
									@Override
									public void onDialogClose(boolean ifContinue) {
										if (ifContinue) {
											mOffline.start(e.cityID);
											LocalMapAdapter.this
													.notifyDataSetChanged();
										}
									}
								};
								showRemindDialog(dCloseLisenter);
							} else {
								mOffline.start(e.cityID);
								LocalMapAdapter.this.notifyDataSetChanged();
							}
						}
					});
				}
			}
			// A successful remove rebuilds the city list too, so that city's button goes back to
			// "下载".
			viewHolder.remove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					if (mOffline.remove(e.cityID)) {
						updateView(true);
						mapCityListView.invalidate();
					}
				}
			});
			return view;
		}
	};

	/**
	 * LocalViewHolder
	 */
	class LocalViewHolder {
		Button remove;
		Button display;

		TextView title;
		TextView update;
		TextView ratio;
		ProgressBar progressBar;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while some unfinished download has status 1. In that case the quit
		// confirmation dialog is shown instead of leaving.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& checkDownloadStateBeforeQuit()) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns true and shows the dialog at the first element with ratio below 100 and status 1.
	 * Finished elements, other statuses and a null list all lead to false.
	 */
	private boolean checkDownloadStateBeforeQuit() {
		ArrayList<MKOLUpdateElement> allUpdateInfo = mOffline
				.getAllUpdateInfo();
		if (null != allUpdateInfo) {
			for (MKOLUpdateElement mkolUpdateElement : allUpdateInfo) {
				if (mkolUpdateElement.ratio < 100) {// 未下载完成
					if (1 == mkolUpdateElement.status) {
						showAlertDialog();
						return true;
					}
				} else {// 已下载完成
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 弹出对话框，退出离线地图时提醒用户
	 */
	private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您当前有下载中的离线地图任务，退出后将暂停下载，是否继续退出？");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming quits by finishing the activity; onPause then pauses the downloads.
				back2MainActivity();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			// The title back button takes the same check as the hardware back key, so both paths
			// show the same dialog.
			if (!checkDownloadStateBeforeQuit()) {
				back2MainActivity();
			}
			break;

		default:
			break;
		}
	}

	public void back2MainActivity() {
		OfflineManagerActivity.this.finish();
	}

}
