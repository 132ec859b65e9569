// Stand-in for the engine's resource helper (com.hg.android.CoreGraphics), written from the game's calls.
package com.hg.android.CoreGraphics;

import android.content.Context;
import android.content.res.Resources;

public class ResHandler {
	/** The size in points the game's layout was made for. */
	private static final float DESIGN_WIDTH = 480;
	private static final float DESIGN_HEIGHT = 320;

	/** Window size over design size; set by {@link #setup}. */
	public static float aspectScaleX = 1;
	public static float aspectScaleY = 1;

	private static Context context;

	/** Host entry point: the context for resources and the window size in points. */
	public static void setup(Context ctx, CGGeometry.CGSize winSize) {
		context = ctx;
		aspectScaleX = winSize.width / DESIGN_WIDTH;
		aspectScaleY = winSize.height / DESIGN_HEIGHT;
	}

	public static Context getContext() {
		return context;
	}

	public static Resources getResources() {
		return context.getResources();
	}

	public static String getString(int resId) {
		return context.getResources().getString(resId);
	}

	/** The string resource of that name. */
	public static String getString(String name) {
		return getString(getResID(name, "string"));
	}

	/** The id of the named resource of that type, 0 when there is none. */
	public static int getResID(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** A design-space length in window points, by the smaller of the two scales. */
	public static float getScaledValue(float value) {
		return value * Math.min(aspectScaleX, aspectScaleY);
	}
}
