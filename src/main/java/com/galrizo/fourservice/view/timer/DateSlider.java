/*
 * Shows a dialog with a row of wheels above 确定 and 取消 buttons; the first wheel lists 731 days,
 * with index DAYS as the initial day. dayAt turns a wheel index into the initial time shifted by
 * index − DAYS days, with Calendar rolling months and years. Subclasses add wheels through
 * addWheel and override getTime to fold their values into the result.
 */
package com.galrizo.fourservice.view.timer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galrizo.fourservice.view.datepicker.WheelAdapter;
import com.galrizo.fourservice.view.datepicker.WheelView;

/**
 * 日期选择对话框: a day wheel running DAYS days either side of the initial day. 确定 hands the
 * picked time to the listener and closes; 取消 only closes. Subclasses add wheels with addWheel
 * and set their fields in getTime.
 */
public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	private static final int DAYS = 365;

	protected OnDateSetListener onDateSetListener;
	/** A copy of the initial time; the time of day in it is kept for the picked day. */
	protected Calendar initialTime;
	private LinearLayout wheels;
	private WheelView dayWheel;

	public DateSlider(Context context, OnDateSetListener l, Calendar initialTime) {
		super(context);
		this.onDateSetListener = l;
		// Cloned so later changes to the caller's Calendar do not move the range.
		this.initialTime = (Calendar) initialTime.clone();
		setTitle("请选择时间");

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		wheels = new LinearLayout(context);
		wheels.setGravity(Gravity.CENTER);
		root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// One format is shared by all items; each getItem formats a fresh clone from dayAt.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// The wheel starts at index DAYS, the initial day, with no label.
		dayWheel = addWheel(new WheelAdapter() {
			@Override
			public int getItemsCount() {
				// 365 days before, the initial day, and 365 days after.
				return DAYS * 2 + 1;
			}

			@Override
			public String getItem(int index) {
				return format.format(dayAt(index).getTime());
			}

			@Override
			public int getMaximumLength() {
				// yyyy-MM-dd gives 10 characters for four-digit years; the wheel sizes its width
				// from this.
				return 10;
			}
		}, DAYS, null);

		LinearLayout buttons = new LinearLayout(context);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDateSetListener != null) {
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				}
				// Reached after the listener call on the OK path, so the dialog closes either way.
				dismiss();
			}
		});
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private Calendar dayAt(int index) {
		Calendar day = (Calendar) initialTime.clone();
		// Index 0 is 365 days before the initial day, index 366 the day after.
		day.add(Calendar.DAY_OF_MONTH, index - DAYS);
		return day;
	}

	protected WheelView addWheel(WheelAdapter adapter, int current, String label) {
		WheelView wheel = new WheelView(getContext());
		// 18 dp in px, set before the adapter so the wheel measures with it.
		wheel.TEXT_SIZE = (int) (18 * getContext().getResources().getDisplayMetrics().density);
		wheel.setAdapter(adapter);
		wheel.setLabel(label);
		// Comes after setAdapter: with no adapter the count is 0 and setCurrentItem returns
		// without effect.
		wheel.setCurrentItem(current);
		wheels.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return wheel;
	}

	/**
	 * The picked day at the initial time of day.
	 */
	protected Calendar getTime() {
		// Reads the wheel at the time of the call, i.e. when 确定 is tapped.
		return dayAt(dayWheel.getCurrentItem());
	}
}
