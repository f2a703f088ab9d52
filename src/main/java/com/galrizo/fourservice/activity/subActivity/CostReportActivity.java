/*
 * Shows car spending for one month or one year as twelve category rows, drawn either as a list of
 * coloured bars or as a circle chart, and lets the user step back and forward through periods.
 * queryMonthCost and queryYearCost send a request for the period in currMonthDate or currYearDate.
 * commonConectResult stores the parsed CarFeeBean in currMonthFeeBean or currYearFeeBean and then
 * calls initCurrentMode. initCurrentMode, which the two radio groups also trigger, picks the
 * flipper child and the period from VIEW_MODE and DATA_MODE. It then rebuilds the shared listBeans
 * through initItemListData and refreshes both the circle and the adapter.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.CarFeeBean;
import com.galrizo.fourservice.bean.CostColorItemBean;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.ResultObjectParser;
import com.galrizo.fourservice.view.CircleView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements IConnection so that NetRequestTools can hand replies back. Of those callbacks, only
 * commonConectResult(String, int) does any work here.
 */
public class CostReportActivity extends BaseActivity implements
		IConnection, View.OnClickListener {

	
	RadioGroup contentTypeRadioGroup;
	RadioGroup monthOrYearRadioGrup;
	ViewFlipper  contentTypeViewFlipper;
	
	ListView  itemDetailList;
	CircleView  cirview;
	TextView   tableTypeTv;
	TextView   totalCostTv;
	TextView   currDateTv;
	ImageButton   preButn;
	ImageButton    nextButn;
	
	/**
	 * VIEW_MODE starts at 1, which equals VIEW_MODE_SQUER, so the bar list shows first. DATA_MODE
	 * starts at 2, which equals MODE_MONTH, so the month is shown first. Only the radio listener
	 * changes them.
	 */
	private int VIEW_MODE = 1;
	private int DATA_MODE = 2;
	private final int  MODE_YEAR = 1;
	private final int  MODE_MONTH = 2;
	private final int  VIEW_MODE_SQUER = 1;
	private final int  VIEW_MODE_CIRCLE = 2;
	
	/**
	 * These stay null until a reply is parsed, and queryChangedDateCost sets them back to null
	 * when the period moves. initItemListData shows zeros for null.
	 */
	private CarFeeBean   currMonthFeeBean ;
	private CarFeeBean   currYearFeeBean ;
	/**
	 * Both start at the current time. The month date is moved to day 1 the first time the user
	 * steps through months.
	 */
	Date     currMonthDate  = new Date();
	Date     currYearDate  = new Date();
	double  MAX_ITEM_VALUE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost_report_layout);
		initViewContentID();
		// A month bean already held in SysModel is reused without a request. The year is always
		// queried.
		if(SysModel.feeMonthBean != null)
			currMonthFeeBean = SysModel.feeMonthBean;
		else
			queryMonthCost(new Date());
		queryYearCost(new Date());
		// listBeans is still empty at this point; initCurrentMode fills it below.
		cirview.setCircleValue(listBeans);
		// The adapter gets the same list object, so later clear and add calls in initItemListData
		// reach it once notifyDataSetChanged runs.
		mAdapter = new ItemListAdapter(listBeans);
		itemDetailList.setAdapter(mAdapter);
		initCurrentMode();
		
	}
	
	
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from adding a record: the shown period is asked again.
		queryMonthCost(currMonthDate);
		queryYearCost(currYearDate);
	}

	/**
	 * Redraws only from the stored beans and dates and never sends a request. It is called from
	 * onCreate, after each parsed reply and after each radio change. Calling it before mAdapter
	 * exists would fail on notifyDataSetChanged.
	 */
	public  void  initCurrentMode()
	{
		// The flipper child is found by view id and then by its index, so the layout must hold
		// both views inside content_type_view_flipper.
		if(VIEW_MODE == this.VIEW_MODE_CIRCLE)
			contentTypeViewFlipper.setDisplayedChild(contentTypeViewFlipper.indexOfChild(
					findViewById(R.id.cost_report_circle_view)));
		else
			contentTypeViewFlipper.setDisplayedChild(contentTypeViewFlipper.indexOfChild(
					findViewById(R.id.cost_report_list_view)));
		
		if(DATA_MODE == this.MODE_YEAR)
		{
			initItemListData(currYearFeeBean);
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy");
			tableTypeTv.setText("本年总支付");
			currDateTv.setText(sdf.format(this.currYearDate));
		}
		else
		{
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM");
			tableTypeTv.setText("本月总支付");
			currDateTv.setText(sdf.format(this.currMonthDate));
			initItemListData(currMonthFeeBean);
		}
		
		cirview.setCircleValue(listBeans);
		mAdapter.notifyDataSetChanged();
	}
	
	private void initViewContentID()
	{
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		findViewById(R.id.title_right_butn).setOnClickListener(this);
	    ((TextView)findViewById(R.id.title_center_tv)).setText("支出报表");
		contentTypeRadioGroup   = (RadioGroup) findViewById(R.id.cost_show_type_radio_grup);
		monthOrYearRadioGrup  = (RadioGroup) findViewById(R.id.chat_select_radiogroup);
		
		contentTypeViewFlipper = (ViewFlipper) findViewById(R.id.content_type_view_flipper);
		
		itemDetailList = (ListView) findViewById(R.id.cost_report_list_view);
		cirview = (CircleView) findViewById(R.id.circle_view);
		
		tableTypeTv = (TextView) findViewById(R.id.month_or_year_type_tv);
		totalCostTv = (TextView) findViewById(R.id.month_or_year_type_total_cost_tv);
		
		currDateTv = (TextView) findViewById(R.id.curr_date_tv);
		preButn = (ImageButton) findViewById(R.id.cost_prevoius_butn);
		nextButn = (ImageButton) findViewById(R.id.cost_next_butn);
		
		this.initViewFunction();
	}
	
	private  void  initViewFunction()
	{
		// One listener serves both groups and tells them apart by group id.
		OnCheckdChangListener radiuGListener = new OnCheckdChangListener();
		contentTypeRadioGroup.setOnCheckedChangeListener(radiuGListener);
		monthOrYearRadioGrup.setOnCheckedChangeListener(radiuGListener);
		
		preButn.setOnClickListener(this);
		nextButn.setOnClickListener(this);
 	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			this.finish();
			break;
		case R.id.cost_prevoius_butn:
			this.queryChangedDateCost(true);
			break;
		case R.id.cost_next_butn:
			this.queryChangedDateCost(false);
			break;
		case R.id.title_right_butn:
			startActivity(new Intent(this, AccountAddActivity.class));
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * If preButn is true, the shown period moves back one step; otherwise it moves forward one.
	 * The boolean parameter hides the ImageButton field of the same name inside this method.
	 */
	public void  queryChangedDateCost(boolean preButn)
	{
		Calendar  currCalendar = Calendar.getInstance();
		if(this.DATA_MODE == this.MODE_YEAR)
		{
			currCalendar.setTime(currYearDate);
			if(preButn)
				currCalendar.add(currCalendar.YEAR, -1);
			else
				currCalendar.add(currCalendar.YEAR, 1);
			currYearDate = currCalendar.getTime();
			currYearFeeBean = null;
			queryYearCost(currYearDate);
		}
		else
		{
			SimpleDateFormat   sdf = new SimpleDateFormat("yyyy-MM");
			
			try
			{
				// Formatting to "yyyy-MM" and parsing back gives midnight on the first day of that
				// month, so every step starts from day 1. If parsing fails, the trace is printed
				// and the old date is stepped as it is.
				currMonthDate = sdf.parse(sdf.format(currMonthDate));
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
			currCalendar.setTime(currMonthDate);
			if(preButn)
				currCalendar.add(currCalendar.MONTH, -1);
			else
				currCalendar.add(currCalendar.MONTH, 1);
			
			// The stored bean is cleared, so the screen is redrawn straight away with zeros. The new
			// period's figures replace them only when commonConectResult receives the reply and
			// calls initCurrentMode.
			currMonthDate = currCalendar.getTime();
			currMonthFeeBean = null;
			this.queryMonthCost( currMonthDate);
		}
		
		// These are the same redraw steps as initCurrentMode. They run at once with the bean just
		// set to null, so the new period's label appears together with zero values.
		if(VIEW_MODE == this.VIEW_MODE_CIRCLE)
			contentTypeViewFlipper.setDisplayedChild(contentTypeViewFlipper.indexOfChild(
					findViewById(R.id.cost_report_circle_view)));
		else
			contentTypeViewFlipper.setDisplayedChild(contentTypeViewFlipper.indexOfChild(
					findViewById(R.id.cost_report_list_view)));
		
		if(DATA_MODE == this.MODE_YEAR)
		{
			initItemListData(currYearFeeBean);
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy");
			tableTypeTv.setText("本年总支付");
			currDateTv.setText(sdf.format(this.currYearDate));
		}
		else
		{
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM");
			tableTypeTv.setText("本月总支付");
			currDateTv.setText(sdf.format(this.currMonthDate));
			initItemListData(currMonthFeeBean);
		}
		
		cirview.setCircleValue(listBeans);
		mAdapter.notifyDataSetChanged();
	}
	
	

	
	public void  setDownloadState(boolean  downLoading)
	{
		// Both queries show the bar, and each month or year reply hides it. When both requests are
		// pending, the first reply hides it.
		findViewById(R.id.title_progress_bar).setVisibility(downLoading ? View.VISIBLE : View.GONE);
	}
	
	ArrayList<CostColorItemBean>   listBeans = new ArrayList<CostColorItemBean>();
	/**
	 * The code at index i is sent for the list row at position i in ListItemClickListener. The
	 * twelve entries must stay in the same order as the twelve rows added in initItemListData.
	 */
	private final String  typeArr[] = new String[]{"001",
		"002",
		"003",
		"004",
		"006",
		"005",
		"007",
		"009",
		"010",
		"008",
		"011",
		"000"};
	
	public  void  initItemListData(CarFeeBean feeBean)
	{
		listBeans.clear();
		double  oil = 0;
		double wash = 0;
		double  park = 0;
		double maint = 0;
		double  illege  = 0;
		double repair = 0;
		double insura = 0;
		double  decor = 0;
		double cross = 0;
		double loan = 0;
		double  applic = 0;
		double other = 0;
		// With no bean, total stays 1 so every share works out as 0 / 1 = 0%.
		double total = 1;
		if(feeBean != null)
		{
			 oil = feeBean.oilFee;
			 wash = feeBean.washFee;
			 park = feeBean.parkFee;
			 maint = feeBean.maintainFee;
			 illege = feeBean.illegalFee;
			 repair = feeBean .repairFee;
			 insura = feeBean.insuranceFee;
			 decor = feeBean.decorateFee;
			 cross = feeBean.crossFee;
			 loan = feeBean.loanFee;
			 applic = feeBean.applianceFee;
			 other = feeBean.otherFee;
			 total = feeBean.totalFee;
		}
		// The conditional mixes an int with a double, so the int is widened and a null bean
		// displays "0.0元".
		totalCostTv.setText((feeBean == null ? 0 : feeBean.totalFee) + "元");
		
		 // The order of these adds sets each row's position, and so the typeArr code and the
		 // CostDetailActivity.POSTION extra it gets.
		 CostColorItemBean  listItem = new CostColorItemBean(R.drawable.ic_1_oil, "加油",
         getPercentString(oil / total), Color.rgb(211, 215, 187), oil);
		listBeans.add(listItem);
		
		 listItem = new CostColorItemBean(R.drawable.ic_2_wash, "洗车",
		         getPercentString(wash / total), Color.rgb(170, 213, 211), wash);
				listBeans.add(listItem);
		
				 listItem = new CostColorItemBean(R.drawable.ic_3_parking, "停车",
				         getPercentString(park / total), Color.rgb(249, 182, 174), park);
						listBeans.add(listItem);
		
						 listItem = new CostColorItemBean(R.drawable.ic_4_maint, "保养",
						         getPercentString(maint / total), Color.rgb(167, 197, 223), maint);
								listBeans.add(listItem);
		
								 listItem = new CostColorItemBean(R.drawable.ic_5_repair, "维修",
								         getPercentString(repair / total), Color.rgb(173, 169, 211), repair);
										listBeans.add(listItem);
		
										 listItem = new CostColorItemBean(R.drawable.ic_6_illgal, "违章",
										         getPercentString(illege / total), Color.rgb(224, 179, 197), illege);
												listBeans.add(listItem);
		
												 listItem = new CostColorItemBean(R.drawable.ic_7_, "车险",
												         getPercentString(insura / total), Color.rgb(150, 205, 202), insura);
														listBeans.add(listItem);
		
														 listItem = new CostColorItemBean(R.drawable.ic_8_road, "过路",
														         getPercentString(cross / total), Color.rgb(249, 181, 189), cross);
																listBeans.add(listItem);
		
																 listItem = new CostColorItemBean(R.drawable.ic_9_bank, "车贷",
																         getPercentString(loan / total), Color.rgb(203, 178, 191), loan);
																		listBeans.add(listItem);
		
																		 listItem = new CostColorItemBean(R.drawable.ic_10_dec, "装饰",
																		         getPercentString(decor / total), Color.rgb(202, 222, 158), decor);
																				listBeans.add(listItem);
		
																				 listItem = new CostColorItemBean(R.drawable.ic_11_cuto, "用品",
																				         getPercentString(applic / total), Color.rgb(142, 209, 228), applic);
																						listBeans.add(listItem);
		
																						 listItem = new CostColorItemBean(R.drawable.ic_12_other, "其它",
																						         getPercentString(other / total), Color.rgb(155, 191, 209), other);
																								listBeans.add(listItem);
																								
																								// Each period starts MAX_ITEM_VALUE again at 1, so bar widths are
																								// relative to the largest single item of the period shown.
																								// Values below 1 never make a full bar.
																								MAX_ITEM_VALUE = 1;
																								// Example: values 250, 100 and 0 give MAX_ITEM_VALUE
																								// 250. getView then sets bar weights of 1.0, 0.4 and
																								// 0.
																								for(CostColorItemBean  bean : listBeans)
																								{
																									if(bean.itemValue > this.MAX_ITEM_VALUE)
																									{
																										MAX_ITEM_VALUE = bean.itemValue;
																									}
																								}    
	}
	
	public String getPercentString(Double  value)
	{
		// The share is turned into a percentage with two decimals. Example: 0.25 × 10000 = 2500,
		// rounded to 2500, divided by 100.00 gives 25.0, so "25.0%". For 1/3: 3333.33 rounds to
		// 3333, which gives "33.33%".
		return Math.round(value * 100 * 100) / 100.00 + "%";
	}
	
	
	/**
	 * Sends the month as "yyyy-MM" with the year left null, under request code -114.
	 * commonConectResult switches on that code.
	 */
	public void queryMonthCost(Date  queryDate) {
		SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM");
		NetRequestTools.queryCarCost(SysModel.USERINFO
				.getUser().getCustomerId() + "", sdf.format(queryDate), null, null,
				null,
				-114, this, this, true);
		setDownloadState(true);
	}

	/**
	 * Sends the year as "yyyy" with the month left null, under request code -115.
	 */
	public void queryYearCost(Date  yearDate) {
		SimpleDateFormat  sdf = new SimpleDateFormat("yyyy");
		NetRequestTools.queryCarCost(SysModel.USERINFO
				.getUser().getCustomerId() + "", null, sdf.format(yearDate), null, null,
				-115, this, this, true);
		setDownloadState(true);
	}
	
	
	public void commonConectResult(String result, int connectType) {
		switch (connectType) {
		// Month reply. A failed flag or a null parse keeps the previous currMonthFeeBean and
		// leaves the screen as it is.
		case -114:
			setDownloadState(false);
			System.out.println(result);
			if (ResultObjectParser.ifFlagRight(result)) {
				CarFeeBean   monthFeeBean = ResultObjectParser.parseCostQueryValue(result);
				if (monthFeeBean != null) 
				{
					currMonthFeeBean = monthFeeBean;
					// This redraws whatever DATA_MODE is active, so a month reply also redraws the
					// screen while the year is shown.
					initCurrentMode();
				}
			}
			else
			{
				FlurryAgent.logEvent("用车记账查询失败,result:" + result);
				Log.e("seg", "月费用查询失败");
				
			}
			break;
			
		// Year reply, handled the same way as the month reply but stored in currYearFeeBean.
		case -115:
			setDownloadState(false);
			System.out.println(result);
			if (ResultObjectParser.ifFlagRight(result)) {
				CarFeeBean  yearFeeBean = ResultObjectParser.parseCostQueryValue(result);
				if (yearFeeBean != null) {

					currYearFeeBean = yearFeeBean;
					initCurrentMode();
				}
			} 
			else
			{
				FlurryAgent.logEvent("用车记账年费用查询失败,result:" + result);
				Log.e("seg", "年费用查询失败");
			}
			break;
			
		// The parsed bean is not stored. It only decides whether the screen is redrawn from the
		// stored month and year beans. This branch leaves the progress bar as it is.
		case -113:
			System.out.println(result);
			if (ResultObjectParser.ifFlagRight(result)) {
				CarFeeBean  dayFeeBean = ResultObjectParser.parseCostQueryValue(result);
				if (dayFeeBean != null) {
					initCurrentMode();
					}
				}	
			else
			{
				FlurryAgent.logEvent("用车记账天查询失败,result:" + result);
				Log.e("seg", "天费用查询失败");
			}
			
			break;
			
		default:
			break;
		}
	}

	/**
	 * Holds the row position given when the row was bound, and uses it to pick the fee code and
	 * the extras.
	 */
	class ListItemClickListener  implements  View.OnClickListener
	{
         int  position;
         
         public  ListItemClickListener(int  position)
         {
        	 this.position = position;
         }
		public void onClick(View v) {
			String  feeType =  typeArr[position];
			String  queryYear = null, queryMonth = null;
			// Exactly one of queryYear and queryMonth is set, according to DATA_MODE at the moment
			// of the click. The other is passed as null.
			if(DATA_MODE == CostReportActivity.this.MODE_YEAR)
			{
		
				SimpleDateFormat  sdf = new SimpleDateFormat("yyyy");
				queryYear = sdf.format(currYearDate);
			}
			else
			{
			
				SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM");
			
				queryMonth =  sdf.format(currMonthDate);
			}
			
			Intent  intent = new Intent(CostReportActivity.this, CostDetailActivity.class);
			intent.putExtra(CostDetailActivity.FEE_TYPE, feeType);
			intent.putExtra(CostDetailActivity.QUERY_MONTH, queryMonth);
			intent.putExtra(CostDetailActivity.QUERY_YEAR, queryYear);
			intent.putExtra(CostDetailActivity.POSTION,  position);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Reads from the list object it was given. This field hides the activity's listBeans, but in
	 * onCreate both names point to the same list.
	 */
	class ItemListAdapter extends BaseAdapter
	{

		ArrayList<CostColorItemBean>   listBeans;
		public ItemListAdapter(ArrayList<CostColorItemBean>  listBeans)
		{
			this.listBeans = listBeans;
		}
		
		public int getCount() {
			return listBeans.size();
		}

		public Object getItem(int position) {
			return listBeans.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are. Every child view is set again below, so no old
			// values remain.
			if(convertView == null)
				convertView = LayoutInflater.from(CostReportActivity.this)
					.inflate(R.layout.cost_report_detail_item_layout, null);
			
              TextView  itemTypeTV = (TextView) convertView.findViewById(R.id.item_type_tv);
              ImageView   itemIcoImg = (ImageView) convertView.findViewById(R.id.item_ico_img);
              TextView   itemValueTV = (TextView) convertView.findViewById(R.id.item_cost_value);
              
              TextView    itemPortationTV = (TextView) convertView.findViewById(R.id.item_value_proportion);
              CostColorItemBean  itemBean = listBeans.get(position);
              // The row's bar weight is its value divided by the period's largest value, giving
              // 1.0 for the largest row. Because MAX_ITEM_VALUE is at least 1, the division never
              // uses zero.
              float  portial = (float) (itemBean.itemValue / MAX_ITEM_VALUE) ;
              itemTypeTV.setText( itemBean.typeString + "  (元)   ：");
              itemIcoImg.setImageResource(itemBean.icoResId);
              // The double is shown as it is, so 250 appears as "250.0".
              itemValueTV.setText("" + itemBean.itemValue);
              itemPortationTV.setText(itemBean.percentString);
              
              View colorView = convertView.findViewById(R.id.item_color_view);
              colorView.setBackgroundColor(itemBean.bgColor);
              LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) colorView.getLayoutParams();
              params.weight = portial;
              colorView.setLayoutParams(params);
              
              // A new listener is set on each bind, so a recycled row opens the position it shows
              // now.
              convertView.setOnClickListener(new   ListItemClickListener(position));
			return convertView;
		}
		
	}
	
	ItemListAdapter   mAdapter;
	
	
	
	
	class OnCheckdChangListener  implements RadioGroup.OnCheckedChangeListener
	{

		
		/**
		 * Only the mode field of the group that changed is updated. Other checked ids leave both
		 * modes unchanged.
		 */
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			
			switch (group.getId()) {
			case R.id.chat_select_radiogroup:
				switch (checkedId)
				{
				case R.id.chat_month_page:
					DATA_MODE = CostReportActivity.this.MODE_MONTH;
					break;
				case R.id.chat_year_page:
					DATA_MODE = CostReportActivity.this.MODE_YEAR;
					break;
				default:
					break;
				}
				
				break;
				
				case R.id.cost_show_type_radio_grup:
					
					switch (checkedId) {
					case R.id.type_square:
						VIEW_MODE = CostReportActivity.this.VIEW_MODE_SQUER;
						break;
					case R.id.type_circle:
						
						VIEW_MODE = CostReportActivity.this.VIEW_MODE_CIRCLE;
						break;

					default:
						break;
					}
					
					
					break;

			default:
				break;
			}
			
			// Every change redraws from stored data without a new request. Switching to the year
			// relies on the year query that onCreate sent.
			initCurrentMode();
		}
		
	}

	/**
	 * These IConnection callbacks are not used by this screen. Each one returns 0 and does
	 * nothing.
	 */
	public int loginResultArrive(String resultString, Object reterObject) {
		return 0;
	}

	public int commonConectResult(String resultString) {
		return 0;
	}

	public int thirdpartyConectResult(String resultString) {
		return 0;
	}

	public int containFileUploadConectResult(String resultString) {
		return 0;
	}

	public int getCarHistroyResultArrive(String result, int connectType) {
		return 0;
	}

	public int sendCarCommadeResultArrive(String result) {
		return 0;
	}

	public int getCarHistroyStepResultArrive(String result, Car vehicle) {
		return 0;
	}

}
