/*
 * The base physics actor for every weapon. The constructor and init load per-type values through
 * WeaponConfig, and initShape gives the weapon a Chipmunk body with a collision circle and a
 * seeing sensor. updateState ages the weapon while it is out of hand. When lifetime runs out,
 * explode runs kill once over the global fish, bird and treasure lists, reports streaks and
 * achievements through showKillingSpree, spawns an Explosion, and removes the weapon from the
 * panning layer and Globals.weapons. decreaseQuantity keeps the stock and the HUD card hand in
 * step each time a unit is used. Subclasses override initAt, move, explode and the collision
 * callbacks to change this behaviour.
 */
package com.hg.dynamitefishing.weapons;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.chipmunk.cpShape;
import com.hg.android.chipmunk.cpSpace;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.actors.Actor;
import com.hg.dynamitefishing.actors.Bird;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.Treasure;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.ui.Explosion;
import com.hg.dynamitefishing.ui.Splash;
import com.welrivel.ido155.dynamitefishing.R;

public class Weapon extends Actor {
	
	public boolean dropped = true;
	/**
	 * Seconds out of hand before updateState triggers explode; compared against curTime.
	 */
	public float lifetime; // 3 sec
	public float curTime; // 0;
	public float direction; // 1; -1 - left; 1 - right

	/**
	 * Guards explode so that kill, scoring and removal happen at most once.
	 */
	boolean exploded;
	public float radius;
	public String iconName; // icon_dynamite_l;	
	public float scaleExplosion;
	
	int affectedEnemies;
		
	public int type;
	float generalCost;
	/**
	 * Set once the splash for entering the water has been spawned, so only one splash appears.
	 */
	public boolean showWaterSplash;
	float particles;
	
	public float damage;	
	
	public boolean isInHand; // weapon is in the hand of the boat's owner

	// values loaded from Configs
	public int stacksize;

	public int num;
	public int locked;
	public int glowAnimCount; 
	public float rarity;
	public float stock;
	public float price;
	public String name;
	public String tdbName;

	float speed;
	
	public Weapon(int type){
		super();
		this.type = type;
		// Loads the per-type configuration immediately, so configured fields are available before
		// init runs; init applies it again after setting its defaults.
		WeaponConfig.sharedInstance().setPropertiesFor(this);
	}
	
	public String toString() {
		String res  = "";
		// Dumps the configured fields as key=value lines, each ended by CRLF.
		StringBuffer buffer = new StringBuffer();
		buffer.append("tdbName=" + tdbName + "\r\n");
		buffer.append("stacksize=" + stacksize + "\r\n");
		buffer.append("price=" + price + "\r\n");
		buffer.append("locked=" + locked + "\r\n");
		buffer.append("stock=" + stock + "\r\n");
		buffer.append("generalCost=" + generalCost + "\r\n");
		buffer.append("speed=" + speed + "\r\n");
		buffer.append("type=" + type + "\r\n");
		buffer.append("rarity=" + rarity + "\r\n");
		buffer.append("particles=" + particles + "\r\n");
		buffer.append("affectedEnemies=" + affectedEnemies + "\r\n");
		buffer.append("scaleExplosion=" + scaleExplosion + "\r\n");
		buffer.append("name=" + name + "\r\n");
		buffer.append("iconName=" + iconName + "\r\n");
		
		res = buffer.toString();
		return res;
	}
	

