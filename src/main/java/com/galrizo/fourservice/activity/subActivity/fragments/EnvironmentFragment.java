/*
 * Fills four gauge dials and their value items with the latest engine readings from SysModel, and
 * shows an update-time label. onCreateView inflates the layout, binds the views through
 * initContents, draws once through iniItemValue, and registers a receiver on the host activity.
 * Each "com.galrizo.map.refreshPosition" broadcast reruns iniItemValue, and onDestroy unregisters
 * the receiver. iniItemValue relies on the view fields that initContents sets, so it must run
 * after initContents.
 */
package com.galrizo.fourservice.activity.subActivity.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.view.DashBoardView;
import com.galrizo.fourservice.view.DisplayItemView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows four dashboards with matching value items, and redraws them on every
 * "com.galrizo.map.refreshPosition" broadcast.
 */
public class EnvironmentFragment extends BaseFragment {
	/**
	 * Host activity saved in onAttach; the receiver is registered and unregistered on it.
	 */
	private Activity mActivity;
	  
	   @Override
	   public void onAttach(Activity act){
		  super.onAttach(act);
		  mActivity = act;
	   }
	   
	   View fragView;
	   
	   DashBoardView waterTempBoard;//水温仪表盘
	   DisplayItemView itemWaterTemp;
	   DashBoardView airInTempBoard;//进气温度仪表盘
	   DisplayItemView  itemAirInTemp;
	   DashBoardView airAmountBoard;//进气量仪表盘
	   DisplayItemView  itemAirAmount;
	   DashBoardView longOilReviceBoard;//长油量仪表盘
	   DisplayItemView  itemLongOilRev;
	   TextView updateTV;
	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		   fragView = inflater.inflate(R.layout.fragment_envirn_layout, null);
		   // Clears the view fields before binding, because initContents only looks up fields that
		   // are null; without this, a recreated view would keep pointing at the previous layout's
		   // widgets.
		   waterTempBoard = airInTempBoard = airAmountBoard = longOilReviceBoard = null;
		   itemWaterTemp = itemAirInTemp = itemAirAmount = itemLongOilRev = null;
		   updateTV = null;
		   initContents();
		   iniItemValue();
		   registLastGpsInfoReceiver();
		   return fragView;
	   }
	   
	   LastGpsInfoReceiver lastGpsInfoReceiver;
	   private void registLastGpsInfoReceiver(){
			// Prevents a second registration when onCreateView runs again for the same fragment.
			if(lastGpsInfoReceiver != null){
				return;
			}
			lastGpsInfoReceiver = new LastGpsInfoReceiver();
			IntentFilter filter = new IntentFilter("com.galrizo.map.refreshPosition");
			mActivity.registerReceiver(lastGpsInfoReceiver,filter);
		}
	   
	   public void initContents(){
		   if(fragView != null){
				if(waterTempBoard == null){
					waterTempBoard  = (DashBoardView)fragView.findViewById(R.id.dash_board_water_temp_view);
				}
			    if(airInTempBoard == null){
			    	airInTempBoard = (DashBoardView) fragView.findViewById(R.id.dash_board_airin_view);
			    }
			    if(airAmountBoard == null){
			    	airAmountBoard = (DashBoardView) fragView.findViewById(R.id.dash_board_air_amount);
			    }
			    
			    if(longOilReviceBoard == null){
			    	longOilReviceBoard = (DashBoardView) fragView.findViewById(R.id.dash_board_longoill_reviceboard);
			    }
			    if(itemWaterTemp == null){
			    	itemWaterTemp = (DisplayItemView)fragView.findViewById(R.id.item_water_temp);
			    }
			    if(itemAirInTemp == null){
			    	itemAirInTemp = (DisplayItemView) fragView.findViewById(R.id.item_in_air_temp);
			    }
			    if(itemAirAmount == null){
			    	itemAirAmount = (DisplayItemView) fragView.findViewById(R.id.item_air_amount);
			    }
			    if(itemLongOilRev == null){
			    	itemLongOilRev = (DisplayItemView)  fragView.findViewById(R.id.item_long_oil_rev);
			    }
			    if(updateTV == null){
			    	updateTV = (TextView) fragView.findViewById(R.id.update_time_tv);
			    }
		   }
	   }
	   
	   public void iniItemValue(){
		   
			// With no last GPS reading, the gauges keep their previous state, but the update-time
			// label below is still refreshed.
			if (SysModel.LASTGPSINFO != null) {
				String[] str = null;
				boolean isCarStop = true ;
				// Any failure while reading the vehicle state leaves str null. The car then counts
				// as stopped, and the three gated readings show 0.
				try {
					str = SysModel.VEHICLEINFO.getGpsInfo().getVehicleState().split(",");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (str != null) {
					for (String s : str) {
						// A token equal to "33" anywhere in the comma list marks the car as not
						// stopped.
						if (s.equals("33"))
							isCarStop =false;
					}
				}
				
				double waterTemp = 0;
				if (!isCarStop) {
					waterTemp = SysModel.LASTGPSINFO.getWaterTemperature();
				}
				// The cast applies to waterTemp before the multiply, so the math is integer: 90.7
				// becomes 90, and 90 * 180 / 120 gives a 135 degree needle. This maps 0 to 120
				// onto 0 to 180.
				waterTempBoard.startNeedleRotate((int)waterTemp * 180 / 120);
				itemWaterTemp.setItemValue(waterTemp+"");
				 
				double airIn = 0;
				if (!isCarStop) {
					airIn = SysModel.LASTGPSINFO.getInletTemperature();
				}
				airInTempBoard.startNeedleRotate((int)airIn * 180 / 120);
				itemAirInTemp.setItemValue(airIn+"");
				
				double airAmount = 0;
				if (!isCarStop) {
					airAmount = SysModel.LASTGPSINFO.getAirDischarge();
				}
				// Here the division happens in double before truncation: an air amount of 2100
				// gives 180 * 2100 / 4200 = 90 degrees.
				airAmountBoard.startNeedleRotate((int)(180 * airAmount/4200));
				itemAirAmount.setItemValue(airAmount+"");
				
				// This reading is not gated by the stop check, and * 180 / 180.0 leaves it
				// unchanged apart from truncation to int.
				longOilReviceBoard.startNeedleRotate((int)(SysModel.LASTGPSINFO.getOilRevice() * 180 / 180.0));
				itemLongOilRev.setItemValue(SysModel.LASTGPSINFO.getOilRevice()+"");
			}
		     Date date=new Date();
		     SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		     updateTV.setText("更新时间："+sdf.format(date));
	   }
	   
	   @Override
	   public void onDestroy() {
		  super.onDestroy();
		  if(lastGpsInfoReceiver != null){
			  mActivity.unregisterReceiver(lastGpsInfoReceiver);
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
	   }
	   
	   @Override
	   public void onStart() {
		  super.onStart();
	   }
     
	   
	   class LastGpsInfoReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				// Redraws from the current SysModel values on each broadcast; the intent's extras
				// are not read.
				iniItemValue();
			}
		}
	  
}
