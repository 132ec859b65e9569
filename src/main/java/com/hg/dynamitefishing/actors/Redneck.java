/*
 * The player's character sprite on boat 0 of Globals.boats. It builds all its frame animations
 * once in init, each with a per-instance random frame delay. A touch that starts near the screen
 * centre becomes, on release, a swipe length, a duration and a facing; the held weapon's type then
 * picks a wind-up animation whose CCCallFunc tail spawns, drops or fires the weapon. tTarget,
 * tDist, tTime and tDirection carry the swipe from the *Pre methods to those argument-less
 * callbacks. canStart is cleared when a use starts and set again by the idle starters. The
 * anti-air path (shootAtBird, shootAtBirdAtomatic) stores the ground weapon in lastWeapon so
 * afterShoot can bring it back.
 */
package com.hg.dynamitefishing.actors;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCFiniteTimeAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.hapticlayer.HapticLayerPlayer;
import com.hg.dynamitefishing.weapons.WeaponConfig;
import com.hg.dynamitefishing.weapons.AirWeapon;
import com.hg.dynamitefishing.weapons.Battery;
import com.hg.dynamitefishing.weapons.BlindingApe;
import com.hg.dynamitefishing.weapons.DropWeapon;
import com.hg.dynamitefishing.weapons.Fireworks;
import com.hg.dynamitefishing.weapons.Fridgerator;
import com.hg.dynamitefishing.weapons.LatexDummy;
import com.hg.dynamitefishing.weapons.Nuclear;
import com.hg.dynamitefishing.weapons.OldBoot;
import com.hg.dynamitefishing.weapons.Otis;
import com.hg.dynamitefishing.weapons.RavingBull;
import com.hg.dynamitefishing.weapons.RemoteWeapon;
import com.hg.dynamitefishing.weapons.SexyFish;
import com.hg.dynamitefishing.weapons.Squirrel;
import com.hg.dynamitefishing.weapons.SwimmingBear;
import com.hg.dynamitefishing.weapons.ThrowWeapon;
import com.hg.dynamitefishing.weapons.Voodoo;
import com.hg.dynamitefishing.weapons.Weapon;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.Iterator;

public class Redneck extends CCSprite implements CCTouchDelegateProtocol.CCTargetedTouchDelegate
{
	/**
	 * Tag put on the looping idle action so it can be identified by tag while running.
	 */
	public static final int ACTION_IDLE = 10;
	/**
	 * Tag attached to actionThrowPost, the one-frame follow-through that throwWeapon plays after
	 * spawning the projectile.
	 */
	public static final int ACTION_DROP_POST = 11;
	
	/**
	 * Content size of the frame set through initWithTexture, read by setCurWeapon to place held
	 * weapons relative to the sprite (half width, a third or half of the height); zero until a
	 * texture is set.
	 */
	public float dropWidth = 0;
	public float dropHeight = 0;
	
	/**
	 * Each CCAnimation holds frames and a delay, and its matching action plays it; these action
	 * objects are built once in init and reused on every run. Looping ones are wrapped in
	 * CCRepeatForever, finite ones end in a CCSequence callback.
	 */
	CCAnimation animIdle;
	CCAction actionIdle;
	CCAnimation animNoWeapon;
	CCAction actionNoWeapon;
	CCAnimation animIdleThrow;
	CCAction actionIdleThrow;
	CCAnimation animCheer;
	CCFiniteTimeAction actionCheer;
	CCAnimation animScratch;
	CCFiniteTimeAction actionScratch;
	CCAnimation animShoot;
	CCFiniteTimeAction actionShoot;
	CCAnimation animThrowPre;
	CCAnimation animThrowPost;
	CCFiniteTimeAction actionThrow;
	CCFiniteTimeAction actionThrowPost;
	CCAnimation animDropPre;
	CCAnimation animDropPost;
	CCFiniteTimeAction actionDrop;
	CCFiniteTimeAction actionDropPost;
	CCAnimation animRadio;
	CCAnimation animShootArmSG;
	CCFiniteTimeAction actionShootArmSG;
	CCAnimation animShootArmMG;
	CCFiniteTimeAction actionShootArmMG;
	CCAnimation animShootArmBZ;
	CCFiniteTimeAction actionShootArmBZ;
	CCAnimation animIdleTrigger;
	CCAction actionIdleTrigger;
	CCAnimation animTrigger;
	CCFiniteTimeAction actionTrigger;
	CCAnimation animVoodoo;
	CCFiniteTimeAction actionVoodoo;
	
	/**
	 * Seconds per frame for each animation, randomised in init so each instance animates at a
	 * slightly different pace.
	 */
	float animVoodooDelay;
	
	float animIdleDelay;
	float animIdleThrowDelay;
	float animCheerDelay;
	float animSratchDelay;
	float animShootDelay;
	float animThrowDelay;
	float animDropDelay;
	float animRadioDelay;
	float animTriggerDelay;
	
	/**
	 * True while a new weapon use may start from ccTouchEnded; cleared there once a use starts and
	 * set again by every start*Animation method that ends a use; cheerAction also requires it.
	 */
	public boolean canStart;
	public boolean startArmShake;
	
	/**
	 * Weapon in hand, replaced only by setCurWeapon; most methods assume it is non-null.
	 */
	public Weapon curWeapon;
	/**
	 * Ground weapon to return to after an anti-air shot; setCurWeapon refreshes it for every
	 * non-air weapon, and afterShoot switches back to it.
	 */
	public Weapon lastWeapon;
	/**
	 * Start point and game time of the touch accepted by ccTouchBegan; ccTouchEnded measures the
	 * swipe from them.
	 */
	public CGPoint startThrowPoint;
	public float startThrowTime;
	
	/**
	 * Child sprite showing the gun arm for anti-air weapons; setAirArm swaps in a new sprite per
	 * weapon type.
	 */
	public CCSprite arm;
	
