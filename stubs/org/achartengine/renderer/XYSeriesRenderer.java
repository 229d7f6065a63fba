/*
 * Stand-in for the chart renderer org.achartengine, which no package registry serves here.
 * A plain stand-in: it keeps what the app hands it and draws nothing.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private PointStyle pointStyle;

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}
}
