package com.drateno.sdk.game.channel;

import android.content.Context;

import com.drateno.sdk.game.basic.YgBasicAdapterBase;
import com.drateno.sdk.game.community.YgCommunityAdapterBase;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;

/**
 * Makes a channel's adapters; null where the channel has none.
 */
public interface IAdapterFactory {
	YgBasicAdapterBase createBasicAdapter(Context ctx);

	YgSmsPayAdapterBase createSmsPayAdapter(Context ctx);

	YgCommunityAdapterBase createCommunityAdapter(Context ctx);
}
