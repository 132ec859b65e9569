/*
 * A dropped weapon that gives off electric pulses instead of blowing up. Every two seconds of
 * updates it flashes three spark sprites, plays a sound and hits each fish in range that is not
 * immune. Explosion only fades the weapon out. The sparks are built in initWithTexture, so
 * setFlipX and updateState need that to have run first.
 */
package com.hg.dynamitefishing.weapons;

import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Fish;
import com.welrivel.ido155.dynamitefishing.R;

public class Battery extends DropWeapon {

	/**
	 * Three hidden spark sprites, anchored at their bottom centre so the sparks rise from the
	 * points set in initWithTexture.
	 */
	CCSprite electricity1;
	CCSprite electricity2;
	CCSprite electricity3;
	
	final static float shockTimer = 2.0f;
	/**
	 * Seconds left until the next pulse. It starts at shockTimer and is refilled to the full value
	 * on each pulse, so any overshoot is dropped. From 0.1 with dt 0.3 it reaches -0.2 and becomes
	 * 2.0.
	 */
	float shockTime;
	
	public Battery(int theType) {
		super(theType);
	}
	
	@Override
	public void init() {
		super.init();
		shockTime = shockTimer;
	}
	@Override
	public void initWithTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		super.initWithTexture(texture, rect);
		electricity1 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("electricity_03.png"));
		electricity1.setAnchorPoint(0.5f, 0.0f);
		// The sparks sit at the left edge at half height, at the centre at 5/12 of the height
		// (height/2*5/6), and at the right edge at half height.
		electricity1.setPosition(0, contentSize().height/2.0f);
		electricity1.setOpacity(0);
		addChild(electricity1);
		electricity2 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("electricity_03.png"));
		electricity2.setAnchorPoint(0.5f, 0.0f);
		electricity2.setPosition(contentSize().width/2.0f, (contentSize().height/2.0f*5)/6);
		electricity2.setOpacity(0);
		addChild(electricity2);
		electricity3 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("electricity_03.png"));
		electricity3.setAnchorPoint(0.5f, 0.0f);
		electricity3.setPosition(contentSize().width, contentSize().height/2.0f);
		electricity3.setOpacity(0);
		addChild(electricity3);
	}

	@Override
	public void setFlipX(boolean flipX) {
		// Flips the sparks along with the body so they stay lined up.
		super.setFlipX(flipX);
		electricity1.setFlipX(flipX);
		electricity2.setFlipX(flipX);
		electricity3.setFlipX(flipX);
	}

	@Override
	public void explode() {
		// Only the first call does anything. It deals no damage and just fades the weapon out.
		if (!exploded) {
			exploded = true;
			fadeOutAndRemove();
		}
	}
	
	@Override
	public void updateState(float dt) {
		super.updateState(dt);
		shockTime -= dt;
		if (shockTime <= 0.0f) {
			shockTime = shockTimer;
			// Each spark fades in over 0.25 s and out over 0.25 s, so it shows for half of each 2
			// s cycle. The action list ends with null.
			electricity1.runAction(CCActionInterval.CCSequence.actions(
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.25f)),
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.25f)),
					null
			));
			electricity2.runAction(CCActionInterval.CCSequence.actions(
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.25f)),
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.25f)),
					null
			));
			electricity3.runAction(CCActionInterval.CCSequence.actions(
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.25f)),
					CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.25f)),
					null
			));
			Globals.audiobundle.playSound(R.raw.fx_electricity);
			try {
				float fDist;
				// A fish takes damage only if it is within radius, is not immune to this type and
				// hit() returns true. Each such hit adds 1 toward the creative achievement.
				for (Fish f : Globals.fishes) {
					fDist = CGPointExtension.ccpDistance(f.position, position);
					if (fDist <= radius && !f.isImmunity(type) && f.hit(damage, this)) {
						if (Globals.achConfig.update(Achievements.ACH_CREATIVE, 1)) {
							Globals.gameScene.showAchievement(Achievements.ACH_CREATIVE);
						}
					}
				}
			} catch (Exception e) {
				// An exception ends the scan for this pulse only. The timer has already been
				// reset, so the next pulse still fires.
				Log.e("Battery", "catched Exception: " + e);
			}
		}
	}
	
	@Override
	public int radiusCollissionWith(Fish fish) {
		return 0;
	}
}
