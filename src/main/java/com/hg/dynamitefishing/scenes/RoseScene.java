/*
 * Runs the gift shop screen, where the player buys gifts shown in thought bubbles with the in-game
 * money held in Globals. init builds the panels, the balance label and the bubbles. Tapping a
 * bubble calls start, which fills a details panel and offers ok or cancel. ok deducts the cost,
 * records the purchase, may raise Globals.curProgress and shows a diary story; dismissing it
 * through hideDiary rebuilds the bubbles for the new level. Key and back input run through two
 * target and method-name pairs, where an empty name means no dialog action is pending. A switch to
 * the bank is deferred to update through loadBankScene, and back with nothing pending goes to the
 * map scene.
 */
package com.hg.dynamitefishing.scenes;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Gift;
import com.hg.dynamitefishing.GiftConfig;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.ImagesLoader;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.Cursor;
import com.hg.dynamitefishing.ui.Diary;
import com.hg.dynamitefishing.ui.TextBox;
import com.welrivel.ido155.dynamitefishing.R;

/**
 * A Cocos2d scene whose own child nodes and menus make up the whole screen. Most methods assume
 * init has already built these fields.
 */
public class RoseScene extends CCScene {

	/**
	 * A generic header and body panel used for the tutorial hint. It stays hidden until showBox
	 * and is drawn at z 50, just below the diary.
	 */
	TextBox box;
	/**
	 * True while a modal panel (gift details, diary or text box) is open. The DPAD arrow keys move
	 * the cursor only while it is false.
	 */
	boolean boxActive = false;
	/**
	 * A full-screen invisible menu that dismisses the diary. The overload of showDiary that takes
	 * a target rebuilds it on every call.
	 */
	CCMenu diaryMenu;
	
	Diary diary = null;
	/**
	 * A dimming color layer behind the text box. Each showBox creates a new one, and hideBox fades
	 * it out.
	 */
	CCLayer.CCLayerColor clBox;
	/**
	 * Holds the last seen Configuration values for hardKeyboardHidden and navigationHidden. The
	 * starting value -1 differs from every value they can have, so the first update always
	 * evaluates cursor visibility.
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	
	/**
	 * A factory that creates the scene and runs init in one step, because the node tree exists
	 * only after init.
	 */
	public static CCScene scene(){
		CCScene scene = new RoseScene();
		((RoseScene) scene).init();
		return scene;
	}
	
	CCSprite bg;
	CCLabelAtlas moneyAtlas;
	CCLabelAtlas expenses;
	/**
	 * Set by goToBank and consumed by update. The scene switch therefore happens on the next
	 * update tick, not inside the menu or key callback that asked for it.
	 */
	boolean loadBankScene = false;
	
	@Override
	public void init() {
		super.init();
		Main.getInstance().trackPageView("game/rose", false);
		Globals.showInterstitial = true;

		// Clears pending key actions and modal state so the scene starts with DPAD and back free.
		// With an empty back selector, back leaves for the map.
		nextKeyObjectDPAD = null;
		nextKeySelectorDPAD = "";
		nextKeyObjectBack = null;
		nextKeySelectorBack = "";
		boxActive = false;
		
		loadBankScene = false;
		
		// The panels and the textbox sprite load as full RGBA8888. Only after they exist is the
		// default changed, to RGBA4444 on LOW_PERFORMANCE devices, so textures loaded afterwards
		// use that format.
		CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		
		box = new TextBox();
		box.init();
		box.setPanel("images/ui/textbox.png");
		
		diary = new Diary();
		diary.init();
		diary.setPanel("images/ui/textbox.png");
		diary.setVisible(false);
		diary.setPosition(CGPointExtension.ccp(Globals.getScreenW2(), Globals.getScreenH2()));
		addChild(diary, 51);

		// A transparent sprite that serves as the gift details panel. start makes it opaque and
		// adds labels to it; cancel and ok clear them again.
		textbox = CCSprite.spriteWithFile("images/ui/textbox.png");
		if (Config.LOW_PERFORMANCE) CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		else CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		
		box.setVisible(false);
		box.setPosition(CGPointExtension.ccp(Globals.getScreenW2(),Globals.getScreenH2()));
		// The header sits at the panel's top edge, half the panel height above its centre. The
		// body sits 30 units below the centre.
		box.setHeaderPosition(0f, box.contentSize().height/2);
		box.setBodyPosition(0.0f,-30f);
		box.setBorderMargin(55);
		box.setFontSizeHeader(24f);
		box.setFontSizeBody(18f);
		addChild(box, 50);
		
		textbox.setAnchorPoint(0.5f, 0.5f);
		textbox.setPosition(Globals.getScreenW2(),Globals.getScreenH2());
		textbox.setOpacity(0);
		addChild(textbox, 20);
		
		// add background
		bg = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("rose_bg.png"));
		bg.setAnchorPoint(0, 0f);
		bg.setPosition(0, 0f);
		// Stretches the background by the device aspect factors. The fixed design coordinates used
		// elsewhere are scaled by the same factors.
		bg.setScaleX(ResHandler.aspectScaleX);
		bg.setScaleY(ResHandler.aspectScaleY);
		addChild(bg, 4);
		
		// Shows the current balance without blinking. It turns red only if the balance is below
		// Globals.curBill.
		createCurMoney(Globals.curMoney, false);
		createBubbles();
		
