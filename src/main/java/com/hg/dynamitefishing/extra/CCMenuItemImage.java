/*
 * Menu button that scales up while pressed, ignores input for its first half second, plays a
 * haptic effect on activation and, when automaticStart is set, keeps firing its callback while
 * held. The constructor schedules run, which counts lifetime and, for auto-trigger buttons, the
 * hold time that selected starts. onEnter stores the entry scale in the normal image's userData as
 * thousandths. activate, selected, unselected and setIsEnabled all scale relative to that stored
 * value, and selected and unselected read it without a null check, so onEnter must run before
 * them.
 */
package com.hg.dynamitefishing.extra;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.dynamitefishing.Gift;
import com.hg.dynamitefishing.actors.Boat;
import com.hg.dynamitefishing.hapticlayer.HapticLayerPlayer;
import com.hg.dynamitefishing.weapons.Weapon;

public class CCMenuItemImage extends CCMenuItem.CCMenuItemImage {
    public Weapon weapon = null;
    public Boat boat = null;
    public Gift gift = null;
	public float lifetime = 0;																//> time since the item was created
	public float startTouchTime = 0;														//> time since touch started
	public boolean startDelayPassed = false;												//> if the item has existed long enough to accept input
	public boolean selected = false;
	public boolean automaticStart = false;													//> if trigger is executed if touch happened long enough
	
	public CCMenuItemImage() {
		schedule("run");
	}
	
	/**
	 * Builds the item from image names with no callback target; the other overloads differ only in
	 * which of disabled, target and selector they pass on.
	 */
	public static <T extends CCMenuItemImage> T itemFromNormalImage(String normal, String selected) {
		T pret = (T) NSObject.alloc();
		pret.initFromNormalImage(normal, selected, null, null, null);
		return pret;
	}

	public static <T extends CCMenuItemImage> T itemFromNormalImage(String normal, String selected, Object target, String selector) {
		T pret = (T) NSObject.alloc();
		pret.initFromNormalImage(normal, selected, null, target, selector);
		return pret;
	}

	public static <T extends CCMenuItemImage> T itemFromNormalImage(String normal, String selected, String disabled) {
		T pret = (T) NSObject.alloc();
		pret.initFromNormalImage(normal, selected, disabled, null, null);
		return pret;
	}

	public static <T extends CCMenuItemImage> T itemFromNormalImage(String normal, String selected, String disabled, Object target, String selector) {
		T pret = (T) NSObject.alloc();
		pret.initFromNormalImage(normal, selected, disabled, target, selector);
		return pret;
	}
	
	/**
	 * These sprite overloads create the item with new, so the constructor's run schedule starts
	 * here as well.
	 */
	public static <T extends CCNode & CCProtocols.CCRGBAProtocol> CCMenuItemImage itemFromNormalSprite(T normal, T selected) {
		CCMenuItemImage pret = new CCMenuItemImage();
		pret.initFromNormalSprite(normal, selected, null, null, null);
		return pret;
	}

	public static <T extends CCNode & CCProtocols.CCRGBAProtocol> CCMenuItemImage itemFromNormalSprite(T normal, T selected, Object target, String selector) {
		CCMenuItemImage pret = new CCMenuItemImage();
		pret.initFromNormalSprite(normal, selected, null, target, selector);
		return pret;
	}

	public static <T extends CCNode & CCProtocols.CCRGBAProtocol> CCMenuItemImage itemFromNormalSprite(T normal, T selected, T disabled, Object target, String selector) {
		CCMenuItemImage pret = new CCMenuItemImage();
		pret.initFromNormalSprite(normal, selected, disabled, target, selector);
		return pret;
	}

	/**
	 * Only factory that sets startDelayPassed and automaticStart; passing startDelay true lets the
	 * button take input at once instead of after run's half-second wait.
	 */
	public static <T extends CCMenuItemImage> T itemFromNormalSprite(com.hg.android.cocos2d.CCSprite normal, com.hg.android.cocos2d.CCSprite selected, com.hg.android.cocos2d.CCSprite disabled, Object target, String selector, boolean startDelay, boolean automaticTrigger) {
		T pret = (T) NSObject.alloc();
		pret.initFromNormalSprite(normal, selected, disabled, target, selector);

		/**
		 * set in special buttons, for buttons whose trigger is executed after
		 * a certain amount of long touch.
		 */
		pret.startDelayPassed = startDelay;
		pret.automaticStart = automaticTrigger;
		
		return pret;
	}
	
