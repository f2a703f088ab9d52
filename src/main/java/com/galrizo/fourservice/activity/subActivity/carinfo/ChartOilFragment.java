/*
 * Shows one month of daily fuel use as a bar chart, with the month's total and daily average
 * beneath it. A month is requested as a yyyy-MM string through NetRequestTools. The reply reaches
 * getCarUsageInfoListResultArrive, which passes the parsed response to refreshContentView, and
 * that rebuilds the chart and then the text. The fields currDate, maxYValue, countValue and
 * averValue are shared: buildBarDataset fills the last three while it builds the series, and
 * setChartSettings and setBudgetText read them afterwards, so the chart must be built before the
 * text is set. Month buttons and a date picker move currDate and request the new month.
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

public class ChartOilFragment extends Fragment implements IBgConnection, View.OnClickListener {
    GraphicalView mChartView;
    TextView monthshow;
    XYSeries milageSeries;
    Activity mActivity;
    /**
     * Top of the Y axis for the chart being built. getChartView resets it to 0 and buildBarDataset
     * only raises it, so no value carries over between months.
     */
    double maxYValue = 0;
    LinearLayout monthbudgtview;
    /**
     * Month being shown. The arrows shift it, the date picker replaces it, and a response's begin
     * value overwrites it.
     */
    public Calendar currDate;
    TextView leftShowValue, rightShowValue;

    /**
     * Month total and per-day average of fuel, recomputed by buildBarDataset on each chart build
     * and printed by setBudgetText.
     */
    double countValue, averValue;
    protected View view;

    double[] y_oil_line_AxisData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first request asks for the current month, formatted from this Calendar.
        currDate = Calendar.getInstance(Locale.CHINA);
        String request = getFormatDateString(currDate);
        NetRequestTools.sendCarUsageInfoCommand(mActivity, this, true, 1, CarUsageType.BYMONTH, request);

        view = LayoutInflater.from(mActivity).inflate(R.layout.chat_month_budget_layout_, null);
        ((TextView) view.findViewById(R.id.chart_title)).setText("月耗油量统计柱形图");
        ((TextView) view.findViewById(R.id.legend_tv)).setText("日耗油量(升)/日期(天)");
        View nextMonth = view.findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);
        View previousMonth = view.findViewById(R.id.previousMonth);
        previousMonth.setOnClickListener(this);
        
        leftShowValue = (TextView) view.findViewById(R.id.value_show_1);
        rightShowValue = (TextView) view.findViewById(R.id.value_show_2);


        monthbudgtview = (LinearLayout) view.findViewById(R.id.monthchart);
        monthshow = (TextView) view.findViewById(R.id.dateshow);
        monthshow.setOnClickListener(this);
        // Draws 30 zero bars with a total and average of 0 until data is applied.
        refreshContentView(null);
        return view;
    }

    public String getFormatDateString(Calendar calendar) {
        // Format used both for requests and for the month label; refreshContentView parses the
        // begin value of replies with the same pattern.
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM");
        return sdFormat.format(calendar.getTime());
    }

	public void setBudgetText() {
		// US symbols keep '.' as the separator so Double.valueOf can parse the text back; e.g.
		// 2.456 becomes "2.46" and then 2.46. The round trip drops trailing zeros, so a total of
		// 62 prints as 62.0.
		DecimalFormat df = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US));
		double count = Double.valueOf(df.format(countValue));
		double ave = Double.valueOf(df.format(averValue));
		leftShowValue.setText("月总耗油量:" + count + "L");
		rightShowValue.setText("日平均耗油量:" + ave + "L");

		// Resets the label to yyyy-MM, which also replaces the year/month text that the date
		// picker writes.
		monthshow.setText(getFormatDateString(currDate));
	}

    public void refreshContentView(CarUsageInfoResponse temp) {
        List<CarUsageInfoDetail> tempInfo;
        // A null response stands for no data: the empty list makes the chart fall back to 30 zero
        // bars.
        if (temp == null) {
            tempInfo = new ArrayList<CarUsageInfoDetail>();
        } else {
            tempInfo = temp.getData();
            // If the response's begin value parses as yyyy-MM it becomes currDate, so the label
            // follows the returned period. On a parse failure the stack trace is printed and
            // currDate stays as it was.
            if (temp.getBegin() != null)
                try {
                    SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM");
                    Date date = sFormat.parse(temp.getBegin());
                    if (date != null)
                        currDate.setTime(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
        refreshAndAddChartView(tempInfo);
        setBudgetText();
    }


    public void refreshAndAddChartView(List<CarUsageInfoDetail> mileageValues) {
        try {
            // The previous month's chart is removed so the container holds only the chart built
            // next.
            monthbudgtview.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mChartView = getChartView(mileageValues);
        mChartView.setBackgroundColor(0x00000000);
        mChartView.setPadding(0, 0, 0, 0);
        int h = PhoneInfoTool.getScreenHeight(mActivity);
        int y = 0;
        if (h >= 480) y = (int) (h * 0.6);
        // Taller screens center the chart in its container, and shorter ones pin it to the top.
        if (PhoneInfoTool.getScreenHeight(mActivity) > 900) {
            monthbudgtview.setGravity(Gravity.CENTER);// 居中
        } else {
            monthbudgtview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        }
        // -1 is MATCH_PARENT in both directions, so the chart fills the container.
        monthbudgtview.addView(mChartView, new LinearLayout.LayoutParams(-1, -1));
        monthbudgtview.invalidate();
    }

    public GraphicalView getChartView(List<CarUsageInfoDetail> dataValue) {
        String titles = "油耗";
        // Reset before the dataset is built, since buildBarDataset only raises maxYValue and would
        // otherwise keep a higher value from a previous month.
        this.maxYValue = 0;
        XYMultipleSeriesDataset seriesDataset = buildBarDataset(titles, dataValue);

        int renderColor = Color.rgb(72, 195, 125);
        XYMultipleSeriesRenderer renderer = buildBarRenderer(renderColor);
        int xMax;
        // The empty case draws 30 placeholder bars, so 30 X labels match them; otherwise there is
        // one label per returned entry.
        if (dataValue.isEmpty())
            xMax = 30;
        else
            xMax = dataValue.size();
        // The axis runs to xMax + 1 because the bars start at x = 1; e.g. 31 entries give an axis
        // from 0 to 32 with a free slot on each side. yMax comes from the dataset just built.
        setChartSettings(renderer, 0, xMax + 1, 0, maxYValue,
                Color.GRAY, Color.LTGRAY);
        renderer.setXLabels(xMax);
        renderer.setYLabels(5);

        GraphicalView mChr = ChartFactory.getBarChartView(mActivity,
                seriesDataset, renderer, BarChart.Type.DEFAULT);
        return mChr;
    }

    /**
     * xMax减一为最大天数，显示条形数，由于X轴0处一个无数据，为了好看，所以xMax增多了1
     */
    protected void setChartSettings(XYMultipleSeriesRenderer renderer,
                                    double xMin, double xMax, double yMin, double yMax, int axesColor,
                                    int lablesColor) {
        // Pan, zoom and clicks are all turned off, so the chart stays a fixed picture of the axis
        // ranges set here.
        renderer.setPanLimits(new double[]{0, 0, 0, 0});
        renderer.setZoomLimits(new double[]{0, 0, 0, 0});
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
        renderer.setLabelsColor(lablesColor);
        renderer.setPanEnabled(false, false);
        renderer.setZoomButtonsVisible(false);
        renderer.setZoomEnabled(false);
        renderer.setAntialiasing(true);
        // Margins are 15 dp converted to pixels on the top, left and right, with none at the
        // bottom.
        int marginValue = CommonTool.dip2px(mActivity, 15);
        int yLabelMargin = CommonTool.dip2px(mActivity, 5);
        renderer.setMargins(new int[]{marginValue, marginValue, 0, marginValue});

        renderer.setBarSpacing(0.2);
        renderer.setFitLegend(true);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.CENTER);

        // The plot area is transparent, matching the view background set in
        // refreshAndAddChartView, while the margins are painted white.
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(0x00000000);
        renderer.setMarginsColor(Color.WHITE);
    }

    protected XYMultipleSeriesDataset buildBarDataset(String titles,
                                                      List<CarUsageInfoDetail> dataValue) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        CategorySeries series = new CategorySeries(titles);
        // The totals reset on each build, and the values left behind are what setBudgetText
        // prints.
        countValue = 0;
        averValue = 0;
        // With no data, 30 zero bars and a Y maximum of 8 give an empty but scaled grid instead of
        // a 0-to-0 axis.
        if (dataValue.isEmpty()) {
            for (int k = 0; k < 30; k++) {
                series.add(0);
                maxYValue = 8;
            }
        } else {
            int seriesLength = dataValue.size();
            for (int k = 0; k < seriesLength; k++) {
                CarUsageInfoDetail value = dataValue.get(k);
                double oilValue = value.getOil();
                series.add(oilValue);
                // Keeps one litre of headroom above the tallest bar; e.g. days of 3.5 L and 6.2 L
                // give a Y maximum of 7.2. If every value is 0, the maximum is 1.
                maxYValue = maxYValue < oilValue + 1 ? oilValue + 1 : maxYValue;
                countValue += oilValue;
            }
        }
        // Average per reported day: 31 entries totalling 62 L gives 2.0. With no entries it stays
        // 0, and the guard avoids dividing by zero.
        if (!dataValue.isEmpty())
            averValue = countValue / dataValue.size();
        // toXYSeries places the values at x = 1, 2 and so on, which is why getChartView extends
        // the X axis to size + 1.
        dataset.addSeries(series.toXYSeries());
        return dataset;
    }

    /**
     * Builds the renderer for the single series. Text sizes are given in dp and turned into
     * pixels, and bar values are not printed on the bars.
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

    /**
     * The other IBgConnection result kinds are not used here, and each of these callbacks just
     * returns 0.
     */
    @Override
    public int geVehicleInfoResultArrive(String result, Object requestObject, boolean isneedtowait) {
        return 0;
    }

    @Override
    public int getLastGpsinfoResultArrive(String result, Object requestObject, boolean isneedtowait) {
        return 0;
    }

    @Override
    public int getFSNewsListResultArrive(String result, Object requestObject, boolean isneedtowait) {
        return 0;
    }

    @Override
    public int getFSDetailInfoResultArrive(String result, Object requestObject, boolean isneedtowait) {
        return 0;
    }

    @Override
    public int getFSNewsDetailResultArrive(String result, Object requestObject, boolean isneedtowait) {
        return 0;
    }

    @Override
    public int getCarUsageInfoListResultArrive(String result, Object rObj, boolean isneedtowait) {
        // Closes the spinner that the month buttons and the date picker open before they send a
        // request.
        ProgressManager.closeProgress();
        // Only the entry under key 0 is used, and only when its data list is non-empty. An
        // exception while drawing it also falls through to the no-data path.
        HashMap<Integer, CarUsageInfoResponse> map = NetRequestTools.parseCarUsageListInfo(result);
        boolean noData = true;
        if (map.containsKey(0)) {
            CarUsageInfoResponse temp = map.get(0);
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
            // The request object is expected to be a JSONObject whose time field names the
            // requested period for the toast. If the field is missing, the message is built with
            // an empty time.
            JSONObject tt = (JSONObject) rObj;
            String time = "";
            try {
                time = tt.getString("time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ToastManager.showToastInLong(mActivity, "没有找到" + time + "数据");
            // Clears the chart back to 30 zero bars and leaves currDate at the month that was
            // requested.
            refreshContentView(null);
        }
        return 0;
    }

    @Override
    public int getMaintanRuleResultArrive(String result, Object requestObject, boolean isneedtowait) {
        return 0;
    }

    @Override
    public int getOBDSystemResultArrive(String result, Object requestObject, boolean isneedtowait) {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dateshow:
                showDatePickDialog();
                break;
            // Calendar.add rolls the year over, so one month past December becomes January of the
            // next year. The label is updated at once, before any data is applied.
            case R.id.nextMonth:
                ProgressManager.showProgress(mActivity, CommonTool.getRandomString());
                currDate.add(Calendar.MONTH, 1);
                String request2 = getFormatDateString(currDate);
                NetRequestTools.sendCarUsageInfoCommand(mActivity, this, true, 1, CarUsageType.BYMONTH, request2);
                monthshow.setText(getFormatDateString(currDate));
                break;
            case R.id.previousMonth:
                ProgressManager.showProgress(mActivity, CommonTool.getRandomString());
                currDate.add(Calendar.MONTH, -1);
                String request = getFormatDateString(currDate);
                NetRequestTools.sendCarUsageInfoCommand(mActivity, this, true, 1, CarUsageType.BYMONTH, request);
                monthshow.setText(getFormatDateString(currDate));
                break;
        }
    }

    private void showDatePickDialog() {
        DatePickDialog dialog = new DatePickDialog(getActivity(), false, true);
        dialog.setIfShowDay(false);
        // The chosen Calendar object itself becomes currDate. The label uses a year/month text
        // form here, which setBudgetText replaces with yyyy-MM when the chart is next refreshed.
        dialog.setDateSetLisener(new DatePickDialog.DatePickOndismissListener() {
            @Override
            public void onDialogDismiss(Calendar calendar) {
                ProgressManager.showProgress(mActivity, CommonTool.getRandomString());
                currDate = calendar;
                SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM");
                String request = sFormat.format(calendar.getTime());
                NetRequestTools.sendCarUsageInfoCommand(mActivity, ChartOilFragment.this, true, 1, CarUsageType.BYMONTH, request);
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月");
				monthshow.setText(sDateFormat.format(calendar.getTime()));
            }
        });
        dialog.showDialog();
    }

}
