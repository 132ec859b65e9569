/*
 * Airborne actor that roams above the water, can dive onto the first boat in Globals.boats to
 * carry off a fish from its cargo, and drops into the water when killed. init loads per-ID stats
 * from BirdConfig and starts a looping six-frame animation, adding a star for leader birds. initAt
 * positions the sprite and attaches a hidden HP bar, so it must run before hit or the dead state
 * use that bar. Each updateState first runs move toward destination, then a three-state machine:
 * idle roaming, stealing from the boat or a latex dummy weapon, and dead with a timed fade-out.
 */
package com.hg.dynamitefishing.actors;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.chipmunk.cpShape;
import com.hg.android.chipmunk.cpSpace;
import com.hg.android.chipmunk.cpVect;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.MissionConfig;
import com.hg.dynamitefishing.ui.HpBar;
import com.hg.dynamitefishing.ui.Splash;
import com.hg.dynamitefishing.weapons.WeaponConfig;
import com.hg.dynamitefishing.weapons.Weapon;

import java.util.ArrayList;

public class Bird extends Actor {
	int[]			location;
	
	public static final int STATE_IDLE 		= 0;
	public static final int STATE_STEAL 	= 1;
	public static final int STATE_DEAD	 	= 2;
	
	public String	name;
	public int		birdID;
	int				kind;
	/**
	 * Remaining health; set to hitpoints in init and lowered only by hit.
	 */
	float			curHitpoints;
	float			hitpoints;
	public float	speed;
	/**
	 * Percent chance to start a steal near a loaded boat; it grows by Globals.curProgress after
	 * each failed roll.
	 */
	float			aggressive;
	public int		locked;
	public ArrayList<Integer>		questID;
	float			scale;
	public ArrayList<Integer>		locations;
	public ArrayList<Integer>		immunityWeapon;
	public float	spawnChance;
	public float	rarity;
	HpBar			hp;
	/**
	 * Fish carried after a theft; it hangs below the bird while idle and is removed once the bird
	 * reaches its next destination.
	 */
	Actor			prey;
	CCSprite		star;
	/**
	 * Seconds left before a dead bird fades out; init sets 10.
	 */
	float			deadTime;
	/**
	 * Ensures only one splash is spawned when a dead bird hits the water.
	 */
	boolean			showWaterSplash;
	/**
	 * Set when a latex dummy weapon exists, which makes the dummy the steal target instead of the
	 * boat.
	 */
	boolean		 	hasDummy;
	/**
	 * Cleared after each steal roll near the boat and set again only once the bird is a full
	 * screen width away, so each approach gets one roll.
	 */
	boolean		 	canSteal;
	int				mouthSize;
	private float	maxDepth;
	private float	minDepth;
	
	CCAnimation 	animIdle;
	CCAction		actionIdle;
	float			animIdleDelay;
	
	public Bird(int birdID) {
		name = BirdConfig.birdSpriteName(birdID);
		this.birdID = birdID;
	}
	
	/**
	 * Start point comes from randomDestination, so a new bird appears at a random x across the map
	 * within the sky band.
	 */
	public static Bird spawn(int birdID) {
		Bird b = new Bird(birdID);
		b.initAt(randomDestination(b));
		Globals.addBird(b, 16);
		return b;
	}
	
	public static void spawn(Bird b) {
		b.initAt(randomDestination(b));
		Globals.addBird(b, 15);
	}
	
	public static Bird spawnAt(CGGeometry.CGPoint pos, int birdID) {
		Bird b = new Bird(birdID);
		b.initAt(pos);
		Globals.addBird(b, 15);
		return b;
	}
	
	public void initAt(CGGeometry.CGPoint pos) {
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_00.png"));
		setPosition(pos);
		
		// Faces the sprite toward destination: flipX is on when destination lies to the right.
		setFlipX(position.x - destination.x < 0f);
		
        // The HP bar sits at the top centre of the sprite and stays hidden until a hit leaves the
        // bird below full health.
        hp = HpBar.spawnAt(CGPointExtension.ccp(contentSize().width/2, contentSize().height));
        hp.setVisible(false);
        addChild(hp, 1);
	}
	
