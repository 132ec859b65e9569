/*
 * Gift diary panel that shows a polaroid picture and black text labels on a background sprite,
 * plus static textbox factories for other panels. Each content setter first removes the node it
 * replaces, so it can be called again. setPanel has to come first because the other setters size
 * or place themselves from the panel. setPolaroid should come before the label setters, because
 * its width narrows the labels' wrap width. setArrows builds back and next menus from the
 * neighbours of the current gift in Globals.purchasedGifts; their callbacks load that gift,
 * refresh the picture and body, and rebuild the arrows.
 */
package com.hg.dynamitefishing.ui;

import android.graphics.Paint.Align;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCMenuItem;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes;
import com.hg.dynamitefishing.Gift;
import com.hg.dynamitefishing.GiftConfig;
import com.hg.dynamitefishing.Globals;
import com.hg.dynamitefishing.Level;
import com.hg.dynamitefishing.Main;
import com.hg.dynamitefishing.extra.CCLabel;
import com.hg.dynamitefishing.extra.CCMenu;

public class Diary extends NodeGroup {
	public CCSprite panel;
	public CCMenuItem.CCMenuItemImage menuArrowLeft;
	public CCMenuItem.CCMenuItemImage menuArrowRight;
	CCMenu menu;
	CCLabel header;
	CCLabel body;
	CCLabel location;
	CCSprite polaroid;
	CCLabel image;
	String fontName;
	
	float fontSizeHeader;
	float fontSizeBody;
	
	Gift gift; // the current gift the diary displays.

	/**
	 * Stored positions that labels use when they are next created; the position setters also move
	 * a label that is already shown.
	 */
	CGGeometry.CGPoint headerPosition;
	CGGeometry.CGPoint bodyPosition;
	CGGeometry.CGPoint imagePosition;
	CGGeometry.CGPoint iconPosition;
	CGGeometry.CGPoint locationPosition;
	
	public CCSprite polaroidImage;

	/**
	 * Width of the current polaroid frame, 0 until setPolaroid runs; half of it is subtracted from
	 * every label's wrap width.
	 */
	public float polaroidWidth;
	/**
	 * Inner margin applied on both sides of the label text; init sets it to 25.
	 */
	float borderMargin;
	
	/**
	 * Invisible tap zones, each half the panel wide, that call the same selectors as the arrows.
	 */
	public CCMenuItem.CCMenuItemImage menuLeftSide;
	public CCMenuItem.CCMenuItemImage menuRightSide;

	public float getFontSizeHeader() {
		return fontSizeHeader;
	}
	public void setFontSizeHeader(float value) {
		fontSizeHeader = value;
	}
	public float getFontSizeBody() {
		return fontSizeBody;
	}
	public void setFontSizeBody(float value) {
		fontSizeBody = value;
	}
	public float getBorderMargin() {
		return borderMargin;
	}
	public void setBorderMargin(float value) {
		borderMargin = value;
	}
	
	@Override
	public void dealloc() {
		fontName = "";
		super.dealloc();
	}
	
	@Override
	public void init() {
		super.init();
		// Default layout relative to the diary's origin: header above body, with the image line
		// and then the location line below it.
		fontName = "komika";
		this.headerPosition = CGGeometry.CGPointMake(0, 30);
		this.bodyPosition = CGGeometry.CGPointMake(0, 0);
		this.imagePosition = CGGeometry.CGPointMake(0,-60);
		this.locationPosition = CGGeometry.CGPointMake(0,-90);
		this.borderMargin = 25;
		this.fontSizeHeader = Globals.fontsizeDiaryGift;
		this.fontSizeBody = Globals.fontsizeDiaryText;
		polaroidWidth = 0;
	} 
	
	public void setHeaderPosition(float aPosX, float aPosY) {
		// The position is stored even when no label exists yet, so a later setHeader picks it up.
		this.headerPosition.set(aPosX, aPosY);
		if(header != null) {
			header.setPosition(aPosX, aPosY);
		}
	}
	
	public void setBodyPosition(float aPosX, float aPosY) {
		this.bodyPosition.set(aPosX, aPosY);
		if(body != null) {
			body.setPosition(aPosX, aPosY);
		}
	}
	
	public void setImagePosition(float aPosX, float aPosY) {
		this.imagePosition.set(aPosX, aPosY);
		if(image != null) {
			image.setPosition(aPosX, aPosY);
		}
	}
	public void setLocationPosition(float aPosX, float aPosY) {
		this.locationPosition.set(aPosX, aPosY);
		if(location != null) {
			location.setPosition(aPosX, aPosY);
		}
	}
	
