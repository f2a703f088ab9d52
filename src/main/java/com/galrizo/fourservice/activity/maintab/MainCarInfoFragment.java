/*
 * Drives the car-info tab: it inflates one cached layout, wires five buttons that open other
 * activities, and shows badges, a rating and a one-page header built from the static fields in
 * SysModel. onCreateView and onResume both run initTabCarView, loadVehicleInfo and initRankInfo.
 * loadVehicleInfo rebuilds the header pager through initViewFlipper and initPosHeadView, and may
 * open the maintenance reminder dialog. The header either starts a weather query straight away or
 * first asks the app for a location and waits for a broadcast. The weather is fetched on a worker
 * thread, cached in wheatherBean (also kept across saved state) and handed to the handler as
 * message 200 or -200, which draws it into the current weatherTv.
 */
package com.galrizo.fourservice.activity.maintab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.subActivity.AlarmListActivity;
import com.galrizo.fourservice.activity.subActivity.DashBoardActivity;
import com.galrizo.fourservice.activity.subActivity.EnergyConsuptionActivity;
import com.galrizo.fourservice.activity.subActivity.ExaminationActivity;
import com.galrizo.fourservice.activity.subActivity.MaintainceActivity;
import com.galrizo.fourservice.activity.subActivity.RemoteControlActivity;
import com.galrizo.fourservice.activity.subActivity.fragments.BaseFragment;
import com.galrizo.fourservice.appengine.Connect;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.WheatherBean;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.PromptUtil;
import com.galrizo.fourservice.tools.SharePrefenceTool;
import com.galrizo.fourservice.view.PullDownElasticImp;
import com.galrizo.fourservice.view.PullDownScrollView;
import com.galrizo.fourservice.view.ToastManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆信息Fragment
 */
public class MainCarInfoFragment extends BaseFragment implements View.OnClickListener,PullDownScrollView.RefreshListener{
	/**
	 * Root view inflated once in onCreateView and returned again on later calls. loadVehicleInfo
	 * and initRankInfo do nothing while it is null.
	 */
	private View tabCarView;
	/**
	 * Stored in onAttach and used as the Context by the handler, the worker thread, the receiver
	 * and the dialogs.
	 */
	private Activity activity;
	/**
	 * Cached weather result, written by the worker thread or restored from saved state. While it
	 * is non-null, queryWheatherInfo skips the network and re-posts it.
	 */
	private WheatherBean  wheatherBean;
	
