package com.drateno.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drateno.sdk.YoSDKManage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloaded images kept as PNG files in the app's cache folder, one per URL.
 */
class BitmapStore {

	private static File fileFor(String url) {
		File dir = new File(YoSDKManage.getInstance().getContext().getCacheDir(), "drateno_images");
		dir.mkdirs();
		return new File(dir, AesCipher.keyFor(url) + ".png");
	}

	/**
	 * Null when the URL has no stored image.
	 */
	static Bitmap load(String url) {
		File file = fileFor(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * Writes the image unless one is stored and overwrite is false.
	 */
	static void save(String url, Bitmap bitmap, boolean overwrite) {
		File file = fileFor(url);
		if (file.exists() && !overwrite) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(AesCipher.toBytes(bitmap));
		} catch (Exception e) {
			file.delete();
		}
	}
}
