/*
 * Runs the world map between fishing days. init builds the scrolling map sprite, the location
 * buttons, the fixed HUD, the caption labels, the lock markers and the quest stars. update is then
 * polled every frame to act on flags that other methods only set. A tap on a location just checks
 * the request and raises an isLoadingX flag; the next update loads the images and replaces the
 * scene. The scene also runs the first-visit tutorial as a chain of timed callbacks, the pause and
 * return-to-menu overlays, and the end-of-day sequence (endDay, a bill countdown in update,
 * afterEndDay, newMorningStart, newMorningEnd). Keys and touches share nextKeyObject and
 * nextKeySelector, so the centre or back key fires whatever action the dialog on screen offers.
 */
package com.hg.dynamitefishing.scenes;

import static com.hg.android.cocos2d.CCTypes.ccc3;
import static com.hg.android.cocos2d.CCTypes.ccc4;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase.CCEaseElasticOut;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.GiftConfig;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.ImagesLoader;
import com.hg.dynamitefishing.Level;
import com.hg.dynamitefishing.LevelConfig;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.MainGroup;
import com.hg.dynamitefishing.Mission;
import com.hg.dynamitefishing.MissionConfig;
import com.hg.dynamitefishing.actors.Redneck;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.CCMenuItemLabel;
import com.hg.dynamitefishing.extra.Cursor;
import com.hg.dynamitefishing.ui.Popup;
import com.hg.dynamitefishing.ui.TextBox;
import com.hg.dynamitefishing.weapons.Weapon;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.drateno.localization.Yodo1MoneyManage;
import com.drateno.localization.Yodo1TextBox;
import com.drateno.localization.Yodo1UnlockMapManage;
import com.drateno.localization.Yodo1WindowFocusListener;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * In onEnter it registers as a targeted touch delegate with priority 1 that does not swallow
 * touches. It also registers as a listener for window focus, money and map-unlock changes on
 * Main.instance's managers, keyed by class name. onExit removes every one of these registrations.
 */
