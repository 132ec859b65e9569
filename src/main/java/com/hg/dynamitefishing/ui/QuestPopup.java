/*
 * A popup on the quest background that always uses the game scene as its parent and starts with no
 * callback. With checkSymbol it adds a check sprite at the background's origin corner, and
 * showAction sizes the width by the longer text line. check is static, so it holds only the most
 * recent check sprite.
 */
package com.hg.dynamitefishing.ui;

import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.extra.CCSprite;

public class QuestPopup extends Popup {
	
	public boolean withCheckSymbol = false;
	
	static CCSprite check;
	
	public static QuestPopup spawn(boolean checkSymbol, int fontSize)
	{
		QuestPopup p = new QuestPopup();
		p.fontSize = fontSize;
		p.parent = Globals.gameScene;
		p.callFunction = "";
		p.withCheckSymbol = checkSymbol;
		p.initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("quest_solved_bg.png"));
		if(checkSymbol)
		{
			check = CCSprite.spriteWithSpriteFrameName("quest_solved_check.png");
			check.setAnchorPoint(0,0);
			p.addChild(check, 1);
		}
			
		return p;
	}
	
	public static QuestPopup spawn(boolean checkSymbol)
	{
		return spawn(checkSymbol,Globals.fontsizeQuestPopup);
	} 
	
}
