/*
 * A decorative sprite that loops an eight-frame idle animation forever. spawnAt builds it, anchors
 * it bottom-centre at the given point and adds it to the panning layer at z 10. init picks a
 * random variant and a random frame delay, so plants vary in look and speed.
 */
package com.hg.dynamitefishing.ui;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.extra.CCSprite;

public class Plant extends CCSprite {

	float animIdleDelay;
	
	CCAnimation animIdle;
	CCAction actionIdle;	
	
	public static Plant spawnAt(CGPoint pos)
	{		
		Plant s = new Plant();
		s.initAt(pos);
		Globals.gameScene.panningLayer.addChild(s, 10);
		return s;
	}
	
	public void initAt(CGPoint pos){
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("plant1_00.png"));
		setAnchorPoint(0.5f,0.0f);
		setPosition(pos);
	}
	
	@Override
	public	void init(){
		super.init();
		
		// Each frame lasts between 0.2 and 0.3 seconds, so one eight-frame loop takes 1.6 to 2.4
		// seconds.
		animIdleDelay = 0.2f+Globals.rand.nextFloat()*0.1f;
		
		animIdle  = CCAnimation.animationWithName(CCAnimation.class,"explosion",animIdleDelay);
		
		// n is 1, 2 or 3. With i from 0 to 7 the frames are plantN_00.png to plantN_07.png, so n 2
		// and i 5 give plant2_05.png.
		int n = Globals.rand.nextInt(3)+1;
		
		for(int i = 0 ;i<8;i++){		
			animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("plant"+n+"_0"+i+".png"));
		}
		
		actionIdle = CCRepeatForever.actionWithAction(CCRepeatForever.class,CCAnimate.actionWithAnimation(CCAnimate.class,animIdle,false));
		runAction(actionIdle);
	}
}
