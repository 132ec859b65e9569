// Stand-in for the engine's joystick delegate (com.hg.android.cocos2d.platforms.android), written from the game's calls.
package com.hg.android.cocos2d.platforms.android;

public interface CCSonyJoystickDelegate {
	boolean ccJoystickDown(CCSonyJoystickDispatcher.PointerData data);

	void ccJoystickMoved(CCSonyJoystickDispatcher.PointerData data);

	void ccJoystickUp(CCSonyJoystickDispatcher.PointerData data);
}
