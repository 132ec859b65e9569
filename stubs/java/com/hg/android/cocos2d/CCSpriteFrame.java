// Stand-in for the engine's sprite frame (com.hg.android.cocos2d), written from the game's calls: a
// rectangle of a texture and the untrimmed size of the image it holds.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

public class CCSpriteFrame {
	final CCTexture2D texture;
	final CGRect rect;
	final CGSize originalSize;

	CCSpriteFrame(CCTexture2D texture, CGRect rect, CGSize originalSize) {
		this.texture = texture;
		this.rect = rect;
		this.originalSize = originalSize;
	}
}
