// Stand-in for the engine's logger (com.hg.android.CoreGraphics), written from the game's calls.
package com.hg.android.CoreGraphics;

import android.util.Log;

public class DebugLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
