/*
 * Stand-in for the analytics service com.google.analytics.tracking.android, which no package
 * registry serves here. A plain stand-in: events are kept in memory and sent nowhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance;
	private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void send(Map<String, String> params) {
		sent.add(params);
	}
}
