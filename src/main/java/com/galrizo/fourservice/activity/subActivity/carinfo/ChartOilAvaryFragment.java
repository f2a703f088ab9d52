/*
 * Shows one month of fuel use as a bar chart of litres per 100 km, one bar per returned detail
 * row, together with the month's average. On creation it requests the current month and draws a
 * placeholder chart. When the usage result arrives, getCarUsageInfoListResultArrive calls
 * refreshContentView, which redraws the chart through getChartView (dataset, renderer, axis
 * settings) and then updates the text through setBudgetText. currDate holds the shown month and is
 * shared by the next/previous buttons, the month picker and the response handler, which resets it
 * from the response's begin month. buildBarDataset must run before the axis and text are set,
 * because it fills maxYValue and averValue, which they read.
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

public class ChartOilAvaryFragment extends Fragment implements IBgConnection,View.OnClickListener{
	Activity mActivity;
	
	protected View view;
	
	TextView  leftShowValue;
	TextView rightShowValue;
	TextView monthshow;
	/**
	 * The month being shown or requested; the arrow buttons change it in place, the picker
	 * replaces the object, and a response can overwrite it.
	 */
	public Calendar currDate;
	LinearLayout monthbudgtview;
	GraphicalView mChartView;
	double[] y_oil_line_AxisData;
	/**
	 * Running totals over one month's rows, reset on every dataset build; averValue is derived
	 * from them.
	 */
	double countOilValue=0;
	double averValue;
	double countMillegeValue=0;
	/**
	 * Top of the y axis, raised while bars are added; it is never lowered below 1 above the
	 * tallest bar.
	 */
	double maxYValue =0;
	XYSeries  milageSeries;
	@Override  
	 public void onAttach(Activity activity) {    
	     super.onAttach(activity);   
	     mActivity = activity;
	     
	 }  
	  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // The request goes out for the current month while the placeholder chart below stays
		 // visible until the result arrives.
		 currDate = Calendar.getInstance(Locale.CHINA);
		  String request=getFormatDateString(currDate);
		  NetRequestTools.sendCarUsageInfoCommand(mActivity, this, true, 1, CarUsageType.BYMONTH, request);
		  
		  
		  view=LayoutInflater.from(mActivity).inflate(R.layout.chat_month_budget_layout_, null);
			
			TextView title=(TextView) view.findViewById(R.id.chart_title);
			title.setText("月百公里油耗统计柱形图");
			TextView legendtext=(TextView) view.findViewById(R.id.legend_tv);
			legendtext.setText("百公里油耗(升)/日期(天)");
			
			
			View nextMonth=view.findViewById(R.id.nextMonth);
			nextMonth.setOnClickListener(this);
			View  previousMonth=view.findViewById(R.id.previousMonth);
			previousMonth.setOnClickListener(this);
			leftShowValue=(TextView) view.findViewById(R.id.value_show_1);
			rightShowValue=(TextView) view.findViewById(R.id.value_show_2);

			
			monthbudgtview=(LinearLayout) view.findViewById(R.id.monthchart);
			
			monthshow=(TextView) view.findViewById(R.id.dateshow);
			monthshow.setOnClickListener(this);
			
			
				
			// With null this draws 30 zero bars on a 0–8 y axis and shows an average of 0.
			refreshContentView(null);
			
			return view;
		  
		}
	  
		  /**
		   * 将月份格式化为 yyyy-MM
		   */
		public  String getFormatDateString(Calendar calendar){
			SimpleDateFormat sdFormat=new SimpleDateFormat("yyyy-MM");
			return sdFormat.format(calendar.getTime());
		}
		
		/*设置平均油耗和月份显示*/
		public void setBudgetText(){ 
			// Rounds to two decimals through text with US symbols so the separator is '.', which
			// Double.valueOf can parse; e.g. 7.456 becomes "7.46" and then 7.46, while 7.40 is
			// shown as 7.4 and 0 as 0.0.
			double ave=Double.valueOf(new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US)).format(averValue));
			leftShowValue.setText("平均百公里油耗:"+ave+"L");
			// Only the average is shown; the second value slot is hidden.
			rightShowValue.setVisibility(View.GONE);
			monthshow.setText(getFormatDateString(currDate));
		}
		
		
		
		  public void refreshContentView( CarUsageInfoResponse temp){

				List<CarUsageInfoDetail> details;

				// A null response falls back to an empty list, which buildBarDataset turns into
				// the placeholder bars.
				if(temp == null){
					details = new ArrayList<CarUsageInfoDetail>();
				}else{
					//根据返回报文刷新显示信息
					details = temp.getData();
					
					//根据返回信息设置当前显示的月份
					if(temp.getBegin() != null){
						try {
							
							// Only year and month are parsed, so currDate ends on day 1 of that
							// month; if parsing fails the stack trace is printed and currDate is
							// left unchanged.
							SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM");
							
							Date date = sFormat.parse(temp.getBegin());
							if(date != null){
								// Moves the shared month to the one the server answered for, so
								// the label and later arrow steps follow it.
								currDate.setTime(date);
							}
							
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
				// Must come before setBudgetText, because building the dataset is what computes
				// averValue.
				refreshAndAddChartView(details);
				setBudgetText();
			} 
	      
	      /**添加柱形图*/
	     public  void refreshAndAddChartView(List<CarUsageInfoDetail> details){
	    	 try {
	    		 // Clears the old chart so the container only ever holds the latest one.
	    		 monthbudgtview.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
			mChartView=getChartView(details);
			mChartView.setBackgroundColor(0x00000000);
			mChartView.setPadding(0, 0, 0, 0);
			int h=PhoneInfoTool.getScreenHeight(mActivity);
			if (h>=480) {
				int h2=(int)(h*0.6);
			}
			// Screens taller than 900 px centre the chart; smaller ones pin it to the top.
			if (PhoneInfoTool.getScreenHeight(mActivity)>900) {
				monthbudgtview.setGravity(Gravity.CENTER);
			}else {
				monthbudgtview.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
				
			}
			monthbudgtview.addView(mChartView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
			//使本视图无效
			monthbudgtview.invalidate();
		}

		
		
		/**
		 *创建表
		 */
		public  GraphicalView getChartView( List<CarUsageInfoDetail> details ){
			
			
			String titles="油耗";
			int lineColor;
			// Reset so a previous month's peak does not stretch this month's axis.
			maxYValue=0;
			XYMultipleSeriesDataset barDataset = buildBarDataset(titles, details);
			lineColor=Color.rgb(0x48, 0xc3, 0x7d);
			
			XYMultipleSeriesRenderer barRenderer = buildBarRenderer(lineColor);
			// One x slot per detail row, e.g. 31 rows span 0 to 32; an empty list uses the 30
			// placeholder bars.
			int maxLen = 30;
			if(details.isEmpty()){
				maxLen = 30;
			}else{
				maxLen = details.size();
			}

			// The y axis always starts at 0 and ends at the maxYValue found while building the
			// dataset.
			setChartSettings(barRenderer, 0.0d, maxLen + 1, 0, maxYValue, Color.GRAY,Color.GRAY);
			barRenderer.setXLabels(maxLen);
			barRenderer.setYLabels(5);
			
			
			return ChartFactory.getBarChartView(mActivity, barDataset, barRenderer, BarChart.Type.DEFAULT);
			
		
		}
		
		
	  /**
	   * 表基本信息
	   */
		protected  void  setChartSettings(XYMultipleSeriesRenderer renderer, double xMin, double xMax,
			double yMin, double yMax, int axesColor, int labelsColor) {
		// Zero limits together with disabled pan and zoom keep the chart fixed.
		renderer.setPanLimits(new double[] { 0, 0, 0, 0 });// 设置滚动极限
		renderer.setZoomLimits(new double[] { 0, 0, 0, 0 });// 设置缩放极限
		renderer.setClickEnabled(false);//设置单击操作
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
		CommonTool.dip2px(mActivity, 5);
		
		// 图表四边的空白区，顺序为 上，左，下，右
		renderer.setMargins(new int[] { marginValue, marginValue, 0, marginValue});
		
		renderer.setBarSpacing(0.2);
		
		//设置图例是否在使用时都能显示完全
		renderer.setFitLegend(true);

		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.CENTER);
		
		renderer.setApplyBackgroundColor(true);
		
		renderer.setBackgroundColor(Color.TRANSPARENT);
		// Only the area around the plot is painted white; the plot itself stays transparent.
		renderer.setMarginsColor(Color.WHITE);

	}
		   
		/**
		 *设置业务数据
		 */
		protected  XYMultipleSeriesDataset buildBarDataset(String titles, List<CarUsageInfoDetail>details) {
			
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			

				CategorySeries series = new CategorySeries(
						titles);
				countOilValue=0;
				countMillegeValue=0;
				averValue=0;
				
				double currValue;

				// Empty data gives 30 zero bars and a fixed axis top of 8 so the grid still has a
				// scale; the average stays 0.
				if(details.isEmpty()){
					for (int k = 0; k < 30; k++) {
						
						series.add(0);
						maxYValue=8f;
					}
				}else{
					int seriesLength = details.size();
					for(int k = 0; k < seriesLength; k ++){
						double oilValue=details.get(k).getOil();
						double millgeValue=details.get(k).getMile();
						// A day without mileage is drawn as 0, which avoids dividing by zero.
						if (millgeValue==0) {
							currValue = 0;
						}else{
							// Litres per 100 km, e.g. 6 L over 80 km gives 6*100/80 = 7.5.
							currValue=oilValue*100/millgeValue;	
						}
						series.add(currValue);
						// Keeps the axis 1 unit above the tallest bar; a 7.5 bar raises it to 8.5.
						maxYValue = (maxYValue<(currValue+1))?(currValue+1):maxYValue;
						// Oil is summed even for rows with zero mileage, so it still counts in the
						// average.
						countOilValue += oilValue;
						countMillegeValue += millgeValue;
						
					}
				}
				// The average is weighted by distance, not the mean of the bars: 6 L/80 km and 4
				// L/120 km give 10/200*100 = 5.0, while the bars are 7.5 and about 3.33.
				if(countMillegeValue != 0){
					averValue = (double)countOilValue/(double)countMillegeValue*100;
				}
				
				// The category values become the single plotted series, so the renderer needs
				// exactly one series renderer.
				dataset.addSeries(series.toXYSeries());
			
			return dataset;
		}

		/**
		 *设置数据的显示方式
		 * @param color
		 * @return
		 */
		protected  XYMultipleSeriesRenderer buildBarRenderer(int color) {
			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
				
			
			// Text sizes are given in dp and converted to pixels for the device.
			renderer.setAxisTitleTextSize(CommonTool.dip2px(mActivity, 12));
			renderer.setChartTitleTextSize(CommonTool.dip2px(mActivity, 12));
			renderer.setLabelsTextSize(CommonTool.dip2px(mActivity, 12));
			renderer.setLegendTextSize(CommonTool.dip2px(mActivity, 12));
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();

			
			r.setColor(color);
			// Values are not printed on the bars.
			r.setDisplayChartValues(false);
			r.setChartValuesTextSize(CommonTool.px2dip(mActivity, 12));
			renderer.addSeriesRenderer(r);
			
			return renderer;
		}
		
		
	//实现接口
	@Override
	public int geVehicleInfoResultArrive(String result, Object requestObject,
			boolean isneedtowait) {
		// Only the car-usage callback is handled here; the other IBgConnection callbacks do
		// nothing and return 0.
		return 0;
	}

	
	@Override
	public int getLastGpsinfoResultArrive(String result,
			Object requestObject, boolean isneedtowait) {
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
	
	/**
	 *查询统计信息列表
	 */
	@Override
	public int getCarUsageInfoListResultArrive(String result,Object requestObject, boolean isneedtowait) {
		// Closes the progress indicator opened by month navigation.
		ProgressManager.closeProgress();

		boolean noData=true;
		HashMap<Integer, CarUsageInfoResponse> response = NetRequestTools.parseCarUsageListInfo(result);

		// The parsed response is read from key 0; a missing key, an empty data list or a failed
		// redraw all fall through to the no-data path.
		if(response.containsKey(0)){
			CarUsageInfoResponse temp = response.get(0);
			if (temp.getData().size()>0) {
				try {
					refreshContentView(temp);
					noData=false;
				} catch (Exception e) {
					e.printStackTrace();
				}
								
			}
		}
		
		if (noData) {
			// The request object is read as JSON with a "time" field; if it is missing, the toast
			// shows an empty month.
			JSONObject tt =(JSONObject) requestObject;
			String time = "";
			try {
				time = tt.getString("time");
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			ToastManager.showToastInLong(mActivity, "没有找到" + time + "数据");
			// Redraws the placeholder; currDate keeps the requested month, and setBudgetText
			// writes it to the label.
			refreshContentView(null);

		}
		return 0;
	}
	
	
	@Override
	public int getMaintanRuleResultArrive(String result,
			Object requestObject, boolean isneedtowait) {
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
		case R.id.nextMonth:
			ProgressManager.showProgress(mActivity, CommonTool.getRandomString());
			// Calendar.add carries across years, so December plus one month becomes January of the
			// next year.
			currDate.add(Calendar.MONTH, 1);
			String request =getFormatDateString(currDate);
			NetRequestTools.sendCarUsageInfoCommand(mActivity, this, true, 1, CarUsageType.BYMONTH, request);
			// The label changes at once, before the response arrives.
			monthshow.setText(getFormatDateString(currDate));
			
			break;
		case R.id.previousMonth:
			ProgressManager.showProgress(mActivity, CommonTool.getRandomString());
			currDate.add(Calendar.MONTH, -1);
			String request2 =getFormatDateString(currDate);
			NetRequestTools.sendCarUsageInfoCommand(mActivity, this, true, 1, CarUsageType.BYMONTH, request2);
			
			monthshow.setText(getFormatDateString(currDate));
			
			break;
		case R.id.dateshow:
			showDatePickDialog();
			break;

		default:
			break;
		}
		
	}
	private void showDatePickDialog(){
		// The picker hides the day field, so only year and month are chosen.
		DatePickDialog dialog=new DatePickDialog(getActivity(),false,true);
		dialog.setIfShowDay(false);
		dialog.setDateSetLisener(new DatePickDialog.DatePickOndismissListener() {
			
			@Override
			public void onDialogDismiss(Calendar calendar) {
		    	ProgressManager.showProgress(mActivity, CommonTool.getRandomString());
		    	// The dialog's calendar object itself becomes currDate, so later arrow steps
		    	// change that same object.
		    	currDate=calendar;
		    	SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM");
		    	String request =sFormat.format(calendar.getTime());
		    	NetRequestTools.sendCarUsageInfoCommand(mActivity, ChartOilAvaryFragment.this, true, 1, CarUsageType.BYMONTH, request);
		    	
		    	// Here the label reads year 年 month 月, but once the response arrives setBudgetText
		    	// rewrites it as yyyy-MM.
		    	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy"+"年"+"MM"+"月");
		    	String showd=sDateFormat.format(calendar.getTime());
		    	monthshow.setText(showd);
			}
		});
		dialog.showDialog();
		
	}
}