	/**
	 * Starts from the first idle frame with a centred anchor, so pos is the sprite's middle.
	 */
	public void initAt(CGPoint pos)
	{
		this.initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_idle_00.png"));
		this.setAnchorPoint(0.5f, 0.5f);
		this.setPosition(pos);
	}
	
	/**
	 * Records the frame size after super has set it, so the drop offsets match the sprite's actual
	 * frame.
	 */
	@Override
	public void initWithTexture(CCTexture2D texture, CGRect rect) {
		//init weapon variables
		
		super.initWithTexture(texture, rect);
		dropWidth = this.contentSize().width;
		dropHeight = this.contentSize().height;
	}
	

	@Override
	public void init()
	{
		super.init();
		// Registers for targeted touches at priority 10 without swallowing them, so other touch
		// delegates still receive the same touches.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 10, false);
		canStart = true;
		
		startThrowPoint = null;
		startThrowTime = 0f;
		
		tTarget = null; tDist = 0f; tTime = 0f; tDirection = 0f;
		
		//init redneckspeeds
		animCheerDelay = Globals.rand.nextFloat() * 0.1f + 0.1f;
		// Each delay is a base plus up to 0.1 s (throw up to 0.05 s); for example a nextFloat of
		// 0.5 gives an idle delay of 0.2 s, so the four idle frames loop every 0.8 s.
		animIdleDelay = Globals.rand.nextFloat() * 0.1f + 0.15f;
		animIdleThrowDelay = Globals.rand.nextFloat() * 0.1f + 0.15f;
		animDropDelay = 0.05f + (Globals.rand.nextFloat() * 0.1f);
		animRadioDelay = Globals.rand.nextFloat() * 0.1f + 0.15f;
		animSratchDelay = Globals.rand.nextFloat() * 0.1f + 0.15f;
		animShootDelay = Globals.rand.nextFloat() * 0.1f + 0.10f;
		animThrowDelay = 0.05f + (Globals.rand.nextFloat() * 0.05f);
		animTriggerDelay = Globals.rand.nextFloat() * 0.1f + 0.15f;
		animVoodooDelay = 0.01f + (Globals.rand.nextFloat() * 0.1f);
		
		//init animations and actions
		animIdle = null;
		animIdle = CCAnimation.animationWithName(CCAnimation.class, "redneckidle", animIdleDelay);
				
		// "red_idle_0"+i yields red_idle_00 to red_idle_03; this single-digit naming pattern is
		// used by all the frame loops below.
		for(int i = 0; i < 4; i++)
		{
			animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_idle_0"+i+".png"));
		}
		
		// The false argument keeps the last frame shown when the animation ends, so the sprite
		// does not snap back to its original frame.
		actionIdle = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, animIdle, false));
		actionIdle.setTag(ACTION_IDLE);
		
		animNoWeapon = null;
		// Empty-handed loop, played by selectIdleAnimation when no usable weapon remains; it
		// shares the idle delay.
		animNoWeapon = CCAnimation.animationWithName(CCAnimation.class, "redneckidle", animIdleDelay);
				
		for(int i = 0; i < 4; i++)
		{
			animNoWeapon.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_empty_0"+i+".png"));
		}
		
		actionNoWeapon = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, animNoWeapon, false));
		
		animIdleThrow = null;
		animIdleThrow = CCAnimation.animationWithName(CCAnimation.class, "redneckidlethrow", animIdleThrowDelay);
				
		for(int i = 0; i < 2; i++)
		{
			// The idle-with-throwable loop reuses the first two drop frames.
			animIdleThrow.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_drop_0"+i+".png"));
		}
		
		actionIdleThrow = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, animIdleThrow, false));
		
		// The throw is split into wind-up (frames 00–02) and follow-through (frame 03), so
		// throwWeapon can spawn the projectile between the two.
		animThrowPre = CCAnimation.animationWithName(CCAnimation.class, "redneckthrow", animThrowDelay);
		for(int i = 0; i < 3; i++)
		{
			animThrowPre.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_throw_0"+i+".png"));
		}
		
		animThrowPost = CCAnimation.animationWithName(CCAnimation.class, "redneckthrowpost", animThrowDelay);
		for(int i = 3; i < 4; i++)
		{
			animThrowPost.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_throw_0"+i+".png"));
		}
		
		actionThrow = CCAnimate.actionWithAnimation(CCAnimate.class, animThrowPre, false);
		actionThrowPost = CCAnimate.actionWithAnimation(CCAnimate.class, animThrowPost);
		actionThrowPost.setTag(ACTION_DROP_POST);

		animCheer = CCAnimation.animationWithName(CCAnimation.class, "redneckcheer", animCheerDelay);
		for(int i = 0; i < 8; i++)
		{
			animCheer.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_cheer_0"+i+".png"));
		}
		
		actionCheer = CCAnimate.actionWithAnimation(CCAnimate.class, animCheer, false);
		
		animDropPre = CCAnimation.animationWithName(CCAnimation.class, "rednecktdrop", animDropDelay);
		for(int i = 0; i < 4; i++)
		{
			animDropPre.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_drop_0"+i+".png"));
		}
		
		// Shows drop frame 04 once and holds frame 05 for six more frame times; with a 0.1 s delay
		// that is 0.7 s before selectIdleAnimation runs.
		animDropPost = CCAnimation.animationWithName(CCAnimation.class, "redneckdroppost", animDropDelay);
		animDropPost.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_drop_04.png"));
		for(int i = 0; i < 6; i++)
		{
			animDropPost.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_drop_05.png"));
		}
		
		actionDrop = CCAnimate.actionWithAnimation(CCAnimate.class, animDropPre, false);
		actionDropPost = CCAnimate.actionWithAnimation(CCAnimate.class, animDropPost);
		
		animShoot = CCAnimation.animationWithName(CCAnimation.class, "redneckshoot", animShootDelay);
		for(int i = 0; i < 4; i++)
		{
			animShoot.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_shoot_0"+i+".png"));
		}
		
		actionShoot = CCAnimate.actionWithAnimation(CCAnimate.class, animShoot, false);
		
		// Placeholder arm that stays hidden until setAirArm replaces it with the sprite for an
		// anti-air weapon.
		arm = CCSprite.spriteWithSpriteFrameName("arm_M203.png");
		arm.setVisible(false);
		
		// Arm recoil animations use frames 1–3 of each gun at the body's shoot delay, so arm and
		// body finish together.
		animShootArmSG = CCAnimation.animationWithName(CCAnimation.class, "redneckshootArm", animShootDelay);
		for (int i = 1; i < 4; i++)
		{
			animShootArmSG.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("arm_shotgun_"+i+".png"));
		}
		actionShootArmSG = CCAnimate.actionWithAnimation(CCAnimate.class, animShootArmSG, false);
		
		animShootArmMG = CCAnimation.animationWithName(CCAnimation.class, "redneckshootArm", animShootDelay);
		for (int i = 1; i < 4; i++)
		{
			animShootArmMG.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("arm_M203_"+i+".png"));
		}
		actionShootArmMG = CCAnimate.actionWithAnimation(CCAnimate.class, animShootArmMG, false);
		
		animShootArmBZ = CCAnimation.animationWithName(CCAnimation.class, "redneckshootArm", animShootDelay);
		for (int i = 1; i < 4; i++)
		{
			animShootArmBZ.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("arm_rpg_"+i+".png"));
		}
		actionShootArmBZ = CCAnimate.actionWithAnimation(CCAnimate.class, animShootArmBZ, false);
		
		// Plays 00, 01, 02, 01, 02, 01, 00: seven frames that scratch twice and return to the rest
		// pose.
		animScratch = CCAnimation.animationWithName(CCAnimation.class, "redneckthrow", animSratchDelay);
		for(int i = 0; i < 3; i++)
		{
			animScratch.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_scratch_0"+i+".png"));
		}
		animScratch.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_scratch_01.png"));
		animScratch.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_scratch_02.png"));
		animScratch.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_scratch_01.png"));
		animScratch.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_scratch_00.png"));
		
		actionScratch = CCAnimate.actionWithAnimation(CCAnimate.class, animScratch, false);
		
		animIdleTrigger = CCAnimation.animationWithName(CCAnimation.class, "redneckidletrigger", animTriggerDelay);
		// The trigger idle loops frames 01 and 02, while the full trigger animation below plays 00
		// to 03 once.
		animIdleTrigger.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_trigger_01.png"));
		animIdleTrigger.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_trigger_02.png"));
		actionIdleTrigger = CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, animIdleTrigger, false));
		
		animTrigger = CCAnimation.animationWithName(CCAnimation.class, "rednecktrigger", animTriggerDelay);
		for(int i = 0; i < 4; i++)
		{
			animTrigger.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_trigger_0"+i+".png"));
		}		
		actionTrigger = CCAnimate.actionWithAnimation(CCAnimate.class, animTrigger, false);
		
		animVoodoo = CCAnimation.animationWithName(CCAnimation.class, "redneckvoodoo", animVoodooDelay);
		for(int i = 0; i < 5; i++)
		{
			animVoodoo.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_voodoo_0"+i+".png"));
		}	
		actionVoodoo = CCAnimate.actionWithAnimation(CCAnimate.class, animVoodoo, false);
		
		//init initial values
		arm.setAnchorPoint(0, 0);
		this.addChild(arm, 5);
	}
	

	/**
	 * Returns the anti-air weapon type to fire, or -1 if none has stock. An anti-air weapon
	 * already in hand with stock above zero is kept, and the type returned is the one held by boat
	 * 0's character. Otherwise each stocked entry of the four anti-air types is compared by
	 * damage, and because of >= a later entry wins ties. Example: stocked damages 3 then 5 give
	 * the 5; two entries of 5 give the one iterated last. curWeapon must be non-null.
	 */
	public int chooseAirWeapon()
	{
		if (Redneck.isAirShootWeapon(this.curWeapon.type))
		{
			Iterator<Weapon> it = Globals.curWeapons.keySet().iterator();
			while (it.hasNext())
			{
				Weapon w = it.next();
				if (w.type == this.curWeapon.type)
				{
					if (Globals.curWeapons.get(w) > 0)
					return Globals.boats.get(0).red.curWeapon.type;
				}
			}
		}
		Weapon chooseWeapon = null;
		Iterator<Weapon> it = Globals.curWeapons.keySet().iterator();
		
		
		while (it.hasNext())
		{
			Weapon w = it.next();
			
			if (w.type == WeaponConfig.WP_FLAK || w.type == WeaponConfig.WP_SHOTGUN 
					|| w.type == WeaponConfig.WP_M16 || w.type == WeaponConfig.WP_HOMING_MISSILE)
			{
				
				if (Globals.curWeapons.get(w) > 0)
				{
					if (chooseWeapon == null)
					{
						chooseWeapon = w;
					}else
					{
						if (w.damage >= chooseWeapon.damage)
						{
							chooseWeapon = w;
						}
					}
				}
			}
		}
		return chooseWeapon != null ? chooseWeapon.type : -1;
	}
	
	/**
	 * Also used as the callback ending the scratch sequence; it re-enables throwing.
	 */
	public void startIdleAnimation()
	{	
		canStart = true;
		stopAllActions();
		runAction(actionIdle);
	}
	
	/**
	 * Requires lastWeapon to be set. If the previous weapon was also anti-air, only the first
	 * shoot frame is shown. Otherwise the shoot animation plays and afterShoot switches back to
	 * the ground weapon.
	 */
	public void startAirShootIdleAnimation()
	{
		
		stopAllActions();
		this.setAirArm(curWeapon.type);
		canStart = true;
		if (isAirShootWeapon(this.lastWeapon.type))
		{
			this.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_shoot_00.png"));	
		}
		else
		{
			this.runAction(CCSequence.actions(this.actionShoot, 
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "afterShoot"), null));	
		}
	}
	
	//wird aufgerufen wenn ein luftwaffe geschossen wird um die eigene animation zu starten
	public void startAirShootAnimation()
	{		
		// Stopping all actions first keeps a running idle or throw sequence from overriding the
		// shoot sequence and its callback.
		stopAllActions();
		this.setAirArm(curWeapon.type);
		canStart = true;
		
		switch (curWeapon.type)
		{
		case WeaponConfig.WP_SHOTGUN:
			Globals.audiobundle.playSound(R.raw.fx_shotgun);
			break;
		case WeaponConfig.WP_M16:
			Globals.audiobundle.playSound(R.raw.fx_mg);
			break;
		case WeaponConfig.WP_HOMING_MISSILE:
			Globals.audiobundle.playSound(R.raw.fx_rpg);
			break;
		case WeaponConfig.WP_FLAK:
			Globals.audiobundle.playSound(R.raw.fx_flak);
			break;
		}
		
		// The afterShoot callback at the end of the sequence restores the ground weapon held
		// before the shot.
		this.runAction(CCSequence.actions(this.actionShoot, 
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "afterShoot"), null));	
	}
	
	/**
	 * Re-equips lastWeapon's type through setCurWeapon, starts that weapon's idle through the
	 * static Weapon helper, and refreshes the HUD card hand with that type.
	 */
	public void afterShoot()
	{	
			setCurWeapon(lastWeapon.getType());
			Weapon.startRedneckIdleAnimation(lastWeapon.getType());
			Globals.gameScene.hudLayer.updateCardhand(lastWeapon.getType());	
	}
	
	public void startIdleThrowAnimation()
	{	
		canStart = true;
		stopAllActions();
		runAction(actionIdleThrow);
	}
	
	public void startIdleTriggerAnimation()
	{	
		canStart = true;
		stopAllActions();
		runAction(actionIdleTrigger);
	}
	
	/**
	 * Plays once with no callback, so the sprite stays on the last voodoo frame until another
	 * animation starts.
	 */
	public void startVoodooAnimation()
	{
		canStart = true;
		stopAllActions();
		runAction(actionVoodoo);
	}
	
	/**
	 * The cast requires the held weapon to be a DropWeapon, otherwise a ClassCastException is
	 * thrown; explode fires at the same moment the animation starts.
	 */
	public void startVoodooAnimationWithKill()	
	{
		canStart = true;
		stopAllActions();
		runAction(actionVoodoo);
		((DropWeapon)curWeapon).explode();
	}
	
	/**
	 * Cheers at a blast's kills, only while idle with a ground weapon in hand, so no throw, drop
	 * or shot is cut short; that weapon's idle follows.
	 */
	public void cheerAction()
	{
		if (canStart && curWeapon != null && !(curWeapon instanceof AirWeapon))
		{
			stopAllActions();
			runAction(CCSequence.actions(actionCheer,
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "afterCheer")));
		}
	}
	
	/**
	 * Restarts the idle that matches whichever weapon is held when the cheer ends.
	 */
	public void afterCheer()
	{
		Weapon.startRedneckIdleAnimation(curWeapon.getType());
	}
	
	/**
	 * Acts only when the HUD reports another weapon, and only after the held non-air weapon has
	 * been dropped; the weapon sprite is hidden during the scratch, and startIdleAnimation
	 * re-enables throwing afterwards.
	 */
	public void scratchAction()
	{
		if (Globals.gameScene.hudLayer.nextWeapon() != -1)
		{
			
			if (curWeapon != null && curWeapon.dropped && !(curWeapon instanceof AirWeapon))
			{
				curWeapon.setVisible(false);
				stopAllActions();
				runAction(CCSequence.actions(actionScratch, 
					CCCallFunc.actionWithTarget(CCCallFunc.class, this, "startIdleAnimation")));	
			}
		}
	}
	
	/**
	 * Callback after each throw or drop. A weapon not yet dropped is just shown again. Otherwise
	 * the HUD's next weapon is equipped, unless every key in curWeapons is an anti-air type
	 * (counts are ignored, and an empty map counts as anti-air only). In that case, outside the
	 * tutorial, the level ends with the no-weapons message, the card hand is hidden and disabled,
	 * and the empty-handed loop runs; an available anti-air weapon is still equipped.
	 */
	public void selectIdleAnimation()
	{	
		curWeapon.setVisible(true);
		
		if (curWeapon.dropped)
		{
			
			int w = Globals.gameScene.hudLayer.nextWeapon();
			boolean only_air_weapon = true;
			
			Iterator<Weapon> it = Globals.curWeapons.keySet().iterator();
			while(it.hasNext())
			{
				Weapon wep = it.next();
				if (!Redneck.isAirWeapon(wep.type)) only_air_weapon = false;
			}
			
			if (w != -1 && (!only_air_weapon || Globals.tutorialLevel))
			{
				setCurWeapon(w);
				Weapon.startRedneckIdleAnimation(w);
			}
			else
			{

				Globals.gameScene.showEnd(ResHandler.getString(R.string.T_GAME_NO_WEAPONS), 
						Globals.gameScene.levelEndShowTime);
				Globals.gameScene.hudLayer.cardhand.setVisible(false);
				Globals.gameScene.hudLayer.cardhand.setIsEnabled(false);
				this.runAction(this.actionNoWeapon);
				
				if (only_air_weapon)
				{
					if (w != -1)
					{
						setCurWeapon(w);
						Weapon.startRedneckIdleAnimation(w);
					}
				}
				
				// With key control enabled, the triangle button is hidden as well once the level
				// ends.
				if (Config.KEY_CONTROL) {
					Globals.gameScene.hudLayer.triangleButton.setVisible(false);
				}
			}
		}
	}
	

	/**
	 * Arguments of the last *Pre call, kept for throwWeapon because CCCallFunc callbacks take no
	 * arguments.
	 */
	CGPoint tTarget; float tDist; float tTime; float tDirection;
	/**
	 * Stores the swipe, then plays the throw wind-up; throwWeapon spawns the projectile when the
	 * wind-up ends.
	 */
	public void throwWeaponPre(CGPoint target, float dist, float time, float direction)
	{
		tTarget = target; tDist = dist; tTime = time; tDirection = direction;
		
		this.stopAllActions();	
		
		this.runAction(CCSequence.actions(actionThrow, 
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "throwWeapon")));		
	}
	
	/**
	 * Same as throwWeaponPre, but with the shoot animation as the wind-up.
	 */
	public void AirWeaponPre(CGPoint target, float dist, float time, float direction)
	{
		tTarget = target; tDist = dist; tTime = time; tDirection = direction;
		
		this.stopAllActions();	
		
		this.runAction(CCSequence.actions(actionShoot, 
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "throwWeapon")));	
	
	}
	
	/**
	 * Plays the drop wind-up, then dropWeapon releases the held DropWeapon.
	 */
	public void dropWeaponPre(CGPoint target, float dist, float time, float direction)
	{
		tTarget = target; tDist = dist; tTime = time; tDirection = direction;
		stopAllActions();	
		
		
		this.runAction(CCSequence.actions(actionDrop, 
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "dropWeapon")));		
	}

	/**
	 * Plays the trigger animation, then dropAirSupportWeapon releases the weapon with no
	 * follow-through.
	 */
	public void airSupportPre(CGPoint target, float dist, float time, float direction)
	{
		tTarget = target; tDist = dist; tTime = time; tDirection = direction;
		stopAllActions();	
		
		
		this.runAction(CCSequence.actions(actionTrigger, 
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "dropAirSupportWeapon")));		
	}
	
	/**
	 * Tap-targeted anti-air shot. A held ground weapon that is not dropped or is still in hand is
	 * removed from the scene. lastWeapon becomes the held type if that type is a key in
	 * curWeapons, otherwise the chosen anti-air type. Every bird within the weapon radius of the
	 * tap is hit, except with the homing missile: one missile is launched at the first bird in
	 * range and the loop stops. shootAtBirdAnimation uses up ammo even if no bird was in range.
	 */
	public void shootAtBird(CGPoint location)
	{
		int w = chooseAirWeapon();
		if (w == -1) return;
		this.stopAllActions();
		
		if (((!curWeapon.dropped) || curWeapon.isInHand))
		{	
			curWeapon.removeFromParentAndCleanup(true);
		}
		
			
		if (!isAirShootWeapon(curWeapon.type))
		{
			boolean has_current_weapon = false;
			Iterator<Weapon> it = Globals.curWeapons.keySet().iterator();
			while (it.hasNext())
			{
				Weapon weapon = it.next();
				if (weapon.type == curWeapon.type)
				{
					has_current_weapon = true;
				}
			}
			
			if (has_current_weapon == true)
			{
				lastWeapon = new Weapon(curWeapon.type);
			}else
			{
				lastWeapon = new Weapon(w);
			}
		}
			
			setCurWeapon(w);
			
			Globals.boats.get(0).red.startAirShootAnimation();
			Globals.gameScene.hudLayer.updateCardhand(this.curWeapon.type);

			for (Bird bird : Globals.birds)
			{
				if (CGPointExtension.ccpDistance(bird.position, location) <= curWeapon.radius)
				{
					if (curWeapon.type == WeaponConfig.WP_HOMING_MISSILE)
					{
						// The missile starts at boat 0's position, raised by the character's
						// height, and shifted right by the sprite width when scaleX is -1.
						Missle.spawnAt(CGPointExtension.ccpAdd(Globals.boats.get(0).position, CGPointExtension.ccp(this.scaleX() == -1.0f ? this.contentSize().width : 0,
								Globals.boats.get(0).red.contentSize().height)), bird.position);
						break;
					}
					bird.hit(curWeapon.damage, curWeapon);
				}
			}
			
			//animation
			shootAtBirdAnimation();
	}
	
	/**
	 * Automatic version of shootAtBird. It aims at the first visible bird not in state 2 and
	 * returns before changing anything if the tutorial is in state 2 or no anti-air weapon has
	 * stock. The lastWeapon bookkeeping is the same, and the sprite turns toward the bird. Every
	 * branch ends with break, so at most one shot is fired per call.
	 */
	public void shootAtBirdAtomatic(int side)
	{	
		if (Globals.gameScene.tutState == 2) return;
		
		
		
		Iterator<Bird> it = Globals.birds.iterator();
		while (it.hasNext())
		{
			

			Bird bird = it.next();
			
			if (bird.state == 2) continue;
			if (!bird.visible()) continue;
			
			int w = chooseAirWeapon();
			if (w == -1) return;
			this.stopAllActions();
			

			if (((!curWeapon.dropped) || curWeapon.isInHand))
			{	
				
				curWeapon.removeFromParentAndCleanup(true);
			}
		
			
			if (!isAirShootWeapon(curWeapon.type))
			{
				boolean has_current_weapon = false;
				Iterator<Weapon> itw = Globals.curWeapons.keySet().iterator();
				while (itw.hasNext())
				{
					Weapon weapon = itw.next();
					if (weapon.type == curWeapon.type)
					{
						has_current_weapon = true;
					}
				}
			
				if (has_current_weapon == true)
				{
					lastWeapon = new Weapon(curWeapon.type);
				}else
				{
					lastWeapon = new Weapon(w);
				}
			}
			
			setCurWeapon(w);
			
			
			Globals.boats.get(0).red.startAirShootAnimation();
			Globals.gameScene.hudLayer.updateCardhand(this.curWeapon.type);
			// Passes 1 when the boat is right of the bird and -1 otherwise; the setScaleX override
			// then mirrors this again if the boat is flipped.
			this.setScaleX(Globals.boats.get(0).position.x > bird.position.x ? 1.0f : -1.0f);
			
			
			
				if (curWeapon.type == WeaponConfig.WP_HOMING_MISSILE)
				{	
					Missle.spawnAt(CGPointExtension.ccpAdd(Globals.boats.get(0).position, CGPointExtension.ccp(this.scaleX() == -1.0f ? this.contentSize().width : 0,
							Globals.boats.get(0).red.contentSize().height)), bird.position);
					this.shootAtBirdAnimation();
					break;
				}else
				{					
					bird.hit(curWeapon.damage, curWeapon);
					
					//animation
					shootAtBirdAnimation();
					break;
				}
			
			
		}
		
	}
	/**
	 * Uses up one unit of ammo, then shows a muzzle flash on the arm. It sits at the arm's left
	 * edge, or its right edge when the arm is mirrored. Flak centres the flash at 3/4 of the arm
	 * width in height; other weapons anchor it lower at 0.7 of the width. Each type triggers its
	 * own haptic effect.
	 */
	public void shootAtBirdAnimation()
	{
		curWeapon.decreaseQuantity();
		
		CCSprite muzzle = null;
		//muzzle flash before shoot
		switch (curWeapon.type)
		{
		case WeaponConfig.WP_FLAK:
			HapticLayerPlayer.createWithEffectId(89, 0, 0).play();
			muzzle = CCSprite.spriteWithSpriteFrameName("muzzle_flash.png");
			muzzle.setAnchorPoint(0.5f, 0.5f);
			muzzle.setPosition(arm.scaleX() == -1.0f ? arm.contentSize().width : 0, arm.contentSize().width * 3 / 4);
			break;
			
		default:
			muzzle = CCSprite.spriteWithSpriteFrameName("muzzle_flash.png");
			muzzle.setAnchorPoint(0.5f, 0.25f);
			muzzle.setPosition(arm.scaleX() == -1.0f ? arm.contentSize().width : 0, arm.contentSize().width * 0.7f);
			break;
		}
		
		arm.stopAllActions();
		// Flak has no arm recoil animation, so the arm stays on its static frame; stopping earlier
		// arm actions lets a new recoil restart cleanly.
		switch (curWeapon.type)
		{
		case WeaponConfig.WP_SHOTGUN:
			HapticLayerPlayer.createWithEffectId(86, 0, 0).play();
			arm.runAction(this.actionShootArmSG);
			break;
		case WeaponConfig.WP_M16:
			HapticLayerPlayer.createWithEffectId(87, 0, 0).play();
			arm.runAction(this.actionShootArmMG);
			break;
		case WeaponConfig.WP_HOMING_MISSILE:
			HapticLayerPlayer.createWithEffectId(91, 0, 0).play();
			arm.runAction(this.actionShootArmBZ);
			break;
		}

		arm.addChild(muzzle, 5);
		// setScaleX afterwards replaces the horizontal part with the arm's scaleX, so only the
		// vertical scale keeps scaleExplosion; the flash fades in over 0.2 s and out over 0.1 s.
		muzzle.setScale(curWeapon.scaleExplosion);
		muzzle.setScaleX(arm.scaleX());
		muzzle.runAction(CCSequence.actions(CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCFadeIn.actionWithDuration(CCFadeIn.class, 0.2f)),
				CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCFadeOut.actionWithDuration(CCFadeOut.class, 0.1f)), null));
	}
	