	/**
	 * Called while scheduled, with dt as the elapsed seconds since the last call.
	 */
	public void run(float dt) {
		lifetime += dt;
		
		// After 0.5 s the item accepts input; plain buttons need no more ticks, while auto-trigger
		// buttons keep ticking to count hold time.
		if (lifetime >= 0.5f) {
			startDelayPassed = true;
			if (!automaticStart)
				unschedule("run");
		}
		
		// startTouchTime stays 0 until selected sets it to 1.0, so the hold counter only advances
		// while the item is pressed.
		if (startTouchTime >= 1.0f && automaticStart) {

			startTouchTime += dt;
			if (startTouchTime >= 1.5f) {
				// Starting from 1.0, the first trigger comes after 0.6 s of holding; resetting to
				// 1.5 makes each later trigger come about 0.1 s apart. super.activate skips this
				// class's enabled, delay and haptic checks.
				if (startTouchTime >= 1.6f) {
					startTouchTime = 1.5f;
					super.activate();
				}
			}
		}
	}
	
	@Override
	public void activate() {
		// Menu callbacks only work when the MenuItem is enabled.
		if (isEnabled_ && startDelayPassed) {

			// Stops the select scale-up and any other running action, then snaps back to the
			// stored base scale before the callback runs.
			stopAllActions();
			
			if (normalImage().userData() != null)
				setScale((Integer) normalImage().userData() / 1000.0f);

			HapticLayerPlayer.createWithEffectId(2, 0, 0.0f).play();			

			super.activate();
		}
	}
	
	@Override
	public void  onEnter() {
		super.onEnter();

		// Stores the entry scale as an int in thousandths, e.g. scale 0.75 becomes 750 and reads
		// back as 0.75; digits finer than that are lost.
		normalImage().setUserData(new Integer((int) (scale() * 1000.0f)));

		// Unscheduling first means run is scheduled afresh on each entry, which also restarts the
		// delay check for items that had stopped ticking.
		unschedule("run");
		schedule("run");
	}
	
	@Override
	public void selected() {
		// The selected flag stops repeated selected calls from restarting the animation.
		if(isEnabled_ && !selected && startDelayPassed) {
			super.selected();
			
			// selected and unselected tag their scale actions with the same value, so each cancels
			// the other's unfinished one; e.g. base 750 scales to 0.75 × 1.2 = 0.9 over 0.1 s.
			stopActionByTag(-1061138430);
			CCAction selectAction = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (Integer) normalImage().userData() / 1000.0f * 1.2f);
			selectAction.setTag(-1061138430);
			
			runAction(selectAction);
			
			selected = true;
			// Starts the hold counter that run advances for auto-trigger buttons.
			startTouchTime = 1.0f;
		}
	}

	@Override
	public void unselected() {
		if(isEnabled_ && selected && startDelayPassed) {
			super.unselected();
			
			stopActionByTag(-1061138430);
			CCAction selectAction = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (Integer) normalImage().userData() / 1000.0f);
			selectAction.setTag(-1061138430);
			
			runAction(selectAction);
			
			selected = false;
			// Stops the hold counter, so letting go before 0.6 s never triggers.
			startTouchTime = 0;
		}
	}
	
	@Override
	public void onExit() {
		super.onExit();
		
		/**
		 * no scheduled run required once the item leaves the scene
		 */
		unschedule("run");
	}
	
	@Override
	public void setIsEnabled(boolean enabled) {
		/**
		 * when disabled, the button gets scaled back to its original size
		 * so it doesn't stay enlarged
		 */
		if (!enabled) {
			// Stops hold counting, so a disabled auto-trigger button stops firing.
			startTouchTime = 0;
			if (normalImage().userData() != null)
				setScale((Integer) normalImage().userData() / 1000.0f);
		}
		
		super.setIsEnabled(enabled);
	}
}
