/*
 * Channel with the base behaviour: no-op basic adapter, no SMS pay, no community.
 */
package com.drateno.sdk.game.channel;

public class YgChannelAdapterCmccMm extends YgChannelAdapterBase {

	public YgChannelAdapterCmccMm() {
		super(GAME_CHANNEL_NAME_CMCC_MM, CHANNEL_CONFIG_KEY_cmcc_mm, CHANNEL_ID_cmcc_mm);
	}
}
