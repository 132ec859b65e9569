/*
 * Models a breakable chest that rises to y 0, waits out its sinking time, then sinks and reappears
 * at another random x, repeating until it is destroyed. spawn picks a first position, initAt
 * builds the sprite and a hidden hit-point bar, and init copies the configured hit points and
 * sinking time into running counters. When hits bring the hit points to zero, killed reports
 * mission and achievement progress and drops a Collectable. The chest then sinks and calls remove,
 * which asks the level for a replacement unless the chest is a leader.
 */
package com.hg.dynamitefishing.actors;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.chipmunk.cpShape;
import com.hg.android.chipmunk.cpSpace;
import com.hg.android.chipmunk.cpVect;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.MissionConfig;
import com.hg.dynamitefishing.ui.HpBar;
import com.hg.dynamitefishing.weapons.Weapon;

import java.util.ArrayList;
import java.util.Iterator;

public class Treasure extends Actor{

	/** STATES **/
	public static final int STATE_IDLE = 0;
	public static final int STATE_BROKEN = 1;
	public static final int STATE_SWITCH = 2;
	
	
	/**
	 * Seconds left in the current idle phase; reset to sinkingTime when it runs out.
	 */
	float curSinkingTime;
	
	float hitpoints;
	float curHitpoints;
	
	float sinkingTime;
	
	public int type;
	
	public int locked;
	/**
	 * Item type handed to the dropped Collectable; both constructors set it equal to type.
	 */
	public int thing;
	
	public float questID;
	public float spawnChance;
	public int rarity;
	public ArrayList<Integer> locations;
	/**
	 * The previous placement; newPosition rejects spots within half a screen width of it.
	 */
	CGPoint lastPosition;
	
	HpBar hp;
	
	CCSprite star;
	
	/**
	 * 	Spawns a new Treasure with the passed type attribute.
	 * @return The spawned Treasure.
	 */
	public static Treasure spawn(int type) {
		Treasure e = new Treasure(type);
		// getFirstPosition runs first because it also sets lastPosition, which newPosition
		// compares against later.
		e.initAt(e.getFirstPosition());
		Globals.gameScene.panningLayer.addChild(e, 11);
		Globals.treasures.add(e);
		
		return e;
	}
	
	

