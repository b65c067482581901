package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AChartEngine charting library: the series shown together in one chart.
 */
public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries serie) {
		series.add(serie);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
