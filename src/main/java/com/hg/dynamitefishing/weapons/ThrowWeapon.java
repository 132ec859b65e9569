/*
 * A thrown weapon that flies through the air under Chipmunk physics and sinks once it is below the
 * water line. spawnAt builds the sprite through initAt and applies a launch impulse scaled by the
 * throw distance and direction. It then registers the weapon in Globals and updates achievement
 * bookkeeping. init takes one unit from the stock through decreaseQuantity and starts a looping
 * glow. Weapon.updateState calls move while the weapon is out of hand, and move spins the body in
 * the air and pushes it downward under water. Contact with a fish, treasure or bird detonates the
 * trigger stick at once; every other type falls back to Weapon's handling.
 */
package com.hg.dynamitefishing.weapons;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Bird;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.Treasure;

public class ThrowWeapon extends Weapon {
	CCAnimation animGlow;
	CCAction actionGlow;
	float animGlowDelay;
	
	public ThrowWeapon(int type) {
		super(type);
	}

	public void init() {
		super.init();
		
		// A thrown weapon is out of hand as soon as it is initialised, so it is marked dropped and
		// one unit is deducted from the stock here.
		isInHand = false;
		dropped = true;
		decreaseQuantity();
		
		animGlow = null;
		actionGlow = null;
		
		setAnchorPoint(CGPointExtension.ccp(0.5f,0.5f));
		

		// The delay is drawn from 0.1 up to 0.2 seconds. The animation has a single frame,
		// name_00.png, which is repeated forever.
		animGlowDelay = 0.1f + Globals.rand.nextFloat() * 0.1f;
		// Create the glowing animation
		animGlow = CCAnimation.animationWithName(CCAnimation.class, "dynGlow", animGlowDelay);
		animGlow.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				name + "_00.png"));

		actionGlow = CCAction.CCRepeatForever
				.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate
						.actionWithAnimation(CCActionInterval.CCAnimate.class, animGlow, false));

		runAction(actionGlow); 		
	}

	
	public void initWithTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		super.initWithTexture(texture, rect);
		// Starts at a random angle from 0 to 358 degrees, because nextInt(359) excludes 359.
		setRotation(Globals.rand.nextInt(359));
	}
	
	public void move(){
		
		if (body != null){
			
			CGGeometry.CGPoint bodyV = new CGGeometry.CGPoint();
			// Above the water line the body turns 30 degrees per call in the throw direction. The
			// sprite rotation is negated and converted to radians because Chipmunk angles run
			// counterclockwise while sprite rotation runs clockwise.
			if (position.y > Globals.mapWaterHeight){
				float nextAngle = this.rotation();
				nextAngle += (30.0f * this.direction);
				cpBody.cpBodySetAngle (body, -Config.CC_DEGREES_TO_RADIANS (nextAngle));
			} else {
					// Under water, the direction to destination is normalised and scaled to 5 plus
					// variety. Horizontal speed is zeroed, vertical speed is kept at 95 percent,
					// and the scaled vector is applied as an impulse at the body centre. On the
					// first such call destination is still the origin set by spawnAt; after that
					// it is directly below.
					CGGeometry.CGPoint sub = CGPointExtension.ccpSub(this.destination, position);
		
				norm.set(sub);
				norm.normalize();	
				body.v(bodyV);
				// weapon did not reach the destination.
				// apply the impulse.		
				norm.mult(5.0f + variety);
				// brake and apply impulse
				body.setV(bodyV.x * 0.0f, bodyV.y * 0.95f);
				// keep sinking straight down
				destination = CGPointExtension.ccp(position.x, 0);
				cpBody.cpBodyApplyImpulse(body, norm.x, norm.y, 0, 0);
			}
		}
	}

	public static ThrowWeapon spawnAt(CGGeometry.CGPoint pos, CGGeometry.CGPoint destination, float distance, float direction, float force, int type) {
		ThrowWeapon obj = new ThrowWeapon(type);
		obj.initAt(pos);
		// Distance is raised to at least 10 and then drives the launch. For example, distance 20
		// with direction 1 gives an impulse of (500, 160) applied at offset (100, 0).
		distance =  Math.max(distance, 10);
		force =  Math.min(force, 0.5f);
		obj.destination = CGPointExtension.ccp(0,0);
		obj.direction = direction;
		float forceUp = 0;
		// Because of the clamp, this branch only runs at exactly 10, where forceUp is 0 and
		// distance becomes 0, so the impulse is zero.
		if (distance <= 10) {
			forceUp = -(10 - distance);
			distance = 0;
		} else {
			forceUp = distance * 8;
		}
		cpBody.cpBodyApplyImpulse(obj.body, distance * 25 * direction,
				                  forceUp, distance * 5 *  direction, 0);
	
		Globals.addWeapon(obj, 16);
		// Throwing any of the five dynamite stick types clears the no-dynamite-at-day flag.
		if ((obj.type == WeaponConfig.WP_DYNAMITE_STICK_BIG) ||
				(obj.type == WeaponConfig.WP_DYNAMITE_STICK_SMALL) ||
				(obj.type == WeaponConfig.WP_DYNAMITE_STICK_MEDIUM) ||
				(obj.type == WeaponConfig.WP_DYNAMITE_STICK_REMOTE) ||
				(obj.type == WeaponConfig.WP_DYNAMITE_STICK_TRIGGER))  {
			Globals.achNoDynamiteAtDay = false;
		}
		// Until ACH_BATTLERAGE is earned, the current game time of every throw is appended to
		// battlerageList.
		if (!Achievements.sharedInstance().isAchieved(Achievements.ACH_BATTLERAGE)){
			Globals.battlerageList.add(Globals.gameScene.gameTime);			
		}
		
		return obj;
	}
	
	public void initAt(CGGeometry.CGPoint pos){
		// Initialize the sprite from the weapon's frame
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_00.png"));
		setPosition(pos);
	}

	
	public int collissionWith(Fish f) {
		// The trigger stick detonates on contact with a fish and returns 1; other types defer to
		// Weapon, which returns 0 for fish.
		if (type == WeaponConfig.WP_DYNAMITE_STICK_TRIGGER) {
			explode();
			return 1;
		} else {
			return super.collissionWith(f); 
		}
	}

	public int collissionWith(Treasure t) {
		// Same rule for treasures; Weapon's default result here is 0.
		if (type == WeaponConfig.WP_DYNAMITE_STICK_TRIGGER) {
			explode();
			return 1;
		} else {
			return super.collissionWith(t);
		}
	}
		
	public int collissionWith(Bird b) {
		// Same rule for birds; Weapon's default result here is 1.
		if (type == WeaponConfig.WP_DYNAMITE_STICK_TRIGGER) {
			explode();
			return 1;
		} else {
			return super.collissionWith(b);
		}
	}
	
}
