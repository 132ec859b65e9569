/*
 * A flyover weapon that crosses the map through fixed waypoints, damaging birds and trailing a
 * smoke emitter. drop places it above the screen's top-left. updateState moves the destination
 * from one waypoint to the next, and move pushes the physics body toward it. Bird hits that return
 * true raise killCount, which explode reports as a killing spree and feeds to the creative
 * achievement before remove takes down the emitter and the weapon.
 */
package com.hg.dynamitefishing.weapons;

import static com.hg.android.chipmunk.cpBody.cpBodyApplyImpulse;
import static com.hg.android.chipmunk.cpSpace.cpSpaceAddShape;
import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpFuzzyEqual;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpSub;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.cocos2d.CCParticleSystem;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTexture2D.Texture2DPixelFormat;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Bird;
import com.hg.dynamitefishing.extra.CCParticleSmoke;
import com.welrivel.ido155.dynamitefishing.R;

public class Otis extends DropWeapon {
	int killCount = 0;
	CCParticleSystem emitter;
	
	public Otis(int aType) {
		super(aType);
	}
	@Override
	public void init() {
		super.init();
		killCount = 0;
	}
	@Override
	public void initWithTexture(CCTexture2D aTexture, CGRect rect)	{
		super.initWithTexture(aTexture, rect);
		
		cpSpaceAddShape(Globals.space, seeingSensor);
	}
	@Override
	public void setFlipX(boolean bRotateX) {
		// for otis, we want no rotation
		// overriding this superclass method does the trick
	}
	@Override
	public void drop() {
		Globals.audiobundle.playSound(R.raw.fx_fighter_jet);
		isInHand = false;
		dropped = true;
		decreaseQuantity();
		Globals.addWeaponToList(this);
		removeFromParentAndCleanup(false);
		// The weapon starts one width in from the left and one height above the screen top, and
		// the first waypoint is the screen's right edge at three-quarters height.
		setPosition(contentSize().width, Globals.getScreenH() + contentSize().height);
		destination = ccp(Globals.getScreenW(), Globals.getScreenH() * 3.0f / 4.0f);
		Globals.addWeaponToPanningLayer(this, 16);
		checkPosition = true;
		stopAllActions();
		runAction(actionDrop);
		
		// This is a global texture setting, so it stays RGBA8888 for later loads as well.
		CCTexture2D.setDefaultAlphaPixelFormat(Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		// The emitter is retained and added to the panning layer at z 100 rather than as a child,
		// so setPosition moves it by hand and remove has to detach it.
		emitter = (CCParticleSystem) CCParticleSmoke.node(CCParticleSmoke.class).retain();
		emitter.setTexture(CCTextureCache.sharedTextureCache().addImage("fireball.png"));
		emitter.setPosition(-contentSize().width/2, contentSize().height/2);
		
		Globals.gameScene.panningLayer.addChild(emitter,100);
		
	}
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		if (emitter != null) {
			// Keeps the smoke half a width left of the weapon.
			emitter.setPosition(position.x - contentSize().width/2, position.y);
		}
	}
    @Override
	public void updateState(float dt) {
		super.updateState(dt);
		
		// Each waypoint counts as reached within 50 units. At (screenW, 0.75*screenH) the target
		// becomes the map's right end at the same height, and from there it becomes a point one
		// screen width past the map and above the screen top.
		if (ccpFuzzyEqual(position, ccp(Globals.getScreenW(), Globals.getScreenH() * 3.0f / 4.0f), 50)) {
			destination = ccp(Globals.mapWidth, Globals.getScreenH() * 3.0f / 4.0f);
		} else if (ccpFuzzyEqual(position, ccp(Globals.mapWidth, Globals.getScreenH() * 3.0f / 4.0f), 50)) {
			destination = ccp(Globals.mapWidth + Globals.getScreenW(), Globals.getScreenH() + contentSize().height);
		}
	}
	@Override
	public int collissionWith( Bird aBird ) {
		if (aBird.hit(damage, this)) {
			killCount++;
		}
		return 0;
	}
	@Override
	public int radiusCollissionWith(Bird aBird) {
		if (aBird.hit(damage, this)) {
			killCount++;
		}
		return super.radiusCollissionWith(aBird);
	}
	@Override
	public void move() {
		if (body != null && !isInHand) {
			// weapon drop
			CGPoint oldAcc = ccpSub(destination, position); // use acceleration as direction indicator
			norm.set(oldAcc);
			norm.normalize();
			
			// limit velocity for Otis
            CGPoint currentVel = new CGPoint();
			body.v(currentVel);
			// Damping both axes by 5% per step caps the speed that the per-step impulse of
			// 3*force+variety would otherwise keep raising.
			body.setV(currentVel.x * 0.95f, currentVel.y * 0.95f);
			
			norm.mult(3.0f * force + variety);
			cpBodyApplyImpulse(body, norm.x, norm.y, 1.0f, 1.0f);

		}
	}
	@Override
	public void explode() {	
		if (!exploded) {
			exploded = true;
			
			showKillingSpree(killCount);
			
			if (Globals.achConfig.update(Achievements.ACH_CREATIVE, killCount)) {
				Globals.gameScene.showAchievement(Achievements.ACH_CREATIVE);
			}
	
			remove();
		}
	}
	@Override
	public void remove() {
		// Relies on drop having created the emitter.
		emitter.removeFromParentAndCleanup(true);
		super.remove();
	}

}
