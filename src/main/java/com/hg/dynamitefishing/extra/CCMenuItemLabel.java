/*
 * Menu label item that draws and reloads the label's child nodes along with the label, and plays a
 * haptic effect before the callback only when enabled. label() is cast to CCLabel, so the label
 * passed in must be one.
 */
package com.hg.dynamitefishing.extra;

import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.dynamitefishing.hapticlayer.HapticLayerPlayer;

public class CCMenuItemLabel extends CCMenuItem.CCMenuItemLabel {
	
	@Override
	public void draw() {
		
		CCLabel label = (CCLabel) label();
		
		for (CCNode child : label.children()) {
			child.draw();
		}
		
		super.draw();
	}
	
	public static <T extends CCNode & CCProtocols.CCLabelProtocol & CCProtocols.CCRGBAProtocol> CCMenuItemLabel itemWithLabel(T label, Object target, String selector) {
		CCMenuItemLabel m = new CCMenuItemLabel();
		m.initWithLabel(label, target, selector);
		return m;
	}
	
	@Override
	public void reloadTextures() {
		super.reloadTextures();
		
		CCLabel label = (CCLabel) label();
		
		// Keeps the children's textures in step with the label's own after a reload.
		for (CCNode child : label.children()) {
			child.reloadTextures();
		}
	}


	@Override
	public void 	activate() {

		// Menu callbacks only work when the MenuItem is enabled.
		if(isEnabled_) {
			HapticLayerPlayer.createWithEffectId(2, 0, 0.0f).play();

			super.activate();
		}
	}	
}
