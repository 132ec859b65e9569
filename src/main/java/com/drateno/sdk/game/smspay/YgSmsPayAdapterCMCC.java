/*
 * Routes SMS payments through GameInterface billing, which tracks whether the game is ordered and
 * whether each fee is activated. pay looks up the product's fee id and repeat flag in the shared
 * configuration and hands them to doBilling, whose callbacks map onto the listener. isPaid
 * consults GameInterface rather than local preferences, so setPaid stores nothing.
 */
package com.drateno.sdk.game.smspay;

import android.app.Activity;
import android.content.Context;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.share.android.utils.YLog;
import com.drateno.sdk.game.Drateno4GameSmsPayListener;

import org.json.JSONObject;

public class YgSmsPayAdapterCMCC extends YgSmsPayAdapterBase {
	private final static String TAG = "YgSmsPayAdapterCMCC";

	/**
	 * Never reassigned in this class, so an ordered game short-circuits both pay and isPaid.
	 */
	private static boolean needJudgeOrder = true;

	@Override
	public void pay(final Activity activity, final String productId,
			final Drateno4GameSmsPayListener listener) {
		JSONObject jsonObj = getProductInfo(productId);
		// An unknown product returns without calling the listener.
		if (jsonObj == null) {
			YLog.e(TAG, productId + " not exit");
			return;
		}

		String feeId = jsonObj.optString(getProductFeeIdKey());
		if (feeId == null || feeId.length() < 1) {
			YLog.e(TAG, "feeId is null");
		}
		boolean isRepeat = jsonObj.optBoolean(getProductIsRepeatedKey());

		pay(activity, feeId, isRepeat, listener);
	}

	private void pay(Activity activity, final String feeId,
			final boolean isRepeat, final Drateno4GameSmsPayListener listener) {

		// When GameInterface reports the game as ordered, success is reported without starting
		// billing.
		if (needJudgeOrder && GameInterface.isOrdered()) {
			listener.onSuccess();
			return;
		}

		GameInterface.doBilling(true, isRepeat, feeId,
				new GameInterface.BillingCallback() {

					@Override
					public void onUserOperCancel() {
						listener.onCanceled();
					}

					@Override
					public void onBillingSuccess() {
						listener.onSuccess();
					}

					@Override
					public void onBillingFail() {
						listener.onFailed();
					}
				});
	}

	@Override
	public boolean isPaid(Context context, String productId) {
		boolean paid = false;
		if (needJudgeOrder && GameInterface.isOrdered()) {
			paid = true;
		} else {
			String feeId = getFeeIdByProductId(productId);
			if (feeId != null) {
				paid = GameInterface.getActivateFlag(feeId);
			}
		}
		return paid;
	}

	@Override
	public void setPaid(Context context, String productId) {
	}

	@Override
	public void showConfirmTip(Activity activity, String productId,
			final YgIConfirmPayListener aListener) {
		// No dialog is shown here: an unpaid product is confirmed with true right away.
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

}
