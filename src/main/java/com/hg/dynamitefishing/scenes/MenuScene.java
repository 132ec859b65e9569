/*
 * Builds and runs the main menu scene. init lays out the layered foreground, background, logo and
 * flame art, builds the button menu and, for some publish channels, a more-games button. It then
 * either shows a scrolling warning overlay or starts the per-frame run loop. run fires a timed
 * explosion effect that launches fish, keeps the key cursor's visibility in step with keyboard and
 * navigation hardware, and starts a level when one of the public isLoading flags is set. onEnter
 * and onExit pair up the touch, focus and schedule registrations. Buttons and scheduled callbacks
 * refer to methods by name strings such as "startGame" and "run", so those method names must stay
 * in step with the strings.
 */
package com.hg.dynamitefishing.scenes;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.android.mg.MoreGames;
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
import com.hg.dynamitefishing.hapticlayer.HapticLayer;
import com.hg.dynamitefishing.hapticlayer.HapticLayerPlayer;
import com.hg.dynamitefishing.ui.HGMoreGamesButton;
import com.drateno.localization.Yodo1Tools;
import com.drateno.localization.Yodo1WindowFocusListener;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameCommunity;
import com.drateno.sdk.game.Drateno4GameSmsPay;
import com.welrivel.ido155.dynamitefishing.R;

/**
 * Acts as its own targeted touch delegate and window-focus listener; onEnter registers both and
 * onExit removes both.
 */