	public static Weapon spawnAt(CGGeometry.CGPoint pos, int type, Class<? extends Weapon> clazz) {
		try {
			// Requires a public constructor that takes an int. Any reflection or initAt failure is
			// printed and yields null, so callers must check the result. The object is not added
			// to any scene or list here.
			Weapon obj = clazz.getConstructor(int.class).newInstance(type);
			obj.initAt(pos);
			return obj;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public int getType(){
		return type;
	}
	
	public void init() {
		lifetime = 3.0f;
		curTime = 0.0f;
		direction = 1.0f;
		damage = 50.0f;
		radius = 50.0f;
		scaleExplosion = 1.0f;
		dropped = true;
		showWaterSplash = false;

		exploded = false;
		iconName = "icon_dynamite_l";			
		speed =  20.0f;	
		mass =  10.0f;
		// Defaults are set first and WeaponConfig is applied afterwards, so configured values
		// override them. force is copied from speed only after super.init.
		WeaponConfig.sharedInstance().setPropertiesFor(this);
		super.init();
		
		force = speed;
	}
	
	public void initAt(CGGeometry.CGPoint pos) {
	}
	
	public void updateState(float dt){
		
		// A weapon in hand is frozen: its timer does not advance, and it neither explodes nor
		// moves.
		if (isInHand == false) {
			curTime += dt;
			if ((curTime > lifetime) && (exploded == false)){
				explode();
			} 
			
			// Being below mapWaterHeight counts as under water.
			if ((position.y < Globals.mapWaterHeight) && (showWaterSplash == false)){
				Splash.spawnAt(CGPointExtension.ccp(position.x, Globals.mapWaterHeight));
				showWaterSplash = true;
			} 
			
			move();
		}
	}
	
	public void explode(){
		if (exploded == false){
			exploded = true;
			
			// kill runs before remove, so the area check uses the weapon's final position.
			int killCount = kill(position);
			
			if (killCount >= 1) {
				Globals.timeKillCounter++;
			}
			// Streak messages and their money are suppressed in the tutorial level and while the
			// startup tutorial is active.
			if (!Globals.tutorialLevel && Globals.gameScene != null && !Globals.gameScene.appStartTutorialActive) {
				showKillingSpree(killCount);				
			}
			Explosion.spawnAt(position).setScale(scaleExplosion);
			remove();
			
		}
	}
	
	public void explodeInHand(){
		// Blows up without calling kill, so nothing is damaged or scored; the weapon is also
		// detached from its parent with cleanup.
		dropped = true;
		Explosion.spawnAt(CGPointExtension.ccp(position.x, position.y));
		remove();
		removeFromParentAndCleanup(true);

	}
	
	public void showKillingSpree(int killCount){
		
		// Tiers by kill count: 2 kills give +3 money, 3 give +6, 4 to 5 give +10, 6 to 9 give +15,
		// and 10 or more give +20. Each tier also adds one to killingSpreeCount. For 7 kills, the
		// T_MASS_KILLING_SPREE_4 text shows for 2 seconds and 15 is added.
		if (killCount >= 10) {
			Globals.gameScene.showKillingSpree(ResHandler.getString(R.string.T_MASS_KILLING_SPREE_5),2.0f);
			Globals.killingSpreeCount++;
			Globals.killingSpreeMoney += 20;
		} else if (killCount >= 6) {
			Globals.gameScene.showKillingSpree(ResHandler.getString(R.string.T_MASS_KILLING_SPREE_4),2.0f);

			Globals.killingSpreeCount++;
			Globals.killingSpreeMoney += 15;
		} else if (killCount >= 4) {
			Globals.gameScene.showKillingSpree(ResHandler.getString(R.string.T_MASS_KILLING_SPREE_3),2.0f);			
			Globals.killingSpreeCount++;
			Globals.killingSpreeMoney += 10;
		} else if (killCount >= 3) {
			Globals.gameScene.showKillingSpree(ResHandler.getString(R.string.T_MASS_KILLING_SPREE_2),2.0f);			
			Globals.killingSpreeCount++;
			Globals.killingSpreeMoney += 6;
		} else if (killCount >= 2) {
			Globals.gameScene.showKillingSpree(ResHandler.getString(R.string.T_MASS_KILLING_SPREE_1),2.0f);			
			Globals.killingSpreeCount++;
			Globals.killingSpreeMoney += 3;
		}
								
		if (killCount >= 2) {
			if (Globals.achConfig.update(Achievements.ACH_ANNIHILATION, 1)) {
				Globals.gameScene.showAchievement(Achievements.ACH_ANNIHILATION);
			}
		}
		
		// Only the small, medium and big sticks feed ACH_DYNAMITE; the remote and trigger sticks
		// do not, although isDynamite includes them.
		if ((type == WeaponConfig.WP_DYNAMITE_STICK_MEDIUM)||
			(type == WeaponConfig.WP_DYNAMITE_STICK_BIG)||
			(type == WeaponConfig.WP_DYNAMITE_STICK_SMALL)) {
			if (Globals.achConfig.update(Achievements.ACH_DYNAMITE, killCount)) {
				Globals.gameScene.showAchievement(Achievements.ACH_DYNAMITE);
			}
		}

		// ACH_KILLERGAMER receives the raw count on every call, including zero.
		if (Globals.achConfig.update(Achievements.ACH_KILLERGAMER, killCount)) {
			Globals.gameScene.showAchievement(Achievements.ACH_KILLERGAMER);
		}

		if (killCount >= 2) {
			Globals.boats.get(0).red.cheerAction();
		}
	}		

	public void decreaseQuantity() {
		Globals.gameScene.hudLayer.curShowed = true;

		// In tutorial state 4, showWeapons runs with tutSolved2 false, and the flag is set true
		// afterwards.
		if (Globals.gameScene.tutState == 4){
			Globals.gameScene.tutSolved2 = false;
		}
		Globals.gameScene.hudLayer.showWeapons();
		if (Globals.gameScene.tutState == 4){
			Globals.gameScene.tutSolved2 = true;
		}

		int quantity = 0;
		Weapon current = null;
		// Map weapons are matched by type in curWeapons, and the last match wins. Storage bombs
		// take their count from getBombWeapon().num. If nothing matches, quantity starts at 0 and
		// drops to -1, which takes the removal path.
		if (!Globals.isStorageBomb(this)){
			for (Weapon weap : Globals.curWeapons.keySet()) {
				if (weap.type == this.type){
					quantity= Globals.curWeapons.get(weap);
					current = weap;
				}
			}
		} else {
			current = Globals.getBombWeapon();
			quantity = current.num;
		}
		quantity --;
		
		// When the last unit is used, the entry is removed along with the HUD card of the same
		// type as lastUsedCard. The first remaining card is then selected, or lastUsedCard when
		// the hand is empty.
		if (quantity <= 0){
			if (!Globals.isStorageBomb(current)){
				if (current != null) {
					Globals.curWeapons.remove(current);
				}
			} else {
				Globals.removeBombWeapon();
			}
			for (CCMenuItemImage mii : Globals.gameScene.hudLayer.current) {
				if (mii.weapon.type ==
					Globals.gameScene.hudLayer.lastUsedCard.weapon.type) {
					Globals.gameScene.hudLayer.lastUsedCard = mii;					
				}
			}

			Globals.gameScene.hudLayer.current.remove(Globals.gameScene.hudLayer.lastUsedCard);
			
			if (Globals.gameScene.hudLayer.current.size() > 0){
				Globals.boats.get(0).red.lastWeapon =  Globals.gameScene.hudLayer.current.get(0).weapon;
				Globals.gameScene.hudLayer.updateCardhand(Globals.gameScene.hudLayer.current.get(0));
			} else {
				Globals.gameScene.hudLayer.updateCardhand(Globals.gameScene.hudLayer.lastUsedCard);
			}
		} else {
			// With units left, decBombWeaponNum receives the new quantity for map weapons and 1
			// for storage bombs. For example, 3 units in the map give quantity 2 and a call with
			// 2.
			if (current != null){
				if (!Globals.isStorageBomb(current)){
					Globals.decBombWeaponNum(current, quantity);
				} else {
					Globals.decBombWeaponNum(current, 1);
				}
				Globals.gameScene.hudLayer.updateCardhand();
			}
		}	
	}
	
	public void initShape (){

		// An infinite moment of inertia keeps collisions from rotating the body; its angle changes
		// only when set directly.
		body = cpBody.cpBodyNew(mass, Float.POSITIVE_INFINITY);
		cpSpace.cpSpaceAddBody(Globals.space, body);

	
		shape = cpShape.cpCircleShapeNew (body,
                10,
                CGGeometry.CGPointZero);
		// In Chipmunk, shapes that share the non-zero group groupWeapon do not collide with each
		// other.
		shape.setGroup(Actor.eColissionGroup.groupWeapon);
		shape.setCollision_type(Actor.eColissionType.typeWeapon);
		shape.setE(0.5f);
		shape.setU(0.5f);
		// The shape's data points back to this weapon and the body's data points to the shape,
		// linking physics callbacks to the actor.
		shape.setData(this);
		cpSpace.cpSpaceAddShape(Globals.space, shape);
		body.setData(shape);

		// Sensor circle of seeingRadius, offset by half the content size. As a sensor it reports
		// overlaps but produces no collision response.
		seeingSensor = cpShape.cpCircleShapeNew(body,
                seeingRadius,
                CGPointExtension.ccp(contentSize().width /2, contentSize().height  /2));
		seeingSensor.setSensor(true);
		seeingSensor.setGroup(Actor.eColissionGroup.groupWeapon);
		seeingSensor.setCollision_type(Actor.eColissionType.typeWeaponSeeing);
		seeingSensor.setData(this);
        
        cpSpace.cpSpaceAddShape(Globals.space, seeingSensor);

	}
	
	public void move(){
		super.move();
		
		if ((position.y < Globals.mapWaterHeight) && (showWaterSplash == false)){
			Splash.spawnAt(CGPointExtension.ccp(position.x, Globals.mapWaterHeight));
			showWaterSplash = true;
		} 
	}
	
	/**
	 * Returns how many fish and birds died; treasures can set hit but never add to the count. For
	 * radius 50, a fish 40 away is hit, one 70 away is only alarmed, and one 120 away is
	 * untouched.
	 */
	public int kill(CGGeometry.CGPoint pos){
		int killcount = 0;
		boolean hit;
		hit = false;
		int i = Globals.fishes.size();
		while (--i >= 0) {
			Fish fish = Globals.fishes.get(i);
			if (fish.state != 6) {
				float dist = CGPointExtension.ccpDistance(fish.position, this.position); 
				if (dist <= radius) {
					if (!fish.isImmunity(this.type)){
						if(fish.hit(damage, this)){
							killcount++;
							// killCounterTime is reset to 1.0 on each fish kill, but not on bird
							// kills.
							Globals.killCounterTime = 1.0f;
							hit =  true;
						} else {
							// A hit fish that survives is alarmed unless it is confused or
							// stunned.
							if ((fish.confused == false) && (fish.stunned == false)){
								fish.alarmed(pos);
							}
						}
					}
				} else if (dist <= radius * 2) {
					fish.alarmed(pos);					
				}
			}
		}		
		
		// kill some birds
		i = Globals.birds.size();
		while (--i >= 0) {
			Bird bird = Globals.birds.get(i);
			// Birds are only hit inside radius; unlike fish, none are alarmed by a near miss.
			if (bird.state != 2){
				float dist = CGPointExtension.ccpDistance(bird.position, this.position); 
				if (dist <= radius) {
					if (!bird.isImmunity(this.type)){
						if(bird.hit(damage, this)){
							killcount++;
							hit =  true;
						} 
					}
				}
			}
		}	
		
		// kill some treasures on hit
		i = Globals.treasures.size();			
		while (--i >= 0) {
			Treasure treasure = Globals.treasures.get(i);
			if (treasure.state != 1) {
				float dist = CGPointExtension.ccpDistance(treasure.position, this.position); 
				if (dist <= radius ){
					if (treasure.hit(damage, this)){
						hit = true;
					}
				} 
			}			
		}
		
		// A blast that hits nothing clears achNoMissAtDay. In tutorial state 2 it also shows the
		// no-hit hint and hides both tutorial arrows.
		if (hit == false){
			Globals.achNoMissAtDay = false;
			
			if ((Globals.tutorialLevel) && (Globals.gameScene.tutState == 2)){
				Globals.gameScene.popupTutorial.setPosition(Globals.getScreenW2(),Globals.getScreenH2() * 1.5f);
				Globals.gameScene.popupTutorial.showString(0.0f, ResHandler.getString(R.string.T_HELP_FIRST_START_NO_HIT_05), 5.0f, "","","");					
				Globals.gameScene.tutorialArrow.setVisible(false);
				Globals.gameScene.tutorialArrow2.setVisible(false);

			}
		}
		
		return killcount;
	}
	
	public static void startRedneckIdleAnimation(int type) {
		// Chooses the owner's idle animation for the weapon type in hand: throw, air-shoot,
		// trigger or voodoo, with the plain idle animation as the fallback.
		switch (type){
		case WeaponConfig.WP_SQUIRREL:
		case WeaponConfig.WP_FRIDGERATOR:
		case WeaponConfig.WP_CAR_BATTERY:
		case WeaponConfig.WP_OLD_BOOT:
		case WeaponConfig.WP_BLINDING_APE:
		case 15:
		case WeaponConfig.WP_SEXY_FISH:
		case WeaponConfig.WP_SWIMMING_BEAR:
		case WeaponConfig.WP_RAVING_BULL:
		case WeaponConfig.WP_LATEX_DUMMY:
		case WeaponConfig.WP_MEXICAN_FIREWORK:
			Globals.boats.get(0).red.startIdleThrowAnimation();
			break;
		case WeaponConfig.WP_SHOTGUN:
		case WeaponConfig.WP_M16:
		case WeaponConfig.WP_HOMING_MISSILE:
		case WeaponConfig.WP_FLAK:
			Globals.boats.get(0).red.startAirShootIdleAnimation();						
			break;
		case WeaponConfig.WP_DYNAMITE_STICK_REMOTE:
		case WeaponConfig.WP_UNCLE_OTIS:
			Globals.boats.get(0).red.startIdleTriggerAnimation();						
			break;
		case WeaponConfig.WP_VOODOO:
			Globals.boats.get(0).red.startVoodooAnimation();						
			break;
		default :
			Globals.boats.get(0).red.startIdleAnimation();
			break;
		}
	}

	public boolean isDynamite(){
		return (type == WeaponConfig.WP_DYNAMITE_STICK_BIG) ||
				(type == WeaponConfig.WP_DYNAMITE_STICK_MEDIUM) ||
				(type == WeaponConfig.WP_DYNAMITE_STICK_SMALL) ||
				(type == WeaponConfig.WP_DYNAMITE_STICK_REMOTE) ||
				(type == WeaponConfig.WP_DYNAMITE_STICK_TRIGGER);
	}
	
	public boolean isAirShoot() {
		return (type == WeaponConfig.WP_FLAK) ||
				(type == WeaponConfig.WP_SHOTGUN) ||
				(type == WeaponConfig.WP_M16) ||
				(type == WeaponConfig.WP_HOMING_MISSILE);
	}

	
	/**
	 * Default collision results are 0 for fish and treasures and 1 for birds; subclasses such as
	 * ThrowWeapon override them.
	 */
	public int collissionWith(Fish f)
	{
		return 0;
	}
	
	public int collissionWith(Bird b)
	{
		return 1;
	}
	
	public int collissionWith(Treasure t)
	{
		return 0;
	}
	
	/**
	 * The radius variants default to 0 for both fish and birds.
	 */
	public int radiusCollissionWith(Fish f)
	{
		return 0;
	}
	
	public int radiusCollissionWith(Bird b)
	{
		return 0;
	}
	
	public void setPosition(float posx, float posy) {
		super.setPosition(posx, posy);
	}

	public void fadeOutAndRemove() {
		// Fades out over 1.5 seconds with sine easing, then CCCallFunc invokes the method named
		// remove on this weapon.
		runAction(CCActionInterval.CCSequence.actions(
				CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
						CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 1.5f)),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "remove"),
				null
			));
	}
	
	public void deselect(){
		// Detaches the owner's curWeapon, which need not be this object, and stops this weapon's
		// scheduled selectors.
		Globals.boats.get(0).red.curWeapon.removeFromParentAndCleanup(true);
		unscheduleAllSelectors();
	}


	public void remove(){
		super.remove();
		// The trigger stick is detached without cleanup, while every other type is detached with
		// cleanup. In cocos2d, cleanup stops a node's actions and scheduled selectors.
		if (type == WeaponConfig.WP_DYNAMITE_STICK_TRIGGER) {
			Globals.gameScene.panningLayer.removeChild(this, false);
		} else {
			Globals.gameScene.panningLayer.removeChild(this, true);
		}
		// Also drops the weapon from Globals.weapons so it is no longer tracked.
		if (Globals.weapons.contains(this)) {
			Globals.weapons.remove(this);			
		}
		unscheduleAllSelectors();
	}

}
