// Stand-in for the engine's text label (com.hg.android.cocos2d), written from the game's calls: a
// sprite whose size is that of its text, measured with android.graphics.Paint and StaticLayout. It
// keeps the text and font; it renders nothing.
package com.hg.android.cocos2d;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

public class CCLabelTTF extends CCSprite implements CCProtocols.CCLabelProtocol {
	protected String string_;
	protected float fontSize_;
	protected Typeface fontName_;
	/** The box the text is wrapped in, from its top; a width of 0 means one unbounded line. */
	protected CGSize dimensions_ = CGGeometry.CGSizeMake(0, 0);
	protected Paint.Align alignment_ = Paint.Align.CENTER;

	public void initWithString(String string, CGSize dimensions, Paint.Align alignment, Typeface font, float size) {
		dimensions_ = CGGeometry.CGSizeMake(dimensions.width, dimensions.height);
		alignment_ = alignment;
		fontName_ = font;
		fontSize_ = size;
		setString(string);
	}

	public void initWithString(String string, Typeface font, float size) {
		initWithString(string, CGGeometry.CGSizeMake(0, 0), Paint.Align.CENTER, font, size);
	}

	/** The content size becomes the box, or without one the text's width and height. */
	@Override
	public void setString(String string) {
		string_ = string;
		CGSize size = dimensions_;
		if (dimensions_.width == 0) {
			TextPaint p = new TextPaint();
			p.setTextSize(fontSize_);
			p.setTypeface(fontName_);
			int width = (int) Math.ceil(p.measureText(string));
			StaticLayout layout = new StaticLayout(string, p, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
			size = CGGeometry.CGSizeMake(width, layout.getHeight());
		}
		setTextureRect(CGGeometry.CGRectMake(CGGeometry.CGPointZero, size));
	}

	public void setColor(int r, int g, int b) {
		setColor(new CCTypes.ccColor3B(r, g, b));
	}
}
