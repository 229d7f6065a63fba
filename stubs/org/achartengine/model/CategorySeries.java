/*
 * Stand-in for the chart renderer org.achartengine, which no package registry serves here.
 * A plain stand-in: it keeps what the app hands it and draws nothing.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private final String title;
	private final List<String> categories = new ArrayList<String>();
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}
}
