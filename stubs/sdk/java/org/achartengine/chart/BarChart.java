// Stand-in for achartengine BarChart: draws the dataset's bars, grid and labels with its renderer's settings.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Locale;

public class BarChart {

	/**
	 * Only DEFAULT is offered here, while achartengine's BarChart.Type also has STACKED.
	 */
	public enum Type {
		DEFAULT
	}

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.type = type;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public Type getType() {
		return type;
	}

	/** Draws the chart into the given area of the canvas. */
	public void draw(Canvas canvas, int left, int top, int width, int height) {
		XYMultipleSeriesRenderer r = renderer;
		// A fresh Paint is made on each call, whereas achartengine's draw takes its Paint from the
		// caller as an extra argument.
		Paint paint = new Paint();
		paint.setAntiAlias(r.isAntialiasing());
		if (r.isApplyBackgroundColor()) {
			paint.setColor(r.getMarginsColor());
			canvas.drawRect(left, top, left + width, top + height, paint);
		}
		float textSize = r.getLabelsTextSize();
		paint.setTextSize(textSize);
		int[] margins = r.getMargins();
		double xMin = r.getXAxisMin(), xMax = r.getXAxisMax();
		double yMin = r.getYAxisMin(), yMax = r.getYAxisMax();
		double xRange = xMax > xMin ? xMax - xMin : 1;
		double yRange = yMax > yMin ? yMax - yMin : 1;

		int yCount = Math.max(1, r.getYLabels());
		String[] yTexts = new String[yCount + 1];
		float yTextWidth = 0;
		for (int i = 0; i <= yCount; i++) {
			yTexts[i] = format(yMin + i * yRange / yCount);
			yTextWidth = Math.max(yTextWidth, paint.measureText(yTexts[i]));
		}
		float labelLeft = left + margins[1];
		float x0 = labelLeft + yTextWidth + textSize / 2;
		float y0 = top + margins[0];
		float x1 = left + width - margins[3];
		float y1 = top + height - margins[2] - textSize * 1.5f;
		if (x1 <= x0 || y1 <= y0) {
			return;
		}
		if (r.isApplyBackgroundColor()) {
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(x0, y0, x1, y1, paint);
		}
		float xScale = (float) ((x1 - x0) / xRange);
		float yScale = (float) ((y1 - y0) / yRange);

		// Grid lines and Y labels, one per Y label value.
		paint.setTextAlign(r.getYLabelsAlign());
		float yLabelX = r.getYLabelsAlign() == Align.LEFT ? labelLeft
				: r.getYLabelsAlign() == Align.RIGHT ? x0 - textSize / 4 : (labelLeft + x0) / 2;
		for (int i = 0; i <= yCount; i++) {
			float y = y1 - (float) (i * yRange / yCount) * yScale;
			if (r.isShowGridX()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(x0, y, x1, y, paint);
			}
			paint.setColor(r.getLabelsColor());
			canvas.drawText(yTexts[i], yLabelX, y + textSize / 3, paint);
		}
		if (r.isShowAxes()) {
			paint.setColor(r.getAxesColor());
			canvas.drawLine(x0, y0, x0, y1, paint);
			canvas.drawLine(x0, y1, x1, y1, paint);
		}

		// X labels at whole steps from the axis start, thinned out until they do not overlap.
		paint.setTextAlign(r.getXLabelsAlign());
		paint.setColor(r.getLabelsColor());
		double step = Math.max(1, Math.round(xRange / (Math.max(1, r.getXLabels()) + 1)));
		float widest = paint.measureText(format(xMax)) + textSize / 2;
		while (step * xScale < widest && step < xRange) {
			step += step;
		}
		for (double x = xMin + step; x < xMax; x += step) {
			canvas.drawText(format(x), x0 + (float) (x - xMin) * xScale, y1 + textSize * 1.2f, paint);
		}

		// Bars: each x slot is shared by the series side by side; the gap beside it is the bar
		// spacing, a ratio of the bar width.
		int seriesCount = dataset.getSeriesCount();
		if (seriesCount == 0) {
			return;
		}
		float slot = Math.max(1, xScale / (1 + (float) r.getBarSpacing()));
		float barWidth = slot / seriesCount;
		canvas.save();
		canvas.clipRect(x0, y0, x1, y1);
		for (int s = 0; s < seriesCount; s++) {
			XYSeries series = dataset.getSeriesAt(s);
			// Series renderers are reused in turn, and having none at all falls back to blue,
			// while achartengine's ChartFactory throws when the dataset and renderer series counts
			// differ.
			SimpleSeriesRenderer sr = r.getSeriesRendererCount() > 0
					? r.getSeriesRendererAt(s % r.getSeriesRendererCount()) : null;
			int color = sr != null ? sr.getColor() : Color.BLUE;
			for (int i = 0; i < series.getItemCount(); i++) {
				float barLeft = x0 + (float) (series.getX(i) - xMin) * xScale - slot / 2 + s * barWidth;
				float barTop = y1 - (float) (series.getY(i) - yMin) * yScale;
				paint.setColor(color);
				canvas.drawRect(barLeft, Math.min(barTop, y1), barLeft + barWidth, Math.max(barTop, y1), paint);
				if (sr != null && sr.isDisplayChartValues()) {
					paint.setTextAlign(Align.CENTER);
					paint.setTextSize(sr.getChartValuesTextSize());
					canvas.drawText(format(series.getY(i)), barLeft + barWidth / 2, barTop - 2, paint);
					paint.setTextSize(textSize);
				}
			}
		}
		canvas.restore();
	}

	private static String format(double value) {
		if (value == Math.rint(value)) {
			return String.valueOf((long) value);
		}
		String text = String.format(Locale.US, "%.2f", value);
		return text.replaceAll("0+$", "").replaceAll("\\.$", "");
	}
}