public class MapScene extends CCScene
	implements 	CCTouchDelegateProtocol.CCTargetedTouchDelegate,
				Yodo1WindowFocusListener,Yodo1MoneyManage.Yodo1MoneyChangeListener,Yodo1UnlockMapManage.Yodo1UnlockMapListener{
	
	static final float TUTORIAL_POPUP_TIME = 2.5f;
	
	/**
	 * The one text box used for every modal message. showBox rewrites its header and body and
	 * fades it in; hideBox fades it out and hideBoxFinished hides it. Only one message can show at
	 * a time.
	 */
	public TextBox box;
	/**
	 * Map location buttons, each bound in init to a start method by name. The location menu is a
	 * child of bg, so their positions are in bg's local space and they move with the map when it
	 * is dragged or auto-scrolled.
	 */
	CCMenuItemImage locOcean,locHorror,locRiver,locCoast,locToxic,
					locBoats,locBank,locWeapons,locRestaurant, locHome, locRose, locMountainlake,
					iquickFishing;
	/**
	 * newDayMenu is created in endDayResults and gets its OK button when the bill countdown ends.
	 * backMenu holds the pause, quick-play, info and shop buttons. pauseMenu is rebuilt on every
	 * pause. menu holds the locations. boxMenu is the full-screen tap target that showBox adds.
	 */
	CCMenu newDayMenu,backMenu,pauseMenu,menu,boxMenu;
	/**
	 * bg is the world map and the parent of every location button, name, lock marker, cloud and
	 * quest star. The HUD sprites are children of the scene itself, so they stay fixed while bg
	 * scrolls.
	 */
	CCSprite bg,map_ring,hud,hud_money,hud_lovometer,hud_lovometer_full, hud_time_n_load
		, infobox,weather,post,newspaper,quickPic,coupon, enddaybox, dailyHUDTop;
	CCMenu textboxMenu;
	/**
	 * The filled part of the love meter. updateBar crops its texture rectangle from the left,
	 * measured against originalInnerRect.
	 */
	CCSprite progressBar;
	/**
	 * hudMoney, hudLove, hudTime, hudGoal and hudSlots are the help captions that showInfo
	 * toggles. desc is the bill caption built in endDayResults. newLoc holds the most recently
	 * created blinking "new" label.
	 */
	CCLabel hudMoney,desc,newLoc,hudLove,hudTime,hudGoal, hudSlots;
	CCLabel  billResult;
	/**
	 * moneyOld counts down in the end-of-day box. t is the HUD clock. money1 is the HUD money
	 * label, which createCurMoney rebuilds each time it is called.
	 */
	CCLabelAtlas moneyOld, t, money1; 
	/**
	 * bill counts down beside moneyOld. expenses sits inside hud_money and shows the current bill.
	 */
	CCLabelAtlas bill, expenses, moneyAtlas;
	CCLabelAtlas maxDynamite;
	/**
	 * clPause is the grey dimming layer created by pause and by yodo1ShowConfirmDialog. clBox
	 * darkens the screen behind box. clEnd is the end-of-day layer; it is added with tag 555 and
	 * re-added each time a new day starts.
	 */
	CCLayer.CCLayerColor clPause, clBox,clEnd;
	Popup popupTutorial;
	
	/**
	 * Animations are rebuilt on each use: animIdle in init, the weather ones in every
	 * weatherAnimation call.
	 */
	CCAnimation animIdle, rainIdle, stormIdle, thunderStrike;
	CCAction actionIdle, rainAction, stormAction, thunderAction;
	
	/**
	 * Full-size texture rectangle of progressBar, captured once in init before any cropping.
	 * updateBar always scales from this copy, so repeated calls set the width outright instead of
	 * shrinking an already cropped rectangle.
	 */
	CGGeometry.CGRect originalInnerRect;
	
	/**
	 * Exists only when Config.KEY_CONTROL is set. It is destroyed and rebuilt whenever the active
	 * menu switches between the map menu and the pause menu. Every use in this class sits behind
	 * that flag or a null check.
	 */
	Cursor cursor;
	
	/**
	 * Raised when the cursor moves to another entry or a hardware keyboard or navigation device
	 * appears. update then slides bg toward the selected item on each axis until it is close or an
	 * edge clamps it.
	 */
	boolean goToTargetAutoScrollX, goToTargetAutoScrollY;
	
	/**
	 * Pending scene switches, set by the start and load methods and consumed by update. update
	 * checks them in a fixed else-if order, handles at most one per frame, and clears that flag
	 * before replacing the scene.
	 */
	public boolean isLoadingCoast = false, isLoadingHorror = false, isLoadingMountain = false,isLoadingOcean = false,isLoadingRiver = false,isLoadingToxic = false,
					isLoadingBank = false, isLoadingHarbor = false, isLoadingHome = false, isLoadingRose = false, isLoadingWeapon = false;
	
	/**
	 * True from endDayResults until the bill countdown in update finishes and builds the OK
	 * button.
	 */
	boolean showMoneyCounter;
	/**
	 * Whether the location and HUD captions are shown. It is read from the "options" preferences
	 * in init, and showInfo() flips it and writes it back under the key "showInfo".
	 */
	boolean showInfo;
	
	/**
	 * The larger of the two resolution scale factors. Map, HUD and tutorial pops all scale by it,
	 * so they keep their proportions and cover the screen along the tighter axis.
	 */
	float aspectScale;
	
	/**
	 * Animated values for the end-of-day box. moneyCounter starts at the money held before the
	 * bill and billCounter at the bill; update lowers both by the same step until billCounter
	 * reaches billTarget, which endDayResults sets to 0.
	 */
	int billTarget, billCounter, moneyCounter;
	
	/**
	 * canTouchKeys is cleared by endDay and restored in newMorningEnd; while it is false,
	 * ccKeyDown only honours the centre key. isLoadingNext blocks a second location tap before the
	 * scene swaps, and showNoDynamite clears it again after a refused start.
	 */
	boolean canTouchKeys, isLoadingNext;
	
	/**
	 * True for a location that is still locked but may be bought on this channel. Its start method
	 * then sends a handler message instead of loading, and the matching locMapName method clears
	 * the flag once the location is unlocked.
	 */
	boolean isLocOcean, isLocHorror, isLocToxic, isLocCoast;
	
	/**
	 * Location name labels. They are hidden at the end of init and toggled by showInfo and
	 * hideInfo.
	 */
	ArrayList<CCLabel> labelTable;
	/**
	 * HUD help captions. They are toggled together with labelTable, but when shown they fade back
	 * out after three seconds.
	 */
	ArrayList<CCLabel> hudLabelTable;
	/**
	 * Decorations (lock markers, quest stars, "new" labels). They are hidden for the whole map
	 * tutorial and shown again in mapTutorialFinished.
	 */
	ArrayList<CCSprite> eyecandyTable;
	
	/**
	 * Target object for the pending key action; it starts as this scene.
	 */
	Object nextKeyObject = null;
	/**
	 * Selector run by the centre key or the back key, set by showBox and by the end-of-day result.
	 * Each handler empties it before running the action, so one press fires it only once. An empty
	 * string means nothing is pending.
	 */
	String nextKeySelector = "";
	
	/**
	 * Other scenes use this factory. The constructor builds no nodes, so init must run before the
	 * scene is handed to the director.
	 */
	public static CCScene scene() {
		CCScene pScene = new MapScene();
		((MapScene)pScene).init();
		return pScene;
	}

	
	/**
	 * True from the start of the end-of-day sequence until afterEndDay. onBackKey ignores the back
	 * key while it is set.
	 */
	boolean startNewDay;
	/**
	 * True from afterEndDay until newMorningEnd. It keeps startFirstInfo from enabling scrolling
	 * and blocks onBackKey in the meantime.
	 */
	boolean startNewMorning;
	
	/**
	 * Gates dragging and most key handling. It is cleared while a box, the tutorial or a day
	 * change is on screen.
	 */
	boolean canScrollMap;
	
	/**
	 * True during the opening zoom of bg. While it is set, update skips the keyboard check and the
	 * cursor stays hidden; startFirstInfo clears it once the zoom ends.
	 */
	private boolean mapIsScrolling = true;
	
	/**
	 * ccc3 takes red, green and blue in that order, each from 0 to 255.
	 * Initial color for "new" labels; setNew overrides it right after creating each one.
	 */
	CCTypes.ccColor3B newColor = CCTypes.ccc3(210, 121, 41);
	CCTypes.ccColor3B newColorOut = CCTypes.ccc3(254, 252, 133);
	
	/**
	 * Both arrays have a fixed length of 4, so valid indices are 0 to 3 only.
	 * Indexed 0 to 3 for toxic, ocean, coast and horror; entries stay null for unlocked locations.
	 */
	private CCLabel[] locNames = new CCLabel[4];
	private CCSprite[] locSprites = new CCSprite[4];
	
	/**
	 * Touch-down point in view coordinates. ccTouchMoved compares later positions with it to
	 * decide whether the gesture has turned into a drag.
	 */
	private float clickLocationX, clickLocationY;
	
	/**
	 * Set by the purchase listener in product_unlock when payment fails or is cancelled.
	 * mapTutorialFinished then leaves for the main menu.
	 */
	private boolean isNeedGoMainMenu = false;
	
	
	/**
	 * Both start at -1, which matches no Configuration value, so the first keyboard check in
	 * update always sees a change.
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	
	Yodo1TextBox yodo1ConfirmDialog;
	/**
	 * True while the return-to-menu confirm dialog is open. onBackKey uses it to decide between
	 * opening and cancelling the dialog.
	 */
	private boolean yodo1IsShowConfirmDialog;
	/**
	 * True while the pause menu is on screen. onBackKey and onWindowFocusChanged read it.
	 */
	private boolean yodo1IsShowPauseMenu;
	/**
	 * Set by onMapUnlockChanged; update builds the unlocked names and rings on its next frame and
	 * then clears it.
	 */
	private boolean isDealUnlockMap;// processing for buying map...

	/**
	 * Builds every node of the map in one pass, in an order that matters: the texture format is
	 * set before each load, originalInnerRect is captured before updateBar, and locked markers are
	 * recorded in locNames before setNew reads the enabled state.
	 */
	@Override
	public void init() {
		// Resets the dialog flags before anything can open a dialog.
		yodo1Init();

		// Ads count as removed exactly when in-app purchase cannot be shown.
		Globals.hasRemovedAds = !Main.getInstance().canDisplayPurchaseIap();

		if (MainGroup.useGoogleAnalytics == 1) {
			GoogleAnalyticsTracker.getInstance().dispatch();
			Main.getInstance().trackPageView("game/map", false);
		}

		// Clears pending location requests so the first update does not switch scenes by itself.
		isLoadingCoast = false;
		isLoadingHorror = false;
		isLoadingMountain = false;
		isLoadingOcean = false;
		isLoadingRiver = false;
		isLoadingToxic = false;
		isLoadingHarbor = false;
		isLoadingHarbor = false;
		isLoadingHome = false;
		isLoadingRose = false;
		isLoadingWeapon = false;

		// Remove all previously scheduled selectors
		try {
			// Drops the previous scene's scheduled selectors and actions before this scene creates
			// its own. A failure is only logged, so the map is still built.
			CCScheduler.sharedScheduler().unscheduleAllSelectors();
			CCActionManager.purgeSharedManager();
			CCActionManager.sharedManager();
		} catch (Exception e) {
			Log.e("cc", "ActionManager: removeAllActions failed: "
					+ e);
		}

		Globals.isIngamePause = false;
		canTouchKeys = true;
		isLoadingNext = false;
		// The superclass init runs after the flags are set; the node tree is built only after this
		// call.
		super.init();
		nextKeySelector = "";
		// Key actions default to this scene, which owns every selector used here.
		nextKeyObject = this;

		goToTargetAutoScrollY = false;
		goToTargetAutoScrollX = false;

		// The tutorial popup sits horizontally centred at 1.5 times half the screen height, that
		// is three quarters of the way up, on z 29 so the box (z 50) covers it.
		popupTutorial = Popup.spawn(this);
		popupTutorial.setPosition(Globals.getScreenW2(), Globals.getScreenH2()
				* 1.5f);
		addChild(popupTutorial, 29);

		labelTable = new ArrayList<CCLabel>();
		hudLabelTable = new ArrayList<CCLabel>();

		eyecandyTable = new ArrayList<CCSprite>();

		Globals.isIngame = true;

		canScrollMap = true;
		startNewMorning = false;

		showMoneyCounter = false;
		startNewDay = false;

		// For example, with scale factors 1.2 and 1.5 the map is scaled by 1.5, so it may overflow
		// the narrower axis and be scrolled there.
		aspectScale = Math.max(ResHandler.aspectScaleX, ResHandler.aspectScaleY);

		// The default pixel format applies to textures created after it is set: RGBA8888 for the
		// text box panel, then RGB565 without alpha for the opaque map image, then RGBA4444 or
		// RGBA8888 for the sprites that follow.
		CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);

		box = new TextBox();
		textboxMenu = new CCMenu();
		box.init();
		box.setPanel("images/ui/textbox.png");
		box.setVisible(false);
		box.setPosition(CGPointExtension.ccp(Globals.getScreenW2(), Globals.getScreenH2()));
		box.setHeaderPosition(0, box.contentSize().height / 2.0f);
		box.setBodyPosition(0, box.contentSize().height / 2.0f);
		box.setBorderMargin(55);
		box.setFontSizeHeader(24.0f);
		box.setFontSizeBody(18.0f);
		addChild(box, 50);

		// A fully transparent black layer on z 100 with tag 555. update fades it to opaque when a
		// new day begins, and afterEndDay fades it back out.
		clEnd = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				ccc4(0, 0, 0, 0));
		addChild(clEnd, 100, 555);

		// The end-of-day panel starts hidden and at opacity 0; update fades it in before calling
		// endDay.
		enddaybox = CCSprite.spriteWithFile("images/ui/textbox.png");
		enddaybox.setAnchorPoint(.5f, .5f);
		enddaybox.setPosition(Globals.getScreenW2(), Globals.getScreenH2());
		enddaybox.setVisible(false);
		enddaybox.setOpacity(0);
		clEnd.addChild(enddaybox, 10);

		// Add the map
		CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGB565);
		// Anchored at its centre in the middle of the screen. All later clamping assumes this
		// centre anchor, with the edges at position ± half the scaled size.
		bg = CCSprite.spriteWithFile("images/map/worldmap.png");
		bg.setAnchorPoint(.5f, .5f);
		bg.setPosition(Globals.getScreenW2(), Globals.getScreenH2());

		bg.setScaleX(aspectScale);
		bg.setScaleY(aspectScale);

		addChild(bg, 4);

		// Low-performance devices get 16-bit textures for the sprites loaded from here on.
		if (Config.LOW_PERFORMANCE) {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		} else {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		}

		// A placeholder; setNew reassigns newLoc to each blinking label it creates.
		newLoc = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_SHOP_NEW) + "",
				Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
		newLoc.setColor(newColor);
		newLoc.setAnchorPoint(0, 0);

		// hud_top is anchored at its top-left and pinned to the top-left of the screen. 3/4 of its
		// height later sets the top margin that the map may not scroll past.
		hud = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName("hud_top.png"));
		hud.setAnchorPoint(0, 1);
		hud.setPosition(0, Globals.getScreenH());

		hud.setScaleX(aspectScale);
		hud.setScaleY(aspectScale);
		addChild(hud, 15);

		hud_lovometer = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName(
						"hud_lovometer.png"));
		hud_lovometer.setScaleX(aspectScale);
		hud_lovometer.setScaleY(aspectScale);
		hud_lovometer.setAnchorPoint(.5f, 1);
		hud_lovometer
				.setPosition(Globals.getScreenW2(), Globals.getScreenH());
		addChild(hud_lovometer, 16);

		hud_money = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName("hud_money.png"));
		hud_money.setScaleX(aspectScale);
		hud_money.setScaleY(aspectScale);
		hud_money.setAnchorPoint(0, 1);
		hud_money.setPosition(0, Globals.getScreenH());

		float currentAdMoney = hud_money.contentSize().width * 3;
		// Each character maps to a 16 by 21 cell of the font image counted from '0'. Every number
		// label in this scene adds the same trailing character.
		expenses = CCLabelAtlas.labelAtlasWithString(Globals.curBill + ";",
				"images/ui/font_red.png", 16, 21, '0');

		expenses.setAnchorPoint(0, .5f);
		expenses.setPosition(
				hud_money.contentSize().width + 2 * ResHandler.aspectScaleX,
				hud_money.contentSize().height * .75f);

		// Caps money at eight digits so the atlas label stays bounded.
		if (Globals.curMoney > 99999999) {
			Globals.curMoney = 99999999;
		}

		// The millionaire achievement gets the current money on every map entry.
		Globals.achConfig.update(Achievements.ACH_MILLIONAIRE, Globals.curMoney);

		// Together the two ifs cover every value: 300 or more gives white text, anything below 300
		// red and blinking (see createCurMoney). For example, 299 blinks red and 300 shows steady
		// white.
		if (Globals.curMoney >= 300) {
			createCurMoney(Globals.curMoney, false);
		}

		if (Globals.curMoney < 300) {
			createCurMoney(Globals.curMoney, true);
		}

		// expenses is parented to hud_money, so its position is in hud_money's local space.
		hud_money.addChild(expenses);

		addChild(hud_money, 16);

		// Anchored at its top-right corner and pinned to the top-right of the screen.
		hud_time_n_load = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName(
						"hud_time_n_load.png"));
		hud_time_n_load.setScaleX(aspectScale);
		hud_time_n_load.setScaleY(aspectScale);
		hud_time_n_load.setAnchorPoint(1, 1);
		hud_time_n_load.setPosition(Globals.getScreenW(), Globals
				.getScreenH());

		float currentAdTime = hud_time_n_load.contentSize().width * 2;
		String time = getRightTimeFormat();

		// The HUD slot count is the number of entries in curWeapons, shown against the boat's
		// weaponSlots.
		Globals.curDynamite = Globals.curWeapons.size();
		Globals.curMaxDynamite = Globals.curBoat.weaponSlots;

		// A negative x in the parent's local space places the right-anchored clock a quarter of
		// the sprite's width to the left of hud_time_n_load's own left edge.
		t = CCLabelAtlas.labelAtlasWithString(time,
				"images/ui/font_white.png", 16, 21, '0');
		t.setAnchorPoint(1f, 0.5f);
		t.setPosition(hud_time_n_load.contentSize().width * -0.25f,
				hud_time_n_load.contentSize().height * .75f);

		maxDynamite = CCLabelAtlas.labelAtlasWithString(Globals.curDynamite
				+ "=" + Globals.curMaxDynamite, "images/ui/font_white.png", 16,
				21, '0');

		maxDynamite.setPosition(hud_time_n_load.contentSize().width * -0.25f,
				hud_time_n_load.contentSize().height * 0.35f);
		maxDynamite.setAnchorPoint(1, 0.5f);

		hud_time_n_load.addChild(t);
		hud_time_n_load.addChild(maxDynamite);
		addChild(hud_time_n_load, 16);

		// The random frame delay between 0.1 and 0.2 seconds means the idle loop does not run at
		// the same speed in every map visit.
		animIdle = CCAnimation.animationWithName(CCAnimation.class,
				"redneckidle", 0.1f + Globals.rand.nextFloat() * 0.1f);
		for (int i = 0; i < 2; ++i) {
			animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
					.spriteFrameByName("location_redneck_0" + i + ".png"));
		}

		// Three runs of the two-frame idle animation, then a 5 second pause, repeated forever.
		actionIdle = CCAction.CCRepeatForever.actionWithAction(
				CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(
						CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
								animIdle, false),
						CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
								animIdle, false),
						CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
								animIdle, false),
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 5.0f)));

		// Location positions are measured from the top-right corner of the unscaled map texture in
		// bg's local space, so they stay correct whatever aspectScale is.
		float bg_width = bg.contentSize().width;
		float bg_height = bg.contentSize().height;

		// Subtracted from every location's y; at 0 the locations sit at the fixed offsets below.
		float updateMap_height = 0;

		/* BOATS */
		CCSprite boats = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName("location_boats.png"));
		/* COAST */
		CCSprite coast = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName("location_coast.png"));
		/* HOME */
		CCSprite home = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName("location_home.png"));
		/* IDLEREDNECK */
		CCSprite redneck = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName(
						"location_redneck_00.png"));
		/* HORROR */
		CCSprite horror = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName(
						"location_horror.png"));
		/* MOUNTAIN */
		CCSprite mountainlake = CCSprite
				.spriteWithSpriteFrame(CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"location_mountainlake.png"));
		/* OCEAN */
		CCSprite ocean = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName("location_ocean.png"));
		/* RIVER */
		CCSprite river = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName("location_river.png"));
		/* ROSE */
		CCSprite rose = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName("location_rose.png"));
		/* TOXIC */
		CCSprite toxic = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName("location_toxic.png"));
		/* WEAPONS */
		CCSprite weapons = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName(
						"location_weapons.png"));
		/* BANK */
		CCSprite bank = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName("location_bank.png"));
		/* RESTAURANT */
		CCSprite rest = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName(
						"map_comingsoon.png"));

		// Each location is a menu item with the same sprite for both states, calling the named
		// method on this scene when tapped.
		locBoats = CCMenuItemImage.itemFromNormalSprite(boats, boats, this,
				"startHarbor");
		locBoats.setAnchorPoint(.5f, .5f);
		locBoats.setPosition(bg_width - 120, bg_height - 242 - updateMap_height);

		// map_ring is reused as a temporary for every ring, so after init it refers to the last
		// ring created.
		map_ring = makeRing();
		map_ring.setPosition(0, 0);
		map_ring.setAnchorPoint(0, 0.5f);
		locBoats.addChild(map_ring, -1);

		// The label is created with a dark outline colour, then setColor sets the light text
		// colour. It is added to bg rather than to the item, with its bottom centre on the item's
		// position.
		CCLabel locName = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MAP_SHOP_BOAT),
				Globals.fontTypeHeader, Globals.fontsizeInfo, true,
				ccc3(56, 46, 54));
		locName.setAnchorPoint(.5f, 0);

		locName.setColor(ccc3(241, 236, 222));
		locName.setPosition(locBoats.position.x, locBoats.position.y);
		bg.addChild(locName, 30);

		labelTable.add(locName);

		locCoast = CCMenuItemImage.itemFromNormalSprite(coast, coast, this,
				"startCoast");
		locCoast.setAnchorPoint(.5f, .5f);
		locCoast.setPosition(bg_width - 92, bg_height - 159
				- updateMap_height);

		locHome = CCMenuItemImage.itemFromNormalSprite(home, home, this,
				"startHome");
		locHome.setAnchorPoint(.5f, .5f);
		locHome.setPosition(bg_width - 295, bg_height - 220 - updateMap_height);

		map_ring = makeRing();
		map_ring.setPosition(locHome.contentSize().width / 2.0f,
				locHome.contentSize().height / 3.0f);
		map_ring.setAnchorPoint(.5f, .5f);
		locHome.addChild(map_ring, -1);

		// Below progress 6 the animated idle figure stands at home; from 6 on, a static family
		// sprite replaces it.
		if (Globals.curProgress < 6) {
			redneck.setPosition(0, 0);
			redneck.setAnchorPoint(1, 0);
			redneck.runAction(actionIdle);
			redneck.setVisible(true);

			locHome.addChild(redneck);
		} else {
			redneck.setVisible(false);
			CCSprite redFamily = CCSprite
					.spriteWithSpriteFrameName("location_family.png");
			redFamily.setAnchorPoint(.5f, .5f);
			redFamily.setPosition(locHome.contentSize().width * 0.7f,
					locHome.contentSize().height / 3.0f);
			locHome.addChild(redFamily, 1);
		}

		locName = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MAP_HOME),
				Globals.fontTypeHeader, Globals.fontsizeInfo, true,
				ccc3(56, 46, 54));
		locName.setAnchorPoint(.5f, 0);

		locName.setColor(ccc3(241, 236, 222));
		locName.setPosition(locHome.position.x, locHome.position.y);
		bg.addChild(locName, 30);
		labelTable.add(locName);

		// The day number is milliseconds divided by 86400000, i.e. whole days since the epoch in
		// UTC. When it differs from the stored day, a coupon is offered and the day is recorded,
		// so this branch fires at most once per day.
		if (Globals.lastCouponDay != (int) (System.currentTimeMillis() / 86400000)) {
			Globals.couponAvailable = true;
			Globals.lastCouponDay = (int) (System.currentTimeMillis() / 86400000);
		}

		// A player holding no weapons and less than 10 money is always offered a coupon, whatever
		// day it is.
		if ((Globals.curWeapons == null || (Globals.curWeapons != null && Globals.curWeapons
				.size() == 0)) && Globals.curMoney < 10) {
			Globals.couponAvailable = true;
		}

		// During the map tutorial the coupon and mail are added later, by showTutorialTextEnd.
		if (!Globals.tutorialMap) {
			if (Globals.couponAvailable) {
				addCoupon();
			}

			if (Globals.newPostAvailable) {
				addPost();
			}
		}

		locBank = CCMenuItemImage.itemFromNormalSprite(bank, bank, this,
				"startBank");
		locBank.setAnchorPoint(.5f, .5f);
		locBank.setPosition(bg_width - 480, bg_height - 65 - updateMap_height);

		// Without billing the bank stays hidden and disabled; because setNew checks isEnabled, it
		// also gets no "new" label.
		if (Main.getInstance().canDisplayBilling()) {
			map_ring = makeRing();
			map_ring.setPosition(locBank.contentSize().width / 2.0f,
					locBank.contentSize().height / 3.0f);
			map_ring.setAnchorPoint(.5f, .5f);
			locBank.addChild(map_ring, -1);

			locName = CCLabel.labelWithString(
					ResHandler.getString(R.string.T_MAP_BANK),
					Globals.fontTypeHeader, Globals.fontsizeInfo, true,
					ccc3(56, 46, 54));
			locName.setAnchorPoint(.5f, 0);

			locName.setColor(ccc3(241, 236, 222));
			locName.setPosition(locBank.position.x, locBank.position.y);
			bg.addChild(locName, 30);
			labelTable.add(locName);
		} else {
			// Disabled items ignore taps, and the isEnabled checks in setNew use this state too.
			locBank.setIsEnabled(false);
			locBank.setVisible(false);
		}

		locHorror = CCMenuItemImage.itemFromNormalSprite(horror, horror, this,
				"startHorror");
		locHorror.setAnchorPoint(.5f, .5f);
		locHorror.setPosition(bg_width - 456, bg_height - 244
				- updateMap_height);

		locMountainlake = CCMenuItemImage.itemFromNormalSprite(mountainlake,
				mountainlake, this, "startMountain");
		locMountainlake.setAnchorPoint(.5f, .5f);
		locMountainlake.setPosition(bg_width - 312, bg_height - 290
				- updateMap_height);

		locOcean = CCMenuItemImage.itemFromNormalSprite(ocean, ocean, this,
				"startOcean");
		locOcean.setAnchorPoint(.5f, .5f);
		locOcean.setPosition(bg_width - 148, bg_height - 78 - updateMap_height);

		locRiver = CCMenuItemImage.itemFromNormalSprite(river, river, this,
				"startRiver");
		locRiver.setAnchorPoint(.5f, .5f);
		locRiver.setPosition(bg_width - 388, bg_height - 168 - updateMap_height);

		locRose = CCMenuItemImage.itemFromNormalSprite(rose, rose, this,
				"startRose");
		locRose.setAnchorPoint(.5f, .5f);
		locRose.setPosition(bg_width - 379, bg_height - 82 - updateMap_height);

		map_ring = makeRing();
		map_ring.setPosition(locRose.contentSize().width / 2.0f,
				locRose.contentSize().height / 4.0f);
		map_ring.setAnchorPoint(.5f, .5f);
		locRose.addChild(map_ring, -1);

		locName = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MAP_ROSE),
				Globals.fontTypeHeader, Globals.fontsizeInfo, true,
				ccc3(56, 46, 54));
		locName.setAnchorPoint(.5f, 0);

		locName.setColor(ccc3(241, 236, 222));
		locName.setPosition(locRose.position.x, locRose.position.y);
		bg.addChild(locName, 30);
		labelTable.add(locName);

		locToxic = CCMenuItemImage.itemFromNormalSprite(toxic, toxic, this,
				"startToxic");
		locToxic.setAnchorPoint(.5f, .5f);
		locToxic
				.setPosition(bg_width - 232, bg_height - 153 - updateMap_height);

		locWeapons = CCMenuItemImage.itemFromNormalSprite(weapons, weapons,
				this, "startWeapon");
		locWeapons.setAnchorPoint(.5f, .5f);
		locWeapons.setPosition(bg_width - 179, bg_height - 297
				- updateMap_height);

		// While the level tutorial is active the weapon shop cannot be tapped and gets no ring.
		if (!Globals.tutorialLevel) {
			map_ring = makeRing();
			map_ring.setPosition(0, 0);
			map_ring.setAnchorPoint(0, 0);
			locWeapons.addChild(map_ring, -1);
		} else {
			locWeapons.setIsEnabled(false);
		}

		locName = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MAP_SHOP_WEAPONS),
				Globals.fontTypeHeader, Globals.fontsizeInfo, true,
				ccc3(56, 46, 54));
		locName.setAnchorPoint(.5f, 0);

		locName.setColor(ccc3(241, 236, 222));
		locName.setPosition(locWeapons.position.x, locWeapons.position.y);
		bg.addChild(locName, 30);
		labelTable.add(locName);

		// The restaurant is disabled and is hidden again at the end of init and in
		// showTutorialTextEnd; startRestaurant is empty.
		locRestaurant = CCMenuItemImage
				.itemFromNormalSprite(rest, rest, this, "startRestaurant");
		locRestaurant.setAnchorPoint(.5f, .5f);
		locRestaurant.setPosition(bg_width - 585, bg_height - 95
				- updateMap_height);

		CCLabel comingSoon = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MAP_COMING_SOON),
				Globals.fontTypeHeader, Globals.fontsizeInfo, true,
				ccc3(241, 236, 222));
		comingSoon.setColor(newColor);
		comingSoon.setAnchorPoint(0, 0);
		comingSoon.setPosition(locRestaurant.contentSize().width / 2.0f, 0);
		locRestaurant.addChild(comingSoon, 1);
		locRestaurant.setIsEnabled(false);

		// A location opens when its level's locked threshold is at most curProgress. For example,
		// a threshold of 2 with progress 1 leaves the river disabled with no name or ring. Indices
		// 0 to 5 are river, mountain lake, toxic, ocean, coast and horror.
		if (LevelConfig.sharedInstance().getAllLevels().get(0).locked <= Globals.curProgress) {
			map_ring = makeRing();
			map_ring.setPosition(0, 0);
			map_ring.setAnchorPoint(0, 0);
			locRiver.addChild(map_ring, -1);

			locName = CCLabel.labelWithString(
					ResHandler.getString(R.string.T_MAP_RIVER_01),
					Globals.fontTypeHeader, Globals.fontsizeInfo, true,
					ccc3(56, 46, 54));
			locName.setAnchorPoint(.5f, 0);

			locName.setColor(ccc3(241, 236, 222));
			locName.setPosition(locRiver.position.x, locRiver.position.y);
			bg.addChild(locName, 30);
			labelTable.add(locName);
		} else {
			locRiver.setIsEnabled(false);
		}

		if (LevelConfig.sharedInstance().getAllLevels().get(1).locked <= Globals.curProgress) {
			map_ring = makeRing();
			map_ring.setPosition(0, locName.contentSize().height * .6f);
			map_ring.setAnchorPoint(0, .5f);
			locMountainlake.addChild(map_ring, -1);

			locName = CCLabel.labelWithString(
					ResHandler.getString(R.string.T_MAP_LAKE_01),
					Globals.fontTypeHeader, Globals.fontsizeInfo, true,
					ccc3(56, 46, 54));
			locName.setAnchorPoint(.5f, 0);

			locName.setColor(ccc3(241, 236, 222));
			locName.setPosition(locMountainlake.position.x,
					locMountainlake.position.y + locMountainlake.contentSize().height
							* .1f);
			bg.addChild(locName, 30);
			labelTable.add(locName);
		} else {
			locMountainlake.setIsEnabled(false);
		}

		// Levels 2 to 5 may be bought while still locked. When canUnlockAllMap allows it the item
		// stays enabled and its isLocX flag sends taps to the purchase handler; otherwise it is
		// disabled.
		if (LevelConfig.sharedInstance().getAllLevels().get(2).locked <= Globals.curProgress) {
			locMapName1();
		} else {
			if (!canUnlockAllMap()) {
				locToxic.setIsEnabled(false);
			} else {
				isLocToxic = true;
			}

			// The locked label and lock sprite are stored at the location's index in locNames and
			// locSprites, so onMapUnlockChanged can hide them and updateMapUnlockInfo knows which
			// names to build.
			locName = CCLabel.labelWithString(
					ResHandler.getString(R.string.T_MAP_LOCKED),
					Globals.fontTypeHeader, Globals.fontsizeInfo, true,
					ccc3(207, 64, 70));
			locName.setAnchorPoint(.5f, 0);

			locName.setColor(ccc3(241, 236, 222));
			locName.setPosition(locToxic.position.x, locToxic.position.y);
			bg.addChild(locName, 30);
			labelTable.add(locName);

			CCSprite lock = CCSprite
					.spriteWithSpriteFrameName("loc_locked.png");
			lock.setAnchorPoint(.5f, 1.0f);
			lock.setPosition(locToxic.position.x, locToxic.position.y);
			lock.setScale(0.6f);
			bg.addChild(lock, 30);

			eyecandyTable.add(lock);

			locNames[0] = locName;
			locSprites[0] = lock;
		}

		if (LevelConfig.sharedInstance().getAllLevels().get(3).locked <= Globals.curProgress) {
			locMapName2();
		} else {
			if (!canUnlockAllMap()) {
				locOcean.setIsEnabled(false);
			} else {
				isLocOcean = true;
			}

			locName = CCLabel.labelWithString(
					ResHandler.getString(R.string.T_MAP_LOCKED),
					Globals.fontTypeHeader, Globals.fontsizeInfo, true,
					ccc3(207, 64, 70));
			locName.setAnchorPoint(.5f, 0);

			locName.setColor(ccc3(241, 236, 222));
			locName.setPosition(locOcean.position.x, locOcean.position.y);
			bg.addChild(locName, 30);
			labelTable.add(locName);

			CCSprite lock = CCSprite
					.spriteWithSpriteFrameName("loc_locked.png");
			lock.setAnchorPoint(.5f, 1.0f);
			lock.setPosition(locOcean.position.x, locOcean.position.y);
			lock.setScale(0.6f);
			bg.addChild(lock, 30);

			eyecandyTable.add(lock);

			locNames[1] = locName;
			locSprites[1] = lock;
		}

		if (LevelConfig.sharedInstance().getAllLevels().get(4).locked <= Globals.curProgress) {
			locMapName3();
		} else {
			if (!canUnlockAllMap()) {
				locCoast.setIsEnabled(false);
			} else {
				isLocCoast = true;
			}

			locName = CCLabel.labelWithString(
					ResHandler.getString(R.string.T_MAP_LOCKED),
					Globals.fontTypeHeader, Globals.fontsizeInfo, true,
					ccc3(207, 64, 70));
			locName.setAnchorPoint(.5f, 0);

			locName.setColor(ccc3(241, 236, 222));
			locName.setPosition(locCoast.position.x, locCoast.position.y);
			bg.addChild(locName, 30);
			labelTable.add(locName);

			CCSprite lock = CCSprite
					.spriteWithSpriteFrameName("loc_locked.png");
			lock.setAnchorPoint(.5f, 1.0f);
			lock.setPosition(locCoast.position.x, locCoast.position.y);
			lock.setScale(0.6f);
			bg.addChild(lock, 30);

			eyecandyTable.add(lock);

			locNames[2] = locName;
			locSprites[2] = lock;
		}

		if (LevelConfig.sharedInstance().getAllLevels().get(5).locked <= Globals.curProgress) {
			locMapName4();
		} else {
			if (!canUnlockAllMap()) {
				locHorror.setIsEnabled(false);
			} else {
				isLocHorror = true;
			}

			locName = CCLabel.labelWithString(
					ResHandler.getString(R.string.T_MAP_LOCKED),
					Globals.fontTypeHeader, Globals.fontsizeInfo, true,
					ccc3(207, 64, 70));
			locName.setAnchorPoint(.5f, 0);
			locName.setColor(ccc3(241, 236, 222));
			locName.setPosition(locHorror.position.x, locHorror.position.y);
			bg.addChild(locName, 30);
			labelTable.add(locName);

			CCSprite lock = CCSprite
					.spriteWithSpriteFrameName("loc_locked.png");
			lock.setAnchorPoint(.5f, 1.0f);
			lock.setPosition(locHorror.position.x, locHorror.position.y);
			lock.setScale(0.6f);
			bg.addChild(lock, 30);

			eyecandyTable.add(lock);

			locNames[3] = locName;
			locSprites[3] = lock;
		}

		// The blinking "new" labels go on after all enabled states are final, because setNew reads
		// isEnabled.
		if (!Globals.tutorialMap) setNew();

		// Fixed screen-space buttons: pause at the bottom-left, quick play at the bottom-centre
		// and info at the bottom-right.
		backMenu = new CCMenu();
		CCSprite back = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName("but_pause.png"));
		CCMenuItemImage iBack = CCMenuItemImage.itemFromNormalSprite(back,
				back, this, "onBackKey");
		iBack.setAnchorPoint(0, 0);
		iBack.setPosition(0, 0);
		CCSprite info = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName("but_info.png"));
		CCMenuItemImage iInfo = CCMenuItemImage.itemFromNormalSprite(info,
				info, this, "showInfo");
		iInfo.setAnchorPoint(1, 0);
		iInfo.setPosition(Globals.getScreenW(), 0);
		CCSprite quickFishing = CCSprite
				.spriteWithSpriteFrame(CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"but_quickplay.png"));
		iquickFishing = CCMenuItemImage.itemFromNormalSprite(quickFishing,
				quickFishing, this, "quickFishing");
		iquickFishing.setAnchorPoint(.5f, 0);
		iquickFishing.setPosition(Globals.getScreenW() / 2.0f, 0);

		CCLabel quickLabel = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MENU_QUICKSTART),
				Typeface.DEFAULT_BOLD, Globals.fontsizeQuick, true, ccc3(117,
						29, 44));
		quickLabel.setPosition(quickFishing.contentSize().width / 2.0f,
				quickFishing.contentSize().height * 0.6f);
		quickLabel.setColor(ccc3(207, 64, 70));

		iquickFishing.addChild(quickLabel, 1);

		// The shop button opens the same bank scene as the bank location.
		CCSprite yodo1Shop = CCSprite.spriteWithFile("yodooneshop.png");
		CCMenuItemImage iYodo1Shop = CCMenuItemImage.itemFromNormalSprite(
				yodo1Shop, yodo1Shop, this, "startBank");

		iYodo1Shop.setAnchorPoint(0, 0);

		// The help captions sit beside the HUD parts they describe; all of them start hidden and
		// are shown by showInfo.
		hudGoal = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_HELP_FIRST_MAP_HUD_GOAL_01),
				Globals.fontTypeHeader, 14, true, ccc3(56, 46, 54));
		hudGoal.setAnchorPoint(0.0f, .5f);
		hudGoal.setColor(ccc3(241, 236, 222));
		hudGoal.setPosition(hud_money.position.x + hud_money.contentSize().width
				* 1.1f, hud_money.position.y - hud_money.contentSize().height * .5f);
		addChild(hudGoal, 30);
		hudLabelTable.add(hudGoal);

		hudMoney = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_HELP_FIRST_MAP_HUD_MONEY_02),
				Globals.fontTypeHeader, 14, true, ccc3(56, 46, 54));
		hudMoney.setAnchorPoint(0.0f, .5f);
		hudMoney.setColor(ccc3(241, 236, 222));
		hudMoney.setPosition(hud_money.position.x + hud_money.contentSize().width
				* 1.1f, hud_money.position.y - hud_money.contentSize().height);
		addChild(hudMoney, 30);
		hudLabelTable.add(hudMoney);

		hudTime = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_HELP_FIRST_MAP_HUD_TIME_03),
				Globals.fontTypeHeader, 14, true, ccc3(56, 46, 54));
		hudTime.setAnchorPoint(1.0f, .5f);
		hudTime.setColor(ccc3(241, 236, 222));
		hudTime.setPosition(hud_time_n_load.position.x
				- hud_time_n_load.contentSize().width * 1.1f,
				hud_time_n_load.position.y - hud_time_n_load.contentSize().height
						* .5f);
		addChild(hudTime, 30);
		hudLabelTable.add(hudTime);

		hudSlots = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_HELP_FIRST_MAP_HUD_SLOTS_04),
				Globals.fontTypeHeader, 14, true, ccc3(56, 46, 54));
		hudSlots.setAnchorPoint(1.0f, .5f);
		hudSlots.setColor(ccc3(241, 236, 222));
		hudSlots.setPosition(hud_time_n_load.position.x
				- hud_time_n_load.contentSize().width * 1.1f,
				hud_time_n_load.position.y - hud_time_n_load.contentSize().height);
		addChild(hudSlots, 30);
		hudLabelTable.add(hudSlots);

		hudLove = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_HELP_FIRST_MAP_HUD_LOVE_04),
				Globals.fontTypeHeader, 14, true, ccc3(56, 46, 54));
		hudLove.setAnchorPoint(.5f, .5f);
		hudLove.setColor(ccc3(241, 236, 222));
		hudLove.setPosition(hud_lovometer.position.x, hud_lovometer.position.y
				- hud_lovometer.contentSize().height * .6f);
		addChild(hudLove, 30);
		hudLabelTable.add(hudLove);

		// An invisible copy of the top HUD bar, used as a menu item whose selector does nothing,
		// so taps on the bar hit this item.
		CCSprite hudBtn = CCSprite
				.spriteWithSpriteFrame(CCSpriteFrameCache
						.sharedSpriteFrameCache().spriteFrameByName(
								"hud_top.png"));
		hudBtn.setAnchorPoint(0.0f, 1.0f);
		hudBtn.setPosition(0.0f, Globals.getScreenH());
		hudBtn.setScaleX(aspectScale);
		hudBtn.setScaleY(aspectScale);

		CCMenuItemImage hudItem = CCMenuItemImage.itemFromNormalSprite(hudBtn,
				hudBtn, this, "doNothing");
		hudItem.setAnchorPoint(0.0f, 1.0f);
		hudItem.setPosition(0.0f, Globals.getScreenH());
		hudItem.setScaleX(aspectScale);
		hudItem.setScaleY(aspectScale);
		hudItem.setOpacity(0);

		CCMenu hudMenu = new CCMenu();
		hudMenu.initWithItems(new CCMenuItem[] { hudItem });
		hudMenu.setPosition(.0f, .0f);
		addChild(hudMenu, 11);

		// The shop button sits below the HUD bar: screen height minus 1.5 times its own height
		// minus the bar's height, plus 12.
		iYodo1Shop.setPosition(0.0f, (float) (Globals.getScreenH()
				- yodo1Shop.contentSize().height * 1.5 - hudBtn
					.contentSize().height) + 12.0f);

		// Items are passed with a trailing null, like every other menu built in this class.
		backMenu.initWithItems(new CCMenuItem[] { iBack, iquickFishing, iInfo, iYodo1Shop, null });

		backMenu.setPosition(0, 0);
		addChild(backMenu, 11);

		menu = new CCMenu();
		// The order of these items sets the child indices that cursor.curMenuEntryID and
		// Globals.lastMapScrollEntry refer to in update.
		menu.initWithItems(1, new CCMenuItem[] { locBoats, locCoast, locHome, locBank,
				locHorror, locMountainlake, locOcean, locRiver, locRose,
				locToxic, locWeapons, locRestaurant, null });

		// The menu is parented to bg at the origin, so item positions are map coordinates.
		menu.setPosition(0, 0);
		bg.addChild(menu, 10);

		// With key control, the cursor starts on the last entry chosen on the map and stays hidden
		// during the opening zoom. Controller button hints are also added to the back-menu
		// buttons.
		if (Config.KEY_CONTROL) {
			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			cursor.setMenu(menu);
			cursor.selectMenuElement(Globals.lastMapScrollEntry);
			bg.addChild(cursor, 101);

			if (mapIsScrolling) {
				cursor.setVisible(false);
			}

			// add some buttons to the KEY overlay
			CCSprite circleButton = CCSprite
					.spriteWithSpriteFrameName("psx_o.png");
			// The hint icons are children of the buttons, so they move and scale with them.
			circleButton.setAnchorPoint(0, 0);
			circleButton.setScale(0.5f);
			circleButton
					.setPosition(iBack.contentSize().width * .7f, 0.0f);
			iBack.addChild(circleButton, 1);

			CCSprite squareButton = CCSprite
					.spriteWithSpriteFrameName("psx_square.png");
			squareButton.setAnchorPoint(0, .5f);
			squareButton.setScale(0.5f);
			squareButton.setPosition(iquickFishing.contentSize().width * .8f,
					iquickFishing.contentSize().height / 2.0f);
			iquickFishing.addChild(squareButton, 1);

			CCSprite selectButton = CCSprite
					.spriteWithSpriteFrameName("psx_select.png");
			selectButton.setAnchorPoint(1, 0);
			selectButton.setScale(0.6f);
			selectButton
					.setPosition(iInfo.contentSize().width * .3f, 0.0f);
			iInfo.addChild(selectButton, 1);
		}

		progressBar = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache().spriteFrameByName(
						"hud_lovometer_full.png"));
		progressBar.setAnchorPoint(0.0f, 0.0f);
		hud_lovometer.addChild(progressBar, 16);
		// Captured before the first updateBar call so the full width is recorded.
		originalInnerRect = CGGeometry.CGRectMake(progressBar.textureRect().origin,
				CGGeometry.CGSizeMake(progressBar.contentSizeInPixels().width,
						progressBar.contentSizeInPixels().height));
		// The percentage of gifts bought. For example, 3 of 12 gifts gives 25.
		updateBar(((float) Globals.purchasedGifts.size() / GiftConfig.sharedInstance()
				.getAllGifts().size()) * 100.0f);

		// Places today's cloud; newMorningStart calls this again every morning.
		weatherAnimation();

		// Starts the per-frame update that handles loading, scrolling and the day change.
		scheduleUpdateWithPriority(1);

		// Adds one pulsing star per active mission. objectLocation uses the same 0 to 5 location
		// order as the Level indices; any other value leaves the star at its default position.
		for (Mission mission : Globals.curMissions) {
			CCSprite questArea = CCSprite
					.spriteWithSpriteFrame(CCSpriteFrameCache
							.sharedSpriteFrameCache().spriteFrameByName(
									"queststar.png"));
			questArea.setAnchorPoint(0.5f, 0.5f);

			questArea.runAction(CCAction.CCRepeatForever.actionWithAction(
					CCAction.CCRepeatForever.class,
					CCActionInterval.CCSequence.actions(CCActionInterval.CCScaleTo.actionWithDuration(
							CCActionInterval.CCScaleTo.class, 0.5f, 0.8f), CCActionInterval.CCScaleTo
							.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f,
									1.0f), null)));

			switch (mission.objectLocation) {
			case 0:
				questArea.setPosition(locRiver.position);
				break;
			case 1:
				questArea.setPosition(locMountainlake.position);
				break;
			case 2:
				questArea.setPosition(locToxic.position);
				break;
			case 3:
				questArea.setPosition(locOcean.position);
				break;
			case 4:
				questArea.setPosition(locCoast.position);
				break;
			case 5:
				questArea.setPosition(locHorror.position);
				break;
			default:
				break;
			}

			// Stars go into eyecandyTable, so the tutorial hides and reveals them with the other
			// decorations.
			bg.addChild(questArea, 20);
			eyecandyTable.add(questArea);
		}

		// The saved preference defaults to true. During the map tutorial it is not read and
		// showInfo keeps its default of false.
		if (!Globals.tutorialMap) {
			SharedPreferences mPrefs = Main.instance.getSharedPreferences(
					"options", 0);
			showInfo = mPrefs.getBoolean("showInfo", true);
		}

		// Every caption starts hidden. startFirstInfo later replays the saved preference: it sets
		// showInfo to false and calls showInfo(), which fades the captions in and stores true
		// again.
		Iterator iterator = labelTable.iterator();
		while (iterator.hasNext()) {
			CCLabel label = (CCLabel) iterator.next();
			label.setVisible(false);
		}

		iterator = hudLabelTable.iterator();
		while (iterator.hasNext()) {
			CCLabel hudLabel = (CCLabel) iterator.next();
			hudLabel.setVisible(false);
		}

		// The tutorial starts from an empty map; the chain of showTutorialText methods reveals
		// each piece in turn.
		if (Globals.tutorialMap) {
			hud.setVisible(false);
			hud_money.setVisible(false);
			hud_lovometer.setVisible(false);
			hud_time_n_load.setVisible(false);

			locBank.setVisible(false);
			locHome.setVisible(false);
			locCoast.setVisible(false);
			locHorror.setVisible(false);
			locToxic.setVisible(false);
			locOcean.setVisible(false);
			locRestaurant.setVisible(false);
			locRose.setVisible(false);
			locWeapons.setVisible(false);

			locBoats.setVisible(false);
			locMountainlake.setVisible(false);
			locRiver.setVisible(false);

			menu.setIsTouchEnabled(false);

			// The back menu stays touchable while invisible.
			backMenu.setVisible(false);
			backMenu.setIsTouchEnabled(true);

			iquickFishing.setVisible(false);
			iquickFishing.setIsEnabled(false);

			if (Config.KEY_CONTROL) {
				cursor.setVisible(false);
			}

			iterator = eyecandyTable.iterator();
			while (iterator.hasNext()) {
				CCSprite sprite = (CCSprite) iterator.next();
				sprite.setVisible(false);
			}
		}

		// The restaurant ends hidden in every case, tutorial or not.
		locRestaurant.setVisible(false);
	}

	/**
	 * Selector of the invisible HUD bar item; it performs no action.
	 */
	public void doNothing(){
		
	}

	// 12-hour clock text for the label atlas, with the am/pm glyphs appended
	public String getRightTimeFormat() {
		String time;
		// Noon and the afternoon hours share one suffix and the morning hours the other. For
		// example, 18 gives 6 with the afternoon suffix, and hour 0 is printed as 0.
		if (Globals.curTime == 12) {
			time = Globals.curTime + "?@";
		} else if (Globals.curTime > 12) {
			time = Globals.curTime - 12 + "?@";
		} else {
			time = Globals.curTime + ">@";
		}
		return time;
	}

	/**
	 * Tutorial steps are chained: each showTutorial call names the next step, and the popup runs
	 * it after the given delay. Here the mountain lake and the river pop in one after the other.
	 */
	public void showTutorialText2() {
		String s = ResHandler.getString(R.string.T_TUTORIAL_POPUP_MAP_02_PLACES);
		showTutorial(s, 2.5f, "showTutorialText3");
		popupTutorial.setPosition(Globals.getScreenW2() * 0.6f, Globals.getScreenH2() * 0.8f);
		// Each reveal scales from 0 up to 1.2 and settles at 0.6 times aspectScale; the river
		// starts 0.3 seconds later.
		locMountainlake.setVisible(true);
		locMountainlake.setScale(0.0f);
		locMountainlake.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
		locRiver.setVisible(true);
		locRiver.setScale(0.0f);
		locRiver.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.3f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
	}

	/**
	 * Next step: reveals home and hands over to the daytime step after 2.5 seconds.
	 */
	public void showTutorialText3() {
		String s = ResHandler.getString(R.string.T_TUTORIAL_POPUP_MAP_03_HOME);
		showTutorial(s, 2.5f, "showTutorialText4");
		popupTutorial.setPosition(Globals.getScreenW2(), Globals.getScreenH2() * 1.2f);
		locHome.setVisible(true);
		locHome.setScale(0.0f);
		locHome.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
	}

	/**
	 * Shows the HUD with the clock. The slot count and money labels were hidden in startFirstInfo
	 * and are revealed in the next two steps.
	 */
	public void showTutorialText4() {
		String s = ResHandler.getString(R.string.T_TUTORIAL_POPUP_MAP_04_DAYTIME);
		showTutorial(s, 3.5f, "showTutorialText5");
		popupTutorial.setPosition(Globals.getScreenW2(), Globals.getScreenH2() * 1.6f);
		hud.setVisible(true);
		hud_money.setVisible(true);
		hud_time_n_load.setVisible(true);
		t.setVisible(true);
	}

	/**
	 * Reveals the slot count beside the clock.
	 */
	public void showTutorialText5() {
		String s = ResHandler.getString(R.string.T_TUTORIAL_POPUP_MAP_05_SLOTS);
		showTutorial(s, 3, "showTutorialText6");
		popupTutorial.setPosition(Globals.getScreenW2() * 1.3f, Globals.getScreenH2() * 1.4f);
		maxDynamite.setVisible(true);
	}

	/**
	 * This step waits for a tap instead of a timer: the box's full-screen item calls
	 * showTutorialRose.
	 */
	public void showTutorialText6() {
		money1.setVisible(true);
		String s = ResHandler.getString(R.string.T_TUTORIAL_TEXT_MAP_01_GOAL);
		showBox(s, "",this,"showTutorialRose");
	}

	public void showTutorialRose() {

		// Closes the box the previous step left open.
		hideBox();
		locRose.setVisible(true);
		locRose.setScale(0.0f);
		locRose.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale)),
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.0f)
				));

		// The love meter pops in after a 1 second delay; the CallFunc at the end of its sequence
		// starts showTutorialText7, so the next box appears only after the pop.
		hud_lovometer.setVisible(true);
		hud_lovometer.setScale(0.0f);
		hud_lovometer.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.0f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (1.0f * aspectScale)),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,this,"showTutorialText7")
			));
		
		}

	/**
	 * A tap on this box leads to showTutorialTextEnd.
	 */
	public void showTutorialText7() {
		showBox(ResHandler.getString(R.string.T_HELP_FIRST_ROSE), "",this,"showTutorialTextEnd");
		
	}


	/**
	 * Closes the box at once through hideBoxFinished, without the fade, then pops a copy of the
	 * quick-play button at z 100 and opens the quick-start explanation after it settles.
	 */
	public void showTutorialText8() {
		hideBoxFinished();
		//quickfishing tutorial
		quickPic = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_quickplay.png"));
		quickPic.setAnchorPoint(0.5f, 0.0f);
		quickPic.setPosition(Globals.getScreenW() /2.0f , 0.0f);
		addChild(quickPic, 100);
				
		CCLabel quickLabelTut = CCLabel.labelWithString(ResHandler.getString(R.string.T_MENU_QUICKSTART), Typeface.DEFAULT_BOLD,
				Globals.fontsizeQuick, true, CCTypes.ccc3(117, 29, 44));
		quickLabelTut.setPosition(quickPic.contentSize().width / 2.0f, quickPic.contentSize().height * 0.6f );
		quickLabelTut.setColor(CCTypes.ccc3(207, 64, 70));
		quickPic.addChild(quickLabelTut,1);
		
		quickPic.setVisible(true);
		quickPic.setScale(0.0f);
		quickPic.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f),
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.0f),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,this,"showTutorialQuickstart")
			));
	}
	
	/**
	 * Resource flag for small text on some layouts.
	 */
	public void showTutorialQuickstart() {
		
		if (ResHandler.getResources().getBoolean(R.bool.FONTSIZE_SMALL_TEXT))
			box.setFontSizeHeader(20);
		
		String s = ResHandler.getString(R.string.T_TUTORIAL_TEXT_MAP_02_QUICK);
		showBox(s, "",this,"showTutorialTextEnd");
		// The smaller header size applies only around this showBox call; the default size is
		// restored right after.
		box.setFontSizeHeader(Globals.fontsizeTextboxTitle);
	}
		
	/**
	 * Final tutorial step. It zooms the map back to full scale, adds the coupon and mail, pops the
	 * remaining locations with staggered delays, then starts the unlock purchase.
	 */
	public void showTutorialTextEnd() {
		hideBox();
		bg.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1.0f, (1.0f*aspectScale)));
		
		if (Globals.couponAvailable) {
			addCoupon();
		}
		if (Globals.newPostAvailable) {
			addPost();
		}

		locCoast.setVisible(true);
		locCoast.setScale(0.0f);
		locCoast.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f*aspectScale))));

		locHorror.setVisible(true);
		locHorror.setScale(0.0f);
		locHorror.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.2f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f*aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
		locToxic.setVisible(true);
		locToxic.setScale(0.0f);
		locToxic.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.6f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f*aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
		locOcean.setVisible(true);
		locOcean.setScale(0.0f);
		locOcean.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.4f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f*aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
		// The bank pops in only when billing is available, the same rule as in init.
		if (Main.getInstance().canDisplayBilling()) {
			locBank.setVisible(true);
			locBank.setScale(0.0f);
			locBank.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.6f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f*aspectScale)),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
		}
		
		// The restaurant stays invisible, but its action sequence still runs and its CallFunc
		// calls mapTutorialFinished about 1.2 seconds later.
		locRestaurant.setVisible(false);
		locRestaurant.setScale(0.0f);
		locRestaurant.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.8f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f*aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale)),
		CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,this,"mapTutorialFinished")));
		
		// The tutorialMap check in init skipped setNew, so the "new" labels are added here. They
		// land in eyecandyTable and stay hidden until mapTutorialFinished.
		setNew();
		
		// hideBox has emptied the pending selector and tutorialMap is still true, so this call
		// returns before pausing.
		onBackKey();
		// Starts the unlock payment. Its listener sets isNeedGoMainMenu, which mapTutorialFinished
		// checks.
		product_unlock();

	}

	/**
	 * Ends the map tutorial. It gives input back to the location and back menus, restores
	 * scrolling and the cursor, and shows every decoration.
	 */
	public void mapTutorialFinished() {


		// Cleared first, because hideBox, showNoDynamite and setNew change their behaviour on this
		// global.
		Globals.tutorialMap = false;

		menu.setIsTouchEnabled(true);
		backMenu.setVisible(true);
		backMenu.setIsTouchEnabled(true);
		iquickFishing.setIsEnabled(true);
		iquickFishing.setVisible(true);

		canScrollMap = true;
		if (Config.KEY_CONTROL)
			cursor.setVisible(true);
		for (CCSprite eyecandy : eyecandyTable) {
			eyecandy.setVisible(true);
		}

		// showInfo is false here, so this shows the captions and saves the preference as true.
		showInfo();
		// If the purchase failed or was cancelled before this point, the player is sent back to
		// the main menu.
		if(isNeedGoMainMenu)startMainMenu();
	}

	/**
	 * Toggles the captions and saves the new state. Hiding fades the labels out, and each fade
	 * ends by calling hideInfo; showing fades the names in for good and the HUD captions in for
	 * three seconds only.
	 */
	public void showInfo() {

		// true means the captions are visible, so this branch hides them.
		if (showInfo) {

			Iterator<CCLabel> labelIt = labelTable.iterator();

			CCLabel iLabel;
			while (labelIt.hasNext()) {
				iLabel = labelIt.next();
				iLabel.runAction(CCActionInterval.CCSequence
						.actions(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f),
								CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "hideInfo")));
			}

			labelIt = hudLabelTable.iterator();

			while (labelIt.hasNext()) {

				iLabel = labelIt.next();
				// Only fully opaque HUD captions are faded out. The rest are invisible or still
				// running their own timed fade.
				if (iLabel.opacity() > 250) {
					iLabel.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeOut
							.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f)));
				}
			}

			showInfo = false;
		} else {

			// Shows the captions. setVisible comes before the fade-in because hideInfo left them
			// invisible.
			Iterator<CCLabel> labelIt = labelTable.iterator();

			CCLabel iLabel;
			while (labelIt.hasNext()) {

				iLabel = labelIt.next();
				iLabel.setVisible(true);
				iLabel.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f));
			}

			labelIt = hudLabelTable.iterator();

			while (labelIt.hasNext()) {

				iLabel = labelIt.next();
				iLabel.setVisible(true);
				// The HUD captions fade in, stay three seconds and fade out again.
				iLabel.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 3.0f),
					CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f)));
			}

			showInfo = true;
		}

		// commit writes the preference synchronously.
		SharedPreferences mPrefs = ResHandler.getContext().getSharedPreferences("options",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("showInfo", showInfo);
		ed.commit();
	}

	/**
	 * lockMap and unlockMap only set canScrollMap, which gates dragging in ccTouchMoved and most
	 * key handling.
	 */
	public void lockMap() {
		canScrollMap = false;
	}

	public void unlockMap() {
		canScrollMap = true;
	}

	/**
	 * Hides every caption. showInfo's fade-outs call it once per label.
	 */
	public void hideInfo() {

		Iterator<CCLabel> labelIt = labelTable.iterator();

		CCLabel iLabel;
		while (labelIt.hasNext()) {
			iLabel = labelIt.next();
			iLabel.setVisible(false);
		}

		labelIt = hudLabelTable.iterator();

		while (labelIt.hasNext()) {
			iLabel = labelIt.next();
			iLabel.setVisible(false);
		}

	}

	/**
	 * Replaces the map cloud for the forecast's first entry. Type 0 shows none, type 1 animates
	 * rain, type 2 animates a storm, and higher types show a still cloud. Location 0 to 5 picks
	 * the place, in the same order as the levels.
	 */
	public void weatherAnimation() {
		// cloud placement for today's forecast
		if (weather != null) {
			// Removing the previous cloud keeps exactly one on the map, since this runs in init
			// and again every morning.
			weather.removeFromParentAndCleanup(false);
		}

		if (Globals.weatherForecast.get(0).getType() > 0) {
			if(Globals.weatherForecast.get(0).getType() == 1) weather = CCSprite
					.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_cloud_01.png"));
			else weather = CCSprite
					.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_cloud_02.png"));
			weather.setAnchorPoint(0.5f, 0.5f);

			// Some locations shift the cloud upward by a fraction of the item's height; others use
			// the item's position as it is.
			switch (Globals.weatherForecast.get(0).getLocation()) {
			case 0:
				weather.setPosition(locRiver.position.x, locRiver.position.y + locRiver.contentSize().height / 6.0f);
				break;
			case 1:
				weather.setPosition(locMountainlake.position);
				break;
			case 2:
				weather.setPosition(locToxic.position);
				break;
			case 3:
				weather.setPosition(locOcean.position.x, locOcean.position.y + locOcean.contentSize().height * 0.3f);
				break;
			case 4:
				weather.setPosition(locCoast.position.x, locCoast.position.y + locCoast.contentSize().height * 0.7f);
				break;
			case 5:
				weather.setPosition(locHorror.position);
				break;
			default:
				break;
			}

			// z 11 puts the cloud above the location menu (z 10) but below the names and markers
			// (z 20 to 32).
			bg.addChild(weather, 11);
		}
		
		// Rain cycles frames 00 and 01 forever at a random frame delay between 0.1 and 0.2
		// seconds.
		if (Globals.weatherForecast.get(0).getType() == 1) {
			rainIdle = CCAnimation.animationWithName(CCAnimation.class, "rainAction", (0.1f + (Globals.rand.nextFloat() * 0.1f)));

			for (int i = 0; i < 2; i++) {
				rainIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_cloud_0" + i + ".png"));
			}
			rainAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(
					CCActionInterval.CCAnimate.class, rainIdle, false));
			weather.runAction(rainAction);
		} else if (Globals.weatherForecast.get(0).getType() == 2) {
			// storm animation
			float stormIdleDelay = 0.1f + (Globals.rand.nextFloat() * 0.1f);
			// Storm idle and strike share one random frame delay.
			stormIdle = CCAnimation.animationWithName(CCAnimation.class, "stormidle", stormIdleDelay);
			thunderStrike = CCAnimation.animationWithName(CCAnimation.class, "thunderstrike", stormIdleDelay);

			// Idle uses frames 02 and 03; the strike uses frame 04 alone.
			for (int i = 2; i < 4; i++) {
				stormIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_cloud_0" + i + ".png"));
			}
			for (int i = 4; i < 5; i++) {
				thunderStrike.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_cloud_0" + i + ".png"));
			}

			// One cycle plays ten animations, three of them strikes, and then repeats.
			stormAction = CCAction.CCRepeatForever.actionWithAction(
					CCAction.CCRepeatForever.class,
					CCActionInterval.CCSequence.actions(
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, thunderStrike, false), // strike
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, thunderStrike, false), // strike
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, thunderStrike, false) // strike
			));

			weather.runAction(stormAction);
		}
	}

	/**
	 * Per-frame work, in this order: cursor visibility from keyboard changes, map unlock display,
	 * a pending scene switch, cursor auto-scroll, the new-day start, and the bill countdown.
	 */
	@Override
	public void update(float delta) {
		// This check runs only with key control, outside the tutorial and after the opening zoom.
		if (Config.KEY_CONTROL && cursor != null && !Globals.tutorialMap && !mapIsScrolling) { // cursor
			Configuration config = Main.instance.getResources().getConfiguration();
			int newKeyBoardFlag = config.hardKeyboardHidden;
			int newNavigationFlag = config.navigationHidden;
			if (newKeyBoardFlag != lastKeyBoardFlag || newNavigationFlag != lastNavigationFlag) {
				// A keyboard or navigation device that just became available shows the cursor and
				// scrolls to it; one that just went hidden hides the cursor. The stored flags
				// change only in these two branches.
				if (newKeyBoardFlag != lastKeyBoardFlag && newKeyBoardFlag == Configuration.HARDKEYBOARDHIDDEN_NO
						|| newNavigationFlag != lastNavigationFlag
						&& newNavigationFlag == Configuration.NAVIGATIONHIDDEN_NO) {
					cursor.setVisible(true);
					lastKeyBoardFlag = newKeyBoardFlag;
					lastNavigationFlag = newNavigationFlag;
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
			// Built here because onMapUnlockChanged only raises the flag.
			updateMapUnlockInfo();
			isDealUnlockMap = false;
		}

		// Each map request takes one branch: clear the flag, set curLevel (coast 4, horror 5,
		// mountain 1, ocean 3, river 0, toxic 2), show the loader, load the images synchronously,
		// replace the scene, hide the loader.
		if (isLoadingCoast) {

			isLoadingCoast = false;

			Globals.curLevel = new Level(4);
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

			// Shop and home requests follow the same pattern, with their own image loaders and
			// scenes and no curLevel.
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

		// Auto-scroll is skipped while paused.
		if (Config.KEY_CONTROL && (goToTargetAutoScrollX || goToTargetAutoScrollY) && !Globals.isIngamePause) {
			// The cursor index picks the target item among the location menu's children.
			CCNode item = (CCNode) menu.children().get(cursor.curMenuEntryID);

			// Scaled map size, used for the edge clamps below.
			float sx = bg.contentSize().width * aspectScale, sy = bg.contentSize().height * aspectScale;
			float sxh = hud.contentSize().height * 3.f / 4.f; // exclude "bottom" border of the hud element

			float dir;

			// Each frame moves bg a tenth of the remaining distance to the item on each axis. For
			// example, 200 pixels away gives steps of 20, 18, 16.2 and so on.
			if (goToTargetAutoScrollY) {
				if (Globals.getScreenH() - bg.position.y > item.position.y)
					dir = 1.f;
				else
					dir = -1.f;

				float dist = CGPointExtension.ccpDistance(CGPointExtension.ccp(0.f, bg.position.y),
						CGPointExtension.ccp(0.f, item.position.y)) * .1f;
				bg.setPosition(bg.position.x, bg.position.y + dist * dir);
			}

			if (goToTargetAutoScrollX) {
				// Compares bg's centre with the item's position in map space to choose the
				// direction of the move.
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
			// Scrolling on an axis stops once the target is within 10 scaled pixels on that axis.
			if (cd < 10.f * ResHandler.aspectScaleY) {
				goToTargetAutoScrollY = false;
			}
			cd = CGPointExtension.ccpDistance(CGPointExtension.ccp(bg.position.x, 0.f), CGPointExtension.ccp(item.position.x, 0.f));
			if (cd < 10.f * ResHandler.aspectScaleX) {
				goToTargetAutoScrollX = false;
			}

			// Keeps the centre-anchored map covering the screen. For an 800 wide screen and a 1200
			// wide map, x stays between 200 and 600; hitting a limit also stops the auto-scroll on
			// that axis.
			if (bg.position.x + sx / 2.f < Globals.getScreenW()) {
				bg.setPosition(Globals.getScreenW() - sx / 2.f, bg.position.y);
				goToTargetAutoScrollX = false;
			} else if (bg.position.x - sx / 2.f > 0.f) {
				bg.setPosition(sx / 2.f, bg.position.y);
				goToTargetAutoScrollX = false;
			}

			// Vertically, the top edge may not drop below the screen height minus 3/4 of the HUD
			// bar, and the bottom edge may not rise above 0.
			if (bg.position.y + sy / 2.f < Globals.getScreenH() - sxh) {
				bg.setPosition(bg.position.x, Globals.getScreenH() - sxh - sy / 2.f);
				goToTargetAutoScrollY = false;
			} else if (bg.position.y - sy / 2.f > 0.f) {
				bg.setPosition(bg.position.x, sy / 2.f);
				goToTargetAutoScrollY = false;
			}

		}

		// beginnNewDay sets this global from the pause menu; it is consumed here once.
		if (Globals.newDayBeginn) {
			Globals.newDayBeginn = false;
			startNewDay = true;
			menu.setIsTouchEnabled(false);
			backMenu.setIsTouchEnabled(false);
			// beginnNewDay removed clEnd, so clEnd and enddaybox are re-parented here, with tag
			// 555, before they fade in.
			clEnd.removeFromParentAndCleanup(false);
			addChild(clEnd, 100, 555);
			enddaybox.setVisible(true);
			enddaybox.removeFromParentAndCleanup(false);
			clEnd.addChild(enddaybox, 10);
			clEnd.runAction(CCFadeTo.actionWithDuration(CCFadeTo.class, .3f, 255));
			// Once the panel has faded in over 0.3 seconds, endDay builds the results.
			enddaybox.runAction(CCSequence.actions(
					CCFadeTo.actionWithDuration(CCFadeTo.class, .3f, 255),
					CCCallFunc.actionWithTarget(CCCallFunc.class, this, "endDay"), null));
		}

		if (showMoneyCounter) {
			// The step is 500 while the bill is above 1000, 50 above 100, and 10 otherwise. For
			// example, a bill of 230 runs 180, 130, 80 and then eight steps of 10 down to 0, one
			// step per frame.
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
				// When the countdown ends, the result is judged on Globals.curMoney, from which
				// endDayResults already subtracted the bill. The counters only animate the
				// display.
				showMoneyCounter = false;
				CCSprite btnNormal = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("but_ok.png"));
				CCMenuItemImage iBack;
				// Paid: the new day starts, the OK button leads to afterEndDay, and the day is
				// counted toward the daily achievement.
				if (Globals.curMoney >= 0) {
					billResult.setString(ResHandler.getString(R.string.T_GAME_BILL_PAID));
					billResult.setColor(new ccColor3B(40, 80, 58));
					iBack = CCMenuItemImage.itemFromNormalSprite(btnNormal, btnNormal, this, "afterEndDay");
					Globals.startNewDay();

					Globals.audiobundle.playSound(R.raw.voc_redneckjoe_oh_yeah);

					// new day achievement
					if (Globals.achConfig.update(Achievements.ACH_REDNECK, 1))
						showAchievement(Achievements.ACH_REDNECK);
					// The centre or back key runs the same action as the OK button.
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
					// Not paid: OK and the centre key lead to the main menu, with loadAll set.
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
				// Sums the remaining entries of the long-time list and passes the total to the
				// long-time achievement.
				int ltAchProgress = 0;
				for (int b : Globals.achLongtimeList)
					ltAchProgress += b;

				if (Globals.achConfig.update(Achievements.ACH_LONGTIME, ltAchProgress))
					showAchievement(Achievements.ACH_LONGTIME);

				// billResult was created at opacity 0 and only appears now.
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
				// The result button goes into the menu created in endDayResults, which sits on
				// clEnd at z 30.
				newDayMenu.initWithItems(iBack, null);
				newDayMenu.setAnchorPoint(0.f, 0.f);
				newDayMenu.setPosition(0.f, 0.f);

				clEnd.addChild(newDayMenu, 30);
			}
			// Both labels are refreshed every frame while the countdown runs, including the frame
			// on which it ends.
			moneyOld.setString(moneyCounter + ";");
			bill.setString(billCounter + ";");
		}
	}

	/**
	 * @category Actions
	 */
	public void pause() {

		// Pausing cancels any pending key action.
		nextKeySelector = "";
		// Pauses actions and schedules on nodes at most four levels below the scene.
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

		// Blocks auto-scroll and dragging and tells onBackKey the game is paused.
		Globals.isIngamePause = true;
		menu.setIsTouchEnabled(false);
		backMenu.setIsTouchEnabled(false);
		// A grey layer on z 99 with tag 555, faded to alpha 200 over one second.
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
		// The main-menu entry opens the confirm dialog instead of leaving at once.
		CCMenuItemLabel btnResume = CCMenuItemLabel.itemWithLabel(resumeLabel, this, "resume");
		CCLabel backMenuLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_INGAME_MENU_MAIN),
				Globals.fontTypeHeader, 24, true, colorOutline);
		backMenuLabel.setColor(color);
		CCMenuItemLabel btnBackMenu = CCMenuItemLabel.itemWithLabel(backMenuLabel, this, "yodo1StartMainMenu");
		CCLabel nextDayLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_INGAME_MENU_END_DAY),
				Globals.fontTypeHeader, 24, true, colorOutline);
		nextDayLabel.setColor(color);
		// Ending the day goes through beginnNewDay, which sets Globals.newDayBeginn for update.
		CCMenuItemLabel btnEndDay = CCMenuItemLabel.itemWithLabel(nextDayLabel, this, "beginnNewDay");

		// End Day is greyed out and disabled when Globals.canEndDay is false or the map tutorial
		// is running.
		if (!Globals.canEndDay() || Globals.tutorialMap) {
			nextDayLabel.setColor(ccc3(0, 0, 0));
			btnEndDay.setIsEnabled(false);
		}

		pauseMenu = CCMenu.menuWithItems(btnResume, btnBackMenu, btnEndDay, null);
		pauseMenu.alignItemsVertically();
		pauseMenu.setPosition(Globals.getScreenW2(), Globals.getScreenH2());

		// The cursor moves to the pause menu; resume and newMorningEnd move it back to the map
		// menu.
		if (Config.KEY_CONTROL) {
			cursor.removeFromParentAndCleanup(true);
			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			cursor.setOffset(btnResume.contentSize().width / 3.f, 0.f);
			cursor.setMenu(pauseMenu);
			addChild(cursor, 101);
		}

		CGSize s = CCDirector.sharedDirector().winSize();

		// Items slide in from alternating sides. With alignItemsVertically putting items at x 0
		// and an 800 wide window, gap is 250: item 0 starts at -250 and moves by +250, item 1
		// starts at +250 and moves by -250, both with an elastic ease.
		int i = 0;
		CGPoint dstPoint = new CGPoint();
		for (CCNode it : pauseMenu.children()) {
			dstPoint.set(it.position);
			int gap = (int) (s.width / 4.f + 50);
			if (i % 2 == 0)
				gap = -gap;
			it.setPosition(dstPoint.x + gap, dstPoint.y);
			it.runAction(CCEaseElasticOut.actionWithAction(
					CCEaseElasticOut.class,
					CCMoveBy.actionWithDuration(CCMoveBy.class, 2.f, CGPointExtension.ccp(dstPoint.x - gap, 0)),
					.35f));

			// The cursor is placed at the selected item's final position, not at its start.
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
		// The no-argument version is the Resume button's selector and always restarts the music.
		resume(true);
	}

	/**
	 * Undoes pause. It moves the cursor back to the map on the last chosen entry, resumes nodes to
	 * the same depth of four, re-enables the menus and removes the pause overlay.
	 */
	public void resume(boolean playMusic) {

		if (playMusic)
			Globals.audiobundle.resume();

		if (Config.KEY_CONTROL) {
			cursor.removeFromParentAndCleanup(true);
			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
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
		// Detaches the grey layer and the pause menu and clears the pause-menu flag.
		removeChild(clPause, true);
		removeChild(pauseMenu, true);
		yodo1IsShowPauseMenu = false;
	}

	/**
	 * Takes the pause overlay off the screen without resuming the game. Nodes stay paused and
	 * isIngamePause stays true, so the confirm dialog can take its place.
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

	/**
	 * Resumes nodes four levels deep and re-enables the menus without touching overlays or audio;
	 * the confirm dialog's cancel path uses it.
	 */
	public void yodo1ResumeResumeGame() {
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

	/**
	 * Key-control entry to the tutorial: a box whose tap or centre key leads to startFirstInfo.
	 */
	public void startMapTutorial() {
		showBox(ResHandler.getString(R.string.T_HELP_FIRST_MAP_LOCATIONS_05_P),
				"", this, "startFirstInfo");
	}

	/**
	 * Runs once the opening zoom finishes. It ends the scrolling phase, replays the saved caption
	 * preference, and in the tutorial starts the popup chain with the shops.
	 */
	public void startFirstInfo() {
		mapIsScrolling = false;
		// With key control the box opened by startMapTutorial is still visible and is closed here.
		if (Config.KEY_CONTROL && Globals.tutorialMap)
			hideBox();

		// Flipping showInfo first makes showInfo() take its show branch and store true again.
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

			// Weapons pops straight to 1.2 without aspectScale; boats starts 0.3 seconds later and
			// scales with aspectScale.
			locWeapons.setVisible(true);
			locWeapons.setScale(0);
			locWeapons.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, 1.2f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, aspectScale * .6f)));

			locBoats.setVisible(true);
			locBoats.setScale(0);
			locBoats.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.3f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, aspectScale * 1.2f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, aspectScale * .6f)));

			// These HUD numbers are revealed by later tutorial steps.
			money1.setVisible(false);
			t.setVisible(false);
			maxDynamite.setVisible(false);

		} else {
			// Scrolling stays off if a new morning sequence is running; newMorningEnd enables it
			// then.
			if (!startNewMorning)
				canScrollMap = true;
		}

	}

	/**
	 * Registers the listeners and the touch delegate, switches the music loop, and starts the
	 * opening zoom of the map.
	 */
	@Override
	public void onEnter() {
		super.onEnter();

		// Audio
		Globals.audiobundle.pause();
		// The audio is paused and then resumed right away on entry.
		Globals.audiobundle.resume();

		// Listeners are keyed by class name, so a newer map scene replaces an older registration.
		Main.instance.getWindowFocusManage()
				.addListener(this.getClass().getName(), this);
		Main.instance.getMoneyManage().addListener(this.getClass().getName(),
				this);
		Main.instance.getUnlockMapManage().addListener(
				this.getClass().getName(), this);
		scheduleUpdate();

		// Priority 1, without swallowing, so the menus also receive the touches.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1,
				false);

		if (Config.ADMOB) {

		}

		// Asks the audio bundle for the map loop; fadeOutAndIn runs on it every 0.1 seconds.
		Globals.nextLoop = "map_loop";
		Globals.audiobundle.fadeIn = false;
		CCScheduler.sharedScheduler().scheduleSelector("fadeOutAndIn",
				Globals.audiobundle, 0.1f, false);

		if (Globals.tutorialMap) {
			// The tutorial always starts at 8 o'clock with the hour timer reset.
			Globals.curTime = 8;
			Globals.hourTimer = 0;

			bg.setScale(.3f);
			canScrollMap = false;
			// Touch players go straight to startFirstInfo after the zoom; key players first get
			// the startMapTutorial box.
			if (!Config.KEY_CONTROL)
				bg.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCScaleTo.actionWithDuration(
						CCActionInterval.CCScaleTo.class, 1f, aspectScale * .6f), CCActionInstant.CCCallFunc.actionWithTarget(
						CCActionInstant.CCCallFunc.class, this, "startFirstInfo")));
			else
				bg.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCScaleTo.actionWithDuration(
						CCActionInterval.CCScaleTo.class, 1f, aspectScale * .6f), CCActionInstant.CCCallFunc.actionWithTarget(
						CCActionInstant.CCCallFunc.class, this, "startMapTutorial")));
		} else {
			// Outside the tutorial the map zooms from 0.5 to full scale, then startFirstInfo
			// enables scrolling.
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

		// The interstitial shows at most once per flagged day, and only when both the SponsorPay
		// SDK and ads are available. showInterstitial is cleared after every entry either way.
		if (Globals.newInterstitialsDay && Globals.showInterstitial)
			if (Main.getInstance().hasSponsorPay()
					&& Main.getInstance().hasAd()) {
				// The SDK call is posted to the Android UI thread.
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
		// Removes exactly the registrations made in onEnter and stops the update.
		Main.instance.getWindowFocusManage()
				.removeListener(this.getClass().getName());
		Main.instance.getMoneyManage().removeListener(
				this.getClass().getName());
		Main.instance.getUnlockMapManage().removeListener(
				this.getClass().getName());
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
		super.onExit();

	}

	/**
	 * Shop, home and bank requests only check isLoadingNext; update performs the switch on the
	 * next frame.
	 */
	public void startHarbor(Object aTarget) {
		if (isLoadingNext)
			return;

		isLoadingNext = true;
		isLoadingHarbor = true;
	}

	/**
	 * Level starts need the purchased game; otherwise IsOpenGame sends handler message 11 and
	 * nothing loads.
	 */
	public void startRiver(Object aTarget) {
		if (!Globals.isBuyGame()) {
			IsOpenGame();
			return;
		} else {
			if (isLoadingNext) {
				return;
			}

			// isLoadingNext is set before the checks, so a second tap is ignored; showNoDynamite
			// clears it when the start is refused.
			isLoadingNext = true;
			Globals.curLevel = new Level(0);

			// onlyAirWeapon stays true when every held weapon is an air weapon, and also when none
			// is held.
			boolean onlyAirWeapon = true;
			for (Weapon wep : Globals.curWeapons.keySet()) {
				if (!Redneck.isAirWeapon(wep.type)) {
					onlyAirWeapon = false;
					break;
				}
			}

			// The start is refused when the level is still locked for this progress, when no
			// weapons are held, or when only air weapons are held.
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
		// A location that is locked but may be bought sends handler message 43 instead of loading.
		// The ocean, toxic and horror methods follow the same pattern.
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
		// Clears the loading guard so the player can pick another location after closing the box.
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

	/**
	 * Rose is open only up to progress 5; later a box shows the T_MAP_ROSE_OVER text instead.
	 */
	public void startRose() {
		if (isLoadingNext)
			return;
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

	/**
	 * Empty; the restaurant item is disabled and hidden.
	 */
	public void startRestaurant() {
	}

	public void startBank() {
		if (isLoadingNext)
			return;
		isLoadingNext = true;
		isLoadingBank = true;
	}

	/**
	 * Handles keys in two modes. While scrolling and keys are allowed, every mapped key acts;
	 * otherwise only the centre key runs a pending action. The key is always reported as handled.
	 */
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
					// The returned index is kept in Globals.lastMapScrollEntry so rebuilt cursors
					// start there. Auto-scroll starts only when the selection actually changed.
					int lastEntry = cursor.curMenuEntryID;
					Globals.lastMapScrollEntry = cursor
							.nextDistanceMenuElement(key.getKeyCode());
					if (lastEntry != Globals.lastMapScrollEntry) {
						goToTargetAutoScrollX = true;
						goToTargetAutoScrollY = true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// A pending dialog action takes priority over clicking the menu item under the
				// cursor.
				if (!nextKeySelector.equals("")) {
					String selector = nextKeySelector;
					nextKeySelector = "";
					runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,
							nextKeyObject, selector));
				} else if (cursor != null) {
					cursor.klickSelected();
				}
				break;
			case KeyEvent.KEYCODE_BUTTON_L1:
				// Pause and the info toggle are offered only while the back menu accepts touches,
				// i.e. when no box or day overlay is open.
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
			// Restricted mode, during boxes, the tutorial or the day change.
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

		return true;
	}

	@Override
	public void ccKeyUp(KeyEvent e, int keyCode) {

	}

	/**
	 * Sets the visible width of the meter. The fraction is (19 + 0.81 × percent) / 100 − 0.03, so
	 * 0% shows 0.16 of the texture, 25% shows 0.3625 and 100% shows 0.97.
	 */
	public void updateBar(float percent) {
		CGGeometry.CGRect rect = CGGeometry.CGRectMake(
				originalInnerRect.origin.x,
				originalInnerRect.origin.y,
				originalInnerRect.size.width * (((19.0f + (81 * (percent) / 100)) / 100.0f - 0.03f)),
				originalInnerRect.size.height);
		progressBar.setTextureRect(rect);

	}

	/**
	 * Called when the end-of-day panel has faded in. It builds the results, disables map input and
	 * restricts the keys to the centre key until newMorningEnd.
	 */
	public void endDay() {
		endDayResults();

		this.menu.setIsTouchEnabled(false);
		this.backMenu.setVisible(false);

		this.canTouchKeys = false;

		// Switches the music back to the map loop, as onEnter does.
		Globals.nextLoop = "map_loop";
		Globals.audiobundle.fadeIn = false;
		CCScheduler.sharedScheduler().scheduleSelector("fadeOutAndIn",
				Globals.audiobundle, 0.1f, false);
	}

	/**
	 * Deducts the bill, fills the end-of-day panel, awards the daily achievements and resets the
	 * daily counters. Money is charged once, here; update then animates the countdown from
	 * moneyCounter.
	 */
	public void endDayResults()
	{	
		startNewDay = true;
		canScrollMap = false;
		menu.setIsTouchEnabled(false);
		backMenu.setIsTouchEnabled(false);
		
		// A fresh menu each day; update adds the OK button to it.
		newDayMenu = new CCMenu();
	    	    
	    // The counters hold the money before the bill, and the bill itself, for the countdown.
	    moneyCounter = Globals.curMoney;
	    billCounter = Globals.curBill;
	    billTarget = 0;
	    
	    // ################ update money and expenses
	    Globals.curMoney -= Globals.curBill;
	    
	    // Header text at 95% of the panel's height.
	    CCLabel label = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_DAY_END_HEADER), Globals.getScreenW(), Paint.Align.CENTER, Globals.fontTypeHeader, 18);
		label.setAnchorPoint(0.5f, 1.0f);
		label.setPosition(enddaybox.contentSize().width / 2, enddaybox.contentSize().height * 95 / 100);
		label.setColor(CCTypes.ccc3(0, 0, 0));			
		enddaybox.addChild(label, 30);
		
		// A copy of the HUD bar framed by four line sprites holds the money and bill numbers.
		CCSprite endResultHUDTop = CCSprite.spriteWithSpriteFrameName("hud_top.png");
		endResultHUDTop.setAnchorPoint(0.5f, 1f);
		endResultHUDTop.setPosition(enddaybox.contentSize().width / 2, enddaybox.contentSize().height * 82 / 100);
		endResultHUDTop.setScaleX(0.75f);
		endResultHUDTop.setScaleY(1f);
		enddaybox.addChild(endResultHUDTop, 1);
		
		CCSprite endResultHUDIcons = CCSprite.spriteWithSpriteFrameName("hud_money.png");
		endResultHUDIcons.setAnchorPoint(0.0f, 0.5f);
		endResultHUDIcons.setPosition(0, endResultHUDTop.contentSize().height / 2);
		endResultHUDIcons.setScaleY(0.8f);
		endResultHUDIcons.setScaleX(1.25f);
		endResultHUDTop.addChild(endResultHUDIcons, 1);
		
		CCSprite endResultHUDIconsRight = CCSprite.spriteWithSpriteFrameName("hud_money.png");
		endResultHUDIconsRight.setAnchorPoint(1.0f, 0.5f);
		endResultHUDIconsRight.setPosition(endResultHUDTop.contentSize().width, endResultHUDTop.contentSize().height / 2);
		endResultHUDIconsRight.setScaleY(0.8f);
		endResultHUDIconsRight.setScaleX(1.25f);
		endResultHUDIconsRight.setFlipX(true);
		endResultHUDTop.addChild(endResultHUDIconsRight, 1);
		
		CCSprite endResultHUDLineUpper = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line.png"));
		endResultHUDLineUpper.setAnchorPoint(0.0f, 0.0f);
		endResultHUDLineUpper.setPosition(-endResultHUDLineUpper.contentSize().height * 1.5f, endResultHUDTop.contentSize().height);
		endResultHUDLineUpper.setScaleX(1.325f);
		endResultHUDLineUpper.setScaleY(1.5f);
		endResultHUDTop.addChild(endResultHUDLineUpper, 1);
		
		CCSprite endResultHUDLineLeft = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line.png"));
		endResultHUDLineLeft.setAnchorPoint(0.0f, 1f);
		endResultHUDLineLeft.setPosition(0, endResultHUDTop.contentSize().height);
		endResultHUDLineLeft.setScaleX(0.4f);
		endResultHUDLineLeft.setScaleY(1.6f);
		endResultHUDLineLeft.setRotation(90);
		endResultHUDTop.addChild(endResultHUDLineLeft, 1);
		
		CCSprite endResultHUDLineRight = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line.png"));
		endResultHUDLineRight.setAnchorPoint(1.0f, 1f);
		endResultHUDLineRight.setPosition(endResultHUDTop.contentSize().width, endResultHUDTop.contentSize().height);
		endResultHUDLineRight.setScaleX(0.4f);
		endResultHUDLineRight.setScaleY(1.6f);
		endResultHUDLineRight.setRotation(-90);
		endResultHUDTop.addChild(endResultHUDLineRight, 1);

		CCSprite endResultHUDLineBottom = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line.png"));
		endResultHUDLineBottom.setAnchorPoint(0.0f, 1f);
		endResultHUDLineBottom.setPosition(-endResultHUDLineBottom.contentSize().height * 1.5f, endResultHUDTop.contentSize().height - (endResultHUDLineLeft.contentSize().width * 0.4f));
		endResultHUDLineBottom.setScaleX(1.325f);
		endResultHUDLineBottom.setScaleY(1.5f);
		endResultHUDTop.addChild(endResultHUDLineBottom, 1);
		
		
		
		// The initial string shows money after the bill; update overwrites it with the counter
		// from the first frame on.
		moneyOld = CCLabelAtlas.labelAtlasWithString(Globals.curMoney + ";", "images/ui/font_white.png", 16, 21, '0');
		moneyOld.setAnchorPoint(0.5f, 0.0f);
		moneyOld.setScaleX(1.25f);
		moneyOld.setPosition(endResultHUDTop.contentSize().width * 0.5f, endResultHUDTop.contentSize().height * 25 / 100);
		
		bill = CCLabelAtlas.labelAtlasWithString(billCounter + ";", "images/ui/font_red.png", 16, 21, '0');
		bill.setAnchorPoint(0.5f, 1.0f);
		bill.setScaleX(1.25f);
		bill.setPosition(endResultHUDTop.contentSize().width * 0.5f, endResultHUDTop.contentSize().height * 95 / 100);
		
		endResultHUDTop.addChild(moneyOld);
		endResultHUDTop.addChild(bill);
		
		// The HUD labels show the new values at once, behind the panel.
		expenses.setString(Globals.curBill + ";");
		money1.setString(Globals.curMoney + ";");
		
		desc = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_BILL) + " ", Globals.getScreenW2(), Paint.Align.CENTER, Globals.fontTypeHeader, 18);
		desc.setAnchorPoint(0.5f, 1f);
		desc.setScaleX(1.25f);
		desc.setColor(CCTypes.ccc3(0, 0, 0));
		desc.setPosition(endResultHUDTop.contentSize().width / 2, endResultHUDTop.contentSize().height * 0.05f);
		endResultHUDTop.addChild(desc);  
			   
	    // bill type text of the current main mission
	    label = CCLabel.labelWithString(ResHandler.getString(R.string.T_MAIN_MISSION_DESCRIPTION01 + Globals.curMainMissionTextID), (endResultHUDTop.contentSize().width * 0.7f), Paint.Align.CENTER, Globals.fontTypeIngame, 18);
		// The mission text adds curMainMissionTextID to the DESCRIPTION01 resource id, so the
		// description strings need consecutive ids starting there.
		label.setAnchorPoint(0.5f, 1f);
		label.setScaleX(1.25f);
		label.setPosition(endResultHUDTop.contentSize().width / 2, desc.position.y - desc.contentSize().height);
		endResultHUDTop.addChild(label);
		
		// Created invisible with the paid text; update sets the final text, colour and opacity.
		billResult = CCLabel.labelWithString(" " + ResHandler.getString(R.string.T_GAME_BILL_PAID), Globals.getScreenW2(), Paint.Align.CENTER, Globals.fontTypeHeader, 18);
		billResult.setAnchorPoint(0.5f, 1f);
		billResult.setScaleX(1.25f);
		billResult.setPosition(endResultHUDTop.contentSize().width / 2, label.position.y - label.contentSize().height);
		billResult.setOpacity(0);
		endResultHUDTop.addChild(billResult);
	    
		showMoneyCounter = true;
	    // move the texts up when the bill type needs more than one line
	    if (label.contentSize().height > desc.contentSize().height * 1.2f) {				
	    	// If the mission text wraps (more than 1.2 times the caption's height), caption, text
	    	// and result move up as a group.
	    	desc.setPosition(endResultHUDTop.contentSize().width / 2, endResultHUDTop.contentSize().height * 0.2f);	    		    			
	    	label.setPosition(endResultHUDTop.contentSize().width / 2, desc.position.y - desc.contentSize().height);	
	    	billResult.setPosition(endResultHUDTop.contentSize().width / 2, label.position.y - label.contentSize().height);
		}	 

		// ################ score
		label = CCLabel.labelWithString(ResHandler.getString(R.string.T_SCORE), Globals.getScreenW(), Paint.Align.CENTER, Globals.fontTypeIngame, 18);
		// The score block sits at 30% of the panel's height, with the fish count below it.
		label.setAnchorPoint(0.5f, 1f);
		label.setPosition(enddaybox.contentSize().width / 2, enddaybox.contentSize().height * 30 / 100);
		label.setColor(CCTypes.ccc3(0, 0, 0));
		enddaybox.addChild(label, 30);
		
		CCLabel labelFish = CCLabel.labelWithString(" " + Globals.curCatchedFish, Globals.getScreenW(), Paint.Align.CENTER, Globals.fontTypeIngame, 18);
		labelFish.setAnchorPoint(0.5f, 1f);
		labelFish.setPosition(enddaybox.contentSize().width / 2, label.position.y - label.contentSize().height);
		labelFish.setColor(CCTypes.ccc3(0, 0, 0));
		enddaybox.addChild(labelFish, 30);

		// ######### achievements
		// fish caught in one day
		if (Globals.achConfig.update(Achievements.ACH_HELL,Globals.curCatchedFish)) {
			// The one-day catch goes to the ACH_HELL achievement every day.
			showAchievement(Achievements.ACH_HELL);
		}
		// Highscore
		if (Globals.catchedFishHighscore < Globals.curCatchedFish) {			
			// A new record also gets a highscore label under the fish count.
			if (Globals.achConfig.update(Achievements.ACH_ESPORTS,1)) {
				showAchievement(Achievements.ACH_ESPORTS);
			}
			Globals.catchedFishHighscore = Globals.curCatchedFish;
			CCLabel highscore = CCLabel.labelWithString(ResHandler.getString(R.string.T_HIGHSCORE_NEW), Globals.getScreenW(), Paint.Align.CENTER, Globals.fontTypeHeader, 20);
			highscore.setAnchorPoint(0.5f, 1f);
			highscore.setPosition(enddaybox.contentSize().width / 2, labelFish.position.y - labelFish.contentSize().height);
			enddaybox.addChild(highscore, 32);
			
		}
		
		// ###########
        // for longtime achievement
		Globals.achLongtimeList.add(Globals.curCatchedFish);
		
		
		// ################ update time label
		String time = "";
		// Hours above 12 drop by 12, noon keeps 12, and both take a different suffix from the ones
		// below 12. For example 15 shows "3?@", 12 shows "12?@" and 9 shows "9>@".
		if (Globals.curTime >= 12) {
			// The clock text for the HUD label t.
			time = (Globals.curTime > 12 ? Globals.curTime - 12 : Globals.curTime) + "?@";
		} else {
			time = (Globals.curTime) + ">@";
		}		
		t.setString(time);
		
		// ############# check for news
		if (Globals.newPostAvailable) {
			// Mail that arrived today is flagged on the home location right away.
			addPost();			
		}
		
		// no dynamite at a day?
		if (Globals.achNoDynamiteAtDay && Globals.curCatchedFish >= 100) {
			// These daily achievements need at least 100 fish. The accuracy, natural and bird-kill
			// ones also reset their stored progress to 0 on any day that fails the condition.
			if (Globals.achConfig.update(Achievements.ACH_HARMLESS,1)) {
				showAchievement(Achievements.ACH_HARMLESS);
			}
		}
		// got no COTD at day
		if (Globals.achNoCatchedCOTD && Globals.curCatchedFish >= 100) {
			if (Globals.achConfig.update(Achievements.ACH_NATURAL,1)) {
				showAchievement(Achievements.ACH_NATURAL);
			}
		} else {
			Achievements.sharedInstance().setDataFor(Achievements.ACH_NATURAL, 0);
		}
		// got no miss at day
		if (Globals.achNoMissAtDay && Globals.curCatchedFish >= 100) {
			if (Globals.achConfig.update(Achievements.ACH_ACCURACY,1)) {
				showAchievement(Achievements.ACH_ACCURACY);
			}
		} else {
			Achievements.sharedInstance().setDataFor(Achievements.ACH_ACCURACY, 0);
		}
		// got no birdkill at day
		if (Globals.achNoBirdKillAtDay && Globals.curCatchedFish >= 100) {
			if (Globals.achConfig.update(Achievements.ACH_GREENPEACE,1)) {
				showAchievement(Achievements.ACH_GREENPEACE);
			}
		} else {
			Achievements.sharedInstance().setDataFor(Achievements.ACH_GREENPEACE, 0);
		}

		// ################ reset stats/counters for new day
		Globals.curCatchedFish = 0;
		// Daily counters are reset only after every check above has read them; saveAchievments
		// then persists the result.
		Globals.curBoatMiles = 0;
		Globals.curPlayedDays ++;
		Globals.saveAchievments();
	}
	
	/**
	 * Called by the OK button or the centre key after a paid bill. It clears the end-of-day layer
	 * and hides the HUD and captions before the morning sequence.
	 */
	public void afterEndDay() {
		// Clears the pending key action so the centre key cannot run afterEndDay twice.
		nextKeySelector = "";
		enddaybox.setOpacity(0);
		enddaybox.setVisible(false);

		// clEnd waits 2 seconds, then fades out over 3 seconds while the morning sequence plays.
		clEnd.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2f), CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 3f, 0), null));
		
		// Drops the result menu and panel contents so the next end of day starts from an empty
		// panel.
		clEnd.removeAllChildrenWithCleanup(false);
		enddaybox.removeAllChildrenWithCleanup(false);
		startNewDay = false;
		
		// Keeps onBackKey and startFirstInfo inactive until newMorningEnd.
		startNewMorning = true;
		newLoc.setVisible(false);
		hud_money.setVisible(false);
		hud_time_n_load.setVisible(false);
		hud_lovometer.setVisible(false);
		if (showInfo) {
			Iterator<CCLabel> labels = labelTable.iterator();
			while (labels.hasNext()) {
				CCLabel label = labels.next();
				label.setVisible(false);
			}
			labels = hudLabelTable.iterator();
			while (labels.hasNext()) {
				CCLabel label = labels.next();
				label.setVisible(false);
			}
		}
		
		// start new morning
		newMorningStart();
	}
	
	/**
	 * Starts the morning sequence. It refreshes the cloud, the mail, the coupon and the clock,
	 * then slides a daily banner down from above the screen and fades its texts. About 5 seconds
	 * later the goal label's sequence calls newMorningEnd.
	 */
	public void newMorningStart() {
		weatherAnimation();
		{
			canScrollMap = false;

			// ########## layer
			if (Globals.newPostAvailable) {
				addPost();
			}
			if (Globals.couponAvailable) {
				addCoupon();
			}
			
			// ############## new day layer
			
			// convert the clock to the proper time format
			String time = getRightTimeFormat();
			t.setString(time);
	
			dailyHUDTop = CCSprite.spriteWithSpriteFrameName("hud_top.png");
			dailyHUDTop.setAnchorPoint(0.5f, 1f);
			// Starts one banner height above the top edge and moves to the top edge over 0.3
			// seconds.
			dailyHUDTop.setPosition(Globals.getScreenW2(), Globals.getScreenH() + dailyHUDTop.contentSize().height);
			dailyHUDTop.setScaleX(aspectScale);
			dailyHUDTop.setScaleY(aspectScale);
			addChild(dailyHUDTop, 101);
			dailyHUDTop.setVisible(true);
			
			CCLabel labelStart = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_START_DAY), Globals.fontTypeHeader, 24);
			labelStart.setAnchorPoint(0.5f, 0.5f);
			labelStart.setPosition(hud.contentSize().width / 2,  hud.contentSize().height * 0.6f);
			labelStart.setOpacity(0);
			dailyHUDTop.addChild(labelStart, 5);	
			
			// The goal label's sequence (0.3 + 1 + 2 + 1 + 0.7 seconds) is the one that calls
			// newMorningEnd.
			CCLabel label = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_NEW_DAY_GOAL), Globals.fontTypeHeader, Globals.fontsizeQuestHeader);
			label.setAnchorPoint(0.5f, 1f);
			label.setPosition(hud.contentSize().width / 2, -Globals.getScreenH2() * 0.25f);
			label.setOpacity(0);
			dailyHUDTop.addChild(label, 5);
			
			CCSprite whiteLine = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line.png"));
			whiteLine.setAnchorPoint(0.5f, 0.5f);
			whiteLine.setPosition(hud.contentSize().width / 2, label.position.y - label.contentSize().height);
			whiteLine.setOpacity(0);
			whiteLine.setColor(CCTypes.ccc3(255, 255, 255));
			dailyHUDTop.addChild(whiteLine, 5);
						
			CCLabel labelMission = CCLabel.labelWithString(ResHandler.getString(R.string.T_MAIN_MISSION_DESCRIPTION01 + Globals.curMainMissionTextID),  Globals.fontTypeHeader, 16);
			labelMission.setAnchorPoint(0.5f, 1f);			
			labelMission.setPosition(hud.contentSize().width/2, label.position.y - label.contentSize().height * 1.2f);		
			labelMission.setOpacity(0);		
			dailyHUDTop.addChild(labelMission, 5);
			
			
			// A local bill label, separate from the field, fades in and then moves toward the
			// expenses label's coordinates.
			CCLabelAtlas bill = CCLabelAtlas.labelAtlasWithString(Globals.curBill + ";", "images/ui/font_red.png", 16, 21, '0');
			bill.setAnchorPoint(0.0f, 0.5f);
			bill.setPosition(hud.contentSize().width / 2 - bill.contentSize().width / 2, -Globals.getScreenH2() * 0.75f );
			bill.setOpacity(0);
			dailyHUDTop.addChild(bill, 5);
			
			
			expenses.setString(Globals.curBill + ";");
			
			// ############## day layer fade in
			Globals.audiobundle.playSound(R.raw.fx_clock_alarm);
			dailyHUDTop.runAction(CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.3f, CGPointExtension.ccp(Globals.getScreenW2(), Globals.getScreenH())));
			whiteLine.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.3f),											
					CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 1.0f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f),
					CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 1.0f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.7f)));
			labelStart.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.3f),											
					CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 1.0f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f),
					CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 1.0f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.7f)));
			label.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.3f),											
					CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 1.0f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f),
					CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 1.0f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.7f),
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "newMorningEnd")));

			labelMission.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.6f),											
					CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 1.0f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f),
					CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 1.0f)));
			
			bill.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.0f),											
					CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 1.0f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f),
					CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1.0f , CGPointExtension.ccp(expenses.position.x, expenses.position.y))));
		}
	}

    /**
     * Ends the morning sequence. It restores captions, input, the cursor and the HUD, and recycles
     * missions once every available one is finished.
     */
    public void newMorningEnd() {
        if (showInfo) {
            for (CCLabel cur : labelTable) {
                cur.setVisible(true);
            }
            for (CCLabel cur : hudLabelTable) {
                cur.setVisible(true);
            }
        }

        int count = 0;
        int countFinished = 0;
        // Counts missions unlocked at this progress with a type below 60, first across all
        // missions and then across the finished ones.
        for (Mission cur : MissionConfig.sharedInstance().getAllMissions()) {
            if (cur.locked <= Globals.curProgress) {
                if ((cur.type < 60)) {
                    count++;
                }
            }
        }

        for (Mission cur : Globals.finishedMissions) {
            if (cur.locked <= Globals.curProgress) {
                if ((cur.type < 60)) {
                    countFinished++;
                }
            }
        }

        // every available mission has been finished: start over
        if (count <= countFinished) {
            // For example, with 5 such missions available and 5 finished, the finished list is
            // cleared so they can be offered again.
            if (Globals.finishedMissions.size() > 0) {
                Globals.finishedMissions.clear();
            }
        }

        startNewMorning = false;
        canScrollMap = true;
        canTouchKeys = true;
        // beginnNewDay removed the cursor, so a new one is built on the map menu at the last
        // chosen entry.
        if (Config.KEY_CONTROL) {
            cursor.removeFromParentAndCleanup(true);
            cursor = new Cursor();
            cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
            cursor.setMenu(menu);
            cursor.selectMenuElement(Globals.lastMapScrollEntry);
            bg.addChild(cursor, 101);
        }
        dailyHUDTop.setVisible(false);
        hud_money.setVisible(true);
        hud_time_n_load.setVisible(true);
        hud_lovometer.setVisible(true);

        menu.setIsTouchEnabled(true);
        backMenu.setVisible(true);
        backMenu.setIsTouchEnabled(true);
    }

    /**
     * Selector of the pause menu's End Day item. It clears the pause overlay and sets
     * Globals.newDayBeginn, which update picks up on the next frame.
     */
    public void beginnNewDay() {
        Globals.audiobundle.resume();

        if (Config.KEY_CONTROL) {
            cursor.removeFromParentAndCleanup(true);
        }
        Globals.isIngamePause = false;
        menu.setIsTouchEnabled(true);
        backMenu.setIsTouchEnabled(true);

        removeChild(clPause, true);
        // clEnd is removed here and re-added by update when the day change starts.
        removeChild(clEnd, true);
        removeChild(pauseMenu, true);
        yodo1IsShowPauseMenu = false;
        Globals.newDayBeginn = true;
        newLoc.setVisible(true);
    }

    /**
     * Replaces any existing coupon so repeated calls keep one. The coupon is a child of locHome at
     * a quarter of its width on its top edge, anchored bottom-left.
     */
    public void addCoupon() {
        if (coupon != null) {
            coupon.removeFromParentAndCleanup(false);
        }
        coupon = CCSprite.spriteWithSpriteFrame(
                CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weapon_cupon.png"));
        coupon.setAnchorPoint(0.0f, 0.0f);
        coupon.setPosition(locHome.contentSize().width/4f, locHome.contentSize().height);
        locHome.addChild(coupon);
        coupon.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                CCActionInterval.CCSequence.actions(
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0.8f),
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 1.0f),
                        null)));
    }

    /**
     * Same replacement rule as addCoupon. Anchored bottom-right at the same point, the mail sits
     * to the left of the coupon.
     */
    public void addPost() {
        if (post != null) {
            post.removeFromParentAndCleanup(false);
        }
        post = CCSprite.spriteWithSpriteFrame(
                CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("new_mail.png"));
        post.setAnchorPoint(1.0f, 0.0f);
        post.setPosition(locHome.contentSize().width/4f, locHome.contentSize().height);
        locHome.addChild(post);
        post.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                CCActionInterval.CCSequence.actions(
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0.8f),
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 1.0f),
                        null)));
    }

    /**
     * Adds a blinking "new" label for each shop whose tutorial flag is set and for each enabled
     * level not yet visited. Each label is offset by a third of the boats item's height and added
     * to eyecandyTable.
     */
    public void setNew() {
        if (Globals.tutorialBoatShop) {
            newLoc = CCLabel.labelWithString("" + ResHandler.getString(R.string.T_SHOP_NEW), Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
            newLoc.setAnchorPoint(0, 0);
            newLoc.setColor(CCTypes.ccc3(241, 236, 222));
            newLoc.setPosition(locBoats.position.x, locBoats.position.y + locBoats.contentSize().height / 3);
            bg.addChild(newLoc, 32);
            newLoc.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f),
                            CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f),
                            null)));
            eyecandyTable.add(newLoc);
        }

        if (Globals.tutorialHome) {
            newLoc = CCLabel.labelWithString("" + ResHandler.getString(R.string.T_SHOP_NEW), Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
            newLoc.setAnchorPoint(0, 0);
            newLoc.setColor(CCTypes.ccc3(241, 236, 222));
            newLoc.setPosition(locHome.position.x, locHome.position.y + locBoats.contentSize().height / 3);
            bg.addChild(newLoc, 32);
            newLoc.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f),
                            CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f),
                            null)));
            eyecandyTable.add(newLoc);
        }

        if (Globals.tutorialRose) {
            newLoc = CCLabel.labelWithString("" + ResHandler.getString(R.string.T_SHOP_NEW), Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
            newLoc.setAnchorPoint(0, 0);
            newLoc.setColor(CCTypes.ccc3(241, 236, 222));
            newLoc.setPosition(locRose.position.x, locRose.position.y + locBoats.contentSize().height / 3);
            bg.addChild(newLoc, 32);
            newLoc.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f),
                            CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f),
                            null)));
            eyecandyTable.add(newLoc);
        }

        if (Globals.tutorialWeaponShop) {
            newLoc = CCLabel.labelWithString("" + ResHandler.getString(R.string.T_SHOP_NEW), Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
            newLoc.setAnchorPoint(0, 0);
            newLoc.setColor(CCTypes.ccc3(241, 236, 222));
            newLoc.setPosition(locWeapons.position.x, locWeapons.position.y + locBoats.contentSize().height / 3);
            bg.addChild(newLoc, 32);
            newLoc.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f),
                            CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f),
                            null)));
            eyecandyTable.add(newLoc);
        }

        // Disabled locations are skipped, so locked levels never blink as new.
        if (!Globals.visitRiver && locRiver.isEnabled()) {
            newLoc = CCLabel.labelWithString("" + ResHandler.getString(R.string.T_SHOP_NEW), Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
            newLoc.setAnchorPoint(0, 0);
            newLoc.setColor(CCTypes.ccc3(241, 236, 222));
            newLoc.setPosition(locRiver.position.x, locRiver.position.y + locBoats.contentSize().height / 3);
            bg.addChild(newLoc, 32);
            newLoc.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f),
                            CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f),
                            null)));
            eyecandyTable.add(newLoc);
        }

        if (!Globals.visitMountain && locMountainlake.isEnabled()) {
            newLoc = CCLabel.labelWithString("" + ResHandler.getString(R.string.T_SHOP_NEW), Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
            newLoc.setAnchorPoint(0, 0);
            newLoc.setColor(CCTypes.ccc3(241, 236, 222));
            newLoc.setPosition(locMountainlake.position.x, locMountainlake.position.y + locBoats.contentSize().height / 3);
            bg.addChild(newLoc, 32);
            newLoc.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f),
                            CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f),
                            null)));
            eyecandyTable.add(newLoc);
        }

        if (!Globals.visitToxic && locToxic.isEnabled()) {
            newLoc = CCLabel.labelWithString("" + ResHandler.getString(R.string.T_SHOP_NEW), Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
            newLoc.setAnchorPoint(0, 0);
            newLoc.setColor(CCTypes.ccc3(241, 236, 222));
            newLoc.setPosition(locToxic.position.x, locToxic.position.y + locBoats.contentSize().height / 3);
            bg.addChild(newLoc, 32);
            newLoc.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f),
                            CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f),
                            null)));
            eyecandyTable.add(newLoc);
        }

        if (!Globals.visitOcean && locOcean.isEnabled()) {
            newLoc = CCLabel.labelWithString("" + ResHandler.getString(R.string.T_SHOP_NEW), Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
            newLoc.setAnchorPoint(0, 0);
            newLoc.setColor(CCTypes.ccc3(241, 236, 222));
            newLoc.setPosition(locOcean.position.x, locOcean.position.y + locBoats.contentSize().height / 3);
            bg.addChild(newLoc, 32);
            newLoc.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f),
                            CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f),
                            null)));
            eyecandyTable.add(newLoc);
        }

        if (!Globals.visitCoast && locCoast.isEnabled()) {
            newLoc = CCLabel.labelWithString("" + ResHandler.getString(R.string.T_SHOP_NEW), Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
            newLoc.setAnchorPoint(0, 0);
            newLoc.setColor(CCTypes.ccc3(241, 236, 222));
            newLoc.setPosition(locCoast.position.x, locCoast.position.y + locBoats.contentSize().height / 3);
            bg.addChild(newLoc, 32);
            newLoc.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f),
                            CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f),
                            null)));
            eyecandyTable.add(newLoc);
        }

        if (!Globals.visitHorror && locHorror.isEnabled()) {
            newLoc = CCLabel.labelWithString("" + ResHandler.getString(R.string.T_SHOP_NEW), Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
            newLoc.setAnchorPoint(0, 0);
            newLoc.setColor(CCTypes.ccc3(241, 236, 222));
            newLoc.setPosition(locHorror.position.x, locHorror.position.y + locBoats.contentSize().height / 3);
            bg.addChild(newLoc, 32);
            newLoc.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f),
                            CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f),
                            null)));
            eyecandyTable.add(newLoc);
        }

        if (!Globals.visitBank && locBank.isEnabled()) {
            newLoc = CCLabel.labelWithString("" + ResHandler.getString(R.string.T_SHOP_NEW), Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
            newLoc.setAnchorPoint(0, 0);
            newLoc.setColor(CCTypes.ccc3(241, 236, 222));
            newLoc.setPosition(locBank.position.x, locBank.position.y + locBoats.contentSize().height / 3);
            bg.addChild(newLoc, 32);
            newLoc.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f),
                            CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f),
                            null)));
            eyecandyTable.add(newLoc);
        }
    }

    /**
     * Returns a fresh ring on every call, since a node can have only one parent. Its opacity
     * cycles 255, hold, 100 over 1.5 seconds.
     */
    public CCSprite makeRing() {
        CCSprite the_ring = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
                .spriteFrameByName("map_ring.png"));

        the_ring.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                CCActionInterval.CCSequence.actions(
                        CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 255),
                        CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f),
                        CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 100),
                        null)));

        return the_ring;
    }

    /**
     * Forwards to the popup. With a function name, the popup calls that method on this scene after
     * the delay, which is how the tutorial steps chain.
     */
    public void showTutorial(String text, float delay, String callFunction) {
        popupTutorial.showString(text, delay, callFunction);
    }

    public void showTutorial(String text, float delay) {
        popupTutorial.showString(text, delay);
    }

    /**
     * Slides an achievement popup to the right edge at a height equal to its own height times the
     * number already on screen, so several popups stack. After 2 more seconds hideAchievement
     * runs.
     */
    public void showAchievement(int type) {
        CCSprite achBg = CCSprite.node(CCSprite.class);
        achBg = Achievements.createAchievmentPopup(achBg, type);

        // z 100 puts the popup above the map and the box.
        addChild(achBg, 100);
        achBg.runAction(CCActionInterval.CCSequence.actions(
                CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1.0f,
                        CGPointExtension
                                .ccp(Globals.getScreenW(), achBg.contentSize().height
                                        * Globals.curAchievments.size())),
                CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f),
                CCActionInstant.CCCallFunc
                        .actionWithTarget(CCActionInstant.CCCallFunc.class, this, "hideAchievement")));
        Globals.curAchievments.add(achBg);
    }

    public void hideAchievement() {
        // Every popup has the same timing, so the oldest one, at index 0, is the one whose timer
        // fired.
        CCSprite ach = Globals.curAchievments.get(0);

        ach.runAction(
                CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class,
                        1.0f,
                        CGPointExtension.ccp(Globals.getScreenW(), -ach.contentSize().height * 1.5f)));
        Globals.curAchievments.remove(ach);
    }

    /**
     * Shows the box with its header and body, fading it in over a dark layer on z 49 with alpha
     * 150. It hides the back menu and stops location taps until hideBox and hideBoxFinished.
     */
    public void showBox(String header, String body) {
        box.setHeader(header, Paint.Align.CENTER);
        box.setBody(body, Paint.Align.CENTER);

        box.setVisible(true);
        box.setOpacity(0);
        box.setScale(0.6f);

        CCActionInstant.CCCallFunc fadeInFinished = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this,
                "showBoxFinished");
        box.runAction(CCActionInterval.CCSequence.actions(
                CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f),
                fadeInFinished,
                null));

        // A new dimming layer is created on every call; hideBox fades it out.
        clBox = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, Globals.boxBgColor);
        clBox.runAction(CCActionInterval.CCSequence.actions(
                CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 150), null));
        this.addChild(clBox, 49);

        backMenu.setVisible(false);
        menu.setIsTouchEnabled(false);
    }
	
	/**
	 * Adds a full-screen invisible button on z 51, above the box, so any tap runs the selector on
	 * xtarget. The same action is queued for the centre and back keys, and scrolling is disabled.
	 */
	public void showBox(String header, String body, Object xtarget, String key){
		showBox(header, body);
		CCSprite ok = CCSprite.node(CCSprite.class);
		// A textureless sprite covering the whole screen is the tap area.
		ok.setTextureRect(CGGeometry.CGRectMake(0.0f, 0.0f, Globals.getScreenW(), Globals.getScreenH()));
		ok.setOpacity(0);
		CCMenuItemImage iOk = CCMenuItemImage.itemFromNormalSprite(ok, ok, xtarget, key);
		iOk.setAnchorPoint(1.0f, 0.0f);
		iOk.setPosition(Globals.getScreenW(), 0.0f);
		
		nextKeyObject = xtarget;
		nextKeySelector = key;
		
		canScrollMap = false;
		
		boxMenu = CCMenu.menuWithItems(new CCMenuItem[]{iOk, null});
		boxMenu.setVisible(true);
		boxMenu.setAnchorPoint(0.0f, 0.0f);
		boxMenu.setPosition(0.0f, 0.0f);
		addChild(boxMenu, 51);
	}
	
	public void hideBox() {
		// A tap on the box leaves its selector pending; cleared here, a later back key or the
		// tutorial end's onBackKey does not run the box's action a second time.
		nextKeySelector = "";

		// The box fades out and then calls hideBoxFinished.
		CCActionInstant.CCCallFunc fadeOutFinished = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "hideBoxFinished");
		CCActionInterval.CCFadeTo fadeOut = CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 0);
		box.runAction(CCActionInterval.CCSequence.actions(fadeOut, fadeOutFinished, null));
		// clBox gets a copy of the fade, since one action instance cannot run on two nodes.
		clBox.runAction((CCAction) fadeOut.copy());
		
		// In the tutorial, scrolling and the back menu stay off after a box closes.
		if(!Globals.tutorialMap){
			canScrollMap = true;
		}
		
		boxMenu.setVisible(false);
		
		if(!Globals.tutorialMap){
			backMenu.setVisible(true);
		}
		if(textboxMenu != null) {
			textboxMenu.removeFromParentAndCleanup(false);
		}
		if(newspaper != null) {
			newspaper.removeAllChildrenWithCleanup(false);
			newspaper.setOpacity(0);
		}
	}
	
	public void showBoxFinished()
	{
	}
	
	/**
	 * Hides the box and its tap menu at once and clears the dimming layer. Location taps come back
	 * only outside the tutorial.
	 */
	public void hideBoxFinished()
	{
		box.setVisible(false);
		boxMenu.setVisible(false);

		clBox.removeAllChildrenWithCleanup(true);
		clBox.setOpacity(0);
		if(!Globals.tutorialMap) {
			menu.setIsTouchEnabled(true);
		}
	}
	
	/**
	 * Hands the level choice to Globals.startLevelAtomatic with this scene.
	 */
	public void quickFishing() {
		Globals.startLevelAtomatic(this);
	}
	
	/**
	 * Selector of the pause menu's main-menu entry; it asks for confirmation first.
	 */
	public void yodo1StartMainMenu(){
		yodo1ShowConfirmDialog();
		
	}
	
	/**
	 * Leaves for the main menu. It saves the game day, removes every touch delegate and loads the
	 * menu images before replacing the scene.
	 */
	public void startMainMenu() {
		// Clears any pending key action so it cannot fire during the switch.
		nextKeySelector = "";
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrameByName("map.png");
		Globals.saveGameDay();

		CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
		ImagesLoader.loadMenuImages();
		
		CCDirector.sharedDirector().replaceScene(MenuScene.scene());
	}

    @Override
    public void dealloc() {
        super.dealloc();
    }
    
    /**
     * Back key state machine. It does nothing during the day change, runs a pending dialog action
     * if one exists, and ignores the key in the tutorial. Otherwise it pauses, or when already
     * paused it resumes from the pause menu, or opens or cancels the confirm dialog.
     */
    public void onBackKey()
    {
    	if (startNewDay || startNewMorning) return;
    	// A pending action (box OK, end-of-day OK) wins over the pause handling.
    	if (!nextKeySelector.equals("")) {
    		String selector = nextKeySelector;
        	nextKeySelector = "";
    		runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, nextKeyObject, selector));
    		return;
    	}
    
    	if (startNewDay || Globals.tutorialMap) {
    		return;
    	}
    	
    	// From the pause menu a back press resumes. With the confirm dialog shown (which removed
    	// the pause menu), a back press cancels the dialog and resumes.
    	if(!Globals.isIngamePause)
    	{
    		if(yodo1IsShowConfirmDialog){
    			yodo1OnConfirmDilalogCancel();
    		}
    		pause();
    		Globals.audiobundle.pause();
    	}else
    	{
    		if(yodo1IsShowPauseMenu){
    			resume();
    		}else if(!yodo1IsShowConfirmDialog){
    			yodo1ShowConfirmDialog();
    		}else{
    			yodo1OnConfirmDilalogCancel();
    		}
    	}
    }
    
    /**
     * Replaces the pause menu with a confirm dialog. The game stays paused; OK goes to the main
     * menu, and cancel resumes through yodo1OnConfirmDilalogCancel.
     */
    public void yodo1ShowConfirmDialog(){
    	yodo1IsShowConfirmDialog = true;
    	yodo1ResumeRemoveMenu();
    	
    	clPause = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, CCTypes.ccc4(90, 90, 90, 0));
    	
    	clPause.runAction(CCActionInterval.CCSequence.actions(
    			CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 1.00f, 200), 
    			null));
    	
    	addChild(clPause,99,555);
    	
		// RGBA8888 is set before the dialog panel texture is loaded.
		CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		
		yodo1ConfirmDialog = new Yodo1TextBox();
		yodo1ConfirmDialog.init();
		yodo1ConfirmDialog.setPanel("images/ui/textbox.png");
		yodo1ConfirmDialog.setPosition(CGPointExtension.ccp(Globals.getScreenW2(), Globals.getScreenH2()));
		yodo1ConfirmDialog.setBodyPosition(0, -30);
		yodo1ConfirmDialog.setBorderMargin(55);
		yodo1ConfirmDialog.setFontSizeHeader(30);
		yodo1ConfirmDialog.setFontSizeBody(18);
		addChild(yodo1ConfirmDialog, 100);
		yodo1ConfirmDialog.setHeader(0, 0, ResHandler.getString(R.string.yoodoone_backmainmenu), Paint.Align.CENTER);
		yodo1ConfirmDialog.setBody("", Paint.Align.CENTER);
		yodo1ConfirmDialog.yodo1SetBtns(this, "yodo1OnConfirmDilalogOK", "yodo1OnConfirmDilalogCancel");
		
		yodo1ConfirmDialog.setVisible(true);
		yodo1ConfirmDialog.setOpacity(0);
		yodo1ConfirmDialog.setScale(0.6f);
		
		yodo1ConfirmDialog.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f),
				null));
    }
    
    /**
     * Removes the dialog's grey layer and the dialog itself.
     */
    public void yodo1RemoveConfirmDialog(){
    	removeChild(clPause, true);
		removeChild(yodo1ConfirmDialog, true);
    }
    
    public void yodo1OnConfirmDilalogOK(){
    	yodo1IsShowConfirmDialog = false;
    	yodo1RemoveConfirmDialog();
    	startMainMenu();
    }
    
    /**
     * Cancel resumes both the nodes and the audio paused by onBackKey.
     */
    public void yodo1OnConfirmDilalogCancel(){
    	yodo1IsShowConfirmDialog = false;
    	yodo1RemoveConfirmDialog();
    	yodo1ResumeResumeGame();
    	Globals.audiobundle.resume();
    }
    
    /**
     * Both dialog flags start false on every init.
     */
    private void yodo1Init(){
    	yodo1IsShowConfirmDialog = false;
    	yodo1IsShowPauseMenu = false;
    }

	public void onYodo1Shop(){
	}
	
	@Override
	public void ccTouchEnded(UITouch e) {
	}

	@Override
	public void ccTouchCancelled(UITouch e) {
	}

	/**
	 * Records the touch-down point for the drag threshold and re-arms the location menu's release
	 * handling for this new touch.
	 */
	@Override
	public boolean ccTouchBegan(UITouch e) {
		clickLocationX = e.locationInView().x;
		clickLocationY = e.locationInView().y;
		if( menu != null)//当其值为true时,menu不会处理ccTouchEnded,从而可以将这一事件分配给其他View
		menu.ignoreUpEvent = false;
		// Claims every touch so ccTouchMoved receives the drag.
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch e) {
		// Dragging works only when not paused, scrolling is allowed and the tutorial is over.
		if (!Globals.isIngamePause && canScrollMap && !Globals.tutorialMap) {
			// Once the finger has moved more than Config.POINTER_MOVE_DISTANCE on either axis, the
			// menu ignores the release, so a drag never activates a location.
			if(Math.abs(e.locationInView().x-clickLocationX)>Config.POINTER_MOVE_DISTANCE 
					||Math.abs(e.locationInView().y-clickLocationY)>Config.POINTER_MOVE_DISTANCE){
				if( menu != null)
					menu.ignoreUpEvent = true;
			}
			// handle move of background
			CGGeometry.CGPoint location = e.locationInView();
			// Touch coordinates are converted to GL space before the delta is taken, so the map
			// follows the finger on both axes.
			location = CCDirector.sharedDirector().convertToGL(location);
			CGGeometry.CGPoint previousTouchPosition = e.previousLocationInView();
			previousTouchPosition = CCDirector.sharedDirector().convertToGL(
					previousTouchPosition);

			CGGeometry.CGPoint diff = CGPointExtension.ccpSub(location,
					previousTouchPosition);

			CGGeometry.CGPoint currentPos = CGPointExtension.ccp(bg.position.x,
					bg.position.y);
			bg.setPosition(CGPointExtension.ccpAdd(currentPos, diff));

			// Same limits as the auto-scroll in update: the centre-anchored map must cover the
			// screen, with 3/4 of the HUD bar kept clear at the top.
			final float width = bg.contentSize().width * this.aspectScale;
			final float height = bg.contentSize().height * this.aspectScale;
			final float hud_height = hud.contentSize().height * 3 / 4;

			if (bg.position.x + width / 2 < Globals.getScreenW()) {
				// right boarder reached, stop move
				bg.setPosition(Globals.getScreenW() - width / 2, bg.position.y);
				goToTargetAutoScrollX = false;
			} else if (bg.position.x - width / 2 > 0) {
				// left boarder reached, stop move
				bg.setPosition(width / 2, bg.position.y);
				goToTargetAutoScrollX = false;
			}
			if (bg.position.y + height / 2 < Globals.getScreenH() - hud_height) {
				// top boarder reached, stop move
				bg.setPosition(bg.position.x, Globals.getScreenH()
						- hud_height - height / 2);
				goToTargetAutoScrollY = false;
			} else if (bg.position.y - height / 2 > 0) {
				// bottom boarder reached, stop move
				bg.setPosition(bg.position.x, height / 2);
				goToTargetAutoScrollY = false;
			}
		}
	}

	/**
	 * Sends handler message 11 to Main when a level start needs the purchased game.
	 */
	public void IsOpenGame()
	{			
		Main.instance.handler.sendEmptyMessage(11);
	}

	/**
	 * Rebuilds the HUD money label at a fixed screen position on z 100. Below 300 it uses the red
	 * font, and blink true makes it blink once every 0.6 seconds forever.
	 */
	public void createCurMoney(int money, boolean blink) {
		// The old label is removed so only one money label stays on screen.
		if(money1 != null) {
			money1.removeFromParentAndCleanup(true);
		}
		String source = "images/ui/font_white.png";
		if(money < 300) {
			source = "images/ui/font_red.png";
		}
		
		money1 = CCLabelAtlas.labelAtlasWithString(money + ";", source, 16, 21, '0');
		money1.setAnchorPoint(0.0f, 0.5f);
		money1.setPosition(47, 272);
		// The 10000 threshold reads Globals.curMoney, not the argument; five-digit amounts are
		// shrunk to 0.8, or 0.7 on narrower scales.
		if(Globals.curMoney >= 10000) {
			if(ResHandler.aspectScaleX < 0.9) {
				money1.setScale(0.7f);
			} else {
				money1.setScale(0.8f);
			}
		}
		addChild(money1, 100);
		if(blink) {
			money1.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCBlink.actionWithDuration(CCActionInterval.CCBlink.class, 0.6f, 1)));
		}
	}
	
	/**
	 * When focus returns without the pause menu, any pause is undone without music and onBackKey
	 * runs, which normally reopens the pause menu. With the pause menu already up, the audio stays
	 * paused.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus&&!yodo1IsShowPauseMenu){
			resume(false);
			onBackKey();
		}else if(hasFocus&&yodo1IsShowPauseMenu){
			Globals.audiobundle.pause();
		}
	}
	
	/**
	 * Starts the unlock payment. Success calls unLockSuccess and then the focus handler; failure
	 * or cancel sets isNeedGoMainMenu.
	 */
	public void product_unlock(){
		isNeedGoMainMenu = false;
		Main.getInstance().startPay(Main.getInstance(), "product_unlock", new Drateno4GameSmsPayListener(){

			@Override
			public void onSuccess() {
				isNeedGoMainMenu = false;
				Main.getInstance().unLockSuccess();
				onWindowFocusChanged(true);
			}

			@Override
			public void onFailed() {
				isNeedGoMainMenu = true;
			}

			@Override
			public void onCanceled() {
				isNeedGoMainMenu = true;
			}
			
		});
	}

	/**
	 * Same threshold as init: 300 or more white and steady, below 300 red and blinking.
	 */
	@Override
	public void onMoneyChanged() {
		if (Globals.curMoney >= 300) {
			createCurMoney(Globals.curMoney, false);
		}
		if (Globals.curMoney < 300) {
			createCurMoney(Globals.curMoney, true);
		}
	}

	/**
	 * Hides the lock labels and markers at once and defers the names and rings to update through
	 * isDealUnlockMap.
	 */
	@Override
	public void onMapUnlockChanged() {
		int len=locNames.length;
		for(int i=0;i<len;i++)
		{
			// Only the locations that were locked have a label and sprite to hide.
			if (locNames[i] != null) {
				locNames[i].setVisible(false);
				locSprites[i].setVisible(false);
			}
		}
		isDealUnlockMap=true;
	}
	
	/**
	 * Runs from update after an unlock.
	 */
	private void updateMapUnlockInfo()
	{
		// Unlocked locations have their names and rings already.
		if (locNames[0] != null) locMapName1();
		if (locNames[1] != null) locMapName2();
		if (locNames[2] != null) locMapName3();
		if (locNames[3] != null) locMapName4();
	}
	
	/**
	 * Gives the toxic location its ring and name and clears isLocToxic, so the next tap loads the
	 * level instead of asking to buy it.
	 */
	private void locMapName1() {
		map_ring = makeRing();
		map_ring.setPosition(0, 0);
		map_ring.setAnchorPoint(0, 0);
		
		locToxic.addChild(map_ring, -1);
		
		final CCLabel locName = CCLabel.labelWithString(ResHandler.getString(R.string.T_MAP_RIVER_02), Globals.fontTypeHeader, Globals.fontsizeInfo, true, CCTypes.ccc3(56, 46, 54));
		locName.setAnchorPoint(0.5f, 0);
		locName.setColor(CCTypes.ccc3(241, 236, 222));
		locName.setPosition(locToxic.position.x, locToxic.position.y);
		bg.addChild(locName, 30);
		labelTable.add(locName);
		
		isLocToxic = false;
	}

	/**
	 * Ocean's version; the ring is offset by 10% of the item's width and 20% of its height, both
	 * negative.
	 */
	private void locMapName2() {
		map_ring = makeRing();
		map_ring.setPosition(-this.locOcean.contentSize().width * 0.1f
				, -this.locOcean.contentSize().height * 0.2f);
		map_ring.setAnchorPoint(0, 0);
		
		locOcean.addChild(map_ring, -1);
		
		final CCLabel locName = CCLabel.labelWithString(ResHandler.getString(R.string.T_MAP_SEA_02), Globals.fontTypeHeader, Globals.fontsizeInfo, true, CCTypes.ccc3(56, 46, 54));
		locName.setAnchorPoint(0.5f, 0);
		locName.setColor(CCTypes.ccc3(241, 236, 222));
		locName.setPosition(locOcean.position.x, locOcean.position.y);
		bg.addChild(locName, 30);
		labelTable.add(locName);

		isLocOcean = false;
	}

	/**
	 * Coast's version; the ring is centred on the item's half width, at 20% of the width upward.
	 */
	private void locMapName3() {
		map_ring = makeRing();
		map_ring.setPosition(this.locCoast.contentSize().width * 0.5f,
				this.locCoast.contentSize().width * 0.2f);
		map_ring.setAnchorPoint(0.5f, 0.5f);
		
		locCoast.addChild(map_ring, -1);
		
		final CCLabel locName = CCLabel.labelWithString(ResHandler.getString(R.string.T_MAP_SEA_01), Globals.fontTypeHeader, Globals.fontsizeInfo, true, CCTypes.ccc3(56, 46, 54));
		locName.setAnchorPoint(0.5f, 0);
		locName.setColor(CCTypes.ccc3(241, 236, 222));
		locName.setPosition(locCoast.position.x, locCoast.position.y);
		bg.addChild(locName, 30);
		labelTable.add(locName);
		
		isLocCoast = false;
	}

	/**
	 * Horror's version; the ring is shifted 10% of the item's width to the right.
	 */
	private void locMapName4() {
		map_ring = makeRing();
		map_ring.setPosition(this.locHorror.contentSize().width * 0.1f, 0);
		map_ring.setAnchorPoint(0, 0);
		
		locHorror.addChild(map_ring, -1);
		
		final CCLabel locName = CCLabel.labelWithString(ResHandler.getString(R.string.T_MAP_LAKE_02), Globals.fontTypeHeader, Globals.fontsizeInfo, true, CCTypes.ccc3(56, 46, 54));
		locName.setAnchorPoint(0.5f, 0);
		locName.setColor(CCTypes.ccc3(241, 236, 222));
		locName.setPosition(locHorror.position.x, locHorror.position.y);
		bg.addChild(locName, 30);
		labelTable.add(locName);
		
		isLocHorror = false;
	}

	// all maps may be unlocked except on the "tencent" publish channel
	private static boolean canUnlockAllMap() {
		// Checked for each locked location in init, by exact match of the channel name.
		return !Drateno4GameBasic.getInstance().getPublishChannelName(ResHandler.getContext()).equals("tencent");
	}
}
