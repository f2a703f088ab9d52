/*
 * Shows a driving summary with value and rating labels, plus an overall score. On first creation
 * it requests the summary over the network with request code QUERY_RANK_INFO. The reply arrives in
 * commonConectResult(String, int), which parses it, caches it in estmDataArr and renders it
 * through initViews, so later view creations render the cache directly. The score comes from
 * initRankInfo, which reads rank and OBD data from SysModel; a worker thread can load the rank
 * data and then post message 200 to mHandler to redraw the score.
 */
package com.galrizo.fourservice.activity.subActivity.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.OBDSysBean;
import com.galrizo.fourservice.bean.OilRankBean;
import com.galrizo.fourservice.bean.OilRankDetalBean;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.SharePrefenceTool;

import java.util.List;

public class EstmateFragment extends BaseFragment implements IConnection {
	@Override
	   public void onAttach(Activity act){
		  super.onAttach(act);
	}
	
	   private View fragView;
	   private final int QUERY_RANK_INFO = -1;
	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		   fragView = inflater.inflate(R.layout.fragment_estmate_layout, null);
		   if(estmDataArr == null){
			   NetRequestTools.getCompreInfo(getActivity(), this,  true, QUERY_RANK_INFO);
		   }else{
			   initViews(estmDataArr);
		   }
		   initRankInfo();
		   