	public void init() {
		deadTime		= 10f;
		mass			= 10f;
    	immunityWeapon	= new ArrayList<Integer>();
		speed			= 20f;
		// force takes the default speed of 20 before BirdConfig writes speed, so the configured
		// speed does not change force.
		force			= speed;
    	destination		= randomDestination(this);
    	showWaterSplash = false;
    	hasDummy		= false;
    	canSteal		= true;
    	
    	setState(STATE_IDLE);
    	
    	// Overwrites hitpoints, mass, scale, rarity and other stats from the data entry for
    	// birdID.
    	BirdConfig.sharedInstance().setPropertiesFor(this);
    	
        setScale(scale);
    	
		super.init();

		// Copied after the config load so health starts full.
		curHitpoints	= hitpoints;
		
		
		// create and set the idle animation
		animIdleDelay		= 0.05f + 0.1f * Globals.rand.nextFloat();
		animIdle			= CCAnimation.animationWithName(CCAnimation.class, "" + name + "swim", animIdleDelay);
		
		// Frames name_00.png through name_05.png.
		for (int i = 0; i < 6; i++)
			animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_0" + i + ".png"));
		
		actionIdle = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animIdle, false));
		
		this.runAction(actionIdle);
		
		// isLeader reads questID, which setPropertiesFor assigned above.
		if (isLeader()) {
			star = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("queststar.png"));
			star.setAnchorPoint(CGPointExtension.ccp(0.5f, 0));
			star.setPosition(CGPointExtension.ccp(contentSize().width/2, contentSize().height));
			addChild(star, 1);
		}
	}
	
	public void setState(int state) {
		this.state = state;
		switch (this.state) {
		
		case STATE_STEAL:
			// Prefers the first latex dummy in Globals.weapons, aiming 20 units above it;
			// otherwise the target is half the first boat's height above its position.
			hasDummy = false;
			for (Weapon w: Globals.weapons) {
				if (w.type == WeaponConfig.WP_LATEX_DUMMY) {
					hasDummy = true;
					destination = CGPointExtension.ccp(w.position.x, w.position.y+20);
					break;
				}
			}
			if (!hasDummy)
				destination = CGPointExtension.ccpAdd(Globals.boats.get(0).position, CGPointExtension.ccp(0, Globals.boats.get(0).contentSize().height/2));
			
			break;
		
		case STATE_DEAD :
			stopAllActions();
			
			// Clears pierced on a carried fish and drops the reference so it is no longer moved
			// with the bird.
			if (prey!=null && prey instanceof Fish) {
				((Fish)prey).pierced = false;
				prey = null;
			}
			
			setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_dead.png"));
			// typeNone means the corpse no longer collides as typeBird.
			shape.setCollision_type(eColissionType.typeNone);
			mass *= 2f;
			hp.setVisible(false);
			break;
		}
	}
	
	public void updateState(float dt) {
		super.updateState(dt);
		
		Boat b = null;
		
		switch (state) {
		
		case STATE_IDLE:
			// Within half a screen width of a boat that holds cargo, the bird makes one steal
			// roll: with aggressive 20 it succeeds when nextFloat*100 is at most 20, otherwise
			// aggressive rises for the next approach.
			if (prey==null) {
				if (canSteal && Globals.boats.get(0).curSpace>0 && (CGPointExtension.ccpDistance(Globals.boats.get(0).position, position) <= Globals.getScreenW2())) {
					if (Globals.rand.nextFloat() * 100 <= aggressive)
						setState(STATE_STEAL);
					else
						aggressive += Globals.curProgress;
					canSteal = false;
				} else {
					// Away from the boat, any latex dummy on the field starts a steal whatever the
					// aggression.
					hasDummy = false;
					for (Weapon w: Globals.weapons) {
						if (w.type == WeaponConfig.WP_LATEX_DUMMY) {
							setState(STATE_STEAL);
							break;
						}
					}
				}
				
				if (!canSteal && (CGPointExtension.ccpDistance(Globals.boats.get(0).position, position) >= Globals.getScreenW()))
					canSteal = true;
			}
			
			if (prey!=null) {
				// Hangs the carried fish half its height below the bird.
				prey.setPosition(position.x, position.y-prey.contentSize().height/2);
			}
			
			// Within 5 units of the target the bird picks a new spot and discards any carried
			// fish, so a stolen fish vanishes once the bird reaches its exit point.
			if (CGPointExtension.ccpFuzzyEqual(position, destination, 5f)) {
				destination.set( randomDestination(this) );
				if (prey!=null) {
					prey.remove();
					prey = null;
				}
				setFlipX(position.x - destination.x < 0f);
			}
			break;
		
		case STATE_DEAD:
			// Counts down only while dead; at zero the fade starts and the timer resets so the
			// fade is not restarted every frame.
			deadTime -= dt;
			if (deadTime <= 0) {
				deadTime = 10f;
				fadeOutAndRemove();
			}
			break;
			
		case STATE_STEAL:	
			b = Globals.boats.get(0);
			setFlipX(position.x - destination.x < 0f);
			// Without a dummy the target is recomputed each frame from the boat's current
			// position.
			if (!hasDummy)
				destination = CGPointExtension.ccpAdd(Globals.boats.get(0).position, CGPointExtension.ccp(0, Globals.boats.get(0).contentSize().height/2));
			if (CGPointExtension.ccpFuzzyEqual(position, destination, 3f)) {
				if (!hasDummy) {
					if (b.curSpace > 0) {
						Fish f;
						int cargoID;
						int fishID;
						// Takes a random cargo entry, removes it and spawns a new Fish with that
						// ID to carry.
						cargoID = Globals.rand.nextInt(b.cargo.size());
						fishID = b.cargo.get(cargoID).fishID;
						b.cargo.remove(cargoID);
						f = Fish.spawn(fishID);

						// Only a non-leader fish is carried: curSpace drops by one and the fill
						// bar shows the percentage left, e.g. 3 of 10 slots gives 30.
						if (!f.isLeader()) {
							b.curSpace--;
							b.updateFishstack(((float)b.curSpace)/((float)b.cargoSpace) * 100);
							f.setPosition(position.x, position.y);
							f.setState(6);
							f.pierced = true;
							prey = f;
						}
						setState(STATE_IDLE);
						// Exit point is one screen width to the right, clamped to mapWidth-1, and
						// above the screen top by the bird and fish heights so both leave view.
						float posX = position.x + Globals.getScreenW();
						if (posX > Globals.mapWidth)
							posX = Globals.mapWidth-1;
						destination.set(CGPointExtension.ccp(posX, Globals.getScreenH() + contentSize().height + f.contentSize().height));
						setFlipX(position.x - destination.x < 0f);
					} else {
						setState(STATE_IDLE);
						destination.set(randomDestination(this));
						setFlipX(position.x - destination.x < 0f);
					}
				} else {
					setState(STATE_IDLE);
					destination.set(randomDestination(this));
					setFlipX(position.x - destination.x < 0f);
				}
			}
			break;
		}
		
		// A dead bird that falls below the water line spawns one splash and starts fading out.
		if (state == STATE_DEAD && !showWaterSplash && position.y < Globals.mapWaterHeight) {
			Splash.spawnAt(CGPointExtension.ccp(position.x, Globals.mapWaterHeight));
			showWaterSplash = true;
			fadeOutAndRemove();
		}
	}
	
	/**
	 * While alive, subtracts damage and shows the bar at the remaining percentage, e.g. 15 of 50
	 * hitpoints gives 30. Returns true only for the killing hit; later hits on a dead bird return
	 * false.
	 */
	public boolean hit(float hitpoint, Weapon hitWeapon) {
		if (state != STATE_DEAD) {
			curHitpoints -= hitpoint;
			if (hitpoints != curHitpoints) {
				hp.setVisible(true);
				hp.updateBar(curHitpoints/hitpoints*100);
			}
			if (curHitpoints <= 0f) {
				killed(hitWeapon);
				return true;
			}
		}
		return false;
	}
	
    /**
     * killWeapon must not be null because its type is read. Updates mission progress and
     * achievements, counting ACH_FLYING only for non-air weapons, notes that a bird died today and
     * resets the ACH_GREENPEACE data before switching to the dead state.
     */
    public void killed(Weapon killWeapon) {
        MissionConfig.sharedInstance().updateMissionProgress(this, killWeapon);
        if (!Redneck.isAirWeapon(killWeapon.type))
        	if (Globals.achConfig.update(Achievements.ACH_FLYING, 1))
            	Globals.gameScene.showAchievement(Achievements.ACH_FLYING);
        if (Globals.achConfig.update(Achievements.ACH_BIRD, 1))
        	Globals.gameScene.showAchievement(Achievements.ACH_BIRD);
        if (Globals.achConfig.update(Achievements.ACH_SHARPSHOOT, 1))
        	Globals.gameScene.showAchievement(Achievements.ACH_SHARPSHOOT);
        Globals.achNoBirdKillAtDay = false;
    	Achievements.sharedInstance().setDataFor(Achievements.ACH_GREENPEACE, 0);
        setState(STATE_DEAD);
    }
	
	public void move() {
		if (body==null)
			return;
		
		norm.set(CGPointExtension.ccpSub(destination, position));
		norm.normalize();
		
		final CGGeometry.CGPoint v = new CGGeometry.CGPoint();
		body.v(v);
		// A dead bird drops straight: horizontal velocity is zeroed and a strong impulse pulls it
		// toward the water line directly below.
		if (state == STATE_DEAD) {
			destination.set(CGPointExtension.ccp(position.x, Globals.mapWaterHeight));
			body.setV(0, v.y * 0.95f);
			norm.mult(100f);
		} else {
			body.setV(v.x * 0.95f, v.y * 0.95f);
			norm.mult((3f*force + variety));
		}
		
		// The impulse is applied at offset (1,1), but infinite inertia means it does not spin the
		// body.
		cpBody.cpBodyApplyImpulse(this.body, norm.x, norm.y, 1f, 1f);
		
		setFlipX(position.x - destination.x < 0f);
	}
	
	public void initShape() {
		// Uses the current mass field rather than Actor's fixed 30.
		body = cpBody.cpBodyNew(this.mass, Float.POSITIVE_INFINITY);
		cpSpace.cpSpaceAddBody(Globals.space, body);
		shape = cpShape.cpCircleShapeNew(body, 10f, CGGeometry.CGPointZero);
		shape.setGroup(eColissionGroup.groupAll);
		shape.setCollision_type(eColissionType.typeBird);
		shape.setE(0.5f);
		shape.setU(0.5f);
		shape.setData(this);
		cpSpace.cpSpaceAddShape(Globals.space, shape);
		
		body.setData(shape);
		
		// counteract gravity so the bird stays airborne
		cpVect cpv = cpVect.cpv((0+Globals.GRAVITY_MOD_HOR) * -1f * mass, (-500+Globals.GRAVITY_MOD_VER) * -1f * mass);
		cpBody.cpBodyApplyForce(body, cpv, cpVect.cpv(0f, 0f));
	}
	
	/**
	 * Either branch picks a random x across the whole map and a y between 1.3 and 1.7 half-screen
	 * heights, e.g. 312 to 408 when that half-height is 240.
	 */
	public static CGGeometry.CGPoint randomDestination(Bird b) {
		return b.prey == null ? CGPointExtension.ccpAdd(CGPointExtension.ccp(Globals.rand.nextFloat() * Globals.mapWidth, Globals.getScreenH2() * 1.3f  + Globals.getScreenH2() * 0.4f * Globals.rand.nextFloat()), CGPointExtension.ccp(0, 0)) :
			CGPointExtension.ccp(Globals.rand.nextFloat() * Globals.mapWidth, Globals.getScreenH2() * 1.3f  + Globals.getScreenH2() * 0.4f * Globals.rand.nextFloat());
	}
	
	/**
	 * A leader has at least one quest entry and a rarity of exactly 1.
	 */
	public boolean isLeader() {
		return questID.size() > 0 && rarity == 1f;
	}
	
	@Override
	public CGGeometry.CGRect rect() {
		return CGGeometry.CGRectMake(position.x - contentSize().width * anchorPoint().x, position.y - contentSize().height * anchorPoint().y, contentSize().width, contentSize().height);
	}
	
	/**
	 * Fades out over 1.5 s with sine easing, then calls the method named remove.
	 */
	public void fadeOutAndRemove() {
		this.runAction(CCActionInterval.CCSequence.actions(
				CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 1.5f))
			,	CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "remove")
			, null));
	}
	
	@Override
	public void remove() {
		super.remove();
		Globals.birds.remove(this);
		
		Globals.gameScene.panningLayer.removeChild(this, true);
		
		if (Globals.tutorialLevel)
			if (Globals.gameScene.tutState == 1) {
				Globals.gameScene.tutCounter += 1;
				if (Globals.gameScene.tutCounter >= 1)
					Globals.gameScene.tutSolved1 = true;
			}
	}
	
	/**
	 * Counts birds in Globals.birds that share this birdID, this one included if it is listed.
	 */
	public int currentRarity() {
		int counter = 0;
		for (Bird b: Globals.birds) {
			if (b.birdID == birdID)
				counter++;
		}
		return counter;
	}
	
	/**
	 * True when weapon type t is in immunityWeapon, which init leaves empty.
	 */
	public boolean isImmunity(int t) {
		return immunityWeapon.contains(t);
	}
}
