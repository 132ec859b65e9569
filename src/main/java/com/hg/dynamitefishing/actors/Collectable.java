/*
 * Builds the pickup that appears where a treasure breaks. The constructor picks the inner item
 * sprite and payload from the type, initAt wraps the item in a collectable background sprite, and
 * spawnAt adds the result to the panning layer and Globals.collectables. While the pickup is
 * alive, move pushes it straight toward the water surface and spins it, and initShape applies a
 * constant upward force. remove undoes both registrations, and fadeOutAndRemove reaches remove
 * through a timed action.
 */
package com.hg.dynamitefishing.actors;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.chipmunk.cpShape;
import com.hg.android.chipmunk.cpSpace;
import com.hg.android.chipmunk.cpVect;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.weapons.Weapon;
import com.hg.dynamitefishing.weapons.WeaponConfig;

import java.util.Iterator;

public class Collectable extends Actor{
	
	/** STATES **/
	static final int STATE_IDLE = 0;
	static final int STATE_COLLECTED = 1;
	
	/** TYPES **/
	public static final int ST_WEAPON = 0;
	public static final int ST_MONEY = 1;
	public static final int ST_PAINTING = 2;
	public static final int ST_HOLY_GRAIL = 3;
	public static final int ST_CRYSTAL_SKULL = 4;
	public static final int ST_BILL_OF_RIGHTS = 5;
	public static final int ST_ACTORS_AWARD = 6;
	
	/**
	 * Set only for ST_WEAPON; null for every other type.
	 */
	public Weapon weapon;
	public int type;
	/**
	 * Nonzero only for types that reach the constructor's default branch, which includes ST_MONEY.
	 */
	public int money;
	/**
	 * Holds the treasureID given to the constructor; Treasure.killed passes its own type here.
	 */
	public int questID;
	/**
	 * Chosen by the constructor and dereferenced by initAt, so construction must come first.
	 */
	CCSprite item;
	
	
	/**
	 * 	Spawns a new Collectable of type t on position pos.
	 * @param pos		The spawning position.
	 * @return			The spawned Collectable.
	 */

	public static Collectable spawnAt(CGPoint pos, int t, int treasureID) {
		Collectable e = new Collectable(t, treasureID);
		e.initAt(pos);
		Globals.gameScene.panningLayer.addChild(e, 16);
		Globals.collectables.add(e);
		
		return e;
	}
	
