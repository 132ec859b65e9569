/*
 * Builds a dialog-style node from a panel sprite, an optional polaroid picture and up to four
 * black text labels: header, body, an item count line and a level name. Labels are rebuilt by
 * their set methods, each removing the previous child first, and their wrap width depends on the
 * current panel, polaroid and margin. setPanel must therefore run before setPolaroid or any label
 * setter, and setPolaroid before the labels it should narrow. The initWithPanel and initWithIcon
 * variants build a fixed layout in one call, using fonts, sizes and colours of their own.
 */
package com.hg.dynamitefishing.ui;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.Level;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;
import com.hg.dynamitefishing.extra.CCMenuItemImage;

public class TextBox extends NodeGroup {
	public CCSprite panel;
	float fontSizeHeader, fontSizeBody;
	/**
	 * Taken off both sides of the panel width when a label's wrap width is computed, so it narrows
	 * text by twice its value.
	 */
	float borderMargin;
	CCSprite polaroid;
	CCLabel header;
	CCLabel body;
	CCLabel image;
	CCLabel location;
	CCMenu menu;
	CCMenuItemImage menuArrowLeft, menuArrowRight;
	CGGeometry.CGPoint headerPosition, bodyPosition, iconPosition, imagePosition, locationPosition;

	/**
	 * Zero until setPolaroid runs; half of it is subtracted from every label width, so a polaroid
	 * narrows the text by half its own width.
	 */
	public float polaroidWidth;
	String fontName;
	
	public float getFontSizeHeader() {
		return fontSizeHeader;
	}

	public void setFontSizeHeader(float fontSizeHeader) {
		this.fontSizeHeader = fontSizeHeader;
	}

	public float getFontSizeBody() {
		return fontSizeBody;
	}

	public void setFontSizeBody(float fontSizeBody) {
		this.fontSizeBody = fontSizeBody;
	}

	public float getBorderMargin() {
		return borderMargin;
	}

	public void setBorderMargin(float borderMargin) {
		this.borderMargin = borderMargin;
	}
	
	public void dealloc() {
		fontName = "";
		super.dealloc();
	}
	
	public void init() {
		super.init();
		
		headerPosition = CGGeometry.CGPointMake(0f, 30f);
		bodyPosition = CGGeometry.CGPointMake(0f, 0f);
		imagePosition = CGGeometry.CGPointMake(0f, -60f);
		locationPosition = CGGeometry.CGPointMake(0f, -90f);
		borderMargin = 50f;
		fontSizeHeader = Globals.fontsizeTextboxTitle;
		fontSizeBody = Globals.fontsizeTextboxText;
		polaroidWidth = 0;
	}
	
	/**
	 * Stores the point so labels built later reuse it, and moves the current header at once if one
	 * exists; the three position setters below follow the same pattern.
	 */
	public void setHeaderPosition(float aPosX, float aPosY) {
		headerPosition.set(aPosX, aPosY);
		if (header != null) {
			header.setPosition(aPosX, aPosY);
		}
	}
	
	public void setBodyPosition(float aPosX, float aPosY) {
		bodyPosition.set(aPosX, aPosY);
		if (body != null) {
			body.setPosition(aPosX, aPosY);
		}
	}
	
	public void setImagePosition(float aPosX, float aPosY) {
		imagePosition.set(aPosX, aPosY);
		if (image != null) {
			image.setPosition(aPosX, aPosY);
		}
	}

	public void setLocationPosition(float aPosX, float aPosY) {
		locationPosition.set(aPosX, aPosY);
		if (location != null) {
			location.setPosition(aPosX, aPosY);
		}
	}

	/**
	 * Replaces the panel as below, then places it and sets its anchor.
	 */
	public void setPanel(String aPanelName, CGGeometry.CGPoint position, CGGeometry.CGPoint anchorPoint) {
		setPanel(aPanelName);
		panel.setPosition(position);
		panel.setAnchorPoint(anchorPoint);
	}
	
	/**
	 * Removing first keeps repeated calls from stacking panels; the sprite is loaded from a file,
	 * and z -1 keeps it behind the labels.
	 */
	public void setPanel(String aPanelName) {
		removePanel();
		panel = CCSprite.spriteWithFile(aPanelName); 
		addChild(panel, -1);
	}
	
