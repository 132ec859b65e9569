/*
 * Holds the game's shared state in static fields, plus the logic that moves that state through a
 * day. init() loads fonts, options and the config singletons, seeds a fresh game in startNewGame()
 * and then lays any saved data over it. Progress lives in three SharedPreferences files:
 * savegameAll, savegameDay and savegameAchiev. save() and saveAchievments() write them, and load()
 * and loadAchievements() read them back key by key. startNewDay() rolls weather, bill, fish
 * prices, catch of the day and shop restocks. startLevelAtomatic() fills missions and the boat's
 * weapons, then flags the level the calling scene should load.
 */
package com.hg.dynamitefishing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.chipmunk.Chipmunk;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.chipmunk.cpShape;
import com.hg.android.chipmunk.cpSpace;
import com.hg.android.chipmunk.cpSpaceHash;
import com.hg.android.chipmunk.cpVect;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.actors.Actor;
import com.hg.dynamitefishing.actors.Bird;
import com.hg.dynamitefishing.actors.BirdConfig;
import com.hg.dynamitefishing.actors.Boat;
import com.hg.dynamitefishing.actors.BoatConfig;
import com.hg.dynamitefishing.actors.Collectable;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.FishConfig;
import com.hg.dynamitefishing.actors.Redneck;
import com.hg.dynamitefishing.actors.Treasure;
import com.hg.dynamitefishing.actors.TreasureConfig;
import com.hg.dynamitefishing.scenes.GameScene;
import com.hg.dynamitefishing.scenes.HomeScene;
import com.hg.dynamitefishing.scenes.MapScene;
import com.hg.dynamitefishing.scenes.MenuScene;
import com.hg.dynamitefishing.weapons.Weapon;
import com.hg.dynamitefishing.weapons.WeaponConfig;
import com.drateno.localization.Yodo1RMSUtils;
import com.drateno.sdk.game.Drateno4GameSmsPay;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * A singleton only so that init() and startNewGame() run once; every other member is static and is
 * used without the instance.
 */
public class Globals {
	
	public static Globals sharedInstance;
	
