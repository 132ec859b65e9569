package com.hg.dynamitefishing.scenes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTypes;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.Main;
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
 * Map screen scene. Besides touches, it listens for window focus, money changes and map unlocks,
 * and it runs the first-visit map tutorial as a chain of methods.
 */
public class MapScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate, Yodo1WindowFocusListener, Yodo1MoneyManage.Yodo1MoneyChangeListener, Yodo1UnlockMapManage.Yodo1UnlockMapListener {

	float aspectScale;
	CCMenu backMenu;
	CCSprite bg;
	public TextBox box;
	/**
	 * False until the map tutorial ends; lockMap and unlockMap toggle it.
	 */
	boolean canScrollMap;
	Cursor cursor;
	ArrayList<CCSprite> eyecandyTable;
	CCSprite hud;
	ArrayList<CCLabel> hudLabelTable;
	CCSprite hud_lovometer;
	CCSprite hud_money;
	CCSprite hud_time_n_load;
	CCMenuItemImage iquickFishing;
	ArrayList<CCLabel> labelTable;
	CCMenuItemImage locBank;
	CCMenuItemImage locCoast;
	CCMenuItemImage locHome;
	CCMenuItemImage locHorror;
	CCMenuItemImage locMountainlake;
	CCMenuItemImage locOcean;
	CCMenuItemImage locRestaurant;
	CCMenuItemImage locRiver;
	CCMenuItemImage locRose;
	CCMenuItemImage locToxic;
	CCLabelAtlas maxDynamite;
	CCMenu menu;
	CCLabelAtlas money1;
	Popup popupTutorial;
	CCSprite quickPic;
	CCAction rainAction;
	CCAnimation rainIdle;
	/**
	 * True while the info labels are shown. showInfo() flips it and stores it under "showInfo" in
	 * the "options" preferences.
	 */
	boolean showInfo;
	CCAction stormAction;
	CCAnimation stormIdle;
	CCLabelAtlas t;
	CCAnimation thunderStrike;
	CCSprite weather;
	/**
	 * Checked at the end of mapTutorialFinished. When set, the scene goes to the main menu as soon
	 * as the tutorial ends rather than leaving mid-tutorial.
	 */
	private boolean isNeedGoMainMenu = false;

	public void doNothing(){
		
	}

	// 12-hour clock text for the label atlas, with the am/pm glyphs appended
	public String getRightTimeFormat() {
		String time;
		// Hours above 12 wrap by subtracting 12, e.g. 15 gives "3?@". Noon keeps 12 but takes the
		// same suffix as later hours. Hours up to 11 keep their value with the other suffix.
		if (Globals.curTime == 12) {
			time = Globals.curTime + "?@";
		} else if (Globals.curTime > 12) {
			time = Globals.curTime - 12 + "?@";
		} else {
			time = Globals.curTime + ">@";
		}
		return time;
	}

	public void showTutorialText2() {
		String s = ResHandler.getString(R.string.T_TUTORIAL_POPUP_MAP_02_PLACES);
		// The last argument names the next tutorial method, so steps 2 to 7 form a chain. Renaming
		// any of them breaks the chain without a compile error.
		showTutorial(s, 2.5f, "showTutorialText3");
		popupTutorial.setPosition(Globals.getScreenW2() * 0.6f, Globals.getScreenH2() * 0.8f);
		locMountainlake.setVisible(true);
		locMountainlake.setScale(0.0f);
		// Pop-in: from scale 0 it overshoots to 1.2 * aspectScale in 0.3s, then settles at 0.6 *
		// aspectScale in 0.1s. All map locations use this pattern.
		locMountainlake.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
		locRiver.setVisible(true);
		locRiver.setScale(0.0f);
		// The 0.3s delay starts the river just as the mountain lake reaches its overshoot, so the
		// two pop one after the other.
		locRiver.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.3f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
	}

	public void showTutorialText3() {
		String s = ResHandler.getString(R.string.T_TUTORIAL_POPUP_MAP_03_HOME);
		showTutorial(s, 2.5f, "showTutorialText4");
		popupTutorial.setPosition(Globals.getScreenW2(), Globals.getScreenH2() * 1.2f);
		locHome.setVisible(true);
		locHome.setScale(0.0f);
		locHome.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
	}

