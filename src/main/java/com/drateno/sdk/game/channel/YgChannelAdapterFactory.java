/*
 * Picks one pay channel adapter for the device and hands out the basic, SMS pay and community
 * adapters it creates. initChannel reads the common raw config into a bitmask of enabled channel
 * ids and an optional payChannelName. getCurrChannelAdapter then chooses an id once and caches the
 * adapter in a static field. The three create methods delegate to that adapter or return null.
 * Because both the adapter and the specific id are cached, initChannel has to run before the first
 * adapter request.
 */
package com.drateno.sdk.game.channel;

import android.content.Context;
import android.util.Log;

import com.share.android.utils.RR;
import com.share.android.utils.YLog;
import com.share.utils.OperatorUtils;
import com.drateno.sdk.game.basic.YgBasicAdapterBase;
import com.drateno.sdk.game.community.YgCommunityAdapterBase;
import com.drateno.sdk.game.smspay.YgSmsPayAdapterBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class YgChannelAdapterFactory implements IAdapterFactory,
		YgIChannelConst {
	
	private static final String TAG = "AdapterFactory";

	/** 单例对象 */
	private static YgChannelAdapterFactory mInstance;
	
	/**
	 * Static and kept once a non-null adapter is chosen, so later calls reuse it even if
	 * initChannel runs again.
	 */
	private static YgChannelAdapterBase currChannelAdapter;
	
	/**
	 * The order here is also the search order when matching payChannelName.
	 */
	private int channleIds[] = new int[]{ CHANNEL_ID_cmcc , CHANNEL_ID_telecom, CHANNEL_ID_unicom , CHANNEL_ID_tencent , CHANNEL_ID_tom ,CHANNEL_ID_cmcc_mm
	};

	private String mPayChannelName;
	/**
	 * -1 means not yet computed; 0 means no specific channel.
	 */
	private int specificPayChannelId = -1;
	
	public static YgChannelAdapterFactory getInstance() {
		if (mInstance == null) {
			mInstance = new YgChannelAdapterFactory();
		}
		return mInstance;
	}
	
	private YgChannelAdapterFactory(){
	}
	
	private int supportChannelIds;
	public void initChannel(Context ctx) {
		// Reset before reading so a repeat call rebuilds the mask instead of adding to the old
		// one.
		supportChannelIds = 0;
		readSupportPayChannel(ctx);
	}
	
	public YgChannelAdapterBase getCurrChannelAdapter(Context ctx) {
		if (currChannelAdapter == null) {
			int channelId = getMatchChannelId(ctx);
			// An id of 0, or any id outside the six known ones, yields null here; the check below
			// then logs, and null reaches the create methods.
			currChannelAdapter = createChannelFromId(channelId);
		}
		if (currChannelAdapter == null) {
			Log.e(TAG, "has not supported pay channel");
		}
		return currChannelAdapter;
	}
	
	public YgBasicAdapterBase createBasicAdapter(Context ctx) {
		YgChannelAdapterBase channelAdapterBase = getCurrChannelAdapter(ctx);
		if (channelAdapterBase != null) {
			return channelAdapterBase.createBasicAdapter(ctx);
		} else {
			return null;
		}
	}
	
	public YgSmsPayAdapterBase createSmsPayAdapter(Context ctx) {
		YgChannelAdapterBase channelAdapterBase = getCurrChannelAdapter(ctx);
		if (channelAdapterBase != null) {
			return channelAdapterBase.createSmsPayAdapter(ctx);
		} else {
			return null;
		}
	}
	
	public YgCommunityAdapterBase createCommunityAdapter(Context ctx) {
		YgChannelAdapterBase channelAdapterBase = getCurrChannelAdapter(ctx);
		if (channelAdapterBase != null) {
			return channelAdapterBase.createCommunityAdapter(ctx);
		} else {
			return null;
		}
	}
	
	/**
	 * A matched payChannelName wins. Otherwise the operator's id is used if enabled, then the
	 * tencent id, then the tom id, else 0. Example: payCmcc and payTencent true give mask 1|8=9;
	 * with operator id 4, 9&4 is 0, so id 8 is chosen.
	 */
	private int getMatchChannelId(Context ctx) {
		int outChannelId = getSpecificPayChannelId();
		if(!isSpecificPayChannelId()) {
			int channelId =OperatorUtils.getOperatorChannelId(ctx);
			if((supportChannelIds & channelId) > 0) {
				outChannelId = channelId;
			}else if((supportChannelIds & CHANNEL_ID_tencent) > 0) {
				outChannelId = CHANNEL_ID_tencent;
			}else if((supportChannelIds & CHANNEL_ID_tom) > 0){
				outChannelId = CHANNEL_ID_tom;
			}
		}
		return outChannelId;
	}

	public boolean isSpecificPayChannelId() {
		int specificPayChannelId = getSpecificPayChannelId();
		return specificPayChannelId > 0 ;
	}
	 public int getSpecificPayChannelId() {
			if (specificPayChannelId < 0) {
				specificPayChannelId = 0;
				// With no configured name the result stays 0 and is cached, so reaching this
				// before readSupportPayChannel fixes it at 0.
				if (mPayChannelName == null || mPayChannelName.length() == 0) {
					specificPayChannelId = 0;
				} else {
					int len = channleIds.length;
					for (int i=0; i<len; i++) {
						// Builds a throwaway adapter for each known id only to compare its channel
						// name.
						YgChannelAdapterBase currChannel = createChannelFromId(channleIds[i]);
						if(currChannel.getChannelName().equals(mPayChannelName)){
							specificPayChannelId = channleIds[i] ;
							break;
						}
					}
					if(specificPayChannelId <= 0){
						YLog.e(TAG, "specific pay channel name error");
					}
				}
			}
			return specificPayChannelId;
		}


	
	private void readSupportPayChannel(Context ctx) {
		Properties properties = new Properties();
		try {
			InputStream inputStream = ctx.getResources().openRawResource(
					RR.raw(ctx, "drateno_4_game_common_config"));
			properties.load(inputStream);
			// A missing payChannelName reads as empty, which means no specific channel.
			mPayChannelName = properties.getProperty("payChannelName", "");
			int len = channleIds.length;
			for (int i=0; i<len; i++) {
				YgChannelAdapterBase currChannel = createChannelFromId(channleIds[i]);
				readSupportPay_(properties, currChannel);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void readSupportPay_(Properties properties,
			YgChannelAdapterBase currChannel) {
		// A missing key, or any value other than a case-insensitive "true", leaves this channel's
		// bit clear.
		String payCmccChannelValue = properties.getProperty(currChannel.getConfigChannelKey(), "false");
		if (Boolean.parseBoolean(payCmccChannelValue)) {
			supportChannelIds |= currChannel.getChannelId();
		}
	}

	private YgChannelAdapterBase createChannelFromId(int ChannelId) {
		return ChannelId == CHANNEL_ID_cmcc ? new YgChannelAdapterCmcc()
				: ChannelId == CHANNEL_ID_telecom ? new YgChannelAdapterTelecom()
						: ChannelId == CHANNEL_ID_unicom ? new YgChannelAdapterUnicom()
								: ChannelId == CHANNEL_ID_tencent ? new YgChannelAdapterTencent()
								: ChannelId == CHANNEL_ID_tom ? new YgChannelAdapterTom()
										: ChannelId == CHANNEL_ID_cmcc_mm ? new YgChannelAdapterCmccMm() : null;
	}

}
