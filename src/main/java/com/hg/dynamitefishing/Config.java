/*
 * Holds game-wide constants and mutable flags, plus a degrees-to-radians helper and a helper that
 * removes from the shared cache every sprite frame listed in a frames dictionary.
 */
package com.hg.dynamitefishing;

import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;

import java.util.Iterator;
import java.util.Set;

public class Config {
    public static final boolean DEBUG                               = false;
    public static int POINTER_MOVE_DISTANCE                         = 40;
    public static boolean LOW_PERFORMANCE                           = false;

    public static boolean FREE_VERSION                              = false;
    /**
     * Copies FREE_VERSION when the class loads, so a later change to FREE_VERSION does not change
     * ADMOB.
     */
    public static boolean ADMOB                                     = FREE_VERSION;

    public static final float HOUR_TIME                             = 25.0f;
    public static final float killCounterTime                       = 1.0f;
    public static final float MAX_THROW_DISTANCE                    = 200;

    public static boolean KEY_CONTROL		    = false;

    /**
     * Example: 90 gives 90 / 180 × 3.14159… ≈ 1.5708.
     */
    public static float CC_DEGREES_TO_RADIANS(float __ANGLE__) {
	return __ANGLE__ / 180f * 3.14159265359f;
    }

    /**
     * Only the key names of the "frames" sub-dictionary are used, each removed by name; a
     * dictionary without "frames" makes getKeys throw NullPointerException.
     */
    public static void removeSpriteFramesWithDictionary(NSDictionary dictionary, CCTexture2D texture) {
	NSDictionary frames = (NSDictionary) dictionary.objectForKey("frames");
	Set<String> keys = frames.getKeys();
	Iterator<String> it = keys.iterator();
	while (it.hasNext()) {
	    String frameDictKey = it.next();
	    CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrameByName(frameDictKey);
	}
    }

    public static final int PREMIUM_START_MONEY = 0;
}
