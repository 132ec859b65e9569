/*
 * Builds text labels on top of CCLabelTTF and can add an outline to them. An outlined label is a
 * plain label with a second CCLabel child behind it at z -1, tinted with the outline colour. That
 * child has isOutline set before it is initialized, which adds four pixels of padding to its size
 * and makes setString draw the text eight times in a one-pixel ring into an alpha-only texture.
 * setOpacity and dealloc pass down to the children, so the outline fades and is released together
 * with its label. matchString picks a font size that fits a box.
 */
package com.hg.dynamitefishing.extra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTypes;

import java.util.ArrayList;

public class CCLabel extends CCLabelTTF {

	/**
	 * Set only on the outline child, and before initWithString, because it turns on the 4-pixel
	 * padding and the ring drawing in setString.
	 */
	boolean isOutline;
	
	public void initWithString(String string, float width, Paint.Align alignment, Typeface name, int size) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(size);
		p.setTypeface(name);
		
		StaticLayout layout = new StaticLayout(string, new TextPaint(p), (int) width, Layout.Alignment.ALIGN_CENTER, 1, 0, true);  
		
		// The padding is 4 pixels for an outline and 0 otherwise. The layout reports the width it
		// was given, so width 100 with text 60 high gives an outline box of 104 x 64.
		int i = isOutline ? 4 : 0;
		CGGeometry.CGSize dimensions = CGGeometry.CGSizeMake(Math.max(layout.getWidth() + i, width), layout.getHeight() + i);