/**
 * Callers pass the facing relative to boat 0: when the boat's scaleX is -1 the value is negated,
 * so setScaleX(1) on a mirrored boat gives an actual scaleX of -1. scaleX() then returns the
 * actual value, which the facing comparisons elsewhere rely on.
 */
@Override
	public void setScaleX(float sx) {
		
		if(Globals.boats.get(0).scaleX() == -1)
		{
			super.setScaleX(sx * -1.0f);
		}else
		{
			super.setScaleX(sx);	
		}
		
	}
	/**
	 * Left empty so frame flipping never changes the character; facing is handled only through
	 * setScaleX.
	 */
	@Override
	public void setFlipX(boolean flipX)
	{
	}	
	
	/**
	 * Detaches the current arm without cleanup and builds a fresh sprite for the four anti-air
	 * types. For any other type no new arm is attached, and the field keeps the detached sprite.
	 */
	public void setAirArm(int weapon)
	{
		
		this.removeChild(arm, false);
		boolean chooseArm = false;
		
		switch (weapon)
		{
		case WeaponConfig.WP_SHOTGUN:
			arm = CCSprite.spriteWithSpriteFrameName("arm_shotgun.png");
			chooseArm = true;
			break;
		case WeaponConfig.WP_M16:
			arm = CCSprite.spriteWithSpriteFrameName("arm_M203.png");
			chooseArm = true;
			break;
		case WeaponConfig.WP_HOMING_MISSILE:
			arm = CCSprite.spriteWithSpriteFrameName("arm_rpg.png");
			chooseArm = true;
			break;
		case WeaponConfig.WP_FLAK:
			arm = CCSprite.spriteWithSpriteFrameName("arm_flak.png");
			chooseArm = true;
			break;
		}
		
		if (chooseArm)
		{
			arm.setVisible(true);
			arm.setAnchorPoint(0, 0);
			this.addChild(arm);
		}
		
	}
	
	 /**
	  * Types 8–11, the same set that setCurWeapon turns into AirWeapon and startWeapon sends to
	  * throwWeaponPre.
	  */
	 public static boolean isAirShootWeapon(int w)
	 {
		 return ((w == 11) || (w == 8) || (w == 9) || (w == 10));
	 }
	 
	 /**
	  * Types 8–11 plus 19, 20 and 21; selectIdleAnimation uses it to decide whether only anti-air
	  * weapons remain.
	  */
	 public static boolean isAirWeapon(int w)
	 {
		 return ((w == 11) || (w == 8) || (w == 9) || (w == 10) || (w == 21) 
				 || (w == 19) || (w == 20))
		;
				 
	 }
	 
	 
	    /**
	     * Ignores touches during pause, an open box, level end, or while the character is locked
	     * before tutorial state 2. A touch is claimed only within 50 points of the screen centre;
	     * returning true makes the dispatcher deliver the matching ccTouchEnded, which reads the
	     * start point and time recorded here.
	     */
	    public boolean ccTouchBegan(UITouch touch) {

			if (Globals.isIngamePause  || (Globals.gameScene.isBoxShown) || Globals.endLevel || 
					(Globals.gameScene.redneckLocked && (Globals.gameScene.tutState < 2)))
			return false;
			
			// Resets boat 0's idle timer on every accepted touch phase.
			Globals.boats.get(0).timeWithoutTouch = 0.1f;
			
			CGPoint location = touch.locationInView();
			
	        location = CCDirector.sharedDirector().convertToGL(location);
	        CGPoint redpoint = CGPointExtension.ccp(Globals.getScreenW2(), Globals.getScreenH2());
	        
	        if (CGPointExtension.ccpDistance(redpoint, location) < 50) 
	        {
	        	startThrowTime = Globals.gameScene.gameTime;
	        	startThrowPoint = location;
	        	return true;
	        }

			return false;       
	    }
	    
	    public void ccTouchMoved(UITouch touch) 
	    {
			CGPoint location = touch.locationInView();
			
	        location = CCDirector.sharedDirector().convertToGL(location);	  
	        Globals.boats.get(0).timeWithoutTouch = 0.1f;
		}

	    /**
	     * The swipe length is capped at 200 and halved, giving 0–100; a 150-point swipe gives 75
	     * and a 300-point swipe gives 100. time is the game time the finger was held.
	     */
	    public void ccTouchEnded(UITouch touch) {
			CGPoint location = touch.locationInView();	
			location = CCDirector.sharedDirector().convertToGL(location);
			float dist = Math.min(200, CGPointExtension.ccpDistance(startThrowPoint, location)) / 2.0f;
			float time = Globals.gameScene.gameTime - startThrowTime;
			
			
				// Releasing to the right of the start gives setScaleX(-1), before the override
				// mirrors it for the boat; a weapon in hand is flipped to match.
				setScaleX(this.startThrowPoint.x < location.x ? -1.0f : 1.0f);
				if (curWeapon.isInHand)
				{
					curWeapon.setFlipX(this.startThrowPoint.x < location.x);
				}
				
			
			float directionMul = 1.0f;
			// Gives 1 for a swipe to the right and -1 for one to the left, whichever way the boat
			// faces. Unmirrored boat, swipe right: actual scaleX -1 equals -1, so 1. Mirrored
			// boat, swipe right: actual scaleX 1 equals 1, so 1.
			directionMul = (this.scaleX() == (Globals.boats.get(0).scaleX() != -1.0f ? -1.0f : 1.0f)) ? 1.0f : -1.0f;
			
			// Clearing canStart blocks further swipes until an idle starter re-enables them;
			// anti-air weapons never start from a swipe.
			if(canStart && !(curWeapon instanceof AirWeapon))
			{
				startWeapon(location, dist, time, directionMul);
				canStart = false;
			}
			
			Globals.boats.get(0).timeWithoutTouch = 0.1f;
		 }

	    public void ccTouchCancelled(UITouch touch) {
	    	
		}
	    
	    /**
	     * A use starts only if the held type has a curWeapons entry with stock above zero, or
	     * matches Globals.getBombWeapon with num above zero. The type then selects the wind-up:
	     * throw for 8–11, 13 and any unlisted type; drop for 19 and the listed drop types; the
	     * trigger path for 20; voodoo with an immediate explode for 14.
	     */
	    public void startWeapon(CGPoint location, float dist, float time, float dir)
	    {		    
	    	boolean has_weapon = false;	
			Iterator<Weapon> it = Globals.curWeapons.keySet().iterator();
			while (it.hasNext())
			{
				Weapon weap = it.next();
				if ((weap.type == curWeapon.type) && (Globals.curWeapons.get(weap) > 0))
				{
					has_weapon = true;
				}
			}
			
			if (!has_weapon)
			{
		    	Weapon w = Globals.getBombWeapon();
		    	if ((curWeapon != null) && (w != null) && (curWeapon.type == w.type) && (w.num > 0))
		    	{
		    		has_weapon = true;
		    	}
			}
			
			if (has_weapon)
			{
				switch(curWeapon.getType())
				{
				case 11:
				case 9:
				case 10:
				case 8:
					throwWeaponPre(location, dist, time, dir);
					break;
				case 19:
					dropWeaponPre(location, dist, time, dir);
					break;

				case 20:
					airSupportPre(location, dist, time, dir);
					break;					
				case 15:
				case 18:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 16:
				case 17:
				case 21:
					dropWeaponPre(location, dist, time, dir);
					break;
				case 14:
					startVoodooAnimationWithKill();
					break;
					
				case 13:
					throwWeaponPre(location, dist, time, dir);
					break;
				default:
					throwWeaponPre(location, dist, time, dir);
				}
			}
	    }
	    
	    
	    /**
	     * Runs as the callback after a wind-up. The throw origin is boat 0's throwPosition shifted
	     * by the negated x of the panning layer. Type 13 spawns a RemoteWeapon and every other
	     * type a ThrowWeapon, both using the swipe stored by the *Pre call. The follow-through
	     * frame then leads to selectIdleAnimation.
	     */
	    public void throwWeapon()
	    {
	    	CGPoint throwPos = CGPointExtension.ccpAdd(Globals.boats.get(0).throwPosition, CGPointExtension.ccp(-Globals.gameScene.panningLayer.position.x, 0));
	    	// 1 when the actual scaleX has the same sign as boat 0's scaleX, else 0.
	    	int facesLikeBoat = this.scaleX() == (Globals.boats.get(0).scaleX() == 1.0f ? 1 : -1) ? 1 : 0;
	    	
	    	// facing the same way as the boat: move the throw origin half a sprite width to the left
	    	if (facesLikeBoat != 0)
	    	{
	    		throwPos = CGPointExtension.ccpAdd(throwPos,CGPointExtension.ccp(-this.contentSize().width / 2, 0));
	    	}
	    	
	    	switch (curWeapon.getType())
			{
			case 13:
				RemoteWeapon.spawnAt(throwPos, tTarget, tDist, tDirection, tTime, curWeapon.getType());	
				break;
	    	case 8:
	    	case 11:
	    	case 9:
	    	case 10:
	    		ThrowWeapon.spawnAt(throwPos, tTarget, tDist, tDirection, tTime, curWeapon.getType());
	    		break;
	    	default:
	    		ThrowWeapon.spawnAt(throwPos, tTarget, tDist, tDirection, tTime, curWeapon.getType());
			}     	
	    	
	    	runAction(CCSequence.actions(actionThrowPost, 
					CCCallFunc.actionWithTarget(CCCallFunc.class, this, "selectIdleAnimation")));
	    	

			Globals.audiobundle.playSound(R.raw.fx_throw);
	    }
	    
	    /**
	     * The cast requires a DropWeapon. The weapon is made visible and released, then the drop
	     * follow-through runs before selectIdleAnimation.
	     */
	    public void dropWeapon()
	    {	    	
	    	curWeapon.setVisible(true);
	    	((DropWeapon)curWeapon).drop();
			runAction(CCSequence.actions(actionDropPost, 
					CCCallFunc.actionWithTarget(CCCallFunc.class, this, "selectIdleAnimation")));
	    }	
	    
	    /**
	     * No follow-through animation: the sequence holds only the callback, so
	     * selectIdleAnimation runs as soon as the action is scheduled.
	     */
	    public void dropAirSupportWeapon()
	    {
	    	curWeapon.setVisible(true);
	    	((DropWeapon)curWeapon).drop();
	    	
	    	runAction(CCSequence.actions(
					CCCallFunc.actionWithTarget(CCCallFunc.class, this, "selectIdleAnimation")));
	    }
	    
	    /**
	     * Builds a new weapon object for type t. Most drop types are spawned at half width and a
	     * third of the height of the size recorded in initWithTexture. Types 18 and 19 sit at half
	     * height. Type 20 sits a full screen width left, at half screen height. Type 14 uses the
	     * current content size instead. Types 8–11 become AirWeapon, 13 RemoteWeapon, and unlisted
	     * types ThrowWeapon, none of them spawned via Weapon.spawnAt.
	     */
	    public void setCurWeapon(int t)
	    {
	    	int last_type = -1;
	    	if (this.curWeapon != null) last_type = this.curWeapon.type;
	    	
	    	switch (t)
	    	{

	    	case 15:			
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(dropWidth/2, dropHeight/3), t, Nuclear.class);			
				break;
	    	case 18:			
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(dropWidth/2, dropHeight/2), t, RavingBull.class);			
				break;
			case 3:
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(dropWidth/2, dropHeight/3), t, Squirrel.class);
				break;
			case 4:
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(dropWidth/2, dropHeight/3), t, Fridgerator.class);	
				break;
			case 5:
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(dropWidth/2, dropHeight/3), t, Battery.class);	
				break;
			case 6:
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(dropWidth/2, dropHeight/3), t, OldBoot.class);
				break;
			case 7:
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(dropWidth/2, dropHeight/3), t, BlindingApe.class);
				break;
			case 17:
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(dropWidth/2, dropHeight/3), t, SwimmingBear.class);	
				break;
			case 16:
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(dropWidth/2, dropHeight/3), t, SexyFish.class);	
				break;			
				
			case 20:
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(dropWidth/2 - Globals.getScreenW(), Globals.getScreenH2()), t, Otis.class);	
				break;
				
			case 11:
			case 9:
			case 10:
			case 8:
				curWeapon = new AirWeapon(t);			
				break;
			case 21:
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(dropWidth/2, dropHeight/3), t, Fireworks .class);
				break;
			case 14:
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(this.contentSize().width/2, this.contentSize().height/3), t, Voodoo.class);
				break;
			case 19:
				curWeapon = Weapon.spawnAt(CGPointExtension.ccp(dropWidth/2, dropHeight/2), t, LatexDummy.class);
				break;
				
			case 13:					
				curWeapon = new RemoteWeapon(t);			
				break;
			default:	
				curWeapon = new ThrowWeapon(t);
			}
			
			
	    
		    	// Ground weapons hide the gun arm and become the weapon that afterShoot returns
		    	// to.
		    	if (!(curWeapon instanceof AirWeapon))
		    	{
		    		this.arm.setVisible(false);
		    		this.lastWeapon = new Weapon(curWeapon.type);
		    	}
		    	
		    	// A change of type, including the first equip when last_type is -1, empties
		    	// Globals.battlerageList; re-equipping the same type keeps it.
		    	if (last_type != curWeapon.type)
		    	{
		    		Globals.battlerageList.clear();
		    	}
		    	
		    	
		    	Globals.gameScene.hudLayer.updateCardhand();
		    	
		    	// In the tutorial, equipping a weapon while the card hand is fanned in state 4,
		    	// after step 2 is solved, marks step 1 solved.
		    	if (Globals.tutorialLevel && Globals.gameScene.tutState == 4 && Globals.gameScene.tutSolved2)
		    	{
		    		if (Globals.gameScene.hudLayer.cardHandFan)
		    		{
		    			Globals.gameScene.tutSolved1 = true;
		    		}
		    	}
	    	

	    }
}
