/*
 * Draws a donut chart of cost items, one pie slice per CostColorItemBean sized by its share of the
 * summed itemValue. Slices start at a rotating angle, FIRST_ANGLE. A white inner disc and a small
 * downward white triangle are drawn over them. The slice covering the 90-degree direction, which
 * is straight down on an Android canvas, supplies the percentage, amount and name printed in the
 * hole. Dragging a finger around the centre shifts FIRST_ANGLE by the change in the finger's angle
 * and redraws. onMeasure derives every size from the smaller side, and setCircleValue recomputes
 * the total before redrawing.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galrizo.fourservice.bean.CostColorItemBean;

import java.util.ArrayList;

/**
 * 画圈的自定义view
 * 
 */
public class CircleView extends View implements View.OnTouchListener {
	/** 圆点坐标点的X坐标 */
	int centerX;
	/** 圆点坐标点的Y坐标 */
	int centerY;
	Paint paint = new Paint();
	RectF rectF = new RectF();
	Path path = new Path();
	/** 画圈的半径 */
	int radiu = 0;
	/** 中间镂空空白区域的半径 */
	int circleRaidu = radiu * 3 / 5;
	/** 底部三角形底边长 */
	int triangleWidth = radiu * 3 / 20;
	/**
	 * These sizes are 0 until onMeasure recomputes them from the radius.
	 */
	int topTextSize = radiu / 4;
	int bottomTextSize = radiu / 8;

	String percentTxt = "";
	String costNum = "";
	String itemName = "";
	/** 每项对应的颜色和值的 */
	ArrayList<CostColorItemBean> itemBeans = new ArrayList<CostColorItemBean>();
	/**
	 * Sum of all itemValue; a value of zero or less switches onDraw to a plain grey circle with no
	 * centre text.
	 */
	double costCount = 0;

	public CircleView(Context context) {
		super(context);
	}

	/**
	 * Start angle in degrees of the first slice; drawArcs advances it by each sweep, which adds up
	 * to 360, so modulo 360 it comes back to the same start on every draw.
	 */
	float FIRST_ANGLE = 0;
	/**
	 * Finger angle from the previous touch event, used to turn moves into angle changes.
	 */
	int temAngle = 0;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// minw actually holds the suggested minimum height and measuredHeight the minimum width;
		// each is passed with its matching spec below.
		int minw = getSuggestedMinimumHeight();
		final int measuredHeight = getSuggestedMinimumWidth();

		int w = getDefaultSize(measuredHeight, widthMeasureSpec);
		int h = getDefaultSize(minw, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int minSpec = Math.min(w, h);
		// The radius is half the smaller side so the circle fits; for 400x300 this gives radiu
		// 150, circleRaidu 90, triangleWidth 22, topTextSize 37 and bottomTextSize 18.
		radiu = minSpec / 2;
		circleRaidu = radiu * 3 / 5;
		triangleWidth = radiu * 3 / 20;
		topTextSize = radiu / 4;
		bottomTextSize = radiu / 8;
		centerX = getMeasuredWidth() / 2;
		centerY = getMeasuredHeight() / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		rectF.set(centerX - radiu, centerY - radiu, centerX + radiu, centerY
				+ radiu);

		// Slices are drawn first, then the grey empty-state circle, then the white hole over both.
		drawArcs(canvas, paint);
		if (costCount <= 0) {
			paint.setColor(Color.rgb(230, 230, 230));
			canvas.drawCircle(centerX, centerY, radiu, paint);
		}

		paint.setColor(Color.WHITE);

		canvas.drawCircle(centerX, centerY, circleRaidu, paint);

		// The top edge lies where a chord triangleWidth wide meets the hole's edge, sqrt(r² -
		// (w/2)²) below centre. The apex is a further sqrt(w² - (w/2)²) down, the height of an
		// equilateral triangle. With circleRaidu 90 and triangleWidth 22 (half is 11 in integer
		// division) that is about centerY+89 and centerY+108.
		int triangleBottomY = (int) (centerY
				+ Math.sqrt(Math.pow(circleRaidu, 2)
						- Math.pow(triangleWidth / 2, 2)) + Math
					.sqrt(Math.pow(triangleWidth, 2)
							- Math.pow(triangleWidth / 2, 2)));
		int triangleTopY = (int) (centerY + Math.sqrt(Math.pow(circleRaidu, 2)
				- Math.pow(triangleWidth / 2, 2)));

		int leftX = centerX - triangleWidth / 2;
		int rightX = centerX + triangleWidth / 2;

		path.reset();
		path.moveTo(leftX, triangleTopY);
		path.lineTo(rightX, triangleTopY);
		path.lineTo(centerX, triangleBottomY);
		path.lineTo(leftX, triangleTopY);
		// Still painted white, so the triangle cuts a pointer out of the ring at the bottom,
		// marking the slice whose text is shown.
		canvas.drawPath(path, paint);

		paint.setColor(Color.rgb(164, 164, 164));
		paint.setTextSize(topTextSize);
		// drawArcs nulls these three when the total is zero or less, so an empty chart shows no
		// text; if no slice covers 90 degrees, the previous values stay on screen.
		if (percentTxt != null && costNum != null && itemName != null) {
			float firstLine = paint.measureText(percentTxt);
			canvas.drawText(percentTxt, centerX - firstLine / 2, centerY
					- circleRaidu / 2 + topTextSize / 2, paint);

			paint.setColor(Color.rgb(220, 84, 65));
			paint.setTextSize(bottomTextSize);
			if (costNum != null) {
				float lineLength = paint.measureText(costNum);
				canvas.drawText(costNum, centerX - lineLength / 2, centerY
						+ circleRaidu / 2 - bottomTextSize / 2, paint);
			}

			// Font size for the item name, drawn one bottomTextSize line above the amount; with
			// the example sizes it is (90 - 9 - 18 - 18) / 2 = 22.
			int line2Size = (circleRaidu - bottomTextSize / 2 - bottomTextSize - topTextSize / 2) / 2;
			paint.setTextSize(line2Size);
			float itemNameLength = paint.measureText(itemName);
			canvas.drawText(itemName, centerX - itemNameLength / 2, centerY
					+ circleRaidu / 2 - bottomTextSize / 2 - bottomTextSize,
					paint);

		}

	}