		// show the tutorial text box on the first visit
		if(Globals.tutorialRose){
			// The flag is cleared right away, so the hint shows once. Dismissing it by tap or by
			// either key calls hideBox.
			showBox(ResHandler.getString(R.string.T_HELP_FIRST_ROSE), "", this, "hideBox");
			Globals.tutorialRose = false;
		}
	}
	
	/**
	 * The target and method name that DPAD center runs. start sets it to ok or cancel, and showBox
	 * or showDiary set it to their dismiss method.
	 */
	Object nextKeyObjectDPAD = null;
	String nextKeySelectorDPAD = "";
	
	/**
	 * The target and method name that the back key or back button runs. When the name is empty,
	 * onBackKey leaves for the map.
	 */
	Object nextKeyObjectBack = null;
	String nextKeySelectorBack = "";
	
	CCSprite textbox;
	CCSprite thinkBubbles, thinkBubble;
	CCMenu bubbleMenu;
	CCMenu buttonsMenu;
	/**
	 * The price tags of the five bubble slots, one field per slot. Each slot tilts its tag by a
	 * different angle.
	 */
	CCSprite priceTag, priceTag2, priceTag3, priceTag4, priceTag5;
	CCMenu buyMenu;
	/**
	 * The gift shown in the open details panel. ok reads its cost, type and story image.
	 */
	Gift curGift;
	
	/**
	 * The keyboard selection cursor over bubbleMenu. It is only created when Config.KEY_CONTROL is
	 * set.
	 */
	Cursor cursor;

	/**
	 * Builds the back and bank buttons and up to five gift bubbles for the current progress level.
	 * Slot k shows gift number curProgress*5+k from GiftConfig, so progress 2 uses gifts 10 to 14.
	 * A slot is skipped when its gift is already in Globals.purchasedGifts. It runs from init and
	 * again from hideDiary, which removes the old bubble menu before calling it.
	 */
	public void createBubbles() {
		int i = 0;
		
		thinkBubbles = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("think_bubble_01.png"));
		thinkBubbles.setAnchorPoint(0.5f, 0.5f);
		// A decorative bubble trail at design point (150, 85), scaled by the aspect factors like
		// every position here.
		thinkBubbles.setPosition(150*ResHandler.aspectScaleX, 85*ResHandler.aspectScaleY);
		addChild(thinkBubbles, 10);
		
		// One frame sprite that is handed to every bubble item below, as both its normal and its
		// selected image.
		thinkBubble = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("think_bubble_02.png"));

		CCSprite spBack = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_back.png"));
		
		buttonsMenu = new CCMenu();
		
		// The back button in the bottom-left corner calls onBackKey, the same path as the hardware
		// back key.
		CCMenuItemImage back = CCMenuItemImage.itemFromNormalSprite(
				spBack, 
				spBack, 
				this, 
				"onBackKey");
		back.setAnchorPoint(0, 0f);
		back.setPosition(0, 0f);
		
		buttonsMenu.initWithItems(back, null);
		buttonsMenu.setPosition(0, 0f);
		addChild(buttonsMenu, 11);

		// Reset so that the first unpurchased slot creates the menu. If all five gifts are bought,
		// it stays null and no bubble menu is added.
		bubbleMenu = null;
		
		if (Config.KEY_CONTROL) {
			CCSprite cficon = CCSprite.spriteWithSpriteFrameName("psx_o.png");
			cficon.setAnchorPoint(0f, 0f);
			cficon.setScale(.5f);
			cficon.setPosition(back.contentSize().width * .7f, 0);
			back.addChild(cficon, 1);
		}
		
		// The bank button appears only when purchases are allowed and billing can be displayed.
		// The Y key can still call goToBank, which checks only isIapAllowed.
		if (Main.getInstance().isIapAllowed() && Main.getInstance().canDisplayBilling()) {
			CCSprite spOk = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_bank.png"));
			CCMenuItemImage ok = CCMenuItemImage.itemFromNormalSprite(spOk, spOk, this, "goToBank");
			ok.setAnchorPoint(1, 0);
			ok.setPosition(Globals.getScreenW(), 0);
			buttonsMenu.addChild(ok);
			
			if (Config.KEY_CONTROL) {
				CCSprite cficon = CCSprite.spriteWithSpriteFrameName("psx_triangle.png");
				cficon.setAnchorPoint(1, 0f);
				cficon.setScale(.5f);
				cficon.setPosition(ok.contentSize().width * .3f, 0);
				ok.addChild(cficon, 1);
			}
		}
		
		// The first slot. The same block repeats for slots 1 to 4, changing only the bubble
		// position and the tag rotation.
		Gift gift = GiftConfig.sharedInstance().getAllGifts().get(Globals.curProgress * 5);

		if (!Globals.purchasedGifts.contains(gift)) {
		
		CCMenuItemImage item = CCMenuItemImage.itemFromNormalSprite(thinkBubble, thinkBubble, this,	"start");
		item.setAnchorPoint(.5f, .5f);
		item.setPosition(216 * ResHandler.aspectScaleX, 134 * ResHandler.aspectScaleY);
		i++;
		// The gift rides on the menu item, so start can read it back from the sender.
		item.gift = gift;
		
		CCSprite giftIcon = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(gift.image));
		giftIcon.setPosition(item.contentSize().width / 2f, item.contentSize().height * 0.5f);
		item.addChild(giftIcon);
		
		// The menu is created lazily by the first visible bubble; later bubbles are added to that
		// menu.
		if (bubbleMenu == null) {
		
			bubbleMenu = new CCMenu();
			bubbleMenu.initWithItems(item);
		} else {
			bubbleMenu.addChild(item);
		}
		
		// The price tag is anchored at its bottom-right corner, flipped and tilted, and placed
		// near the lower left of the bubble.
		priceTag = CCSprite.spriteWithSpriteFrameName("price_tag.png");
		priceTag.setAnchorPoint(1f, 0f);
		priceTag.setPosition(item.contentSize().width * 0.6f, item.contentSize().height * 0.1f);
		priceTag.setScale(0.8f);
		priceTag.setRotation(-40f);
		priceTag.setFlipX(true);
		item.addChild(priceTag, 14);
		
		// Draws the cost digits from a label atlas of 16 by 21 pixel cells starting at '0',
		// followed by the character with code 59 from the same atlas.
		CCLabelAtlas tagText = CCLabelAtlas.labelAtlasWithString(gift.cost+Character.toString((char)59), "images/ui/font_red.png", 16, 21,'0');
		tagText.setAnchorPoint(0.5f, 0.5f);
		tagText.setPosition(priceTag.contentSize().width * 0.45f, priceTag.contentSize().height * 52 / 100);
		tagText.setScale(0.6f);
		priceTag.addChild(tagText, 5);
		
		}
		
		// The second slot uses gift curProgress*5+1. If that gift is already bought, nothing is
		// added for this slot.
		gift = GiftConfig.sharedInstance().getAllGifts().get(1 + Globals.curProgress * 5);
		if (!Globals.purchasedGifts.contains(gift)) {
		
		CCMenuItemImage item2 = CCMenuItemImage.itemFromNormalSprite(thinkBubble, thinkBubble, this, "start");
		item2.setAnchorPoint(.5f, .5f);
		item2.setPosition(277 * ResHandler.aspectScaleX, 57 * ResHandler.aspectScaleY);
		i++;
		item2.gift = gift;
		
		CCSprite giftIcon = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(gift.image));
		giftIcon.setPosition(item2.contentSize().width / 2f, item2.contentSize().height / 2f);
		item2.addChild(giftIcon);
		
		if (bubbleMenu == null) {
		
			bubbleMenu = new CCMenu();
			bubbleMenu.initWithItems(item2);
		} else {
			bubbleMenu.addChild(item2);
		}

		
		priceTag2 = CCSprite.spriteWithSpriteFrameName("price_tag.png");
		priceTag2.setAnchorPoint(1f, 0f);
		priceTag2.setPosition(item2.contentSize().width * 0.6f, item2.contentSize().height * 0.1f);
		priceTag2.setScale(0.8f);
		priceTag2.setRotation(-15f);
		priceTag2.setFlipX(true);
		item2.addChild(priceTag2, 14);
		
		CCLabelAtlas tagText2 = CCLabelAtlas.labelAtlasWithString(gift.cost+Character.toString((char)59), "images/ui/font_red.png", 16, 21,'0');
		tagText2.setAnchorPoint(0.5f, 0.5f);
		tagText2.setPosition(priceTag2.contentSize().width * 0.45f, priceTag2.contentSize().height * 52 / 100);
		tagText2.setScale(0.6f);
		priceTag2.addChild(tagText2, 5);
		
		}

		gift = GiftConfig.sharedInstance().getAllGifts().get(2 + Globals.curProgress * 5);
		if (!Globals.purchasedGifts.contains(gift)) {
		
		CCMenuItemImage item3 = CCMenuItemImage.itemFromNormalSprite(thinkBubble, thinkBubble, this, "start");
		item3.setAnchorPoint(.5f, .5f);
		item3.setPosition(321 * ResHandler.aspectScaleX, 160 * ResHandler.aspectScaleY);
		i++;
		item3.gift = gift;
		
		CCSprite giftIcon = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(gift.image));
		giftIcon.setPosition(item3.contentSize().width / 2f, item3.contentSize().height / 2f);
		item3.addChild(giftIcon);
		
		if (bubbleMenu == null) {
		
			bubbleMenu = new CCMenu();
			bubbleMenu.initWithItems(item3);
		} else {
			bubbleMenu.addChild(item3);
		}

		priceTag3 = CCSprite.spriteWithSpriteFrameName("price_tag.png");
		priceTag3.setAnchorPoint(1f, 0f);
		priceTag3.setPosition(item3.contentSize().width * 0.6f, item3.contentSize().height * 0.1f);
		priceTag3.setScale(0.8f);
		priceTag3.setFlipX(true);
		priceTag3.setRotation(-20f);
		item3.addChild(priceTag3, 14);
		
		CCLabelAtlas tagText3 = CCLabelAtlas.labelAtlasWithString(gift.cost+Character.toString((char)59), "images/ui/font_red.png", 16, 21,'0');
		tagText3.setAnchorPoint(0.5f, 0.5f);
		tagText3.setPosition(priceTag3.contentSize().width * 0.45f, priceTag3.contentSize().height * 52 / 100);
		tagText3.setScale(0.6f);
		priceTag3.addChild(tagText3, 5);
		}

		gift = GiftConfig.sharedInstance().getAllGifts().get(Globals.curProgress * 5 + 3);
		if (!Globals.purchasedGifts.contains(gift)) {
		
		CCMenuItemImage item4 = CCMenuItemImage.itemFromNormalSprite(thinkBubble, thinkBubble, this, "start");
		item4.setAnchorPoint(.5f, .5f);
		item4.setPosition(416 * ResHandler.aspectScaleX, 90 * ResHandler.aspectScaleY);
		i++;
		item4.gift = gift;

		
		CCSprite giftIcon = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(gift.image));
		giftIcon.setPosition(item4.contentSize().width / 2f, item4.contentSize().height / 2f);
		item4.addChild(giftIcon);
		
		if (bubbleMenu == null) {
		
			bubbleMenu = new CCMenu();
			bubbleMenu.initWithItems(item4);
		} else {
			bubbleMenu.addChild(item4);
		}

		priceTag4 = CCSprite.spriteWithSpriteFrameName("price_tag.png");
		priceTag4.setAnchorPoint(1f, 0f);
		priceTag4.setPosition(item4.contentSize().width * 0.6f, item4.contentSize().height * 0.1f);
		priceTag4.setScale(0.8f);
		priceTag4.setFlipX(true);
		priceTag4.setRotation(-25f);
		item4.addChild(priceTag4, 14);
		
		CCLabelAtlas tagText4 = CCLabelAtlas.labelAtlasWithString(gift.cost+Character.toString((char)59), "images/ui/font_red.png", 16, 21,'0');
		tagText4.setAnchorPoint(0.5f, 0.5f);
		tagText4.setPosition(priceTag4.contentSize().width * 0.45f, priceTag4.contentSize().height * 52 / 100);
		tagText4.setScale(0.6f);
		priceTag4.addChild(tagText4, 5);
		}
		
		// The fifth and last slot, index curProgress*5+4, is the highest gift index read for the
		// current level.
		gift = GiftConfig.sharedInstance().getAllGifts().get(Globals.curProgress * 5 + 4);
		if (!Globals.purchasedGifts.contains(gift)) {
		
		CCMenuItemImage item5 = CCMenuItemImage.itemFromNormalSprite(thinkBubble, thinkBubble, this, "start");
		item5.setAnchorPoint(.5f, .5f);
		item5.setPosition(410 * ResHandler.aspectScaleX, 230 * ResHandler.aspectScaleY);
		i++;
		item5.gift = gift;
		
		CCSprite giftIcon = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(gift.image));
		giftIcon.setPosition(item5.contentSize().width / 2f, item5.contentSize().height / 2f);
		item5.addChild(giftIcon);
		
		if (bubbleMenu == null) {
		
			bubbleMenu = new CCMenu();
			bubbleMenu.initWithItems(item5);
		} else {
			bubbleMenu.addChild(item5);
		}

		priceTag5 = CCSprite.spriteWithSpriteFrameName("price_tag.png");
		priceTag5.setAnchorPoint(1f, 0f);
		priceTag5.setPosition(item5.contentSize().width * 0.6f, item5.contentSize().height * 0.1f);
		priceTag5.setScale(0.8f);
		priceTag5.setFlipX(true);
		priceTag5.setRotation(-45f);
		item5.addChild(priceTag5, 14);
		
		CCLabelAtlas tagText5 = CCLabelAtlas.labelAtlasWithString(gift.cost+Character.toString((char)59), "images/ui/font_red.png", 16, 21,'0');
		tagText5.setAnchorPoint(0.5f, 0.5f);
		tagText5.setPosition(priceTag5.contentSize().width * 0.45f, priceTag5.contentSize().height * 52 / 100);
		tagText5.setScale(0.6f);
		priceTag5.addChild(tagText5, 5);
		}
		
		// The bubble menu is attached only when at least one gift of the level is still unbought.
		if (bubbleMenu != null) {
			bubbleMenu.setPosition(0, 0f);
			bubbleMenu.setAnchorPoint(0, 0f);
			addChild(bubbleMenu, 11);
		}
		
		if(Config.KEY_CONTROL) {
			// Any cursor from an earlier build is removed before a new one is bound to the current
			// bubbleMenu. That menu is null when every gift of the level is bought.
			if (cursor != null) {
				cursor.removeFromParentAndCleanup(true);
			}
			cursor = new Cursor();
			cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
			cursor.setMenu(bubbleMenu);
			addChild(cursor,19);
		}
	}
	
	/**
	 * Only requests the switch. update does the image loading and the scene replacement on the
	 * next tick.
	 */
	public void goToBank() {
	    if (Main.getInstance().isIapAllowed()) {
	        loadBankScene = true;
	    }
	}
	
	/**
	 * Replaces the balance label with one that shows addMoney. The font turns red when the amount
	 * is below Globals.curBill, for example a preview of 300 against a bill of 400. The size test
	 * uses Globals.curMoney, not addMoney: at 10000 or more the label shrinks to 0.7 when
	 * aspectScaleX is below 0.9, and to 0.8 otherwise. With blink set, the label blinks once every
	 * 0.6 seconds until the next call replaces it.
	 */
	public void createCurMoney(int addMoney, boolean blink) {
		
		// The previous label is removed first, so repeated calls never stack labels.
		if(moneyAtlas != null)
			moneyAtlas.removeFromParentAndCleanup(true);
		String font = "images/ui/font_white.png";
		
		if (addMoney < Globals.curBill) {
			font = "images/ui/font_red.png";
		} 
		moneyAtlas = CCLabelAtlas.labelAtlasWithString(addMoney+Character.toString((char)59), font, 16, 21, '0');	
		moneyAtlas.setAnchorPoint(0.5f, 1.0f);
	    // Centred horizontally, with its top edge placed half its own height below the top of the
	    // screen.
	    moneyAtlas.setPosition(Globals.getScreenW2(), Globals.getScreenH()-moneyAtlas.contentSize().height/2f);
	    if (Globals.curMoney>=10000) {
		    double scale;
		    if (ResHandler.aspectScaleX < 0.9) scale = 0.7f; else {
			    scale = 0.8f;
		    }
		    moneyAtlas.setScale((float)scale);
	    }
		addChild(moneyAtlas, 100);
		
		if (blink)
		    moneyAtlas.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCBlink.actionWithDuration(CCActionInterval.CCBlink.class,0.6f,1)));
	}
	
	/**
	 * Opens the purchase panel for the tapped bubble; sender must be a CCMenuItemImage that
	 * carries a gift. Bubble touches are turned off and the back and bank buttons are hidden until
	 * cancel, ok or hideBox restore them. An affordable gift gets an ok button and a blinking
	 * preview of the balance after payment: 500 with a cost of 200 shows 300.
	 */
	public void start(Object sender) {
		boxActive = true;
		
		bubbleMenu.setIsTouchEnabled(false);
		
		Gift gift = ((CCMenuItemImage) sender).gift;
		
		// show textbox (same as normal)
		buyMenu = new CCMenu();
		
		// Makes the hidden panel visible and slightly smaller.
		textbox.setOpacity(255);
		textbox.setScale(0.9f);
		
		curGift = gift;
		
		// write gift name, image and description
		
		CCLabel giftName = CCLabel.labelWithString(gift.name, textbox.contentSize().width * 10f/12, Paint.Align.CENTER, Globals.fontTypeHeader, 18);
		giftName.setAnchorPoint(.5f, 0f);
		giftName.setColor(new CCTypes.ccColor3B(0, 0, 0));
		// The layout uses fractions of the panel size: the name at 11/15 of the height, the image
		// at 5/8, the description hanging from 8/15 and the cost hanging from 1/4.
		giftName.setPosition(textbox.contentSize().width/2f,  textbox.contentSize().height * 11f/15f);
		textbox.addChild(giftName, 11);
        
		CCSprite giftImage = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(gift.image));
		giftImage.setPosition(textbox.contentSize().width/2f,  textbox.contentSize().height * 5f/8f);
		giftImage.setScale(0.6f);
		textbox.addChild(giftImage, 20);
		
		CCLabel giftDesc = CCLabel.labelWithString(gift.desc, textbox.contentSize().width * 10f/12, Paint.Align.CENTER, Globals.fontTypeIngame, 16);
		giftDesc.setAnchorPoint(.5f, 1f);
		giftDesc.setColor(new CCTypes.ccColor3B(0, 0, 0));
		giftDesc.setPosition(textbox.contentSize().width/2f,  textbox.contentSize().height * 8f/15f);
		textbox.addChild(giftDesc, 11);
		
		CCLabelAtlas giftCostLabel = CCLabelAtlas.labelAtlasWithString(gift.cost+Character.toString((char)59), "images/ui/font_red.png", 16, 21,'0');
		giftCostLabel.setAnchorPoint(.5f, 1f);
		giftCostLabel.setPosition(textbox.contentSize().width/2f,  textbox.contentSize().height * 1f/4f);
		textbox.addChild(giftCostLabel, 11);
		
		// cancel button
		
		CCSprite spCancel = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_notok.png"));
		CCMenuItemImage cancel = CCMenuItemImage.itemFromNormalSprite(spCancel, spCancel, this, "cancel");
		cancel.setAnchorPoint(0, 0f);
		cancel.setPosition(0, 0f);
		
		buyMenu.initWithItems(cancel, null);
		
		if (Config.KEY_CONTROL) {
			CCSprite cficon = CCSprite.spriteWithSpriteFrameName("psx_o.png");
			cficon.setAnchorPoint(0f, 0f);
			cficon.setScale(.5f);
			cficon.setPosition(cancel.contentSize().width * .7f, 0);
			cancel.addChild(cficon, 1);
		}
		
		// While the panel is open, back always cancels.
		nextKeyObjectBack = this;
		nextKeySelectorBack = "cancel";
		
		// Equal money is enough: with 200 in hand, a gift costing 200 can be bought.
		if (gift.cost <= Globals.curMoney) {
        
		CCSprite spOk = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_ok.png"));
		CCMenuItemImage ok = CCMenuItemImage.itemFromNormalSprite(spOk, spOk, this, "ok");
		ok.setAnchorPoint(1, 0);
		ok.setPosition(Globals.getScreenW(), 0);
		buyMenu.addChild(ok);
		
		if (Config.KEY_CONTROL) {
			CCSprite cficon = CCSprite.spriteWithSpriteFrameName("psx_x.png");
			cficon.setAnchorPoint(1, 0f);
			cficon.setScale(.5f);
			cficon.setPosition(ok.contentSize().width * .3f, 0);
			ok.addChild(cficon, 1);
		}
		
		// DPAD center confirms the purchase.
		nextKeyObjectDPAD = this;
		nextKeySelectorDPAD = "ok";
		
		createCurMoney(Globals.curMoney-gift.cost, true);
		
		} else {
			
			// A transparent sprite the size of the screen, so the cancel item covers every touch
			// point and any tap cancels.
			CCSprite money = CCSprite.node(CCSprite.class);
			money.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.getScreenW(), Globals.getScreenH()));
			money.setOpacity(0);
			
			CCMenuItemImage cancelMoney = CCMenuItemImage.itemFromNormalSprite(money, money, this, "cancel");
			cancelMoney.setAnchorPoint(0, 0f);
			cancelMoney.setPosition(0, 0f);
			
			buyMenu.addChild(cancelMoney);
			
			// When money is short, DPAD center also cancels.
			nextKeyObjectDPAD = this;
			nextKeySelectorDPAD = "cancel";
		}

		buyMenu.setAnchorPoint(0, 0f);
		buyMenu.setPosition(0, 0f);
		addChild(buyMenu, 12);
		
		buttonsMenu.setVisible(false);
		
	}
	
	/**
	 * Closes the details panel without buying. It restores the balance label, turns bubbles and
	 * buttons back on, empties the buy menu and clears the panel's children, so the next start
	 * builds them fresh.
	 */
	public void cancel() {
		boxActive = false;
		nextKeySelectorBack = "";
		nextKeySelectorDPAD = "";
		
		createCurMoney(Globals.curMoney, false);
		
		bubbleMenu.setIsTouchEnabled(true);
		
		buttonsMenu.setVisible(true);
		
		buyMenu.removeAllChildrenWithCleanup(true);
		
		textbox.setOpacity(0);
		
		textbox.removeAllChildrenWithCleanup(true);
	}

	/**
	 * Completes the purchase of curGift. It is reached only through the ok button or the DPAD
	 * selector, and start sets both only when the gift was affordable.
	 */
	public void ok() {
		nextKeySelectorBack = "";
		nextKeySelectorDPAD = "";
		
		if (Globals.rand.nextBoolean()) Globals.audiobundle.playSound(R.raw.voc_rose_thankshoneykiss);
		else Globals.audiobundle.playSound(R.raw.voc_rose_ohdarling);
		
		// The panel is cleared before the diary opens; curGift stays set for the steps below.
		buyMenu.removeAllChildrenWithCleanup(true);
		
		textbox.setOpacity(0);
		
		textbox.removeAllChildrenWithCleanup(true);
		
		// The cost is deducted here, and the blinking preview from start is replaced by the real
		// balance.
		Globals.curMoney -= curGift.cost;

		createCurMoney(Globals.curMoney, false);
		
		// mark gift as purchased
		Globals.purchasedGifts.add(curGift);
		// Every fifth purchase raises the level: the 5th purchase moves progress from 0 to 1 and
		// the 10th from 1 to 2. The check allows adding only while curProgress is 5 or less, so
		// progress tops out at 6.
		if (Globals.purchasedGifts.size() % 5 == 0 && Globals.curProgress <= 5) {
			Globals.curProgress +=1;
		}
		// update returns true when this step completes the achievement; only then is the popup
		// shown.
		if (Globals.achConfig.update(Achievements.ACH_LOVE,1)) {
			showAchievement(Achievements.ACH_LOVE);
		}
		
		// The story text id is T_TEXT_GIFT_01 offset by the gift type, so those string ids must be
		// consecutive in type order. A tap or either key then calls hideDiary.
		showDiary("", ResHandler.getString(R.string.T_TEXT_GIFT_01 + curGift.type), curGift.storyImage, this, "hideDiary");
		
		// The type is zero-padded to two digits: type 7 reports purchasedGifts/07 and type 12
		// reports purchasedGifts/12.
		Main.getInstance().trackEvent("CAT_APPLICATION", 
				"ACTION_GIFTS", "purchasedGifts/" + (curGift.type <= 9 ? "0" + curGift.type : curGift.type), 1);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		
		// Starts the per-frame update and names love_loop as the next music loop. It then calls
		// the audio bundle's fadeOutAndIn every 0.1 seconds and plays the greeting voice.
		scheduleUpdate();
		
		Globals.nextLoop = "love_loop";
		Globals.audiobundle.fadeIn = false;
		
        CCScheduler.sharedScheduler().scheduleSelector("fadeOutAndIn", Globals.audiobundle, 0.1f, false);
		
		Globals.audiobundle.playSound(R.raw.voc_rose_hi);
	}
	
	@Override
	public void onEnterTransitionDidFinish(){
		super.onEnterTransitionDidFinish();
	}
	
	@Override
	public void onExit() {
		// Undoes the touch registration and the update schedule before the base class tears the
		// scene down.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
		super.onExit();
	}
	
	/**
	 * Runs every frame. It performs any pending bank switch, then keeps cursor visibility in step
	 * with whether a hardware keyboard or navigation is available.
	 */
	@Override
	public void update(float dt) {
	    if (loadBankScene) {
	        loadBankScene = false;
	        // The loader overlay shows while the bank images load, and is hidden after the scene
	        // is replaced.
	        Main.instance.setIngameLoaderVisibility(true);
	        
	        ImagesLoader.loadBankImages();
	        
	        CCDirector.sharedDirector().replaceScene(BankScene.scene());
	        Main.instance.setIngameLoaderVisibility(false);
	    }
		
		// show the cursor only while a hardware keyboard or navigation is available
		if (Config.KEY_CONTROL && cursor != null) {
			int keyboardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
			int navigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;
			
			// Acts only on a change. Because && binds tighter than ||, the cursor appears when
			// either the keyboard or navigation has just become available, and hides when either
			// has just become hidden. Any other value leaves both the cursor and the stored flags
			// unchanged, so the same check repeats next frame.
			if (keyboardFlag != lastKeyBoardFlag || navigationFlag != lastNavigationFlag) {
				if (keyboardFlag != lastKeyBoardFlag && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_NO || navigationFlag != lastNavigationFlag && navigationFlag == Configuration.NAVIGATIONHIDDEN_NO) {
					cursor.setVisible(true);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
					
				} else if (keyboardFlag != lastKeyBoardFlag && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_YES || navigationFlag != lastNavigationFlag && navigationFlag == Configuration.NAVIGATIONHIDDEN_YES) {
					cursor.setVisible(false);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				}
			}
		}
		
	}
	
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode){
		// every key down event is consumed here
		return true;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode){
		// All key handling happens on release. DPAD center runs the pending DPAD action or clicks
		// the cursor's selection. The arrow keys move the cursor unless a panel is open, Y asks
		// for the bank, and back and Z go through onBackKey.
		switch (keyCode) {
	    case KeyEvent.KEYCODE_DPAD_CENTER:
	    	if (!nextKeySelectorDPAD.equals("")) {
		    	// The name is copied before clearing, because unselectAllSelectors empties the
		    	// field. The call then runs as a scene action rather than directly.
		    	String action = nextKeySelectorDPAD;
		    	unselectAllSelectors();
		    	runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, nextKeyObjectDPAD, action));
	    	} else {
	    		if (cursor != null) cursor.klickSelected();
	    	}
	        break;
	    case KeyEvent.KEYCODE_BUTTON_Y:
	    	goToBank();
	        break;
	    case KeyEvent.KEYCODE_MENU:
	        break;
	    case KeyEvent.KEYCODE_DPAD_UP:
	    	if (!boxActive && cursor != null) cursor.prevMenuElement();
	        break;
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	    	if (!boxActive&& cursor != null) cursor.nextMenuElement();
	        break;
	    case KeyEvent.KEYCODE_DPAD_LEFT:
	    	if (!boxActive && cursor != null) cursor.prevMenuElement();
	        break;
	    case KeyEvent.KEYCODE_DPAD_RIGHT:
	    	if (!boxActive && cursor != null) cursor.nextMenuElement();
	        break;
	    case KeyEvent.KEYCODE_1:
	        break;
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_BUTTON_Z:
            onBackKey();
            break;
		}
	}
	
	/**
	 * Returns false, so the scene itself claims no touches and leaves them to its menus.
	 */
	public boolean ccTouchBegan(MotionEvent touch){
		return false;
		
	}
	
	@Override
	public void dealloc(){
		super.dealloc();
	}
	
	/**
	 * Runs the pending back action if there is one; otherwise it leaves for the map. When the
	 * final story uses onBackKey as its own dismiss method, the first call finds onBackKey, clears
	 * it and schedules onBackKey again. That second call finds an empty name and goes to the map.
	 */
	public void onBackKey() {
		
		if (!nextKeySelectorBack.equals("")) {
	    	String action = nextKeySelectorBack;
	    	unselectAllSelectors();
	    	runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, nextKeyObjectBack, action));
    	} else {
    	
    		// update is stopped before the switch, so no bank switch or cursor work runs on the
    		// scene being left.
    		unscheduleUpdate();
    		CCDirector.sharedDirector().replaceScene(MapScene.scene());
    
    	}
	}
	
	/**
	 * Clears both selector names. The target objects stay as they are but are ignored while the
	 * names are empty.
	 */
	private void unselectAllSelectors(){
		nextKeySelectorBack = "";
		nextKeySelectorDPAD = "";
	}
	
	// diary methods
	public void showDiary(String header, String body, String img){

		boxActive = true;
		
		
		diary.setPolaroid(img);
		diary.setPosition(CGPointExtension.ccpAdd(CGPointExtension.ccp(Globals.getScreenW2(), Globals.getScreenH2()),CGPointExtension.ccp(diary.polaroidWidth/4f,0)));
		diary.setHeader(header, Paint.Align.LEFT);
		diary.setBody(body, Paint.Align.LEFT);
		
		diary.setVisible(true);
		diary.setOpacity(0);
		
		diary.setScale(.8f);
		
		diary.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f), null));
		bubbleMenu.setIsTouchEnabled(false);
	}
	
	/**
	 * Adds a full-screen invisible item that calls target.methodName on tap, and points both DPAD
	 * and back at the same method, so any of the three dismisses the diary. The back and bank menu
	 * is detached here; createBubbles builds a new one when hideDiary rebuilds the bubbles.
	 */
	public void showDiary(String header, String body, String img, Object target, String methodName){
		showDiary(header, body, img);
	
		diaryMenu = new CCMenu();
		
		CCSprite ok = CCSprite.node(CCSprite.class);
		ok.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.getScreenW(), Globals.getScreenH()));
		ok.setOpacity(0);
		
		CCMenuItemImage iOk = CCMenuItemImage.itemFromNormalSprite(ok, ok, target, methodName);
		iOk.setAnchorPoint(1, 0f);
		iOk.setPosition(Globals.getScreenW(), 0f);
		
		diaryMenu.initWithItems(iOk, null);
		diaryMenu.setAnchorPoint(0, 0f);
		diaryMenu.setPosition(0, 0f);
		
		// The cursor exists whenever KEY_CONTROL is set, because createBubbles created it during
		// init.
		if (Config.KEY_CONTROL) cursor.setVisible(false);
			
		nextKeyObjectDPAD = target;
		nextKeySelectorDPAD = methodName;
		
		nextKeyObjectBack = target;
		nextKeySelectorBack = methodName;

		buttonsMenu.setVisible(false);
		buttonsMenu.setIsTouchEnabled(false);
		buttonsMenu.removeFromParentAndCleanup(true);
		
		addChild(diaryMenu, 5);
	}
	
	/**
	 * Fades out the diary and its polaroid, rebuilds the bubbles for the possibly raised level,
	 * and plays a voice line. The fade is copied for the polaroid so each node runs its own action
	 * instance. From progress 6 on, no bubbles are built; instead gift 30's story is shown with
	 * onBackKey as its dismiss method, so closing it returns to the map.
	 */
	public void hideDiary(){
		boxActive = false;
		
		nextKeySelectorDPAD = "";
		nextKeySelectorBack = "";
		
		CCActionInterval.CCFadeOut action = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f);
		
		diary.runAction(CCActionInterval.CCSequence.actions(action, null));
		diary.polaroidImage.runAction((CCAction)action.copy());
		
		bubbleMenu.removeAllChildrenWithCleanup(true);
		bubbleMenu.removeFromParentAndCleanup(true);
		
		if (Globals.curProgress < 6) createBubbles();		
		
		buttonsMenu.setVisible(true);
		buttonsMenu.setIsTouchEnabled(true);
		
		diaryMenu.setIsTouchEnabled(false);
		diaryMenu.removeAllChildrenWithCleanup(true);
		
		// Below level 5, one of two voice lines is picked at random; at level 5 or above, a
		// different sound plays.
		if(Globals.curProgress<5){
			if(Globals.rand.nextBoolean())
				Globals.audiobundle.playSound(R.raw.voc_rose_ohno);
			else
				Globals.audiobundle.playSound(R.raw.voc_rose_disappointed);
		}else
			Globals.audiobundle.playSound(R.raw.voc_redneckjoejnr_babycry);
		
		if (Globals.curProgress >= 6) {
			curGift = GiftConfig.sharedInstance().getAllGifts().get(30);
			showDiary("", ResHandler.getString(R.string.T_TEXT_GIFT_01 + curGift.type), curGift.storyImage, this, "onBackKey");
		}
	}
	
	// text box methods - very similar to diary
	public void showBox(String header, String body){

		boxActive = true;
		
		
		box.setHeader(header, Paint.Align.CENTER);
		box.setBody(body, Paint.Align.CENTER);
		
		box.setVisible(true);
		box.setOpacity(0);
		
		box.setScale(.6f);
		
		box.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f), null));
		
		clBox = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, Globals.boxBgColor);
		clBox.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 150),null));
		addChild(clBox,49);
		
		buttonsMenu.setVisible(false);
		
		bubbleMenu.setIsTouchEnabled(false);
	}
	
	/**
	 * The dismiss menu for the text box, added at z 100 above the box and its dimming layer.
	 */
	CCMenu boxMenu;
	
	/**
	 * Adds the full-screen dismiss item and points both keys at target.methodName, as the diary
	 * overload does.
	 */
	public void showBox(String header, String body, Object target, String methodName){
		showBox(header, body);
	
		CCSprite ok = CCSprite.node(CCSprite.class);
		ok.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.getScreenW(), Globals.getScreenH()));
		ok.setOpacity(0);
		
		CCMenuItemImage iOk = CCMenuItemImage.itemFromNormalSprite(ok, ok, target, methodName);
		iOk.setAnchorPoint(1, 0f);
		iOk.setPosition(Globals.getScreenW(), 0f);
		
		if (Config.KEY_CONTROL) cursor.setVisible(false);
			
		nextKeyObjectBack = target;
		nextKeyObjectDPAD = target;
		nextKeySelectorBack = methodName;
		nextKeySelectorDPAD = methodName;
		
		boxMenu = new CCMenu();
		
		boxMenu.initWithItems(iOk, null);
		boxMenu.setAnchorPoint(0, 0f);
		boxMenu.setPosition(0, 0f);
		
		addChild(boxMenu, 100);
	}
	
	/**
	 * Starts a 0.5-second fade of the box and its dimming layer to alpha 0; hideBoxFinished runs
	 * when the box fade ends. The selectors are cleared first, so a key press during the fade
	 * takes the default paths.
	 */
	public void hideBox(){
		if(diary!=null)
			diary.removePolaroid();
		boxActive = false;
		unselectAllSelectors();
		
		CCActionInstant.CCCallFunc action = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "hideBoxFinished");
		CCActionInterval.CCFadeTo aFade = CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 0);
		
		box.runAction(CCActionInterval.CCSequence.actions(aFade, action, null));
		clBox.runAction((CCAction)aFade.copy());
		
		// buyMenu is only built by start, so it can still be null here.
		if(buyMenu!=null)
			buyMenu.removeFromParentAndCleanup(true);
		
		if (buttonsMenu != null) {
			buttonsMenu.setVisible(true);
        }
	}
	
	/**
	 * Runs once the box fade has finished. bubbleMenu can be null when every gift of the level is
	 * bought.
	 */
	public void hideBoxFinished(){
		clBox.removeAllChildrenWithCleanup(true);
		box.setVisible(false);
		if (bubbleMenu != null)
		    bubbleMenu.setIsTouchEnabled(true);

		if (boxMenu != null) boxMenu.removeAllChildrenWithCleanup(true);
		
		buttonsMenu.setVisible(true);
		buttonsMenu.setIsTouchEnabled(true);
	}	
	
	// achievements
	public void showAchievement(int type) {
		CCSprite achBg = CCSprite.node(CCSprite.class);
		achBg = Achievements.createAchievmentPopup(achBg, type);
		
		addChild(achBg, 100);
		
		achBg.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1.0f, CGPointExtension.ccp(Globals.getScreenW(), achBg.contentSize().height * Globals.curAchievments.size())),
				 							CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2f),
				 							CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "hideAchievement")));
		
		// Added only after the target height has been computed, so that count excludes this popup.
		Globals.curAchievments.add(achBg);		
	}
	
	/**
	 * Takes the oldest popup in Globals.curAchievments, at index 0, and not necessarily the one
	 * whose timer fired. Because every popup runs the same 3-second sequence, they come due in the
	 * order they were added. The popup slides to 1.5 of its heights below the screen and is
	 * removed from the list.
	 */
	public void hideAchievement() {

		Class<CCActionInterval.CCMoveTo> c = CCActionInterval.CCMoveTo.class;
		CCSprite ach = Globals.curAchievments.get(0);
		ach.runAction(CCActionInterval.CCMoveTo.actionWithDuration(c, 1.0f, CGPointExtension.ccp(Globals.getScreenW(), -ach.contentSize().height*1.5f)));
		Globals.curAchievments.remove(ach);
	}
}
