// Stand-in for the engine's texture cache (com.hg.android.cocos2d), written from the game's calls:
// textures by asset path, sized by decoding the image's bounds.
package com.hg.android.cocos2d;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.hg.android.CoreGraphics.ResHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CCTextureCache {
	private static CCTextureCache shared;
	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		if (shared == null)
			shared = new CCTextureCache();
		return shared;
	}

	/** The texture of the image at that asset path; null, logged, when it can't be read. */
	public CCTexture2D addImage(String assetPath) {
		CCTexture2D t = textures.get(assetPath);
		if (t != null)
			return t;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		try (InputStream in = ResHandler.getContext().getAssets().open(assetPath)) {
			BitmapFactory.decodeStream(in, null, o);
		} catch (IOException e) {
			Log.e("cocos2d", "cannot read image " + assetPath, e);
			return null;
		}
		t = new CCTexture2D(o.outWidth, o.outHeight);
		textures.put(assetPath, t);
		return t;
	}

	/** Textures still in use by sprites stay valid. */
	public void removeAllTextures() {
		textures.clear();
	}
}
