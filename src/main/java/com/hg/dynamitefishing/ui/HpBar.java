/*
 * Draws a health bar from two sprite frames: a background frame with a fill sprite on top whose
 * texture rect is cut horizontally to the given percentage. init records the fill's full rect, and
 * updateBar scales it and shows or hides the bar.
 */
package com.hg.dynamitefishing.ui;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;

public class HpBar extends CCSprite
{
	CCSprite value;
	
	/**
	 * Full-size rect of the fill sprite, set in init; updateBar always scales from this and never
	 * from the current rect, so repeated updates don't shrink cumulatively.
	 */
	CGGeometry.CGRect originalInnerRect;
	
	public HpBar() {
		super();
	}

	public static HpBar spawnAt(CGGeometry.CGPoint pos) {
		HpBar h = new HpBar();
		h.initAt(pos);
		return h;
	}
	
	public void initAt(CGGeometry.CGPoint pos) {
		this.initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fish_hp_01.png"));
		this.setAnchorPoint(0.5f, 0f);
		this.setPosition(pos);
	}
	
	
	@Override
	public void init() {
		super.init();
		
		value = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fish_hp_02.png"));
		value.setAnchorPoint(0f, 0f);
		this.addChild(value, 1);
		
		originalInnerRect = CGGeometry.CGRectMake(value.textureRect().origin, 
				CGGeometry.CGSizeMake(value.contentSizeInPixels().width, value.contentSizeInPixels().height));
	}
	
	public void updateBar(float newPercentage) {
		
		// Below 100 the bar shows, at exactly 100 it hides, above 100 visibility stays as it was;
		// 0 or below clamps to 0 and hides.
		if (newPercentage < 100) {
			this.setVisible(true);
		} else if (newPercentage == 100) {
			this.setVisible(false);
		}
		if (newPercentage <= 0f) {
			newPercentage = 0f;
			this.setVisible(false);
		}
		
		// Width scales linearly, e.g. an 80-pixel fill at 25 percent becomes 80*25/100 = 20
		// pixels, keeping origin and height.
		CGGeometry.CGRect newRect = CGGeometry.CGRectMake(originalInnerRect.origin.x, originalInnerRect.origin.y, originalInnerRect.size.width*newPercentage/100f, originalInnerRect.size.height);
		value.setTextureRect(newRect);
	}

}
