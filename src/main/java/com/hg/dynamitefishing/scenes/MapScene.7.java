package com.hg.dynamitefishing.scenes;
import android.graphics.Paint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.Mission;
import com.hg.dynamitefishing.MissionConfig;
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

/**
 * World map scene. It also listens for touches, window focus, money changes and map unlocks.
 */
public class MapScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate, Yodo1WindowFocusListener, Yodo1MoneyManage.Yodo1MoneyChangeListener, Yodo1UnlockMapManage.Yodo1UnlockMapListener {
    CCMenu menu;
    CCSprite coupon;
    CCSprite bg;
    CCSprite post;
    public TextBox box;
    boolean showInfo;
    CCLabel newLoc;
    ArrayList<CCLabel> labelTable;
    ArrayList<CCLabel> hudLabelTable;
    ArrayList<CCSprite> eyecandyTable;
    CCSprite dailyHUDTop;
    CCSprite hud_money;
    CCSprite hud_time_n_load;
    CCSprite hud_lovometer;
    CCLayer.CCLayerColor clPause;
    CCLayer.CCLayerColor clEnd;
    CCLayer.CCLayerColor clBox;
    CCMenuItemImage locHome;
    CCMenuItemImage locRose;
    CCMenuItemImage locBank;
    CCMenuItemImage locBoats;
    CCMenuItemImage locOcean;
    CCMenuItemImage locCoast;
    CCMenuItemImage locHorror;
    CCMenuItemImage locMountainlake;
    CCMenuItemImage locRiver;
    CCMenuItemImage locToxic;
    CCMenuItemImage locWeapons;
    CCMenu pauseMenu;
    Popup popupTutorial;
    CCMenu backMenu;
    Cursor cursor;
    boolean startNewMorning;
    boolean canScrollMap;
    boolean canTouchKeys;

    /**
     * Initial color for "new" labels; setNew overrides it right after creating each one.
     */
    CCTypes.ccColor3B newColor = CCTypes.ccc3(210, 121, 41);

    public void newMorningEnd() {
        // Location and HUD labels are shown again only in info mode.
        if (showInfo) {
            for (CCLabel cur : labelTable) {
                cur.setVisible(true);
            }
            for (CCLabel cur : hudLabelTable) {
                cur.setVisible(true);
            }
        }

        // Counts only missions unlocked at the current progress whose type is below 60. Finished
        // missions are counted by the same rule, so the two totals compare like with like. A
        // mission listed twice in finishedMissions counts twice.
        int count = 0;
        int countFinished = 0;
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
            // clear() empties the whole list, including finished missions of type 60 and above or
            // locked beyond the current progress.
            if (Globals.finishedMissions.size() > 0) {
                Globals.finishedMissions.clear();
            }
        }

        // From here the map can scroll and take key input again. startNewMorning being false marks
        // the morning sequence as done.
        startNewMorning = false;
        canScrollMap = true;
        canTouchKeys = true;
        if (Config.KEY_CONTROL) {
            // The old cursor is removed first so bg never holds two cursors. The new one is bound
            // to the map menu and reselects the last scrolled entry. Requires cursor to be
            // non-null whenever KEY_CONTROL is set.
            cursor.removeFromParentAndCleanup(true);
            cursor = new Cursor();
            cursor = Cursor.spriteWithSpriteFrameName("cursor.png");
            cursor.setMenu(menu);
            cursor.selectMenuElement(Globals.lastMapScrollEntry);
            // Z 101 keeps the cursor above the "new" labels, which sit at z 32 on the same bg.
            bg.addChild(cursor, 101);
        }
        // The daily summary header is swapped for the regular money, time and love HUD.
        dailyHUDTop.setVisible(false);
        hud_money.setVisible(true);
        hud_time_n_load.setVisible(true);
        hud_lovometer.setVisible(true);

