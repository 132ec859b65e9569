/*
 * Builds and runs the home screen: a scaled background, six icon buttons (album, statistics,
 * mission log, radio, newspaper, letterbox), back and info buttons, and overlays that open over
 * them: a text box, a diary, a newspaper panel, a mission log and a mission-cancel dialog. Menu
 * items and CCCallFunc actions call the public methods of this scene by their name as a string.
 * Key input goes through ccKeyUp, which runs whatever object and selector the most recently opened
 * overlay stored in the nextKey fields. Globals drives what is shown and is changed here:
 * tutorialHome, newPostAvailable, couponAvailable, curMissions and curWeapons. In the tutorial,
 * each popup passes the name of the next step, so the steps follow each other in a fixed order.
 */
package com.hg.dynamitefishing.scenes;

import static android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO;
import static android.content.res.Configuration.HARDKEYBOARDHIDDEN_YES;
import static android.content.res.Configuration.NAVIGATIONHIDDEN_NO;
import static android.content.res.Configuration.NAVIGATIONHIDDEN_YES;
import static com.hg.android.cocos2d.CCTypes.ccc3;
import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpAdd;

import android.content.SharedPreferences;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTexture2D.Texture2DPixelFormat;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Gift;
import com.hg.dynamitefishing.GiftConfig;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.Mission;
import com.hg.dynamitefishing.actors.Fish;
import com.hg.dynamitefishing.actors.FishConfig;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.Cursor;
import com.hg.dynamitefishing.ui.Diary;
import com.hg.dynamitefishing.ui.Popup;
import com.hg.dynamitefishing.ui.TextBox;
import com.hg.dynamitefishing.weapons.Weapon;
import com.hg.dynamitefishing.weapons.WeaponConfig;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

/**
 * The scene itself holds every node and handles every callback; because callbacks are looked up by
 * name, renaming a public method breaks each string selector that points to it.
 */
public class HomeScene extends CCScene {

	/**
	 * Shared text box used for the coupon reward, created once in init and only toggled visible
	 * afterwards.
	 */
	public TextBox box;
	Diary diary;
	/**
	 * Labels the info button shows and hides together; musicLabel is in the list even though its
	 * parent is the scene and not an item.
	 */
	ArrayList<CCLabel> labelTableHome;
	CCLabel mailName;
	/**
	 * One action object built in init and rerun by animateRadio each time the radio state changes.
	 */
	CCAction radioAni;
	/**
	 * Whether the icon labels are shown; showInfoHome toggles it and saves it under the key
	 * "showInfoHome" in the "options" preferences.
	 */
	boolean showInfoHome;
	CCLabel musicLabel;
	Popup popupTutorial;

	//Tutorial Var
	static final float TUTORIAL_POPUP_TIME = 3.0f;


	/**
	 * Starting at -1 means the first update treats any real configuration value as a change.
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;

	/**
	 * Target for the DPAD centre key; while the selector is empty, the centre key clicks the
	 * cursor's selection instead.
	 */
	Object nextKeyObjectDPAD = null;
	String nextKeySelectorDPAD = "";
	/**
	 * Target for the back key; while the selector is empty, onBackKey leaves for the map scene.
	 */
	Object nextKeyObjectBack = null;
	String nextKeySelectorBack = "";

	Cursor cursor;
	/**
	 * Cursor index inside the main menu, saved on each move so ok() can put a rebuilt cursor back
	 * on the same icon.
	 */
	int lastCursorItem;

	/**
	 * Set while the mission log or newspaper is open; ccKeyUp reads them to stop arrow keys from
	 * moving the cursor behind the panel.
	 */
	boolean showQuestlog = false;
	boolean showNewspaper = false;
	boolean showCloseQuest = false;
	/**
	 * Set by showCoupon and read once by hideBoxFinished, which then clears it.
	 */
	boolean couponShowed;

	/**
	 * Each glow sprite is a separate scene child at z 5, drawn under the menu (z 11) at the same
	 * design position as its icon.
	 */
	CCSprite bg;
	CCSprite coupon;
	CCSprite diaryIcon;
	CCSprite diaryGlow;
	CCSprite highscoreIcon;
	CCSprite highscoreGlow;
	CCSprite questlogIcon;
	CCSprite questlogGlow;
	CCSprite radioIcon;
	CCSprite radioGlow;
	CCSprite newspaperIcon;
	CCSprite newspaperGlow;
	CCSprite mailIcon;
	CCSprite mailGlow;
	/**
	 * The questlog, textbox and newspaper panels stay in the scene and are hidden at opacity 0;
	 * their content is added as children when they open and removed when they close.
	 */
	CCSprite questlog;
	CCSprite mail;
	CCSprite textbox;
	CCSprite newspaper;

	CCMenuItemImage diaryItem;
	CCMenuItemImage highscoreItem; 
	CCMenuItemImage questlogItem; 
	CCMenuItemImage radioItem; 
	CCMenuItemImage newspaperItem; 
	CCMenuItemImage mailItem;

	/**
	 * Builds and initialises the scene; callers must go through here or call init themselves
	 * before the scene is shown.
	 */
	public static CCScene scene() {

		HomeScene layer = new HomeScene();

		layer.init();

		return layer;

	}
	/**
	 * questlogMenu holds the mission close buttons inside the questlog; clBox is the dim layer
	 * behind the box; buttonMenu holds back and info; menu holds the six icons; textboxMenu and
	 * boxMenu are reused for each overlay's dismiss items.
	 */
	CCMenu questlogMenu;
	CCLayerColor clBox;
	public CCMenu buttonMenu;
	CCMenu menu;
	CCMenu textboxMenu;
	CCMenu boxMenu;
	/**
	 * Order matters: all nodes are created before the tutorial branch hides them, and every label
	 * is hidden at the end so onEnter can decide whether to show them.
	 */
	@Override
	public void init() {
		super.init();
		Main.getInstance().trackPageView("game/home", false);
		nextKeyObjectDPAD = null;
		nextKeySelectorDPAD = "";
		nextKeyObjectBack = null;
		nextKeySelectorBack = "";

		lastCursorItem = 0;

		showQuestlog = false;
		showNewspaper = false;
		// Raising this flag makes the first update call animateRadio, so the radio's pulse matches
		// the audio settings from the start.
		Globals.soundTurned = true;

		menu = new CCMenu();

		textboxMenu = new CCMenu();

		// -- Tutorial popup --
		popupTutorial = Popup.spawn(this);
		popupTutorial.setPosition(Globals.getScreenW2(), Globals.getScreenH2());

		// Z 29 puts the tutorial popup above the home icons and below the box (50) and diary (51).
		addChild(popupTutorial, 29);
		couponShowed = false;
		labelTableHome = new ArrayList<CCLabel>();

		showInfoHome = false;

		// The box and textbox panel textures load at full RGBA8888 quality; the default is lowered
		// afterwards for the remaining textures only when the device is marked as low performance.
		CCTexture2D.setDefaultAlphaPixelFormat(Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);

		box = new TextBox();
		box.init();
		box.setPanel("images/ui/textbox.png");

		diary = new Diary();
		diary.init();
		diary.setPanel("images/ui/textbox.png");
		diary.setVisible(false);
		diary.setPosition(ccp(Globals.getScreenW2(),Globals.getScreenH2()));
		addChild(diary,51);

		// Anchored at its top centre on the screen's top edge; it stays invisible until
		// closeQuestion shows a fresh copy.
		textbox = CCSprite.spriteWithFile("images/ui/textbox.png");
		textbox.setAnchorPoint(0.5f, 1);
		textbox.setPosition(Globals.getScreenW2(), Globals.getScreenH());
		textbox.setOpacity(0);
		addChild(textbox,30);

		if (Config.LOW_PERFORMANCE){
			CCTexture2D.setDefaultAlphaPixelFormat(Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		} else {
			CCTexture2D.setDefaultAlphaPixelFormat(Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		}

		box.setVisible(false);

		box.setPosition(ccp(Globals.getScreenW2(), Globals.getScreenH2()));
		// Header sits at half the content height above the box centre and body 30 units below it.
		box.setHeaderPosition(0,box.contentSize().height/2);
		box.setBodyPosition(0,-30);
		box.setBorderMargin(55);
		box.setFontSizeHeader(28);
		box.setFontSizeBody(18);
		addChild(box,50);

		// Scaling by the aspect factors stretches the background from the bottom-left corner to
		// fill the screen.
		bg = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("reds_home.png"));
		bg.setAnchorPoint(0, 0);
		bg.setPosition(0, 0);
		bg.setScaleX(ResHandler.aspectScaleX);
		bg.setScaleY(ResHandler.aspectScaleY);
		addChild(bg,4);

		diaryIcon = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("home_diary.png"));
		// Normal and selected images are the same sprite, so a press shows no change; the selector
		// "diary" names the method called on tap.
		diaryItem = CCMenuItemImage.itemFromNormalSprite(diaryIcon,diaryIcon , this, "diary" );
		// Positions are design coordinates multiplied by the aspect scale; with aspectScaleX 1.5,
		// x 40 becomes 60.
		diaryItem.setPosition(40 * ResHandler.aspectScaleX,150 * ResHandler.aspectScaleY);
		// The album works only with at least one purchased gift and outside the tutorial.
		// Otherwise diaryGlow is never created and stays null.
		if (Globals.purchasedGifts.size() != 0 && !Globals.tutorialHome){
			CCLabel iconName = CCLabel.labelWithString(ResHandler.getString(R.string.T_HOME_PHOTO_ALBUM), Globals.fontTypeHeader, Globals.fontsizeInfo,true,ccc3(56,46,54));
			iconName.setAnchorPoint(0, 0);
			iconName.setColor(ccc3(241,236,222));
			iconName.setPosition(diaryItem.contentSize().width/3, diaryItem.contentSize().height);
			diaryItem.addChild(iconName, 11);
			labelTableHome.add(iconName);
			diaryGlow = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("home_diary_gl.png"));
			diaryGlow.setPosition(40 * ResHandler.aspectScaleX,150 * ResHandler.aspectScaleY);
			addChild(diaryGlow,5);
		} else{
			diaryItem.setIsEnabled(false);
		}


