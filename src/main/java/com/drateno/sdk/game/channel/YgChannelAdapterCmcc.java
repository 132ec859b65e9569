/*
 * Channel adapter that offers both SMS pay and a community, making a new adapter on each call. It
 * keeps the base class's no-op basic adapter.
 */
package com.drateno.sdk.game.channel;

import android.content.Context;

import com.drateno.sdk.game.community.YgCommunityAdapterBase;
import com.drateno.sdk.game.community.YgCommunityAdapterCMCC;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterCMCC;

public class YgChannelAdapterCmcc extends YgChannelAdapterBase {

	public YgChannelAdapterCmcc() {
		super(GAME_CHANNEL_NAME_CMCC, CHANNEL_CONFIG_KEY_cmcc, CHANNEL_ID_cmcc);
	}

	@Override
	public YgSmsPayAdapterBase createSmsPayAdapter(Context ctx) {
		return new YgSmsPayAdapterCMCC();
	}

	/**
	 * A non-null result here makes isSupportCommuntiy true and lets showMoreGamesPage open the
	 * page.
	 */
	@Override
	public YgCommunityAdapterBase createCommunityAdapter(Context ctx) {
		return new YgCommunityAdapterCMCC();
	}
}
