/*
 * Models a fish actor that swims, reacts to weapons and effects, and dies. The static factories
 * apply FishConfig, call initAt to build sprites, body and HP bar, then register the fish with
 * Globals. After that the game loop calls updateState and move each frame. updateState chooses new
 * random destinations, ends spawn immunity and runs the logic for each state, and move turns the
 * vector to the destination into an impulse on the chipmunk body. Freeze, stun, confusion and love
 * each refuse to start while another is active, and they share the force field that move reads as
 * the swim strength.
 */
package com.hg.dynamitefishing.actors;

import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.chipmunk.cpShape;
import com.hg.android.chipmunk.cpSpace;
import com.hg.android.chipmunk.cpVect;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.MissionConfig;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.ui.HpBar;
import com.hg.dynamitefishing.weapons.Weapon;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

/**
 * The <code>Fish</code> class is one of the major entities of this game.
 * It represents a fish with all its neccessary properties.
 */
public class Fish extends Actor {
	
	/**
	 * State codes stored by setState; only FREEZE and DEAD change visuals there, while ALARMED,
	 * LOVE and DEAD have per-frame logic in updateState.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_ALARMED = 1;
	public static final int STATE_NOSY = 2;
	public static final int STATE_TURN = 3;
	public static final int STATE_FREEZE = 4;
	public static final int STATE_LOVE = 5;
	public static final int STATE_DEAD = 6;
	
	public int kind;
	/**
	 * Type key; currentRarity counts live fish that share it.
	 */
	public int fishID;
	public int money;
	
	/**
	 * isLeader needs this to equal 1 together with a non-empty questID.
	 */
	public int rarity;
	public int weatherType;
	public int locked;
	
	/**
	 * Default of 20 set in init, which FishConfig may then overwrite.
	 */
	public float spawnChance;
	public ArrayList<Integer> locations;
	
	/**
	 * Percentages from 0 to 100 of the usable water height, read by randomDestination; the
	 * defaults 0 and 100 cover the whole range.
	 */
	float minDepth;
	float maxDepth;
	
	public String name;
	/**
	 * Countdown in dt units that runs in STATE_DEAD before a non-leader fish fades out.
	 */
	float deadTime;
	
	/**
	 * Baseline swim force; every effect that ends sets force back to this value.
	 */
	public float speed;
	
	/**
	 * Shows the weapon-immune text, hidden and transparent until immunity() fades it in.
	 */
	CCLabel label;
	
	/**
	 * Weapon IDs that isImmunity reports as having no effect.
	 */
	public ArrayList<Integer> immunityWeapon;
	/**
	 * When true, the idle animation plays its frames forward and then back, so the loop runs back
	 * and forth.
	 */
	boolean hasMultiAnimation;
	
	public boolean hasFace;
	
	/**
	 * While true, hit ignores all damage; it is cleared once spawnImmunityTimer passes 1.
	 */
	boolean spawnImmunity;
	float spawnImmunityTimer;
	
	float swimIdle;
	
	// turning
	public boolean haveToTurn;
	CCAnimation animIdle;
	CCAnimation animTurn;
	CCAnimation animNosy;
	CCAnimation animAfraid;
	CCAnimation animStunned;
	CCAnimation animLoved;
	CCAction actionIdle;
	CCAction actionStop;
	CCAction actionEscape;
	CCAction actionAttacking;
	CCAction.CCFiniteTimeAction actionTurn;
	CCAction actionStunned;
	CCAction actionLoved;
	/**
	 * Frame counts for the idle and turn animations; a turnAnimCount of 0 makes turning reuse the
	 * idle animation.
	 */
	int turnAnimCount;
	int idleAnimCount;
	/**
	 * Seconds per animation frame, randomized per fish in init, e.g. an idle delay between 0.15
	 * and 0.25.
	 */
	float animIdleDelay;
	float animTurnDelay;
	float animNosyDelay;
	float animAfraidDelay;
	float animStunnedDelay;
	float animLovedDelay;
	/**
	 * Exists only when hasFace is true, and is replaced by a new sprite whenever the mood changes
	 * (idle, scared, nosy).
	 */
	CCSprite face;
	CCSprite torso;
	