        menu.setIsTouchEnabled(true);
        backMenu.setVisible(true);
        backMenu.setIsTouchEnabled(true);
    }

    public void beginnNewDay() {
        Globals.audiobundle.resume();

        if (Config.KEY_CONTROL) {
            // The map cursor is taken off here; newMorningEnd adds a fresh one once the morning
            // sequence ends.
            cursor.removeFromParentAndCleanup(true);
        }
        Globals.isIngamePause = false;
        menu.setIsTouchEnabled(true);
        backMenu.setIsTouchEnabled(true);

        // Drops the pause and end overlays. Touch on both menus was re-enabled just above, so the
        // map responds as soon as they are gone.
        removeChild(clPause, true);
        removeChild(clEnd, true);
        removeChild(pauseMenu, true);
        // Cleared together with removing the pause menu, so the flag matches what is on screen.
        yodo1IsShowPauseMenu = false;
        Globals.newDayBeginn = true;
        // newLoc holds only the last label setNew created, so only that one is made visible here.
        // Throws if setNew never created a label.
        newLoc.setVisible(true);
    }

    public void addCoupon() {
        if (coupon != null) {
            // Removing the previous coupon first keeps repeated calls from stacking icons on
            // locHome.
            coupon.removeFromParentAndCleanup(false);
        }
        coupon = CCSprite.spriteWithSpriteFrame(
                CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("weapon_cupon.png"));
        coupon.setAnchorPoint(0.0f, 0.0f);
        coupon.setPosition(locHome.contentSize().width/4f, locHome.contentSize().height);
        locHome.addChild(coupon);
        // Pulses to 0.8 scale and back over 0.5 s each, a 1 s cycle that runs until the sprite is
        // removed.
        coupon.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                CCActionInterval.CCSequence.actions(
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0.8f),
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 1.0f),
                        null)));
    }

    public void addPost() {
        if (post != null) {
            post.removeFromParentAndCleanup(false);
        }
        post = CCSprite.spriteWithSpriteFrame(
                CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("new_mail.png"));
        // Anchored bottom-right at the same point where the coupon is anchored bottom-left. Both
        // icons meet at a quarter of locHome's width on its top edge and sit side by side. With an
        // 80-wide button they meet at x = 20.
        post.setAnchorPoint(1.0f, 0.0f);
        post.setPosition(locHome.contentSize().width/4f, locHome.contentSize().height);
        locHome.addChild(post);
        post.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                CCActionInterval.CCSequence.actions(
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 0.8f),
                        CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5f, 1.0f),
                        null)));
    }

    public void setNew() {
        if (Globals.tutorialBoatShop) {
            newLoc = CCLabel.labelWithString("" + ResHandler.getString(R.string.T_SHOP_NEW), Globals.fontTypeHeader, Globals.fontsizeInfo, true, newColor);
            newLoc.setAnchorPoint(0, 0);
            // This color replaces newColor, which the label was created with. It is the color the
            // label is drawn in.
            newLoc.setColor(CCTypes.ccc3(241, 236, 222));
            // Every "new" label is raised by a third of locBoats' height, whatever location it
            // marks, so all labels sit at the same offset.
            newLoc.setPosition(locBoats.position.x, locBoats.position.y + locBoats.contentSize().height / 3);
            bg.addChild(newLoc, 32);
            newLoc.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                    CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.3f),
                            CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f),
                            null)));
            // Each block reassigns newLoc, so only eyecandyTable keeps every label created.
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

        // Map locations get a label only when they are enabled and not yet visited. The shop and
        // home labels above follow the tutorial flags instead.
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

    public CCSprite makeRing() {
        CCSprite the_ring = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
                .spriteFrameByName("map_ring.png"));

        // Fades up to 255 and holds for 0.5 s, then fades to 100. The next cycle fades up from 100
        // again, so one cycle lasts 1.5 s. The caller must add the ring to a parent.
        the_ring.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
                CCActionInterval.CCSequence.actions(
                        CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 255),
                        CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.5f),
                        CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 100),
                        null)));

        return the_ring;
    }

    public void showTutorial(String text, float delay, String callFunction) {
        popupTutorial.showString(text, delay, callFunction);
    }

    public void showTutorial(String text, float delay) {
        popupTutorial.showString(text, delay);
    }

    public void showAchievement(int type) {
        CCSprite achBg = CCSprite.node(CCSprite.class);
        achBg = Achievements.createAchievmentPopup(achBg, type);

        addChild(achBg, 100);
        // Target height is the popup height times the number of popups still listed, read before
        // this one is added, so they stack upward. With 40-high popups and two already listed,
        // this one slides to y = 80; the first one goes to y = 0.
        achBg.runAction(CCActionInterval.CCSequence.actions(
                CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1.0f,
                        CGPointExtension
                                .ccp(Globals.getScreenW(), achBg.contentSize().height
                                        * Globals.curAchievments.size())),
                CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f),
                CCActionInstant.CCCallFunc
                        .actionWithTarget(CCActionInstant.CCCallFunc.class, this, "hideAchievement")));
        // Added after its target is computed, so its own slot counts in the height of the next
        // popup, not this one.
        Globals.curAchievments.add(achBg);
    }

    public void hideAchievement() {
        // Always takes the oldest entry. Each showAchievement schedules exactly one
        // hideAchievement after its 1 s slide and 2 s hold, so popups leave in the order they
        // arrived. With an empty list, get(0) throws IndexOutOfBoundsException.
        CCSprite ach = Globals.curAchievments.get(0);

        ach.runAction(
                CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class,
                        1.0f,
                        CGPointExtension.ccp(Globals.getScreenW(), -ach.contentSize().height * 1.5f)));
        // Only the list entry is dropped here. The sprite stays a child of the scene and keeps
        // sliding below the bottom edge, to -1.5 times its own height.
        Globals.curAchievments.remove(ach);
    }

    public void showBox(String header, String body) {
        box.setHeader(header, Paint.Align.CENTER);
        box.setBody(body, Paint.Align.CENTER);

        box.setVisible(true);
        // Opacity is zeroed before the fade-in starts, so the box never flashes at full opacity.
        // The 0.6 scale is not animated back here.
        box.setOpacity(0);
        box.setScale(0.6f);

        CCActionInstant.CCCallFunc fadeInFinished = CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this,
                "showBoxFinished");
        // showBoxFinished runs only after the 0.5 s fade-in completes.
        box.runAction(CCActionInterval.CCSequence.actions(
                CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f),
                fadeInFinished,
                null));

        // Dimming layer at z 49, under the box, fading to alpha 150 over the same 0.5 s as the
        // box.
        clBox = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, Globals.boxBgColor);
        clBox.runAction(CCActionInterval.CCSequence.actions(
                CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.5f, 150), null));
        this.addChild(clBox, 49);

        // The map stays untouchable and the back menu stays hidden while the box is open.
        backMenu.setVisible(false);
        menu.setIsTouchEnabled(false);
    }


    private boolean yodo1IsShowPauseMenu;
}
