/*
 * A dropped weapon that blinds fish instead of killing them. While it sinks toward mid-water,
 * updateState pulls each fish in its list to the weapon's position. On explode it flashes a white
 * overlay over the water, confuses each non-dying, non-immune fish within radius, empties the list
 * and removes itself. The overlay is removed later by a timed callback to removeColor.
 */
package com.hg.dynamitefishing.weapons;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Fish;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class BlindingApe extends DropWeapon {
	
	/**
	 * The white overlay. It is created only in explode and is needed by removeColor.
	 */
	CCLayer.CCLayerColor cl;
	
	public BlindingApe(int theType) {
		super(theType);
	}
	
	@Override
	public void init() {
		// super.init sets up the body, sensor flags and a default glow. The code after it replaces
		// the drop animation and the idle animation.
		super.init();
		animDrop = null;
		actionDrop = null;
		isInHand = true;
		dropped = false;
		fishes = new ArrayList<Fish>();
		// The drop glow skips frame _00 and runs faster, with each frame lasting 0.05 to 0.15 s.
		animDropDelay = 0.05f + (Globals.rand.nextFloat() * 0.1f);
		animDrop = CCAnimation.animationWithName(CCAnimation.class, "dynGlow", animDropDelay);
		for (int i = 1; i < glowAnimCount; i++) {
			animDrop.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_0" + i + ".png"));
		}
		actionDrop = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animDrop, false));
		// The idle animation is only frame _00, held for 0.1 to 0.2 s per loop.
		animIdleDelay = 0.1f + (Globals.rand.nextFloat() * 0.1f);
		animIdle = CCAnimation.animationWithName(CCAnimation.class, "dynGlow", animIdleDelay);
		animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_00.png"));
		actionIdle = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animIdle, false));
		runAction(actionIdle);
	}
	
	@Override
	public void updateState(float dt) {
		super.updateState(dt);
		
		// Sets each listed fish's destination to the weapon's current point on every update. It
		// stops once explode clears the list.
		for (Fish f: fishes) {
			f.destination = CGPointExtension.ccp(position.x, position.y);
		}
	}
	
	@Override
	public int radiusCollissionWith(Fish fish) { return 0; }
	
	@Override
	public void explode() {
		if (!exploded) {
			exploded = true;
			cl = new CCLayer.CCLayerColor();
	        // The overlay covers the map width and the water height. Its colour has alpha 0, but
	        // setOpacity(255) makes it start fully white. It sits at z 150 and fades out over 2.5
	        // s.
	        cl.initWithColor(new CCTypes.ccColor4B(255, 255, 255, 0), Globals.mapWidth, Globals.mapWaterHeight);
	        cl.setOpacity(255);
	        cl.setAnchorPoint(0.0f, 0.0f);
	        cl.setPosition(0, 0);
	        Globals.gameScene.addChild(cl, 150);
	        cl.runAction(
	        	CCActionInterval.CCSequence.actions(
	        		CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 2.5f),
	        		CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "removeColor"),
	        		null
	        	)
	        );
	        
	        float distance = 0.0f;
	        // Walks the fish list from the end to the start. Fish only get confused here and none
	        // are removed.
	        for (int i = Globals.fishes.size() - 1; i >= 0; i--) {
				Fish f = Globals.fishes.get(i);
				// state 6: fish is already dying
				if (f.state != 6) {
					distance = CGPointExtension.ccpDistance(f.position, position);
					if (distance <= radius) {
						if (!f.isImmunity(type)) {
							f.confusing(true);
						}
					}
				}
			}
	        fishes.clear();
	        Globals.audiobundle.playSound(R.raw.fx_ape);
	        remove();
		}
	}
	
    public void removeColor() {
    	// Works only after explode has created the overlay.
    	cl.removeFromParentAndCleanup(true);
    }
    
    @Override
	public void move() {
		if (body == null || isInHand) {
			return;
		}
		
		if (!sensorActivated) {
			if (position.y <= Globals.mapWaterHeight) {
				activateSensor();
			}
		}
		// This matches DropWeapon.move, but the impulse is not doubled and the target is half the
		// water height, so the weapon sinks to mid-water instead of the bottom.
		CGGeometry.CGPoint v = new CGGeometry.CGPoint();
		body.v(v);
		CGGeometry.CGPoint sub = CGPointExtension.ccpSub(destination, position);
		norm.set(sub);
		norm.normalize();
		norm.mult(force);
		body.setV(
			v.x * 0.0f,
			v.y * 0.95f
		);
		
		destination = CGPointExtension.ccp(position.x, Globals.mapWaterHeight/2.0f);
		cpBody.cpBodyApplyImpulse(body, norm.x, norm.y, 0,0);
		
	}
}
