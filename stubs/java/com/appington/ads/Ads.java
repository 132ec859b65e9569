// Stand-in for the Appington audio-ad SDK (com.appington.ads): the ad service can't be had, so it
// shows and plays no ads.
package com.appington.ads;

import android.app.Activity;
import android.app.Application;

public class Ads {
	public static void init(Application application) {
	}

	public static void onResumeActivity(Activity activity) {
	}

	public static void onPauseActivity(Activity activity) {
	}

	/** The game sends "pause" and "start". */
	public static void control(String command, Object arguments) {
	}
}
