/*
 * Draws one circle outline per page of the attached ViewPager and fills the circle of the current
 * page. setViewPager makes the indicator the pager's page change listener; page events update
 * currentPage and are passed on to the listener given through setOnPageChangeListener. The page
 * count is read from the pager's adapter on each measure and draw. setViewPager has to come before
 * setCurrentItem, which writes through to the pager.
 */
package com.galrizo.fourservice.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页面指示器：每页一个圆点，当前页为实心高亮
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private final float radius;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * context.getResources().getDisplayMetrics().density;
		fillPaint.setColor(Color.GRAY);
		strokePaint.setStyle(Paint.Style.STROKE);
		// Outline width is a third of the radius.
		strokePaint.setStrokeWidth(radius / 3);
		strokePaint.setColor(Color.GRAY);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// The pager keeps one listener set this way, so outside listeners go through this
		// indicator's own setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// The count is read live, so a new measure and draw pick up an adapter change.
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	private int getPageCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Circles plus one-diameter gaps: 3 pages at radius 8 px give 48 + 32 + 1 = 81 px plus
		// padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 2
				+ Math.max(0, count - 1) * radius * 2 + 1);
		// The stroke width is added so the outer half of the outline fits; the +1 covers rounding
		// down.
		int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + strokePaint.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Circles are spaced one diameter apart and centred in the view.
		float step = radius * 4;
		// With 3 pages and radius 8 px, step is 32 and the centres sit at left, left+32 and
		// left+64.
		float totalWidth = (count - 1) * step;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			if (i == currentPage) {
				// Fill goes first so the outline is drawn over it.
				canvas.drawCircle(cx, cy, radius, fillPaint);
			}
			canvas.drawCircle(cx, cy, radius, strokePaint);
		}
	}
}
