/*
 * Base sprite for game actors that pairs each node with a Chipmunk body and circle shape
 * registered in the shared Globals.space. Subclasses steer by setting destination; updateState
 * calls move, which damps velocity and pushes the body toward that point each step. The position
 * and rotation setters copy the sprite transform onto the body, and positions wrap horizontally
 * across Globals.mapWidth. cleanup removes the physics objects from the space and frees them,
 * while remove only detaches them and unschedules selectors.
 */
package com.hg.dynamitefishing.actors;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.chipmunk.Chipmunk;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.chipmunk.cpShape;
import com.hg.android.chipmunk.cpSpace;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.extra.CCSprite;
import com.hg.dynamitefishing.weapons.Weapon;

public class Actor extends CCSprite {
	
	/**
	 * Collision types tag shapes so the space can tell actors apart; the trailing numbers note
	 * each constant's ordinal.
	 */
	public static enum eColissionType implements Chipmunk.cpCollisionType {
		typeNone			//0
	,	typeAll				//1
	,	typeFish
	,	typeDeadFish
	,	typeFishSeeing
	,	typeBoat
	,	typeBoatSeeing
	,	typeWeapon
	,	typeWeaponSeeing
	,	typeBird			//9
	,	typeDeadBird		//10
	,	typeTreasure		//11
	,	typeTreasureBroken	//12
	,	typeWater
	}
	
	public static enum eColissionGroup implements Chipmunk.cpGroup {
		gropeNone
	,	groupAll
	,	groupFish
	,	groupBoat
	,	groupWeapon
	,	groupWater
	}
	
	// Shape/Physics
	public cpShape				shape;
	public cpBody				body;
	public cpShape				seeingSensor;
	public float				maxSpeed;
	public float				seeingRadius		= 40.0f;

	public float				mass				= 10.0f;
	public float				force				= 10.0f;
	public float				variety				= 0f;
	
	public int					state				= 0;
	public CGGeometry.CGPoint	destination			= new CGGeometry.CGPoint();
	
	/**
	 * When true, setPosition wraps x across the map; init and initWithTexture both turn it on.
	 */
	protected boolean			checkPosition;
	protected CGGeometry.CGPoint norm				= new CGGeometry.CGPoint();
	
	public float				forceModifier;
	
	public void init() {
		super.init();
		
		checkPosition = true;
	}
	
	public void initWithTexture(CCTexture2D texture, CGGeometry.CGRect rect) {
		super.initWithTexture(texture, rect);
		
		// Builds body and shape first, because setRotation below writes its angle straight into
		// body.
		initShape();

		checkPosition 	= true;
		
		setRotation(0f);
	}
	
	public void updateState(float dt) {
		move();
	}
	
	/**
	 * Rotates only the sprite and leaves the physics body's angle unchanged.
	 */
	public void setNodeRotation(float rot) {
		super.setRotation(rot);
	}
	
	public void setRotation(float rot) {
		// Cocos rotation is clockwise degrees and Chipmunk angles are counter-clockwise radians,
		// hence the negated conversion.
		cpBody.cpBodySetAngle(body, -Config.CC_DEGREES_TO_RADIANS(rot));
		super.setRotation(rot);
	}
	
	public void move() {
		if (body==null)
			return;
		
		// norm becomes a unit vector pointing from the current position toward destination.
		norm.set(CGPointExtension.ccpSub(destination, position));
		norm.normalize();
		
		final CGGeometry.CGPoint v = new CGGeometry.CGPoint();
		body.v(v);
		// Scaling velocity by 0.95 on every call acts as drag, so repeated impulses settle at a
		// steady speed instead of growing without bound.
		body.setV(v.x * 0.95f, v.y * 0.95f);
		// With force 10 and variety 0 the impulse is 30 units along norm.
		norm.mult((3f*force + variety));
		
		cpBody.cpBodyApplyImpulse(this.body, norm.x, norm.y, 0f, 0f);
	}
	
	@Override
	public void setPosition(float x, float y) {
		// Weapons held in hand are exempt from wrapping. Example with mapWidth 1000 and width 40:
		// x = 10 gives a left edge of -10, so x becomes 1010.
		if (checkPosition && !(this instanceof Weapon && ((Weapon)this).isInHand)) {
			if (x - contentSize().width/2 < 0f) {
				x += Globals.mapWidth;
			} else if (x - contentSize().width/2 > Globals.mapWidth) {
				x -= Globals.mapWidth;
			}
		}
		super.setPosition(x, y);
		
		// Keeps the physics body in step with the sprite; before initShape the body is null and is
		// skipped.
		if (body!=null)
			body.setP(x, y);
	}
	
	/**
	 * Plain actors ignore hits and never report a kill; Bird overrides this.
	 */
	public boolean hit(float hitpoint, Weapon hitWeapon) {
		return false;
	}
	
	public void initShape() {
		// Infinite moment of inertia stops contacts from spinning the body; the mass here is a
		// fixed 30, not the mass field.
		body = cpBody.cpBodyNew(30f, Float.POSITIVE_INFINITY);
		cpSpace.cpSpaceAddBody(Globals.space, body);
		shape = cpShape.cpCircleShapeNew(body, 10f, CGGeometry.CGPointZero);
		shape.setGroup(eColissionGroup.groupAll);
		shape.setE(0.5f);
		shape.setU(0.5f);
		// Shape points back to the actor and body to the shape, so either one leads back to the
		// Actor.
		shape.setData(this);
		cpSpace.cpSpaceAddShape(Globals.space, shape);
		
		body.setData(shape);
	}
	
	public void alarmed(CGGeometry.CGPoint pos) {}
	
	/**
	 * Removes from the space before freeing, then nulls each field so finalize does not free it a
	 * second time.
	 */
	public void cleanup() {
		cpSpace.cpSpaceRemoveShape(Globals.space, shape);
		cpSpace.cpSpaceRemoveBody(Globals.space, body);
		if (seeingSensor!=null) {
			cpSpace.cpSpaceRemoveShape(Globals.space, seeingSensor);
			cpShape.cpShapeFree(seeingSensor);
			seeingSensor = null;
		}
		cpShape.cpShapeFree(shape);
		shape = null;
		cpBody.cpBodyFree(body);
		body = null;
		
		super.cleanup();
	}
	
	/**
	 * Fallback at collection time that frees whatever cleanup did not already release.
	 */
	protected void finalize() throws Throwable
	{
		if (shape!=null) {
			cpShape.cpShapeFree(shape);
			shape = null;
		}
		if (seeingSensor!=null) {
			cpShape.cpShapeFree(seeingSensor);
			seeingSensor = null;
		}
		if (body!=null) {
			cpBody.cpBodyFree(body);
			body = null;
		}
		
		super.finalize();
	}
	
	public CGGeometry.CGRect rect() {
		return CGGeometry.CGRectMake(position.x - contentSize().width * anchorPoint().x, position.y - contentSize().height * anchorPoint().y, contentSize().width, contentSize().height);
	}
	
	/**
	 * Detaches physics from the space without freeing it; the objects are freed later by cleanup
	 * or finalize.
	 */
	public void remove() {
		cpSpace.cpSpaceRemoveBody(Globals.space, body);
		cpSpace.cpSpaceRemoveShape(Globals.space, shape);
		if (seeingSensor!=null)
			cpSpace.cpSpaceRemoveShape(Globals.space, seeingSensor);
		unscheduleAllSelectors();
	}
}
