// Stand-in for the engine's animation (com.hg.android.cocos2d), written from the game's calls:
// frames shown one after another, each for the same time.
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

public class CCAnimation extends NSObject {
	final ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
	float delay;

	public static <T extends CCAnimation> T animationWithName(Class<T> cls, String name, float delayPerFrame) {
		T a = newInstance(cls);
		a.delay = delayPerFrame;
		return a;
	}

	public void addFrame(CCSpriteFrame frame) {
		frames.add(frame);
	}
}