	// properties
	public boolean freezed;
	public boolean stunned;
	public boolean pierced;
	public boolean confused;
	public boolean inLove;
	/**
	 * ALARMED lasts only while curFear is above 0, and curFear is reset to fear when the fish
	 * returns to idle.
	 */
	float curFear;
	float fear;
	float aggressiv;
	float curHitpoints;
	float hitpoints;
	float scale;
	
	// confusion
	float confusedTimer;
	/**
	 * confusedTime (12) is the length of a confusion and confusedChangeDestTime (0.3) the gap
	 * between random re-targets; the matching Timer fields count down from these.
	 */
	float confusedTime;
	float confusedChangeDestTimer;
	float confusedChangeDestTime;
	
	// accessories
	HpBar hp;
	/**
	 * Created lazily on STATE_FREEZE and set to null by removeIceblock, so the next freeze builds
	 * a new one.
	 */
	CCSprite iceblock;
	/**
	 * One overlay sprite shared by both stun and confusion.
	 */
	CCSprite stunning;
	CCSprite loving;
	/**
	 * Quest marker shown above leader fish.
	 */
	public CCSprite star;
	
	/**
	 * A non-empty list marks the fish as a quest fish; isLeader needs it to be non-null.
	 */
	public ArrayList<Integer>questID;
	
	/**
	 * Stores only the ID; sprites, body and HP bar exist only after initAt.
	 */
	public Fish(int fishID) {
		this.fishID = fishID;
	}
	
	/**
	 * setPropertiesFor runs before randomDestination, so the configured depth range is already
	 * set; init resets the defaults and applies FishConfig again.
	 */
	public static Fish spawn(int fishID) {
		Fish fish = new Fish(fishID);
		FishConfig.sharedInstance().setPropertiesFor(fish);
		fish.initAt(randomDestination(fish));
		Globals.addFish(fish, 15);
		return fish;
	}
	
	public static void spawn(Fish fish) {
		FishConfig.sharedInstance().setPropertiesFor(fish);
		fish.initAt(randomDestination(fish));
		Globals.addFish(fish, 15);
	}
	
	public static Fish spawnAt(CGPoint destination, int fishID) {
		Fish fish = new Fish(fishID);
		FishConfig.sharedInstance().setPropertiesFor(fish);
		fish.initAt(destination);
		Globals.addFish(fish, 15);
		return fish;
	}
	
	public static Fish spawnAt(CGPoint destination, Fish fish) {
		FishConfig.sharedInstance().setPropertiesFor(fish);
		fish.initAt(destination);
		Globals.addFish(fish, 15); 
		return fish;
	}
	
	/**
	 * Only the integer "type" inside the nested "fish" dictionary is read.
	 */
	public static Fish fishWithDictionary(NSDictionary fishDict) {
		Fish fish = new Fish(((NSDictionary)fishDict.objectForKey("fish")).getIntValue("type"));
		fish.initAt(randomDestination(fish));
		Globals.addFish(fish, 15);
		return fish;
	}
	