	public Collectable(int type, int treasureID) {
		this.type = type;
		this.questID = treasureID;
		money = 0;
		
		switch (this.type) {
			case ST_WEAPON:
			{
				Weapon w = null;
				
				// Sind alle Slots des Boots belegt, wird zufällig eine der vorhandenen Waffen gewählt.
				if (Globals.curWeapons.size() < Globals.curBoat.weaponSlots){			// freier Slot vorhanden
				
					// Draws from all configured weapons and rerolls while a weapon's locked level
					// is above current progress, so only unlocked weapons come out.
					w = WeaponConfig.sharedInstance().getAllWeapons().get(Globals.rand.nextInt(WeaponConfig.sharedInstance().geTypesCount()));
					
					while (w.locked > Globals.curProgress){
						w = WeaponConfig.sharedInstance().getAllWeapons().get(Globals.rand.nextInt(WeaponConfig.sharedInstance().geTypesCount()));
					}
				
				}else{																	// kein Slot frei
					
					Iterator<Weapon>it = Globals.curWeapons.keySet().iterator();
					
					// rw lies in 0..size-1, and the loop calls next() rw+1 times, so w ends as the
					// key at position rw. Example: three owned weapons with rw = 1 give two next()
					// calls, which yields the second key.
					int rw = Globals.rand.nextInt(Globals.curWeapons.size());
					
					int i = 0;
					while (i <= rw) {
						w = it.next();
						i++;
					}
				}
				
				weapon = w;
				item = CCSprite.spriteWithSpriteFrameName(weapon.iconName + ".png");
			}
			break;
				
			case ST_PAINTING :
				item = CCSprite.spriteWithSpriteFrameName("tr_lisa.png");
				break;
				
			case ST_HOLY_GRAIL :
				item = CCSprite.spriteWithSpriteFrameName("tr_holygrail.png");
				break;
				
			case ST_CRYSTAL_SKULL :
				item = CCSprite.spriteWithSpriteFrameName("tr_crystalskull.png");
				break;
			
			case ST_BILL_OF_RIGHTS :
				item = CCSprite.spriteWithSpriteFrameName("tr_billofrights.png");
				break;
				
			case ST_ACTORS_AWARD :
				item = CCSprite.spriteWithSpriteFrameName("tr_oscar.png");
				break;

			// ST_MONEY and any unlisted type land here: one of three items is picked with equal
			// odds, and money scales with progress. Example: curProgress 2 gives 30 for the watch,
			// 45 for the jewelry and 60 for the gold bar.
			default :
				switch (Globals.rand.nextInt(3)) {
				case 0:
					item = CCSprite.spriteWithSpriteFrameName("tr_watch.png");
					money = (Globals.curProgress + 1) * 10;
					break;
				case 1:
					item = CCSprite.spriteWithSpriteFrameName("tr_juwelry.png");
					money = (Globals.curProgress + 1) * 15;
					break;
				case 2:
					item = CCSprite.spriteWithSpriteFrameName("tr_goldbar.png");
					money = (Globals.curProgress + 1) * 20;
					break;
				}
				
			break;
		}
	}
	
	
	/**
	 * 	Called from spawnAt()
	 * 	Builds the sprite of the Collectable and places the item on it.
	 */
	public void initAt(CGPoint pos) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("collectable.png"));
		setAnchorPoint(0.5f, 0.5f);
		setPosition(pos);
		item.setPosition(contentSize().width/2, contentSize().height/2);
		addChild(item);
	}
	
	
	/**
	 * 	Sets some basic properties and lets the Collectable rise to the water surface.
	 */
	@Override
	public void init() {
		// Set before super.init() so that anything it does with force or mass sees these values.
		// destination keeps the current x and targets the water height, so the pickup rises
		// straight up.
		force = 140;
		mass = 20;
		super.init();
		destination = CGPointExtension.ccp(position.x, Globals.mapWaterHeight);
		state = STATE_IDLE;
	}
	
	
	/**
	 * 	Generates the physics body and shape of this Actor.
	 */
	@Override
	public void initShape() {		
		// The infinite moment keeps collisions from turning the body; move sets the angle itself.
		body = cpBody.cpBodyNew(mass, Float.POSITIVE_INFINITY );
		
		cpSpace.cpSpaceAddBody(Globals.space, body);
		
		shape = cpShape.cpCircleShapeNew( body, 10, CGGeometry.CGPointZero );
		shape.setGroup( eColissionGroup.groupAll );
		shape.setCollision_type( eColissionType.typeTreasureBroken );
		
		shape.setE( 0.5f );
	    shape.setU( 0.5f );
	    shape.setData(this);
		
		cpSpace.cpSpaceAddShape( Globals.space, shape );
		
		body.setData(shape);
		
		// A constant force on the body. With both gravity modifiers at zero and mass 20 it is (0,
		// 10000), which is 500 per unit mass toward positive y.
		cpBody.cpBodyApplyForce( body, cpVect.cpv((0f + Globals.GRAVITY_MOD_HOR) * -1 * mass, (-500f +  Globals.GRAVITY_MOD_VER) * -1 * mass), cpVect.cpv(0,0) );
	}	
	
	
	/**
	 * 	Sets the current state of this Actor
	 */
	public void setState(int state) {
		this.state = state;
	}
	
	
	/**
	 * 	The classical update function.
	 */
	@Override
	public void updateState(float dt) {
		super.updateState(dt);
	}
	
	
	/**
	 * 	Provides periodic movement of this Actor.
	 */
	@Override
	public void move(){

		if (this.body != null){
		
		    CGPoint dist = CGPointExtension.ccpSub(destination, position);
		    
		    norm.set(dist);
		    norm.normalize();
		    CGPoint curVelo = new CGPoint();
		    this.body.v( curVelo );
		    // Each call zeroes horizontal velocity and damps vertical velocity to 95%. It then
		    // adds an impulse of force*6+variety toward destination, which is 840 with zero
		    // variety.
		    this.body.setV(0f, 0.95f * curVelo.y );
		    norm.mult( force * 6f  + variety);
		    
		    cpBody.cpBodyApplyImpulse( body, norm.x, norm.y, 0f, 0f );
		    float ref = rotation();
		    // Adds 5 degrees per call to the sprite rotation; the value is negated when converted
		    // to radians for the body angle.
		    float angle = ref + 5f;
		   
		    cpBody.cpBodySetAngle(body, -Config.CC_DEGREES_TO_RADIANS(angle));
		}
		
	}
	
	/**
	 * 	Fades the Collectable out and removes it afterwards.
	 */
	public void fadeOutAndRemove() {
		// Runs an eased 1.5 second fade, then invokes remove by its name, so renaming remove
		// breaks this. The trailing null ends the action list.
		runAction(CCSequence.actions(
				CCEaseSineInOut.actionWithAction(
						CCEaseSineInOut.class,
						CCFadeOut.actionWithDuration(
								CCFadeOut.class,
								1.5f
						)
				),
				CCCallFunc.actionWithTarget(
						CCCallFunc.class, 
						this, 
						"remove"
				),
				null
		));
	}
	
	/**
	 * 	The classical remove function.
	 * 	Removes the Collectable from the scene.
	 */
	@Override
	public void remove() {
		// Reverses what spawnAt registered, after the base cleanup.
		super.remove();
		Globals.gameScene.panningLayer.removeChild(this, true);
		Globals.collectables.remove(this);
	}
}
