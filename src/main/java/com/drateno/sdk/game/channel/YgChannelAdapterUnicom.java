/*
 * Channel with the base behaviour: no-op basic adapter, no SMS pay, no community.
 */
package com.drateno.sdk.game.channel;

public class YgChannelAdapterUnicom extends YgChannelAdapterBase {

	public YgChannelAdapterUnicom() {
		super(GAME_CHANNEL_NAME_UNICOM, CHANNEL_CONFIG_KEY_unicom, CHANNEL_ID_unicom);
	}
}
