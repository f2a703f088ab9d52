/*
 * Shows one month of fuel spending as a daily bar chart, with a total label that opens the cost
 * report and a daily-average label; the user moves between months with arrows or a picker.
 * Spending is oil amount times SysModel.oilPrice, so while that price is zero the usage query
 * waits. The fragment first requests a user-defined oil price and a province price, merges them
 * into oilPriceArray, picks the entry matching SysModel.oilType, and only then queries the month's
 * usage. Usage replies go through refreshContentView, which rebuilds the chart; building the
 * dataset also sets maxYValue, countValue and averValue, which the axis and labels read
 * afterwards.
 */
package com.galrizo.fourservice.activity.subActivity.carinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.subActivity.CostReportActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.CarUsageInfoDetail;
import com.galrizo.fourservice.bean.CarUsageInfoResponse;
import com.galrizo.fourservice.db.CityNameDBHelper;
import com.galrizo.fourservice.inf.IBgConnection;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.CarUsageType;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.PhoneInfoTool;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;
import com.galrizo.fourservice.view.datepicker.DatePickDialog;
import com.tencent.mm.sdk.platformtools.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own network replies through both connection interfaces; only the usage-list callback
 * and the two-argument commonConectResult act, and the other callbacks return 0.
 */
public class ChartMoneyFragment extends Fragment
		implements
		IBgConnection,
		View.OnClickListener,
		IConnection {
	protected View view;

	/**
	 * Reset in getChartView and raised in buildBarDataset, so it must be computed before
	 * setChartSettings reads it as the Y axis maximum.
	 */
	double maxYValue = 0;

	Activity mActivity;

	/**
	 * The month shown and queried. The arrows move it, the picker replaces it, and a usage reply
	 * resets it to the month the reply starts on.
	 */
	public Calendar currDate;

	XYSeries milageSeries;

	GraphicalView mChartView;
	TextView leftShowValue;
	TextView rightShowValue;
	LinearLayout monthbudgtview;
	TextView monthshow;

	/**
	 * Both totals are recomputed by buildBarDataset and read by setBudgetText, so the labels are
	 * only current after a chart rebuild.
	 */
	double countValue;
	double averValue;
	/**
	 * Indexes 0 to 3 match oil_90, oil_93, oil_97 and oil_0 in getOilPrice; a zero entry means no
	 * price is known for that grade yet.
	 */
	private float[] oilPriceArray = {0f, 0f, 0f, 0f};// 90,93,97,0  3个参数的新信息
	/**
	 * Set as soon as each price reply arrives, even one that fails to parse; processOilPriceGet
	 * uses both flags to decide between querying usage and giving up.
	 */
	private boolean userOilQueryedFlag = false;// 3个参数的新信息
	private boolean privinceOilPriceQueryed = false;// 3个参数的新信息

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Starts on the current month.
		currDate = Calendar.getInstance(Locale.CHINA);
		view = LayoutInflater.from(mActivity)
				.inflate(R.layout.chat_month_budget_layout_, null);
		((TextView) view.findViewById(R.id.chart_title)).setText("月花费统计柱形图");
		((TextView) view.findViewById(R.id.legend_tv)).setText("日花费(元)/日期(天)");

		View nextMonth = view.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		View previousMonth = view.findViewById(R.id.previousMonth);
		previousMonth.setOnClickListener(this);

		this.leftShowValue = (TextView) view.findViewById(R.id.value_show_1);
		// The total opens the cost report.
		this.leftShowValue.setOnClickListener(this);
		this.rightShowValue = (TextView) view.findViewById(R.id.value_show_2);
		this.monthbudgtview = (LinearLayout) view.findViewById(R.id.monthchart);
		this.monthshow = (TextView) view.findViewById(R.id.dateshow);
		this.monthshow.setOnClickListener(this);

		// Draws the empty placeholder chart only if a price is already known; otherwise the area
		// stays empty until a usage reply arrives.
		refreshContentView(null);
		// With no price yet, both price requests go out and the usage query is deferred to
		// processOilPriceGet; with a price, usage is queried at once.
		if (SysModel.oilPrice == 0.0f) {// 只有米有获取过 才再查一次
			queryUerDefineOil();// 3个参数的新信息
			queryProvinceOilPrice();// 3个参数的新信息
		} else {
			queryUsagInfo();
		}
		return view;
	}

	// -----------------3个参数的新信息 start---------------

	public void queryUerDefineOil() {
		NetRequestTools.queryUerOilIno(getActivity(), this, true);
	}

	public void queryProvinceOilPrice() {
		// If no province is known, processProvinceOil looks it up from the current city and calls
		// back here. The second call ends because the province is then set. With no city, or no
		// match, no request is sent and privinceOilPriceQueryed stays false.
		if (SysModel.selectProVince != null) {
			NetRequestTools.queryProvincePrice(getActivity(), this, false,
					SysModel.selectProVince);
		} else {
			Log.e("seg", "省份信息未获取到");
			processProvinceOil();// 如果一个都没有，先找下省份
		}
	}

	private void processProvinceOil() {
		String cityName = SysModel.currentSelectCity;
		if (cityName != null) {// 有城市信息，先找出省份信息
			CityNameDBHelper helper = new CityNameDBHelper(getActivity());
			String cityProVince = helper.getCityProVince(cityName);

			if (!TextUtils.isEmpty(cityProVince)) {
				SysModel.selectProVince = cityProVince;
				queryProvinceOilPrice();// 继续查省油价
			} else {
				android.util.Log.e("seg", "未知省份，不能查询省份油价");
			}
		}
	}

	// -----------------3个参数的新信息 over---------------

	/**
	 * 把选定时间格式化 eg 2013-09
	 * 
	 * @param calendar
	 * @return
	 */
	public String getFormatDateString(Calendar calendar) {
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM");
		return sdFormat.format(calendar.getTime());
	}

	public void setBudgetText() {
		// The US symbols give a dot decimal separator, so Double.valueOf can parse the text. For
		// example 123.456 formats as "123.46"; zero formats as ".00", parses to 0.0 and shows as
		// "0.0".
		DecimalFormat df = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US));
		double count = Double.valueOf(df.format(countValue));
		double ave = Double.valueOf(df.format(averValue));
		this.leftShowValue.setText("总花费:" + count + "元");
		this.rightShowValue.setText("日平均花费:" + ave + "元");
		this.monthshow.setText(getFormatDateString(currDate));
	}

	public void refreshContentView(CarUsageInfoResponse temp) {

		// Nothing is redrawn while the price is zero, since every bar would be zero.
		if (SysModel.oilPrice != 0f) {
			List<CarUsageInfoDetail> details = null;
			// A null response becomes an empty list, which buildBarDataset turns into 30 zero
			// placeholder bars.
			if (temp == null) {
				details = new ArrayList<CarUsageInfoDetail>();
			} else {
				details = temp.getData();
				// Moves currDate to the month the reply starts on. A begin value that fails to
				// parse only prints a stack trace and leaves currDate unchanged.
				if (temp.getBegin() != null) {
					try {
						SimpleDateFormat sFormat = new SimpleDateFormat(
								"yyyy-MM");
						Date date = sFormat.parse(temp.getBegin());
						if (date != null) {
							currDate.setTime(date);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			refreshAndAddChartView(details);
			setBudgetText();
		}

	}

	public void refreshAndAddChartView(List<CarUsageInfoDetail> details) {
		try {
			// Drops the previous chart so that each refresh holds a single GraphicalView.
			this.monthbudgtview.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mChartView = getChartView(details);
		mChartView.setBackgroundColor(0);
		mChartView.setPadding(0, 0, 0, 0);
		int h = PhoneInfoTool.getScreenHeight(mActivity);
		if (h >= 480) {
			int i = (int) (h * 0.6);
		}
		// Screens taller than 900 px center the chart; shorter ones pin it to the top.
		if (PhoneInfoTool.getScreenHeight(mActivity) > 900) {
			this.monthbudgtview.setGravity(Gravity.CENTER);
		} else {
			this.monthbudgtview.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.TOP);
		}
		this.monthbudgtview.addView(mChartView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		this.monthbudgtview.invalidate();
	}

	/**
	 * Returns the chart view.
	 * 
	 * @return the chart view
	 */
	public GraphicalView getChartView(List<CarUsageInfoDetail> details) {
		String titles = "油耗";
		// 取得数据模型
		maxYValue = 0;// 重新复位
		XYMultipleSeriesDataset seriesDataset = buildBarDataset(titles, details);
		int renderColor = Color.rgb(72, 195, 125);
		XYMultipleSeriesRenderer renderer = buildBarRenderer(renderColor);
		int xMax = 0;
		// Thirty for an empty list matches the 30 placeholder bars. The axis then runs from 0 to
		// xMax + 1, leaving a free slot at each end; for example 31 entries give an axis from 0 to
		// 32 with 31 labels.
		if (details.isEmpty()) {
			xMax = 30;
		} else {
			xMax = details.size();
		}
		setChartSettings(renderer, 0, xMax + 1, 0, maxYValue, Color.GRAY,
				Color.LTGRAY);
		renderer.setXLabels(xMax);
		renderer.setYLabels(5);
		return ChartFactory.getBarChartView(mActivity, seriesDataset, renderer,
				BarChart.Type.DEFAULT);
	}

	/**
	 * 设置Chart的属性值
	 * 
	 * @param renderer
	 * @param xMin
	 * @param xMax
	 * @param yMin
	 * @param yMax
	 * @param axesColor
	 * @param labelsColor
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		// Zero pan and zoom limits, together with the disabled pan and zoom below, keep the chart
		// fixed in place.
		renderer.setPanLimits(new double[] { 0, 0, 0, 0 });
		renderer.setZoomLimits(new double[] { 0, 0, 0, 0 });
		renderer.setClickEnabled(false);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setShowGridX(true);
		renderer.setShowLegend(false);
		renderer.setShowAxes(false);
		renderer.setGridColor(axesColor);
		renderer.setLabelsColor(labelsColor);
		renderer.setPanEnabled(false, false);
		renderer.setZoomButtonsVisible(false);
		renderer.setZoomEnabled(false);
		renderer.setAntialiasing(true);
		int marginValue = CommonTool.dip2px(mActivity, 15);
		// 15 dp is converted to pixels for three of the margins; the third entry is zero.
		renderer.setMargins(new int[] { marginValue, marginValue,
				0, marginValue });
		renderer.setBarSpacing(0.2);
		renderer.setFitLegend(true);

		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.CENTER);

		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setMarginsColor(Color.WHITE);
	}

	/**
	 * Builds a bar multiple series dataset using the provided values.
	 * 
	 * @param titles
	 *            the series titles
	 * @param details
	 *            the usage details
	 * @return the XY multiple bar dataset
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String titles,
			List<CarUsageInfoDetail> details) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		CategorySeries series = new CategorySeries(titles);
		countValue = 0;
		averValue = 0;
		// Placeholder month of 30 zero bars; the fixed maximum of 8 keeps the Y axis from
		// collapsing to a zero range.
		if (details.isEmpty()) {
			for (int k = 0; k < 30; k++) {
				series.add(0);
				maxYValue = 8;
			}
		} else {
			double money = 0.0;
			int seriesLength = details.size();
			// One bar per detail, in list order. For example oil 5 at price 7 gives a bar of 35
			// and raises maxYValue to at least 36, so the tallest bar sits just below the top.
			for (int k = 0; k < seriesLength; k++) {
				double oilValue = details.get(k).getOil();

				// Any bar here is zero while the price is zero, but refreshContentView only calls
				// this with a nonzero price.
				if (SysModel.oilPrice != 0f) {// 按当前价格计算花费
					money = oilValue * SysModel.oilPrice;
				} else {
					money = 0.0;
				}
				series.add(money);
				maxYValue = (maxYValue < money + 1) ? money + 1 : maxYValue;
				countValue += money;
			}
			// Divides by every entry, zero days included; for example a total of 70 over 2 entries
			// averages 35. The list is non-empty in this branch, so the divisor is never zero.
			averValue = (double) countValue / (double) (details.size());
		}
		dataset.addSeries(series.toXYSeries());
		return dataset;
	}

	/**
	 * Builds a bar multiple series renderer to use the provided color.
	 * 
	 * @param color
	 *            the series renderer color
	 * @return the bar multiple series renderer
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer(int color) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(CommonTool.dip2px(mActivity, 13));
		renderer.setChartTitleTextSize(CommonTool.dip2px(mActivity, 13));
		renderer.setLabelsTextSize(CommonTool.dip2px(mActivity, 14));
		renderer.setLegendTextSize(CommonTool.dip2px(mActivity, 14));

		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		r.setColor(color);
		r.setDisplayChartValues(false);
		r.setChartValuesTextSize(CommonTool.px2dip(mActivity, 14));
		renderer.addSeriesRenderer(r);
		return renderer;
	}

	@Override
	public int geVehicleInfoResultArrive(String result, Object requestObject,
			boolean isneedtowait) {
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

	@Override
	public int getCarUsageInfoListResultArrive(String result,
			Object requestObject, boolean isneedtowait) {
		// The progress dialog opened by the usage query is closed before the reply is parsed.
		ProgressManager.closeProgress();
		HashMap<Integer, CarUsageInfoResponse> response = NetRequestTools
				.parseCarUsageListInfo(result);
		boolean noData = true;
		// Only key 0 carries a usable response. A missing key, an empty data list or an exception
		// while refreshing all fall through to the no-data branch.
		if (response.containsKey(0)) {
			CarUsageInfoResponse temp = response.get(0);
			if (temp.getData().size() > 0) {
				try {
					refreshContentView(temp);
					noData = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (noData) {
			// The request object is read as the JSON sent with the query; if it has no "time" key,
			// the toast shows an empty month.
			JSONObject tt = (JSONObject) requestObject;
			String time = "";
			try {
				time = tt.getString("time");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ToastManager.showToastInLong(mActivity, "没有找到" + time + "数据");
			// Redraws the placeholder chart, but currDate and the label keep the requested month.
			refreshContentView(null);
		}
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

	public void queryUsagInfo() {
		String request = getFormatDateString(currDate);// 月 不用重置
		int flag = NetRequestTools.sendCarUsageInfoCommand(mActivity, this,
				true, 1, CarUsageType.BYMONTH, request);// 月 不用分割
		// A zero flag shows progress until the reply arrives; any other value shows the failure
		// toast.
		if (flag == 0) {
			ProgressManager.showProgress(mActivity, CommonTool.getRandomString());
		} else {
			ToastManager.showToastInShort(mActivity, "查询花费信息失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dateshow:
			showDatePickDialog();
			break;
		case R.id.value_show_1:
			startActivity(new Intent(mActivity, CostReportActivity.class));
			break;
		case R.id.previousMonth:
			// 日历处理显示
			currDate.add(Calendar.MONTH, -1);// 月
			this.monthshow.setText(getFormatDateString(currDate));
			queryUsagInfo();
			break;
		case R.id.nextMonth:
			// 日历处理显示
			currDate.add(Calendar.MONTH, 1);// 月
			this.monthshow.setText(getFormatDateString(currDate));
			queryUsagInfo();
			break;
		default:
			break;
		}
	}

	/*
	 * Show date pick dialog
	 */
	private void showDatePickDialog() {
		DatePickDialog dialog = new DatePickDialog(getActivity(), false, true);
		dialog.setIfShowDay(false);
		dialog.setDateSetLisener(new DatePickDialog.DatePickOndismissListener() {

			@Override
			public void onDialogDismiss(Calendar calendar) {
				// Uses the dialog's Calendar object itself as the new current month.
				ChartMoneyFragment.this.currDate = calendar;
				SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM");
				String request = sFormat.format(calendar.getTime());
				int flag = NetRequestTools.sendCarUsageInfoCommand(mActivity,
						ChartMoneyFragment.this, true, 1,
						CarUsageType.BYMONTH, request);
				// Unlike queryUsagInfo, a nonzero flag here shows no failure toast.
				if (flag == 0) {
					ProgressManager.showProgress(mActivity,
							CommonTool.getRandomString());
				}
				// The label gets a year-month format with Chinese characters until a usage reply
				// makes setBudgetText write it in yyyy-MM form.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月");
				ChartMoneyFragment.this.monthshow.setText(sDateFormat
						.format(calendar.getTime()));
			}
		});
		dialog.showDialog();
	}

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
		ProgressManager.closeProgress();
		switch (connectType) {
		case 18:// 3个参数的新信息
			// Set before parsing, so processOilPriceGet counts this reply as done even when
			// parsing fails.
			userOilQueryedFlag = true;
			float[] oilData = NetRequestTools.parsrUserOilData(result,
					getActivity());
			// Returns before getOilPrice, but still lets a province price already known start the
			// usage query.
			if (oilData == null) {
				ToastManager
						.showToastInShort(mActivity, "油价查询失败");
				processOilPriceGet();
				return;
			}

			// Only nonzero grades overwrite, so province prices already merged stay in the other
			// slots.
			if (oilData[0] != 0f) {
				oilPriceArray[0] = oilData[0];
			}
			if (oilData[1] != 0f) {
				oilPriceArray[1] = oilData[1];
			}

			if (oilData[2] != 0f) {
				oilPriceArray[2] = oilData[2];
			}

			if (oilData[3] != 0f) {
				oilPriceArray[3] = oilData[3];
			}

			getOilPrice(oilPriceArray);
			break;

		case 19:// 3个参数的新信息
			// Set before parsing; if parsing fails, the method returns without calling
			// processOilPriceGet.
			privinceOilPriceQueryed = true;
			float[] provinceOilData = NetRequestTools.parsrProvinceOilData(
					result, getActivity());
			if (provinceOilData == null) {
				ToastManager
						.showToastInShort(mActivity, "未获取到本省油价信息");
				return;
			} else {
				// Keeps the result independent of arrival order. If the user reply came first, the
				// province only fills the empty grades. If the province came first, its values are
				// copied in whole and the later user reply overwrites only its nonzero grades.
				if (userOilQueryedFlag) {
					// 自定义油查到了 弥补缺失的
					if (oilPriceArray[0] == 0f) {
						oilPriceArray[0] = provinceOilData[0];
					}
					if (oilPriceArray[1] == 0f) {
						oilPriceArray[1] = provinceOilData[1];
					}

					if (oilPriceArray[2] == 0f) {
						oilPriceArray[2] = provinceOilData[2];
					}

					if (oilPriceArray[3] == 0f) {
						oilPriceArray[3] = provinceOilData[3];
					}
				} else {
					oilPriceArray[0] = provinceOilData[0];
					oilPriceArray[1] = provinceOilData[1];
					oilPriceArray[2] = provinceOilData[2];
					oilPriceArray[3] = provinceOilData[3];
				}

				getOilPrice(oilPriceArray);// 得到价格信息
			}
			break;

		default:
			break;
		}
	}

	public void getOilPrice(float[] priceArray) {
		// For example oil_93 with {0, 7.5, 0, 0} sets the price to 7.5. A zero entry, a null oil
		// type or an unlisted type leaves the previous global price in place.
		if (SysModel.oilType != null) {// 检查油号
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
		// 得到数据后统一处理一下
		processOilPriceGet();
	}

	private void processOilPriceGet() {
		// Usage is queried only after the user-oil reply has arrived. When both replies produce a
		// price, the usage query is sent once after each. The failure toast needs both replies and
		// a price that is still zero.
		if (userOilQueryedFlag && (SysModel.oilPrice != 0f)) {
			queryUsagInfo();
		} else if (userOilQueryedFlag && privinceOilPriceQueryed
				&& (SysModel.oilPrice == 0f)) {
			// 两次网络请求完成 还是没找到 那么就没办法计算油费
			ToastManager
					.showToastInShort(mActivity, "很抱歉，未获取到油价信息,不能统计花费信息");
		}
	}

	/**
	 * The remaining callbacks return 0 without doing anything.
	 */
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
