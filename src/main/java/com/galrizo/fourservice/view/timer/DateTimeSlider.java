package com.galrizo.fourservice.view.timer;

import java.util.Calendar;

import android.content.Context;

import com.galrizo.fourservice.view.datepicker.NumericWheelAdapter;
import com.galrizo.fourservice.view.datepicker.WheelAdapter;
import com.galrizo.fourservice.view.datepicker.WheelView;

/**
 * 日期时间选择对话框: the day wheel plus an hour wheel and a minute wheel in steps of
 * MINUTEINTERVAL. The picked time has no seconds.
 */
public class DateTimeSlider extends DateSlider {

	/** Minutes between two entries of the minute wheel. */
	public static int MINUTEINTERVAL = 30;

	private WheelView hourWheel;
	private WheelView minuteWheel;

	public DateTimeSlider(Context context, OnDateSetListener l, Calendar initialTime) {
		super(context, l, initialTime);
		hourWheel = addWheel(new NumericWheelAdapter(0, 23), initialTime.get(Calendar.HOUR_OF_DAY), "时");
		hourWheel.setCyclic(true);
		minuteWheel = addWheel(new WheelAdapter() {
			@Override
			public int getItemsCount() {
				return 60 / MINUTEINTERVAL;
			}

			@Override
			public String getItem(int index) {
				return String.format("%02d", index * MINUTEINTERVAL);
			}

			@Override
			public int getMaximumLength() {
				return 2;
			}
		}, initialTime.get(Calendar.MINUTE) / MINUTEINTERVAL, "分");
		minuteWheel.setCyclic(true);
	}

	@Override
	protected Calendar getTime() {
		Calendar time = super.getTime();
		time.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
		time.set(Calendar.MINUTE, minuteWheel.getCurrentItem() * MINUTEINTERVAL);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time;
	}
}
