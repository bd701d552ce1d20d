package com.rennenia.applib.logic;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Sends the library's events to analytics, only while analytics is on.
 */
public class AppLibTracker {

	private static final String ANALITICS_RECOM_CATHEGORY = "Recom";

	private final Context context;
	private final Tracker tracker;

	public static AppLibTracker getInstance(Context c) {
		return new AppLibTracker(c.getApplicationContext());
	}

	private AppLibTracker(Context c) {
		context = c;
		tracker = GoogleAnalytics.getInstance(c).getTracker(c.getPackageName());
	}

	public void send(String category, String action, String label, long value) {
		if (Settings.isAnalyticsOn(context, true))
			tracker.sendEvent(category, action, label, value);
	}

	/**
	 * Sends an auto recom event, its category naming the recommendation method.
	 */
	public void sendRecom(int method, String action, String appPackage, long value) {
		send(ANALITICS_RECOM_CATHEGORY + method, action, appPackage, value);
	}
}
