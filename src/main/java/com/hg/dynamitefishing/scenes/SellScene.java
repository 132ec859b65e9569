/*
 * Shows the end-of-trip sales screen: it tallies the boat's cargo and bonuses into a money table,
 * pays the total out, updates missions and achievements, and then returns to the map. `init`
 * builds the scene and counts the cargo by fish kind. `makeScoreTable` then lays out the rows,
 * adds `sum` to `Globals.curMoney` and hides every row. A truck animation ends by calling `tilt`,
 * which fades the table in and brings the textbox on screen. Leaving is deferred: `onBackKey` only
 * sets a flag, and `update` later swaps to `MapScene` after loading the map images.
 */
package com.hg.dynamitefishing.scenes;

import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpAdd;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpSub;

import android.graphics.Paint.Align;
import android.util.Log;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction.CCFiniteTimeAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineOut;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionInterval.CCSpawn;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.ImagesLoader;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.Mission;
import com.hg.dynamitefishing.MissionConfig;
import com.hg.dynamitefishing.actors.Collectable;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.FishConfig;
import com.hg.dynamitefishing.actors.TreasureConfig;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.ui.NodeGroup;
import com.hg.dynamitefishing.weapons.Weapon;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Acts as its own layer and as a targeted touch delegate so that drags and D-pad keys can scroll
 * the tall result table.
 */
public class SellScene extends CCScene implements CCTargetedTouchDelegate {
	
	/**
	 * Holds one representative Fish per kind, mapped to how many of that kind the cargo held; it
	 * is filled in `init` before `makeScoreTable` reads it.
	 */
	Hashtable<Fish,Integer> fishes;
	/**
	 * Holds the money total of every row in the table; it is reset and rebuilt in `makeScoreTable`
	 * before being paid into `Globals.curMoney`.
	 */
	int sum;
	ArrayList<NodeGroup> table;
	/**
	 * Sets the row unit that `init` uses to derive `borderTop` (four rows below the screen top)
	 * and `borderBottom` (one and a half rows).
	 */
	public static float entryHeight = 32.0f;
	
	CCMenu menu;
	
	CCSprite bg, truck;
	
	/**
	 * `textboxHeight` first holds the laid-out content height used for vertical scaling, and is
	 * then overwritten with the textbox's own height. That second value serves as the upper scroll
	 * clamp in the key and touch handlers.
	 */
	float borderTop, borderBottom, textboxHeight, animTiltDelay, animIdleDelay;
	CCAnimation animTilt, animIdle;
	CCFiniteTimeAction actionTilt;
	CCRepeatForever actionIdle;
	CCSprite textbox, textboxList;
	CCLabel onlineWaiting, onlineWaitingShadow;
	
	float timer;
	
	/**
	 * Set by `onBackKey` and consumed once by `update`, so the scene switch happens in the update
	 * loop rather than inside the menu or key callback.
	 */
	boolean loadMapGraphics = false;
	
	/**
	 * Returns the scene already initialised; `init` must run before the director shows it.
	 */
	public static CCScene scene() {
		CCScene scene = new SellScene();
		SellScene layer = (SellScene) scene;
		
		layer.init();

		return scene;
	}

