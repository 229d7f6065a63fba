/*
 * Static helpers that turn arrays of colours, point styles, titles and coordinates into
 * AChartEngine renderers and datasets, keeping no state between calls. buildRenderer and
 * buildCategoryRenderer add one series renderer per colour in array order, and addXYSeries adds
 * series in title order, so the n-th colour paints the n-th series added. setChartSettings only
 * writes titles, axis ranges and colours onto a renderer built earlier, so it belongs after
 * buildRenderer.
 */
package fi.velrivio.controller;

import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds the chart datasets and renderers the statistics fragments show.
 */
public class ChartBuilder {

	/**
	 * One series renderer per colour, with the point style of the same index.
	 */
	public static XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// The loop runs over colors.length, so styles needs at least as many entries as colors, or
		// styles[i] throws.
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
			seriesRenderer.setColor(colors[i]);
			seriesRenderer.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(seriesRenderer);
		}
		return renderer;
	}

	public static void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle, double xMin, double xMax,
			double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * Adds one series per title; xValues and yValues hold that series' points at the same index.
	 */
	public static void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues, List<double[]> yValues, int scale) {
		for (int i = 0; i < titles.length; i++) {
			XYSeries series = new XYSeries(titles[i], scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			// Points are paired by index k up to xV.length, so yV must be at least as long as xV.
			for (int k = 0; k < xV.length; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
	}

	public static DefaultRenderer buildCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		for (int color : colors) {
			SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
			seriesRenderer.setColor(color);
			renderer.addSeriesRenderer(seriesRenderer);
		}
		return renderer;
	}
}