	/**
	 * 设置view 对应各项的数据，及颜色，画view
	 * 
	 * @param items
	 */
	public void setCircleValue(ArrayList<CostColorItemBean> items) {
		// The list itself is kept rather than copied, but costCount is only recomputed here, so
		// later changes to the list need another call.
		this.itemBeans = items;
		getTotalValue();
		invalidate();
	}

	/**
	 * 得到各项花销的总费用
	 */
	public void getTotalValue() {
		costCount = 0;
		for (CostColorItemBean item : itemBeans) {
			costCount = costCount + item.itemValue;

		}
	}

	/**
	 * 画圈
	 * 
	 * @param canvas
	 * @param paint
	 */
	private void drawArcs(Canvas canvas, Paint paint) {
		float sweepAngle = 0;
		for (CostColorItemBean item : itemBeans) {
			// Share of the total; values 30 and 70 give 0.3 and 0.7, which become sweeps of 108
			// and 252 degrees.
			double percent = item.itemValue / costCount;
			if (costCount > 0) {
				// With a total of zero or less, sweepAngle stays 0, so nothing is drawn and
				// FIRST_ANGLE does not move.
				sweepAngle = (float) ((360) * (percent));
			}
			paint.setColor(item.bgColor);
			FIRST_ANGLE = FIRST_ANGLE % 360;
			canvas.drawArc(rectF, FIRST_ANGLE, sweepAngle, true, paint);

			// The clockwise distance from the slice start to 90 degrees is brought into 0..359 and
			// compared with the sweep. Start 0 with sweep 108 gives 90, so it is selected; start
			// 300 gives 150 > 108, so it is not.
			if (((90 - FIRST_ANGLE) % 360 + 360) % 360 <= sweepAngle) {
				if (costCount == 0) {
					percentTxt = "0%";
				} else {
					// Rounds to two decimals: 0.3 gives round(3000) / 100 = 30.0, shown as
					// "30.0%".
					percentTxt = (Math
							.round((percent * 100) * 100) / (double) 100)
							+ "%";
				}
				costNum = item.itemValue + "元";
				itemName = item.typeString;
			}
			FIRST_ANGLE = FIRST_ANGLE + sweepAngle;
		}
		if (costCount <= 0) {
			percentTxt = null;
			costNum = null;
			itemName = null;
		}

	}

	/**
	 * 计算touch到的位置随着圆心点旋转的度数
	 * 
	 * @param centerX
	 *            圆心点X坐标
	 * @param centerY
	 *            圆心点Y坐标
	 * @param x
	 *            滑动事件X坐标点
	 * @param y
	 *            滑动事件y坐标点
	 * @return 角度
	 */
	private int computeMigrationAngle(int centerX, int centerY, float x, float y) {
		// acos of the x offset over the distance gives 0..180 degrees from the positive x axis.
		// Points above the centre are negated, giving -180..180 clockwise like canvas angles. A
		// point straight above the centre gives -90. A touch exactly on the centre makes the
		// distance 0, and the NaN result casts to 0.
		float distance = (float) Math.sqrt((x - centerX) * (x - centerX) + (y - centerY)
				* (y - centerY));
		int fanwei = (int) (Math.acos((x - centerX) / distance) * 180 / Math.PI);
		if (y < centerY) {
			fanwei = -fanwei;
		}
		return fanwei;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// A press only records the starting angle; nothing rotates until the finger moves.
		case MotionEvent.ACTION_DOWN:
			int dx1 = (int) event.getX();
			int dy1 = (int) event.getY();
			temAngle = computeMigrationAngle(centerX, centerY, dx1, dy1);
			Log.d("seg", "down ,temp=" + temAngle);
			break;

		case MotionEvent.ACTION_MOVE:
			int dx2 = (int) event.getX();
			int dy2 = (int) event.getY();
			int newAngle = computeMigrationAngle(centerX, centerY, dx2, dy2);
			Log.d("seg", "move ,temAngle=" + temAngle);
			Log.d("seg", "move ,newAngle=" + newAngle);
			// Crossing the ±180 boundary gives a change near ±360, which is the same rotation
			// modulo 360.
			int change = newAngle - temAngle;
			Log.d("seg", "move ,angleChange=" + change);
			temAngle = newAngle;
			FIRST_ANGLE = FIRST_ANGLE + change;
			FIRST_ANGLE = FIRST_ANGLE % 360;
			Log.d("seg", "FIRST_ANGLE:" + FIRST_ANGLE);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			int dx = (int) event.getX();
			int dy = (int) event.getY();
			int upAngle = computeMigrationAngle(centerX, centerY, dx, dy);
			Log.d("seg", "move ,temAngle=" + temAngle);
			Log.d("seg", "move ,newAngle=" + upAngle);
			int upChange = upAngle - temAngle;
			Log.d("seg", "move ,angleChange=" + upChange);
			temAngle = upAngle;
			// This sum is not reduced here; drawArcs applies % 360 before drawing.
			FIRST_ANGLE = FIRST_ANGLE + upChange;
			Log.d("seg", "FIRST_ANGLE:" + FIRST_ANGLE);
			invalidate();
			break;
		}

		// Consuming every event keeps move and up events coming to this view.
		return true;

	};
}