	public void setPanel(String aPanelName, CGGeometry.CGPoint position, CGGeometry.CGPoint anchorPoint ) {
		setPanel(aPanelName);
		// Placement is applied after the one-argument form has created and added the sprite.
		this.panel.setPosition(position);
		this.panel.setAnchorPoint(anchorPoint);
	}

	public void setPanel(String aPanelName) {
		removePanel();

		panel = CCSprite.spriteWithFile(aPanelName);
		// Z order −1 keeps the panel behind the labels and the polaroid.
		this.addChild(panel,-1);
	}
	
	public void setPolaroid(String polName) {
		removePolaroid();
		
		polaroid = CCSprite.spriteWithFile("images/ui/polaroid_0.png");
		// Anchored at its top-left corner so it hangs from the panel's top edge, at −0.8 of the
		// panel width from the centre.
		polaroid.setAnchorPoint(0,1f);
		polaroid.setPosition(-panel.contentSize().width * 0.8f,panel.contentSize().height/2);
		this.addChild(polaroid, 1);
		
		polaroidImage = CCSprite.spriteWithSpriteFrameName(polName);
		// The picture is centred horizontally and raised by 7.5% of the frame height (half of
		// 0.15); e.g. on a 200 px frame it sits 15 px above centre. It is added at −1, so the
		// frame draws over it.
		polaroidImage.setPosition(polaroid.contentSize().width/2,polaroid.contentSize().height/2 + (polaroid.contentSize().height * 0.15f)/2);
		polaroid.addChild(polaroidImage,-1);

		polaroidWidth = polaroid.contentSize().width;
	}

	public void setGift(Gift gift) {
		this.gift = gift;
	}
	public void setArrows() {
		// The previous menu is removed first, so this can run again after each page change.
		removeArrows();
		
		// only show arrows when we have got more than one gift.
		if (Globals.purchasedGifts.size() > 1) {

			// Each existing side gets a visible arrow item and an invisible half-panel item, and
			// both call the same selector.
			if (prevGift() != -1) {
				CCSprite arrowLeft = CCSprite.spriteWithSpriteFrameName("diary_arrow.png");
				arrowLeft.setScale(1.4f);
				arrowLeft.setFlipX(true);
				menuArrowLeft = CCMenuItem.CCMenuItemImage.itemFromNormalSprite(arrowLeft, arrowLeft, arrowLeft, this,
						"messageBack");
				menuArrowLeft.setAnchorPoint(0, 0);
				menuArrowLeft.setPosition(-panel.contentSize().width / 2 + arrowLeft.contentSize().width, -panel
						.contentSize().height / 2);

				CCSprite menuLeftSideImg = CCSprite.node(CCSprite.class);
				// A fully transparent sprite as tall as the panel and half as wide, used only as a
				// touch area.
				menuLeftSideImg.setTextureRect(CGGeometry.CGRectMake(0, 0, panel.contentSize().width / 2, panel
						.contentSize().height));
				menuLeftSideImg.setOpacity(0);
				menuLeftSide = CCMenuItem.CCMenuItemImage.itemFromNormalSprite(menuLeftSideImg, menuLeftSideImg, this,
						"messageBack");
				menuLeftSide.setAnchorPoint(0, 0);
				menuLeftSide.setPosition(-panel.contentSize().width / 2, -(panel.contentSize().height / 2 + arrowLeft
						.contentSize().height));

			} else {
				menuArrowLeft = null;
				menuLeftSide = null;
			}

			CCSprite arrowRight = CCSprite.spriteWithSpriteFrameName("diary_arrow.png");
			arrowRight.setScale(1.4f);

			if (nextGift() != -1) {

				menuArrowRight = CCMenuItem.CCMenuItemImage.itemFromNormalSprite(arrowRight, arrowRight, arrowRight,
						this, "messageNext");
				menuArrowRight.setAnchorPoint(1, 0);
				menuArrowRight.setPosition((panel.contentSize().width / 2 - arrowRight.contentSize().width), -panel
						.contentSize().height / 2);

				CCSprite menuRightSideImg = CCSprite.node(CCSprite.class);
				menuRightSideImg.setTextureRect(CGGeometry.CGRectMake(panel.contentSize().width / 2, 0, panel
						.contentSize().width / 2, panel.contentSize().height));
				menuRightSideImg.setOpacity(0);
				menuRightSide = CCMenuItem.CCMenuItemImage.itemFromNormalSprite(menuRightSideImg, menuRightSideImg,
						this, "messageNext");
				menuRightSide.setAnchorPoint(0, 0);
				menuRightSide.setPosition(0, -(panel.contentSize().height / 2 + arrowRight.contentSize().height));

			} else {
				menuArrowRight = null;
				menuRightSide = null;
			}

			// Items are chosen by which neighbours exist. If neither exists, for example when the
			// current gift is not in the list, the empty menu created here is kept.
			menu = new CCMenu();
			if (prevGift() >= 0 && nextGift() >= 0) {
				menu = CCMenu.menuWithItems(menuArrowLeft, menuLeftSide, menuArrowRight, menuRightSide, null);
			} else if (nextGift() >= 0) {
				menu = CCMenu.menuWithItems(menuArrowRight, menuRightSide, null);
			} else if (prevGift() >= 0) {
				menu = CCMenu.menuWithItems(menuArrowLeft, menuLeftSide, null);
			}

			// Raising the menu by one arrow height puts the bottom of the side zones on the
			// panel's bottom edge and the arrows one arrow height above it.
			menu.setPosition(0, arrowRight.contentSize().height);
			this.addChild(menu, 5);
		}
	}
	
	
	/**
	 * Returns the type of the gift after the current one in purchasedGifts, or −1 when the current
	 * gift is not in the list, is last, or is followed by null. Example: types [3, 7, 2] with the
	 * current gift at index 1 give 2 here, and prevGift gives 3.
	 */
	public int nextGift() {
		int next = -1;
		int index = Globals.purchasedGifts.indexOf(this.gift);
		if (index != -1) {
			if (Globals.purchasedGifts.size() > index + 1 && Globals.purchasedGifts.get(index + 1) != null) {
				next = Globals.purchasedGifts.get(index + 1).type;
			}
		}
		return next;
	}

