// Stand-in for the engine's dictionary (com.hg.android.CoreTypes), written from the game's calls:
// a map that also reads XML property lists.
package com.hg.android.CoreTypes;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class NSDictionary {
	private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	/** Reads the property list in res/raw with the given id; null when it can't be read. */
	public static NSDictionary dictionaryWithContentsOfFile(Context context, int rawResId) {
		try (InputStream in = context.getResources().openRawResource(rawResId)) {
			return read(in);
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			Log.e("NSDictionary", "cannot read plist " + rawResId, e);
			return null;
		}
	}

	/** Reads the property list at the given asset path; null when it can't be read. */
	public static NSDictionary dictionaryWithContentsOfFile(Context context, String assetPath) {
		try (InputStream in = context.getAssets().open(assetPath)) {
			return read(in);
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			Log.e("NSDictionary", "cannot read plist " + assetPath, e);
			return null;
		}
	}

	private static NSDictionary read(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(in, null);
		while (p.next() != XmlPullParser.START_TAG || "plist".equals(p.getName())) {
			if (p.getEventType() == XmlPullParser.END_DOCUMENT)
				return null;
		}
		return (NSDictionary) readValue(p);
	}

	/** Reads the value whose start tag the parser is on and leaves it on the matching end tag. */
	private static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
		String tag = p.getName();
		switch (tag) {
		case "dict":
			NSDictionary d = new NSDictionary();
			String key = null;
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if ("key".equals(p.getName()))
					key = p.nextText();
				else
					d.map.put(key, readValue(p));
			}
			return d;
		case "array":
			ArrayList<Object> a = new ArrayList<Object>();
			while (p.nextTag() == XmlPullParser.START_TAG)
				a.add(readValue(p));
			return a;
		case "true":
		case "false":
			p.nextTag();
			return "true".equals(tag);
		case "integer":
			return Integer.valueOf(p.nextText().trim());
		case "real":
			return Float.valueOf(p.nextText().trim());
		default:
			return p.nextText();
		}
	}

	public Object objectForKey(String key) {
		return map.get(key);
	}

	public void setObject(String key, Object value) {
		map.put(key, value);
	}

	public Set<String> getKeys() {
		return map.keySet();
	}

	public boolean hasKey(String key) {
		return map.containsKey(key);
	}

	public int getIntValue(String key) {
		Object o = map.get(key);
		return o instanceof Number ? ((Number) o).intValue() : (int) getFloatValue(key);
	}

	/** Numbers, numeric strings and booleans (1 or 0) alike; 0 for anything else. */
	public float getFloatValue(String key) {
		Object o = map.get(key);
		if (o instanceof Number)
			return ((Number) o).floatValue();
		if (o instanceof Boolean)
			return (Boolean) o ? 1 : 0;
		try {
			return o == null ? 0 : Float.parseFloat(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getStringValue(String key) {
		Object o = map.get(key);
		return o == null ? null : o.toString();
	}

	public boolean getBooleanValue(String key) {
		Object o = map.get(key);
		if (o instanceof String)
			return "true".equalsIgnoreCase((String) o) || "yes".equalsIgnoreCase((String) o) || getFloatValue(key) != 0;
		return o instanceof Boolean ? (Boolean) o : getFloatValue(key) != 0;
	}
}
