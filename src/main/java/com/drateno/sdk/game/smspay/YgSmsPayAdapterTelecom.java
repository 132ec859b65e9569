/*
 * Charges products through the cn.game189 SMS.checkFee call, behind a background dialog when the
 * app ships the drateno_4_game_telecom_pay_bg drawable. The fee id, repeat flag and tip message
 * come from the shared configuration, and the constructor reads the result message from the hint
 * node once. After a successful charge, non-repeated products are recorded as paid through the
 * base class's preference marker. showConfirmTip never shows a dialog of its own.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;

import cn.game189.sms.SMS;
import cn.game189.sms.SMSListener;

import com.share.android.utils.RR;
import com.share.android.utils.YLog;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;
import com.drateno.sdk.game.ui.YgTelecomBgDialog;

import org.json.JSONObject;

public class YgSmsPayAdapterTelecom extends YgSmsPayAdapterBase {
	private final static String TAG = "YgSmsPayAdapterTelecom";
	private static final String FEENAME_PREFIX = "telecom_feename_";
	public static String CONFIG_KEY_HINT = "hint";
	public static String CONFIG_KEY_TITLE = "title";
	public static String CONFIG_KEY_MESSAGE = "message";
	public static String CONFIG_KEY_RESULT = "result";
	private String resultMessage;

	public YgSmsPayAdapterTelecom() {
		JSONObject smsPayConfig = getSmsPayConfig();
		if (smsPayConfig != null) {
			JSONObject jsonObject = smsPayConfig.optJSONObject(getTipHintKey());
			if (jsonObject != null) {
				resultMessage = jsonObject.optString("resultMessage");
			}
			// Only logged; the empty or null value is still passed to checkFee later.
			if (resultMessage == null || resultMessage.length() < 1) {
				YLog.e(TAG, "resultMessage is null");
			}
		}
	}

	@Override
	public void pay(final Activity activity, final String productId,
			final Drateno4GameSmsPayListener listener) {
		YLog.i(TAG, "pay productId=" + productId);
		JSONObject jsonObj = getProductInfo(productId);
		if (jsonObj != null) {
			YLog.i(TAG, "jsonObj == " + jsonObj.toString());
			String feeId = jsonObj.optString(getProductFeeIdKey());
			if (feeId == null || feeId.length() < 1) {
				YLog.e(TAG, "feeId is null");
			}
			final boolean isRepeated = jsonObj
					.optBoolean(getProductIsRepeatedKey());
			String tipMessage = jsonObj.optString(getTipMessageKey());
			if (tipMessage == null || tipMessage.length() < 1) {
				YLog.e(TAG, "tipMessage is null");
			}
			// A repeated purchase gets a fresh fee name, the prefix followed by the current
			// millisecond clock, so each charge is distinct, while a one-off purchase reuses its
			// fee id as the fee name.
			final String feeName = isRepeated ? FEENAME_PREFIX
					+ System.currentTimeMillis() : feeId;
			YgTelecomBgDialog dialog = null;
			if (RR.drawable(activity, "drateno_4_game_telecom_pay_bg") > 0) {
				dialog = new YgTelecomBgDialog(activity);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}

			final YgTelecomBgDialog finalDialog = dialog;
			// A true return is treated as an existing payment: the background dialog is closed and
			// success is reported at once; otherwise the outcome arrives through these callbacks.
			boolean isPaid = SMS.checkFee(feeName, activity, new SMSListener() {

				@Override
				public void smsOK(String arg0) {
					closePayBgDialog(finalDialog);
					// Repeated products are not marked, so the base isPaid keeps reporting them
					// unpaid.
					if (!isRepeated) {
						setPaid(activity, productId);
					}
					if (listener != null) {
						listener.onSuccess();
					}
				}

				@Override
				public void smsFail(String arg0, int arg1) {
					closePayBgDialog(finalDialog);
					if (listener != null) {
						listener.onFailed();
					}
				}

				@Override
				public void smsCancel(String arg0, int arg1) {
					closePayBgDialog(finalDialog);
					if (listener != null) {
						listener.onCanceled();
					}
				}
			}, feeId, tipMessage, resultMessage);
			if (isPaid) {
				closePayBgDialog(dialog);
				YLog.i(TAG, "telecom is paid");
				if (listener != null) {
					listener.onSuccess();
				}
			}

		} else {
			YLog.e(TAG, "productId " + productId + " is not exist ");
		}
	}

	@Override
	public void showConfirmTip(Activity activity, String productId,
			final YgIConfirmPayListener aListener) {
		if (canAlertConfirmDialog(activity, productId, aListener)) {
			if (aListener != null) {
				aListener.onResult(true);
			}
		} else {
			if (aListener != null) {
				aListener.onResult(false);
			}
		}
	}

	private void closePayBgDialog(YgTelecomBgDialog dialog) {
		// Dismiss failures are ignored so that closing the dialog cannot interrupt the listener
		// calls that follow.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

}
