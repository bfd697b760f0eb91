// Stand-in for Google Analytics' Tracker: each hit is logged with android.util.Log under tag
// "GoogleAnalytics", e.g. "send tid=UA-XXXXXXXX-8 screen=Main {&uid=7, &t=event, &ec=cat, &ea=act}"
// (values from set() first, then the hit's fields). Not the real library.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
	public static final String TAG = "GoogleAnalytics";

	private final String trackingId;
	private final Map<String, String> values = new LinkedHashMap<>();
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}

	public synchronized void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void set(String key, String value) {
		values.put(key, value);
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<>(values);
		hit.putAll(params);
		Log.i(TAG, "send tid=" + trackingId + " screen=" + screenName + " " + hit);
	}
}
