/*
 * Builds the bank screen: a background, a desk, an animated banker sprite, and one menu node for
 * each available DLC item, laid out under two banners. The nodes are placed by publish channel.
 * Entering the scene starts the bank music loop and, after one second, a random hello voice with
 * its talk animation. A buy click sets a flag that update turns into a delayed thank-you voice. A
 * modal text box shared by showBox and hideBox blocks the item menu and cursor while it is up, and
 * routes the back and DPAD-center keys to its own callback until it is hidden.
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
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.ImagesLoader;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.dlc.DlcItem;
import com.hg.dynamitefishing.dlc.DlcItemNode;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.Cursor;
import com.hg.dynamitefishing.ui.TextBox;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class BankScene extends CCScene {

	CCAction actionTalk;
	CCAction actionTalkHello;
	CCAnimation animTalk;
	CCAnimation animTalkHello;

	float animTalkDelay;

	TextBox box;

	CCMenu boxMenu;

	CCMenu menu;

	CCSprite bg;
	CCSprite granny;

	CCLayer.CCLayerColor clBox;

	Cursor cursor;

	/**
	 * Set by onBuyClicked and polled in update, so the thank-you voice starts START_TALKING_DELAY
	 * seconds after the click rather than inside the click handler.
	 */
	boolean startTalking;
	float startTalkingDelay;
	static final float START_TALKING_DELAY = 0.5f;
	/**
	 * True while the text box is shown; update and the DPAD arrows leave the cursor alone while it
	 * is set.
	 */
	boolean boxActive;

	/**
	 * Cursor Control Support
	 */
	private int lastKeyBoardFlag = -1;
	private int lastNavigationFlag = -1;
	/**
	 * Callback that replaces the default key behaviour while a box is up; an empty selector means
	 * no override is active.
	 */
	Object nextKeyObjectDPAD = null;
	String nextKeySelectorDPAD = "";
	Object nextKeyObjectBack = null;
	String nextKeySelectorBack = "";

	/**
	 * Factory used when switching scenes; init must run before the scene is handed to the
	 * director.
	 */
	public static CCScene scene() {
		BankScene scene = new BankScene();
		scene.init();
		return scene;
	}

	@Override
	public void init() {
		super.init();
		if (Main.getInstance().hasSponsorPay()) {
			Main.getInstance().checkSponsorPay();
		}
		Main.getInstance().trackPageView("game/bank", false);

		Globals.showInterstitial = true;
		startTalking = false;
		boxActive = false;
		nextKeyObjectDPAD = null;
		nextKeySelectorDPAD = "";
		nextKeyObjectBack = null;
		nextKeySelectorBack = "";

		// The default pixel format applies to textures loaded after this point, so it must be set
		// before the sprites below are created.
		if (Config.LOW_PERFORMANCE) {
			CCTexture2D
					.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		} else {
			CCTexture2D
					.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		}

		CCSpriteFrameCache cache = CCSpriteFrameCache
				.sharedSpriteFrameCache();

		bg = CCSprite
				.spriteWithSpriteFrameName("bank_bg.png");
		bg.setAnchorPoint(0, 0);
		bg.setPosition(0, 0);
		bg.setScaleX(ResHandler.aspectScaleX);
		bg.setScaleY(ResHandler.aspectScaleY);
		addChild(bg, 1);

		CCSprite desk = CCSprite
				.spriteWithSpriteFrameName("bank_desk.png");
		desk.setAnchorPoint(0, 0);
		desk.setPosition(0, 0);
		desk.setScaleX(ResHandler.aspectScaleX);
		desk.setScaleY(ResHandler.aspectScaleY);
		addChild(desk, 5);

		granny = CCSprite
				.spriteWithSpriteFrameName("bank_granny_m.png");
		granny.setAnchorPoint(0.5f, 0);
		// The y position comes from the desk's width, not its height. For example, a desk 480 wide
		// at aspectScaleY 1 puts the banker's feet at 57.6.
		granny.setPosition(Globals.getScreenW() * 0.475f,
				desk.contentSize().width * ResHandler.aspectScaleY * 0.12f);
		granny.setScaleX(ResHandler.aspectScaleX);
		granny.setScaleY(ResHandler.aspectScaleY);
		addChild(granny, 4);

		// Runs after granny is created, although the actions it builds are only run later by
		// startTalking and startTalkingHello.
		initTalking();

		CCSprite banner_l = CCSprite
				.spriteWithSpriteFrameName("bank1.png");
		banner_l.setAnchorPoint(0.5f, 1f);
		banner_l.setPosition(Globals.getScreenW() * 0.2f, Globals.getScreenH());
		addChild(banner_l, 6);

		CCSprite banner_r = CCSprite
				.spriteWithSpriteFrameName("bank2.png");
		banner_r.setAnchorPoint(0.5f, 1f);
		banner_r.setPosition(Globals.getScreenW() * 0.8f, Globals.getScreenH());
		addChild(banner_r, 6);

		// Each item becomes a menu node, and the loop positions it from the banner tops by
		// fractions of the banner height.
		ArrayList<DlcItem> items = DlcItem.availableItems();

		DlcItemNode[] nodes = new DlcItemNode[items.size()];

		float startLX = banner_l.position.x;
		float startLY = banner_l.position.y;
		float startRX = banner_r.position.x;
		float startRY = banner_r.position.y;
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = DlcItemNode.createWithDlcItem(items.get(i));
			nodes[i].setScene(this);

			// The channel name is fetched again on every iteration; only the three layouts below
			// set a position.
			Drateno4GameBasic yodo = Drateno4GameBasic.getInstance();
			String channelName = yodo.getPublishChannelName(ResHandler
					.getContext());

			// Seven-slot layout: three slots down the left banner, three down the right, and a
			// seventh low on the left. With a 400-high banner, slot 1 sits 180 below the banner
			// top. Indexes past 6 keep their default position.
			if (channelName.equals("telecom")) {
				switch (i) {
				case 0:
					nodes[i].setPosition(startLX,
							startLY - banner_l.contentSize().height * 0.25f);
					break;
				case 1:
					nodes[i].setPosition(startLX,
							startLY - banner_l.contentSize().height * 0.45f);
					break;
				case 2:
					nodes[i].setPosition(startLX,
							startLY - banner_l.contentSize().height * 0.65f);
					break;
				case 3:
					nodes[i].setPosition(startRX,
							startRY - banner_r.contentSize().height * 0.25f);
					break;
				case 4:
					nodes[i].setPosition(startRX,
							startRY - banner_r.contentSize().height * 0.5f);
					break;
				case 5:
					nodes[i].setPosition(startRX,
							startRY - banner_r.contentSize().height * 0.75f);
					break;
				case 6:
					nodes[i].setPosition(startLX,
							startLY - banner_l.contentSize().height * 0.85f);
					break;
				}

			} else if (channelName.equals("tencent")) {
				// Six-slot layout with even quarter steps, three slots on each banner.
				switch (i) {
				case 0:
					nodes[i].setPosition(startLX,
							startLY - banner_l.contentSize().height * 0.25f);
					break;
				case 1:
					nodes[i].setPosition(startLX,
							startLY - banner_l.contentSize().height * 0.5f);
					break;
				case 2:
					nodes[i].setPosition(startLX,
							startLY - banner_l.contentSize().height * 0.75f);
					break;
				case 3:
					nodes[i].setPosition(startRX,
							startRY - banner_r.contentSize().height * 0.25f);
					break;
				case 4:
					nodes[i].setPosition(startRX,
							startRY - banner_r.contentSize().height * 0.5f);
					break;
				case 5:
					nodes[i].setPosition(startRX,
							startRY - banner_r.contentSize().height * 0.75f);
					break;
				}

			} else if (Main.publishChannelIsCmccGroup()) {
				// Three-slot layout. Slot 2 goes on the right banner but uses the left banner's
				// height.
				switch (i) {
				case 0:
					nodes[i].setPosition(startLX,
							startLY - banner_l.contentSize().height * 0.30f);
					break;
				case 1:
					nodes[i].setPosition(startLX,
							startLY - banner_l.contentSize().height * 0.65f);
					break;
				case 2:
					nodes[i].setPosition(startRX,
							startRY - banner_l.contentSize().height * 0.45f);
					break;
				}
			}
		}

		// The nodes are the menu items, so their positions above count inside this menu, which
		// sits at the origin.
		menu = CCMenu.menuWithItems(CCMenu.class, nodes);
		menu.setAnchorPoint(0, 0);
		menu.setPosition(0, 0);
		addChild(menu, 10);

		CCMenu backMenu = new CCMenu();
		CCSprite back = CCSprite.spriteWithSpriteFrame(cache
				.spriteFrameByName("but_back.png"));
		// Tapping back calls onBackKey by name, so it follows the same route as the hardware back
		// key.
		CCMenuItemImage iBack = CCMenuItemImage.itemFromNormalSprite(back,
				back, this, "onBackKey");
		iBack.setAnchorPoint(0, 0);
		iBack.setPosition(0, 0);
		// The trailing null ends the item array for initWithItems.
		backMenu.initWithItems(new CCMenuItem[] { iBack, null });
		backMenu.setPosition(0, 0);
		addChild(backMenu, 11);

		if (Config.KEY_CONTROL) {
			CCSprite circleButton = CCSprite
					.spriteWithSpriteFrameName("psx_o.png");
			circleButton.setAnchorPoint(0f, 0f);
			circleButton.setScale(0.5f);
			circleButton.setPosition(iBack.contentSize().width * 0.7f, 0f);

			iBack.addChild(circleButton, 1);
		}

		if (Config.KEY_CONTROL) {
			/* add Cursor */
			cursor = new Cursor();
			cursor = Cursor
					.spriteWithSpriteFrameName("cursor.png");
			// The cursor moves over the DLC item menu only, not the back button.
			cursor.setMenu(menu);

			addChild(cursor, 50);
		}

		// Runs only on the first bank visit. RGBA8888 is forced for the box texture even in
		// low-performance mode. The help box is shown with hideBox as the callback that closes it.
		if (!Globals.visitBank) {
			CCTexture2D
					.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);

			initBox();
			Globals.visitBank = true;
			showBox(ResHandler.getString(R.string.T_HELP_FIRST_START_BANK), "",
					this, "hideBox");
		}
	}

	/**
	 * Creates the shared text box hidden and centred; showBox makes it visible and builds it on
	 * demand if it is still null.
	 */
	private void initBox() {
		box = new TextBox();
		box.init();
		box.setPanel("images/ui/textbox.png");
		box.setVisible(false);
		box.setPosition(CGPointExtension.ccp(Globals.getScreenW2(),
				Globals.getScreenH2()));
		box.setHeaderPosition(0, box.contentSize().height / 2);
		box.setBodyPosition(0, -30);
		box.setBorderMargin(55f);
		box.setFontSizeHeader(28f);
		box.setFontSizeBody(18f);
		addChild(box, 50);
	}

	/**
	 * Empty method, usable as a selector target that does nothing.
	 */
	public void nullDO() {
	}

	/**
	 * Only sets the flag. The voice and animation run later from update.
	 */
	public void onBuyClicked() {
		startTalking = true;
	}

	/**
	 * Both animations cycle the a, m and o mouth frames twice and end on m. That is seven frames
	 * at 0.15 seconds, about 1.05 seconds, so the banker rests with the m frame showing.
	 */
	private void initTalking() {
		animTalkDelay = 0.15f;
		animTalk = null;
		animTalk = CCAnimation.animationWithName(CCAnimation.class,
				"grannytalk", animTalkDelay);
		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName(
						"bank_granny_a.png"));
		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bank_granny_m.png"));
		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName(
						"bank_granny_o.png"));

		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName(
						"bank_granny_a.png"));
		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bank_granny_m.png"));
		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName(
						"bank_granny_o.png"));
		animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bank_granny_m.png"));
		actionTalk = CCActionInterval.CCAnimate.actionWithAnimation(
				CCActionInterval.CCAnimate.class, animTalk, false);

		animTalkHello = null;
		animTalkHello = CCAnimation.animationWithName(CCAnimation.class,
				"grannytalkhello", animTalkDelay);
		animTalkHello
				.addFrame(CCSpriteFrameCache
						.sharedSpriteFrameCache()
						.spriteFrameByName("bank_granny_a.png"));
		animTalkHello.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bank_granny_m.png"));
		animTalkHello
				.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bank_granny_o.png"));

		animTalkHello.addFrame(CCSpriteFrameCache
				.sharedSpriteFrameCache()
				.spriteFrameByName("bank_granny_a.png"));
		animTalkHello.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bank_granny_m.png"));
		animTalkHello
				.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName("bank_granny_o.png"));
		animTalkHello.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bank_granny_m.png"));
		actionTalkHello = CCActionInterval.CCAnimate.actionWithAnimation(
				CCActionInterval.CCAnimate.class, animTalkHello, false);
	}

	/**
	 * Picks one of four thank-you clips with equal odds, then runs the talk animation.
	 */
	public void startTalkingVoiceBuy() {
		switch (Globals.rand.nextInt(4)) {
		case 0:
			Globals.audiobundle.playSound(R.raw.voc_banker_thankyou_1);
			break;
		case 1:
			Globals.audiobundle.playSound(R.raw.voc_banker_thankyou_2);
			break;
		case 2:
			Globals.audiobundle.playSound(R.raw.voc_banker_thankyou_3);
			break;
		case 3:
			Globals.audiobundle.playSound(R.raw.voc_banker_thankyou_4);
			break;
		}
		startTalking();
	}

	public void startTalkingVoiceHello() {
		switch (Globals.rand.nextInt(3)) {
		case 0:
			Globals.audiobundle.playSound(R.raw.voc_banker_hello_1);
			break;
		case 1:
			Globals.audiobundle.playSound(R.raw.voc_banker_hello_2);
			break;
		case 2:
			Globals.audiobundle.playSound(R.raw.voc_banker_hello_3);
			break;
		}
		startTalkingHello();
	}

	/**
	 * Stops any running animation first, so a new voice restarts the mouth movement rather than
	 * adding a second animation to the same sprite.
	 */
	public void startTalking() {
		granny.stopAllActions();
		granny.runAction(actionTalk);
	}

	public void startTalkingHello() {
		granny.stopAllActions();
		granny.runAction(actionTalkHello);
	}

	@Override
	public void onEnter() {
		super.onEnter();

		// Enables update, which drives the cursor visibility and the delayed buy voice.
		scheduleUpdate();

		// Sets the bank loop as the next track and schedules the audio bundle's fadeOutAndIn every
		// 0.1 seconds to switch to it.
		Globals.nextLoop = "bank_loop";
		Globals.audiobundle.fadeIn = false;
		CCScheduler.sharedScheduler().scheduleSelector("fadeOutAndIn",
				Globals.audiobundle, 0.1f, false);
		// The hello voice and its animation start one second after entering.
		runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(
						CCActionInterval.CCDelayTime.class, 1f),
				CCActionInstant.CCCallFunc.actionWithTarget(
						CCActionInstant.CCCallFunc.class, this,
						"startTalkingVoiceHello")));
	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
	}

	@Override
	public void onExit() {
		// Drops the touch delegate and the update schedule before the scene leaves.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();

		super.onExit();
	}

	@Override
	public void update(float dt) {
		// Checks every frame whether a hardware keyboard or navigation device was attached or
		// removed, and shows or hides the cursor to match.
		if (!boxActive && Config.KEY_CONTROL && cursor!=null) {
			/**
			 * Support Cursor Control for Keyboard input
			 */
			int keyboardFlag = Main.instance.getResources()
					.getConfiguration().hardKeyboardHidden;
			int navigationFlag = Main.instance.getResources()
					.getConfiguration().navigationHidden;

			if (keyboardFlag != lastKeyBoardFlag
					|| navigationFlag != lastNavigationFlag) {

				// The last-seen flags only change on a transition to a known NO or YES value; any
				// other change is re-checked on the next frame.
				if ((keyboardFlag != lastKeyBoardFlag && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_NO)
						|| (navigationFlag != lastNavigationFlag && navigationFlag == Configuration.NAVIGATIONHIDDEN_NO)) {
					cursor.setVisible(true);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				} else if ((keyboardFlag != lastKeyBoardFlag && keyboardFlag == Configuration.HARDKEYBOARDHIDDEN_YES)
						|| (navigationFlag != lastNavigationFlag && navigationFlag == Configuration.NAVIGATIONHIDDEN_YES)) {
					cursor.setVisible(false);
					lastKeyBoardFlag = keyboardFlag;
					lastNavigationFlag = navigationFlag;
				}
			}
		}

		// Adds frame time until the delay is reached. With 0.2-second frames the total goes 0.2,
		// 0.4, 0.6, so the voice plays on the third frame and the flag resets.
		if (startTalking) {
			startTalkingDelay += dt;
			if (startTalkingDelay >= START_TALKING_DELAY) {
				startTalkingDelay = 0;
				startTalking = false;
				startTalkingVoiceBuy();
			}
		}
	}

	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		return true;
	}

	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		// Back and the gamepad Z button share the onBackKey path, including its box override.
		case KeyEvent.KEYCODE_BUTTON_Z:
			onBackKey();
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_UP: {
			if (!boxActive && cursor != null)
				cursor.nextDistanceMenuElement(keyCode);
			break;
		}

		// While a box callback is set, center triggers it instead of clicking the cursor's
		// selected item.
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			if (!nextKeySelectorDPAD.equals("")) {
				runAction(CCActionInstant.CCCallFunc.actionWithTarget(
						CCActionInstant.CCCallFunc.class, nextKeyObjectDPAD,
						nextKeySelectorDPAD));
			} else {
				if (cursor != null)
					cursor.klickSelected();
			}
			break;
		}
		}
	}

	public boolean ccTouchBegan(MotionEvent event) {
		return false;
	}

	@Override
	public void dealloc() {
		super.dealloc();
	}

	/**
	 * With an override set, the selector is copied before unselectAllSelectors clears it, so the
	 * call still gets it while later presses fall through to the map scene.
	 */
	public void onBackKey() {
		if (!nextKeySelectorBack.equals("")) {
			String selector = nextKeySelectorBack;
			unselectAllSelectors();
			runAction(CCActionInstant.CCCallFunc.actionWithTarget(
					CCActionInstant.CCCallFunc.class, nextKeyObjectBack,
					selector));
		} else {
			// Stops update and loads the map images before the map scene is built.
			unscheduleUpdate();
			ImagesLoader.loadMapImages();
			CCDirector.sharedDirector().replaceScene(MapScene.scene());
		}
	}

	private void unselectAllSelectors() {
		nextKeySelectorBack = "";
		nextKeySelectorDPAD = "";
	}

	/**
	 * Makes the box modal. It fades in from 60 percent scale and zero opacity, a colour layer
	 * fades to alpha 150 behind it, and the item menu stops taking touches.
	 */
	@SuppressWarnings("unchecked")
	public void showBox(String header, String body) {
		boxActive = true;

		if (box == null) {
			initBox();
		}
		box.setHeader(header, Paint.Align.CENTER);
		box.setBody(body, Paint.Align.CENTER);
		box.setVisible(true);
		box.setOpacity(0);
		box.setScale(0.6f);

		CCActionInstant.CCCallFunc fadeInFinished = CCActionInstant.CCCallFunc
				.actionWithTarget(CCActionInstant.CCCallFunc.class, this,
						"showBoxFinished");
		box.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCFadeIn.actionWithDuration(
						CCActionInterval.CCFadeIn.class, 0.5f),
				fadeInFinished, null));

		clBox = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class,
				Globals.boxBgColor);
		clBox.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCFadeTo.actionWithDuration(
						CCActionInterval.CCFadeTo.class, 0.5f, 150), null));
		// Layer 49 sits just under the box at 50, so the dim covers the scene but not the box.
		addChild(clBox, 49);

		menu.setIsTouchEnabled(false);
		
	}

	/**
	 * Adds an invisible full-screen sprite as the OK button, so a tap anywhere calls the selector.
	 * Back and DPAD center are routed to the same callback.
	 */
	@SuppressWarnings("unchecked")
	public void showBox(String header, String body, Object object,
			String selector) {
		showBox(header, body);

		CCSprite ok = CCSprite.node(CCSprite.class);
		ok.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.getScreenW(),
				Globals.getScreenH()));
		ok.setOpacity(0);
		CCMenuItemImage iOk = CCMenuItemImage.itemFromNormalSprite(ok, ok,
				object, selector);
		iOk.setAnchorPoint(1, 0);
		iOk.setPosition(Globals.getScreenW(), 0);

		// Hides the cursor while the box is up.
		if (Config.KEY_CONTROL) {
			cursor.setVisible(false);
		}

		nextKeyObjectBack = object;
		nextKeyObjectDPAD = object;
		nextKeySelectorBack = selector;
		nextKeySelectorDPAD = selector;

		// Layer 51 puts the tap-anywhere item above the box and the dim layer so it gets touches
		// first.
		boxMenu = CCMenu.menuWithItems(new CCMenuItem[] { iOk, null });
		boxMenu.setAnchorPoint(0, 0);
		boxMenu.setPosition(0, 0);
		boxMenu.setVisible(true);
		addChild(boxMenu, 51);
	}

	/**
	 * Clears the key overrides at once, so back goes to the map again, and starts the box and dim
	 * layer fading to zero.
	 */
	@SuppressWarnings("unchecked")
	public void hideBox() {
		boxActive = false;

		nextKeySelectorDPAD = "";
		nextKeySelectorBack = "";

		CCActionInstant.CCCallFunc fadeOutFinished = CCActionInstant.CCCallFunc
				.actionWithTarget(CCActionInstant.CCCallFunc.class, this,
						"hideBoxFinished");
		CCActionInterval.CCFadeTo fadeOut = CCActionInterval.CCFadeTo
				.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 0);
		box.runAction(CCActionInterval.CCSequence.actions(fadeOut,
				fadeOutFinished, null));
		// The fade is copied for the colour layer because one action instance cannot run on two
		// nodes at the same time.
		clBox.runAction((CCAction) fadeOut.copy());
		boxMenu.setVisible(false);
		menu.setIsTouchEnabled(true);
	}

	/**
	 * Called when the box fade ends. It hides the box so it no longer draws, and enables item
	 * touches again.
	 */
	public void hideBoxFinished() {
		clBox.removeAllChildrenWithCleanup(true);
		box.setVisible(false);

		menu.setIsTouchEnabled(true);
	}
}
