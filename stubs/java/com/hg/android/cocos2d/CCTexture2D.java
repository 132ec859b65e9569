// Stand-in for the engine's texture (com.hg.android.cocos2d), written from the game's calls: it
// holds an image's size, not its pixels.
package com.hg.android.cocos2d;

import android.graphics.Bitmap;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

public class CCTexture2D {
	public enum Texture2DPixelFormat {
		kTexture2DPixelFormat_RGBA8888, kTexture2DPixelFormat_RGBA4444, kTexture2DPixelFormat_RGB565, kTexture2DPixelFormat_A8
	}

	private static Texture2DPixelFormat defaultAlphaPixelFormat = Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888;
	private CGSize contentSize_ = CGGeometry.CGSizeMake(0, 0);

	public CCTexture2D() {
	}

	CCTexture2D(int width, int height) {
		contentSize_ = CGGeometry.CGSizeMake(width, height);
	}

	/** The format of the textures made from images from now on (the stand-in keeps no pixels). */
	public static void setDefaultAlphaPixelFormat(Texture2DPixelFormat format) {
		defaultAlphaPixelFormat = format;
	}

	/** A texture of the bitmap, whose used part is contentSize. */
	public void initWithData(Bitmap data, Texture2DPixelFormat format, int pixelsWide, int pixelsHigh, CGSize contentSize) {
		contentSize_ = CGGeometry.CGSizeMake(contentSize.width, contentSize.height);
	}

	public CGSize contentSize() {
		return CGGeometry.CGSizeMake(contentSize_.width, contentSize_.height);
	}
}
