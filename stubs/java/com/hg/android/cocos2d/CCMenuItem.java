// Stand-in for the engine's menu items (com.hg.android.cocos2d), written from the game's calls. An
// activated item calls its target's method selector(Object sender), or else selector().
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;

import java.lang.reflect.Method;
import java.util.function.Consumer;

public class CCMenuItem extends CCNode {
	protected boolean isEnabled_ = true;
	private Object target_;
	private String selector_;

	public CCMenuItem() {
		setAnchorPoint(0.5f, 0.5f);
	}

	/** A null target or selector makes an item that calls nothing. */
	public void initWithTarget(Object target, String selector) {
		target_ = target;
		selector_ = selector;
		isEnabled_ = true;
	}

	public void activate() {
		if (!isEnabled_ || target_ == null || selector_ == null)
			return;
		Method m = Selector.find(target_, selector_, Object.class);
		if (m != null) {
			Selector.call(m, target_, this);
			return;
		}
		m = Selector.find(target_, selector_);
		if (m != null)
			Selector.call(m, target_);
		else
			Selector.missing(target_, selector_);
	}

	public void selected() {
	}

	public void unselected() {
	}

	public boolean isEnabled() {
		return isEnabled_;
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled_ = enabled;
	}

	/** The item's rectangle in its parent's space. */
	public CGRect rect() {
		return CGGeometry.CGRectMake(position.x - contentSize_.width * anchorPoint_.x, position.y - contentSize_.height * anchorPoint_.y,
				contentSize_.width, contentSize_.height);
	}

	/** Called while a finger held on the item moves, with the touch relative to its anchor point. */
	public void dragToPoint(CGPoint local) {
	}

	/**
	 * The superclass of the image and label items. Its private classes hide the names
	 * CCMenuItemImage and CCMenuItemLabel from the game's subclasses of those items, so that in their
	 * bodies the names mean the game's own classes.
	 */
	public static class CCNestedMenuItem extends CCMenuItem {
		@SuppressWarnings("unused")
		private static final class CCMenuItemImage {
		}

		@SuppressWarnings("unused")
		private static final class CCMenuItemLabel {
		}
	}

	/** An item showing a normal, a selected and a disabled image (often one node for all three). */
	public static class CCMenuItemImage extends CCNestedMenuItem implements CCProtocols.CCRGBAProtocol {
		private CCNode normalImage_, selectedImage_, disabledImage_;

		public static <T extends CCNode & CCProtocols.CCRGBAProtocol> CCMenuItemImage itemFromNormalSprite(T normal, T selected, Object target, String selector) {
			return itemFromNormalSprite(normal, selected, null, target, selector);
		}

		public static <T extends CCNode & CCProtocols.CCRGBAProtocol> CCMenuItemImage itemFromNormalSprite(T normal, T selected, T disabled, Object target, String selector) {
			CCMenuItemImage item = new CCMenuItemImage();
			item.initFromNormalSprite(normal, selected, disabled, target, selector);
			return item;
		}

		/** The item takes the normal image's size; disabled, target and selector may be null. */
		public <T extends CCNode & CCProtocols.CCRGBAProtocol> void initFromNormalSprite(T normal, T selected, T disabled, Object target, String selector) {
			initWithTarget(target, selector);
			normalImage_ = normal;
			selectedImage_ = selected;
			disabledImage_ = disabled;
			setContentSize(normal.contentSize());
		}

		/** The same with images at those asset paths. */
		public void initFromNormalImage(String normal, String selected, String disabled, Object target, String selector) {
			initFromNormalSprite(CCSprite.spriteWithFile(normal), CCSprite.spriteWithFile(selected),
					disabled == null ? null : CCSprite.spriteWithFile(disabled), target, selector);
		}

		public CCNode normalImage() {
			return normalImage_;
		}

		/** Does f to each of the images there is. */
		private void eachImage(Consumer<CCProtocols.CCRGBAProtocol> f) {
			for (CCNode n : new CCNode[] { normalImage_, selectedImage_, disabledImage_ }) {
				if (n != null)
					f.accept((CCProtocols.CCRGBAProtocol) n);
			}
		}

		@Override
		public void setColor(CCTypes.ccColor3B color) {
			eachImage(i -> i.setColor(color));
		}

		@Override
		public CCTypes.ccColor3B color() {
			return ((CCProtocols.CCRGBAProtocol) normalImage_).color();
		}

		@Override
		public void setOpacity(int opacity) {
			eachImage(i -> i.setOpacity(opacity));
		}

		@Override
		public int opacity() {
			return ((CCProtocols.CCRGBAProtocol) normalImage_).opacity();
		}

		@Override
		public void setOpacityModifyRGB(boolean modify) {
			eachImage(i -> i.setOpacityModifyRGB(modify));
		}
	}

	/** An item showing a label. */
	public static class CCMenuItemLabel extends CCNestedMenuItem implements CCProtocols.CCRGBAProtocol {
		private CCNode label_;

		/** The item takes the label's size. */
		public <T extends CCNode & CCProtocols.CCLabelProtocol & CCProtocols.CCRGBAProtocol> void initWithLabel(T label, Object target, String selector) {
			initWithTarget(target, selector);
			label_ = label;
			setContentSize(label.contentSize());
		}

		public CCNode label() {
			return label_;
		}

		private CCProtocols.CCRGBAProtocol rgba() {
			return (CCProtocols.CCRGBAProtocol) label_;
		}

		@Override
		public void setColor(CCTypes.ccColor3B color) {
			rgba().setColor(color);
		}

		@Override
		public CCTypes.ccColor3B color() {
			return rgba().color();
		}

		@Override
		public void setOpacity(int opacity) {
			rgba().setOpacity(opacity);
		}

		@Override
		public int opacity() {
			return rgba().opacity();
		}

		@Override
		public void setOpacityModifyRGB(boolean modify) {
			rgba().setOpacityModifyRGB(modify);
		}
	}
}
