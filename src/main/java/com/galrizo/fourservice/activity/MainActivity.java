/*
 * Main screen after login. It fills the static SysModel state from a saved bundle, the launch
 * intent or the application, then sets up a title bar with call and settings buttons. It hosts
 * four fragment tabs in a pager, and the radio strip, the sliding indicator and the pager follow
 * each other. A worker thread loads the fuel rank from preferences or the network and posts to
 * mHandler, which refreshes the car-info tab and slides in a rank pop-up once. Network replies
 * come back through the IConnection and IBgConnection callbacks; pressing back twice within three
 * seconds quits.
 */
package com.galrizo.fourservice.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.maintab.MainCarInfoFragment;
import com.galrizo.fourservice.activity.maintab.MainCarNewsFragment;
import com.galrizo.fourservice.activity.maintab.MainCarPositionFragment;
import com.galrizo.fourservice.activity.maintab.MainCarServiceFragment;
import com.galrizo.fourservice.activity.subActivity.SettingActivity;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.AlarmInfoBean;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.CarFeeBean;
import com.galrizo.fourservice.bean.FSInfoDetailBean;
import com.galrizo.fourservice.bean.GPSINFO;
import com.galrizo.fourservice.bean.MaintanRuleDetailBean;
import com.galrizo.fourservice.bean.OBDSysResponseBean;
import com.galrizo.fourservice.bean.OilRankBean;
import com.galrizo.fourservice.bean.OilRankDetalBean;
import com.galrizo.fourservice.bean.UserInfo;
import com.galrizo.fourservice.bean.VehicleInfo;
import com.galrizo.fourservice.bgservice.BgService;
import com.galrizo.fourservice.bgservice.MainThreadBgService;
import com.galrizo.fourservice.inf.IBgConnection;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.receiver.ScreenReceiver;
import com.galrizo.fourservice.tools.ActivityAnimator;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.ResultObjectParser;
import com.galrizo.fourservice.tools.SharePrefenceTool;
import com.galrizo.fourservice.tools.SysInfoTool;
import com.galrizo.fourservice.view.CustomViewPager;
import com.galrizo.fourservice.view.PullDownScrollView;
import com.galrizo.fourservice.view.ToastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements IConnection,IBgConnection,
		PullDownScrollView.RefreshListener,View.OnClickListener{
	
	//主界面启动
   boolean isstart=false;
	
   /**
    * Message code for mHandler: once the fuel rank is known, the car-info tab redraws its rank.
    */
   private final int SET_FRAG_MENT=1000;
   
   private MainCarInfoFragment frgmtCarInfo;
   private MainCarPositionFragment frgmtPosition;
   private MainCarNewsFragment frgmtNews;
   private MainCarServiceFragment frgmtService;
   private CustomViewPager mTabPager;
   /**
    * Width in pixels of one tab, the screen width divided by the tab count; the indicator's x
    * offset for tab i is positionTabMap * i.
    */
   private int positionTabMap;

   //定义常量
    private final int SHOW_POP_OIL=10003;
    /**
     * Together with SHOW_POP_OIL above, a message code for the fuel-rank pop-up; HIDE_POP_OIL is
     * posted 2000 ms after the slide-in ends, or with no delay from the close button.
     */
    private final int HIDE_POP_OIL=10004;
    
   LayoutInflater mInflater;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The saved values are written back to SysModel on the UI thread, before the screen is
		// built and reads them.
		if(savedInstanceState!=null && savedInstanceState.getBundle("bundle")!=null){
			new RestoreThread(savedInstanceState.getBundle("bundle")).run();
		}
		
		//初始化常量设置
		View visibleView=findViewById(R.id.title_back_butn);
		// The text back button is hidden, and the image button in its place becomes the call
		// button that onClick handles.
		visibleView.setVisibility(View.GONE);
		ImageButton titleLeftButn=(ImageButton) findViewById(R.id.title_back_img_butn);
		titleLeftButn.setVisibility(View.VISIBLE);
		titleLeftButn.setImageResource(R.drawable.main_call_ico);
		titleLeftButn.setPadding(3, 3, 3, 3);
		titleLeftButn.setOnClickListener(this);
		//初始换设置图标 
        ImageButton rightButn=(ImageButton) findViewById(R.id.title_right_img_butn);
        // This image button opens SettingActivity through onClick.
        rightButn.setImageResource(R.drawable.dis_menu_handpick);
		rightButn.setOnClickListener(this);
		//初始化设置
		initContent();
		// The title is also set when vehicle info arrives, in geVehicleInfoResultArrive.
		if(SysModel.USERINFO==null){//在intent或者本地配置中没有查询到车辆信息
			// Reached when USERINFO is still null after initContent has tried the intent and the
			// application.
			ToastManager.showToastInLong(this, "未获取到车辆信息!");
		}else{//如果查询到SysModel.USERINFO中有数据，只需显示车头的车辆牌照即可
			TextView titleCenter=(TextView) findViewById(R.id.title_center_tv);
			// With user info present, the plate number replaces the loading spinner at once;
			// otherwise the spinner stays until geVehicleInfoResultArrive hides it.
			titleCenter.setText(SysModel.USERINFO.getVehicle().getPlateNumber());
			//更新完车牌号去除等待旋转的圈圈
			View progressBarView=findViewById(R.id.title_progress_bar);
			progressBarView.setVisibility(View.GONE);
		}
		
				//初始化布局
				initContentLayout();
				//开启推送服务
				startPushService(); 
				//初始化整个底图
				YUCHAIApp.sysApp.mBMapMan.start();
				
				//必要处理
				if(SysModel.VEHICLEINFO==null){
					// Vehicle info is requested only when no copy came from the bundle or the
					// intent; this activity is passed as the callback, so the reply lands in
					// geVehicleInfoResultArrive.
					NetRequestTools.sendGetVehicleInfoCommand(MainActivity.this, MainActivity.this,false);
				}
				// Runs last, once the tabs exist, so that a "fromMap" extra can check the position
				// button and have the radio group listener move the pager.
				processIntent();
				
	}
	
	//各种初始换
	//内容初始化
	public void initContent(){
		// If any of the user, its vehicle or the vehicle info is missing, all four intent extras
		// are read, and each one overwrites its SysModel field, with null when the intent lacks
		// that extra.
		if(SysModel.USERINFO==null ||SysModel.USERINFO.getVehicle()==null
        ||SysModel.VEHICLEINFO==null){//缺少登录信息时从intent中读取
		SysModel.USERINFO=(UserInfo) getIntent().getSerializableExtra("SysModel.USERINFO");
		SysModel.VEHICLEINFO=(VehicleInfo) getIntent().getSerializableExtra("SysModel.VEHICLEINFO");
		SysModel.LASTGPSINFO=(GPSINFO) getIntent().getSerializableExtra("SysModel.LASTGPSINFO");
		SysModel.FS_INFO=(FSInfoDetailBean) getIntent().getSerializableExtra("SysModel.FS_INFO");
       }
		
		if(SysModel.USERINFO==null ||SysModel.USERINFO.getVehicle()==null
		        ||SysModel.VEHICLEINFO==null){
			// If the intent did not supply them either, the application is asked once for the user
			// info; any Throwable is printed and swallowed so the screen still opens.
			try {//这里获取一次用户信息
				YUCHAIApp.sysApp.getUserInfo();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
      }
	
	private void initIndicatorView()
    {
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
		// The keys carry the app version code as a suffix, so each release keeps its own flags;
		// both booleans default to true.
		sp.getBoolean("bottom_click"+SysInfoTool.getVerCode(this), true);
		sp.getBoolean("top_click"+SysInfoTool.getVerCode(this), true);
	}
	
	/**
	 * Writes the flag under the same version-suffixed key that initIndicatorView reads.
	 */
	private void saveBottomClick(boolean saveValue){
		saveClickState("bottom_click"+SysInfoTool.getVerCode(this),saveValue);
	}
	private void saveTopClick(boolean saved){
		saveClickState("top_click"+SysInfoTool.getVerCode(this),saved);
	}
	
	private void saveClickState(String saveKey,boolean saveValue){
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit=sp.edit();
		edit.putBoolean(saveKey,saveValue);
		// commit writes to disk synchronously on the calling thread and returns whether the write
		// succeeded.
		edit.commit();
	}
	
	/**
	 * Starts BgService with no extras; if it is already running, startService only delivers
	 * another start command.
	 */
	public void startPushService() {
		Intent mainIntent =new Intent(this,BgService.class);
        startService(mainIntent );
	}
	
	private void querySecuInfo(){
        //查询最近24小时内的报警信息
        Calendar startTime=Calendar.getInstance();
        // Calendar.HOUR minus 24 gives a window of exactly the last 24 hours, ending now.
        startTime.add(Calendar.HOUR, -24);
        Date endDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA);
        // Needs USERINFO and its vehicle to be non-null; request code -118 routes the reply to
        // commonConectResult, which stores the parsed list in SysModel.alarmInfoList. Both times
        // use the yyyy-MM-dd HH:mm:ss format.
        NetRequestTools.queryAlarmInfo(SysModel.USERINFO.getVehicle().getUnitNumber(),
                sdf.format(startTime.getTime()), sdf.format(endDate),
                -118, MainActivity.this, MainActivity.this, true);
	}
	
	public void initContentLayout(){
	        //局部变量
	        RadioGroup mTabRadioGroup = (RadioGroup)findViewById(R.id.switch_tab_radiogroup);
	        
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        int screenW = dm.widthPixels;
	        // For example, a 1080-pixel-wide screen with four radio buttons gives 270-pixel tabs;
	        // integer division drops any remainder.
	        int textW = screenW/mTabRadioGroup.getChildCount();
	        positionTabMap = textW; 
	        View mTabImg=findViewById(R.id.img_tab_now);
	        //设置TAB按钮点击处移动到的距离
	        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) mTabImg.getLayoutParams();
	        // The indicator image is sized to one tab, so translating it by positionTabMap * index
	        // places it under that tab.
	        lp.width=textW;
	        mTabImg.setLayoutParams(lp);
	        //初始化ViewPager
	        initViewPager(mTabRadioGroup);
	        //为tab提供点击事件
	        mTabRadioGroup.setOnCheckedChangeListener(new RadiuOnCheckedChangeListener());
	    }
	
	    /**
	     * tabRadioGroup点击事件
	     */
	    private class RadiuOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
	
	        @Override
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	            // The checked button's position inside the group is used directly as the pager's
	            // page index.
	            RadioButton rb=(RadioButton)group.findViewById(checkedId);
	            int newIndex=group.indexOfChild(rb);
	            int currentIndex=mTabPager.getCurrentItem();
	            // Equal indexes are skipped. When a swipe makes onPageSelected check a button,
	            // this listener re-enters with the pager already on that page and does not animate
	            // a second time.
	            if(currentIndex != newIndex){
	            	// For example, with 270-pixel tabs, going from tab 0 to tab 2 slides the
	            	// indicator from x 0 to 540 in 150 ms; setFillAfter keeps it there because the
	            	// view's layout position never changes.
	            	TranslateAnimation animation=new TranslateAnimation(positionTabMap*currentIndex, positionTabMap*newIndex, 0, 0);
	                animation.setFillAfter(true);
	                animation.setDuration(150);
	                View mTabImg=findViewById(R.id.img_tab_now);
	                mTabImg.startAnimation(animation);
	                mTabPager.setCurrentItem(newIndex);
	            }
	        }
	        
	    }
	
	    /**初始化PageViewer信息*/
	    public void initViewPager(RadioGroup tabRadioGroup){
	    	    // All four fragments are created and added to the adapter before it is attached to
	    	    // the pager.
	    	    mTabPager = (CustomViewPager)findViewById(R.id.tabpager);
		        FragmentContentAdapter mPagerAdapter = new FragmentContentAdapter(getSupportFragmentManager());
	            frgmtCarInfo = new MainCarInfoFragment();
		        frgmtPosition = new MainCarPositionFragment();
		        frgmtNews = new MainCarNewsFragment();
		        frgmtService = new MainCarServiceFragment();
		        mPagerAdapter.addFragment(frgmtCarInfo);
		        mPagerAdapter.addFragment(frgmtPosition);
		        mPagerAdapter.addFragment(frgmtNews);
		        mPagerAdapter.addFragment(frgmtService);
		        mTabPager.setAdapter(mPagerAdapter);
		        // An offscreen limit equal to the page count keeps all four pages alive, so
		        // switching tabs never destroys a fragment.
		        mTabPager.setOffscreenPageLimit(mPagerAdapter.getCount());
		        mTabPager.setCurrentItem(0);
		        // The listener is given the radio group so a swipe can check the matching button.
		        mTabPager.setOnPageChangeListener(new MyOnPageChangeListener(tabRadioGroup));
	        }
	    
	    /**
	     * Serves fragments from a list in insertion order; a fragment's list index is its page
	     * position.
	     */
	    class FragmentContentAdapter extends FragmentPagerAdapter {
	    	
	    	ArrayList<Fragment> fragments=new ArrayList<Fragment>();
	    	public FragmentContentAdapter(FragmentManager fm) {
	    		super(fm);
	    	}
	    	public void addFragment(Fragment fragment){
	    		fragments.add(fragment);
	    		// Notifying after each add makes the pager re-read getCount.
	    		notifyDataSetChanged();
	    	}
	    	
	    	/**
	    	 * Uses the list's equals-based contains.
	    	 */
	    	public boolean ifFragmentAdded(Fragment fragment){
	    		return fragments.contains(fragment);
	    	}

			@Override
			public Fragment getItem(int position) {
				// Throws IndexOutOfBoundsException for a position beyond the fragments added so
				// far.
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			// After a re-creation the pager shows the fragments the system restored, not the new ones:
			// the tabs are reloaded through the ones shown.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Object shown = super.instantiateItem(container, position);
				// Only the car-info and position fields are re-pointed, because loadPageInfo and
				// the handler call into those two; the news and service fields keep the instances
				// built in initViewPager.
				if (shown instanceof MainCarInfoFragment) frgmtCarInfo = (MainCarInfoFragment) shown;
				if (shown instanceof MainCarPositionFragment) frgmtPosition = (MainCarPositionFragment) shown;
				return shown;
			}
	}
	    
	    /**
	     * ViewPager的监听器
	     * 当ViewPager中页面的状态发生改变时调用
	     */
	    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	    {
	    	private RadioGroup tabRadioGroup;
	    	
	    	private MyOnPageChangeListener(RadioGroup tabRadioGroup){
	    		this.tabRadioGroup=tabRadioGroup;
	    	}
	    	
	        @Override
	        public void onPageSelected(int position) {
	        	int currPosition=-1;
	        	int radioButtonId=tabRadioGroup.getCheckedRadioButtonId();
	        	View rb= findViewById(radioButtonId);
	        	currPosition=tabRadioGroup.indexOfChild(rb);
	        	
	        	// After a tab tap the button is already checked, so currPosition equals position
	        	// and nothing runs. Only a swipe reaches the animation and setChecked, and
	        	// setChecked then re-enters onCheckedChanged with the pager already on that page.
	        	if(currPosition!=position){
	        		TranslateAnimation animation=new TranslateAnimation(positionTabMap*currPosition, positionTabMap*position, 0, 0);
	                animation.setFillAfter(true);
	                animation.setDuration(150);
	                View mTabImg=findViewById(R.id.img_tab_now);
	                mTabImg.startAnimation(animation);
	                // If the child is missing or not a RadioButton, the exception is printed and
	                // the indicator has still moved.
	                try{
	                	RadioButton targetRadiuButton=(RadioButton) tabRadioGroup.getChildAt(position);
	                	targetRadiuButton.setChecked(true);
	                }catch (Exception e) {
	                	e.printStackTrace();
	                }
	        	}
	          
	        }
	        /**
	         * Scroll progress is ignored; the indicator moves only when a page is selected.
	         */
	        @Override
	        public void onPageScrolled(int arg0, float arg1, int arg2) {
	        }
	        @Override
	        public void onPageScrollStateChanged(int arg0) {
	        }
	    }
	    
	    //处理状态，根据状态决定 更新相关的数据如何处理 
	    Handler mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The Handler was built with no Looper argument during field setup on the main
				// thread, so these cases touch views on the UI thread even when
				// logicCommandShowOilRank's worker posts the messages.
				switch(msg.what){
				case SET_FRAG_MENT:
					if(frgmtCarInfo!=null){
						frgmtCarInfo.initRankInfo();
					}
					break;
				case SHOW_POP_OIL:	
					// Three guards drop the message: no rank data, the pop-up already on screen,
					// or the pop-up already shown once.
					if(SysModel.myOilRankDetalBean==null){
						Log.e("seg", "未获取到油耗排名数据");
						return;
					}
					if(SysModel.oilRankIsShowning){//正在显示，则直接返回
						return;
					}
					if(SysModel.isRandPopShowed){//已经显示过，则直接返回
						return;
					}
					// The flag is set before showing, so any later SHOW_POP_OIL is dropped by the
					// guard above.
					SysModel.isRandPopShowed=true;
					showPopView(SysModel.myOilRankDetalBean);
					break;
					//隐藏弹出框
				case HIDE_POP_OIL:	
					popWindowDispearAnimation();
					break;
				}
			}
		};

		TextView fuelConsumptionNum;
		TextView pop_text;
		private void showPopView(OilRankDetalBean oilRankDetalBean) {
			// A pending hide is removed first, so a stale HIDE_POP_OIL cannot cut short this
			// pop-up's two seconds.
			mHandler.removeMessages(HIDE_POP_OIL);
			View startPopView=findViewById(R.id.start_pop_view);
			startPopView.setVisibility(View.VISIBLE);
			fuelConsumptionNum=(TextView) findViewById(R.id.fuelConsumptionNum);
			fuelConsumptionNum.setText("您的车辆在本周平均百公里油耗为"+oilRankDetalBean.getOil()+"L");
			pop_text=(TextView) findViewById(R.id.pop_text);
			pop_text.setText("您的平均百公里油耗击败了全国"+oilRankDetalBean.getRankPourcentage()+"%同车型用户");
			//排名百分比换算为5星评分
			RatingBar ratingBar=(RatingBar) findViewById(R.id.ratingBar);
			// Maps the percentage of users beaten onto five stars; for example, 80 gives 80 * 5 /
			// 100 = 4.0 stars and 35 gives 1.75.
			float starValue=oilRankDetalBean.getRankPourcentage()*5.0f/100;
			ratingBar.setRating(starValue);
			View view =startPopView.findViewById(R.id.pop_close_butn);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Even with a delay of 0, the hide goes through the handler, so it runs after
					// this click returns.
					mHandler.sendEmptyMessageDelayed(HIDE_POP_OIL, 0);
				}
			});
			startPopView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;//这里处理事件拦截，不采用其他层的事件
				}
			});
			Animation operatingAnim = AnimationUtils.loadAnimation(MainActivity.this,
					R.anim.slide_bottom_in);
			
			// This duration overrides whatever the animation resource declares; setFillAfter keeps
			// the final slid-in position.
			operatingAnim.setDuration(600);
			operatingAnim.setFillAfter(true);
			operatingAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					View startPopView=findViewById(R.id.start_pop_view);
					startPopView.setVisibility(View.VISIBLE);
					// The pop-up counts as showing only once the slide-in ends, and the hide is
					// scheduled 2000 ms after that.
					SysModel.oilRankIsShowning=true;
					mHandler.sendEmptyMessageDelayed(HIDE_POP_OIL, 2000);
				}
			});
			startPopView.startAnimation(operatingAnim);
		}

		    /**
		     * synchronized locks on the activity; the handler and the close button both call this
		     * on the UI thread.
		     */
		    public synchronized void popWindowDispearAnimation(){
		    	View startPopView=findViewById(R.id.start_pop_view);
		    	// Returns early when the pop-up view is missing or already GONE, so a HIDE_POP_OIL
		    	// that arrives after the pop-up has finished hiding does nothing.
		    	if(startPopView==null ||(startPopView!=null&& startPopView.getVisibility()==View.GONE)){
		    		return;
		    	}
		    	
		    	Animation operatingAnim = AnimationUtils.loadAnimation(MainActivity.this,
		    			R.anim.slide_bottom_out);
				operatingAnim.setDuration(400);
				operatingAnim.setFillAfter(true);
				operatingAnim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						isstart=true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						View startPopView=findViewById(R.id.start_pop_view);
						// When the slide-out ends, the touch-swallowing listener is removed and
						// the view is set to GONE, so the layers below receive touches again and
						// the early return above applies.
						startPopView.setOnTouchListener(null);
						startPopView.setVisibility(View.GONE);
						SysModel.oilRankIsShowning=false;
						isstart=false;
					}
				});
				startPopView.startAnimation(operatingAnim);
		    	
		    }
		
    /**
     * Non-null only between registerReceiver in onResume and its unregistering in onPause.
     */
    ScreenReceiver mReceiver;

	/**
	 * Request code -116 routes the reply to commonConectResult, which sets SysModel.totalFeeBean;
	 * the customer id is sent as a string, so USERINFO and its user must be set.
	 */
	private void initCarAccountContent(){
    	NetRequestTools.queryCarCost(
	        SysModel.USERINFO.getUser().getCustomerId()+"", null,
	        null, null, null, -116, MainActivity.this, MainActivity.this, false);
	}
    
    /**
     * Each of the two tabs reloads itself; a tab whose fragment is still null is skipped.
     */
    public void loadPageInfo(){
    	if(frgmtCarInfo!=null){
    		frgmtCarInfo.loadVehicleInfo();
    	}
    	if(frgmtPosition!=null){
    		frgmtPosition.loadVehicleInfo();
    	}
    }
	
	    @Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			// processIntent reads getIntent(), which would otherwise still return the intent that
			// first started the activity.
			setIntent(intent);
			processIntent();
		}

		@Override
		protected void onResume() {
	    	// registerReceiver() creates a receiver only when none is held, so repeated resumes do
	    	// not register twice.
	    	registerReceiver();
			// Each resume resets the back-press count, so a single press from before the pause
			// does not count toward quitting.
			keyBackClickCount=0;
			super.onResume();
		}

		@Override
		protected void onPause() {
			super.onPause();
			// Unregistering on every pause and clearing the field lets the next onResume register
			// a fresh receiver.
			if(mReceiver!=null){
            	unregisterReceiver(mReceiver);
            	mReceiver=null;
			}
		}

		/** Left without quitting (home): the floating ball stays on the home screen with the user, car and position. */
		@Override
		protected void onUserLeaveHint() {
			super.onUserLeaveHint();
			Intent ball = new Intent(this, MainThreadBgService.class);
			ball.putExtra("SysModel.USERINFO", SysModel.USERINFO);
			ball.putExtra("SysModel.VEHICLEINFO", SysModel.VEHICLEINFO);
			ball.putExtra("SysModel.LASTGPSINFO", SysModel.LASTGPSINFO);
			startService(ball);
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Each SysModel value is written only when set, so RestoreThread's containsKey checks
			// leave absent fields untouched; an oilPrice of 0 counts as unset and is not saved.
			Bundle bundle =new Bundle();
			if(SysModel.userId!=null){
				bundle.putString("SysModel.userId", SysModel.userId);
			}
			if(SysModel.currentProvinceName!=null){
				bundle.putString("SysModel.currentProvinceName",SysModel.currentProvinceName);
			}
			if(SysModel.currentCity!=null){
				bundle.putString("SysModel.currentCity",SysModel.currentCity);
			}
			if(SysModel.loginUserName!=null){
				bundle.putString("SysModel.loginUserName",SysModel.loginUserName);
			}
			if(SysModel.currentSelectCity!=null){
				bundle.putString("SysModel.currentSelectCity",SysModel.currentSelectCity);
			}
			if(SysModel.selectProVince!=null){
				bundle.putString("SysModel.selectProVince",SysModel.selectProVince);
			}
			if(SysModel.USERINFO!=null){
				bundle.putSerializable("SysModel.UserInfo",SysModel.USERINFO);
			}
			if(SysModel.VEHICLEINFO!=null){
				bundle.putSerializable("SysModel.VEHICLEINFO",SysModel.VEHICLEINFO);
			}
			if(SysModel.LASTGPSINFO!=null){
				bundle.putSerializable("SysModel.LASTGPSINFO",SysModel.LASTGPSINFO);
			}
			if(SysModel.SYS_MAINTAIN_RULE!=null){
				//养护规则
				bundle.putSerializable("SysModel.SYS_MAINTAIN_RULE",SysModel.SYS_MAINTAIN_RULE);
			}
			if(SysModel.oBDSysResponseBean!=null){
				bundle.putSerializable("SysModel.oBDSysResponseBean",SysModel.oBDSysResponseBean);
			}
			if(SysModel.myOilRankDetalBean!=null){
				bundle.putSerializable("SysModel.myOilRankDetalBean",SysModel.myOilRankDetalBean);
			}
			if(SysModel.oilType!=null){
				bundle.putString("SysModel.oilType",SysModel.oilType);
			}
			if(SysModel.oilPrice!=0){
				bundle.putFloat("SysModel.oilPrice",SysModel.oilPrice);
			}
			// Everything is nested under the key "bundle", the key onCreate looks for.
			outState.putBundle("bundle", bundle);
		}

		/**
		 * Copies each key present in the bundle back to its SysModel field; a key absent from the
		 * bundle leaves that field as it is.
		 */
		class RestoreThread extends Thread{
			private Bundle bundle;
			
			public RestoreThread(Bundle bundle) {
				this.bundle=bundle;
			}
			
			@Override
			public void run() {
				if(bundle.containsKey("SysModel.loginUserName")){
					SysModel.loginUserName=bundle.getString("SysModel.loginUserName");
				}
				if(bundle.containsKey("SysModel.userId")){
					SysModel.userId=bundle.getString("SysModel.userId");
				}
				
				if(bundle.containsKey("SysModel.currentProvinceName")){
					SysModel.currentProvinceName=bundle.getString("SysModel.currentProvinceName");
				}
				if(bundle.containsKey("SysModel.currentCity")){
					SysModel.currentCity=bundle.getString("SysModel.currentCity");
				}
				if(bundle.containsKey("SysModel.loginUserName")){
					SysModel.loginUserName=bundle.getString("SysModel.loginUserName");
				}
				if(bundle.containsKey("SysModel.currentSelectCity")){
					SysModel.currentSelectCity=bundle.getString("SysModel.currentSelectCity");
				}
				if(bundle.containsKey("SysModel.selectProVince")){
					SysModel.selectProVince=bundle.getString("SysModel.selectProVince");
				}
				if(bundle.containsKey("SysModel.serverCenterPhone")){
					SysModel.serverCenterPhone=bundle.getString("SysModel.serverCenterPhone");
				}
				if(bundle.containsKey("SysModel.serverCenterPhone")){
					SysModel.serverCenterPhone=bundle.getString("SysModel.serverCenterPhone");
				}
				// The key is "SysModel.UserInfo", as written by onSaveInstanceState; it differs
				// from the "SysModel.USERINFO" extra name that initContent reads.
				if(bundle.containsKey("SysModel.UserInfo")){	
					SysModel.USERINFO=(UserInfo) bundle.getSerializable("SysModel.UserInfo");
				}
				if(bundle.containsKey("SysModel.VEHICLEINFO")){
					SysModel.VEHICLEINFO=(VehicleInfo) bundle.getSerializable("SysModel.VEHICLEINFO");
				}
				
				if(bundle.containsKey("SysModel.LASTGPSINFO")){
					SysModel.LASTGPSINFO=(GPSINFO) bundle.getSerializable("SysModel.LASTGPSINFO");
				}
				if(bundle.containsKey("SysModel.SYS_MAINTAIN_RULE")){
				//养护规则
					SysModel.SYS_MAINTAIN_RULE=(MaintanRuleDetailBean) bundle.getSerializable("SysModel.SYS_MAINTAIN_RULE");
				}
				if(bundle.containsKey("SysModel.oBDSysResponseBean")){
					SysModel.oBDSysResponseBean=(OBDSysResponseBean) bundle.getSerializable("SysModel.oBDSysResponseBean");
				}
				//油耗排名
				if(bundle.containsKey("SysModel.myOilRankDetalBean")){
					SysModel.myOilRankDetalBean=(OilRankDetalBean) bundle.getSerializable("SysModel.myOilRankDetalBean");
				}
				//油耗排名
				if(bundle.containsKey("SysModel.myOilRankDetalBean")){
					SysModel.myOilRankDetalBean=(OilRankDetalBean) bundle.getSerializable("SysModel.myOilRankDetalBean");
				}
				if(bundle.containsKey("SysModel.oilType")){
					SysModel.oilType=bundle.getString("SysModel.oilType");
				}
				if(bundle.containsKey("SysModel.oilPrice")){
					SysModel.oilPrice=bundle.getFloat("SysModel.oilPrice");
				}
		}
		
		}
		
		/**
		 * Back presses since the last reset: 0 after a resume or after the timer fires, 1 after
		 * the first press.
		 */
		int keyBackClickCount=0;
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean retVal=true;
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Post-increment: the first press sees 0 and shows the toast, and a second
					// press within three seconds sees 1 and quits. A third press before the reset
					// sees 2, matches no case and is still consumed, because retVal stays true.
					switch(keyBackClickCount++) {
				    	case 0:
				    		Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
							// The timer's own thread resets the count after 3000 ms, then cancels
							// the timer so that thread ends.
							final Timer timer=new Timer();
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									keyBackClickCount=0;
									timer.cancel();
								}
							};
							timer.schedule(task, 3000);
				    		break;
				    	case 1:
				    		// Before quitting, the last known position is written to the default
				    		// preferences as two strings, latitude and longitude.
				    		if(SysModel.LASTGPSINFO!=null){
				    			//记录下来退到后台的时候的车辆位子
				    			SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(this);
				    			SharedPreferences.Editor editor=sp.edit();
				    			editor.putString("SysModel.LASTGPSINFO.LAT",SysModel.LASTGPSINFO.getLat()+"");
				    			editor.putString("SysModel.LASTGPSINFO.LON",SysModel.LASTGPSINFO.getLon()+"");
				    			editor.commit();
				    		}
				    		// QuitActivity is started and this activity finishes.
				    		Intent intent = new Intent();
							intent.setClass(this, QuitActivity.class);
							startActivity(intent);
							finish();
				    		break;
				    }
					break;
				default:
					// Every key other than back keeps the default handling and its return value.
					retVal=super.onKeyDown(keyCode, event);
					break;
		    }
		    return retVal;
		}
		
		public void startActivityWithAnim(Intent intent){
	        this.startActivity(intent);
	        ActivityAnimator anim= new ActivityAnimator();
	        anim.stackAnimation(this);
		}
		 
		/**
		 * The "finish" extra logs out. It relaunches the package's launch activity with CLEAR_TOP
		 * and NEW_TASK, clears the login and rank fields, stops the floating ball, and finishes.
		 * The "fromMap" check below still runs after that.
		 */
		private void processIntent(){
		 	Intent intent=getIntent();
			if(intent.hasExtra("finish")){
				//退出时回到登录界面，清除当前登录信息
				SysModel.ISNEEDAUTO=true;
				Intent i=getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// SysModel's static fields outlive this activity, so they are cleared before
				// returning to the launch screen.
				SysModel.USERINFO=null;
                SysModel.VEHICLEINFO=null;
                SysModel.LASTGPSINFO=null;
                SysModel.FS_INFO=null;
                //清除上次登录的界面信息
                SysModel.myOilRankDetalBean=null;
                SysModel.oilRankIsShowning=false;
				stopService(new Intent(this, MainThreadBgService.class));
				startActivityWithAnim(i);
				finish();
			}
			if(intent.hasExtra("fromMap")){
				//跳转到位置页
				RadioButton radioButton=(RadioButton) findViewById(R.id.radio_postion);
				// Checking this button fires RadiuOnCheckedChangeListener, which animates the
				// indicator and moves the pager to the position tab.
				radioButton.setChecked(true);
			}
		 }
		 
		 /**
		  * Looks for the rank in memory, then in preferences for this customer, then through
		  * sendOilRankCommand, which returns its reply directly; that is why the whole lookup runs
		  * on a new thread.
		  */
		 private void logicCommandShowOilRank(){
			//第一步：需要查询油耗排名，本地缓存没有获得可以发送请求获取，还有没有则不做任何处理了
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(SysModel.myOilRankDetalBean==null && SysModel.USERINFO!=null){
						SysModel.myOilRankDetalBean=SharePrefenceTool
								.getOilRankPerference(MainActivity.this,SysModel.USERINFO.getUser().getCustomerId(),1);
						if(SysModel.myOilRankDetalBean==null){
							//先查询自己的排名情况
							OilRankBean myOilRankBean =NetRequestTools.sendOilRankCommand(MainActivity.this,1);
							// Only a reply with flag 0 and non-null data counts; it is kept in
							// SysModel and saved to preferences for the next start.
							if(myOilRankBean!=null && myOilRankBean.getFlag()==0
									&&myOilRankBean.getData()!=null){
								SysModel.myOilRankDetalBean=myOilRankBean.getData();
								SharePrefenceTool.saveOilRankPerference(MainActivity.this, SysModel.USERINFO.getUser().getCustomerId(), 1,
										""+myOilRankBean.getData().getOil(), myOilRankBean.getData().getTotalNum(), myOilRankBean.getData().getRankNum());
							}
						}
					}
					// SET_FRAG_MENT is posted at once and SHOW_POP_OIL 2000 ms later, both through
					// mHandler so the views change on the UI thread.
					if(SysModel.myOilRankDetalBean!=null){
						mHandler.sendEmptyMessage(SET_FRAG_MENT);
						//第二步：弹出悬浮窗口动画
						if(!SysModel.isRandPopShowed){
							mHandler.sendEmptyMessageDelayed(SHOW_POP_OIL, 2000);
						}
					}
				}
			}).start();
		 }
		 
		 @Override
		 protected void onStart() {
			 // The rank logic runs on every start until the rank is loaded and the pop-up has been
			 // shown once.
			 if(SysModel.myOilRankDetalBean==null ||  !SysModel.isRandPopShowed){
				 logicCommandShowOilRank();
			 }
			 super.onStart();
		 }
		 
		/**
		 * This and the other callbacks that return 0 with no body are not used by this screen.
		 */
		@Override
		public int loginResultArrive(String result,Object requestObject) {
			return 0;
		}
		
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
		public int getCarHistroyResultArrive(String result, int position) {
			return 0;
		}

		@Override
		public int sendCarCommadeResultArrive(String result) {
			return 0;
		}

		@Override
		public int getCarHistroyStepResultArrive(String result, Car vehicle) {
			return 0;
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public int geVehicleInfoResultArrive(String result, Object requestObject,
				boolean isneedtowait) {
			// The spinner is hidden first, whether or not the reply parses; loadPageInfo then has
			// each tab reload.
			View progressBarView=findViewById(R.id.title_progress_bar);
			progressBarView.setVisibility(View.GONE);
			NetRequestTools.parseVehicleJson(result);
			
			//头部更新提示
			TextView titleLicense=(TextView) findViewById(R.id.title_center_tv);
			String title="未知车牌";
	           try{
	        	   // If USERINFO or its vehicle is null, the exception is caught and the title
	        	   // keeps the placeholder text.
	        	   title=SysModel.USERINFO.getVehicle().getPlateNumber();
	           } catch (Exception e) {
				e.printStackTrace();
	           }
			titleLicense.setText(title);
			loadPageInfo();
			return 0;
		}

		@Override
		public int getLastGpsinfoResultArrive(String result, Object requestObject,
				boolean isneedtowait) {
			return 0;
		}
		@Override
		public int getFSNewsListResultArrive(String result, Object requestObject,
				boolean isneedtowait) {
			return 0;
		}
		@Override
		public int getFSDetailInfoResultArrive(String result,
				Object requestObject, boolean isneedtowait) {
			return 0;
		}
		@Override
		public int getFSNewsDetailResultArrive(String result,
				Object requestObject, boolean isneedtowait) {
			return 0;
		}
		
		
		public void registerReceiver(){
	    	if(mReceiver==null){
		    	// Listens only for the "com.galrizo.map.refreshvehicle" action; ScreenReceiver is
		    	// given this activity.
		    	IntentFilter filter = new IntentFilter("com.galrizo.map.refreshvehicle");
	    		mReceiver = new ScreenReceiver(MainActivity.this);
	    		registerReceiver(mReceiver, filter);
	    	}
		}
		
		@Override
		public int getCarUsageInfoListResultArrive(String result,
				Object requestObject, boolean isneedtowait) {
			return 0;
		}
		
		@Override
		public int getMaintanRuleResultArrive(String result, Object requestObject,
				boolean isneedtowait) {
			return 0;
		}

		@Override
		public int getOBDSystemResultArrive(String result, Object requestObject,
				boolean isneedtowait) {
			return 0;
		}

		/**
		 * The application object, not this activity, is the callback here, so a pull-down refresh
		 * does not reach this class's geVehicleInfoResultArrive.
		 */
		@Override
		public void onRefresh(PullDownScrollView view) {
	    	//重新获取车辆数据 
	        NetRequestTools.sendGetVehicleInfoCommand(YUCHAIApp.sysApp,
	                YUCHAIApp.sysApp, false);
		}

		/**
		 * Dispatches on the request code sent with each query: -116 total cost from
		 * initCarAccountContent, -114 this month, -113 today and -118 alarms from querySecuInfo;
		 * any other code is ignored.
		 */
		@Override
		public void commonConectResult(String result, int connectType) {
			switch(connectType){
			//查询用车总费用
			case -116:	
				System.out.println(result);
				if(ResultObjectParser.ifFlagRight(result)){
					// Unlike the month and day cases, a null parse result here still replaces
					// totalFeeBean.
					SysModel.totalFeeBean=ResultObjectParser.parseCostQueryValue(result);
				}else{
					// On failure, the raw reply is logged as a Flurry event as well as to logcat.
					FlurryAgent.logEvent("用车记账总费用查询失败,result:"+result);
					Log.e("seg", "总费用查询失败");
				}
				break;
			//查询本月用车
			case -114:
				System.out.println(result);
				if(ResultObjectParser.ifFlagRight(result)){
					CarFeeBean mothFeeBean=ResultObjectParser.parseCostQueryValue(result);
					if(mothFeeBean!=null){
						SysModel.feeMonthBean=mothFeeBean;
					}
				}else{
					FlurryAgent.logEvent("用车记账查询失败,result:"+result);
					Log.e("seg", "月费用查询失败");
				}
				break;
			//用车记账当天费用查询
			case -113:
				System.out.println(result);
				if(ResultObjectParser.ifFlagRight(result)){
					CarFeeBean dayFeeBean=ResultObjectParser.parseCostQueryValue(result);
					if(dayFeeBean!=null){
						SysModel.feeDayBean=dayFeeBean;
					}
				}else{
					FlurryAgent.logEvent("用车记账天查询失败,result:"+result);
					Log.e("seg", "天费用查询失败");
				}
				break;
			//查询车辆报警信息
			case -118:
				System.out.println("警情信息:"+result);
				// The alarm list is replaced with no flag check on the reply.
				ArrayList<AlarmInfoBean> infoResult=NetRequestTools.parseAlarmInfoResult(result);
				SysModel.alarmInfoList=infoResult;
				break;
			}
		}

		public void showTelephoneConfirmDialog(final String telNumber){
			String message="您是否拨打4S店的专业咨询电话?";
			// The dialog uses its own style and the common_alert_dialog layout; tapping outside it
			// cancels, like the cancel button.
			final Dialog dialog = new Dialog(this, R.style.callDialogStyle);
			// An application window attached to this activity, so no extra permission is needed.
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
			View dialogViewGroup=View.inflate(this, R.layout.common_alert_dialog, null);
			dialog.setContentView(dialogViewGroup);
			Button positiveButton = (Button) dialogViewGroup.findViewById(R.id.positiveButton);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Dialing runs 500 ms after the dialog is dismissed, on a Handler created on
					// the UI thread.
					Handler handler=new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							CommonTool.doDialAction(MainActivity.this, telNumber);
						}
					}, 500);
				}
			});
	        Button cancleButton = (Button) dialogViewGroup.findViewById(R.id.cancelButton);
	        cancleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	        TextView describeTextView=(TextView) dialogViewGroup.findViewById(R.id.describe);
	        describeTextView.setText(message);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}   
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			//电话标题
			case R.id.title_back_img_butn:
				// Hyphens are removed from the number. Without USERINFO or its depart there is no
				// number, and onCreate's toast is shown instead.
				if(SysModel.USERINFO==null || SysModel.USERINFO.getDepart()==null){
					ToastManager.showToastInLong(this, "未获取到车辆信息!");
					break;
				}
				// For example, a number written "12-34" is dialed as "1234".
				String tel = SysModel.USERINFO.getDepart().getMaintainTel().replace("-", "");
				showTelephoneConfirmDialog(tel);
				break;
			case R.id.title_right_img_butn:
				// Settings opens with a plain startActivity, without the stack animation that
				// startActivityWithAnim adds.
				Intent intent=new Intent(v.getContext(),SettingActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
}
