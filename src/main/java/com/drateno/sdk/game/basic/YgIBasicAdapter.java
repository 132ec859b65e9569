package com.drateno.sdk.game.basic;

import android.app.Activity;

import com.drateno.sdk.game.Drateno4GameBasic;

/**
 * What a channel adapts of the game's start, exit and lifecycle.
 */
public interface YgIBasicAdapter {
	void init(Activity activity);

	void exitGame(Activity activity, Drateno4GameBasic.Drateno4GameExitListener listener);

	void onPause();

	void onResume(Activity activity);

	void destroy();
}
