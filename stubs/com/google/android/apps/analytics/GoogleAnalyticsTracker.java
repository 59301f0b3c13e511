// Stand-in for the Google Analytics SDK here: nothing is sent; each hit is logged with the custom vars it would carry.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";

	private static GoogleAnalyticsTracker instance;

	/** Custom vars by slot index. */
	private final Map<Integer, String> customVars = new TreeMap<Integer, String>();
	private String accountId;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public synchronized void start(String accountId, int dispatchPeriod, Context ctx) {
		this.accountId = accountId;
		Log.i(TAG, "start " + accountId + " dispatchPeriod=" + dispatchPeriod);
	}

	public synchronized void setCustomVar(int index, String name, String value, int scope) {
		customVars.put(index, name + "=" + value + " (scope " + scope + ")");
		Log.i(TAG, "setCustomVar " + index + " " + name + "=" + value + " scope=" + scope);
	}

	/**
	 * This stub only logs the event; the real tracker queues it and sends it to Google Analytics
	 * on dispatch.
	 */
	public synchronized void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "trackEvent " + accountId + " " + category + "/" + action + "/" + label + "/" + value + " vars=" + customVars);
	}

	public synchronized void trackPageView(String path) {
		Log.i(TAG, "trackPageView " + accountId + " " + path + " vars=" + customVars);
	}
}
