/*
 * Shows today's driving figures and four fuel prices, lets the user edit those prices, and keeps
 * the shared SysModel.oilPrice in step with the chosen fuel type. Creating the view starts three
 * requests: the user's custom prices, the province prices and the mileage data. Their replies come
 * back to commonConectResult, keyed by connect type 18, 19 and 28. Prices are merged into
 * oilPriceArray, and getOilPrice copies the entry for SysModel.oilType into SysModel.oilPrice,
 * then posts message 100 to redraw. Edited prices wait in tempPriceArray until the upload reply,
 * type 20, confirms them. Message 300 shows a hint dialog two seconds after the view is created.
 */
package com.galrizo.fourservice.activity.subActivity.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.subActivity.ChartActivity;
import com.galrizo.fourservice.activity.subActivity.EnergyConsuptionActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.db.CityNameDBHelper;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.DisplayItemView;
import com.galrizo.fourservice.view.OilRingView;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

/**
 * 
 * 油耗数据统计
 * 
 */
public class OilFragment extends BaseFragment implements View.OnClickListener, IConnection {
	/**
	 * Set in onAttach; calls to initTitleContent need the concrete host type.
	 */
	EnergyConsuptionActivity activity;
	DisplayItemView currdayMilleView, currdatMoneyView, topSpeedView,
			oilPerHundredView, oilCurrDayTotalView, driveTimeLengthView;
	View oilEdtView,oilShowView;
	/**
	 * oilCost is today's fuel total from the mileage reply, and oilCikValue is the fuel used per
	 * hundred km worked out from it.
	 */
	private double oilCost = 0, oilCikValue;
	private OilRingView oilRating0, oilRating1, oilRating2, oilRating3;
	private EditText oilValue0, oilValue1, oilValue2, oilValue3;
	// 该标识主要用来标识用户是否请求了自定义的油价
	private boolean userOilQueryedFlag = false;

