/*
 * Shows one month of a car's daily mileage as a bar chart, with the month's total and daily
 * average above it. Each request goes out through NetRequestTools with this fragment as the
 * callback, and the result arrives in getCarUsageInfoListResultArrive. refreshContentView then
 * rebuilds the chart and the text. The dataset builder fills countValue, averValue and maxYValue,
 * which the chart settings and the text read afterwards, so the chart has to be built before the
 * text is set. currDate holds the month being shown; the month buttons and the date picker change
 * it before each request.
 */
package com.galrizo.fourservice.activity.subActivity.carinfo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.bean.CarUsageInfoDetail;
import com.galrizo.fourservice.bean.CarUsageInfoResponse;
import com.galrizo.fourservice.inf.IBgConnection;
import com.galrizo.fourservice.tools.CarUsageType;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.PhoneInfoTool;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;
import com.galrizo.fourservice.view.datepicker.DatePickDialog;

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

public class ChartMillegeFragment extends Fragment implements IBgConnection,
		View.OnClickListener {

	protected View view;
	/**
	 * Used both to format outgoing request months and to parse the begin month sent back in
	 * responses.
	 */
	private static final String DATE_FORMAT_MONTH = "yyyy-MM";
	Activity mActivity;
	LinearLayout monthbudgtview;
	TextView monthshow;
	TextView leftShowValue, rightShowValue;
    /**
     * Set to the current time in onCreateView, shifted by the month buttons, replaced by the
     * picker, and overwritten from a response's begin month.
     */
    public Calendar currDate;

	GraphicalView mChartView;
	XYSeries milageSeries;

	/**
	 * Filled by buildBarDataset on every chart rebuild and only read afterwards by setBudgetText.
	 */
	double countValue;
	double averValue;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The request goes out before the layout is inflated, but its result is handled through
        // the callback, so the empty chart drawn below is shown first.
        currDate = Calendar.getInstance(Locale.CHINA);
        String request  = getFormatDateString(currDate);
		NetRequestTools.sendCarUsageInfoCommand(mActivity,
                this, true, 1, CarUsageType.BYMONTH,
                request);
		view = LayoutInflater.from(mActivity).inflate(
				R.layout.chat_month_budget_layout_, null);

		TextView chartTitle = (TextView) view.findViewById(R.id.chart_title);
		chartTitle.setText("月里程统计柱形图");
		TextView legendTitle = (TextView) view.findViewById(R.id.legend_tv);
		legendTitle.setText("里程(千米)/日期(天)");

		View nextMonth = view.findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);

		View previousMonth = view.findViewById(R.id.previousMonth);
		previousMonth.setOnClickListener(this);

		leftShowValue = (TextView) view.findViewById(R.id.value_show_1);
		rightShowValue = (TextView) view.findViewById(R.id.value_show_2);
		monthbudgtview = (LinearLayout) view.findViewById(R.id.monthchart);
		monthshow = (TextView) view.findViewById(R.id.dateshow);
		monthshow.setOnClickListener(this);

		// Draws a placeholder chart of 30 zero bars until the response replaces it.
		refreshContentView(null);

		return view;
	}


    public String getFormatDateString(Calendar calendar)
    {
        SimpleDateFormat sdFormat = new SimpleDateFormat(DATE_FORMAT_MONTH);
        return sdFormat.format(calendar.getTime());
    }

	public void setBudgetText() {
		// US symbols force a dot as the decimal separator so that Double.valueOf can parse the
		// text back. For example, 123.456 becomes "123.46" and then 123.46, while 0 becomes ".00"
		// and then 0.0.
		DecimalFormat df = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US));
		double count = Double.valueOf(df.format(countValue));
		double ave = Double.valueOf(df.format(averValue));
		leftShowValue.setText("月总里程:" + count + "KM");
		rightShowValue.setText("日平均里程:" + ave + "KM");
        // This overwrites any label the date picker set in its own format, so the label reads like
        // "2023-05" once data arrives.
        monthshow.setText(getFormatDateString(currDate));
	}

	/**
	 * A null response means there is no data: the chart gets 30 zero bars and both totals show 0.
	 */
	public void refreshContentView(CarUsageInfoResponse temp) {
        List<CarUsageInfoDetail> details;
        if (temp == null)
        {
            details = new ArrayList<CarUsageInfoDetail>();
        }
        else
        {
            details = temp.getData();
            //获取返回来的时间,设置给FRAGMENT
            if (temp.getBegin() != null)
            {
                try {
                    SimpleDateFormat sFormat = new SimpleDateFormat(DATE_FORMAT_MONTH);
                    // If parsing fails, the exception is caught and currDate keeps whatever month
                    // the caller last set.
                    Date date = sFormat.parse(temp.getBegin());

                    if (date!=null)
                    {
                        currDate.setTime(date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
		// Must run before setBudgetText, because building the dataset is what recomputes
		// countValue and averValue.
		refreshAndAddChartView(details);
		setBudgetText();
	}

	public void refreshAndAddChartView(
			  List<CarUsageInfoDetail> details) {
		try {
			// Clears the previous chart so that repeated refreshes do not stack charts in the
			// container.
			monthbudgtview.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}

		mChartView = getChartView(details);
		// 设置背景颜色
		mChartView.setBackgroundColor(Color.TRANSPARENT);
		// 设置视图的padding属性
		mChartView.setPadding(0, 0, 0, 0);
		int chatSize = 0;
		int screenHeight = PhoneInfoTool.getScreenHeight(mActivity);
		if (screenHeight >= 480) {
			chatSize = (int) (screenHeight * 0.60);
		}
		int screenSize = PhoneInfoTool.getScreenHeight(mActivity);
		// Taller screens centre the chart vertically, while shorter ones pin it to the top.
		if (screenSize > 900)
		{
			monthbudgtview.setGravity(Gravity.CENTER);
		}
		else
		{
			monthbudgtview.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		}

		// MATCH_PARENT makes the chart fill the container; the chart size is not set explicitly.
		monthbudgtview.addView(mChartView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		monthbudgtview.invalidate();

	}

	/**
	 * The highest bar plus one, used as the Y-axis maximum. It is reset by getChartView and raised
	 * only by buildBarDataset.
	 */
	double maxYValue = 0.0;
	double[] y_oil_line_AxisData;
	public GraphicalView getChartView(
			List<CarUsageInfoDetail> details) {
		// Reset first because buildBarDataset only ever raises this value; without the reset, a
		// busy month would keep the next month's axis too tall.
		maxYValue = 0.0;

		String mileage = "里程";

		XYMultipleSeriesDataset dataset = buildBarDataset(mileage, details);
		int[] colors = new int[] { Color.rgb(72, 195, 125) };
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors[0]);
		
		// One X label per entry. With no data, the 30 placeholder bars get 30 labels.
		int labelCnts = 30;
		if (details.isEmpty())
		{
			labelCnts = 30;
		}
		else
		{
			labelCnts = details.size();
		}
		// The X axis runs from 0 to the count plus one, for example 0 to 32 for 31 days. The Y
		// maximum comes from the dataset just built.
		setChartSettings(renderer, 0, labelCnts+1, 0,  maxYValue,
				Color.GRAY, Color.LTGRAY);

		renderer.setXLabels(labelCnts);
		renderer.setYLabels(5);

		final GraphicalView view = ChartFactory.getBarChartView(mActivity,
				dataset, renderer, BarChart.Type.DEFAULT);
		return view;
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			double xMin, double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		// All-zero pan and zoom limits, together with the disabled pan and zoom below, keep the
		// chart fixed in place.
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
		int margins = CommonTool.dip2px(mActivity, 15);
		int bottomoffset = CommonTool.dip2px(mActivity, 5);
		// top, left, bottom, right
		renderer.setMargins(new int[] { margins, margins, 0, margins });
		renderer.setBarSpacing(0.2);
		renderer.setFitLegend(true);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.CENTER);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setMarginsColor(Color.WHITE);
	}

	/**
	 * Adds one bar per detail, in list order, and recomputes the month total, the daily average
	 * and maxYValue.
	 */
	protected XYMultipleSeriesDataset buildBarDataset(String titles,
			List<CarUsageInfoDetail> details) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        CategorySeries series = new CategorySeries(titles);

        // 月总里程
        countValue = 0;
        if (details.isEmpty())
        {
            // With no data, 30 zero bars are added and the Y maximum is fixed at 8, so the empty
            // grid still has height.
            for (int k=0; k<30; k++)
            {
                series.add(0);
                maxYValue = 8;
            }
        }
        else
        {
            int seriesLength = details.size();
            for (int k=0; k<seriesLength; k++)
            {
                double itemValue = details.get(k).getMile();
                series.add(itemValue);
                // Keeps the largest mileage plus one, so the tallest bar never touches the top.
                // For miles 10, 42.5 and 7 this gives 43.5; a month of all zeros gives 1.
                maxYValue = (maxYValue < (itemValue+1)) ? (itemValue+1) : maxYValue;
                countValue += itemValue;
            }
        }

        // 日平均里程
        averValue = 0;
        if (!details.isEmpty())
        {
            // The average is taken over the number of entries returned, not over calendar days.
            // For example, a total of 300 over 30 entries gives 10.
            averValue = countValue / details.size();
        }

        dataset.addSeries(series.toXYSeries());
		return dataset;
	}
	 
	/**
	 * Builds a renderer with a single series renderer in the given colour, matching the single
	 * series from buildBarDataset; bar values are not drawn.
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer(int color) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setAxisTitleTextSize(CommonTool.dip2px(mActivity, 13));
		renderer.setChartTitleTextSize(CommonTool.dip2px(mActivity, 13));
		renderer.setLabelsTextSize(CommonTool.dip2px(mActivity, 14));
		renderer.setLegendTextSize(CommonTool.dip2px(mActivity, 14));
//		为每一个系列数据实例一个SimpleSeriesRenderer 并设置颜色；
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		 r.setColor(color);
		r.setDisplayChartValues(false);  
		r.setChartValuesTextSize(CommonTool.px2dip(mActivity, 14));  
		renderer.addSeriesRenderer(r);
	
		return renderer;
	}

	/**
	 * Only the car-usage callback does any work in this fragment; this one and the other result
	 * callbacks return 0 without doing anything.
	 */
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
			boolean isneedtowait)
	{
		return 0;
	}

	@Override
	public int getFSDetailInfoResultArrive(String result,
			Object requestObject, boolean isneedtowait)
	{
		return 0;
	}

	@Override
	public int getFSNewsDetailResultArrive(String result,
			Object requestObject, boolean isneedtowait)
	{
		return 0;
	}

	/**
	 * Handles every month request from this fragment. It closes the progress shown by onClick or
	 * the picker, then either draws the data or shows an empty chart with a toast.
	 */
	@Override
	public int getCarUsageInfoListResultArrive(String result,
			Object requestObject, boolean isneedtowait) {
		ProgressManager.closeProgress();
		HashMap<Integer, CarUsageInfoResponse> response = NetRequestTools.parseCarUsageListInfo(result);
        boolean noData = true;
        // Only the entry under key 0 from the parsed map is used; a missing key or an empty data
        // list counts as no data.
        if (response.containsKey(0))
        {
            CarUsageInfoResponse temp = response.get(0);
            if (temp.getData().size()>0)
            {
                try
                {
                    // If drawing throws, noData stays true, so the toast and the empty chart below
                    // still appear.
                    refreshContentView(temp);
                    noData = false;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (noData)
        {
            String time  = "";
            // Expects requestObject to be a JSONObject whose "time" field names the requested
            // month, which is used in the toast text.
            JSONObject requestJson = (JSONObject) requestObject;
            try
            {
                time = requestJson.getString("time");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            ToastManager.showToastInLong(mActivity, "没有找到"+time+"数据");
            // Clears the chart, but leaves currDate on the month that was asked for, so the label
            // still shows that month.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextMonth:   // 下一个月的数据
            // The progress shown here is closed when the result callback runs.
            ProgressManager.showProgress(mActivity, CommonTool.getRandomString());
            // Calendar.add rolls the year over, so December plus one month gives January of the
            // next year.
            currDate.add(Calendar.MONTH, 1);
            String request = getFormatDateString(currDate);
            NetRequestTools.sendCarUsageInfoCommand(mActivity,
                    this, true, 1, CarUsageType.BYMONTH, request);
            // Updates the label right away, before the response arrives; a response's begin month
            // may then move currDate again.
            monthshow.setText(getFormatDateString(currDate));
			break;
		case R.id.previousMonth:  // 上一个月的数据
            ProgressManager.showProgress(mActivity, CommonTool.getRandomString());
            currDate.add(Calendar.MONTH, -1);
            request = getFormatDateString(currDate);
            NetRequestTools.sendCarUsageInfoCommand(mActivity,
                    this, true, 1, CarUsageType.BYMONTH,
                    request);
            monthshow.setText(getFormatDateString(currDate));

			break;
		case R.id.dateshow:
			showDatePickDialog();
			break;
		default:
			break;
		}
	}

	private void showDatePickDialog() {
		// Opens a month-only picker (days hidden); the choice sends a request for that month.
		DatePickDialog dialog = new DatePickDialog(getActivity(), false, true);
		dialog.setIfShowDay(false);
		dialog.setDateSetLisener(new DatePickDialog.DatePickOndismissListener() {

			@Override
			public void onDialogDismiss(Calendar cal) {
                ProgressManager.showProgress(mActivity, CommonTool.getRandomString());
                // Replaces currDate with the picker's Calendar object rather than copying its
                // fields, so later month shifts change that same object.
                currDate = cal;
                SimpleDateFormat sFormat = new SimpleDateFormat(DATE_FORMAT_MONTH);
                String request = sFormat.format(cal.getTime());
                NetRequestTools.sendCarUsageInfoCommand(mActivity,
                        ChartMillegeFragment.this, true, 1, CarUsageType.BYMONTH,
                        request);
                // Shows the month in a "yyyy年MM月" form only until the result arrives and
                // setBudgetText rewrites it as "yyyy-MM".
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月");
                monthshow.setText(sDateFormat.format(cal.getTime()));
			}
		});
		dialog.showDialog();
	}

}
