package com.drateno.localization;

import android.graphics.Paint;

import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCSprite;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;
import com.hg.dynamitefishing.ui.TextBox;

/**
 * A text box that asks to confirm: a header and OK and cancel buttons on its panel.
 */
public class Yodo1TextBox extends TextBox {

	public void setHeader(float posX, float posY, String text, Paint.Align align) {
		setHeaderPosition(posX, posY);
		setHeader(text, align);
	}

	/**
	 * Cancel at the panel's bottom left, OK at its bottom right; each calls the target's public
	 * method of that name, without arguments. Needs the panel and the buttons sprite sheet.
	 */
	public void yodo1SetBtns(Object target, String okSelector, String cancelSelector) {
		float halfWidth = panel.contentSize().width / 2;
		float halfHeight = panel.contentSize().height / 2;

		CCSprite cancel = CCSprite.spriteWithSpriteFrameName("but_notok.png");
		CCMenuItemImage cancelItem = CCMenuItemImage.itemFromNormalSprite(cancel, cancel, target, cancelSelector);
		cancelItem.setAnchorPoint(0, 0);
		cancelItem.setPosition(-halfWidth, -halfHeight);

		CCSprite ok = CCSprite.spriteWithSpriteFrameName("but_ok.png");
		CCMenuItemImage okItem = CCMenuItemImage.itemFromNormalSprite(ok, ok, target, okSelector);
		okItem.setAnchorPoint(1, 0);
		okItem.setPosition(halfWidth, -halfHeight);

		CCMenu buttons = CCMenu.menuWithItems(new CCMenuItem[] { cancelItem, okItem, null });
		buttons.setAnchorPoint(0, 0);
		buttons.setPosition(0, 0);
		addChild(buttons);
	}
}
