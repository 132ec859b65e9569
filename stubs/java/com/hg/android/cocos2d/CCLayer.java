// Stand-in for the engine's layer (com.hg.android.cocos2d), written from the game's calls: a
// window-sized node that can take touches and accelerometer readings.
package com.hg.android.cocos2d;

import android.hardware.Sensor;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.UI.UIAcceleration;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.cocos2d.support.UITouch;

/**
 * A window-sized layer that hooks touches and the accelerometer on entering and unhooks them on
 * exit; its colour subclass only keeps colour and opacity and draws nothing, unlike the engine's,
 * which fills its rectangle with them.
 */
public class CCLayer extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate, UIAccelerometer.UIAccelerometerDelegate {
	private boolean isTouchEnabled_;
	private boolean isAccelerometerEnabled_;

	public CCLayer() {
		isRelativeAnchorPoint_ = false;
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	/** Registers the layer for touches while it runs. */
	public void setIsTouchEnabled(boolean enabled) {
		if (enabled == isTouchEnabled_)
			return;
		isTouchEnabled_ = enabled;
		if (isRunning_) {
			if (enabled)
				registerWithTouchDispatcher();
			else
				CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		}
	}

	public boolean isTouchEnabled() {
		return isTouchEnabled_;
	}

	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, false);
	}

	/** Passes accelerometer readings to accelerometer() while the layer runs. */
	public void setIsAccelerometerEnabled(boolean enabled) {
		if (enabled == isAccelerometerEnabled_)
			return;
		isAccelerometerEnabled_ = enabled;
		if (isRunning_)
			UIAccelerometer.sharedAccelerometer().setDelegate(enabled ? this : null);
	}

	@Override
	public void accelerometer(Sensor sensor, UIAcceleration acceleration) {
	}

	@Override
	public void onEnter() {
		if (isTouchEnabled_)
			registerWithTouchDispatcher();
		super.onEnter();
		if (isAccelerometerEnabled_)
			UIAccelerometer.sharedAccelerometer().setDelegate(this);
	}

	@Override
	public void onExit() {
		if (isTouchEnabled_)
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		if (isAccelerometerEnabled_)
			UIAccelerometer.sharedAccelerometer().setDelegate(null);
		super.onExit();
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		return false;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
	}

	/** A layer filled with one colour. */
	public static class CCLayerColor extends CCLayer implements CCProtocols.CCRGBAProtocol {
		private CCTypes.ccColor3B color_ = new CCTypes.ccColor3B();
		private int opacity_;

		public static <T extends CCLayerColor> T layerWithColor(Class<T> cls, CCTypes.ccColor4B color) {
			T layer = newInstance(cls);
			layer.initWithColor(color);
			return layer;
		}

		/** Window-sized. */
		public void initWithColor(CCTypes.ccColor4B color) {
			CGSize s = CCDirector.sharedDirector().winSize();
			initWithColor(color, s.width, s.height);
		}

		public void initWithColor(CCTypes.ccColor4B color, float w, float h) {
			color_ = new CCTypes.ccColor3B(color.r, color.g, color.b);
			opacity_ = color.a;
			contentSize_.width = w;
			contentSize_.height = h;
		}

		@Override
		public void setColor(CCTypes.ccColor3B color) {
			color_ = new CCTypes.ccColor3B(color);
		}

		@Override
		public CCTypes.ccColor3B color() {
			return new CCTypes.ccColor3B(color_);
		}

		@Override
		public void setOpacity(int opacity) {
			opacity_ = opacity;
		}

		@Override
		public int opacity() {
			return opacity_;
		}

		@Override
		public void setOpacityModifyRGB(boolean modify) {
		}
	}
}
