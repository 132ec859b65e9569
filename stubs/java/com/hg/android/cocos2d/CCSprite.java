// Stand-in for the engine's sprite (com.hg.android.cocos2d), written from the game's calls: a node
// showing a rectangle of a texture (or, without one, a plain rectangle in its colour). It keeps the
// texture, rectangle, frame, flip, colour and opacity; it draws nothing.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

public class CCSprite extends CCNode implements CCProtocols.CCRGBAProtocol {
	private CCTexture2D texture_;
	private CGRect rect_ = new CGRect();
	/** The frame shown, which CCAnimate changes and may restore. */
	CCSpriteFrame displayedFrame_;
	private boolean flipX_;
	private CCTypes.ccColor3B color_ = new CCTypes.ccColor3B(255, 255, 255);
	private int opacity_ = 255;

	public CCSprite() {
		setAnchorPoint(0.5f, 0.5f);
	}

	public static CCSprite spriteWithSpriteFrame(CCSpriteFrame frame) {
		CCSprite s = new CCSprite();
		s.initWithSpriteFrame(frame);
		return s;
	}

	public static CCSprite spriteWithSpriteFrameName(String name) {
		CCSprite s = new CCSprite();
		s.initWithSpriteFrameName(name);
		return s;
	}

	/** The whole image at that asset path. */
	public static CCSprite spriteWithFile(String assetPath) {
		CCTexture2D t = CCTextureCache.sharedTextureCache().addImage(assetPath);
		CCSprite s = new CCSprite();
		s.initWithTexture(t, CGGeometry.CGRectMake(CGGeometry.CGPointZero, t.contentSize()));
		return s;
	}

	/** Runs initWithTexture (and so init) first, then shows the frame at its untrimmed size. */
	public void initWithSpriteFrame(CCSpriteFrame frame) {
		initWithTexture(frame.texture, frame.rect);
		setDisplayFrame(frame);
	}

	public void initWithSpriteFrameName(String name) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
	}

	/** Runs init() first; the content size is the rectangle's afterwards. */
	public void initWithTexture(CCTexture2D texture, CGRect rect) {
		init();
		texture_ = texture;
		setTextureRect(rect);
	}

	public void setDisplayFrame(CCSpriteFrame frame) {
		displayedFrame_ = frame;
		texture_ = frame.texture;
		setTextureRect(frame.rect);
		setContentSize(frame.originalSize);
	}

	public void setTexture(CCTexture2D texture) {
		texture_ = texture;
	}

	/** Also sets the content size, with a texture or without. */
	public void setTextureRect(CGRect rect) {
		rect_ = CGGeometry.CGRectMake(rect.origin, rect.size);
		setContentSize(rect.size);
	}

	public CGRect textureRect() {
		return rect_;
	}

	public CGSize contentSizeInPixels() {
		return contentSize();
	}

	public boolean flipX() {
		return flipX_;
	}

	public void setFlipX(boolean flip) {
		flipX_ = flip;
	}

	@Override
	public void setColor(CCTypes.ccColor3B color) {
		color_ = new CCTypes.ccColor3B(color);
	}

	@Override
	public CCTypes.ccColor3B color() {
		return new CCTypes.ccColor3B(color_);
	}

	@Override
	public void setOpacity(int opacity) {
		opacity_ = opacity;
	}

	@Override
	public int opacity() {
		return opacity_;
	}

	@Override
	public void setOpacityModifyRGB(boolean modify) {
	}
}