	public int prevGift() {
		int prev = -1;
		int index = Globals.purchasedGifts.indexOf(this.gift);
		if (index != -1) {
			if (index - 1 >= 0 && Globals.purchasedGifts.get(index - 1) != null) {
				prev = Globals.purchasedGifts.get(index - 1).type;
			}
		}
		return prev;
	}

	public void messageBack() {
		// The neighbour's type is used as the index into the full gift list. Header, image and
		// location are left unchanged; only the picture, body and arrows are rebuilt.
		gift = GiftConfig.sharedInstance().getAllGifts().get(prevGift());
		setPolaroid(gift.storyImage);
		setBody(gift.story, Align.LEFT);
		setArrows();
	}

	public void messageNext() {
		int test = nextGift();
		gift = GiftConfig.sharedInstance().getAllGifts().get(test);
		setPolaroid(gift.storyImage);
		setBody(gift.story, Align.LEFT);
		setArrows();
	}
	
	public void setHeader(String aHeadertext,Align align) {
		removeHeader();
		
		// Wrap width is the panel width minus half the polaroid width minus both margins, e.g. 400
		// − 120/2 − 2×25 = 290.
		header = CCLabel.labelWithString(aHeadertext, panel.contentSize().width - polaroidWidth / 2 - (borderMargin * 2), align, Main.getTypeface(fontName), (int)fontSizeHeader);
		header.setPosition(headerPosition);
		header.setColor(CCTypes.ccc3(0, 0, 0));
		addChild(header);
	}
	
	public void setBody(String aBodytext,Align align) {
		removeBody();
		
		body = CCLabel.labelWithString(aBodytext, panel.contentSize().width - polaroidWidth / 2 - (borderMargin * 2), align, Main.getTypeface(fontName), (int)fontSizeBody);
		body.setPosition(bodyPosition);
		
		body.setColor(CCTypes.ccc3(0, 0, 0));
		addChild(body);
	}
	
	public void setImage(String imagestring,int count,Align align) { 
		removeImage();
		
		// The label reads the count, then " x ", then the text.
		image = CCLabel.labelWithString(count + " x " +imagestring, panel.contentSize().width - polaroidWidth / 2 - (borderMargin * 2), align, Main.getTypeface(fontName), (int)fontSizeBody); 
		image.setPosition(imagePosition);

		image.setColor(CCTypes.ccc3(0, 0, 0));
		addChild(image);		
	}

	public void setLocation(int loc,Align align) {
		removeLocation();
		
		// The text is the localised string named by the Level built from loc.
		location = CCLabel.labelWithString(ResHandler.getString(new Level(loc).name), panel.contentSize().width - polaroidWidth / 2 - (borderMargin * 2), align, Main.getTypeface(fontName), (int)fontSizeBody); 
		location.setPosition(locationPosition);
		
		location.setColor(CCTypes.ccc3(0, 0, 0));
		addChild(location);
	}
	
	public void showBoxFinished() {
		// Only the polaroid goes; the panel and the labels stay.
		removePolaroid();
	}
	
	public void removePanel() {
		if (this.panel != null) {
			this.removeChild(panel, true);
			panel = null;
		}
	}
	
