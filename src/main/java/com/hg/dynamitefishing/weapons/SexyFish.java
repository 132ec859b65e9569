/*
 * Implements a drop weapon that lures fish. Fish it touches that accept being enamored are
 * recorded and, on each update, aimed at its position. explode frees them and restores their
 * force, and the shared fishes list links these steps.
 */
package com.hg.dynamitefishing.weapons;

import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpSub;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.chipmunk.cpBody;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Fish;
import com.welrivel.ido155.dynamitefishing.R;

public class SexyFish extends DropWeapon {

	public SexyFish(int baseType) {
		super(baseType);
	}
	
	@Override
	public void updateState(float dt) {
		super.updateState(dt);

		for(Fish f : fishes) {
			// This is refreshed every frame so the followers track the weapon as it moves.
			f.destination = ccp(position.x, position.y);
		}
	}

	@Override
	public int radiusCollissionWith(Fish fish) {
		// Fish that are already following, already in love or immune to this weapon's type are
		// ignored. Others join only if enamored returns true.
		if(!fishes.contains(fish) && !fish.inLove && !fish.isImmunity(type)) {
			
			if(fish.enamored(true, ccp(position.x, position.y))){
				fishes.add(fish);
				Globals.audiobundle.playSound(R.raw.fx_sexy_kisses);
			}
		}

		return 0;
	}

	@Override
	public void explode() {
		if(exploded) return;

		for(Fish fish : fishes) {
			fish.enamored(false, ccp(position.x, position.y));
			// Each fish gets its own speed back as its force.
			fish.force = fish.speed;
		}

		fishes.clear();
		super.explode();
	}
	
	@Override
	public int kill(CGGeometry.CGPoint point){
		int points = super.kill(point);

		if(Globals.achConfig.update(Achievements.ACH_CREATIVE, fishes.size())) {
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
		norm.mult(force);
		
		// apply drag for X & Y
		body.setV(bodyV.x * 0.f, bodyV.y * .95f);
		
		// The new target takes effect next step, since this step's direction was already computed.
		destination = ccp(position.x, Globals.mapWaterHeight / 2f);
		cpBody.cpBodyApplyImpulse(body, norm.x, norm.y, 0f, 0f);
	}	
}
