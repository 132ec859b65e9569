/*
 * Draws a three-segment meter whose base sprite shows nothing and only holds the segments. Each
 * segment is a child sprite switched between a lit and an unlit frame by updateBar from a
 * percentage value. init builds the segments, so updateBar needs it to have run first.
 */
package com.hg.dynamitefishing.ui;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;

public class WheelBar extends CCSprite {

	CCSprite value1;
	CCSprite value2;
	CCSprite value3;
		
	public static WheelBar spawnAt(CGGeometry.CGPoint pos) {
		
		WheelBar node = new WheelBar();
		node.initAt(pos);
		return node;
	}
	
	public void initAt(CGGeometry.CGPoint pos) {
		
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_rudder_0.png"));
		// The empty texture rect hides the base frame, leaving only the child segments visible.
		setTextureRect(CGGeometry.CGRectMake(0, 0, 0, 0));

		setAnchorPoint(0.5f, 0);
		setPosition(pos);
		setScale(0.8f);
		
	}
	
	@Override
	public void init() {
		super.init();

		// The left segment is anchored at its right edge half a width left of centre, the middle
		// one is centred, and the right one starts half a width right, so the three sit side by
		// side.
		value1 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_rudder_1.png"));
		value1.setAnchorPoint(1, 0);
		value1.setPosition(-value1.contentSize().width/2f,0);
		addChild(value1,1);

		value2 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_rudder_1.png"));
		value2.setAnchorPoint(0.5f, 0);			
		addChild(value2,1);
		
		value3 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_rudder_1.png"));
		value3.setAnchorPoint(0, 0);
		value3.setPosition(value1.contentSize().width/2f,0);
		addChild(value3,1);
		
	}

	/**
	 * Thresholds are 0, 65 and 99: 70 lights the left and middle segments, 99 or more lights all
	 * three, and a negative value leaves all unlit.
	 */
	public void updateBar(float percental) {
		if (percental >= 0) {
			value1.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_rudder_1.png"));
		} else {
			value1.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_rudder_0.png"));	
		}
		
		if (percental >= 65) {
			value2.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_rudder_1.png"));			
		} else {
			value2.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_rudder_0.png"));
		}
		
		if (percental >= 99) {
			value3.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_rudder_1.png"));			
		} else {
			value3.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_rudder_0.png"));
		}

	}
	
}
