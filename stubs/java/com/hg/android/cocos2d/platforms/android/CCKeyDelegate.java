// Stand-in for the engine's key delegate (com.hg.android.cocos2d.platforms.android), written from the game's calls.
package com.hg.android.cocos2d.platforms.android;

import android.view.KeyEvent;

public interface CCKeyDelegate {
	/** True when the key was used. */
	boolean ccKeyDown(KeyEvent event, int keyCode);

	void ccKeyUp(KeyEvent event, int keyCode);
}