	/**
	 * Slots 0 to 3 hold the prices for oil_90, oil_93, oil_97 and oil_0, in that order. A 0 marks
	 * a price that is not known yet, so later merges may fill it.
	 */
	private float[] oilPriceArray = new float[] { 0, 0, 0, 0 };
	/**
	 * Holds the parsed edit-field values while an upload is pending. An empty field is stored as
	 * 0, so a confirmed upload leaves that slot unchanged.
	 */
	private float[] tempPriceArray = new float[] { 0, 0, 0, 0 };

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 100 redraws the prices, and message 300 decides whether to show the hint
			// dialog.
			switch (msg.what) {
			case 100:
				// Nothing is drawn until onCreateView has inflated the layout.
				if (null != mFagView) {
					initOilPriceContent();
					// A zero value comes from zero mileage or no data yet, so "--" is shown
					// instead of 0.
					if (oilCikValue == 0) {
						oilPerHundredView.setItemValue("--");
					} else {
						oilPerHundredView.setItemValue(""
								+ CommonTool.formateDouble(oilCikValue));
					}
				}

				break;
			case 300:
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(activity);
				// Reads the key "<class name>.ifshowDialog" with a default of true. The "不再提醒"
				// button in showHintDialog sets this key to false.
				boolean ifShowDialog = preferences.getBoolean(
						OilFragment.this.getClass().getName() + ".ifshowDialog",
						true);
				if (ifShowDialog) {
					OilFragment.this.showHintDialog();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Root of the inflated layout; it stays null before onCreateView, and the handler and init
	 * methods check it.
	 */
	View mFagView ;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		this.activity = (EnergyConsuptionActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFagView = inflater.inflate(R.layout.fragment_oil_layout, null);
		// Clearing the cached views makes initDisplayItem look them up again in this newly
		// inflated layout rather than reuse views from an earlier one.
		oilCurrDayTotalView = driveTimeLengthView = oilPerHundredView = currdayMilleView = topSpeedView = currdatMoneyView = null;
		oilShowView = oilEdtView = null;
		oilRating0 = oilRating1 = oilRating2 = oilRating3 = null;
		oilValue0 = oilValue1 = oilValue2 = oilValue3 = null;
		mFagView.findViewById(
				R.id.oil_his_data_butn).setOnClickListener(this);
		queryUerDefineOil();
		queryProvinceOilPrice();
		NetRequestTools.getCurrMillegeInfo(activity, this, false, 1,
				28);
		
		// The handler runs message 100 after onCreateView returns. That pass looks up the display
		// views that the mileage reply, type 28, later writes into.
		mHandler.sendEmptyMessage(100);
		mHandler.sendEmptyMessageDelayed(300, 2000);
		return mFagView;
	}

	/**
	 * 初始化油价页面，这里页面显示出来后，再进行油耗扇形的初始化
	 */
	public void initOilPriceContent() {
		if (null != mFagView) {
			initDisplayItem();
			oilRating0.setValueText("" + CommonTool.formateDouble(oilPriceArray[0]));
			oilRating1.setValueText("" + CommonTool.formateDouble(oilPriceArray[1]));
			oilRating2.setValueText("" + CommonTool.formateDouble(oilPriceArray[2]));
			oilRating3.setValueText("" + CommonTool.formateDouble(oilPriceArray[3]));
			// The cost is shown only when both factors are known. For example, a price of 7.5
			// times 6.2 L of fuel gives 46.5.
			if (SysModel.oilPrice != 0 && oilCost != 0) {
				currdatMoneyView.setItemValue(""
						+ CommonTool.formateDouble(SysModel.oilPrice * oilCost));
			}
		}
	}

	/**
	 * 初始化油耗数据展示
	 */
	private void initDisplayItem() {

		if (null != mFagView) {
			// Each view is looked up once per inflated layout and reused on every later redraw.
			if (oilCurrDayTotalView == null) {
				oilCurrDayTotalView = (DisplayItemView) mFagView
						.findViewById(R.id.total_currday_oil_item);
			}
			if (driveTimeLengthView == null) {
				driveTimeLengthView = (DisplayItemView) mFagView
						.findViewById(R.id.total_driver_time_length_item);
			}

			if (oilPerHundredView == null) {
				oilPerHundredView = (DisplayItemView) mFagView
						.findViewById(R.id.oilCostPerHundredView);
			}
			if (currdayMilleView == null) {
				currdayMilleView = (DisplayItemView) mFagView
						.findViewById(R.id.total_curr_day_millege);
			}
			if (topSpeedView == null) {
				topSpeedView = (DisplayItemView) mFagView
						.findViewById(R.id.top_speed_item);
			}
			if (currdatMoneyView == null) {
				currdatMoneyView = (DisplayItemView) mFagView
						.findViewById(R.id.total_currday_money);
			}
			if(oilShowView==null){
				oilShowView=mFagView.findViewById(R.id.oil_show_view);
				// Tapping the price display switches to the edit view.
				oilShowView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showNormPriceView(true);
					}
				});
			}
			if (oilEdtView== null) {
				oilEdtView=mFagView.findViewById(R.id.oil_edit_view);
				
			}
			if (oilRating0 == null) {
				oilRating0 = (OilRingView) mFagView
						.findViewById(R.id.priceView0);
			}
			if (oilRating1 == null) {
				oilRating1 = (OilRingView) mFagView
						.findViewById(R.id.priceView1);
			}
			if (oilRating2 == null) {
				oilRating2 = (OilRingView) mFagView
						.findViewById(R.id.priceView2);
			}
			if (oilRating3 == null) {
				oilRating3 = (OilRingView) mFagView
						.findViewById(R.id.priceView3);
			}

			if (oilValue0 == null) {
				oilValue0 = (EditText) mFagView.findViewById(R.id.oilValue0);
			}
			if (oilValue1 == null) {
				oilValue1 = (EditText) mFagView.findViewById(R.id.oilValue1);
			}
			if (oilValue2 == null) {
				oilValue2 = (EditText) mFagView.findViewById(R.id.oilValue2);
			}
			if (oilValue3 == null) {
				oilValue3 = (EditText) mFagView.findViewById(R.id.oilValue3);
			}
		}
	}

	/**
	 * The negative button saves the preference that stops message 300 from showing this dialog
	 * again. The positive button only closes it, so the dialog returns the next time the view is
	 * created.
	 */
	protected void showHintDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("温馨提示");
		builder.setMessage("由于各城市油价存在不同的情况，您可以在右上角切换城市，也可以在设置中设置标准油价及油标.");
		builder.setPositiveButton("稍后提醒", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean(OilFragment.this.getClass().getName()
						+ ".ifshowDialog", false);
				edit.commit();
			}
		});
		builder.create().show();
	}


	/**
	 * 切换油价的显示视图与编辑视图
	 * @param isShEdt  判断是否是要打开编辑状态的
	 */
	public void showNormPriceView(boolean isShEdt) {
		// The host's title content gets the same flag before the two views swap.
		activity.initTitleContent(isShEdt);
		if(isShEdt){
			oilShowView.setVisibility(View.GONE);
			oilEdtView.setVisibility(View.VISIBLE);
			// The edit fields start from the ring texts, which hold the formatted current prices.
			oilValue0.setText(oilRating0.getValueText());
			oilValue1.setText(oilRating1.getValueText());
			oilValue2.setText(oilRating2.getValueText());
			oilValue3.setText(oilRating3.getValueText());
		}else {
			oilShowView.setVisibility(View.VISIBLE);
			// The tap listener is set again each time the display view is restored.
			oilShowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showNormPriceView(true);
				}
			});
			oilEdtView.setVisibility(View.GONE);
		}
	}

	/**
	 * 发送自定义的油价数据到服务器保存
	 */
	public void sendCustomPriceRequset() {
		String price0 = oilValue0.getText().toString().trim();
		String price1 = oilValue1.getText().toString().trim();
		String price2 = oilValue2.getText().toString().trim();
		String price3 = oilValue3.getText().toString().trim();
		// The upload is refused when all four fields are empty or a non-empty one is not a
		// number.
		if (TextUtils.isEmpty(price0) && TextUtils.isEmpty(price1)
				&& TextUtils.isEmpty(price2) && TextUtils.isEmpty(price3)) {
			ToastManager.showToastInShort(activity, "您还未输入任何油价信息哦");
		} else {
			// Each empty field becomes 0. Any other text must parse as a float, or the whole
			// upload is refused.
			float value0 = 0, value1 = 0, value2 = 0, value3 = 0;
			try {
				if(price0.equals("")){
					value0=0;
				}else{
					value0 = Float.parseFloat(price0);
				}
			
				if (price1.equals("")) {
					value1=0;
				}else{
					value1 = Float.parseFloat(price1);
				}
				if (price2.equals("")) {
					value2=0;
				}else{
					value2 = Float.parseFloat(price2);
				}
				if (price3.equals("")) {
					value3=0;
				}else{
					value3 = Float.parseFloat(price3);
				}
			} catch (NumberFormatException e) {
				ToastManager.showToastInShort(activity, "油价无效，请重新输入");
				return;
			}
			tempPriceArray[0] = value0;
			tempPriceArray[1] = value1;
			tempPriceArray[2] = value2;
			tempPriceArray[3] = value3;
			// The trimmed strings are sent as typed. The parsed floats are used only after the
			// server replies, in case 20.
			NetRequestTools.uploadCustomeOilPrice(activity, this, true,
					price0, price1, price2, price3);
		}
	}

	/**
	 * 接收到地理位置的定位信息
	 */
	public void onReceiverCityPosition() {
		processProvinceOil();
	}

	/**
	 * 开始获取到用户所在城市的省份，并开始获取省份油价
	 */
	private void processProvinceOil() {
		// Finds the province of SysModel.currentSelectCity in the local city database, stores it
		// in SysModel.selectProVince, then requests that province's prices. The database helper is
		// closed afterwards, whether or not a province was found.
		String cityName = SysModel.currentSelectCity;
		if (null != cityName) {
			CityNameDBHelper helper = new CityNameDBHelper(getActivity());
			String cityProVince = helper.getCityProVince(cityName);
			if (!TextUtils.isEmpty(cityProVince)) {
				SysModel.selectProVince = cityProVince;
				queryProvinceOilPrice();
			} else {
				Log.e("seg", "未知省份，不能查询省份油价");
			}
			helper.closeDatabase();
		}
	}

	/**
	 * 查询用户自定义的油价
	 */
	public void queryUerDefineOil() {
		NetRequestTools.queryUerOilIno(getActivity(), this, true);
	}

	/**
	 * 查询地方省份的油价
	 */
	public void queryProvinceOilPrice() {
		// With no province known yet, the method tries to find one from the selected city.
		// processProvinceOil calls back into this method only after it has stored a non-empty
		// province, so the two methods cannot loop.
		if (SysModel.selectProVince != null) {
			NetRequestTools.queryProvincePrice(getActivity(), this, false,
					SysModel.selectProVince);
		} else {
			com.tencent.mm.sdk.platformtools.Log.e("seg", "省份信息未获取到");
			processProvinceOil();
		}
	}

	@Override
	public void onDestroy() {
		// Drops the pending hint message so the dialog is not shown after the fragment is gone.
		mHandler.removeMessages(300);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns to the price display view before opening the chart screen.
		case R.id.oil_his_data_butn:
			showNormPriceView(false);
			v.getContext().startActivity(
					new Intent(v.getContext(), ChartActivity.class));
			break;
		}
	}

	/**
	 * This callback and the other unused IConnection callbacks only return 0.
	 */
	@Override
	public int loginResultArrive(String result, Object request) {
		return 0;
	}

	@Override
	public int commonConectResult(String result) {
		return 0;
	}

	/**
	 * 获取选择的油耗价格
	 * 
	 * @param priceArray
	 */
	public void getOilPrice(float[] priceArray) {
		// Maps the fuel type to a slot: oil_90 to 0, oil_93 to 1, oil_97 to 2 and oil_0 to 3. A
		// zero slot or an unknown type keeps the previous SysModel.oilPrice.
		if (null != SysModel.oilType) {
			if (SysModel.oilType.equals("oil_90")) {
				SysModel.oilPrice = priceArray[0] == 0 ? SysModel.oilPrice
						: priceArray[0];
			} else if (SysModel.oilType.equals("oil_93")) {
				SysModel.oilPrice = priceArray[1] == 0 ? SysModel.oilPrice
						: priceArray[1];
			} else if (SysModel.oilType.equals("oil_97")) {
				SysModel.oilPrice = priceArray[2] == 0 ? SysModel.oilPrice
						: priceArray[2];
			} else if (SysModel.oilType.equals("oil_0")) {
				SysModel.oilPrice = priceArray[3] == 0 ? SysModel.oilPrice
						: priceArray[3];
			}
		}
		mHandler.sendEmptyMessage(100);
	}

	@Override
	public void commonConectResult(String result, int connectType) {
		// Closes any open progress indicator before the reply is handled, whatever its type.
		ProgressManager.closeProgress();
		switch (connectType) {
		case 20:
			boolean customePriceFlag = NetRequestTools
					.parsrUploadCustomeOil(result, activity);
			if (customePriceFlag) {
				// Only non-empty edits replace prices. For example, edits of [7.9, 0, 0, 0] change
				// slot 0 only.
				if (tempPriceArray[0] != 0) {
					oilPriceArray[0] = tempPriceArray[0];
				}
				if (tempPriceArray[1] != 0) {
					oilPriceArray[1] = tempPriceArray[1];
				}
				if (tempPriceArray[2] != 0) {
					oilPriceArray[2] = tempPriceArray[2];
				}
				if (tempPriceArray[3] != 0) {
					oilPriceArray[3] = tempPriceArray[3];
				}
				showNormPriceView(false);
				mHandler.sendEmptyMessage(100);
			} else {
				ToastManager.showToastInShort(getActivity(), "修改油价失败");
			}
			break;
		case 19:
			float[] provinceOilData = NetRequestTools.parsrProvinceOilData(
					result, getActivity());
			if (provinceOilData == null) {
				ToastManager.showToastInShort(activity, "未获取到本省油价信息");
			} else {
				// Once the user-price reply has arrived, the province prices only fill slots that
				// are still 0. For example, user prices [7.8, 0, 0, 0] and province prices [7.2,
				// 7.6, 8.1, 7.0] give [7.8, 7.6, 8.1, 7.0].
				if (userOilQueryedFlag) {
					if (oilPriceArray[0] == 0) {
						oilPriceArray[0] = provinceOilData[0];
					}
					if (oilPriceArray[1] == 0) {
						oilPriceArray[1] = provinceOilData[1];
					}
					if (oilPriceArray[2] == 0) {
						oilPriceArray[2] = provinceOilData[2];
					}
					if (oilPriceArray[3] == 0) {
						oilPriceArray[3] = provinceOilData[3];
					}
				} else {
					// With no user-price reply yet, all four province prices are copied. A later
					// type 18 reply then overwrites each slot where the user has a nonzero price,
					// so both arrival orders end with the same merge.
					oilPriceArray[0] = provinceOilData[0];
					oilPriceArray[1] = provinceOilData[1];
					oilPriceArray[2] = provinceOilData[2];
					oilPriceArray[3] = provinceOilData[3];
				}
				getOilPrice(oilPriceArray);
			}

			break;
		case 18:
			// The flag is set before parsing, so even a failed user-price reply makes later
			// province data fill only the empty slots.
			userOilQueryedFlag = true;
			float[] oilData = NetRequestTools
					.parsrUserOilData(result, getActivity());
			if (oilData == null) {
				ToastManager.showToastInShort(activity, "油价查询失败");
			} else {
				if (oilData[0] != 0) {
					oilPriceArray[0] = oilData[0];
				}
				if (oilData[1] != 0) {
					oilPriceArray[1] = oilData[1];
				}
				if (oilData[2] != 0) {
					oilPriceArray[2] = oilData[2];
				}
				if (oilData[3] != 0) {
					oilPriceArray[3] = oilData[3];
				}
				getOilPrice(oilPriceArray);
			}

			break;
		
		case 28:
			double[] millegeInfo = NetRequestTools.parseMillegeInfo(result,
					activity);
			if (millegeInfo != null) {
				currdayMilleView.setItemValue(""
						+ CommonTool.formateDouble(millegeInfo[0]));
				oilCurrDayTotalView.setItemValue(""
						+ CommonTool.formateDouble(millegeInfo[1]));
				topSpeedView.setItemValue(""
						+ CommonTool.formateDouble(millegeInfo[2]));
				driveTimeLengthView.setItemValue(""
						+ CommonTool.formateDouble(millegeInfo[3]));

				oilCost = millegeInfo[1];
				// The fuel per hundred km is oilCost divided by the mileage, times 100. For
				// example, 6 L over 80 km gives 7.5. Zero mileage gives 0.
				oilCikValue = (millegeInfo[0] == 0) ? 0 : (oilCost
						/ millegeInfo[0] * 100);// 每百公里油耗
				// SysModel.oilPrice is refreshed before the day's cost below is worked out from
				// it.
				getOilPrice(oilPriceArray);
				currdatMoneyView.setItemValue(""
						+ CommonTool.formateDouble(SysModel.oilPrice
								* millegeInfo[1]));
			}
			break;
		default:

			break;
		}
	}

	/**
	 * Another unused IConnection callback; it returns 0.
	 */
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
}
