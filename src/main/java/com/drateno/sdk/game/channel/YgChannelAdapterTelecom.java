/*
 * Channel adapter with SMS pay, a new Telecom pay adapter on each call. It keeps the base no-op
 * basic adapter and has no community.
 */
package com.drateno.sdk.game.channel;

import android.content.Context;

import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterTelecom;

public class YgChannelAdapterTelecom extends YgChannelAdapterBase {

	public YgChannelAdapterTelecom() {
		super(GAME_CHANNEL_NAME_TELECOM, CHANNEL_CONFIG_KEY_telecom, CHANNEL_ID_telecom);
	}

	@Override
	public YgSmsPayAdapterBase createSmsPayAdapter(Context ctx) {
		return new YgSmsPayAdapterTelecom();
	}
}