	/**
	 * Order matters here: the textbox must exist before `makeScoreTable`, which parents its rows
	 * to it. The truck's move action then ends by calling `tilt`, which needs `textboxList` to be
	 * built.
	 */
	@Override
	public void init() {
		if (Main.getInstance().hasSponsorPay()) {
			Main.getInstance().checkSponsorPay();
		}
		super.init();
		Main.getInstance().trackPageView("game/sell", false);
		
		// Cleared on entry so that a map switch only starts after a new back request.
		loadMapGraphics = false;
		Globals.audiobundle.clearAllSounds();
		
		// Runs collection twice around finalization to free memory from the previous scene before
		// the evaluation graphics are loaded.
		try {
			System.gc();
			Runtime.getRuntime().runFinalization();
			System.gc();
		} catch( Exception e ) {
			Log.e("error","Error running gc: "+e);
		}
		
		// For each daily shop weapon whose rarity is zero, writes that rarity back and resets its
		// daily stock from `w.stock`.
		for (Weapon w : Globals.dailyWeaponsShopRarity.keySet()) {
			if (w.rarity == 0.0f) {
				Globals.dailyWeaponsShopRarity.put(w, w.rarity);
				Globals.dailyWeaponsShop.put(w, (int)w.stock);
			}
		}
		
		// Starts at the bottom edge, top-anchored and scaled to 0.3. `tilt` later grows it to full
		// size and moves its top to the screen top.
		textbox = CCSprite.spriteWithFile("images/ui/questlog.png");
		textbox.setAnchorPoint(0.5f, 1.0f);
		textbox.setPosition(Globals.getScreenW2(), 0f);
		textbox.setScale(0.3f);
		this.addChild(textbox,20);

				
		borderTop = Globals.getScreenH() - entryHeight * 4.0f;
		borderBottom = entryHeight * 1.5f;
		
		// add background
		bg = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("evaluation_bg.png"));
		bg.setAnchorPoint(0f, 0f);
		bg.setPosition(0f , 0f);
		bg.setScaleX(ResHandler.aspectScaleX);
		bg.setScaleY(ResHandler.aspectScaleY);
		addChild(bg,1);
		
		// add menu
		menu = new CCMenu();

		CCSprite back = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_ok.png"));

		// Calls `onBackKey` by name when tapped, so that method must stay public and keep that
		// name.
		CCMenuItemImage iBack = CCMenuItemImage.itemFromNormalSprite(back, back, this, "onBackKey");
		iBack.setAnchorPoint(1f, 0f);
		iBack.setPosition(Globals.getScreenW(), 0);
		
		menu.initWithItems(iBack);
		menu.setAnchorPoint(0f, 0f);
		menu.setPosition(0f, 0f);
		
		addChild(menu, 30);
		// With key control on, a small button hint is attached to the OK item near its left side.
		if (Config.KEY_CONTROL) {
			CCSprite xButton = CCSprite.spriteWithSpriteFrameName("psx_x.png");
			xButton.setAnchorPoint(1f, 0f);
			xButton.setScale(0.5f);
			xButton.setPosition(iBack.contentSize().width * 0.3f, 0f);
			iBack.addChild(xButton, 1);
		}
		
