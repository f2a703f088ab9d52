/*
 * Builds a compound view of year, month, day and hour WheelView columns from one inflated layout,
 * and getCurrentPick turns their positions into a Calendar. Every constructor runs
 * initMyDatePicker, which places the wheels at the current moment and attaches change listeners.
 * Year and month changes rebuild the day wheel with 28 to 31 entries. Every change then goes
 * through checkDateChange, which pulls the wheels back to today when doLimit is on and then
 * reports the pick to the OnDateTimeSetListener. The curr_* fields are scratch values that are
 * rewritten on each read of the wheels.
 */
package com.galrizo.fourservice.view.datepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.tools.CommonTool;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/***
 * 日期显示器
 */ 
public class MyDateTimePicker extends RelativeLayout implements DialogInterface.OnClickListener {
 
	WheelView wv_year;
	WheelView wv_month;
	WheelView wv_day;
	WheelView wv_hours;

	/**
	 * The year wheel index equals year minus START_YEAR, so both bounds must stay in step with the
	 * year adapter.
	 */
	private int START_YEAR = 2000, END_YEAR = Calendar.getInstance().get(Calendar.YEAR);
	private int curr_year;
	private int curr_month;
	private int curr_day;
	private int curr_hour;

	/**
	 * This holds the construction moment and is used only to seed the initial wheel positions.
	 */
	private Calendar mCalendar;
	private OnDateTimeSetListener mCallBack;
	private boolean showDayAndHour;//是否展示小时和分钟
	/**
	 * Month numbers are stored as 1-based strings and matched with String.valueOf(index + 1).
	 * February is in neither list, so it falls through to the leap-year test.
	 */
	List<String> list_big;// 大月份
	List<String> list_little;// 小月份
	String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	String[] months_little = { "4", "6", "9", "11" };
	
