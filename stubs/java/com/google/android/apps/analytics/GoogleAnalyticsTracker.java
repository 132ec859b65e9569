// Stand-in for the Google Analytics tracker (com.google.android.apps.analytics): the analytics
// service can't be had, so nothing is sent. It keeps the page views and events it is given, in
// order, so that a test can see them.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private final List<String> pageViews = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String account, Context context) {
	}

	public void trackPageView(String page) {
		pageViews.add(page);
	}

	/** Kept as "category/action/label/value". */
	public void trackEvent(String category, String action, String label, int value) {
		events.add(category + "/" + action + "/" + label + "/" + value);
	}

	public void dispatch() {
	}

	public void stopSession() {
	}

	public List<String> getPageViews() {
		return pageViews;
	}

	public List<String> getEvents() {
		return events;
	}
}
