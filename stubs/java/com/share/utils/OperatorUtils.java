// Stand-in for the publisher's shared operator helper (com.share.utils.OperatorUtils): tells the
// SIM's mobile operator from its MCC/MNC code, and whether the SIM can send SMS.
package com.share.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.drateno.sdk.game.channel.YgIChannelConst;

import java.util.Arrays;
import java.util.List;

public class OperatorUtils {

	private static final List<String> CMCC = Arrays.asList("46000", "46002", "46004", "46007", "46008");
	private static final List<String> UNICOM = Arrays.asList("46001", "46006", "46009");
	private static final List<String> TELECOM = Arrays.asList("46003", "46005", "46011");

	/**
	 * The CHANNEL_ID_* bit of the SIM's operator, 0 for any other operator or no SIM.
	 */
	public static int getOperatorChannelId(Context context) {
		String operator = telephony(context).getSimOperator();
		return CMCC.contains(operator) ? YgIChannelConst.CHANNEL_ID_cmcc
				: UNICOM.contains(operator) ? YgIChannelConst.CHANNEL_ID_unicom
						: TELECOM.contains(operator) ? YgIChannelConst.CHANNEL_ID_telecom : 0;
	}

	public static boolean checkOperatorAvailability(Context context) {
		return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