	/**
	 * initialises the properties, sprites and animations of the fish.
	 */
	@Override
	public void init() {
		
		// Used by initShape both as the body mass and to scale the constant lift force.
		mass = 30;
		
		label = new CCLabel();
		
		deadTime = 100;
		
		confusedTimer = 12;
		confusedTime = 12;
		confusedChangeDestTimer = 0.3f;
		confusedChangeDestTime = 0.3f;
		
		haveToTurn = true;
		freezed = false;
		stunned = false;
		pierced = false;
		confused = false;
		
		spawnImmunity = true;
		spawnImmunityTimer = 0;
		
		// Called before any sprite exists; STATE_IDLE has no case in setState, so no child is
		// touched.
		setState(STATE_IDLE);
		
		
		animIdle = null;
		animTurn = null;
		animNosy = null;
		animAfraid = null;

		actionIdle = null;
		actionStop = null;
		actionEscape = null;
		actionAttacking = null;
		actionTurn = null;
		
		// These defaults apply only where FishConfig, called just below, leaves a field unset.
		scale = 1;
		hitpoints = 50;
		curHitpoints = hitpoints;
		spawnChance = 20;
		minDepth = 0;
		maxDepth = 100;
		speed = 20;
		immunityWeapon = new ArrayList<Integer>();
		hasMultiAnimation = false;
		
		FishConfig.sharedInstance().setPropertiesFor(this);
		setScale(scale);
		curFear = fear;
		
		super.init();
		
		// Set after the configuration so that force and curHitpoints start from the configured
		// speed and hitpoints.
		force = speed;		
		curHitpoints = hitpoints;
		
		setAnchorPoint(0.5f, 0.5f);
		
		// init torso
		torso = (CCSprite)CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_00.png"));
		torso.setAnchorPoint(0.5f, 0.5f);
		addChild(torso);
		
		// init face if fish has one
		if(hasFace) {
			face = (CCSprite)CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_idle.png"));
			face.setAnchorPoint(0.5f, 0.5f);
			addChild(face);
		}

		// Each delay is a base plus up to 0.1; for example, nextFloat 0.5 gives an idle delay of
		// 0.2.
		animNosyDelay = 0.15f + Globals.rand.nextFloat() * 0.1f;
		animIdleDelay = 0.15f + Globals.rand.nextFloat() * 0.1f;
		animAfraidDelay = 0.05f + Globals.rand.nextFloat() * 0.1f;
		animTurnDelay = 0.05f + Globals.rand.nextFloat() * 0.1f;
		animStunnedDelay = 0.15f + Globals.rand.nextFloat() * 0.1f;
		animLovedDelay = 0.25f + Globals.rand.nextFloat() * 0.1f;
		
		
		// STUNNED ANIMATION ////////////////////////////////////////////////////////////////
		stunning = (CCSprite)CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fish_stunned_00.png"));
		
		animStunned = CCAnimation.animationWithName(CCAnimation.class, "mood", animStunnedDelay);
		
		for(int i=0; i<4; i++) {
			animStunned.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fish_stunned_0" + i + ".png"));
		}
		
		actionStunned = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, animStunned, false));
		
		
		// LOVED ANIMATION ////////////////////////////////////////////////////////////////
		loving = (CCSprite)CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fish_in_love_00.png"));
		
		animLoved = CCAnimation.animationWithName(CCAnimation.class, "inlove", animLovedDelay);
		
		for(int i=0; i<3; i++) {
			animLoved.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fish_in_love_0" + i + ".png"));

		}
		
		actionLoved = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, animLoved, false));
		
		
		// IDLE ANIMATION ////////////////////////////////////////////////////////////////
		animIdle = CCAnimation.animationWithName(CCAnimation.class, name + "swim", animIdleDelay);
		
		for(int i=0; i<idleAnimCount; i++) {
			animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_0" + i + ".png"));
		}
		// For example, idleAnimCount 4 adds frames 2 and 1 after 0–3, so the repeated loop is
		// 0,1,2,3,2,1 and never shows an end frame twice in a row.
		if(hasMultiAnimation) {
			for(int i=idleAnimCount-2; i>0; i--) {
				animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_0" + i + ".png"));
			}
		}
		
		actionIdle = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, animIdle, false));
		
		
		// TURN ANIMATION ///////////////////////////////////////////////////////////////
		animTurn = CCAnimation.animationWithName(CCAnimation.class, name + "turn", animTurnDelay);
		
		if(turnAnimCount > 0) {
			for(int i=0; i<turnAnimCount; i++) {
				animTurn.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_t0" + i + ".png"));
			}
		}
		else {
			// Turning with no turn frames of its own plays one idle cycle instead.
			animTurn = animIdle;
		}
		
		// A finite action and not a repeated one, so move can chain startIdleAnimation after it.
		actionTurn = CCAnimate.actionWithAnimation(CCAnimate.class, animTurn, false);
	
		
		destination.set(randomDestination(this));
		
		// Faces the sprite to the right when the destination lies to the right.
		if(position.x - destination.x < 0)
			setFlipX(true);
		
		torso.runAction(actionIdle);
		
		// leader
		if(isLeader()) {
			star = (CCSprite)CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("queststar.png"));
			star.setAnchorPoint(0.5f, 0);
			star.setPosition(0, contentSize().height / 2);
			addChild(star, 1);
		}
		
		// init infotext
		label.initWithString(ResHandler.getString(R.string.T_WEAPON_IMMUNE), Typeface.DEFAULT_BOLD, 15);
		label.setAnchorPoint(0.5f, 0.5f);
		label.setPosition(0,contentSize().height / 2);
		label.setOpacity(0);
		label.setVisible(false);
		addChild(label, 2);

	}

	/**
	 * initialises the fish with the given texture rectangle and resets its position and rotation.
	 */
	@Override
	public void initWithTexture(CCTexture2D texture, CGRect rect) {
		// Sets the fish collision type, moves the fish to a random destination and clears the
		// rotation of the node, torso and face.
		super.initWithTexture(texture, rect);
		shape.setCollision_type(eColissionType.typeFish);
		setPosition(randomDestination(this));
		setRotation(0);
		torso.setRotation(0);
		face.setRotation(0);
	}
	
	/**
	 * flips the fish and its components on the X axis.
	 */
	@Override
	public void setFlipX(boolean x) {
		super.setFlipX(x);
		torso.setFlipX(x);
		// face is null for fish without one, hence the guard.
		if(hasFace)
			face.setFlipX(x);
	}
	
	/**
	 * sets the internal state of the fish to a given state.
	 * also handles changing visuals according to the new state.
	 */
	public void setState(int s) {
		
		state = s;
		
		switch(state) {

		// The ice block is added only once and fades in over 1.5 while freeze has the fish paused.
		case STATE_FREEZE:
			if(iceblock == null) {
				iceblock = (CCSprite)CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("iceblock.png"));
				iceblock.setOpacity(0);
				iceblock.setAnchorPoint(0.5f, 0.5f);
				iceblock.setPosition(0, 0);
				iceblock.runAction(CCSequence.actions(CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCFadeIn.actionWithDuration(CCFadeIn.class, 1.5f)), null));
				addChild(iceblock);
			}
			
			break;
			
		case STATE_DEAD:
			
			// Clears every effect flag so the stun, confuse and love calls, which check for
			// STATE_DEAD, leave the corpse alone.
			stopAllActions();
			freezed = false;
			stunned = false;
			confused = false;
			inLove = false;
			
			if(iceblock != null)
				removeChild(iceblock, true);
			if(stunning != null)
				removeChild(stunning, true);
			
			// The node itself now shows the dead frame, so the torso and face children are removed
			// below.
			setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_dead.png"));
			if(shape != null) { 
				shape.setCollision_type(eColissionType.typeDeadFish);
			}
			
			if(hasFace)
				removeChild(face, true);
			
			removeChild(torso, true);
			
			// hp is created in initAt, so a fish must go through initAt before it can die.
			hp.setVisible(false);
			
			break;
		}	
	}
	
	/**
	 * updates the state of the fish.
	 */
	@Override
	public void updateState(float dt) {

		super.updateState(dt);

		// Confusion replaces normal re-targeting: a new random destination every 0.3 until the
		// 12-unit timer runs out, then confusing(false) ends it.
		if(confused) {
			confusedTimer -= dt;
			if(confusedTimer > 0) {
				confusedChangeDestTimer -= dt;
				if(confusedChangeDestTimer < 0) {
					confusedChangeDestTimer = confusedChangeDestTime;
					destination.set(randomDestination(this));
					haveToTurn = true;
				}
			}
			else {
				confusing(false);
			}
		}
		else if(state != STATE_DEAD && state != STATE_LOVE && CGPointExtension.ccpFuzzyEqual(position, destination, 5 * ResHandler.aspectScaleX)) {
			destination.set(randomDestination(this));
			haveToTurn = true;
		}

		if(spawnImmunity) {
			spawnImmunityTimer += dt;
			if(spawnImmunityTimer > 1) {
				spawnImmunity = false;
			}
		}

		switch(state) {
		case STATE_IDLE:

			break;

		case STATE_ALARMED:
			// force falls by 3 per dt unit back toward speed; for example, going from 60 to 20
			// takes about 13.3 units, and then the fish returns to idle with an idle face.
			if(force > speed && curFear > 0) {
				force -= 3 * dt;
			}
			else {
				setState(STATE_IDLE);
				force = speed;
				curFear = fear;
				if(hasFace) {
					removeChild(face, false);
					face = (CCSprite)CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_idle.png"));
					face.setFlipX(this.flipX());
					face.setAnchorPoint(0.5f, 0.5f);
					addChild(face);
				}
			}
			break;

		case STATE_TURN:
		case STATE_NOSY:
		case STATE_FREEZE:
			break;

		case STATE_LOVE:
			// Within 2 units of the lure point the swim force drops to 5 so the fish lingers.
			if(CGPointExtension.ccpFuzzyEqual(position, destination, 2)) {
				force = 5.0f;
			}
			break;

		case STATE_DEAD:
			// Dead leaders are never removed by this timer.
			if(!isLeader()) {
				deadTime -= dt;
				if(deadTime <= 0) {
					fadeOutAndRemove();
				}
			}
			break;
		}
	}

	@Override
	public CGSize contentSize() {
		// Falls back to the node's own size until init has created the torso.
		return torso != null ? torso.contentSize() : super.contentSize();
	}
	
	/**
	 * generate a random destination for the fish within its depth range
	 */
	public static CGPoint randomDestination(Fish fish) {
		// For example, water height 600 and half-height 30 give minLine 30 and totalRange 540;
		// depths 20–50 then give y in [138, 300). x is redrawn until it lies within [50,
		// mapWidth-50], which needs mapWidth above 100.
		int offset = 50;
		
		float height = 60;
		if(fish.contentSize() != null)
			height = fish.contentSize().height / 2;
		
		float fishOffset = 20;
		float minLine = 0 + height;
		float maxLine = Globals.mapWaterHeight - height;
		float totalRange = maxLine - minLine;
		
		float upperline = minLine + fish.maxDepth * totalRange / 100;
		float bottomline = minLine + fish.minDepth * totalRange / 100;
		float range = upperline - bottomline;
		
		CGPoint random = null;
		
		float y = bottomline + Globals.rand.nextFloat() * range;
		random = CGPointExtension.ccp(Globals.rand.nextFloat() * (Globals.mapWidth - fishOffset) + fishOffset, y);
		
		while((random.x > Globals.mapWidth - offset) || (random.x < offset)) {
			random = CGPointExtension.ccp(Globals.rand.nextFloat() * (Globals.mapWidth - fishOffset) + fishOffset, y);
		}
		
		return random;
	}
	
	/**
	 * damages the fish; returns true if the fish was killed by this hit.
	 */
	@Override
	public boolean hit(float hitpoint, Weapon weapon) {
		boolean hit = false;
		
		// During spawn immunity nothing is subtracted and false is returned.
		if(!spawnImmunity) {
			curHitpoints -= hitpoint;
			// Shows the bar once damaged, as a percentage; for example, 30 of 50 gives 60.
			if(hitpoints != curHitpoints) {
				hp.setVisible(true);
				hp.updateBar(curHitpoints / hitpoints * 100);
			}
			if(curHitpoints <= 0) {
				hit = true;
				killed(weapon);
				
				if(Globals.tutorialLevel && Globals.gameScene.tutState == 2) {
					Globals.gameScene.tutCounter++;
					if(Globals.gameScene.tutCounter >= 1) {
						Globals.gameScene.tutSolved1 = true;
					}
				}
			}
		}
		
		return hit;
	}
	
	/**
	 * The local freezed shadows the field; it returns true only when this call starts a freeze,
	 * and false on unfreeze or when refused.
	 */
	public boolean freeze(boolean f) {
		
		boolean freezed = true; 
		
		if(f && !this.freezed && !stunned && !inLove && !confused) {
			force = speed / 2;
			// Pausing stops the fish's own scheduler and actions, including its idle animation,
			// until the unfreeze resumes them.
			pauseSchedulerAndActions();
			setState(STATE_FREEZE);
			this.freezed = f;
			
			if(hasFace) {
				removeChild(face, false);
				face = (CCSprite)CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_scared.png"));
				face.setFlipX(this.flipX());
				face.setAnchorPoint(0.5f, 0.5f);
				addChild(face);
			}
		}
		else {
			if(!f && state != STATE_DEAD) {
				setState(STATE_IDLE);
				resumeSchedulerAndActions();
				force = speed;
				// The fade-out ends with a call by name to removeIceblock, which also restores the
				// idle face.
				if(iceblock != null)
					iceblock.runAction(CCSequence.actions(CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCFadeOut.actionWithDuration(CCFadeOut.class, 1.5f)),
													  	  CCCallFunc.actionWithTarget(CCCallFunc.class, this, "removeIceblock"), null));
				this.freezed = f;
			}
			freezed = false;
		}
		
		return freezed;
	}
	
	/**
	 * Called by name through CCCallFunc, so renaming it breaks the unfreeze sequence.
	 */
	public void removeIceblock() {
		removeChild(iceblock, true);
		iceblock = null;
		
		if(hasFace) {
			removeChild(face, false);
			face = (CCSprite)CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_idle.png"));
			face.setFlipX(this.flipX());
			face.setAnchorPoint(0.5f, 0.5f);
			addChild(face);
		}
	}
	
	/**
	 * Returns true only when this call starts a stun; a force of 0 drops the force term from the
	 * impulse in move.
	 */
	public boolean stun(boolean f) {
		
		boolean stunned = false;
		if(f && !this.stunned && !freezed && !inLove && !confused) {
			stunned = true;
			
			stunning.setAnchorPoint(0, 0.25f);
			stunning.setPosition(0, contentSize().height / 2);
			stunning.runAction(actionStunned);
			addChild(stunning);
			
			force = 0;
			this.stunned = f;
		}
		else if(!f && state != STATE_DEAD) {
			removeChild(stunning, true);
			
			force = speed;
			this.stunned = f;
		}
		
		return stunned;
	}
	
	public boolean confusing(boolean f) {
		
		// Returns true only when confusion starts; it boosts force to 1.5 times speed and restarts
		// the 12-unit timer.
		boolean confused = false;
		if(f && !this.confused && !stunned && !freezed && !inLove && !stunned) {
			confused = true;
			
			stunning.setAnchorPoint(0, 0.25f);
			stunning.setPosition(0, contentSize().height / 2);
			stunning.runAction(actionStunned);
			addChild(stunning);
			
			force = speed * 1.5f;
			confusedTimer = confusedTime;
			this.confused = f;
		}
		else if(!f && state != STATE_DEAD) {
			removeChild(stunning, true);
			
			force = speed;
			this.confused = f;
		}
		
		return confused;
	}
	
	/**
	 * Returns true only when this call puts the fish in love; every other branch sets false.
	 */
	public boolean enamored(boolean f, CGPoint pos) {
		
		boolean enamored = true;
		if(f && state != STATE_DEAD && !inLove && !freezed && !stunned && !confused) {
			enamored = true;
			setState(STATE_LOVE);
			
			loving.setAnchorPoint(0, 0);
			loving.setPosition(0, contentSize().height);
			loving.runAction(actionLoved);
			addChild(loving, 1);
			
			force = speed * 0.5f;
			// destination now refers to the caller's point object rather than a copy of it.
			destination = pos;
			if(position.x - destination.x < 0) {
				setFlipX(true);
			}
			inLove = f;
			
			if(hasFace) {
				removeChild(face, false);
				face = (CCSprite)CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_nosy.png"));
				face.setFlipX(this.flipX());
				face.setAnchorPoint(0.5f, 0.5f);
				addChild(face);
			}
		}
		else if(!f && state != STATE_DEAD) {
			setState(STATE_IDLE);
			removeChild(loving, true);
			
			force = speed;
			inLove = f;
			enamored = false;
			
			if(hasFace) {
				removeChild(face, false);
				face = (CCSprite)CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_idle.png"));
				face.setFlipX(this.flipX());
				face.setAnchorPoint(0.5f, 0.5f);
				addChild(face);
			}
		}
		else if(state == STATE_DEAD && loving != null) {
			removeChild(loving, true);
			enamored = false;
		}
		else {
			enamored = false;
		}
		
		return enamored;
	}
	
	public void killed(Weapon weapon) {
		// Leader kills do not count toward mission progress.
		if(!isLeader())
			MissionConfig.sharedInstance().updateMissionProgress(this, weapon);
		setState(STATE_DEAD);
	}
	
	@Override
	public void alarmed(CGPoint attacker) {
		
		// Frozen, stunned or confused fish ignore alarms.
		if(!freezed && !stunned && !confused) {
			setState(STATE_ALARMED);
			
			if(!stunned && !inLove && !pierced) {
				// Fleeing force is three times speed, e.g. 60 for a speed of 20.
				if(!freezed)
					force = speed * 3;
				else
					force = speed * 0.5f;
			}
	
			boolean turn = false;
			// An attacker to the left gives +500, so the fish flees 500 units directly away along
			// x.
			if(attacker.x - position.x < 0) {
				turn = true;
			}
			
			destination.set(CGPointExtension.ccpAdd(position, CGPointExtension.ccp(turn ? 500 : -500, 0)));
			haveToTurn = true;
			
			if(hasFace) {
				removeChild(face, false);
				face = (CCSprite)CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name + "_scared.png"));
				face.setFlipX(this.flipX());
				face.setAnchorPoint(0.5f, 0.5f);
				addChild(face);
			}

		}
	}

	/**
	 * moves the fish around.
	 */
	@Override
	public void move() {

		// body is null until initShape has run.
		if(body != null) {
			// a dead fish floats up to the surface
			if(state == STATE_DEAD) {
				// A dead fish targets the surface, with x clamped to [200, mapWidth-50].
				destination.set(CGPointExtension.ccp(position.x, Globals.mapWaterHeight));
				if(destination.x < 200)
					destination.x = 200;
				if(destination.x > Globals.mapWidth - 50)
					destination.x = Globals.mapWidth - 50;
			}

			CGPoint sub = CGPointExtension.ccpSub(destination, position);
			norm.set(sub);
			norm.normalize();

			// slow the fish down
			CGPoint v = new CGPoint();
			body.v(v);

			// Both branches damp the velocity by 5% per call; a dead fish gets a fixed impulse of
			// 100, a live one 3*force+variety, e.g. 60 for force 20 and variety 0.
			if(state == STATE_DEAD) {
				body.setV(v.x * .95f, v.y * .95f);
				norm.mult(100);

			} else {
				body.setV(v.x * .95f, v.y * .95f);
				norm.mult((3 * force) + variety);
			}

			CGPoint localPoint = new CGPoint();
			// localPoint is zero, so the impulse acts at the body centre and adds no spin.
			cpBody.cpBodyApplyImpulse(body, norm.x, norm.y, localPoint.x, localPoint.y);

			// check if we need to turn around
			if(haveToTurn && state != STATE_DEAD) {
				// The turn animation plays only when the sprite faces away from the destination;
				// the flag is cleared either way.
				if(((position.x - destination.x < 0) && this.flipX() == false) || (position.x - destination.x > 0 && this.flipX() == true)) {
					// play turn animation first if turnavailable
					if(turnAnimCount > 0) {
						if(hasFace)
							face.setVisible(false);
						torso.stopAllActions();
						// startIdleAnimation is called by name after the turn, so the method name
						// must not change.
						torso.runAction(CCSequence.actions(actionTurn, CCCallFunc.actionWithTarget(CCCallFunc.class, this, "startIdleAnimation")));
					}
					else {
						startIdleAnimation();
					}
				}
				haveToTurn = false;
			}

			// turn in direction to move
			setFlipX(position.x - destination.x < 0);
		}
	}
	
	public boolean isLeader() {
		// questID must be non-null.
		return (questID.size() > 0) && (rarity == 1);
	}
	
	/**
	 * Restores the facing and face visibility hidden during the turn, then restarts the looping
	 * swim animation.
	 */
	public void startIdleAnimation() {
		setFlipX(position.x - destination.x < 0);
		if(hasFace)
			face.setVisible(true);
		torso.stopAllActions();
		torso.runAction(actionIdle);
	}

	/**
	 * initialises the fish at the given position.
	 * 
	 * @param pos
	 */
	public void initAt(CGPoint pos) {
		// Order matters: init creates the torso that contentSize reads, initShape uses that size
		// for the collider radius, and the empty texture rect leaves only the children drawn.
		init();
		initShape();
		setTextureRect(CGGeometry.CGRectMake(0, 0, 0, 0));
		setPosition(pos);
		setScale(scale);
		hp = HpBar.spawnAt(CGPointExtension.ccp(0, contentSize().height / 2));
		hp.setVisible(false);
		addChild(hp, 1);
	}

	/**
	 * initializes the physical shape of the fish to make it collide 
	 * with other actors or the map. 
	 * circle shaped ...
	 */
	@Override
	public void initShape() {
		
		// make the body and space
		this.body = cpBody.cpBodyNew(mass, Float.POSITIVE_INFINITY);
		cpSpace.cpSpaceAddBody(Globals.space, this.body);
		
		// make the shape
		this.shape = (cpShape) cpShape.cpCircleShapeNew(this.body, contentSize().height / 2, CGGeometry.CGPointZero);
		this.shape.setGroup(eColissionGroup.groupFish);
		this.shape.setCollision_type(eColissionType.typeFish);
		this.shape.setE(0.5f);
		this.shape.setU(0.5f);
		this.shape.setData(this);
		cpSpace.cpSpaceAddShape(Globals.space, this.shape);
		
		// hook shape and body
		this.body.setData(this.shape);

		// apply gravity
		cpBody.cpBodyApplyForce(this.body, cpVect.cpv((Globals.GRAVITY_MOD_HOR + 0) * -1 * mass, (-500 + Globals.GRAVITY_MOD_VER) * -1 * mass), cpVect.cpv(0, 0));
	}
	
	/**
	 * Counts registered fish with the same fishID, including this one once added to
	 * Globals.fishes.
	 */
	public int currentRarity() {
		int i = 0;

		for(Fish fish : Globals.fishes) {
			if(fish.fishID == fishID) {
				i++;
			}
		}
		
		return i;		
	}
	
	public void fadeOutAndRemove() {
		// Fades out over 1 and then calls remove by name.
		runAction(CCSequence.actions(CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCFadeOut.actionWithDuration(CCFadeOut.class, 1)),
									 CCCallFunc.actionWithTarget(CCCallFunc.class, this, "remove"), null));
	}
	
	@Override
	public void remove() {
		// Detaches the fish from the fish list and the panning layer as well as from whatever
		// super.remove clears.
		super.remove();
		Globals.fishes.remove(this);
		Globals.gameScene.panningLayer.removeChild(this, true);
	}
	
	public void immunity() {
		// Fades the label in over 2 and out over 2, then hides it again through hideImmunity
		// called by name.
		label.setVisible(true);
		label.runAction(CCSequence.actions(CCFadeIn.actionWithDuration(CCFadeIn.class, 2),
										   CCFadeOut.actionWithDuration(CCFadeOut.class, 2),
										   CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideImmunity")));
	}
	
	public void hideImmunity() {
		label.setVisible(false);
	}
	
	/**
	 * Shows the immune label as a side effect whenever the weapon is on the list.
	 */
	public boolean isImmunity(int weaponID) {
		boolean isImmunity = false;
		
		if(immunityWeapon.contains(weaponID)) {
			isImmunity = true;
			immunity();
		}
		
		return isImmunity;
	}
}
