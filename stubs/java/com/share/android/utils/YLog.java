// Stand-in for the publisher's shared log helper (com.share.android.utils.YLog): writes to the
// Android log.
package com.share.android.utils;

import android.util.Log;

public class YLog {

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
