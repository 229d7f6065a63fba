/*
 * Stand-in for the analytics service com.google.analytics.tracking.android, which no package
 * registry serves here. A plain stand-in: events are kept in memory and sent nowhere.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.map.put("category", category);
		builder.map.put("action", action);
		builder.map.put("label", label);
		builder.map.put("value", String.valueOf(value));
		return builder;
	}

	public Map<String, String> build() {
		return map;
	}
}
