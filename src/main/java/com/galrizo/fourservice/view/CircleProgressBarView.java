/*
 * Draws a circular progress ring over a background bitmap, with a number in the middle and a
 * caption under it. onMeasure decodes the bitmap once and sizes the view to exactly that bitmap.
 * onDraw reads the same bitmap, so it relies on measuring having run first. setProgress clears any
 * caption; setbottomTxt and resetView set one. Each of the three calls invalidate to redraw.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galrizo.fourservice.R;

public class CircleProgressBarView extends View {

	private int max;
	private int progress;
	String bottmTxt = null;

	private Paint paint = new Paint();
	private RectF oval = new RectF();
	/**
	 * Ring radius in raw pixels; it is fixed and does not scale with the bitmap or the view size.
	 */
	int centerCircleRadiu = 107;
	Bitmap bitmap;

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		bottmTxt = null;
		invalidate();
	}

	public CircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setbottomTxt(String msg) {
		bottmTxt = msg;
		invalidate();
	}

	public void resetView() {
		bottmTxt = "等待中";
		progress = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/** 计算圆心坐标 */
		float width_radiu = getWidth();
		float height = getHeight();

		// Despite the names, width holds half the view width (the centre x) and height_radiu holds
		// the centre y.
		float width = width_radiu / 2;
		float height_radiu = height / 2;

		float bg_width_radiu = bitmap.getWidth();
		float bg_height_radiu = bitmap.getHeight();

		// The bitmap's top-left corner is the centre minus half the bitmap size, which centres the
		// bitmap in the view.
		canvas.drawBitmap(bitmap, width - bg_width_radiu / 2, height_radiu
				- bg_height_radiu / 2, paint);

		/** 设置画笔基本属性 */
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(15f);
		paint.setColor(Color.rgb(39, 140, 220));

		oval.set(width - centerCircleRadiu, height_radiu - centerCircleRadiu,
				width + centerCircleRadiu, height_radiu + centerCircleRadiu);
		// Starting at -90 puts the arc's start at twelve o'clock, and it sweeps clockwise; for
		// example, progress 25 with max 100 sweeps 360 * 0.25 = 90 degrees.
		canvas.drawArc(oval, -90, 360 * ((float) progress / (float) max),
				false, paint);

		/** 设置画笔基本属性 */
		paint.reset();
		// reset drops the stroke style and blue colour used by the ring, so the text below is
		// drawn with the default fill style.
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(5f);

		/** 绘制进度百分比 */
		String txt = "";
		paint.setColor(getResources().getColor(R.color.circle_progress_txt_color));
		paint.setTextSize(40);
		// Text from setbottomTxt or resetView is shown until the next setProgress; otherwise the
		// caption follows the progress. The number is shown as given, so it reads as a percentage
		// only when max is 100.
		String bottom = bottmTxt;
		if (progress == max) {
			txt = "完成";
			if (bottom == null) bottom = "体检完成";
		} else {
			txt = progress + "%";
			if (bottom == null) bottom = "体检中";
		}
		float lenght = paint.measureText(txt);
		// Centred horizontally by subtracting half the measured width; y is the text baseline, so
		// the number sits just above the centre.
		canvas.drawText(txt, width - lenght / 2, height_radiu, paint);

		/** 绘制底部文字 */
		paint.setTextSize(25);
		float textLenght = paint.measureText(bottom);
		// The caption's baseline is a fixed 80 pixels below the centre.
		canvas.drawText(bottom, width - textLenght / 2, height_radiu + 80,
				paint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Decoded only once and reused for later measures and every draw.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.progress_bg);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The measure specs are ignored: the view is always exactly the bitmap's pixel size.
		setMeasuredDimension(width, height);
	}

	private int measureWidth(int pWidthMeasureSpec) {
		return MeasureSpec.getSize(pWidthMeasureSpec);
	}

	private int measureHeight(int pHeightMeasureSpec) {
		return MeasureSpec.getSize(pHeightMeasureSpec);
	}

}
