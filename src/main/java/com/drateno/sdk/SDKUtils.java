package com.drateno.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drateno.util.Logger;
import com.drateno.util.SharedPrefs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Hands objects to the SDK's activities as string keys, keeps server responses between runs and
 * loads images.
 */
public class SDKUtils {

	private static final String RESPONSES_FILE = "drateno_responses";

	private static final HashMap<String, Object> savedObjects = new HashMap<String, Object>();
	private static int nextKey;

	/**
	 * The SDK's activities call this first in onCreate. The state they rely on is set up by
	 * Yodo1SDK.init, so nothing is left to do here.
	 */
	public static void sdkInit() {
	}

	/**
	 * Keeps the object in this process and returns the key that finds it again, e.g. as an
	 * Intent extra.
	 */
	public static String saveObject(Object obj) {
		synchronized (savedObjects) {
			String key = "drateno_object_" + (nextKey++);
			savedObjects.put(key, obj);
			return key;
		}
	}

	/**
	 * Null for a null or unknown key; remove drops the object once it is read.
	 */
	public static Object getSavedObject(String key, boolean remove) {
		if (key == null) {
			return null;
		}
		synchronized (savedObjects) {
			return remove ? savedObjects.remove(key) : savedObjects.get(key);
		}
	}

	/**
	 * The response last saved under this name, or null.
	 */
	public static String loadSavedResponse(Context context, String name) {
		return SharedPrefs.getString(context, RESPONSES_FILE, name, null);
	}

	public static void saveResponse(Context context, String name, String json) {
		SharedPrefs.putString(context, RESPONSES_FILE, name, json);
	}

	/**
	 * Downloads and decodes an image on the calling thread; null when that fails.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Logger.error("SDKUtils", url, e);
			return null;
		}
	}
}