	/**
	 * Creates the instance lazily and runs init() while still holding the class lock, so a second
	 * thread waits until setup ends. A call made from inside init() on the same thread finds the
	 * field already set and gets the half-initialized instance back.
	 */
	public static synchronized Globals sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new Globals();
			sharedInstance.init();
		}
		return sharedInstance;
	}
	
	/**
	 * Read from the director on every call, so the value follows the current window size.
	 */
	public static float getScreenW() {
		return CCDirector.sharedDirector().winSize().width;	
	}
	
	/**
	 * Half of the width, e.g. 400 for an 800-wide window; getScreenH2() does the same for the
	 * height.
	 */
	public static float getScreenW2() {
		return getScreenW() * 0.5f;	
	}
	
	public static float getScreenH() {
		return CCDirector.sharedDirector().winSize().height;	
	}
	
	public static float getScreenH2() {
		return getScreenH() * 0.5f;	
	}	
	
	/**
	 * initSpace() builds the floor from mapWidth, so it must be set before that call; with 0 the
	 * floor segment collapses to a single point.
	 */
	public static float mapWidth = 0;			// initialized later
	public static float mapWaterHeight = 0;		// initialized later
	public static float mapWaveHeight = 0;		// initialized later

	public static int lastMapScrollEntry = 2;
	
	public static GameScene gameScene = null;	
	public static HomeScene homeScene = null;	
	public static boolean hasGameStarted = false;
	
	public static float curScrollSpeed, tarScrollSpeed, tarScrollSpeedTouch;
	public static float killCounterTime;
	
	public static int timeKillCounter;
	public static int killingSpreeCount;
	public static int killingSpreeMoney;
	
	public static boolean loadAll = false;
	
	public static boolean isIngame = false;
	
	public static Random rand = new Random();
		
	public static CGGeometry.CGSize screen = CGGeometry.CGSizeMake(0, 0);
	/**
	 * Evaluated once when the class loads; init() then replaces it with the stored option and uses
	 * this same hardware check only as the default.
	 */
	public static boolean hasAccelerometer = UIAccelerometer.sharedAccelerometer().hasAccelerometer();
	public static float acclSensibility;
	public static boolean vibrate;
	
	/**
	 * Created or replaced by initSpace(); null until its first call.
	 */
	public static cpSpace space;					// physics
	
	public static final float GRAVITY_HOR = 0;
	/**
	 * Added to GRAVITY_MOD_HOR/VER when initSpace() sets the space's gravity, so a changed mod
	 * only takes effect on the next initSpace().
	 */
	public static final float GRAVITY_VER = -500;
	public static float GRAVITY_MOD_HOR = 0;
	public static float GRAVITY_MOD_VER = 0;
	
	public static final float GOALRADIUS = 2;

	public static boolean hasRemovedAds = false;
	
	// fonts
	public static final String FONT_KOMIKA = "komika",
								FONT_SUPLEXMENTARY = "suplexmentary_comic_nc";
	
	public static Typeface fontTypeIngame;
	public static Typeface fontTypeMenu;
	public static Typeface fontTypeHeader;
	public static Typeface fontTypeNumbers;
	
	public static int fontsizeWeaponBuy, fontsizeWeaponTitle, fontsizeWeaponDesc, fontsizeWeaponInfo;
	public static int fontsizeQuestHeader, fontsizeQuestDesc;
	public static int fontsizeInfo, fontsizeNewsHead,
					 fontsizeStatsItems;
	public static int fontsizeDiaryGift, fontsizeDiaryText;
	public static int fontsizeTextboxTitle, fontsizeTextboxLargeText, fontsizeTextboxText;		
	public static int fontsizeMenu, fontsizeSpree, fontsizeQuestPopup, fontsizeBoatInfo, fontsizeQuick;	
	
	public static final CCTypes.ccColor4B boxBgColor = CCTypes.ccc4(90, 90, 90, 0);
	public static final CGGeometry.CGPoint CGPointCenter = CGGeometry.CGPointMake(0.5f, 0.5f);
	public static final float buttonSTARTScale = 0.6f,
			                  buttonScale = 0.5f;
	
	public static int allCaughtFish;

	public static boolean isIngamePause;
	public static boolean newDayBeginn;
	
	public static Level curLevel;
	
	public static float curBoatMeter;
	public static float curBoatMeterOneWay;
	public static int curBoatMiles;
	
	// SAVEGAME
	public static int curTime;
	public static float hourTimer;
	public static int curProgress;
	public static int curDay;
	public static int curBill;
	public static int curMainMissionTextID;
	public static int curMoney;
	public static int catchedFishHighscore;
	/**
	 * Saved by fishID and restored by using that ID as an index into FishConfig's fish list, so it
	 * must be non-null whenever save() runs.
	 */
	public static Fish catchOfTheDay;
	public static int curCatchedFish;
	/**
	 * save() reads its type, so it must be set before any save; load() replaces it with a new Boat
	 * built from the stored type.
	 */
	public static Boat curBoat;
	public static int direction;
	public static int curPlayedDays;
	public static boolean premiumDelivered;
	/**
	 * Private, with accessors near the end of the class; load() sets it from the save or from the
	 * payment SDK's paid state.
	 */
	private static boolean isBuyGame = false;
	private static boolean isBuyDouble = false;
	
	public static ArrayList<Weather> weatherForecast;
	public static ArrayList<Mission> curMissions;
	public static ArrayList<Mission> missions;
	public static ArrayList<Weapon> weaponshop;
	/**
	 * Maps each carried weapon to its ammo, which is whole stacks times stacksize. LinkedHashMap
	 * keeps insertion order, which save() writes out and sortCurrentWeapons() rebuilds.
	 */
	public static LinkedHashMap<Weapon, Integer> curWeapons;
	public static ArrayList<Boat> purchasedBoats;
	public static ArrayList<Boat> allBoats;
	public static ArrayList<Gift> purchasedGifts;
	public static ArrayList<Float> battlerageList;
	public static ArrayList<Actor> actors;
	public static ArrayList<Collectable> collectables;
	public static ArrayList<Collectable> collCollectables;
	public static ArrayList<Mission> finishedMissions;
	public static ArrayList<Integer> achLongtimeList;
	
	// fish price modifiers
	public static Hashtable<Fish, Integer> offerMod;
	/**
	 * Keyed by Fish objects from FishConfig. save() and load() turn the keys into positions in
	 * FishConfig's list, so that list's order must not change between runs.
	 */
	public static Hashtable<Fish, Integer> demandMod;
	public static Hashtable<Fish, Integer> randomMod;
	/**
	 * Keyed by fishID; calculateNewFishPrices() treats a value of 0 as "not caught today".
	 */
	public static Hashtable<Integer, Integer> catchedDailyFish;	
	/**
	 * Shop stock left today per weapon, in stacks; dailyWeaponsShopRarity counts down the days
	 * until each weapon is restocked.
	 */
	public static Hashtable<Weapon, Integer> dailyWeaponsShop;
	public static Hashtable<Weapon, Float> dailyWeaponsShopRarity;
	
	public static boolean endLevel;
	
	// tutorials
	public static boolean tutorialHome;
	public static boolean tutorialBoatShop;
	public static boolean tutorialWeaponShop;
	public static boolean tutorialRose;
	public static boolean tutorialMap;
	public static boolean visitMountain, visitRiver, visitToxic,
						  visitHorror, visitOcean, visitCoast,
						  visitBank;
	public static boolean tutorialLevel;

	public static boolean appStartTutorial;
	public static boolean showWarning;
	
	public static int lastCouponDay;
	public static boolean couponAvailable;
	
	public static boolean newPostAvailable;
	
	public static boolean showInterstitial;
	public static boolean isAdScene;
	public static boolean newInterstitialsDay;
	
	public static float lastTarScrollSpeed = 0;
	
	// AUDIO
	public static AudioBundle audiobundle;
	public static boolean soundTurned;
	public static String nextLoop;
	
	// ACHIEVEMENTS
	public static Achievements achConfig;
	public static boolean achNoCatchedCOTD;
	public static boolean achNoDynamiteAtDay;
	public static boolean achNoBirdKillAtDay,
						  achNoMissAtDay;
	
	public static ArrayList<CCSprite> curAchievments;
	
	public static ArrayList<Fish> fishes;
	public static ArrayList<Boat> boats;
	public static ArrayList<Bird> birds;
	public static ArrayList<Weapon> weapons;
	public static ArrayList<Treasure> treasures;

	public static ArrayList<Treasure> allTreasures;
	public static ArrayList<Bird> allBirds;
	
	public static int curDynamite;
	public static int curMaxDynamite;
	
	/**
	 * Holds the bomb count only when isStorageBomb() is true; otherwise the bomb lives in
	 * curWeapons.
	 */
	public static Weapon bombWeapon;
	
	/**
	 * Order matters here. initBomb() must run before load() asks isStorageBomb(), and achConfig
	 * must exist before loadAchievements(). All lists must exist before startNewGame(), which
	 * fills curWeapons, purchasedBoats and weatherForecast and calls loadGame(), which clears
	 * curMissions.
	 */
	public void init() {
		initBomb();
		screen = CCDirector.sharedDirector().winSize();
		isAdScene = false;
		lastMapScrollEntry = 2;
		
		// fonts
		if (ResHandler.getResources().getBoolean(R.bool.FONT_USE_TYPEFACE)) {
			fontTypeIngame = Main.getTypeface(FONT_KOMIKA);
			fontTypeMenu = Typeface.DEFAULT_BOLD;
			fontTypeHeader = Main.getTypeface(FONT_KOMIKA);
			fontTypeNumbers = Main.getTypeface(FONT_SUPLEXMENTARY);
		}
		else {
			fontTypeIngame = Typeface.DEFAULT;
			fontTypeMenu = Typeface.DEFAULT_BOLD;
			fontTypeHeader = Typeface.DEFAULT;
			fontTypeNumbers = Main.getTypeface(FONT_SUPLEXMENTARY);
		}
		fontsizeWeaponBuy = ResHandler.getResources().getInteger(R.integer.FONTSIZE_WEAPON_BUY);
		fontsizeWeaponTitle = ResHandler.getResources().getInteger(R.integer.FONTSIZE_WEAPON_TITLE);
		fontsizeWeaponDesc = ResHandler.getResources().getInteger(R.integer.FONTSIZE_WEAPON_DESC);
		fontsizeWeaponInfo = ResHandler.getResources().getInteger(R.integer.FONTSIZE_WEAPON_INFO);
		fontsizeQuestHeader = ResHandler.getResources().getInteger(R.integer.FONTSIZE_QUEST_HEADER);
		fontsizeQuestDesc = ResHandler.getResources().getInteger(R.integer.FONTSIZE_QUEST_DESC);
		fontsizeInfo = ResHandler.getResources().getInteger(R.integer.FONTSIZE_INFO);
		fontsizeNewsHead = ResHandler.getResources().getInteger(R.integer.FONTSIZE_NEWS_HEAD);
		fontsizeStatsItems = ResHandler.getResources().getInteger(R.integer.FONTSIZE_STATS_ITEMS);
		fontsizeDiaryGift = ResHandler.getResources().getInteger(R.integer.FONTSIZE_DIARY_GIFT);
		fontsizeDiaryText = ResHandler.getResources().getInteger(R.integer.FONTSIZE_DIARY_TEXT);
		fontsizeTextboxTitle = ResHandler.getResources().getInteger(R.integer.FONTSIZE_TEXTBOX_TITLE);
		fontsizeTextboxLargeText = ResHandler.getResources().getInteger(R.integer.FONTSIZE_TEXTBOX_LARGE_TEXT);
		fontsizeTextboxText = ResHandler.getResources().getInteger(R.integer.FONTSIZE_TEXTBOX_TEXT);
		fontsizeMenu = ResHandler.getResources().getInteger(R.integer.FONTSIZE_MENU);
		fontsizeSpree = ResHandler.getResources().getInteger(R.integer.FONTSIZE_SPREE);
		fontsizeQuestPopup = ResHandler.getResources().getInteger(R.integer.FONTSIZE_POPUP);
		fontsizeBoatInfo = ResHandler.getResources().getInteger(R.integer.FONTSIZE_BOAT_INFO);
		fontsizeQuick = ResHandler.getResources().getInteger(R.integer.FONTSIZE_QUICK_START);
		
		appStartTutorial = true;
		showWarning = true;
		lastCouponDay = 0;
		
		// options
		SharedPreferences mPrefs = Main.instance.getSharedPreferences("options", Context.MODE_PRIVATE);
		acclSensibility = mPrefs.getFloat("acclSensibility", 50.0f);
		hasAccelerometer = mPrefs.getBoolean("hasAccelerometer", UIAccelerometer.sharedAccelerometer().hasAccelerometer());
		vibrate = ResHandler.getContext().getSharedPreferences("options", Context.MODE_PRIVATE).getBoolean("vibrate", true);
		
		tutorialLevel = true;
		showInterstitial = false;
		newInterstitialsDay = true;
		lastTarScrollSpeed = 0;
		soundTurned = true;
		loadAll = false;
		endLevel = false;
		
		// achievements
		achConfig = Achievements.sharedInstance();
		curAchievments = new ArrayList<CCSprite>();
		loadAchievements();
		
		ImagesLoader.loadMenuImages();
		
		// configs
		FishConfig.sharedInstance();
		BoatConfig.sharedInstance();
		BirdConfig.sharedInstance();
		WeaponConfig.sharedInstance();
		LevelConfig.sharedInstance();
		TreasureConfig.sharedInstance();
		MissionConfig.sharedInstance();
		
		curScrollSpeed = 0;
		tarScrollSpeed = 0;
		tarScrollSpeedTouch = 0;
		killCounterTime = 0;
		
		fishes = new ArrayList<Fish>();
		boats = new ArrayList<Boat>();
		birds = new ArrayList<Bird>();
		weapons = new ArrayList<Weapon>();
		timeKillCounter = 0;
		treasures = new ArrayList<Treasure>();
		collectables = new ArrayList<Collectable>();
		actors = new ArrayList<Actor>();
		curWeapons = new LinkedHashMap<Weapon, Integer>();
		
		AudioBundle.setup();
		
		missions = MissionConfig.sharedInstance().getAllMissions();
		weaponshop = WeaponConfig.sharedInstance().getAllWeapons();
		allBirds = BirdConfig.sharedInstance().getAllBirds();
		allTreasures = TreasureConfig.sharedInstance().getAllTreasures();
		allBoats = BoatConfig.sharedInstance().getAllBoats();
		
		isIngamePause = false;
		curMissions = new ArrayList<Mission>();
		purchasedBoats = new ArrayList<Boat>();
		collCollectables = new ArrayList<Collectable>();
		purchasedGifts = new ArrayList<Gift>();
		weatherForecast = new ArrayList<Weather>();
		finishedMissions = new ArrayList<Mission>();
		achLongtimeList = new ArrayList<Integer>();
		
		// startNewGame() seeds defaults and merges savegameAll. loadGameDay() then lays
		// savegameDay on top, or, with loadAll set, copies savegameAll into it.
		startNewGame();
		loadGameDay();
		
		CCDirector.sharedDirector().openGLView().app.setLoaderVisibility(false);
	}
	
	// called by name from cpSpaceHashEach
	public static void clearShape(int ptr, Object unused) {
		// Wraps the raw shape pointer handed over by the hash iteration and drops the shape's data
		// reference before the space is freed.
		new cpShape(ptr).setData(null);
	}

	/**
	 * Rebuilds the physics world from scratch each call: any previous space is emptied and freed,
	 * then a new one gets gravity, damping and a single static floor segment.
	 */
	public static void initSpace() {
		Chipmunk.cpInitChipmunk();
		// Infinite mass and moment make this body immovable. It is never added to the space itself
		// and serves only as the owner of the floor shape.
		cpBody staticBody = cpBody.cpBodyNew(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
		
		// Shape data is cleared in both hashes before cpSpaceFree, and the field is nulled so a
		// failure afterwards does not leave a freed space reachable.
		if (space != null) {
			cpSpaceHash.cpSpaceHashEach(space.activeShapes(), Globals.class, "clearShape", null );
			cpSpaceHash.cpSpaceHashEach(space.staticShapes(), Globals.class, "clearShape", null );
			cpSpace.cpSpaceFree(space);
			space = null;
		}
		
		space = cpSpace.cpSpaceNew();
		// The static hash uses 400-unit cells with 40 buckets, the active hash 100-unit cells with
		// 600; these tune broad-phase lookups and do not change how bodies collide.
		cpSpace.cpSpaceResizeStaticHash(space, 400.0f, 40);
		cpSpace.cpSpaceResizeActiveHash(space, 100.0f, 600);
		// With both mods at 0 this gives (0, -500), pulling everything straight down.
		space.setGravity(cpVect.cpv(GRAVITY_HOR + GRAVITY_MOD_HOR, GRAVITY_VER + GRAVITY_MOD_VER));
		space.setDamping(0.8f);
		
		// The elastic iterations are set equal to the solver's regular iteration count.
		space.setElasticIterations(space.iterations());
		
		cpShape shape;
		
		// bottom
		shape = cpShape.cpSegmentShape.cpSegmentShapeNew(staticBody, CGPointExtension.ccp(-mapWidth * 2, 0), CGPointExtension.ccp(mapWidth * 2, 0), 0.0f);
		shape.setE(1.0f);
		shape.setU(0.0f);
		cpSpace.cpSpaceAddShape(space, shape);
	}
	
	/**
	 * Each add* helper puts the node in the game scene's panning layer and tracks it in the
	 * matching list; gameScene must already be set.
	 */
	public static void addFish(Fish fish, int z) {
		gameScene.addChildToPanningLayer(fish, z);
		fishes.add(fish);
	}
	
	/**
	 * Only one boat is tracked. The new boat is added to the layer first, then every boat already
	 * listed is removed from the layer, and the list ends up holding only the new one.
	 */
	public static void addBoat(Boat boat, int z) {
		gameScene.addChildToPanningLayer(boat, z);
		if(gameScene!=null &&gameScene.panningLayer !=null) {
			for(Boat p : boats)
				gameScene.panningLayer.removeChild(p, true);
		}
		boats.clear();
		boats.add(boat);
	}
	
	public static void addBird(Bird bird, int z) {
		gameScene.addChildToPanningLayer(bird, z);
		birds.add(bird);
	}
	
	public static void addWeapon(Weapon w, int z) {
		gameScene.addChildToPanningLayer(w, z);
		weapons.add(w);
	}
	
	/**
	 * Unlike addWeapon(), these helpers split layer membership from list membership, so a weapon
	 * can be shown without being tracked, or tracked through addWeaponToList() alone.
	 */
	public static void addWeaponToPanningLayer(Weapon w, int z) {
		gameScene.addChildToPanningLayer(w, z);
	}
	
	public static void removeWeaponFromPanningLayer(Weapon w) {
		gameScene.panningLayer.removeChild(w, true);
	}
	
	public static void addWeaponToList(Weapon w) {
		weapons.add(w);
	}
	
	/**
	 * Writes the complete in-memory state into the savegameAll slot.
	 */
	public static void saveGame() {
		SharedPreferences prefs =	ResHandler.getContext().getSharedPreferences("savegameAll", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		save(editor);
	}
	
	/**
	 * Adds to the money stored in both slots directly, without touching curMoney. For example,
	 * stored 300 and 250 with an amount of 100 become 400 and 350; a later save() from memory
	 * writes curMoney over them.
	 */
	public static void addMoneyToSavegames(int amount) {
		SharedPreferences prefs =	ResHandler.getContext().getSharedPreferences("savegameAll", Context.MODE_PRIVATE);
		int mon = prefs.getInt("money", 0);
		mon += amount;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("money", mon);
		editor.commit();
		
		prefs =	ResHandler.getContext().getSharedPreferences("savegameDay", Context.MODE_PRIVATE);
		mon = prefs.getInt("money", 0);
		mon += amount;
		editor = prefs.edit();
		editor.putInt("money", mon);
		editor.commit();
	}
	
	/**
	 * Uses its own file, apart from the two game slots. Besides each achievement's flag and data
	 * it also keeps direction, tutorialLevel, the coupon state and hasRemovedAds.
	 */
	public static void saveAchievments() {
		SharedPreferences prefs =	ResHandler.getContext().getSharedPreferences("savegameAchiev", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
        // When achConfig is null only the flags below are written, and the per-index entries keep
        // their old stored values.
        if(achConfig != null) {
	    	// save current achievments
	    	for(int i=0;i< Achievements.MAX_ACHIEVMENTS;i++) {
	    		boolean isAchieved = achConfig.isAchieved(i);
	    		int dataFor = achConfig.dataFor(i);
	    		editor.putBoolean("isAchieved"+i, isAchieved);
	    		editor.putInt("AchData"+i, dataFor);
	    	}
        }
    	editor.putBoolean("achNoDynamiteAtDay", achNoDynamiteAtDay);
    	editor.putInt("direction", direction);
    	editor.putBoolean("achNoCatchedCOTD", achNoCatchedCOTD);
    	editor.putBoolean("achNoMissAtDay", achNoMissAtDay);
    	editor.putBoolean("achNoBirdKillAtDay", achNoBirdKillAtDay);
    	editor.putBoolean("tutorialLevel", tutorialLevel);
    	editor.putInt("lastCouponDay", lastCouponDay);
    	editor.putBoolean("couponAvailable", couponAvailable);
    	editor.putBoolean("hasRemovedAds", hasRemovedAds);
    	editor.commit();
	}
	
	/**
	 * Same content as saveGame(), written into the savegameDay slot.
	 */
	public static void saveGameDay() {
		SharedPreferences prefs =	ResHandler.getContext().getSharedPreferences("savegameDay", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		save(editor);
	}

	// try to save everything	
	public static void save(SharedPreferences.Editor editor) {
		
		// general status
		editor.putInt("time", curTime);
		// Shared by both slots. Each collection is written as a size key plus indexed keys, which
		// load() reads back in the same order. commit() writes synchronously before
		// saveAchievments() updates its own file.
		editor.putFloat("hourTime", hourTimer);
		editor.putInt("money", curMoney);
		editor.putInt("progress", curProgress);
		editor.putInt("day", curDay);
		editor.putInt("bill", curBill);
		editor.putInt("curMainMissionTextID", curMainMissionTextID);
		editor.putInt("catchedFishHighscore", catchedFishHighscore);
		// Throws if catchOfTheDay is null, since the fish ID is read unconditionally.
		editor.putInt("catchOfTheDay", catchOfTheDay.fishID);
		editor.putInt("catches", curCatchedFish);
		editor.putInt("playtime", curPlayedDays);
		editor.putInt("allfish", allCaughtFish);
		editor.putBoolean("IsBuyGame", isBuyGame);
		editor.putBoolean("IsBuyDouble", isBuyDouble);
		// The premium flag is only stored in non-free builds, matching load(), which only reads it
		// there.
		if (!Config.FREE_VERSION) {
			editor.putBoolean("premiumDelivered", premiumDelivered);
		}
		
		// Tutorial stuff
		editor.putBoolean("tutorialHome", tutorialHome);
		editor.putBoolean("tutorialBoatShop", tutorialBoatShop);
		editor.putBoolean("tutorialWeaponShop", tutorialWeaponShop);
		editor.putBoolean("tutorialRose", tutorialRose);
		editor.putBoolean("tutorialMap", tutorialMap);
		editor.putBoolean("visitMountain", visitMountain);
		editor.putBoolean("visitRiver", visitRiver);
		editor.putBoolean("visitToxic", visitToxic);
		editor.putBoolean("visitHorror", visitHorror);
		editor.putBoolean("visitOcean", visitOcean);
		editor.putBoolean("visitCoast", visitCoast);
		editor.putBoolean("visitBank", visitBank);
		
		// weather forecast
		if(weatherForecast != null) {
			// Each day is stored by its weather type under weatherDay0, weatherDay1 and so on.
			editor.putInt("weatherForecastSize", weatherForecast.size());
			int i = 0;
			for(Weather w : weatherForecast) {
				editor.putInt("weatherDay"+i, w.type);
				i++;
			}
		}
		
		// current weapons
		if(curWeapons != null) {
			// Stored as weapon type plus ammo; load() uses the type as an index into
			// WeaponConfig's weapon list.
			editor.putInt("curWeaponsSize", curWeapons.keySet().size());
			int i = 0;
			for(Weapon w : curWeapons.keySet()) {
				editor.putInt("curWeapon"+i, w.type);
				editor.putInt("curAmmo"+i, curWeapons.get(w));
				i++;
			}
		}

		// daily shop
		if(dailyWeaponsShop != null) {
			// Hashtable iteration order is unspecified, but each weapon's type and stock share the
			// same index i, so the pairs stay together.
			editor.putInt("dailyWeaponsShopSize", dailyWeaponsShop.keySet().size());
			int i = 0;
			for(Weapon w : dailyWeaponsShop.keySet()) {
				editor.putInt("dailyWeaponsShop"+i, w.type);
				editor.putInt("dailyWeaponsShopAmmo"+i, dailyWeaponsShop.get(w));
				i++;
			}
		}
		
		// BOAT
		// current
		editor.putInt("curBoat", curBoat.type);
		// purchased
		if(purchasedBoats != null) {
			// A null entry still counts toward the size but writes no key, so load() falls back to
			// 0 for it and restores allBoats.get(0).
			editor.putInt("purchasedBoatsSize", purchasedBoats.size());
			for(int i=0;i<purchasedBoats.size();i++) {
				if(purchasedBoats.get(i) != null) {
					editor.putInt("curBoats"+i, purchasedBoats.get(i).type);
				}
			}
		}
		
		// current missions
		if(curMissions != null) {
			editor.putInt("curMissionsSize", curMissions.size());
			for(int i=0;i<curMissions.size();i++) {
				// Only the mission type is written; load() rebuilds each entry with new
				// Mission(type).
				editor.putInt("curMission"+i, curMissions.get(i).type);
			}
		}
		
		// new post available
		editor.putBoolean("newPostAvailable", newPostAvailable);
		
		// done
		if(finishedMissions != null) {
			editor.putInt("finishedMissionsSize", finishedMissions.size());
			for(int i=0;i<finishedMissions.size();i++) {
				editor.putInt("finishedMissions"+i, finishedMissions.get(i).type);
			}
		}
		
		// current gift
		if(purchasedGifts != null) {
			editor.putInt("curGiftSize", purchasedGifts.size());
			for(int i=0;i<purchasedGifts.size();i++) {
				editor.putInt("curGift"+i, purchasedGifts.get(i).type);
			}
		}
		
		// Values are written by position in FishConfig's fish list, from 0 up to the map's size,
		// and load() re-keys them by the same positions. An empty or null map writes no size key,
		// so load() keeps the maps it already has.
		if(offerMod != null && offerMod.size() > 0) {
			editor.putInt("offerModSize", offerMod.size());
			for(int i=0;i<offerMod.size();i++) {
				editor.putInt("offerMod"+i, offerMod.get(FishConfig.sharedInstance().getAllFishes().get(i)));
			}			
		}

		if(demandMod != null && demandMod.size() > 0) {
			editor.putInt("demandModSize", demandMod.size());
			for(int i=0;i<demandMod.size();i++) {
				editor.putInt("demandMod"+i, demandMod.get(FishConfig.sharedInstance().getAllFishes().get(i)));
			}			
		}

		if(randomMod != null && randomMod.size() > 0) {
			editor.putInt("randomModSize", randomMod.size());
			for(int i=0;i<randomMod.size();i++) {
				editor.putInt("randomMod"+i, randomMod.get(FishConfig.sharedInstance().getAllFishes().get(i)));
			}	
		}
		
		editor.commit();
		
		saveAchievments();
	}
	
	/**
	 * curMissions is cleared first because load() only replaces it when the saved size is above 0;
	 * a save without missions therefore leaves it empty. loadAll is reset so the next
	 * loadGameDay() reads the day slot.
	 */
	public static boolean loadGame() {
		SharedPreferences prefs =	ResHandler.getContext().getSharedPreferences("savegameAll", Context.MODE_PRIVATE);
		
		loadAll = false;
		curMissions.clear();
		return load(prefs);
	}
	
	/**
	 * Defaults of true for the achNo* flags mean a fresh install starts each daily challenge
	 * unbroken; lastNewAchievementIndex is reset to -1 on every load.
	 */
	public static boolean loadAchievements() {
		SharedPreferences prefs =	ResHandler.getContext().getSharedPreferences("savegameAchiev", Context.MODE_PRIVATE);
	
    	// load all achievments
    	for(int i=0;i< Achievements.MAX_ACHIEVMENTS;i++) {
    		boolean isAchieved = prefs.getBoolean("isAchieved"+i,false);
    		int dataFor = prefs.getInt("AchData"+i, 0);
    		// achConfig must already exist here; init() creates it before the first call.
    		achConfig.setIsAchieved(i, isAchieved);
    		achConfig.setDataFor(i, dataFor);
    	}
    	achNoDynamiteAtDay = prefs.getBoolean("achNoDynamiteAtDay", true);
    	direction = prefs.getInt("direction", 0);
    	achNoCatchedCOTD = prefs.getBoolean("achNoCatchedCOTD", true);
    	achNoMissAtDay = prefs.getBoolean("achNoMissAtDay", true);
    	achNoBirdKillAtDay = prefs.getBoolean("achNoBirdKillAtDay", true);
    	achConfig.lastNewAchievementIndex = -1;
    	
    	tutorialLevel = prefs.getBoolean("tutorialLevel", true);
    	lastCouponDay = prefs.getInt("lastCouponDay", 0);
    	couponAvailable = prefs.getBoolean("couponAvailable", false);
    	hasRemovedAds = prefs.getBoolean("hasRemovedAds", false);
    	return true;
	}
	
	// load only last save
	public static boolean loadGameDay() {
		// Loads only the day slot unless loadAll is set.
		boolean returnValue = false;
		if(!loadAll) {
			SharedPreferences prefs =	ResHandler.getContext().getSharedPreferences("savegameDay", Context.MODE_PRIVATE);
			returnValue = load(prefs);
		}
		else {
			// With loadAll set, the full slot is loaded and then copied into the day slot, so both
			// end up with the same state; loadGame() also resets loadAll.
			loadGame();
			saveGameDay();
			returnValue = true;
		}
		
		return returnValue;
	}
	
	// try to load savegame
	public static boolean load(SharedPreferences prefs) {

		// weapons and accessories
		bombWeapon = Yodo1RMSUtils.loadBombWeaponInfo();
		
		// general status
		curTime = prefs.getInt("time", 8);
		// Missing keys fall back to new-game values, such as hour 8, day 1 and money 0.
		// Collections are only replaced when their size key is present, so missing data keeps what
		// startNewGame() put there. dailyWeaponsShop, offerMod, demandMod and randomMod must
		// already exist, since they are cleared before the refill.
		hourTimer = prefs.getFloat("hourTime", 0);
		curProgress = prefs.getInt("progress", 0);
		curDay = prefs.getInt("day", 1);
		// The default bill is computed from the progress and day read just above, so those two
		// reads must stay first. setMainTaskBill() also writes curBill itself, and the stored
		// value then replaces it.
		curBill = prefs.getInt("bill", setMainTaskBill());
		curMainMissionTextID = prefs.getInt("curMainMissionTextID", 0);
		catchedFishHighscore = prefs.getInt("catchedFishHighscore", 0);
		int fishID = prefs.getInt("catchOfTheDay", 0);
		// The stored ID is used as a list index, so it must be below the number of configured
		// fishes.
		catchOfTheDay = FishConfig.sharedInstance().getAllFishes().get(fishID);
		curCatchedFish = prefs.getInt("catches", 0);
		curPlayedDays = prefs.getInt("playtime", 0);
		allCaughtFish = prefs.getInt("allfish", 0);
		// Only non-free builds read the premium flag, and they mark it delivered after loading
		// money.
		if (!Config.FREE_VERSION) {
			premiumDelivered = prefs.getBoolean("premiumDelivered", false);
			if (!premiumDelivered) {
				curMoney = prefs.getInt("money", 0);
			} else {
				curMoney = prefs.getInt("money", 0);
			}
			premiumDelivered = true;
		} else {
			curMoney = prefs.getInt("money", 0);
		}
		// A stored true wins. Otherwise the payment SDK is asked whether "product_unlock" is paid,
		// so a purchase that was never saved is picked up and written on the next save.
		isBuyGame =  prefs.getBoolean("IsBuyGame", false);
		if(!isBuyGame){
			isBuyGame = Drateno4GameSmsPay.getInstance().isPaid(MainGroup.getInstance(), "product_unlock");
		}
		isBuyDouble =  prefs.getBoolean("IsBuyDouble", false);
		// The double purchase is only looked up with the SDK when isHasDouble() allows it for this
		// publish channel.
		if(!isBuyDouble && isHasDouble()){
			isBuyDouble = Drateno4GameSmsPay.getInstance().isPaid(MainGroup.getInstance(), "product_double");
		}
		// Tutorial stuff
		tutorialHome = prefs.getBoolean("tutorialHome", true);
		tutorialBoatShop = prefs.getBoolean("tutorialBoatShop", true);
		tutorialWeaponShop = prefs.getBoolean("tutorialWeaponShop", true);
		tutorialRose = prefs.getBoolean("tutorialRose", true);
		tutorialMap = prefs.getBoolean("tutorialMap", true);
		visitMountain = prefs.getBoolean("visitMountain",false);
		visitRiver = prefs.getBoolean("visitRiver", false);
		visitToxic = prefs.getBoolean("visitToxic", false);
		visitHorror = prefs.getBoolean("visitHorror", false);
		visitOcean = prefs.getBoolean("visitOcean", false);
		visitCoast = prefs.getBoolean("visitCoast", false);
		visitBank = prefs.getBoolean("visitBank", false);
		
		// weather forecast
		int weatherForecastSize = prefs.getInt("weatherForecastSize",-1);
		// A value of -1 means no forecast was saved. Entries stored as negative are skipped, so
		// the rebuilt list can be shorter than the stored size.
		if(weatherForecastSize > -1) {
			weatherForecast.clear();
			weatherForecast = new ArrayList<Weather>();
			for(int i=0;i<weatherForecastSize;i++) {
				if(prefs.getInt("weatherDay"+i, -1) >= 0)
					weatherForecast.add(new Weather(prefs.getInt("weatherDay"+i, 0)));
			}
		}
		
		// current weapons
		int curWeaponsSize = prefs.getInt("curWeaponsSize",-1);
		// Each weapon type indexes WeaponConfig's list; a missing ammo key yields -1 as the count.
		if(curWeaponsSize > -1) {
			curWeapons.clear();
			curWeapons = new LinkedHashMap<Weapon, Integer>();
			for(int i=0;i<curWeaponsSize;i++) {
				if(prefs.getInt("curWeapon"+i, -1) >= 0)
					curWeapons.put(WeaponConfig.sharedInstance().getAllWeapons().get(prefs.getInt("curWeapon"+i, -1)), prefs.getInt("curAmmo"+i, -1));
			}
		}
		
		// daily shop
		int dailyWeaponsShopSize = prefs.getInt("dailyWeaponsShopSize",-1);
		if(dailyWeaponsShopSize > -1) {
			dailyWeaponsShop.clear();
			dailyWeaponsShop = new Hashtable<Weapon, Integer>();
			for(int i=0;i<dailyWeaponsShopSize;i++) {
				if(prefs.getInt("dailyWeaponsShop"+i, -1) >= 0)
					dailyWeaponsShop.put(WeaponConfig.sharedInstance().getAllWeapons().get(prefs.getInt("dailyWeaponsShop"+i, -1)), prefs.getInt("dailyWeaponsShopAmmo"+i, -1));
			}
		}
		
		// BOAT
		// current
		curBoat = new Boat(prefs.getInt("curBoat", 0));
		
		// purchased
		int purchasedBoatsSize = prefs.getInt("purchasedBoatsSize", 0);
		purchasedBoats.clear();
		for(int i=0;i<purchasedBoatsSize;i++) {
			purchasedBoats.add(allBoats.get(prefs.getInt("curBoats"+i,0)));
		}
		if(purchasedBoats.size() <= 0) {
			purchasedBoats.add(allBoats.get(0));
		}
		
		// current missions
		int curMissionsSize = prefs.getInt("curMissionsSize", 0);
		// Left unchanged when the stored size is 0; loadGame() clears it beforehand for that
		// reason.
		if(curMissionsSize > 0) {
			curMissions.clear();
			curMissions = new ArrayList<Mission>();
			for(int i=0;i<curMissionsSize;i++) {
				curMissions.add(new Mission(prefs.getInt("curMission"+i,-1)));
			}
		}
		
		// new post available
		newPostAvailable = prefs.getBoolean("newPostAvailable", true);		
		
		// done
		int finishedMissionsSize = prefs.getInt("finishedMissionsSize", 0);
		// Each stored type is looked up as an index into MissionConfig's list, so the shared
		// Mission objects are reused.
		if(finishedMissionsSize > 0) {
			finishedMissions.clear();
			finishedMissions = new ArrayList<Mission>();
			for(int i=0;i<finishedMissionsSize;i++) {
				finishedMissions.add(MissionConfig.sharedInstance().getAllMissions().get(prefs.getInt("finishedMissions"+i,-1)));
			}
		}		
		
		// Gifts are always cleared, then rebuilt by index into GiftConfig's list.
		int curGiftSize = prefs.getInt("curGiftSize", 0);
		purchasedGifts.clear();
		for(int i=0;i<curGiftSize;i++) {
			purchasedGifts.add(GiftConfig.sharedInstance().getAllGifts().get(prefs.getInt("curGift"+i,-1)));
		}
		
		int offerModSize = prefs.getInt("offerModSize", 0);
		// Rebuilt by position: entry i belongs to the i-th fish in FishConfig's list, mirroring
		// save().
		if(offerModSize > 0) {
			offerMod.clear();
			for(int i=0;i<offerModSize;i++) {
				offerMod.put(FishConfig.sharedInstance().getAllFishes().get(i),prefs.getInt("offerMod"+i,-1));
			}
		}
		
		int demandModSize = prefs.getInt("demandModSize", 0);
		if(demandModSize > 0) {
			demandMod.clear();
			for(int i=0;i<demandModSize;i++) {
				demandMod.put(FishConfig.sharedInstance().getAllFishes().get(i),prefs.getInt("demandMod"+i,-1));
			}
		}
		
		int randomModSize = prefs.getInt("randomModSize", 0);
		if(randomModSize > 0) {
			randomMod.clear();
			for(int i=0;i<randomModSize;i++) {
				randomMod.put(FishConfig.sharedInstance().getAllFishes().get(i),prefs.getInt("randomMod"+i,-1));
			}
		}
		
		// Achievements are reloaded last, so their stored flags also take effect after a slot
		// load.
		loadAchievements();
		
		return true;	
	}

	/**
	 * Bill = (progress + 1) × 500 + 250 + day × 50. For example, progress 0 and day 3 give 500 +
	 * 250 + 150 = 900.
	 */
	public static int setMainTaskBill() {
		int returnValue = 0;
		
		returnValue = ((curProgress + 1) * 500) + 250 + (curDay*50); 
		// The cap is (progress + 1) × 500 + 750, plus 1000 from progress 6 on. At progress 0, day
		// 12 would give 1350 but is capped to 1250; at progress 6 the cap is 3500 + 750 + 1000 =
		// 5250.
		int maxBill = ((curProgress + 1) * 500) + 750 + (curProgress >= 6 ? (200+800) : 0);
		curBill = Math.min(returnValue, maxBill);
		return curBill;
	}	
	
	/**
	 * A day may end only once current money covers the bill; equality is enough.
	 */
	public static boolean canEndDay() {
		return curMoney >= curBill;		
	}	
	
	/**
	 * Runs once per new day. It raises demand for fish nobody caught, resets offer and catch
	 * counts to 0, and draws a new random modifier for every fish.
	 */
	public static void calculateNewFishPrices() {
		
		// demand rises for fish that were not caught today
		Iterator<Integer> i = catchedDailyFish.keySet().iterator();
		while (i.hasNext()) {
			int key = i.next();
			// Demand grows by 10 per uncaught day and is capped at 50: 40 becomes 50, and 45 would
			// become 55 but is clamped to 50. Fish missing from demandMod are left out.
			if (catchedDailyFish.get(key) == 0) {
				if (demandMod.containsKey(FishConfig.sharedInstance().getAllFishes().get(key))) {
					int value = demandMod.get(FishConfig.sharedInstance().getAllFishes().get(key));
					value += 10;
					if (value > 50) 
						value = 50;
					demandMod.put(FishConfig.sharedInstance().getAllFishes().get(key), value);
				}
			}
		}
		
		// Cleared only after the demand pass above, because that pass reads today's catch counts.
		offerMod.clear();
		catchedDailyFish.clear();
		
		for (Fish f : FishConfig.sharedInstance().getAllFishes()) {
			offerMod.put(f, 0);
			catchedDailyFish.put(f.fishID, 0);
		}
		
		for (Fish f: FishConfig.sharedInstance().getAllFishes()) {
			// nextInt(26) gives 0 to 25 and a coin flip picks the sign, so each modifier lies
			// between -25 and 25.
			int random = rand.nextInt(26);
			if (rand.nextBoolean()) random *= 1;
			else random *= -1;
			randomMod.put(f, random);
		}
	}	

	/**
	 * Rolls the forecast by dropping today and appending a random type from 0 to 2. The list
	 * length stays the same, but it must not be empty, or remove(0) throws.
	 */
	public static void startNewDay() {	
		
		weatherForecast.remove(0);
		weatherForecast.add(new Weather(rand.nextInt(3)));
		
		curDay++;
		curTime = 8;
		hourTimer = 0;
		// Picks one of 30 main-mission texts, indices 0 to 29.
		curMainMissionTextID = rand.nextInt(30);
		
		// New mission mail appears only when fewer than two missions are open, which matches the
		// two slots startLevelAtomatic() fills.
		if(curMissions.size() < 2) 		newPostAvailable = true;
		else 		newPostAvailable = false;
		
		// achivments
		achConfig.setDataFor(Achievements.ACH_SHARPSHOOT, 0);		
		achConfig.setDataFor(Achievements.ACH_CRAP, 0);		
		achNoDynamiteAtDay = true; 
		direction = 0;
		achNoCatchedCOTD = true;
		achNoMissAtDay = true;
		achNoBirdKillAtDay = true;

		// The bill is recalculated after curDay is increased, so it grows by 50 per day until the
		// cap is reached.
		setMainTaskBill();
		
		newDayBeginn = false;
		newInterstitialsDay = true;

		calculateNewFishPrices();
		
		// Drawn from the first 16 fishes until one unlocked at the current progress comes up, so
		// at least one of them must be unlocked or the loop never ends.
		Fish f = FishConfig.sharedInstance().getAllFishes().get(rand.nextInt(16));
		while (f.locked > curProgress)
			f = FishConfig.sharedInstance().getAllFishes().get(rand.nextInt(16));				

		catchOfTheDay = f;
		
		// Each weapon's countdown drops by one per day and restocks when it reaches 0 or below.
		// For example, rarity 3 gives 2, then 1, then 0, which resets it to 3 and refills the
		// stock.
		Iterator<Weapon> i = dailyWeaponsShopRarity.keySet().iterator();
		while (i.hasNext()) {
			Weapon key = i.next();
			float value = dailyWeaponsShopRarity.get(key);
			value = value - 1;
			if (value <= 0) {          // weapon is new in shop
				dailyWeaponsShopRarity.put(key, key.rarity);
				dailyWeaponsShop.put(key, (int) key.stock);
			}
			else {
				dailyWeaponsShopRarity.put(key, value);
			}
		}
		// The advanced day is persisted into savegameAll only; the day slot is not touched here.
		saveGame();
	}
	
	/**
	 * buyStock is the target total in stacks, not an amount to add. The price is charged only for
	 * the difference from what is carried, so a lower target refunds money and returns stock to
	 * the shop.
	 */
	public static void buyWeapon(Weapon curWeapon, int buyStock) {		

		// cancel if that stock is not available
		int heldStock = curWeapons.containsKey(curWeapon) ? curWeapons.get(curWeapon)/curWeapon.stacksize : 0;
		// Caps the target at what the shop can add. For example, holding 2 stacks, a target of 5
		// and shop stock 2 gives 3 > 2, so the target becomes 4; with shop stock 0 the target
		// falls back to 2 and the call returns.
		if (buyStock - heldStock > dailyWeaponsShop.get(curWeapon).intValue()) {
			buyStock = heldStock + dailyWeaponsShop.get(curWeapon).intValue();
			if (buyStock <= heldStock) return;
		}
					
		// how much will this deal cost?
		int price = 0;
		
		// With price 20 and 2 stacks held, a target of 4 costs (4 - 2) × 20 = 40. A target of 1
		// gives -20, which adds 20 to the money below.
		if (curWeapons.containsKey(curWeapon))
			price = (int)((buyStock - (curWeapons.get(curWeapon)/curWeapon.stacksize)) * curWeapon.price);
		else 			price = (int)(buyStock * curWeapon.price);
		
		// cancel buy if not enough money
		if (price > Globals.curMoney) return;
		
		// got the money for it? execute buy
		Globals.curMoney -= price;		
		
		// get how many already on the boat
		int startStock = 0;		
		if (curWeapons.containsKey(curWeapon)) 
			startStock = curWeapons.get(curWeapon)/curWeapon.stacksize;
				
		// remove from shop
		int s = dailyWeaponsShop.get(curWeapon);
		// Shop stock moves by the same stack difference, e.g. buying from 2 up to 4 stacks takes 2
		// from the shop.
		s -= (buyStock-startStock);
		dailyWeaponsShop.put(curWeapon, s);

		// remove replaced stock
		if (curWeapons.containsKey(curWeapon)) {
			// A target of 0 removes the weapon entirely; otherwise ammo becomes target ×
			// stacksize, e.g. 4 × 10 = 40.
			if (buyStock == 0) curWeapons.remove(curWeapon);
			else 
				curWeapons.put(curWeapon, buyStock * curWeapon.stacksize);
		}
		else if (buyStock != 0) 
			curWeapons.put(curWeapon, buyStock * curWeapon.stacksize);	

	}
	
	/**
	 * The same steps as buyWeapon() with a fixed target of 0. For example, 30 ammo with stacksize
	 * 10 and price 20 gives price -60, so money rises by 60, the shop gains 3 stacks and the
	 * weapon leaves the boat.
	 */
	public static void sellWeapon(Weapon curWeapon) {		

		// amount = 0
		int buyStock = 0;
		
		if (buyStock > dailyWeaponsShop.get(curWeapon).intValue()) {
			buyStock = dailyWeaponsShop.get(curWeapon).intValue();
		}
					
		// how much will this deal cost?
		int price = 0;
		if (curWeapons.containsKey(curWeapon))
			price = (int)((buyStock - (curWeapons.get(curWeapon)/curWeapon.stacksize)) * curWeapon.price);
		else 
			price = (int)(buyStock * curWeapon.price);
			
		// execute buy
		Globals.curMoney -= price;
		
		// get how many already on the boat
		int startStock = 0;
		if (curWeapons.containsKey(curWeapon)) 
			startStock = curWeapons.get(curWeapon)/curWeapon.stacksize;
				
		// remove from shop
		int s = dailyWeaponsShop.get(curWeapon);
		s -= (buyStock-startStock);
		dailyWeaponsShop.put(curWeapon, s);
		
		// remove replaced stock
		if (curWeapons.containsKey(curWeapon)) {
			if (buyStock == 0) {
				curWeapons.remove(curWeapon);
			} else {
				curWeapons.put(curWeapon, buyStock * curWeapon.stacksize);
			}
		}
		else if (buyStock != 0) 
			curWeapons.put(curWeapon, buyStock * curWeapon.stacksize);	
	}
	

	// level starten
	public static void startLevelAtomatic(CCScene currentScene) {

		// refresh daily stock for weapons without rarity
		Iterator<Weapon> i = dailyWeaponsShopRarity.keySet().iterator();
		// Sets up a level start: it refills stock, handles tutorial, coupon and missions, picks a
		// level, equips the boat and raises one loading flag on the calling scene, which only
		// MapScene and MenuScene receive. Weapons whose rarity is 0 are restocked here on every
		// level start.
		while (i.hasNext()) {
			Weapon key = i.next();
			float value = key.rarity;
			if (value == 0) {
				dailyWeaponsShopRarity.put(key, key.rarity);
				dailyWeaponsShop.put(key, (int) key.stock);
			}
		}
		
		// für tutorial level
		if (tutorialLevel) {
			// The tutorial always loads the mountain level and skips coupons, missions and weapon
			// setup.
			if (currentScene instanceof MapScene)  		((MapScene) currentScene).isLoadingMountain = true;
    		else if (currentScene instanceof MenuScene)	((MenuScene) currentScene).isLoadingMountain = true;
			return;
		}
		
		// coupon
		if (couponAvailable) {
			// Draws random weapons until one is unlocked and either already carried or able to fit
			// a free slot, then adds one stack of it. Such a weapon must exist, or the loop never
			// ends.
			Weapon w = WeaponConfig.sharedInstance().getAllWeapons().get(rand.nextInt(WeaponConfig.sharedInstance().geTypesCount()));
			while (w.locked > curProgress ||
					(curBoat.weaponSlots <= curWeapons.size() && !curWeapons.containsKey(w)))
				w = WeaponConfig.sharedInstance().getAllWeapons().get(rand.nextInt(WeaponConfig.sharedInstance().geTypesCount()));
			
			if (curWeapons.containsKey(w)) {
				curWeapons.put(w, curWeapons.get(w) + w.stacksize);
			}
			else {
				curWeapons.put(w, 1 * w.stacksize);
			}
			couponAvailable = false;
			// The result of the achievement update is not used; the call only records the coupon's
			// use.
			if(achConfig.update(Achievements.ACH_COUPON, 1)) {
			}
		}
		
		// missions
		if (newPostAvailable) {
			newPostAvailable = false; // konstante = Anzahl Missionen
			// Fills curMissions up to two. The inner loop rejects missions already open, already
			// finished, locked at this progress or needing different weather, so enough eligible
			// missions must exist for it to finish.
			while (curMissions.size() < 2) {
				Mission m = missions.get(rand.nextInt(missions.size()));
				while (containsCurMission(m) ||
						containsFinishedMission(m) ||  // eindeutigkeit
						m.locked > curProgress ||      // aktivitätscheck
						!weatherMissionCheck(m.type)) {
					m = missions.get(rand.nextInt(missions.size()));
				}
				curMissions.add(m);
			}
		}
		

		// -1 means that no level or mission weapon has been chosen yet.
		int level = -1, weapon1 = -1, weapon2 = -1;
		// level anhand von missionvorgaben wählen
		if (curMissions.size() >= 1) {
			// A random open mission decides the level. Object type 3 names a weapon to carry; type
			// 4 triggers the index 8 weapon further down.
			Mission m = curMissions.get(rand.nextInt(curMissions.size()));
			level = m.objectLocation; 
			if (m.objectType == 3) weapon1 = m.objectID;
			else if (m.objectType == 4) weapon2 = m.objectID;
		}
		else {
			// With no missions, a random level among the first six that is unlocked at the current
			// progress is chosen.
			Level l = LevelConfig.sharedInstance().getAllLevels().get(rand.nextInt(6));
			while (l.locked > curProgress)    // wählt ein level mit questgrenze
				l = LevelConfig.sharedInstance().getAllLevels().get(rand.nextInt(6));
			level = l.type;
		}
		
		// initial weapons on boat
		if (curWeapons.keySet().size() < curBoat.weaponSlots) {
			
			// mission weapon
			if (weapon1 != -1) {
				// The negated test reads as follows: buy directly unless the weapon is not carried
				// and every slot is taken. In that case the first carried weapon is sold to free a
				// slot. The target is 5 stacks.
				Weapon mWeapon = WeaponConfig.sharedInstance().getAllWeapons().get(weapon1);
				if (!(!curWeapons.keySet().contains(mWeapon)
						&& curWeapons.size() >= curBoat.weaponSlots)) {
					buyWeapon(mWeapon, 5);
				}
				else {
					sellWeapon(curWeapons.keySet().iterator().next());
					buyWeapon(mWeapon, 5);
				}
			}
			
			// bullets
			Weapon mWeapon = WeaponConfig.sharedInstance().getAllWeapons().get(0);
			// Because buyStock is a target, a carried weapon holding more than 3 stacks is reduced
			// to 3 and refunded, while one holding fewer is topped up as far as money and shop
			// stock allow.
			if (curWeapons.keySet().contains(mWeapon)
					|| curWeapons.keySet().size() < curBoat.weaponSlots) {
				buyWeapon(mWeapon, 3);
			}
			
			// knork 
			mWeapon = WeaponConfig.sharedInstance().getAllWeapons().get(1);
			if (curWeapons.keySet().contains(mWeapon)
					|| curWeapons.keySet().size() < curBoat.weaponSlots) {
				buyWeapon(mWeapon, 3);
			}
			
			// crab
			mWeapon = WeaponConfig.sharedInstance().getAllWeapons().get(2);
			if (curWeapons.keySet().contains(mWeapon)
					|| curWeapons.keySet().size() < curBoat.weaponSlots) {
				buyWeapon(mWeapon, 3);
			}
			
			// more ammo for bird cannon...
			mWeapon = WeaponConfig.sharedInstance().getAllWeapons().get(8);
			if (curWeapons.keySet().contains(mWeapon)
					|| curWeapons.keySet().size() < curBoat.weaponSlots) {
				buyWeapon(mWeapon, 3);
			}			
		}   // more than enough slots...

		// not enough slots - sort out less important ones
		 else {
			 // mission weapon
			 if (weapon1 != -1) {
					// The same mission-weapon handling as the branch above, for a boat whose slots
					// are already full.
					Weapon mWeapon = WeaponConfig.sharedInstance().getAllWeapons().get(weapon1);
					if (!(!curWeapons.keySet().contains(mWeapon)
							&& curWeapons.size() >= curBoat.weaponSlots)) {
						buyWeapon(mWeapon, 5);
					}
					else {
						sellWeapon(curWeapons.keySet().iterator().next());
						buyWeapon(mWeapon, 5);
					}				 
			}
			 
			 // more ammo for weapons
			 Iterator<Weapon> iW = curWeapons.keySet().iterator();
			 // Carried weapons are topped up: the mission weapon to 5 stacks, the three dynamite
			 // sizes and air-shoot weapons to 3. Other weapons keep their stock. buyWeapon() only
			 // replaces values here and never removes keys, since every target is above 0.
			 while (iW.hasNext()) {
				 Weapon w = iW.next();
				 if (w.type == weapon1)
					 buyWeapon(w, 5);
				 else if (w.type == WeaponConfig.WP_DYNAMITE_STICK_SMALL)
					 buyWeapon(w, 3);
				 else if (Redneck.isAirShootWeapon(w.type))
					 buyWeapon(w, 3);
				 else if (w.type == WeaponConfig.WP_DYNAMITE_STICK_MEDIUM)
					 buyWeapon(w, 3);
				 else if (w.type == WeaponConfig.WP_DYNAMITE_STICK_BIG)
					 buyWeapon(w, 3);
			 }
		 }
		
		// bird cannon for missions with an air weapon
		 if (weapon2 != -1) {
			 // Missions of object type 4 get the index 8 weapon set to 4 stacks, selling the first
			 // carried weapon when no slot is free.
			 Weapon mWeapon = WeaponConfig.sharedInstance().getAllWeapons().get(8);
			 if (!(!curWeapons.keySet().contains(mWeapon)
					 && curWeapons.size() >= curBoat.weaponSlots)) {
				 buyWeapon(mWeapon, 4);
			 }
			 else {
				 sellWeapon(curWeapons.keySet().iterator().next());
				 buyWeapon(mWeapon, 4);
			 }
		 }
		
		 // random weapons
		 int loopCount = 0;
		 // Makes at most 200 random draws while a slot is free and money exceeds 50. Draws that
		 // fail for lack of money or shop stock still use up a try, so the loop cannot run
		 // forever.
		 while (curWeapons.keySet().size() < curBoat.weaponSlots &&
				 curMoney > 50 &&
				 loopCount < 200) {
			loopCount++;
			Weapon mWeapon =  WeaponConfig.sharedInstance().getAllWeapons().get(rand.nextInt(WeaponConfig.sharedInstance().getAllWeapons().size()));		 
			// Air-shoot weapons are never picked here. Carried weapons get one more stack while
			// below 100 ammo for dynamite or 10 ammo otherwise; weapons not yet carried get a
			// single stack.
			if (mWeapon.locked <= curProgress && !mWeapon.isAirShoot()) {
					if (curWeapons.keySet().contains(mWeapon)) {                
						if ((((mWeapon.isAirShoot()) || (mWeapon.isDynamite())) && curWeapons.get(mWeapon) < 100) || 
							(((!mWeapon.isAirShoot()) && (!mWeapon.isDynamite())) && curWeapons.get(mWeapon) < 10)	) 
							{	
								// One stack above the current count, e.g. 30 ammo with stacksize
								// 10 gives a target of 4.
								buyWeapon(mWeapon, 1 + (curWeapons.get(mWeapon) / mWeapon.stacksize));				 
							}
					}
					else {
						if (curWeapons.keySet().size() < curBoat.weaponSlots) {
							buyWeapon(mWeapon, 1);
						}
					}
			}
		}

		 // If nothing ended up on board and money exceeds 10, the index 0 weapon is given with 10
		 // ammo at one unit price, bypassing the shop's stock.
		 if ((curWeapons == null || curWeapons.size() == 0) && curMoney > 10) { 
			 curWeapons.put(WeaponConfig.sharedInstance().getAllWeapons().get(0), 10);
			 curMoney -= WeaponConfig.sharedInstance().getAllWeapons().get(0).price;
		 }
		
		// no weapons and no money - grant a coupon and retry
		 else 	if (curWeapons == null || curWeapons.size() == 0) {
			 // With no weapons and no money, a coupon is granted and the whole setup runs again.
			 // tutorialLevel is false on this path, so the retry takes the coupon branch and adds
			 // at least one weapon.
			 couponAvailable = true;
			 startLevelAtomatic(currentScene);
			 return;
		 }
		 	 
		 // Level 0 is river, 2 toxic, 3 ocean, 4 coast and 5 horror; any other value, including 1
		 // and -1, falls through to the mountain.
		 switch (level)
		 {
		 case 0:
	    	if (currentScene instanceof MapScene) 			((MapScene) currentScene).isLoadingRiver = true;
			else if (currentScene instanceof MenuScene) 	((MenuScene) currentScene).isLoadingRiver = true;
	    	break;
		 case 2:
			 if (currentScene instanceof MapScene) 			((MapScene) currentScene).isLoadingToxic = true;
			 else if (currentScene instanceof MenuScene) 	((MenuScene) currentScene).isLoadingToxic = true;
			 break;
		 case 3:
			 if (currentScene instanceof MapScene) 			((MapScene) currentScene).isLoadingOcean = true;
			 else if (currentScene instanceof MenuScene) 	((MenuScene) currentScene).isLoadingOcean = true;
			 break;
		 case 4:
			 if (currentScene instanceof MapScene) 			((MapScene) currentScene).isLoadingCoast = true;
			 else if (currentScene instanceof MenuScene) 	((MenuScene) currentScene).isLoadingCoast = true;
			 break;
		 case 5:
			 if (currentScene instanceof MapScene) 			((MapScene) currentScene).isLoadingHorror = true;
			 else if (currentScene instanceof MenuScene) 	((MenuScene) currentScene).isLoadingHorror = true;
			 break;
		 default:
			 if (currentScene instanceof MapScene) 			((MapScene) currentScene).isLoadingMountain = true;
			 else if (currentScene instanceof MenuScene) 	((MenuScene) currentScene).isLoadingMountain = true;
			 break;
	    }	

	}
	
	/**
	 * Rebuilds curWeapons in the order given by WeaponConfig's sortWeapons list. Weapons whose
	 * type is not in that list are dropped, and ammo counts are copied from the shallow clone.
	 */
	public static void sortCurrentWeapons() {
		LinkedHashMap<Weapon, Integer> sortWeapons = new LinkedHashMap<Weapon, Integer>();
		sortWeapons = (LinkedHashMap<Weapon, Integer>)curWeapons.clone();
		curWeapons.clear();
		
		for (Integer wID : WeaponConfig.sharedInstance().sortWeapons) {
			for (Weapon w1 : sortWeapons.keySet()) {
				if (wID == w1.type) {
					curWeapons.put(w1, sortWeapons.get(w1));
				}
			}
		}		
	}

	/**
	 * Matches by mission type rather than object identity, so a fresh Mission(type) counts as
	 * already open.
	 */
	public static boolean containsCurMission(Mission newMission) {
		boolean value = false;
		for (Mission m : curMissions) {
			if (m.type == newMission.type) value = true;
		}
		return value;
	}	
	
	public static boolean containsFinishedMission(Mission newMission) {
		boolean value = false;
		for (Mission m : finishedMissions) {
			if (m.type == newMission.type) value = true;
		}
		return value;
	}	
	
	/**
	 * An instance method only by declaration; it sets static state and is called once from init().
	 */
	public void startNewGame() {
		
		catchedFishHighscore = 0;
		
		// Starting ammo for the four default weapons; loadGame() below replaces it when a save
		// holds weapons.
		curWeapons.put(WeaponConfig.sharedInstance().getAllWeapons().get(1), 25);
		curWeapons.put(WeaponConfig.sharedInstance().getAllWeapons().get(2), 10);
		curWeapons.put(WeaponConfig.sharedInstance().getAllWeapons().get(0), 50);
		curWeapons.put(WeaponConfig.sharedInstance().getAllWeapons().get(8), 50);

		
		curBoat = allBoats.get(0);
		purchasedBoats.add(curBoat);
		
		// Three forecast days, so startNewDay()'s drop-and-append keeps a three-day window.
		weatherForecast.add(new Weather(0));
		weatherForecast.add(new Weather(0));
		weatherForecast.add(new Weather(1));
		
		curProgress = 0;
		// Day 0, so the startNewDay() call below turns a fresh game into day 1.
		curDay = 0;

		offerMod = new Hashtable<Fish, Integer>();
		demandMod = new Hashtable<Fish, Integer>();
		randomMod = new Hashtable<Fish, Integer>();
		catchedDailyFish = new Hashtable<Integer, Integer>();

		// Every fish starts with all price modifiers at 0 and no catches today.
		for (Fish f : FishConfig.sharedInstance().getAllFishes()) {
			catchedDailyFish.put(f.fishID, 0);
			demandMod.put(f, 0);
			randomMod.put(f, 0);
			offerMod.put(f, 0);
		}
					
		// Every weapon starts with its full rarity countdown and full shop stock.
		dailyWeaponsShopRarity = new Hashtable<Weapon, Float>();
		for (Weapon w : WeaponConfig.sharedInstance().getAllWeapons()) {
			dailyWeaponsShopRarity.put(w, w.rarity);
		}
		
		dailyWeaponsShop = new Hashtable<Weapon, Integer>();
		
		for (Weapon w : dailyWeaponsShopRarity.keySet()) {
			dailyWeaponsShop.put(w, (int) w.stock);
		}
		
		// loadGame() merges any full save over these defaults, and startNewDay() advances the day
		// and writes savegameAll. Only afterwards are money, time and dynamite reset, so the
		// written save still holds the loaded money.
		loadGame();		
		startNewDay();		

		// start values
		curMoney = 0;
		curTime = 8;
		hourTimer = 0;
		curDynamite = 0;
		// The dynamite limit equals the current boat's weapon slot count.
		curMaxDynamite = curBoat.weaponSlots;
	}		

	/**
	 * Checks only the first two open missions, the number startLevelAtomatic() fills, for an
	 * unfinished one located at the given level.
	 */
	public static boolean hasUnfinishedLevelMissions(int level) {
		return (((curMissions.size() > 0) && (curMissions.get(0) != null) && (curMissions.get(0).objectLocation == level) 
				&& (curMissions.get(0).finished == false)) || 
				((curMissions.size() > 1) && (curMissions.get(1) != null) && (curMissions.get(1).objectLocation == level) 
						&& (curMissions.get(1).finished == false)));
	}
	
	/**
	 * Reward = (progress + 1) × 200 + 300 + progress × 100; for example, progress 2 gives 600 +
	 * 300 + 200 = 1100.
	 */
	public static int getMissionMoney() {
		return  ((((curProgress + 1) * 2) * 100) + 300 + (curProgress * 100));
	}	

	
	/**
	 * Non-weather missions always pass. Rain missions pass only when today's forecast entry has
	 * Weather(1)'s type, and thunder missions only when it has Weather(2)'s type.
	 */
	public static boolean weatherMissionCheck(int m) {
		boolean returnValue = true;
		
		if (isRainMission(m) || isThunderMission(m)) {
			if ((weatherForecast.get(0).type == new Weather(1).type && isRainMission(m)) ||
					(weatherForecast.get(0).type == new Weather(2).type && isThunderMission(m))) {
				Log.e("WeatherMission", "weather mission allowed!");
				returnValue = true;
			}
			else {
				returnValue = false;
			}
		}
		return returnValue;
	}
	
	// mission where rain is needed
	public static boolean isRainMission(int m) {
		// True only for the listed mission types; the initial true is always replaced by the
		// switch.
		boolean returnValue = true;
		switch (m) {
			case 6:
			case 14:
			case 25:
			case 78:
			case 80:
				returnValue = true;
				break;
			default:
				returnValue = false;
				break;
		}
		return returnValue;
	}

	// mission where thunder is needed
	public static boolean isThunderMission(int m) {
		// Same pattern as isRainMission(), for the thunder mission types listed below.
		boolean returnValue = true;
		switch (m) {
			case 27:
			case 48:
			case 79:
			case 81:
				returnValue = true;
				break;
			default:
				returnValue = false;
				break;
		}
		return returnValue;
	}

	/**
	 * In non-storage mode the count is the ammo of the first type-15 entry in curWeapons, or 0 if
	 * there is none. In storage mode it is bombWeapon's num, or 0 while bombWeapon is null.
	 */
	public static int getBombWeaponNum() {
		int bombWeaponNum = 0;
		if (!isStorageBomb()) {
			if (curWeapons != null) {
				Iterator<Weapon> cw = curWeapons.keySet().iterator();
				while (cw.hasNext()) {
					Weapon wp = cw.next();
					if (wp.type == 15) {
						bombWeaponNum = curWeapons.get(wp);
						return bombWeaponNum;
					}
				}
			}
		} else {
			if (bombWeapon != null) {
				bombWeaponNum = bombWeapon.num;
			}
		}

		return bombWeaponNum;
	}

	/**
	 * Non-storage mode adds to the carried entry or inserts a new Weapon(15) with addNum. Storage
	 * mode creates bombWeapon when needed, increases it and persists it at once through
	 * saveBombWeaponInfo().
	 */
	public static void addBombWeaponNum(int addNum) {
		if (!isStorageBomb()) {
			Weapon bombWp = getBombWeapon();
			boolean isExist = false;
			if (bombWp != null) {
				if (curWeapons != null) {
					if (curWeapons.containsKey(bombWp)) {
						isExist = true;
						int count = curWeapons.get(bombWp);
						curWeapons.put(bombWp, count + addNum);
					}
				}
			}
			if (!isExist) {
				curWeapons.put(new Weapon(15), addNum);
			}
		} else {
			if (bombWeapon == null) {
				bombWeapon = new Weapon(15);
			}
			bombWeapon.num += addNum;
			Yodo1RMSUtils.saveBombWeaponInfo();
		}
	}

	/**
	 * When the storage check fails, including a weapon that is null or not type 15, decNum
	 * replaces the stored count instead of being subtracted. In storage mode it is subtracted and
	 * saved.
	 */
	public static void decBombWeaponNum(Weapon bombWp, int decNum) {
		if (!isStorageBomb(bombWp)) {
			curWeapons.put(bombWp, decNum);
		} else {
			if (bombWeapon != null) {
				bombWeapon.num -= decNum;
				Yodo1RMSUtils.saveBombWeaponInfo();
			}
		}
	}

	/**
	 * Returns the same object getBombWeaponNum() reads from: the carried type-15 key or
	 * bombWeapon, and null when neither exists.
	 */
	public static Weapon getBombWeapon() {
		Weapon bombWp = null;
		if (!isStorageBomb()) {
			if (curWeapons != null) {
				Iterator<Weapon> cw = curWeapons.keySet().iterator();
				while (cw.hasNext()) {
					Weapon wp = cw.next();
					if (wp.type == 15) {
						bombWp = wp;
						return bombWp;
					}
				}
			}
		} else {
			bombWp = bombWeapon;
		}

		return bombWp;
	}

	/**
	 * Persists the removal right away, like the other storage-mode changes.
	 */
	public static void removeBombWeapon(){
		bombWeapon = null;
		Yodo1RMSUtils.saveBombWeaponInfo();
	}
	
	/**
	 * Returns the first configured boat of type 5, or null when there is none or allBoats is not
	 * yet loaded.
	 */
	public static Boat getRMBBoat(){
		ArrayList<Boat> allboats = allBoats;
		if(allboats != null){
			int len = allboats.size();
			for(int i = 0; i < len; ++i){
				Boat boat = allboats.get(i);
				if(boat.type == 5){
					return boat;
				}
			}
		}
		return null;
	}
	
	public static boolean isBuyGame(){
		return isBuyGame;
	}
	
	/**
	 * The setters only change memory; the flags reach storage on the next save().
	 */
	public static void setBuyedGame(){
		isBuyGame = true;
	}
	
	public static boolean isBuyDouble(){
		return isBuyDouble;
	}
	
	public static void setBuyedDouble(){
		isBuyDouble = true;
	}
	
	public static boolean bombIsStorageWp(){
		return bombIsStorageWp;
	}
	
	/**
	 * True only for a non-null type-15 weapon while storage mode is on.
	 */
	public static boolean isStorageBomb(Weapon wp){
		return wp != null && wp.type == 15 && bombIsStorageWp();
	}
	
	public static boolean isStorageBomb(){
		return bombIsStorageWp();
	}
	
	/**
	 * Set by initBomb(), which runs as the first step of init(), before any load.
	 */
	private static boolean bombIsStorageWp;
	/**
	 * Storage mode is off for the publish channel group that Main reports and on for every other
	 * channel.
	 */
	private static void initBomb(){
		if(Main.publishChannelIsCmccGroup()){
			bombIsStorageWp = false;
		}else{
			bombIsStorageWp = true;
		}
	}
	
	/**
	 * The double purchase is offered exactly when storage mode is on, since both follow the same
	 * channel check.
	 */
	private static boolean isHasDouble(){
		return !Main.publishChannelIsCmccGroup();
	}
	
}
