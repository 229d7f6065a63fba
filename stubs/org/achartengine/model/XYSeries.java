/*
 * Stand-in for the chart renderer org.achartengine, which no package registry serves here.
 * A plain stand-in: it keeps what the app hands it and draws nothing.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final String title;
	private final int scaleNumber;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title, int scaleNumber) {
		this.title = title;
		this.scaleNumber = scaleNumber;
	}

	public void add(double x, double y) {
		points.add(new double[] {x, y});
	}
}
