/*
 * Builds and runs the player's boat: a sprite assembled from several layered frames per boat type,
 * a physics body with a seeing sensor, a redneck crew member and a fish-stack gauge that grows
 * with the cargo. spawn places a playable boat at screen centre on the water and arms its redneck,
 * while spawnAtShop creates a display copy with no crew whose movement is disabled. Each frame
 * updateState bobs the hull between the water line and a type-specific depth. The collision
 * callbacks load fish into the cargo or turn pickups into weapons, mission progress and
 * achievements, and a full cargo ends the level through the shared Globals state.
 */
package com.hg.dynamitefishing.actors;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.chipmunk.cpShape;
import com.hg.android.chipmunk.cpSpace;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.MissionConfig;
import com.hg.dynamitefishing.weapons.Weapon;
import com.hg.dynamitefishing.weapons.WeaponConfig;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class Boat extends Actor {

	public Redneck red;
	/**
	 * Fish accepted into the hold; leader fish are never added, so the list only counts regular
	 * catches.
	 */
	public ArrayList<Fish> cargo;
	/**
	 * Capacity in fish, overwritten from the boat configuration; curSpace reaching it ends the
	 * level.
	 */
	public int cargoSpace;
	public int curSpace;
	/**
	 * Accumulated seconds since construction, never reset here; it drives the periodic scratch
	 * animation in updateState.
	 */
	public float timeWithoutTouch;
	public CCSprite wheel;
	/**
	 * True only for the Mississippi type, whose wheel sprite is turned in movePositionX.
	 */
	public boolean hasWheel;
	public CCSprite fishstack;

	public int type;
	public String name;
	public float speed;
	public float acceleration;
	public float anchor;
	public float fastTurning;
	public int cost;
	public int cost_RMB = 2;
	public int locked;
	public int weaponSlots;
	public boolean boatshop;

	public float shopPositionX;

	public CGPoint throwPosition;
	/**
	 * Extents of the visible hull, taken from a type-specific sprite rather than always from the
	 * boat's own frame.
	 */
	public float contentWidth;
	public float contentHeight;
	
	// bobbing movement on the water surface
	float luffDist = 0.25f;
	/**
	 * Bobbing depth in points below the water line, scaled by aspectScaleY; Battleship and Nemo
	 * override these values in initAt.
	 */
	float luffMax = 10;
	/**
	 * False while the hull sinks toward its lowest point, true while it rises back to the water
	 * line.
	 */
	boolean luffTarget = false;
	

	/**
	 * The sprite name chosen here is replaced by the configured "name", so that configured value
	 * must match a sprite frame, because initAt loads name + ".png".
	 */
	public Boat(int boatID) {
		name = boatSpriteName(boatID);
		this.type = boatID;

		BoatConfig.sharedInstance().setPropertiesFor(this);
	}

	@Override
	public void init() {
		// Defaults are set before super.init(), and the configuration then overwrites speed,
		// cargoSpace and name; force finally takes the configured speed.
		force = 5;
		mass = 100;
		seeingRadius = 50f;
		timeWithoutTouch = 0;
		cargoSpace = 150;
		name = "boat_bathtub"; // default for fallback
		cargo = new ArrayList<Fish>();
		super.init();

		BoatConfig.sharedInstance().setPropertiesFor(this);
		force = speed;
	}
	
	@Override
	public void setVisible(boolean v) {
		// Prints the current stack trace each time the boat is hidden, then hides it as usual.
		if (!v) Thread.dumpStack();
		super.setVisible(v);
	}

	/**
	 * Creates the boat with its redneck, registers it, and picks a starting weapon: outside the
	 * tutorial the first key that iteration of curWeapons yields, in the tutorial the entry at
	 * index 2 of all configured weapons.
	 */
	public static Boat spawn(int boatID) {

		Boat b = new Boat(boatID);
		b.initAt(getBoatPos(b), true);

		Globals.addBoat(b, 13);
		
		if (!Globals.tutorialLevel) {
			b.red.setCurWeapon(Globals.curWeapons.entrySet().iterator().next().getKey().type);
			// lastWeapon gets a fresh Weapon of the same type instead of sharing the current
			// weapon object.
			b.red.lastWeapon = new Weapon(b.red.curWeapon.type);
			Weapon.startRedneckIdleAnimation(b.red.curWeapon.getType());
		} else {
			b.red.setCurWeapon(WeaponConfig.sharedInstance().getAllWeapons().get(2).type);
			b.red.lastWeapon = new Weapon(b.red.curWeapon.type);
			Weapon.startRedneckIdleAnimation(b.red.curWeapon.getType());
		}

		b.boatshop = false;
		return b;
	}

	/**
	 * Shop boats get no redneck and no fish stack, and boatshop makes move() return at once and
	 * the bobbing step random.
	 */
	public static Boat spawnAtShop(CGPoint pos, int boatID, CCSprite background) {

		Boat b = new Boat(boatID);
		b.initAt(pos, false);
		background.addChild(b, 8);

		b.boatshop = true;

		return b;
	}

	/**
	 * Loads the hull frame, adds the type-specific overlay sprites and the optional crew, then
	 * anchors the boat at its bottom centre on pos; children with negative z draw behind the hull.
	 */
	public void initAt(CGPoint pos, boolean withRedneck) {
		CCSpriteFrame frame;
		frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				name + ".png");
		CCSprite mast;
		CCSprite top;
		this.initWithSpriteFrame(frame);

		hasWheel = false;

		if (withRedneck) {
			red = new Redneck();
			fishstack = CCSprite
					.spriteWithSpriteFrame(CCSpriteFrameCache
							.sharedSpriteFrameCache().spriteFrameByName(
									"fishstack.png"));
			// Remembers the full texture rect of the fish stack so updateFishstack can crop its
			// height by percentage.
			originalInnerRect = CGGeometry.CGRectMake(fishstack.textureRect().origin, CGGeometry.CGSizeMake(fishstack.contentSizeInPixels().width, fishstack.contentSizeInPixels().height));

		}

		switch (type) {
		case BoatConfig.BOAT_FISHERMAN: {

			mast = CCSprite.spriteWithSpriteFrameName("smack_02.png");
			mast.setAnchorPoint(0, 0);
			addChild(mast, -2);

			top = CCSprite.spriteWithSpriteFrameName("smack_03.png");
			top.setAnchorPoint(1, 1);
			top.setPosition(mast.contentSize().width, mast.contentSize().height);
			addChild(top, -2);

			contentWidth = contentSize().width;
			contentHeight = contentSize().height;

			if (withRedneck) {
				fishstack.setAnchorPoint(0.5f, 0);
				fishstack.setPosition(contentSize().width / 2,
						contentSize().height / 8);
				// The fish stack and the redneck share z -1 here, so the redneck, added later, is
				// drawn on top.
				addChild(fishstack, -1);
				red.initAt(getRedneckPositionForBoat(this));
				addChild(red, -1);
			}

			break;
		}
		case BoatConfig.BOAT_VIKING: {

			mast = CCSprite.spriteWithSpriteFrameName("viking_02.png");
			mast.setAnchorPoint(0, 0);
			addChild(mast, -2);

			contentWidth = contentSize().width;
			contentHeight = contentSize().height;

			if (withRedneck) {
				red.initAt(getRedneckPositionForBoat(this));
				addChild(red, -1);
				fishstack.setAnchorPoint(0.5f, 0);
				fishstack.setPosition(contentSize().width / 2,
						contentSize().height / 8);
				addChild(fishstack, -3);
			}
			
			break;
		}
		case BoatConfig.BOAT_MISSISSIPPI: {

			hasWheel = true;

			top = CCSprite.spriteWithSpriteFrameName("missisippi_02.png");
			top.setAnchorPoint(0, 0);
			addChild(top, -2);

			// Size is taken from the upper deck sprite because the wheel sticks out beyond the
			// hull frame.
			contentWidth = top.contentSize().width;
			contentHeight = top.contentSize().height;

			wheel = CCSprite.spriteWithSpriteFrameName("missisippi_03.png");
			// Centres the paddle wheel on the deck's right edge at a quarter of its height.
			wheel.setPosition(
					top.contentSize().width - wheel.contentSize().width / 2,
					top.contentSize().height / 4);
			wheel.setAnchorPoint(0.5f, 0.5f);
			addChild(wheel, -3);

			if (withRedneck) {
				red.initAt(getRedneckPositionForBoat(this));
				addChild(red, -1);
				fishstack.setAnchorPoint(0.5f, 0);
				fishstack.setPosition(contentSize().width / 2,
						contentSize().height / 8);
				addChild(fishstack, -2);
			}

			break;
		}
		case BoatConfig.BOAT_BATTLESHIP: {

			CCSprite cannonT = CCSprite.spriteWithSpriteFrameName("battleship_01b.png");
			cannonT.setAnchorPoint(0, 0);
			addChild(cannonT, -3);

			CCSprite mastB = CCSprite.spriteWithSpriteFrameName("battleship_02a.png");
			mastB.setAnchorPoint(1, 0);
			addChild(mastB, -1);

			CCSprite mastT = CCSprite.spriteWithSpriteFrameName("battleship_02b.png");
			mastT.setAnchorPoint(1, 0);
			addChild(mastT, -3);

			CCSprite frontB = CCSprite.spriteWithSpriteFrameName("battleship_00a.png");
			frontB.setAnchorPoint(0, 0);
			frontB.setPosition(cannonT.contentSize().width, 0);
			addChild(frontB, -1);

			CCSprite frontT = CCSprite.spriteWithSpriteFrameName("battleship_00b.png");
			frontT.setAnchorPoint(0, 0);
			frontT.setPosition(cannonT.contentSize().width, 0);
			addChild(frontT, -3);

			CCSprite frontLB = CCSprite.spriteWithSpriteFrameName("battleship_03a.png");
			frontLB.setAnchorPoint(1, 0);
			frontLB.setPosition(mastB.position.x - mastB.contentSize().width, 0);
			addChild(frontLB, -1);

			// The extent derives from the mast sprite: width times five, height unchanged.
			contentWidth = mastT.contentSize().width * 5;
			contentHeight = mastT.contentSize().height;

			if (withRedneck) {
				red.initAt(getRedneckPositionForBoat(this));
				addChild(red, -2);
				fishstack.setAnchorPoint(0.5f, 0);
				fishstack.setPosition(contentSize().width * 0.3f,
						contentSize().height / 6);
				addChild(fishstack, -3);
			}
			
			// A smaller step slows the bobbing of this heavy hull; the default is 0.25 per frame.
			luffDist = 0.05f;
			
			break;
		}
		case BoatConfig.BOAT_NEMO:{
			
			contentWidth = contentSize().width;
			contentHeight = contentSize().height;
			
			if (withRedneck) {
				red.initAt(getRedneckPositionForBoat(this));
				addChild(red, -1);
				fishstack.setAnchorPoint(0.5f, 0);
				fishstack.setPosition(contentSize().width * 0.6f,
						contentSize().height / 4);
				addChild(fishstack, -2);
			}
			
			luffDist = 0.1f;
			luffMax = 5;
			
			break;
		}
		default: {

			contentWidth = contentSize().width;
			contentHeight = contentSize().height;

			if (withRedneck) {
				red.initAt(getRedneckPositionForBoat(this));
				addChild(red, -1);
				fishstack.setAnchorPoint(0.5f, 0);
				fishstack.setPosition(contentSize().width / 2,
						contentSize().height / 4);
				addChild(fishstack, -2);
				}
			}
		}
		// Starts the gauge empty: a percentage of 0 gives a zero-height texture rect.
		updateFishstack(0);

		setAnchorPoint(0.5f, 0);
		setPosition(pos);
		// The destination sits 10 points above the spawn point.
		destination = CGPointExtension.ccpAdd(position,
				CGPointExtension.ccp(0, 10)); // correct offset for map spawn

		if (withRedneck) {
			// Boat position shifted back by half its content size, plus a point a third across the
			// redneck and at its top, gives the world point where thrown items start.
			throwPosition = CGPointExtension.ccpAdd(CGPointExtension.ccp(
					position.x - contentSize().width / 2,
					position.y - contentSize().height / 2), CGPointExtension
					.ccp(red.position.x + red.contentSize().width / 3,
							red.position.y + red.contentSize().height));

		}

	}

	/**
	 * Returns the redneck's local position on the hull; any type not listed yields null.
	 */
	public static CGPoint getRedneckPositionForBoat(Boat boat) {
		CGPoint pos = null;
		switch (boat.type) {
		case BoatConfig.BOAT_BATHTUB:
			pos = CGPointExtension.ccp(boat.contentSize().width / 2,
					boat.contentSize().height * 3.f / 4.f);
			break;
		case BoatConfig.BOAT_FISHERMAN:
			pos = CGPointExtension.ccp(boat.contentSize().width / 2,
					boat.contentSize().height / 2);
			break;
		case BoatConfig.BOAT_VIKING:
			pos = CGPointExtension.ccp(boat.contentSize().width / 2,
					boat.contentSize().height / 3f);
			break;
		case BoatConfig.BOAT_MISSISSIPPI:
			pos = CGPointExtension.ccp(boat.contentSize().width / 2,
					boat.contentSize().height / 3f);
			break;
		case BoatConfig.BOAT_BATTLESHIP:
			pos = CGPointExtension.ccp(boat.contentSize().width / 2,
					boat.contentSize().height);
			break;
		case BoatConfig.BOAT_NEMO:
			pos = CGPointExtension.ccp(boat.contentSize().width * 0.6f,
					boat.contentSize().height * 0.7f);
			break;
		}
		return pos;
	}

	/**
	 * The boat argument is not used: every boat starts at the horizontal screen centre on the
	 * water height.
	 */
	public static CGPoint getBoatPos(Boat boat) {
		return CGPointExtension.ccp(Globals.getScreenW2(),
				Globals.mapWaterHeight);
	}

	@Override
	public void initShape() {
		CGPoint offset;

		cpShape shape;

		offset = CGGeometry.CGPointZero;

		// An infinite moment of inertia keeps collisions from rotating the body.
		body = cpBody.cpBodyNew(mass, Float.POSITIVE_INFINITY);

		// The solid shape is a fixed 10-point circle, independent of the sprite size.
		shape = cpShape.cpCircleShapeNew(body, 10.f, offset);
		shape
				.setGroup(Actor.eColissionGroup.groupBoat);
		shape
				.setCollision_type(eColissionType.typeBoat);
		shape.setE(0.5f); // for smoother bounces
		shape.setU(0.5f);
		body.setData(shape);
		this.shape = shape;
		
		// A second circle on the same body acts as a sensor, so it reports overlaps within
		// seeingRadius without pushing anything; it is added to Globals.space here.
		shape = cpShape.cpCircleShapeNew(body, seeingRadius * ResHandler.aspectScaleY, CGGeometry.CGPointMake(0,0));
		shape.setSensor(true);
		shape.setGroup(eColissionGroup.groupBoat);
		shape.setCollision_type(eColissionType.typeBoatSeeing);
		cpSpace.cpSpaceAddShape(Globals.space, shape);
		seeingSensor = shape;
	}

	@Override
	public void updateState(float dt) {
		super.updateState(dt);
		float luffr;
		
		luffr = luffDist;
		// In the shop each frame uses a random fraction of the step, so the displayed boats bob
		// unevenly.
		if (boatshop) {
			luffr *= Globals.rand.nextFloat();
		}		
		
		// Example with luffDist 0.25, luffMax 10 and aspectScaleY 1: the hull drops 0.25 per frame
		// for 40 frames to 10 below the water line, then rises for 40 frames back to it.
		if(!luffTarget) {
			setPosition(position.x, position.y-luffr);
			if(position.y <= (Globals.mapWaterHeight - (luffMax * ResHandler.aspectScaleY))) {
				luffTarget  = true;
			}
		} else {
			setPosition(position.x, position.y+luffr);
			if(position.y >= Globals.mapWaterHeight) {
				luffTarget  = false;
			}
		}
		
		
		timeWithoutTouch += dt;
	

		// The scratch plays when the timer modulo 16 falls within (0.01, 0.1); at 60 fps (dt ≈
		// 0.0167) about five consecutive frames match in each 16-second cycle.
		if (red != null && timeWithoutTouch % 16 < 0.1f
				&& timeWithoutTouch % 16 > 0.01f) {
			red.scratchAction();

		}

	}

	CGRect originalInnerRect;
	/**
	 * Crops the fish stack to percent of its original height; for example, 75 of 150 fish give 50
	 * and show half the stack.
	 */
	public void updateFishstack(float percent) {
		if (fishstack != null) {
			CGRect rect = CGGeometry.CGRectMake(originalInnerRect.origin.x, originalInnerRect.origin.y, originalInnerRect.size.width, originalInnerRect.size.height * percent / 100 );
			fishstack.setTextureRect(rect);
		}
		
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		
	}

	/**
	 * Mirrors the hull only when target and current scroll speeds share a sign, so it doesn't flip
	 * until a reversal has actually begun; a touch-driven target overrides the stored one.
	 */
	@Override
	public void move() {
		if (boatshop) {
			return;
		}

		if (Globals.tarScrollSpeedTouch != 0) {
			Globals.tarScrollSpeed = Globals.tarScrollSpeedTouch;
		}

		if (Globals.tarScrollSpeed != 0) {

			// right scroll speed must be positive
			if (Globals.tarScrollSpeed > 0 && Globals.curScrollSpeed > 0) {
				this.setFlipX(false);
			} else if (Globals.tarScrollSpeed < 0 && Globals.curScrollSpeed < 0) {
				this.setFlipX(true);
			}

		}

	}

	@Override
	public void setFlipX(boolean b) {
		// Battleship and Nemo are never mirrored.
		if (type != BoatConfig.BOAT_BATTLESHIP && type != BoatConfig.BOAT_NEMO) {
			setScaleX(b ? -1.0f : 1.0f);
		}
	}

	/**
	 * Shifts the boat left by x and tilts it by x degrees, reduced to an eighth for Battleship and
	 * a quarter for Nemo; the wheel turns the opposite way when the hull is mirrored.
	 */
	public void movePositionX(float x) {

		setPosition(this.position.x - x, this.position.y);

		switch (type) {
		case BoatConfig.BOAT_BATTLESHIP:
			setRotation(x / (float) 8);
			break;
		case BoatConfig.BOAT_NEMO:
			setRotation(x / (float) 4);
			break;
		default:
			setRotation(x);
			break;
		}

		if (hasWheel) {

			// right turn
			if (scaleX() == -1) {
				wheel.setRotation(wheel.rotation() + x);

				// left turn
			} else {
				wheel.setRotation(wheel.rotation() - x);
			}
		}
	}

	public void colissionWith(Fish f) {

		// Because && binds tighter than ||, the call is ignored for a fish not in state 6, an
		// invisible or pierced fish, or a non-leader when the hold is full; a leader is still
		// taken after the hold is full.
		if (f.state != 6 || curSpace >= cargoSpace
				&& !f.isLeader()
				|| !f.visible() || f.pierced ) {
			return;
		}
		
		if(f.isLeader()) {
			MissionConfig.sharedInstance().updateMissionProgress(f, null);
		}
		
		// Pops the fish up, moves it over the redneck against the scroll direction, shrinks it to
		// nothing, then calls its remove; the trailing null ends the sequence array.
		CCAction.CCFiniteTimeAction[] actions = new CCAction.CCFiniteTimeAction[5];
		actions[0] = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.3f, 1.3f));
		actions[1] = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.2f,
						CGPointExtension.ccp(position.x-Globals.curScrollSpeed*10, position.y+red.contentSize().height/3)));
		actions[2] = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 0, 0));
		actions[3] = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, f, "remove");
		actions[4] = null;
		f.runAction(CCActionInterval.CCSequence.actions(actions));
		
		// Only regular fish take space: each adds one to curSpace and refreshes the gauge as a
		// percentage of cargoSpace.
		if (!f.isLeader()) {
			curSpace++;
			updateFishstack( ((float)curSpace / (float)cargoSpace) * 100  );
			cargo.add(f);
		}
		
		// The daily achievement counts once per level, because the flag is cleared after the first
		// catch-of-the-day fish.
		if (f.kind == Globals.catchOfTheDay.kind && Globals.achNoCatchedCOTD) {
			if (Globals.achConfig.update(Achievements.ACH_DAILY, 1)) {
				Globals.gameScene.showAchievement(Achievements.ACH_DAILY);
			}
			Globals.achNoCatchedCOTD = false;
		}
		
		if (Globals.achConfig.update(Achievements.ACH_KING, 1)){
			Globals.gameScene.showAchievement(Achievements.ACH_KING);
		}
		
		if (Globals.tutorialLevel) {
			// In tutorial step 3 a single catch marks the first task as solved.
			if (Globals.gameScene.tutState == 3) {
				Globals.gameScene.tutCounter += 1;
				if (Globals.gameScene.tutCounter >= 1) {
					Globals.gameScene.tutSolved1 = true;
				}
			}
		}
		// Filling the hold ends the level and hides and disables the card hand.
		if (curSpace >= cargoSpace) {
			Globals.gameScene.showEnd(
					ResHandler.getString(R.string.T_GAME_BOAT_FULL),
					Globals.gameScene.levelEndShowTime);
			Globals.gameScene.hudLayer.cardhand.setVisible(false);
			Globals.gameScene.hudLayer.cardhand.setIsEnabled(false);

			Globals.endLevel = true;
			
			if (Config.KEY_CONTROL) {
				Globals.gameScene.hudLayer.triangleButton.setVisible(false);
			}
		}
	}

	/**
	 * State 1 marks a pickup already handled; setting it at the end stops a second contact from
	 * counting it twice.
	 */
	public void colissionWith(Collectable c) {

		if (c.state == 1) {
			return;
		}

		// Type 1 pickups are queued in collCollectables; type 0 pickups carry a weapon.
		if (c.type == 1) {
			Globals.collCollectables.add(c);
		} else if (c.type == 0) {

			if (!Globals.isStorageBomb(c.weapon)) {
				boolean isCurrentWeapon = false;
				// A matching weapon type adds one stacksize to the existing stock.
				for (Weapon curW : Globals.curWeapons.keySet()) {
					if (curW.type == c.weapon.type) {
						int stock = Globals.curWeapons.get(curW);
						stock += (curW.stacksize * 1);
						Globals.curWeapons.put(curW, stock);
						isCurrentWeapon = true;
					}
				}
				if (!isCurrentWeapon) {
					// A new weapon type needs a free slot on the first registered boat; when none
					// is free the pickup returns early without setting state 1, so it stays
					// collectable.
					if(Globals.boats.get(0).weaponSlots <= Globals.curWeapons.size()){
						Globals.gameScene.showTutorial(ResHandler.getString(R.string.T_WEAPON_FULL), 2.0f);
						return;
					}
					Globals.curWeapons.put(c.weapon,
							(c.weapon.stacksize * 1));
				}
			} else {
				Globals.addBombWeaponNum(1);
			}

			// Card hand updates are skipped once the level has ended.
			if (!Globals.endLevel) {
				Globals.gameScene.hudLayer.updateCardhand();
				Globals.gameScene.hudLayer.reorderCards();
			}
			
		}

		MissionConfig.sharedInstance().updateMissionProgress(c, null);

		CCAction.CCFiniteTimeAction[] actions = new CCAction.CCFiniteTimeAction[5];
		actions[0] = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.3f, 1.3f));
		actions[1] = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
				CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class,
						0.2f, CGPointExtension.ccp(position.x - Globals.curScrollSpeed * 10,
					position.y + contentSize().height / 2)));
		actions[2] = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 0, 0));
		actions[3] = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, c, "remove");
		actions[4] = null;
		c.runAction(CCActionInterval.CCSequence.actions(actions));
c.state = 1;

}


	/**
	 * Maps a boat type to its hull frame name; any unlisted ID falls back to the bathtub.
	 */
	public static String boatSpriteName(int boatID) {
		String s;
		switch (boatID) {
		case BoatConfig.BOAT_FISHERMAN:
			s = "smack_01";
			break;
		case BoatConfig.BOAT_VIKING:
			s = "viking_01";
			break;
		case BoatConfig.BOAT_MISSISSIPPI:
			s = "missisippi_01";
			break;
		case BoatConfig.BOAT_BATTLESHIP:
			s = "battleship_02a";
			break;
		case BoatConfig.BOAT_NEMO:
			s = "nautilus";
			break;

		default:
			s = "boat_bathtub";
			break;
		}

		return s;
	}

	public int getType() {
		return type;
	}

	/**
	 * Also unregisters the boat from Globals.boats and detaches it from the panning layer when
	 * that layer exists.
	 */
	@Override
	public void remove() {
		super.remove();
		Globals.boats.remove(this);
		if (Globals.gameScene.panningLayer != null) {
			Globals.gameScene.panningLayer.removeChild(this, true);
		}
	}
}
