// Stand-in for the engine's character-map label (com.hg.android.cocos2d), written from the game's
// calls: a string shown with glyphs of equal size cut from one image, glyph i being the character
// startChar + i. It keeps its string; its size is that of its glyphs in a row; it draws nothing.
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;

public class CCLabelAtlas extends CCSprite implements CCProtocols.CCLabelProtocol {
	private int itemWidth, itemHeight;
	protected String string_;

	public static CCLabelAtlas labelAtlasWithString(String text, String charMapAssetPath, int itemWidth, int itemHeight, char startChar) {
		CCLabelAtlas l = new CCLabelAtlas();
		l.setTexture(CCTextureCache.sharedTextureCache().addImage(charMapAssetPath));
		l.itemWidth = itemWidth;
		l.itemHeight = itemHeight;
		l.setString(text);
		return l;
	}

	@Override
	public void setString(String text) {
		string_ = text;
		setContentSize(CGGeometry.CGSizeMake(text.length() * itemWidth, itemHeight));
	}
}
