/*
 * Reports whether the device has a usable network. It returns true if Wi-Fi is enabled with a
 * nonzero address, or if ConnectivityManager reports an active network that is available.
 */
package com.drateno.localization.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Utilities for Networks
 */
@SuppressWarnings("deprecation")
public class NetUtils {

	/**
	 * Check if Network is available
	 */
	public static boolean isNetAvailable (Context context) {

		boolean status = false;

		// check Wifi
		WifiManager wifiMngr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMngr.getConnectionInfo();

		// Stays 0 when there is no connection info, so the Wi-Fi check below fails instead of
		// reading from null.
		int ipAddress = 0;
		if (wifiInfo != null)
			ipAddress = wifiInfo.getIpAddress();

		if (wifiMngr.isWifiEnabled() && ipAddress != 0)
			status = true;

		// network connectivity
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {

			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// This check can only raise status to true and never clears it, so a Wi-Fi hit above
			// is kept even when no active network is reported.
			if (networkInfo != null && networkInfo.isAvailable()) {
				status = true;
			}
		}
		return status;
	}


}
