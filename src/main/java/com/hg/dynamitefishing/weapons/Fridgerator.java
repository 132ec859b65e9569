/*
 * Freezes fish that come within the dropped weapon's radius and damages them once per second,
 * shown by three pulsing cold sprites. radiusCollissionWith collects newly frozen fish in the
 * inherited fishes list. updateState hits each listed fish on a one-second timer. explode
 * unfreezes whatever is left, clears the list and fades the weapon out.
 */
package com.hg.dynamitefishing.weapons;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.MissionConfig;
import com.hg.dynamitefishing.actors.Fish;
import com.welrivel.ido155.dynamitefishing.R;

public class Fridgerator extends DropWeapon {
	/**
	 * Seconds between damage ticks, and the value damageTimer restarts from.
	 */
	final float DAMAGE_TIME = 1.0f;
	float damageTimer;

	CCSprite cold, cold2, cold3;
	
	public Fridgerator(int aType) {
		super(aType);
	}
	
	@Override
	public void init() {
		super.init();
		// Starting from a full interval means the first hit lands one second after fish are held,
		// not at once.
		damageTimer = DAMAGE_TIME;
	}
	@Override
	public void initWithTexture(CCTexture2D aTexture, CGRect rect)	{
		super.initWithTexture(aTexture, rect);
		
		// Three copies of one frame, anchored at their bottom centre, sit at the left edge, the
		// middle and the right edge; the middle one is lower, at height*5/12. Each loops an eased
		// 1.5s fade in and 1.5s fade out, a 3s cycle.
		cold = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("cold.png"));
		cold.setAnchorPoint(0.5f , 0);
		cold.setPosition(0, this.contentSize().height/2);
		cold.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,CCSequence.actions(CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCFadeIn.actionWithDuration(CCFadeIn.class, 1.5f)), CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCFadeOut.actionWithDuration(CCFadeOut.class, 1.5f)), null)));
		this.addChild(cold);
		cold2 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("cold.png"));
		cold2.setAnchorPoint(0.5f , 0);
		cold2.setPosition(this.contentSize().width/2, this.contentSize().height/2 * 5/6);
		cold2.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,CCSequence.actions(CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCFadeIn.actionWithDuration(CCFadeIn.class, 1.5f)), CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCFadeOut.actionWithDuration(CCFadeOut.class, 1.5f)), null)));
		this.addChild(cold2);
		cold3 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("cold.png"));
		cold3.setAnchorPoint(0.5f , 0);
		cold3.setPosition(this.contentSize().width, this.contentSize().height/2);
		cold3.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,CCSequence.actions(CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCFadeIn.actionWithDuration(CCFadeIn.class, 1.5f)), CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCFadeOut.actionWithDuration(CCFadeOut.class, 1.5f)), null)));
		this.addChild(cold3);

	}

	@Override
	public void explode() {
		if (!exploded) {
			exploded = true;
			// Releasing every held fish means none stays frozen once the weapon is gone, and
			// clearing the list stops updateState from hitting them.
			for (Fish fish : fishes) {
				fish.freeze(false);
			}
			fishes.clear();
			fadeOutAndRemove();
		}
	}
	@Override
	public void setFlipX(boolean bRotateX) {
		super.setFlipX(bRotateX);
		// Relies on initWithTexture having created the three sprites, so the glow mirrors with the
		// weapon.
		cold.setFlipX(bRotateX);
		cold2.setFlipX(bRotateX);
		cold3.setFlipX(bRotateX);
	}
	
	@Override
	public int radiusCollissionWith(Fish aFish) {
		if (!fishes.contains(aFish) && !aFish.isImmunity(type)) {
			if (aFish.freeze(true)) {
				fishes.add(aFish);
				if (!aFish.isLeader()) {
					MissionConfig.sharedInstance().updateMissionProgress(aFish, this);
				}

				// play sound
				Globals.audiobundle.playSound(R.raw.fx_ice);
			}
		}
		return 0;
	}
	@Override
	public void updateState(float dt) {
		super.updateState(dt);
		if (fishes != null  && fishes.size() > 0) {
			// The timer runs only while fish are held and is not reset when the list empties, so
			// leftover time carries over; at dt 0.016 a tick fires after 63 steps
			// (63*0.016=1.008).
			damageTimer -= dt;
			if (damageTimer <= 0) {
				damageTimer = DAMAGE_TIME;
				// Walking backwards keeps a removal from shifting fish not yet visited; a fish
				// leaves the list only when hit returns true.
				for (int i = fishes.size() - 1; i >= 0 ; i--) {
					Fish fish = fishes.get(i);
					if (fish.hit(damage, this)) {
						fishes.remove(fish);
					}
				}
			}
		}
	}
}
