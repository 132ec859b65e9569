// Stand-in for the engine's sprite frame cache (com.hg.android.cocos2d), written from the game's
// calls: frames by name, read from a sheet's cocos2d property list in the assets.
package com.hg.android.cocos2d;

import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;

import java.util.HashMap;

public class CCSpriteFrameCache {
	private static CCSpriteFrameCache shared;
	private final HashMap<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		if (shared == null)
			shared = new CCSpriteFrameCache();
		return shared;
	}

	/**
	 * Adds the frames of the list at that asset path, on the given texture. Under "frames", each
	 * frame's dictionary gives "frame" as "{{x,y},{w,h}}" and "sourceSize" as "{w,h}".
	 */
	public void addSpriteFramesWithFile(String plistAssetPath, CCTexture2D texture) {
		NSDictionary list = NSDictionary.dictionaryWithContentsOfFile(ResHandler.getContext(), plistAssetPath);
		if (list == null)
			return;
		NSDictionary all = (NSDictionary) list.objectForKey("frames");
		for (String name : all.getKeys()) {
			NSDictionary f = (NSDictionary) all.objectForKey(name);
			float[] r = numbers(f.getStringValue("frame"));
			float[] s = numbers(f.getStringValue("sourceSize"));
			frames.put(name, new CCSpriteFrame(texture, CGGeometry.CGRectMake(r[0], r[1], r[2], r[3]), CGGeometry.CGSizeMake(s[0], s[1])));
		}
	}

	/** The numbers of a string such as "{{1,2},{3,4}}". */
	private static float[] numbers(String s) {
		String[] parts = s.replaceAll("[{}\\s]", "").split(",");
		float[] n = new float[parts.length];
		for (int i = 0; i < parts.length; i++)
			n[i] = Float.parseFloat(parts[i]);
		return n;
	}

	/** Null, with a warning, when there is no such frame. */
	public CCSpriteFrame spriteFrameByName(String name) {
		CCSpriteFrame f = frames.get(name);
		if (f == null)
			Log.w("cocos2d", "no sprite frame " + name);
		return f;
	}

	public void removeSpriteFrameByName(String name) {
		frames.remove(name);
	}

	public void removeSpriteFrames() {
		frames.clear();
	}
}