public class MenuScene extends CCScene implements
		CCTouchDelegateProtocol.CCTargetedTouchDelegate,
		Yodo1WindowFocusListener {
	/**
	 * Created only when Globals.showWarning is true during init; otherwise it stays null.
	 */
	CCLayer.CCLayerColor warningLayer;
	CCMenu menu;
	CCMenu featureMenu;
	CCLabel warningHead;
	CCLabel warningBody;
	CCMenuItemImage faceBookItem;
	CCMenuItemImage twitterItem;
	CGGeometry.CGPoint faceBookItemDefaultPos;
	CCSprite background;
	CCSprite fishy;
	CCSprite explosion;
	CCSprite foregroundRight;
	CCSprite fgLeft;
	CCMenu MoreGameMenu;
	CCMenuItemImage MoreGameItem;
	CGGeometry.CGPoint mgItemDefaultPos;
	Cursor cursor;
	public CCMenu buttonMenu;
	CCMenuItemLabel mgItem;
	CCMenuItemImage iMoreGame;

	/**
	 * Seconds left until the next explosion; init sets it to 0, so the first run tick fires one at
	 * once.
	 */
	float explosionTimer;
	/**
	 * Seconds since init, added up by firstRun; touch and DPAD-center dismissal of the warning
	 * need it above 0.5.
	 */
	float lifetime;

	/**
	 * The last seen Configuration values; -1 matches no Configuration constant, so the first run
	 * tick always sees a change.
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	 CCSprite Show_Pay_Text;
	CCSprite logo;
	CCAnimation fire;
	CCAction fireAction;
	CCAction radioAni;
	/**
	 * Set from outside the scene; run checks them in a fixed order, handles at most one per tick
	 * and clears it before loading.
	 */
	public boolean isLoadingCoast = false;
	public boolean isLoadingHorror = false;
	public boolean isLoadingMountain = false;
	public boolean isLoadingOcean = false;
	public boolean isLoadingRiver = false;
	public boolean isLoadingToxic = false;
	/**
	 * Calls init explicitly after construction and returns the scene typed as CCScene.
	 */
	public static CCScene scene() {
		MenuScene menuscene;
		menuscene = new MenuScene();
		menuscene.init();
		return menuscene;
	}

	/**
	 * menuButton1 to menuButton6 are created in makeMenu and menuButton7 in makeMoreGamesMenu;
	 * getMenuButton and getMoreGameButton choose among them by index.
	 */
	CCSprite menuButton1;
	CCSprite menuButton2;
	CCSprite menuButton3;
	CCSprite menuButton4;
	CCSprite menuButton5;
	CCSprite menuButton6;
	CCSprite menuButton7;
	CCSprite menuButton8;

	HGMoreGamesButton moreGamesButton;

	@Override
	public void init() {
		// Audio resumes only while the window has focus, matching what onWindowFocusChanged does
		// later.
		if ((Main.instance.hasWindowFocus()))
			Globals.audiobundle.resume();
		super.init();
		HapticLayer.sharedInstance();
		Main.getInstance().trackPageView("game/menu", false);

		if (Main.getInstance().hasSponsorPay())
			Main.getInstance().checkSponsorPay();

		// firstRun builds up lifetime, which gates dismissing the warning by touch or DPAD center.
		schedule("firstRun");
		Globals.loadGameDay();

		Globals.isIngame = false;
		this.explosionTimer = 0;
		// Right foreground is anchored bottom-right at the screen's right edge and scaled by
		// aspectScaleY on both axes, so it keeps its proportions.
		this.foregroundRight = CCSprite
				.spriteWithFile("images/menu/menu_fg_rt.png");
		this.foregroundRight.setAnchorPoint(1.0f, 0.0f);
		this.foregroundRight.setPosition(Globals.getScreenW(), 0);
		this.foregroundRight.setScaleX(ResHandler.aspectScaleY);
		this.foregroundRight.setScaleY(ResHandler.aspectScaleY);
		this.addChild(this.foregroundRight, 5);
		this.fgLeft = CCSprite.spriteWithFile("images/menu/menu_fg_lft.png");
		this.fgLeft.setAnchorPoint(1.0f, 0.0f);
		// The left piece's right edge sits three quarters of the right piece's scaled width in
		// from the screen edge, so the two overlap; e.g. screen 800 and right piece 200 wide at
		// scale 1 gives x = 800 - 150 = 650.
		this.fgLeft.setPosition(Globals.getScreenW()
				- this.foregroundRight.contentSize().width
				* this.foregroundRight.scaleX() * 0.75f, 0);
		// Horizontal scale is chosen so the left piece spans from x 0 to its anchor; e.g. x 650
		// over a 500-wide image gives scaleX 1.3.
		this.fgLeft.setScaleX(this.fgLeft.position.x
				/ this.fgLeft.contentSize().width);
		this.fgLeft.setScaleY(ResHandler.aspectScaleY);
		this.addChild(this.fgLeft, 6);
		this.background = CCSprite
				.spriteWithSpriteFrame(CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"menu_bg.png"));
		// Z orders stack background 4, right foreground 5, left foreground 6, logo and menu 10,
		// flame and more-games 30, warning 100.
		this.background.setAnchorPoint(1.0f, 0.0f);
		this.background.setPosition(Globals.getScreenW(), 0);
		this.background.setScaleX(ResHandler.aspectScaleY);
		this.background.setScaleY(ResHandler.aspectScaleY);
		this.addChild(this.background, 4);

		this.logo = CCSprite.spriteWithSpriteFrameName("menu_logo.png");
		// Anchored near its top edge at the top of the screen, one quarter of the width from the
		// left.
		this.logo.setAnchorPoint(0.5f, 0.9f);
		this.logo.setPosition(Globals.getScreenW() / 4.0f, Globals.getScreenH());
		this.logo.setScaleX(ResHandler.aspectScaleY);
		this.logo.setScaleY(ResHandler.aspectScaleY);
		this.addChild(this.logo, 10);
		makeMenu();
		// The more-games button is built only when the SDK reports one of the five listed publish
		// channel names.
		String channel = Drateno4GameBasic.getInstance().getPublishChannelName(
				ResHandler.getContext());
        if (channel.equals("telecom") || channel.equals("155") || channel.equals("360") || channel.equals("baidu") || channel.equals("uc")){
            makeMoreGamesMenu();
        }

		CCSprite fireSprite = CCSprite.spriteWithSpriteFrameName("menu_flame_00.png");
		fireSprite.setAnchorPoint(1.0f, 0.0f);
		// Offsets from the right and bottom edges are scaled by aspectScaleY so the flame stays on
		// the same spot of the uniformly scaled art.
		fireSprite.setPosition(Globals.getScreenW() - 170 * ResHandler.aspectScaleY,
				155 * ResHandler.aspectScaleY);
		this.addChild(fireSprite, 30);

		this.fire = null;
		// Four frames, menu_flame_00 to menu_flame_03, at 0.1 s each make a 0.4 s loop that
		// repeats forever.
		this.fire = CCAnimation.animationWithName(CCAnimation.class, "fireAni",
				0.1f);
		for (int i = 0; i < 4; i++) {
			this.fire.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
					.spriteFrameByName("menu_flame_0" + i + ".png"));
		}
		this.fireAction = CCAction.CCRepeatForever
				.actionWithAction(
						CCAction.CCRepeatForever.class,
						CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, this.fire,
								false));
		fireSprite.runAction(this.fireAction);

		// An opaque black layer at z 100 covers the menu. The header's bottom starts at y 0, and
		// the body is the header's child, hanging below it by its top anchor, so both scroll
		// together when onEnter moves the header.
		if (Globals.showWarning) {
			this.warningLayer = new CCLayer.CCLayerColor();
			this.warningLayer.initWithColor(new CCTypes.ccColor4B(0, 0, 0, 255));
			this.addChild(this.warningLayer, 100);
			this.warningHead = CCLabel.labelWithString(
					ResHandler.getString(R.string.T_GAME_WARNING_HEADER),
					Globals.getScreenW2(), Paint.Align.CENTER,
					Typeface.DEFAULT_BOLD, 25);
			this.warningHead.setColor(new CCTypes.ccColor3B(255, 0, 0));
			this.warningHead.setAnchorPoint(0.5f, 0.0f);
			this.warningHead.setPosition(Globals.getScreenW2(), 0);
			this.warningBody = CCLabel.labelWithString(
					ResHandler.getString(R.string.T_GAME_WARNING_TEXT),
					Globals.getScreenW2() * 1.2f, Paint.Align.CENTER,
					Typeface.DEFAULT_BOLD, 20);
			this.warningBody.setAnchorPoint(0.5f, 1.0f);
			this.warningBody.setPosition(this.warningHead.contentSize().width
					/ 2, 0);
			this.warningLayer.addChild(this.warningHead, 1);
			this.warningHead.addChild(this.warningBody, 1);
		} else {
			// Without a warning the run loop starts now; otherwise hideWarning starts it.
			this.schedule("run");
		}
	}

	/**
	 * Index 1 moves menuButton7 to 10 px from the right and 40 px from the top (unscaled) and
	 * returns it; any other index returns menuButton8.
	 */
	public CCSprite getMoreGameButton(int menuindex,
			CCMenuItemLabel moregamebutton) {
		CCSprite sprite;
		switch (menuindex) {
		case 1:
			this.menuButton7.setPosition(Globals.getScreenW() - 10,
					Globals.getScreenH() - 40);

			sprite = this.menuButton7;
			break;
		default:
			sprite = this.menuButton8;
			break;
		}
		return sprite;

	}

	/**
	 * Returns the background sprite for a menu slot, centred on the item through half its content
	 * size, so as a z -1 child it sits behind the label. Index 4 and any index not listed fall to
	 * menuButton4.
	 */
	public CCSprite getMenuButton(int menuindex, CCMenuItemLabel memubutton) {
		CCSprite sprite;
		switch (menuindex) {
		case 1:
			this.menuButton1.setPosition(memubutton.contentSize().width / 2,
					memubutton.contentSize().height / 2);

			sprite = this.menuButton1;
			break;
		case 2:
			this.menuButton2.setPosition(memubutton.contentSize().width / 2,
					memubutton.contentSize().height / 2);
			sprite = this.menuButton2;
			break;
		case 3:
			this.menuButton3.setPosition(memubutton.contentSize().width / 2,
					memubutton.contentSize().height / 2);
			sprite = this.menuButton3;

			break;
		case 5:
			this.menuButton5.setPosition(memubutton.contentSize().width / 2,
					memubutton.contentSize().height / 2);
			sprite = this.menuButton5;

			break;
		case 6:
			this.menuButton6.setPosition(memubutton.contentSize().width / 2,
					memubutton.contentSize().height / 2);
			sprite = this.menuButton6;

			break;
		default:
			this.menuButton4.setPosition(memubutton.contentSize().width / 2,
					memubutton.contentSize().height / 2);
			sprite = this.menuButton4;
			break;
		}
		return sprite;
	}

	public void makeMoreGamesMenu() {
		// The label wraps at half the screen width; the button sprite is centred behind it at z
		// -1.
		float xEntryOffset = Globals.getScreenW2();
		int fontsize = Globals.fontsizeMenu;

		this.menuButton7 = CCSprite.spriteWithSpriteFrameName("menu_button_01.png");
		this.menuButton7.setScaleX(ResHandler.aspectScaleX);
		this.menuButton7.setScaleY(ResHandler.aspectScaleY);
		CCLabel moregame = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MENU_START4), xEntryOffset,
				Paint.Align.CENTER, Globals.fontTypeMenu, fontsize);
		moregame.setColor(CCTypes.ccc3(0, 0, 0));
		CCMenuItemLabel moregameItem = CCMenuItemLabel.itemWithLabel(moregame, this, "showMoreGames");
		this.menuButton7.setPosition(moregameItem.contentSize().width / 2,
				moregameItem.contentSize().height / 2);
		moregameItem.addChild(this.menuButton7, -1);
		this.MoreGameMenu = CCMenu.menuWithItems(moregameItem);
		this.MoreGameMenu.alignItemsVertically();
		// Placed 100 px from the right edge and 25 px from the top, unscaled, at z 30, above the
		// foreground art.
		this.MoreGameMenu.setPosition(Globals.getScreenW() - 100,
				Globals.getScreenH() - 25);
		this.addChild(this.MoreGameMenu, 30);

	}

	public void makeMenu() {
		this.menuButton1 = CCSprite.spriteWithSpriteFrameName("menu_button_01.png");
		this.menuButton1.setScaleX(ResHandler.aspectScaleX);
		this.menuButton1.setScaleY(ResHandler.aspectScaleY);
		this.menuButton2 = CCSprite.spriteWithSpriteFrameName("menu_button_02.png");
		this.menuButton2.setScaleX(ResHandler.aspectScaleX);
		this.menuButton2.setScaleY(ResHandler.aspectScaleY);

		this.menuButton3 = CCSprite.spriteWithSpriteFrameName("menu_button_01.png");
		this.menuButton3.setScaleX(ResHandler.aspectScaleX);
		this.menuButton3.setScaleY(ResHandler.aspectScaleY);

		this.menuButton4 = CCSprite.spriteWithSpriteFrameName("menu_button_04.png");
		this.menuButton4.setScaleX(ResHandler.aspectScaleX);
		this.menuButton4.setScaleY(ResHandler.aspectScaleY);

		this.menuButton5 = CCSprite.spriteWithSpriteFrameName("menu_button_01.png");
		this.menuButton5.setScaleX(ResHandler.aspectScaleX);
		this.menuButton5.setScaleY(ResHandler.aspectScaleY);

		this.menuButton6 = CCSprite.spriteWithSpriteFrameName("menu_button_03.png");
		this.menuButton6.setScaleX(ResHandler.aspectScaleX);
		this.menuButton6.setScaleY(ResHandler.aspectScaleY);
		// Slot counter; each built item takes the next slot, so start, sound, dialog and exit get
		// slots 1 to 4 and the optional buy item gets 5.
		int menuElement = 1;

		float xOffset = Globals.getScreenW2();
		int fontsize = Globals.fontsizeMenu;

		CCLabel startGame = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MENU_START), xOffset,
				Paint.Align.CENTER, Globals.fontTypeMenu, fontsize);
		startGame.setColor(CCTypes.ccc3(0, 0, 0));
		CCMenuItemLabel startGameItem = CCMenuItemLabel.itemWithLabel(
				startGame, this, "startGame");
		startGameItem.addChild(getMenuButton(menuElement, startGameItem), -1);

		menuElement++;

		CCLabel startGame2 = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MENU_START2), xOffset,
				Paint.Align.CENTER, Globals.fontTypeMenu, fontsize);

		// Label text colours alternate between black and the light tone (229, 219, 206) from one
		// item to the next.
		startGame2.setColor(CCTypes.ccc3(229, 219, 206));
		CCMenuItemLabel startGameItem2 = CCMenuItemLabel.itemWithLabel(
				startGame2, this, "turnSound");
		startGameItem2.addChild(getMenuButton(menuElement, startGameItem2), -1);
		menuElement++;

		CCLabel NewButton1 = CCLabel.labelWithString(ResHandler.getString(R.string.T_MENU_START1), xOffset, Paint.Align.CENTER, Globals.fontTypeMenu, fontsize);
		NewButton1.setColor(CCTypes.ccc3(0, 0, 0));
		CCMenuItemLabel NewButton1Item = CCMenuItemLabel.itemWithLabel(NewButton1, this, "dialog");
		NewButton1Item.addChild(getMenuButton(menuElement, NewButton1Item), -1);
		menuElement++;

		CCLabel NewButton2 = CCLabel.labelWithString(ResHandler.getString(R.string.T_MENU_START3), xOffset, Paint.Align.CENTER, Globals.fontTypeMenu, fontsize);
		NewButton2.setColor(CCTypes.ccc3(229, 219, 206));
		CCMenuItemLabel NewButton2Item = CCMenuItemLabel.itemWithLabel(NewButton2, this, "ExitDialog");
		NewButton2Item.addChild(getMenuButton(menuElement, NewButton2Item), -1);
		menuElement++;

		// Stays null unless this is the free version with in-app purchases allowed and either a
		// purchase can be shown or ads have not been removed.
		CCMenuItemLabel buyFull = null;
		if (Config.FREE_VERSION && Main.getInstance().isIapAllowed()) {
			if ((Main.getInstance().canDisplayPurchaseIap())
					|| !Globals.hasRemovedAds) {
				CCLabel buyLabels = CCLabel.labelWithString(
						ResHandler.getString(R.string.T_MARKET_NOADS),
						xOffset, Paint.Align.CENTER, Globals.fontTypeMenu,
						fontsize);
				buyLabels.setColor(CCTypes.ccc3(229, 219, 206));
				buyFull = CCMenuItemLabel.itemWithLabel(buyLabels, this,
						"buyme");
				buyFull.addChild(getMenuButton(menuElement, buyFull), -1);
				menuElement++;
			}
		}
		// The item order here (start, sound, buy, dialog, exit) differs from the slot numbering,
		// and buyFull may be null at this point.
		this.menu = CCMenu.menuWithItems(startGameItem, startGameItem2,
				buyFull, NewButton1Item, NewButton2Item);

		this.menu.alignItemsVertically();

		// After vertical alignment, each item after the first is moved 0.6 times the menuButton2
		// height below the one before it; e.g. a 100-high button gives items 60 apart. The first
		// item keeps its position.
		CCNode lastElement = null;
		for (CCNode element : this.menu.children()) {
			if (lastElement == null)
				element.setPosition(element.position.x, element.position.y);
			else
				element.setPosition(element.position.x, lastElement.position.y
						- this.menuButton2.contentSize().height * 0.6f);
			lastElement = element;
		}
		// Menu origin sits at 0.275 of the screen width and one third of the height.
		this.menu.setPosition(Globals.getScreenW2() * 0.55f,
				Globals.getScreenH() / 3.0f);

		// The cursor exists only with key control on; later code checks it for null.
		if (Config.KEY_CONTROL) {
			this.cursor = new Cursor();
			this.cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			this.cursor.setMenu(this.menu);
			this.addChild(this.cursor, 100);
		}

		CGGeometry.CGSize size = CCDirector.sharedDirector().winSize();
		int menuOffset = 0;
		final CGGeometry.CGPoint dest = new CGGeometry.CGPoint();
		// Entrance animation: even-index items start width/4 + 50 to the left and odd-index items
		// the same amount to the right; e.g. width 800 gives 250. CCMoveBy is relative, so over 2
		// s with elastic easing each item ends at (2·dest.x, 1.6·dest.y); with an aligned x of 0
		// it returns to x 0.
		for (CCNode element : this.menu.children()) {
			dest.set(element.position);
			int offset = (int) (size.width / 4 + 50);

			offset = (menuOffset % 2 == 0) ? -offset : offset;
			element.setPosition(dest.x + offset, dest.y);
			element.runAction(CCActionEase.CCEaseElasticOut.actionWithAction(
					CCActionEase.CCEaseElasticOut.class, CCActionInterval.CCMoveBy.actionWithDuration(
							CCActionInterval.CCMoveBy.class, 2f, CGPointExtension.ccp(dest.x
									- offset, dest.y * 0.6f)), 0.35f));

			// Cursor
			if (Config.KEY_CONTROL) {
				// The cursor is placed beside the selected item's animation end point, offset by
				// the menu and element positions plus a quarter of the item width.
				if (element == this.menu.children().get(
						this.cursor.curMenuEntryID)) {
					this.cursor.setPosition(CGPointExtension.ccpAdd(CGPointExtension
									.ccp(dest.x - offset, dest.y * 0.6f),
									CGPointExtension.ccpAdd(CGPointExtension.ccpAdd(this.menu.position,
													element.position),
													CGPointExtension.ccp(element.contentSize().width / 4, 0))));
				}
			}

			menuOffset++;
		}

		this.addChild(this.menu, 10);
	}

	@Override
	public void onEnter() {
		// The focus listener is keyed by class name, so onExit can remove it with the same key;
		// the touch delegate has priority 1 and does not swallow touches.
		Main.instance.getWindowFocusManage().addListener(getClass().getName(),
				this);
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1,
				false);

		// With the warning showing, the menu loop starts directly if the window has focus.
		// Otherwise it is set as the next loop, and the audio bundle's fadeOutAndIn runs every 0.1
		// s.
		if (Globals.showWarning) {
			// play menu sound
			if ((Main.instance.hasWindowFocus()))
				Globals.audiobundle.playLoop("menu_loop", false);
		} else {
			Globals.nextLoop = "menu_loop";
			Globals.audiobundle.fadeIn = false;
			CCScheduler.sharedScheduler().scheduleSelector("fadeOutAndIn",
					Globals.audiobundle, 0.1f, false);
		}

		// While the warning scrolls, the menu and settings menu are disabled. The header moves to
		// the screen height plus both label heights, so the body clears the top too, over 15 s (10
		// s on low performance), then calls hideWarning.
		if (Globals.showWarning) {
			Main.getInstance().setCanShowSettingMenu(false);
			this.menu.setIsTouchEnabled(false);
			this.warningHead.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCMoveTo.actionWithDuration(
							CCActionInterval.CCMoveTo.class,
							(Config.LOW_PERFORMANCE) ? 10f : 15f,
							CGPointExtension.ccp(Globals.getScreenW2(),
									Globals.getScreenH()
											+ this.warningBody
													.contentSize().height
											+ this.warningHead.contentSize().height)),

					CCActionInstant.CCCallFunc.actionWithTarget(
							CCActionInstant.CCCallFunc.class, this,
							"hideWarning")));
		}

		Globals.hasGameStarted = true;
		super.onEnter();
	}

	/**
	 * Can be reached from the scroll's end, a touch, DPAD center or the back key. Stopping the
	 * header's actions first keeps the pending CCCallFunc in its move sequence from calling
	 * hideWarning again; removing the layer with cleanup also takes its header and body children.
	 */
	public void hideWarning() {
		this.warningHead.stopAllActions();
		this.warningBody.stopAllActions();
		this.warningLayer.removeFromParentAndCleanup(true);

		// Clearing the flag keeps later menu scenes from showing the warning and makes touch and
		// key checks skip it.
		Globals.showWarning = false;
		this.menu.setIsTouchEnabled(true);
		this.schedule("run");
		Main.getInstance().setCanShowSettingMenu(true);
	}

	public void startOptions() {
		// Android menus must be opened on the UI thread, not the game thread that runs menu
		// callbacks.
		Main.instance.runOnUiThread(new Runnable() {
			public void run() {
				Main.instance.openOptionsMenu();
			}
		});

	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
	}

	@Override
	public void onExit() {
		// Mirrors onEnter; unscheduling run stops explosions and the level-loading checks once the
		// scene leaves.
		Main.instance.getWindowFocusManage().removeListener(getClass().getName());
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		this.unschedule("run");
		super.onExit();
	}

	public void quickGame(Object sender) {
		Globals.startLevelAtomatic(this);
	}

	/**
	 * Outside the tutorial, an unpaid unlock product starts the pay flow instead of the map. In
	 * the tutorial it starts level 1 directly, but only when the level's lock value is at most the
	 * current progress and at least one weapon is owned; otherwise nothing happens.
	 */
	public void startGame(Object sender) {

		if (!Globals.tutorialLevel) {
			if (isNeedTipUnlock()) {
				Main.getInstance().startPay(Main.getInstance(),
						"product_unlock");
			} else {
				// The loader is shown while images load and is hidden right after the scene is
				// replaced.
				Main.instance.setIngameLoaderVisibility(true);
				ImagesLoader.loadMapImages();
				CCDirector.sharedDirector().replaceScene(MapScene.scene());
				Main.instance.setIngameLoaderVisibility(false);
			}

		} else {
			Globals.curLevel = new Level(1);
			if (Globals.curLevel.locked <= Globals.curProgress
					&& Globals.curWeapons.size() > 0) {
				Main.instance.setIngameLoaderVisibility(true);
				ImagesLoader.loadGameImages();
				CCDirector.sharedDirector().replaceScene(GameScene.scene());
				Main.instance.setIngameLoaderVisibility(false);
			}
		}
	}

	public void buyme() {
	}

	public void onFacebook(Object sender) {
	}

	public void onTwitter(Object sender) {
	}

	/**
	 * Position is in the scaled background's local space: x = 0.9w - random·w/2 falls in (0.4w,
	 * 0.9w], and y = H2 - random·0.6·H2 falls in (0.4·H2, H2], where H2 is half the screen height.
	 */
	public void menuExplosion(float delta) {
		this.explosion = CCSprite
				.spriteWithSpriteFrameName("menu_explosion.png");
		this.explosion.setAnchorPoint(0.5f, 0.5f);
		this.explosion.setPosition(
				(int) (this.background.contentSize().width * 0.9f - Math
						.random()
						* this.background.contentSize().width / 2.0f),
				(int) (Globals.getScreenH2() - Math.random()
						* Globals.getScreenH2() * 0.6f));
		this.explosion.setVisible(true);
		this.explosion.setScale(0.3f);
		this.background.addChild(this.explosion, 1);
		Globals.audiobundle.playSound(R.raw.fx_big_explosion);

		// CCSpawn starts all its actions together, so the haptic call and every rainFishes call
		// fire at once as the scale-up begins. The spawn lasts 0.2 s, the longer of its two timed
		// parts, and then hideExplosion runs.
		this.explosion.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCSpawn.actions(CCActionInterval.CCScaleTo.actionWithDuration(
						CCActionInterval.CCScaleTo.class, 0.2f, 1.0f),
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f),

						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"vibraExplosion"),

						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),
						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),
						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),

						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),

						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),

						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),
						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),

						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),
						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),
						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),

						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),
						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),
						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),

						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),
						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),
						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),
						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),
						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),
						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes"),

						CCActionInstant.CCCallFunc.actionWithTarget(
								CCActionInstant.CCCallFunc.class, this,
								"rainFishes")),

				CCActionInstant.CCCallFunc.actionWithTarget(
						CCActionInstant.CCCallFunc.class, this,
						"hideExplosion")));
	}

	/**
	 * The explosion field is overwritten on each menuExplosion, but explosions come 5 to 8 s apart
	 * and live 0.2 s, so it still points at the one shown.
	 */
	public void hideExplosion() {
		this.explosion.setVisible(false);
		this.explosion.removeFromParentAndCleanup(true);
	}

	public void rainFishes() {
		for (int i = 1; i < 4; i++) {
			this.fishy = CCSprite.spriteWithSpriteFrameName("menu_fish_0" + i
					+ ".png");
		}

		this.fishy.setAnchorPoint(1.0f, 0.0f);
		this.background.addChild(this.fishy, 2);
		// x = w - random·0.8w puts the fish in (0.2w, w] of the background width, starting at the
		// bottom with a random rotation.
		this.fishy.setPosition(
				(int) (this.background.contentSize().width - Math.random()
						* this.background.contentSize().width * 0.8f), 0);

		this.fishy.setRotation((float) (Math.random() * 360));
		// The fish rises with sine-out easing over 1.0 to 1.2 s to a height in [0.7h, 1.2h), then
		// falls by the full background height over 0.9 s with sine-in easing, and killFishy
		// removes it.
		this.fishy.runAction(CCActionInterval.CCSequence.actions(CCActionEase.CCEaseSineOut
				.actionWithAction(
						CCActionEase.CCEaseSineOut.class,
						CCActionInterval.CCMoveTo.actionWithDuration(
								CCActionInterval.CCMoveTo.class,
								(float) (1.0 + Math.random() * 0.2f),
								CGPointExtension.ccp(
										this.fishy.position.x,
										(int) (this.background.contentSize().height
												* 0.7f + Math.random()
												* this.background.contentSize().height / 2)))),
				CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCMoveBy
						.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.9f, CGPointExtension
										.ccp(0, -this.background.contentSize().height))),
				CCActionInstant.CCCallFuncN.actionWithTarget(
						CCActionInstant.CCCallFuncN.class, this, "killFishy"),
				null));
	}

	/**
	 * CallFuncN Exclusive
	 * 
	 * @param sender
	 */
	public void killFishy(CCNode sender) {
		// CCCallFuncN passes the node that ran the sequence, so each fish removes itself even
		// after later calls have reassigned the fishy field.
		sender.removeFromParentAndCleanup(true);
	}

	public void vibraExplosion() {
		// Plays one haptic effect for each explosion.
		HapticLayerPlayer player = HapticLayerPlayer.createWithEffectId(81, 0, 0.0f);
		player.play();
	}

	public void run(float time) {
		// Counts down by frame time; on reaching zero it resets to 5 + nextInt(4), so 5 to 8 s.
		// E.g. a timer of 0.01 and a delta of 0.016 triggers now and resets to, say, 7.
		this.explosionTimer -= time;
		if (this.explosionTimer <= 0) {
			this.explosionTimer = 5 + Globals.rand.nextInt(4);
			menuExplosion(0);
		}

		if (Config.KEY_CONTROL) {
			if (this.cursor != null) {
				int curKeyboard = Main.instance
						.getResources().getConfiguration().hardKeyboardHidden;
				int curNavigation = Main.instance
						.getResources().getConfiguration().navigationHidden;
				// The stored flags change only when a branch matches, so moving to an undefined
				// value is compared again every tick. The show branch is tested first, so a
				// keyboard appearing while navigation hides leaves the cursor visible.
				if (curKeyboard != this.lastKeyBoardFlag
						|| curNavigation != this.lastNavigationFlag) {
					if ((curKeyboard != this.lastKeyBoardFlag && curKeyboard == Configuration.HARDKEYBOARDHIDDEN_NO)
							|| (curNavigation != this.lastNavigationFlag && curNavigation == Configuration.NAVIGATIONHIDDEN_NO)) {

						this.cursor.setVisible(true);
						this.lastKeyBoardFlag = curKeyboard;
						this.lastNavigationFlag = curNavigation;
					} else if ((curKeyboard != this.lastKeyBoardFlag && curKeyboard == Configuration.HARDKEYBOARDHIDDEN_YES)
							|| (curNavigation != this.lastNavigationFlag && curNavigation == Configuration.NAVIGATIONHIDDEN_YES)) {

						this.cursor.setVisible(false);
						this.lastKeyBoardFlag = curKeyboard;
						this.lastNavigationFlag = curNavigation;
					}
				}

			}
		}
		// Level ids by map: River 0, Mountain 1, Toxic 2, Ocean 3, Coast 4, Horror 5. The flag is
		// cleared before loading so the level starts only once.
		if (this.isLoadingCoast) {
			this.isLoadingCoast = false;

			Globals.curLevel = new Level(4);
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapCoast();
			CCDirector.sharedDirector().replaceScene(GameScene.scene());
            Main.instance.setIngameLoaderVisibility(false);
		} else if (this.isLoadingHorror) {
            this.isLoadingHorror = false;

			Globals.curLevel = new Level(5);
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapHorror();
			CCDirector.sharedDirector().replaceScene(GameScene.scene());
            Main.instance.setIngameLoaderVisibility(false);
		} else if (this.isLoadingMountain) {
            this.isLoadingMountain = false;

			Globals.curLevel = new Level(1);
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapMountain();
			CCDirector.sharedDirector().replaceScene(GameScene.scene());
            Main.instance.setIngameLoaderVisibility(false);
		} else if (this.isLoadingOcean) {
            this.isLoadingOcean = false;

			Globals.curLevel = new Level(3);
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapOcean();
			CCDirector.sharedDirector().replaceScene(GameScene.scene());
            Main.instance.setIngameLoaderVisibility(false);
		} else if (this.isLoadingRiver) {
            this.isLoadingRiver = false;

			Globals.curLevel = new Level(0);
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapRiver();
			CCDirector.sharedDirector().replaceScene(GameScene.scene());
            Main.instance.setIngameLoaderVisibility(false);
		} else if (this.isLoadingToxic) {
            this.isLoadingToxic = false;

			Globals.curLevel = new Level(2);
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapToxic();
			CCDirector.sharedDirector().replaceScene(GameScene.scene());
            Main.instance.setIngameLoaderVisibility(false);
		}
	}

	public void firstRun(float time) {
		// After passing 5 s the callback stops, but lifetime keeps its last value, so the 0.5 s
		// dismissal gate stays open.
		this.lifetime += time;
		if (this.lifetime > 5f) {
			this.unschedule("firstRun");
		}
	}

	public void displayMoreGames(Object sender) {
        MoreGames.displayMoreGames(Main.instance, null);
	}

	@Override
	public boolean ccTouchBegan(UITouch aTouch) {
		// A touch in the first half second does not dismiss the warning. Returning false never
		// claims the touch, so touches still reach the menu.
		if (Globals.showWarning && this.lifetime > 0.5f) {
			hideWarning();

			return false;
		}
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch aTouch) {
	}

	@Override
	public void ccTouchEnded(UITouch aTouch) {
	}

	@Override
	public void ccTouchCancelled(UITouch aTouch) {
	}

	@Override
	public boolean ccKeyDown(KeyEvent aEvent, int keyCode) {
		// Claims every key press; all actions happen on key up.
		return true;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keycode) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_Z:
			onBackKey();

			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Uses the same half-second gate as touch; after that, DPAD center activates the
			// cursor's current entry.
			if (Globals.showWarning && this.lifetime > 0.5f) {
				hideWarning();
			} else {
				if (this.cursor != null) {
					this.cursor.klickSelected();
				}
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Switches the cursor to featureMenu, turns it 135 degrees and shifts it left by its
			// width and up by a quarter of its height.
			if (this.cursor != null && this.featureMenu != this.cursor.getMenu()
					&& this.faceBookItem != null) {
				this.cursor.setMenu(this.featureMenu);
				this.cursor.setRotation(135);
				this.cursor.setPosition(CGPointExtension
								.ccpAdd(this.cursor.position,
										CGPointExtension.ccp(
												-this.cursor.contentSize().width,
												this.cursor.contentSize().height / 4)));
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Going back to the main menu resets the rotation to 0 but does not undo the position
			// shift.
			if (this.cursor != null && this.menu != this.cursor.getMenu()) {
				this.cursor.setMenu(this.menu);
				this.cursor.setRotation(0);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (this.cursor != null) {
				this.cursor.prevMenuElement();
				// After moving, the cursor again gets the rotation and offset used by DPAD_RIGHT
				// whenever it is in featureMenu.
				if (this.featureMenu == this.cursor.getMenu()) {
					this.cursor.setRotation(135);
					this.cursor.setPosition(CGPointExtension
									.ccpAdd(this.cursor.position,
											CGPointExtension.ccp(
													-this.cursor.contentSize().width,
													this.cursor.contentSize().height / 4)));
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (this.cursor != null) {
				this.cursor.nextMenuElement();
				if (this.featureMenu == this.cursor.getMenu()) {
					this.cursor.setRotation(135);
					this.cursor.setPosition(CGPointExtension
									.ccpAdd(this.cursor.position,
											CGPointExtension.ccp(
													-this.cursor.contentSize().width,
													this.cursor.contentSize().height / 4)));
				}
			}

			break;
		}
	}

	@Override
	public void dealloc() {
		super.dealloc();
	}

	public void onBackKey() {
		// Back dismisses the warning with no lifetime gate; otherwise it opens the exit dialog.
		if (Globals.showWarning) {
			hideWarning();
		} else {
			ExitDialog();
		}
	}

	public void turnSound() {
		// The dialog has to be shown on the UI thread, so it is posted there while the flag is set
		// on the calling thread.
		if (buttonMenu != null)
			buttonMenu.setVisible(false);

        Main.instance.runOnUiThread(new Runnable(){
            public void run() {
                Main.instance.showDialog(1);
            }
        });
		Globals.soundTurned = true;
	}

	public void dialog() {
		// The message code picks the action in Main's handler; ExitDialog uses the same path with
		// another code.
		Main.instance.handler.sendEmptyMessage(10);
	}

	public void Info() {
		Yodo1Tools.getInstance().showAbout();
	}

	public void ExitDialog() {
		Main.instance.handler.sendEmptyMessage(18);
	}

	public void showMoreGames(Object sender) {
		Drateno4GameCommunity.getInstance().showMoreGamesPage(Main.getInstance());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Registered in onEnter, so audio pauses and resumes with window focus only while this
		// scene is active.
		if (hasFocus) {
			Globals.audiobundle.resume();
		} else {
			Globals.audiobundle.pause();
		}
	}

	private boolean isNeedTipUnlock() {
		boolean paid = false;
		// Needs a tip exactly when the SDK's pay service does not report the unlock product as
		// paid.
		paid = Drateno4GameSmsPay.getInstance().isPaid(Main.instance, "product_unlock");
		if (!paid) {
			return true;
		}
		return false;
	}

}
