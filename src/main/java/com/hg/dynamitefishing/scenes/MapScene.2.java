package com.hg.dynamitefishing.scenes;

import static com.hg.android.cocos2d.CCTypes.ccc3;
import static com.hg.android.cocos2d.CCTypes.ccc4;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.GiftConfig;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.Level;
import com.hg.dynamitefishing.LevelConfig;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.MainGroup;
import com.hg.dynamitefishing.Mission;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.Cursor;
import com.hg.dynamitefishing.ui.Popup;
import com.hg.dynamitefishing.ui.TextBox;
import com.drateno.localization.Yodo1MoneyManage;
import com.drateno.localization.Yodo1UnlockMapManage;
import com.drateno.localization.Yodo1WindowFocusListener;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * World map scene: builds the HUD, the location menu, lock markers and mission stars. It also
 * receives touches, window focus, money changes and map unlock events.
 */
public class MapScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate,
		Yodo1WindowFocusListener, Yodo1MoneyManage.Yodo1MoneyChangeListener,
		Yodo1UnlockMapManage.Yodo1UnlockMapListener {
	CCAction actionIdle;
	CCAnimation animIdle;
	float aspectScale;
	CCMenu backMenu;
	CCSprite bg;
	public TextBox box;
	boolean canScrollMap;
	boolean canTouchKeys;
	CCLayer.CCLayerColor clEnd;
	Cursor cursor;
	CCSprite enddaybox;
	CCLabelAtlas expenses;
	ArrayList<CCSprite> eyecandyTable;
	boolean goToTargetAutoScrollX;
	boolean goToTargetAutoScrollY;
	CCSprite hud;
	CCLabel hudGoal;
	ArrayList<CCLabel> hudLabelTable;
	CCLabel hudLove;
	CCLabel hudMoney;
	CCLabel hudSlots;
	CCLabel hudTime;
	CCSprite hud_lovometer;
	CCSprite hud_money;
	CCSprite hud_time_n_load;
	CCMenuItemImage iquickFishing;
	boolean isLoadingNext;
	boolean isLocCoast;
	boolean isLocHorror;
	boolean isLocOcean;
	boolean isLocToxic;
	ArrayList<CCLabel> labelTable;
	CCMenuItemImage locBank;
	CCMenuItemImage locBoats;
	CCMenuItemImage locCoast;
	CCMenuItemImage locHome;
	CCMenuItemImage locHorror;
	CCMenuItemImage locMountainlake;
	CCMenuItemImage locOcean;
	CCMenuItemImage locRestaurant;
	CCMenuItemImage locRiver;
	CCMenuItemImage locRose;
	CCMenuItemImage locToxic;
	CCMenuItemImage locWeapons;
	CCSprite map_ring;
	CCLabelAtlas maxDynamite;
	CCMenu menu;
	CCLabel newLoc;
	CGGeometry.CGRect originalInnerRect;
	Popup popupTutorial;
	CCSprite progressBar;
	boolean showInfo;
	boolean showMoneyCounter;
	boolean startNewDay;
	boolean startNewMorning;
	CCLabelAtlas t;
	CCMenu textboxMenu;
	Object nextKeyObject = null;
	String nextKeySelector = "";
	public boolean isLoadingCoast = false;
	public boolean isLoadingHorror = false;
	public boolean isLoadingMountain = false;
	public boolean isLoadingOcean = false;
	public boolean isLoadingRiver = false;
	public boolean isLoadingToxic = false;
	public boolean isLoadingHarbor = false;
	public boolean isLoadingHome = false;
	public boolean isLoadingRose = false;
	public boolean isLoadingWeapon = false;
	private boolean mapIsScrolling = true;
	CCTypes.ccColor3B newColor = CCTypes.ccc3(210, 121, 41);
	/**
	 * Indexed 0 to 3 for toxic, ocean, coast and horror; entries stay null for unlocked locations.
	 */
	private CCLabel[] locNames = new CCLabel[4];
	private CCSprite[] locSprites = new CCSprite[4];

	@Override
	public void init() {
		yodo1Init();

		// Ads count as removed whenever the purchase option cannot be displayed.
		Globals.hasRemovedAds = !Main.getInstance().canDisplayPurchaseIap();

		if (MainGroup.useGoogleAnalytics == 1) {
			GoogleAnalyticsTracker.getInstance().dispatch();
			Main.getInstance().trackPageView("game/map", false);
		}

		// All location loading flags start cleared on every init.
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
			// Clears every scheduled selector and replaces the shared action manager before
			// anything new is scheduled, so nothing from the previous scene keeps running here. A
			// failure is only logged and init continues.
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
		super.init();
		nextKeySelector = "";
		// The next key action starts with no selector and targets this scene.
		nextKeyObject = this;

		goToTargetAutoScrollY = false;
		goToTargetAutoScrollX = false;

		// Centred horizontally at three quarters of the screen height; for a 480-high screen, y is
		// 240 * 1.5 = 360.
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

		// Using the larger axis scale on both axes keeps the map's proportions while filling the
		// screen; with 1.2 and 1.5, both become 1.5.
		aspectScale = Math.max(ResHandler.aspectScaleX, ResHandler.aspectScaleY);

		// The default pixel format only affects textures created after it is set. Here the text
		// box and end-of-day box load as RGBA8888, the map loads as RGB565 without alpha, and
		// later sprites use RGBA4444 on low-performance builds. Moving a texture load across these
		// calls changes its format.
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

		// A fully transparent layer at z 100 with tag 555 holds the end-of-day box, which starts
		// hidden at opacity 0.
		clEnd = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				ccc4(0, 0, 0, 0));
		addChild(clEnd, 100, 555);

		enddaybox = CCSprite.spriteWithFile("images/ui/textbox.png");
		enddaybox.setAnchorPoint(.5f, .5f);
		enddaybox.setPosition(Globals.getScreenW2(), Globals.getScreenH2());
		enddaybox.setVisible(false);
		enddaybox.setOpacity(0);
		clEnd.addChild(enddaybox, 10);

		// Add the map
		CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGB565);
		bg = CCSprite.spriteWithFile("images/map/worldmap.png");
		bg.setAnchorPoint(.5f, .5f);
		bg.setPosition(Globals.getScreenW2(), Globals.getScreenH2());

		bg.setScaleX(aspectScale);
		bg.setScaleY(aspectScale);

		addChild(bg, 4);

		if (Config.LOW_PERFORMANCE) {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		} else {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		}

		newLoc = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_SHOP_NEW) + "",
				Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
		newLoc.setColor(newColor);
		newLoc.setAnchorPoint(0, 0);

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
		// Atlas labels map each character to a 16x21 glyph counted from '0', so the appended ';'
		// and the '=' below must exist in the atlas image.
		expenses = CCLabelAtlas.labelAtlasWithString(Globals.curBill + ";",
				"images/ui/font_red.png", 16, 21, '0');

		expenses.setAnchorPoint(0, .5f);
		expenses.setPosition(
				hud_money.contentSize().width + 2 * ResHandler.aspectScaleX,
				hud_money.contentSize().height * .75f);

		// Caps money at eight digits before it is reported to achievements and drawn.
		if (Globals.curMoney > 99999999) {
			Globals.curMoney = 99999999;
		}

		Globals.achConfig.update(10, Globals.curMoney);

		// The two conditions cover all values, so exactly one createCurMoney call runs. The flag
		// is true only below 300.
		if (Globals.curMoney >= 300) {
			createCurMoney(Globals.curMoney, false);
		}

		if (Globals.curMoney < 300) {
			createCurMoney(Globals.curMoney, true);
		}

		hud_money.addChild(expenses);

		addChild(hud_money, 16);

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

		// Both values are recomputed from the weapon list and the current boat before the load
		// label is built from them.
		Globals.curDynamite = Globals.curWeapons.size();
		Globals.curMaxDynamite = Globals.curBoat.weaponSlots;

		t = CCLabelAtlas.labelAtlasWithString(time,
				"images/ui/font_white.png", 16, 21, '0');
		t.setAnchorPoint(1f, 0.5f);
		t.setPosition(hud_time_n_load.contentSize().width * -0.25f,
				hud_time_n_load.contentSize().height * .75f);

		// Shows the current count and the slot maximum separated by '=', for example "3=5".
		maxDynamite = CCLabelAtlas.labelAtlasWithString(Globals.curDynamite
				+ "=" + Globals.curMaxDynamite, "images/ui/font_white.png", 16,
				21, '0');

		maxDynamite.setPosition(hud_time_n_load.contentSize().width * -0.25f,
				hud_time_n_load.contentSize().height * 0.35f);
		maxDynamite.setAnchorPoint(1, 0.5f);

		hud_time_n_load.addChild(t);
		hud_time_n_load.addChild(maxDynamite);
		addChild(hud_time_n_load, 16);

		// Each frame lasts a random 0.1 to 0.2 s, chosen once per scene.
		animIdle = CCAnimation.animationWithName(CCAnimation.class,
				"redneckidle", 0.1f + Globals.rand.nextFloat() * 0.1f);
		for (int i = 0; i < 2; ++i) {
			animIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
					.spriteFrameByName("location_redneck_0" + i + ".png"));
		}

		// Plays the two-frame idle animation three times and then pauses 5 s, repeating forever.
		// At 0.1 s per frame that is 0.6 s of motion per cycle.
		actionIdle = CCAction.CCRepeatForever.actionWithAction(
				CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(
						CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
								animIdle, false),
						CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
								animIdle, false),
						CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
								animIdle, false),
						CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 5.0f)));

		// Location items and labels are children of bg, so positions are in unscaled map pixels
		// measured back from the map's top-right corner. They scale together with bg.
		float bg_width = bg.contentSize().width;
		float bg_height = bg.contentSize().height;

		// Always 0 here, so it adds no vertical shift to the location positions.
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

		locBoats = CCMenuItemImage.itemFromNormalSprite(boats, boats, this,
				"startHarbor");
		locBoats.setAnchorPoint(.5f, .5f);
		locBoats.setPosition(bg_width - 120, bg_height - 242 - updateMap_height);

		// map_ring is reused for every ring. Each makeRing() call creates a new sprite, and the
		// field ends up holding the last ring added.
		map_ring = makeRing();
		map_ring.setPosition(0, 0);
		map_ring.setAnchorPoint(0, 0.5f);
		locBoats.addChild(map_ring, -1);

		CCLabel locName = CCLabel.labelWithString(
				ResHandler.getString(R.string.T_MAP_SHOP_BOAT),
				Globals.fontTypeHeader, Globals.fontsizeInfo, true,
				ccc3(56, 46, 54));
		locName.setAnchorPoint(.5f, 0);

		locName.setColor(ccc3(241, 236, 222));
		// With a bottom-centre anchor, the name sits on top of the location's centre point.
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

		// Before progress 6 the idle animated figure is shown at home; from 6 on, the family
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

		// Days are counted as whole UTC days since the epoch (86,400,000 ms each). A new coupon is
		// offered the first time the map opens on a new UTC day, and the stored day is updated so
		// it is offered only once that day.
		if (Globals.lastCouponDay != (int) (System.currentTimeMillis() / 86400000)) {
			Globals.couponAvailable = true;
			Globals.lastCouponDay = (int) (System.currentTimeMillis() / 86400000);
		}

		// Independent of the day check, a coupon is also offered whenever the player has no
		// weapons and less than 10 money.
		if ((Globals.curWeapons == null || (Globals.curWeapons != null && Globals.curWeapons
				.size() == 0)) && Globals.curMoney < 10) {
			Globals.couponAvailable = true;
		}

		// Coupon and post are not added during the map tutorial, even though couponAvailable may
		// already be set.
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

		// The bank location is shown only when billing can be displayed; otherwise it is disabled
		// and hidden. The shop button below is still bound to startBank.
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

		// During the tutorial level the weapons shop is disabled and gets no ring, but its name is
		// still added.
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
		// The restaurant is always disabled here and hidden at the end of init.
		locRestaurant.setIsEnabled(false);

		// Level indices 0 to 5 are river, mountain lake, toxic, ocean, coast and horror, the same
		// order as the mission objectLocation switch below. A location is open once the level's
		// locked value is at or below curProgress.
		if (((Level) LevelConfig.sharedInstance().getAllLevels().get(0)).locked <= Globals.curProgress) {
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

		if (((Level) LevelConfig.sharedInstance().getAllLevels().get(1)).locked <= Globals.curProgress) {
			map_ring = makeRing();
			// locName still refers to the label created before this block: the river label if the
			// river is open, otherwise the weapons shop label. The ring's height offset therefore
			// depends on that label.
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

		if (((Level) LevelConfig.sharedInstance().getAllLevels().get(2)).locked <= Globals.curProgress) {
			locMapName1();
		} else {
			// A locked location stays tappable only when canUnlockAllMap() allows it, and the
			// matching isLoc flag records that case. The "locked" label and lock sprite are shown
			// either way.
			if (!canUnlockAllMap()) {
				locToxic.setIsEnabled(false);
			} else {
				isLocToxic = true;
			}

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

			// Slots 0 to 3 of locNames and locSprites hold the toxic, ocean, coast and horror lock
			// visuals. A slot is filled only when that location is locked and stays null
			// otherwise.
			locNames[0] = locName;
			locSprites[0] = lock;
		}

		if (((Level) LevelConfig.sharedInstance().getAllLevels().get(3)).locked <= Globals.curProgress) {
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

		if (((Level) LevelConfig.sharedInstance().getAllLevels().get(4)).locked <= Globals.curProgress) {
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

		if (((Level) LevelConfig.sharedInstance().getAllLevels().get(5)).locked <= Globals.curProgress) {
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

		// Runs after the lock state of every location is known.
		setNew();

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

		CCSprite yodo1Shop = CCSprite.spriteWithFile("yodooneshop.png");
		CCMenuItemImage iYodo1Shop = CCMenuItemImage.itemFromNormalSprite(
				yodo1Shop, yodo1Shop, this, "startBank");

		iYodo1Shop.setAnchorPoint(0, 0);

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

		// An invisible copy of the HUD bar, bound to doNothing, gives taps on the bar a menu item
		// to land on. It uses the same anchor, position and scale as hud so the two areas match.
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

		// Puts the shop button just below the HUD bar using unscaled heights. For example, with a
		// screen height of 480, a shop height of 40 and a HUD height of 60: 480 - 60 - 60 + 12 =
		// 372.
		iYodo1Shop.setPosition(0.0f, (float) (Globals.getScreenH()
				- yodo1Shop.contentSize().height * 1.5 - hudBtn
					.contentSize().height) + 12.0f);

		// The trailing null ends the item list.
		backMenu.initWithItems(new CCMenuItem[] { iBack, iInfo, iYodo1Shop, null });

		backMenu.setPosition(0, 0);
		addChild(backMenu, 11);

		menu = new CCMenu();
		menu.initWithItems(1, new CCMenuItem[] { locBoats, locCoast, locHome, locBank,
				locHorror, locMountainlake, locOcean, locRiver, locRose,
				locToxic, locWeapons, locRestaurant, null });

		menu.setPosition(0, 0);
		bg.addChild(menu, 10);

		if (Config.KEY_CONTROL) {
			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			cursor.setMenu(menu);
			// Restores the last selected map entry. The cursor stays hidden while mapIsScrolling
			// is true, which is its starting value.
			cursor.selectMenuElement(Globals.lastMapScrollEntry);
			bg.addChild(cursor, 101);

			if (mapIsScrolling) {
				cursor.setVisible(false);
			}

			// add some buttons to the KEY overlay
			CCSprite circleButton = CCSprite
					.spriteWithSpriteFrameName("psx_o.png");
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
		// Keeps the bar's full texture rectangle so updateBar can crop against the original size.
		originalInnerRect = CGGeometry.CGRectMake(progressBar.textureRect().origin,
				CGGeometry.CGSizeMake(progressBar.contentSizeInPixels().width,
						progressBar.contentSizeInPixels().height));
		// The lovometer is filled with the share of gifts already bought, as a percentage, for
		// example 3 of 12 gives 25. The float cast keeps the division from truncating to 0.
		updateBar(((float) Globals.purchasedGifts.size() / GiftConfig.sharedInstance()
				.getAllGifts().size()) * 100.0f);

		weatherAnimation();

		scheduleUpdateWithPriority(1);

		// Each mission adds a star pulsing between scale 0.8 and 1.0 every 0.5 s. An
		// objectLocation outside 0 to 5 leaves the star at its default position, but it is still
		// added.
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

			bg.addChild(questArea, 20);
			eyecandyTable.add(questArea);
		}

		// showInfo is read from preferences, with a default of true, only outside the map
		// tutorial. Inside the tutorial it keeps its field default.
		if (!Globals.tutorialMap) {
			SharedPreferences mPrefs = Main.instance.getSharedPreferences(
					"options", 0);
			showInfo = mPrefs.getBoolean("showInfo", true);
		}

		// All location names and HUD help labels start hidden.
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

		// The map tutorial hides the HUD, every location, quick play and the eye-candy sprites,
		// and disables touch on the location menu. The back menu is hidden but keeps touch
		// enabled.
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

		// Hidden in every mode, not just the tutorial.
		locRestaurant.setVisible(false);
	}
}