	public void removeArrows() {
		if (menu != null) {
			this.removeChild(menu, true);
			menu = null;
		}
	}
	
	public void removePolaroid() {
		if (polaroid != null) {
			// The picture child is cleaned up before the frame itself is removed.
			polaroid.removeAllChildrenWithCleanup(true);
			
			this.removeChild(polaroid, true);
			polaroid = null;
		}
	}
	
	
	public void removeHeader() {
		if (this.header != null) {
			this.removeChild(header, true);
			header = null;
		}
	}
	
	public void removeBody() {
		if (this.body != null) {
			this.removeChild(body, true);
			body = null;
		}
	}

	public void removeImage() {
		if (this.image != null) {
			this.removeChild(image, true);
			image = null;
		}
	}

	public void removeLocation() {
		if (this.location != null) {
			this.removeChild(location, true);
			location = null;
		}
	}

	public void initWithPanel(String aPanel, String aHeader, String aBody) {
		super.init();

		// Unlike setPanel, this loads the panel from a sprite frame name, not from a file.
		panel = CCSprite.spriteWithSpriteFrameName(aPanel);

		// Labels wrap to the panel width minus both margins and are drawn in a light blue; the
		// polaroid plays no part here.
		header = CCLabel.labelWithString(aHeader, panel.contentSize().width - borderMargin * 2, Align.CENTER, Globals.fontTypeHeader, Globals.fontsizeDiaryGift);
		header.setPosition(0, ResHandler.getScaledValue(60));
		header.setColor(CCTypes.ccc3(165, 218, 245));

		body = CCLabel.labelWithString(aBody, panel.contentSize().width - borderMargin * 2, Align.CENTER, Globals.fontTypeIngame, Globals.fontsizeDiaryText);
		body.setPosition(0, ResHandler.getScaledValue(-20));
		body.setColor(CCTypes.ccc3(165, 218, 245));

		this.addChild(panel, -1);
		this.addChild(header);
		this.addChild(body);
	}

	public static Diary textBoxWithPanel(String aPanel, String aHeader, String aBody) {
		Diary diary = new Diary();
		diary.initWithPanel(aPanel, aHeader, aBody);
		return diary;
	}

	public Diary initWithPanel(String aPanel, String aBody, float scale, CGGeometry.CGPoint position) {
		super.init();

		panel = CCSprite.spriteWithSpriteFrameName(aPanel);

		// A single centred body label placed at the caller's position.
		body = CCLabel.labelWithString(aBody, panel.contentSize().width - borderMargin * 2, Align.CENTER, Main
				.getTypeface(fontName), Globals.fontsizeDiaryText);
		body.setPosition(position);
		body.setColor(CCTypes.ccc3(165, 218, 245));

		this.addChild(panel, -1);
		this.addChild(body);
		
		return this;
	}

	public static Diary textBoxWithPanel(String aPanel, String aBody, float scale, CGGeometry.CGPoint position) {
		Diary diary = new Diary();
		diary.initWithPanel(aPanel, aBody, scale, position);
		return diary;
	}

	public void initWithIcon(String aIcon, String aPanel, String aHeader, String aBody) {
		super.init();

		// These are locals, not the fields, so the panel, header and body fields stay unset. The
		// setters and remove methods therefore do not reach these nodes.
		CCSprite panel = CCSprite.spriteWithSpriteFrameName(aPanel);
		this.addChild(panel, -1);

		CCSprite icon = CCSprite.spriteWithSpriteFrameName(aIcon);
		this.addChild(icon, 0);
		icon.setPosition(0, ResHandler.getScaledValue(58));
		
		// Wrap width is the panel width divided by the unit scale value, less a scaled 32.
		float panelWidth = panel.contentSize().width / ResHandler.getScaledValue(1) - ResHandler.getScaledValue(32);

		CCLabel header = CCLabel.labelWithString(aHeader, panelWidth, Align.CENTER, Globals.fontTypeHeader, Globals.fontsizeDiaryGift);
		this.addChild(header);
		header.setPosition(0, 0);
		header.setColor(CCTypes.ccc3(0, 0, 0));

		CCLabel body = CCLabel.labelWithString(aBody, panelWidth, Align.CENTER, Globals.fontTypeIngame, Globals.fontsizeDiaryText);
		this.addChild(body);
		body.setPosition(0, ResHandler.getScaledValue(-55));
		body.setColor(CCTypes.ccc3(0, 0, 0));
	}

	public static Diary textBoxWithIcon(String aIcon, String aPanel, String aHeader, String aBody) {
		Diary diary = new Diary();
		diary.initWithIcon(aIcon, aPanel, aHeader, aBody);
		return diary;
	}
}