		   return fragView;
	   }
	   
	   private double[] estmDataArr;
	   /**
	    * dataArr needs at least six entries: 0 average speed, 1 idle minutes, 2 top engine speed,
	    * 3 top speed, 4 average engine speed, 5 top instant speed.
	    */
	   public void initViews(double[] dataArr){
		   TextView averSpeedTv = (TextView) fragView.findViewById(R.id.aver_speed_tv);
		   averSpeedTv.setText("平均车速:"+dataArr[0] +"Km/h");
		   
		   TextView idleValueTv = (TextView) fragView.findViewById(R.id.idle_value_tv);
		   idleValueTv.setText("怠速时长: "+dataArr[1] +"分钟");
		   
		   TextView topSpeedTv = (TextView) fragView.findViewById(R.id.top_speed_tv);
		   topSpeedTv.setText("最高车速:"+dataArr[3] +"Km/h");
		   
		   TextView topRotatTv = (TextView) fragView.findViewById(R.id.top_rotate_tv);
		   topRotatTv.setText("最高转速:"+dataArr[2] +"r/min");
		   
		   TextView aveRotateTv = (TextView) fragView.findViewById(R.id.ave_rotate_tv);
		   // An average engine speed of exactly 0 is shown as "-".
		   aveRotateTv.setText("平均转速:"+(dataArr[4] == 0 ? "-":dataArr[4])+"r/min");
		   
		   TextView topSpeedAtTimeTv = (TextView)fragView.findViewById(R.id.top_speed_at_time_tv);
		   topSpeedAtTimeTv.setText("最高瞬时:"+dataArr[5]+"Km/h");
		   
		   //等级
		   TextView averSpeedLevelTv = (TextView)fragView.findViewById(R.id.ave_speed_level);
		   averSpeedLevelTv.setText("平均时速："+getAveSpeedLevel(dataArr[0]));
		   
		   TextView averIdleLevelTv = (TextView)fragView.findViewById(R.id.ave_idle_level_tv);
		   // The idle rating is always given 0, and getIdleLevel returns the same label for any
		   // input.
		   averIdleLevelTv.setText("平均怠速："+getIdleLevel(0));
		   
		   TextView idleValueLeveTv = (TextView)fragView.findViewById(R.id.idle_value_level_tv);
		   idleValueLeveTv.setText("怠速时长:"+getIdleLengthLevel(dataArr[1]));
	   }

	   
	  /**
	    * 初始化等级
	    */
	   private void initRankInfo(){
		   TextView rankTv = (TextView)fragView.findViewById(R.id.rank_state_tv);
		   int examScore = 100;
		   // Without rank data the method returns, and the score label keeps its current text.
		   if(SysModel.myOilRankDetalBean == null ){
			   return;
		   }
		   if(SysModel.oBDSysResponseBean.isIscharged()){
			   List<OBDSysBean> sysBean = SysModel.oBDSysResponseBean.getData();
			   int t = sysBean.size();
			   // examScore drops 20 per OBD entry, but only when charged and sys_obdbean is set.
			   // For example, rank 80 with 2 entries gives (80 + 60) / 2 = 70, and integer
			   // division turns rank 81 with no entries into 90.
			   if(t >= 1 && SysModel.sys_obdbean != null){
				   examScore = 100 - t * 20;
			   }
		   }
		   int rank = SysModel.myOilRankDetalBean.getRankPourcentage();
		   rankTv.setText((rank + examScore) / 2+"分");
	   }
	   private final int AVE_SPEED = 0;
	   private final int IDIL_TIME = 1;
	   private final int MAX_ROTATE_SPEED = 2;
	   private final int MAX_SPEED = 3;
	   private final int AVE_RATATE_SPEED = 4;
	   private final int TOP_SPEED_AT_CURR = 5;
	   private String getAveSpeedLevel(double speed){
		   // Below 15 is low, 15 to 50 inclusive is normal, and anything above 50, such as 50.1,
		   // is too fast.
		   if(speed < 15){
			   return "过低";
		   }else if(speed >= 15 && speed <= 50){
			   return "正常";
		   }else{
			   return "过快";
		   }
	   }

	   /**
	    * 怠速状态
	    */
	   private String getIdleLevel(double speed){
		   return "理想状态";
	   }
	   
	   private String getIdleLengthLevel(double length){
		   // Up to 30 minutes inclusive is normal; anything longer is rated long.
		   if(length <= 30){
			   return "正常";
		   }else {
			   return "偏长";
		   }
	   }
	   @Override
	   public void onDestroy() {
		  super.onDestroy();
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
	public int loginResultArrive(String response, Object what) {
		// These IConnection callbacks do nothing here and return 0; only the request-code variant
		// below handles a reply.
		return 0;
	}

	@Override
	public int commonConectResult(String response) {
		return 0;
	}

	@Override
	public int thirdpartyConectResult(String response) {
		return 0;
	}

	@Override
	public int containFileUploadConectResult(String response) {
		return 0;
	}

	@Override
	public int getCarHistroyResultArrive(String response, int type) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String response) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String response, Car car) {
		return 0;
	}

	@Override
	public void commonConectResult(String response, int what) {
		switch(what){
		case QUERY_RANK_INFO:
			double[] tempArr;
			double[] dataArr =  NetRequestTools.parseCompreInfo(response, getActivity());
			// A failed parse renders six zeros but leaves estmDataArr null, so the next
			// onCreateView sends the request again.
			if(dataArr == null){
				tempArr = new double[6];
			}else{
				estmDataArr = dataArr;
				tempArr = estmDataArr;
			}
			initViews(tempArr);
			break;
		}
		
	}
	/**
	 * Bound to the looper of the thread that creates the fragment; message 200 reruns initRankInfo
	 * so the score picks up rank data loaded later.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 200:
				initRankInfo();
				break;
			}
		}
		
	};
	private void logicCommandShowOilRank(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				if(SysModel.myOilRankDetalBean  == null){
					// Rank data comes first from the preference saved for the user's customer id.
					// Otherwise it comes from a network command, whose result counts only with
					// flag 0 and non-null data.
					OilRankDetalBean temp = SharePrefenceTool.getOilRankPerference(getActivity(),SysModel.USERINFO.getUser().getCustomerId(),1);
					if(temp == null){
						  OilRankBean temp1 = NetRequestTools.sendOilRankCommand(getActivity(),1);
						if(temp1 != null && temp1.getFlag() == 0 && temp1.getData() != null ){
								SysModel.myOilRankDetalBean = temp1.getData();
						}
					}else{
						SysModel.myOilRankDetalBean = temp;
					}
				}
				if(SysModel.myOilRankDetalBean != null){
					// This runs on a worker thread and initRankInfo touches views, so the redraw
					// is posted through the handler two seconds later.
					mHandler.sendEmptyMessageDelayed(200,2*1000);
				}
			}
			
		}).start();
		
	}

}
