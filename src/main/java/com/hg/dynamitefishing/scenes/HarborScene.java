/*
 * Runs the boat shop scene, a harbor that scrolls sideways where the player views, buys or selects
 * boats. init builds the fixed UI, create lays sky, water and jetty tiles into the bg sprite, and
 * createBoatMenu spawns one shop boat per entry of Globals.allBoats, with invisible tap items for
 * the unlocked ones. bg slides in first; fadeManIn then brings in the vendor and turns input on.
 * Tapping a boat opens the info bar (showBoatInfo), whose ok button leads to buyBoat and from
 * there to ok, select or Pay_5; the paths that finish a choice close the bar through cancelInfo
 * and rebuild the boat row. Back and DPAD center presses go through the nextKeyObject/Selector
 * fields, which each dialog step sets and unselectAllSelectors clears, and callbacks only flag
 * scene switches, which update carries out.
 */
package com.hg.dynamitefishing.scenes;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.ImagesLoader;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.actors.Boat;
import com.hg.dynamitefishing.actors.BoatConfig;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.CCSprite;
import com.hg.dynamitefishing.extra.Cursor;
import com.hg.dynamitefishing.ui.Popup;
import com.hg.dynamitefishing.ui.TextBox;
import com.hg.dynamitefishing.ui.WheelBar;
import com.hg.dynamitefishing.weapons.Weapon;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

/**
 * Display the boat shop
 *
 *	selectable boats: the dependency will be calculated by the current level progress
 */
public class HarborScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate
{
	// ----------------------------------
	// CONSTS 
	// ----------------------------------
	
	// static
	static final float		TUTORIAL_POPUP_TIME					= 2.5f;

	// ----------------------------------
	// MEMBERS 
	// ----------------------------------
		
	// generic menu
	CCMenu menuCurrent;
	
	/**
	 * Scroll width of the harbor in points, used to clamp bg so it never scrolls past either end
	 * of the harbor; create first sets it to the tiled sky width, and createBoatMenu then
	 * overwrites it with the x offset after the last boat.
	 */
	float mapWidth;
	
	/**
	 * True while the boat info bar is open; showBoatInfo toggles on it, and DPAD left/right cursor
	 * moves are ignored while it is set.
	 */
	boolean boatInfoShown;
	/**
	 * Set by fadeManIn once the intro slide of bg ends; until then touches are not claimed, key
	 * presses are ignored and showBoatInfo does nothing.
	 */
	boolean fadeInFinished;
	
	// gameobjects
	CCSprite bg;
	
	// boat stuff
	public CCSprite skyBG3;
	public CCSprite skyBG2;
	public CCSprite skyBG1;
	public CCSprite waterBG;
	/**
	 * Parent sprite that Boat.spawnAtShop places the shop boats into; added to bg at z 8, below
	 * the water strips at z 9 and 10.
	 */
	com.hg.android.cocos2d.CCSprite boatsmenu;
	/**
	 * Holds the boat tap menu; added to bg at z 15 so the invisible boat items lie above the jetty
	 * at z 11 and scroll with the harbor.
	 */
	com.hg.android.cocos2d.CCSprite boatsmenu2;
	CCMenuItemImage ipriceTag1;
	CCSprite priceTag;
	CCSprite price$;
	
	// menu
	CCMenu menu;
	/**
	 * Bottom bar menu of the info bar with cancel and either ok or bank; rebuilt on each opening
	 * in showBoatInfo.
	 */
	CCMenu menuInfo;
	
	// textboxes
	TextBox box;
	CCLayer.CCLayerColor clBox;
	/**
	 * Touch-down position in view coordinates, compared in ccTouchMoved against
	 * Config.POINTER_MOVE_DISTANCE to tell a drag from a tap.
	 */
	private float clickLocationX;
	private float clickLocationY;
	
	// firstshot tutorial
	Popup popupTutorial;
	
	/**
	 * Stats bar that slides up from below the screen; its opacity doubles as a state flag: 0 means
	 * hidden with no stat children, any other value means the stats are built.
	 */
	com.hg.android.cocos2d.CCSprite infobox;
	/**
	 * Centered confirmation dialog used by buyBoat and ok; it is hidden by setting opacity 0 and
	 * removing its children, not by taking it out of the scene.
	 */
	com.hg.android.cocos2d.CCSprite textbox;
	CCMenuItemImage iQueststar;
	CCMenu boxMenu;
	/**
	 * Money label at the top center; createCurMoney replaces it on each call, so a reference to an
	 * older instance points at a detached label.
	 */
	CCLabelAtlas moneyAtlas;
	
	/**
	 * Talk animation of the vendor, built once in create and rerun by startTalking.
	 */
	CCAction actionTalk;
	float animTalkDelay;
	CCAnimation animTalk;
	
	/**
	 * Shop boat instances spawned by createBoatMenu and advanced each frame in update; cleared and
	 * refilled on every rebuild.
	 */
	ArrayList<Boat> harborBoats;
	
	//crane
	CCSprite crane;
	
	//man 
	CCSprite man;
	
	//textbox
	CCMenu textboxMenu;

	/**
	 * Set by ccTouchMoved when a single move step shifts the finger more than 3 points, so
	 * ccTouchEnded does not treat the release as a tap on the vendor; reset at every touch end.
	 */
	boolean hasMoved;

	/**
	 * Last seen hardKeyboardHidden and navigationHidden values; -1 differs from the NO and YES
	 * constants, so the first frame that reports either of them decides the cursor visibility.
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	
	/**
	 * Selection cursor over the boat menu for keys and pads; only created when Config.KEY_CONTROL
	 * is set, and code under that flag uses it.
	 */
	Cursor cursor;

	/**
	 * Target and selector name run by the DPAD center and back keys; dialog steps set them, and an
	 * empty selector makes the key fall back to its default (clicking the cursor's item, or
	 * leaving the shop).
	 */
	Object nextKeyObjectDPAD = null;
	String nextKeySelectorDPAD = "";
	Object nextKeyObjectBack = null;
	String nextKeySelectorBack = "";
	
	/**
	 * When set and key control is on, update eases bg toward the cursor's boat each frame; a drag
	 * clears it and closing the info bar sets it.
	 */
	boolean goToTargetAutoScroll = false;
	/**
	 * Cursor entry index saved when the info bar opens, so the cursor rebuilt by createBoatMenu
	 * starts on the same boat.
	 */
	int lastSelectedBoatID = 0;


	/**
	 * Scene switch requests; goToBank and onBackKey only raise them, and update calls replaceScene
	 * on the next frame and resets the flag.
	 */
	boolean loadMenuScene = false;
	boolean loadBankScene = false;
	
	/**
	 * Boat whose info bar is open; buyBoat, ok, select and the payment success path all act on it.
	 */
	Boat curBoat;

	/**
	 * Cleared before switching to the bank so onExit skips the vendor's goodbye line.
	 */
	boolean playGoodbyeSound = true;
	String channelName = Drateno4GameBasic.getInstance()
            .getPublishChannelName(ResHandler.getContext());
	
	// ----------------------------------
	// CONSTRUCTORS 
	// ----------------------------------

	public static CCScene scene()
	{
		HarborScene scene = new HarborScene();
		// init builds the whole harbor, so the returned scene can go straight to replaceScene.
		scene.init();
		return scene;
	}
	
	
	// ----------------------------------
	// METHODS 
	// ----------------------------------

	@Override
	public void init() 
	{
		super.init();
		
		Main.getInstance().trackPageView("game/boatshop", false);
		
		Globals.showInterstitial = true;
		
		// boats shown in the harbor
		harborBoats = new ArrayList<Boat>();
		
		// fadeIn animation
		fadeInFinished = false;
		
		// boatInfo
		boatInfoShown = false;

		// drag state
		hasMoved = false;
		
		// autoscrolling...
		goToTargetAutoScroll = false;
		lastSelectedBoatID = 0;
		
		// load flags
		loadMenuScene = false;
		loadBankScene = false;
		
		// create the Tutorial-Popup
		popupTutorial = Popup.spawn(this);
		// Upper middle of the screen at 1.5 times half the height; startTutorialText2 later moves
		// it into the lower half.
		popupTutorial.setPosition(Globals.getScreenW2(), Globals.getScreenH2() * 1.5f);
		// z 29 keeps the tutorial popup above the info bar and crane (20) but under the textbox
		// (30) and message box (50).
		addChild(popupTutorial, 29);

		// give the world a goodbye flag
		playGoodbyeSound = true;

		// RGBA8888 applies to the textbox and infobox textures loaded below; the format is
		// switched again before the harbor art.
		CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);		

		// --------------------------------------
		// the message box
		// --------------------------------------
		box = new TextBox();
		box.init();
		
		box.setPanel("images/ui/textbox.png");
		box.setVisible(false);
		box.setPosition(CGPointExtension.ccp(Globals.getScreenW2(), Globals.getScreenH2()));
		// Puts the header at the top edge of the panel, half its height above the center.
		box.setHeaderPosition(0, box.contentSize().height / 2);
		box.setBodyPosition(0, -30);
		box.setBorderMargin(55);
		box.setFontSizeHeader(28);
		box.setFontSizeBody(18);
		addChild(box, 50);
		
