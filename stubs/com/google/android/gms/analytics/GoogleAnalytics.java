/*
 * Stand-in for the Google Analytics service, which is not rebuilt here: it sends nothing and
 * writes each report to the log under the tag "Analytics".
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	static final String TAG = "Analytics";
	private static final GoogleAnalytics instance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	public void reportActivityStart(Activity activity) {
		Log.i(TAG, "start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getSimpleName());
	}

	/**
	 * Ignores the tracking id the real service sends hits under.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
