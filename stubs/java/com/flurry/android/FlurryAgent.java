// Stand-in for the Flurry analytics SDK (com.flurry.android): the analytics service can't be had, so
// events go nowhere.
package com.flurry.android;

import java.util.Map;

public class FlurryAgent {
	public static void logEvent(String event, Map<String, String> parameters) {
	}
}
