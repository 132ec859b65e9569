/*
 * Sprite pointer that follows one entry of a CCMenu by its child index curMenuEntryID, placed at
 * the menu position plus the entry position plus a quarter of the entry width and the offset. The
 * index moves by direct selection, by wrap-around next and previous, or by the d-pad search in
 * nextDistanceMenuElement, and klickSelected activates whichever entry it names. setMenu moves to
 * entry 0, so setOffset must come first for that first position to use the offset.
 */
package com.hg.dynamitefishing.extra;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.support.CGPointExtension;

public class Cursor extends CCSprite {
	CCMenu menu;
	public float offsetX = 0;
	public float offsetY = 0;
	public int curMenuEntryID;
	
	public static Cursor spriteWithSpriteFrameName (String spriteFrameName) {
		Cursor pret = new Cursor();
		pret.initWithSpriteFrameName(spriteFrameName);
		return pret;
	}
	
	@Override
	public void init() {
		super.init();
		
		this.setAnchorPoint(0.25f, 1);
		
		curMenuEntryID = 0;
	}
	
	public void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}
	
	public void setMenu(CCMenu menu) {
		this.menu = menu;
		selectMenuElement(0);
	}
	
	public CCMenu getMenu() {
		return menu;
	}
	
	public void selectMenuElement(int id) {
		if (menu != null) {
			// An id past the end falls back to 0; an empty menu keeps the index but skips
			// positioning.
			if (menu.children().size() <= id)
				curMenuEntryID = 0;
			else
				curMenuEntryID = id;
			
			if (menu.children().size() > 0) {
				setPosition(CGPointExtension.ccpAdd(
						CGPointExtension.ccpAdd(menu.position, ((CCNode)menu.children().get(curMenuEntryID)).position),
						CGPointExtension.ccp(((CCNode)menu.children().get(curMenuEntryID)).contentSize().width / 4.0f + offsetX, offsetY)));
			}
		}
	}
	
	public int nextMenuElement() {
		if (menu != null) {
			// Wraps from the last entry back to 0.
			if (menu.children().size() > curMenuEntryID + 1)
				curMenuEntryID++;
			else
				curMenuEntryID = 0;
			
			setPosition(CGPointExtension.ccpAdd(
					CGPointExtension.ccpAdd(menu.position, ((CCNode)menu.children().get(curMenuEntryID)).position),
					CGPointExtension.ccp(((CCNode)menu.children().get(curMenuEntryID)).contentSize().width / 4.0f + offsetX, offsetY)));
			
			return curMenuEntryID;
		}
		
		return 0;
	}
	
	public int prevMenuElement() {
		if (menu != null) {
			// Wraps from entry 0 to the last entry.
			if (curMenuEntryID - 1 >= 0)
				curMenuEntryID--;
			else
				curMenuEntryID = menu.children().size() - 1;
			
			setPosition(CGPointExtension.ccpAdd(
					CGPointExtension.ccpAdd(menu.position, ((CCNode)menu.children().get(curMenuEntryID)).position),
					CGPointExtension.ccp(((CCNode)menu.children().get(curMenuEntryID)).contentSize().width / 4.0f + offsetX, offsetY)));
			
			return curMenuEntryID;
		}
		
		return 0;
	}
	
	// moves the cursor to the nearest enabled entry in the direction of the pressed d-pad key
	public int nextDistanceMenuElement(int keycode) {
		if (menu != null && menu.children().size() > 0) {
			CCNode curMenuEntry = (CCNode)menu.children().get(curMenuEntryID);
			CCNode nextEntry = null;
			float angle;
			float minDist = 1000000;
			float entryScore;
			
			for (CCNode entry : menu.children()) {
				// Degrees from straight down to the vector from the candidate to the current
				// entry: 0 means the candidate is directly above, ±180 below, +90 to the left and
				// −90 to the right.
				angle = (float) Math.toDegrees(CGPointExtension.ccpAngleSigned(CGPointExtension.ccp(0, -1000), 
						CGPointExtension.ccp(curMenuEntry.position.x - entry.position.x, curMenuEntry.position.y - entry.position.y)));
				entryScore = -1;
				
				// Only other CCMenuItems count, and each key keeps the nearest enabled one inside
				// its cone, with <= letting a later child win a tie.
				if (entry instanceof CCMenuItem && entry != curMenuEntry) {
					switch (keycode) {
						case KeyEvent.KEYCODE_DPAD_UP:
							// Cones are up |angle| ≤ 75, down ≥ 105, left 15 to 165 and right −15
							// to −165, so a diagonal entry can be reached by two keys.
							if (Math.abs(angle) <= 75.0f
								&& CGPointExtension.ccpDistance(entry.position, curMenuEntry.position) <= minDist
								&& ((CCMenuItem)entry).isEnabled()) {
								minDist = CGPointExtension.ccpDistance(entry.position, curMenuEntry.position);
								entryScore = Math.min(Math.abs(180.0f - Math.abs(angle)), Math.abs(angle));
								nextEntry = entry;
							}
							break;
						
						case KeyEvent.KEYCODE_DPAD_DOWN:
							if (Math.abs(angle) >= 105.0f
								&& CGPointExtension.ccpDistance(entry.position, curMenuEntry.position) <= minDist
								&& ((CCMenuItem)entry).isEnabled()) {
								minDist = CGPointExtension.ccpDistance(entry.position, curMenuEntry.position);
								entryScore = Math.min(Math.abs(180.0f - Math.abs(angle)), Math.abs(angle));
								nextEntry = entry;
							}
							break;
							
						case KeyEvent.KEYCODE_DPAD_LEFT:
							if (angle > 15.0f && angle <= 165.0f
									&& CGPointExtension.ccpDistance(entry.position, curMenuEntry.position) <= minDist
									&& ((CCMenuItem)entry).isEnabled()) {
								minDist = CGPointExtension.ccpDistance(entry.position, curMenuEntry.position);
								entryScore = Math.abs(90.0f - Math.abs(angle));
								nextEntry = entry;
							}
							break;
							
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							if (angle < -15.0f && angle >= -165.0f
									&& CGPointExtension.ccpDistance(entry.position, curMenuEntry.position) <= minDist
									&& ((CCMenuItem)entry).isEnabled()) {
								minDist = CGPointExtension.ccpDistance(entry.position, curMenuEntry.position);
								entryScore = Math.abs(90.0f - Math.abs(angle));
								nextEntry = entry;
							}
							break;
					}
				}
			}
			
			// With no candidate the cursor stays put and the current index is returned.
			if (nextEntry != null) {
				curMenuEntryID = menu.children().indexOf(nextEntry);
				setPosition(CGPointExtension.ccpAdd(
						CGPointExtension.ccpAdd(menu.position, nextEntry.position),
						CGPointExtension.ccp(nextEntry.contentSize().width / 4.0f + offsetX, offsetY)));
				
			}
			
		}
		
		return curMenuEntryID;
	}
	
	public void klickSelected() {
		// Activates the current entry only when it is an enabled CCMenuItem.
		if (menu.children() != null && menu.children().size() > 0 && menu.children().get(curMenuEntryID) instanceof CCMenuItem &&
				((CCMenuItem)menu.children().get(curMenuEntryID)).isEnabled())
			((CCMenuItem)menu.children().get(curMenuEntryID)).activate();
	}
}
