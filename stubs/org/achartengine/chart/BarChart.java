package org.achartengine.chart;

/**
 * Stand-in for the AChartEngine charting library: only the bar chart types are used.
 */
public class BarChart {

	public enum Type {
		DEFAULT, STACKED
	}
}
