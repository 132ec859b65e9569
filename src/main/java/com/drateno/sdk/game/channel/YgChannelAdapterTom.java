/*
 * Channel with the base behaviour: no-op basic adapter, no SMS pay, no community.
 */
package com.drateno.sdk.game.channel;

public class YgChannelAdapterTom extends YgChannelAdapterBase {

	public YgChannelAdapterTom() {
		super(GAME_CHANNEL_NAME_TOM, CHANNEL_CONFIG_KEY_tom, CHANNEL_ID_tom);
	}
}
