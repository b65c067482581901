package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Google Analytics SDK tracker: one shared instance that accepts screens and
 * events and sends nothing anywhere.
 */
public class EasyTracker {

	/**
	 * The context is ignored here; the SDK reads its settings through it.
	 */
	private static final EasyTracker INSTANCE = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	public void send(Map<String, String> params) {
	}
}
