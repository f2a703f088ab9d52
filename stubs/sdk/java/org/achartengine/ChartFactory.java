// Stand-in for achartengine ChartFactory: builds the bar chart view the chart fragments show.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	private ChartFactory() {
	}

	public static GraphicalView getBarChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			BarChart.Type type) {
		return new GraphicalView(context, new BarChart(dataset, renderer, type));
	}
}