	/**
	 * 	Called from spawn()
	 * 	Builds the sprite of the Treasure and its hitpoint bar.
	 */
	public void initAt(CGPoint pos) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("chest_00.png"));
		setAnchorPoint(0.5f, 0.0f);
		setPosition(pos);
		destination = pos;
		hp = HpBar.spawnAt(CGPointExtension.ccp( this.contentSize().width/2, this.contentSize().height));
		hp.setVisible(false);
		addChild(hp, 1);
		// Must come after hp is created, because entering STATE_IDLE updates the bar and starts
		// the 3 second rise to y 0.
		setState(STATE_IDLE);
	}
	
	
	/**
	 * 	Sets some basic properties and reads the Treasure properties from the config.
	 */
	@Override
	public void init() {
		force = 0;
		mass = 100;
		super.init();
		TreasureConfig.sharedInstance().setPropertiesFor(this);
		
		curHitpoints = hitpoints;
		curSinkingTime = sinkingTime;
		
	}
	
	
	/**
	 * 	Sets the texture of the Treasure and adds the quest star for leaders.
	 */
	@Override
	public void initWithTexture(CCTexture2D texture, CGRect rect) {
		
		super.initWithTexture(texture, rect);
		
		if (this.isLeader()) {
			star = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("queststar.png"));
			star.setAnchorPoint(0.5f, 0.5f);
			star.setPosition(this.contentSize().width/2, this.contentSize().height);
			this.addChild(star, 1);
		}
	}
	
	
	/**
	 * 	Default constructor for treasure. 
	 * 	Randomly sets the type attribute.
	 */
	public Treasure() {
		type = Globals.rand.nextInt(TreasureConfig.sharedInstance().geTypesCount());
		thing = type;
	}
	
	
	/**
	 * 	Constructor for a Treasure with passed type.
	 * @param type
	 */
	public Treasure(int type) {
		this.type = type;
		this.thing = type;
	}
	
	/**
	 * Counts live collectables whose type equals thing, plus listed treasures with the same type,
	 * including this one once it is in the list. Example: two such collectables and three such
	 * chests give 5.
	 */
	public int currentRarity(){
		int i = 0;
		
		Iterator<Collectable> it = Globals.collectables.iterator();
		while (it.hasNext()) {
			Collectable coll = it.next();
			
			if (coll.type == this.thing){
				i++;
			}
		}
		
		Iterator<Treasure> it2 = Globals.treasures.iterator();
		while (it2.hasNext()) {
			Treasure t = it2.next();
			
			if (t.type == this.type){
				i++;
			}
		}
		return i;
	}
	
	/**
	 * 	Tells and calculates current hitpoint after an attack.
	 */
	@Override
	public boolean hit(float hitpoint, Weapon hitWeapon) {
		curHitpoints -= hitpoint;
		
		
		// The bar stays hidden until hit points differ from the maximum. Example: 20 of 50 left
		// shows 40 percent.
		if( hitpoints != curHitpoints ) {
			hp.setVisible(true);
			hp.updateBar( curHitpoints / hitpoints * 100.0f );
		}
		
		
		// stopAllActions cancels any pending rise, or sink with its newPosition callback, before
		// the break sequence starts.
		if( curHitpoints <= 0.0f ) {
			stopAllActions();
			killed();
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isLeader(){
		// Leaders are the chests that remove does not replace.
		if (this.questID != -1 && this.rarity == 1){
			return true;
		}
		return false;
	}
	
	/**
	 * 	Counts down the sinking time and switches the position when it runs out.
	 */
	@Override
	public void updateState(float dt) {
		
		// Only STATE_IDLE counts down; after a switch the counter waits at its reset value until
		// newPosition returns to idle. Example: sinkingTime 10 switches once the summed dt passes
		// 10 seconds.
		switch(state) {
		
		case STATE_IDLE :
			curSinkingTime -= dt;
			if( curSinkingTime < 0 ) {
				setState(STATE_SWITCH);
				curSinkingTime = sinkingTime;
			}
			break;
		}
		
	}
	
	
	/**
	 * 	Treasures do not move on their own.
	 */
	@Override
	public void move(){
		
		
	}
	
	
	/**
	 * 	Breaks the Treasure, updates missions and achievements and spawns a {@link Collectable}.
	 */
	public void killed() {
		setState(STATE_BROKEN);

		MissionConfig.sharedInstance().updateMissionProgress(this, null);
		
		
		if (Globals.achConfig.update(Achievements.ACH_TREASURE, 1))
			Globals.gameScene.showAchievement( Achievements.ACH_TREASURE );
		
		// Drops the item one chest height, scaled by aspectScaleY, above the chest. thing becomes
		// the Collectable type, and type is passed as its treasureID.
		Collectable.spawnAt(
				CGPointExtension.ccp(this.position.x,
					this.position.y + this.contentSize().height *  ResHandler.aspectScaleY
				),
				thing, type);
		
		
	
	}
	

	
	
	/**
	 * 	Generates the physics body and shape of this Actor.
	 */
	@Override
	public void initShape() {
		
		force = 0;
		
		body = cpBody.cpBodyNew(mass, Float.POSITIVE_INFINITY );
		
		shape = cpShape.cpCircleShapeNew( body, contentSize().width/2, CGGeometry.CGPointZero );
		shape.setGroup( eColissionGroup.groupFish );
		shape.setCollision_type( eColissionType.typeTreasure );
		
		shape.setE( 0.5f );
		shape.setU( 0.5f );
		shape.setData(this);
		cpSpace.cpSpaceAddShape( Globals.space, shape );
		
		body.setData(shape);
		
		// The same constant force as in Collectable: with zero modifiers and mass 100 it is (0,
		// 50000).
		cpBody.cpBodyApplyForce( body, cpVect.cpv((0 + Globals.GRAVITY_MOD_HOR) * -1 * mass, (-500f + Globals.GRAVITY_MOD_VER) * -1 * mass), cpVect.cpv(0,0) );
	}
	
	/**
	 * 	Sets the current state of this Treasure.
	 */
	public void setState(int state) {
		this.state = state;
		
		switch( state ) {
		
		case STATE_IDLE :

			hp.updateBar( curHitpoints / hitpoints * 100.0f );
			runAction(CCSequence.actions(
					CCEaseSineInOut.actionWithAction(
							CCEaseSineInOut.class,
								CCMoveTo.actionWithDuration( CCMoveTo.class, 3.0f, CGPointExtension.ccp(position.x, 0.0f) )
		
							),
							null
							));	
			break;
			
		case STATE_BROKEN :
			setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("chest_01.png"));
			// The broken collision type is set before the chest sinks away.
			shape.setCollision_type( eColissionType.typeTreasureBroken );
			fadeOutAndRemove();
			
			break;
			
		case STATE_SWITCH :
			// Sinks to one chest height below y 0, then calls newPosition by name.
			runAction(CCSequence.actions(
					CCEaseSineInOut.actionWithAction(
							CCEaseSineInOut.class,
								CCMoveTo.actionWithDuration( CCMoveTo.class,
										3.0f,
										CGPointExtension.ccp(position.x, -this.contentSize().height)
								)
							),
							CCCallFunc.actionWithTarget(
									CCCallFunc.class, 
									this, 
									"newPosition"
							),
							null
						));
				
				
		break;
		}
	}
	
	public void newPosition(){
		
		// Rerolls while the spot is within half a screen width of lastPosition in both x and y. x
		// lies in [screenW/2, mapWidth - screenW/2), so mapWidth 2000 and screenW 480 give 240 to
		// 1760.
		while(CGPointExtension.ccpFuzzyEqual(this.position, lastPosition, Globals.getScreenW2() )){
			setPosition(Globals.getScreenW2() + Globals.rand.nextFloat() * (Globals.mapWidth  - Globals.getScreenW() ), -this.contentSize().height);
		}
		
		lastPosition = CGPointExtension.ccp(position.x, position.y);
		curHitpoints = hitpoints;
		hp.updateBar( 100 );
		setState(STATE_IDLE);
	}
	
	public CGPoint getFirstPosition(){
		// Places the chest 100 below y 0, records that spot as lastPosition and returns it as a
		// new point.
		this.setPosition(Globals.getScreenW2() + Globals.rand.nextFloat() * (Globals.mapWidth  - Globals.getScreenW() ), -100);
		lastPosition = CGPointExtension.ccp(position.x, position.y);
		return CGPointExtension.ccp(this.position.x, this.position.y);
	}
	
	public void fadeOutAndRemove() {
		// Sinks the same way as STATE_SWITCH, but ends in remove instead of newPosition.
		runAction(CCSequence.actions(
				CCEaseSineInOut.actionWithAction(
						CCEaseSineInOut.class,
							CCMoveTo.actionWithDuration( CCMoveTo.class, 3.0f, CGPointExtension.ccp(this.position.x, -this.contentSize().height) )
						),
						CCCallFunc.actionWithTarget(
								CCCallFunc.class, 
								this, 
								"remove"
						),
						null
					));	
	}
	
	@Override
	public void setPosition(float x, float y) {
		
		super.setPosition(x, y);
		
	}
	
	/**
	 * 	The classical remove function.
	 * 	Removes the Treasure from the scene and spawns a new one unless it is a leader.
	 */
	@Override
	public void remove() {
		// Unregisters from the layer and the list that spawn used.
		super.remove();
		Globals.gameScene.panningLayer.removeChild(this, true);
		Globals.treasures.remove(this);
		
		if (!this.isLeader()){
			Globals.curLevel.spawnNewTreasure();
		}
	}
}
