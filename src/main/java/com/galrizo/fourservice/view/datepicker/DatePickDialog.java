/*
 * Shows a dialog that holds a MyDateTimePicker and a text line mirroring the picked value, and
 * hands the chosen Calendar to a DatePickOndismissListener when the positive button is pressed.
 * The constructor flags and setIfShowDay are read only when showDialog runs, so set them before
 * calling it. showDialog inflates the layout, configures the picker, wires both buttons and then
 * shows the dialog. The static instance lets closeDialog dismiss the newest dialog from anywhere.
 */
package com.galrizo.fourservice.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galrizo.fourservice.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 带有日期选择器的对话框
 */
public class DatePickDialog extends Dialog {
	private Context context;
	private boolean showDay = true;
	private boolean doLimit;//是否限制能到当前时间
	/**
	 * Every constructor overwrites this, so closeDialog reaches only the most recently created
	 * dialog.
	 */
	public static DatePickDialog instance;

	
	public interface DatePickOndismissListener {
		public void onDialogDismiss(Calendar calendar);
	}

	/**
	 * 是否显示到小时
	 */
	private boolean showDayAndHour;
	
	/**
	 * The listener is read at click time, so it can be set before or after showDialog.
	 */
	public void setDateSetLisener(DatePickOndismissListener listener){
		dateDialogDimissListener=listener;
	}
	
	
	/**
	 * This only affects a later showDialog call, and it also moves getFormtDate between day and
	 * month precision.
	 */
	public void setIfShowDay(boolean curr){
		showDay=curr;
	}

	public DatePickDialog(Context context,boolean showDayAndHour,boolean doLimit) {
		super(context, R.style.dialogStyle);
		this.context = context;
		this.showDayAndHour=showDayAndHour;
		this.doLimit=doLimit;// 限制到当前时间？
		instance=this;
	}

	DatePickOndismissListener dateDialogDimissListener;
	public void showDialog(){
		LayoutInflater layoutInflater = (LayoutInflater) this.context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View rootVie = layoutInflater.inflate(
				R.layout.date_pick_dialog_layout, null);
		//展示目前展示的日期
		final TextView currDateTxt=(TextView) rootVie.findViewById(R.id.date_current);
		// The text starts at the current moment, which matches the picker's own initial wheel
		// positions.
		Calendar currDate=Calendar.getInstance();
		currDateTxt.setText(getFormtDate(currDate));
		
		
		final MyDateTimePicker datePicker = (MyDateTimePicker) rootVie.findViewById(R.id.date_picker);
		datePicker.setifShowHourAndMinute(showDayAndHour);
		datePicker.setifLimitDate(doLimit);
		// The picker is configured before its listener is attached, so these setters trigger no
		// text updates.
		datePicker.setIfShowDay(showDay);//是否展示日维度
		
		datePicker.setDateSetListener(new MyDateTimePicker.OnDateTimeSetListener() {
			@Override
			public void onDateTimeSet(Calendar calendar) {
				// The label is refreshed on every wheel change, after the picker has clamped the
				// value.
				currDateTxt.setText(getFormtDate(calendar));				
			}
		});
		View positiveButn=rootVie.findViewById(R.id.positive_butn);
		positiveButn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(dateDialogDimissListener!=null){
					// The pick is read only if a listener exists; the dialog is dismissed either
					// way.
					Calendar currDate=datePicker.getCurrentPick();					
					dateDialogDimissListener.onDialogDismiss(currDate);
					
				}
				dismiss();
			}
		});
		View negtiveButn=rootVie.findViewById(R.id.negtive_butn);
		negtiveButn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				dismiss();
			}
		});
		
		setContentView(rootVie);
		this.show();
	}
	
	/**
	 * Pattern choice: showDay with showDayAndHour gives "yyyy-MM-dd HH:mm"; showDay alone gives
	 * "yyyy-MM-dd"; showDay false gives "yyyy-MM" whatever the hour flag is. A new
	 * SimpleDateFormat is built on every call.
	 */
	public String getFormtDate(Calendar calendar){
		String formtString;
		if(showDay&&showDayAndHour){
			formtString="yyyy-MM-dd HH:mm";
		}else if(showDay){
			formtString="yyyy-MM-dd";
		}else {
			formtString="yyyy-MM";
		}
		SimpleDateFormat sFormat=new SimpleDateFormat(formtString);
		String dateResult=sFormat.format(calendar.getTime());
		return dateResult;
	}
	
	
	public static void closeDialog(){
		if(instance!=null&&instance.isShowing()){
			instance.dismiss();		
		}
	}
	
	
}
