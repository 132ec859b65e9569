package com.drateno.sdk;

/**
 * Settings of this SDK build (not android.os.Build).
 */
public class Build {

	/**
	 * The server every request goes to, read once at start from the system property
	 * "drateno.api.server"; it must end with "/", as paths are appended to it.
	 */
	public static final String API_SERVER_URL = System.getProperty("drateno.api.server", "https://api.drateno.com/");

	/**
	 * Logging is on when the system property "drateno.log" is "true".
	 */
	public static boolean isLogEnabled() {
		return Boolean.getBoolean("drateno.log");
	}
}
