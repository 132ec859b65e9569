// Stand-in for the engine's point math (com.hg.android.cocos2d.support), written from the game's calls.
package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

public class CGPointExtension {
	public static CGPoint ccp(float x, float y) {
		return CGGeometry.CGPointMake(x, y);
	}

	public static CGPoint ccpAdd(CGPoint a, CGPoint b) {
		return ccp(a.x + b.x, a.y + b.y);
	}

	public static CGPoint ccpSub(CGPoint a, CGPoint b) {
		return ccp(a.x - b.x, a.y - b.y);
	}

	public static float ccpDistance(CGPoint a, CGPoint b) {
		return (float) Math.hypot(a.x - b.x, a.y - b.y);
	}

	/** Whether the points differ by at most var on each axis. */
	public static boolean ccpFuzzyEqual(CGPoint a, CGPoint b, float var) {
		return Math.abs(a.x - b.x) <= var && Math.abs(a.y - b.y) <= var;
	}

	/** The angle from a to b in radians, counter-clockwise positive. */
	public static float ccpAngleSigned(CGPoint a, CGPoint b) {
		return (float) Math.atan2(a.x * b.y - a.y * b.x, a.x * b.x + a.y * b.y);
	}
}
