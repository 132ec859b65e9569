/*
 * A rocket that is dropped and then flies up to a point a quarter screen above the boat. Once a
 * second it checks whether it is within 5 units of that point, and if so it bursts, kills fish and
 * shows particles. It then starts again from the boat until it has burst three times. With
 * curExplosionCount starting at 1, the calls go 1→2, 2→3 and 3→4 as bursts, and the next call
 * removes the weapon.
 */
package com.hg.dynamitefishing.weapons;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.extra.CCParticleExplosion;
import com.welrivel.ido155.dynamitefishing.R;

public class Fireworks extends DropWeapon {

	static final int maxExplosionCount = 4;
	final float nextMissleTime = 1.0f;
	int curExplosionCount;
	CCParticleSystem emitter;
	float nextMissleTimer;
	
	public Fireworks(int theType) {
		super(theType);
	}
	
	@Override
	public void drop() {
		curExplosionCount = 1;
		nextMissleTimer = nextMissleTime;
		isInHand = false;
		dropped = true;
		decreaseQuantity();
		Globals.addWeaponToList(this);
		removeFromParentAndCleanup(false);
    	setPosition(CGPointExtension.ccpAdd(Globals.boats.get(0).position, CGPointExtension.ccp(0, Globals.boats.get(0).red.contentSize().height)));
		stopAllActions();
		setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fireworks_r0.png"));
		Globals.addWeaponToPanningLayer(this, 16);
    	checkPosition = true;
    	destination = CGPointExtension.ccp(position.x, position.y + Globals.getScreenH()/4.0f);
	}
	@Override
	public void updateState(float dt) {
		super.updateState(dt);
		nextMissleTimer -= dt;
		// The target is checked only once per second, so a rocket can wait near its target for up
		// to 1 s.
		if (nextMissleTimer <= 0.0f) {
			nextMissleTimer = nextMissleTime;
			if (CGPointExtension.ccpFuzzyEqual(position, destination, 5.0f)) {
				explode();
			}
		}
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
		CGGeometry.CGPoint v = new CGGeometry.CGPoint();
		body.v(v);
		CGGeometry.CGPoint sub = CGPointExtension.ccpSub(destination, position);
		norm.set(sub);
		norm.normalize();
		norm.mult(force*2);
		// Unlike DropWeapon.move, this damps both axes and keeps the target fixed, so the rocket
		// keeps pushing upward toward it.
		body.setV(
			v.x * 0.95f,
			v.y * 0.95f
		);
		
		cpBody.cpBodyApplyImpulse(body, norm.x, norm.y, 0,0);
		
	}
	
	@Override
	public void explode() {
		if (curExplosionCount < maxExplosionCount) {
			curExplosionCount++;
			exploded = true;
			setOpacity(0);
			final int killCount = kill(position);
			// Adds the number killed by this burst toward the creative achievement. The kill
			// counter goes up once per burst that kills at least one fish.
			if (Globals.achConfig.update(Achievements.ACH_CREATIVE, killCount)) {
				Globals.gameScene.showAchievement(Achievements.ACH_CREATIVE);
			}
			if (killCount >= 1) {
				Globals.timeKillCounter++;
			}
			showKillingSpree(killCount);
			// Sets the default pixel format for textures created afterwards, which includes the
			// star texture loaded below.
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
			emitter = (CCParticleSystem) CCParticleSystem.node(CCParticleExplosion.class).retain();
			emitter.setTotalParticles(350);
			emitter.setPosition(position.x, position.y);
			Globals.gameScene.panningLayer.addChild(emitter, 1000);
			emitter.setPositionType(CCParticleSystem.tCCPositionType.kCCPositionTypeGrouped);
			emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("images_stars.png"));
			emitter.setAutoRemoveOnFinish(true);
			// launch the next rocket from the boat until the last one has gone off
			if (curExplosionCount != maxExplosionCount) {
		    	setPosition(CGPointExtension.ccpAdd(Globals.boats.get(0).position, CGPointExtension.ccp(0, Globals.boats.get(0).red.contentSize().height)));
		    	destination = CGPointExtension.ccp(position.x, position.y + Globals.getScreenH()/4.0f);
		    	setOpacity(255);
			} else {
				// After the third burst the rocket stays hidden at its target. At the next
				// one-second check it is still within 5 units, so explode runs and removes it.
				setOpacity(0);
			}
			Globals.audiobundle.playSound(R.raw.fx_new_year_rockets);
		} else {
			remove();
		}
	}
	
	@Override
	public void remove() {
		super.remove();
	}
}
