package com.drateno.sdk.game;

import android.app.Activity;

import com.drateno.sdk.game.channel.YgChannelAdapterFactory;
import com.drateno.sdk.game.community.YgCommunityAdapterBase;

/**
 * The game's entry to the pay channel's community; a channel without one shows nothing.
 */
public class Drateno4GameCommunity {
	private static Drateno4GameCommunity instance;

	public static synchronized Drateno4GameCommunity getInstance() {
		if (instance == null) {
			instance = new Drateno4GameCommunity();
		}
		return instance;
	}

	public void showMoreGamesPage(Activity activity) {
		YgCommunityAdapterBase adapter = YgChannelAdapterFactory.getInstance().createCommunityAdapter(activity);
		if (adapter != null) {
			adapter.showMoreGamesPage(activity);
		}
	}
}
