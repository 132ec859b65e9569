package com.drateno.sdk.game;

import android.content.Context;

import com.drateno.sdk.game.channel.YgChannelAdapterBase;
import com.drateno.sdk.game.channel.YgChannelAdapterFactory;

/**
 * What the build's pay channel offers: SMS pay when there is a pay channel, the carrier
 * community when that channel has one.
 */
public class Yg1FeatureChecker {
	private final Context context;

	private Yg1FeatureChecker(Context context) {
		this.context = context;
	}

	public static Yg1FeatureChecker getInstance(Context context) {
		return new Yg1FeatureChecker(context);
	}

	public boolean isSupportSmsPay() {
		return YgChannelAdapterFactory.getInstance().getCurrChannelAdapter(context) != null;
	}

	public boolean isSupportCommuntiy() {
		YgChannelAdapterBase channel = YgChannelAdapterFactory.getInstance().getCurrChannelAdapter(context);
		return channel != null && channel.createCommunityAdapter(context) != null;
	}
}
