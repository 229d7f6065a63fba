/*
 * Stand-in for the chart renderer org.achartengine, which no package registry serves here.
 * A plain stand-in: it keeps what the app hands it and draws nothing.
 */
package org.achartengine;

import android.content.Context;
import android.view.View;

/**
 * The view a chart is shown in; here it holds the chart's data and renderer.
 */
public class GraphicalView extends View {
	private final Object data;
	private final Object renderer;

	GraphicalView(Context context, Object data, Object renderer) {
		super(context);
		this.data = data;
		this.renderer = renderer;
	}
}
