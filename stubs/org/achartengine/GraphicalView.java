package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for the AChartEngine charting library: the chart view. A plain View that keeps the
 * dataset, the renderer and the chart type it was made with; it draws nothing.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final BarChart.Type type;

	/**
	 * The library's constructor takes a chart object instead, and these getters have no
	 * counterpart there.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.type = type;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	public BarChart.Type getType() {
		return type;
	}
}
