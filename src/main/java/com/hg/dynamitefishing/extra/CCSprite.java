/*
 * Sprite that, under a PanningLayer, draws only when on screen and also draws a copy shifted left
 * by the map width, so content wraps around the map; elsewhere it acts as a plain sprite.
 * setPosition applies the same test to hide sprites that leave the screen and show them again when
 * they return.
 */
package com.hg.dynamitefishing.extra;

import android.opengl.GLES10;

import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.scenes.PanningLayer;

public class CCSprite extends com.hg.android.cocos2d.CCSprite {

	/**
	 * Set when setPosition hid the sprite, so only sprites hidden by that check get shown again,
	 * not ones hidden elsewhere.
	 */
	private boolean culled;

	@Override
	public void visit() {
		if (parent() instanceof PanningLayer) {
			// Screen x is the position plus the layer's pan; the test needs the full scaled width
			// past 0 and the half-width left side before the screen width, e.g. width 100, scale
			// 1, myX −90 passes since 10 ≥ 0.
			float myX = position.x + Globals.gameScene.panningLayer.position.x;
			float scale = Math.abs(scaleX());
			
			if (contentSize().width * scale + myX >= 0.0f
					&& myX - contentSize().width * scale / 2.0f <= Globals.getScreenW())
				super.visit();
			
			// draw the wrapped copy shifted by the map width if it is on screen
			if (contentSize().width * scale + myX - Globals.mapWidth >= 0.0f
					&& myX - contentSize().width * scale / 2.0f - Globals.mapWidth <= Globals.getScreenW()) {
				GLES10.glPushMatrix();
				GLES10.glTranslatef(-Globals.mapWidth, 0.0f, 0.0f);
				super.visit();
				GLES10.glPopMatrix();
			}
		} else {
			super.visit();
		}
	}
	
	@Override
	public void setPosition(float x, float y) {
		// Visibility is worked out from the new position x before super.setPosition moves the sprite.
		boolean visible = false;
		
		if (parent() instanceof PanningLayer) {
			float myX = x + Globals.gameScene.panningLayer.position.x;
			float scale = Math.abs(scaleX());
			
			if (contentSize().width * scale + myX >= 0.0f
					&& myX - contentSize().width * scale / 2.0f <= Globals.getScreenW())
				visible = true;
			
			if (contentSize().width * scale + myX - Globals.mapWidth >= 0.0f
					&& myX - contentSize().width * scale / 2.0f - Globals.mapWidth <= Globals.getScreenW()) {
				GLES10.glPushMatrix();
				GLES10.glTranslatef(-Globals.mapWidth, 0.0f, 0.0f);
				visible = true;
				GLES10.glPopMatrix();
			}
		} else {
			visible = true;
		}
		
		if (visible && culled) {
			culled = false;
			setVisible(true);
		} else if (!visible && visible()) {
			culled = true;
			setVisible(false);
		}
		super.setPosition(x, y);
	}
	
	public static CCSprite spriteWithSpriteFrameName (String spriteFrameName) {
		CCSprite pret = new CCSprite();
		pret.initWithSpriteFrameName(spriteFrameName);
		return pret;
	}    
}