	public void showTutorialText4() {
		String s = ResHandler.getString(R.string.T_TUTORIAL_POPUP_MAP_04_DAYTIME);
		showTutorial(s, 3.5f, "showTutorialText5");
		popupTutorial.setPosition(Globals.getScreenW2(), Globals.getScreenH2() * 1.6f);
		hud.setVisible(true);
		hud_money.setVisible(true);
		hud_time_n_load.setVisible(true);
		t.setVisible(true);
	}

	public void showTutorialText5() {
		String s = ResHandler.getString(R.string.T_TUTORIAL_POPUP_MAP_05_SLOTS);
		showTutorial(s, 3, "showTutorialText6");
		popupTutorial.setPosition(Globals.getScreenW2() * 1.3f, Globals.getScreenH2() * 1.4f);
		maxDynamite.setVisible(true);
	}

	public void showTutorialText6() {
		money1.setVisible(true);
		String s = ResHandler.getString(R.string.T_TUTORIAL_TEXT_MAP_01_GOAL);
		// The box calls showTutorialRose by name when it is done, which continues the chain.
		showBox(s, "",this,"showTutorialRose");
	}

	public void showTutorialRose() {

		hideBox();
		locRose.setVisible(true);
		locRose.setScale(0.0f);
		locRose.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale)),
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.0f)
				));

		hud_lovometer.setVisible(true);
		hud_lovometer.setScale(0.0f);
		// The lovometer waits 1.0s for the rose to pop, then settles at full aspectScale rather
		// than 0.6. Its callback, invoked by name, drives the next step.
		hud_lovometer.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.0f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (1.0f * aspectScale)),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,this,"showTutorialText7")
			));
		
		}

	public void showTutorialText7() {
		showBox(ResHandler.getString(R.string.T_HELP_FIRST_ROSE), "",this,"showTutorialTextEnd");
		
	}


	public void showTutorialText8() {
		hideBoxFinished();
		//quickfishing tutorial
		quickPic = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_quickplay.png"));
		quickPic.setAnchorPoint(0.5f, 0.0f);
		quickPic.setPosition(Globals.getScreenW() /2.0f , 0.0f);
		addChild(quickPic, 100);
				
		CCLabel quickLabelTut = CCLabel.labelWithString(ResHandler.getString(R.string.T_MENU_QUICKSTART), Typeface.DEFAULT_BOLD,
				Globals.fontsizeQuick, true, CCTypes.ccc3(117, 29, 44));
		quickLabelTut.setPosition(quickPic.contentSize().width / 2.0f, quickPic.contentSize().height * 0.6f );
		quickLabelTut.setColor(CCTypes.ccc3(207, 64, 70));
		quickPic.addChild(quickLabelTut,1);
		
		quickPic.setVisible(true);
		quickPic.setScale(0.0f);
		quickPic.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f),
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.0f),
				CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,this,"showTutorialQuickstart")
			));
	}
	
	public void showTutorialQuickstart() {
		
		// The smaller header size affects only the box built by the showBox call below. The size
		// is reset right after it, so keep these three steps in this order.
		if (ResHandler.getResources().getBoolean(R.bool.FONTSIZE_SMALL_TEXT))
			box.setFontSizeHeader(20);
		
		String s = ResHandler.getString(R.string.T_TUTORIAL_TEXT_MAP_02_QUICK);
		showBox(s, "",this,"showTutorialTextEnd");
		box.setFontSizeHeader(Globals.fontsizeTextboxTitle);
	}
		
	public void showTutorialTextEnd() {
		hideBox();
		// Zooms the map back to its normal scale now that the tutorial locations are all shown.
		bg.runAction(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 1.0f, (1.0f*aspectScale)));
		
		if (Globals.couponAvailable) {
			addCoupon();
		}
		if (Globals.newPostAvailable) {
			addPost();
		}

		locCoast.setVisible(true);
		locCoast.setScale(0.0f);
		// The staggered delays (coast 0, horror 0.2, ocean 0.4, toxic and bank 0.6) let the
		// locations pop in one after another.
		locCoast.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f * aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f*aspectScale))));

		locHorror.setVisible(true);
		locHorror.setScale(0.0f);
		locHorror.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.2f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f*aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
		locToxic.setVisible(true);
		locToxic.setScale(0.0f);
		locToxic.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.6f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f*aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
		locOcean.setVisible(true);
		locOcean.setScale(0.0f);
		locOcean.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.4f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f*aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
		// The bank appears only when billing can be shown. Otherwise it stays in whatever state it
		// was in.
		if (Main.getInstance().canDisplayBilling()) {
			locBank.setVisible(true);
			locBank.setScale(0.0f);
			locBank.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.6f),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f*aspectScale)),
					CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale))));
		}
		
		// The restaurant stays hidden, but its sequence still runs and carries the callback that
		// ends the tutorial. It fires at 0.8 + 0.3 + 0.1 = 1.2s, after every other pop-in has
		// finished (the latest ends at 1.0s). Keep the callback on the sequence with the longest
		// run.
		locRestaurant.setVisible(false);
		locRestaurant.setScale(0.0f);
		locRestaurant.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.8f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3f, (1.2f*aspectScale)),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, (0.6f * aspectScale)),
		CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class,this,"mapTutorialFinished")));
		
		setNew();
		
		onBackKey();
		product_unlock();

	}

	/**
	 * Gives back everything the tutorial held back: touch on the menus, quick fishing, map
	 * scrolling, the cursor and the eyecandy.
	 */
	public void mapTutorialFinished() {


		Globals.tutorialMap = false;

		menu.setIsTouchEnabled(true);
		backMenu.setVisible(true);
		backMenu.setIsTouchEnabled(true);
		iquickFishing.setIsEnabled(true);
		iquickFishing.setVisible(true);

		canScrollMap = true;
		if (Config.KEY_CONTROL)
			cursor.setVisible(true);
		for (CCSprite eyecandy : eyecandyTable) {
			eyecandy.setVisible(true);
		}

		// Toggles the info labels from their stored state, then saves the new state.
		showInfo();
		if(isNeedGoMainMenu)startMainMenu();
	}

	public void showInfo() {

		if (showInfo) {

			Iterator<CCLabel> labelIt = labelTable.iterator();

			CCLabel iLabel;
			while (labelIt.hasNext()) {
				iLabel = labelIt.next();
				// Each map label calls hideInfo after its fade. With n labels hideInfo runs n
				// times, and each run hides every label, so the repeats change nothing.
				iLabel.runAction(CCActionInterval.CCSequence
						.actions(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f),
								CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "hideInfo")));
			}

			labelIt = hudLabelTable.iterator();

			while (labelIt.hasNext()) {

				iLabel = labelIt.next();
				// Only fully shown HUD labels are faded out. Ones already fading from their 3s
				// display are left to finish.
				if (iLabel.opacity() > 250) {
					iLabel.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeOut
							.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f)));
				}
			}

			showInfo = false;
		} else {

			Iterator<CCLabel> labelIt = labelTable.iterator();

			CCLabel iLabel;
			while (labelIt.hasNext()) {

				iLabel = labelIt.next();
				iLabel.setVisible(true);
				iLabel.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f));
			}

			labelIt = hudLabelTable.iterator();

			while (labelIt.hasNext()) {

				iLabel = labelIt.next();
				iLabel.setVisible(true);
				// HUD labels show only briefly: 0.5s fade in, 3s hold, 0.5s fade out, 4s in all.
				// Map labels fade in and stay.
				iLabel.runAction(CCActionInterval.CCSequence.actions(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f),
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 3.0f),
					CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f)));
			}

			showInfo = true;
		}

		SharedPreferences mPrefs = ResHandler.getContext().getSharedPreferences("options",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("showInfo", showInfo);
		// commit writes the preference at once, so the choice persists across restarts.
		ed.commit();
	}

	public void lockMap() {
		canScrollMap = false;
	}

	public void unlockMap() {
		canScrollMap = true;
	}

	/**
	 * Marks the labels invisible once their fade has ended, so a faded label is not left visible
	 * at zero opacity.
	 */
	public void hideInfo() {

		Iterator<CCLabel> labelIt = labelTable.iterator();

		CCLabel iLabel;
		while (labelIt.hasNext()) {
			iLabel = labelIt.next();
			iLabel.setVisible(false);
		}

		labelIt = hudLabelTable.iterator();

		while (labelIt.hasNext()) {
			iLabel = labelIt.next();
			iLabel.setVisible(false);
		}

	}

	public void weatherAnimation() {
		// cloud placement for today's forecast
		if (weather != null) {
			// The previous cloud is removed first so repeated calls do not stack clouds on the
			// map.
			weather.removeFromParentAndCleanup(false);
		}

		// Type 0 means no cloud. Type 1 uses the first cloud frame, and every higher type uses the
		// second.
		if (Globals.weatherForecast.get(0).getType() > 0) {
			if(Globals.weatherForecast.get(0).getType() == 1) weather = CCSprite
					.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_cloud_01.png"));
			else weather = CCSprite
					.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_cloud_02.png"));
			weather.setAnchorPoint(0.5f, 0.5f);

			// Location indices 0 to 5 map to river, mountain lake, toxic, ocean, coast and horror.
			// Any other index leaves the cloud at its default position. Some locations lift the
			// cloud by a fraction of the location's height.
			switch (Globals.weatherForecast.get(0).getLocation()) {
			case 0:
				weather.setPosition(locRiver.position.x, locRiver.position.y + locRiver.contentSize().height / 6.0f);
				break;
			case 1:
				weather.setPosition(locMountainlake.position);
				break;
			case 2:
				weather.setPosition(locToxic.position);
				break;
			case 3:
				weather.setPosition(locOcean.position.x, locOcean.position.y + locOcean.contentSize().height * 0.3f);
				break;
			case 4:
				weather.setPosition(locCoast.position.x, locCoast.position.y + locCoast.contentSize().height * 0.7f);
				break;
			case 5:
				weather.setPosition(locHorror.position);
				break;
			default:
				break;
			}

			bg.addChild(weather, 11);
		}
		
		if (Globals.weatherForecast.get(0).getType() == 1) {
			// Frame delay is random between 0.1 and 0.2s.
			rainIdle = CCAnimation.animationWithName(CCAnimation.class, "rainAction", (0.1f + (Globals.rand.nextFloat() * 0.1f)));

			for (int i = 0; i < 2; i++) {
				// Builds the frames "map_cloud_00.png" and "map_cloud_01.png".
				rainIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_cloud_0" + i + ".png"));
			}
			rainAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCAnimate.actionWithAnimation(
					CCActionInterval.CCAnimate.class, rainIdle, false));
			weather.runAction(rainAction);
		} else if (Globals.weatherForecast.get(0).getType() == 2) {
			// storm animation
			float stormIdleDelay = 0.1f + (Globals.rand.nextFloat() * 0.1f);
			stormIdle = CCAnimation.animationWithName(CCAnimation.class, "stormidle", stormIdleDelay);
			thunderStrike = CCAnimation.animationWithName(CCAnimation.class, "thunderstrike", stormIdleDelay);

			for (int i = 2; i < 4; i++) {
				stormIdle.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_cloud_0" + i + ".png"));
			}
			for (int i = 4; i < 5; i++) {
				thunderStrike.addFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("map_cloud_0" + i + ".png"));
			}

			// One loop has seven idle runs of two frames and three one-frame strikes, 17 frames in
			// all. At a 0.1s delay a loop lasts 1.7s.
			stormAction = CCAction.CCRepeatForever.actionWithAction(
					CCAction.CCRepeatForever.class,
					CCActionInterval.CCSequence.actions(
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, thunderStrike, false), // strike
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, thunderStrike, false), // strike
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, stormIdle, false),
							CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, thunderStrike, false) // strike
			));

			weather.runAction(stormAction);
		}
	}
}
