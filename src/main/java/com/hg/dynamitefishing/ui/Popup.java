/*
 * A centred background sprite paired with a text label that pops in with a scale bounce, holds,
 * then shrinks away. It can also ask its parent node to run a named method. The label is not a
 * child of the sprite but of the parent given at spawn, so setPosition, setRotation, hide, show
 * and cleanup each copy their change onto it by hand. Each showString variant resets rotation,
 * text, tint and running actions, then runs a sequence that calls showAction, waits, and calls
 * hideAction. hideAction shrinks both to zero, hides them and requests the callback.
 */
package com.hg.dynamitefishing.ui;

import com.hg.android.cocos2d.CCAction.CCFiniteTimeAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionInterval.CCTintTo;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.extra.CCLabel;

public class Popup extends CCSprite {	
	
	public void hide(){
		setRotation(0); 
		setVisible(false);
		label.setVisible(false);
	}
	
	public void show(){		
		setVisible(true);
		label.setVisible(true);
	}
	
	/**
	 * Name of a method to run on parent when hiding starts; null or empty means no callback.
	 */
	String callFunction;
	CCLabel label;
	CCSprite btn1,btn2;
	/**
	 * The node that owns the label; init adds the label here, so it must be set before init runs.
	 */
	CCNode parent;
	
	public static Popup spawn()
	{		
		return spawn(Globals.fontsizeSpree,Globals.gameScene);
	}
	