	/**
	 * Reads panel's size, so a panel must already be set; the top-centre anchor hangs the polaroid
	 * from the panel's top-left corner when the panel is centred on this node.
	 */
	public void setPolaroid(String polName) {
		removePolaroid();
		polaroid = CCSprite.spriteWithSpriteFrameName(polName); 
		
		polaroid.setAnchorPoint(0.5f, 1f);
		polaroid.setPosition(-panel.contentSize().width/2f,panel.contentSize().height/2f);
		addChild(polaroid, -1);
		// Stored so the label setters shrink their wrap width by half of it.
		polaroidWidth = polaroid.contentSize().width;
		
	}
	
	public void setArrows() {}
	
	/**
	 * Wrap width is panel width minus half the polaroid width minus two margins; e.g. 400 - 100/2
	 * - 2*50 = 250. The font size is cut to an int.
	 */
	public void setHeader(String aHeadertext, Paint.Align align) {
		removeHeader();
		header = CCLabel.labelWithString(
				aHeadertext, 
				panel.contentSize().width-polaroidWidth/2-borderMargin*2, 
				align,
				Globals.fontTypeHeader, 
				(int)fontSizeHeader);
		
		header.setPosition(headerPosition);
		
		header.setColor(CCTypes.ccc3(0, 0, 0));
		addChild(header);
	}
	
	/**
	 * Same width rule and removal as setHeader, but with the body font size and bodyPosition.
	 */
	public void setBody(String aBodytext, Paint.Align align) {
		removeBody();
		body = CCLabel.labelWithString(
				aBodytext, 
				panel.contentSize().width-polaroidWidth/2-borderMargin*2, 
				align,
				Globals.fontTypeHeader, 
				(int)fontSizeBody);
		
		body.setPosition(bodyPosition);
		body.setColor(CCTypes.ccc3(0, 0, 0));
		addChild(body);
	}
	
	/**
	 * The label text is the count, " x ", then the string; count 3 with "Net" gives "3 x Net".
	 */
	public void setImage(String imagestring, int count, Paint.Align align) {
		removeImage();
		image = CCLabel.labelWithString(
				count+" x "+imagestring, 
				panel.contentSize().width-polaroidWidth/2-borderMargin*2, 
				align,
				Globals.fontTypeHeader, 
				(int)fontSizeBody);
		
		image.setPosition(imagePosition);
		image.setColor(CCTypes.ccc3(0, 0, 0));
		addChild(image);
	}

	/**
	 * Builds a Level from the number only to read its name, which is resolved through
	 * ResHandler.getString before being shown.
	 */
	public void setLocation(int loc, Paint.Align align) {
		removeLocation();

		Level lvl = new Level(loc);
		location = CCLabel.labelWithString(
				ResHandler.getString(lvl.name), 
				panel.contentSize().width-polaroidWidth/2-borderMargin*2, 
				align,
				Globals.fontTypeHeader, 
				(int)fontSizeBody);
		
		location.setPosition(locationPosition);
		location.setColor(CCTypes.ccc3(0, 0, 0));
		addChild(location);
	}

	public void showBoxFinished() {}
	
	/**
	 * Each remove method detaches the child with cleanup and nulls the field, so a later set call
	 * rebuilds cleanly and a repeated remove does nothing.
	 */
	public void removePanel() {
		if (panel != null) {
			removeChild(panel, true);
			panel = null;
		}
	}
	
	public void removeArrows() {
		if (menu != null) {
			removeChild(menu, true);
			menu = null;
		}
	}
	
	public void removePolaroid() {
		if (polaroid != null) {
			removeChild(polaroid, true);
			polaroid = null;
		}
	}
	

	public void removeHeader() {
		if (header != null) {
			removeChild(header, true);
			header = null;
		}		
	}
	
	public void removeBody() {
		if (body != null) {
			removeChild(body, true);
			body = null;
		}		
	}
	
	public void removeImage() {
		if (image != null) {
			removeChild(image, true);
			image = null;
		}		
	}
	
