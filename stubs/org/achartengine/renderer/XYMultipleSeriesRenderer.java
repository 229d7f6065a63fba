/*
 * Stand-in for the chart renderer org.achartengine, which no package registry serves here.
 * A plain stand-in: it keeps what the app hands it and draws nothing.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private String xTitle;
	private String yTitle;
	private double xAxisMin, xAxisMax, yAxisMin, yAxisMax;

	public void setXTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public void setYTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public void setXLabels(int xLabels) {
	}

	public void setYLabels(int yLabels) {
	}

	public void setShowGridY(boolean showGrid) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsPadding(float padding) {
	}

	public void setYLabelsVerticalPadding(float padding) {
	}
}
