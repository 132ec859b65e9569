package com.hg.dynamitefishing.actors;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.ui.Explosion;
import com.hg.dynamitefishing.weapons.Weapon;
import com.hg.dynamitefishing.weapons.WeaponConfig;

import java.util.Iterator;

/**
 * Flies toward destination and explodes within 5 units of it, or when it has no destination. Birds
 * within the radius of weapon 10 take that weapon's damage.
 */
public class Missle extends Actor{
	
	/**
	 * 	Spawns a new Missle on position pos and sends it to target.
	 * @param pos		The spawning position.
	 * @param target	The destination of Missle.
	 * @return			The spawned Missle.
	 */
	public static Missle spawnAt(CGPoint pos, CGPoint target) {
		Missle e = new Missle();
		e.initAt(pos);
		// destination is assigned after initAt has already added the missile to the scene and to
		// Globals.actors.
		e.destination = target;

		return e;
	}
	
	/**
	 * 	Called from spawnAt()
	 * 	Builds the sprite of the Missle and places it into the scene.
	 */
	public void initAt(CGPoint pos) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("missile.png"));
		setAnchorPoint(0.5f, 0f);
		setPosition(pos);
		Globals.gameScene.panningLayer.addChild(this, 20);
		Globals.actors.add(this);
	}

	/**
	 * 	Sets some basic properties of the Missle.
	 */
	@Override
	public void init() {
		force = 200;
		mass = 10;
		super.init();
	}
	
	/**
	 * 	Provides periodic movement of Missle.
	 */
	@Override
	public void move(){
		if (this.destination == null) {
			explode();
		}
		
		
		if (this.body != null){
			
			// If the destination is nearer across the right map edge, position is shifted one map
			// width. For example, with mapWidth 1000, destination.x 900 and position.x 100, 100 <
			// 800, so x becomes 1100. Only the field changes; setPosition is not called.
			if (Globals.mapWidth - destination.x < destination.x - position.x) {
				position = CGPointExtension.ccp(position.x + Globals.mapWidth, position.y);
			}
		
		    CGPoint dist = CGPointExtension.ccpSub(destination, position);
		    // Flipped while heading right.
		    this.setFlipX( (dist.x > 0) ? true : false );
		    
		    norm.set(dist);
		    norm.normalize();
		    CGPoint curVelo = new CGPoint();
		    this.body.v( curVelo );
		    // Velocity is damped by 5% per call, then an impulse of force * 3 + variety is applied
		    // (600 with variety 0).
		    this.body.setV(curVelo.x * 0.95f, curVelo.y * 0.95f );
		    norm.mult( force * 3f + variety);
	
			cpBody.cpBodyApplyImpulse( body, norm.x, norm.y, 0f, 0f );
		}
	}
	
	
	/**
	 * 	Updates the Missle and lets it explode when it reaches its destination.
	 */
	@Override
	public void updateState(float dt) {
		super.updateState(dt);
		// ccpFuzzyEqual allows 5 units on each axis.
		if( CGPointExtension.ccpFuzzyEqual( position, destination, 5.0f) ) {
			explode();
		}
	}
	
	/**
	 * 	Called when a Missle hits a target/reaches its destination.
	 */
	public void explode() {
		
		// Weapon index 10 supplies radius and damage, so the list needs more than 10 entries.
		final Weapon w = WeaponConfig.sharedInstance().getAllWeapons().get(10);
		Iterator<Bird> it = Globals.birds.iterator();  
		while (it.hasNext()) {
			final Bird bird = it.next();
			
			
			// Inclusive: a bird exactly at the radius is hit.
			if( CGPointExtension.ccpDistance(bird.position, position) <= w.radius ) {
				bird.hit( w.damage, w );

			}
			
		}
		Explosion.spawnAt( CGPointExtension.ccp(position.x, position.y) );
		remove();
		
	}
	
	/**
	 * 	The classical remove function.
	 * 	Removes the Missle from the scene.
	 */
	@Override
	public void remove() {
		super.remove();
		Globals.gameScene.panningLayer.removeChild(this, true);
		Globals.actors.remove(this);
	}
}
