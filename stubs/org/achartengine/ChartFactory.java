package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for the AChartEngine charting library: builds the chart view from its data and
 * settings, without drawing anything.
 */
public class ChartFactory {

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// Skips the library's null and series-count checks.
		return new GraphicalView(context, dataset, renderer, type);
	}
}