	public void removeLocation() {
		if (location != null) {
			removeChild(location, true);
			location = null;
		}		
	}
	
	/**
	 * Loads the panel from the sprite frame cache rather than a file; labels use fixed sizes 20
	 * and 18, a light blue colour and a width that ignores the polaroid.
	 */
	public void initWithPanel(String aPanel, String aHeader, String aBody) {
		super.init();
		
		panel = CCSprite.spriteWithSpriteFrameName(aPanel); 
		
		header = CCLabel.labelWithString(
				aHeader, 
				panel.contentSize().width-borderMargin*2, 
				Paint.Align.CENTER,
				Globals.fontTypeHeader, 
				20);
		
		header.setPosition(0, ResHandler.getScaledValue(60f));
		
		header.setColor(CCTypes.ccc3(165, 218, 245));
		
		body = CCLabel.labelWithString(
				aBody, 
				panel.contentSize().width-borderMargin*2, 
				Paint.Align.CENTER,
				Globals.fontTypeIngame, 
				18);
		
		body.setPosition(0, ResHandler.getScaledValue(-20f));
		body.setColor(CCTypes.ccc3(165, 218, 245));
				
		// The panel is added last but at z -1, so it still draws beneath both labels.
		addChild(panel, -1);
		addChild(header);
		addChild(body);
	}
	
	public static TextBox textBoxWithPanel(String aPanel, String aHeader, String aBody) {
		TextBox node = new TextBox();
		node.initWithPanel(aPanel, aHeader, aBody);
		return node;
	}
	
	/**
	 * Body-only variant: the label is centred, sized 20 and placed at p; returns this so calls can
	 * be chained.
	 */
	public TextBox initWithPanel(String aPanel, String aBody, float s, CGGeometry.CGPoint p) {
		super.init();
		
		panel = CCSprite.spriteWithSpriteFrameName(aPanel); 
		body = CCLabel.labelWithString(
				aBody, 
				panel.contentSize().width-borderMargin*2, 
				Paint.Align.CENTER,
				Globals.fontTypeIngame, 
				20);
		
		body.setPosition(p);
		
		body.setColor(CCTypes.ccc3(165, 218, 245));
				
		addChild(panel, -1);
		addChild(body);
		return this;
	}
	
	public static TextBox textBoxWithPanel(String aPanel, String aBody, float s, CGGeometry.CGPoint p) {
		TextBox node = new TextBox();
		node.initWithPanel(aPanel, aBody, s, p);
		return node;
	}
	
	/**
	 * The panel, icon and labels here are locals, so the panel, header and body fields stay unset
	 * and the set and remove methods do not reach these children.
	 */
	public void initWithIcon(String aIcon, String aPanel, String aHeader, String aBody) {
		super.init();
		
		CCSprite panel = CCSprite.spriteWithSpriteFrameName(aPanel); 
		addChild(panel, -1);
		CCSprite icon = CCSprite.spriteWithSpriteFrameName(aIcon); 
		addChild(icon, 0);
		icon.setPosition(0, ResHandler.getScaledValue(58f));

		// Divides the panel width by the scaled unit and subtracts a scaled 32, giving one shared
		// wrap width for header and body.
		float panelWidth = panel.contentSize().width/ResHandler.getScaledValue(1f)-ResHandler.getScaledValue(32f);
		CCLabel header = CCLabel.labelWithString(
				aHeader, 
				panelWidth,
				Paint.Align.CENTER,
				Globals.fontTypeHeader, 
				18);
		
		addChild(header);
		header.setPosition(0, 0);
		header.setColor(CCTypes.ccc3(0, 0, 0));
		
		CCLabel body = CCLabel.labelWithString(
				aBody, 
				panelWidth, 
				Paint.Align.CENTER,
				Globals.fontTypeIngame, 
				14);
		addChild(body);
		body.setPosition(0, ResHandler.getScaledValue(-55f));
		body.setColor(CCTypes.ccc3(0, 0, 0));
	}
	
	public static TextBox textBoxWithIcon(String aIcon, String aPanel, String aHeader, String aBody) {
		TextBox node = new TextBox();
		node.initWithIcon(aIcon, aPanel, aHeader, aBody);
		return node;
	}

}
