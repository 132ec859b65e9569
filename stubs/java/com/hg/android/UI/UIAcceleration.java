// Stand-in for the engine's accelerometer reading (com.hg.android.UI), written from the game's calls.
package com.hg.android.UI;

public class UIAcceleration {
	/** Acceleration along the screen's horizontal axis, in g. */
	public float x;
}
