package com.hg.dynamitefishing.scenes;
import static com.hg.android.cocos2d.CCTypes.ccc3;
import static com.hg.android.cocos2d.CCTypes.ccc4;

import android.content.res.Configuration;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionEase.CCEaseElasticOut;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.ImagesLoader;
import com.hg.dynamitefishing.Level;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.CCMenuItemLabel;
import com.hg.dynamitefishing.extra.Cursor;
import com.drateno.localization.Yodo1MoneyManage;
import com.drateno.localization.Yodo1UnlockMapManage;
import com.drateno.localization.Yodo1WindowFocusListener;
import com.welrivel.ido155.dynamitefishing.R;

public class MapScene extends CCScene implements CCTargetedTouchDelegate, Yodo1WindowFocusListener,
		Yodo1MoneyManage.Yodo1MoneyChangeListener, Yodo1UnlockMapManage.Yodo1UnlockMapListener {

	CCSprite bg;
	float aspectScale;

	CCLayerColor clPause;
	CCMenu pauseMenu;
	CCLayerColor clEnd;
	CCSprite enddaybox;
	CCLabel billResult;
	CCLabelAtlas moneyOld, bill;
	int moneyCounter, billCounter, billTarget;
	boolean showMoneyCounter, startNewDay;
	CCMenu newDayMenu;

	CCSprite hud;

	CCMenu backMenu;
	CCMenu menu;

	Cursor cursor;
	Object nextKeyObject = null;
	String nextKeySelector = "";
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	boolean goToTargetAutoScrollX, goToTargetAutoScrollY;

	private boolean isDealUnlockMap;// processing for buying map...

	private boolean yodo1IsShowPauseMenu;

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
	private boolean mapIsScrolling = true;

	@Override
	public void update(float delta) {
		// Keyboard and navigation changes are tracked only with key control on, a cursor present,
		// no map tutorial and the map not scrolling. Because mapIsScrolling starts true, nothing
		// is tracked until it is cleared.
		if (Config.KEY_CONTROL && cursor != null && !Globals.tutorialMap && !mapIsScrolling) { // cursor
			Configuration config = Main.instance.getResources().getConfiguration();
			int newKeyBoardFlag = config.hardKeyboardHidden;
			int newNavigationFlag = config.navigationHidden;
			// The last flags start at -1, so the first checked frame always counts as a change.
			// They are stored only when a recognised show or hide happens.
			if (newKeyBoardFlag != lastKeyBoardFlag || newNavigationFlag != lastNavigationFlag) {
				if (newKeyBoardFlag != lastKeyBoardFlag && newKeyBoardFlag == Configuration.HARDKEYBOARDHIDDEN_NO
						|| newNavigationFlag != lastNavigationFlag
						&& newNavigationFlag == Configuration.NAVIGATIONHIDDEN_NO) {
					cursor.setVisible(true);
					lastKeyBoardFlag = newKeyBoardFlag;
					lastNavigationFlag = newNavigationFlag;
					// When a hard keyboard or navigation appears, auto-scroll is re-armed so the
					// map brings the cursor's target entry into view.
					goToTargetAutoScrollX = true;
					goToTargetAutoScrollY = true;
				} else if (newKeyBoardFlag != lastKeyBoardFlag && newKeyBoardFlag == Configuration.HARDKEYBOARDHIDDEN_YES
						|| newNavigationFlag != lastNavigationFlag
						&& newNavigationFlag == Configuration.NAVIGATIONHIDDEN_YES) {
					cursor.setVisible(false);
					lastKeyBoardFlag = newKeyBoardFlag;
					lastNavigationFlag = newNavigationFlag;
				}
			}
		}

		//show unlock state for map...
		if (isDealUnlockMap) {
			// The flag is consumed here, so the unlock info refreshes once per set.
			updateMapUnlockInfo();
			isDealUnlockMap = false;
		}

		// Only one loading flag is served per frame, and this else-if order sets the priority.
		// Each flag is cleared before loading so the next frame does not load again.
		if (isLoadingCoast) {

			isLoadingCoast = false;

			Globals.curLevel = new Level(4);
			// The loader is shown before the images load and hidden only after the scene is
			// replaced.
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapCoast();
			CCDirector.sharedDirector().replaceScene(GameScene.scene());
			Main.instance.setIngameLoaderVisibility(false);
		} else if (isLoadingHorror) {

			isLoadingHorror = false;

			Globals.curLevel = new Level(5);
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapHorror();
			CCDirector.sharedDirector().replaceScene(GameScene.scene());
			Main.instance.setIngameLoaderVisibility(false);
		} else if (isLoadingMountain) {

			isLoadingMountain = false;

			Globals.curLevel = new Level(1);
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapMountain();
			CCDirector.sharedDirector().replaceScene(GameScene.scene());
			Main.instance.setIngameLoaderVisibility(false);
		} else if (isLoadingOcean) {

			isLoadingOcean = false;

			Globals.curLevel = new Level(3);
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapOcean();
			CCDirector.sharedDirector().replaceScene(GameScene.scene());
			Main.instance.setIngameLoaderVisibility(false);
		} else if (isLoadingRiver) {

			isLoadingRiver = false;

			Globals.curLevel = new Level(0);
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapRiver();
			CCDirector.sharedDirector().replaceScene(GameScene.scene());
			Main.instance.setIngameLoaderVisibility(false);
		} else if (isLoadingToxic) {

			isLoadingToxic = false;

			Globals.curLevel = new Level(2);
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapToxic();
			CCDirector.sharedDirector().replaceScene(GameScene.scene());
			Main.instance.setIngameLoaderVisibility(false);
		} else if (isLoadingHarbor) {

			isLoadingHarbor = false;
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadingHarbor();
			CCDirector.sharedDirector().replaceScene(HarborScene.scene());
			Main.instance.setIngameLoaderVisibility(false);
		} else if (isLoadingHome) {

			isLoadingHome = false;

			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadHomeImages();
			CCDirector.sharedDirector().replaceScene(HomeScene.scene());
			Main.instance.setIngameLoaderVisibility(false);
		} else if (isLoadingBank) {

			isLoadingBank = false;

			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadBankImages();
			CCDirector.sharedDirector().replaceScene(BankScene.scene());
			Main.instance.setIngameLoaderVisibility(false);
		} else if (isLoadingWeapon) {

			isLoadingWeapon = false;

			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadWeaponshopImages();
			CCDirector.sharedDirector().replaceScene(WeaponScene.scene());
			Main.instance.setIngameLoaderVisibility(false);
		} else if (isLoadingRose) {

			isLoadingRose = false;

			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadRoseImages();
			CCDirector.sharedDirector().replaceScene(RoseScene.scene());
			Main.instance.setIngameLoaderVisibility(false);
		}

		// This reads menu.children() at cursor.curMenuEntryID, so with key control on, the cursor
		// must exist and its index must be in range.
		if (Config.KEY_CONTROL && (goToTargetAutoScrollX || goToTargetAutoScrollY) && !Globals.isIngamePause) {
			CCNode item = (CCNode) menu.children().get(cursor.curMenuEntryID);

			float sx = bg.contentSize().width * aspectScale, sy = bg.contentSize().height * aspectScale;
			float sxh = hud.contentSize().height * 3.f / 4.f; // exclude "bottom" border of the hud element

			float dir;

			if (goToTargetAutoScrollY) {
				if (Globals.getScreenH() - bg.position.y > item.position.y)
					dir = 1.f;
				else
					dir = -1.f;

				// Each frame moves the map 10% of the remaining distance. For example, 200 moves
				// 20, then 18, then 16.2, easing in.
				float dist = CGPointExtension.ccpDistance(CGPointExtension.ccp(0.f, bg.position.y),
						CGPointExtension.ccp(0.f, item.position.y)) * .1f;
				bg.setPosition(bg.position.x, bg.position.y + dist * dir);
			}

			if (goToTargetAutoScrollX) {
				if (bg.position.x > item.position.x)
					dir = 1.f;
				else
					dir = -1.f;

				float dist = CGPointExtension.ccpDistance(CGPointExtension.ccp(bg.position.x, 0.f),
						CGPointExtension.ccp(item.position.x, 0.f)) * .1f;
				bg.setPosition(bg.position.x + dist * dir, bg.position.y);
			}

			float cd = CGPointExtension.ccpDistance(
					CGPointExtension.ccp(0.f, Globals.getScreenH() - bg.position.y),
					CGPointExtension.ccp(0.f, item.position.y));
			// An axis stops once it is within 10 units, scaled by that axis's aspect factor.
			if (cd < 10.f * ResHandler.aspectScaleY) {
				goToTargetAutoScrollY = false;
			}
			cd = CGPointExtension.ccpDistance(CGPointExtension.ccp(bg.position.x, 0.f), CGPointExtension.ccp(item.position.x, 0.f));
			if (cd < 10.f * ResHandler.aspectScaleX) {
				goToTargetAutoScrollX = false;
			}

			// This clamps the centre so the map always covers the screen. With screen width 800
			// and scaled map width 1600, x stays within [0, 800]. Clamping also ends scrolling on
			// that axis.
			if (bg.position.x + sx / 2.f < Globals.getScreenW()) {
				bg.setPosition(Globals.getScreenW() - sx / 2.f, bg.position.y);
				goToTargetAutoScrollX = false;
			} else if (bg.position.x - sx / 2.f > 0.f) {
				bg.setPosition(sx / 2.f, bg.position.y);
				goToTargetAutoScrollX = false;
			}

			// The top limit excludes three quarters of the hud height, so the map edge may sit
			// under the hud.
			if (bg.position.y + sy / 2.f < Globals.getScreenH() - sxh) {
				bg.setPosition(bg.position.x, Globals.getScreenH() - sxh - sy / 2.f);
				goToTargetAutoScrollY = false;
			} else if (bg.position.y - sy / 2.f > 0.f) {
				bg.setPosition(bg.position.x, sy / 2.f);
				goToTargetAutoScrollY = false;
			}

		}

		// The flag is consumed once. Both menus stop taking touches while the end-of-day box fades
		// in, then endDay is called by selector name.
		if (Globals.newDayBeginn) {
			Globals.newDayBeginn = false;
			startNewDay = true;
			menu.setIsTouchEnabled(false);
			backMenu.setIsTouchEnabled(false);
			// This uses tag 555, the same tag pause() gives clPause.
			addChild(clEnd, 100, 555);
			enddaybox.setVisible(true);
			clEnd.addChild(enddaybox, 10);
			clEnd.runAction(CCFadeTo.actionWithDuration(CCFadeTo.class, .3f, 255));
			enddaybox.runAction(CCSequence.actions(
					CCFadeTo.actionWithDuration(CCFadeTo.class, .3f, 255),
					CCCallFunc.actionWithTarget(CCCallFunc.class, this, "endDay"), null));
		}

		if (showMoneyCounter) {
			// The counters count down in steps of 500 above 1000, 50 above 100, and 10 otherwise.
			// For example, 1230 becomes 730, then 230, then 180. A step is never trimmed, so the
			// counters may end past billTarget or below zero.
			if (billCounter > billTarget && moneyCounter > 0) {
				int sub;
				if (billCounter > 1000)
					sub = 500;
				else if (billCounter > 100)
					sub = 50;
				else
					sub = 10;
				billCounter -= sub;
				moneyCounter -= sub;

			} else {
				showMoneyCounter = false;
				CCSprite btnNormal = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("but_ok.png"));
				CCMenuItemImage iBack;
				// Zero money counts as paid. Any negative balance ends the game through
				// startMainMenu.
				if (Globals.curMoney >= 0) {
					billResult.setString(ResHandler.getString(R.string.T_GAME_BILL_PAID));
					billResult.setColor(new ccColor3B(40, 80, 58));
					iBack = CCMenuItemImage.itemFromNormalSprite(btnNormal, btnNormal, this, "afterEndDay");
					Globals.startNewDay();

					Globals.audiobundle.playSound(R.raw.voc_redneckjoe_oh_yeah);

					// new day achievement
					if (Globals.achConfig.update(9, 1))
						showAchievement(9);
					// The key-control action mirrors the OK button's selector.
					nextKeyObject = this;
					nextKeySelector = "afterEndDay";
					CCSprite redcheer = CCSprite.spriteWithSpriteFrameName("gamegood_red.png");
					redcheer.setAnchorPoint(1.f, 0.f);
					redcheer.setPosition(enddaybox.contentSize().width * .975f, -redcheer.contentSize()
							.height * .1f);
					redcheer.setScale(1.1f);
					enddaybox.addChild(redcheer, 10);

					Main.getInstance()
							.trackEvent("CAT_APPLICATION", "ACTION_PLAYED_DAYS", "managedDays", 1);

				} else {
					billResult.setString(ResHandler.getString(R.string.T_GAME_BILL_NOT_PAID));
					billResult.setColor(new ccColor3B(207, 64, 70));
					iBack = CCMenuItemImage.itemFromNormalSprite(btnNormal, btnNormal, this, "startMainMenu");
					Globals.loadAll = true;

					nextKeyObject = this;
					nextKeySelector = "startMainMenu";

					CCSprite redcry = CCSprite.spriteWithSpriteFrameName("gameover_red.png");
					redcry.setAnchorPoint(1.f, 0.f);
					redcry.setPosition(enddaybox.contentSize().width * .975f, -redcry.contentSize()
							.height * .1f);
					redcry.setScale(1.1f);
					enddaybox.addChild(redcry, 10);

					Globals.audiobundle.playSound(R.raw.voc_redneckjoe_crying);

					Main.getInstance()
							.trackEvent("CAT_APPLICATION", "ACTION_PLAYED_DAYS", "failedDays", 1);
				}

				// keep the first four long-time entries and sum them for the long-time achievement
				for (int i = Globals.achLongtimeList.size() - 1; i > 3; --i)
					Globals.achLongtimeList.remove(i);
				int ltAchProgress = 0;
				for (int b : Globals.achLongtimeList)
					ltAchProgress += b;

				if (Globals.achConfig.update(25, ltAchProgress))
					showAchievement(25);

				billResult.setOpacity(255);
				iBack.setAnchorPoint(1.f, 0.f);
				iBack.setPosition(Globals.getScreenW(), 0.f);

				if (Config.KEY_CONTROL) { // controller button hint
					CCSprite checker = CCSprite.spriteWithSpriteFrameName("psx_x.png");
					checker.setAnchorPoint(1.f, 0.f);
					checker.setScale(0.5f);
					checker.setPosition(iBack.contentSize().width * .3f, 0.f);
					iBack.addChild(checker, 1);
				}
				newDayMenu.initWithItems(iBack, null);
				newDayMenu.setAnchorPoint(0.f, 0.f);
				newDayMenu.setPosition(0.f, 0.f);

				clEnd.addChild(newDayMenu, 30);
			}
			// The labels show the running counters each frame until counting ends.
			moneyOld.setString(moneyCounter + ";");
			bill.setString(billCounter + ";");
		}
	}

	/**
	 * @category Actions
	 */
	public void pause() {

		nextKeySelector = "";
		// Scheduling and actions are paused only four levels deep. resume() walks the same depth,
		// so deeper nodes are left untouched by both.
		for (CCNode y : this.children()) {
			y.pauseSchedulerAndActions();
			for (CCNode y2 : y.children()) {
				y2.pauseSchedulerAndActions();
				for (CCNode y3 : y2.children()) {
					y3.pauseSchedulerAndActions();
					for (CCNode y4 : y3.children()) {
						y4.pauseSchedulerAndActions();
					}
				}
			}
		}

		Globals.isIngamePause = true;
		menu.setIsTouchEnabled(false);
		backMenu.setIsTouchEnabled(false);
		// The overlay fades from alpha 0 to 200 over one second, sitting at z 99 with the pause
		// menu above it at 100.
		clPause = CCLayerColor.layerWithColor(CCLayerColor.class, ccc4(90, 90, 90, 0));
		clPause.runAction(CCSequence.actions(CCFadeTo.actionWithDuration(CCFadeTo.class, 1.f, 200), null));
		addChild(clPause, 99, 555);

		pauseMenu = new CCMenu();
		// menu item creation code (text)
		yodo1IsShowPauseMenu = true;
		ccColor3B color = ccc3(255, 255, 255);
		ccColor3B colorOutline = ccc3(0, 0, 0);

		CCLabel resumeLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_INGAME_MENU_RESUME),
				Globals.fontTypeHeader, 24, true, colorOutline);
		resumeLabel.setColor(color);
		CCMenuItemLabel btnResume = CCMenuItemLabel.itemWithLabel(resumeLabel, this, "resume");
		CCLabel backMenuLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_INGAME_MENU_MAIN),
				Globals.fontTypeHeader, 24, true, colorOutline);
		backMenuLabel.setColor(color);
		CCMenuItemLabel btnBackMenu = CCMenuItemLabel.itemWithLabel(backMenuLabel, this, "yodo1StartMainMenu");
		CCLabel nextDayLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_INGAME_MENU_END_DAY),
				Globals.fontTypeHeader, 24, true, colorOutline);
		nextDayLabel.setColor(color);
		CCMenuItemLabel btnEndDay = CCMenuItemLabel.itemWithLabel(nextDayLabel, this, "beginnNewDay");

		// Ending the day is greyed out and disabled when Globals.canEndDay() is false or during
		// the map tutorial.
		if (!Globals.canEndDay() || Globals.tutorialMap) {
			nextDayLabel.setColor(ccc3(0, 0, 0));
			btnEndDay.setIsEnabled(false);
		}

		pauseMenu = CCMenu.menuWithItems(btnResume, btnBackMenu, btnEndDay, null);
		pauseMenu.alignItemsVertically();
		pauseMenu.setPosition(Globals.getScreenW2(), Globals.getScreenH2());

		if (Config.KEY_CONTROL) {
			// The cursor is rebuilt on the scene itself and bound to the pause menu, so it
			// navigates the pause items instead of the map entries.
			cursor.removeFromParentAndCleanup(true);
			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			cursor.setOffset(btnResume.contentSize().width / 3.f, 0.f);
			cursor.setMenu(pauseMenu);
			addChild(cursor, 101);
		}

		CGSize s = CCDirector.sharedDirector().winSize();

		int i = 0;
		CGPoint dstPoint = new CGPoint();
		for (CCNode it : pauseMenu.children()) {
			dstPoint.set(it.position);
			// Items start alternately left and right of their slot by a quarter screen width plus
			// 50. On an 800-wide window the gap is 250: item 0 starts at -250 and item 1 at +250.
			// Moving by dstPoint.x - gap lands an item back on its slot only while dstPoint.x is
			// 0.
			int gap = (int) (s.width / 4.f + 50);
			if (i % 2 == 0)
				gap = -gap;
			it.setPosition(dstPoint.x + gap, dstPoint.y);
			it.runAction(CCEaseElasticOut.actionWithAction(
					CCEaseElasticOut.class,
					CCMoveBy.actionWithDuration(CCMoveBy.class, 2.f, CGPointExtension.ccp(dstPoint.x - gap, 0)),
					.35f));

			// The cursor is placed at the selected item's final spot, not its animated start.
			if (Config.KEY_CONTROL && it == pauseMenu.children().get(cursor.curMenuEntryID)) {
				cursor.setPosition(CGPointExtension.ccpAdd(
						CGPointExtension.ccp(dstPoint.x - gap, 0),
						CGPointExtension.ccpAdd(
								CGPointExtension.ccpAdd(pauseMenu.position, it.position),
								CGPointExtension.ccp(it.contentSize().width / 4.f + cursor.offsetX,
										cursor.offsetY))));
			}
			++i;
		}
		addChild(pauseMenu, 100);
	}

	/**
	 * @category Actions
	 */
	public void resume() {
		resume(true);
	}

	/**
	 * Passing false resumes everything except audio.
	 */
	public void resume(boolean playMusic) {

		if (playMusic)
			Globals.audiobundle.resume();

		if (Config.KEY_CONTROL) {
			cursor.removeFromParentAndCleanup(true);
			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			// The cursor is rebuilt on bg, bound to the map menu and reselects the last map entry.
			cursor.setMenu(menu);
			cursor.selectMenuElement(Globals.lastMapScrollEntry);
			bg.addChild(cursor, 101);
		}

		for (CCNode y2 : this.children()) {
			y2.resumeSchedulerAndActions();
			for (CCNode y3 : y2.children()) {
				y3.resumeSchedulerAndActions();
				for (CCNode y4 : y3.children()) {
					y4.resumeSchedulerAndActions();
					for (CCNode y5 : y4.children()) {
						y5.resumeSchedulerAndActions();
					}
				}
			}
		}
		Globals.isIngamePause = false;
		menu.setIsTouchEnabled(true);
		backMenu.setIsTouchEnabled(true);
		removeChild(clPause, true);
		removeChild(pauseMenu, true);
		yodo1IsShowPauseMenu = false;
	}

	/**
	 * This removes the pause overlay and restores the map cursor but resumes no nodes or audio. It
	 * also leaves Globals.isIngamePause set and menu touches disabled.
	 */
	public void yodo1ResumeRemoveMenu() {
		if (Config.KEY_CONTROL) {
			cursor.removeFromParentAndCleanup(true);
			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			cursor.setMenu(menu);
			cursor.selectMenuElement(Globals.lastMapScrollEntry);
			bg.addChild(cursor, 101);
		}
		removeChild(clPause, true);
		removeChild(pauseMenu, true);
		yodo1IsShowPauseMenu = false;
	}

}
