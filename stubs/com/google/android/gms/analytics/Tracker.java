/*
 * Stand-in for the Google Analytics service's tracker, which is not rebuilt here: a hit is
 * written to the log under the tag "Analytics", with the screen name set before it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i(GoogleAnalytics.TAG, "screen " + screenName + " " + hit);
	}
}
