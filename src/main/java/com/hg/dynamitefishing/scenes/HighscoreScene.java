/*
 * Builds a statistics screen with two tabs: a score tab showing the best and current fish counts,
 * played days and total catches, and an achievements tab listing every achievement as a scrolling
 * column of rows. init lays out all nodes and selects the score tab. startScore and startAchiev
 * fade the score nodes in or out, build or remove the achievement rows, and swap the highlight
 * colours of the two tab buttons. Touch drags and D-pad presses move scoreOffsetGoal, and update
 * eases scoreOffset toward it each frame, then repositions and fades every row. onEnter and onExit
 * register and remove the touch delegate; onBackKey leaves for the home or menu scene depending on
 * Globals.isIngame.
 */
package com.hg.dynamitefishing.scenes;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelAtlas;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.dynamitefishing.Achievements;
import com.hg.dynamitefishing.Config;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.ui.NodeGroup;
import com.welrivel.ido155.dynamitefishing.R;

import java.util.ArrayList;

public class HighscoreScene extends CCScene implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

	/**
	 * Vertical spacing between achievement rows; it drives row placement, the scroll limit and the
	 * fade distance. Each row's background is 63 high, so a small gap remains between rows.
	 */
	public static final int HIGHSCORE_ENTRY_HEIGHT = 70;
	
	CCSprite bgTop;
	CCLabel desc;
	CCSprite scoreBg;
	CCLabelAtlas score;
	CCLabel scoreToday;
	CCLabelAtlas scoreNow;
	CCLabel playTime;
	CCLabel allCaught;
	CCMenu menu;
	CCSprite fishstack;
	/**
	 * Tab state: after init exactly one flag is true, and the start methods use it so that
	 * pressing the active tab again does nothing.
	 */
	boolean isScoreSelected, isAchievSelected;
	CCMenuItemImage btnAchiev, btnScore;
	CCLabel lAchiev, lScore;
	
	// achievements
	ArrayList<NodeGroup> table;
	/**
	 * scoreOffset is the current scroll shift added to every row's y and scoreOffsetGoal is the
	 * target it eases toward; borderTop and borderBottom are the y limits beyond which rows fade.
	 */
	float scoreOffset, scoreOffsetGoal, borderBottom, borderTop;
	CCLayer.CCLayerColor cl;
	
	/**
	 * Pending target and selector name for a D-pad centre press; an empty selector means centre
	 * does nothing.
	 */
	Object nextKeyObject = null;
	String nextKeySelector = "";
	
	/**
	 * Factory: init must run after construction before the scene is shown.
	 */
	public static CCScene scene() {
		HighscoreScene achScene = new HighscoreScene();
		achScene.init();
		return achScene;
	}
	@Override
	public void init() {
		super.init();
		
		Main.getInstance().trackPageView("game/home/achievements", false);
		
		menu = new CCMenu();
		table = new ArrayList<NodeGroup>();
		
		bgTop = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("ach_hud.png"));
		bgTop.setAnchorPoint(0, 1);
		bgTop.setPosition(0, Globals.getScreenH());
		bgTop.setScaleX(ResHandler.aspectScaleX); bgTop.setScaleY(ResHandler.aspectScaleY);
		addChild(bgTop, 4);
		
		// Y of the first achievement row, using 2.4 times the unscaled hud height; e.g. a 480
		// screen with a 100 hud gives 240.
		borderTop = Globals.getScreenH() - bgTop.contentSize().height*2.4f;
		borderBottom = 0;
		
		cl = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, CCTypes.ccc4(184, 164, 163, 255));
		addChild(cl, 0, 555);
		
		desc = CCLabel.labelWithString(ResHandler.getString(R.string.T_HIGHSCORE_DESC), Globals.getScreenW()*4.0f/5.0f, Paint.Align.CENTER, Globals.fontTypeHeader, 20);
		desc.setAnchorPoint(0.5f, 1);
		desc.setColor(new CCTypes.ccColor3B(97, 84, 93));
		// Positioned just below the hud using its scaled height; the labels after it each hang
		// from the previous node's y, so creation order matters.
		desc.setPosition(Globals.getScreenW2(), Globals.getScreenH()-bgTop.contentSize().height*ResHandler.aspectScaleY);
		addChild(desc, 11);
		
		scoreBg = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("quest_solved_bg.png"));
		scoreBg.setAnchorPoint(0.5f, 1.0f);
		scoreBg.setPosition(Globals.getScreenW()*48.0f/100.0f, desc.position.y - desc.contentSize().height*1.1f);
		addChild(scoreBg, 11);
		// Digit-only atlas label: glyphs are 16 by 21 cells starting at the character '0'.
		score = CCLabelAtlas.labelAtlasWithString("" + Globals.catchedFishHighscore, "images/ui/font_white.png", 16, 21, '0');
		score.setAnchorPoint(0.5f, 0.5f);
		score.setColor(new CCTypes.ccColor3B(97, 84, 93));
		score.setPosition(scoreBg.contentSize().width*54.0f/100.0f, scoreBg.contentSize().height/2.0f);
		scoreBg.addChild(score, 5);
		
		scoreToday = CCLabel.labelWithString(ResHandler.getString(R.string.T_HIGHSCORE_TODAY), Globals.fontTypeHeader, 20);
		scoreToday.setAnchorPoint(0.5f, 1.0f);
		scoreToday.setColor(new CCTypes.ccColor3B(97, 84, 93));
		scoreToday.setPosition(Globals.getScreenW2(), scoreBg.position.y - scoreBg.contentSize().height);
		addChild(scoreToday, 5);

		scoreNow = CCLabelAtlas.labelAtlasWithString("" + Globals.curCatchedFish, "images/ui/font_white.png", 16, 21, '0');
		scoreNow.setAnchorPoint(0.5f, 1.0f);
		scoreNow.setPosition(Globals.getScreenW2(), scoreToday.position.y - scoreToday.contentSize().height*1.1f);
		addChild(scoreNow, 5);
		
		playTime = CCLabel.labelWithString(ResHandler.getString(R.string.T_STATISTICS_DAYS) + " " + Globals.curPlayedDays + " " + ResHandler.getString(R.string.T_STATISTICS_DAYS_DAYS), Globals.fontTypeIngame, 16);
		playTime.setAnchorPoint(0.5f, 1.0f);
		playTime.setColor(new CCTypes.ccColor3B(97, 84, 93));
		// Where the current score ended up decides the layout: if it lies below mid-screen the
		// play-time line goes at 38 percent of the screen height, otherwise at 28 percent, both
		// scaled by aspectScaleY.
		if (scoreNow.position.y < Globals.getScreenH2()) {
			playTime.setPosition(Globals.getScreenW2(), (Globals.getScreenH()*38.0f/100.0f) * ResHandler.aspectScaleY);
		}else {
			playTime.setPosition(Globals.getScreenW2(), (Globals.getScreenH()*28.0f/100.0f) * ResHandler.aspectScaleY);
		}
		addChild(playTime, 5);
		
		allCaught = CCLabel.labelWithString(ResHandler.getString(R.string.T_STATISTICS_CATCHS) + " " + Globals.allCaughtFish, Globals.fontTypeIngame, 16);
		allCaught.setAnchorPoint(0.5f, 0.5f);
		allCaught.setColor(new CCTypes.ccColor3B(97, 84, 93));
		allCaught.setPosition(Globals.getScreenW2(), playTime.position.y - playTime.contentSize().height*2);
		addChild(allCaught, 5);
		
		fishstack = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fishstack.png"));
		fishstack.setAnchorPoint(0.5f, 1.0f);
		fishstack.setPosition(Globals.getScreenW2(), allCaught.position.y - allCaught.contentSize().height*1.5f);
		addChild(fishstack, 11);
		
		CCSprite button = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("statistics_button.png"));
		CCSprite button2 =  CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("statistics_button.png"));
		// Same image mirrored so the two tab buttons face each other.
		button2.setFlipX(true);
		
		// Menu items call their method by selector string, so renaming startScore, startAchiev or
		// onBackKey breaks the buttons.
		btnScore = CCMenuItemImage.itemFromNormalSprite(button, button, this, "startScore");
		btnScore.setAnchorPoint(0.5f, 1);
		btnScore.setPosition(Globals.getScreenW2()/2.0f, Globals.getScreenH());
		
		lScore = CCLabel.labelWithString(ResHandler.getString(R.string.T_HIGHSCORE), button.contentSize().width, Paint.Align.CENTER, Globals.fontTypeHeader, Globals.fontsizeStatsItems);
		lScore.setColor(new CCTypes.ccColor3B(97, 84, 93));
		lScore.setAnchorPoint(0.5f, 0.5f);
		lScore.setPosition(button.contentSize().width/2, button.contentSize().height*0.6f);
		btnScore.addChild(lScore, 1);
		
		btnAchiev = CCMenuItemImage.itemFromNormalSprite(button2, button2, this, "startAchiev");
		btnAchiev.setAnchorPoint(0.5f, 1);
		btnAchiev.setPosition(Globals.getScreenW2()*1.5f, Globals.getScreenH());
		
		lAchiev = CCLabel.labelWithString(ResHandler.getString(R.string.T_ACHIEVEMENTS), button.contentSize().width, Paint.Align.CENTER, Globals.fontTypeHeader, Globals.fontsizeStatsItems);
		lAchiev.setColor(new CCTypes.ccColor3B(97, 84, 93));
		lAchiev.setAnchorPoint(0.5f, 0.5f);
		lAchiev.setPosition(button.contentSize().width/2, button.contentSize().height*0.6f);
		btnAchiev.addChild(lAchiev, 1);
		
		CCSprite back = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("but_back.png"));

		CCMenuItemImage iBack = CCMenuItemImage.itemFromNormalSprite(back, back, this,  "onBackKey");
		iBack.setAnchorPoint(0, 0);
		iBack.setPosition(0, 0);
		
		// With key control enabled, a half-size circle glyph is drawn onto the back button to show
		// its key.
		if (Config.KEY_CONTROL) {
			CCSprite circleButton = CCSprite.spriteWithSpriteFrameName("psx_o.png");
			circleButton.setAnchorPoint(0, 0);
			circleButton.setScale(0.5f);
			circleButton.setPosition(iBack.contentSize().width*0.7f, 0);
			iBack.addChild(circleButton, 1);
		}
		

		// The item array ends with null, which marks the end of the list.
		menu.initWithItems(new CCMenuItem[]{iBack, btnScore, btnAchiev, null});
		menu.setAnchorPoint(0, 0);
		menu.setPosition(0, 0);
		addChild(menu, 111);
		// Start on the score tab: the selected button gets the dark tint with white text, the
		// other a white button with dark text.
		isAchievSelected = false;
		isScoreSelected = true;
		btnScore.setColor(new CCTypes.ccColor3B(129, 103, 109));
		lScore.setColor(new CCTypes.ccColor3B(255, 255, 255));
		btnAchiev.setColor(new CCTypes.ccColor3B(255, 255, 255));
		lAchiev.setColor(new CCTypes.ccColor3B(97, 84, 93));
	}
	
	/**
	 * Only acts when the achievements tab is showing: removes the rows from the scene and empties
	 * the list, then fades the score nodes back in over half a second.
	 */
	public void startScore() {
		if (!isScoreSelected) {
			clearScores();
			table.clear();
			desc.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f));
			scoreBg.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f));
			score.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f));
			fishstack.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f));
			scoreToday.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f));
			scoreNow.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f));
			playTime.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f));
			allCaught.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f));
			isAchievSelected = false;
			isScoreSelected = true;
			btnScore.setColor(new CCTypes.ccColor3B(129, 103, 109));
			lScore.setColor(new CCTypes.ccColor3B(255, 255, 255));
			btnAchiev.setColor(new CCTypes.ccColor3B(255, 255, 255));
			lAchiev.setColor(new CCTypes.ccColor3B(97, 84, 93));
		}
	}
	
	/**
	 * Fades the score nodes out over half a second while building the achievement rows at once,
	 * then moves the highlight to the achievements button.
	 */
	public void startAchiev() {
		if (!isAchievSelected) {
			desc.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f));
			scoreBg.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f));
			score.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f));
			fishstack.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f));
			scoreToday.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f));
			scoreNow.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f));
			playTime.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f));
			allCaught.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.5f));
			makeScoreTable();
			isAchievSelected = true;
			isScoreSelected = false;
			btnAchiev.setColor(new CCTypes.ccColor3B(129, 103, 109));
			lAchiev.setColor(new CCTypes.ccColor3B(255, 255, 255));
			btnScore.setColor(new CCTypes.ccColor3B(255, 255, 255));
			lScore.setColor(new CCTypes.ccColor3B(97, 84, 93));	
		}
	}
	
	@Override
	public void onEnter() {
		// Priority 1 and swallowing off, so other touch handlers still receive the same touches.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 1, false);
		super.onEnter();
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		// Per-frame updates start only once the enter transition has finished.
		scheduleUpdate();
		super.onEnterTransitionDidFinish();
	}
	
	// UPDATE ACHIEVEMENT POSITIONS
	@Override
	public void update(float dt) {
		
		// Returns early when there is no table or it holds five rows or fewer; the rows are then
		// left untouched.
		if (table == null || table.size() <= 5)
			return;
		
		scoreOffsetGoal = Math.max(0, scoreOffsetGoal);
		// Clamps the goal between 0 and (rows minus visible rows) times 70, where the visible
		// count is the integer part of the screen height minus the hud height, divided by 70. For
		// a 480 screen with a 100 hud, 380/70 gives 5, so 20 rows allow up to 15*70 = 1050.
		scoreOffsetGoal = Math.min(scoreOffsetGoal, (table.size() - (int)(Globals.getScreenH() - bgTop.contentSize().height)/HIGHSCORE_ENTRY_HEIGHT) * HIGHSCORE_ENTRY_HEIGHT);
		
		// Moves 10 percent of the way to the goal each frame, rounded to whole pixels, ignoring
		// dt; from 0 toward 100 it gives 10, 19, then 27.
		scoreOffset = Math.round(scoreOffset*0.9f + scoreOffsetGoal*0.1f);
		float orgPosY = 0;
		float testPosY = 0;
		
		orgPosY += scoreOffset;
		for (NodeGroup curEntry : table) {
			
			// Rows share a column at one tenth of the screen width; each row sits 70 below the one
			// before.
			CGGeometry.CGPoint p = CGGeometry.CGPointMake(Globals.getScreenW()/10.0f, borderTop+orgPosY);
			testPosY = orgPosY;
			
			float alpha = 1.0f;
			if (p.y < borderBottom) { // fade out down
				// Below the bottom border rows fade on a cosine curve over 70 units, starting 21
				// units early; with borderBottom 0 and p.y -14, the time is 35 and alpha is 0.5.
				alpha *= cerp(1, 0, borderBottom + HIGHSCORE_ENTRY_HEIGHT*0.3f - p.y, HIGHSCORE_ENTRY_HEIGHT);
			}
			else if (p.y > borderTop) { // fade out at top
				// A row that has moved less than 6 above borderTop stays fully opaque.
				if(testPosY < 6) {
					alpha = 1.0f;
				}
				else {
					// Linear fade above the top border, also shifted by 21: a row 28 above
					// borderTop gives time 49 and alpha 0.3.
					alpha *= lerp(1, 0, p.y - (borderTop - HIGHSCORE_ENTRY_HEIGHT*0.3f), HIGHSCORE_ENTRY_HEIGHT);
				}
			}

			curEntry.setOpacity((int)(alpha*255));
			// Rows that have faded to zero are hidden as well as transparent.
			curEntry.setVisible(alpha > 0);
			
			if (curEntry != null) {
				curEntry.setPosition(p);
			}

			orgPosY -= HIGHSCORE_ENTRY_HEIGHT;
		}
	}
	
	/**
	 * Only removes the row nodes from the scene; callers also clear the table list so update no
	 * longer touches them.
	 */
	public void clearScores() {
		for (NodeGroup curEntry : table) {
			removeChild(curEntry, true);
		}
	}
	
	
	
	/**
	 * Rebuilds every row: achieved achievement ids come first and locked ones after, each group in
	 * ascending id order.
	 */
	public void makeScoreTable() {
		clearScores();
		table.clear();			
		ArrayList<Integer> sortList = new ArrayList<Integer>();
		
		for(int i=0; i < Achievements.MAX_ACHIEVMENTS; i++) {
			if(Globals.achConfig.isAchieved(i)) {
				sortList.add(i);
			}
		}
		for(int i=0; i < Achievements.MAX_ACHIEVMENTS; i++) {
			if(!Globals.achConfig.isAchieved(i)) {
				sortList.add(i);
			}
		}
		
		for (int i : sortList)
		{
			NodeGroup entry = new NodeGroup();
			entry.init();
			table.add(entry);
			entry.setAnchorPoint(0,0.5f);
			// Each row is tagged with its achievement index.
			addChild(entry, 3, i);
			
			CCSprite achBg = CCSprite.node(CCSprite.class);
			// The row background is a plain texture rect 87.5 percent of the screen width and 63
			// high, tinted below.
			achBg.setTextureRect(CGGeometry.CGRectMake(0, 0, Globals.getScreenW()*0.875f, 63));
			
			CCSprite icon = null;
			CCLabel name = null;
			CCLabel desc = null;
			CCLabel current = null;
			
			String achIcon = "";
			// Icon names are zero-padded to two digits: index 7 gives ach_07.png, index 12 gives
			// ach_12.png.
			if (i >= 10)
				achIcon = "ach_" + i + ".png";
			else
				achIcon = "ach_0" + i + ".png";
			
			icon = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(achIcon));
			
			// name and description strings of each achievement follow one another in the resource ids
			name = CCLabel.labelWithString(ResHandler.getString(R.string.T_ACHIEVEMENT_KILLER_NAME + i*2), achBg.contentSize().width*4.0f/5.0f, Paint.Align.LEFT, Globals.fontTypeHeader, 18);
			desc = CCLabel.labelWithString(ResHandler.getString(R.string.T_ACHIEVEMENT_KILLER_NAME + i*2 + 1), achBg.contentSize().width*4.0f/5.0f, Paint.Align.LEFT, Globals.fontTypeIngame, 12);
			// Progress text reads the current value, a slash, then the target for this
			// achievement.
			current = CCLabel.labelWithString(Achievements.sharedInstance().dataFor(i) + " / " + Achievements.sharedInstance().targetAchScore.get(i), achBg.contentSize().width*4.0f/5.0f, Paint.Align.RIGHT, Globals.fontTypeNumbers, 12);

			achBg.setAnchorPoint(0, 0.5f);
			icon.setAnchorPoint(0, 0.5f);
			name.setAnchorPoint(0, 0);
			desc.setAnchorPoint(0, 1);
			current.setAnchorPoint(1.0f, 0);

			achBg.setPosition(-5f*ResHandler.aspectScaleX, HIGHSCORE_ENTRY_HEIGHT/2);
			icon.setPosition(0, HIGHSCORE_ENTRY_HEIGHT/2);
			// Name and description share one y: the name's bottom anchor sits on it and the
			// description's top anchor hangs below it, so that line separates the two.
			name.setPosition(icon.contentSize().width+5f*ResHandler.aspectScaleX, HIGHSCORE_ENTRY_HEIGHT - name.contentSize().height - ResHandler.getScaledValue(5));
			desc.setPosition(icon.contentSize().width+5f*ResHandler.aspectScaleX, HIGHSCORE_ENTRY_HEIGHT - name.contentSize().height - ResHandler.getScaledValue(5));
			current.setPosition(achBg.contentSize().width - ResHandler.getScaledValue(15), ResHandler.getScaledValue(5));
			
			achBg.setColor(new CCTypes.ccColor3B(97, 84, 93));
			name.setColor(CCTypes.ccc3(184, 164, 163));
			desc.setColor(CCTypes.ccc3(184, 164, 163));
			current.setColor(CCTypes.ccc3(184, 164, 163));

			// Achieved rows keep their own icon and hide the progress; locked rows switch to the
			// locked icon and get the progress label added further down.
			if (Globals.achConfig.isAchieved(i))
			{
				icon.setVisible(true);
				current.setVisible(false);
			}
			else
			{
				icon.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("ach_locked.png"));
			}

			entry.addChild(achBg, -1, 4);
			entry.addChild(icon, 0, 1);
			entry.addChild(name, 0, 2);
			entry.addChild(desc, 0, 3);
			
			// add current value for locked achievements
			if(!Globals.achConfig.isAchieved(i))
				entry.addChild(current, 0, 5);
		}
		// Rows start a full screen height lower and glide up into place as update eases the offset
		// to 0.
		scoreOffset = -Globals.getScreenH();
		scoreOffsetGoal = 0;
	}
	
	
	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		// Each key-down event moves the goal 10 scaled units; up lowers the rows and down raises
		// them. Every key is reported as handled.
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			scoreOffsetGoal -= 10 * ResHandler.aspectScaleY;
			break;
			
		case KeyEvent.KEYCODE_DPAD_DOWN:
			scoreOffsetGoal += 10 * ResHandler.aspectScaleY;
			break;
			
		case KeyEvent.KEYCODE_DPAD_LEFT:
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;
		}
		
		
		return true;
	}
	
	
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_Z:
			onBackKey();
			break;
			
		case KeyEvent.KEYCODE_DPAD_UP:
			
			break;
			
		case KeyEvent.KEYCODE_DPAD_DOWN:
			
			break;
			
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Tab switches go through a call action that invokes the method by name.
			runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "startScore"));
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "startAchiev"));
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// The pending call runs at most once, because the selector is cleared after it is
			// queued.
			if (!nextKeySelector.equals(""))
			{
				runAction(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, nextKeyObject, nextKeySelector));
				nextKeySelector = "";
			}
			break;
		}
	}
	
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// Claims every touch so that the move events that drive scrolling arrive.
		return true;
	}
	
	@Override
	public void ccTouchMoved(UITouch touch) {
		CGGeometry.CGPoint loc = touch.locationInView();
		loc = CCDirector.sharedDirector().convertToGL(loc);
		CGGeometry.CGPoint prevLoc = touch.previousLocationInView();
		prevLoc = CCDirector.sharedDirector().convertToGL(prevLoc);
		// Both points are converted to GL coordinates, so dragging up raises the rows: previous y
		// 100 and current y 130 add 30 to the goal.
		scoreOffsetGoal -= prevLoc.y - loc.y; 
		
	}
	
	@Override
	public void ccTouchEnded(UITouch touch) {
		
	}
	
	@Override
	public void ccTouchCancelled(UITouch touch) {
		
	}
	
	// custom cos interpolation value
	float cerp(float startValue, float endValue, float time, float scale) {
		// Time is clamped to 0..scale; the result is startValue at 0, endValue at scale and their
		// average at the midpoint, following a cosine ease.
		if (time < 0) time = 0;
		else if (time > scale) time = scale;
		
		float interpolator = (float) (Math.cos(time/scale * Math.PI) + 1) / 2;
		return (startValue * interpolator) + (endValue * (1.0f-interpolator));
	}
	
	// custom linear interpolation value
	float lerp(float startValue, float endValue, float time, float scale) {
		// Same clamping as cerp, but the result changes linearly from startValue to endValue.
		if (time < 0) time = 0;
		if (time > scale) time = scale;
		
		return ((1.0f - time / scale) * startValue) + ((time/scale) * endValue);
	}
	
	public void onBackKey()
	{
		// Stops per-frame updates before the scene is replaced.
		unscheduleUpdate();
		if (Globals.isIngame)
		{
			CCDirector.sharedDirector().replaceScene(HomeScene.scene());
		}
		else
		{
			CCDirector.sharedDirector().replaceScene(MenuScene.scene());
		}
	}
	
	@Override
	public void onExit() {
		// Removes the touch delegate registered in onEnter so the dispatcher stops sending touches
		// to this scene.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		unscheduleUpdate();
		super.onExit();
	}
	
}
