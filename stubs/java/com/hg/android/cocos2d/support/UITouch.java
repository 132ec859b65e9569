// Stand-in for the engine's touch (com.hg.android.cocos2d.support), written from the game's calls:
// one finger, in view coordinates (origin top left).
package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

public class UITouch {
	private final int pointerId;
	private final CGPoint location = new CGPoint();
	private final CGPoint previous = new CGPoint();

	public UITouch(int pointerId, float x, float y) {
		this.pointerId = pointerId;
		location.set(x, y);
		previous.set(x, y);
	}

	/** The finger's new place; the old one becomes the previous location. */
	public void moveTo(float x, float y) {
		previous.set(location);
		location.set(x, y);
	}

	public CGPoint locationInView() {
		return CGGeometry.CGPointMake(location.x, location.y);
	}

	public CGPoint previousLocationInView() {
		return CGGeometry.CGPointMake(previous.x, previous.y);
	}

	public int getPointerID() {
		return pointerId;
	}
}
