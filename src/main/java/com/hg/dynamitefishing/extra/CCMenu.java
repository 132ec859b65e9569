/*
 * Extends the engine menu with a configurable touch priority and an ignoreUpEvent flag. The menu
 * registers as a swallowing targeted touch delegate at touchPriority. A touch begin selects the
 * item under the finger and starts tracking, moves change the selection or drag the selected item,
 * and the end activates that item unless ignoreUpEvent was set in the meantime.
 * replacedItemForTouch finds an item from a raw MotionEvent instead.
 */
package com.hg.dynamitefishing.extra;

import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;

public class CCMenu extends com.hg.android.cocos2d.CCMenu {

	/**
	 * Public, so other code can cancel activation for the touch in progress. It is cleared at the
	 * begin and end of every touch, so it affects only one touch.
	 */
	public boolean ignoreUpEvent = false;
	/**
	 * Read when registering with the dispatcher; menuWithItems with a priority replaces this
	 * default.
	 */
	public int touchPriority = Integer.MIN_VALUE + 1;
	
	public static CCMenu menuWithItems(CCMenuItem... item) {
		CCMenu m = new CCMenu();
		m.initWithItems(item);
		return m;
	}
	
	public static CCMenu menuWithItems(int priority, CCMenuItem... item) {
		CCMenu m = new CCMenu();
		m.initWithItems(priority, item);
		return m;
	}
	
	public void initWithItems(int priority, CCMenuItem... item) {
		// Assigned before the base initialization, so registerWithTouchDispatcher reads the chosen
		// value whenever it runs.
		touchPriority = priority;
		super.initWithItems(item);
	}
	
	@Override
	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, touchPriority, true);
	}
	
	@Override
	public boolean ccTouchBegan(UITouch touch) {
		ignoreUpEvent = false;

		boolean bEat = false;
		// Only a visible menu that is waiting, not already tracking, takes the touch, and only
		// when an item lies under the finger; returning true claims it.
		if ((state_ == com.hg.android.cocos2d.CCMenu.MenuState.kMenuStateWaiting) && visible()) {
			selectedItem_ = itemForTouch(touch);

			if (selectedItem_ != null) {
				selectedItem_.selected();
				state_ = com.hg.android.cocos2d.CCMenu.MenuState.kMenuStateTrackingTouch;
				bEat = true;
			}
		}
		
		return bEat;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		assert (state_ == com.hg.android.cocos2d.CCMenu.MenuState.kMenuStateTrackingTouch) : "[Menu ccTouchMoved] -- invalid state";

		CCMenuItem currentItem = itemForTouch(touch);

		// Moving onto another item, or off every item, moves the selection. Moving within the same
		// item passes the touch point, relative to the item's anchor point, to dragToPoint.
		if (currentItem != selectedItem_) {
			if (selectedItem_ != null) {
				selectedItem_.unselected();
			}
			
			selectedItem_ = currentItem;
			
			if (selectedItem_ != null) {
				selectedItem_.selected();
			}
		} else if (selectedItem_ != null) {
			CGGeometry.CGPoint touchLocation = selectedItem_.convertTouchToNodeSpaceAR(touch);
			selectedItem_.dragToPoint(touchLocation);
		}
	}
	
	@Override
	public void ccTouchEnded(UITouch touch) {
		assert (state_ == com.hg.android.cocos2d.CCMenu.MenuState.kMenuStateTrackingTouch) : "[Menu ccTouchEnded] -- invalid state";

		state_ = com.hg.android.cocos2d.CCMenu.MenuState.kMenuStateWaiting;

		if (selectedItem_ != null) {
			selectedItem_.unselected();
			// The item is always unselected, but it is activated only if ignoreUpEvent was not set
			// during this touch.
			if (!ignoreUpEvent) {
				selectedItem_.activate();
			}
		}
		
		state_ = com.hg.android.cocos2d.CCMenu.MenuState.kMenuStateWaiting;
		ignoreUpEvent = false;
	}
	
	
	/**
	 * Converts the event's view coordinates to GL space, then casts each non-null child to
	 * CCMenuItem, so any other child type throws. It returns the first enabled child whose local
	 * rect, starting at the origin, contains the point, or null if none does.
	 */
	public CCMenuItem replacedItemForTouch(MotionEvent touch) {
		CCMenuItem item;

		CGGeometry.CGPoint touchLocation = CGGeometry.CGPointMake(touch.getX(), touch.getY());
		touchLocation = CCDirector.sharedDirector().convertToGL(touchLocation);

		for (CCNode n : children_) {

			if (n == null) continue;
			
			item = (CCMenuItem) n;

			//get relative point
			CGGeometry.CGPoint local = item.convertToNodeSpace(touchLocation);
			CGGeometry.CGRect r = item.rect();

			if (CGGeometry.CGRectContainsPoint(CGGeometry.CGRectMake(CGGeometry.CGPointZero, r.size), local) && item.isEnabled())
				return item;

		}
		return null;
	}
}
