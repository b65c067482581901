package org.achartengine.renderer;

import android.graphics.Paint;

/**
 * Stand-in for the AChartEngine charting library: the display settings of one series, kept as
 * they are set.
 */
public class SimpleSeriesRenderer {

	/**
	 * Starts at 0, transparent black, where the library's renderer defaults to blue.
	 */
	private int color;
	private float chartValuesSpacing;
	private float chartValuesTextSize;
	private Paint.Align chartValuesTextAlign;
	private boolean displayChartValues;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setChartValuesSpacing(float spacing) {
		this.chartValuesSpacing = spacing;
	}

	public void setChartValuesTextSize(float textSize) {
		this.chartValuesTextSize = textSize;
	}

	public void setChartValuesTextAlign(Paint.Align align) {
		this.chartValuesTextAlign = align;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}
}
