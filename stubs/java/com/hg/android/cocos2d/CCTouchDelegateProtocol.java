// Stand-in for the engine's touch delegate protocol (com.hg.android.cocos2d), written from the game's calls.
package com.hg.android.cocos2d;

import com.hg.android.cocos2d.support.UITouch;

public class CCTouchDelegateProtocol {
	/** Gets each touch it claims in ccTouchBegan until the touch ends. */
	public interface CCTargetedTouchDelegate {
		boolean ccTouchBegan(UITouch touch);

		void ccTouchMoved(UITouch touch);

		void ccTouchEnded(UITouch touch);

		void ccTouchCancelled(UITouch touch);
	}
}
