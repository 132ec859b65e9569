package com.drateno.sdk.game.smspay;

import android.app.Activity;

import com.tencent.webnet.WebNetInterface;
import com.share.android.utils.YLog;
import com.drateno.sdk.game.Drateno4GameBasic;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;
import com.drateno.sdk.game.basic.YgBasicAdapterTencent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tencent's SMS pay: WebNet sends the product's SMS, and the channel's basic adapter reads the
 * result (and records a paid one-time product, which isPaid then reads).
 */
public class YgSmsPayAdapterTencent extends YgSmsPayAdapterBase {
	private final static String TAG = "YgSmsPayAdapterTencent";

	@Override
	public void pay(Activity activity, String productId, Drateno4GameSmsPayListener listener) {
		JSONObject jsonObj = getProductInfo(productId);
		if (jsonObj == null) {
			YLog.e(TAG, productId + " not exit");
			return;
		}
		JSONObject extra = new JSONObject();
		try {
			extra.put("arg1_string", productId);
			extra.put("arg2_boolean", jsonObj.optBoolean(getProductIsRepeatedKey()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((YgBasicAdapterTencent) Drateno4GameBasic.getInstance().getBasicAdapter()).setSmsPayListener(listener);
		WebNetInterface.SendSMS(jsonObj.optString(getProductFeeIdKey()), extra.toString());
	}
}
