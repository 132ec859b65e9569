// Stand-in for the publisher's shared properties helper (com.share.utils.PropertiesUtils): loads a
// raw resource as java.util.Properties.
package com.share.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

	/**
	 * Null when rawId is 0 or the resource can't be read.
	 */
	public static Properties getPropertiesFromRaw(Context context, int rawId) {
		if (rawId == 0) {
			return null;
		}
		try {
			InputStream in = context.getResources().openRawResource(rawId);
			try {
				Properties properties = new Properties();
				properties.load(in);
				return properties;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
