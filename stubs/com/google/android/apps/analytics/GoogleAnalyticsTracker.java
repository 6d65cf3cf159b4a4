/*
 * Stands in for the Google Analytics for Android tracker (GoogleAnalyticsTracker). It logs each
 * hit and keeps it until dispatch(), which logs the batch and drops it; nothing leaves the device.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";

	private static GoogleAnalyticsTracker instance;

	private final ArrayList<String> hits = new ArrayList<String>();
	private String accountId;
	private String referrer;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		Log.i(TAG, "session " + accountId + ", dispatch period " + dispatchPeriod + " s");
	}

	public void trackEvent(String category, String action, String label, int value) {
		hit("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void trackPageView(String page) {
		hit("page " + page);
	}

	public synchronized void setReferrer(String referrer) {
		this.referrer = referrer;
		Log.i(TAG, "referrer " + referrer);
	}

	private synchronized void hit(String hit) {
		Log.d(TAG, hit);
		hits.add(hit);
	}

	/** The hits not dispatched yet. */
	public synchronized List<String> getPendingHits() {
		return new ArrayList<String>(hits);
	}

	public synchronized void dispatch() {
		for (String hit : hits) {
			Log.i(TAG, "dispatch " + accountId + " (referrer " + referrer + "): " + hit);
		}
		hits.clear();
	}

	public synchronized void stopSession() {
		Log.i(TAG, "session " + accountId + " stopped");
		accountId = null;
	}
}
