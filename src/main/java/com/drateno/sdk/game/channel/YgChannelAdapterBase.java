package com.drateno.sdk.game.channel;

import android.app.Activity;
import android.content.Context;

import com.drateno.sdk.game.basic.YgBasicAdapterBase;
import com.drateno.sdk.game.community.YgCommunityAdapterBase;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;

/**
 * One pay channel: its name, its key in the common config, its id bit and its adapters. A
 * channel without its own basic adapter gets the base one; without SMS pay or community, null.
 */
public abstract class YgChannelAdapterBase implements IAdapterFactory, YgIChannelConst {
	private final String channelName;
	private final String configChannelKey;
	private final int channelId;

	protected YgChannelAdapterBase(String channelName, String configChannelKey, int channelId) {
		this.channelName = channelName;
		this.configChannelKey = configChannelKey;
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getConfigChannelKey() {
		return configChannelKey;
	}

	public int getChannelId() {
		return channelId;
	}

	public YgBasicAdapterBase createBasicAdapter(Context ctx) {
		return new YgBasicAdapterBase() {
			@Override
			public void onPause() {
			}

			@Override
			public void onResume(Activity activity) {
			}

			@Override
			public void destroy() {
			}
		};
	}

	public YgSmsPayAdapterBase createSmsPayAdapter(Context ctx) {
		return null;
	}

	public YgCommunityAdapterBase createCommunityAdapter(Context ctx) {
		return null;
	}
}