	View dashBoardButn;//仪表盘
	View examButn;//健康检测
	View engryCuptionButn;//能耗
	View maintainButn;//维护保养
	View remoteButn;//远程查询
	TextView tabcarExamCountTv,tabcarEngyCuptionTv,tabcarMaintanCountTv;
	/**
	 * Created and registered only when no current city is known. It is dropped by the handler once
	 * weather arrives, or unregistered in onDestroy.
	 */
	LocateReceiver locateReceiver;
	private  IntentFilter locateFilter;
	RatingBar tabCarRatingBar;
	TextView tabCarScoreTv,tabcarDescribTv;
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	/**
	 * Receives the worker thread's result: 200 carries the bean to display, and -200 shows a short
	 * toast.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 200:
				// When weather is available, the location receiver has served its purpose, so it
				// is unregistered (guarded by receiverIsRegist) and released.
				if(wheatherBean != null){
					if(locateReceiver != null){
						if(receiverIsRegist){
							 try {
								activity.unregisterReceiver(locateReceiver);
							}catch (Exception e) {
								e.printStackTrace();
							}
						}	locateReceiver = null;
					}
					
					WheatherBean temp= (WheatherBean) msg.obj;
					// weatherTv stays null until initPosHeadView has built the header page.
					if(weatherTv!=null){
						weatherTv.setText(temp.cityName+","+temp.temp);
						// Any failure to resolve, cast or scale the icon is caught, so the text
						// still shows without an icon.
						try {
							int imgId = getResources().getIdentifier(""+temp.imgId1, "drawable", activity.getPackageName());
							Drawable dr =  getResources().getDrawable(imgId);
							Bitmap bitmap=((BitmapDrawable)dr).getBitmap();
							// The icon is scaled to a 70dp square before being set as the left
							// compound drawable.
							int picSize=CommonTool.dip2px(activity, 70);
							Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, picSize, picSize, true));
						    weatherTv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
				break;
			case -200:
				ToastManager.showToastInShort(activity, "未获取到天气信息");
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restoring the saved bean lets the first query reuse it instead of fetching again.
		if(savedInstanceState!=null && savedInstanceState.containsKey("wheatherBean")){
			wheatherBean= (WheatherBean) savedInstanceState.getSerializable("wheatherBean");
		}
		// Inflation and first load happen only once per fragment instance; later onCreateView
		// calls reuse the existing view.
		if (tabCarView == null) {
			tabCarView = inflater.inflate(R.layout.main_tab_car, null);
			PullDownScrollView scrollPull  =(PullDownScrollView)tabCarView.findViewById(R.id.refresh_root);
			// A pull-down gesture calls onRefresh, and the refresh indicator is closed later in
			// loadVehicleInfo.
			scrollPull.setRefreshListener(this);
			scrollPull.setPullDownElastic(new PullDownElasticImp(getActivity()));
			
			initTabCarView(tabCarView);
			initRankInfo();//排名
			loadVehicleInfo();
		}
		return tabCarView;
	}

	
	/**
	 * Safe to call repeatedly: each view is looked up and given its click listener only while its
	 * field is null. The three badge views are hidden on every call, and loadVehicleInfo re-shows
	 * them as the data allows.
	 */
	public void initTabCarView(View tabCarView) {
		if (tabcarExamCountTv == null) {
			tabcarExamCountTv = (TextView) tabCarView.findViewById(R.id.tabcar_examination_count_tv);
		}
		if (tabcarEngyCuptionTv == null) {
			tabcarEngyCuptionTv = (TextView) tabCarView.findViewById(R.id.tabcar_oilConsuptionCountTv);
		}
		if(tabcarMaintanCountTv == null){
			tabcarMaintanCountTv = (TextView) tabCarView.findViewById(R.id.tabcar_maintainCountTv);
		}
		tabcarExamCountTv.setVisibility(View.GONE);
		tabcarEngyCuptionTv.setVisibility(View.GONE);
		tabcarMaintanCountTv.setVisibility(View.GONE);
		if(dashBoardButn== null){
			dashBoardButn = tabCarView.findViewById(R.id.dashboard_butn);
			dashBoardButn.setOnClickListener(this);
		}
		if(examButn== null){
			examButn = tabCarView.findViewById(R.id.tabcar_examination_butn);
			examButn.setOnClickListener(this);
		}
		if(engryCuptionButn== null){
			engryCuptionButn = tabCarView.findViewById(R.id.tabcar_butn_energy_consuption);
			engryCuptionButn.setOnClickListener(this);
		}
		if(maintainButn== null){
			maintainButn = tabCarView.findViewById(R.id.tabcar_maitaince);
			maintainButn.setOnClickListener(this);
		}
		if(remoteButn== null){
			remoteButn = tabCarView.findViewById(R.id.tabcar_remote_butn);
			remoteButn.setOnClickListener(this);
		}
		
	}
	
