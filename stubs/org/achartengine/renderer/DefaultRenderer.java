/*
 * Stand-in for the chart renderer org.achartengine, which no package registry serves here.
 * A plain stand-in: it keeps what the app hands it and draws nothing.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private String chartTitle;
	private int axesColor;
	private int labelsColor;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public void setAxesColor(int axesColor) {
		this.axesColor = axesColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public void setShowGrid(boolean showGrid) {
	}

	public void setPanEnabled(boolean panEnabled) {
	}
}
