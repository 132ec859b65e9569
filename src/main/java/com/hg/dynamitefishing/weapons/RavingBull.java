/*
 * Drives a weapon that, once dropped, charges back and forth toward randomly chosen points,
 * carries fish it has hit into state 6, and lets them go in one explosion. init builds the idle
 * and drop animations and starts the idle loop; drop plays a sound and aims at the first boat.
 * Each updateState picks a new target on arrival and pins the carried fish to the weapon's front,
 * while move pushes the physics body toward that target. The fishes list is shared by these calls
 * and emptied only by explode.
 */
package com.hg.dynamitefishing.weapons;

import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpAdd;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpFuzzyEqual;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpSub;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.ui.Explosion;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class RavingBull extends DropWeapon {

	public RavingBull(int baseType) {
		super(baseType);
	}
	
	@Override
	public void init() {
		super.init();
		
		animDrop = null;
		actionDrop = null;
		animIdle = null;
		actionIdle = null;

		isInHand = true;
		dropped = false;

		fishes = new ArrayList<Fish>();

		// The delays are random for each instance: drop frames get 0.05–0.15 s and idle frames
		// below get 0.1–0.2 s.
		animDropDelay = 0.05f + Globals.rand.nextFloat() * 0.1f;

		animDrop = CCAnimation.animationWithName(CCAnimation.class, "dynGlow", animDropDelay);
		// Drop frames start at index 2, skipping the idle frames _00 and _01 added below.
		for (int i = 2; i < glowAnimCount; i++) {
			animDrop.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_0" + i + ".png"));
		}

		actionDrop = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animDrop, false));
		animIdleDelay = 0.1f + Globals.rand.nextFloat() * 0.1f;
		animIdle = CCAnimation.animationWithName(CCAnimation.class, "dynGlow", animIdleDelay);
		animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_00.png"));
		animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_01.png"));

		actionIdle = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animIdle, false));
		// Only the idle loop is started here; actionDrop is just built.
		runAction(actionIdle);
	}

	@Override
	public int radiusCollissionWith(Fish fish) {
		// A carried fish is skipped, so it is not hit again. A fish that is hit but does not reach
		// state 6 stays off the list and is hit on each later contact.
		if(!fishes.contains(fish)) {
			fish.hit(damage, this);

			// Only a fish that ends in state 6 and is not already flagged pierced gets flagged and
			// carried.
			if(fish.state == 6 && !fish.pierced) {
				fish.pierced = true;
				fishes.add(fish);
			}
		}

		return 0;
	}

	@Override
	public void drop() {
		super.drop();
		
		Globals.audiobundle.playSound(R.raw.fx_bull_rage);
		// The first charge aims at the first boat's x, at half this weapon's height.
		destination = ccp(Globals.boats.get(0).position.x, contentSize().height / 2f);
	}

	@Override
	public void updateState(float dt) {
		super.updateState(dt);

		// Within 2 units of the target, pick a new one. Facing right, it is up to mapWidth ahead.
		// Otherwise it is up to mapWidth to the left of the current position.
		if(ccpFuzzyEqual(position, destination, 2f)) {
			float x;			
			if(flipX()){
				x = position.x + Globals.rand.nextFloat() * Globals.mapWidth;
			} else {
				x = position.x - Globals.rand.nextFloat() * Globals.mapWidth;
			}

			destination = ccp(x, contentSize().height);
		}
		
		for(Fish f:fishes) {
			// Carried fish sit half the weapon's width from its centre on the facing side; a width
			// of 80 puts them 40 to the right when flipX is true.
			f.setPosition(ccpAdd(position, ccp(flipX() ? contentSize().width / 2f : contentSize().width / -2f, 0f)));
		}
	}
	
	@Override
	public void explode() {
		if(exploded) return;
	
		// This is set before any other work, so a second call returns at once.
		exploded = true;

		
		for(Fish f:fishes) {
			float offset;
			if(Globals.rand.nextBoolean()){
				offset = Globals.rand.nextFloat() * 15f;
			} else {
				offset = -Globals.rand.nextFloat() * 15f;
			}
			
			// The same offset goes to x and y, so fish scatter along a diagonal within 15 units of
			// the blast.
			f.setPosition(ccpAdd(position, ccp(offset, offset)));
			f.pierced = false;
		}
		showKillingSpree(fishes.size());
		
		if(Globals.achConfig.update(Achievements.ACH_CREATIVE, fishes.size())) {
			Globals.gameScene.showAchievement(Achievements.ACH_CREATIVE);
		}
		
		Explosion.spawnAt(position).setScale(scaleExplosion);
		remove();
		// The list is cleared last because the spree and the achievement above read its size.
		fishes.clear();
	}
	
	@Override
	public void move() {
		if(body == null || isInHand) return;

		if(!sensorActivated && position.y <= Globals.mapWaterHeight) {
			activateSensor();
		}
		
		CGGeometry.CGPoint bodyV = new CGGeometry.CGPoint();
		body.v(bodyV);

		// set direction
		CGGeometry.CGPoint n = ccpSub(destination, position);
		norm.set(n); // reuse member norm vector
		norm.normalize();
		// The push is 3 × force along the unit vector to the target, so force 2 gives length 6. It
		// is added after the current velocity is cut to 95%.
		norm.mult(3f * force);
		
		// apply drag
		body.setV(bodyV.x * .95f, bodyV.y * .95f);
		cpBody.cpBodyApplyImpulse(body, norm.x, norm.y, 0f, 0f);
	}
}
