package com.hg.dynamitefishing.scenes;

import android.view.KeyEvent;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.Level;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.actors.Redneck;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.Cursor;
import com.hg.dynamitefishing.ui.Popup;
import com.hg.dynamitefishing.weapons.Weapon;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.drateno.localization.Yodo1MoneyManage;
import com.drateno.localization.Yodo1UnlockMapManage;
import com.drateno.localization.Yodo1WindowFocusListener;
import com.welrivel.ido155.dynamitefishing.R;

public class MapScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate,
		Yodo1WindowFocusListener, Yodo1MoneyManage.Yodo1MoneyChangeListener,
		Yodo1UnlockMapManage.Yodo1UnlockMapListener {
	
	CCSprite bg;
	CCLabelAtlas money1;
	CCMenuItemImage locBoats;
	CCMenuItemImage locWeapons;
	CCLabelAtlas t;
	CCLabelAtlas maxDynamite;
	CCMenu menu;
	CCMenu backMenu;
	boolean startNewMorning;
	boolean canTouchKeys;
	CGGeometry.CGRect originalInnerRect;
	CCSprite progressBar;
	Cursor cursor;
	float aspectScale;

	Object nextKeyObject = null;
	String nextKeySelector = "";

	Popup popupTutorial;

	boolean isLocCoast, isLocHorror, isLocToxic, isLocOcean;
	boolean canScrollMap, goToTargetAutoScrollX, goToTargetAutoScrollY,
			showInfo, isLoadingNext;

	private boolean mapIsScrolling = true;

	public void yodo1ResumeResumeGame() {
		// Resumes nodes at most four levels below the scene; deeper descendants stay paused.
		for (CCNode node : this.children()) {
			node.resumeSchedulerAndActions();
			for (CCNode node2 : node.children()) {
				node2.resumeSchedulerAndActions();
				for (CCNode node3 : node2.children()) {
					node3.resumeSchedulerAndActions();
					for (CCNode node4 : node3.children()) {
						node4.resumeSchedulerAndActions();
					}
				}
			}
		}
		Globals.isIngamePause = false;
		this.menu.setIsTouchEnabled(true);
		this.backMenu.setIsTouchEnabled(true);
	}

	public void startMapTutorial() {
		showBox(ResHandler.getString(R.string.T_HELP_FIRST_MAP_LOCATIONS_05_P),
				"", this, "startFirstInfo");
	}

	public void startFirstInfo() {
		// Runs as the last step of the zoom-in in onEnter, or after the tutorial box in
		// key-control mode.
		mapIsScrolling = false;
		// In key-control mode the box from startMapTutorial must be closed here.
		if (Config.KEY_CONTROL && Globals.tutorialMap)
			hideBox();

		if (showInfo && !Globals.tutorialMap) {
			showInfo = false;
			showInfo();
		}

		if (Globals.tutorialMap) {
			showTutorial(
					ResHandler
							.getString(R.string.T_TUTORIAL_POPUP_MAP_01_SHOPS),
					2.5f, "showTutorialText2");
			popupTutorial.setPosition(Globals.getScreenW2() * 1.3f,
					Globals.getScreenH2() * 1.1f);

			locWeapons.setVisible(true);
			locWeapons.setScale(0);
			locWeapons.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1.2f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, aspectScale * .6f)));

			locBoats.setVisible(true);
			locBoats.setScale(0);
			// The 0.3 s delay makes the boats button pop in right after the weapons button
			// finishes growing.
			locBoats.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.3f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, aspectScale * 1.2f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, aspectScale * .6f)));

			money1.setVisible(false);
			t.setVisible(false);
			maxDynamite.setVisible(false);

		} else {
			// A new morning keeps the map locked against scrolling.
			if (!startNewMorning)
				canScrollMap = true;
		}

	}

	@Override
	public void onEnter() {
		super.onEnter();

		// Audio
		Globals.audiobundle.pause();
		Globals.audiobundle.resume();

		// Listeners are keyed by class name; onExit removes them with the same key, so only one
		// MapScene registration exists per manager.
		Main.instance.getWindowFocusManage()
				.addListener(this.getClass().getName(), this);
		Main.instance.getMoneyManage().addListener(this.getClass().getName(),
				this);
		Main.instance.getUnlockMapManage().addListener(
				this.getClass().getName(), this);
		scheduleUpdate();

		// Priority 1 and no swallowing, so touches still reach other delegates.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1,
				false);

		if (Config.ADMOB) {

		}

		// nextLoop must be set before fadeOutAndIn is scheduled, since that selector switches to
		// it.
		Globals.nextLoop = "map_loop";
		Globals.audiobundle.fadeIn = false;
		CCScheduler.sharedScheduler().scheduleSelector("fadeOutAndIn",
				Globals.audiobundle, 0.1f, false);

		if (Globals.tutorialMap) {
			// The tutorial always starts at hour 8 with a fresh hour timer.
			Globals.curTime = 8;
			Globals.hourTimer = 0;

			bg.setScale(.3f);
			canScrollMap = false;
			// Key-control mode shows a help box first; touch mode goes straight to startFirstInfo.
			if (!Config.KEY_CONTROL)
				bg.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCScaleTo.actionWithDuration(
						CCActionInterval.CCScaleTo.class, 1f, aspectScale * .6f), CCActionInstant.CCCallFunc.actionWithTarget(
						CCActionInstant.CCCallFunc.class, this, "startFirstInfo")));
			else
				bg.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCScaleTo.actionWithDuration(
						CCActionInterval.CCScaleTo.class, 1f, aspectScale * .6f), CCActionInstant.CCCallFunc.actionWithTarget(
						CCActionInstant.CCCallFunc.class, this, "startMapTutorial")));
		} else {
			mapIsScrolling = true;
			bg.setScale(.5f);
			bg.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCScaleTo.actionWithDuration(
					CCActionInterval.CCScaleTo.class, 1f, aspectScale * 1f), CCActionInstant.CCCallFunc.actionWithTarget(
					CCActionInstant.CCCallFunc.class, this, "startFirstInfo")));
		}

	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();

		// The interstitial is shown at most once per new day: the day flag clears only when shown,
		// while showInterstitial always clears.
		if (Globals.newInterstitialsDay && Globals.showInterstitial)
			if (Main.getInstance().hasSponsorPay()
					&& Main.getInstance().hasAd()) {
				// The SponsorPay call is posted to the Android UI thread.
				Main.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SponsorPayPublisher.loadShowInterstitial(
								Main.getInstance(), Main.getInstance()
										.getUuid().toString(), null, false);
					}
				});
				Globals.newInterstitialsDay = false;
			}
		Globals.showInterstitial = false;

	}

	@Override
	public void onExit() {
		Main.instance.getWindowFocusManage()
				.removeListener(this.getClass().getName());
		Main.instance.getMoneyManage().removeListener(
				this.getClass().getName());
		Main.instance.getUnlockMapManage().removeListener(
				this.getClass().getName());
		// Listeners and the touch delegate are removed before super.onExit so no callback reaches
		// a detached scene.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
		super.onExit();

	}

	public boolean isLoadingCoast = false;
	public boolean isLoadingHorror = false;
	public boolean isLoadingMountain = false;
	public boolean isLoadingOcean = false;
	public boolean isLoadingRiver = false;
	public boolean isLoadingToxic = false;
	public boolean isLoadingBank = false;
	public boolean isLoadingHarbor = false;
	public boolean isLoadingHome = false;
	public boolean isLoadingRose = false;
	public boolean isLoadingWeapon = false;

	public void startHarbor(Object aTarget) {
		if (isLoadingNext)
			return;

		// isLoadingNext is raised before the checks so a second tap during this call returns
		// early; showNoDynamite lowers it again on rejection.
		isLoadingNext = true;
		isLoadingHarbor = true;
	}

	public void startRiver(Object aTarget) {
		// Without a bought game, this location only calls IsOpenGame.
		if (!Globals.isBuyGame()) {
			IsOpenGame();
			return;
		} else {
			if (isLoadingNext) {
				return;
			}

			isLoadingNext = true;
			// curLevel is assigned before the checks because the lock test reads its locked value.
			Globals.curLevel = new Level(0);

			boolean onlyAirWeapon = true;
			for (Weapon wep : Globals.curWeapons.keySet()) {
				if (!Redneck.isAirWeapon(wep.type)) {
					onlyAirWeapon = false;
					break;
				}
			}

			// Rejected when the level is beyond progress, no weapon is owned, or every owned
			// weapon is an air weapon. An empty weapon map leaves onlyAirWeapon true, but the size
			// test already covers it.
			if (Globals.curLevel.locked > Globals.curProgress
					|| Globals.curWeapons.size() <= 0 || onlyAirWeapon) {
				showNoDynamite();
				return;
			}

			loadRiver();
		}
	}

	public void loadRiver() {
		isLoadingRiver = true;
	}

	public void startMountain(Object aTarget) {
		if (!Globals.isBuyGame()) {
			IsOpenGame();
			return;
		} else {
			if (isLoadingNext)
				return;

			isLoadingNext = true;
			Globals.curLevel = new Level(1);

			boolean onlyAirWeapon = true;
			for (Weapon wep : Globals.curWeapons.keySet()) {
				if (!Redneck.isAirWeapon(wep.type)) {
					onlyAirWeapon = false;
					break;
				}
			}

			if (Globals.curLevel.locked > Globals.curProgress
					|| Globals.curWeapons.size() <= 0 || onlyAirWeapon) {
				showNoDynamite();
				return;
			}

			loadMountain();
		}
	}

	public void loadMountain() {
		isLoadingMountain = true;
	}

	public void startCoast(Object aTarget) {
		// A locked location posts message 43 to the main handler and never touches isLoadingNext.
		if (isLocCoast) {
			Main.instance.handler.sendEmptyMessage(43);
			return;
		} else {
			if (isLoadingNext)
				return;

			isLoadingNext = true;
			Globals.curLevel = new Level(4);

			boolean onlyAirWeapon = true;
			for (Weapon wep : Globals.curWeapons.keySet()) {
				if (!Redneck.isAirWeapon(wep.type)) {
					onlyAirWeapon = false;
					break;
				}
			}

			if (Globals.curLevel.locked > Globals.curProgress
					|| Globals.curWeapons.size() <= 0 || onlyAirWeapon) {
				showNoDynamite();
				return;
			}

			loadCoast();
		}
	}

	public void loadCoast() {
		isLoadingCoast = true;
	}

	public void startHorror(Object aTarget) {
		if (isLocHorror) {
			Main.instance.handler.sendEmptyMessage(43);
			return;
		} else {

			if (isLoadingNext)
				return;

			isLoadingNext = true;
			Globals.curLevel = new Level(5);

			boolean onlyAirWeapon = true;
			for (Weapon wep : Globals.curWeapons.keySet()) {
				if (!Redneck.isAirWeapon(wep.type)) {
					onlyAirWeapon = false;
					break;
				}
			}

			if (Globals.curLevel.locked > Globals.curProgress
					|| Globals.curWeapons.size() <= 0 || onlyAirWeapon) {
				showNoDynamite();
				return;
			}

			loadHorror();
		}
	}

	public void loadHorror() {
		isLoadingHorror = true;
	}

	public void startOcean(Object aTarget) {
		if (isLocOcean) {
			Main.instance.handler.sendEmptyMessage(43);
			return;
		} else {
			if (isLoadingNext)
				return;

			isLoadingNext = true;
			Globals.curLevel = new Level(3);

			boolean onlyAirWeapon = true;
			for (Weapon wep : Globals.curWeapons.keySet()) {
				if (!Redneck.isAirWeapon(wep.type)) {
					onlyAirWeapon = false;
					break;
				}
			}

			if (Globals.curLevel.locked > Globals.curProgress
					|| Globals.curWeapons.size() <= 0 || onlyAirWeapon) {
				showNoDynamite();
				return;
			}

			loadOcean();
		}
	}

	public void loadOcean() {
		isLoadingOcean = true;
	}

	public void startToxic(Object aTarget) {
		if (isLocToxic) {
			Main.instance.handler.sendEmptyMessage(43);
			return;
		} else {
			if (isLoadingNext) {

				return;
			}
			isLoadingNext = true;
			Globals.curLevel = new Level(2);

			boolean onlyAirWeapon = true;
			for (Weapon wep : Globals.curWeapons.keySet()) {
				if (!Redneck.isAirWeapon(wep.type)) {
					onlyAirWeapon = false;
					break;
				}
			}

			if (Globals.curLevel.locked > Globals.curProgress
					|| Globals.curWeapons.size() <= 0 || onlyAirWeapon) {
				showNoDynamite();
				return;
			}
			loadToxic();
		}
	}

	public void loadToxic() {
		isLoadingToxic = true;
	}

	public void showNoDynamite() {
		// Clears the loading guard so the player can pick another location after this box.
		isLoadingNext = false;
		showBox(
				ResHandler
						.getString(R.string.T_HELP_FIRST_START_DYNAMITE_04),
				"", this, "hideBox");
	}

	public void startHome() {
		if (isLoadingNext)
			return;
		isLoadingNext = true;
		isLoadingHome = true;
	}

	public void startRose() {
		if (isLoadingNext)
			return;
		// Only allowed while curProgress is 5 or less; later a box is shown instead.
		if (Globals.curProgress <= 5) {
			isLoadingNext = true;
			isLoadingRose = true;
		} else {
			showBox(ResHandler.getString(R.string.T_MAP_ROSE_OVER), "", this,
					"hideBox");
		}
	}

	public void startWeapon() {
		if (isLoadingNext)
			return;
		isLoadingNext = true;
		isLoadingWeapon = true;
	}

	public void startRestaurant() {
	}

	public void startBank() {
		if (isLoadingNext)
			return;
		isLoadingNext = true;
		isLoadingBank = true;
	}

	@Override
	public boolean ccKeyDown(KeyEvent key, int keyCode) {
		if (canScrollMap && canTouchKeys) {
			switch (key.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_BUTTON_Z:
				onBackKey();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (!Globals.tutorialMap && cursor != null) {
					int lastEntry = cursor.curMenuEntryID;
					Globals.lastMapScrollEntry = cursor
							.nextDistanceMenuElement(key.getKeyCode());
					// Auto-scroll starts only when the cursor actually moved to another entry.
					if (lastEntry != Globals.lastMapScrollEntry) {
						goToTargetAutoScrollX = true;
						goToTargetAutoScrollY = true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (!nextKeySelector.equals("")) {
					String selector = nextKeySelector;
					// The pending selector is cleared before it runs, so a repeated press cannot
					// fire it twice, and the callback may set a new one.
					nextKeySelector = "";
					runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,
							nextKeyObject, selector));
				} else if (cursor != null) {
					cursor.klickSelected();
				}
				break;
			case KeyEvent.KEYCODE_BUTTON_L1:
				// L1 and R1 act only while the back menu accepts touches; START and SELECT below
				// are not gated.
				if (backMenu != null && backMenu.isTouchEnabled()) {
					pause();
				}
				break;
			case KeyEvent.KEYCODE_BUTTON_R1:
				if (backMenu != null && backMenu.isTouchEnabled()) {
					showInfo();
				}
				break;
			case KeyEvent.KEYCODE_BUTTON_START:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
				showInfo();
				break;
			case KeyEvent.KEYCODE_BUTTON_X:
				quickFishing();
				break;
			}

		} else {
			// While scrolling or keys are blocked, only a pending DPAD_CENTER callback can run.
			switch (key.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (!nextKeySelector.equals("")) {
					String selector = nextKeySelector;
					nextKeySelector = "";
					runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,
							nextKeyObject, selector));
				}
				break;
			}
		}

		// Every key is reported as handled, including ones with no case.
		return true;
	}

	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {

	}

	public void updateBar(float percent) {
		CGGeometry.CGRect rect = CGGeometry.CGRectMake(
				originalInnerRect.origin.x,
				originalInnerRect.origin.y,
				originalInnerRect.size.width * (((19.0f + (81 * (percent) / 100)) / 100.0f - 0.03f)),
				originalInnerRect.size.height);
		progressBar.setTextureRect(rect);

	}

	public void endDay() {
		endDayResults();

		this.menu.setIsTouchEnabled(false);
		this.backMenu.setVisible(false);

		// With canTouchKeys false, ccKeyDown only runs pending DPAD_CENTER callbacks.
		this.canTouchKeys = false;

		Globals.nextLoop = "map_loop";
		Globals.audiobundle.fadeIn = false;
		CCScheduler.sharedScheduler().scheduleSelector("fadeOutAndIn",
				Globals.audiobundle, 0.1f, false);
	}
}
