// Stand-in for the engine's menu (com.hg.android.cocos2d), written from the game's calls: a layer
// holding menu items, which finds the item under a touch.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.support.UITouch;

public class CCMenu extends CCLayer {
	private static final float PADDING = 5;

	public enum MenuState {
		kMenuStateWaiting, kMenuStateTrackingTouch
	}

	protected MenuState state_ = MenuState.kMenuStateWaiting;
	protected CCMenuItem selectedItem_;

	public static <T extends CCMenu> T menuWithItems(Class<T> cls, CCMenuItem... items) {
		T m = newInstance(cls);
		m.initWithItems(items);
		return m;
	}

	/**
	 * Adds the items, skipping nulls (a list may end in one, and an item left out may be one),
	 * centres the menu in the window and takes touches.
	 */
	public void initWithItems(CCMenuItem... items) {
		CGSize s = CCDirector.sharedDirector().winSize();
		setContentSize(s);
		setPosition(s.width / 2, s.height / 2);
		for (CCMenuItem item : items) {
			if (item != null)
				addChild(item, 0);
		}
		selectedItem_ = null;
		state_ = MenuState.kMenuStateWaiting;
		setIsTouchEnabled(true);
	}

	/** The visible, enabled item under the touch, or null. */
	protected CCMenuItem itemForTouch(UITouch touch) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		for (CCNode n : children_) {
			if (n instanceof CCMenuItem && n.visible() && ((CCMenuItem) n).isEnabled()) {
				CGSize size = n.contentSize();
				if (CGGeometry.CGRectContainsPoint(CGGeometry.CGRectMake(0, 0, size.width, size.height), n.convertToNodeSpace(p)))
					return (CCMenuItem) n;
			}
		}
		return null;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		if (selectedItem_ != null)
			selectedItem_.unselected();
		state_ = MenuState.kMenuStateWaiting;
	}

	/** One column, centred on the menu's position, with a little space between items. */
	public void alignItemsVertically() {
		float height = -PADDING;
		for (CCNode n : children_)
			height += n.contentSize().height * n.scaleY() + PADDING;
		float y = height / 2;
		for (CCNode n : children_) {
			float h = n.contentSize().height * n.scaleY();
			n.setPosition(0, y - h / 2);
			y -= h + PADDING;
		}
	}

	/** One row, centred on the menu's position, with a little space between items. */
	public void alignItemsHorizontally() {
		float width = -PADDING;
		for (CCNode n : children_)
			width += n.contentSize().width * n.scaleX() + PADDING;
		float x = -width / 2;
		for (CCNode n : children_) {
			float w = n.contentSize().width * n.scaleX();
			n.setPosition(x + w / 2, 0);
			x += w + PADDING;
		}
	}
}
