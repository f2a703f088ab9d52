/*
 * Shows driving statistics for yesterday, this week or this month, chosen with a radio group:
 * mileage, total fuel, top speed, drive time, fuel per 100 km and fuel cost. Each period's figures
 * are cached in their own array. Picking a period shows the cached array if there is one and
 * otherwise requests it through queryStaticInfo. commonConectResult files each parsed reply under
 * period code 29, 30 or 31 and redraws only if that code is the one on screen. initContentViews
 * looks up the item views lazily, so onCreateView clears them whenever a new layout is inflated.
 */
package com.galrizo.fourservice.activity.subActivity.carinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.subActivity.fragments.BaseFragment;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.DisplayItemView;
import com.galrizo.fourservice.view.ProgressManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ChatStatisticsAllFragment extends BaseFragment implements
		IConnection {
	RadioGroup radioGroup;
	// 29: yesterday, 30: this week, 31: this month
	private int displayType;
	private View fragView;
	/**
	 * Cached result arrays per period, holding mileage, fuel, top speed and drive minutes at
	 * indexes 0 to 3. Each stays null until that period's reply arrives.
	 */
	private double[] yesterdayArr;
	private double[] toWeekArr;
	private double[] toMonthArr;
	DisplayItemView topSpeed, dayOilCost, driveTimeLength, hundrdKmOil,
			itemCurrMilege, itemTodyCost;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_statistics_all_layout,
				null);
		radioGroup = (RadioGroup) fragView
				.findViewById(R.id.chat_select_radiogroup);
		// A fresh layout was just inflated, so references into any older view are dropped for
		// initContentViews to look up again.
		topSpeed = dayOilCost = driveTimeLength = hundrdKmOil = itemCurrMilege = itemTodyCost = null;
		displayType = 29;
		// If yesterday's figures survive from an earlier view they are shown directly; otherwise
		// they are requested.
		if(yesterdayArr == null)
			queryStaticInfo(2, displayType);
		else
			initDisplayValue();
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int queryFlag;
						// Each button pairs a display code with a query flag: 29 with 2, 30 with 3
						// and 31 with 4. Unknown ids fall back to yesterday.
						switch (checkedId) {
						case R.id.statistics_yestday:
							displayType = 29;
							queryFlag = 2;
							break;
						case R.id.statistics_week:
							displayType = 30;
							queryFlag = 3;
							break;
						case R.id.statistics_month:
							displayType = 31;
							queryFlag = 4;
							break;
						default:
							displayType = 29;
							queryFlag = 2;
							break;
						}
						// Cached data is shown without a request; a request is sent only when that
						// period's array is still null.
						boolean displayValue = initDisplayValue();
						if (!displayValue)
							queryStaticInfo(queryFlag, displayType);
					}
				});
		return fragView;
	}

	private boolean initDisplayValue() {
		// Views are looked up first because the item names below are set on them.
		initContentViews();
		double[] millegeInfo = null;
		switch (displayType) {
		case 29:
			dayOilCost.setItemName("当日总油耗(L)");
			itemTodyCost.setItemName("当日花销(RMB)");
			millegeInfo = yesterdayArr;
			break;
		case 30:
			dayOilCost.setItemName("本周总油耗(L)");
			itemTodyCost.setItemName("本周花销(RMB)");
			millegeInfo = toWeekArr;
			break;
		case 31:
			dayOilCost.setItemName("本月总油耗(L)");
			itemTodyCost.setItemName("本月花销(RMB)");
			millegeInfo = toMonthArr;
			break;

		default:
			dayOilCost.setItemName("总油耗(L)");
			itemTodyCost.setItemName("总花销(RMB)");
			if (yesterdayArr != null) millegeInfo = yesterdayArr;
			else if (toWeekArr != null) millegeInfo = toWeekArr;
			else if (toMonthArr != null) millegeInfo = toMonthArr;
			break;
		}
		// Returns false with only the item names changed, so the caller knows to send a query.
		if (millegeInfo == null)
			return false;
		else {
			itemCurrMilege.setItemValue(""
					+ getFormatedDouble(millegeInfo[0]));
			dayOilCost.setItemValue(""
					+ getFormatedDouble(millegeInfo[1]));
			topSpeed.setItemValue(""
					+ getFormatedDouble(millegeInfo[2]));
			// drive time is in minutes
			double timeValue = getFormatedDouble(millegeInfo[3]);
			// Example: 135 minutes gives 15 minutes and 2 hours, shown as 2时15分; under an hour
			// only the minutes are shown. The value is rounded to one decimal first, and the
			// minutes are then truncated.
			int minute = (int) (timeValue % 60);
			int hour = (int)((timeValue - minute) / 60);
			StringBuffer sBuffer = new StringBuffer();
			if(hour >0)sBuffer.append(hour+"时");
			sBuffer.append(minute+"分");
			
			driveTimeLength.setItemValue(""
					+ sBuffer.toString());
			double moneyCost = 0;
			// Despite its name, this holds fuel per 100 km: e.g. 6 L over 80 km gives 7.5. Zero
			// mileage leaves it at 0 rather than dividing by zero.
			if(millegeInfo[0] !=0)moneyCost = millegeInfo[1] / millegeInfo[0] * 100;
			hundrdKmOil.setItemValue(""
					+ getFormatedDouble(moneyCost));
			// Cost is total fuel multiplied by the global oil price in SysModel.
			itemTodyCost.setItemValue(""
					+ getFormatedDouble(millegeInfo[1]
							* SysModel.oilPrice));
			return true;
		}
	}

	public double getFormatedDouble(Double countValue) {
		// One decimal with US symbols so the text parses back; e.g. 7.46 becomes 7.5. A parse
		// failure yields 0.
		DecimalFormat df = new DecimalFormat(".0", new DecimalFormatSymbols(Locale.US));
		double count = 0;
		try {
			count = Double.valueOf(df.format(countValue));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Each view is looked up once per inflated layout and then reused. With no fragView they stay
	 * null.
	 */
	private void initContentViews() {
		if (fragView != null) {
			if (topSpeed == null)
				topSpeed = (DisplayItemView) fragView
						.findViewById(R.id.item_top_speed);
			if (dayOilCost == null)
				dayOilCost = (DisplayItemView) fragView
						.findViewById(R.id.item_day_oil_cost);
			if (driveTimeLength == null)
				driveTimeLength = (DisplayItemView) fragView
						.findViewById(R.id.item_driver_time_length);
			if (hundrdKmOil == null)
				hundrdKmOil = (DisplayItemView) fragView
						.findViewById(R.id.item_hundredkmoil);
			if (itemCurrMilege == null)
				itemCurrMilege = (DisplayItemView) fragView
						.findViewById(R.id.item_currmilleg);
			if (itemTodyCost == null)
				itemTodyCost = (DisplayItemView) fragView
						.findViewById(R.id.item_todaymoney);
		}

	}

	public void queryStaticInfo(int flag, int requestType) {
		// The flag and request code are passed through unchanged, with this fragment as the
		// listener for the reply.
		NetRequestTools.getCurrMillegeInfo(getActivity(), this, true, flag,
				requestType);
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
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The other IConnection callbacks are not used here, and each just returns 0.
	 */
	@Override
	public int loginResultArrive(String result, Object request) {
		return 0;
	}

	@Override
	public int commonConectResult(String s) {
		return 0;
	}

	@Override
	public void commonConectResult(String result, int connectType) {
		// Closes any progress indicator and then parses; a null parse leaves every cache and the
		// display unchanged.
		ProgressManager.closeProgress();
		double[] millegeInfo = NetRequestTools.parseMillegeInfo(result,
				getActivity());
		if(millegeInfo != null){
			switch (connectType) {
			case 29:
				yesterdayArr = millegeInfo;
				break;
			case 30:
				toWeekArr = millegeInfo;
				break;
			case 31:
				toMonthArr = millegeInfo;
				break;
			}
			// A reply for a period that is no longer selected is only cached, not drawn.
			if(connectType == displayType)initDisplayValue();
		}
	}

	@Override
	public int thirdpartyConectResult(String s) {
		return 0;
	}

	@Override
	public int containFileUploadConectResult(String s) {
		return 0;
	}

	@Override
	public int getCarHistroyResultArrive(String s, int position) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String s) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String s, Car vehicle) {
		return 0;
	}

}
