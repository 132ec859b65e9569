/*
 * Sets up the SDK and draws a splash image. init releases any earlier instance and resets
 * YoSDKManage with the given context. It then stores the app key and secret before asking
 * ThirdPartyKeys to update. getInstance logs an error and returns null until init has run, but
 * createYodo1Splash needs no instance.
 */
package com.drateno.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import com.drateno.common.config.ThirdPartyKeys;
import com.drateno.sdk.myenum.Yodo1Orientation;

public class Yodo1SDK implements YoSDKBase {
	
	private static Yodo1SDK instance;
	private static String TAG = "Yodo1SDK";
	
	private YoSDKManage manager;
	
	public static void init (Context context, String yodo1AppKey, String yodo1AppSecret) {
		
		if (instance != null)
			instance.release();

		instance = new Yodo1SDK ();
		
		YoSDKManage.reset (context);
		
		instance.manager = YoSDKManage.getInstance();
		instance.manager.setAppKey(yodo1AppKey);
		instance.manager.setAppSecret(yodo1AppSecret);

		ThirdPartyKeys.getInstance().updateKeys();
	}
	
	public static Yodo1SDK getInstance () {
		
		if (instance == null) {
			Log.e(TAG,"Please Call the Yodo1SDK.init(?,?,?) Method");
			return null;
		}
		
		return instance;
	}
	
	private Yodo1SDK () {
	}
	
	public void setOrientation (Yodo1Orientation orientation) {
		
		instance.manager.setOrientation(orientation);
	}
	
	/**
	 * Destroying the manager also clears YoSDKManage's singleton; init then creates a new one
	 * through reset.
	 */
	private void release () {
		
		if (manager != null) {
			manager.destroy();
			manager = null;
		}
		
		instance = null;
	}
	
	/**
	 * draw drateno's splash for apps' splashscreen
	 */
	public final static Bitmap createYodo1Splash(Context context) {

		Resources resource = context.getResources();
		Drawable drawable = resource.getDrawable(UIUtils.getResDrawable(context, "drateno_logo"));
		// The logo resource must be a BitmapDrawable, or this cast throws.
		Bitmap icon = ((BitmapDrawable) drawable).getBitmap();
		int sc_w = resource.getDisplayMetrics().widthPixels;
		int sc_h = resource.getDisplayMetrics().heightPixels;
        boolean landscape = sc_w > sc_h;

		// The logo width is two thirds of the screen width in landscape (1920 gives 1280) and the
		// screen width minus 10 in portrait (1080 gives 1070).
		int area = sc_w;
		if(landscape){
			area = area * 2 / 3;
		}else{
			area = area - 10;
		}

		// For a 400x200 logo and an area of 1070, the scaled height is 200*1070/400 = 535.
		// Multiplying first keeps integer division from losing precision.
		int iconWidth = icon.getWidth();
		int iconHeight = icon.getHeight();

		// scale icon to the width of area, keeping its aspect ratio
		icon = Bitmap.createScaledBitmap(icon, area, iconHeight * area/iconWidth, true);

		final int darkColor = 0xFF345816;
		final int lightColor = 0xFF20370E;

		Bitmap bitmap = Bitmap.createBitmap(sc_w, sc_h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias (true);

		GradientDrawable drawableBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{darkColor, lightColor});
		drawableBg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		drawableBg.setSize(sc_w , sc_h);
	    drawableBg.setGradientCenter(0.5f, 0.5f);
	    // A radial gradient from the center whose radius is the shorter screen side.
	    drawableBg.setGradientRadius(Math.min(sc_w, sc_h));
		Canvas canvas = new Canvas(bitmap);
		drawableBg.setBounds(0, 0, sc_w, sc_h);
	    drawableBg.draw(canvas);

	    int left = (sc_w - icon.getWidth()) / 2;    // draw icon to center
		// On a 1080x1920 screen with a 1070x535 logo, left is 5 and top is (1920-535)/2 = 692
		// after integer division.
		int top = (sc_h - icon.getHeight()) / 2;

	    canvas.drawBitmap(icon, left, top, paint);

		return bitmap;
	}
	
	

}
