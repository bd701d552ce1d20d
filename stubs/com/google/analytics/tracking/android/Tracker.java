/*
 * Stand-in for the analytics SDK's Tracker, not the SDK itself: the analytics service is outside
 * this project, so each event it receives is written to the log under the tag "Analytics".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i("Analytics", trackingId + ": " + category + "/" + action + "/" + label + "/" + value);
	}
}
