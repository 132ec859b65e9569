/*
 * Weapons that are held at the boat and then dropped into the water. initAt creates the sprite and
 * attaches it to the first boat's red node. initShape builds a circle body whose held force is
 * cancelled. drop then takes the weapon out of the hand, moves it onto the panning layer and
 * starts the glow. After that, each move call steers the body down and adds the seeing sensor to
 * the space once it is below the water line. initShape reads contentSize, so initAt must run
 * before it.
 */
package com.hg.dynamitefishing.weapons;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.chipmunk.cpShape;
import com.hg.android.chipmunk.cpSpace;
import com.hg.android.chipmunk.cpVect;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Actor;
import com.hg.dynamitefishing.actors.Fish;

import java.util.ArrayList;

public class DropWeapon extends Weapon {

	/**
	 * In this class the idle and drop actions are the same glow loop. Subclasses may replace them.
	 */
	CCAction actionIdle;
	CCAnimation animIdle;
	float animIdleDelay;
	
	CCAction actionDrop;
	CCAnimation animDrop;
	float animDropDelay;
	
	/**
	 * Set once seeingSensor has been added to the space, so it is not added twice.
	 */
	boolean sensorActivated;
	/**
	 * Fish tied to this weapon. It starts empty on each init.
	 */
	ArrayList<Fish> fishes;
	
	public DropWeapon(int theType) {
		super(theType);
	}
	@Override
	public void init() {
		super.init();
		body = null;
		sensorActivated = false;
		animDrop = null;
		actionDrop = null;
		isInHand = true;
		dropped = false;
		fishes = new ArrayList<Fish>();
		checkPosition = false;
		// Each frame lasts a random 0.1 to 0.2 s, so weapons dropped together do not glow in sync.
		animDropDelay = 0.1f + (Globals.rand.nextFloat() * 0.1f);
		animDrop = CCAnimation.animationWithName(CCAnimation.class, "dynGlow", animDropDelay);
		for (int i = 0; i < glowAnimCount; i++) {
			animDrop.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_0" + i + ".png"));
		}
		actionDrop = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animDrop, false));
		actionIdle = actionDrop;
		runAction(actionIdle);
	}
    
	@Override
	public void initWithTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		super.initWithTexture(texture, rect);
	}
    
    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
    }
    
	@Override
	public void move() {
		// Does nothing while held or before initShape has built the body.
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
		// Horizontal drift is stopped and vertical speed is cut by 5% on each call.
		body.setV(
			v.x * 0.0f,
			v.y * 0.95f
		);
		
		// The new target is used by the next call's impulse. This call used the previous one, so
		// the first move steers toward whatever destination was before. The new target is the sea
		// floor, with the sprite's bottom edge at y 0.
		destination = CGPointExtension.ccp(position.x, 0.0f+contentSize().height/2);
		cpBody.cpBodyApplyImpulse(body, norm.x, norm.y, 0,0);
		
	}
    
    @Override
    public void initAt(CGGeometry.CGPoint pos) {
    	initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name +"_00.png"));
        setAnchorPoint(0.5f, 0.5f);
        setPosition(pos);
        // A held weapon is a child of the first boat's red node and moves with it.
        Globals.boats.get(0).red.addChild(this);
    }
	
	@Override
	public void initShape() {
		// Infinite moment, so the body never rotates.
		body = cpBody.cpBodyNew(mass, Float.POSITIVE_INFINITY);
		cpSpace.cpSpaceAddBody(Globals.space, body);
		shape = cpShape.cpCircleShapeNew(body, 10.0f, CGGeometry.CGPointZero);
		shape.setGroup(Actor.eColissionGroup.groupWeapon);
		shape.setCollision_type(Actor.eColissionType.typeWeapon);
		shape.setE(0.5f);
		shape.setU(0.5f);
		shape.setData(this);
        cpSpace.cpSpaceAddShape(Globals.space, shape);
		body.setData(shape);
		// The sensor is built here but only joins the space through activateSensor.
		seeingSensor = cpShape.cpCircleShapeNew(body, seeingRadius, CGPointExtension.ccp(contentSize().width / 2, contentSize().height / 2));
		seeingSensor.setSensor(true);
		seeingSensor.setGroup(Actor.eColissionGroup.groupWeapon);
		seeingSensor.setCollision_type(Actor.eColissionType.typeWeaponSeeing);
		seeingSensor.setData(this);
		// counter the gravity while the weapon is still held
        cpBody.cpBodyApplyForce(
        	body,
        	cpVect.cpv(
        		-1.0f * mass * (0 + Globals.GRAVITY_MOD_HOR),
        		-1.0f * mass * (-500 + Globals.GRAVITY_MOD_VER)
        	),
        cpVect.cpv(0,0));
	}
    
	public void drop() {
		// Drop times are logged for the battlerage check only until that achievement is earned.
		if (!Achievements.sharedInstance().isAchieved(Achievements.ACH_BATTLERAGE)) {
			Globals.battlerageList.add(Float.valueOf(Globals.gameScene.gameTime));
		}
		cpBody.cpBodyApplyForce(
			body,
			cpVect.cpv(0 + Globals.GRAVITY_MOD_HOR, -500 + Globals.GRAVITY_MOD_VER),
			cpVect.cpv(0,0)
		);
		isInHand = false;
		dropped = true;
		decreaseQuantity();
		Globals.addWeaponToList(this);
		removeFromParentAndCleanup(false);
    	// After drop the weapon leaves the boat's node and is placed just above the first boat, at
    	// its position plus the red node's height.
    	setPosition(CGPointExtension.ccpAdd(Globals.boats.get(0).position, CGPointExtension.ccp(0, Globals.boats.get(0).red.contentSize().height)));
		Globals.addWeaponToPanningLayer(this, 16);
    	checkPosition = true;
		stopAllActions();
		runAction(actionDrop);
	}
	
	public void activateSensor() {
		// Called by move at most once per weapon, because of the sensorActivated check.
		cpSpace.cpSpaceAddShape(Globals.space, seeingSensor);
		sensorActivated = true;
	}
}
