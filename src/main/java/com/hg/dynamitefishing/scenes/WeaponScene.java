/*
 * Runs the weapon shop screen. It shows a scrolling shelf of shop weapons, filtered by progress
 * and daily stock, a table with the player's owned weapons in up to two rows, and a vendor sprite
 * that plays a talk animation. Tapping a weapon item calls buyWeapon, which opens a buy/sell
 * dialog; buyOne and sellOne then change Globals.curMoney and Globals.dailyWeaponsShop, and they
 * change Globals.curWeapons through updateStock. Closing the dialog with afterBuyUpdate rebuilds
 * the shelf and the owned rows. Key input is routed through the nextKey object/selector pairs,
 * which each dialog sets and unselectAllSelectors clears, while scene changes are only flagged and
 * then carried out by the next update tick.
 */
package com.hg.dynamitefishing.scenes;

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
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.ImagesLoader;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.extra.Cursor;
import com.hg.dynamitefishing.ui.Popup;
import com.hg.dynamitefishing.ui.TextBox;
import com.hg.dynamitefishing.weapons.Weapon;
import com.hg.dynamitefishing.weapons.WeaponConfig;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Registers itself as a targeted touch delegate in onEnter and removes itself in onExit. Raw
 * touches drag the shelf and tap the vendor, while the CCMenu items handle taps on weapons and
 * buttons.
 */
public class WeaponScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {
    /**
     * Scale applied to every weapon icon, both on the shelf and in the owned rows.
     */
    static final float weaponScale = 0.65F;
    /**
     * Matches the 2.5 second duration that each showTutorial call in the tutorial chain passes as
     * a literal.
     */
    static final float TUTORIAL_POPUP_TIME = 2.5F;
    /**
     * View-space coordinates where the current touch began. ccTouchMoved compares against them to
     * decide whether the finger moved far enough to stop counting the touch as a tap.
     */
    private float clickLocationX;
    private float clickLocationY;
    /**
     * Last seen Configuration hardKeyboardHidden and navigationHidden values. Starting at -1 makes
     * the first update always see a change.
     */
    private int lastKeyBoardFlag;
    private int lastNavigationFlag;
    /**
     * False while the buy dialog is open. The DPAD arrows and changeKeyControlMenu do nothing
     * while it is false.
     */
    boolean enableCursor;
    Cursor cursor;
    /**
     * Index of the last tapped item inside the shop menu. createShelf uses it to put a rebuilt
     * cursor back on the same item.
     */
    int lastWeaponEntry;
    /**
     * Set when a drag step moves more than 3 pixels sideways. It stops the touch-end vendor tap
     * from firing and is reset at the end of every touch.
     */
    boolean hasShelfMoved;
    /**
     * While true, update eases the shelf toward the cursor's current shop item every frame.
     */
    boolean goToTargetAutoScroll;
    /**
     * Shelf position kept across createShelf rebuilds, so rebuilding does not jump the shelf back
     * to its start.
     */
    CGGeometry.CGPoint lastShelfPos;
    CCSprite bg;
    CCSprite table1;
    CCSprite shelf;
    CCSprite buttonBox;
    CCSprite man;
    CCSprite priceTag;
    CCSprite priceTag2;
    CCSprite priceTag3;
    CCSprite priceTag4;
    CCSprite box1;
    CCSprite box2;
    CCSprite box3;
    CCMenuItemImage isell;
    CCMenuItemImage ibuy;
    /**
     * Backdrop sprite of the buy/sell dialog. It stays in the scene and is hidden with opacity 0,
     * and its children are removed when the dialog closes.
     */
    CCSprite textbox;
    /**
     * Shows the size of Globals.curWeapons joined with Globals.curMaxDynamite. It is refreshed
     * after each buy, sell, close or cancel.
     */
    CCLabelAtlas slotAtlas;
    CCMenuItemImage curMove;
    CGGeometry.CGPoint curMoveStartPos;
    boolean curMoveFirstRow;
    /**
     * Unit count that updateStock writes into Globals.curWeapons for curWeapon after the last buy
     * or sell. A negative value means less than a full stack was left. afterBuyUpdate picks its
     * voice line from the sign, and it is 0 when no transaction happened.
     */
    static public float buyWeaponCount;
    /**
     * Shop items, parented to the shelf so they scroll with it. The reference survives rebuilds,
     * and only its children are replaced.
     */
    CCMenu menu;
    /**
     * Upper row of owned weapons (the first five). menuCurrent2 holds the rest, and each is null
     * when it has no items.
     */
    CCMenu menuCurrent;
    CCMenu menuCurrent2;
    /**
     * textboxMenu holds the sell and buy buttons. textboxButtonMenu holds either a back button or
     * a full-screen cancel area, plus the optional bank button.
     */
    CCMenu textboxMenu;
    CCMenu textboxButtonMenu;
    CCLabel stock;
    CCLabel playerStock;
    int startStock;
    /**
     * Weapon the open dialog works on. After buyWeapon this is the owned instance when the player
     * already holds one of the same type; cancel sets it to null.
     */
    Weapon curWeapon;
    CCAnimation animTalk;
    CCAction actionTalk;
    float animTalkDelay;
    Popup popupTutorial;
    CCMenu backmenu;
    /**
     * Each pair names a target and a method name that ccKeyUp or onBackKey runs through a
     * CCCallFunc. An empty selector means nothing is pending for that key.
     */
    Object nextKeyObjectDPAD;
    String nextKeySelectorDPAD;
    Object nextKeyObjectBack;
    String nextKeySelectorBack;
    Object nextKeyObjectX;
    String nextKeySelectorX;
    /**
     * Set by onBackKey and goToBank, then consumed by update, which does the actual scene
     * replacement.
     */
    boolean loadMenuScene;
    boolean loadBankScene;
    /**
     * True from startTalking until the stopTalking callback at the end of actionTalk, so the talk
     * animation is never restarted mid-way.
     */
    boolean isTalking;
    /**
     * moneyAtlas is the money display at the top, recreated by createCurMoney; money is the price
     * label inside the dialog.
     */
    CCLabelAtlas moneyAtlas;
    CCLabelAtlas money;
    /**
     * Amount of money moved by the last buyOne or sellOne.
     */
    int curMoney;
    /**
     * Number of shelf segments, computed once in the constructor as weaponshop size / 4 + 1. For
     * example, both 8 and 9 weapons give 3 segments.
     */
    int shelfCount;

    /**
     * Dimming layer shown behind the message box while showBox is active.
     */
    CCLayer.CCLayerColor clBox;

    CCMenu boxMenu;
    TextBox box;

    /**
     * Sets the key state to "nothing pending" and fixes shelfCount from the current shop list.
     * Later changes to that list do not change the shelf count.
     */
    public WeaponScene() {
        lastKeyBoardFlag = -1;
        lastNavigationFlag = -1;
        lastWeaponEntry = 0;
        shelfCount = Globals.weaponshop.size() / 4 + 1;
        nextKeyObjectDPAD = null;
        nextKeySelectorDPAD = "";
        nextKeyObjectBack = null;
        nextKeySelectorBack = "";
        nextKeyObjectX = null;
        nextKeySelectorX = "";
        loadMenuScene = false;
        loadBankScene = false;
        isTalking = false;
    }

    /**
     * Factory used for scene replacement: it constructs the scene and then runs init, which builds
     * all nodes.
     */
    public static CCScene scene() {
        WeaponScene weaponscene = new WeaponScene();
        weaponscene.init();
        return weaponscene;
    }