	public static Popup spawn(int fontsize,CCNode parent)
	{
		Popup p = new Popup();
		// fontSize and parent are set before initWithSpriteFrame, because init reads both to build
		// the label and attach it.
		p.fontSize = fontsize;
		p.parent = parent;
		p.initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("spree_bg.png"));		
		return p;
	}
	
	public static Popup spawn(CCNode parent)
	{
		return spawn(Globals.fontsizeSpree,parent);
	} 
	
	public static Popup spawn(int fontsize)
	{
		return spawn(fontsize,Globals.gameScene);
	}
	
	int fontSize;
	String string_;
	
	public void init()
	{
		super.init();		
		setPosition(CGPointExtension.ccp(Globals.getScreenW2(),Globals.getScreenH2()));
		setVisible(false);
		string_ = " ";
		label = CCLabel.labelWithString(string_,Globals.fontTypeHeader,fontSize);
		// The label gets the same screen-centre point as soon as it exists.
		label.setPosition(position);
		label.setVisible(false);
		parent.addChild(label,30);
	}
	
	public void setPosition(float fX, float fY)
	{
		super.setPosition(fX,fY);
		// label is null until init creates it, so positioning before then moves only the sprite.
		if (label!=null)
			label.setPosition(fX, fY);
	}

	public void setString(String newString) {
		string_ = newString;
		label.setString(string_);
	}

	/**
	 * Shows the two strings as two lines straight away, with no leading delay, and clears any
	 * pending callback.
	 */
	public void showString(String string, String string2, float duration) {
		setRotation(0); 
		setString(string+"\n"+string2);				
		// Cancels an earlier pop sequence, so its hideAction cannot cut this display short.
		stopAllActions();		
		label.stopAllActions();
		label.setColor(CCTypes.ccc3(255, 255, 255));
		setColor(CCTypes.ccc3(255, 255, 255));
		callFunction = "";
		// The popup must be invisible here, or showAction's visibility check would skip the
		// pop-in.
		hide();
		CCFiniteTimeAction showAction	= CCCallFunc.actionWithTarget(CCCallFunc.class,this,"showAction");
		CCFiniteTimeAction hideAction 	= CCCallFunc.actionWithTarget(CCCallFunc.class,this,"hideAction");
		CCSequence popAction = CCSequence.actions(
				showAction,
				CCDelayTime.actionWithDuration(CCDelayTime.class, duration),
				hideAction,				
				null);		
		runAction(popAction);  
	}	
	
	public void showString(float delay, String string, float duration)
	{
		showString(delay,string,duration,"","","");
	}
	
	public void showString(float delay,String string, float duration,String callFkt) {
		showString(delay,string,duration,callFkt,"","");
		}
	
	/**
	 * Waits delay seconds, shows, holds for duration seconds, then hides. An image name ending in
	 * ".png" adds a button under the label at its bottom centre. Any other value removes the
	 * earlier one.
	 */
	public void showString(float delay,String string, float duration,String callFkt, String imgBtn1, String imgBtn2) {
		setRotation(0); 
		setString(string);				
		stopAllActions();		
		label.stopAllActions();
		label.setColor(CCTypes.ccc3(255, 255, 255));
		setColor(CCTypes.ccc3(255, 255, 255));
		callFunction = callFkt;		
		
		// Check for button
		if (imgBtn1.endsWith(".png")) 
		{
			//old sprites schlucken
			if(btn1!=null)
				label.removeChildByTag(13371, true);
			
			// The earlier button is first removed by tag 13371, then the new one is added under
			// that tag. It hangs from its top centre at the label's bottom centre, at half scale.
			btn1 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(imgBtn1));			
			btn1.setAnchorPoint(0.5f, 1);
			btn1.setScale(0.5f);
			btn1.setPosition(label.contentSize().width/2, 0);			
			btn1.setVisible(true);
			label.addChild(btn1,10,13371);
		}
		else
		{
			if(btn1!=null)
			label.removeChildByTag(13371, true);
			btn1 = null;			
		}	
		
		if (imgBtn2.endsWith(".png")) 
		{
			//old sprites schlucken
			if(btn2!=null)
				label.removeChildByTag(13372, true);
			
			btn2 = CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(imgBtn2));							
			btn2.setAnchorPoint(0, 1);
			btn2.setScale(0.5f);
			btn2.setPosition(label.contentSize().width/2, 0);			
			// With two buttons, both meet at the label's horizontal centre. btn1's anchor moves to
			// its top-right corner so it sits left of centre, and btn2, anchored top-left, sits to
			// the right.
			if(btn1!=null)
				btn1.setAnchorPoint(1,1);
			btn2.setVisible(true);
			label.addChild(btn2,10,13372);
		}
		else {
			if(btn2!=null)
				label.removeChildByTag(13372, true);
			btn2 = null;		
		}
		
		hide();
		CCFiniteTimeAction showAction	= CCCallFunc.actionWithTarget(CCCallFunc.class,this,"showAction");
		CCFiniteTimeAction hideAction 	= CCCallFunc.actionWithTarget(CCCallFunc.class,this,"hideAction");
		// Example: delay 1 and duration 2 make it appear at 1 s with a 0.4 s bounce. hideAction
		// then starts a 0.3 s shrink at 3 s, and the popup is hidden at 3.3 s.
		CCSequence popAction = CCSequence.actions(
				CCDelayTime.actionWithDuration(CCDelayTime.class, delay),
				showAction,
				CCDelayTime.actionWithDuration(CCDelayTime.class, duration),
				hideAction,				
				null);		
		runAction(popAction);
	}

	public void showString(String string,float duration) {
		showString(0,string,duration,"","","");
	}	
	
	public void showString(String string,float duration,String callFkt) {
		showString(0,string,duration,callFkt,"","");
	}	
	
	public void setRotation(float fRotation)
	{
		super.setRotation(fRotation);
		label.setRotation(fRotation);
	}

	public void showAction(){		
		// Skipped when already visible, so a second call does not restart the bounce.
		if(!visible())
		{
			show();

			setScale(0);			
			label.setScale(0);
			
			float factorTextInThisPopup = 1.f;
			float bgFactorPart = 1.f;
			
			//Adjust the Popups width depending on the string length
			
			if(this instanceof QuestPopup){
				if( ((QuestPopup)this).withCheckSymbol  == true){				
					// The popup is sized by the longer line as a share of the whole text. Length
					// 20 with the newline at 12 gives parts 12 and 8, so the factor is 12/20 =
					// 0.6.
					int part1 = string_.indexOf("\n");
					int part2 = string_.length()-part1;
				
					factorTextInThisPopup = part1>part2?part1:part2;
					factorTextInThisPopup = factorTextInThisPopup/string_.length();
				}
				bgFactorPart = 0.7f;
			}
			else
			{
				if(this instanceof Popup){
					// Every popup that is not a QuestPopup compares the label with 0.64 of the
					// background width.
					bgFactorPart = 0.64f;
				}
			}
			
			// Example: a label 128 wide on a background 200 wide gives 128/(200*0.64) = 1, so Y
			// stays 1. The sprite grows to 1.4 by 1.5, then settles at 1.3 by 1.2. A label 64 wide
			// gives X = Y = 0.5, so the sprite goes to 0.9 by 1.0, then to 0.8 by 0.7.
			float popupFactorX = label.contentSize().width*factorTextInThisPopup/(contentSize().width*bgFactorPart);
			float popupFactorY = 1.f;
			if(popupFactorX<1)
				popupFactorY = popupFactorX;
			
			CCFiniteTimeAction a1 = CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,
					CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0.4f+popupFactorX, 0.5f+popupFactorY));
	
			CCFiniteTimeAction a2 = CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,
					CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 0.3f+popupFactorX, 0.2f+popupFactorY));
	
			runAction(CCSequence.actions(a1, a2, null));
	
			// The label overshoots to 1.25 and settles at 1, over the same 0.4 seconds as the
			// background.
			label.runAction(CCSequence.actions(
					CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1.25f, 1.25f)),
					CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.1f, 1,1)), null));
		}			
	}
	
	public void hideAction() {
		CCFiniteTimeAction hideAction = CCCallFunc.actionWithTarget(CCCallFunc.class,this,"hide");		
		CCSequence popAction = CCSequence.actions(
				CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0,0)),				
				hideAction,				
				null);
		runAction(popAction);	
		label.runAction(CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0, 0)));
		// The callback is requested as the shrink starts, not after hide has run.
		afterCallFunction();
	}
	
	public void afterCallFunction()
	{
		// The call is scheduled as an action on parent, so stopAllActions on this popup does not
		// cancel it.
		if(callFunction!=null && !callFunction.equals(""))
			parent.runAction(CCCallFunc.actionWithTarget(CCCallFunc.class,parent, callFunction));			
	}	

	/**
	 * Pulses without end: 0.5 s toward the reddish tint (150,100,100), then 0.5 s back to white.
	 * The next showString stops the pulse and resets both colours.
	 */
	public void blink() {
		CCFiniteTimeAction redShift = CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,
				CCTintTo.actionWithDuration(CCTintTo.class, 0.5f, 150, 100, 100));
		CCFiniteTimeAction orgShift = CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,
				CCTintTo.actionWithDuration(CCTintTo.class, 0.5f, 255, 255, 255));
		CCSequence pulsate = CCSequence.actions(redShift, orgShift, null);
		
		label.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, pulsate));
		
		// The sprite gets its own copies of the tint actions instead of sharing the label's.
		redShift = (CCFiniteTimeAction) redShift.copy();
		orgShift = (CCFiniteTimeAction) orgShift.copy();
		pulsate = CCSequence.actions(redShift, orgShift, null);
		
		runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class, pulsate));
	}

	public void cleanup()
	{
		// The label lives under parent, not under this sprite, so it has to be removed there
		// explicitly.
		this.parent.removeChild(label, true);
		super.cleanup();
	}
}
