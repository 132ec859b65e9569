/*
 * Menu item that maps a value in minValue..maxValue to a knob position along a track, horizontal
 * or vertical by the track's shape. initFromTrackImage must run first, because setValue and
 * dragToPoint read the knob and the content size. dragToPoint turns a touch point back into a
 * value, clamps it through setValue and then fires the callback via activate.
 */
package com.hg.dynamitefishing.extra;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.support.CGPointExtension;

public class CCMenuItemSlider extends CCMenuItem {
	
	CCNode trackImage_;
	CCNode knobImage_;
	
	public float value;
	public float maxValue; //! Maximum value that slider can hold.
	public float minValue; //! Minimum value that slider can hold.
	public float startValue;
	
	boolean isVertical; //! orientation of the image
	
	/**
	 * Instance variant that makes the slider its own target with an empty selector.
	 */
	public CCMenuItemSlider itemFromTrackImage(String trackImage, String knobImage){
		return initFromTrackImage(trackImage, knobImage, this, "");
	}
	
	public static CCMenuItemSlider itemFromTrackImage(String trackImage, String knobImage, Object target, String selector){
        CCMenuItemSlider slider = new CCMenuItemSlider();
        return slider.initFromTrackImage(trackImage, knobImage, target, selector);
	}
	
	public CCMenuItemSlider initFromTrackImage(String trkImage, String knbImage, Object t, String selector) {
		super.initWithTarget(t, selector);
		
		trackImage_ = CCSprite.spriteWithSpriteFrameName(trkImage);
		knobImage_ = CCSprite.spriteWithSpriteFrameName(knbImage);
		
		this.setContentSize(trackImage_.contentSize());
		this.addChild(knobImage_, 2);
		
		// Taller than wide means vertical; a square track counts as horizontal.
		isVertical = ( (this.contentSize().height > this.contentSize().width ) ? true:false );
		
		minValue = 0;
		maxValue = 100;
		// Defaults give a 0–100 range with the knob centered.
		setValue(50);
		
		return this;
	}
	
	//! set the slider to a new value
	public void setValue(float aValue) {
		float valueRatio = 0.0f;
		if (isVertical) {
			// Pixels of travel per value unit, with the knob size subtracted so the knob stays
			// inside the track; e.g. track 200 wide, knob 20, range 0–100 gives 1.8, and value 50
			// puts the knob centre at 10 + 50 × 1.8 = 100.
			valueRatio = (this.contentSize().height - knobImage_.contentSize().height) / (maxValue - minValue);
		} else {
			valueRatio = (this.contentSize().width - knobImage_.contentSize().width) / (maxValue - minValue);
		}
		if (aValue < minValue)
			value = minValue;
		else if (aValue > maxValue)
			value = maxValue;
		else
			value = aValue;
		
		// move the knob
		if(isVertical) {
			knobImage_.position = CGPointExtension.ccp(this.contentSize().width / 2, knobImage_.contentSize().height / 2 + ( value - minValue ) * valueRatio);
		} else {
			knobImage_.position = CGPointExtension.ccp(knobImage_.contentSize().width / 2 + ( value - minValue ) * valueRatio, this.contentSize().height / 2);
		}
	}
	
	@Override
	public void draw() {
		// Only the track is drawn here, since the knob is a child.
		trackImage_.draw();
	}
	
	//! move the slider knob to a point that is being dragged to
	@Override
	public void dragToPoint(CGGeometry.CGPoint aPoint){
		// Inverse of setValue's mapping; with the same track, a touch at x 100 gives 100/180 ×
		// (100 − 10) = 50.
		float vt = 0.0f;
		
		if(isVertical) {
			vt = (maxValue - minValue) / (this.contentSize().height - knobImage_.contentSize().height);
			vt = vt * (aPoint.y - (knobImage_.contentSize().height / 2.0f));
		} else {
			vt = (maxValue - minValue) / (this.contentSize().width - knobImage_.contentSize().width);
			vt = vt * (aPoint.x - (knobImage_.contentSize().width / 2.0f));
		}
		
		setValue(minValue + vt);
		activate();
	}
}
