package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AChartEngine charting library: the settings of a chart with several series,
 * kept as they are set, and the renderers of its series in the order they were added.
 */
public class XYMultipleSeriesRenderer {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new HashMap<Double, String>();

	private Orientation orientation = Orientation.HORIZONTAL;
	private String chartTitle = "";
	private String xTitle = "";
	private String yTitle = "";
	/**
	 * Unset bounds stay 0 here, so getYAxisMax gives 0 before any setYAxisMax; in the library an
	 * unset bound holds a sentinel and the chart fits it to the data.
	 */
	private double xAxisMin;
	private double xAxisMax;
	private double yAxisMin;
	private double yAxisMax;
	/**
	 * Label counts start at 0 here, against 5 in the library.
	 */
	private int xLabels;
	private int yLabels;
	/**
	 * Null until set, where the library starts with margins of its own.
	 */
	private int[] margins;
	private double barSpacing;
	private float barWidth;
	private float axisTitleTextSize;
	private float chartTitleTextSize;
	private float labelsTextSize;
	private float legendTextSize;
	private float chartValuesTextSize;
	private int marginsColor;
	private int xLabelsColor;
	private final Map<Integer, Integer> yLabelsColors = new HashMap<Integer, Integer>();
	private boolean applyBackgroundColor;
	private int backgroundColor;
	private int axesColor;
	private int labelsColor;
	private boolean clickEnabled;
	private boolean externalZoomEnabled;
	/**
	 * Pan and zoom flags start false here; the library enables them by default.
	 */
	private boolean panXEnabled;
	private boolean panYEnabled;
	private boolean zoomXEnabled;
	private boolean zoomYEnabled;
	private Paint.Align yLabelsAlign;
	private float yLabelsPadding;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	/**
	 * Puts a text label at position x of the X axis; a later label at the same x replaces it.
	 */
	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	/**
	 * The text label at x, or null when there is none.
	 */
	public String getXTextLabel(Double x) {
		return xTextLabels.get(x);
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String title) {
		this.chartTitle = title;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setXTitle(String title) {
		this.xTitle = title;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setYTitle(String title) {
		this.yTitle = title;
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	/**
	 * Margins in the order top, left, bottom, right.
	 */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setBarSpacing(double spacing) {
		this.barSpacing = spacing;
	}

	public void setBarWidth(float width) {
		this.barWidth = width;
	}

	public void setAxisTitleTextSize(float textSize) {
		this.axisTitleTextSize = textSize;
	}

	public void setChartTitleTextSize(float textSize) {
		this.chartTitleTextSize = textSize;
	}

	public void setLabelsTextSize(float textSize) {
		this.labelsTextSize = textSize;
	}

	public void setLegendTextSize(float textSize) {
		this.legendTextSize = textSize;
	}

	public void setChartValuesTextSize(float textSize) {
		this.chartValuesTextSize = textSize;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public void setXLabelsColor(int color) {
		this.xLabelsColor = color;
	}

	public void setYLabelsColor(int scale, int color) {
		yLabelsColors.put(scale, color);
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public void setClickEnabled(boolean enabled) {
		this.clickEnabled = enabled;
	}

	public void setExternalZoomEnabled(boolean enabled) {
		this.externalZoomEnabled = enabled;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		this.panXEnabled = enabledX;
		this.panYEnabled = enabledY;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		this.zoomXEnabled = enabledX;
		this.zoomYEnabled = enabledY;
	}

	public void setYLabelsAlign(Paint.Align align) {
		this.yLabelsAlign = align;
	}

	public void setYLabelsPadding(float padding) {
		this.yLabelsPadding = padding;
	}
}
