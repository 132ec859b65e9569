package com.hg.dynamitefishing.scenes;

import android.graphics.Paint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.drateno.localization.Yodo1MoneyManage;
import com.drateno.localization.Yodo1UnlockMapManage;
import com.drateno.localization.Yodo1WindowFocusListener;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;
import java.util.Iterator;

public class MapScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate,
		Yodo1WindowFocusListener, Yodo1MoneyManage.Yodo1MoneyChangeListener,
		Yodo1UnlockMapManage.Yodo1UnlockMapListener {
	// ############## menues #########################################
	CCMenu menu;
	CCMenu newDayMenu;
	CCMenu backMenu;
	// ################ hud ##################
	CCSprite hud;
	CCSprite hud_money;
	CCSprite hud_time_n_load;
	CCSprite hud_lovometer;
	CCLabelAtlas expenses;
	CCLabelAtlas money1;
	CCLabelAtlas t;
	CCSprite dailyHUDTop;
	CCLabel newLoc;
	float aspectScale;
	boolean canScrollMap;
	boolean showInfo;
	ArrayList<CCLabel> labelTable;
	ArrayList<CCLabel> hudLabelTable;
	// ################ end day ##################
	CCLabel desc;
	CCSprite enddaybox;
	CCLayer.CCLayerColor clEnd;
	CCLabelAtlas moneyOld;
	CCLabelAtlas bill;
	CCLabel billResult;
	boolean showMoneyCounter;
	boolean startNewMorning;
	boolean startNewDay;
	int billTarget;
	int billCounter;
	int moneyCounter;
	String nextKeySelector = "";

	/**
	 * Shows the end-of-day summary and closes the day. Everything reading Globals.curCatchedFish
	 * must stay above the reset at the end, which sets it to 0 and advances curPlayedDays.
	 */
	public void endDayResults()
	{	
		startNewDay = true;
		canScrollMap = false;
		// Map scrolling and both menus are switched off while the summary is up; newDayMenu starts
		// empty here.
		menu.setIsTouchEnabled(false);
		backMenu.setIsTouchEnabled(false);
		
		newDayMenu = new CCMenu();
	    	    
	    // The counters take the balance and bill before the bill is subtracted below, so they keep
	    // the pre-payment values for the summary.
	    moneyCounter = Globals.curMoney;
	    billCounter = Globals.curBill;
	    billTarget = 0;
	    
	    // ################ update money and expenses
	    Globals.curMoney -= Globals.curBill;
	    
	    CCLabel label = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_DAY_END_HEADER), Globals.getScreenW(), Paint.Align.CENTER, Globals.fontTypeHeader, 18);
		label.setAnchorPoint(0.5f, 1.0f);
		label.setPosition(enddaybox.contentSize().width / 2, enddaybox.contentSize().height * 95 / 100);
		label.setColor(CCTypes.ccc3(0, 0, 0));			
		enddaybox.addChild(label, 30);
		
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
		
		
		
		// Built after the subtraction, so it shows the balance with the bill already taken; e.g.
		// 500 money and a 120 bill display 380. The atlas maps characters from '0', so ';' selects
		// the glyph 11 places after '0' in font_white.png.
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
		
		// Both HUD counters are refreshed here so they match the new balance right away.
		expenses.setString(Globals.curBill + ";");
		money1.setString(Globals.curMoney + ";");
		
		desc = CCLabel.labelWithString(ResHandler.getString(R.string.T_GAME_BILL) + " ", Globals.getScreenW2(), Paint.Align.CENTER, Globals.fontTypeHeader, 18);
		desc.setAnchorPoint(0.5f, 1f);
		desc.setScaleX(1.25f);
		desc.setColor(CCTypes.ccc3(0, 0, 0));
		desc.setPosition(endResultHUDTop.contentSize().width / 2, endResultHUDTop.contentSize().height * 0.05f);
		endResultHUDTop.addChild(desc);  
			   
	    // bill type text of the current main mission
	    label = CCLabel.labelWithString(ResHandler.getString(2131099886 + Globals.curMainMissionTextID), (endResultHUDTop.contentSize().width * 0.7f), Paint.Align.CENTER, Globals.fontTypeIngame, 18);
		label.setAnchorPoint(0.5f, 1f);
		label.setScaleX(1.25f);
		label.setPosition(endResultHUDTop.contentSize().width / 2, desc.position.y - desc.contentSize().height);
		endResultHUDTop.addChild(label);
		
		// Starts fully transparent; it stays hidden until something raises its opacity.
		billResult = CCLabel.labelWithString(" " + ResHandler.getString(R.string.T_GAME_BILL_PAID), Globals.getScreenW2(), Paint.Align.CENTER, Globals.fontTypeHeader, 18);
		billResult.setAnchorPoint(0.5f, 1f);
		billResult.setScaleX(1.25f);
		billResult.setPosition(endResultHUDTop.contentSize().width / 2, label.position.y - label.contentSize().height);
		billResult.setOpacity(0);
		endResultHUDTop.addChild(billResult);
	    
		showMoneyCounter = true;
	    // move the texts up when the bill type needs more than one line
	    if (label.contentSize().height > desc.contentSize().height * 1.2f) {				
	    	desc.setPosition(endResultHUDTop.contentSize().width / 2, endResultHUDTop.contentSize().height * 0.2f);	    		    			
	    	label.setPosition(endResultHUDTop.contentSize().width / 2, desc.position.y - desc.contentSize().height);	
	    	billResult.setPosition(endResultHUDTop.contentSize().width / 2, label.position.y - label.contentSize().height);
		}	 

		// ################ score
		label = CCLabel.labelWithString(ResHandler.getString(R.string.T_SCORE), Globals.getScreenW(), Paint.Align.CENTER, Globals.fontTypeIngame, 18);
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
		if (Globals.achConfig.update(19,Globals.curCatchedFish)) {
			showAchievement(19);
		}
		// Highscore
		if (Globals.catchedFishHighscore < Globals.curCatchedFish) {			
			if (Globals.achConfig.update(1,1)) {
				showAchievement(1);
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
		// Hours of 12 or more drop by 12 and take a different suffix from the ones below 12. For
		// example 15 shows "3?@", 12 shows "0?@" and 9 shows "9>@".
		if (Globals.curTime >= 12) {
			time = (Globals.curTime - 12) + "?@";
		} else {
			time = (Globals.curTime) + ">@";
		}		
		t.setString(time);
		
		// ############# check for news
		if (Globals.newPostAvailable) {
			addPost();			
		}
		
		// no dynamite at a day?
		if (Globals.achNoDynamiteAtDay && Globals.curCatchedFish >= 100) {
			if (Globals.achConfig.update(20,1)) {
				showAchievement(20);
			}
		}
		// got no COTD at day
		if (Globals.achNoCatchedCOTD && Globals.curCatchedFish >= 100) {
			if (Globals.achConfig.update(22,1)) {
				showAchievement(22);
			}
		} else {
			Achievements.sharedInstance().setDataFor(22, 0);
		}
		// got no miss at day
		if (Globals.achNoMissAtDay && Globals.curCatchedFish >= 100) {
			if (Globals.achConfig.update(23,1)) {
				showAchievement(23);
			}
		} else {
			Achievements.sharedInstance().setDataFor(23, 0);
		}
		// got no birdkill at day
		if (Globals.achNoBirdKillAtDay && Globals.curCatchedFish >= 100) {
			if (Globals.achConfig.update(24,1)) {
				showAchievement(24);
			}
		} else {
			Achievements.sharedInstance().setDataFor(24, 0);
		}

		// ################ reset stats/counters for new day
		Globals.curCatchedFish = 0;
		Globals.curBoatMiles = 0;
		Globals.curPlayedDays ++;
		// Saved after the day counter is advanced, so the stored state already belongs to the next
		// day.
		Globals.saveAchievments();
	}
	
	/**
	 * Hides the summary and the map HUD, then starts the new-morning sequence.
	 */
	public void afterEndDay() {
		nextKeySelector = "";
		enddaybox.setOpacity(0);
		enddaybox.setVisible(false);

		// The fade runs on clEnd itself, not on its children, so clearing the children just below
		// does not stop it. The layer stays visible for 2 s, then fades to transparent over 3 s.
		clEnd.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2f), CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 3f, 0), null));
		
		clEnd.removeAllChildrenWithCleanup(false);
		enddaybox.removeAllChildrenWithCleanup(false);
		startNewDay = false;
		
		startNewMorning = true;
		newLoc.setVisible(false);
		hud_money.setVisible(false);
		hud_time_n_load.setVisible(false);
		hud_lovometer.setVisible(false);
		// The map labels were only shown when showInfo is set, so they only need hiding in that
		// case.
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
	 * Plays the morning banner animation. newMorningEnd is called by name when the header label's
	 * sequence finishes.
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
			// Anchored at its top edge and placed one banner height above the screen, so it starts
			// fully off screen and slides down into view.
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
						
			CCLabel labelMission = CCLabel.labelWithString(ResHandler.getString(2131099886 + Globals.curMainMissionTextID),  Globals.fontTypeHeader, 16);
			labelMission.setAnchorPoint(0.5f, 1f);			
			labelMission.setPosition(hud.contentSize().width/2, label.position.y - label.contentSize().height * 1.2f);		
			labelMission.setOpacity(0);		
			dailyHUDTop.addChild(labelMission, 5);
			
			
			CCLabelAtlas bill = CCLabelAtlas.labelAtlasWithString(Globals.curBill + ";", "images/ui/font_red.png", 16, 21, '0');
			bill.setAnchorPoint(0.0f, 0.5f);
			// With a left anchor, subtracting half the width centres the number; the width is
			// taken after the string is set.
			bill.setPosition(hud.contentSize().width / 2 - bill.contentSize().width / 2, -Globals.getScreenH2() * 0.75f );
			bill.setOpacity(0);
			dailyHUDTop.addChild(bill, 5);
			
			
			expenses.setString(Globals.curBill + ";");
			
			// ############## day layer fade in
			Globals.audiobundle.playSound(R.raw.fx_clock_alarm);
			// The 0.3 s slide matches the 0.3 s delay before the banner's contents begin to fade
			// in.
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
			// This sequence lasts 0.3 + 1 + 2 + 1 + 0.7 = 5 s and is the only one with the
			// callback. Renaming newMorningEnd breaks the lookup by name, and the day start never
			// completes.
			label.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.3f),											
					CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 1.0f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f),
					CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 1.0f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.7f),
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "newMorningEnd")));

			// The mission text starts 0.3 s after the header and ends after 4.6 s, before the 5 s
			// callback fires.
			labelMission.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.6f),											
					CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 1.0f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f),
					CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 1.0f)));
			
			// After 4 s the bill moves onto the HUD expenses counter. The target is read from
			// expenses now, so it is fixed at the position the counter had when the sequence was
			// built.
			bill.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.0f),											
					CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 1.0f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 2.0f),
					CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveTo.class, 1.0f , CGPointExtension.ccp(expenses.position.x, expenses.position.y))));
		}
	}
}
