/*
 * A month calendar drawn by hand on a 7-column grid: one row of week names, then six rows of days
 * starting on Sunday. month always holds midnight of the first day of the shown month; the left
 * and right methods move it and redraw. A tap is turned back into a day number; that day is
 * remembered, drawn as a filled circle and reported to the listener.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历视图：显示一个月，从当前月开始，可左右翻月，点击某天回调该天的日期
 */
public class CalendarView extends View {

	/**
	 * 点击日期的回调
	 */
	public interface OnItemClickListener {
		void onItemClick(Date selectedStartDate);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/** First day of the month shown. */
	private final Calendar month = Calendar.getInstance();
	/**
	 * Midnight of the picked day, or null; kept across month changes and drawn only when it falls
	 * in the shown month.
	 */
	private Date selectedDate;
	private OnItemClickListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(15 * density);
		// Clearing the time makes each day built from month land on midnight, so the equality
		// checks against today and selectedDate can match.
		clearToDay(month);
		month.set(Calendar.DAY_OF_MONTH, 1);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 当前显示的年月，如"2024年5月"
	 */
	public String getYearAndmonth() {
		// Calendar.MONTH counts from 0, hence the +1.
		return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
	}

	/**
	 * 显示上一个月，返回新的年月
	 */
	public String clickLeftMonth() {
		// add rolls the year as well, so January steps back to December of the year before.
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	/**
	 * 显示下一个月，返回新的年月
	 */
	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	private static void clearToDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * For example a 720 px wide view with no padding gives cells of about 102.9 px.
	 */
	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
	}

	private float cellHeight() {
		// Cells are square but at most 44 dp tall, 88 px at density 2, so a wide view does not
		// grow very tall.
		return Math.min(cellWidth(), 44 * density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The same formula as cellHeight, but from the measure spec, since getWidth is not known
		// yet while measuring.
		float cell = Math.min((width - getPaddingLeft() - getPaddingRight()) / 7f, 44 * density);
		// One row of week names and six rows of days.
		int height = (int) (cell * 7) + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or smaller height from the parent win over the wanted one.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cw = cellWidth(), ch = cellHeight();
		float left = getPaddingLeft(), top = getPaddingTop();
		// A third of the text size, added to the baseline, roughly centres the text on the cell's
		// middle.
		float textOffset = paint.getTextSize() / 3;
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			// Week names fill row 0; the day rows below start at 1.5 cell heights.
			canvas.drawText(WEEK[i], left + cw * (i + 0.5f), top + ch / 2 + textOffset, paint);
		}
		Calendar today = Calendar.getInstance();
		clearToDay(today);
		Calendar day = (Calendar) month.clone();
		// DAY_OF_WEEK is 1 for Sunday, so a month starting on Sunday begins in column 0, matching
		// WEEK.
		int firstColumn = day.get(Calendar.DAY_OF_WEEK) - 1;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			// For example a month starting on Wednesday has firstColumn 3, so day 10 falls in cell
			// 12: column 5, second day row.
			int cell = firstColumn + d - 1;
			float cx = left + cw * (cell % 7 + 0.5f);
			float cy = top + ch * (cell / 7 + 1.5f);
			float r = Math.min(cw, ch) * 0.42f;
			// Days after today are drawn lighter.
			int textColor = day.after(today) ? Color.LTGRAY : Color.DKGRAY;
			if (selectedDate != null && selectedDate.equals(day.getTime())) {
				paint.setColor(Color.rgb(72, 195, 125));
				canvas.drawCircle(cx, cy, r, paint);
				textColor = Color.WHITE;
			} else if (day.getTimeInMillis() == today.getTimeInMillis()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.rgb(72, 195, 125));
				canvas.drawCircle(cx, cy, r, paint);
				paint.setStyle(Paint.Style.FILL);
			}
			paint.setColor(textColor);
			canvas.drawText(String.valueOf(d), cx, cy + textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claiming the down event is what makes the view receive the matching up.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(event);
		}
		int column = (int) ((event.getX() - getPaddingLeft()) / cellWidth());
		// Minus one skips the week-name row, so row 0 is the first row of days.
		int row = (int) ((event.getY() - getPaddingTop()) / cellHeight()) - 1;
		if (column < 0 || column > 6 || row < 0 || row > 5) {
			return true;
		}
		// Reverses the drawing formula: with firstColumn 3, row 1 and column 5 give 7 + 5 - 3 + 1
		// = 10.
		int d = row * 7 + column - (month.get(Calendar.DAY_OF_WEEK) - 1) + 1;
		// Blank cells before day 1 or after the last day give numbers outside the month and are
		// ignored.
		if (d >= 1 && d <= month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			Calendar picked = (Calendar) month.clone();
			picked.set(Calendar.DAY_OF_MONTH, d);
			selectedDate = picked.getTime();
			invalidate();
			if (listener != null) {
				listener.onItemClick(selectedDate);
			}
		}
		return true;
	}
}
