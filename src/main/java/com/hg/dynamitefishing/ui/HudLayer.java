/*
 * Builds and drives the in-game weapon HUD: a clock with animated hands, a "card hand" button
 * showing the last used weapon, an optional bomb icon with a count label, and, under key control,
 * a cursor and button hints. Tapping the card hand makes showWeapons rebuild one card per weapon
 * with ammo and fan them out; picking a card goes through selectWeapons to fadeOutWeapons, which
 * slides the cards away and puts a copy of the picked card on the card hand via updateCardhand.
 * The fan state lives in curShowed, cardHandFan, lastUsedCard and the current list. update runs
 * every frame to refresh the bomb count and to show or hide the cursor as the keyboard or
 * navigation state changes.
 */
package com.hg.dynamitefishing.ui;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.actors.Redneck;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.Cursor;
import com.hg.dynamitefishing.scenes.GameScene;
import com.hg.dynamitefishing.weapons.Weapon;

import java.util.ArrayList;

public class HudLayer extends CCLayer implements CCTouchDelegateProtocol.CCTargetedTouchDelegate
{

		

	public CCMenuItemImage cardhand;
	private CCMenuItemImage iHydrogenBomb;
	
	/**
	 * Cards currently in the menu, in fan order; showWeapons clears and refills it on each
	 * opening.
	 */
	public ArrayList<CCMenuItemImage> current = new ArrayList<CCMenuItemImage>();
	public CCMenuItemImage clock;	
	public CCMenu menu;
	public Cursor cursor;
	public CCSprite startButton;
	public CCSprite triangleButton;
	
	CCSprite card1;
	CCSprite card2;
	CCSprite wh1;
	CCSprite wh2;
	CCMenu shopMenu;
	/**
	 * Starting at -1 makes the first frame's comparison in update differ from any real
	 * configuration value.
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	
	public CCMenuItemImage lastUsedCard;
	public boolean curShowed = false;
	public boolean cardHandFan = false;

	public CCLabel countH;
	public static int Text_H ;
	/**
	 * Set by reorderCards so that the fade-out callback opens the fan again.
	 */
	public boolean reorderCards = false;
	public boolean loadBankScene = false;
	public boolean isLoadingBank = false;
	boolean isLoadingNext;
	
	public void setGameScene(GameScene gameScene) {
		this.mGameScene = gameScene;
		
	}

	private GameScene mGameScene;
	private boolean isTestBaiduIdo = false;

	/**
	 * New cards start centred just below the screen (scaled y of -50); showWeapons then animates
	 * them into place.
	 */
	public CCMenuItemImage addWeapon(Weapon w) {
		CCMenuItemImage tmp = createCard(w);
		tmp.setPosition(Globals.getScreenW2(), ResHandler.getScaledValue(-50));
		current.add(tmp);
		menu.addChild(tmp);
		return tmp;		
	}
	
	/**
	 * Background alternates by the parity of current.size() at call time, so the first card uses
	 * card1, the second card2, and so on. The count label shows the shared bomb stock for storage
	 * bombs and otherwise the weapon's entry in Globals.curWeapons, or 0 if it has none.
	 */
	public CCMenuItemImage createCard(Weapon w) {
		CCMenuItemImage tmp = CCMenuItemImage.itemFromNormalSprite(
				(current.size()%2==0 ? card1 : card2),
				(current.size()%2==0 ? card1 : card2),
				this,
				"selectWeapons");
		// weapon icon in the middle of the card
		CCSprite t = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(w.iconName+".png"));
		t.setPosition(tmp.contentSize().width/2, tmp.contentSize().height/2);
		t.setAnchorPoint(0.5f, 0.5f);
		
		tmp.addChild(t);
		tmp.weapon = w;
		
		int curAmmo = 0;
		if(Globals.isStorageBomb(w))
		{
			Weapon wpn = Globals.getBombWeapon();
			if (wpn != null)
				curAmmo = wpn.num;
		}else{
			if (Globals.curWeapons.get(w) != null) {
				curAmmo = Globals.curWeapons.get(w);
			}
		}
		CCLabel cardCount = CCLabel.labelWithString(""+curAmmo, Globals.fontTypeNumbers, 15);
		cardCount.setColor(CCTypes.ccc3(0, 0, 0));
		cardCount.setAnchorPoint(0.5f, 0f);
		cardCount.setPosition(tmp.contentSize().width/2, 4*ResHandler.aspectScaleY);
		
		tmp.addChild(cardCount);
		
