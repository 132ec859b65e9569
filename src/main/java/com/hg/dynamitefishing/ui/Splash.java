/*
 * A one-shot water splash. spawnAt anchors it bottom-centre at a point on the panning layer at z
 * 20. init plays eight frames once at a random speed and picks a small or big splash sound by the
 * scale at that moment. afterSplash removes the sprite when the sequence ends, and setPosition
 * wraps x across the map width.
 */
package com.hg.dynamitefishing.ui;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction.CCFiniteTimeAction;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.extra.CCSprite;
import com.welrivel.ido155.dynamitefishing.R;

public class Splash extends CCSprite {	
	
	float animExplodeDelay;
	CCFiniteTimeAction actionExplode;
	CCAnimation 	animExplode;
	
	public static Splash spawnAt(CGPoint pos)
	{		
		Splash s = new Splash();
		s.initAt(pos);
		return s;
	}
	
	public void initAt(CGPoint pos){
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("splash_00.png"));
		setAnchorPoint(0.5f,0.0f);
		setPosition(pos);
		Globals.gameScene.panningLayer.addChild(this, 20);
	}
	
	public void setPosition(float x, float y)
	{
		// Shifts by one map width when the left edge falls outside 0 to mapWidth. With mapWidth
		// 1000 and width 40, x 10 has its edge at -10 and becomes 1010, while x 1030 has its edge
		// at 1010 and becomes 30.
		if(x-contentSize().width/2<0)
			x = x+Globals.mapWidth;
		else
			if(x-contentSize().width/2>Globals.mapWidth)
				x = x-Globals.mapWidth;
		
		
		super.setPosition(x, y);
	}
	
	@Override
	public void init(){
		super.init();
		
		// Each frame lasts 0.05 to 0.15 seconds, so the eight frames take 0.4 to 1.2 seconds.
		animExplodeDelay = 0.05f + Globals.rand.nextFloat()*0.10f; 
		
		animExplode  = CCAnimation.animationWithName(CCAnimation.class,"explosion",animExplodeDelay);
		
		for(int i = 0 ;i<8;i++){		
			animExplode.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("splash_0"+i+".png"));				
		}		
		
		actionExplode = CCAnimate.actionWithAnimation(CCAnimate.class,animExplode,true);	
				
		runAction(
				CCSequence.actions(
						actionExplode,
						CCCallFunc.actionWithTarget(CCCallFunc.class,this, "afterSplash")));
		// A scale of 1 or less plays the small splash sound; anything larger plays the big one.
		if(scale()<=1)
			Globals.audiobundle.playSound(R.raw.fx_small_water_splash);
		else
			Globals.audiobundle.playSound(R.raw.fx_big_water_splash);
	}
	
	public void afterSplash()
	{
		// Runs only as the last step of the sequence in init, once the animation has finished.
		Globals.gameScene.panningLayer.removeChild(this, true);
	}
	
}
