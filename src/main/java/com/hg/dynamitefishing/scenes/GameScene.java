/*
 * Runs one fishing level as a cocos2d scene. init builds the panning, game and HUD layers, has the
 * current level create its world, and registers physics collision handlers by method name; on the
 * tutorial level it also strips the player's weapons. Each frame, update advances every actor
 * list, the level clock, spawning, ambience and storms, or the tutorial state machine, and then
 * step() runs the physics space in fixed 1/30 s slices and copies body positions back onto the
 * sprites. The pause menu, text boxes, quest log and confirm dialog set Globals.isIngamePause or
 * isBoxShown, which freezes that frame work until the matching resume or hideBox. Many callbacks
 * are found by string name (collision handlers, menu selectors, CCCallFunc targets), so renaming
 * one of those methods breaks its caller without a compile error.
 */
package com.hg.dynamitefishing.scenes;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointMake;
import static com.hg.android.cocos2d.CCTypes.ccc3;
import static com.hg.android.cocos2d.CCTypes.ccc4;
import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpAdd;
import static com.hg.dynamitefishing.extra.CCMenuItemImage.itemFromNormalSprite;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.chipmunk.cpArbiter;
import com.hg.android.chipmunk.cpBody;
import com.hg.android.chipmunk.cpShape;
import com.hg.android.chipmunk.cpSpace;
import com.hg.android.chipmunk.cpSpaceHash;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase.CCEaseElasticOut;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCRotateTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionInterval.CCSpawn;
import com.hg.android.cocos2d.CCActionInterval.CCTintTo;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTexture2D.Texture2DPixelFormat;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.ImagesLoader;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.actors.Actor;
import com.hg.dynamitefishing.actors.Bird;
import com.hg.dynamitefishing.actors.BirdConfig;
import com.hg.dynamitefishing.actors.Boat;
import com.hg.dynamitefishing.actors.Collectable;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.FishConfig;
import com.hg.dynamitefishing.actors.Treasure;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.CCMenuItemLabel;
import com.hg.dynamitefishing.extra.Cursor;
import com.hg.dynamitefishing.ui.Explosion;
import com.hg.dynamitefishing.ui.HpBar;
import com.hg.dynamitefishing.ui.HudLayer;
import com.hg.dynamitefishing.ui.Plant;
import com.hg.dynamitefishing.ui.Popup;
import com.hg.dynamitefishing.ui.QuestPopup;
import com.hg.dynamitefishing.ui.TextBox;
import com.hg.dynamitefishing.ui.Wave;
import com.hg.dynamitefishing.weapons.Weapon;
import com.hg.dynamitefishing.weapons.WeaponConfig;
import com.drateno.localization.Yodo1TextBox;
import com.drateno.localization.Yodo1WindowFocusListener;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class GameScene extends CCScene implements Yodo1WindowFocusListener {

	/**
	 * Pending key-control callback. While nextKeySelector is not empty, the confirm key (DPAD
	 * center, or X during play) runs this selector on nextKeyObject once instead of its usual
	 * action, and clears the selector first so it cannot fire twice. showBox and makeQuestlog set
	 * it; onBackKey clears it.
	 */
	Object nextKeyObject = null;
	String nextKeySelector = "";
	public HudLayer hudLayer;
	public GameLayer gameLayer;
	public PanningLayer panningLayer;
	/**
	 * Set true by showAppStartTutorial and back to false by disableAppStartTutorial, which is the
	 * callback of the last hint that showAppStartTutorial queues.
	 */
	public boolean appStartTutorialActive;
	public TextBox box;
	/**
	 * While true, update skips all game work, just as it does while Globals.isIngamePause is set;
	 * showBox sets it and hideBox clears it.
	 */
	public boolean isBoxShown;
	/**
	 * Makes sure the red clock blink is started only once, on the first frame where
	 * Globals.curTime is 18 or more.
	 */
	public boolean nearEnd;
	/**
	 * quickTutorial1 to quickTutorial4 are created in onEnter, while quickTutorial5 and
	 * quickTutorial6 are created in init.
	 */
	public Popup quickTutorial1;
	public Popup quickTutorial2;
	public Popup quickTutorial3;
	public Popup quickTutorial4;
	public Popup quickTutorial5;
	public Popup quickTutorial6;
	/**
	 * Reset to 0 when the bird, throw and collect tutorial steps start.
	 */
	public int tutCounter;
	/**
	 * Tutorial step number. startTutorialMove sets 0, startTutorialBird 1, startTutorialThrow 2,
	 * startTutorialCollect 3, startTutorialSelect 4, startTutorialTime 5 and startTutorialEnd 6.
	 * update sets it to -1 after handling a step, so the step is not handled again while a box or
	 * popup waits for the next start method.
	 */
	public int tutState;
	/**
	 * update moves the tutorial on only when both flags are true. Steps that set tutSolved2 to
	 * true at their start therefore wait on tutSolved1 alone.
	 */
	public boolean tutSolved1, tutSolved2;

	/**
	 * Popups created in onEnter, so the show* helpers that use them only work after the scene has
	 * entered.
	 */
	private Popup popupKillingSpree;
	private Popup popupTimeKillingSpree;
	private QuestPopup popupQuest;
	private QuestPopup popupEndLevel;
	public Popup popupTutorial;

	/**
	 * Seconds of unpaused play in this level. It wraps to 0 above 1,000,000. update uses it for
	 * the 20 s battlerage window and for the whole-second spawn ticks.
	 */
	public float gameTime;
	/**
	 * Counts up to 5 s between random ambience sounds.
	 */
	public float ambientTime;
	/**
	 * Storm timer, advanced only when the level's weatherType is 2.
	 */
	public float weatherTime;
	/**
	 * Countdown that starts once Globals.endLevel is set. When it reaches 0, update switches to
	 * the sell scene.
	 */
	public float levelEndTime;
	/**
	 * How long the timeout message from showEnd stays on screen when the clock reaches hour 20.
	 */
	public float levelEndShowTime;
	public boolean redneckLocked;
	/**
	 * Display time in seconds for the popupTutorial hints of several tutorial steps.
	 */
	static final float tutorialBoxTime = 2.0f;
	CCSprite questlog;
	public CCSprite tutorialArrow;
	public CCSprite tutorialArrow2;
	/**
	 * Scratch point shared by every eachShape call; each shape's body position is written into it
	 * in turn.
	 */
	private static CGPoint bodyP = new CGPoint();

	/**
	 * Physics slice length of 1/30 s. It is static together with timeAccumulator, and init does
	 * not reset the accumulator, so leftover time from one level carries into the first step of
	 * the next.
	 */
	static float fixedTimeStep = 1.0f / 30.0f;
	static float timeAccumulator = 0;
	CCMenu boxMenu;

	/**
	 * The white flash layer of the current storm bolt; hideBolt and hideBoltWithRedneck set it
	 * back to null.
	 */
	CCLayerColor colorLayerBolt;

	/**
	 * Copy of Globals.tutorialLevel taken in init. startTutorialTime later sets the global to
	 * false, but the pause menu still needs to know whether this level began as the tutorial.
	 */
	private boolean fromTutorialLevel;
	CCMenu menu;

	/**
	 * Start at -1 so that the first frame with a cursor always sees the keyboard and navigation
	 * flags as changed.
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;

	/**
	 * Creates the scene and runs init at once. init reads Globals.curLevel, so the level must be
	 * chosen before this is called.
	 */
	public static CCScene scene() {

		CCScene scene = new GameScene();

		((GameScene) scene).init();

		return scene;
	}

	/**
	 * Actors belong on panningLayer, because pauseAllActors, resumeAllActors and cleanup walk that
	 * layer's children.
	 */
	public void addChildToPanningLayer(CCSprite actor, int zOrder) {

		panningLayer.addChild(actor,zOrder);
	}

	/**
	 * Builds the whole level. The order matters: Globals.gameScene must point here before the
	 * tutorial block, which reaches hudLayer through it; the collision handlers must be added
	 * after Globals.initSpace creates the space; and hudLayer is added last, at z 10, above the
	 * game layer (z 3) and the panning layer (z 1).
	 */
	@Override
	public void init() 
	{
		super.init();

		// Captured before the tutorial flow can change the global.
		fromTutorialLevel = Globals.tutorialLevel;

		Main.getInstance().setHasAd(false);
		Globals.isAdScene = true;
		isBoxShown = false;
		nearEnd = false;
		this.nextKeySelector = "";
		// Default target for the pending key callback; only the selector string decides whether a
		// callback is pending.
		this.nextKeyObject = this;

		// A fresh list per level. update compares its entries with gameTime to count actions
		// inside a 20 s window for the battlerage achievement.
		Globals.battlerageList = new ArrayList<Float>();
		Globals.sortCurrentWeapons();

		Globals.gameScene = this;
		Globals.endLevel = false;
		gameTime = 0;
		ambientTime = 0;
		Globals.timeKillCounter = 0;
		// The level closes 5 s after Globals.endLevel is set; the timeout message itself lasts
		// levelEndShowTime, 4 s.
		levelEndTime = 5.0f;
		levelEndShowTime = 4.0f;
		panningLayer = new PanningLayer();
		panningLayer.init();
		panningLayer.setPosition(CGPointMake(0,0));

		gameLayer = new GameLayer();
		gameLayer.init();
		gameLayer.setPosition(CGPointMake(0,0));
		addChild(gameLayer,3);

		// The level builds its world here, after panningLayer exists but before that layer is
		// added to the scene.
		Globals.curLevel.create();

		addChild(panningLayer,1);

		Globals.initSpace();
		// Each handler is a static method of this class found by name, with only a begin callback.
		// The shapes reach the handler in the order of the two types given here. A begin callback
		// that returns 0 makes the space ignore that contact.
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeFish,Actor.eColissionType.typeWeapon, GameScene.class,"collisionFishWeaponBegin",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeDeadFish,Actor.eColissionType.typeWeapon, GameScene.class,"collisionDeadfishWeaponBegin",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeFish,Actor.eColissionType.typeWeaponSeeing, GameScene.class,"collisionFishWeaponSeeBegin",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeBird,Actor.eColissionType.typeWeapon, GameScene.class,"collisionBirdWeaponBegin",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeBird,Actor.eColissionType.typeWeaponSeeing, GameScene.class,"collisionBirdWeaponSeeBegin",null,null,null,this);
		// Treasures use the same handler for both the weapon body and the weapon's sensing radius.
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeTreasure,Actor.eColissionType.typeWeapon, GameScene.class,"collisionTreasureWeaponBegin",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeTreasure,Actor.eColissionType.typeWeaponSeeing, GameScene.class,"collisionTreasureWeaponBegin",null,null,null,this);
		// These pairs are routed to collisionDoNothing, so they pass through each other with no
		// physical response.
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeFish,Actor.eColissionType.typeDeadFish, GameScene.class,"collisionDoNothing",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeFish,Actor.eColissionType.typeDeadBird, GameScene.class,"collisionDoNothing",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeTreasureBroken,Actor.eColissionType.typeDeadBird, GameScene.class,"collisionDoNothing",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeTreasureBroken,Actor.eColissionType.typeFish, GameScene.class,"collisionDoNothing",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeTreasureBroken,Actor.eColissionType.typeWeapon, GameScene.class,"collisionDoNothing",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeTreasureBroken,Actor.eColissionType.typeBird, GameScene.class,"collisionDoNothing",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeTreasureBroken,Actor.eColissionType.typeTreasure, GameScene.class,"collisionDoNothing",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeTreasureBroken,Actor.eColissionType.typeDeadFish, GameScene.class,"collisionDoNothing",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeWeapon, Actor.eColissionType.typeBoat, GameScene.class,"collisionWeaponBoatSeeBegin",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeFish, Actor.eColissionType.typeBoat, GameScene.class,"collisionFishBoatSeeBegin",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeBird, Actor.eColissionType.typeBoat, GameScene.class,"collisionBirdBoatSeeBegin",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeDeadFish, Actor.eColissionType.typeBoat, GameScene.class,"collisionDoNothing",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeTreasureBroken, Actor.eColissionType.typeBoat, GameScene.class,"collisionTreasureBrokenBoatBegin",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeDeadFish, Actor.eColissionType.typeBoatSeeing, GameScene.class,"collisionDeadfishBoatSeeBegin",null,null,null,this);
		cpSpace.cpSpaceAddCollisionHandler(Globals.space,Actor.eColissionType.typeTreasureBroken, Actor.eColissionType.typeBoatSeeing, GameScene.class,"collisionTreasureBrokenBoatBegin",null,null,null,this);

		hudLayer = new HudLayer();
		hudLayer.setGameScene(this);
		hudLayer.init();
		hudLayer.setPosition(CGPointMake(0,0));
		// In the tutorial the HUD starts hidden, and with key control the start and triangle
		// buttons stay hidden too, until tutorial steps 3 and 4 show them again.
		if (Globals.tutorialLevel)
		{
			hudLayer.setVisible(false);
			if (Config.KEY_CONTROL)
			{
				hudLayer.startButton.setVisible(false);
				hudLayer.triangleButton.setVisible(false);
			}
		}

		// Runs only after the space and all collision handlers exist.
		Globals.curLevel.fillwithBirdsFishes();

		quickTutorial5 = Popup.spawn();
		quickTutorial6 = Popup.spawn();

		// quickTutorial6 sits to the right of centre; startTutorial and showAppStartTutorial move
		// both popups later.
		quickTutorial5.setPosition(Globals.getScreenW2(),Globals.getScreenH2());
		quickTutorial6.setPosition(Globals.getScreenW2()*1.4f,Globals.getScreenH2());

		addChild(quickTutorial5, 29);
		addChild(quickTutorial6, 29);

		// The text box and quest log textures are loaded as RGBA8888. The format chosen just after
		// becomes the default for everything loaded later in the level: RGBA4444 on
		// low-performance devices, RGBA8888 otherwise.
		CCTexture2D.setDefaultAlphaPixelFormat(Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);

		box = new TextBox();
		box.init();
		box.setPanel("images/ui/textbox.png");

		// Loaded once per level. makeQuestlog detaches questlog and adds it again on each call,
		// and resumeIngame empties it.
		questlog = CCSprite.spriteWithFile("images/ui/questlog.png");
		textBox = CCSprite.spriteWithFile("images/ui/textbox.png");


		if (Config.LOW_PERFORMANCE)
		{
			CCTexture2D.setDefaultAlphaPixelFormat(Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		}
		else
		{
			CCTexture2D.setDefaultAlphaPixelFormat(Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		}

		box.setVisible(false);
		// Centred on screen, with the header on the box's top edge and the body 30 units below
		// centre.
		box.setPosition(CGPointExtension.ccp(Globals.getScreenW2(),Globals.getScreenH2()));
		box.setHeaderPosition(0,box.contentSize().height/2);
		box.setBodyPosition(0, -30);
		box.setBorderMargin(55);
		box.setFontSizeHeader(24);
		box.setFontSizeBody(18);
		addChild(box, 50);

		this.scheduleUpdateWithPriority(1);

		// Tutorial setup. All owned weapons are cleared and only the weapon at config index 8 is
		// given, with 99 of it, as held weapon of the first boat's red. The HUD clock, cards and
		// hydrogen bomb are disabled, and 30 fish of the first fish config are spawned. onEnter
		// hides those fish until startTutorial shows them.
		if (Globals.tutorialLevel)
		{
			redneckLocked = true;
			tutState = -1;
			tutSolved1 = false;
			tutSolved2 = false;
			Globals.curWeapons.clear();
			Globals.gameScene.hudLayer.cardhand.setIsEnabled(false);
			Globals.gameScene.hudLayer.clock.setIsEnabled(false);
			Globals.gameScene.hudLayer.hideHydrogenBomb();
			if (Globals.gameScene.hudLayer.countH!=null) Globals.gameScene.hudLayer.countH.setVisible(false);
			Globals.gameScene.hudLayer.pauseClock();

			Weapon shootgun = WeaponConfig.sharedInstance().getAllWeapons().get(8);
			Globals.curWeapons.put(shootgun,  99);

			Globals.boats.get(0).red.curWeapon = shootgun;
			Globals.boats.get(0).red.lastWeapon = shootgun;
			Globals.boats.get(0).red.selectIdleAnimation();
			Globals.gameScene.hudLayer.updateCardhand(shootgun.type);
			for (int i=0; i < 30; i++)
			{
				Fish.spawn(FishConfig.sharedInstance().getAllFishes().get(0).fishID);
			}
		}

		addChild(hudLayer,10);
	}

	/**
	 * Shows the in-level mission log over the paused game. It can be called from the pause menu,
	 * or from onEnter when the level has unfinished missions, so it sets Globals.isIngamePause
	 * itself. Tapping anywhere, or the confirm key, calls resumeIngame, which hides the log and
	 * removes every child added here.
	 */
	public void makeQuestlog()
	{
		// Detached first so that the addChild below also works when the log is opened a second
		// time.
		questlog.removeFromParentAndCleanup(true);
		// The log replaces the pause menu view, so the cursor, menu and dim layer are removed or
		// hidden while it is open.
		if (Config.KEY_CONTROL) if (cursor!=null) cursor.removeFromParentAndCleanup(true);
		if (pauseMenu!=null) pauseMenu.setVisible(false);
		if (cl!= null) cl.setVisible(false);
		questlog.setAnchorPoint(0.5f, 1.0f);
		// Anchored at its top centre, one eighth of its height above the top edge of the screen.
		questlog.setPosition(Globals.getScreenW2(), Globals.getScreenH()+questlog.contentSize().height/8);
		// Scaled only on screens with aspectScaleX below 1. Wider screens keep the native size.
		if (ResHandler.aspectScaleX < 1.0f)
		{
			questlog.setScaleX(ResHandler.aspectScaleX);
			questlog.setScaleY(ResHandler.aspectScaleY);

		}

		questlog.setOpacity(0);
		questlog.setVisible(false);
		addChild(questlog, 31);

		textboxMenu = new CCMenu();

		float questlog_h = questlog.contentSize().height;
		float questlog_w = questlog.contentSize().width;

		questlog.setVisible(true);
		Globals.isIngamePause = true;
		hudLayer.setVisible(false);

		questlog.runAction(CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 255));

		CCLabel localQuests = CCLabel.labelWithString(ResHandler.getString(R.string.T_MISSION_INLEVEL),questlog_w/2,Paint.Align.CENTER, Globals.fontTypeHeader,18);
		localQuests.setAnchorPoint(0.5f, 0.5f);
		localQuests.setPosition(questlog_w/2,74*questlog_h/100);
		localQuests.setColor(ccc3(207,64,70));
		questlog.addChild(localQuests,1,1);

		CCSprite headerLine = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line_ingame.png"));
		headerLine.setAnchorPoint(0.5f,0.5f);
		headerLine.setPosition(0.5f*questlog_w,(72*questlog_h/100));
		headerLine.setScale(1.0f);
		questlog.addChild(headerLine,1,1);

		/* is there a mission? */
		int questid = -1;
		// Picks the first of the first two missions that is unfinished and located on this level.
		// If mission 0 is finished but mission 1 matches, questid becomes 1 and mission 1 is drawn
		// in the upper slot.
		if (Globals.curMissions.size()>=1 && Globals.curMissions.get(0).objectLocation==Globals.curLevel.type && !Globals.curMissions.get(0).finished)
		{
			questid = 0;
		}
		else
			if (Globals.curMissions.size()>=2 && Globals.curMissions.get(1).objectLocation==Globals.curLevel.type && !Globals.curMissions.get(1).finished)
			{
				questid = 1;
			}

		if (questid>-1)
		{
			CCSprite questStar = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("queststar.png"));
			questStar.setAnchorPoint(0.0f, 0.0f);
			questStar.setPosition(questlog_w/13,67*questlog_h/100);
			questlog.addChild(questStar,0,1);

			CCLabel ltitle1 = CCLabel.labelWithString(Globals.curMissions.get(questid).name,Globals.fontTypeIngame,Globals.fontsizeQuestHeader);
			ltitle1.setAnchorPoint(0.0f,0.5f);
			ltitle1.setPosition((questlog_w/13)+questStar.contentSize().width,0.69f*questlog_h);
			ltitle1.setColor(ccc3(0,0,0));
			questlog.addChild(ltitle1,0,1);

			// Shrinks long titles to 55% of the log width and never enlarges them. Example: log
			// width 400 and title width 300 give min(1, 220/300) = 0.73.
			float scale = java.lang.Math.min(1, (questlog.contentSize().width * 0.55f)/ltitle1.contentSize().width);
			ltitle1.setScale(scale);

			CCLabel ltext1 = CCLabel.labelWithString(Globals.curMissions.get(questid).description,(3*questlog_w/4)-10,Paint.Align.LEFT,Globals.fontTypeIngame,Globals.fontsizeQuestDesc);
			ltext1.setAnchorPoint(0.0f,1.0f);
			ltext1.setPosition((questlog_w/13), 67*questlog_h/100);
			ltext1.setColor(ccc3(0,0,0));
			questlog.addChild(ltext1,0,1);

			// The location line appears only when description2 is not empty.
			if (!Globals.curMissions.get(questid).description2.equals(""))
			{
				CCLabel location = CCLabel.labelWithString(ResHandler.getString(R.string.T_MISSION_LOCATION)+" "+Globals.curMissions.get(questid).description2,3 * questlog_w / 4, Paint.Align.LEFT,Globals.fontTypeIngame,Globals.fontsizeQuestDesc);
				location.setAnchorPoint(0.0f,1.0f);
				location.setPosition(questlog_w/13, 62*questlog_h/100);
				location.setColor(ccc3(0,0,0));
				questlog.addChild(location,0,1);
			}

			CCSprite postit = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_postit_ingame.png"));
			postit.setAnchorPoint(0.75f, 0.5f);
			postit.setPosition(questlog_w, 62*questlog_h/100);
			postit.setRotation(5);
			questlog.addChild(postit,0,1);

			CCSprite sFish = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(Globals.curMissions.get(questid).objectImage));
			sFish.setAnchorPoint(0.5f, 0.5f);
			sFish.setPosition(questlog_w-postit.contentSize().width/4,64*questlog_h/100);
			sFish.setScale(0.5f);
			questlog.addChild(sFish,1,1);

			CCLabel lcount = CCLabel.labelWithString(" x "+Globals.curMissions.get(questid).objectAmountValue,9*questlog_w/10,Paint.Align.LEFT,Globals.fontTypeNumbers,12);
			lcount.setAnchorPoint(0.0f,1.0f);
			lcount.setPosition(questlog_w-(postit.contentSize().width*0.3f), 62*questlog_h/100);
			lcount.setColor(ccc3(0,0,0));
			questlog.addChild(lcount,1,1);

			// Missions with objectType 2 show the chest icon at scale 0.2; all others show the
			// killquest icon at 0.5.
			if (Globals.curMissions.get(questid).objectType==2)
			{
				CCSprite killquest = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("chest_00.png"));
				killquest.setAnchorPoint(1.0f, 1.0f);
				killquest.setPosition(questlog_w-(postit.contentSize().width*0.3f), 61*questlog_h/100+killquest.contentSize().height*0.07f);
				killquest.setScale(0.2f);
				questlog.addChild(killquest,1,1);
			}
			else
			{
				CCSprite killquest = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("killquest.png"));
				killquest.setAnchorPoint(1.0f, 1.0f);
				killquest.setPosition(questlog_w-(postit.contentSize().width*0.3f), 61*questlog_h/100+killquest.contentSize().height/4);
				killquest.setScale(0.5f);
				questlog.addChild(killquest,1,1);

			}
			// Both slots show the same Globals.getMissionMoney() value.
			CCLabel lmoney = CCLabel.labelWithString(Globals.getMissionMoney()+" $",9*questlog_w/10,Paint.Align.CENTER,Globals.fontTypeNumbers,12,true,ccc3(45,80,58));
			lmoney.setAnchorPoint(0.5f,0.0f);
			lmoney.setPosition(questlog_w-(postit.contentSize().width/4),57*questlog_h/100);
			lmoney.setColor(ccc3(158,208,149));
			questlog.addChild(lmoney,5,1);

		}

		/* is there a 2nd mission? */
		questid++;
		// The second slot is drawn lower, at about 51% of the log height, with a separator line
		// above it and the post-it tilted the other way (355 degrees).
		if (questid<=1 && Globals.curMissions.size()>=2 && Globals.curMissions.get(questid).objectLocation==Globals.curLevel.type)
		{

			if (Globals.curMissions.get(questid).objectLocation==Globals.curLevel.type && !Globals.curMissions.get(questid).finished)
			{
				CCSprite questStar = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("queststar.png"));
				questStar.setAnchorPoint(0.0f, 0.0f);
				questStar.setPosition(questlog_w/13,51*questlog_h/100);
				questlog.addChild(questStar,0,1);

				CCLabel ltitle1 = CCLabel.labelWithString(Globals.curMissions.get(questid).name,Globals.fontTypeIngame,Globals.fontsizeQuestHeader);
				ltitle1.setAnchorPoint(0.0f,0.5f);
				ltitle1.setPosition((questlog_w/13)+questStar.contentSize().width,0.53f*questlog_h);
				ltitle1.setColor(ccc3(0,0,0));
				questlog.addChild(ltitle1,0,1);

				float scale = java.lang.Math.min(1.0f, (questlog.contentSize().width * 0.55f)/ltitle1.contentSize().width);
				ltitle1.setScale(scale);

				CCLabel ltext1 = CCLabel.labelWithString(Globals.curMissions.get(questid).description,(3*questlog_w/4)-10,Paint.Align.LEFT,Globals.fontTypeIngame,Globals.fontsizeQuestDesc);
				ltext1.setAnchorPoint(0.0f,1.0f);
				ltext1.setPosition(questlog_w/13, 51*questlog_h/100);
				ltext1.setColor(ccc3(0,0,0));
				questlog.addChild(ltext1,0,1);

				if (!Globals.curMissions.get(questid).description2.equals(""))
				{
					CCLabel location = CCLabel.labelWithString(ResHandler.getString(R.string.T_MISSION_LOCATION)+" "+Globals.curMissions.get(questid).description2,3 * questlog_w / 4, Paint.Align.LEFT,Globals.fontTypeIngame,Globals.fontsizeQuestDesc);
					location.setAnchorPoint(0.0f,1.0f);
					location.setPosition(questlog_w/13, 44*questlog_h/100);
					location.setColor(ccc3(0,0,0));
					questlog.addChild(location,0,1);
				}

				CCSprite postit = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_postit_ingame.png"));
				postit.setAnchorPoint(0.75f, 0.5f);
				postit.setPosition(questlog_w, 48*questlog_h/100);
				postit.setRotation(355);
				questlog.addChild(postit,0,1);

				CCSprite sFish = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(Globals.curMissions.get(questid).objectImage));
				sFish.setAnchorPoint(0.5f, 0.5f);
				sFish.setPosition(questlog_w-postit.contentSize().width/4,49*questlog_h/100);
				sFish.setScale(0.5f);
				questlog.addChild(sFish,1,1);

				CCLabel lcount = CCLabel.labelWithString(" x "+Globals.curMissions.get(questid).objectAmountValue,9*questlog_w/10,Paint.Align.LEFT,Globals.fontTypeNumbers,12);
				lcount.setAnchorPoint(0.0f,1.0f);
				lcount.setPosition(questlog_w-(postit.contentSize().width*0.3f), 46*questlog_h/100);
				lcount.setColor(ccc3(0,0,0));
				questlog.addChild(lcount,1,1);

				if (Globals.curMissions.get(questid).objectType==2)
				{
					CCSprite killquest = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("chest_00.png"));
					killquest.setAnchorPoint(1.0f, 1.0f);
					killquest.setPosition(questlog_w-(postit.contentSize().width*0.3f), 45*questlog_h/100+killquest.contentSize().height*0.07f);
					killquest.setScale(0.2f);
					questlog.addChild(killquest,1,1);
				}
				else
				{
					CCSprite killquest = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("killquest.png"));
					killquest.setAnchorPoint(1.0f, 1.0f);
					killquest.setPosition(questlog_w-(postit.contentSize().width*0.3f), 45*questlog_h/100+killquest.contentSize().height/4);
					killquest.setScale(0.5f);
					questlog.addChild(killquest,1,1);

				}
				CCLabel lmoney = CCLabel.labelWithString(Globals.getMissionMoney()+" $",9*questlog_w/10,Paint.Align.CENTER,Globals.fontTypeNumbers,12,true,ccc3(45,80,58));
				lmoney.setAnchorPoint(0.5f,0.0f);
				lmoney.setPosition(questlog_w-(postit.contentSize().width/4),41*questlog_h/100);
				lmoney.setColor(ccc3(158,208,149));
				questlog.addChild(lmoney,5,1);

				CCSprite questLine = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line_ingame.png"));
				questLine.setAnchorPoint(0.5f,0.5f);
				questLine.setPosition(0.4f*questlog_w,(56*questlog_h/100));
				questLine.setScale(0.8f);
				questlog.addChild(questLine,1,1);

			}
		}

		// An invisible sprite covering the whole screen acts as the only menu item, so a tap
		// anywhere calls resumeIngame.
		CCSprite ok = (CCSprite) CCSprite.node(CCSprite.class);
		ok.setTextureRect(CGGeometry.CGRectMake(0,0,Globals.getScreenW(),Globals.getScreenH()));
		ok.setOpacity(0);

		CCMenuItemImage iok = itemFromNormalSprite(ok,ok, this, "resumeIngame");
		iok.setAnchorPoint(1f,0.0f);
		iok.setPosition(Globals.getScreenW(),0);
		textboxMenu.initWithItems(new CCMenuItem[] {iok});

		// With key control, the confirm key resumes the game too.
		if (Config.KEY_CONTROL)
		{
			nextKeyObject = this;
			nextKeySelector = "resumeIngame";
		}
		textboxMenu.setAnchorPoint(0,0);
		textboxMenu.setPosition(0,0);

		addChild(textboxMenu,20);
	}
	/**
	 * Called from onEnterTransitionDidFinish once the scene is fully on screen.
	 */
	public void showAdmobAd() {

		Main.getInstance().showAd();

	}
	public void hideAdmobAd() {
	}
	/* main game loop */
	@Override
	public void update(float dt) {

		// With key control, the pause cursor is shown while a hardware keyboard or navigation
		// device is present and hidden when it goes away. The configuration is read every frame,
		// but the cursor changes only when a flag differs from the last recorded one.
		if (Config.KEY_CONTROL && cursor!=null)
		{
			final int keyboardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			final int navigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;

			if ((keyboardFlag != lastKeyBoardFlag || navigationFlag != lastNavigationFlag))
			{
				// Both flags are recorded only when one of the two branches matched, so any other
				// change is compared again on the next frame.
				if ((keyboardFlag != lastKeyBoardFlag && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_NO) ||
						(navigationFlag != lastNavigationFlag && navigationFlag == Configuration.NAVIGATIONHIDDEN_NO)) {
					// a keyboard is available
					cursor.setVisible(true);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				} else if ((keyboardFlag != lastKeyBoardFlag && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_YES) ||
						(navigationFlag != lastNavigationFlag && navigationFlag == Configuration.NAVIGATIONHIDDEN_YES)) {
					// no keyboard is available
					cursor.setVisible(false);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				}
			}
		}

		// Everything below runs only while no pause menu, quest log or text box is up.
		if (!Globals.isIngamePause && !isBoxShown)
		{
			// Each list is updated from its last entry back to its first by updateState.
			updateState(dt,Globals.fishes);
			updateState(dt,Globals.boats);
			updateState(dt,Globals.birds);
			updateState(dt,Globals.weapons);
			updateState(dt,Globals.treasures);
			updateState(dt,Globals.collectables);
			updateState(dt,Globals.actors);

			gameTime+=dt;
			if (gameTime > 1000000) 
			{
				gameTime=0; 
			}

			// Once the level has ended, play continues for levelEndTime seconds and then the sell
			// scene takes over. The return skips the rest of this frame because the scene is being
			// replaced.
			if (Globals.endLevel) 
			{
				levelEndTime -= dt;
				if (levelEndTime<=0)
				{
					startSellScene();
					return;
				}

			}

			// Once the list holds the target count, entries more than 20 s older than gameTime are
			// dropped from the front and the remaining count is reported. Example: gameTime 100
			// and stamps [75, 82, 95, 99] drop 75 (25 s old) and keep 82 (18 s), so 3 is reported.
			if (!Achievements.sharedInstance().isAchieved(Achievements.ACH_BATTLERAGE))
			{
				if (Globals.battlerageList.size() >= Achievements.sharedInstance().targetAchScore.get(17)) {

					while ((this.gameTime - Globals.battlerageList.get(0)) > 20) {
						Globals.battlerageList.remove(0);
					}
					if (Globals.achConfig.update(Achievements.ACH_BATTLERAGE, Globals.battlerageList.size())) showAchievement(Achievements.ACH_BATTLERAGE);
				}
			}
			else
			{
				// Once the achievement is earned, the list is emptied every frame so it stops
				// growing.
				if (Globals.battlerageList.size()>0) Globals.battlerageList.clear();
			}

			ambientTime += dt;

			/* ambient sounds */
			if (ambientTime > 5) 
			{
				ambientTime = 0;
				playRandomLevelAmbience();
			}

			/* bolts */
			if (Globals.curLevel.weatherType==2)
			{
				weatherTime += dt;
				if (weatherTime >= 10 + Globals.rand.nextInt(10))
				{
					weatherTime = 0;
					startBolt();
				}
			}

			if (!Globals.tutorialLevel)
			{			
				/* hourtimer */
				Globals.hourTimer+=dt;

				/* let the clock blink red when time is running out */
				if (Globals.curTime >= 18 && !nearEnd)
				{
					hudLayer.clock.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(
							CCTintTo.actionWithDuration(CCTintTo.class, 0.5f, 255, 0, 0),
							CCTintTo.actionWithDuration(CCTintTo.class, 0.5f, 255, 255, 255))));
					nearEnd = true;
				}

				// Each Config.HOUR_TIME seconds of play advances the in-game hour. On even hours
				// the first weather forecast moves to a random location.
				if (Globals.hourTimer>Config.HOUR_TIME)
				{
					Globals.curTime++;
					Globals.hourTimer = 0;

					if (Globals.curTime%2 == 0)
						Globals.weatherForecast.get(0).setRandomLocation();

					// At hour 20 the day times out. The clock shakes, the alarm plays, the timeout
					// message shows, and the card hand and key buttons are disabled. Setting
					// Globals.endLevel starts the levelEndTime countdown above, which leads to the
					// sell scene.
					if (Globals.curTime >= 20 && !Globals.tutorialLevel)
					{
						hudLayer.clock.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, CCSequence.actions(
								CCScaleTo.actionWithDuration(CCScaleTo.class, 0.05f, 1.1f),
								CCScaleTo.actionWithDuration(CCScaleTo.class, 0.05f, 1.f),
								null)));

						Globals.audiobundle.playSound(R.raw.fx_clock_alarm);

						Globals.gameScene.showEnd(ResHandler.getString(R.string.T_GAME_TIMEOUT),Globals.gameScene.levelEndShowTime);
						Globals.gameScene.hudLayer.cardhand.setVisible(false);
						Globals.gameScene.hudLayer.cardhand.setIsEnabled(false);

						if (Config.KEY_CONTROL)
						{
							Globals.gameScene.hudLayer.triangleButton.setVisible(false);
							Globals.gameScene.hudLayer.startButton.setVisible(false);
						}
						Globals.newDayBeginn = true;
						hudLayer.pauseClock();
						Globals.endLevel=true;
						if (Config.KEY_CONTROL)
						{
							Globals.gameScene.hudLayer.triangleButton.setVisible(false);
						}
					}
				}

				// Fires once when gameTime crosses into a new whole second that is a multiple of
				// 15, spawning 1 to 3 birds. Example: 14.98 to 15.01 changes the whole second from
				// 14 to 15, and 15 % 15 is 0. The same crossing also passes the multiple-of-5
				// check below, so fish spawn as well.
				if (((int)gameTime) > 0 && ((int)gameTime) != ((int)(gameTime - dt)) && ((int)gameTime) % 15 == 0)
				{
					int count=Globals.rand.nextInt(3)+1;
					for (int c=0; c < count; c++)
					{
						Globals.curLevel.spawnNewBird();
					}

				}
				if (((int)gameTime) > 0 && ((int)gameTime) != ((int)(gameTime - dt)) && ((int)gameTime) % 5 == 0)
				{
					int count=Globals.rand.nextInt(3)+1;
					for (int c=0; c < count; c++)
					{
						Globals.curLevel.spawnNewFish();
					}
				}

			}
			else
			/* tutorial */
			{
				// Handles the end of a tutorial step once both flags are set. Every case clears
				// the flags and sets tutState to -1 so it runs once; the next start method,
				// reached directly or through a box callback, sets the next state.
				if (tutSolved1  && tutSolved2)
				{
					switch (tutState)
					{
					// End of the move step: the arrows hide and a box waits for a tap, whose
					// callback tutControlSettings starts the bird step.
					case 0:
						tutorialArrow.setVisible(false); tutorialArrow2.setVisible(false);
						showBox(ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_OPTIONS_02),"",this,"tutControlSettings");
						tutSolved1 = false; tutSolved2 = false; tutState = -1;
						break;

					// End of the bird step: the box callback tutDynamiteWeapon starts the throw
					// step.
					case 1: tutSolved1 = false; tutSolved2 = false; tutState = -1;
					showBox(ResHandler.getString(R.string.T_HELP_FIRST_START_DYNAMITE_04),"",this, "tutDynamiteWeapon");
					break;

					// End of the throw step: the collect step starts at once, with no box.
					case 2: tutSolved1 = false; tutSolved2 = false; tutState = -1;
					popupTutorial.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*1.5f);
					popupTutorial.showString(0.0f,ResHandler.getString(R.string.T_HELP_FIRST_START_COLLECT_05),tutorialBoxTime, "", "","");
					startTutorialCollect();
					break;
					// End of the collect step. The triangle button comes back for key control, and
					// startTutorialSelect moves the state to 4.
					case 3: tutSolved1 = false; tutSolved2 = false; tutState = -1;
					popupTutorial.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*1.5f);
					popupTutorial.showString(0.0f,ResHandler.getString(R.string.T_HELP_FIRST_START_SELECT_06),tutorialBoxTime, "", "","");
					if (Config.KEY_CONTROL)this.hudLayer.triangleButton.setVisible(true);
					startTutorialSelect();
					break;
					// End of the select step: the clock is shown and resumed, but it stays
					// disabled until the box callback startTutorialTime enables it.
					case 4:
						tutSolved1 = false;
						tutSolved2 = false;
						tutState = -1;
						popupTutorial.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*1.5f);
						showBox(ResHandler.getString(R.string.T_HELP_FIRST_START_TIME_07),
								"",this,"startTutorialTime");
						hudLayer.clock.setVisible(true);
						if (Config.KEY_CONTROL)this.hudLayer.startButton.setVisible(true);
						Globals.gameScene.hudLayer.clock.setIsEnabled(false);
						hudLayer.resumeClock();
						break;

					}
				}
			}

			// Physics runs after the actors have updated their own state for this frame.
			step(dt);

			// Reached only when the game is not already paused, so onBackKey opens the pause menu,
			// except during the tutorial.
			if (Main.getInstance().isPaused)
			{
				onBackKey();
			}
		}
	}

	/**
	 * Box callback at the end of the move step. It shows the shooting hint, with button icons when
	 * key control is on, and moves on to the bird step.
	 */
	public void tutControlSettings()
	{
		popupTutorial.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*1.5f);
		if (!Config.KEY_CONTROL)
			popupTutorial.showString(0.0f,ResHandler.getString(R.string.T_HELP_FIRST_START_SHOOT_03),tutorialBoxTime, "", "", "");
		else
			popupTutorial.showString(0.0f,ResHandler.getString(R.string.T_HELP_FIRST_START_SHOOT_03_P),tutorialBoxTime, "", "psx_l.png", "psx_r.png");
		startTutorialBird();
	}

	/**
	 * Box callback at the end of the bird step. Touch and key control show the throw hint and its
	 * alternative on different delays (1.5 and 2 s versus 3 and 3.5 s), then the throw step
	 * starts.
	 */
	public void tutDynamiteWeapon()
	{
		if (!Config.KEY_CONTROL)
		{
			popupTutorial.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*1.5f);
			showTutorial(ResHandler.getString(R.string.T_HELP_FIRST_START_THROW_04),3);
			quickTutorial1.setPosition(Globals.getScreenW2(),Globals.getScreenH2());
			quickTutorial1.showString(1.5f,ResHandler.getString(R.string.T_FIRST_OR),2.0f);
			quickTutorial2.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*0.5f);
			quickTutorial2.showString(2.0f,ResHandler.getString(R.string.T_FIRST_THROW_ALTERNATE),4.0f);
		}
		else
		{
			popupTutorial.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*1.5f);
			popupTutorial.showString(0.0f,ResHandler.getString(R.string.T_HELP_FIRST_START_THROW_04_P),3, "", "psx_analog_r.png", "");
			quickTutorial1.setPosition(Globals.getScreenW2(),Globals.getScreenH2());
			quickTutorial1.showString(3.0f,ResHandler.getString(R.string.T_FIRST_OR),0.5f);
			quickTutorial2.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*0.5f);
			quickTutorial2.showString(3.5f,ResHandler.getString(R.string.T_FIRST_THROW_ALTERNATE_P),4, "", "psx_square.png", "psx_x.png");
		}
		this.startTutorialThrow();
	}

	/**
	 * Walks the list backwards. If an actor's update removes that actor from the list, the entries
	 * still to be visited keep their indices. Actors appended during the loop are not updated
	 * until the next frame.
	 */
	public void updateState(float dt, ArrayList<? extends Actor> actors) 
	{
		Actor a = null;
		int count=actors.size();
		for(int i=count-1;i >= 0; i--) 
		{
			a = actors.get(i);
			a.updateState(dt);
		}

	}

	/**
	 * Runs the space in fixed slices of 1/30 s, at most three per call, and carries the remainder
	 * to the next call. Example: accumulator 0.01 plus delta 0.05 gives 0.06, one step runs and
	 * 0.0267 is kept. A delta of 0.2 runs three steps and then drops the rest, so a slow frame
	 * never runs more than three steps.
	 */
	public void step(float delta)
	{
		float timeToRun = timeAccumulator + delta;
		int count = 0;
		while(timeToRun >= fixedTimeStep) {
			cpSpace.cpSpaceStep(Globals.space,fixedTimeStep);
			// After each slice, every shape's actor is moved to its body's position and rotation,
			// both for moving shapes and for static ones.
			cpSpaceHash.cpSpaceHashEach(Globals.space.activeShapes(), GameScene.class, "eachShape", null);
			cpSpaceHash.cpSpaceHashEach(Globals.space.staticShapes(), GameScene.class, "eachShape", null);

			if(++count < 3) {
				timeToRun -= fixedTimeStep;
			} else {
				timeToRun = 0.0f;
			}
		}
		timeAccumulator = timeToRun;

		/* killing spree */
		if (Globals.killCounterTime>-1)
		{
			Globals.killCounterTime -= delta;

			// Reports the spree either on the first frame after the timer drops below 0 (example:
			// 0.02 minus a delta of 0.033 gives -0.013, above -0.0495), or as soon as five kills
			// are counted.
			if ((Globals.killCounterTime<0 && Globals.killCounterTime > -delta*1.5f) || Globals.timeKillCounter>=5) 
			{
				// Rewards are given only outside both tutorials and only for at least two kills in
				// the window.
				if (!Globals.tutorialLevel && !Globals.appStartTutorial && Globals.timeKillCounter>1)
				{
					// Reward table: 5 or more kills give 25 money, 4 give 15, 3 give 10 and 2 give
					// 5, each with its own voice line; for 2 kills the voice plays only half the
					// time.
					if (Globals.timeKillCounter>=5)
					{
						Globals.gameScene.showTimeKillingSpree(ResHandler.getString(R.string.T_KILLING_SPREE_4),2.0f);
						Globals.killingSpreeMoney += 25;
						Globals.audiobundle.playSound(R.raw.voc_redneckjoe_yahohohoo);
					}
					else
						if (Globals.timeKillCounter>=4)
						{
							Globals.gameScene.showTimeKillingSpree(ResHandler.getString(R.string.T_KILLING_SPREE_3),2.0f);
							Globals.killingSpreeMoney += 15;
							Globals.audiobundle.playSound(R.raw.voc_redneckjoe_yehaa);
						}
						else
							if (Globals.timeKillCounter>=3)
							{
								Globals.gameScene.showTimeKillingSpree(ResHandler.getString(R.string.T_KILLING_SPREE_2),2.0f);
								Globals.killingSpreeMoney += 10;
								Globals.audiobundle.playSound(R.raw.voc_redneckjoe_yohoo);
							}
							else
								if (Globals.timeKillCounter>=2)
								{
									Globals.gameScene.showTimeKillingSpree(ResHandler.getString(R.string.T_KILLING_SPREE_1),2.0f);
									Globals.killingSpreeMoney += 5;
									if (Globals.rand.nextBoolean()) 
									{
										Globals.audiobundle.playSound(R.raw.voc_redneckjoe_yeah);
									}

								}

					Globals.killingSpreeCount++;

					/* achievement */
					if (Globals.timeKillCounter>=2) Globals.achConfig.update(Achievements.ACH_ANNIHILATION,1);

					/* rednecks taunts */
					if (Globals.timeKillCounter>=2) 
					{
						Globals.boats.get(0).red.cheerAction();
					}
				}
				// The second has passed: the next explosion starts a new count.
				Globals.timeKillCounter = 0;
			}
		}
	}

	/**
	 * Opens the pause menu. Actors pause at once. The dim layer fades to 200 over 1 s and then
	 * calls pauseAll, which also hides the HUD. The menu is built only outside the tutorial level.
	 */
	public void pauseIngame()
	{
		pauseAllActors();

		// During the tutorial before step 4 the clock is already paused and the HUD menu is left
		// as it is.
		if (!Globals.tutorialLevel || this.tutState>=4)
		{
			hudLayer.pauseClock();
			Globals.gameScene.hudLayer.menu.setIsTouchEnabled(false);
		}

		Globals.isIngamePause = true;

		if (this.tutState == 5)
		{
			this.tutorialArrow.setVisible(false);
		}

		float panelWidth = Globals.getScreenW();

		// The dim layer gets tag 555; resumeIngame removes it through the cl field.
		cl = CCLayerColor.layerWithColor(CCLayerColor.class,Globals.boxBgColor);

		cl.runAction(CCSequence.actions(
				CCFadeTo.actionWithDuration(CCFadeTo.class, 1.0f, 200),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "pauseAll"),
				null
				));
		this.addChild(cl, 99, 555);

		if (!Globals.tutorialLevel)
		{
			ccColor3B btnColor = ccc3(255,255,255);
			ccColor3B btnColorOutline = ccc3(0,0,0);

			CCLabel startLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_INGAME_MENU_RESUME),panelWidth,Paint.Align.CENTER,Globals.fontTypeHeader,24,true,btnColorOutline);
			startLabel.setColor(btnColor);
			CCMenuItemLabel startItem = CCMenuItemLabel.itemWithLabel(startLabel,this, "resumeIngame");
			// Resume is disabled in tutorial steps 5 and 6, so the pause that ends the tutorial
			// cannot be left with Resume.
			if (this.tutState == 6 || this.tutState == 5 || Globals.tutorialLevel) { startItem.setColor(ccc3(0,0,0)); startItem.setIsEnabled(false); }

			CCLabel levelQuests = CCLabel.labelWithString(ResHandler.getString(R.string.T_MENU_MISSIONS),panelWidth,Paint.Align.CENTER,Globals.fontTypeHeader,24,true,btnColorOutline);
			levelQuests.setColor(btnColor);
			CCMenuItemLabel questItem = CCMenuItemLabel.itemWithLabel(levelQuests,this, "makeQuestlog");
			// Missions is disabled when this level has no unfinished mission.
			if (!Globals.hasUnfinishedLevelMissions(Globals.curLevel.type)) 
			{ 
				questItem.setColor(ccc3(0,0,0));
				questItem.setIsEnabled(false); 
			}

			CCLabel optionsLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_INGAME_MENU_OPTIONS),panelWidth,Paint.Align.CENTER,Globals.fontTypeHeader,24,true,btnColorOutline);
			optionsLabel.setColor(btnColor);
			CCMenuItemLabel optionsItem = CCMenuItemLabel.itemWithLabel(optionsLabel,this, "turnSound");
			if (Globals.tutorialLevel) { optionsItem.setColor(ccc3(0,0,0)); optionsItem.setIsEnabled(false); }

			CCLabel helplLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_INGAME_MENU_HELP),panelWidth,Paint.Align.CENTER,Globals.fontTypeHeader,24,true,btnColorOutline);
			helplLabel.setColor(btnColor);
			CCMenuItemLabel helpItem = CCMenuItemLabel.itemWithLabel(helplLabel,this, "dialog_Ingame");
			if (Globals.tutorialLevel) { helpItem.setColor(ccc3(0,0,0)); helpItem.setIsEnabled(false); }

			CCLabel dayLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_INGAME_MENU_END_DAY),panelWidth,Paint.Align.CENTER,Globals.fontTypeHeader,24,true,btnColorOutline);
			dayLabel.setColor(btnColor);
			CCMenuItemLabel dayItem;
			// When Main's publish-channel check is true and the level did not start as the
			// tutorial, End Day and End Fishing open the confirm dialog (overDayPause and
			// overFishPause); otherwise they go straight to the sell scene.
			if(Main.publishChannelIsCmccGroup() && !fromTutorialLevel){
				dayItem = CCMenuItemLabel.itemWithLabel(dayLabel,this, "overDayPause");
			} else {
				dayItem = CCMenuItemLabel.itemWithLabel(dayLabel,this, "startSellSceneAndEndDay");
			}
			// End Day is disabled unless Globals.canEndDay() allows it, and always during tutorial
			// steps 5 and 6.
			if (!Globals.canEndDay() || this.tutState == 6 || this.tutState == 5 || Globals.tutorialLevel) { dayLabel.setColor(ccc3(0,0,0)); dayItem.setIsEnabled(false); }

			Drateno4GameBasic.getInstance().getPublishChannelName(ResHandler.getContext());

			CCLabel fishingLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_INGAME_MENU_END_FISHING),panelWidth,Paint.Align.CENTER,Globals.fontTypeHeader,24,true,btnColorOutline);
			fishingLabel.setColor(ccc3(255,255,255));
			CCMenuItemLabel fishingItem;
			if(Main.publishChannelIsCmccGroup() && !fromTutorialLevel){
				fishingItem = CCMenuItemLabel.itemWithLabel(fishingLabel,this, "overFishPause");
			} else {
				fishingItem = CCMenuItemLabel.itemWithLabel(fishingLabel,this, "startSellScene");
			}
			if (Globals.tutorialLevel) { fishingItem.setIsEnabled(false); }

			// With the publish-channel check true the menu has six items, including Options and
			// Help; otherwise it has only the four main ones.
			if(Main.publishChannelIsCmccGroup()){
				pauseMenu = CCMenu.menuWithItems(new CCMenuItem[] {startItem,questItem,optionsItem,helpItem,dayItem,fishingItem});
			}else{
				pauseMenu = CCMenu.menuWithItems(new CCMenuItem[] {startItem,questItem,dayItem,fishingItem});
			}

			pauseMenu.alignItemsVertically();
			pauseMenu.setPosition(Globals.getScreenW2(), Globals.getScreenH2());

			this.addChild(pauseMenu, 1000);
			if (Config.KEY_CONTROL)
			{
				// With key control, a cursor is placed on the pause menu above it (z 1001).
				this.cursor = new Cursor();
				cursor = Cursor.spriteWithSpriteFrameName("cursor.png");

				cursor.setOffset(- startItem.contentSize().width/6,0);
				cursor.setMenu(this.pauseMenu);
				this.addChild(cursor,1001);
			}

			CGSize winSize = CCDirector.sharedDirector().winSize();

			// Slides the items in from alternating sides with an elastic ease. Example: a window
			// 800 wide gives an offset of 250. An item whose aligned x is 0 starts at -250 or +250
			// and moves back by 250 to 0 over 2 s.
			int i=0;
			int offset;
			CGPoint dstPoint = new CGPoint();
			for (CCNode child : pauseMenu.children())
			{
				dstPoint.set(child.position);
				offset = (int) (winSize.width / 4 + 50);
				if (i%2==0) offset=-offset;
				child.setPosition(dstPoint.x+offset, dstPoint.y);
				child.runAction(CCEaseElasticOut.actionWithAction(CCEaseElasticOut.class,CCMoveBy.actionWithDuration(CCMoveBy.class, 2, CGPointExtension.ccp(dstPoint.x - offset, 0)),0.35f));
				i++;

				if (Config.KEY_CONTROL)
				{
					// The cursor is placed at where its selected entry will end up after the
					// slide, not at its starting point.
					if (child==pauseMenu.children().get(cursor.curMenuEntryID))
					{
						cursor.setPosition(ccpAdd(ccp(dstPoint.x - offset, 0),ccpAdd(ccpAdd(this.pauseMenu.position,child.position),ccp(child.contentSize().width/4 + cursor.offsetX, cursor.offsetY))));
					}
				}
			}			

		}
		else
			if (tutState==5)
			{
				startTutorialEnd();
				this.tutorialArrow.stopAllActions();
			}
	}

	/**
	 * Pauses audio and actors but, unlike pauseIngame, builds no menu and leaves the pause flag
	 * untouched; resumeGameUpdate undoes exactly this.
	 */
	public void pauseGameUpdate()
	{
		Globals.audiobundle.pause();
		pauseAllActors();
	}

	public void resumeGameUpdate()
	{
		Globals.audiobundle.resume();
		resumeAllActors();
	}

	/**
	 * CCCallFunc target at the end of the pause dim fade. It repeats pauseAllActors, so actors
	 * spawned during the fade are paused too, and hides the HUD.
	 */
	public void pauseAll()
	{
		for (CCNode child : Globals.gameScene.panningLayer.children())
		{
			if (child instanceof Actor || child instanceof Plant || child instanceof Wave || child instanceof Explosion)
			{
				child.pauseSchedulerAndActions();
				for (CCNode childChild : child.children())
				{
					childChild.pauseSchedulerAndActions();
				}
			}
		}
		hudLayer.setVisible(false);
	}

	/**
	 * Closes the pause menu, quest log or cancelled confirm dialog. Audio, actors and the HUD come
	 * back, and all quest-log children are removed so makeQuestlog rebuilds them next time.
	 */
	public void resumeIngame()
	{


		Globals.audiobundle.resume();
		resumeAllActors();

		if (Config.KEY_CONTROL && cursor!=null) this.cursor.removeFromParentAndCleanup(true);

		// If the quest log was shown on entry, the pending app-start hints are shown on the first
		// resume.
		if (!Globals.tutorialLevel && tutState!=5 && Globals.appStartTutorial)
		{
			showAppStartTutorial();
		}
		// During the tutorial before step 4 the HUD stays hidden and the clock stays paused.
		if (!Globals.tutorialLevel || this.tutState>=4)
		{
			hudLayer.resumeClock();
			hudLayer.setVisible(true);
			//resume states
			Globals.gameScene.panningLayer.resumeSchedulerAndActions();
			Globals.gameScene.hudLayer.menu.setIsTouchEnabled(true);
		}
		removeChild(cl, true);
		removeChild(pauseMenu, true);
		Globals.isIngamePause = false;
		this.questlog.setOpacity(0);
		this.questlog.setVisible(false);
		this.questlog.stopAllActions();
		this.questlog.removeAllChildrenWithCleanup(true);
		this.textBox.removeFromParentAndCleanup(true);
		if (textboxMenu!=null)  textboxMenu.removeAllChildrenWithCleanup(true);
	}

	/**
	 * Dims the game and shows the shared text box. Setting isBoxShown freezes update until
	 * hideBox.
	 */
	public void showBox(String header, String body)
	{
		pauseAllActors();

		hudLayer.cardhand.setVisible(false);
		clBox= CCLayerColor.layerWithColor(CCLayerColor.class,Globals.boxBgColor);
		clBox.runAction(CCSequence.actions(
				CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 150),null));
		this.addChild(clBox, 49);
		isBoxShown = true;
		box.setHeader(header,Paint.Align.CENTER);
		box.setBody(body,Paint.Align.CENTER);
		box.setVisible(true);
		box.setOpacity(0);
		box.setScale(0.6f);

		CCCallFunc fadeInFinished = CCCallFunc.actionWithTarget(CCCallFunc.class, this,"showBoxFinished");
		box.runAction(CCSequence.actions(
				CCFadeIn.actionWithDuration(CCFadeIn.class,0.5f),
				fadeInFinished,
				null));
	}
	/**
	 * Adds a screen-wide invisible button that calls selector on object, and with key control lets
	 * the confirm key do the same. The callback must end in hideBox, or update stays frozen; each
	 * callback this class passes here reaches hideBox directly or through a start method.
	 */
	public void showBox(String header, String body,Object object,String selector)
	{
		showBox(header,body);

		CCSprite ok = (CCSprite) CCSprite.node(CCSprite.class);

		ok.setTextureRect(CGGeometry.CGRectMake(0,0,Globals.getScreenW(),Globals.getScreenH()));
		ok.setOpacity(0);

		CCMenuItemImage iOk = itemFromNormalSprite(ok,ok, object,selector);
		iOk.setAnchorPoint(1.0f,0.0f);	
		iOk.setPosition(Globals.getScreenW(),0);

		if (Config.KEY_CONTROL)
		{
			this.nextKeyObject = object;
			this.nextKeySelector = selector;
		}

		boxMenu = CCMenu.menuWithItems(new CCMenuItem[] {iOk,null});
		boxMenu.setVisible(true);
		boxMenu.setAnchorPoint(0,0);
		boxMenu.setPosition(0,0);
		this.addChild(boxMenu,51);
	}
	/**
	 * Resumes actors and clears isBoxShown. The card hand comes back only outside the tutorial or
	 * from step 4 on.
	 */
	public void hideBox()
	{
		resumeAllActors();

		boxMenu.setVisible(false);
		hideBoxFinished();
		isBoxShown = false;
		// The dim layer fades out only if it is visible.
		if (clBox!=null && clBox.visible())
			clBox.runAction(CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 0));

		if (!Globals.tutorialLevel || Globals.gameScene.tutState >= 4)
		{
			Globals.gameScene.hudLayer.cardhand.setVisible(true);
			Globals.gameScene.hudLayer.cardhand.setIsEnabled(true);
		}
	}
	public void showBoxFinished()
	{

	}
	/**
	 * The text box hides at once instead of fading out.
	 */
	public void hideBoxFinished()
	{
		box.setVisible(false);
		clBox.removeAllChildrenWithCleanup(true);
	}

	/**
	 * These helpers forward to popups that exist only after onEnter.
	 */
	public void showKillingSpree(String text, float duration)
	{
		this.popupKillingSpree.showString(text, duration);
	}

	public void showTimeKillingSpree(String text, float duration)
	{
		this.popupTimeKillingSpree.showString(text, duration);
	}

	public void showKillingSpree(String text,String text2, float duration)
	{
		this.popupKillingSpree.showString(text,text2, duration);
	}

	public void showPopup(String text, float duration)
	{
		this.popupQuest.showString(text, duration);
	}

	public void showPopup(String text, String text2, float duration)
	{
		this.popupQuest.showString(text,text2, duration);
	}


	public void showEnd(String text, float duration)
	{		
		this.popupEndLevel.showString(text, duration);
	}

	public void showTutorial(String text, float duration)
	{		
		popupTutorial.showString(text, duration);
	}


	/**
	 * Static callback found by name from step(). Sensor shapes and shapes with no Actor are
	 * skipped. cocos2d rotation is clockwise in degrees and the body angle is counter-clockwise in
	 * radians, hence the negation: an angle of pi/2 gives -90.
	 */
	static public void eachShape(int shapePtr, Object unused) 
	{
		cpShape shape = new cpShape(shapePtr);

		if (!shape.sensor()){
			Actor actor = (Actor)shape.data();
			if (actor!=null) {
				cpBody body = shape.body();

				body.p(bodyP);

				actor.setPosition(bodyP);

				float rot = (float) Math.toDegrees(-body.a());

				actor.setNodeRotation(rot);
				actor.move();
			}	
		}
	}

	/**
	 * The shapes arrive in registration order (fish, then weapon), which the casts rely on. The
	 * weapon's result decides whether the physics contact happens.
	 */
	static public int collisionFishWeaponBegin(cpArbiter arb, cpSpace space, Object data) {

		cpShape aFish = new cpShape();
		cpShape aWeapon = new cpShape();
		cpArbiter.cpArbiterGetShapes(arb, aFish, aWeapon);

		Fish f = (Fish) aFish.data();
		Weapon w = (Weapon)aWeapon.data();

		return w.collissionWith(f);
	}
	static public int collisionBirdWeaponBegin(cpArbiter arb, cpSpace space, Object data) 
	{
		cpShape aBird = new cpShape();
		cpShape aWeapon = new cpShape();
		cpArbiter.cpArbiterGetShapes(arb, aBird, aWeapon);

		Bird b = (Bird) aBird.data();
		Weapon w = (Weapon)aWeapon.data();

		return w.collissionWith(b);

	}


	static public int collisionBirdWeaponSeeBegin(cpArbiter arb, cpSpace space, Object data) 
	{
		cpShape aBird = new cpShape();
		cpShape aWeapon = new cpShape();
		cpArbiter.cpArbiterGetShapes(arb, aBird, aWeapon);

		Bird b = (Bird) aBird.data();
		Weapon w = (Weapon)aWeapon.data();

		// Sensing-radius contacts count only once the weapon has been dropped; before that, 0
		// makes the space ignore them.
		return w.dropped?w.radiusCollissionWith(b):0;

	}


	static public int collisionFishWeaponSeeBegin(cpArbiter arb, cpSpace space, Object data) 
	{
		cpShape aFish = new cpShape();
		cpShape aWeapon = new cpShape();
		cpArbiter.cpArbiterGetShapes(arb, aFish, aWeapon);

		Fish f = (Fish) aFish.data();
		Weapon w = (Weapon)aWeapon.data();
		return w.dropped?w.radiusCollissionWith(f):0;

	}

	/**
	 * The boat side always resolves to the first boat, not to the shape's own data.
	 */
	static public int collisionDeadfishBoatSeeBegin(cpArbiter arb, cpSpace space, Object data) 
	{
		cpShape aFish = new cpShape();
		cpShape aBoat = new cpShape();
		cpArbiter.cpArbiterGetShapes(arb, aFish, aBoat);

		Fish f = (Fish) aFish.data();
		Boat b = Globals.boats.get(0);

		b.colissionWith(f);

		return 0;
	}

	static public int collisionTreasureBrokenBoatBegin(cpArbiter arb, cpSpace space, Object data) 
	{
		cpShape aCollectable = new cpShape();
		cpShape aBoat = new cpShape();
		cpArbiter.cpArbiterGetShapes(arb, aCollectable, aBoat);

		Collectable t = (Collectable) aCollectable.data();
		Boat b = Globals.boats.get(0);

		b.colissionWith(t);

		return 0;
	}

	static public int collisionTreasureWeaponBegin(cpArbiter arb, cpSpace space, Object data) 
	{
		cpShape aTreasure = new cpShape();
		cpShape aWeapon = new cpShape();
		cpArbiter.cpArbiterGetShapes(arb, aTreasure, aWeapon);

		Treasure t = (Treasure) aTreasure.data();
		Weapon w = (Weapon)aWeapon.data();

		return w.collissionWith(t);

	}

	/**
	 * These pairs get no game reaction and no physical contact.
	 */
	static public int collisionDeadfishWeaponBegin(cpArbiter arb, cpSpace space, Object data) 
	{
		return 0;
	}
	static public int collisionWeaponBoatSeeBegin(cpArbiter arb, cpSpace space, Object data) 
	{
		return 0;
	}
	static public int collisionFishBoatSeeBegin(cpArbiter arb, cpSpace space, Object data) 
	{
		return 0;
	}
	static public int collisionBirdBoatSeeBegin(cpArbiter arb, cpSpace space, Object data) 
	{
		return 0;
	}

	static public int collisionDoNothing(cpArbiter arb, cpSpace space, Object data) 
	{
		return 0;
	}

	/* button methods */
	public void startSellSceneAndEndDay()
	{
		// Marks a new day before switching, so the sell scene starts it.
		Globals.newDayBeginn = true;
		startSellScene();
		Globals.audiobundle.resume();
	}

	/**
	 * Leaves the level for the sell scene. The director is resumed if paused, so the new scene
	 * does not start frozen. The map frames are dropped and the sell atlas is loaded before the
	 * switch.
	 */
	public void startSellScene()
	{
		Globals.audiobundle.resume();
		hudLayer.resumeClock();
		Globals.curAchievments.clear();

		hideAdmobAd();

		CCDirector sharedDirector = CCDirector.sharedDirector();
		if(sharedDirector.isPaused()){
			sharedDirector.resume();
			Globals.gameScene.hudLayer.menu.setIsTouchEnabled(true);
		}

		/* unload the map sprite frames */
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrameByName("map_coast.png");
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrameByName("map_horror.png");
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrameByName("map_mountain.png");
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrameByName("map_ocean.png");
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrameByName("map_river.png");
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrameByName("map_toxic.png");

		/* load the sell scene sprite frames */
		String mapTexture = "images/map/sell.png";
		// The atlas description shares the image name: images/map/sell.png becomes
		// images/map/sell.plist.
		mapTexture = mapTexture.replace(".png", ".plist");

		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(mapTexture,CCTextureCache.sharedTextureCache().addImage("images/map/sell.png"));  

		CCDirector.sharedDirector().replaceScene(SellScene.scene());
	}

	/**
	 * Stops this scene's update and removes all touch delegates before the menu scene replaces it,
	 * so no input or update reaches the old level.
	 */
	public void startMainMenu()
	{
		hideAdmobAd();

		CCDirector sharedDirector = CCDirector.sharedDirector();
		if(sharedDirector.isPaused()){
			sharedDirector.resume();
			Globals.gameScene.hudLayer.menu.setIsTouchEnabled(true);
		}
		this.unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
		ImagesLoader.loadMenuImages();
		CCDirector.sharedDirector().replaceScene( MenuScene.scene());
	}

	/**
	 * Back key or system pause. It toggles the pause menu when the level is running and the
	 * tutorial is not active; it has no effect after the level ends.
	 */
	public void onBackKey() {
		if (!Globals.endLevel)
		{
			if (this.tutState==6 || Globals.tutorialLevel)
			{
				// no pause menu during the tutorial
			}
			else
				if (!Globals.isIngamePause)
				{
					pauseIngame();
					Globals.audiobundle.pause();
				}
				else
				{ 
					if (!Globals.endLevel)
					{
						resumeIngame();
						Globals.audiobundle.resume();
					}
				}
			// Any pending key callback is dropped so it cannot fire after the pause state changes.
			this.nextKeySelector = "";
		}
	}

	/**
	 * Creates the popups, registers for window focus, and decides what greets the player: the
	 * tutorial's first box, the quest log when missions are open here, or the app-start hints.
	 */
	@Override
	public void onEnter()
	{
		super.onEnter();

		// Keyed by class name; onExit removes the listener with the same key.
		Main.instance.getWindowFocusManage().addListener(getClass().getName(),this);

		popupKillingSpree = Popup.spawn();
		popupKillingSpree.setPosition(Globals.getScreenW2(),Globals.getScreenH2()/2);
		popupKillingSpree.setOpacity(95);
		this.addChild(popupKillingSpree,27);

		popupTimeKillingSpree = Popup.spawn();
		popupTimeKillingSpree.setPosition(Globals.getScreenW2(),Globals.getScreenH2()/4);
		popupTimeKillingSpree.setOpacity(95);
		this.addChild(popupTimeKillingSpree,27);

		popupQuest  = QuestPopup.spawn(true);
		popupQuest.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*1.5f);
		this.addChild(popupQuest,28);

		popupEndLevel  = QuestPopup.spawn(false);
		popupEndLevel.setPosition(Globals.getScreenW2(),Globals.getScreenH2());
		this.addChild(popupEndLevel,28);

		popupTutorial = Popup.spawn();
		popupTutorial.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*1.5f);
		addChild(popupTutorial, 29);

		quickTutorial1 = Popup.spawn();
		quickTutorial1.setPosition(Globals.getScreenW2()*0.6f,Globals.getScreenH2());
		addChild(quickTutorial1, 29);
		quickTutorial2 = Popup.spawn();
		quickTutorial2.setPosition(Globals.getScreenW()*0.7f,Globals.getScreenH2()*1.5f);
		addChild(quickTutorial2, 29);
		quickTutorial3 = Popup.spawn();
		quickTutorial4 = Popup.spawn();
		// Without an accelerometer, quickTutorial3 and quickTutorial4 sit bottom left and bottom
		// right. With one, only quickTutorial3 is placed here.
		if (!Globals.hasAccelerometer)
		{
			quickTutorial3.setPosition(Globals.getScreenW2()/2,Globals.getScreenH2()*0.5f);
			quickTutorial4.setPosition(Globals.getScreenW()*3f/4f,Globals.getScreenH2()*0.5f);
		}
		else
		{
			quickTutorial3.setPosition(Globals.getScreenW2()*1.1f,Globals.getScreenH2()*0.5f);
		}

		addChild(quickTutorial3, 29);
		addChild(quickTutorial4, 29);

		// The globe achievement gets progress on every level entry.
		if (Globals.achConfig.update(Achievements.ACH_GLOBE, 1)) showAchievement(Achievements.ACH_GLOBE);

		/* start tutorial after screen is on */ 
		if (Globals.tutorialLevel &&  tutState == -1)
		{
			if (!Config.KEY_CONTROL)
			{
				showBox(ResHandler.getString(R.string.T_HELP_FIRST_START_INIT_01),"",this,"startTutorial");
			}
			else
				showBox(ResHandler.getString(R.string.T_HELP_FIRST_START_INIT_01),"",this,"startTutorialKeys");


			/* hide all fishes */
			for (CCNode child : Globals.gameScene.panningLayer.children())
			{
				// Each fish's child nodes are hidden too; startTutorial shows them again, except
				// the HP bars.
				if (child instanceof Fish)
				{
					child.setVisible(false);

					for (CCNode childChild : child.children())
					{
						childChild.setVisible(false);
					}

				}
			}
		}
		else
		{
			// When the quest log opens here, the app-start hints wait until resumeIngame.
			if (!Globals.tutorialLevel && Globals.hasUnfinishedLevelMissions(Globals.curLevel.type))
				makeQuestlog();
			else
			{
				if (!Globals.tutorialLevel && Globals.appStartTutorial)
				{
					showAppStartTutorial();
				}
			}
		}

	}

	/**
	 * Slower bolt: the white layer fades in over 0.75 s and then bolt plays the strike.
	 */
	public void startBoltWithRedneck()
	{
		colorLayerBolt = new CCLayerColor();
		colorLayerBolt.initWithColor(new ccColor4B(255,255,255,0),Globals.mapWidth,Globals.getScreenH());  
		colorLayerBolt.setOpacity(255);         
		colorLayerBolt.setAnchorPoint(0,0f);
		colorLayerBolt.setPosition(0,0);

		Globals.gameScene.addChild(colorLayerBolt,99);
		colorLayerBolt.runAction(
				CCSequence.actions(
						CCFadeIn.actionWithDuration(CCFadeIn.class, 0.75f),
						CCCallFunc.actionWithTarget(CCCallFunc.class, this, "bolt")
						));
	}

	/**
	 * Storm bolt: three quick white flashes lasting 0.8 s in total, then hideBolt removes the
	 * layer.
	 */
	public void startBolt()
	{


		colorLayerBolt = new CCLayerColor();
		colorLayerBolt.initWithColor(new ccColor4B(255,255,255,0),Globals.mapWidth,Globals.getScreenH());  
		colorLayerBolt.setOpacity(255);         
		colorLayerBolt.setAnchorPoint(0,0f);
		colorLayerBolt.setPosition(0,0);

		Globals.gameScene.addChild(colorLayerBolt,99);
		colorLayerBolt.runAction(CCSequence.actions(
				CCFadeIn.actionWithDuration(CCFadeIn.class, 0.1f),
				CCFadeOut.actionWithDuration(CCFadeOut.class, 0.1f),
				CCFadeIn.actionWithDuration(CCFadeIn.class, 0.1f),
				CCFadeOut.actionWithDuration(CCFadeOut.class, 0.1f),
				CCFadeIn.actionWithDuration(CCFadeIn.class, 0.1f),
				CCFadeOut.actionWithDuration(CCFadeOut.class, 0.3f),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideBolt")
				));

		Globals.audiobundle.playSound(R.raw.fx_thunderstrike);

	}

	/**
	 * After 0.75 s the shock hits, and 2.5 s later hideBolt removes the layer.
	 */
	public void bolt()
	{
		colorLayerBolt.runAction(CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, 0.75f),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "shock"),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2.5f),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideBolt")
				));

		Globals.audiobundle.playSound(R.raw.fx_thunderstrike);
	}

	/**
	 * Hides the flash, stops red's actions, shows his flashed frame and puts an explosion at the
	 * centre of the screen.
	 */
	public void shock()
	{
		colorLayerBolt.setVisible(false);
		Globals.boats.get(0).red.stopAllActions();
		Globals.boats.get(0).red.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("red_flashed_00.png"));

		Globals.audiobundle.playSound(R.raw.fx_electricity);

		Explosion.spawnAt(CGPointExtension.ccp(Globals.getScreenW2(),Globals.getScreenH2()));
	}

	public void hideBolt()
	{
		colorLayerBolt.removeFromParentAndCleanup(true);
		colorLayerBolt=null;
	}

	/**
	 * Besides removing the flash, makes red's current weapon explode in his hand and uses one up.
	 */
	public void hideBoltWithRedneck()
	{
		Globals.boats.get(0).red.curWeapon.explodeInHand();
		Globals.boats.get(0).red.curWeapon.decreaseQuantity();

		Globals.boats.get(0).red.selectIdleAnimation();

		colorLayerBolt.removeFromParentAndCleanup(true);
		colorLayerBolt=null;
	}

	/**
	 * Queues the first-run hints on delays. Globals.appStartTutorial is cleared at once so they
	 * are shown only once. The last queued hint names disableAppStartTutorial as its callback,
	 * which clears appStartTutorialActive.
	 */
	public void showAppStartTutorial()
	{
		Globals.appStartTutorial = false;
		this.appStartTutorialActive = true;
		if (Config.KEY_CONTROL)
		{
			quickTutorial2.setPosition(Globals.getScreenW()*0.7f,Globals.getScreenH2()*1.5f);
			quickTutorial2.showString(0.0f, ResHandler.getString(R.string.T_HELP_FIRST_START_SHOOT_03_P), 2.0f, "", "psx_l.png", "psx_r.png");
			quickTutorial1.setPosition(Globals.getScreenW2()*0.6f,Globals.getScreenH2());
			quickTutorial1.showString(2.0f, ResHandler.getString(R.string.T_HELP_FIRST_START_THROW_04_P), 3, "", "psx_analog_r.png", "");
			quickTutorial6.setPosition(Globals.getScreenW2()*1.4f,Globals.getScreenH2());
			quickTutorial6.showString(5.5f, ResHandler.getString(R.string.T_FIRST_THROW_ALTERNATE_P), 3.0f, "", "psx_square.png", "psx_x.png");
		}
		else
		{
			quickTutorial2.showString(ResHandler.getString(R.string.T_HELP_FIRST_START_SHOOT_03), 2.0f);
			quickTutorial1.showString(1.5f, ResHandler.getString(R.string.T_HELP_FIRST_START_THROW_04), 2);
			quickTutorial5.showString(3.5f,ResHandler.getString(R.string.T_FIRST_OR),0.5f);
			quickTutorial6.showString(4.0f,ResHandler.getString(R.string.T_FIRST_THROW_ALTERNATE),2.0f);
		}
		if (!Globals.hasAccelerometer)
		{
			if (Config.KEY_CONTROL)
			{
				quickTutorial3.setPosition(Globals.getScreenW2()/2, Globals.getScreenH()*0.5f);
				quickTutorial3.showString(7.0f, ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_02_P), 4.0f,"disableAppStartTutorial", "psx_analog_l.png", "psx_dpad.png");
			}
			else
			{
				quickTutorial3.showString(5.5f, ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_02), 4);
				quickTutorial4.showString(5.5f, ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_02), 4,"disableAppStartTutorial");
			}
		}
		else
		{
			if (Config.KEY_CONTROL)
			{
				quickTutorial3.setPosition(Globals.getScreenW2(), Globals.getScreenH()*0.7f);
				quickTutorial3.showString(8.5f, ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_02_P), 4.0f,"", "psx_analog_l.png", "psx_dpad.png");
				quickTutorial5.setPosition(Globals.getScreenW2(), Globals.getScreenH2());
				quickTutorial5.showString(11.0f,ResHandler.getString(R.string.T_FIRST_OR),0.5f);
				quickTutorial4.setPosition(Globals.getScreenW2(), Globals.getScreenH2()*0.5f);
				quickTutorial4.showString(11.5f, ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_TILT_02), 4,"disableAppStartTutorial");
			}
			else
				quickTutorial3.showString(5.5f, ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_TILT_02), 4,"disableAppStartTutorial");
		}
	}

	public void disableAppStartTutorial()
	{
		Globals.appStartTutorial = false;
		this.appStartTutorialActive = false;
	}

	/**
	 * Box callback that swaps the first tutorial box for the keys box, whose callback then starts
	 * the tutorial.
	 */
	public void startTutorialKeys()
	{
		this.hideBox();
		showBox(ResHandler.getString(R.string.T_TUTORIAL_START_P),"",this,"startTutorial");
	}

	// entry point of the tutorial level
	public void startTutorial()
	{

		// Shows the fish hidden in onEnter; HP bars stay hidden.
		for (CCNode child : Globals.gameScene.panningLayer.children())
		{
			if (child instanceof Fish)
			{
				child.setVisible(true);

				for (CCNode childChild : child.children())
				{
					if (!(childChild instanceof HpBar)) childChild.setVisible(true);
				}

			}
		}

		popupTutorial.setPosition(Globals.getScreenW2(),Globals.getScreenH2());
		quickTutorial5.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*0.75f);
		quickTutorial6.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*0.5f);

		if (!Globals.hasAccelerometer)
		{
			if (!Config.KEY_CONTROL)
			{
				this.showTutorial(ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_02),4);
			}
			else
			{
				this.popupTutorial.showString(0.0f, ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_02_P), 4, "", "psx_analog_l.png", "psx_dpad.png"); 				
			}
		}
		else
		{
			if (!Config.KEY_CONTROL)
			{
				quickTutorial5.showString(ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_02),3);
				quickTutorial6.showString(1.5f,ResHandler.getString(R.string.T_FIRST_OR),1.0f);
				popupTutorial.showString(2.0f, ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_TILT_02), 3);
			}
			else
			{
				quickTutorial5.showString(0.0f, ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_02_P), 4.0f, "", "psx_analog_l.png", "psx_dpad.png");
				quickTutorial6.showString(4.0f,ResHandler.getString(R.string.T_FIRST_OR),0.5f);
				popupTutorial.showString(4.5f, ResHandler.getString(R.string.T_HELP_FIRST_START_MOVE_TILT_02), 4);
			}
		}

		// Two arrows mark the move controls; startTutorialMove animates them and later steps reuse
		// tutorialArrow.
		tutorialArrow = CCSprite.spriteWithSpriteFrameName("tut_arrow.png");
		tutorialArrow.setAnchorPoint(0.5f,0.0f);
		tutorialArrow.setPosition(Globals.getScreenW()*0.2f,Globals.getScreenH2());

		tutorialArrow2 = CCSprite.spriteWithSpriteFrameName("tut_arrow.png");
		tutorialArrow2.setAnchorPoint(0.5f,0.0f);
		tutorialArrow2.setPosition(Globals.getScreenW()*0.8f,Globals.getScreenH2()-60);
		tutorialArrow2.setFlipX(true);

		this.addChild(tutorialArrow,30);
		this.addChild(tutorialArrow2,30);

		startTutorialMove();
	}

	/**
	 * Picks the music loop from the level type (5 horror, 3 ocean, any other the default) and
	 * schedules the audio bundle's fadeOutAndIn every 0.1 s to switch to it.
	 */
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();

		this.showAdmobAd();

		if (Globals.curLevel.type==5)
		{
			Globals.nextLoop = "ingame_loop_horror";
		}
		else
			if (Globals.curLevel.type==3)
			{
				Globals.nextLoop = "ingame_loop_ocean";
			}
			else
			{
				Globals.nextLoop = "ingame_loop";
			}

		Globals.audiobundle.fadeIn = false;
		CCScheduler.sharedScheduler().scheduleSelector("fadeOutAndIn", Globals.audiobundle, 0.1f, false);
	}


	/**
	 * Detaches every actor of the global lists from panningLayer, then empties the lists. The
	 * lists are cleared only after the loops, since clearing while iterating would break them.
	 * Finally the layers are unscheduled and removed.
	 */
	@Override
	public void cleanup()
	{
		for (Boat boat : Globals.boats)
		{
			panningLayer.removeChild(boat, true);
		}
		for (Bird bird : Globals.birds)
		{
			panningLayer.removeChild(bird, true);
		}
		for (Weapon weapon : Globals.weapons)
		{
			panningLayer.removeChild(weapon, true);
		}
		for (Fish fish : Globals.fishes)
		{
			panningLayer.removeChild(fish, true);
		}
		for (Treasure treasure : Globals.treasures)
		{
			panningLayer.removeChild(treasure, true);
		}
		for (Collectable collectable : Globals.collectables)
		{
			panningLayer.removeChild(collectable, true);
		}
		for (Actor actor : Globals.actors)
		{
			panningLayer.removeChild(actor, true);
		}

		Globals.birds.clear();
		Globals.boats.clear();
		Globals.weapons.clear();
		Globals.fishes.clear();
		Globals.treasures.clear();
		Globals.collectables.clear();
		Globals.actors.clear();

		removeChild(menu, true);

		removeChild(popupKillingSpree, true);
		removeChild(popupTimeKillingSpree, true);
		removeChild(popupQuest, true);
		panningLayer.unscheduleAllSelectors();
		removeChild(panningLayer, true);
		panningLayer = null;
		hudLayer.unscheduleAllSelectors();
		removeChild(hudLayer, true);
		hudLayer = null;
		super.cleanup();

	}

	/**
	 * Move step (state 0); both flags must be solved. Without an accelerometer the arrows bob 25
	 * units; with one they sweep 60 units while tilting between 330 and 30 degrees, suggesting
	 * tilt.
	 */
	public void startTutorialMove()
	{
		tutState = 0;
		tutSolved1 = false;
		tutSolved2 = false;

		this.hideBox();
		if (!Globals.hasAccelerometer)
		{
			tutorialArrow.runAction(
					CCRepeatForever.actionWithAction(CCRepeatForever.class, 
							CCSequence.actions(
									CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(0,25)),
									CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(0,-25)),
									null			
									)
							)
					);
			tutorialArrow2.runAction(CCRepeatForever.actionWithAction(
					CCRepeatForever.class, 
					CCSequence.actions(
							CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(0,25)),
							CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(0,-25)),
							null			
							)
					)
					);
		}
		else
		{
			tutorialArrow.runAction(CCRepeatForever.actionWithAction(
					CCRepeatForever.class, 
					CCSequence.actions(
							CCSpawn.actions(
									CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(10,-60)),
									CCRotateTo.actionWithDuration(CCRotateTo.class, 0.25f, 330)
									),
							CCSpawn.actions(
									CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(-10,60)),
									CCRotateTo.actionWithDuration(CCRotateTo.class, 0.25f, 30)
									),
									null			
							)
					)
					);
			tutorialArrow2.runAction(CCRepeatForever.actionWithAction(
					CCRepeatForever.class, 
					CCSequence.actions(
							CCSpawn.actions(
									CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(10,60)),
									CCRotateTo.actionWithDuration(CCRotateTo.class, 0.25f, 330)
									),
							CCSpawn.actions(
									CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(-10,-60)),
									CCRotateTo.actionWithDuration(CCRotateTo.class, 0.25f, 30)
									),
									null			
							)
					)
					);
		}
	}

	/**
	 * Bird step (state 1). tutSolved2 starts true, so only tutSolved1 is awaited. Ten birds of the
	 * first bird config are spawned.
	 */
	public void startTutorialBird()
	{
		Globals.boats.get(0).red.lastWeapon = Globals.boats.get(0).red.curWeapon;

		tutorialArrow.setVisible(false);
		tutorialArrow2.setVisible(false);
		tutState = 1;
		tutSolved1 = false;
		tutSolved2 = true;
		tutCounter = 0;
		tutorialArrow.stopAllActions();
		tutorialArrow.setRotation(0);
		for (int i=0; i < 10; i++)
		{
			Bird.spawn(BirdConfig.sharedInstance().getAllBirds().get(0));
		}
		this.hideBox();
	}
	/**
	 * Throw step (state 2). The weapon at config index 1 is given with 99 and equipped, the card
	 * hand is refreshed and an arrow bobs over the upper middle of the screen.
	 */
	public void startTutorialThrow()
	{
		tutCounter = 0;

		tutState = 2;
		tutSolved1 = false;
		tutSolved2 = true;	

		Weapon dynamite = WeaponConfig.sharedInstance().getAllWeapons().get(1);
		Globals.curWeapons.put(dynamite, 99);


		Globals.boats.get(0).red.curWeapon = dynamite;
		Globals.boats.get(0).red.lastWeapon = dynamite;
		Globals.boats.get(0).red.selectIdleAnimation();
		Globals.gameScene.hudLayer.updateCardhand(dynamite.type);

		Globals.gameScene.hudLayer.showWeapons();
		Globals.gameScene.hudLayer.showWeapons();
		Globals.gameScene.hudLayer.curShowed = false;
		Globals.gameScene.hudLayer.updateCardhand();

		this.hideBox();

		tutorialArrow.setVisible(true);
		tutorialArrow2.setVisible(false);
		tutorialArrow.setPosition(Globals.getScreenW2(),Globals.getScreenH()*0.7f);
		tutorialArrow.runAction(CCRepeatForever.actionWithAction(
				CCRepeatForever.class, 
				CCSequence.actions(
						CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(0,25)),
						CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(0,-25)),
						null			
						)
				)
				);
	}
	/**
	 * Collect step (state 3); only tutSolved1 is awaited.
	 */
	public void startTutorialCollect()
	{
		tutorialArrow.setVisible(false);
		tutorialArrow.stopAllActions();

		tutCounter = 0;
		tutState = 3;
		tutSolved1 = false;
		tutSolved2 = true;

	}
	/**
	 * Select step. Four weapons are stocked (indices 1, 2, 0 and 8 with 25, 10, 50 and 50), the
	 * card hand is enabled while the clock stays hidden, and an arrow points at the card hand.
	 * tutState becomes 4 only after the stock is set.
	 */
	public void startTutorialSelect()
	{
		tutSolved1 = false;
		tutSolved2 = true;
		Globals.curWeapons.clear();
		Globals.curWeapons.put(WeaponConfig.sharedInstance().getAllWeapons().get(1), 25);
		Globals.curWeapons.put(WeaponConfig.sharedInstance().getAllWeapons().get(2), 10);
		Globals.curWeapons.put(WeaponConfig.sharedInstance().getAllWeapons().get(0), 50);
		Globals.curWeapons.put(WeaponConfig.sharedInstance().getAllWeapons().get(8), 50);

		Globals.gameScene.hudLayer.showWeapons();
		Globals.gameScene.hudLayer.showWeapons();
		Globals.gameScene.hudLayer.curShowed = false;
		Globals.gameScene.hudLayer.updateCardhand();


		tutState = 4;

		Globals.gameScene.hudLayer.setVisible(true);
		Globals.gameScene.hudLayer.cardhand.setVisible(true);
		Globals.gameScene.hudLayer.cardhand.setIsEnabled(true);
		Globals.gameScene.hudLayer.clock.setVisible(false);
		Globals.gameScene.hudLayer.clock.setIsEnabled(false);
		tutorialArrow.setVisible(true);
		tutorialArrow.setPosition(
				Globals.gameScene.hudLayer.cardhand.position.x - (Globals.gameScene.hudLayer.cardhand.contentSize().width / 2),
				Globals.gameScene.hudLayer.cardhand.position.y+100*ResHandler.aspectScaleY);
		tutorialArrow.runAction(CCRepeatForever.actionWithAction(
				CCRepeatForever.class, 
				CCSequence.actions(
						CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(0,25)),
						CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(0,-25)),
						null			
						)
				)
				);
	}
	/**
	 * Clock step (state 5). Setting Globals.tutorialLevel to false here makes update run the
	 * normal clock and spawns, and lets pauseIngame build the full menu. The spawn starts the
	 * arrow bobbing now and calls startTutorialEnd after 5 s.
	 */
	public void startTutorialTime()
	{
		tutorialArrow.setVisible(false);
		tutorialArrow.stopAllActions();

		Globals.gameScene.hudLayer.clock.setIsEnabled(true);

		tutState = 5;
		tutSolved1 = false;
		tutSolved2 = true;

		this.hideBox();

		tutorialArrow.setVisible(true);
		tutorialArrow.setPosition(
				Globals.gameScene.hudLayer.clock.position.x + (Globals.gameScene.hudLayer.clock.contentSize().width/3),
				Globals.gameScene.hudLayer.clock.position.y+75*ResHandler.aspectScaleY);
		Globals.tutorialLevel = false;

		tutorialArrow.runAction(CCSpawn.actions(
				CCSequence.actions(
						CCDelayTime.actionWithDuration(CCDelayTime.class, 5),
						CCCallFunc.actionWithTarget(CCCallFunc.class, this,"startTutorialEnd")),
						CCCallFunc.actionWithTarget(CCCallFunc.class, this,"arrowAction")
				));

	}

	public void arrowAction()
	{

		tutorialArrow.runAction(CCRepeatForever.actionWithAction(
				CCRepeatForever.class, 
				CCSequence.actions(
						CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(0,25)),
						CCMoveBy.actionWithDuration(CCMoveBy.class,0.25f,CGPointExtension.ccp(0,-25))
						)
				)
				);
	}

	/**
	 * Final step (state 6). It opens the pause menu, with Resume and End Day disabled, and resets
	 * the day to hour 8.
	 */
	public void startTutorialEnd()
	{
		tutState = 6;
		tutorialArrow.setVisible(false);
		if (!Globals.isIngamePause) pauseIngame();
		Globals.curTime = 8;
		Globals.hourTimer = 0;
	}

	/* achievments */
	public void showAchievement(int id)
	{
		// Popups stack by arrival: each slides to a height of its own height times the number
		// already showing. Example: two showing and a height of 60 give y 120. Each one calls
		// hideAchievement 3 s after it starts.
		CCSprite achBg = (CCSprite) CCSprite.node(CCSprite.class);
		achBg = Achievements.createAchievmentPopup(achBg, id);

		this.addChild(achBg, 100);

		achBg.runAction(
				CCSequence.actions(
						CCMoveTo.actionWithDuration(CCMoveTo.class, 1.0f, ccp(Globals.getScreenW(),achBg.contentSize().height*Globals.curAchievments.size())),
						CCDelayTime.actionWithDuration(CCDelayTime.class, 2.0f),
						CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideAchievement")
						)
				);
		Globals.curAchievments.add(achBg);
	}

	/**
	 * Always takes the oldest popup, which matches arrival order because every popup waits the
	 * same 3 s. It slides off below the screen.
	 */
	public void hideAchievement()
	{
		CCSprite ach =  Globals.curAchievments.get(0);

		ach.runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 1.0f, ccp(Globals.getScreenW(),(-ach.contentSize().height*1.5f))));
		Globals.curAchievments.remove(ach);
	}

	/**
	 * Pauses only Actor, Plant, Wave and Explosion nodes on the panning layer and their direct
	 * children; other nodes keep running.
	 */
	public void pauseAllActors()
	{
		for (CCNode child : Globals.gameScene.panningLayer.children())
		{
			if (child instanceof Actor || child instanceof Plant || child instanceof Wave || child instanceof Explosion)
			{
				child.pauseSchedulerAndActions();
				for (CCNode childChild : child.children())
				{
					childChild.pauseSchedulerAndActions();
				}
			}
		}
	}

	public void resumeAllActors()
	{
		for (CCNode child : Globals.gameScene.panningLayer.children())
		{
			if (child instanceof Actor || child instanceof Plant || child instanceof Wave || child instanceof Explosion)
			{
				child.resumeSchedulerAndActions();
				for (CCNode childChild : child.children())
				{
					childChild.resumeSchedulerAndActions();
				}
			}
		}
	}

	/**
	 * Relies on the five river, lake and sea clips, and the four horror clips, having consecutive
	 * ids in R.raw after the _1 entry. Example: level type 1 picks ambience_lake_1 plus 0 to 4.
	 */
	public void playRandomLevelAmbience()
	{
		int soundID = 0;
		switch (Globals.curLevel.type)
		{
		case 0:
		case 2:
			soundID = R.raw.ambience_river_1 + Globals.rand.nextInt(5);
			break;
		case 1:
			soundID = R.raw.ambience_lake_1 + Globals.rand.nextInt(5);
			break;
		case 3:
		case 4:
			soundID = R.raw.ambience_sea_1 + Globals.rand.nextInt(5);
			break;
		case 5:
			soundID = R.raw.ambience_horror_1 + Globals.rand.nextInt(4);
			break;
		}
		Globals.audiobundle.playSound(soundID);
	}
	/**
	 * Undoes onEnter's focus registration, stops update and removes all touch delegates, so
	 * nothing reaches the scene after it leaves.
	 */
	@Override
	public void onExit()
	{
		Main.instance.getWindowFocusManage().removeListener(getClass().getName());
		this.unscheduleUpdate();
		CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
		Globals.isAdScene = false;
		super.onExit();
	}
	CCSprite textBox;
	CCMenu textboxMenu;
	CCMenu textboxMenu1;
	CCLayerColor clBox;
	/**
	 * Pause-menu cursor for key control. pauseIngame creates it; resumeIngame, makeQuestlog and
	 * pause remove it.
	 */
	Cursor cursor;
	CCMenu pauseMenu;
	CCLayerColor cl;
	/**
	 * Key release handling in three modes: menu navigation while paused, card selection while the
	 * weapon hand is open, and play controls otherwise. Nothing happens after the level ends.
	 */
	@Override
	public void ccKeyUp(KeyEvent event, int keycode)
	{
		if (!Globals.endLevel)
		{
			if (Globals.isIngamePause) 
			{
				switch (keycode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// A pending callback wins over the cursor's selected entry.
					if (!nextKeySelector.equals(""))
					{
						String selector = nextKeySelector;
						nextKeySelector = "";

						this.runAction(CCCallFunc.actionWithTarget(CCCallFunc.class, nextKeyObject, selector));
					}
					else
						if (cursor!=null) cursor.klickSelected();

					break;

				case KeyEvent.KEYCODE_DPAD_UP: // up
					if (cursor!=null) cursor.prevMenuElement();
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN: // down
					if (cursor!=null) cursor.nextMenuElement();
					break;
				case KeyEvent.KEYCODE_BACK: //back
				case KeyEvent.KEYCODE_BUTTON_Z: //back
					onBackKey();
					break;
				}
			}
			else
				if (this.hudLayer!=null && this.hudLayer.curShowed)
				{
					switch (keycode)
					{
					case KeyEvent.KEYCODE_DPAD_RIGHT: // right
						if (hudLayer.cursor!=null)
						{
							hudLayer.cursor.prevMenuElement();

							while (!hudLayer.current.contains(hudLayer.cursor.getMenu().children().get(hudLayer.cursor.curMenuEntryID)))
							{
								hudLayer.cursor.prevMenuElement();
							}
						}
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT: // left
						if (hudLayer.cursor!=null)
						{
							hudLayer.cursor.nextMenuElement();
							while (!hudLayer.current.contains(hudLayer.cursor.getMenu().children().get(hudLayer.cursor.curMenuEntryID)))
							{
								hudLayer.cursor.nextMenuElement();
							}
						}
						break;
					case KeyEvent.KEYCODE_DPAD_CENTER:
						if (hudLayer.cursor!=null)
						{
							if (!nextKeySelector.equals(""))
							{
								String selector = nextKeySelector;
								nextKeySelector = "";

								this.runAction(CCCallFunc.actionWithTarget(CCCallFunc.class, nextKeyObject, selector));
							}
							else hudLayer.cursor.klickSelected();
						}
						break;
					case KeyEvent.KEYCODE_BACK: //back
					case KeyEvent.KEYCODE_BUTTON_Z: //back
						onBackKey();
						break;
					case KeyEvent.KEYCODE_BUTTON_Y:
						if (this.hudLayer!=null && this.hudLayer.visible() && !this.hudLayer.isTouchEnabled()) hudLayer.showWeapons();
						break;
					}
				}
				else
				{
					// Normal play. X throws toward (0,0) and center toward (screen width, 0);
					// weapons that shoot in the air fire at birds instead. R1 and L1 shoot at
					// birds with arguments 1 and 0.
					switch (keycode)
					{
					case KeyEvent.KEYCODE_BUTTON_START: // start
						if (hudLayer.clock.visible() && hudLayer.clock.isEnabled())
						{
							onBackKey();
						}
						break;
					case KeyEvent.KEYCODE_BUTTON_Y: // switch weapon
						hudLayer.showWeapons();
						break;
					case KeyEvent.KEYCODE_BUTTON_Z: //back
					case KeyEvent.KEYCODE_BACK: //back
						onBackKey();
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT: // right
						// Releasing a direction stops the scroll that ccKeyDown started.
						Globals.tarScrollSpeedTouch = 0; 

						break;
					case KeyEvent.KEYCODE_DPAD_LEFT: // left
						Globals.tarScrollSpeedTouch = 0; 

						break;
					case KeyEvent.KEYCODE_BUTTON_X: // shoot
						if (!nextKeySelector.equals(""))
						{
							String selector = nextKeySelector;
							nextKeySelector = "";

							this.runAction(CCCallFunc.actionWithTarget(CCCallFunc.class, nextKeyObject, selector));
						}
						else
							if (Globals.boats.get(0).red.curWeapon.isAirShoot())
							{
								Globals.boats.get(0).red.shootAtBirdAtomatic(2);
							}
							else gameLayer.throwWeapon(CGPointExtension.ccp(0,0));
						break;
					case KeyEvent.KEYCODE_DPAD_CENTER: // shoot
						if (!nextKeySelector.equals(""))
						{
							String selector = nextKeySelector;
							nextKeySelector = "";

							this.runAction(CCCallFunc.actionWithTarget(CCCallFunc.class, nextKeyObject, selector));
						}
						else
							if (Globals.boats.get(0).red.curWeapon.isAirShoot())
							{
								Globals.boats.get(0).red.shootAtBirdAtomatic(2);
							}
							else gameLayer.throwWeapon(CGPointExtension.ccp(Globals.getScreenW(),0));
						break;
					case KeyEvent.KEYCODE_BUTTON_R1: // shoot at birds
						Globals.boats.get(0).red.shootAtBirdAtomatic(1);
						break;
					case KeyEvent.KEYCODE_BUTTON_L1: // shoot at birds
						Globals.boats.get(0).red.shootAtBirdAtomatic(0);
						break;

					}

				}
		}
	}

	/**
	 * Holding right scrolls at minus the first boat's force, holding left at plus it; keys are
	 * consumed while the level runs.
	 */
	@Override
	public boolean ccKeyDown(KeyEvent event, int keycode)
	{
		if (!Globals.endLevel)
		{
			if (!Globals.isIngamePause && (this.hudLayer==null || this.hudLayer.curShowed==false))
			{
				if (this.hudLayer==null || this.hudLayer.curShowed==false)
				{
					if (!this.hudLayer.curShowed)
						switch (keycode)
						{
						case KeyEvent.KEYCODE_DPAD_RIGHT: // right
							Globals.tarScrollSpeedTouch = -Globals.boats.get(0).force;
							break;
						case KeyEvent.KEYCODE_DPAD_LEFT: // left
							Globals.tarScrollSpeedTouch = Globals.boats.get(0).force;

							break;
						}

				}
			}
			return true;
		}
		else return false;
	}
	/**
	 * Only gaining focus is handled here, and it pauses the audio bundle.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) Globals.audiobundle.pause();
	}
	/**
	 * Hides buttonMenu if present and opens Main's dialog 1 on the UI thread, since Android
	 * dialogs must be shown from that thread.
	 */
	public void turnSound()
	{  
		if(buttonMenu != null){
			buttonMenu.setVisible(false);
		}

		Main.instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Main.instance.showDialog(1);
			}
		});
		Globals.soundTurned=true;
	}  

	/**
	 * Posts an empty message with what=66 to Main's handler.
	 */
	public void dialog_Ingame() {
		Main.instance.handler.sendEmptyMessage(66);
	}

	/**
	 * Chooses the confirm dialog's header and which method its OK button calls.
	 */
	private boolean isOverThisDay;

	public void overDayPause(){

		isOverThisDay = true;
		pause();
	}

	public void overFishPause(){

		isOverThisDay = false;
		pause();
	}

	/**
	 * Swaps the pause menu for a confirm dialog over a grey dim layer. OK and Cancel are wired by
	 * method name to the two handlers below.
	 */
	public void pause(){
		if (Config.KEY_CONTROL && this.cursor!=null) this.cursor.removeFromParentAndCleanup(true);
		if (pauseMenu != null){  
			pauseMenu.setVisible(false);
		}  
		if (cl != null){
			cl.setVisible(false);
		}  

		clPause = CCLayerColor.layerWithColor(CCLayerColor.class,ccc4(90, 90, 90, 0));
		clPause.runAction(CCSequence.actions(
				CCFadeTo.actionWithDuration(CCFadeTo.class, 1.0f, 200),
				null
				));
		this.addChild(clPause, 99, 555);

		// The dialog texture loads as RGBA8888, and that stays the default format afterwards.
		CCTexture2D.setDefaultAlphaPixelFormat(Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		yodo1ConfirmDialog = new Yodo1TextBox();
		yodo1ConfirmDialog.init();

		yodo1ConfirmDialog.setPanel("images/ui/textbox.png");

		yodo1ConfirmDialog.setPosition(CGPointExtension.ccp(Globals.getScreenW2(),Globals.getScreenH2()));
		yodo1ConfirmDialog.setBodyPosition(0, -30);
		yodo1ConfirmDialog.setBorderMargin(55);
		yodo1ConfirmDialog.setFontSizeHeader(30);
		yodo1ConfirmDialog.setFontSizeBody(18);

		addChild(yodo1ConfirmDialog, 100);

		if(isOverThisDay){
			yodo1ConfirmDialog.setHeader(0, 0,ResHandler.getString(R.string.yodoone_overThisDay), Paint.Align.CENTER);	
		} else {
			yodo1ConfirmDialog.setHeader(0, 0,ResHandler.getString(R.string.yodoone_backMap), Paint.Align.CENTER);	
		}
		yodo1ConfirmDialog.setBody("", Paint.Align.CENTER);
		yodo1ConfirmDialog.yodo1SetBtns(this,"yodo1OnConfirmDilalogOK", "yodo1OnConfirmDilalogCancel");	

		yodo1ConfirmDialog.setVisible(true);

		yodo1ConfirmDialog.setOpacity(0);
		yodo1ConfirmDialog.setScale(0.6f);

		yodo1ConfirmDialog.runAction(CCSequence.actions(
				CCFadeIn.actionWithDuration(CCFadeIn.class,0.5f),
				null));
	}
	CCMenu buttonMenu;
	CCMenu btnMenu;
	CCMenuItemImage buyItem;
	CCMenuItemImage mainmenuItem;
	CCMenuItemImage menuItemLeft;
	CCMenuItemImage menuItemRight;
	CCSprite panel;
	CCMenuItemImage profileItem;
	CCMenuItemImage resume;
	CCLayerColor clPause;
	Yodo1TextBox yodo1ConfirmDialog;
	/**
	 * Closes the dialog and leaves for the sell scene, ending the day first if the End Day path
	 * opened it.
	 */
	public void yodo1OnConfirmDilalogOK(){
		removeChild(clPause, true);
		removeChild(yodo1ConfirmDialog, true);
		if(isOverThisDay){
			startSellSceneAndEndDay();
		} else {
			startSellScene();
		}
	}

	/**
	 * Closes the dialog. resumeIngame then also removes the pause menu and dim layer hidden by
	 * pause.
	 */
	public void yodo1OnConfirmDilalogCancel(){
		removeChild(clPause, true);
		removeChild(yodo1ConfirmDialog, true);
		resumeIngame();
	}

}