		// set the menu
		menuCurrent = new CCMenu();
		
		// textbox (buy/sell boat)
		textbox = com.hg.android.cocos2d.CCSprite.spriteWithFile("images/ui/textbox.png");
		// Anchored at its top center on the screen top but fully transparent; buyBoat recenters
		// it, scales it and shows it.
		textbox.setAnchorPoint(0.5f, 1.0f);
		textbox.setPosition(Globals.getScreenW2(), Globals.getScreenH());
		textbox.setOpacity(0);
		addChild(textbox, 30);
		
		infobox = CCSprite.spriteWithSpriteFrameName("boatshop_infobar.png" );
		infobox.setAnchorPoint(0.5f, 0);
		// Starts one full height below the screen; showBoatInfo slides it up and cancelInfo slides
		// it back to this spot.
		infobox.setPosition(Globals.getScreenW2(), -infobox.contentSize().height);
		// Narrow screens shrink the bar; showBoatInfo also checks aspectScaleX to choose how high
		// it slides in.
		if(ResHandler.aspectScaleX < 1.0f) {
	        infobox.setScaleX(ResHandler.aspectScaleX);
	        infobox.setScaleY(ResHandler.aspectScaleY);
        }
		
		// Opacity 0 tells showBoatInfo the bar holds no stats yet.
		infobox.setOpacity(0);
		addChild(infobox, 20);
		
		// preload the price and money fonts
		CCTextureCache.sharedTextureCache().addImage("images/ui/font_red.png");
		CCTextureCache.sharedTextureCache().addImage("images/ui/font_white.png");
		
		// important: add alpha pixel format here to support transparency
		
		if (Config.LOW_PERFORMANCE)
		{
			// Low performance devices get 16-bit RGBA for alpha textures; create switches to
			// RGB565 at its start, so this choice holds only until then.
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		}
		else
		{
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		}
		
		//init spaces
		Globals.initSpace();

		// bg has to exist before create, which adds every sky, water, jetty and boat layer as its
		// children.
		this.bg = CCSprite.spriteWithSpriteFrameName("mountain_lake01.png");
		
		mapWidth = 0;	//init mapwidth
		
		// call the create method with the current boats to be shown

		create();

		
		// Anchored at its bottom-left so bg.position.x is the scroll offset: 0 shows the left end
		// of the harbor and screenW - mapWidth the right end.
		this.bg.setAnchorPoint(0,0);

		this.bg.setPosition(0,0);
		addChild(this.bg);
		

		// Draws the current money without blinking; showBoatInfo may later replace it with a
		// blinking preview.
		createCurMoney(Globals.curMoney, false);

		com.hg.android.cocos2d.CCSprite back = com.hg.android.cocos2d.CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_back.png"));
		CCMenuItemImage iBack = CCMenuItemImage.itemFromNormalSprite(
				back, 
				back,
				this, 
		"onBackKey");
		iBack.setAnchorPoint(0,0);
		iBack.setPosition(0,0);

		menuCurrent.initWithItems(new CCMenuItem[] { iBack, null });
		menuCurrent.setAnchorPoint(0,0);
		menuCurrent.setPosition(0,0);
		addChild(menuCurrent);
		
		if (Config.KEY_CONTROL)
		{
			// Adds the circle glyph to the back button; ccKeyUp maps both the BUTTON_Z key and the
			// Android back key to onBackKey.
			createKeyIcon("circle", iBack);
		}
		
		// ----------------------------------------
		// first tutorial on boatshop
		// ----------------------------------------
		if (Globals.tutorialBoatShop)
		{
			// Passes startTutorialText2 as the selector for the popup to call after
			// TUTORIAL_POPUP_TIME, which leads to the second tutorial step.
			showTutorial(ResHandler.getString(R.string.T_TUTORIAL_POPUP_BOAT_01_BOATS), TUTORIAL_POPUP_TIME, "startTutorialText2");
		}
		
		// hide map to begin fade in
		this.bg.setPosition(Globals.getScreenW() - mapWidth,0);
		this.bg.runAction(CCActionInterval.CCSequence.actions(
						CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1.5f, CGPointExtension.ccp(0, 0))) ,
						
						CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "fadeManIn")
						));

	}

	/**
	 * show the boat-infobox for the first boat as a tutorial example
	 */
	public void startTutorialText2() {

		// show him an example popup
		CCSprite queststar = CCSprite.node(CCSprite.class);
		// A zero-sized invisible item is built only to carry the boat reference that showBoatInfo
		// reads; it is never added to a menu.
		queststar.setTextureRect(CGGeometry.CGRectMake(0,0,0,0));
		queststar.setOpacity(0);
		CCMenuItemImage iQuest = CCMenuItemImage.itemFromNormalSprite(
				queststar,
				queststar, 
				this, 
		"showBoatInfo");

		iQuest.boat = Globals.allBoats.get(0);
		// Opens the bar only if fadeInFinished is already true, because showBoatInfo does nothing
		// before that.
		showBoatInfo(iQuest);
		showTutorial(ResHandler.getString(R.string.T_TUTORIAL_POPUP_BOAT_02_ATTRIBUTES), TUTORIAL_POPUP_TIME, "");
		// move popup down
		popupTutorial.setPosition(Globals.getScreenW2(), Globals.getScreenH2() * 0.5f);
		
		// init checks this flag, so later visits skip the tutorial.
		Globals.tutorialBoatShop = false;
		
	}
	
	/**
	 * Create the harbor: sky, water, jetty, the boats and the shopman.
	 */
	private void create()
	{
        // Stays in effect for textures loaded after this point; init does not change the format
        // again after calling create.
        CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGB565);
		
		String skyBGFile = "mountain_lake";

		//1. first add multiple skys
		mapWidth = 0;
		// Each of the three passes lays sky pieces 01, 02 and 03 side by side; skyBG1/2/3 end up
		// holding the last pass's sprites, which later code uses for sizes. If all pieces are 480
		// wide at scale 1, the passes start at 0, 1440 and 2880 and mapWidth ends at 4320.
		for (int i=0; i<3; i++)
		{
			//skyBG1
			skyBG1 = CCSprite.spriteWithSpriteFrameName(skyBGFile + "01.png");
			skyBG1.setAnchorPoint(0,1);
			skyBG1.setPosition(CGPointExtension.ccp(mapWidth,Globals.getScreenH()));
			skyBG1.setScaleX(ResHandler.aspectScaleX);
			skyBG1.setScaleY(ResHandler.aspectScaleY);
			bg.addChild(skyBG1, 2);
			
			//skyBG2
			skyBG2 = CCSprite.spriteWithSpriteFrameName(skyBGFile + "02.png");
			skyBG2.setAnchorPoint(0,1);
			// Piece 02 starts at the scaled right edge of piece 01, and piece 03 at that of 02,
			// all hanging from the top of the screen.
			skyBG2.setPosition(CGPointExtension.ccp(skyBG1.position.x + skyBG1.contentSize().width*ResHandler.aspectScaleX, Globals.getScreenH()));
			skyBG2.setScaleX(ResHandler.aspectScaleX);
			skyBG2.setScaleY(ResHandler.aspectScaleY);
			bg.addChild(skyBG2, 2);

			//skyBG3
			skyBG3 = CCSprite.spriteWithSpriteFrameName(skyBGFile + "03.png");
			skyBG3.setAnchorPoint(0,1);
			skyBG3.setPosition(CGPointExtension.ccp(skyBG2.position.x + skyBG2.contentSize().width*ResHandler.aspectScaleX, Globals.getScreenH()));
			skyBG3.setScaleX(ResHandler.aspectScaleX);
			skyBG3.setScaleY(ResHandler.aspectScaleY);
			bg.addChild(skyBG3, 2);
			
			//increase mapwidth
			mapWidth +=skyBG3.contentSize().width*ResHandler.aspectScaleX * 3;

		}
		
		// take real sky height for water elevation
		Globals.mapWaterHeight = skyBG3.contentSize().height*ResHandler.aspectScaleY;
		
		//2. add the water
		int counter = 0;

		// Lays four water strips per step of one scaled tile width; the loop runs while the
		// integer part of i is at most mapWidth, so the last step may start at mapWidth and reach
		// past it. The increment reads waterBG after the body has assigned a tile.
		for(float i=0; (int)i<=(int)mapWidth; i += waterBG.contentSize().width*ResHandler.aspectScaleX)
		{
			//water for the boats to travel top
			waterBG = CCSprite.spriteWithSpriteFrameName("water_surface.png");
			waterBG.setScaleX(ResHandler.aspectScaleX);
			waterBG.setScaleY(ResHandler.aspectScaleY);
			waterBG.setAnchorPoint(0,1);
			// Surface strip at z 3, hanging below the sky.
			waterBG.setPosition(i,Globals.getScreenH()-Globals.mapWaterHeight);
			bg.addChild(waterBG, 3);
			
			//water Reflect (transparent and under the boats)
			waterBG = CCSprite.spriteWithSpriteFrameName("water_surface.png");
			waterBG.setScaleX(ResHandler.aspectScaleX);
			waterBG.setScaleY(ResHandler.aspectScaleY);
			// Reflection strip at z 9: anchored at 75% of its height on the water line and drawn
			// at alpha 200, just above the boats' layer at z 8.
			waterBG.setAnchorPoint(0,0.75f);
			waterBG.setOpacity(200);
			waterBG.setPosition(i,Globals.mapWaterHeight);
			bg.addChild(waterBG, 9);

			//water under the boats
			waterBG = CCSprite.spriteWithSpriteFrameName("water_surface.png");
			waterBG.setScaleX(ResHandler.aspectScaleX);
			waterBG.setScaleY(ResHandler.aspectScaleY);
			waterBG.setAnchorPoint(0,1);
			// Strip hanging below the water line at z 10, drawn over the lower part of the boats.
			waterBG.setPosition(i,Globals.mapWaterHeight);
			bg.addChild(waterBG, 10);

			//water 
			waterBG = CCSprite.spriteWithSpriteFrameName("water_surface.png");
			waterBG.setScaleX(ResHandler.aspectScaleX);
			waterBG.setScaleY(ResHandler.aspectScaleY);
			waterBG.setAnchorPoint(0,0);
			// Bottom strip at z 10 on the screen's bottom edge.
			waterBG.setPosition(i,0);
			bg.addChild(waterBG, 10);
		}
		
		waterBG = CCSprite.spriteWithSpriteFrameName("boatshop_jetty_01.png");
		waterBG.setScaleX(ResHandler.aspectScaleX);
		waterBG.setScaleY(ResHandler.aspectScaleY);
		waterBG.setAnchorPoint(0,0);
		// The first jetty piece starts one third of a sky piece into the harbor, at z 11 above all
		// water.
		waterBG.setPosition(skyBG1.contentSize().width*ResHandler.aspectScaleX/3,0);
		bg.addChild(waterBG, 11);

		counter = 0;
		// Right edge of that first piece; jetty_02 pieces are appended from here until the edge
		// reaches mapWidth.
		float curWidth = skyBG1.contentSize().width*ResHandler.aspectScaleX/3 + waterBG.contentSize().width*ResHandler.aspectScaleX;
		
		while(curWidth < mapWidth)
		{
			waterBG = CCSprite.spriteWithSpriteFrameName("boatshop_jetty_02.png");
			waterBG.setScaleX(ResHandler.aspectScaleX);
			waterBG.setScaleY(ResHandler.aspectScaleY);
			waterBG.setAnchorPoint(0,0);
			waterBG.setPosition(curWidth,0);
			bg.addChild(waterBG, 11);
			
			curWidth += waterBG.contentSize().width*ResHandler.aspectScaleX;
			
			float distance = waterBG.contentSize().width*ResHandler.aspectScaleX;
			
			// every second jetty part gets an extra element in the water
			if((counter % 2) == 0)
			{
				waterBG = CCSprite.spriteWithSpriteFrameName("boatshop_jetty_04.png");
				waterBG.setScaleX(ResHandler.aspectScaleX);
				waterBG.setScaleY(ResHandler.aspectScaleY);
				waterBG.setAnchorPoint(0.5f,0);
				// Placed at a random x within one piece width to the right of the new edge, so
				// over the following segment, and half its own height up; z 10 puts it behind the
				// jetty.
				waterBG.setPosition((Globals.rand.nextFloat() * (distance) + curWidth) , waterBG.contentSize().height/2);
				bg.addChild(waterBG, 10);
			}
			counter++;
		}
				
		//put boats in the water

		createBoatMenu();
	
		//add the shopman
		crane = CCSprite.spriteWithSpriteFrameName( "boat_crane.png" );
		crane.setAnchorPoint(0,1);
		// The crane starts one width left of the screen with x scale 0; fadeManIn moves it to x 0
		// and scales it to 1.
		crane.setPosition(-crane.contentSize().width , Globals.getScreenH());
		crane.setScaleX(0);
		addChild(crane, 20);
		
		man = CCSprite.spriteWithSpriteFrameName( "boatshop_vendor_m.png" );
		man.setAnchorPoint(0.5f,1);
		// The vendor hangs inside the crane sprite near its right edge (2.98/3 of its width) at
		// 90% of its height, drawn behind it at z -1.
		man.setPosition(crane.contentSize().width * 2.98f / 3, crane.contentSize().height * 9f / 10);
		
		crane.addChild(man, -1);
		
		

		//  animation ----------------------------------
		
		animTalkDelay = 0.15f;
		
		animTalk = null;
		animTalk = CCAnimation.animationWithName(CCAnimation.class, "weaponmantalk",  animTalkDelay);
		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_vendor_m.png"));	//1
		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_vendor_a.png"));	//2
		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_vendor_o.png"));	//3
		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_vendor_a.png"));	//4
		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_vendor_m.png"));	//5
		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_vendor_o.png"));	//6

		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("boatshop_vendor_m.png"));	//1

		// restoreOriginalFrame is false, but since the last frame repeats the first, the vendor
		// still comes to rest on his starting frame.
		actionTalk = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animTalk, false);
	}

	/**
	 * show the man after the intro phase finished
	 */
	public void fadeManIn()
	{
		
		// Move and scale run side by side for 0.5 s; only the scale sequence calls
		// startTalkingHello when it ends.
		crane.runAction(CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.5f, CGPointExtension.ccp(0, Globals.getScreenH()))); 

		crane.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f,1.0f,1.0f),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "startTalkingHello")
				));
		
		// Input is turned on at once, while the crane is still animating.
		fadeInFinished = true;
		
	}
	
	public void startTalkingHello()
	{
		Globals.audiobundle.playSound(R.raw.voc_boatshop_ahoi);
		startTalking();
	}

	
	public void startTalking()
	{
		// Stopping first lets a new talk restart the shared actionTalk even while it is still
		// running.
		man.stopAllActions();
		man.runAction(actionTalk);
	}

	/**
	 * Tap callback of the invisible boat items, also called directly by startTutorialText2; a
	 * second call while the bar is open closes it through cancelInfo, and nothing happens before
	 * fadeInFinished.
	 */
	public void showBoatInfo(Object item)
	{
		// stop auto scrolling
		goToTargetAutoScroll = false;
		// Back now closes the bar; the selector is set again below once the buttons exist.
		nextKeyObjectBack = this;
		nextKeySelectorBack = "cancelInfo";
		if (Config.KEY_CONTROL)	{
			// Remembers the boat under the cursor so the rebuilt menu reselects it.
			lastSelectedBoatID = cursor.curMenuEntryID;
		}
		if(fadeInFinished){

			if(boatInfoShown == false)
			{
				boatInfoShown = true;
				menuCurrent.setVisible(false);
				
				// Stats are built only when the bar is fully hidden, with opacity 0 after
				// removeInfobox. Reopening the same boat while it is still sliding out reuses the
				// existing children instead of adding a second set; another boat clears them first.
				if(infobox != null && infobox.opacity() != 0 && curBoat != ((CCMenuItemImage) item).boat)
				{
					removeInfobox();
				}
				if(infobox == null || infobox.opacity() == 0)
				{

					// get the clicked boat reference
					curBoat = ((CCMenuItemImage) item).boat;
					// The boat at index 5 of BoatConfig is the yardstick: each bar shows this
					// boat's stat as a percentage of that boat's.
					Boat bestBoat = BoatConfig.sharedInstance().getAllBoats().get(5); // best boat as reference

					// Type 0 scrolls to the left end; any other boat scrolls so its shopPositionX
					// lands at 65% of the screen width. With screenW 800 and shopPositionX 1500,
					// bg moves to 520 - 1500 = -980.
					if(curBoat.type == 0)
					{
						bg.runAction(CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1.0f, CGPointExtension.ccp(0, 0))));
					}
					else
					{
						bg.runAction(CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1.0f, CGPointExtension.ccp(Globals.getScreenW() * 0.65f - curBoat.shopPositionX, 0) )));
					}

					//cargo
					float aboveWheelBarHeight = infobox.contentSize().height *0.25f;
					CCLabel cargoLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_BOAT_ATTRIBUTES_CARGO), Globals.fontTypeHeader, Globals.fontsizeBoatInfo);
					
					cargoLabel.setAnchorPoint(0.5f,1);
					cargoLabel.setPosition(infobox.contentSize().width * 0.1f, infobox.contentSize().height * 0.8f);
					infobox.addChild(cargoLabel , 1);
					
					// The float cast makes the division fractional; cargo 50 against the
					// reference's 200 gives 25.
					float percentageBar = ((float)curBoat.cargoSpace / bestBoat.cargoSpace) * 100;
					WheelBar barCargo = WheelBar.spawnAt(CGPointExtension.ccp(infobox.contentSize().width * 0.1f, aboveWheelBarHeight));
					barCargo.setVisible(true);
					barCargo.updateBar(percentageBar);
					infobox.addChild(barCargo , 1);
					
					//slots
					CCLabel ltf = CCLabel.labelWithString(ResHandler.getString(R.string.T_BOAT_ATTRIBUTES_SLOTS), Globals.fontTypeHeader, Globals.fontsizeBoatInfo);
					ltf.setAnchorPoint(0.5f, 1);
					ltf.setPosition(infobox.contentSize().width * 0.35f, infobox.contentSize().height * 0.8f);
					infobox.addChild(ltf , 1);
					percentageBar = (((float)curBoat.weaponSlots / bestBoat.weaponSlots) * 100f);
					
					WheelBar barWeapons = WheelBar.spawnAt(CGPointExtension.ccp(infobox.contentSize().width*0.35f, aboveWheelBarHeight));
					barWeapons.setVisible(true);
					// The slots bar (and the brake bar below) gets 20 added to the ratio, so 2 of
					// 4 slots passes 70.
					barWeapons.updateBar(percentageBar + 20);
					
					infobox.addChild(barWeapons , 1);

					
					//speed
					CCLabel speedLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_BOAT_ATTRIBUTES_SPEED), Globals.fontTypeHeader, Globals.fontsizeBoatInfo);
					speedLabel.setAnchorPoint(0.5f,1);
					speedLabel.setPosition(infobox.contentSize().width * 0.6f, infobox.contentSize().height * 0.8f);
					infobox.addChild(speedLabel , 1);

					percentageBar = (curBoat.speed / bestBoat.speed) * 100;

					WheelBar barSpeed = WheelBar.spawnAt(CGPointExtension.ccp(infobox.contentSize().width * 0.6f, aboveWheelBarHeight));
					barSpeed.setVisible(true);
					
					barSpeed.updateBar(percentageBar);
					
					infobox.addChild(barSpeed , 1);

					//brake
					CCLabel speedLabel2 = CCLabel.labelWithString(ResHandler.getString(R.string.T_BOAT_ATTRIBUTES_BRAKE), Globals.fontTypeHeader, Globals.fontsizeBoatInfo);
					speedLabel2.setAnchorPoint(0.5f,1);
					speedLabel2.setPosition(infobox.contentSize().width * 0.85f, infobox.contentSize().height * 0.8f);
					infobox.addChild(speedLabel2 , 1);
					
					percentageBar = (curBoat.fastTurning / bestBoat.fastTurning) * 100;
					WheelBar barBrake = WheelBar.spawnAt(CGPointExtension.ccp(infobox.contentSize().width * 0.85f, aboveWheelBarHeight));
					barBrake.setVisible(true);
					barBrake.updateBar(percentageBar + 20);
					
					infobox.addChild(barBrake , 1);
				}
				
				// ---------------------------------------------
				// cancel button menu
				// ---------------------------------------------
				if(menuInfo != null)
				{
					// The previous bar menu is emptied and detached before a new one takes its
					// place.
					menuInfo.removeAllChildrenWithCleanup(false);
					menuInfo.removeFromParentAndCleanup(false);
				}
				menuInfo = new CCMenu();
				menuInfo.setPosition(0,0);
				menuInfo.setAnchorPoint(0,0);
				
				com.hg.android.cocos2d.CCSprite cancel = com.hg.android.cocos2d.CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_notok.png"));

				CCMenuItemImage icancel = CCMenuItemImage.itemFromNormalSprite(
						cancel, 
						cancel,
						this, 
				"cancelInfo");
				icancel.setAnchorPoint(0,0);
				icancel.setPosition(0,0);

				// declare initial informations for this menu to support keyactions
				menuInfo.initWithItems(new CCMenuItem[] { icancel, null });
				if (Config.KEY_CONTROL)
				{
					createKeyIcon("circle", icancel);
				}
				// ---------------------------------------------
				// ok button menu
				// ---------------------------------------------
				nextKeyObjectBack = this;
				nextKeySelectorBack = "cancelInfo";

				// An unlocked boat the player can afford, or one already owned, gets an ok button
				// to buyBoat; && binds tighter than ||, which gives that grouping.
				boolean hasEnoughMoney = hasEnoughMoney(curBoat);
				if(curBoat.locked <= Globals.curProgress && hasEnoughMoney || Globals.purchasedBoats.contains(curBoat))
				{

					com.hg.android.cocos2d.CCSprite ok = com.hg.android.cocos2d.CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_ok.png"));
					CCMenuItemImage iok = CCMenuItemImage.itemFromNormalSprite(
							ok, 
							ok,
							this, 
					"buyBoat");

					iok.boat = curBoat;
					iok.setAnchorPoint(1,0);
					iok.setPosition(Globals.getScreenW(), 0);
					menuInfo.addChild(iok);


					if (Config.KEY_CONTROL)
					{
						createKeyIcon("x", iok);
					}
					nextKeyObjectDPAD = this;
					nextKeySelectorDPAD = "buyBoat";
				} 
				else
				{
					// Otherwise the right slot holds a bank button only when in-app purchases are
					// allowed and billing can be shown; without it the bar offers just cancel.
					if(Main.getInstance().isIapAllowed() && Main.getInstance().canDisplayBilling()) {
						com.hg.android.cocos2d.CCSprite ok = com.hg.android.cocos2d.CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_bank.png"));
						CCMenuItemImage iok = CCMenuItemImage.itemFromNormalSprite(
								ok, 
								ok,
								this, 
						"goToBank");
						iok.setAnchorPoint(1,0);
						iok.setPosition(Globals.getScreenW(), 0);
						menuInfo.addChild(iok);
						nextKeyObjectDPAD = this;
						nextKeySelectorDPAD = "goToBank";

						if (Config.KEY_CONTROL)
						{
							createKeyIcon("x", iok);
						}
					}
				}

				menuInfo.setPosition(0,0);
				menuInfo.setAnchorPoint(0,0);

				// set the menu to the scene to get it responsible
				addChild(menuInfo, 20);
				
				// Opacity 255 marks the bar as built for the next showBoatInfo check;
				// stopAllActions cancels a slide-out still running, so its removeInfobox callback
				// never fires.
				infobox.setOpacity(255);
				infobox.stopAllActions();
				// With aspectScaleX at most 1 the bar stops with its bottom edge half its unscaled
				// height above the screen bottom; wider screens stop it on the bottom edge.
				if(ResHandler.aspectScaleX <= 1.0f) {
					infobox.runAction(CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.5f, CGPointExtension.ccp(Globals.getScreenW2(), infobox.contentSize().height/2))));
				}
				else {
					infobox.runAction(CCActionEase.CCEaseSineOut.actionWithAction(CCActionEase.CCEaseSineOut.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.5f, CGPointExtension.ccp(Globals.getScreenW2(), 0))));
				}

				// For an affordable boat not yet owned, the money label previews the balance after
				// purchase and blinks, e.g. 5000 money and cost 3000 show 2000; isRMBBoat boats
				// take no in-game money, so the plain balance is shown.
				if(!Globals.purchasedBoats.contains(curBoat) && hasEnoughMoney) {
					if(!isRMBBoat(curBoat)){
						int moneyAfterBuy = Globals.curMoney - curBoat.cost;
						createCurMoney(moneyAfterBuy, true);
					}
					else{
						createCurMoney(Globals.curMoney, false);
					}
					
				}
				
			}
			else
			{
				//hide infobox
				cancelInfo();
			}
		}
	}

	/**
	 * Rebuilds the whole boat row from Globals.allBoats and current ownership; called from create
	 * and after each select or purchase.
	 */
	public void createBoatMenu()
	{
		if(menu != null)  menu.removeAllChildrenWithCleanup(false);
		if(boatsmenu != null)  boatsmenu.removeAllChildrenWithCleanup(false);
		if(boatsmenu2 != null) boatsmenu2.removeAllChildrenWithCleanup(false);
		if(textboxMenu != null)  textboxMenu.removeAllChildrenWithCleanup(false);
		
		int counter = 0;
		// Boats run left to right: offset starts at one gap of a quarter screen width, and each
		// boat adds one gap before it and its own width after it. With screenW 800 and boats 300
		// wide they start at 400, 900, 1400 and so on, before the per-type shift.
		float distance = Globals.getScreenW() / 4;  	//pixels between each boat
		float offset = distance;
		// Derived from the tiled sky width, before mapWidth is replaced below by the end of the
		// boat row.
		Globals.mapWidth = mapWidth*3;

		menu = new CCMenu();
		boatsmenu = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("water_surface.png"));
		boatsmenu2 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("water_surface.png"));

		harborBoats.clear();

		
		//1. load the boats
		for(Boat boat : Globals.allBoats)
		{
			
			//drawBoat
			
			boat.setFlipX(false);
			offset += distance;
	
			// Shop boats are created at the water line inside boatsmenu; the entries of
			// Globals.allBoats only supply the type and the shop data.
			Boat boatContent = Boat.spawnAtShop(CGPointExtension.ccp(offset,Globals.mapWaterHeight), boat.type, boatsmenu);
			
			// Default price tag spot at 70% of the width and 75% of the height; the chain below
			// overrides it for types 0 to 5, so only other types keep it.
			CGGeometry.CGPoint tagPosition = CGPointExtension.ccp(boatContent.contentSize().width*70/100, boatContent.contentSize().height*75/100);

			// Every type except 5 shifts right by half its width.
			if(boat.type != 5){
				boatContent.position.x += (boatContent.contentWidth / 2);
			}
			
			// adjust price tag position
			if(boatContent.type == 4)
			{
				tagPosition = CGPointExtension.ccp(boatContent.contentSize().width*75/100, boatContent.contentSize().height*2.2f);
			}
			else if(boatContent.type == 0)
			{
				tagPosition = CGPointExtension.ccp(boatContent.contentSize().width*88/100, boatContent.contentSize().height*0.9f);
			}
			else if(boatContent.type == 1)
			{
				tagPosition = CGPointExtension.ccp(boatContent.contentSize().width*90/100, boatContent.contentSize().height*0.7f);
			}
			else if(boatContent.type == 2)
			{
				tagPosition = CGPointExtension.ccp(boatContent.contentSize().width*16/100, boatContent.contentSize().height*0.5f);
			}
			else if(boatContent.type == 3)
			{

				tagPosition = CGPointExtension.ccp(boatContent.contentSize().width*65/100, boatContent.contentSize().height*0.6f);
			}
			else if(boatContent.type == 5)
			{
				tagPosition = CGPointExtension.ccp(boatContent.contentSize().width*90/100, boatContent.contentSize().height*1.8f);
			}
			
			boatContent.setFlipX(false);
			offset += boatContent.contentWidth;
			
			//setPriceTag
			if(!Globals.purchasedBoats.contains(boat))
			{
				 priceTag = CCSprite.spriteWithSpriteFrameName("price_tag.png");
					priceTag.setAnchorPoint(0,0.5f);
					priceTag.setPosition(tagPosition);
					priceTag.setRotation(25);
					boatContent.addChild(priceTag, 14);
					
					CCLabelAtlas price = null;
					
					// isRMBBoat's rule: type 5 outside publishChannelIsCmccGroup shows cost_RMB
					// followed by '=', any other boat shows cost followed by ';'; the atlas maps
					// each character to a 16x21 cell counted from '0'.
					if(boat.type == 5 && !Main.publishChannelIsCmccGroup()){
						price = CCLabelAtlas.labelAtlasWithString(boat.cost_RMB + "=", "images/ui/font_red.png", 16, 21, '0');
					}
					else{
						price = CCLabelAtlas.labelAtlasWithString(boat.cost + ";", "images/ui/font_red.png",16,21, '0');
					}
	
					counter++;
					price.setAnchorPoint(0.5f,0.5f);
					price.setPosition(priceTag.contentSize().width/2 + 4 *ResHandler.aspectScaleX,priceTag.contentSize().height*52.0f/100);
					priceTag.addChild(price, 15);
	
					// Costs above 9999 are drawn at half size and others at 0.8; any boat with
					// cost_RMB above 1 is set back to 0.8, even with a large in-game cost.
					if(boat.cost > 9999)
					{
						price.setScale(0.5f);
					}
					else
					{
						price.setScale(0.8f);
					}
					
					if(boat.cost_RMB > 1) {
						price.setScale(0.8f);
					}
			}
			// Only unlocked boats (locked at most curProgress) get the current-boat marker, the
			// owned sign and a tap item; locked boats are drawn but cannot be tapped.
			if(boat.locked <= Globals.curProgress)
			{
				
				// The marker for the boat in use is drawn behind the boat at z -1.
				if(Globals.curBoat.type == boat.type)
				{	
					CCSprite redneckUse = CCSprite.spriteWithSpriteFrameName("red_boatshop.png");
					redneckUse.setAnchorPoint(0.5f,0.5f);
					redneckUse.setPosition(Boat.getRedneckPositionForBoat(boatContent));
					boatContent.addChild(redneckUse, -1);
				}
				
				if(Globals.purchasedBoats.contains(boat))
				{	
					CCSprite purchasedSign = CCSprite.spriteWithSpriteFrameName("boat_owned.png");
					purchasedSign.setAnchorPoint(0.5f,1);
					purchasedSign.setPosition(tagPosition);
					boatContent.addChild(purchasedSign, 16);
					
				}
				
				//initstar
				CCSprite queststar = CCSprite.node(CCSprite.class);
				// Invisible hit area the full size of the boat, anchored at its bottom center on
				// the boat's position.
				queststar.setTextureRect(CGGeometry.CGRectMake(0,0,boatContent.contentWidth,boatContent.contentHeight));
				queststar.setOpacity(0);
				
				
				iQueststar = CCMenuItemImage.itemFromNormalSprite(
						queststar,
						queststar, 
						this, 
						"showBoatInfo");
				// shopPositionX keeps the shifted x that showBoatInfo scrolls to.
				boat.shopPositionX = boatContent.position.x;
				iQueststar.boat = boat;	
				iQueststar.setAnchorPoint(0.5f,0);
				iQueststar.setPosition(boatContent.position);

				// the first boat initialises the menu
				if(boat.type == 0)
				{
					menu.initWithItems(new CCMenuItem[] { iQueststar });
				}
				else
				{
					menu.addChild(iQueststar, 15);
				}
			}
			boatContent.setFlipX(false);
			harborBoats.add(boatContent);
		}
		
		// From here on mapWidth is the end of the boat row, the scroll limit used by update and
		// ccTouchMoved.
		mapWidth = offset;
		
		menu.setAnchorPoint(0,0);
		menu.setPosition(0,0);
		boatsmenu.setAnchorPoint(0,0);
		boatsmenu.setPosition(0,0);
		boatsmenu2.addChild(menu, 15);
		boatsmenu2.setAnchorPoint(0,0);
		boatsmenu2.setPosition(0,0);
		bg.addChild(boatsmenu, 8);
		bg.addChild(boatsmenu2, 15);
		
		// A new cursor replaces the old one and selects lastSelectedBoatID, keeping the key
		// selection across rebuilds.
		if(Config.KEY_CONTROL){
			
				if(cursor != null){
					cursor.removeFromParentAndCleanup(true);
				}
				cursor = new Cursor();
				cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
				cursor.setMenu(menu);
	        	cursor.setAnchorPoint(0.5f,0);
	            cursor.selectMenuElement(lastSelectedBoatID);
	            bg.addChild(cursor, 16);
		}
	}
	
	public void goToBank() {
		// Only flags the switch; update carries it out on the next frame.
		loadBankScene = true;
	}
	
	
	/**
	 * handle buying or selecting of a boat
	 */
	public void buyBoat()
	{
		// Shows the dialog at the screen center at 80% scale.
		textbox.setOpacity(255);
		textbox.setScale(0.8f);
		textbox.setAnchorPoint(0.5f,0.5f);
		textbox.setPosition(Globals.getScreenW2(), Globals.getScreenH2());
		
		// With the boat menu's touch off, ccTouchMoved also stops scrolling while the dialog is
		// open.
		menu.setIsTouchEnabled(false);
		
		textboxMenu = new CCMenu();
		

		
		CCLabel title = CCLabel.labelWithString(ResHandler.getString(R.string.T_BOAT_PURCHASE_QUESTION), textbox.contentSize().width*12f/13f, Paint.Align.CENTER, Globals.fontTypeIngame, 30);
		title.setAnchorPoint(0.5f,0.5f);
		title.setColor(new CCTypes.ccColor3B(0, 0, 0));
		title.setPosition(textbox.contentSize().width / 2, textbox.contentSize().height * 0.5f);
		textbox.addChild(title, 11);

		com.hg.android.cocos2d.CCSprite cancel = com.hg.android.cocos2d.CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_notok.png"));
		CCMenuItemImage icancel = CCMenuItemImage.itemFromNormalSprite(
				cancel, 
				cancel,
				this, 
		"cancel");
		
		
		
		icancel.setAnchorPoint(0,0);
		icancel.setPosition(0,0);
		textboxMenu.initWithItems(new CCMenuItem[] { icancel, null });
		
		if (Config.KEY_CONTROL)
		{
			createKeyIcon("circle", icancel);
		}
		nextKeyObjectBack = this;
		nextKeySelectorBack = "cancel";

		

		// check if boat is already bought / if not: if weapons are sold already
		if(Globals.purchasedBoats.contains(curBoat))
		{
			// boat already bought - check weapons slots
			if(Globals.curWeapons.size() <= curBoat.weaponSlots)
			{
				Globals.curBoat = curBoat;
				// cancel turns the menu back on and closes the bar before the row is rebuilt with
				// the new current-boat marker.
				cancel();
				menu.removeAllChildrenWithCleanup(false);
				boatsmenu.removeAllChildrenWithCleanup(false);
				textboxMenu.removeAllChildrenWithCleanup(false);

				
				cancelInfo();
				createBoatMenu();
			}
			else
			{
				// too many weapons
				// show a box that tells the player that he has too many weapons to enable the use of this boat
				title.setOpacity(0);
				title = CCLabel.labelWithString(ResHandler.getString(R.string.T_BOAT_WEAPON_SLOTS), textbox.contentSize().width*12f/13f, Paint.Align.CENTER, Globals.fontTypeIngame, 30);
				title.setAnchorPoint(0.5f,0.5f);
				title.setColor(new CCTypes.ccColor3B(0, 0, 0));
				title.setPosition(textbox.contentSize().width / 2, textbox.contentSize().height * 0.5f);
				textbox.addChild(title, 11);

				com.hg.android.cocos2d.CCSprite ok = com.hg.android.cocos2d.CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_ok.png"));
				CCMenuItemImage iok = CCMenuItemImage.itemFromNormalSprite(
						ok, 
						ok,
						this, 
				"select");
			
				
			
				iok.setAnchorPoint(1,0);
				iok.setPosition(Globals.getScreenW(), 0);
				textboxMenu.addChild(iok);

				if (Config.KEY_CONTROL)
				{
					createKeyIcon("x", iok);
				}
				nextKeyObjectDPAD = this;
				nextKeySelectorDPAD = "select";
			}
		}
		else
		{
			// boat not bought
			// check if all needs are given
			if(curBoat.locked <= Globals.curProgress && hasEnoughMoney(curBoat))
			{
				if(isRMBBoat(curBoat)){
					com.hg.android.cocos2d.CCSprite ok = com.hg.android.cocos2d.CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_ok.png"));
					CCMenuItemImage iok = CCMenuItemImage.itemFromNormalSprite(
							ok, 
							ok,
							this, 
					"Pay_5");

					iok.setAnchorPoint(1,0);
					iok.setPosition(Globals.getScreenW(), 0);
					textboxMenu.addChild(iok);

					if (Config.KEY_CONTROL)
					{
						createKeyIcon("x", iok);
					}
					nextKeyObjectDPAD = this;
					nextKeySelectorDPAD = "Pay_5";
					
				}
				else{
					com.hg.android.cocos2d.CCSprite ok = com.hg.android.cocos2d.CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_ok.png"));
					CCMenuItemImage iok = CCMenuItemImage.itemFromNormalSprite(
							ok, 
							ok,
							this, 
					"ok");
					iok.setAnchorPoint(1,0);
					iok.setPosition(Globals.getScreenW(), 0);
					textboxMenu.addChild(iok);

					if (Config.KEY_CONTROL)
					{
						createKeyIcon("x", iok);
					}
					nextKeyObjectDPAD = this;
					nextKeySelectorDPAD = "ok";
				}
				
			}
		}

		// add menuelements to the popup menu
	
		textboxMenu.setAnchorPoint(0,0);
		textboxMenu.setPosition(0,0);
		addChild(textboxMenu, 35);
	}

	/**
	 * Confirms a boat after the too-many-weapons warning: buys it if unowned, unlocked and
	 * affordable in in-game money, or just selects it if owned, then returns weapons beyond the
	 * new boat's slots.
	 */
	public void select()
	{
		// Checks curBoat.cost against curMoney directly rather than through hasEnoughMoney.
		if(!Globals.purchasedBoats.contains(curBoat) && curBoat.locked <= Globals.curProgress && curBoat.cost <= Globals.curMoney)
		{
			Globals.curMoney -= curBoat.cost;
			moneyAtlas.setString(Globals.curMoney + ";");

			Globals.curBoat = curBoat;
			
			Globals.purchasedBoats.add(curBoat);
            
			// Redraws the label without blinking, replacing the preview that showBoatInfo may have
			// left.
			createCurMoney(Globals.curMoney, false);
			
			Globals.audiobundle.playSound(R.raw.voc_boatshop_youwontregretit);
			
		}
		else if(Globals.purchasedBoats.contains(curBoat))
		{
			//only select the boat
			Globals.curBoat = curBoat;
			Globals.audiobundle.playSound(R.raw.voc_boatshop_goingfishing);

		}
		startTalking();

		//now we need to remove the weapons and return them to the local shop
		ArrayList<Weapon> remove = new ArrayList<Weapon>();
		
		// we only take away the weapons that exceed the boat's slots
		int i = Globals.curWeapons.keySet().size();
		while(i > Globals.curBoat.weaponSlots)
		{
			int j = 0;
			
			for(Weapon w : Globals.curWeapons.keySet())
			{
				j++;
				
				if(j > Globals.curBoat.weaponSlots)
				{
					//add weapons to shop
					Globals.dailyWeaponsShop.put(w, (int)((float)Globals.dailyWeaponsShop.get(w) + (Globals.curWeapons.get(w) / w.stacksize)));
	
					//current money
					Globals.curMoney = (int)((float)Globals.curMoney + (Globals.curWeapons.get(w) / w.stacksize * w.price));

					moneyAtlas.setString("<" + Globals.curMoney + ";");
					
					//remove weapons from player
					remove.add(w);
					
					i--; // one more weapon slot is free
				}
			}
		}
		
		//remove 
		for(Weapon remWeapon : remove)
		{
			Globals.curWeapons.remove(remWeapon);
		}
		
		// Then the dialog closes and the row is rebuilt so the marker and owned signs match the
		// new state.
		menu.setIsTouchEnabled(true);
		
		menu.removeAllChildrenWithCleanup(false);
		boatsmenu.removeAllChildrenWithCleanup(false);
		textboxMenu.removeAllChildrenWithCleanup(false);
		
		textbox.removeAllChildrenWithCleanup(false);
		textbox.setOpacity(0);
		

		
		cancelInfo();
		createBoatMenu();
		
	}
	
	/**
	 * Completes a purchase or selection from the buyBoat dialog; the payment listener also calls
	 * it on success.
	 */
	public void ok()
	{
		// Detaches the dialog menu and refills it with only cancel; the warning branch below adds
		// it back to the scene.
		textboxMenu.removeAllChildrenWithCleanup(false);
		textboxMenu.removeFromParentAndCleanup(false);
		textbox.removeAllChildrenWithCleanup(false);
		textbox.setOpacity(0);
		com.hg.android.cocos2d.CCSprite cancel = com.hg.android.cocos2d.CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_notok.png"));
		CCMenuItemImage icancel = CCMenuItemImage.itemFromNormalSprite(
				cancel, 
				cancel,
				this, 
		"cancel");
		icancel.setAnchorPoint(0,0);
		icancel.setPosition(0,0);

		textboxMenu.initWithItems(new CCMenuItem[] { icancel, null });
		if (Config.KEY_CONTROL)
		{
			createKeyIcon("circle", icancel);
		}
		nextKeyObjectBack = this;
		nextKeySelectorBack = "cancel";

		
		// check boat and weapons amount
		if(Globals.curWeapons.size() <= curBoat.weaponSlots)
		{
			// reselectboat / buy boat
		
	
			// check if all needs are given
			if(curBoat.locked <= Globals.curProgress && hasEnoughMoney(curBoat))
			{
				// isRMBBoat's rule: such boats are paid through Pay_5, so no in-game money is
				// taken.
				if(curBoat != null && curBoat.type == 5 && !Main.publishChannelIsCmccGroup()){
					// RMB boat: no in-game money is taken
				}
				else{
					Globals.curMoney -= curBoat.cost;
				}
				moneyAtlas.setString(Globals.curMoney + ";");
	
				Globals.curBoat = curBoat;
				
				Globals.purchasedBoats.add(curBoat);
					
	
				// Reports the purchase with the boat type to analytics.
				Main.getInstance().trackEvent("CAT_APPLICATION", "ACTION_BOATS", "purchasedBoats/" + curBoat.type, 1);
			}
	
			menu.removeAllChildrenWithCleanup(false);
			boatsmenu.removeAllChildrenWithCleanup(false);
			textboxMenu.removeAllChildrenWithCleanup(false);
			
			textbox.removeAllChildrenWithCleanup(false);
			textbox.setOpacity(0);
	
			cancelInfo();
	
			createBoatMenu();
		}
		else
		{ 
			//show warning about too many weapons
			textbox.setOpacity(255);
	
			CCLabel title = CCLabel.labelWithString(ResHandler.getString(R.string.T_BOAT_WEAPON_SLOTS), textbox.contentSize().width*12f/13f, Paint.Align.CENTER, Globals.fontTypeIngame, 30);
			title.setAnchorPoint(0.5f,0.5f);
			title.setColor(new CCTypes.ccColor3B(0, 0, 0));
			title.setPosition(textbox.contentSize().width / 2, textbox.contentSize().height * 0.5f);
			textbox.addChild(title, 11);

			com.hg.android.cocos2d.CCSprite ok = com.hg.android.cocos2d.CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_ok.png"));
			CCMenuItemImage iok = CCMenuItemImage.itemFromNormalSprite(
					ok, 
					ok,
					this, 
			"select");
			

			iok.setAnchorPoint(1,0);
			iok.setPosition(Globals.getScreenW(), 0);
			textboxMenu.addChild(iok);
			if (Config.KEY_CONTROL)
			{
				createKeyIcon("x", iok);
			}
			nextKeyObjectDPAD = this;
			nextKeySelectorDPAD = "select";

    		textboxMenu.setAnchorPoint(0,0);
    		textboxMenu.setPosition(0,0);
    		addChild(textboxMenu, 35);
		}
		
		// Buying the type 5 boat saves progress right away; this check runs in both branches, also
		// after the warning.
		if(curBoat != null && curBoat.type == 5){
			//save game progress, if buy barge.
			Globals.saveGame();
		}
	}
	
	/**
	 * Cancel from the dialog: turns menu touch back on, clears the dialog and closes the info bar.
	 */
	public void cancel()
	{
		menu.setIsTouchEnabled(true);
		textboxMenu.removeAllChildrenWithCleanup(false);
		textbox.removeAllChildrenWithCleanup(false);
		textbox.setOpacity(0);
	

		cancelInfo();
	}
	
	/**
	 * Closes the info bar: turns autoscroll toward the cursor back on, clears both key selectors,
	 * slides the bar below the screen and then runs removeInfobox; menuInfo must have been set by
	 * an earlier showBoatInfo.
	 */
	public void cancelInfo()
	{

		goToTargetAutoScroll = true;
		unselectAllSelectors();
		boatInfoShown = false;
		menuInfo.removeAllChildrenWithCleanup(false);
		
		menuCurrent.setVisible(true);
		infobox.runAction(CCActionInterval.CCSequence.actions(
				CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 0.5f, CGPointExtension.ccp( Globals.getScreenW()/2, -infobox.contentSize().height))),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "removeInfobox")
				,null));
		// Redrawing without blink drops the purchase preview.
		createCurMoney(Globals.curMoney, false);
	}
	
	/**
	 * Runs at the end of the slide-out; opacity 0 tells showBoatInfo to rebuild the stats next
	 * time.
	 */
	public void removeInfobox()
	{
		infobox.removeAllChildrenWithCleanup(false);
		infobox.setOpacity(0);
	}


	@Override
	public  void onEnter() {
		super.onEnter();
		// Priority 1 with swallowsTouches false, so this scene sees each touch for dragging while
		// the menus still receive it.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, false);
        // Sets the music loop to switch to and polls the audio bundle's fadeOutAndIn every 0.1 s.
        Globals.nextLoop = "boat_loop";
		Globals.audiobundle.fadeIn = false;
		CCScheduler.sharedScheduler().scheduleSelector("fadeOutAndIn", Globals.audiobundle, 0.1f, false);
	}

	@Override
	public void onEnterTransitionDidFinish() {
		// start listen to update messages
		this.scheduleUpdate();
		// update starts only once the transition ends, so flags raised earlier are handled from
		// then on.
		super.onEnterTransitionDidFinish();
	}

	@Override
	public  void onExit() {
		// The goodbye line is skipped when leaving for the bank.
		if (playGoodbyeSound)
		{	
		    Globals.audiobundle.playSound(R.raw.voc_boatshop_goodhunting);
		    startTalking();
		}

		// no more notifications from the touchdispatcher wanted
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);

		// stop listen to update messages
		this.unscheduleUpdate();
		
		// call onExit on super class
		super.onExit();
	}
	
	/**
	 * Per-frame work: a pending scene switch, cursor visibility from the keyboard and navigation
	 * configuration, boat animation and key-driven autoscroll.
	 */
	@Override
	public void update(float d) {
		//1. load the requested scene
		if(loadMenuScene)
		{
			loadMenuScene = false;
			// The loader stays up while the images load and the next scene is created.
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadMapImages();

			CCScene toLoad = MapScene.scene();

			CCDirector.sharedDirector().replaceScene(toLoad);
			Main.instance.setIngameLoaderVisibility(false);

		}
		else if(loadBankScene)
		{
			loadBankScene = false;
			playGoodbyeSound = false;
			Main.instance.setIngameLoaderVisibility(true);
			ImagesLoader.loadBankImages();
			CCScene toLoad = BankScene.scene();

			CCDirector.sharedDirector().replaceScene(toLoad);
			Main.instance.setIngameLoaderVisibility(false);

		}
		if(Config.KEY_CONTROL && cursor != null){
			// check global configuration - hardKeyboardHidden changed?
			int keyboardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			int navigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;
			// The cursor shows when a hardware keyboard or navigation becomes available and hides
			// when it goes away; the stored flags change only in those two cases, so any other
			// value is compared again each frame.
			if(keyboardFlag != lastKeyBoardFlag || navigationFlag != lastNavigationFlag) {
				if((keyboardFlag != lastKeyBoardFlag && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_NO) ||
						(navigationFlag != lastNavigationFlag && navigationFlag == Configuration.NAVIGATIONHIDDEN_NO)){
					cursor.setVisible(true);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				}
				else if((keyboardFlag != lastKeyBoardFlag && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_YES) ||
						(navigationFlag != lastNavigationFlag && navigationFlag == Configuration.NAVIGATIONHIDDEN_YES)){
					cursor.setVisible(false);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				}
			}
		}
		
		// update boats
		for(Boat b : harborBoats)
		{
			// Advances each shop boat's own state with the frame time.
			b.updateState(d);
		}
		
		// automatic scrolling to clicked/(key-)selected menu item
		if(Config.KEY_CONTROL){
			if(goToTargetAutoScroll && !Globals.isIngamePause){

				// The target is entry cursor.curMenuEntryID of the boat menu; item positions are
				// in bg's space, so -(x - screenW2) is the bg x that centers it.
				CCNode targetQuest = (CCNode) menu.children().get(cursor.curMenuEntryID);

				boolean toRight = bg.position.x < ((targetQuest.position.x - Globals.getScreenW2()) * -1.0f);

				float dir = 1;

				if(!toRight) 
					dir = -1;

				// Moves 10% of the remaining distance each frame. With bg at 0, target x 1000 and
				// screenW2 400 the goal is -600; toRight is false, so bg moves to -60, then -114,
				// and so on.
				bg.setPosition(bg.position.x + CGPointExtension.ccpDistance(
						CGPointExtension.ccp(bg.position.x, 0), CGPointExtension.ccp(-1 * (targetQuest.position.x - Globals.getScreenW2()), 0)) * 0.1f * (dir), bg.position.y);
				float currMapWidth = mapWidth;
				// Clamp: bg.x stays between screenW - mapWidth (right end in view) and 0 (left
				// end).
				if(bg.position.x + currMapWidth < Globals.getScreenW()) {	// left border
					bg.setPosition(Globals.getScreenW() - currMapWidth, bg.position.y);
				}
				else if(bg.position.x > 0){	// right border
					bg.setPosition(0, bg.position.y);
				}
			}
		}
	}
	
	// method is needed to simulate key actions
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode)
	{
		// Claims every key down; the actions run on key up.
		return true;
	}
	
	// complete Keyactions
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode)
	{
		// Keys are ignored until the intro has finished.
		if(fadeInFinished)
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
				// circle button
			case KeyEvent.KEYCODE_BUTTON_Z:
				onBackKey();
				break;
			
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				// The cursor moves only while the info bar is closed, and autoscroll then follows
				// it.
				if(!boatInfoShown && cursor != null){
					cursor.nextDistanceMenuElement(keyCode);
					goToTargetAutoScroll = true;
				}
				break;
			}

			case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				// A dialog registered a selector: it runs through a CCCallFunc on this scene, from
				// the action system instead of inside the key handler.
				if(!nextKeySelectorDPAD.equals(""))
				{
					//call function dependent
					final String selector = nextKeySelectorDPAD;	// cache called string, because it is being cleared in the next line..
					unselectAllSelectors();
					runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, nextKeyObjectDPAD, selector));
				}
				else
				{
					if(cursor != null){
						// With no selector set, the cursor clicks its item, which opens
						// showBoatInfo for that boat.
						cursor.klickSelected();
					}
				}
			}
			break;
			}
		}
	}
	
	private void unselectAllSelectors() {
		nextKeySelectorDPAD = "";
		nextKeySelectorBack = "";
	}
	
	
	@Override
	public boolean ccTouchBegan(UITouch event) {
		// Touches are claimed only after fade-in; an unclaimed targeted touch gets no moved or
		// ended events.
		if(fadeInFinished)
		{
			clickLocationX = event.locationInView().x;
			clickLocationY = event.locationInView().y;

			if(menu != null){
				// Each new touch lets the menu accept its release again, until ccTouchMoved sees a
				// drag.
				menu.ignoreUpEvent = false;
			}
		}
		return fadeInFinished;
	}


	@Override
	public void ccTouchMoved(UITouch event) {
		// Moving past POINTER_MOVE_DISTANCE on either axis from touch-down makes the gesture a
		// drag, so the menu ignores its release.
		if((Math.abs(event.locationInView().x - clickLocationX) > Config.POINTER_MOVE_DISTANCE)
				|| (Math.abs(event.locationInView().y - clickLocationY) > Config.POINTER_MOVE_DISTANCE)){
			if(menu != null){
				menu.ignoreUpEvent = true;
			}
		}
		
		// scroll the harbor while the menu is enabled
		if(menu.isTouchEnabled())
		{
			CGGeometry.CGPoint location = event.locationInView();
			location = CCDirector.sharedDirector().convertToGL(location);
			
			CGGeometry.CGPoint previousTouchPosition = event.previousLocationInView(); 
			previousTouchPosition = CCDirector.sharedDirector().convertToGL(previousTouchPosition);

			CGGeometry.CGPoint diff = CGPointExtension.ccpSub(location, previousTouchPosition);

			CGGeometry.CGPoint currentPos = CGPointExtension.ccp(bg.position.x, bg.position.y);

			// The drag is doubled: a 5 point finger move scrolls bg by 10.
			bg.setPosition(CGPointExtension.ccpAdd(currentPos, CGPointExtension.ccp(diff.x * 2, 0)));

			// Only steps over 3 points count as a drag for the vendor tap and stop autoscroll.
			if(Math.abs(diff.x) > 3)
			{
				hasMoved = true;
				goToTargetAutoScroll = false;
			}

			// Same clamp as in update, so dragging cannot uncover space beyond either end of the
			// harbor.
			float currMapWidth = mapWidth;
			if(bg.position.x + currMapWidth < Globals.getScreenW()) {	// left border
				bg.setPosition(Globals.getScreenW() - currMapWidth, bg.position.y);
			}
			else if(bg.position.x > 0){	// right border
				bg.setPosition(0, bg.position.y);
			}
		}
	}


	@Override
	public void ccTouchEnded(UITouch event) {
		
		CGGeometry.CGPoint location = event.locationInView();
		location = CCDirector.sharedDirector().convertToGL(location);
		
		// click on the shopkeeper
		if( (CGPointExtension.ccpDistance( CGPointExtension.ccp(crane.position.x + man.position.x, crane.position.y - crane.contentSize().height + man.position.y - man.contentSize().height/2), location)) < man.contentSize().height/2 && !hasMoved)
		{
			// nextInt(4) picks one of the four voice lines.
			int rand = Globals.rand.nextInt(4);
			
			switch(rand)
			{
			case 0:	Globals.audiobundle.playSound(R.raw.voc_boatshop_goingfishing);
			break;
			
			case 1:	Globals.audiobundle.playSound(R.raw.voc_boatshop_goodhunting);
			break;
			
			case 2: Globals.audiobundle.playSound(R.raw.voc_boatshop_ahoi);
			break;
			
			case 3: Globals.audiobundle.playSound(R.raw.voc_boatshop_youwontregretit);
			break;
			}
			startTalking();			
		}

		hasMoved = false;
	}


	@Override
	public void ccTouchCancelled(UITouch event) {
	}
	

	@Override
	public void dealloc() {
		super.dealloc();
	}

	
	/**
	 * Back from the button or key: runs the selector a dialog registered, or else flags the return
	 * to the map scene.
	 */
	public void onBackKey()
	{
		if(!nextKeySelectorBack.equals(""))
		{
			//call function dependent
			final String selector = nextKeySelectorBack;	// cache called string, because it is being cleared in the next line..
			unselectAllSelectors();
			runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, nextKeyObjectBack, selector));
		}
		else
		{
			loadMenuScene = true;
		}
	}
	
	
	// -----------------------------
	// popup box logic
	// -----------------------------	
	public void showBox(String header, String body)
	{
		box.setHeader(header, Paint.Align.CENTER);
		box.setBody(body, Paint.Align.CENTER);
		box.setVisible(true);
		box.setOpacity(0);
		box.setScale(0.6f);
		String functionName = "showBoxFinished";
		/* Create and run the fade to action. */
		CCActionInstant.CCCallFunc fadeInFinished = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, functionName);
		
		box.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f), fadeInFinished, null));
		
		//3. background
		clBox = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, Globals.boxBgColor);
		// The overlay is at z 49, right under the box at 50.
		clBox.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 150), null));

		addChild(clBox, 49);
		menuCurrent.setVisible(false);
		menu.setIsTouchEnabled(false);
	}
	

	/**
	 * Adds a full-screen invisible item at z 51, so a tap anywhere calls selector on object.
	 */
	public void showBox(String header, String body, Object object, String selector)
	{
		showBox(header, body);
		CCSprite ok = CCSprite.node(CCSprite.class);
		ok.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.getScreenW(), Globals.getScreenH()));
		ok.setOpacity(0);

		CCMenuItemImage iOk = CCMenuItemImage.itemFromNormalSprite(
				ok, 
				ok,
				object, 
				selector);
		
		iOk.setAnchorPoint(1,0);
		iOk.setPosition(Globals.getScreenW(), 0);
		
		boxMenu = CCMenu.menuWithItems(new CCMenuItem[] { iOk, null });
		boxMenu.setAnchorPoint(0,0);
		boxMenu.setPosition(0,0);
		boxMenu.setVisible(true);
		addChild(boxMenu, 51);
	}
	
	/**
	 * Reverses showBox: fades box and overlay to 0, hides the tap-anywhere menu and restores the
	 * menus; hideBoxFinished hides the box when the fade ends.
	 */
	public void hideBox()
	{
		String functionName = "hideBoxFinished";
		/* Create and run the fade to action. */
		CCActionInstant.CCCallFunc fadeOutFinished = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, functionName);
		CCActionInterval.CCFadeTo fadeOut = CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 0);
		box.runAction(CCActionInterval.CCSequence.actions(fadeOut, fadeOutFinished, null));
		// A copy is used because one action instance can run on only one node at a time.
		clBox.runAction((CCAction) fadeOut.copy());
		
		boxMenu.setVisible(false);

		menu.setIsTouchEnabled(true);
		menuCurrent.setVisible(true);
		// The dialog menu, if one was built, is detached as well.
		if(textboxMenu != null) {
			textboxMenu.removeFromParentAndCleanup(false);
		}
	}
	
	public void showBoxFinished()
	{
	}
	
	public void hideBoxFinished()
	{
		// Also turns the boat menu on again, after the fade has finished.
		clBox.removeAllChildrenWithCleanup(true);
		box.setVisible(false);
		menu.setIsTouchEnabled(true);
	}
	
	// -----------------------------
	// Popup Tutorial logic
	// -----------------------------	
	public void showTutorial(String string, float duration, String callFunction)
	{
		popupTutorial.showString(string, duration, callFunction);
	}
	
	public void showTutorial(String string, float duration)
	{
		popupTutorial.showString(string, duration);
	}
	// -----------------------------
	// key icons (for PADs)
	// -----------------------------
	public void createKeyIcon(String iconName, CCMenuItemImage object)
	{
			// The circle glyph sits at 70% of the item's width, anchored at its bottom-left; the x
			// glyph is anchored at its right at 30%, both at half scale.
			if(iconName.equals("circle"))
			{
			CCSprite circleButton = CCSprite.spriteWithSpriteFrameName("psx_o.png");
			circleButton.setAnchorPoint(0, 0);
			circleButton.setScale(0.5f);
			circleButton.setPosition(object.contentSize().width * 0.7f, 0);
			object.addChild(circleButton, 1);
		    }
			if(iconName.equals("x"))
			{	
            CCSprite xButton = CCSprite.spriteWithSpriteFrameName("psx_x.png");
            xButton.setAnchorPoint(1, 0);
            xButton.setScale(0.5f);
            xButton.setPosition(object.contentSize().width * 0.3f, 0);
			object.addChild(xButton, 1);
		}
	}
	
	public void createCurMoney(int curMoney,boolean blink)
	{
		// Replaces any earlier label, so only one money label is in the scene.
		if(moneyAtlas != null)
		{
			moneyAtlas.removeFromParentAndCleanup(false);

		}
		String fontFile = "images/ui/font_white.png";
		// Red when the shown amount is below Globals.curBill, white otherwise, so the purchase
		// preview can turn red.
		if(curMoney < Globals.curBill) {
			fontFile = "images/ui/font_red.png";
		}
		moneyAtlas = CCLabelAtlas.labelAtlasWithString(curMoney + ";", fontFile, 16, 21, '0');
		moneyAtlas.setAnchorPoint(0.5f,1);
		moneyAtlas.setPosition(Globals.getScreenW2(), Globals.getScreenH() - (moneyAtlas.contentSize().height / 2));
		// Shrinking depends on Globals.curMoney, not on the shown amount: 0.7 on screens with
		// aspectScaleX below 0.9, otherwise 0.8.
		if(Globals.curMoney >= 10000)
		{
			if(ResHandler.aspectScaleX < 0.9)
			{
				moneyAtlas.setScale(0.7f);
			}
			else
			{
				moneyAtlas.setScale(0.8f);
			}
		}
		// z 100 puts the money above every other layer of the scene.
		addChild(moneyAtlas, 100);
		if(blink)
		{
			// Blinks once every 0.6 s until the label is replaced.
			moneyAtlas.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCBlink.actionWithDuration(CCActionInterval.CCBlink.class, 0.6f, 1)));
		}
		
	}
	
	public void Pay_5()
	{	
		// Starts the purchase of product_boat; only success goes on, into ok, while failure and
		// cancel leave the dialog open.
		Main.getInstance().startPay(Main.instance, "product_boat", createSmsPayListener()); 
	}
	
	private Drateno4GameSmsPayListener createSmsPayListener() {
		return new Drateno4GameSmsPayListener() {

			@Override
			public void onSuccess() {
				ok();
			}

			@Override
			public void onFailed() {
			}

			@Override
			public void onCanceled() {
			}
		};
	}

	public void null_do()
	{
		
	}
	
	private boolean hasEnoughMoney(Boat boat){

		// Type 5 boats outside publishChannelIsCmccGroup always count as affordable, as Pay_5
		// settles them; all others need curMoney of at least cost, so 2999 against a cost of 3000
		// is false.
		return ((boat.type == 5 && !Main.publishChannelIsCmccGroup()) || (Globals.curMoney >= boat.cost));
	}
	
	private boolean isRMBBoat(Boat boat){
		return (boat.type == 5 && !Main.publishChannelIsCmccGroup());	// the barge accepts payment in RMB if not on CMCC channel
	}
}