    /**
     * Builds the whole screen. The order matters in several places: createCurMoney must run before
     * slotAtlas is placed, because slotAtlas reads moneyAtlas' height. createShelf must run before
     * createCurrentWeapons, which reads the box2 and box3 sizes that createShelf creates. man must
     * exist before the talk animation targets it. When the tutorial flag is set, all menus are
     * disabled and a chain of four popups starts.
     */
    @Override
    public void init() {
        super.init();
        Main.getInstance().trackPageView("game/weaponshop", false);
        Globals.showInterstitial = true;
        hasShelfMoved = false;
        goToTargetAutoScroll = false;
        lastWeaponEntry = 0;
        enableCursor = true;
        loadMenuScene = false;
        loadBankScene = false;
        isTalking = false;

        // Tutorial popup sits at z 29, above the dialog backdrop at z 20.
        popupTutorial = Popup.spawn(this);
        popupTutorial.setPosition(Globals.getScreenW2(), Globals.getScreenH2() * 1.5F);
        addChild(popupTutorial, 29);

        textbox = CCSprite.spriteWithFile("images/ui/textbox.png");
        textbox.setAnchorPoint(0.5F, 0.5F);
        textbox.setPosition(Globals.getScreenW2(), Globals.getScreenH2());
        textbox.setOpacity(0);
        addChild(textbox, 20);

        // Forces RGBA8888 while the TextBox panel texture loads, then restores RGBA4444 on
        // low-performance builds or keeps RGBA8888 otherwise. Only this panel gets the full format
        // there.
        CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
        box = new TextBox();
        box.init();
        box.setPanel("images/ui/textbox.png");
        if(Config.LOW_PERFORMANCE)
            CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
        else
            CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
        // The box stays invisible until showBox.
        box.setVisible(false);
        box.setPosition(CGPointExtension.ccp(Globals.getScreenW2(), Globals.getScreenH2()));
        box.setHeaderPosition(0.0F, box.contentSize().height / 2.0F);
        box.setBodyPosition(0.0F, -30F);
        box.setBorderMargin(55F);
        box.setFontSizeHeader(24);
        box.setFontSizeBody(18);
        addChild(box, 50);

        bg = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_bg.png"));
        bg.setAnchorPoint(0.0F, 0.0F);
        bg.setPosition(0.0F, 0.0F);
        // Stretches the background to the screen by the aspect scale factors; the table and vendor
        // below use the same factors.
        bg.setScaleX(ResHandler.aspectScaleX);
        bg.setScaleY(ResHandler.aspectScaleY);
        addChild(bg, 4);

        CCSprite back = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_back.png"));
        // Back button calls onBackKey, which either runs a pending back selector or leaves for the
        // map scene.
        CCMenuItemImage iBack = CCMenuItemImage.itemFromNormalSprite(back, back, this, "onBackKey");
        iBack.setAnchorPoint(0.0F, 0.0F);
        iBack.setPosition(0.0F, 0.0F);
        if(Config.KEY_CONTROL)
            createKeyIcon("circle", iBack);
        backmenu = new CCMenu();
        backmenu.initWithItems(new CCMenuItem[] {
                iBack, null
                });
        backmenu.setPosition(0.0F, 0.0F);
        backmenu.setAnchorPoint(0.0F, 0.0F);
        addChild(backmenu, 100);
        // The bank button appears only when in-app purchases are allowed and billing can be shown.
        // It is added to backmenu, so it hides and shows with the back button.
        if(Main.getInstance().isIapAllowed() && Main.getInstance().canDisplayBilling()) {
            CCSprite ok = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_bank.png"));
            CCMenuItemImage iok = CCMenuItemImage.itemFromNormalSprite(ok, ok,this, "goToBank");
            iok.setAnchorPoint(1.0F, 0.0F);
            iok.setPosition(Globals.getScreenW(), 0.0F);
            backmenu.addChild(iok);
            if(Config.KEY_CONTROL) {
                CCSprite _xSpriteTriangle = CCSprite.spriteWithSpriteFrameName("psx_triangle.png");
                _xSpriteTriangle.setAnchorPoint(1.0F, 0.0F);
                _xSpriteTriangle.setScale(0.5F);
                _xSpriteTriangle.setPosition(iok.contentSize().width * 0.3F, 0.0F);
                iok.addChild(_xSpriteTriangle, 1);
            }
        }
        // Must come before slotAtlas, whose y position is derived from moneyAtlas' height.
        createCurMoney(Globals.curMoney, false);
        // For example, 3 owned weapons with curMaxDynamite 5 build the string "3=5".
        slotAtlas = CCLabelAtlas.labelAtlasWithString((new StringBuilder()).append(Globals.curWeapons.size()).append("=").append(Globals.curMaxDynamite).toString(), "images/ui/font_white.png", 16, 21, '0');
        slotAtlas.setAnchorPoint(0.0F, 1.0F);
        slotAtlas.setPosition(Globals.getScreenW2() + 16F * ResHandler.aspectScaleX, Globals.getScreenH() - moneyAtlas.contentSize().height / 3F);
        addChild(slotAtlas, 100);
        // Resting y is one eighth of half the screen height; for example, a 480-pixel-high screen
        // gives 240 / 8 = 30.
        lastShelfPos = CGPointExtension.ccp(0.0F, Globals.getScreenH2() / 8F);
        createShelf();
        // Starts six shelf widths off the left edge so that it slides in.
        shelf.setPosition(-shelf.contentSize().width * 6F, lastShelfPos.y);
        CCSprite ref = shelf;
        CCAction.CCFiniteTimeAction actions[] = new CCAction.CCFiniteTimeAction[2];
        Class moveToClass = CCActionInterval.CCMoveTo.class;
        // Eased 1.5 second slide to the resting position, followed by the vendor's greeting
        // through startTalkingHello.
        actions[0] = CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class, CCActionInterval.CCMoveTo.actionWithDuration(moveToClass, 1.5F, CGPointExtension.ccp(0.0F, Globals.getScreenH2() / 8F)));
        actions[1] = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "startTalkingHello");
        ref.runAction(CCActionInterval.CCSequence.actions(actions));
        table1 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_table.png"));
        table1.setAnchorPoint(0.0F, 0.0F);
        table1.setPosition(0.0F, 0.0F);
        table1.setScaleX(ResHandler.aspectScaleX);
        table1.setScaleY(ResHandler.aspectScaleY);
        addChild(table1, 10);
        // Needs box2 and box3, which createShelf has just created.
        createCurrentWeapons();
        man = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_vendor_m.png"));
        man.setAnchorPoint(1.0F, 0.0F);
        // The vendor stands at the right edge, raised by 45% of the scaled table height, and is
        // drawn behind the table (z 9 against z 10).
        man.setPosition(Globals.getScreenW(), table1.contentSize().height * ResHandler.aspectScaleY * 0.45F);
        man.setScaleX(ResHandler.aspectScaleX);
        man.setScaleY(ResHandler.aspectScaleY);
        addChild(man, 9);
        if(Config.KEY_CONTROL) {
            CCSprite _xSpriteSelect = CCSprite.spriteWithSpriteFrameName("psx_select.png");
            _xSpriteSelect.setAnchorPoint(0.5F, 0.5F);
            _xSpriteSelect.setScale(0.6F);
            _xSpriteSelect.setPosition(Globals.getScreenW2(), table1.contentSize().height * ResHandler.aspectScaleY * 0.7F);
            addChild(_xSpriteSelect, 11);
        }
        // Ten frames at 0.15 s each give a 1.5 second talk cycle. The sequence ends in
        // stopTalking, which clears isTalking. The same actionTalk object is rerun by every
        // startTalking call.
        animTalkDelay = 0.15F;
        animTalk = null;
        animTalk = CCAnimation.animationWithName(CCAnimation.class, "weaponmantalk", animTalkDelay);
        animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_vendor_m.png"));
        animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_vendor_m.png"));
        animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_vendor_m.png"));
        animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_vendor_a.png"));
        animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_vendor_m.png"));
        animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_vendor_o.png"));
        animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_vendor_a.png"));
        animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_vendor_m.png"));
        animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_vendor_o.png"));
        animTalk.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_vendor_m.png"));
        actionTalk = CCActionInterval.CCSequence.actions(CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animTalk, false), CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "stopTalking"));
        // The cursor is a child of the shelf so that it scrolls with the shop items. It starts on
        // the shop menu.
        if(Config.KEY_CONTROL) {
            cursor = new Cursor();
            cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
            cursor.setMenu(menu);
            shelf.addChild(cursor, 50);
        }
        // While the tutorial runs, every menu and the cursor are disabled and slotAtlas is hidden.
        // Each popup names the next step, so the chain runs startTutorialText2, 3, 4 and then
        // endTutorial. The key and touch handlers also check Globals.tutorialWeaponShop.
        if(Globals.tutorialWeaponShop) {
            if(Config.KEY_CONTROL)
                cursor.setVisible(false);
            if(menuCurrent != null)
                menuCurrent.setIsTouchEnabled(false);
            if(menuCurrent2 != null)
                menuCurrent2.setIsTouchEnabled(false);
            if(backmenu != null)
                backmenu.setIsTouchEnabled(false);
            showTutorial(ResHandler.getString(R.string.T_TUTORIAL_POPUP_WEAPONS_01_ARM), 2.5F, "startTutorialText2");
            if(menu != null)
                menu.setIsTouchEnabled(false);
            slotAtlas.setVisible(false);
        }
    }

    /**
     * Second tutorial step: moves the popup down to 0.7 of half the screen height and chains to
     * step three.
     */
    public void startTutorialText2() {
        popupTutorial.setPosition(Globals.getScreenW2(), Globals.getScreenH2() * 0.7F);
        showTutorial(ResHandler.getString(R.string.T_TUTORIAL_POPUP_WEAPONS_02_YOURS), 2.5F, "startTutorialText3");
    }

    /**
     * Third step: picks the key-control or touch wording of the buy/sell hint.
     */
    public void startTutorialText3() {
        popupTutorial.setPosition(Globals.getScreenW2(), Globals.getScreenH2());
        if(!Config.KEY_CONTROL) {
            showTutorial(ResHandler.getString(R.string.T_TUTORIAL_POPUP_WEAPONS_03_BUYSELL), 2.5F, "startTutorialText4");
        }else{
            showTutorial(ResHandler.getString(R.string.T_TUTORIAL_POPUP_WEAPONS_03_BUYSELL_P), 2.5F, "startTutorialText4");
        }
    }

    /**
     * Fourth step: reveals slotAtlas while the popup explains the slot count.
     */
    public void startTutorialText4() {
        popupTutorial.setPosition(Globals.getScreenW2() * 1.1F, Globals.getScreenH2() * 1.5F);
        showTutorial(ResHandler.getString(R.string.T_TUTORIAL_POPUP_WEAPONS_04_SLOTS), 2.5F, "endTutorial");
        slotAtlas.setVisible(true);
    }

    /**
     * Re-enables every menu and clears the global tutorial flag. This lets the key and touch
     * handlers work and keeps later visits from replaying the tutorial.
     */
    public void endTutorial() {
        if(menu != null)
            menu.setIsTouchEnabled(true);
        if(menuCurrent != null)
            menuCurrent.setIsTouchEnabled(true);
        if(menuCurrent2 != null)
            menuCurrent2.setIsTouchEnabled(true);
        if(backmenu != null)
            backmenu.setIsTouchEnabled(true);
        Globals.tutorialWeaponShop = false;
        if(Config.KEY_CONTROL)
            cursor.setVisible(true);
    }

    /**
     * Carries out flagged scene changes, with the loader shown around image loading and
     * replaceScene; the menu flag wins if both are set. It then syncs cursor visibility with the
     * hardware state, where the Configuration value 1 means shown and 2 means hidden. Finally it
     * runs the shelf auto-scroll.
     */
    @Override
    public void update(float dt) {
        if(loadMenuScene) {
            loadMenuScene = false;
            Main.instance.setIngameLoaderVisibility(true);
            ImagesLoader.loadMapImages();
            CCDirector.sharedDirector().replaceScene(MapScene.scene());
            Main.instance.setIngameLoaderVisibility(false);
        }else
        if(loadBankScene) {
            loadBankScene = false;
            Main.instance.setIngameLoaderVisibility(true);
            ImagesLoader.loadBankImages();
            CCDirector.sharedDirector().replaceScene(BankScene.scene());
            Main.instance.setIngameLoaderVisibility(false);
        }
        if(Config.KEY_CONTROL && cursor != null) {
            int keyboardFlag = Main.instance.getResources().getConfiguration().hardKeyboardHidden;
            int navigationFlag = Main.instance.getResources().getConfiguration().navigationHidden;
            // The stored flags are updated only when one of the two branches matches, so a change
            // to any other value is seen again on the next tick.
            if(keyboardFlag != lastKeyBoardFlag || navigationFlag != lastNavigationFlag) {
                if(keyboardFlag != lastKeyBoardFlag && keyboardFlag == 1 || navigationFlag != lastNavigationFlag && navigationFlag == 1) {
                    cursor.setVisible(true);
                    lastKeyBoardFlag = keyboardFlag;
                    lastNavigationFlag = navigationFlag;
                }else
                if(keyboardFlag != lastKeyBoardFlag && keyboardFlag == 2 || navigationFlag != lastNavigationFlag && navigationFlag == 2) {
                    cursor.setVisible(false);
                    lastKeyBoardFlag = keyboardFlag;
                    lastNavigationFlag = navigationFlag;
                }
            }
        }
        // Auto-scroll targets the shop item at the cursor index. The goal x is -(itemX -
        // screenW/2), which centres the item, and each frame covers 10% of the remaining distance.
        // For example, shelf x 0 with item x 700 on an 800-wide screen gives a goal of -300, so
        // the first step moves 30 to reach -30.
        if(Config.KEY_CONTROL && goToTargetAutoScroll && !Globals.isIngamePause && menu != null && menu.children().size() > 0) {
            CCNode targetNode = (CCNode)menu.children().get(cursor.curMenuEntryID);
            float direction;
            if(shelf.position.x < (targetNode.position.x - Globals.getScreenW2()) * -1F)
                direction = 1.0F;
            else
                direction = -1F;
            shelf.setPosition((0.1F * CGPointExtension.ccpDistance(CGPointExtension.ccp(shelf.position.x, 0.0F), CGPointExtension.ccp(-1F * (targetNode.position.x - Globals.getScreenW2()), 0.0F))) * direction + shelf.position.x, shelf.position.y);
            // Total shelf width across all segments, used for the left clamp.
            float absWidth = shelf.contentSize().width * (float)shelfCount;
            // Same clamp as ccTouchMoved: the shelf's right end may not come left of 3/4 of the
            // screen, and its left edge may not pass 0. Apart from drags and SELECT, auto-scroll
            // only stops here, when a clamp applies.
            if(shelf.position.x + absWidth < (3F * Globals.getScreenW()) / 4F) {
                shelf.setPosition(((3F * Globals.getScreenW()) / 4F) - absWidth, shelf.position.y);
                goToTargetAutoScroll = false;
            }else
            if((double)shelf.position.x > 0.0D) {
                shelf.setPosition(0.0F, shelf.position.y);
                goToTargetAutoScroll = false;
            }
            // Saved so that a createShelf rebuild keeps this position.
            lastShelfPos = CGPointExtension.ccp(shelf.position.x, shelf.position.y);
        }
    }

    /**
     * Stops any running action on the vendor before restarting the shared talk sequence. Calls
     * made while already talking are ignored.
     */
    public void startTalking() {
        if(!isTalking) {
            man.stopAllActions();
            man.runAction(actionTalk);
            isTalking = true;
        }
    }

    /**
     * Runs as the last step of actionTalk.
     */
    public void stopTalking() {
        isTalking = false;
    }

    /**
     * Rebuilds the shelf sprite and the shop menu from scratch. It is called by init and again
     * after each dialog closes, because daily stock may have changed. Each group of four shop
     * weapons fills one shelf segment, and only unlocked weapons with daily stock above zero
     * become tappable items.
     */
    public void createShelf() {
        // Weapons that are storage bombs named "h_bomb" get daily stock 0, so the stock test below
        // never offers them on the shelf.
        Enumeration iter = Globals.dailyWeaponsShop.keys();
        do {
            if(!iter.hasMoreElements())
                break;
            Weapon tempWeapon = (Weapon)iter.nextElement();
            if(Globals.isStorageBomb(tempWeapon) && tempWeapon.name.equals("h_bomb")) {
                Globals.dailyWeaponsShop.put(tempWeapon, 0);
            }
        } while(true);
        // Records whether the cursor was on the shop menu before that menu is emptied. Only in
        // that case is a new cursor put on the rebuilt menu.
        boolean logicWS = false;
        if(Config.KEY_CONTROL && cursor != null) {
            if(cursor.getMenu() == menu)
                logicWS = true;
            else
                logicWS = false;
        }
        if(shelf != null) {
            shelf.removeAllChildrenWithCleanup(true);
            shelf.removeFromParentAndCleanup(true);
            shelf = null;
        }
        // The menu reference is not cleared, so on a rebuild the same CCMenu object is reused and
        // every item goes through addChild. initWithItems only runs on the very first build.
        if(menu != null) {
            menu.removeAllChildrenWithCleanup(true);
            menu.removeFromParentAndCleanup(true);
        }
        // The first segment is the parent sprite, and shelfCount - 1 more segments are children
        // placed at whole multiples of its width. For example, 3 segments add children at x =
        // width and x = 2 * width.
        shelf = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_shelf.png"));
        shelf.setAnchorPoint(0.0F, 0.0F);
        shelf.setPosition(lastShelfPos.x, lastShelfPos.y);
        float width = shelf.contentSize().width;
        for(int i = 0; i < shelfCount - 1; i++) {
            CCSprite tmpShelf = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weaponshop_shelf.png"));
            tmpShelf.setAnchorPoint(0.0F, 0.0F);
            tmpShelf.setPosition((float)(i + 1) * width, 0.0F);
            shelf.addChild(tmpShelf, 0);
        }

        // Template boxes: box1 backs slot one, box3 backs slot three, and box2 backs slots two and
        // four. The same sprite objects are passed to every item of their slot.
        box1 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("vendor_box_01.png"));
        box1.setPosition(0.0F, 0.0F);
        box1.setAnchorPoint(0.5F, 0.5F);
        box2 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("vendor_box_02.png"));
        box2.setPosition(0.0F, 0.0F);
        box2.setAnchorPoint(0.5F, 0.5F);
        box3 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("vendor_box_03.png"));
        box3.setPosition(0.0F, 0.0F);
        box3.setAnchorPoint(0.5F, 0.5F);
        // x offset of the current segment, advanced by one shelf width after each group of four.
        int curWidth = 0;
        boolean hasMoreWeapons = true;
        Iterator e = Globals.weaponshop.iterator();
        // each shelf section holds up to four weapons in two rows
        do {
            // Slots per segment: 1 is top-left (w/4, 2h/3), 2 is top-right (2w/3, 2h/3), 3 is
            // bottom-left (w/4, 2h/5) and 4 is bottom-right. A hidden weapon still uses its slot
            // and leaves a gap. For example, 6 weapons fill segment 0 completely and the first two
            // slots of segment 1.
            if(!hasMoreWeapons)
                break;
            Weapon w1 = (Weapon)e.next();
            CCSprite weaponSprite1 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName((new StringBuilder()).append(w1.iconName).append(".png").toString()));
            weaponSprite1.setScale(weaponScale);
            weaponSprite1.setPosition(box1.contentSize().width / 2.0F, box1.contentSize().height / 2.0F);
            // The item is shown only when the player's progress has reached the weapon's locked
            // level and today's stock is above zero.
            if(w1.locked <= Globals.curProgress && Globals.dailyWeaponsShop.get(w1).intValue() > 0) {
                CCMenuItemImage menuItemSprite1 = CCMenuItemImage.itemFromNormalSprite(box1, box1, box1, this, "buyWeapon", false, false);
                menuItemSprite1.weapon = w1;
                menuItemSprite1.setAnchorPoint(0.5F, 0.0F);
                menuItemSprite1.addChild(weaponSprite1);
                menuItemSprite1.setPosition((float)curWidth + shelf.contentSize().width / 4F, (2.0F * shelf.contentSize().height) / 3F);
                priceTag = CCSprite.spriteWithSpriteFrameName("price_tag.png");
                priceTag.setAnchorPoint(0.0F, 0.5F);
                // The tag's offset and rotation differ per slot (15, 35, 25 and 20 degrees).
                priceTag.setPosition(box2.contentSize().width * 0.75F, 12F * ResHandler.aspectScaleY);
                priceTag.setScale(0.8F);
                priceTag.setRotation(15F);
                menuItemSprite1.addChild(priceTag, 14);
                // The price is truncated to int and written with the same trailing ';' that the
                // money labels use.
                CCLabelAtlas stockLabel1 = CCLabelAtlas.labelAtlasWithString((int)w1.price + ";", "images/ui/font_red.png", 16, 21, '0');
                stockLabel1.setAnchorPoint(0.5F, 0.5F);
                stockLabel1.setPosition((priceTag.contentSize().width / 2.0F) + 4F * ResHandler.aspectScaleX, (priceTag.contentSize().height * 52F) / 100F);
                stockLabel1.setScale(0.75F);
                priceTag.addChild(stockLabel1, 5);
                // Whichever slot yields the first visible item creates the menu.
                if(menu == null) {
                    menu = new CCMenu();
                    menu.initWithItems(new CCMenuItem[] { menuItemSprite1 });
                } else {
                    menu.addChild(menuItemSprite1, 10);
                }
            }
            // The loop stops as soon as the iterator runs dry, even in the middle of a segment.
            if(!e.hasNext())
                break;
            Weapon w2 = (Weapon)e.next();
            CCSprite weaponSprite2 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName((new StringBuilder()).append(w2.iconName).append(".png").toString()));
            weaponSprite2.setScale(weaponScale);
            weaponSprite2.setPosition(box2.contentSize().width / 2.0F, box2.contentSize().height / 2.0F);
            if(w2.locked <= Globals.curProgress && Globals.dailyWeaponsShop.get(w2).intValue() > 0) {
                CCMenuItemImage menuItemSprite2 = CCMenuItemImage.itemFromNormalSprite(box2, box2, box2, this, "buyWeapon", false, false);
                menuItemSprite2.weapon = w2;
                menuItemSprite2.addChild(weaponSprite2);
                menuItemSprite2.setAnchorPoint(0.5F, 0.0F);
                menuItemSprite2.setPosition((float)curWidth + shelf.contentSize().width * 2.0F / 3F, (2.0F * shelf.contentSize().height) / 3F);
                priceTag2 = CCSprite.spriteWithSpriteFrameName("price_tag.png");
                priceTag2.setAnchorPoint(0.0F, 0.5F);
                priceTag2.setPosition(box2.contentSize().width * 0.75F, 16F * ResHandler.aspectScaleY);
                priceTag2.setScale(0.8F);
                priceTag2.setRotation(35F);
                menuItemSprite2.addChild(priceTag2, 14);
                CCLabelAtlas stockLabel2 = CCLabelAtlas.labelAtlasWithString((int)w2.price + ";", "images/ui/font_red.png", 16, 21, '0');
                stockLabel2.setAnchorPoint(0.5F, 0.5F);
                stockLabel2.setPosition((priceTag2.contentSize().width / 2.0F) + 4F * ResHandler.aspectScaleX, (priceTag2.contentSize().height * 52F) / 100F);
                stockLabel2.setScale(0.75F);
                priceTag2.addChild(stockLabel2, 5);
                if(menu == null) {
                    menu = new CCMenu();
                    menu.initWithItems(new CCMenuItem[] { menuItemSprite2 });
                } else {
                    menu.addChild(menuItemSprite2, 10);
                }
            }
            if(!e.hasNext())
                break;
            Weapon w3 = (Weapon)e.next();
            CCSprite weaponSprite3 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName((new StringBuilder()).append(w3.iconName).append(".png").toString()));
            weaponSprite3.setScale(weaponScale);
            weaponSprite3.setPosition(box3.contentSize().width / 2.0F, box3.contentSize().height / 2.0F);
            if(w3.locked <= Globals.curProgress && Globals.dailyWeaponsShop.get(w3).intValue() > 0) {
                CCMenuItemImage menuItemSprite3 = CCMenuItemImage.itemFromNormalSprite(box3, box3, box3, this, "buyWeapon", false, false);
                menuItemSprite3.weapon = w3;
                menuItemSprite3.addChild(weaponSprite3);
                menuItemSprite3.setAnchorPoint(0.5F, 0.0F);
                menuItemSprite3.setPosition((float)curWidth + shelf.contentSize().width / 4F, (2.0F * shelf.contentSize().height) / 5F);
                priceTag3 = CCSprite.spriteWithSpriteFrameName("price_tag.png");
                priceTag3.setAnchorPoint(0.0F, 0.5F);
                priceTag3.setPosition(box2.contentSize().width * 0.85F, 14F * ResHandler.aspectScaleY);
                priceTag3.setScale(0.8F);
                priceTag3.setRotation(25F);
                menuItemSprite3.addChild(priceTag3, 14);
                CCLabelAtlas stockLabel3 = CCLabelAtlas.labelAtlasWithString((int)w3.price + ";", "images/ui/font_red.png", 16, 21, '0');
                stockLabel3.setAnchorPoint(0.5F, 0.5F);
                stockLabel3.setPosition((priceTag3.contentSize().width / 2.0F) + 4F * ResHandler.aspectScaleX, (priceTag3.contentSize().height * 52F) / 100F);
                stockLabel3.setScale(0.75F);
                priceTag3.addChild(stockLabel3, 5);
                if(menu == null) {
                    menu = new CCMenu();
                    menu.initWithItems(new CCMenuItem[] { menuItemSprite3 });
                } else {
                    menu.addChild(menuItemSprite3, 10);
                }
            }
            if(!e.hasNext())
                break;
            Weapon w4 = (Weapon)e.next();
            CCSprite weaponSprite4 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName((new StringBuilder()).append(w4.iconName).append(".png").toString()));
            weaponSprite4.setScale(weaponScale);
            weaponSprite4.setPosition(box2.contentSize().width / 2.0F, box2.contentSize().height / 2.0F);
            if(w4.locked <= Globals.curProgress && Globals.dailyWeaponsShop.get(w4).intValue() > 0) {
                CCMenuItemImage menuItemSprite4 = CCMenuItemImage.itemFromNormalSprite(box2, box2, box2, this, "buyWeapon", false, false);
                menuItemSprite4.weapon = w4;
                menuItemSprite4.addChild(weaponSprite4);
                menuItemSprite4.setAnchorPoint(0.5F, 0.0F);
                menuItemSprite4.setPosition((float)curWidth + shelf.contentSize().width * 2.0F / 3F, (2.0F * shelf.contentSize().height) / 5F);
                priceTag4 = CCSprite.spriteWithSpriteFrameName("price_tag.png");
                priceTag4.setAnchorPoint(0.0F, 0.5F);
                priceTag4.setPosition(box2.contentSize().width * 0.75F, 12F * ResHandler.aspectScaleY);
                priceTag4.setScale(0.8F);
                priceTag4.setRotation(20F);
                menuItemSprite4.addChild(priceTag4, 14);
                CCLabelAtlas stockLabel4 = CCLabelAtlas.labelAtlasWithString((int)w4.price + ";", "images/ui/font_red.png", 16, 21, '0');
                stockLabel4.setAnchorPoint(0.5F, 0.5F);
                stockLabel4.setPosition((priceTag4.contentSize().width / 2.0F) + 4F * ResHandler.aspectScaleX, (priceTag4.contentSize().height * 52F) / 100F);
                stockLabel4.setScale(0.75F);
                priceTag4.addChild(stockLabel4, 5);
                if(menu == null) {
                    menu = new CCMenu();
                    menu.initWithItems(new CCMenuItem[] { menuItemSprite4 });
                } else {
                    menu.addChild(menuItemSprite4, 10);
                }
            }
            if(!e.hasNext())
                break;
            // Only reached after all four slots have been handled and more weapons remain.
            curWidth += shelf.contentSize().width;
        } while(true);

        // Added to the shelf, so item positions are in shelf space and scroll with it.
        if(menu != null) {
            menu.setAnchorPoint(0.0F, 0.0F);
            menu.setPosition(0.0F, 0.0F);
            shelf.addChild(menu);
        }
        // The old cursor always leaves the scene here. A new one is created only if it had been on
        // the shop menu, and it is restored to lastWeaponEntry.
        if(cursor != null)
            cursor.removeFromParentAndCleanup(true);
        if(Config.KEY_CONTROL && logicWS) {
            cursor = new Cursor();
            cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
            cursor.setMenu(menu);
            cursor.selectMenuElement(lastWeaponEntry);
            shelf.addChild(cursor, 50);
        }
        // z 5 places the shelf above the background (4) and below the vendor (9) and the table
        // (10).
        addChild(shelf, 5);
    }

    /**
     * Builds the owned-weapon rows from the sorted Globals.curWeapons. The first five go into
     * menuCurrent and the rest into menuCurrent2, and each item shows the icon and its unit count.
     * If the cursor was on either row, its row and index are remembered and a new cursor is
     * restored there.
     */
    public void createCurrentWeapons() {
        int lastCursorPos = 0;
        boolean hasCurMoveRow1 = true;
        int weaponCount = 0;
        Globals.sortCurrentWeapons();
        boolean logicWS = false;
        // Keeps the cursor index and row before the old cursor is detached. hasCurMoveRow1 is
        // false when it was on the lower row.
        if(cursor != null) {
            lastCursorPos = cursor.curMenuEntryID;
            if(cursor.getMenu() == menuCurrent) {
                logicWS = true;
                cursor.removeFromParentAndCleanup(true);
            }
            if(cursor.getMenu() == menuCurrent2) {
                hasCurMoveRow1 = false;
                logicWS = true;
                cursor.removeFromParentAndCleanup(true);
            }
        }
        // The references are replaced here; afterBuyUpdate empties the previous rows' children
        // before calling this.
        menuCurrent = null;
        menuCurrent2 = null;
        Iterator weaponsKey = Globals.curWeapons.keySet().iterator();
        boolean hasMoreWeapons = true;
        float curWidth = 0.0F;
        // With no owned weapons, both rows stay null and nothing is added, so the callers check
        // for null.
        if(weaponsKey.hasNext()) {
            do {
                if(!hasMoreWeapons)
                    break;
                Weapon tempWeapon = (Weapon)weaponsKey.next();
                CCSprite weaponSprite1 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName((new StringBuilder()).append(tempWeapon.iconName).append(".png").toString()));
                weaponSprite1.setScale(weaponScale);
                weaponSprite1.setPosition(box2.contentSize().width / 2.0F, box2.contentSize().height / 2.0F);
                // Owned items also open the dialog through buyWeapon.
                CCMenuItemImage menuItemWeapon = CCMenuItemImage.itemFromNormalSprite(box2, box2, box2, this, "buyWeapon", false, false);
                menuItemWeapon.weapon = tempWeapon;
                menuItemWeapon.addChild(weaponSprite1);
                // Shows "x " followed by the owned unit count, centred over the box.
                CCLabel stockLabel1 = CCLabel.labelWithString((new StringBuilder()).append("x ").append(Globals.curWeapons.get(tempWeapon)).toString(), box3.contentSize().width, Paint.Align.CENTER, Globals.fontTypeNumbers, 15, true, new CCTypes.ccColor3B(241, 236, 222));
                stockLabel1.setColor(new CCTypes.ccColor3B(56, 46, 54));
                stockLabel1.setAnchorPoint(0.5F, 0.5F);
                stockLabel1.setPosition(box2.contentSize().width / 2.0F, box2.contentSize().height / 2.0F);
                menuItemWeapon.addChild(stockLabel1, 5);
                menuItemWeapon.setAnchorPoint(0.5F, 0.5F);
                menuItemWeapon.setPosition(curWidth, 0.0F);
                // first five weapons go into the upper row, the rest into the lower one
                if(weaponCount == 0) {
                    menuCurrent = new CCMenu();
                    menuCurrent.initWithItems(new CCMenuItem[] { menuItemWeapon });
                } else
                if(weaponCount < 5)
                    menuCurrent.addChild(menuItemWeapon);
                // Index 5, the sixth weapon, starts the lower row, and every later weapon joins
                // it.
                if(weaponCount == 5) {
                    menuCurrent2 = new CCMenu();
                    menuCurrent2.initWithItems(new CCMenuItem[] { menuItemWeapon });
                } else
                if(weaponCount > 5)
                    menuCurrent2.addChild(menuItemWeapon);
                // weaponCount is incremented only when another weapon follows, so after the loop
                // it holds the last index. For example, 6 owned weapons leave it at 5, which is
                // why weaponCount >= 5 below means the lower row exists.
                if(!weaponsKey.hasNext())
                    break;
                weaponCount++;
                curWidth += box3.contentSize().width;
            } while(true);
            // The upper row is centred at 1.2 box heights and the lower row at half a box height.
            // alignItemsHorizontally lays out each row's items again.
            menuCurrent.setPosition(Globals.getScreenW2(), (box2.contentSize().height * 6.0F) / 5F);
            menuCurrent.alignItemsHorizontally();
            menuCurrent.setAnchorPoint(0.5F, 0.5F);
            if(weaponCount >= 5) {
                menuCurrent2.setPosition(Globals.getScreenW2(), box2.contentSize().height / 2.0F);
                menuCurrent2.alignItemsHorizontally();
                menuCurrent2.setAnchorPoint(0.5F, 0.5F);
                addChild(menuCurrent2, 12);
            }
            addChild(menuCurrent, 11);
            // The cursor returns to the lower row only if it was there and that row still exists;
            // otherwise it goes to the upper row at the same index. It is parented to the scene,
            // not the shelf.
            if(Config.KEY_CONTROL && logicWS) {
                cursor = new Cursor();
                cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
                if(weaponCount >= 5 && !hasCurMoveRow1)
                    cursor.setMenu(menuCurrent2);
                else
                    cursor.setMenu(menuCurrent);
                cursor.selectMenuElement(lastCursorPos);
                addChild(cursor, 15);
            }
        }
    }

    /**
     * Registers for touches at priority 1 without swallowing them, sets the next music loop, and
     * schedules the audio bundle's fadeOutAndIn every 0.1 seconds.
     */
    @Override
    public void onEnter() {
        super.onEnter();
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, false);
        Globals.nextLoop = "weapon_loop";
        Globals.audiobundle.fadeIn = false;
        CCScheduler.sharedScheduler().scheduleSelector("fadeOutAndIn", Globals.audiobundle, 0.1F, false);
    }

    /**
     * Runs at the end of the shelf slide-in: it plays the greeting and starts the talk animation.
     */
    public void startTalkingHello() {
        Globals.audiobundle.playSound(R.raw.voc_weaponshop_goodday);
        startTalking();
    }

    /**
     * Opens the buy/sell dialog for the tapped menu item, from either the shelf or an owned row.
     * It disables cursor movement and the menus, and it fills the textbox with the icon, title,
     * stock labels, price and buttons. It also sets the keys: X sells, DPAD centre buys, and back
     * closes. The back key closes with cancel when the slots are full and the weapon is not owned;
     * otherwise it closes with afterBuyUpdate.
     */
    public void buyWeapon(Object obj) {
        unselectAllSelectors();
        enableCursor = false;
        if(menu != null)
            menu.setIsTouchEnabled(false);
        if(menuCurrent != null)
            menuCurrent.setIsTouchEnabled(false);
        if(menuCurrent2 != null)
            menuCurrent2.setIsTouchEnabled(false);
        textbox.setOpacity(255);
        textbox.setScale(0.9F);
        Weapon w = ((CCMenuItemImage)obj).weapon;
        // Owned-row items are not in the shop menu, so indexOf returns -1 and the stored index
        // falls back to 0.
        lastWeaponEntry = menu != null ? menu.children().indexOf(obj) : -1;
        if(lastWeaponEntry < 0)
            lastWeaponEntry = 0;
        // Properties are applied to the tapped instance. The loop then swaps in an owned weapon of
        // the same type, so buying and selling modify the entry that is actually a key in
        // Globals.curWeapons.
        WeaponConfig.sharedInstance().setPropertiesFor(w);
        Weapon curW;
        for(Iterator i = Globals.curWeapons.keySet().iterator(); i.hasNext(); )
            if(w.type == (curW = (Weapon)i.next()).type)
                w = curW;

        // Each dialog starts with no pending transaction.
        buyWeaponCount = 0.0F;
        startStock = 0;
        curMoney = 0;
        curWeapon = w;
        CCSprite weaponBox = CCSprite.spriteWithSpriteFrameName("vendor_box_01.png");
        weaponBox.setAnchorPoint(0.5F, 1.0F);
        weaponBox.setScale(0.8F);
        weaponBox.setPosition(textbox.contentSize().width / 2.0F, (textbox.contentSize().height * 19F) / 20F);
        textbox.addChild(weaponBox, 5);
        String weaponName = (new StringBuilder()).append(w.iconName).append(".png").toString();
        CCSprite weaponIcon = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(weaponName));
        weaponIcon.setAnchorPoint(0.5F, 0.0F);
        weaponIcon.setPosition(weaponBox.contentSize().width / 2.0F, 0.0F);
        weaponIcon.setScale(0.8F);
        weaponBox.addChild(weaponIcon, 1);
        CCLabel title = CCLabel.labelWithString(ResHandler.getString(w.tdbName), (textbox.contentSize().width * 12F) / 13F, Paint.Align.CENTER, Globals.fontTypeHeader, Globals.fontsizeWeaponTitle);
        title.setAnchorPoint(0.5F, 1.0F);
        title.setColor(new CCTypes.ccColor3B(0, 0, 0));
        title.setPosition(textbox.contentSize().width / 2.0F, weaponBox.position.y - weaponBox.contentSize().height);
        textbox.addChild(title, 11);
        stock = CCLabel.labelWithString(" x ", Globals.fontTypeHeader, Globals.fontsizeWeaponInfo);
        stock.setAnchorPoint(1.0F, 0.0F);
        stock.setColor(new CCTypes.ccColor3B(0, 0, 0));
        stock.setPosition((textbox.contentSize().width * 0.9F), (textbox.contentSize().height * 8F) / 100F);
        textbox.addChild(stock, 11);
        CCLabel stackSize = CCLabel.labelWithString((new StringBuilder()).append(" x ").append(curWeapon.stacksize).toString(), Globals.fontTypeNumbers, Globals.fontsizeWeaponInfo, true, new CCTypes.ccColor3B(241, 236, 222));
        stackSize.setAnchorPoint(0.5F, 0.5F);
        stackSize.setColor(new CCTypes.ccColor3B(0, 0, 0));
        stackSize.setPosition(weaponBox.contentSize().width / 2.0F, weaponBox.contentSize().height * 0.4F);
        weaponBox.addChild(stackSize, 6);
        // Shows today's stock count, or the sold-out text when the entry is missing or zero.
        Object value = Globals.dailyWeaponsShop.get(curWeapon);
        if(value != null && ((Integer)value).intValue() > 0) {
            stock.setString((new StringBuilder()).append(ResHandler.getString(R.string.T_SHOP_WEAPON_STOCK)).append(" ").append(((Integer)value).intValue()).toString());
        } else {
            stock.setString((new StringBuilder()).append(ResHandler.getString(R.string.T_SHOP_WEAPON_STOCK)).append(" ").append(ResHandler.getString(R.string.T_SHOP_WEAPON_SOLD_OUT)).toString());
        }
        playerStock = CCLabel.labelWithString((new StringBuilder()).append(ResHandler.getString(R.string.T_SHOP_WEAPON_PLAYER_STOCK)).append(" ").append(0).toString(), Globals.fontTypeIngame, Globals.fontsizeWeaponInfo);
        // Owned amount is shown in whole stacks; for example, 25 units with a stack size of 10
        // show 2.
        if(Globals.curWeapons.containsKey(curWeapon)) {
            playerStock.setString((new StringBuilder()).append(ResHandler.getString(R.string.T_SHOP_WEAPON_PLAYER_STOCK)).append(" ").append(Globals.curWeapons.get(curWeapon).intValue() / curWeapon.stacksize).toString());
        } else {
            playerStock.setString((new StringBuilder()).append(ResHandler.getString(R.string.T_SHOP_WEAPON_PLAYER_STOCK)).append(" ").append(0).toString());
        }
        playerStock.setColor(new CCTypes.ccColor3B(0, 0, 0));
        playerStock.setAnchorPoint(0.0F, 0.0F);
        playerStock.setPosition((textbox.contentSize().width * 0.1F), (textbox.contentSize().height * 8F) / 100F);
        textbox.addChild(playerStock);
        buttonBox = CCSprite.spriteWithSpriteFrameName("weaponshop_box.png");
        buttonBox.setAnchorPoint(0.5F, 0.0F);
        buttonBox.setScaleX(1.8F);
        buttonBox.setScaleY(1.1F);
        buttonBox.setPosition((textbox.contentSize().width * 0.45F), (textbox.contentSize().height * 20F) / 100F);
        textbox.addChild(buttonBox, 1);
        money = CCLabelAtlas.labelAtlasWithString((new StringBuilder()).append((int)curWeapon.price).append(";").toString(), "images/ui/font_red.png", 16, 21, '0');
        money.setAnchorPoint(0.5F, 0.5F);
        money.setPosition(textbox.contentSize().width / 2.0F, buttonBox.position.y + buttonBox.contentSize().height / 2.0F);
        textbox.addChild(money, 11);
        CCSprite buy = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_buy.png"));
        buy.setAnchorPoint(0.0F, 0.0F);
        buy.setPosition(0.0F, 0.0F);
        CCSprite sell = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_sell.png"));
        sell.setAnchorPoint(0.0F, 0.0F);
        sell.setPosition(0.0F, 0.0F);
        isell = CCMenuItemImage.itemFromNormalSprite(sell, sell, sell, this, "sellOne", false, true);
        isell.setAnchorPoint(0.0F, 0.0F);
        isell.setPosition(textbox.contentSize().width * 0.1F, (textbox.contentSize().height * 22F) / 100F);
        textboxMenu = new CCMenu();
        textboxMenu.initWithItems(new CCMenuItem[] {
                isell
                });
        nextKeyObjectX = this;
        nextKeySelectorX = "sellOne";
        ibuy = CCMenuItemImage.itemFromNormalSprite(buy, buy, buy, this, "buyOne", false, true);
        ibuy.setAnchorPoint(1.0F, 0.0F);
        ibuy.setPosition((textbox.contentSize().width * 0.9F), (textbox.contentSize().height * 22F) / 100F);
        textboxMenu.addChild(ibuy);
        if(Config.KEY_CONTROL) {
            CCSprite _xSprite = CCSprite.spriteWithSpriteFrameName("psx_square.png");
            _xSprite.setAnchorPoint(0.0F, 0.5F);
            _xSprite.setScale(0.5F);
            _xSprite.setPosition(isell.contentSize().width * 0.9F, isell.contentSize().height * 0.2F);
            isell.addChild(_xSprite, 1);
            _xSprite = CCSprite.spriteWithSpriteFrameName("psx_x.png");
            _xSprite.setAnchorPoint(1.0F, 0.5F);
            _xSprite.setScale(0.5F);
            _xSprite.setPosition(ibuy.contentSize().width * 0.1F, ibuy.contentSize().height * 0.2F);
            ibuy.addChild(_xSprite, 1);
        }
        nextKeyObjectDPAD = this;
        nextKeySelectorDPAD = "buyOne";
        CCLabel label1 = CCLabel.labelWithString(ResHandler.getString(R.string.T_SHOP_WEAPON_BUY), Globals.fontTypeHeader, Globals.fontsizeWeaponBuy);
        label1.setColor(new CCTypes.ccColor3B(5, 5, 5));
        label1.setAnchorPoint(0.5F, 0.5F);
        label1.setPosition(buy.contentSize().width * 0.6F, (buy.contentSize().height * 52F) / 100F);
        ibuy.addChild(label1, 10);
        CCLabel label2 = CCLabel.labelWithString(ResHandler.getString(R.string.T_SHOP_WEAPON_SELL), Globals.fontTypeHeader, Globals.fontsizeWeaponBuy);
        label2.setColor(new CCTypes.ccColor3B(5, 5, 5));
        label2.setAnchorPoint(0.5F, 0.5F);
        label2.setPosition(sell.contentSize().width * 40F / 100F, (sell.contentSize().height * 52F) / 100F);
        isell.addChild(label2, 10);
        // Sell is enabled only when the weapon is owned; a disabled button is dimmed to opacity
        // 150.
        if(Globals.curWeapons.containsKey(curWeapon)) {
            isell.setVisible(true);
            isell.setIsEnabled(true);
            isell.setOpacity(255);
        } else {
            isell.setIsEnabled(false);
            isell.setOpacity(150);
        }
        // Buy needs an unlocked weapon, stock above zero, a free slot or an already-owned weapon,
        // and enough money. For example, with 4 slots and 4 owned weapons, a new weapon gives 5 >
        // 4 and buying stays disabled.
        if(curWeapon.locked <= Globals.curProgress && Globals.dailyWeaponsShop.get(curWeapon).intValue() > 0 && ((Globals.curWeapons.size() + 1 <= Globals.curBoat.weaponSlots) || Globals.curWeapons.containsKey(curWeapon)) && Globals.curMoney >= curWeapon.price) {
            ibuy.setVisible(true);
            ibuy.setIsEnabled(true);
            ibuy.setOpacity(255);
        } else {
            ibuy.setIsEnabled(false);
            ibuy.setOpacity(150);
        }
        // Full slots and an unowned weapon: a red notice appears, and an invisible full-screen
        // item calls cancel, so any tap closes the dialog without rebuilding. The other case shows
        // the description from the tdbName + "_DESC" string and a back button that leads to
        // afterBuyUpdate.
        if(!Globals.curWeapons.containsKey(w) && Globals.curWeapons.size() + 1 > Globals.curBoat.weaponSlots) {
            CCLabel desc = CCLabel.labelWithString(ResHandler.getString(R.string.T_WEAPON_FULL), (textbox.contentSize().width * 12F) / 13F, Paint.Align.CENTER, Globals.fontTypeIngame, Globals.fontsizeWeaponInfo);
            desc.setAnchorPoint(0.5F, 1.0F);
            desc.setColor(new CCTypes.ccColor3B(207, 64, 70));
            desc.setPosition(textbox.contentSize().width / 2.0F, title.position.y - title.contentSize().height);
            textbox.addChild(desc, 11);
            textboxButtonMenu = new CCMenu();
            CCSprite c = CCSprite.node(CCSprite.class);
            c.setTextureRect(CGGeometry.CGRectMake(0.0F, 0.0F, Globals.getScreenW(), Globals.getScreenH()));
            c.setOpacity(0);
            CCMenuItemImage icancel = CCMenuItemImage.itemFromNormalSprite(c, c, this, "cancel");
            icancel.setAnchorPoint(0.0F, 0.0F);
            icancel.setPosition(0.0F, 0.0F);
            textboxButtonMenu.initWithItems(new CCMenuItem[] {
                    icancel
                    });
            nextKeyObjectBack = this;
            nextKeySelectorBack = "cancel";
        } else {
            CCLabel desc = CCLabel.labelWithString(ResHandler.getString((new StringBuilder()).append(w.tdbName).append("_DESC").toString()), (textbox.contentSize().width * 11F) / 13F, Paint.Align.CENTER, Globals.fontTypeIngame, Globals.fontsizeWeaponDesc);
            desc.setAnchorPoint(0.5F, 1.0F);
            desc.setColor(new CCTypes.ccColor3B(0, 0, 0));
            desc.setPosition(textbox.contentSize().width / 2.0F, title.position.y - title.contentSize().height);
            textbox.addChild(desc, 11);
            textboxButtonMenu = new CCMenu();
            CCSprite back = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_back.png"));
            CCMenuItemImage iBack = CCMenuItemImage.itemFromNormalSprite(back, back, this, "afterBuyUpdate");
            iBack.setAnchorPoint(0.0F, 0.0F);
            iBack.setPosition(0.0F, 0.0F);
            textboxButtonMenu.initWithItems(new CCMenuItem[] {
                    iBack
                    });
            if(Config.KEY_CONTROL)
                createKeyIcon("circle", iBack);
            nextKeyObjectBack = this;
            nextKeySelectorBack = "afterBuyUpdate";
        }
        // The dialog gets its own bank button because backmenu, which holds the first one, is
        // hidden below.
        if(Main.getInstance().isIapAllowed() && Main.getInstance().canDisplayBilling()) {
            CCSprite ok = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_bank.png"));
            CCMenuItemImage iok = CCMenuItemImage.itemFromNormalSprite(ok, ok,this, "goToBank");
            iok.setAnchorPoint(1.0F, 0.0F);
            iok.setPosition(Globals.getScreenW(), 0.0F);
            textboxButtonMenu.addChild(iok);
            if(Config.KEY_CONTROL) {
                CCSprite _xSpriteTriangle = CCSprite.spriteWithSpriteFrameName("psx_triangle.png");
                _xSpriteTriangle.setAnchorPoint(1.0F, 0.0F);
                _xSpriteTriangle.setScale(0.5F);
                _xSpriteTriangle.setPosition(iok.contentSize().width * 0.3F, 0.0F);
                iok.addChild(_xSpriteTriangle, 1);
            }
        }
        if(textboxMenu != null) {
            textboxMenu.setAnchorPoint(0.0F, 0.0F);
            textboxMenu.setPosition(0.0F, 0.0F);
            textbox.addChild(textboxMenu, 2);
        }
        // backmenu stays hidden and untouchable until afterBuyUpdate or cancel restores it.
        backmenu.setVisible(false);
        backmenu.setIsTouchEnabled(false);
        textboxButtonMenu.setAnchorPoint(0.0F, 0.0F);
        textboxButtonMenu.setPosition(0.0F, 0.0F);
        addChild(textboxButtonMenu, 100);
    }

    /**
     * Only sets the flag; update performs the switch to the bank scene. It is reached from both
     * bank buttons and the Y key.
     */
    public void goToBank() {
        if(Main.getInstance().isIapAllowed()) {
            loadBankScene = true;
        }
    }

    /**
     * Repeats the conditions that enable the buy button, because DPAD centre calls this whatever
     * the button's state. It buys one stack: for example, stack size 10 with 15 units owned sets
     * buyWeaponCount to 25. It deducts the price, lowers daily stock by one, and updateStock then
     * writes 25 into curWeapons.
     */
    public void buyOne() {
        if(curWeapon.locked <= Globals.curProgress && Globals.dailyWeaponsShop.get(curWeapon).intValue() > 0 && ((Globals.curWeapons.size() + 1 <= Globals.curBoat.weaponSlots) || Globals.curWeapons.containsKey(curWeapon)) && Globals.curMoney >= curWeapon.price)
            if(Globals.dailyWeaponsShop.get(curWeapon).intValue() >= 1) {
                buyWeaponCount = curWeapon.stacksize;
                if(Globals.curWeapons.containsKey(curWeapon))
                    buyWeaponCount += Globals.curWeapons.get(curWeapon).intValue();
                curMoney = (int)curWeapon.price;
                if(curMoney <= Globals.curMoney) {
                    Globals.curMoney -= curMoney;
                    createCurMoney(Globals.curMoney, false);
                    int i = Globals.dailyWeaponsShop.get(curWeapon).intValue();
                    i--;
                    Globals.dailyWeaponsShop.put(curWeapon, i);
                    updateStock();
                    slotAtlas.setString((new StringBuilder()).append(Globals.curWeapons.size()).append("=").append(Globals.curMaxDynamite).toString());
                }
            }

    }

    /**
     * Sells one stack. The new count is the owned units minus the stack size; when that is
     * negative, the refund is scaled by the share of a stack that was actually owned. For example,
     * a price of 100, stack size 4 and 2 owned give -2 and a refund of 100 - 100 * 0.5 = 50. Only
     * a full stack returns one unit to today's stock.
     */
    public void sellOne() {
        if(Globals.curWeapons.containsKey(curWeapon)) {
            buyWeaponCount = curWeapon.stacksize * -1;
            buyWeaponCount += Globals.curWeapons.get(curWeapon).intValue();
            if(buyWeaponCount < 0.0F) {
                curMoney = (int)(curWeapon.price - curWeapon.price * (Math.abs(buyWeaponCount) / (float)curWeapon.stacksize));
            } else {
                curMoney = (int)curWeapon.price;
            }
            Globals.curMoney += curMoney;
            createCurMoney(Globals.curMoney, false);
            if(buyWeaponCount >= 0.0F) {
                int i = Globals.dailyWeaponsShop.get(curWeapon).intValue();
                i++;
                Globals.dailyWeaponsShop.put(curWeapon, i);
            }
            updateStock();
            slotAtlas.setString((new StringBuilder()).append(Globals.curWeapons.size()).append("=").append(Globals.curMaxDynamite).toString());
        }
    }

    /**
     * Writes buyWeaponCount into Globals.curWeapons: zero or a negative value removes the entry,
     * and a positive value stores it. It then refreshes the sell and buy buttons and both stock
     * labels. Here buy stays enabled while the weapon is unlocked, in stock and affordable.
     */
    public void updateStock() {
        if(buyWeaponCount >= 0.0F) {
            if(Globals.curWeapons.containsKey(curWeapon)) {
                if(buyWeaponCount == 0.0F)
                    Globals.curWeapons.remove(curWeapon);
                else
                    Globals.curWeapons.put(curWeapon, (int)buyWeaponCount);
            } else if(buyWeaponCount != 0.0F)
                Globals.curWeapons.put(curWeapon, (int)buyWeaponCount);
        } else
        if(Globals.curWeapons.containsKey(curWeapon))
            Globals.curWeapons.remove(curWeapon);
        if(Globals.curWeapons.containsKey(curWeapon)) {
            isell.setVisible(true);
            isell.setIsEnabled(true);
            isell.setOpacity(255);
        } else {
            isell.setIsEnabled(false);
            isell.setOpacity(150);
        }
        if(curWeapon.locked <= Globals.curProgress && Globals.dailyWeaponsShop.get(curWeapon).intValue() > 0 && curWeapon.price <= (float)Globals.curMoney) {
            ibuy.setVisible(true);
            ibuy.setIsEnabled(true);
            ibuy.setOpacity(255);
        } else {
            ibuy.setIsEnabled(false);
            ibuy.setOpacity(150);
        }
        if(Globals.curWeapons.containsKey(curWeapon)) {
            playerStock.setString((new StringBuilder()).append(ResHandler.getString(R.string.T_SHOP_WEAPON_PLAYER_STOCK)).append(" ").append(Globals.curWeapons.get(curWeapon).intValue() / curWeapon.stacksize).toString());
            playerStock.setVisible(true);
        } else {
            playerStock.setString((new StringBuilder()).append(ResHandler.getString(R.string.T_SHOP_WEAPON_PLAYER_STOCK)).append(" ").append(0).toString());
            playerStock.setVisible(true);
        }
        Object value = Globals.dailyWeaponsShop.get(curWeapon);
        if(value != null && ((Integer)value).intValue() > 0) {
            stock.setString((new StringBuilder()).append(ResHandler.getString(R.string.T_SHOP_WEAPON_STOCK)).append(" ").append(((Integer)value).intValue()).toString());
        } else {
            stock.setString((new StringBuilder()).append(ResHandler.getString(R.string.T_SHOP_WEAPON_STOCK)).append(" ").append(ResHandler.getString(R.string.T_SHOP_WEAPON_SOLD_OUT)).toString());
        }
    }

    /**
     * Closes the dialog after any buying or selling. A count of zero or less plays one fixed line,
     * and a positive count plays one of three random lines. It then rebuilds the shelf, since
     * stock may have changed, and the owned rows, restores the menus, empties the textbox and
     * refreshes the money and slot labels.
     */
    public void afterBuyUpdate() {
        unselectAllSelectors();
        enableCursor = true;
        if(buyWeaponCount <= 0.0F) {
            Globals.audiobundle.playSound(R.raw.voc_weaponshop_allright);
        } else {
            switch(Globals.rand.nextInt(3)) {
                case 0:
                    Globals.audiobundle.playSound(R.raw.voc_weaponshop_excellent);
                    break;

                case 1:
                    Globals.audiobundle.playSound(R.raw.voc_weaponshop_goodchoice);
                    break;

                case 2:
                    Globals.audiobundle.playSound(R.raw.voc_weaponshop_manofwealthandtaste);
                    break;
            }
        }
        startTalking();
        // createShelf also detaches the old shelf, so this and its own removal cover the same
        // node.
        shelf.removeAllChildrenWithCleanup(true);
        shelf.removeFromParentAndCleanup(true);
        createShelf();
        if(menuCurrent != null)
            menuCurrent.removeAllChildrenWithCleanup(true);
        if(menuCurrent2 != null)
            menuCurrent2.removeAllChildrenWithCleanup(true);
        createCurrentWeapons();
        if(menu != null)
            menu.setIsTouchEnabled(true);
        backmenu.setVisible(true);
        backmenu.setIsTouchEnabled(true);
        if(textbox != null) {
            textbox.removeAllChildrenWithCleanup(true);
            textbox.setOpacity(0);
        }
        if(textboxButtonMenu != null)
            textboxButtonMenu.removeFromParentAndCleanup(true);
        if(textboxMenu != null) {
            textboxMenu.removeFromParentAndCleanup(true);
            textboxMenu = null;
        }
        createCurMoney(Globals.curMoney, false);
        slotAtlas.setString((new StringBuilder()).append(Globals.curWeapons.size()).append("=").append(Globals.curMaxDynamite).toString());
    }

    /**
     * Closes the dialog without rebuilding the shelf or rows, which suits the full-slot case where
     * nothing could be bought. It re-enables every menu and clears curWeapon.
     */
    public void cancel() {
        unselectAllSelectors();
        enableCursor = true;
        if(menu != null)
            menu.setIsTouchEnabled(true);
        backmenu.setVisible(true);
        backmenu.setIsTouchEnabled(true);
        if(menuCurrent != null)
            menuCurrent.setIsTouchEnabled(true);
        if(menuCurrent2 != null)
            menuCurrent2.setIsTouchEnabled(true);
        buyWeaponCount = 0.0F;
        curWeapon = null;
        createCurMoney(Globals.curMoney, false);
        slotAtlas.setString((new StringBuilder()).append(Globals.curWeapons.size()).append("=").append(Globals.curMaxDynamite).toString());
        textbox.removeAllChildrenWithCleanup(true);
        textbox.setOpacity(0);
        textboxButtonMenu.removeFromParentAndCleanup(true);
    }

    /**
     * Update is scheduled only after the enter transition ends, so flagged scene changes are not
     * processed during the transition.
     */
    @Override
    public void onEnterTransitionDidFinish() {
        scheduleUpdate();
        super.onEnterTransitionDidFinish();
    }

    /**
     * Undoes the touch registration from onEnter and stops update before the base exit.
     */
    @Override
    public void onExit() {
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        unscheduleUpdate();
        super.onExit();
    }

    /**
     * Consumes every key-down; all actions happen on key-up.
     */
    @Override
    public boolean ccKeyDown(KeyEvent event, int key) {
        return true;
    }

    @Override
    public void ccKeyUp(KeyEvent event, int key) {
        boolean allowCheck = true;
        if(!Globals.tutorialWeaponShop) {
            switch(key) {
                // Everything is handled on key up and ignored while the tutorial runs.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // A pending selector runs through a CCCallFunc action on this scene. buyOne
                    // and sellOne keep the selectors, so repeated presses buy or sell again, while
                    // any other selector first clears them all. Without one, the cursor activates
                    // its selected item, which can open the dialog.
                    if(!nextKeySelectorDPAD.equals("")) {
                        String selector = nextKeySelectorDPAD;
                        if(!nextKeySelectorDPAD.equals("buyOne") && !nextKeySelectorDPAD.equals("sellOne"))
                            unselectAllSelectors();
                        runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, nextKeyObjectDPAD, selector));
                    } else
                    if(cursor != null)
                        cursor.klickSelected();
                    break;

                // X triggers sellOne while the dialog is open; otherwise its selector is empty.
                case KeyEvent.KEYCODE_BUTTON_X:
                    if(!nextKeySelectorX.equals("")) {
                        String selector = nextKeySelectorX;
                        if(!nextKeySelectorX.equals("buyOne") && !nextKeySelectorX.equals("sellOne"))
                            unselectAllSelectors();
                        runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, nextKeyObjectX, selector));
                    }
                    break;

                // Down moves from the upper owned row to the lower row when one exists. Otherwise
                // the cursor steps within its menu and turns on auto-scroll when that menu is the
                // shop shelf.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(enableCursor) {
                        if(cursor != null && cursor.getMenu() == menuCurrent && menuCurrent2 != null) {
                            cursor.setMenu(menuCurrent2);
                        } else {
                            if(cursor != null) {
                                cursor.nextDistanceMenuElement(key);
                                if(cursor.getMenu() == menu)
                                    goToTargetAutoScroll = true;
                            }
                            break;
                        }
                        break;
                    }
                    break;

                // Up returns from the lower row to the upper row, selecting index 2, the middle of
                // five.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if(enableCursor) {
                        if(cursor != null && cursor.getMenu() == menuCurrent2) {
                            cursor.setMenu(menuCurrent);
                            cursor.selectMenuElement(2);
                        } else {
                            if(cursor != null) {
                                cursor.nextDistanceMenuElement(key);
                                if(cursor.getMenu() == menu)
                                    goToTargetAutoScroll = true;
                            }
                            break;
                        }
                        break;
                    }
                    break;

                // Sideways moves stay within the current menu, and shelf moves turn on
                // auto-scroll.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(enableCursor && cursor != null) {
                        cursor.nextDistanceMenuElement(key);
                        if(cursor.getMenu() == menu)
                            goToTargetAutoScroll = true;
                    }
                    break;

                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_Z:
                    onBackKey();
                    break;

                case KeyEvent.KEYCODE_BUTTON_Y:
                    goToBank();
                    break;

                // SELECT toggles the cursor between the shelf and the upper owned row. Auto-scroll
                // is switched on only when the cursor lands on the shelf.
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                    if(cursor != null) {
                        changeKeyControlMenu();
                        if(cursor.getMenu() != menu)
                            allowCheck = false;
                        goToTargetAutoScroll = allowCheck;
                    }
                    break;
            }
        }
    }

    /**
     * Replaces the cursor on every switch. On the owned row it is parented to the scene at index
     * 0. On the shelf it is parented to the shelf with no explicit selection, so it scrolls with
     * the items.
     */
    public void changeKeyControlMenu() {
        if(Config.KEY_CONTROL && enableCursor && cursor != null) {
            if(cursor.getMenu() == menu) {
                cursor.removeFromParentAndCleanup(true);
                cursor = new Cursor();
                cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
                cursor.setMenu(menuCurrent);
                cursor.selectMenuElement(0);
                addChild(cursor, 15);
            } else {
                cursor.removeFromParentAndCleanup(true);
                cursor = new Cursor();
                cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
                cursor.setMenu(menu);
                shelf.addChild(cursor, 50);
            }
        }
    }


    /**
     * Records the start point and resets the shop menu's ignoreUpEvent, so that the release can
     * count as a tap. It always returns true to receive the move and end events, and the
     * registration does not swallow touches.
     */
    @Override
    public boolean ccTouchBegan(UITouch touch) {
        if(!Globals.tutorialWeaponShop) {
            clickLocationX = touch.locationInView().x;
            clickLocationY = touch.locationInView().y;
            if(menu != null)
                menu.ignoreUpEvent = false;
            CGGeometry.CGPoint location = touch.locationInView();
            location = CCDirector.sharedDirector().convertToGL(location);
            curMove = null;
        }
        return true;
    }

    @Override
    public void ccTouchCancelled(UITouch touch) {
    }

    /**
     * Once the finger moves beyond POINTER_MOVE_DISTANCE on either axis, the shop menu ignores the
     * release, so a drag never buys. Only touches above 70% of the table height, in GL
     * coordinates, scroll the shelf, at twice the finger speed. For example, a 5-pixel move shifts
     * the shelf by 10.
     */
    @Override
    public void ccTouchMoved(UITouch touch) {
        if(!Globals.tutorialWeaponShop) {
            if(Math.abs(touch.locationInView().x - clickLocationX) > (float)Config.POINTER_MOVE_DISTANCE || Math.abs(touch.locationInView().y - clickLocationY) > (float)Config.POINTER_MOVE_DISTANCE) {
                if(menu != null)
                    menu.ignoreUpEvent = true;
            }
            CGGeometry.CGPoint location = touch.locationInView();
            location = CCDirector.sharedDirector().convertToGL(location);
            if(location.y > table1.contentSize().height * 0.7F) {
                CGGeometry.CGPoint previousTouchPosition = touch.previousLocationInView();
                previousTouchPosition = CCDirector.sharedDirector().convertToGL(previousTouchPosition);
                CGGeometry.CGPoint diff = CGPointExtension.ccpSub(location, previousTouchPosition);
                CGGeometry.CGPoint currentPos = CGPointExtension.ccp(shelf.position.x, shelf.position.y);
                shelf.setPosition(CGPointExtension.ccpAdd(currentPos, CGPointExtension.ccp(diff.x * 2.0F, 0.0F)));
                if(Math.abs(diff.x) > 3F) {
                    hasShelfMoved = true;
                    goToTargetAutoScroll = false;
                }
                // For example, a 512-wide segment with 3 segments on an 800-wide screen clamps x
                // between 600 - 1536 = -936 and 0.
                float absWidth = shelf.contentSize().width * (float)shelfCount;
                if(shelf.position.x + absWidth < (3F * Globals.getScreenW()) / 4F) {
                    shelf.setPosition(((3F * Globals.getScreenW()) / 4F) - absWidth, shelf.position.y);
                } else
                if((double)shelf.position.x > 0.0D) {
                    shelf.setPosition(0.0F, shelf.position.y);
                }
                lastShelfPos = CGPointExtension.ccp(shelf.position.x, shelf.position.y);
            }
        }
    }

    /**
     * A tap counts on the vendor when it lands within half his height of his centre, he is not
     * already talking, and the shelf was not dragged. He then says one of three random lines.
     */
    @Override
    public void ccTouchEnded(UITouch touch) {
        if(!Globals.tutorialWeaponShop) {
            CGGeometry.CGPoint location = touch.locationInView();
            location = CCDirector.sharedDirector().convertToGL(location);
            if(curMove != null) {
                curMove = null;
            } else
            if(!isTalking && CGPointExtension.ccpDistance(CGPointExtension.ccpAdd(man.position, CGPointExtension.ccp(-man.contentSize().width / 2.0F, man.contentSize().height / 2.0F)), location) < man.contentSize().height / 2.0F && !hasShelfMoved) {
                switch(Globals.rand.nextInt(3)) {
                    case 0:
                        Globals.audiobundle.playSound(R.raw.voc_weaponshop_excellent);
                        break;

                    case 1:
                        Globals.audiobundle.playSound(R.raw.voc_weaponshop_allright);
                        break;

                    case 2:
                        Globals.audiobundle.playSound(R.raw.voc_weaponshop_manofwealthandtaste);
                        break;
                }
                startTalking();
            }
            hasShelfMoved = false;
        }
    }

    /**
     * Clears only the selector names; the target objects stay, but an empty selector is never run.
     */
    public void unselectAllSelectors() {
        nextKeySelectorBack = "";
        nextKeySelectorDPAD = "";
        nextKeySelectorX = "";
    }

    /**
     * A pending back selector, such as a dialog close or a box callback, takes priority. Otherwise
     * the background's children are released and the map scene is flagged for the next update.
     */
    public void onBackKey() {
        if(!nextKeySelectorBack.equals("")) {
            String selector = nextKeySelectorBack;
            unselectAllSelectors();
            runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, nextKeyObjectBack, selector));
        } else {
            if(bg != null) {
                bg.removeAllChildrenWithCleanup(true);
                bg = null;
            }
            loadMenuScene = true;
        }
    }

    /**
     * finishedMethod names the next step of the tutorial chain started in init.
     */
    public void showTutorial(String text, float duration, String finishedMethod) {
        popupTutorial.showString(text, duration, finishedMethod);
    }

    public void showTutorial(String text, float duration) {
        popupTutorial.showString(text, duration);
    }

    /**
     * Fades the box in over 0.5 seconds and fades a dimming layer to alpha 150 at z 49, just under
     * the box at z 50. It disables the shop menu and hides the back menu until hideBox.
     */
    public void showBox(String header, String body) {
        box.setHeader(header, Paint.Align.CENTER);
        box.setBody(body, Paint.Align.CENTER);
        box.setVisible(true);
        box.setOpacity(0);
        box.setScale(0.6F);
        CCActionInstant.CCCallFunc fin = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "showBoxFinished");
        box.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5F), fin, null));

        clBox = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, Globals.boxBgColor);
        clBox.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5F, 150), null));
        addChild(clBox, 49);
        if(menu != null)
            menu.setIsTouchEnabled(false);
        backmenu.setVisible(false);
    }

    /**
     * Adds an invisible full-screen item, so any tap runs callback on target. The back and DPAD
     * keys run the same callback name on this scene, so the two paths match only when target is
     * this scene.
     */
    public void showBox(String header, String body, Object target, String callback) {
        showBox(header, body);
        CCSprite ok = CCSprite.node(CCSprite.class);
        ok.setTextureRect(CGGeometry.CGRectMake(0.0F, 0.0F, Globals.getScreenW(), Globals.getScreenH()));
        ok.setOpacity(0);
        CCMenuItemImage iOk = CCMenuItemImage.itemFromNormalSprite(ok, ok, target, callback);
        iOk.setAnchorPoint(1.0F, 0.0F);
        iOk.setPosition(Globals.getScreenW(), 0.0F);
        nextKeyObjectBack = this;
        nextKeyObjectDPAD = this;
        nextKeySelectorBack = callback;
        nextKeySelectorDPAD = callback;
        boxMenu = CCMenu.menuWithItems(new CCMenuItem[] {
                iOk, null
                });
        boxMenu.setAnchorPoint(0.0F, 0.0F);
        boxMenu.setPosition(0.0F, 0.0F);
        addChild(boxMenu, 51);
    }

    /**
     * Fades the box and the dimming layer out over 0.5 seconds. The layer runs a copy of the fade
     * because one action instance runs on a single node. It restores the back menu and the shop
     * menu.
     */
    public void hideBox() {
        CCActionInstant.CCCallFunc fin = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "hideBoxFinished");
        CCActionInterval.CCFadeTo fadeout = CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5F, 0);
        box.runAction(CCActionInterval.CCSequence.actions(fadeout, fin, null));
        clBox.runAction((CCAction)fadeout.copy());
        boxMenu.setVisible(false);
        backmenu.setVisible(true);
        backmenu.setIsTouchEnabled(true);
        if(menu != null)
            menu.setIsTouchEnabled(true);
    }

    public void showBoxFinished() {
    }

    /**
     * Runs after the fade-out: it hides the box and removes the dimming layer's children.
     */
    public void hideBoxFinished() {
        box.setVisible(false);
        if(menu != null)
            menu.setIsTouchEnabled(true);
        if(clBox != null)
            clBox.removeAllChildrenWithCleanup(true);
    }

    /**
     * Replaces the money label each time. It uses the red font when the amount is below
     * Globals.curBill and shrinks large sums: 0.7 below an aspect scale of 0.9, else 0.8. The size
     * test reads Globals.curMoney instead of the parameter, and every call here passes
     * Globals.curMoney. With blink set, the label blinks every 0.6 seconds forever.
     */
    public void createCurMoney(int curMoney, boolean blink) {
        if(moneyAtlas != null)
            moneyAtlas.removeFromParentAndCleanup(true);
        String fontpath = "images/ui/font_white.png";
        if(curMoney < Globals.curBill)
            fontpath = "images/ui/font_red.png";
        moneyAtlas = CCLabelAtlas.labelAtlasWithString((new StringBuilder()).append(curMoney).append(";").toString(), fontpath, 16, 21, '0');
        moneyAtlas.setAnchorPoint(1.0F, 1.0F);
        moneyAtlas.setPosition(Globals.getScreenW2() - 16F * ResHandler.aspectScaleX, Globals.getScreenH() - moneyAtlas.contentSize().height / 3F);
        if(Globals.curMoney >= 10000)
            if(ResHandler.aspectScaleX < 0.9D)
                moneyAtlas.setScale(0.7F);
            else
                moneyAtlas.setScale(0.8F);
        addChild(moneyAtlas, 100);
        if(blink)
            moneyAtlas.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCBlink.actionWithDuration(CCActionInterval.CCBlink.class, 0.6F, 1)));
        else
            moneyAtlas.stopAllActions();
    }

    /**
     * Overlays a controller glyph on a menu item. "circle" and "square" sit at 70% of the width,
     * anchored bottom-left, and "x" sits at 30%, anchored bottom-right. Any other name adds
     * nothing.
     */
    public void createKeyIcon(String keyName, CCMenuItemImage menuItem) {
        if(keyName.equals("circle")) {
            CCSprite _xSprite = CCSprite.spriteWithSpriteFrameName("psx_o.png");
            _xSprite.setAnchorPoint(0.0F, 0.0F);
            _xSprite.setScale(0.5F);
            _xSprite.setPosition(menuItem.contentSize().width * 0.7F, 0.0F);
            menuItem.addChild(_xSprite, 1);
        }
        if(keyName.equals("x")) {
            CCSprite _xSprite = CCSprite.spriteWithSpriteFrameName("psx_x.png");
            _xSprite.setAnchorPoint(1.0F, 0.0F);
            _xSprite.setScale(0.5F);
            _xSprite.setPosition(menuItem.contentSize().width * 0.3F, 0.0F);
            menuItem.addChild(_xSprite, 1);
        }
        if(keyName.equals("square")) {
            CCSprite _xSprite = CCSprite.spriteWithSpriteFrameName("psx_square.png");
            _xSprite.setAnchorPoint(0.0F, 0.0F);
            _xSprite.setScale(0.5F);
            _xSprite.setPosition(menuItem.contentSize().width * 0.7F, 0.0F);
            menuItem.addChild(_xSprite, 1);
        }
    }

    /**
     * Stops the per-frame update and all scheduled selectors before the base cleanup.
     */
    @Override
    public void cleanup() {
        unscheduleUpdate();
        unscheduleAllSelectors();
        super.cleanup();
    }
}
