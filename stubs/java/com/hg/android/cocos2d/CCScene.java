// Stand-in for the engine's scene (com.hg.android.cocos2d), written from the game's calls: the root
// of what the director runs; it gets the key events no delegate swallowed.
package com.hg.android.cocos2d;

import android.view.KeyEvent;

import com.hg.android.cocos2d.platforms.android.CCKeyDelegate;

public class CCScene extends CCNode implements CCKeyDelegate {
	public CCScene() {
		isRelativeAnchorPoint_ = false;
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	/** True when the key was used. */
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		return false;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
	}
}
