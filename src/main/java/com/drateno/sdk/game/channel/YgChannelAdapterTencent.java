/*
 * Channel adapter that supplies its own basic adapter, so Drateno4GameBasic.init starts the
 * Tencent one and passes it the game's lifecycle. It also adds SMS pay, with a new adapter on each
 * call, and has no community.
 */
package com.drateno.sdk.game.channel;

import android.content.Context;

import com.drateno.sdk.game.basic.YgBasicAdapterBase;
import com.drateno.sdk.game.basic.YgBasicAdapterTencent;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterTencent;

public class YgChannelAdapterTencent extends YgChannelAdapterBase {

	public YgChannelAdapterTencent() {
		super(GAME_CHANNEL_NAME_TENCENT, CHANNEL_CONFIG_KEY_tencent, CHANNEL_ID_tencent);
	}

	@Override
	public YgBasicAdapterBase createBasicAdapter(Context ctx) {
		return new YgBasicAdapterTencent();
	}

	@Override
	public YgSmsPayAdapterBase createSmsPayAdapter(Context ctx) {
		return new YgSmsPayAdapterTencent();
	}
}
