/*
 * Stand-in for the chart renderer org.achartengine, which no package registry serves here.
 * A plain stand-in: it keeps what the app hands it and draws nothing.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries xySeries) {
		series.add(xySeries);
	}
}
