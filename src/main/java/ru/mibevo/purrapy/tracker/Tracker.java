/*
 * Holds one process-wide analytics tracker in a static field. Constructing a Tracker starts a new
 * session and publishes that instance, which isSet and track then read.
 */
package ru.mibevo.purrapy.tracker;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public final class Tracker {

	private static GoogleAnalyticsTracker tracker;
	
	public Tracker(String code, int time, Context context) {
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(code, time, context);		
	}
	
	public static boolean isSet() {
		return tracker != null;
	}
	
	public static GoogleAnalyticsTracker track() {
		return tracker;
	}
		
}
