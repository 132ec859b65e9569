package com.drateno.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.drateno.util.Logger;
import com.drateno.util.SharedPrefs;

import java.io.ByteArrayOutputStream;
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

	public static byte[] getSavedData(String key, boolean remove) {
		return (byte[]) getSavedObject(key, remove);
	}

	public static Bitmap getSavedBitmap(String key, boolean remove) {
		return (Bitmap) getSavedObject(key, remove);
	}

	public static void removeObject(String key) {
		getSavedObject(key, true);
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
	 * The whole content behind the URI; null when it can't be read.
	 */
	public static byte[] loadVideoDataFromUri(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					bos.write(buffer, 0, n);
				}
				return bos.toByteArray();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.error("SDKUtils", String.valueOf(uri), e);
			return null;
		}
	}

	/**
	 * The image behind the URI, shrunk by halves until it fits within maxWidth x maxHeight; null
	 * when it can't be read.
	 */
	public static Bitmap loadBitmapFromUri(Context context, Uri uri, int maxWidth, int maxHeight) {
		byte[] data = loadVideoDataFromUri(context, uri);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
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
