package com.hg.android.mg;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.welrivel.ido155.dynamitefishing.R;

/**
 * The more-games page, configured by the moregames_webview_* strings: it shows the page at the URL
 * prefix followed by the package name, and the back key returns to the game activity.
 */
public class MoreGamesWebActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(orientation(R.string.moregames_webview_source_orientation));
		
		WebView page = new WebView(this);
		setContentView(page);
		page.loadUrl(getString(R.string.moregames_webview_url_prefix) + getPackageName());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		
		setRequestedOrientation(orientation(R.string.moregames_webview_game_orientation));
		MoreGames.switchActivity(this, getString(R.string.moregames_webview_game_activity_class));
		return true;
	}
	
	private int orientation(int stringId)
	{
		if ("portrait".equals(getString(stringId)))
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}
}