		highscoreIcon = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("home_highscore.png"));
		// Every icon label is a child of its item, anchored at its bottom and placed on the item's
		// top edge, so it moves and scales with the icon.
		highscoreItem = CCMenuItemImage.itemFromNormalSprite(highscoreIcon,highscoreIcon , this, "highscore" );
		highscoreItem.setPosition(210 * ResHandler.aspectScaleX,172 * ResHandler.aspectScaleY);

		highscoreGlow = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("home_highscore_gl.png"));
		highscoreGlow.setPosition(210 * ResHandler.aspectScaleX,172 * ResHandler.aspectScaleY);
		CCLabel iconName = CCLabel.labelWithString(ResHandler.getString(R.string.T_HOME_STATISTICS), Globals.fontTypeHeader, Globals.fontsizeInfo,true,ccc3(56,46,54));
		iconName.setAnchorPoint(0.5f, 0);
		iconName.setColor(ccc3(241,236,222));
		iconName.setPosition(highscoreItem.contentSize().width/2, highscoreItem.contentSize().height);
		highscoreItem.addChild(iconName, 11);
		labelTableHome.add(iconName);

		questlogIcon = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("home_clipboard.png"));
		questlogItem = CCMenuItemImage.itemFromNormalSprite(questlogIcon,questlogIcon, this, "startQuestlog");
		questlogItem.setPosition(328 * ResHandler.aspectScaleX,230 * ResHandler.aspectScaleY);

		questlogGlow = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("home_clipboard_gl.png"));
		questlogGlow.setPosition(328 * ResHandler.aspectScaleX,230 * ResHandler.aspectScaleY);

		iconName = CCLabel.labelWithString(ResHandler.getString(R.string.T_HOME_MISSION_LOG), Globals.fontTypeHeader, Globals.fontsizeInfo,true,ccc3(56,46,54));
		iconName.setAnchorPoint(0.5f, 0);
		iconName.setColor(ccc3(241,236,222));
		iconName.setPosition(questlogItem.contentSize().width/2, questlogItem.contentSize().height);
		questlogItem.addChild(iconName,11);
		labelTableHome.add(iconName);

		radioIcon = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("home_sound.png"));
		radioItem = CCMenuItemImage.itemFromNormalSprite(radioIcon,radioIcon, this, "turnSound");
		// With the anchor at the bottom, the radio pulse stretches the icon vertically upward from
		// a fixed base.
		radioItem.setAnchorPoint(0.5f, 0);
		radioItem.setPosition(315 * ResHandler.aspectScaleX,110 * ResHandler.aspectScaleY);

		// One pulse cycle lasts 0.4 s: 0.2 s to 105% height, then 0.2 s to 95%.
		radioAni = CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCSequence.actions(
						CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 1.0f, 1.05f),
						CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 1.0f, 0.95f)
						));

		radioGlow = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("home_sound_gl.png"));
		// The glow is centred while the radio item is anchored at its bottom, so the glow is
		// placed 40 design units higher (150 against 110).
		radioGlow.setPosition(315 * ResHandler.aspectScaleX,150 * ResHandler.aspectScaleY);
		musicLabel = CCLabel.labelWithString(ResHandler.getString(R.string.T_HOME_RADIO), Globals.fontTypeHeader, Globals.fontsizeInfo,true,ccc3(56,46,54));
		musicLabel.setAnchorPoint(0.5f, 0);
		musicLabel.setColor(ccc3(241,236,222));
		// This label is a child of the scene, not of radioItem, so the radio's pulse does not move it.
		// It sits at 70% of the item's height above the item's base.
		musicLabel.setPosition(radioItem.position.x, radioItem.position.y + radioItem.contentSize().height * 0.7f);
		addChild(musicLabel,12);
		labelTableHome.add(musicLabel);

		newspaperIcon = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("home_news.png"));
		newspaperItem = CCMenuItemImage.itemFromNormalSprite(newspaperIcon,newspaperIcon, this, "startNewspaper");
		newspaperItem.setPosition(228 * ResHandler.aspectScaleX,62 * ResHandler.aspectScaleY);

		newspaperGlow = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("home_news_gl.png"));
		newspaperGlow.setPosition(228 * ResHandler.aspectScaleX,62 * ResHandler.aspectScaleY);

		iconName = CCLabel.labelWithString(ResHandler.getString(R.string.T_HOME_NEWSPAPER), Globals.fontTypeHeader, Globals.fontsizeInfo,true,ccc3(56,46,54));
		iconName.setAnchorPoint(0.5f, 0);
		iconName.setColor(ccc3(241,236,222));
		iconName.setPosition(newspaperItem.contentSize().width/2, newspaperItem.contentSize().height);
		newspaperItem.addChild(iconName, 11);
		labelTableHome.add(iconName);

		mailIcon = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("home_mail.png"));
		mailItem = CCMenuItemImage.itemFromNormalSprite(mailIcon,mailIcon , this, "startMail");
		mailItem.setPosition(458 * ResHandler.aspectScaleX,110 * ResHandler.aspectScaleY);

		mailGlow = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("home_mail_gl.png"));
		mailGlow.setPosition(458 * ResHandler.aspectScaleX,110 * ResHandler.aspectScaleY);
		addChild(mailGlow,5);

		mailName = CCLabel.labelWithString(ResHandler.getString(R.string.T_HOME_LETTERBOX), Globals.fontTypeHeader, Globals.fontsizeInfo,true,ccc3(56,46,54));
		// Anchored at its right edge at 60% of the item width, so the text extends leftward over
		// the icon.
		mailName.setAnchorPoint(1, 0);
		mailName.setColor(ccc3(241,236,222));
		mailName.setPosition(mailItem.contentSize().width * 0.6f, mailItem.contentSize().height);
		mailItem.addChild(mailName,11);
		labelTableHome.add(mailName);

		CCSprite back = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_back.png"));
		// The back button calls onBackKey, which is the same path the hardware back key takes.
		CCMenuItemImage iBack = CCMenuItemImage.itemFromNormalSprite(back,back , this, "onBackKey" );
		iBack.setAnchorPoint(0, 0);
		iBack.setPosition(0,0);

		CCSprite infoHome = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_info.png"));
		// Anchored bottom-right and placed at the screen width, so it sits in the lower-right
		// corner.
		CCMenuItemImage iInfoHome = CCMenuItemImage.itemFromNormalSprite(infoHome,infoHome , this, "showInfoHome" );
		iInfoHome.setAnchorPoint(1, 0);
		iInfoHome.setPosition(Globals.getScreenW(), 0);

		// The trailing null ends the item list; the order here is the menu's child order, which
		// the cursor indexes.
		menu.initWithItems(diaryItem, highscoreItem, questlogItem, radioItem,newspaperItem, mailItem, null);
		menu.setAnchorPoint(0, 0);
		menu.setPosition(0, 0);
		addChild(menu,11);

		buttonMenu = CCMenu.menuWithItems(iBack, iInfoHome, null);
		buttonMenu.setAnchorPoint(0,0);
		buttonMenu.setPosition(0, 0);
		addChild(buttonMenu,11);

		addChild(highscoreGlow,5);
		addChild(questlogGlow,5);

		addChild(radioGlow,5);
		addChild(newspaperGlow,5);

		// The letterbox can only be clicked while there is new post or a coupon; otherwise its
		// glow and name are hidden too.
		if (Globals.newPostAvailable || Globals.couponAvailable){

			mailGlow.setVisible(true);
			mailName.setVisible(true);
			mailItem.setIsEnabled(true);
		} else {
			mailGlow.setVisible(false);
			mailName.setVisible(false);
			mailItem.setIsEnabled(false);
		}

		// The letter sprite exists only when there is new post; otherwise mail stays null unless
		// showTutorialText3 creates one.
		if (Globals.newPostAvailable){
			mail = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("new_mail.png"));
			mail.setAnchorPoint(0.5f, 0);
			mail.setPosition(454 * ResHandler.aspectScaleX,118 * ResHandler.aspectScaleY);
			mail.setScale(1.3f);
			addChild(mail,19);
		}

		// The coupon sprite exists only when a coupon is pending; later uses check couponAvailable
		// first.
		if (Globals.couponAvailable){
			coupon = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weapon_cupon.png"));
			coupon.setAnchorPoint(0.5f, 0.5f);
			coupon.setPosition(450 * ResHandler.aspectScaleX,125 * ResHandler.aspectScaleY);
			coupon.setScale(1.3f);
			addChild(coupon,18);
		}

		// The newspaper reuses the textbox image, rotated 90 degrees and anchored at its left
		// middle on the screen's top centre; makeNewspaper rotates its content by -90 so it reads
		// upright.
		newspaper = CCSprite.spriteWithFile("images/ui/textbox.png");
		newspaper.setAnchorPoint(0.0f, 0.5f);
		newspaper.setPosition(Globals.getScreenW2(), Globals.getScreenH());
		newspaper.setRotation(90.0f);
		newspaper.setOpacity(0);
		addChild(newspaper,20);

		questlog = CCSprite.spriteWithFile("images/ui/questlog.png");
		questlog.setAnchorPoint(0.5f, 1.0f);
		// Placed one eighth of its height above the screen's top edge so the top of the clipboard
		// overhangs the screen.
		questlog.setPosition(Globals.getScreenW2(), Globals.getScreenH() + questlog.contentSize().height/8);
		// Scaled only on screens narrower than the design, so it is never enlarged.
		if (ResHandler.aspectScaleX < 1){
			questlog.setScaleX(ResHandler.aspectScaleX);
			questlog.setScaleY(ResHandler.aspectScaleY);			
		}
		questlog.setOpacity(0);
		addChild(questlog,20);

		if (Config.KEY_CONTROL){

			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			cursor.setMenu(menu);
			cursor.selectMenuElement(1);
			cursor.setAnchorPoint(1.0f, 0.5f);
			addChild(cursor, 19);

			// Button hint icons drawn on the back and info items, shown only when key control is
			// on.
			CCSprite circleButton = CCSprite.spriteWithSpriteFrameName("psx_o.png");
			circleButton.setAnchorPoint(0.0f, 0.0f);
			circleButton.setScale(0.5f);
			circleButton.setPosition(iBack.contentSize().width * 0.7f, 0);
			iBack.addChild(circleButton, 1);

			CCSprite selectButton = CCSprite.spriteWithSpriteFrameName("psx_select.png");
			selectButton.setAnchorPoint(1.0f, 0.0f);
			selectButton.setScale(0.6f);
			selectButton.setPosition(iInfoHome.contentSize().width * 0.3f, 0);
			iInfoHome.addChild(selectButton, 1);
		} 
		// The tutorial hides and disables every icon and label, then starts the chain of popups;
		// each step passes the name of the next method to the popup.
		if (Globals.tutorialHome){
			if (Config.KEY_CONTROL){
				cursor.setVisible(false);
			}
			diaryItem.setVisible(false);
			highscoreItem.setVisible(false);
			highscoreGlow.setVisible(false);
			questlogItem.setVisible(false);
			questlogGlow.setVisible(false);
			radioItem.setVisible(false);
			radioGlow.setVisible(false);
			newspaperItem.setVisible(false);
			newspaperGlow.setVisible(false);
			mailItem.setVisible(false);
			mailGlow.setVisible(false);

			diaryItem.setIsEnabled(false);
			highscoreItem.setIsEnabled(false);
			questlogItem.setIsEnabled(false);
			radioItem.setIsEnabled(false);
			newspaperItem.setIsEnabled(false);
			mailItem.setIsEnabled(false);
			for (CCLabel label : labelTableHome){
				label.setVisible(false);
			}
			if (Globals.newPostAvailable){
				mail.setVisible(false);			
			}
			if (Globals.couponAvailable){
				coupon.setVisible(false);
			}

			showTutorial(ResHandler.getString(R.string.T_TUTORIAL_POPUP_HOME_01_SWEET), 2, "showTutorialText2");
			buttonMenu.setVisible(false);
		}
		// All labels start hidden in every case; onEnter shows them when the saved preference asks
		// for it.
		for (CCLabel label : labelTableHome){
			label.setVisible(false);
		}
		// Publishes this scene globally; onExit clears it again.
		Globals.homeScene = this;

	}

	/**
	 * Shows a tutorial message and passes the popup the name of the method that continues the
	 * chain.
	 */
	public void showTutorial(String message, float time, String function){
		popupTutorial.showString(message, time, function);
	}
	public void showTutorial(String message, float time){
		popupTutorial.showString(message, time);
	}



	/**
	 * Toggles the icon labels: hiding fades each out over 0.5 s and then calls hideInfoHome, and
	 * showing makes each visible and fades it in over 0.5 s.
	 */
	public void showInfoHome(){
		if (showInfoHome){

			for (CCLabel l : labelTableHome){
				l.runAction(CCSequence.actions(
						CCFadeOut.actionWithDuration(CCFadeOut.class, 0.5f),
						CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideInfoHome")));
			}
			showInfoHome = false;
		} else {
			for (CCLabel l : labelTableHome){
				l.setVisible(true);
				l.runAction(CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f));
			}
			showInfoHome = true;
		}

		// The show branch also made the letterbox name visible, so it is hidden again when there
		// is no post and no coupon.
		if (!Globals.newPostAvailable && !Globals.couponAvailable){
			mailGlow.setVisible(false);
			mailName.setVisible(false);

		} 

		// The new state is written with commit, which saves it before the call returns.
		SharedPreferences mPrefs = ResHandler.getContext().getSharedPreferences("options", 0);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("showInfoHome", showInfoHome);
		ed.commit();
	}
	public void hideInfoHome(){
		for (CCLabel l : labelTableHome){
			l.setVisible(false);
		}
	}
	/**
	 * Opens the album on the first purchased gift; the body text is the string whose resource id
	 * lies gift.type places after T_DESCRIPTION_GIFT_H01, and nothing happens when no gift is
	 * owned.
	 */
	public void diary(){
		if (Globals.purchasedGifts.size() > 0){
			Gift gift = GiftConfig.sharedInstance().getAllGifts().get(Globals.purchasedGifts.get(0).type);
			showDiary("",ResHandler.getString(R.string.T_DESCRIPTION_GIFT_H01+gift.type), gift.storyImage,this,"hideDiary",true, gift);

		} 
	}

	/**
	 * Shifts the diary right by a quarter of the polaroid width; a 200-wide polaroid moves it 50
	 * units right of the screen centre. It is shown at 80% scale with the side menus transparent,
	 * and the main menu stops taking touches.
	 */
	public void showDiary(String headline,String headline2,String picture,boolean tutorial, Gift gift){
		
		diary.setPolaroid(picture);
		diary.setPosition(ccpAdd(ccp(Globals.getScreenW2(),Globals.getScreenH2()),ccp(diary.polaroidWidth/4,0)));

		diary.setGift(gift);
		// set the Arrows
		diary.setArrows();

		// set the text		
		diary.setHeader(headline,Align.LEFT);
		diary.setBody(headline2,Align.LEFT);
		diary.setVisible(true);
		diary.setOpacity(255);
		if (diary.menuLeftSide!= null)diary.menuLeftSide.setOpacity(0);
		if (diary.menuRightSide!= null)diary.menuRightSide.setOpacity(0);
		diary.setScale(0.8f);
		menu.setIsTouchEnabled(false);

	}
	/**
	 * Adds a back item that calls the given selector, and routes both DPAD centre and the back key
	 * to that same selector, so every exit path closes the diary the same way.
	 */
	public void showDiary(String headline,String headline2,String picture,Object object, String selector, boolean tutorial, Gift gift){
		showDiary(headline,headline2,picture,tutorial, gift);

		boxMenu = new CCMenu();

		CCSprite ok = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_back.png"));
		CCMenuItemImage iOk = CCMenuItemImage.itemFromNormalSprite(ok,ok, object, selector);

		iOk.setAnchorPoint(0, 0);
		iOk.setPosition(0, 0);

		if (Config.KEY_CONTROL){
			CCSprite circleButton = CCSprite.spriteWithSpriteFrameName("psx_o.png");
			circleButton.setAnchorPoint(0.0f, 0.0f);
			circleButton.setScale(0.5f);
			circleButton.setPosition(iOk.contentSize().width * 0.7f, 0);
			iOk.addChild(circleButton, 1);
		}
		boxMenu.initWithItems(iOk, null);
		boxMenu.setAnchorPoint(0,0);
		boxMenu.setPosition(0,0);
		nextKeyObjectDPAD = object;
		nextKeySelectorDPAD = selector;
		nextKeyObjectBack = object;
		nextKeySelectorBack = selector;
		buttonMenu.setVisible(false);
		menu.setIsTouchEnabled(false);
		addChild(boxMenu,5);
	}



	/**
	 * Undoes showDiary, then runs hideBoxFinished, which removes the dim layer and re-enables the
	 * menu outside the tutorial.
	 */
	public void hideDiary(){
		diary.polaroidImage.setOpacity(0);
		diary.setOpacity(0);
		diary.setVisible(false);
		textboxMenu.removeFromParentAndCleanup(false);
		boxMenu.removeFromParentAndCleanup(false);
		menu.setVisible(true);
		buttonMenu.setVisible(true);
		menu.setIsTouchEnabled(true);
		hideBoxFinished();
		// With "onBackKey" stored, the next back press clears the targets and calls onBackKey
		// again, which finds an empty selector and goes to the map.
		nextKeySelectorBack ="onBackKey";
	}


	/**
	 * Second tutorial step: reveals the newspaper icon and moves the popup to 80% of the half
	 * screen height.
	 */
	public void showTutorialText2(){
		newspaperItem.setVisible(true);
		showTutorial(ResHandler.getString(R.string.T_TUTORIAL_POPUP_HOME_02_NEWS), 3.5f, "showTutorialText3");
		popupTutorial.setPosition(Globals.getScreenW2(),Globals.getScreenH2()*0.8f);
	}

	/**
	 * Third step: reveals the letterbox and mission log; without real post it creates a letter
	 * sprite so startMail, the next step, has one to animate.
	 */
	public void showTutorialText3(){
		mailItem.setVisible(true);
		questlogItem.setVisible(true);
		if (Globals.newPostAvailable){
			mail.setVisible(true);
		} else {
			mail = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("new_mail.png"));
			mail.setAnchorPoint(0.5f, 0);
			mail.setPosition(454 * ResHandler.aspectScaleX,118 * ResHandler.aspectScaleY);
			mail.setScale(1.3f);
			addChild(mail,19);
		}

		if (Globals.couponAvailable){
			coupon.setVisible(true);
		}

		if (!Config.KEY_CONTROL){
			showTutorial(ResHandler.getString(R.string.T_TUTORIAL_POPUP_HOME_03_MAIL), 3.5f, "startMail");
		} else {
			showTutorial(ResHandler.getString(R.string.T_TUTORIAL_POPUP_HOME_03_MAIL_P), 3.5f, "startMail");
		}

		// Smaller text allows a popup nearer the centre: 110% and 90% of the half screen size,
		// against 120% and 80% otherwise.
		if (ResHandler.getResources().getBoolean(R.bool.FONTSIZE_SMALL_TEXT)){
			popupTutorial.setPosition(Globals.getScreenW2()*1.1f,Globals.getScreenH2()*0.9f);
		} else {
			popupTutorial.setPosition(Globals.getScreenW2()*1.2f,Globals.getScreenH2()*0.8f);
		}
	}

	/**
	 * Fourth step, reached from mailFinished or hideBoxFinished once the post has been handled
	 * during the tutorial.
	 */
	public void showTutorialText4(){
		showTutorial(ResHandler.getString(R.string.T_TUTORIAL_POPUP_HOME_04_QUESTLOG), 3.0f, "showTutorialText5");
		popupTutorial.setPosition(Globals.getScreenW2()*1.2f,Globals.getScreenH()*0.8f);
	}

	/**
	 * Last step: shows every icon, enables four of them (the album and letterbox stay disabled
	 * from init), ends the tutorial flag, applies the saved label preference and opens the mission
	 * log.
	 */
	public void showTutorialText5(){
		diaryItem.setVisible(true);
		highscoreItem.setVisible(true);
		highscoreGlow.setVisible(true);
		questlogItem.setVisible(true);
		questlogGlow.setVisible(true);
		radioItem.setVisible(true);
		radioGlow.setVisible(true);
		newspaperItem.setVisible(true);
		newspaperGlow.setVisible(true);
		mailItem.setVisible(true);
		mailGlow.setVisible(true);

		highscoreItem.setIsEnabled(true);
		questlogItem.setIsEnabled(true);
		radioItem.setIsEnabled(true);
		newspaperItem.setIsEnabled(true);

		if (Globals.couponAvailable){
			coupon.setVisible(true);
		}

		if (Globals.newPostAvailable){
			mail.setVisible(true);
		} else {
			mail.setVisible(false);
		}

		Globals.tutorialHome = false;
		if (Config.KEY_CONTROL){
			cursor.setVisible(true);
		}

		SharedPreferences mPrefs = Main.instance.getSharedPreferences("options", 0);
		// Defaults to true, so labels are shown unless the player switched them off before.
		showInfoHome = mPrefs.getBoolean("showInfoHome",true);

		if (showInfoHome){
			// showInfoHome toggles, so the flag is cleared first to make the call take its show
			// branch.
			showInfoHome = false;
			showInfoHome();
		}
		hideBoxFinishedTutorial();
		startQuestlog();
	}

	/**
	 * Hides the back and info buttons and opens dialog 1 on the Android UI thread, as Android
	 * dialogs must be shown from it; raising soundTurned makes the next update restart the radio
	 * animation.
	 */
	public void turnSound(){
		if(buttonMenu!=null)
			buttonMenu.setVisible(false);
		Main.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Main.instance.showDialog(1);
			}
		});

		Globals.soundTurned = true;
	}

	/**
	 * Stops the running pulse first so the shared action is never run twice; when both music and
	 * sound are off the icon is reset to full scale instead.
	 */
	public void animateRadio(){
		radioItem.stopAllActions();
		if (!Globals.audiobundle.music() && !Globals.audiobundle.sound()){
			radioItem.setScale(1.0f);
		} else {
			radioItem.runAction(radioAni);
		}
	}

	/**
	 * Fades the panel in over 0.5 s while its content is built, and locks the main menu and
	 * buttons until ok() unlocks them.
	 */
	public void startNewspaper(){

		newspaper.runAction(
				CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 255));
		
		makeNewspaper();
		menu.setIsTouchEnabled(false);
		buttonMenu.setVisible(false);
	}

	/**
	 * Opens the mission log the same way as the newspaper; also the final step of the mail flow
	 * and of the tutorial.
	 */
	public void startQuestlog(){
		questlog.runAction(
				CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 255));
		
		makeQuestlog();
		menu.setIsTouchEnabled(false);
		buttonMenu.setVisible(false);
	}

	/**
	 * New post fills the mission slots up to two, then the letter and coupon sprites fly off and
	 * trigger mailFinished and showCoupon.
	 */
	public void startMail(){
		if (Globals.newPostAvailable || Globals.couponAvailable){
			menu.setIsTouchEnabled(false);
		}

		if (Globals.newPostAvailable){
			while (Globals.curMissions.size() < 2){

				// Draws random missions and keeps a draw only if it is not current, not finished,
				// unlocked (locked at most curProgress) and allowed by the weather; the inner loop
				// ends only once such a mission is drawn.
				Mission m = Globals.missions.get(Globals.rand.nextInt(Globals.missions.size()));
				while (Globals.containsCurMission(m) || Globals.containsFinishedMission(m) 
						|| m.locked > Globals.curProgress ||  !Globals.weatherMissionCheck(m.type)){
					m = Globals.missions.get(Globals.rand.nextInt(Globals.missions.size()));
				}
				Globals.curMissions.add(m);
			}
			// With a coupon pending, the post flag stays set so hideBoxFinished can open the
			// mission log after the coupon box closes.
			if (!Globals.couponAvailable){
				Globals.newPostAvailable = false;
			}
		} 
		// mail is null when there was no post and the tutorial did not create a letter, and then
		// no mailFinished call follows.
		if (mail != null){
			// The letter flies to the mission-log icon (328, 230 design units, the same spot as
			// questlogItem), fades out, then calls mailFinished.
			mail.runAction(					
					CCSequence.actions(
							CCMoveTo.actionWithDuration(CCMoveTo.class, 0.5f, ccp(328 * ResHandler.aspectScaleX,230 * ResHandler.aspectScaleY)),
							CCFadeOut.actionWithDuration(CCFadeOut.class, 0.3f),
							CCCallFunc.actionWithTarget(CCCallFunc.class, this, "mailFinished")));
		}

		// The coupon takes 0.9 s (0.5 s move plus 0.4 s fade) against the letter's 0.8 s, so
		// mailFinished runs first while couponAvailable is still true.
		if(Globals.couponAvailable){
			coupon.runAction(					
					CCSequence.actions(
							CCMoveTo.actionWithDuration(CCMoveTo.class, 0.5f, ccp(Globals.getScreenW2(),Globals.getScreenH2())),
							CCFadeOut.actionWithDuration(CCFadeOut.class, 0.4f),
							CCCallFunc.actionWithTarget(CCCallFunc.class, this, "showCoupon")));
		}

	}
	/**
	 * Without a coupon, closes any overlay menu, opens the mission log and retires the letterbox;
	 * with a coupon pending it does nothing and the coupon path finishes the flow. In the tutorial
	 * it advances to step four instead.
	 */
	public void mailFinished(){
		
		if (!Globals.tutorialHome){
			if (!Globals.couponAvailable){
				textboxMenu.removeFromParentAndCleanup(false);

				startQuestlog();

				mailItem.setIsEnabled(false);
				mailName.setVisible(false);
				mailGlow.setVisible(false);

			}
		} else {
			if (!Globals.couponAvailable){
				showTutorialText4();
			}

		}
	}

	/**
	 * Counts the coupon achievement, consumes the coupon, grants a random weapon and shows it in
	 * the box, whose dismiss tap calls hideBox.
	 */
	public void showCoupon(){
		if(Globals.couponAvailable){

			if (Globals.achConfig.update(Achievements.ACH_COUPON,1)){
				showAchievement(Achievements.ACH_COUPON); // Coupon
			}

			Globals.couponAvailable  = false;
			couponShowed = true; 

			// Redraws until the weapon is unlocked and either a slot is free or it is already
			// owned; with 3 slots and 3 weapons held, only owned weapons qualify.
			Weapon w = WeaponConfig.sharedInstance().getAllWeapons().get(Globals.rand.nextInt(WeaponConfig.sharedInstance().geTypesCount()));
			while (w.locked > Globals.curProgress || 
					(Globals.curBoat.weaponSlots <= Globals.curWeapons.size() && !Globals.curWeapons.containsKey(w))){
				w = WeaponConfig.sharedInstance().getAllWeapons().get(Globals.rand.nextInt(WeaponConfig.sharedInstance().geTypesCount()));
			}

			// An owned weapon gains one stack of ammunition; a new one starts with one stack.
			if (Globals.curWeapons.containsKey(w)){
				Globals.curWeapons.put(w, Globals.curWeapons.get(w) + w.stacksize);
			} else{
				Globals.curWeapons.put(w, w.stacksize * 1);
			}


			box.setOpacity(0);
			showBox("", "", this, "hideBox");

			// Reward parts are box children placed from the box centre: header 35% of the panel
			// height up, stock text 10% up, weapon icon 15% down; all start at opacity 0.
			CCLabel couponHead = CCLabel.labelWithString(ResHandler.getString(R.string.T_REWARD_WEAPON), Globals.fontTypeHeader, Globals.fontsizeTextboxTitle);
			couponHead.setColor(ccc3(0,0,0));
			couponHead.setAnchorPoint(0.5f, 1);
			couponHead.setPosition(0, box.panel.contentSize().height * 0.35f);
			couponHead.setOpacity(0);
			box.addChild(couponHead,100);

			CCLabel couponStock = CCLabel.labelWithString(ResHandler.getString(R.string.T_REWARD_WEAPON_STOCK), Globals.fontTypeHeader, Globals.fontsizeTextboxLargeText);
			couponStock.setColor(ccc3(0,0,0));
			couponStock.setAnchorPoint(0.5f, 0);
			couponStock.setPosition(0, box.panel.contentSize().height * 0.1f);
			couponStock.setOpacity(0);
			box.addChild(couponStock,100);


			CCSprite couponWeapon = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(w.iconName+".png"));
			couponWeapon.setAnchorPoint(0.5f, 0.5f);
			couponWeapon.setPosition(0, -box.panel.contentSize().height * 0.15f);
			couponWeapon.setScale(1.5f);
			couponWeapon.setOpacity(0);
			box.addChild(couponWeapon,100);
		}

	}

	/**
	 * Loads the achievement atlas at RGBA4444 before switching scenes; the plist path comes from
	 * the image path by swapping the extension, giving "images/map/ach.plist".
	 */
	public void highscore(){

		CCTexture2D.setDefaultAlphaPixelFormat(Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("images/map/ach.png".replace(".png", ".plist"), CCTextureCache.sharedTextureCache().addImage("images/map/ach.png"));

		CCDirector.sharedDirector().replaceScene(  HighscoreScene.scene());
	}

	/**
	 * In the tutorial the preference is not read, so labels stay hidden; otherwise a saved true
	 * forces the show branch of the toggle before the scene enters.
	 */
	@Override
	public void onEnter() {	



		if (!Globals.tutorialHome){
			SharedPreferences mPrefs = Main.instance.getSharedPreferences("options", 0);
			showInfoHome = mPrefs.getBoolean("showInfoHome",true);

		}
		if (showInfoHome){
			showInfoHome = false;
			showInfoHome();
		}
		super.onEnter();
	}

	/**
	 * Per-frame updates start only after the entry transition has finished.
	 */
	@Override
	public void onEnterTransitionDidFinish() {
		scheduleUpdate();
		super.onEnterTransitionDidFinish();
	}

	/**
	 * Shows the cursor when a hardware keyboard or navigation becomes available and hides it when
	 * one becomes hidden; also applies a pending radio update.
	 */
	@Override
	public void update(float dt) {
		if (Config.KEY_CONTROL && cursor != null){

			int keyboardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			int navigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;
			if (keyboardFlag != lastKeyBoardFlag ||
					navigationFlag != lastNavigationFlag){

				// The last values are stored only on a change to NO or YES, so a change to an
				// undefined value is checked again on the next frame.
				if (keyboardFlag != lastKeyBoardFlag && keyboardFlag == HARDKEYBOARDHIDDEN_NO||
						navigationFlag != lastNavigationFlag && navigationFlag == NAVIGATIONHIDDEN_NO){
					cursor.setVisible(true);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				} else if (keyboardFlag != lastKeyBoardFlag && keyboardFlag == HARDKEYBOARDHIDDEN_YES||
						navigationFlag != lastNavigationFlag && navigationFlag == NAVIGATIONHIDDEN_YES){
					cursor.setVisible(false);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				}
			}
		}

		// The flag is consumed here, so animateRadio runs once per request.
		if (Globals.soundTurned){
			animateRadio();
			Globals.soundTurned = false;
		}

	}
	/**
	 * Builds the newspaper content as children of the rotated panel; each label and image is
	 * turned -90 degrees to cancel the panel's rotation, so positions are in the panel's own
	 * unrotated space.
	 */
	public void makeNewspaper(){
		// -- build newspaper & datas --
		showNewspaper = true;
		menu.setIsTouchEnabled(false);
		// Three quarters of the screen width, used only to wrap the price header; on a 480-wide
		// screen the wrap width is 360 × 0.52 = 187.2.
		float panelWidth = Globals.getScreenW() * 3.0f / 4.0f;

		// Newspaper Header
		CCLabel lHeadline = CCLabel.labelWithString(ResHandler.getString(R.string.T_HOME_NEWSPAPER_HEADER),
				Globals.getScreenW(),Align.CENTER, Typeface.SERIF,Globals.fontsizeNewsHead);
		lHeadline.setAnchorPoint(0.5f ,1.0f);
		lHeadline.setPosition(15 * ResHandler.aspectScaleY , newspaper.contentSize().height/2);
		lHeadline.setColor(ccc3(0,0,0));
		lHeadline.setRotation(-90);
		newspaper.addChild(lHeadline, 5);

		CCSprite newspaperLine1 = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line_home.png"));
		newspaperLine1.setScale(0.75f);
		newspaperLine1.setAnchorPoint(0.5f,1.0f);
		newspaperLine1.setPosition(newspaper.contentSize().width/8,newspaper.contentSize().height/2);
		newspaperLine1.setRotation(-90.0f);
		newspaper.addChild(newspaperLine1, 5);
		
		//weather
		CCLabel lWeather = CCLabel.labelWithString(ResHandler.getString(R.string.T_HOME_NEWSPAPER_WEATHER),
				newspaper.contentSize().height * 60/100,Align.LEFT, Typeface.SERIF, 12);
		lWeather.setAnchorPoint(0.0f ,1.0f);
		lWeather.setPosition(newspaper.contentSize().width * 15/100 , newspaper.contentSize().height * 35/100);
		lWeather.setColor(ccc3(0,0,0));
		lWeather.setRotation(-90);
		newspaper.addChild(lWeather, 5);
		
		CCSprite imageBox1 = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("news_picborder.png"));
		imageBox1.setScale(0.9f);
		imageBox1.setAnchorPoint(0.0f,1.0f);
		imageBox1.setPosition(newspaper.contentSize().width * 14/100,newspaper.contentSize().height * 10/100);
		imageBox1.setRotation(-90.0f);
		
		newspaper.addChild(imageBox1, 4);
		
		CCLabel lWeatherText = CCLabel.labelWithString(ResHandler.getString(R.string.T_HOME_NEWSPAPER_WEATHER_RAIN),
				newspaper.contentSize().height * 58/100,Align.LEFT, Typeface.SERIF, 10);
		CCSprite sunnyWeather;
		// The forecast entry at index 1 chooses the picture and text: type 1 gives the first cloud
		// with rain text, type 2 the second cloud with thunderstorm text, any other type the sun.
		if(Globals.weatherForecast.get(1).getType() == 1){
			sunnyWeather = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_cloud_01.png"));
			lWeatherText.setString(ResHandler.getString(R.string.T_HOME_NEWSPAPER_WEATHER_RAIN));
		}else if(Globals.weatherForecast.get(1).getType() == 2){
			sunnyWeather = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_cloud_02.png"));
			lWeatherText.setString(ResHandler.getString(R.string.T_HOME_NEWSPAPER_WEATHER_THUNDERSTORM));
		}else{
			sunnyWeather = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_sun.png"));
			lWeatherText.setString(ResHandler.getString(R.string.T_HOME_NEWSPAPER_WEATHER_SUN));
		}
		sunnyWeather.setPosition(imageBox1.contentSize().width/2,imageBox1.contentSize().height/2);
		sunnyWeather.setScale(0.5f);
		imageBox1.addChild(sunnyWeather, 5);
		
		lWeatherText.setAnchorPoint(0.0f ,1.0f);
		lWeatherText.setPosition(newspaper.contentSize().width * 19/100 , newspaper.contentSize().height * 35/100);
		lWeatherText.setColor(ccc3(0,0,0));
		lWeatherText.setRotation(-90);
		newspaper.addChild(lWeatherText, 5);
		
		CCSprite newspaperLine2 = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line.png"));
		newspaperLine2.setScale(0.65f);
		newspaperLine2.setAnchorPoint(0.5f,1.0f);
		newspaperLine2.setPosition(newspaper.contentSize().width * 0.29f, newspaper.contentSize().height/2);
		newspaperLine2.setRotation(-90.0f);
		newspaper.addChild(newspaperLine2, 5);
		
		CCSprite imageBox2 = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("news_picborder.png"));
		imageBox2.setScale(0.6f);
		imageBox2.setAnchorPoint(0.5f,0.5f);
		imageBox2.setPosition(((newspaper.contentSize().width * 0.35f) - 2*ResHandler.aspectScaleY), newspaper.contentSize().height * 65/100);
		imageBox2.setRotation(-90.0f);
		
		CCSprite imageBox3 = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("news_picborder.png"));
		imageBox3.setScale(0.6f);
		imageBox3.setAnchorPoint(0.5f,0.5f);
		imageBox3.setPosition(((newspaper.contentSize().width * 0.35f) - 2*ResHandler.aspectScaleY + 1), newspaper.contentSize().height * 65/100);
		imageBox3.setRotation(-90.0f);
		
		newspaper.addChild(imageBox2, 4);
		newspaper.addChild(imageBox3, 4);
		
		CCLabel lCatchDay = CCLabel.labelWithString(ResHandler.getString(R.string.T_HOME_NEWSPAPER_CATCH_OF_THE_DAY),
				newspaper.contentSize().height * 50/100,Align.LEFT, Typeface.SERIF, 12);
		lCatchDay.setAnchorPoint(0.0f ,0.5f);
		lCatchDay.setPosition(imageBox2.position.x, newspaper.contentSize().height /10);
		lCatchDay.setColor(ccc3(0,0,0));
		lCatchDay.setRotation(-90);
		newspaper.addChild(lCatchDay, 5);
		
		CCSprite catchDayFish = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(Globals.catchOfTheDay.name + "_t00.png"));
		// The catch of the day is shown at full size only if half its width is under 60% of the
		// frame's width and half its height is under half the frame's height; otherwise it is
		// halved.
		if ((catchDayFish.contentSize().width * 0.5f) < (imageBox2.contentSize().width * 0.6f) && (catchDayFish.contentSize().height * 0.5f) < (imageBox2.contentSize().height * 0.5f)){
			catchDayFish.setScale(1.0f);
		} else {
		catchDayFish.setScale(0.5f);
		}
		catchDayFish.setAnchorPoint(0.5f,0.5f);
		catchDayFish.setPosition(imageBox2.contentSize().width / 2,imageBox2.contentSize().height / 2);
		imageBox2.addChild(catchDayFish, 5);
		
		CCLabel doubleDollar = CCLabel.labelWithString("$ x 2", Typeface.SERIF, 14);
		doubleDollar.setColor(ccc3(0,0,0));
		doubleDollar.setAnchorPoint(1.0f ,0.5f);
		doubleDollar.setPosition(imageBox2.position.x, newspaper.contentSize().height * 85/100);
		doubleDollar.setRotation(-90);
		newspaper.addChild(doubleDollar, 5);
		
		CCSprite newspaperLine3 = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line.png"));
		newspaperLine3.setScale(0.65f);
		newspaperLine3.setAnchorPoint(0.5f,1.0f);
		newspaperLine3.setPosition(newspaper.contentSize().width * 0.4f, newspaper.contentSize().height/2);
		newspaperLine3.setRotation(-90.0f);
		newspaper.addChild(newspaperLine3, 5);
		
		// Fish prices
		CCLabel allFishPrices = CCLabel.labelWithString(ResHandler.getString(R.string.T_HOME_NEWSPAPER_PRICES),
				panelWidth * 52/100,Align.CENTER, Typeface.SERIF, 12);
		allFishPrices.setAnchorPoint(0.5f ,1.0f);
		allFishPrices.setPosition(newspaper.contentSize().width * 41/100 , newspaper.contentSize().height/2);
		allFishPrices.setColor(ccc3(0,0,0));
		allFishPrices.setRotation(-90);
		newspaper.addChild(allFishPrices, 5);

		// Line between two columns
		CCSprite newspaperLine4 = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line.png"));
		newspaperLine4.setScaleX(0.5f);
		newspaperLine4.setScaleY(0.4f);
		newspaperLine4.setAnchorPoint(0f,1.0f);
		// Flooring puts the column divider on a whole pixel.
		newspaperLine4.setPosition(newspaper.contentSize().width * 0.5f - 10*ResHandler.aspectScaleY , (float) Math.floor(newspaper.contentSize().height * 35/100));
		newspaper.addChild(newspaperLine4, 5);
		
		CCSprite newspaperLine5 = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line.png"));
		newspaperLine5.setScaleX(0.5f);
		newspaperLine5.setScaleY(0.3f);
		newspaperLine5.setAnchorPoint(0f,1.0f);
		newspaperLine5.setPosition(newspaper.contentSize().width * 0.5f - 10*ResHandler.aspectScaleY , (float) Math.floor(newspaper.contentSize().height * 65/100));
		newspaper.addChild(newspaperLine5, 5);
		
		// Keeps the first fish of each kind, in config order, so each kind gets one price entry.
		int index = 0, indexRow1 = 0, indexRow2 = 0 , indexRow3 = 0;
		float itemHeight = 21 * ResHandler.aspectScaleY;
		ArrayList<Fish> allFishTypes = new ArrayList<Fish>();
		ArrayList<Integer> kind = new ArrayList<Integer>();
		for (Fish f : FishConfig.sharedInstance().getAllFishes()){
			if (!kind.contains(f.kind)){
				kind.add(f.kind);
				allFishTypes.add(f);
			}
		}
		for (Fish f : allFishTypes){
			// Price = money × (1 − offer/100 + demand/100 + random/100); for money 100, offer 20,
			// demand 10 and random −5 this is 100 − 20 + 10 − 5 = 85, shown as "85 $" after the
			// int cast drops the fraction.
			float fishprice = f.money - ((float)Globals.offerMod.get(f)/100.0f) * f.money + ((float)Globals.demandMod.get(f)/100.0f) * f.money+ ((float)Globals.randomMod.get(f)/100.0f) * f.money;
			String money = ""+ (int) fishprice + " $";
			CCSprite sFish = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(f.name + "_t00.png"));
			sFish.setScale(0.4f);
			CCLabel lMoney = CCLabel.labelWithString(money, Typeface.SERIF, 14);
			
			sFish.setAnchorPoint(0.5f,0.5f);
			sFish.setRotation(-90.0f);
			newspaper.addChild(sFish, 0, 1);
			lMoney.setAnchorPoint(0.5f,0.5f);
			lMoney.setColor(ccc3(0,0,0));
			lMoney.setRotation(-90.0f);
			newspaper.addChild(lMoney, 0, 1);

			// Six fish per row in three rows; each row restarts its own counter.
			if (index < 6){
				indexRow1++;
				// The counter is raised before use, so the first item in a row sits at 2/5 of the
				// width plus 2 × itemHeight (42 units at aspectScaleY 1).
				sFish.setPosition(newspaper.contentSize().width * 2/5 + (indexRow1+1) * itemHeight,34 * ResHandler.aspectScaleY);
				lMoney.setPosition(newspaper.contentSize().width * 2/5 + (indexRow1+1) * itemHeight,66 * ResHandler.aspectScaleY);
			} else if (index >= 6 && index < 12){
				indexRow2++;
				sFish.setPosition(newspaper.contentSize().width * 2/5 + (indexRow2+1) * itemHeight,newspaper.contentSize().height/2 - 18 * ResHandler.aspectScaleY);
				lMoney.setPosition(newspaper.contentSize().width * 2/5 + (indexRow2+1) * itemHeight,newspaper.contentSize().height/2 + 18 * ResHandler.aspectScaleY);
			} else if (index >= 12 && index < 18){
				indexRow3++;
										
				sFish.setPosition(newspaper.contentSize().width * 2/5 + (indexRow3+1) * itemHeight,newspaper.contentSize().height - 46 * ResHandler.aspectScaleY - 20 * ResHandler.aspectScaleY);
				lMoney.setPosition(newspaper.contentSize().width * 2/5 + (indexRow3+1) * itemHeight,newspaper.contentSize().height - 14 * ResHandler.aspectScaleY - 20 * ResHandler.aspectScaleY);
			}
			index++;

		}

		// An invisible full-screen sprite acts as the button, so a tap anywhere closes the
		// newspaper through ok(); DPAD centre and back also call ok.
		CCSprite ok = CCSprite.node(CCSprite.class);
		ok.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.getScreenW(), Globals.getScreenH()));
		ok.setOpacity(0);
		CCMenuItemImage iok = CCMenuItemImage.itemFromNormalSprite(ok,ok, this, "ok");
		iok.setAnchorPoint(0, 0);
		iok.setPosition(0, 0);
		textboxMenu.initWithItems(iok);
		nextKeyObjectDPAD = this;
		nextKeySelectorDPAD = "ok";

		nextKeyObjectBack = this;
		nextKeySelectorBack = "ok";
		textboxMenu.setAnchorPoint(0,0);
		textboxMenu.setPosition(0,0);
		addChild(textboxMenu,20);
	}

	/**
	 * Fills the clipboard with the main mission header, the bill and up to two mission slots, then
	 * installs the items that close it or cancel a mission.
	 */
	public void makeQuestlog(){
		showQuestlog = true;
		menu.setIsTouchEnabled(false);
		float questlog_h = questlog.contentSize().height;
		float questlog_w = questlog.contentSize().width;

		CCLabel lToday = CCLabel.labelWithString(ResHandler.getString(R.string.T_MAIN_MISSION_HEADER),
				questlog_w/2,Align.CENTER,Globals.fontTypeHeader, Globals.fontsizeQuestHeader);

		// The title string is the resource whose id lies curMainMissionTextID places after
		// T_MAIN_MISSION_DESCRIPTION01.
		CCLabel lTitle = CCLabel.labelWithString(ResHandler.getString(R.string.T_MAIN_MISSION_DESCRIPTION01 + Globals.curMainMissionTextID),
				questlog_w/2,Align.CENTER,Globals.fontTypeIngame, Globals.fontsizeQuestDesc);

		CCLabel lMoney = CCLabel.labelWithString(Globals.curBill+" $",
				Globals.fontTypeNumbers,22,true,ccc3(56,46,54));

		CCSprite questlog_bill = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_bill.png"));
		questlog_bill.setAnchorPoint(0.5f,0.5f);
		questlog_bill.setPosition(questlog_w/2,74*questlog_h/100);
		questlog.addChild(questlog_bill, 0, 1);

		lToday.setAnchorPoint(0.0f, 0.5f);
		lToday.setPosition(12*questlog_w/100, 74*questlog_h/100);
		lToday.setColor(ccc3(0,0,0));
		lToday.setOpacity(0);
		questlog.addChild(lToday, 1, 1);
		
		// Header and title share one spot and alternate over the same 8 s cycle: the header fades
		// in (1.5 s), holds (1 s) and fades out (1.5 s), and the title starts after a 4 s wait,
		// filling the header's 4 s pause.
		lToday.runAction(
				CCRepeatForever.actionWithAction(CCRepeatForever.class,
						CCSequence.actions(
								CCFadeIn.actionWithDuration(CCFadeIn.class, 1.5f),
								CCDelayTime.actionWithDuration(CCDelayTime.class, 1.0f),
								CCFadeOut.actionWithDuration(CCFadeOut.class, 1.5f),
								CCDelayTime.actionWithDuration(CCDelayTime.class, 4.0f)
								)));
						
		lTitle.setAnchorPoint(0.0f, 0.5f);
		lTitle.setPosition(12*questlog_w/100, 74*questlog_h/100);
		lTitle.setColor(ccc3(0,0,0));
		lTitle.setOpacity(0);
		questlog.addChild(lTitle, 1, 1);
		
		lTitle.runAction(
				CCRepeatForever.actionWithAction(CCRepeatForever.class,
						CCSequence.actions(
								CCDelayTime.actionWithDuration(CCDelayTime.class, 4.0f),
								CCFadeIn.actionWithDuration(CCFadeIn.class, 1.5f),
								CCDelayTime.actionWithDuration(CCDelayTime.class, 1.0f),
								CCFadeOut.actionWithDuration(CCFadeOut.class, 1.5f)
								)));
		
		lMoney.setAnchorPoint(1.0f, 0.5f);
		lMoney.setPosition(87*questlog_w/100, 74*questlog_h/100);
		lMoney.setColor(ccc3(207,64,70));
		questlog.addChild(lMoney, 5, 1);

		CCSprite closequest = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("closequest.png"));
		CCMenuItemImage closeQuest1 = null;
		CCMenuItemImage closeQuest2 = null;


		//first mission

		if (Globals.curMissions.size() >=1){

			CCSprite questStar = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("queststar.png"));
			questStar.setAnchorPoint(0.0f, 0.0f);
			questStar.setPosition(questlog_w/13, 65*questlog_h/100);
			questlog.addChild(questStar, 0, 1);

			CCLabel ltitle1 = CCLabel.labelWithString(Globals.curMissions.get(0).name,
					Globals.fontTypeIngame,Globals.fontsizeQuestHeader);
			ltitle1.setAnchorPoint(0.0f, 0.5f);
			ltitle1.setPosition(questlog_w/13 + questStar.contentSize().width, 0.67f*questlog_h);
			ltitle1.setColor(ccc3(0,0,0));
			questlog.addChild(ltitle1, 0, 1);
			// Titles wider than 55% of the clipboard are shrunk to fit; a 300-wide title on a
			// 400-wide clipboard gets 220 / 300 ≈ 0.73, and the min with 1 keeps short titles from
			// growing.
			float scale = Math.min(1.0f, questlog.contentSize().width*0.55f/ltitle1.contentSize().width);
			ltitle1.setScale(scale);

			CCLabel ltext1 = CCLabel.labelWithString(Globals.curMissions.get(0).description,
					3.0f*questlog_w/4 - 10,Align.LEFT,Globals.fontTypeIngame, Globals.fontsizeQuestDesc);
			ltext1.setAnchorPoint(0.0f, 1.0f);
			ltext1.setPosition(questlog_w/13, 65*questlog_h/100);
			ltext1.setColor(ccc3(0,0,0));
			questlog.addChild(ltext1, 0, 1);

			// The location line appears only when description2 is not empty.
			if (!Globals.curMissions.get(0).description2.equals("")){
				CCLabel location = CCLabel.labelWithString(ResHandler.getString(R.string.T_MISSION_LOCATION)+" "+Globals.curMissions.get(0).description2,
						3.0f*questlog_w/4,Align.LEFT,Globals.fontTypeIngame, Globals.fontsizeQuestDesc);
				location.setAnchorPoint(0.0f, 1.0f);
				location.setPosition(questlog_w/13, 60*questlog_h/100);
				location.setColor(ccc3(0,0,0));
				questlog.addChild(location, 0, 1);
			}
			CCSprite postit = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_postit.png"));
			postit.setAnchorPoint(0.75f,0.5f);
			postit.setPosition(questlog_w,62*questlog_h/100);
			postit.setRotation(5);
			questlog.addChild(postit, 0, 1);

			closeQuest1 = CCMenuItemImage.itemFromNormalSprite(closequest, closequest, this, "closeQuestion1");
			closeQuest1.setAnchorPoint(0.0f, 0.5f);
			// The close button sits just left of the post-it, at the title's height.
			closeQuest1.setPosition(questlog_w - postit.contentSize().width - closeQuest1.contentSize().width/6, 67*questlog_h/100);
			closeQuest1.setScale(0.5f);

			CCSprite sFish = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(Globals.curMissions.get(0).objectImage));
			sFish.setAnchorPoint(0.5f,0.5f);
			sFish.setPosition(questlog_w - postit.contentSize().width/4,64*questlog_h/100);
			sFish.setScale(0.5f);
			questlog.addChild(sFish,1,1);


			CCLabel lcount = CCLabel.labelWithString(" x "+Globals.curMissions.get(0).objectAmountValue,
					9*questlog_w/10,Align.LEFT, Globals.fontTypeNumbers, 12);
			lcount.setAnchorPoint(0.0f, 1.0f);
			lcount.setPosition(questlog_w - postit.contentSize().width*(0.30f), 62*questlog_h/100);
			lcount.setColor(ccc3(0,0,0));
			questlog.addChild(lcount, 1,1);

			// Object type 2 shows a chest icon at 20% scale; every other type shows the kill icon
			// at 50%.
			if (Globals.curMissions.get(0).objectType == 2){
				CCSprite killquest = CCSprite.spriteWithSpriteFrame(
						CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("chest_00.png"));
				killquest.setAnchorPoint(1.0f,1.0f);
				killquest.setPosition(questlog_w-postit.contentSize().width * 0.3f, 61*questlog_h/100 + killquest.contentSize().height*0.07f);
				killquest.setScale(0.2f);
				questlog.addChild(killquest,1,1);

			} else {

				CCSprite killquest = CCSprite.spriteWithSpriteFrame(
						CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("killquest.png"));
				killquest.setAnchorPoint(1.0f,1.0f);
				killquest.setPosition(questlog_w-postit.contentSize().width * 0.3f, 61*questlog_h/100 + killquest.contentSize().height/4);
				killquest.setScale(0.5f);
				questlog.addChild(killquest,1,1);
			}

			CCLabel lmoney = CCLabel.labelWithString(Globals.getMissionMoney()+" $",
					9*questlog_w/10,Align.CENTER, Globals.fontTypeNumbers, 12,true,ccc3(45,80,58));
			lmoney.setAnchorPoint(0.5f, 0.0f);
			lmoney.setPosition(questlog_w - postit.contentSize().width/4, 57*questlog_h/100);
			lmoney.setColor(ccc3(158,208,149));
			questlog.addChild(lmoney, 5, 1);
		}
		else {
			CCLabel ltitle1 = CCLabel.labelWithString(ResHandler.getString(R.string.T_MISSION_EMPTY_SLOT),
					9*questlog_w/10,Align.CENTER,Globals.fontTypeIngame,Globals.fontsizeQuestHeader);
			ltitle1.setAnchorPoint(0.0f, 0.0f);
			ltitle1.setPosition(questlog_w/13, 62*questlog_h/100);
			ltitle1.setColor(ccc3(0,0,0));
			questlog.addChild(ltitle1, 0, 1);
		}


		//second mission
		if (Globals.curMissions.size() >=2){
			CCSprite questLine = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_line.png"));
			questLine.setAnchorPoint(0.5f,1.0f);
			questLine.setScale(0.8f);
			questLine.setPosition(0.40f*questlog_w,55*questlog_h/100);
			questlog.addChild(questLine, 20, 1);

			CCSprite questStar2 = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("queststar.png"));
			questStar2.setAnchorPoint(0.0f, 0.0f);
			questStar2.setPosition(questlog_w/13, 50*questlog_h/100);
			questlog.addChild(questStar2, 0, 1);

			CCLabel ltitle1 = CCLabel.labelWithString(Globals.curMissions.get(1).name,
					Globals.fontTypeIngame,Globals.fontsizeQuestHeader);
			ltitle1.setAnchorPoint(0.0f, 0.5f);
			ltitle1.setPosition(questlog_w/13+ questStar2.contentSize().width, 0.52f*questlog_h);
			ltitle1.setColor(ccc3(0,0,0));
			questlog.addChild(ltitle1, 0, 1);
			float scale = Math.min(1.0f, questlog.contentSize().width*0.55f/ltitle1.contentSize().width);
			ltitle1.setScale(scale);

			CCLabel ltext1 = CCLabel.labelWithString(Globals.curMissions.get(1).description,
					3.0f*questlog_w/4 - 10,Align.LEFT,Globals.fontTypeIngame, Globals.fontsizeQuestDesc);
			ltext1.setAnchorPoint(0.0f, 1.0f);
			ltext1.setPosition(questlog_w/13, 50*questlog_h/100);
			ltext1.setColor(ccc3(0,0,0));
			questlog.addChild(ltext1, 0, 1);

			if (!Globals.curMissions.get(1).description2.equals("")){
				CCLabel location = CCLabel.labelWithString(ResHandler.getString(R.string.T_MISSION_LOCATION)+" "+Globals.curMissions.get(1).description2,
						3.0f*questlog_w/4,Align.LEFT,Globals.fontTypeIngame, Globals.fontsizeQuestDesc);
				location.setAnchorPoint(0.0f, 1.0f);
				location.setPosition(questlog_w/13, 44*questlog_h/100);
				location.setColor(ccc3(0,0,0));
				questlog.addChild(location, 0, 1);
			}
			CCSprite postit = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("questlog_postit.png"));
			postit.setAnchorPoint(0.75f,0.5f);
			postit.setPosition(questlog_w,48*questlog_h/100);
			postit.setRotation(355);
			questlog.addChild(postit, 0, 1);

			closeQuest2 = CCMenuItemImage.itemFromNormalSprite(closequest, closequest, this, "closeQuestion2");
			closeQuest2.setAnchorPoint(0.0f, 0.5f);
			closeQuest2.setPosition(questlog_w - postit.contentSize().width - closeQuest2.contentSize().width/6, 52*questlog_h/100);
			closeQuest2.setScale(0.5f);

			CCSprite sFish = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(Globals.curMissions.get(1).objectImage));
			sFish.setAnchorPoint(0.5f,0.5f);
			sFish.setPosition(questlog_w - postit.contentSize().width/4,49*questlog_h/100);
			sFish.setScale(0.5f);
			questlog.addChild(sFish,1,1);

			CCLabel lcount = CCLabel.labelWithString(" x "+Globals.curMissions.get(1).objectAmountValue
					,9*questlog_w/10,Align.LEFT, Globals.fontTypeNumbers, 12);
			lcount.setAnchorPoint(0.0f, 1.0f);
			lcount.setPosition(questlog_w - postit.contentSize().width*0.3f, 46*questlog_h/100);
			lcount.setColor(ccc3(0,0,0));
			questlog.addChild(lcount, 1, 1);

			if (Globals.curMissions.get(1).objectType == 2){
				CCSprite killquest = CCSprite.spriteWithSpriteFrame(
						CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("chest_00.png"));
				killquest.setAnchorPoint(1.0f,1.0f);
				killquest.setPosition(questlog_w-postit.contentSize().width * 0.3f, 45*questlog_h/100 + killquest.contentSize().height*0.07f);
				killquest.setScale(0.2f);
				questlog.addChild(killquest,1,1);

			} else {

				CCSprite killquest = CCSprite.spriteWithSpriteFrame(
						CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("killquest.png"));
				killquest.setAnchorPoint(1.0f,1.0f);
				killquest.setPosition(questlog_w-postit.contentSize().width * 0.3f, 45*questlog_h/100 + killquest.contentSize().height/4);
				killquest.setScale(0.5f);
				questlog.addChild(killquest,1,1);
			}
			CCLabel lmoney = CCLabel.labelWithString(Globals.getMissionMoney()+" $",
					9*questlog_w/10,Align.CENTER, Globals.fontTypeNumbers, 12,true,ccc3(45,80,58));
			lmoney.setAnchorPoint(0.5f, 0.0f);
			lmoney.setPosition(questlog_w - postit.contentSize().width/4, 41*questlog_h/100);
			lmoney.setColor(ccc3(158,208,149));
			questlog.addChild(lmoney, 5, 1);
		}
		else {
			CCLabel ltitle1 = CCLabel.labelWithString(ResHandler.getString(R.string.T_MISSION_EMPTY_SLOT),
					9*questlog_w/10,Align.CENTER,Globals.fontTypeIngame,Globals.fontsizeQuestHeader);
			ltitle1.setAnchorPoint(0.0f, 0.0f);
			ltitle1.setPosition(questlog_w/13, 50*questlog_h/100);
			ltitle1.setColor(ccc3(0,0,0));
			questlog.addChild(ltitle1, 0, 1);
		}

		CCSprite ok;
		// With no missions, an invisible full-screen tap target closes the log and DPAD centre
		// calls ok; otherwise a visible back button closes it and the close buttons get their own
		// menu inside the clipboard.
		if (closeQuest1 == null && closeQuest2 == null){
			ok = CCSprite.node(CCSprite.class);
			ok.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.getScreenW(), Globals.getScreenH()));
			ok.setOpacity(0);
			nextKeyObjectDPAD = this;
			nextKeySelectorDPAD = "ok";
		} else{
			ok = CCSprite.spriteWithSpriteFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_back.png"));

			questlogMenu = new CCMenu();
			questlogMenu.initWithItems(closeQuest1,closeQuest2);
			questlogMenu.setAnchorPoint(0, 0);
			questlogMenu.setPosition(0, 0);
			questlog.addChild(questlogMenu, 50);

			// Under key control the cursor moves into the close-button menu and the DPAD selector
			// is cleared, so the centre key clicks the cursor's choice.
			if (Config.KEY_CONTROL){
				nextKeySelectorDPAD = "";
				cursor.removeFromParentAndCleanup(true);
				cursor = new Cursor();
				cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
				cursor.setMenu(questlogMenu);
				questlog.addChild(cursor, 100);
			}
		}
		CCMenuItemImage iok = CCMenuItemImage.itemFromNormalSprite(ok,ok, this, "ok");

		iok.setAnchorPoint(0, 0);
		iok.setPosition(0, 0);

		textboxMenu.initWithItems(iok);

		// The circle hint is added only to the visible back button, not to the invisible
		// full-screen target.
		if (Config.KEY_CONTROL && (closeQuest1 != null || closeQuest2 != null)){
			createKeyIcon("circle", iok);
		}

		nextKeyObjectBack = this;
		nextKeySelectorBack = "ok";
		textboxMenu.setAnchorPoint(0,0);
		textboxMenu.setPosition(0,0);
		addChild(textboxMenu,50);

	}

	/**
	 * Logs the abort with the mission type padded to two digits (type 7 gives
	 * "abortedMissions/07", 12 gives "12"), removes slot 0 so any second mission moves up, and
	 * closes the log.
	 */
	public void closeFirstMission() {
		if (Globals.curMissions.size() >= 1){
			Main.getInstance().trackEvent("CAT_APPLICATION", "ACTION_MISSIONS", "abortedMissions/" + ((Globals.curMissions.get(0).type <= 9)?("0" + Globals.curMissions.get(0).type):Globals.curMissions.get(0).type), 1);
			Globals.curMissions.remove(0);
		}
		ok();
	}

	/**
	 * Same as closeFirstMission for slot 1; with fewer than two missions it only closes the log.
	 */
	public void closeSecoundMission() {
		
		if (Globals.curMissions.size() >= 2){
			Main.getInstance().trackEvent("CAT_APPLICATION", "ACTION_MISSIONS", "abortedMissions/" + ((Globals.curMissions.get(1).type <= 9)?("0" + Globals.curMissions.get(1).type):Globals.curMissions.get(1).type), 1);
			Globals.curMissions.remove(1);
		}
		ok(); 
	}

	/**
	 * Common close for the newspaper, mission log and cancel dialog: clears their flags, unlocks
	 * the main menu, and rebuilds the cursor on the main menu at the last remembered icon.
	 */
	public void ok(){
		showQuestlog = false;
		showNewspaper = false;
		menu.setIsTouchEnabled(true);

		if (Config.KEY_CONTROL){
			cursor.removeFromParentAndCleanup(true);
			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			cursor.setMenu(menu);
			cursor.selectMenuElement(lastCursorItem);
			cursor.setAnchorPoint(1.0f, 0.5f);
			addChild(cursor, 19);
		}

		// The panels keep existing; their children are removed and they are made transparent so
		// the next open starts empty.
		questlog.stopAllActions();
		questlog.removeAllChildrenWithCleanup(true);
		questlog.setOpacity(0);
		
		buttonMenu.setVisible(true);
		
		newspaper.stopAllActions();
		newspaper.removeAllChildrenWithCleanup(true);
		newspaper.setOpacity(0);

		textbox.removeFromParentAndCleanup(false);

		textboxMenu.setIsTouchEnabled(false);
		textboxMenu.removeFromParentAndCleanup(true);
		// When reached by a key, ccKeyUp has already cleared both selectors; this one restores the
		// back key's route to the map.
		nextKeySelectorBack ="onBackKey";
	}

	public void closeQuestion1() {	
		closeQuestion(1);
	}

	public void closeQuestion2() {	
		closeQuestion(2);
	}

	/**
	 * Asks whether to cancel mission 1 or 2: a fresh textbox panel replaces the old one, the
	 * cancel item calls ok, and the confirm item calls the matching close method.
	 */
	public void closeQuestion(int mission){
		// textboxMenu is reused, so its old items are removed before it is refilled.
		textboxMenu.removeAllChildrenWithCleanup(false);
		textboxMenu.removeFromParentAndCleanup(true);

		textbox.removeAllChildrenWithCleanup(false);
		textbox.removeFromParentAndCleanup(true);

		textbox = CCSprite.spriteWithFile("images/ui/textbox.png");
		textbox.setAnchorPoint(0.5f, 1);
		textbox.setPosition(Globals.getScreenW2(), Globals.getScreenH());
		textbox.setOpacity(0);
		addChild(textbox,30);


		showCloseQuest = true;
		CCSprite cancel = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_notok.png"));
		CCMenuItemImage icancel = CCMenuItemImage.itemFromNormalSprite(cancel, cancel, this, "ok");
		icancel.setAnchorPoint(0, 0);
		icancel.setPosition(0, 0);
		textboxMenu.initWithItems(icancel,null);
		if (Config.KEY_CONTROL){
			createKeyIcon("circle", icancel);
		}

		textbox.setOpacity(255);

		CCLabel question = CCLabel.labelWithString(ResHandler.getString(R.string.T_MISSION_CANCEL), textbox.contentSize().width *12/13,Align.CENTER,Globals.fontTypeIngame, 20);
		question.setAnchorPoint(0.5f,0.5f);
		question.setColor(new ccColor3B(0,0,0));
		question.setPosition(textbox.contentSize().width/2, textbox.contentSize().height*0.5f);
		textbox.addChild(question,11);

		CCSprite ok = CCSprite.spriteWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_ok.png"));
		CCMenuItemImage iok = CCMenuItemImage.itemFromNormalSprite(ok, ok, this, mission == 1 ? "closeFirstMission" : "closeSecoundMission");
		iok.setAnchorPoint(1.0f, 0.0f);
		iok.setPosition(Globals.getScreenW(), 0);
		textboxMenu.addChild(iok);

		if (Config.KEY_CONTROL){
			createKeyIcon("x",iok);
		}

		// DPAD centre confirms the cancellation and back declines it.
		nextKeyObjectDPAD = this;
		nextKeySelectorDPAD = mission == 1 ? "closeFirstMission" : "closeSecoundMission";

		nextKeyObjectBack = this;
		nextKeySelectorBack = "ok";

		textboxMenu.setAnchorPoint(0,0);
		textboxMenu.setPosition(0,0);
		// Z 35 places the dialog buttons above the textbox (30) and the mission log (20).
		addChild(textboxMenu,35);
	}
	/**
	 * Adds a gamepad hint to an item: "circle" at 70% of its width, "x" right-anchored at 30%; any
	 * other name adds nothing.
	 */
	public void createKeyIcon(String iconName,CCMenuItemImage parent){

		if (iconName.equals("circle")){
			CCSprite circleButton = CCSprite.spriteWithSpriteFrameName("psx_o.png");
			circleButton.setAnchorPoint(0.0f, 0.0f);
			circleButton.setScale(0.5f);
			circleButton.setPosition(parent.contentSize().width * 0.7f, 0);
			parent.addChild(circleButton, 1);
		} 
		if (iconName.equals("x")){
			CCSprite xButton = CCSprite.spriteWithSpriteFrameName("psx_x.png");
			xButton.setAnchorPoint(1.0f, 0.0f);
			xButton.setScale(0.5f);
			xButton.setPosition(parent.contentSize().width * 0.3f, 0);
			parent.addChild(xButton, 1);
		}
	}

	/**
	 * Slides the popup to the right edge at a height stacked by how many popups are showing (two
	 * showing puts it at two popup heights), holds it 2 s, then calls hideAchievement.
	 */
	public void showAchievement(int id){
		CCSprite achBg = CCSprite.node(CCSprite.class);
		achBg = Achievements.createAchievmentPopup(achBg,id);
		addChild(achBg,100);

		achBg.runAction(CCSequence.actions(
				CCMoveTo.actionWithDuration(CCMoveTo.class, 1.0f, ccp(Globals.getScreenW(),achBg.contentSize().height * Globals.curAchievments.size())),
				CCDelayTime.actionWithDuration(CCDelayTime.class, 2.0f),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideAchievement")
				));
		Globals.curAchievments.add(achBg);
	}
	/**
	 * Every popup takes the same 3 s before calling this, so the oldest, at index 0, is the one to
	 * slide away and drop from the list.
	 */
	public void hideAchievement(){
		CCSprite ach = Globals.curAchievments.get(0);
		ach.runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 1.0f, ccp(Globals.getScreenW(),-ach.contentSize().height * 1.5f)));
		Globals.curAchievments.remove(ach);
	}

	/*****************************************************     TEXTBOX      ***********************************************/

	public void showBox(String headline,String headline2){
		box.setHeader(headline,Align.CENTER);
		box.setBody(headline2,Align.CENTER);
		box.setVisible(true);
		box.setOpacity(0);
		box.setScale(0.6f);

		CCCallFunc fadeInFinished = CCCallFunc.actionWithTarget(CCCallFunc.class, this, "showBoxFinished");
		box.runAction(CCSequence.actions(CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f),fadeInFinished,null));

		if (clBox == null){
			clBox = CCLayerColor.layerWithColor(CCLayerColor.class,Globals.boxBgColor);
			clBox.runAction(CCSequence.actions(CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 150),null));
			addChild(clBox,49);
		}
		buttonMenu.setVisible(false);
		menu.setIsTouchEnabled(false);
	}
	/**
	 * Adds an invisible full-screen item that runs the selector on any tap, routes both keys to
	 * it, and replaces any previous boxMenu first so only one dismiss item exists.
	 */
	public void showBox(String headline,String headline2,Object object, String selector){
		showBox(headline,headline2);
		CCSprite ok = CCSprite.node(CCSprite.class);
		ok.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.getScreenW(), Globals.getScreenH()));
		ok.setOpacity(0);
		CCMenuItemImage iOk = CCMenuItemImage.itemFromNormalSprite(ok,ok, object, selector);

		iOk.setAnchorPoint(1.0f, 0f);
		iOk.setPosition(Globals.getScreenW(), 0);

		nextKeyObjectDPAD = object;
		nextKeySelectorDPAD = selector;

		nextKeyObjectBack = object;
		nextKeySelectorBack = selector;
		if (boxMenu != null){
			boxMenu.removeFromParentAndCleanup(false);
		}
		boxMenu = CCMenu.menuWithItems(iOk, null);
		boxMenu.setAnchorPoint(0,0);
		boxMenu.setPosition(0,0);
		boxMenu.setVisible(true);
		// Z 51 keeps the dismiss item above the box at z 50.
		addChild(boxMenu,51);
	}



	/**
	 * Fades the box and dim layer out over 0.5 s; in the tutorial the main menu stays locked and
	 * the sequence continues into startMail after hideBoxFinished.
	 */
	public void hideBox(){

		CCCallFunc fadeOutFinished = CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideBoxFinished");
		CCFadeTo fadeOut = CCFadeTo.actionWithDuration(CCFadeTo.class, 0.5f, 0);
		if (Globals.tutorialHome){
			box.runAction(CCSequence.actions(fadeOut,fadeOutFinished,CCCallFunc.actionWithTarget(CCCallFunc.class, this, "startMail")));
		} else {
			buttonMenu.setVisible(true);
			menu.setVisible(true);
			menu.setIsTouchEnabled(true);
			box.runAction(CCSequence.actions(fadeOut,fadeOutFinished,null));
		}
		// The dim layer gets a copy of the fade, because one action instance cannot run on two
		// nodes at once.
		if (clBox != null) clBox.runAction((CCAction) fadeOut.copy());
		boxMenu.setVisible(false);
		textboxMenu.removeFromParentAndCleanup(false);
		newspaper.removeAllChildrenWithCleanup(false);
		newspaper.setOpacity(0);
	}
	/**
	 * Called when the box's fade-in ends; it does nothing.
	 */
	public void showBoxFinished(){
	}
	/**
	 * Outside the tutorial a plain box re-enables the menu, while a coupon box also opens the
	 * mission log if post was left pending and retires the letterbox; in the tutorial a plain box
	 * moves on to step four.
	 */
	public void hideBoxFinished(){
		if (clBox != null){
			clBox.removeFromParentAndCleanup(true);
		}

		box.setVisible(false);

		if (!Globals.tutorialHome){
			if (!couponShowed){
				menu.setIsTouchEnabled(true);
			} else {
				if(Globals.newPostAvailable){
					Globals.newPostAvailable = false;
					startQuestlog();
				}
				mailItem.setIsEnabled(false);
				mailName.setVisible(false);
				mailGlow.setVisible(false);
			}
		} else {
			if (!couponShowed){
				showTutorialText4();
			}
		}
		if (couponShowed){
			couponShowed = false; 
		}
	}

	/**
	 * Closing step of the tutorial: removes the dim layer and the box menu and shows the buttons,
	 * checking each for null first.
	 */
	public void hideBoxFinishedTutorial(){
		if (clBox != null){
			clBox.removeFromParentAndCleanup(true);
		}
		if (boxMenu != null){
			boxMenu.setVisible(false);
			boxMenu.removeFromParentAndCleanup(false);
		}
		if (buttonMenu != null){
			buttonMenu.setVisible(true);
		}
		if (box != null){
			box.setVisible(false);
		}
	}

	/**
	 * Every key press is consumed here; all actions happen on key release.
	 */
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		return true;
	}

	/**
	 * Back and Z go to onBackKey; R1, Start and Select toggle the labels only while the button
	 * menu takes touches; arrows move the cursor or flip diary pages; centre runs the stored
	 * target or clicks the cursor.
	 */
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {

		switch(keyCode) {
		default: break;

		case KeyEvent.KEYCODE_BUTTON_Z:
		case KeyEvent.KEYCODE_BACK:
			onBackKey();
			break;

		case KeyEvent.KEYCODE_BUTTON_R1:
		case KeyEvent.KEYCODE_BUTTON_START:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			if (buttonMenu != null && buttonMenu.isTouchEnabled()){
				showInfoHome();
			}

			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up and down are ignored while the diary or newspaper is open, or the mission log is
			// open with no missions; with missions, the cursor moves among the close buttons.
			if ((diary.opacity() != 0 && diary.visible()) || 
					showNewspaper ||
					showQuestlog && Globals.curMissions.size() <= 0){
				break;
			}			
			if (cursor != null){
				cursor.nextDistanceMenuElement(keyCode);
				if (cursor.getMenu() == menu){
					lastCursorItem = cursor.curMenuEntryID;
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left and right first turn diary pages when the matching arrow exists and is enabled;
			// otherwise they are blocked while an overlay is open.
			if ((diary.opacity() != 0 || diary.visible()) && 
					diary.menuArrowLeft != null && diary.menuArrowLeft.isEnabled()){
				diary.menuArrowLeft.activate();
			} else if ((diary.opacity() != 0 && diary.visible()) || 
					showNewspaper ||
					showQuestlog){
				break;

			}			
			else if (cursor != null){
				cursor.nextDistanceMenuElement(keyCode);
				if (cursor.getMenu() == menu){
					lastCursorItem = cursor.curMenuEntryID;
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if ((diary.opacity() != 0 || diary.visible()) && 
					diary.menuArrowRight != null && diary.menuArrowRight.isEnabled()){
				diary.menuArrowRight.activate();
			} else if ((diary.opacity() != 0 && diary.visible()) || 
					showNewspaper ||
					showQuestlog){
				break;
			}
			else if (cursor != null){
				cursor.nextDistanceMenuElement(keyCode);
				if (cursor.getMenu() == menu){
					lastCursorItem = cursor.curMenuEntryID;
				}
			} 
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:

			// The selector is copied before unselectAllSelectors clears it, then run as an action,
			// so the callback may set new targets without losing them.
			if (!nextKeySelectorDPAD.equals("")){
				String selector = nextKeySelectorDPAD;
				unselectAllSelectors();
				runAction(CCCallFunc.actionWithTarget(CCCallFunc.class, nextKeyObjectDPAD,selector));
			} else {
				if (cursor != null){
					cursor.klickSelected();
				}

			}

			break;
		}
	}

	@Override
	public void dealloc(){
		super.dealloc();
	}
	/**
	 * Ignored during the tutorial; otherwise runs the stored back target, or with none stored
	 * stops updates and switches to the map scene.
	 */
	public void onBackKey(){

		if (!Globals.tutorialHome){

			if (!nextKeySelectorBack.equals("")){
				String selector = nextKeySelectorBack;
				unselectAllSelectors();
				runAction(CCCallFunc.actionWithTarget(CCCallFunc.class,nextKeyObjectBack,selector));
			} else {
				unscheduleUpdate();
				CCDirector.sharedDirector().replaceScene(MapScene.scene());
			}
		}
	}

	/**
	 * Stops touch delivery and updates before leaving, then clears the global reference set in
	 * init.
	 */
	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
		super.onExit();
		Globals.homeScene = null;

	}
	/**
	 * Clearing both targets stops a second key press from rerunning a callback until an overlay
	 * stores a new one.
	 */
	public void unselectAllSelectors(){
		nextKeySelectorBack = "";
		nextKeySelectorDPAD = "";
	}


}