		initWithString(string, dimensions, alignment, name, size);
	}
	
	public static CCLabel labelWithString(String string, float width, Paint.Align alignment, Typeface name, int size) {
		CCLabel l = new CCLabel();
		l.initWithString(string, width, alignment, name, size);
		return l;  
	}

	public static CCLabel labelWithString(String string, float width, Paint.Align alignment, Typeface name, int size, boolean outlined, CCTypes.ccColor3B outColor) {

		CCLabel l = new CCLabel();
		l.initWithString(string, width, alignment, name, size);
		
		if (outlined) {
			CCLabel outline = new CCLabel();
			outline.isOutline = true;
			outline.initWithString(string, width, alignment, name, size);
			outline.setColor(outColor);
			
			// Centres the outline on the parent, one pixel right and one pixel down, which matches
			// the (1,1) centre of the ring that setString draws.
			outline.setPosition(l.contentSize().width / 2 + 1, l.contentSize().height / 2 - 1);
			l.addChild(outline, -1);
		}
		
		return l;  
	}
	
	public static CCLabel labelWithString(String string, CGGeometry.CGSize contentSize, Paint.Align alignment, Typeface name, int size) {
		CCLabel l = new CCLabel();
		l.initWithString(string, contentSize, alignment, name, size);
		return l;
	}

	public static CCLabel labelWithString(String string, CGGeometry.CGSize contentSize, Paint.Align alignment, Typeface name, int size, boolean outlined, CCTypes.ccColor3B outColor) {
		CCLabel l = new CCLabel();
		l.initWithString(string, contentSize, alignment, name, size);

		if (outlined) {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setTextSize(size);
			p.setTypeface(name);
			
			StaticLayout layout = new StaticLayout(string, new TextPaint(p), (int) contentSize.width, Layout.Alignment.ALIGN_CENTER, 1, 0, true);  
			
			
			CCLabel outline = new CCLabel();
			outline.isOutline = true;
			outline.initWithString(string, contentSize, alignment, name, size);
			outline.setColor(outColor);
			
			// The box is fixed here, so the vertical centre is half the laid-out text height below
			// the top of the box rather than the middle of the box. For example, a 200 x 100 box
			// with text 40 high puts the outline at (101, 79).
			outline.setPosition(contentSize.width / 2 + 1, contentSize.height - layout.getHeight() / 2.0f - 1);
			l.addChild(outline, -1);
		}

		return l;  
	}
	
	/**
	 * Passes the opacity to each child that takes colour and opacity, so an outline child fades
	 * with its label.
	 */
	@Override
	public void setOpacity(int anOpacity) {
		super.setOpacity(anOpacity);
		
		ArrayList<CCNode> childs = children();
		int n = childs.size();
		for (int i = 0; i < n; i++) {
			if (childs.get(i) instanceof CCProtocols.CCRGBAProtocol) {
				((CCProtocols.CCRGBAProtocol) childs.get(i)).setOpacity(anOpacity);
			}
		}
	}	
	
	public static CCLabel labelWithString(String string, Typeface name, int size) {
		CCLabel l = new CCLabel();
		l.initWithString(string, name, size);
		return l;
	}
	
	public static CCLabel labelWithString(String string, Typeface name, int size, boolean outlined, CCTypes.ccColor3B outColor) {
		CCLabel l = new CCLabel();
		l.initWithString(string, name, size);
		
		if (outlined) {
			CCLabel outline = new CCLabel();
			outline.isOutline = true;
			outline.initWithString(string, name, size);
			outline.setColor(outColor);
			
			outline.setPosition(l.contentSize().width / 2 + 1, l.contentSize().height / 2 - 1);
			l.addChild(outline, -1);
		}
		
		return l;
	}

	public static CCLabel labelWithString(String string, Typeface name, int startSize, CGGeometry.CGSize dim){
		// Shrinks the font from startSize until the text fits dim, then builds the label at that
		// size.
		int desiredSize = matchString(string, (int) dim.width, (int) dim.height, startSize, name);
		CCLabel l = new CCLabel();
		l.initWithString(string, name, desiredSize);
		return l;
	}
	
	/**
	 * Returns the first size, counting down one step at a time from startSize, whose layout
	 * wrapped at maxW fits within maxW x maxH. If the text is too tall at 30 and at 29 but fits at
	 * 28, it recurses twice and returns 28.
	 */
	public static int matchString(String string, int maxW, int maxH, int startSize, Typeface fontname){
		int endSize = startSize;
		TextPaint p = new TextPaint();
		p.setAntiAlias(true);
		p.setTextSize(endSize);
		p.setTypeface(fontname);
		StaticLayout textLayout = new StaticLayout(string, p, maxW, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
		CGGeometry.CGSize dimension = CGGeometry.CGSizeMake(textLayout.getWidth(), textLayout.getHeight());
		// shrink the font size until the text fits
		if (dimension.width > maxW || dimension.height > maxH) {
			endSize--;
			endSize = matchString(string, maxW, maxH, endSize, fontname);
		}
		return endSize;
	}
	
	@Override
	public void dealloc() {
		// Children are removed first, so an outline child is cleaned up along with its label.
		removeAllChildrenWithCleanup(true);
		super.dealloc();
	}
	
	@Override
	public void setString(String string) {
		// Plain labels use the base rendering, and outline labels build their own texture below.
		if (!isOutline) {
			super.setString(string);
		} else {

			string_ = string;

			CCTexture2D tex = new CCTexture2D();
			setTexture(tex);

			Paint p = new Paint();
			p.setTextSize(fontSize_);
			p.setAntiAlias(true);
			p.setTypeface(fontName_);

			// The wrap width is the measured text width when no box was set; otherwise it is the
			// box minus the 4-pixel padding that initWithString added.
			int textWidth = (int) (dimensions_.width == 0 ? p.measureText(string) : dimensions_.width - 4);

			StaticLayout layout = new StaticLayout(string, new TextPaint(p), textWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);  

			CGGeometry.CGSize dim = CGGeometry.CGSizeMake(Math.max(layout.getWidth() + 4, dimensions_.width), layout.getHeight() + 4);

			// size must be 2^n
			int width = (int) dim.width;
			// Rounds the width up to a power of two when it is not one already, that is, when x &
			// (x-1) is nonzero. For example, 104 becomes 128. The texture still keeps dim as its
			// content size.
			if (width != 1 && (width - 1 & width) != 0) {
				int i = 1; while (i < width) i *= 2;
				width = i;
			}
			int height = (int) dim.height;
			// The height is first raised to at least one line of the font (descent plus ascent)
			// and then rounded up in the same way.
			int minH = (int) (p.descent() + Math.abs(p.ascent()));
			if (height < minH) height = minH;
			if (height != 1 && (height - 1 & height) != 0) {
				int i = 1; while (i < height) i *= 2;
				height = i;
			}


			// The alpha-only bitmap starts fully transparent and holds only coverage, so the
			// visible tint comes from the colour set on the node.
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
			b.eraseColor(0);

			Rect r = new Rect();
			p.getTextBounds(string_, 0, string_.length(), r);

			Canvas c = new Canvas(b);
			Layout.Alignment al;
			if (alignment_ == Paint.Align.LEFT) {
				al = Layout.Alignment.ALIGN_NORMAL;
			} else if (alignment_ == Paint.Align.RIGHT) {
				al = Layout.Alignment.ALIGN_OPPOSITE;
			} else {
				al = Layout.Alignment.ALIGN_CENTER;
			}
			StaticLayout layout2 = new StaticLayout(string_, new TextPaint(p), layout.getWidth(), al, 1, 0, true);

			// Draws the layout at offsets (0,0), (1,0), (2,0), (0,1), (2,1), (0,2), (1,2) and
			// (2,2), which are all eight pixels around (1,1) except the centre. This widens each
			// glyph by one pixel on every side and stays within the padding.
			layout2.draw(c);
			c.translate(1f, 0f);
			layout2.draw(c);
			c.translate(1f, 0f);
			layout2.draw(c);
			c.translate(-2f, 1f);
			layout2.draw(c);
			c.translate(2f, 0f);
			layout2.draw(c);
			c.translate(-2f, 1f);
			layout2.draw(c);
			c.translate(1f, 0f);
			layout2.draw(c);
			c.translate(1f, 0f);
			layout2.draw(c);

			// The texture is allocated at the power-of-two size, but the texture rect below is
			// limited to its content size, so only the drawn area is shown.
			tex.initWithData(b, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_A8, width, height, dim);

			CGGeometry.CGSize size = tex.contentSize();

			setTextureRect(CGGeometry.CGRectMake(0,0,size.width, size.height));
		}
	}
}