	/**
	 * Returns early before the view exists or while the fragment is hidden, removing or detached.
	 * Otherwise it ends the pull refresh, records the refresh time, rebuilds the header and
	 * updates the badges from SysModel.VEHICLEINFO.
	 */
	public void loadVehicleInfo() {
		if(tabCarView == null){
			return;
		}if(isHidden() || isRemoving()    ||   isDetached()){
			return;
		}
		try {
			PullDownScrollView scrollPull  =(PullDownScrollView)tabCarView.findViewById(R.id.refresh_root);
			// The refresh label is stamped with the current time at minute precision.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			scrollPull.finishRefresh("上次刷新时间："+sdf.format(new Date()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharePrefenceTool.addreFreshVehicleInfoPerference(activity, new Date());
		initViewFlipper();
		if (SysModel.VEHICLEINFO != null) {
			// 诊断个数不为0时显示，否则不显示
			if(SysModel.VEHICLEINFO.getObdCount()==0){
				tabcarExamCountTv.setVisibility(View.GONE);
			}else{
				tabcarExamCountTv.setVisibility(View.VISIBLE);
				tabcarExamCountTv.setText(""+SysModel.VEHICLEINFO.getObdCount());
			}
			
			// The maintenance badge shows only when remainTime/24.0 is at most 1.0. For example,
			// 30 gives 1.25 and hides it, while 24 gives 1.0 and shows it.
			if (SysModel.VEHICLEINFO.getMaintenanceInfo()
					.getRemainTime()/24.0 > 1.0) {
				tabcarMaintanCountTv.setVisibility(View.GONE);
			} else {
				tabcarMaintanCountTv.setVisibility(View.VISIBLE);
			}
			// The dialog appears only when the server flag is 1 and no dialog button has yet set
			// COMFIRMED_MAINTAN. Because that field is static, the reminder is not repeated while
			// it stays true.
			if(SysModel.VEHICLEINFO.getMaintenanceInfo().getNeedtoremind()==1){
				if(!SysModel.COMFIRMED_MAINTAN){
					showMaintanConfirmDialog();
				}
			}
		}
		
	}
	
	
	/**
	 * Old pages are removed and a fresh adapter is set rather than notifying the old one. Each
	 * call therefore builds a new header page and a new weatherTv.
	 */
	private  void initViewFlipper() {
		ViewPager tabcarViewPager = (ViewPager) tabCarView.findViewById(R.id.tabcar_viewfliper);
		if(tabcarViewPager.getChildCount()>0){
			tabcarViewPager.removeAllViews();
		}
		ArrayList<View> contentViews = new ArrayList<View>();
		initPosHeadView(contentViews);
		ViewpagerAdapter adapter = new ViewpagerAdapter(contentViews);
		tabcarViewPager.setAdapter(adapter);
	}
	
	/**
	 * Each call starts a new thread, so repeated calls can run fetches in parallel while the bean
	 * is still null.
	 */
	public void queryWheatherInfo(){
		Thread t = new Thread(){
			@Override
			public void run() {
				// Once a bean is cached, from a fetch or from saved state, no network call is made
				// and the cached bean is posted again. If the fetch or the parse fails, the bean
				// stays null and the handler is told so (-200).
				if(wheatherBean==null){
				// The city code comes from the raw code table, keyed by SysModel.currentCity.
				String cityCode = queryCityCode();
				String url = getString(R.string.weather_prefix)+cityCode+".html";
					String wheatherInfo = Connect.getContent(url);
					try {
						JSONObject jso = new JSONObject(wheatherInfo);
						
						// The response must hold a "weatherinfo" object with city, weather, temp1
						// and temp2. Any missing field or parse error lands in the outer catch and
						// leaves the bean null.
						JSONObject weatherJso = jso.getJSONObject("weatherinfo");
						String cityName = weatherJso.getString("city");
				        String wheatherType = weatherJso.getString("weather");
				        
				        String temp1 = weatherJso.getString("temp1");
				        String temp2 = weatherJso.getString("temp2");
				       int imgId1 ;
				       try {
						String img1 = weatherJso.getString("img1");
						String img2 = weatherJso.getString("img2");
						
						String img ;
						String imgName ;
						// img1 is used if it contains "d", otherwise img2. The text before the
						// first dot becomes the drawable name, so "d1.gif" becomes "d1". Any
						// exception in this block falls back to R.drawable.d99.
						if(img1.contains("d") ){
							img = img1;
							imgName = img.split("\\.")[0];
						}else{
							img = img2;
							imgName = img.split("\\.")[0];
						}
						
						
						imgId1 = getResources().getIdentifier(imgName, "drawable", activity.getPackageName());
					} catch (Exception e) {
						e.printStackTrace();
						imgId1 = R.drawable.d99;
					}
				        
				       WheatherBean bean = new WheatherBean();
				       bean.cityName = cityName;
				       bean.wheatherType = wheatherType;
				       bean.imgId1 = imgId1 ;
				       // The temperature is shown as a range, e.g. "temp1~temp2".
				       bean.temp = temp1+"~"+temp2;
				       // Written on the worker thread and later read by the handler; it is
				       // published only once fully filled.
				       wheatherBean = bean;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Message message = handler.obtainMessage();
			       message.obj = wheatherBean;
			       // A non-null bean (new or cached) sends 200, and null sends -200.
			       message.what = wheatherBean == null ? -200 : 200;
			       handler.sendMessage(message);
			}
		};
		t.start();
	}
	/**
	 * 获取城市编码
	 */
	public  String queryCityCode(){
		// Builds a city-name to code lookup from lines of the form "code=cityName". Empty lines
		// and lines without "=" are skipped, a later duplicate city name overwrites the earlier
		// one, and only the first two parts of a split are used.
		JSONObject codeObj = new JSONObject();
		BufferedReader br = null;
		try {
			InputStream instream =activity.getResources().openRawResource(R.raw.citycode);
			InputStreamReader  inputreader=new InputStreamReader(instream);  
			br=new BufferedReader(inputreader);
			String codeValue;  
			while ((codeValue=br.readLine())!=null) {  
				if(!TextUtils.isEmpty(codeValue)){
					if(codeValue.contains("=")){
						String[] codeArr = codeValue.split("=");
						String code = codeArr[0];
						String cityName = codeArr[1];
						try {
							codeObj.put(cityName, code);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}  
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reader is closed in finally, so the raw resource is released on both success and
			// failure.
			if(br!=null){
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		String cityCode;
		try {
			// A missing city makes getString throw, and the code then falls back to a fixed
			// default code.
			cityCode = codeObj.getString(SysModel.currentCity);
		} catch (Exception e) {
			e.printStackTrace();
			cityCode = "101010100";
		}
		return cityCode;
	}
	
	/**
	 * 获取位置信息
	 * @param views
	 */
	public void initPosHeadView(ArrayList<View> views){
		// The position text prefers the last GPS reference position, then the vehicle's flame-out
		// address, and otherwise stays empty.
		String posiInfo = "";
		if(SysModel.LASTGPSINFO!=null){
			posiInfo=SysModel.LASTGPSINFO.getReferencePosition();
		}else if(SysModel.VEHICLEINFO!=null){
			posiInfo = SysModel.VEHICLEINFO.getDriveInfo().getFlameOutAddress();
		}
		
		StringBuilder stateInfo =new StringBuilder();
		String gpsTime = "";
		String[] state =null; 
		if(SysModel.LASTGPSINFO!=null){
			gpsTime = SysModel.LASTGPSINFO.getGpsTime();
		}
		if(SysModel.VEHICLEINFO!=null){
			try {
				// The vehicle state is a comma-separated list of numeric codes. Each one is turned
				// into prompt text, and codes that fail to parse are skipped. For example, "1,x,3"
				// becomes prompt(1)+","+prompt(3).
				state = SysModel.VEHICLEINFO.getGpsInfo().getVehicleState().split(",");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		if(state!=null){
			try {
				for(int i =0;i<state.length;i++){
					try {
						stateInfo.append(PromptUtil.statePrompt(Integer.parseInt(state[i])));
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					stateInfo.append(",");
				}
				// Every appended prompt is followed by a comma, so the last comma is the trailing
				// one. If nothing was appended, nothing is deleted.
				if(stateInfo.length()>0){
					stateInfo.deleteCharAt(stateInfo.lastIndexOf(","));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			// Shown when the state string is null or could not be read.
			stateInfo.append("暂无车辆状态信息");
		}
		}else{
			// Shown when there is no vehicle info at all.
			stateInfo.append("暂无车辆状态信息");
		}
		
		
		View infoView  = LayoutInflater.from(activity).inflate(R.layout.main_tab_car_top_info_layout, null);
		ImageView bgImg = (ImageView) infoView.findViewById(R.id.flipper_img);
		bgImg.setImageResource(R.drawable.bg_green);
		
		ListView infoList = (ListView) infoView.findViewById(R.id.carinfo_top_list);
		infoList.setVerticalScrollBarEnabled(false);
		ArrayList<TextView> textViews = new ArrayList<TextView>();
		// A new weatherTv replaces the field each time, so the handler always writes into the most
		// recently built header.
		weatherTv = new TextView(activity);
		weatherTv.setGravity(Gravity.BOTTOM|Gravity.LEFT);
		weatherTv.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		weatherTv.setText("正在获取天气信息...");
		textViews.add(weatherTv);
		
		TextView stateTv = new TextView(activity);
		stateTv.setGravity(Gravity.TOP|Gravity.LEFT);
		stateTv.setText(stateInfo.toString());
		stateTv.setCompoundDrawablePadding(3);
		stateTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_alaram), null, null, null);
		stateTv.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		// Tapping the state row opens the alarm list.
		stateTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, AlarmListActivity.class));
			}
		});
		textViews.add(stateTv);
		
		TextView postiTV = new TextView(activity);
		postiTV.setGravity(Gravity.TOP|Gravity.LEFT);
		postiTV.setText(posiInfo);
		postiTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_locate), null, null, null);
		postiTV.setCompoundDrawablePadding(3);
		postiTV.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		textViews.add(postiTV);

		// The list rows are the three prebuilt TextViews in order: weather, state, position.
		HeadListAdapter hAdapter = new HeadListAdapter(textViews);
		infoList.setAdapter(hAdapter);
		TextView gpsTimeTv = (TextView) infoView.findViewById(R.id.info_time_tv);
		gpsTimeTv.setText(gpsTime);
		views.add(infoView);
		// With no known city, the app is asked for a location and the receiver waits for the
		// locate broadcast before querying weather. The null check keeps it to one registration.
		if (SysModel.currentCity == null) {
			YUCHAIApp app = (YUCHAIApp) activity.getApplication();
			app.requestLocation();
			if (locateReceiver == null) {
				locateFilter = new IntentFilter();
				locateFilter.addAction("com.galrizo.4sremoteclient.ACTION_LOCATE");
				locateReceiver = new LocateReceiver();
				activity.registerReceiver(locateReceiver, locateFilter);
				receiverIsRegist=true;
			}
		} else {
			queryWheatherInfo();
		}
	}
	
	/**
	 * Pages are prebuilt views, and each view is also its page key, hence the identity check in
	 * isViewFromObject. instantiateItem adds the view to the container and destroyItem removes it.
	 */
	class ViewpagerAdapter extends PagerAdapter{
		private ArrayList<View> viewList;
		
		public ViewpagerAdapter(ArrayList<View> viewList) {
			super();
			this.viewList = viewList;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
			
		}
		
		@Override
	    public int getItemPosition(Object object) {
	        // Keeps the default of POSITION_UNCHANGED, so existing pages are not rebuilt on a data
	        // change. initViewFlipper sets a new adapter instead.
	        return super.getItemPosition(object);
	    }
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			 container.addView(viewList.get(position));  
		     return viewList.get(position);  
		}
	}
	
	/**
	 * Serves a fixed list of already-built TextViews: getView ignores convertView and returns the
	 * same view for a position each time, and the item id is the position.
	 */
	class HeadListAdapter extends BaseAdapter{
		 ArrayList<TextView> textViews ;
		
		

		private HeadListAdapter(ArrayList<TextView> textViews) {
			super();
			this.textViews = textViews;
		}

		@Override
		public int getCount() {
			return textViews.size();
		}

		@Override
		public Object getItem(int position) {
			return textViews.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return textViews.get(position);
		}
		
	}
	
	/**
	 * On a locate broadcast it starts the weather query. The handler unregisters it once weather
	 * has been shown.
	 */
	private class LocateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			queryWheatherInfo();
		}
		
	}
	/**
	 * 车辆基本信息
	 * @param views
	 */
	public void initInfoView(ArrayList<View> views){
		// Builds a header page with the maintenance and fault reminders. It dereferences
		// SysModel.VEHICLEINFO directly, so that must be non-null.
		View infoView  = LayoutInflater.from(activity).inflate(R.layout.main_tab_car_top_info_layout, null);
		ListView infoList = (ListView) infoView.findViewById(R.id.carinfo_top_list);
		ImageView bgImg = (ImageView) infoView.findViewById(R.id.flipper_img);
		bgImg.setImageResource(R.drawable.bg_green);
		ArrayList<TextView> textViews = new ArrayList<TextView>();
		// The maintenance row is added only when maintenance info and its remind text both exist.
		// The fault-count row is always added.
		if(SysModel.VEHICLEINFO.getMaintenanceInfo()!=null){
			String remindInfo = SysModel.VEHICLEINFO.getMaintenanceInfo().getRemindStringDes();
			if(remindInfo!=null){
				TextView remindTv = new TextView(activity);
				remindTv.setText("保养到期提醒:距下次保养还剩"+remindInfo+"天");
				remindTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.warn_ico), null, null, null);
				remindTv.setTextColor(Color.rgb(0xff, 0xff, 0xff));
				textViews.add(remindTv);
				SysModel.VEHICLEINFO.getMaintenanceInfo().getRemainMileage();
			}
		}
		TextView remindTv = new TextView(activity);
		remindTv.setText("故障提醒:您有"+SysModel.VEHICLEINFO.getObdCount()+"个体检问题");
		remindTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.warn_ico), null, null, null);
		remindTv.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		textViews.add(remindTv);
		
		HeadListAdapter hAdapter = new HeadListAdapter(textViews);
		infoList.setAdapter(hAdapter);
		View gpsTimeTv =infoView.findViewById(R.id.info_time_tv);
		// This page has no GPS time, so the time label is hidden.
		gpsTimeTv.setVisibility(View.GONE);
		
		views.add(infoView);
	}
	/**
	 * 提醒客户保养确认对话框
	 */
	public void  showMaintanConfirmDialog(){
		// Builds the reminder from the remind description and the remaining mileage, joined by
		// "&". Every button dismisses the dialog, sets COMFIRMED_MAINTAN and sends a confirm
		// command: 1 for "不再提醒", 2 for "下次提醒", 0 for "马上预约".
		String title = "提醒消息:";
		String message = "\n车圣助手检测到您的爱车需要进行保养了:\n您的车辆距离下次保养剩余"
				+SysModel.VEHICLEINFO.getMaintenanceInfo().getRemindStringDes()+"&"+SysModel.VEHICLEINFO.getMaintenanceInfo().getRemainMileage()+"公里。\n您可以通过4S联系电话进行保养预约，热忱欢迎您的到来！";
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("不再提醒", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SysModel.COMFIRMED_MAINTAN = true;
				// 提醒客户保养确认
				NetRequestTools.sendMaintainConfirmCommand(activity, null, 1);
			}
		});
		builder.setNeutralButton("下次提醒", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 提醒客户保养确认
				SysModel.COMFIRMED_MAINTAN = true;
				NetRequestTools.sendMaintainConfirmCommand(activity, null, 2);
			}
		});
		builder.setNegativeButton("马上预约", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SysModel.COMFIRMED_MAINTAN = true;
				NetRequestTools.sendMaintainConfirmCommand(activity, null, 0);
				// Dashes are stripped before dialing, e.g. "12-34" becomes "1234". This needs
				// SysModel.USERINFO and its depart to be non-null.
				String tel = SysModel.USERINFO.getDepart().getMaintainTel().replace("-", "");
				CommonTool.doDialAction(getActivity(), tel);
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the dialog, and returning false still lets the default key
				// handling run.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					dialog.dismiss();
				}
				return false;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only if the handler has not already released the receiver after showing
		// weather.
		if(locateReceiver!=null){
			activity.unregisterReceiver(locateReceiver);
		}
		
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume this repeats the load done in onCreateView, so the header is rebuilt
		// again and a second weather thread may start before the first one has cached its bean.
		initTabCarView(tabCarView);
		loadVehicleInfo();
		this.initRankInfo();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	
	@Override
	public void onClick(View v) {
		// Dispatches by view id. Examination opens only once vehicle info has loaded, and its
		// badge is hidden before the activity starts.
		switch(v.getId()){
		case R.id.dashboard_butn:
			Intent i = new Intent(v.getContext(),DashBoardActivity.class);
			startActivity(i);
			break;
		case R.id.tabcar_examination_butn:
			if(SysModel.VEHICLEINFO!=null){
				Intent intent = new Intent(v.getContext(), ExaminationActivity.class);
				tabcarExamCountTv.setVisibility(View.GONE);
				startActivity(intent);
			}else{
				ToastManager.showToastInLong(v.getContext(), "还在加载数据,请稍后");
			}
			break;
		case R.id.tabcar_butn_energy_consuption:
			Intent t = new Intent(v.getContext(), EnergyConsuptionActivity.class);
			startActivity(t);
			break;
		case R.id.tabcar_maitaince:
			Intent i1 = new Intent(v.getContext(), MaintainceActivity.class);
			startActivity(i1);
			break;
		case R.id.tabcar_remote_butn:
			Intent rIntent = new Intent(v.getContext(),RemoteControlActivity.class);
			startActivity(rIntent);
			break;
		}
	}
	
	TextView weatherTv;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bean is saved only when present, matching the containsKey check in onCreateView.
		if(wheatherBean!=null){
			outState.putSerializable("wheatherBean", wheatherBean);
		}
		
	}
	/**
	 * Returns early until both the view and the rank bean exist. The star rating maps the
	 * percentage onto five stars, and the score label shows the raw percentage.
	 */
	public void initRankInfo(){
		if(tabCarView == null){
			return;
		}
		if(SysModel.myOilRankDetalBean==null){
			return;
		}
		if(tabCarRatingBar==null){
			tabCarRatingBar = (RatingBar) tabCarView.findViewById(R.id.tabCarRationBar);
		}
		if(tabcarDescribTv==null){
			tabcarDescribTv = (TextView) tabCarView.findViewById(R.id.tabcar_rating_descib_tv);
		}
		tabcarDescribTv.setText("击败了全国"+SysModel.myOilRankDetalBean.getRankPourcentage()+"%同类型汽车");
		if(tabCarScoreTv==null){
		  tabCarScoreTv = (TextView) tabCarView.findViewById(R.id.tabcar_score_tv);
		}
		// For example, a percentage of 80 gives 80*5/100 = 4.0 stars.
		float t = (SysModel.myOilRankDetalBean.getRankPourcentage()*5f)/100f;
		tabCarRatingBar.setRating(t);
		int score = SysModel.myOilRankDetalBean.getRankPourcentage();
		tabCarScoreTv.setText(""+score);
	}


	/**
	 * Set when the locate receiver is registered and checked by the handler before it unregisters.
	 */
	private boolean receiverIsRegist=false;
	@Override
	public void onRefresh(PullDownScrollView view) {
		YUCHAIApp app = (YUCHAIApp) getActivity().getApplication();
		app.updateVehicleInfo();
	}
}
