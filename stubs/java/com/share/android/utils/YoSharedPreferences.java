// Stand-in for the publisher's shared preferences helper
// (com.share.android.utils.YoSharedPreferences): one string a key in a private preferences file.
package com.share.android.utils;

import android.content.Context;

import com.drateno.util.SharedPrefs;

public class YoSharedPreferences {

	public static String getSharedPre(Context context, String preName, String key, String defaultValue) {
		return SharedPrefs.getString(context, preName, key, defaultValue);
	}

	public static void setSharedPre(Context context, String preName, String key, String value) {
		SharedPrefs.putString(context, preName, key, value);
	}
}