		// add truck
		truck = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("eval_truck_00.png"));
		truck.setAnchorPoint(0f, 0f);
		// Starts the truck with its left edge half a truck width right of centre, a little below
		// the bottom. The move at the end of `init` slides it to the mirrored spot left of centre.
		truck.setPosition(Globals.getScreenW2()+truck.contentSize().width/2f, -truck.contentSize().height/20f);
		addChild(truck,2);
		
		// load animation
		animTiltDelay = 0.2f;
		// The loop runs only for i = 1, so the tilt animation holds the single frame
		// `eval_truck_01.png`.
		animTilt = (CCAnimation) CCAnimation.animationWithName(CCAnimation.class, "trucktilt", animTiltDelay);
		for (int i = 1; i < 2; i++) {
			animTilt.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("eval_truck_0"+i+".png"));
		}
		actionTilt = CCAnimate.actionWithAnimation(CCAnimate.class, animTilt);
		
		// Gives the idle animation a slightly random frame delay between 0.15 and 0.19 seconds.
		animIdleDelay = 0.15f + Globals.rand.nextFloat() * 0.04f;
		animIdle = (CCAnimation) CCAnimation.animationWithName(CCAnimation.class, "truckidle", animIdleDelay);
		for (int i = 2; i < 4; i++) {
			animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("eval_truck_0"+i+".png"));
		}
		// Loops frames 02 and 03 forever; `tilt` starts this after stopping the truck's entry
		// actions.
		actionIdle = (CCRepeatForever) CCRepeatForever.actionWithAction(CCRepeatForever.class, CCAnimate.actionWithAnimation(CCAnimate.class, animIdle,false));
		
		// run movement actions on truck
		truck.runAction(CCSequence.actions(
				CCSpawn.actions(
						CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class,1.0f,0.6f)),
						CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCMoveTo.actionWithDuration(CCMoveTo.class,1.0f,ccp(Globals.getScreenW2()-truck.contentSize().width/2f, -truck.contentSize().height/20f))),
						null
				),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "tilt"),
				null
			));
		
		// Groups the cargo by kind. For each cargo fish, the inner loop looks for a key of the
		// same kind and, if found, swaps `f` to that key so the count is added to it. Example:
		// cargo [A1, B1, A2] with A1 and A2 of kind A gives {A1: 2, B1: 1}.
		fishes = new Hashtable<Fish,Integer>();
		
		for (Fish f : Globals.boats.get(0).cargo) {
			boolean dContains = false;
			for (Fish fi : fishes.keySet()) {
				if (fi.kind == f.kind) {
					f = fi;
					dContains = true;
				}
			}
			if (dContains)
				fishes.put(f, fishes.get(f)+1);
			else
				fishes.put(f, 1);
		}
		
		// `sum` and `table` must be ready before `makeScoreTable`, which appends to both.
		sum = 0;
		table = new ArrayList<NodeGroup>();
		makeScoreTable();
		Globals.allTreasures = TreasureConfig.sharedInstance().getAllTreasures();
	}
	
	/**
	 * Called by the truck's action sequence once the truck has arrived. It pops the textbox in,
	 * fades the rows to alpha 220 and switches the truck to its idle loop.
	 */
	public void tilt() {
		// Grows and fades in the top-anchored textbox while easing its top up to 1.5 screen
		// heights, then drops it in 0.1 s so its top sits at the screen top.
		textbox.runAction(CCSequence.actions(
				CCSpawn.actions(
						CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f,255),
						CCScaleTo.actionWithDuration(CCScaleTo.class,0.5f,1f),
						CCEaseSineOut.actionWithAction(CCEaseSineOut.class, CCMoveTo.actionWithDuration(CCMoveTo.class,0.5f,ccp(Globals.getScreenW2(),Globals.getScreenH()*1.5f)))
						),
				CCEaseSineIn.actionWithAction(CCEaseSineIn.class, CCMoveTo.actionWithDuration(CCMoveTo.class,0.1f,ccp(Globals.getScreenW2(),Globals.getScreenH()))),
				null
				)
			);
		// Rows were set to opacity 0 at the end of `makeScoreTable`; here sprites directly in the
		// list, and each child of a row group, fade to 220.
		for (CCNode chNode : textboxList.children()) {
			// fade in
			if (chNode instanceof CCSprite) {
				((CCSprite)chNode).runAction(CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f,220));
			} else if (chNode instanceof NodeGroup) {
				for (CCNode cc : ((NodeGroup)chNode).children()) {
					((CCSprite)cc).runAction(CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f,220));
				}
			}
		}
		
		// Stops the entry move sequence before the idle loop starts, so the two actions do not run
		// on the truck at once.
		truck.stopAllActions();
		truck.runAction(actionIdle);
	}
	
	/**
	 * Builds the table top-down. `entry_y` starts at 70% of the textbox height and decreases as
	 * each row is placed. Rows appear in this order: the double-money note, finished missions,
	 * killing spree, one row per fish kind, collectables, and finally the total and catch labels.
	 * Besides layout, it also pays out, resets the spree and collectable tallies, rebuilds the
	 * mission list, saves the game and updates achievements.
	 */
	public void makeScoreTable() {
		int newID = 0;
		// `entry_dy` keeps the starting offset so the full content height can be computed at the
		// end.
		float entry_y = textbox.contentSize().height * 2.1f / 3.0f;
		float entry_dy = entry_y;
		NodeGroup item;
		
		// Holds all rows in one child of the textbox so they can be scaled down together to fit.
		textboxList = CCSprite.node(CCSprite.class);
		textboxList.setAnchorPoint(0.5f, 1f);
		textboxList.setPosition(0, 0);
		textbox.addChild(textboxList);
		
		sum = 0;

		// Loaded only for its size: a quarter of its height and width sets the spacing and indent
		// of the fish rows.
		CCSprite spree = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("spree_bg.png"));
		float fishInventoryHeight = spree.contentSize().height / 4.0f;
		float fishInventoryWidth = spree.contentSize().width / 4.0f;
		
		item = new NodeGroup();
		item.init();
		table.add(item);
		textboxList.addChild(item, 10, newID);

		// With double money bought, a fixed notice is placed in the first group and the rows below
		// are pushed down by half its height plus 7.
		if (Globals.isBuyDouble() ) {
			String buyDouble;
			buyDouble = "\u4f60\u5df2\u8d2d\u4e70\u4e86\u8fbe\u7eb3\u5e01\u53cc\u500d,\u6536\u5165\u5c06\u7ffb\u500d";

			CCLabel earningText = CCLabel.labelWithString(buyDouble,
									Globals.getScreenW()*3.0f/4.0f,
									Align.CENTER,
									Globals.fontTypeNumbers, 20, true, CCTypes.ccc3(241, 236, 222)
			);

			float earnEntry = earningText.contentSize().height * 1.5f;
			earningText.setAnchorPoint(0.5f, 0.5f);
			earningText.setPosition(textbox.contentSize().width/2f, entry_y-earnEntry/2.0f);
			earningText.setColor(CCTypes.ccc3(56, 46, 54));
			item.addChild(earningText, 0, 1);
			entry_y -= earnEntry/2.0f + 7f;
		}
				
		// Finished Missions
		if (newID == 0 && Globals.curMissions.size() > 0) {
			int sumMissions = 0, countMissions = 0;
			for (Mission m : Globals.curMissions) {
				if (m.finished) {
					sumMissions += Globals.getMissionMoney();
					countMissions++;
				}
			}
			
			if (countMissions > 0) {
				CCSprite sFish = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("queststar.png"));
				sFish.setScale(0.6f);
				float itemHeight = sFish.contentSize().height * 1.5f;
				float itemWidth = sFish.contentSize().width * 1.5f;

				String count, money;
				count = " x " + countMissions + " = ";
				money = sumMissions + " $";

				CCLabel lCount, lMoney;
				lCount = CCLabel.labelWithString(count, Globals.fontTypeNumbers, 18);
				lMoney = CCLabel.labelWithString(money, Globals.fontTypeNumbers, 18);

				sum += sumMissions;
				entry_y -= itemHeight/2.0f;

				sFish.setAnchorPoint(0.5f, 0.5f);
				sFish.setPosition(textbox.contentSize().width*16.0f/100.0f + itemWidth, entry_y - itemHeight/4f);
				sFish.setScale(1.15f);
				item.addChild(sFish, 0, 1);

				lCount.setAnchorPoint(0.5f, 0.5f);
				lCount.setPosition(textbox.contentSize().width/2f, entry_y - itemHeight/4f);
				lCount.setColor(CCTypes.ccc3(0, 0, 0));
				item.addChild(lCount, 0, 1);

				lMoney.setAnchorPoint(1f, 0.5f);
				lMoney.setPosition(textbox.contentSize().width*80.0f/100.0f, entry_y - itemHeight/4f);
				lMoney.setColor(CCTypes.ccc3(0, 0, 0));
				item.addChild(lMoney, 0, 1);
				
				entry_y -= itemHeight/4f;
				
				//add spacing, if necessary
				if (Globals.killingSpreeCount == 0) {
					entry_y -= itemHeight/4f;
				}
			}
		}
		
		// Killing Spree
		if (newID == 0 && Globals.killingSpreeCount > 0) {
			CCSprite sFish = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("spree_bg.png"));
			sFish.setScale(0.6f);
			float itemHeight = sFish.contentSize().height;
			float itemWidth = sFish.contentSize().width;

			String count, money;
			count = " x " + Globals.killingSpreeCount + " = ";
			money = Globals.killingSpreeMoney + " $";

			CCLabel lCount, lMoney;
			lCount = CCLabel.labelWithString(count, Globals.fontTypeNumbers, 18);
			lMoney = CCLabel.labelWithString(money, Globals.fontTypeNumbers, 18);

			sum += Globals.killingSpreeMoney;
			entry_y -= itemHeight/2f;

			sFish.setAnchorPoint(0.5f, 0.5f);
			sFish.setPosition(textbox.contentSize().width*16.0f/100.0f + itemWidth/4f, entry_y);
			item.addChild(sFish, 0, 1);
			CCLabel spreeText = CCLabel.labelWithString(ResHandler.getString(R.string.T_SCORE_COMBO), Globals.fontTypeHeader, 14);
			spreeText.setAnchorPoint(0.5f, 0.5f);
			spreeText.setPosition(sFish.contentSize().width/2f , sFish.contentSize().height/2f);
			sFish.addChild(spreeText,1);

			lCount.setAnchorPoint(0.5f, 0.5f);
			lCount.setPosition(textbox.contentSize().width/2f, entry_y);
			lCount.setColor(CCTypes.ccc3(0, 0, 0));
			item.addChild(lCount, 0, 1);

			lMoney.setAnchorPoint(1f, 0.5f);
			lMoney.setPosition(textbox.contentSize().width*80.0f/100.0f, entry_y);
			lMoney.setColor(CCTypes.ccc3(0, 0, 0));
			item.addChild(lMoney, 0, 1);
			entry_y -= itemHeight/4f;
			newID++;
						
			Globals.killingSpreeMoney = 0;
			Globals.killingSpreeCount = 0;
		}
		
		Fish ofish;
		
		// one row per fish kind
		for (Fish f : fishes.keySet()) {
			ofish = null;
			for (Fish fi : FishConfig.sharedInstance().getAllFishes()) {
				if (f.fishID == fi.fishID) {
					ofish = fi;
					break;
				}
			}
			
			item = new NodeGroup();
			item.init();
			table.add(item);
			textboxList.addChild(item, 10, newID);
						
			//offer and demand modificators
			float m = f.money;
			float p = m - (Globals.offerMod.get(ofish) / 100f) * f.money;
			p += (Globals.demandMod.get(ofish) / 100f) * f.money;
			m = p + (Globals.randomMod.get(ofish) / 100f) * f.money;

			// The price is truncated to an int, then doubled for the catch of the day. Example:
			// 105 becomes 210, and a count of 3 adds 630 to `sum`.
			int totalPrice = (int)m;
			if (f.kind == Globals.catchOfTheDay.kind) totalPrice *= 2;
			// Records how many of this fish id were caught today.
			Globals.catchedDailyFish.put(f.fishID, fishes.get(f));
			
			String count = " x " + fishes.get(f) + " = ";
			String money = fishes.get(f) * totalPrice + " $";

			sum += fishes.get(f) * totalPrice;
			
			
			CCSprite sFish = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(f.name + "_t00.png"));
			CCLabel lCount = CCLabel.labelWithString(count, Globals.fontTypeNumbers, 18);
			CCLabel lMoney = CCLabel.labelWithString(money, Globals.fontTypeNumbers, 18);
			sFish.setScale(0.5f);
			
			entry_y -= fishInventoryHeight;

			sFish.setAnchorPoint(0.5f, 0.5f);
			sFish.setPosition(textbox.contentSize().width*16.0f/100.0f + fishInventoryWidth, entry_y);
			item.addChild(sFish, 0, 1);

			lCount.setAnchorPoint(0.5f, 0.5f);
			lCount.setPosition(textbox.contentSize().width/2f, entry_y);
			lCount.setColor(CCTypes.ccc3(0, 0, 0));
			item.addChild(lCount, 0, 1);

			lMoney.setAnchorPoint(1f, 0.5f);
			lMoney.setPosition(textbox.contentSize().width*80.0f/100.0f, entry_y);
			lMoney.setColor(CCTypes.ccc3(0, 0, 0));
			item.addChild(lMoney, 0, 1);
			entry_y -= fishInventoryHeight;
			newID++;
		}
		
		// Display collected collectables
		int sumColl = 0, countColl = 0;
		// Each collected item adds its own money. The list is cleared afterwards whether or not a
		// row was drawn.
		for (Collectable coll : Globals.collCollectables) {
			sumColl += coll.money;
			countColl++;
		}
		
		if (countColl > 0) {
			item = new NodeGroup();
			item.init();
			table.add(item);
			textboxList.addChild(item, 10, newID);

			CCSprite treasure = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("chest_00.png"));
			treasure.setScale(0.6f);

			String count, money;
			count = " x " + countColl + " = ";
			money = sumColl + " $";

			CCLabel lCount, lMoney;
			lCount = CCLabel.labelWithString(count, Globals.fontTypeNumbers, 18);
			lMoney = CCLabel.labelWithString(money, Globals.fontTypeNumbers, 18);

			sum += sumColl;
			entry_y -= treasure.contentSize().height/3f;

			treasure.setAnchorPoint(0.5f, 0.5f);
			treasure.setPosition(textbox.contentSize().width*16.0f/100.0f + treasure.contentSize().width/2f, entry_y);
			item.addChild(treasure, 0, 1);

			lCount.setAnchorPoint(0.5f, 0.5f);
			lCount.setPosition(textbox.contentSize().width/2f, entry_y);
			lCount.setColor(CCTypes.ccc3(0, 0, 0));
			item.addChild(lCount, 0, 1);

			lMoney.setAnchorPoint(1f, 0.5f);
			lMoney.setPosition(textbox.contentSize().width*80.0f/100.0f, entry_y);
			lMoney.setColor(CCTypes.ccc3(0, 0, 0));
			item.addChild(lMoney, 0, 1);

			entry_y -= treasure.contentSize().height/2f;
			newID++;
		}
		Globals.collCollectables.clear();
		
		// missions
		ArrayList<Mission> addMissions = new ArrayList<Mission>();
		ArrayList<Mission> remMissions = new ArrayList<Mission>();
		Mission revert;
		// Finished missions are dropped, and those with a type below 60 are also recorded from the
		// config list. Unfinished missions are replaced by the config entry at index `type`, so
		// their progress starts over.
		for (Mission m : Globals.curMissions) {
			if (m.finished) {
				if (m.type < 60) Globals.finishedMissions.add(MissionConfig.sharedInstance().getAllMissions().get(m.type));
				remMissions.add(m);
				if (Globals.achConfig.update(Achievements.ACH_QUEST, 1)) {
					showAchievement(Achievements.ACH_QUEST);
				}
			} else {
				revert = MissionConfig.sharedInstance().getAllMissions().get(m.type);
				remMissions.add(m);
				addMissions.add(revert);
			}
		}
		

		// Each mission leaving the current list first has its properties reapplied from the
		// config.
		for (Mission m : remMissions) {
			MissionConfig.sharedInstance().setPropertiesFor(m);
			Globals.curMissions.remove(m);
		}
		
		// Empties the list so that only the reverted missions re-added below remain.
		Globals.curMissions.clear();
		
		for (Mission m : addMissions) {
			MissionConfig.sharedInstance().setPropertiesFor(m);
			Globals.curMissions.add(m);
		}
		// Saves after the mission list is rebuilt but before the money is added below.
		Globals.saveGame();
		
		// The double-money purchase doubles only the amount paid out; the table and the total
		// label still show `sum`.
		if (Globals.isBuyDouble() ) {
			Globals.curMoney += sum * 2;
		} else {
			Globals.curMoney += sum;
		}
		
		float labelWidth = Globals.getScreenW()*3.0f/4.0f;
		// The total label is bottom-anchored and the catch label top-anchored at the same height,
		// so the two sit directly above and below that line.
		CCLabel startLabel = CCLabel.labelWithString(sum + " $", labelWidth, Align.CENTER, Globals.fontTypeNumbers, 25, true, CCTypes.ccc3(45, 80, 58));
		startLabel.setAnchorPoint(0.5f, 0.0f);
		startLabel.setPosition(textbox.contentSize().width/2f, textbox.contentSize().height*2.9f/4.0f);
		startLabel.setColor(CCTypes.ccc3(158, 208, 149));
		textboxList.addChild(startLabel, 5);
		CCLabel catchedLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_SCORE) + " " + Globals.boats.get(0).cargo.size(), labelWidth, Align.CENTER, Globals.fontTypeNumbers, 20, true, CCTypes.ccc3(241, 236, 222));
		catchedLabel.setAnchorPoint(0.5f, 1.0f);
		catchedLabel.setPosition(textbox.contentSize().width/2f, textbox.contentSize().height*2.9f/4.0f);
		catchedLabel.setColor(CCTypes.ccc3(56, 46, 54));
		
		// achievments
		Globals.curCatchedFish+= Globals.boats.get(0).cargo.size();
		Globals.allCaughtFish+= Globals.boats.get(0).cargo.size();
		if (Globals.achConfig.update(Achievements.ACH_HELL, Globals.curCatchedFish)) {
			showAchievement(Achievements.ACH_HELL);
		}
		if (Globals.boats.get(0).type == 0) {
			if (Globals.achConfig.update(Achievements.ACH_CRAP, Globals.boats.get(0).cargo.size())) {
				showAchievement(Achievements.ACH_CRAP);
			}
		}
		if (Globals.achConfig.update(Achievements.ACH_ONEWAY, (int)Globals.curBoatMeterOneWay)) {
			showAchievement(Achievements.ACH_ONEWAY);
		}
		// The one-way and trip distances are reset after being read, so the next trip counts from
		// zero; the trip distance is also added to `curBoatMiles`.
		Globals.curBoatMeterOneWay = 0f;
		Globals.achConfig.update(Achievements.ACH_COLUMBUS, (int)Globals.curBoatMeter);
		
		Globals.curBoatMiles += (int)Globals.curBoatMeter;
		Globals.curBoatMeter = 0f;
	
		textboxList.addChild(catchedLabel, 5);
		// Estimates the content height from how far `entry_y` fell. Example: textbox height 400,
		// `entry_dy` 280, final `entry_y` -100 and row height 20 give 100 + 100 + 280 + 30 = 510.
		textboxHeight = textbox.contentSize().height/4f + (-1.0f*entry_y)+ entry_dy+ 1.5f*fishInventoryHeight;
		// Squeezes the list vertically to fit 82.5% of the textbox, never enlarging it. Example:
		// 330 / 510 gives a scale of about 0.65, and the list is then raised by 400 × 0.825 ×
		// 0.35.
		float scaleY = Math.min(1.0f, (textbox.contentSize().height*0.825f/textboxHeight) );
		textboxList.setScaleY(scaleY);
		textboxList.setPosition(0.0f, textbox.contentSize().height*0.825f*(1.0f-scaleY));
		textboxList.setOpacity(0);
		
		// From here on this value is the textbox's height. Scrolling only happens when that is
		// taller than the screen, and the top edge is clamped between the screen height and this
		// value.
		textboxHeight = textbox.contentSize().height;
		textbox.setOpacity(0);
		
		// Hides every row and its children so that `tilt` can fade them in; the textbox itself was
		// hidden just above.
		for (CCNode chNode : textboxList.children()) {
			// hide until faded in
			if (chNode instanceof CCSprite) {
				((CCSprite)chNode).setOpacity(0);
			} else if (chNode instanceof NodeGroup) {
				for (CCNode child : ((NodeGroup)chNode).children()) {
					((CCSprite)child).setOpacity(0);
				}
			}
		}
	}
	
	@Override
	public void onEnter() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, false);
		Globals.saveGameDay();
		super.onEnter();
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		// Starts `update` only after the transition ends, so a back request is handled once the
		// scene is fully shown.
		this.scheduleUpdate();
		super.onEnterTransitionDidFinish();
	}
	
	@Override
	public void onExit() {
		// Unregisters from the dispatcher, which would otherwise keep sending touches to this
		// scene after it leaves.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		this.unscheduleUpdate();
		super.onExit();
	}
	
	@Override
	public void update(float dt) {
		timer+= dt;
		
		if (loadMapGraphics) {
			loadMapGraphics = false;
			
			//Display load screen
			Main.getInstance().setIngameLoaderVisibility(true);
			ImagesLoader.loadMapImages();
			CCDirector.sharedDirector().replaceScene(MapScene.scene());
			Main.getInstance().setIngameLoaderVisibility(false);
		}
	}
	
	@Override
	public boolean ccKeyDown(KeyEvent event,int keyCode) {
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_DPAD_UP:
			if (textboxHeight > Globals.getScreenH()) {
				CGPoint currPos = ccp(textbox.position.x,textbox.position.y);
				textbox.setPosition(ccpAdd(currPos, ccp(0,-15*ResHandler.aspectScaleY)));
				if (textbox.position.y-textboxHeight > 0) {
					textbox.setPosition(textbox.position.x,textboxHeight);
				} else if (textbox.position.y < Globals.getScreenH()) {
					textbox.setPosition(textbox.position.x,Globals.getScreenH());
				}
			}
		break;
		
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (textboxHeight > Globals.getScreenH()) {
				CGPoint currPos = ccp(textbox.position.x,textbox.position.y);
				textbox.setPosition(ccpAdd(currPos, ccp(0,15*ResHandler.aspectScaleY)));
				if (textbox.position.y-textboxHeight > 0) {
					textbox.setPosition(textbox.position.x,textboxHeight);
				} else if (textbox.position.y < Globals.getScreenH()) {
					textbox.setPosition(textbox.position.x,Globals.getScreenH());
				}
			}
		break;
		}
		return true;
	}
	
	@Override
	public void ccKeyUp(KeyEvent event,int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_Z:
			this.onBackKey();
		break;
		}
	}
	
	/**
	 * Slides the popup to a height of its own height times the number of popups already showing,
	 * so they stack. After 2 seconds it calls `hideAchievement`; the popup joins the shared list
	 * only after its action is set.
	 */
	public void showAchievement(int id) {
		CCSprite achBg = CCSprite.node(CCSprite.class);
		achBg = Achievements.createAchievmentPopup(achBg,id);
		
		this.addChild(achBg,100);
		
		achBg.runAction(CCSequence.actions(
				CCMoveTo.actionWithDuration(CCMoveTo.class, 1.0f, ccp(Globals.getScreenW(),achBg.contentSize().height*Globals.curAchievments.size())),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2.0f),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideAchievement")
				));
		Globals.curAchievments.add(achBg);
	}
	
	/**
	 * Removes the oldest popup first: it slides the first popup in the shared list below the
	 * screen and drops it from the list.
	 */
	public void hideAchievement() {
		Globals.curAchievments.get(0).runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 1.0f, ccp(Globals.getScreenW(), -Globals.curAchievments.get(0).contentSize().height*1.5f)));
		Globals.curAchievments.remove(Globals.curAchievments.get(0));
	}
	
	@Override
	public void dealloc() {
		super.dealloc();
	}
	
	/**
	 * Only requests the switch; `update` performs it on the next frame.
	 */
	public void onBackKey() {
		loadMapGraphics = true;
	}
		
	@Override
	public void cleanup() {
		this.unscheduleUpdate();
		this.unscheduleAllSelectors();
		super.cleanup();
	}

	@Override
	public boolean ccTouchBegan(UITouch aTouch) {
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch aTouch) {
		CGPoint touchLocation = aTouch.locationInView();
		touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);
		
		CGPoint oldTouchLocation = aTouch.previousLocationInView();
		oldTouchLocation = CCDirector.sharedDirector().convertToGL(oldTouchLocation);
		
		if (textboxHeight > Globals.getScreenH()) {
			CGPoint translation = ccpSub(touchLocation, oldTouchLocation);
			CGPoint currPos = ccp(textbox.position.x,textbox.position.y);
			textbox.setPosition(ccpAdd(currPos, ccp(0,translation.y)));
			if (textbox.position.y-textboxHeight > 0) {
				textbox.setPosition(textbox.position.x,textboxHeight);
			} else if (textbox.position.y < Globals.getScreenH()) {
				textbox.setPosition(textbox.position.x,Globals.getScreenH());
			}
		}
	}
	
	@Override
	public void ccTouchEnded(UITouch aTouch) {
	}
	
	@Override
	public void ccTouchCancelled(UITouch aTouch) {
	}
	
}
