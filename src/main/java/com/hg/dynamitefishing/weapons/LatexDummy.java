/*
 * A dropped decoy that floats toward the first boat at water level and soaks up bird attacks. init
 * swaps the inherited drop animation for a looping glow. drop sets the target, and move steers the
 * physics body there each step. Each bird collision sets the bird's state to 0 and costs one
 * hitpoint, and at zero it fades out.
 */
package com.hg.dynamitefishing.weapons;

import static com.hg.android.chipmunk.cpBody.cpBodyApplyImpulse;
import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpSub;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Bird;
import com.welrivel.ido155.dynamitefishing.R;

public class LatexDummy extends DropWeapon {
	int hitpoints;
	public LatexDummy(int aType) {
		super(aType);
	}
	@Override
	public void init() {
		super.init();
		
		animDrop = null;
		actionDrop = null;
		actionIdle = null;
		checkPosition = false;

		// The frame delay is random in [0.2, 0.3) seconds, so several dummies don't glow in step.
		this.animDropDelay = 0.2f + (Globals.rand.nextFloat() * 0.1f);
		this.animDrop = CCAnimation.animationWithName(CCAnimation.class,"dynGlow", animDropDelay);
		for (int i = 0; i < glowAnimCount; i++) {
			animDrop.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_0" + i + ".png"));
		}

		actionDrop = CCRepeatForever.actionWithAction(CCRepeatForever.class,CCAnimate.actionWithAnimation(CCAnimate.class,this.animDrop,false));
		actionIdle = actionDrop;
		runAction(actionIdle);

		// The dummy counts as exploded from the start, and hitpoints truncate lifetime, so a
		// lifetime of 3.7 allows 3 bird hits.
		exploded = true;
		hitpoints = (int)lifetime;
	}

	@Override
	public int collissionWith( Bird bird ) {
		bird.setState(0);
		hitpoints--;
		// remove if no hitpoints left, also mark for fading out
		if (hitpoints <= 0) {
			fadeOutAndRemove();
		}
		return 0;
	}
	@Override
	public void drop() {
		super.drop();

		destination = ccp(Globals.boats.get(0).position.x, Globals.mapWaterHeight + this.contentSize().height/2);
		Globals.audiobundle.playSound(R.raw.fx_balloon);
	}
    @Override
	public void updateState(float dt) {
		super.updateState(dt);
	}
    @Override
	public void move() {
		if (body != null && !isInHand) {
			// The sensor is switched on only once, the first time the dummy is at or below the
			// water height.
			if (!sensorActivated && position.y <= Globals.mapWaterHeight) {
				activateSensor();
			}
			CGPoint oldVel = new CGPoint();
			body.v(oldVel);
			
			// weapon drop
			CGPoint oldAcc = ccpSub(destination, position); // use acceleration as direction indicator
			norm.set(oldAcc);
			norm.normalize();
			norm.mult(2f * force);
			// Horizontal speed is zeroed and vertical speed damped by 5% each step before the
			// impulse of 2*force toward the destination is added.
			body.setV(oldVel.x * 0f, oldVel.y * 0.95f);
			cpBodyApplyImpulse(body, norm.x, norm.y, 0.0f, 0.0f);

		}
	}

}
