package com.drateno.util.image;

import android.graphics.Bitmap;

import com.drateno.util.Codec;

import java.io.ByteArrayOutputStream;

/**
 * Keys and bytes for loaded images.
 */
class AesCipher {

	/**
	 * Memory-cache key of an image URL.
	 */
	static String keyFor(String url) {
		return Codec.digest(url.getBytes());
	}

	/**
	 * The image as PNG bytes.
	 */
	static byte[] toBytes(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}
}
