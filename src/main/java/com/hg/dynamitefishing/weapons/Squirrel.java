/*
 * Implements a drop weapon that builds its glow animations and, once out of hand, moves straight
 * toward half the water height. It reports its kill points to the ACH_CREATIVE achievement.
 */
package com.hg.dynamitefishing.weapons;

import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpSub;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;

import java.util.ArrayList;

public class Squirrel extends DropWeapon {

	public Squirrel(int baseType) {
		super(baseType);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		super.init();
		
		animDrop = null;
		actionDrop = null;

		isInHand = true;
		dropped = false;

		// The list is raw, hence the unchecked suppression on this method.
		fishes = new ArrayList();

		// The delays are random for each instance: 0.05–0.15 s for drop frames and 0.1–0.2 s for
		// idle frames.
		animDropDelay = 0.05f + Globals.rand.nextFloat() * 0.1f;

		animDrop = CCAnimation.animationWithName(CCAnimation.class, "dynGlow", animDropDelay);
		// Drop frames are fixed to indices 2–4, and idle frames below to 0–1.
		for (int i = 2; i < 5; i++) {
			animDrop.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_0" + i + ".png"));
		}

		actionDrop = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animDrop, false));
		animIdleDelay = 0.1f + Globals.rand.nextFloat() * 0.1f;
		animIdle = CCAnimation.animationWithName(CCAnimation.class, "dynGlow", animIdleDelay);
		for (int i = 0; i < 2; i++) {
			animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_0" + i + ".png"));
		}

		actionIdle = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animIdle, false));
		runAction(actionIdle);
	}

	@Override
	public void move() {
		// No physics runs while it is held or before a body exists.
		if(body == null || isInHand) return;

		// The sensor is switched on once, on the first step the weapon is at or below the water
		// height.
		if(!sensorActivated && position.y <= Globals.mapWaterHeight) {
			activateSensor();
		}
		
		CGGeometry.CGPoint bodyV = new CGGeometry.CGPoint();
		body.v(bodyV);

		// set direction
		CGGeometry.CGPoint n = ccpSub(destination, position);
		norm.set(n); // reuse member norm vector
		norm.normalize();
		// The impulse has length force toward the target; force 3 with the target straight below
		// gives (0, -3).
		norm.mult(force);
		
		// apply drag for X & Y
		body.setV(bodyV.x * 0.f, bodyV.y * .95f);
		
		// x stays the current one, so the target is always straight above or below.
		destination = ccp(position.x, Globals.mapWaterHeight / 2f);
		cpBody.cpBodyApplyImpulse(body, norm.x, norm.y, 0f, 0f);
	}	
	
	@Override
	public int kill(CGGeometry.CGPoint point){
		int points = super.kill(point);

		// Progress is counted in the points returned by super.kill.
		if(Globals.achConfig.update(Achievements.ACH_CREATIVE, points)) {
			Globals.gameScene.showAchievement(Achievements.ACH_CREATIVE);
		}

		return points;
	}
}
