/*
 * Animates a short-lived wave sprite on the game scene's panning layer. The constructor stores the
 * target distance, the foreground flag and the z order before init reads them; spawnAt then
 * initialises the sprite and attaches it. init runs the frame animation and a 1.5 second
 * horizontal move together, then afterWave takes the sprite off the layer. setPosition wraps the
 * sprite around the map width.
 */
package com.hg.dynamitefishing.ui;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.extra.CCSprite;

public class Wave extends CCSprite {
		
	float targetX;
	CCAnimation animExplodeFG;
	CCAction.CCFiniteTimeAction actionExplodeFG;
	float animExplodeDelay;
	boolean foreground;
	int z;
	
	public Wave(float toX, boolean fg, int zIndex) {
		targetX = toX;
		foreground = fg;
		z = zIndex;
	}
	
	public static Wave spawnAt(CGGeometry.CGPoint point, float toX, boolean fg, int zIndex) {
		Wave wave = new Wave(toX, fg, zIndex);
		wave.initAt(point);
		return wave;
	}
	
	public void initAt(CGGeometry.CGPoint point) {
		
		
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("wave_00.png"));
		setAnchorPoint(0.5f,0f);
		
		setPosition(point);
		
		Globals.gameScene.panningLayer.addChild(this,z);
		
		
	}
	
	
	
	/**
	 * Only the left edge is tested: with mapWidth 1000 and width 100, x 30 gives edge -20, so x
	 * becomes 1030.
	 */
	@Override
	public void setPosition(float x, float y) {
	
		// wrap horizontally around the map edges
		if (x-contentSize().width/2f < 0) {
			x += Globals.mapWidth;
		} else if (x-contentSize().width/2f > Globals.mapWidth) {
			x -= Globals.mapWidth;
		}
		super.setPosition(x, y);
	}
	
	
	@Override
	public void init() {
		super.init();
		
		// Random per-frame delay of 0.05 to 0.15 s, so the 10 frames take 0.5 to 1.5 s.
		animExplodeDelay = 0.05f+Globals.rand.nextFloat()*0.1f;

		animExplodeFG = CCAnimation.animationWithName(CCAnimation.class, "explosion", animExplodeDelay);
		
		String name = "wave_0";
		if (foreground) {
			name = "wave_fg_0";
		}
		
		// Frames 0 to 4 then 4 back to 0, so the wave rises and sinks; the foreground flag picks
		// the other frame set.
		for (int i=0; i<5; i++) {
			animExplodeFG.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name+i+".png"));
		}
		for (int i=4; i>=0; i--) {
			animExplodeFG.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name+i+".png"));
		}
		
		
		actionExplodeFG = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animExplodeFG, true);
		
		
		// The animation and the move run in parallel; afterWave is called once both finish, and it
		// is looked up by name, so renaming the method breaks it.
		this.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCSpawn.actions(
						actionExplodeFG,
				CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 1.5f, CGPointExtension.ccp(targetX*scale()*ResHandler.aspectScaleX,0))),
				
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "afterWave"))
		);
	}
	
	/**
	 * Removes itself with cleanup and stops every scheduled selector.
	 */
	public void afterWave() {
		Globals.gameScene.panningLayer.removeChild(this, true);
		unscheduleAllSelectors();
		
	}
	
}
