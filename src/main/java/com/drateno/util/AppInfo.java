package com.drateno.util;

import android.content.Context;

import com.drateno.common.auth.AuthManager;
import com.drateno.localization.util.NetUtils;

/**
 * What the SDK tells the server about this app and device.
 */
public class AppInfo {

	public static boolean isNetworkAvailable(Context context) {
		return NetUtils.isNetAvailable(context);
	}

	/**
	 * The installed versionCode; 0 when the package can't be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * This device's id, sent as client_id.
	 */
	public static String getClientId() {
		return AuthManager.getDeviceId();
	}

	/**
	 * Key of the token kept on this device: derived from the device id, so it is the same on
	 * every run.
	 */
	public static String getKey() {
		return Codec.digest(("drateno_token_" + getClientId()).getBytes());
	}
}