		return tmp;
	}
	


	@Override
	public void init() {
		super.init();
		CCSprite c1 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("clock.png"));
		// Tapping the clock calls onBackKey on the game scene, not on this layer.
		clock = CCMenuItemImage.itemFromNormalSprite(c1, c1, Globals.gameScene, "onBackKey");
		clock.setAnchorPoint(0f, 0f);
		clock.setPosition(0, 0);
		clock.setScale(0.8f);
		Text_H = Globals.getBombWeaponNum();
		if(Globals.isStorageBomb() == true){
			CCSprite h2 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("N-bomb.png"));
			iHydrogenBomb = CCMenuItemImage.itemFromNormalSprite(h2, h2, this, "clickBombIcon");
			iHydrogenBomb.setAnchorPoint(0f, 0f);
			// Bomb icon and its label use fixed pixel offsets from the top-right corner. If no
			// bomb weapon is stored, a type 15 weapon named h_bomb is made so the icon still
			// carries a weapon.
			iHydrogenBomb.setPosition(Globals.getScreenW()-41 , Globals.getScreenH()-45);
			Weapon w = Globals.getBombWeapon();
			if(w == null){
				w = new Weapon(15);
				w.name = "h_bomb";
			}
			iHydrogenBomb.weapon = w;
				countH =  CCLabel.labelWithString("x"+Text_H, Globals.fontTypeNumbers,15);
				countH.setColor(CCTypes.ccc3(0, 0, 0));
				countH.setAnchorPoint(0.5f, 0f);
				countH.setPosition(Globals.getScreenW()-41+20, Globals.getScreenH()-45-18);
			addChild(countH);
		}
		
		//separate Clock minutes and hours
		float curHours = Globals.curTime;
		if(curHours > 12){
			curHours -= 12;
		}
		// minutes
		wh1 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("watchhand_00.png"));
		wh1.setAnchorPoint(0.5f, 0f);
		wh1.setPosition(clock.contentSize().width/2, clock.contentSize().height/2);
		// Minute hand angle is the elapsed fraction of the game hour, e.g. hourTimer at half of
		// HOUR_TIME gives 180 degrees; it then turns a full circle every HOUR_TIME seconds.
		wh1.setRotation(Globals.hourTimer/Config.HOUR_TIME * 360f);
		wh1.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, Config.HOUR_TIME, 360f)));
		clock.addChild(wh1, 10);
		// hours
		wh2 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("watchhand_01.png"));
		wh2.setAnchorPoint(0.5f, 0f);
		wh2.setPosition(clock.contentSize().width/2, clock.contentSize().height/2);
		// Hour hand angle: curTime 15 folds to 3, plus a half hour gives 3.5/12*360 = 105 degrees.
		// It then turns one circle every 300 seconds, whatever HOUR_TIME is.
		wh2.setRotation((Globals.hourTimer/Config.HOUR_TIME + curHours)/12 * 360f);
		wh2.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCRotateBy.actionWithDuration(CCActionInterval.CCRotateBy.class, 300f, 360f)));
		clock.addChild(wh2, 10);
		
		curShowed = false;
		lastUsedCard = null;
		
		card1 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("hud_card_01.png"));
		card2 =	CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("hud_card_02.png"));
		// The first card hand stacks card2 over card1; updateCardhand later replaces this item
		// with one holding a real weapon card.
		cardhand = CCMenuItemImage.itemFromNormalSprite(card1, card1, this, "showWeapons");
		
		card2.setAnchorPoint(0.5f, 0f);
		cardhand.addChild(card2, 1);
		
		cardhand.setAnchorPoint(0.5f, 0f);
		cardhand.setPosition(CGGeometry.CGPointMake(Globals.screen.width-ResHandler.getScaledValue(20), ResHandler.getScaledValue(10)));
		
		menu = CCMenu.menuWithItems(new CCMenuItem[]{ clock , cardhand, iHydrogenBomb, null });
		menu.setPosition(CGGeometry.CGPointZero);
		menu.setIsTouchEnabled(true);

		addChild(menu);
		int ind = 0;
		Globals.sortCurrentWeapons();
		// Unlike showWeapons, this first build adds every weapon, even ones with zero ammo, and
		// makes the first one lastUsedCard.
		for(Weapon w : Globals.curWeapons.keySet()) {
			if (ind == 0 && lastUsedCard == null) {
				lastUsedCard = addWeapon(w);
			} else
				addWeapon(w);
			ind ++;
		}
		if (this != null)
			schedule("update");
		
		if (Config.KEY_CONTROL) {

			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");

			cursor.setMenu(menu);
			cursor.selectMenuElement(2);
			addChild(cursor, 101);
			
			startButton = CCSprite.spriteWithSpriteFrameName("psx_start.png");
			startButton.setAnchorPoint(0f, 0f);
			startButton.setScale(0.6f);
			startButton.setPosition(30 * ResHandler.aspectScaleX, 5 * ResHandler.aspectScaleY);
			
			addChild(startButton, 100);
			
			triangleButton = CCSprite.spriteWithSpriteFrameName("psx_triangle.png");
			triangleButton.setAnchorPoint(1f, 0f);
			triangleButton.setScale(0.5f);
			triangleButton.setPosition(Globals.screen.width - cardhand.contentSize().width * 0.8f, 5 * ResHandler.aspectScaleY);
			
			addChild(triangleButton, 100);
		}
		

	}
	
	public void pauseClock() {
		wh1.pauseSchedulerAndActions();
		wh2.pauseSchedulerAndActions();
	}
	
	public void resumeClock() {
		wh1.resumeSchedulerAndActions();
		wh2.resumeSchedulerAndActions();
	}
	
	@Override
	public void update(float delta) {
		updateNuclear();
		if (Config.KEY_CONTROL) {
			if (cursor != null) {
				int curKeyBoardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
				int curNavigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;
				// Android's hardKeyboardHidden and navigationHidden use 1 for "not hidden" and 2
				// for "hidden". The cursor reappears only when the fan is open and a keyboard or
				// navigation device becomes available, and it hides when one becomes hidden. The
				// last-seen flags change only when one of those two branches runs.
				if (curKeyBoardFlag != lastKeyBoardFlag || curNavigationFlag != lastNavigationFlag) {
					if ((curKeyBoardFlag != lastKeyBoardFlag && curKeyBoardFlag == 1)
							|| (curNavigationFlag != lastNavigationFlag && curNavigationFlag == 1)) {
						
						if (curShowed)
							cursor.setVisible(true);

						lastKeyBoardFlag = curKeyBoardFlag;
						lastNavigationFlag = curNavigationFlag;
					} else if ((curKeyBoardFlag != lastKeyBoardFlag && curKeyBoardFlag == 2)
							|| (curNavigationFlag != lastNavigationFlag && curNavigationFlag == 2)) {
						
						cursor.setVisible(false);

						lastKeyBoardFlag = curKeyBoardFlag;
						lastNavigationFlag = curNavigationFlag;
					}
				}		
			}
		}
	}
	
	/**
	 * Card tap callback: switches the first boat's redneck to the card's weapon, remembers
	 * air-shoot weapons as lastWeapon, then folds the fan with this card on the card hand.
	 */
	public void selectWeapons(Object obj) {

		Globals.boats.get(0).red.curWeapon.deselect();
		Globals.boats.get(0).red.setCurWeapon(((CCMenuItemImage)obj).weapon.type);
		
		if (Redneck.isAirShootWeapon(((CCMenuItemImage)obj).weapon.type)) {
			Globals.boats.get(0).red.lastWeapon = ((CCMenuItemImage)obj).weapon;
		}

		Weapon.startRedneckIdleAnimation(((CCMenuItemImage)obj).weapon.type);
		
		fadeOutWeapons((CCMenuItemImage)obj);
	}
	/**
	 * With bombs in stock it selects the bomb; otherwise it posts message 14 to the main handler.
	 */
	public void clickBombIcon(Object obj) {
		if (!isTestBaiduIdo) {
			int countNum = Globals.getBombWeaponNum();
			if (countNum > 0) {
				selectWeaponsNEMO(obj);
			} else {
				IsBuyHydrogenBomb();
			}
		}
	}

	/**
	 * Uses weapon type 15, the same type as the fallback bomb weapon built in init.
	 */
	public void selectWeaponsNEMO(Object obj) {

		Globals.boats.get(0).red.curWeapon.deselect();
		Globals.boats.get(0).red.setCurWeapon(15);

		Weapon.startRedneckIdleAnimation(15);
		
		fadeOutWeapons((CCMenuItemImage)obj);
	}
	
	public void IsBuyHydrogenBomb(){
		Main.instance.handler.sendEmptyMessage(14);
	}
		
	/**
	 * Works as a toggle. When closed it rebuilds the cards and fans them out; when open it folds
	 * them back onto lastUsedCard. It does nothing visible when the layer or card hand is hidden
	 * or there are no weapons, but it resets curShowed.
	 */
	public void showWeapons() {
		if (visible() && cardhand.visible()) {
			if (!Globals.curWeapons.isEmpty()) {
				if (!curShowed) {
					
					if (Config.KEY_CONTROL) {
						cursor.selectMenuElement(1);
						cursor.setVisible(true);
					}
					
					// 表示処理.
					int i = 0;
					// Walks backwards so that removing from current doesn't skip entries.
					for (i=current.size()-1; i>=0; i--) {
						CCMenuItemImage c = current.get(i);
						c.unscheduleAllSelectors();
						current.remove(c);
						menu.removeChild(c, true);
						c.removeAllChildrenWithCleanup(true);
					}
					
					// The menu is emptied and rebuilt as clock, bomb icon if any, then the new
					// cards; updateCardhand adds the card hand last.
					menu.removeAllChildrenWithCleanup(false);			
					menu.addChild(clock);
					if(iHydrogenBomb != null){
						menu.addChild(iHydrogenBomb);
					}
					current.clear();
					Globals.sortCurrentWeapons();
					int ind = 0;
					Weapon c;
					for(Weapon w : Globals.curWeapons.keySet()) {
						c = w;
						// Only weapons with ammo left get a card when the fan opens.
						if (Globals.curWeapons.get(c) > 0) {
							if (ind == 0 && lastUsedCard == null) {
								lastUsedCard = addWeapon(w);
							} else
								addWeapon(w);
							ind++;
						}
					}
					
					updateCardhand(lastUsedCard);
					
					// fan the cards out
					float startX = 45 + 10*Math.max(4-current.size(), 0);
					float startAngle = (current.size()/2f-0.5f)*5;
					float x = (current.size()/2f-0.5f)*startX;									
					float offsetY = -20;
					
					float y = (current.size()/2f-0.5f)*offsetY;
					
					for (CCMenuItemImage c2 : current) {
						c2.stopAllActions();
						
						c2.runAction(CCActionEase.CCEaseBackOut.actionWithAction(CCActionEase.CCEaseBackOut.class,
								CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.5f, CGGeometry.CGPointMake(Globals.getScreenW2()+ResHandler.getScaledValue(x), Globals.getScreenH()*3f/4f-ResHandler.getScaledValue(Math.abs(y)))) ));
																
						c2.runAction(CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
								CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.5f, startAngle)));
						
						c2.setOpacity(255);

						if (Config.KEY_CONTROL) {
							// Moves the cursor onto the card it currently selects, a quarter card
							// width to the right plus the cursor's own offsets.
							if (c2 == cursor.getMenu().children().get(cursor.curMenuEntryID)) {
								cursor.setPosition(CGPointExtension.ccpAdd(CGPointExtension.ccp(Globals.getScreenW2()+ResHandler.getScaledValue(x),
														Globals.getScreenH()*3f/4f-ResHandler.getScaledValue(Math.abs(y))),
														CGPointExtension.ccp(((CCNode) menu.children().get(cursor.curMenuEntryID)).contentSize().width/4 + cursor.offsetX, cursor.offsetY)
														));
							}
						}
						
						
						startAngle-=5f;
						x -= startX;
						y -= offsetY;
					}
					
					curShowed = true;
					cardHandFan = true;
					// In tutorial step 4, once tutSolved2 is set, opening the fan hides both
					// tutorial arrows.
					if (Globals.tutorialLevel) {
						if (Globals.gameScene.tutState == 4) {
							if (Globals.gameScene.tutSolved2) {
								Globals.gameScene.tutorialArrow.setVisible(false);
								Globals.gameScene.tutorialArrow2.setVisible(false);
							}
						}
					}
				} else {
					fadeOutWeapons(lastUsedCard);
				}
			} else {
				curShowed = false;
			}

		} else {
			curShowed = false;
		}
	}
	
	/**
	 * Every card slides back below the screen and rotates to the same angle. Each card's sequence
	 * calls fadeOutWeaponsFinished on arrival, so that callback runs once per card.
	 */
	public void fadeOutWeapons(CCMenuItemImage obj) {
				
		if (Config.KEY_CONTROL)
			cursor.setVisible(false);

		if (Globals.tutorialLevel) {
			if (Globals.gameScene.tutState == 4) {
				if (Globals.gameScene.tutSolved2) {
					// Step 4 of the tutorial counts as solved only if the fan was opened after
					// tutSolved2 was set.
					if (cardHandFan)
						Globals.gameScene.tutSolved1 = true;
				}
			}
		}
				
		updateCardhand(obj);
		float startAngle = (current.size()/2f-0.5f)*5;
		for (CCMenuItemImage c2 : current) {
			c2.stopAllActions();
			
			c2.runAction( CCActionInterval.CCSequence.actions(new CCAction.CCFiniteTimeAction[]{
					CCActionEase.CCEaseBackOut.actionWithAction(CCActionEase.CCEaseBackOut.class,
							CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.5f, CGGeometry.CGPointMake(Globals.getScreenW2(), ResHandler.getScaledValue(-50)))),
							CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "fadeOutWeaponsFinished")}));
			
			c2.runAction(CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
					CCActionInterval.CCRotateTo.actionWithDuration(CCActionInterval.CCRotateTo.class, 0.5f, startAngle)));
			c2.setOpacity(255);

		}
		curShowed = false;
	}

	public void fadeOutWeaponsFinished() {
		// The flag is cleared on the first card's callback, so the per-card callbacks reopen the
		// fan only once.
		if (reorderCards) {
			reorderCards = false;
			showWeapons();
		}
	}
	
	/**
	 * Only while the fan is open: showWeapons first folds it, then fadeOutWeaponsFinished opens it
	 * again with fresh ammo counts.
	 */
	public void reorderCards() {
		if (curShowed) {
			reorderCards = true;
			showWeapons();
		}
	}
	
	/**
	 * Replaces the card hand instead of updating it: the old item leaves the menu, and a new item
	 * gets a fresh copy of c's card. Both lastUsedCard and the card hand then point at c's weapon.
	 * The new item is anchored at its bottom-right corner, 5 scaled units from the screen edge.
	 */
	public void updateCardhand(CCMenuItemImage c) {
		
		menu.removeChild(cardhand, true);
		lastUsedCard = c;
		CCMenuItemImage tmp = createCard(c.weapon);
		
		cardhand.removeAllChildrenWithCleanup(true);
		
		cardhand = CCMenuItemImage.itemFromNormalSprite(card1, card1, this, "showWeapons");
		
		tmp.setAnchorPoint(0f, 0f);
		tmp.setPosition(0, 0);
		cardhand.addChild(tmp, 1);
		
		cardhand.setAnchorPoint(1f, 0f);
		cardhand.setPosition(CGGeometry.CGPointMake(Globals.screen.width-ResHandler.getScaledValue(5), ResHandler.getScaledValue(5)));
		menu.addChild(cardhand);
	}
	
	public void updateCardhand() {
		updateCardhand(lastUsedCard);
	}
	
	// Type of the current weapon if it still has ammo, else the first weapon with ammo, else -1
	public int nextWeapon() {
		
		// Swaps in the map's own key with the same type, so containsKey and get see the instance
		// stored in Globals.curWeapons.
		Weapon current = Globals.boats.get(0).red.curWeapon;
		for (Weapon w : Globals.curWeapons.keySet()) {
			if (w.type == current.type)
				current = w;
		}
		if(!Globals.isStorageBomb(current)) {
			
			if (Globals.curWeapons.containsKey(current) && Globals.curWeapons.get(current) > 0) {
				return current.getType();
			}
		} else if (Globals.getBombWeaponNum() > 0) {
			Weapon wpn = Globals.getBombWeapon();
			return wpn.type;
		}

		for (Weapon w : Globals.curWeapons.keySet()) {
			if (Globals.curWeapons.get(w) > 0) {
				return w.type;
			}
		}
		return -1;
	}
	// index ==　武器のタイプの番号
	public void updateCardhand(int index) {

		// 武器タイプ配列からカードの情報出す。
		for (CCMenuItemImage c : Globals.gameScene.hudLayer.current) {

			if (c.weapon.type == index) {
				Globals.gameScene.hudLayer.updateCardhand(c);
				break;
			}
		}
	}
		

	@Override
	public void cleanup() {
		unscheduleUpdate();
		unscheduleAllSelectors();
		super.cleanup();
	}

	public void startBank() {

		// Only the first call sets the loading flags; nothing here clears isLoadingNext again.
		if (!isLoadingNext) {
			isLoadingNext = true;
			isLoadingBank = true;
		}
	}

	public void UseHydrogenBomb(){
	}
	
	/**
	 * Runs every frame from update so the bomb count label follows the current stock.
	 */
	public void updateNuclear(){
		if(Globals.isStorageBomb())
		{
			if(countH != null)
				countH.setString("x"+Globals.getBombWeaponNum());
		}
	}
	
	/**
	 * Disables as well as hides the icon, so taps on its area stop reaching clickBombIcon.
	 */
	public void hideHydrogenBomb(){
		if(iHydrogenBomb != null){
			iHydrogenBomb.setIsEnabled(false);
			iHydrogenBomb.setVisible(false);
		}
	}

}