	private boolean doLimit;//是否要限制到当前日期
	/**
	 * This relies on wv_year already existing, which every constructor guarantees. It rebuilds the
	 * year range to end at this year, or at next year when unlimited, and it leaves the current
	 * item index unchanged.
	 */
	public void setifLimitDate(boolean doLimit){
		this.doLimit=doLimit;	
		if(!doLimit){
			END_YEAR = Calendar.getInstance().get(Calendar.YEAR)+1;	
			
		}else{
			END_YEAR = Calendar.getInstance().get(Calendar.YEAR);	
		}
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
	}
	
	
	/**
	 * Hiding the day wheel does not change getCurrentPick, which still reads its position.
	 */
	public void setIfShowDay(boolean ifShowDay){
		if(ifShowDay){
			wv_day.setVisibility(View.VISIBLE);
		}else {
			wv_day.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 改变展示类型，看是否展示小时和分钟
	 * @param showDayAndHour
	 */
	public void setifShowHourAndMinute(boolean showDayAndHour){
		// The flag also decides whether getCurrentPick applies the hour wheel.
		this.showDayAndHour=showDayAndHour;
		if(!showDayAndHour){
			wv_hours.setVisibility(View.GONE);

		}else{
			wv_hours.setVisibility(View.VISIBLE);

		}
	}

	/***
	 * @param context
	 */
	public MyDateTimePicker(Context context) {
		super(context);

		initMyDatePicker(context);

	}

	/**
	 * @param context
	 * @param attrSet
	 */
	public MyDateTimePicker(Context context, AttributeSet attrSet) {
		super(context, attrSet);

		initMyDatePicker(context);

	}

	/**
	 * @param context
	 * @param callBack
	 */
	public MyDateTimePicker(Context context, OnDateTimeSetListener callBack) {
		this(context);
		setDateSetListener(callBack);
	}

	
	public void setDateSetListener(OnDateTimeSetListener callBack){
		mCallBack = callBack;
	}
	

	/**
	 * @param context
	 * @param START_YEAR
	 * @param END_YEAR
	 */
	public MyDateTimePicker(Context context, int START_YEAR, int END_YEAR) {
		// this(context) first builds the wheels with the default range, so the year adapter and
		// position are replaced here. For example, START_YEAR 1990 and a current year of 2024 give
		// item 34.
		this(context);
		this.START_YEAR = START_YEAR;
		this.END_YEAR = END_YEAR;
		wv_year.setAdapter(new NumericWheelAdapter(this.START_YEAR, this.END_YEAR));
		wv_year.setCurrentItem(mCalendar.get(Calendar.YEAR) - this.START_YEAR);
	}

	public void initMyDatePicker(Context context) {

		mCalendar = Calendar.getInstance();
		
		int year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so it is directly the index into the month wheel, which
		// displays 1 to 12.
		int month = mCalendar.get(Calendar.MONTH);// 不需要加1
		
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int hour=mCalendar.get(Calendar.HOUR_OF_DAY);
		mCalendar.get(Calendar.MINUTE);
		
		//设置日期列表
		list_big = Arrays.asList(months_big);
		list_little = Arrays.asList(months_little);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View rootVie = layoutInflater.inflate(R.layout.date_picker_layout,
				null);
		int datePickTextSize = CommonTool.dip2px(context, 13);

		// 添加"年"
		wv_year = (WheelView) rootVie.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				START_YEAR, END_YEAR);
		wv_year.setAdapter(numericWheelAdapter1);
		wv_year.setCyclic(true);// 是否可循环滑动
		wv_year.setLabel("年");// 添加文字
		// For example, with START_YEAR 2000 the year 2024 is item 24.
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

		// 添加"月"
		wv_month = (WheelView) rootVie.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1,
				12);
		wv_month.setAdapter(numericWheelAdapter2);
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		// 添加"日"
		wv_day = (WheelView) rootVie.findViewById(R.id.day);
		wv_day.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// Day values start at 1, so the index is day minus 1.
		wv_day.setCurrentItem(day - 1);

		// 添加"时"
		wv_hours = (WheelView) rootVie.findViewById(R.id.hour);
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(0,
				23);
		wv_hours.setAdapter(numericWheelAdapter3);
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(hour);
		wv_hours.setLabel("时");

		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The new year comes from the wheel index, while the month is read from the month
				// wheel's current item.
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
				// Clamping runs after the day adapter is replaced, so it sees the new day range.
				checkDateChange();
				
			}
		};
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					// The year is recomputed from the year wheel index, so a February pick follows
					// the currently shown year.
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
				
				checkDateChange();
			}

		};
		
		OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				checkDateChange();
			}

		};
		
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		
		wv_day.addChangingListener(wheelListener_day);
		// The hour wheel shares the day listener, so hour changes also go through clamping and the
		// callback.
		wv_hours.addChangingListener(wheelListener_day);
		
		// 根据屏幕密度来指定选择器字体的大小
		wv_day.TEXT_SIZE = datePickTextSize;
		wv_hours.TEXT_SIZE = datePickTextSize;
		wv_month.TEXT_SIZE = datePickTextSize;
		wv_year.TEXT_SIZE = datePickTextSize;

		this.addView(rootVie);
	}
	
	//日期的改变及处理方法
	private void checkDateChange() {
		// Clamping compares against the moment this runs, not the construction time.
		Calendar currCalendar = Calendar.getInstance();
		currCalendar.get(Calendar.DATE);
		
		Calendar seletedCalendar = getCurrentPick();
		seletedCalendar.get(Calendar.DATE);
		// The checks cascade from year to month to day, and the pick is re-read after each
		// correction so the next check sees the fixed value. Example: if today is day 10 of month
		// index 4 and day 15 of that month is picked, only the last check fires and the day wheel
		// moves to item 9.
		if(doLimit&&seletedCalendar.get(Calendar.YEAR)>currCalendar.get(Calendar.YEAR)){
			wv_year.setCurrentItem(currCalendar.get(Calendar.YEAR)-START_YEAR);	
			seletedCalendar=getCurrentPick();
		}
		
		if(doLimit&&seletedCalendar.get(Calendar.YEAR)==currCalendar.get(Calendar.YEAR)
				&&seletedCalendar.get(Calendar.MONTH)>currCalendar.get(Calendar.MONTH)){
			wv_month.setCurrentItem(currCalendar.get(Calendar.MONTH));
			seletedCalendar=getCurrentPick();
		}		
		if(doLimit&&seletedCalendar.get(Calendar.YEAR)==currCalendar.get(Calendar.YEAR)
				&&seletedCalendar.get(Calendar.MONTH)==currCalendar.get(Calendar.MONTH)&&
				seletedCalendar.get(Calendar.DAY_OF_MONTH)>currCalendar.get(Calendar.DAY_OF_MONTH)){
			wv_day.setCurrentItem(currCalendar.get(Calendar.DAY_OF_MONTH)-1);
		}
		
		// The callback fires only after clamping, so the listener gets the corrected pick.
		if (mCallBack != null) {
			mCallBack.onDateTimeSet(getCurrentPick());
			System.out.println(""+getCurrentPickYearOMonthODay(1)+getCurrentPickYearOMonthODay(2)+getCurrentPickYearOMonthODay(3));
		}
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		// getCurrentPick, called below, rewrites these fields and leaves curr_month 0-based.
		curr_year = wv_year.getCurrentItem() + START_YEAR;
		curr_month = wv_month.getCurrentItem() + 1;
		curr_day = wv_day.getCurrentItem() + 1;
		curr_hour=wv_hours.getCurrentItem();

		if (mCallBack != null) {
			mCallBack.onDateTimeSet(getCurrentPick());
		}
	}

	/**
	 * 获得设置的日期
	 * 
	 * @return
	 */
	public Calendar getCurrentPick() {

		// The result starts from a fresh Calendar.getInstance. In the date-only branch the hour,
		// minute and second keep their current-time values; in the hour branch the minute is set
		// to 0 and the seconds keep the current time.
		curr_year = wv_year.getCurrentItem() + START_YEAR;
		curr_month = wv_month.getCurrentItem(); // 因为Calendar月份是从0-11,所以不需要+1
		curr_day = wv_day.getCurrentItem() + 1;
		curr_hour=wv_hours.getCurrentItem();

		Calendar calendar = Calendar.getInstance();
		if (!showDayAndHour)
			calendar.set(curr_year, curr_month, curr_day);
		else
			calendar.set(curr_year, curr_month, curr_day,curr_hour,0);
		return calendar;
	}
	
	/**
	 * 
	 * @param i 1表示返回年，2表示返回月，3表示返回日期
	 * @return
	 */
	public String getCurrentPickYearOMonthODay(int i){
		// Any i other than 1, 2 or 3 returns the empty string.
		String  str_result="";
		if(i==1){
			curr_year = wv_year.getCurrentItem() + START_YEAR;			
			str_result=""+curr_year;
		}else if(i==2){
			curr_month = wv_month.getCurrentItem() + 1; 
			str_result=""+curr_month;
		}else if(i==3){		
			curr_day = wv_day.getCurrentItem() + 1;
			str_result=""+curr_day;
		}
		
		return str_result;		
	}

	

	/**
	 * 根据屏幕宽度调整字体大小
	 * 
	 * @param wm
	 * @return
	 */
	public static int adjustFontSize(WindowManager wm) {
		// Only the width decides the size. Example: a width of 480 gives 24, and widths above 540
		// keep 30.
		int screenWidth = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		int textSize = 30;
		if (screenWidth <= 240) {// 320*240
			textSize = 10;
		} else if (screenWidth <= 320) {// 480*320、480*360
			textSize = 14;
		} else if (screenWidth <= 480) {// 800*480、854*480
			textSize = 24;
		} else if (screenWidth <= 540) {// 940*540
			textSize = 26;
		}
		return textSize;
	}
	
	
	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	// 回调接口
	public interface OnDateTimeSetListener {

		/**
		 * The listener receives a freshly built Calendar from getCurrentPick on every change.
		 */
		void onDateTimeSet(Calendar currentPick);
	}

}
