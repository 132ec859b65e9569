// Stand-in for the engine's joystick dispatcher (com.hg.android.cocos2d.platforms.android), written
// from the game's calls. The device touch pads that would feed it are not part of the stand-in, so
// it has no events to pass on and keeps no delegates.
package com.hg.android.cocos2d.platforms.android;

public class CCSonyJoystickDispatcher {
	private static CCSonyJoystickDispatcher shared;

	/** One pad touch. */
	public static class PointerData {
		/** 0 for the left pad, 1 for the right. */
		public int padID;
		/** A MotionEvent action. */
		public int action;
		/** Across the pad, 0 to 255. */
		public int touchX;
	}

	public static CCSonyJoystickDispatcher sharedDispatcher() {
		if (shared == null)
			shared = new CCSonyJoystickDispatcher();
		return shared;
	}

	public void addDelegate(CCSonyJoystickDelegate delegate, int priority, boolean swallows) {
	}

	public void removeDelegate(CCSonyJoystickDelegate delegate) {
	}
}
