package com.drateno.sdk.game;

import android.content.Context;

import com.share.android.utils.RR;
import com.share.utils.PropertiesUtils;

import java.util.Properties;

/**
 * What this build is: the channel it is published on names the basic and pay configs and the
 * file of paid records.
 */
public class YgBuild {
	private static final String COMMON_CONFIG_FILE_NAME = "drateno_4_game_common_config";
	private static final String PUBLISH_CHANNEL_NAME_KEY = "publishChannelName";
	private static String publishChannelName;

	/**
	 * Key publishChannelName of the common config, read once; "" when it is not set.
	 */
	public static String getPublishChannelName(Context context) {
		if (publishChannelName == null) {
			Properties properties = PropertiesUtils.getPropertiesFromRaw(context,
					RR.raw(context, COMMON_CONFIG_FILE_NAME));
			publishChannelName = properties == null ? "" : properties.getProperty(PUBLISH_CHANNEL_NAME_KEY, "");
		}
		return publishChannelName;
	}
}
