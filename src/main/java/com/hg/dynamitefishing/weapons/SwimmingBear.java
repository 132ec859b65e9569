/*
 * Implements a drop weapon that swims along the water line and carries fish. Fish that reach state
 * 6 on contact are hidden and held at its front, then shown again and scattered when it explodes.
 * drop places it at the first boat and aims it just under the surface. updateState turns it toward
 * a new target half a map width ahead on each arrival, move pushes its body toward that target,
 * and kill feeds points to an achievement.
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
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.ui.Explosion;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class SwimmingBear extends DropWeapon {

	public SwimmingBear(int baseType) {
		super(baseType);
	}

	@Override
	public void init() {
		super.init();

		animDrop = null;
		actionDrop = null;

		isInHand = true;
		dropped = false;

		fishes = new ArrayList<Fish>();

		animDropDelay = 0.05f + Globals.rand.nextFloat() * 0.1f;

		animDrop = CCAnimation.animationWithName(CCAnimation.class, "dynGlow", animDropDelay);
		// Drop frames start at index 1, leaving only frame _00 for the idle loop below.
		for (int i = 1; i < glowAnimCount; i++) {
			animDrop.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_0" + i + ".png"));
		}

		actionDrop = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animDrop, false));

		animIdleDelay = 0.1f + Globals.rand.nextFloat() * 0.1f;
		animIdle = CCAnimation.animationWithName(CCAnimation.class, "dynGlow", animIdleDelay);
		animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_00.png"));

		actionIdle = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animIdle, false));
		runAction(actionIdle);
	}

	@Override
	public int radiusCollissionWith(Fish fish) {
		// There is no membership check, so every call hits the fish, even one already carried.
		fish.hit(damage, this);

		if(fish.state == 6 && !fish.pierced) {
			// The fish, its opacity and each sprite child are hidden, so nothing of it shows while
			// carried.
			fish.setVisible(false);
			fish.setOpacity(0);
			for (Object obj : fish.children()) {
				if(obj instanceof CCSprite) {
					((CCSprite)obj).setVisible(false);
				}
			}

			fish.pierced = true;
			fishes.add(fish);
		}

		return 0;        
	}

	@Override
	public void drop() {
		// This does its own drop instead of calling super.drop: it marks the weapon out of hand,
		// lowers the quantity and lists it as an active weapon.
		isInHand = false;
		dropped = true;

		decreaseQuantity();
		Globals.addWeaponToList(this);
		// It is detached with cleanup false, so removal does not stop its actions, and then
		// re-added to the panning layer below.
		removeFromParentAndCleanup(false);

		// It starts at the first boat, raised by the height of the boat's red sprite.
		setPosition(ccpAdd(Globals.boats.get(0).position, ccp(0, Globals.boats.get(0).red.contentSize().height)));
		Globals.addWeaponToPanningLayer(this, 16);
		checkPosition = true;

		stopAllActions();
		runAction(actionDrop);
		
		// The first target is at the boat's x, one eighth of the weapon's height below the water
		// height.
		destination = ccp(Globals.boats.get(0).position.x, Globals.mapWaterHeight - contentSize().height / 8f);
		Globals.audiobundle.playSound(R.raw.fx_bear);
	}

	@Override
	public void updateState(float dt) {
		super.updateState(dt);

		// Within 15 units it picks the next target half a map width ahead on the facing side. For
		// x 300, mapWidth 1000 and facing right, that gives 800, one eighth of its height above
		// the water height.
		if(ccpFuzzyEqual(position, destination, 15f)) {
			float destX;
			if (flipX()) {
				destX = position.x + Globals.mapWidth / 2f;
			} else {
				destX = position.x - Globals.mapWidth / 2f;
			}
			destination = ccp(destX, Globals.mapWaterHeight + contentSize().height / 8f);
		}

		for (Fish f : fishes) {
			f.setPosition(ccpAdd(position, ccp(flipX() ? contentSize().width / 2f : contentSize().width / -2f, 0f)));
		}
	}

	@Override
	public void explode() {
		if(exploded) return;

		// This is set first so repeated calls return at once.
		exploded = true;

		for (Fish fish : fishes) {
			float offset;
			if(Globals.rand.nextBoolean()) {
				offset = Globals.rand.nextFloat() * 15f;
			} else {
				offset = -Globals.rand.nextFloat() * 15f;
			}

			fish.setPosition(ccpAdd(position, ccp(offset, offset)));
			fish.setVisible(true);
			// Leaders that have a star get it shown again.
			if (fish.isLeader() && fish.star != null) {
				fish.star.setVisible(true);
			}
			fish.setOpacity(255);
			// Clearing pierced lets the fish be taken again later.
			fish.pierced = false;
		}

		showKillingSpree(fishes.size());
		Explosion.spawnAt(position).setScale(scaleExplosion);
		remove();
		// The list is cleared after the spree count has read its size.
		fishes.clear();
	}

	@Override
	public int kill(CGGeometry.CGPoint point) {
		int points = super.kill(point);	
		
		if(Globals.achConfig.update(Achievements.ACH_CREATIVE, points)) {
			Globals.gameScene.showAchievement(Achievements.ACH_CREATIVE);
		}

		return points;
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
		// The push is 3 × force toward the target, added after the current velocity is cut to 95%.
		norm.mult(3f * force);

		// apply drag
		body.setV(bodyV.x * .95f, bodyV.y * .95f);
		cpBody.cpBodyApplyImpulse(body, norm.x, norm.y, 0f, 0f);
	}
}
