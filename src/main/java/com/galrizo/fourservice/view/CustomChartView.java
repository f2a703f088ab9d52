/*
 * Draws a bar chart of twelve fixed fee categories taken from a CarFeeBean. initValue rebuilds the
 * list in a fixed order, truncating each fee to an int, then stores the largest as the scale
 * MAX_VALUE and redraws. onDraw splits the width into equal columns. It reserves a bottom band
 * sized to the longest name written one character per line, draws bars scaled to MAX_VALUE above
 * the band, and writes the names vertically below a horizontal baseline.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.galrizo.fourservice.bean.CarFeeBean;

import java.util.ArrayList;

/**
 * 各项费用柱状图
 * 
 */
public class CustomChartView extends View {

	Path path = new Path();
	Paint paint = new Paint();
	/**
	 * Largest item value, kept at least 1 so the bar height division in onDraw never divides by
	 * zero.
	 */
	int MAX_VALUE;

	class ItemBean {
		int value;
		String name;
	}

	private ArrayList<ItemBean> items = new ArrayList<ItemBean>();

	public CustomChartView(Context context) {
		super(context);
		// Starting with a null bean gives twelve zero bars before real data arrives.
		initValue(null);
	}

	public CustomChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initValue(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minw = getSuggestedMinimumHeight();
		final int measuredHeight = getSuggestedMinimumWidth();

		int w = getDefaultSize(measuredHeight, widthMeasureSpec);
		int h = getDefaultSize(minw, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	public void initValue(CarFeeBean totalFeeBean) {
		items.clear();
		ItemBean itemBean = new ItemBean();
		itemBean.name = "加油";
		// A null bean gives 0; the cast drops fractions, so 12.9 becomes 12.
		itemBean.value = (int) (totalFeeBean == null ? 0.0
				: totalFeeBean.oilFee);
		items.add(itemBean);

		itemBean = new ItemBean();
		itemBean.name = "洗车";
		itemBean.value = (int) (totalFeeBean == null ? 0.0
				: totalFeeBean.washFee);
		items.add(itemBean);

		itemBean = new ItemBean();
		itemBean.name = "停车";
		itemBean.value = (int) (totalFeeBean == null ? 0.0
				: totalFeeBean.parkFee);
		items.add(itemBean);

		itemBean = new ItemBean();
		itemBean.name = "保养";
		itemBean.value = (int) (totalFeeBean == null ? 0.0
				: totalFeeBean.maintainFee);
		items.add(itemBean);

		itemBean = new ItemBean();
		itemBean.name = "违章";
		itemBean.value = (int) (totalFeeBean == null ? 0.0
				: totalFeeBean.illegalFee);
		items.add(itemBean);

		itemBean = new ItemBean();
		itemBean.name = "维修";
		itemBean.value = (int) (totalFeeBean == null ? 0.0
				: totalFeeBean.repairFee);
		items.add(itemBean);

		itemBean = new ItemBean();
		itemBean.name = "车险";
		itemBean.value = (int) (totalFeeBean == null ? 0.0
				: totalFeeBean.insuranceFee);
		items.add(itemBean);

		itemBean = new ItemBean();
		itemBean.name = "装饰";
		itemBean.value = (int) (totalFeeBean == null ? 0.0
				: totalFeeBean.decorateFee);
		items.add(itemBean);

		itemBean = new ItemBean();
		itemBean.name = "过路";
		itemBean.value = (int) (totalFeeBean == null ? 0.0
				: totalFeeBean.crossFee);
		items.add(itemBean);

		itemBean = new ItemBean();
		itemBean.name = "车贷";
		itemBean.value = (int) (totalFeeBean == null ? 0.0
				: totalFeeBean.loanFee);
		items.add(itemBean);

		itemBean = new ItemBean();
		itemBean.name = "用品";
		itemBean.value = (int) (totalFeeBean == null ? 0.0
				: totalFeeBean.applianceFee);
		items.add(itemBean);

		itemBean = new ItemBean();
		itemBean.name = "其它";
		itemBean.value = (int) (totalFeeBean == null ? 0.0
				: totalFeeBean.otherFee);
		items.add(itemBean);
		MAX_VALUE = 0;
		for (ItemBean item : items) {
			if (item.value > MAX_VALUE) {
				MAX_VALUE = item.value;
			}
		}
		// When every fee is 0, the scale is 1 so every bar has height 0.
		if (MAX_VALUE == 0) {
			MAX_VALUE = 1;
		}

		invalidate();
	}

	void drawText(Canvas canvas, String text, float x, float y, Paint paint,
			float angle) {
		// The canvas is rotated about (x, y) and rotated back afterwards, so later drawing is
		// unaffected; an angle of 0 skips both rotations.
		if (angle != 0) {
			canvas.rotate(angle, x, y);
		}
		canvas.drawText(text, x, y, paint);
		if (angle != 0) {
			canvas.rotate(-angle, x, y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (items.isEmpty())
			return;

		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		// For example, width 600 with 12 items gives itemWidth 50, RACT_WIDTH 33 and textsize 200
		// / 11 = 18.
		int itemWidth = getMeasuredWidth() / items.size();
		int RACT_WIDTH = itemWidth * 2 / 3;
		int textsize = itemWidth * 4 / 11;
		final int textBottom = 5;

		// Text is kept at least 15 pixels even on narrow views.
		if (textsize < 15) {
			textsize = 15;
		}
		paint.setTextSize(textsize);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		int fontHiehgt = getFontHeight(textsize);
		int max = 0;

		for (int i = 0; i < items.size(); i++) {
			ItemBean itemBean = items.get(i);
			int len = itemBean.name.length();
			if (max < len) {
				max = len;
			}
		}

		// The baseline sits one font height per character of the longest name above the bottom
		// edge, leaving room for names written downward.
		int line = height - (max * fontHiehgt);
		// Bars end 5 pixels above the baseline.
		float areaHeight = line - textBottom;// 表示区域高度
		for (int i = 0; i < items.size(); i++) {
			ItemBean itemBean = items.get(i);
			paint.setColor(Color.rgb(236, 148, 14));
			// Height is proportional to value; with areaHeight 200, value 50 and MAX_VALUE 100,
			// the bar is 100 pixels tall, from y 100 to 200.
			float itemHeight = (areaHeight * itemBean.value) / MAX_VALUE;
			// Each bar is centred in its column: with the example sizes its left edge is (50 - 33)
			// / 2 = 8 plus i * 50.
			canvas.drawRect((itemWidth - RACT_WIDTH) / 2 + i * itemWidth,
					areaHeight - itemHeight, (itemWidth + RACT_WIDTH) / 2 + i
							* itemWidth, areaHeight, paint);
			paint.setColor(Color.rgb(170, 170, 170));// 恢复颜色灰色
			String name = itemBean.name;
			// Only the first character is measured because names are drawn one character per line,
			// so a single character width centres the column of text.
			float stringLevght = paint.measureText(name, 0, 1);
			showText(canvas, name, itemWidth / 2 - stringLevght / 2 + i
					* itemWidth, line);
		}
		path.reset();
		path.moveTo(0, line);
		path.lineTo(width, line);
		paint.setStyle(Paint.Style.STROKE);

		// The baseline spans the full width and is drawn with a stroke in the same grey as the
		// names.
		canvas.drawPath(path, paint);
	}

	/**
	 * 竖排逐字绘制文字
	 */
	private void showText(Canvas canvas, String name, float X, float line) {
		// Each character is drawn at the same x with its baseline moved down by that character's
		// measured width, so the first character already sits below the baseline line.
		int len = name.length();
		float py = line;
		for (int i = 0; i < len; i++) {
			char c = name.charAt(i);
			float stringLevght = paint.measureText(name, i, i + 1);
			StringBuffer sb = new StringBuffer();
			sb.append(c);
			py += stringLevght;
			canvas.drawText(sb.toString(), X, py, paint);
		}
	}

	/**
	 * @param fontSize
	 *            根据字体大小获取字体高度
	 * @return
	 */
	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height is from the font's top to its descent, rounded up, plus 2 pixels of spacing; a
		// separate Paint is used so the shared paint's settings stay unchanged.
		int h = (int) Math.ceil(fm.descent - fm.top) + 2;

		return h;
	}

}
